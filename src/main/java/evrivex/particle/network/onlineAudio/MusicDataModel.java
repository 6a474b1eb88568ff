/*
 * Describes one audio item from a music list reply: five strings Gson fills from the annotated
 * JSON keys, plus a file path and two boolean flags with no annotation. The no-arg constructor is
 * the one Gson calls, so the field initializers run on parsed objects. The four-argument
 * constructor leaves the display name unset.
 */
package evrivex.particle.network.onlineAudio;

import com.google.gson.annotations.SerializedName;

public class MusicDataModel {
    @SerializedName("display_music_name")
    private String display_music_name;
    @SerializedName("music_file")
    private String music_file;
    @SerializedName("music_size")
    private String music_size;
    @SerializedName("aud_file_id")
    private String aud_file_id;
    @SerializedName("aud_cat_id")
    private String aud_cat_id;

    /**
     * Unannotated, so by default Gson still maps it under the key MusicFilePath; otherwise it
     * stays null until setMusicFilePath is called.
     */
    private String MusicFilePath;

    /**
     * Both flags start false and change only through their setters or matching JSON keys; nothing
     * here keeps them from being true at the same time.
     */
    private boolean ReadyToUse = false;
    private boolean IsDownloading = false;

    public MusicDataModel() {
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

    public MusicDataModel(String music_file, String music_size, String aud_file_id, String aud_cat_id) {
        this.music_file = music_file;
        this.music_size = music_size;
        this.aud_file_id = aud_file_id;
        this.aud_cat_id = aud_cat_id;
    }

}
