/*
 * Gson-mapped record of five font strings keyed "font_id", "font_thumb", "font_file_main",
 * "font_file_size" and "font_idf", plus an "app_version_name" that defaults to "0.2". The
 * accessors only read and replace these values, with no checks or conversion.
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OnlFf {

    /**
     * Ids are strings, so compare them with equals; all five stay null when their keys are
     * missing.
     */
    @SerializedName("font_id")
    @Expose
    private String fontId;
    @SerializedName("font_thumb")
    @Expose
    private String fontThumb;
    @SerializedName("font_file_main")
    @Expose
    private String fontFileMain;
    /**
     * Size kept as text; callers must parse it for any arithmetic.
     */
    @SerializedName("font_file_size")
    @Expose
    private String fontFileSize;
    @SerializedName("font_idf")
    @Expose
    private String fontIdf;

    /**
     * The key is "app_version_name", without the "lcl_" prefix used by the Ofl classes, so JSON
     * for one family does not fill the other's field; Gson keeps "0.2" when the key is absent.
     */
    @SerializedName("app_version_name")
    @Expose
    private String app_version_name = "0.2";

    public String getFontId() {
        return fontId;
    }

    public void setFontId(String fontId) {
        this.fontId = fontId;
    }

    public String getFontThumb() {
        return fontThumb;
    }

    public void setFontThumb(String fontThumb) {
        this.fontThumb = fontThumb;
    }

    public String getFontFileMain() {
        return fontFileMain;
    }

    public void setFontFileMain(String fontFileMain) {
        this.fontFileMain = fontFileMain;
    }

    public String getFontFileSize() {
        return fontFileSize;
    }

    public void setFontFileSize(String fontFileSize) {
        this.fontFileSize = fontFileSize;
    }

    public String getFontIdf() {
        return fontIdf;
    }

    public void setFontIdf(String fontIdf) {
        this.fontIdf = fontIdf;
    }

    public String getApp_version_name() {
        return app_version_name;
    }

    public void setApp_version_name(String app_version_name) {
        this.app_version_name = app_version_name;
    }
}
