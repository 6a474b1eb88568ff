/*
 * Gson data holder for one particle item: file name, thumbnail, owning package id, colour-edit
 * flag and version string. Plain getters and setters expose them.
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ParticleItemList {

    /**
     * Unlike the defaulted version fields elsewhere in the package, this one has no initialiser
     * and is null when absent.
     */
    @SerializedName("app_version_name")
    @Expose
    private String app_version_name;

    public String getApp_version_name() {
        return app_version_name;
    }

    public void setApp_version_name(String app_version_name) {
        this.app_version_name = app_version_name;
    }

    @SerializedName("part_file_name")
    @Expose
    private String partFileName;
    @SerializedName("part_thumb")
    @Expose
    private String partThumb;
    /**
     * This holds the same JSON key name as ParticlePackageList's packageId, so the two can be
     * matched by string equality.
     */
    @SerializedName("package_id")
    @Expose
    private String packageId;

    /**
     * Boolean wrapper: null, true or false. Unboxing needs a null check.
     */
    @SerializedName("can_edit_color")
    @Expose
    private Boolean canEditColor;

    public Boolean getCanEditColor() {
        return canEditColor;
    }

    public void setCanEditColor(Boolean canEditColor) {
        this.canEditColor = canEditColor;
    }


    public String getPartFileName() {
        return partFileName;
    }

    public void setPartFileName(String partFileName) {
        this.partFileName = partFileName;
    }

    public String getPartThumb() {
        return partThumb;
    }

    public void setPartThumb(String partThumb) {
        this.partThumb = partThumb;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

}
