/*
 * Gson data holder describing a downloadable particle package: id, small image, description, item
 * count, package file and package size, plus a version string. Simple accessors read and replace
 * each field.
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ParticlePackageList {


    /**
     * This has no default value, so it is null when the JSON omits it.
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

    @SerializedName("package_id")
    @Expose
    private String packageId;
    @SerializedName("small_image")
    @Expose
    private String smallImage;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * The item count is a String. Parse it before using it as a number; a null or non-numeric
     * value makes Integer.parseInt throw NumberFormatException.
     */
    @SerializedName("item_count")
    @Expose
    private String itemCount;
    @SerializedName("package_file")
    @Expose
    private String packageFile;
    /**
     * The size is also textual and needs the same parsing and null care as the item count.
     */
    @SerializedName("package_size")
    @Expose
    private String packageSize;

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getItemCount() {
        return itemCount;
    }

    public void setItemCount(String itemCount) {
        this.itemCount = itemCount;
    }

    public String getPackageFile() {
        return packageFile;
    }

    public void setPackageFile(String packageFile) {
        this.packageFile = packageFile;
    }

    public String getPackageSize() {
        return packageSize;
    }

    public void setPackageSize(String packageSize) {
        this.packageSize = packageSize;
    }

}
