/*
 * Gson-mapped record of five strings keyed "lives_id", "lives_thumb", "lives_file_main",
 * "lives_file_size" and "lives_idf", plus an "app_version_name" defaulting to "0.2". LiveSticker
 * holds one of these as "onl_lives"; the accessors here only read and replace values.
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OnlLives {

    /**
     * Ids are strings, so comparisons must use equals; all five are null when their keys are
     * missing.
     */
    @SerializedName("lives_id")
    @Expose
    private String livesId;
    @SerializedName("lives_thumb")
    @Expose
    private String livesThumb;
    @SerializedName("lives_file_main")
    @Expose
    private String livesFileMain;
    /**
     * Size held as text; callers parse it before any arithmetic.
     */
    @SerializedName("lives_file_size")
    @Expose
    private String livesFileSize;
    @SerializedName("lives_idf")
    @Expose
    private String livesIdf;

    /**
     * Uses the key "app_version_name", not OflLives' "lcl_app_version_name"; Gson keeps the "0.2"
     * initializer when the key is absent.
     */
    @SerializedName("app_version_name")
    @Expose
    private String app_version_name = "0.2";

    public String getLivesId() {
        return livesId;
    }

    public void setLivesId(String livesId) {
        this.livesId = livesId;
    }

    public String getLivesThumb() {
        return livesThumb;
    }

    public void setLivesThumb(String livesThumb) {
        this.livesThumb = livesThumb;
    }

    public String getLivesFileMain() {
        return livesFileMain;
    }

    public void setLivesFileMain(String livesFileMain) {
        this.livesFileMain = livesFileMain;
    }

    public String getLivesFileSize() {
        return livesFileSize;
    }

    public void setLivesFileSize(String livesFileSize) {
        this.livesFileSize = livesFileSize;
    }

    public String getLivesIdf() {
        return livesIdf;
    }

    public void setLivesIdf(String livesIdf) {
        this.livesIdf = livesIdf;
    }

    public String getApp_version_name() {
        return app_version_name;
    }

    public void setApp_version_name(String app_version_name) {
        this.app_version_name = app_version_name;
    }
}
