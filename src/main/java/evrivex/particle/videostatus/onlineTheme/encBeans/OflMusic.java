/*
 * Gson-mapped holder of one string, "lcl_music_name"; unlike the other Ofl classes here, it
 * carries no version-name field.
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OflMusic {

    @SerializedName("lcl_music_name")
    @Expose
    private String lclMusicName;

    public String getLclMusicName() {
        return lclMusicName;
    }

    public void setLclMusicName(String lclMusicName) {
        this.lclMusicName = lclMusicName;
    }

}
