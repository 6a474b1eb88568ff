/*
 * Data holder for one simple sticker item decoded by Gson, with the same layout as the live
 * sticker item but without a second id key. Annotated fields come from the quoted JSON keys; the
 * file path and the two flags are client-side state that starts null or false and changes only
 * through setters.
 */
package evrivex.particle.network.networkSticker.simple;

import com.google.gson.annotations.SerializedName;

public class SimpleStickerBeans{
    @SerializedName("sims_id")
    private String sims_id;

    @SerializedName("app_version_name")
    private String app_version_name;

    @SerializedName("sims_thumb")
    private String sims_thumb;

    @SerializedName("sims_file_main")
    private String sims_file_main;

    /**
     * The size arrives as text, so callers must parse it before comparing or adding sizes.
     */
    @SerializedName("sims_file_size")
    private String sims_file_size;

    /**
     * Not annotated, so Gson sets it only from a JSON key spelled exactly like the field;
     * otherwise it stays null until a local path is stored.
     */
    private String SimpleStickerFilePath;

    private boolean ReadyToUse = false;

    /**
     * Per-item flag, independent of the static flag of the same name in StickerConstants.
     */
    private boolean IsDownloading = false;

    public String getApp_version_name() {
        return app_version_name;
    }

    public void setApp_version_name(String app_version_name) {
        this.app_version_name = app_version_name;
    }

    public String getSimpleStickerFilePath() {
        return SimpleStickerFilePath;
    }

    public void setSimpleStickerFilePath(String simpleStickerFilePath) {
        SimpleStickerFilePath = simpleStickerFilePath;
    }

    public String getSims_file_main() {
        return sims_file_main;
    }

    public void setSims_file_main(String sims_file_main) {
        this.sims_file_main = sims_file_main;
    }

    public String getSims_file_size() {
        return sims_file_size;
    }

    public void setSims_file_size(String sims_file_size) {
        this.sims_file_size = sims_file_size;
    }

    public String getSims_id() {
        return sims_id;
    }

    public void setSims_id(String sims_id) {
        this.sims_id = sims_id;
    }

    public String getSims_thumb() {
        return sims_thumb;
    }

    public void setSims_thumb(String sims_thumb) {
        this.sims_thumb = sims_thumb;
    }

    public boolean isDownloading() {
        return IsDownloading;
    }

    public void setDownloading(boolean downloading) {
        IsDownloading = downloading;
    }

    public boolean isReadyToUse() {
        return ReadyToUse;
    }

    public void setReadyToUse(boolean readyToUse) {
        ReadyToUse = readyToUse;
    }
}
