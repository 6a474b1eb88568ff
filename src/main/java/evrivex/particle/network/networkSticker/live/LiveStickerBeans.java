/*
 * Data holder for one live sticker item as Gson decodes it from a JSON item list, plus three
 * client-side fields that no annotation covers: a local file path and two status flags. Annotated
 * fields take their values from the quoted JSON keys, while the other three start null or false
 * and change only through their setters.
 */
package evrivex.particle.network.networkSticker.live;

import com.google.gson.annotations.SerializedName;

public class LiveStickerBeans {
    /**
     * Gson binds each annotated field by its quoted key, so the Java field can be renamed safely,
     * but the key text must match the server JSON exactly or the field stays null.
     */
    @SerializedName("lives_id")
    private String lives_id;

    @SerializedName("lives_idf")
    private String lives_idf;

    @SerializedName("app_version_name")
    private String app_version_name;

    @SerializedName("lives_thumb")
    private String lives_thumb;

    @SerializedName("lives_file_main")
    private String lives_file_main;

    /**
     * The size arrives as text, so callers must parse it before any arithmetic.
     */
    @SerializedName("lives_file_size")
    private String lives_file_size;

    /**
     * Not annotated, so Gson fills it only from a JSON key spelled exactly like the field;
     * normally it stays null until set locally.
     */
    private String LiveStickerFilePath;

    private boolean ReadyToUse = false;

    /**
     * Per-item flag, separate from the static flag of the same name in StickerConstants; setting
     * one leaves the other unchanged.
     */
    private boolean IsDownloading = false;

    public String getApp_version_name() {
        return app_version_name;
    }

    public String getLiveStickerFilePath() {
        return LiveStickerFilePath;
    }

    public String getLives_file_main() {
        return lives_file_main;
    }

    public String getLives_file_size() {
        return lives_file_size;
    }

    public String getLives_id() {
        return lives_id;
    }

    public String getLives_idf() {
        return lives_idf;
    }

    public String getLives_thumb() {
        return lives_thumb;
    }

    public boolean isDownloading() {
        return IsDownloading;
    }

    public boolean isReadyToUse() {
        return ReadyToUse;
    }

    public void setApp_version_name(String app_version_name) {
        this.app_version_name = app_version_name;
    }

    public void setDownloading(boolean downloading) {
        IsDownloading = downloading;
    }

    public void setLiveStickerFilePath(String liveStickerFilePath) {
        LiveStickerFilePath = liveStickerFilePath;
    }

    public void setLives_file_main(String lives_file_main) {
        this.lives_file_main = lives_file_main;
    }

    public void setLives_file_size(String lives_file_size) {
        this.lives_file_size = lives_file_size;
    }

    public void setLives_id(String lives_id) {
        this.lives_id = lives_id;
    }

    public void setLives_idf(String lives_idf) {
        this.lives_idf = lives_idf;
    }

    public void setLives_thumb(String lives_thumb) {
        this.lives_thumb = lives_thumb;
    }

    public void setReadyToUse(boolean readyToUse) {
        ReadyToUse = readyToUse;
    }
}
