/*
 * Gson data holder for one lyrics entry read from or written to JSON. Each field is bound to a
 * fixed JSON key by @SerializedName, and the getters and setters only read or replace the stored
 * value. Every value is kept as a String, including the sizes and the flag, so callers parse them
 * themselves.
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OnlLyrics {

    /**
     * Gson builds this class through its implicit no-arg constructor, so "1.3" stays in place when
     * the JSON has no app_version_name key. The other classes in this package that set a default
     * use "0.2" instead.
     */
    @SerializedName("app_version_name")
    @Expose
    private String app_version_name = "1.3";
    @SerializedName("aud_cat_id")
    @Expose
    private String aud_cat_id;
    @SerializedName("aud_file_id")
    @Expose
    private String aud_file_id;
    @SerializedName("display_music_name")
    @Expose
    private String display_music_name;
    /**
     * The flag is stored as text, not boolean. Callers must compare the string against whatever
     * values the JSON carries; it is null when the key is missing.
     */
    @SerializedName("is_lyric")
    @Expose
    private String is_lyric;
    /**
     * The size is a String, so arithmetic needs a parse first. A missing key leaves it null, and
     * Integer.parseInt on null throws NumberFormatException.
     */
    @SerializedName("lyric_file_size")
    @Expose
    private String lyric_file_size;
    @SerializedName("lyric_idf")
    @Expose
    private String lyric_idf;
    @SerializedName("lyric_thumb_size")
    @Expose
    private String lyric_thumb_size;
    @SerializedName("lyricfile")
    @Expose
    private String lyricfile;
    @SerializedName("lyricthumb")
    @Expose
    private String lyricthumb;
    /**
     * The audio file reference and its size below are separate keys. One can be present while the
     * other is null, so check each before use.
     */
    @SerializedName("music_file")
    @Expose
    private String music_file;
    @SerializedName("music_file_size")
    @Expose
    private String music_file_size;

    /**
     * Like every accessor here, this returns the stored reference unchanged, with no copy,
     * validation or default substitution.
     */
    public String getApp_version_name() {
        return app_version_name;
    }

    public void setApp_version_name(String app_version_name) {
        this.app_version_name = app_version_name;
    }

    public String getAud_cat_id() {
        return aud_cat_id;
    }

    public void setAud_cat_id(String aud_cat_id) {
        this.aud_cat_id = aud_cat_id;
    }

    public String getAud_file_id() {
        return aud_file_id;
    }

    public void setAud_file_id(String aud_file_id) {
        this.aud_file_id = aud_file_id;
    }

    public String getDisplay_music_name() {
        return display_music_name;
    }

    public void setDisplay_music_name(String display_music_name) {
        this.display_music_name = display_music_name;
    }

    public String getIs_lyric() {
        return is_lyric;
    }

    public void setIs_lyric(String is_lyric) {
        this.is_lyric = is_lyric;
    }

    public String getLyric_file_size() {
        return lyric_file_size;
    }

    public void setLyric_file_size(String lyric_file_size) {
        this.lyric_file_size = lyric_file_size;
    }

    public String getLyric_idf() {
        return lyric_idf;
    }

    public void setLyric_idf(String lyric_idf) {
        this.lyric_idf = lyric_idf;
    }

    public String getLyric_thumb_size() {
        return lyric_thumb_size;
    }

    public void setLyric_thumb_size(String lyric_thumb_size) {
        this.lyric_thumb_size = lyric_thumb_size;
    }

    public String getLyricfile() {
        return lyricfile;
    }

    public void setLyricfile(String lyricfile) {
        this.lyricfile = lyricfile;
    }

    public String getLyricthumb() {
        return lyricthumb;
    }

    public void setLyricthumb(String lyricthumb) {
        this.lyricthumb = lyricthumb;
    }

    public String getMusic_file() {
        return music_file;
    }

    public void setMusic_file(String music_file) {
        this.music_file = music_file;
    }

    public String getMusic_file_size() {
        return music_file_size;
    }

    public void setMusic_file_size(String music_file_size) {
        this.music_file_size = music_file_size;
    }

}
