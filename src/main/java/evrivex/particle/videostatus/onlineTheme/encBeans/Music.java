/*
 * Gson-mapped record of a "music_type" string, one OflMusic and one OnlMusic object, and a
 * "time_sec" string; both nested objects may be set at once, and nothing here chooses between
 * them.
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Music {

    @SerializedName("music_type")
    @Expose
    private String musicType;
    @SerializedName("ofl_music")
    @Expose
    private OflMusic oflMusic;
    @SerializedName("onl_music")
    @Expose
    private OnlMusic onlMusic;
    /**
     * Text defaulting to "30", which survives when the JSON omits the key; the same default as in
     * Lyrics.
     */
    @SerializedName("time_sec")
    @Expose
    private String time_sec = "30";

    public String getMusicType() {
        return musicType;
    }

    public void setMusicType(String musicType) {
        this.musicType = musicType;
    }

    public OflMusic getOflMusic() {
        return oflMusic;
    }

    public void setOflMusic(OflMusic oflMusic) {
        this.oflMusic = oflMusic;
    }

    public OnlMusic getOnlMusic() {
        return onlMusic;
    }

    public void setOnlMusic(OnlMusic onlMusic) {
        this.onlMusic = onlMusic;
    }

    public String getTime_sec() {
        return time_sec;
    }

    public void setTime_sec(String time_sec) {
        this.time_sec = time_sec;
    }
}
