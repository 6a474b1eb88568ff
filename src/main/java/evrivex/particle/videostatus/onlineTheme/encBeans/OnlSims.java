/*
 * Gson data holder for one sticker-like asset: main file, id, size and thumbnail, all as Strings,
 * plus a version string. Plain accessors read and replace them.
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OnlSims {

    @SerializedName("sims_file_main")
    @Expose
    private String simsFileMain;
    @SerializedName("sims_id")
    @Expose
    private String simsId;
    /**
     * The size is textual. A null or non-numeric value fails any numeric parse, so guard it.
     */
    @SerializedName("sims_file_size")
    @Expose
    private String simsFileSize;
    @SerializedName("sims_thumb")
    @Expose
    private String simsThumb;
    /**
     * This is kept as "0.2" unless the JSON supplies app_version_name. Gson omits null fields on
     * output by default, but this default is non-null and is always written.
     */
    @SerializedName("app_version_name")
    @Expose
    private String app_version_name = "0.2";

    public String getApp_version_name() {
        return app_version_name;
    }

    public void setApp_version_name(String app_version_name) {
        this.app_version_name = app_version_name;
    }

    public String getSimsFileMain() {
        return simsFileMain;
    }

    public void setSimsFileMain(String simsFileMain) {
        this.simsFileMain = simsFileMain;
    }

    public String getSimsId() {
        return simsId;
    }

    public void setSimsId(String simsId) {
        this.simsId = simsId;
    }

    public String getSimsFileSize() {
        return simsFileSize;
    }

    public void setSimsFileSize(String simsFileSize) {
        this.simsFileSize = simsFileSize;
    }

    public String getSimsThumb() {
        return simsThumb;
    }

    public void setSimsThumb(String simsThumb) {
        this.simsThumb = simsThumb;
    }

}
