/*
 * Describes one lyric and music item read by Gson. Twelve string fields map to JSON keys through
 * @SerializedName, covering file and category ids, the music file and its size, the lyric
 * thumbnail and file with their sizes, a display name, is_lyric and an app version name.
 * LyricFilePath, MusicFilePath and two boolean flags are local state that changes only through the
 * setters. All sizes and is_lyric are kept as strings, so callers must parse them before any
 * numeric or boolean use.
 */
package evrivex.particle.network.networkLyric;

import com.google.gson.annotations.SerializedName;

public class LyricBeans {

    @SerializedName("aud_file_id")
    private String aud_file_id;

    @SerializedName("lyric_idf")
    private String lyric_idf;

    @SerializedName("aud_cat_id")
    private String aud_cat_id;

    @SerializedName("music_file")
    private String music_file;

    /**
     * is_lyric is a String, not a boolean, so a check must compare against the exact text the
     * server sends.
     */
    @SerializedName("is_lyric")
    private String is_lyric;

    @SerializedName("music_size")
    private String music_size;

    @SerializedName("lyric_thumb_size")
    private String lyric_thumb_size;

    @SerializedName("lyric_file_size")
    private String lyric_file_size;

    @SerializedName("lyricthumb")
    private String lyricthumb;

    @SerializedName("lyricfile")
    private String lyricfile;

    @SerializedName("display_music_name")
    private String display_music_name;

    /**
     * The implicit no-arg constructor runs this initializer before Gson fills the fields. The 1.3
     * default therefore survives only when the JSON has no app_version_name key.
     */
    @SerializedName("app_version_name")
    private String app_version_name = "1.3" ;

    /**
     * Two separate local paths let the lyric file and the music file be stored apart. Both stay
     * null until their setters are called.
     */
    private String LyricFilePath;

    private String MusicFilePath;

    /**
     * ReadyToUse and IsDownloading both start false and are set independently; nothing here clears
     * one when the other changes.
     */
    private boolean ReadyToUse = false;

    private boolean IsDownloading = false;

    public String getApp_version_name() {
        return app_version_name;
    }

    public String getAud_cat_id() {
        return aud_cat_id;
    }

    public String getAud_file_id() {
        return aud_file_id;
    }

    public String getDisplay_music_name() {
        return display_music_name;
    }

    public String getIs_lyric() {
        return is_lyric;
    }

    public String getLyricFilePath() {
        return LyricFilePath;
    }

    public String getLyric_file_size() {
        return lyric_file_size;
    }

    public String getLyric_idf() {
        return lyric_idf;
    }

    public String getLyric_thumb_size() {
        return lyric_thumb_size;
    }

    public String getLyricfile() {
        return lyricfile;
    }

    public String getLyricthumb() {
        return lyricthumb;
    }

    public String getMusicFilePath() {
        return MusicFilePath;
    }

    public String getMusic_file() {
        return music_file;
    }

    public String getMusic_size() {
        return music_size;
    }

    public boolean isDownloading() {
        return IsDownloading;
    }

    public boolean isReadyToUse() {
        return ReadyToUse;
    }

    /**
     * Overwrites the 1.3 default with whatever is passed, including null.
     */
    public void setApp_version_name(String app_version_name) {
        this.app_version_name = app_version_name;
    }

    public void setAud_cat_id(String aud_cat_id) {
        this.aud_cat_id = aud_cat_id;
    }

    public void setAud_file_id(String aud_file_id) {
        this.aud_file_id = aud_file_id;
    }

    public void setDisplay_music_name(String display_music_name) {
        this.display_music_name = display_music_name;
    }

    public void setDownloading(boolean downloading) {
        IsDownloading = downloading;
    }

    public void setIs_lyric(String is_lyric) {
        this.is_lyric = is_lyric;
    }

    public void setLyricFilePath(String lyricFilePath) {
        LyricFilePath = lyricFilePath;
    }

    public void setLyric_file_size(String lyric_file_size) {
        this.lyric_file_size = lyric_file_size;
    }

    public void setLyric_idf(String lyric_idf) {
        this.lyric_idf = lyric_idf;
    }

    public void setLyric_thumb_size(String lyric_thumb_size) {
        this.lyric_thumb_size = lyric_thumb_size;
    }

    public void setLyricfile(String lyricfile) {
        this.lyricfile = lyricfile;
    }

    public void setLyricthumb(String lyricthumb) {
        this.lyricthumb = lyricthumb;
    }

    public void setMusicFilePath(String musicFilePath) {
        MusicFilePath = musicFilePath;
    }

    public void setMusic_file(String music_file) {
        this.music_file = music_file;
    }

    public void setMusic_size(String music_size) {
        this.music_size = music_size;
    }

    public void setReadyToUse(boolean readyToUse) {
        ReadyToUse = readyToUse;
    }
}
