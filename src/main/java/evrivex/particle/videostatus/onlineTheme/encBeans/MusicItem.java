/*
 * Gson-mapped record of four strings keyed "aud_cat_id", "aud_file_id", "music_file" and
 * "music_size", with no defaults or checks.
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MusicItem {

    /**
     * The ids are strings, so matching them against other records must use equals rather than ==.
     */
    @SerializedName("aud_cat_id")
    @Expose
    private String audCatId;
    @SerializedName("aud_file_id")
    @Expose
    private String audFileId;
    @SerializedName("music_file")
    @Expose
    private String musicFile;
    /**
     * A size held as text; any numeric use needs parsing by the caller, which must handle a
     * malformed or null value.
     */
    @SerializedName("music_size")
    @Expose
    private String musicSize;

    public String getAudCatId() {
        return audCatId;
    }

    public void setAudCatId(String audCatId) {
        this.audCatId = audCatId;
    }

    public String getAudFileId() {
        return audFileId;
    }

    public void setAudFileId(String audFileId) {
        this.audFileId = audFileId;
    }

    public String getMusicFile() {
        return musicFile;
    }

    public void setMusicFile(String musicFile) {
        this.musicFile = musicFile;
    }

    public String getMusicSize() {
        return musicSize;
    }

    public void setMusicSize(String musicSize) {
        this.musicSize = musicSize;
    }

}
