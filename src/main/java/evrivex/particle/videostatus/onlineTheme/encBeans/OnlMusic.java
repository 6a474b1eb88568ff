/*
 * Gson wrapper that pairs a MusicItem with a MusicCat, each read from its own nested JSON object.
 * Either one is null when its key is absent.
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OnlMusic {
    /**
     * The nested JSON object under "music_item" is mapped straight into MusicItem by Gson.
     */
    @SerializedName("music_item")
    @Expose
    private MusicItem musicItem;
    @SerializedName("music_cat")
    @Expose
    private MusicCat musicCat;

    public MusicCat getMusicCat() {
        return musicCat;
    }

    public void setMusicCat(MusicCat musicCat) {
        this.musicCat = musicCat;
    }

    public MusicItem getMusicItem() {
        return musicItem;
    }

    public void setMusicItem(MusicItem musicItem) {
        this.musicItem = musicItem;
    }

}
