/*
 * Holds one downloadable font item. Gson fills six string fields, among them font_id, font_idf, a
 * size, a thumbnail, the main file and an app version name, from their @SerializedName keys.
 * FontFilePath and two boolean flags hold local state that only the setters change. The flags and
 * the path are not linked in code, so callers must keep them in agreement.
 */
package evrivex.particle.network.networkFont;

import com.google.gson.annotations.SerializedName;

public class FontBeans {

    @SerializedName("font_id")
    private String font_id;

    @SerializedName("font_idf")
    private String font_idf;

    /**
     * Kept as a String, so size checks or sums need parsing by the caller.
     */
    @SerializedName("font_file_size")
    private String font_file_size;

    @SerializedName("font_thumb")
    private String font_thumb;

    @SerializedName("font_file_main")
    private String font_file_main;

    /**
     * This field has no default, unlike the lyric item, so it is null when the JSON omits the key.
     */
    @SerializedName("app_version_name")
    private String app_version_name ;

    private String FontFilePath;

    /**
     * Both flags start false and are independent, so a bean can be marked downloading and ready at
     * the same time unless callers prevent it.
     */
    private boolean ReadyToUse = false;

    private boolean IsDownloading = false;

    public String getApp_version_name() {
        return app_version_name;
    }

    public String getFontFilePath() {
        return FontFilePath;
    }

    public String getFont_file_main() {
        return font_file_main;
    }

    public String getFont_file_size() {
        return font_file_size;
    }

    public String getFont_id() {
        return font_id;
    }

    public String getFont_idf() {
        return font_idf;
    }

    public String getFont_thumb() {
        return font_thumb;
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

    public void setFontFilePath(String fontFilePath) {
        FontFilePath = fontFilePath;
    }

    public void setFont_file_main(String font_file_main) {
        this.font_file_main = font_file_main;
    }

    public void setFont_file_size(String font_file_size) {
        this.font_file_size = font_file_size;
    }

    public void setFont_id(String font_id) {
        this.font_id = font_id;
    }

    public void setFont_idf(String font_idf) {
        this.font_idf = font_idf;
    }

    public void setFont_thumb(String font_thumb) {
        this.font_thumb = font_thumb;
    }

    public void setReadyToUse(boolean readyToUse) {
        ReadyToUse = readyToUse;
    }
}
