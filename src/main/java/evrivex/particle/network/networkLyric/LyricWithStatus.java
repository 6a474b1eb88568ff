/*
 * Wraps a lyric list response: Gson sets the success flag and reads lyric_item_list into
 * LyricBeans objects.
 */
package evrivex.particle.network.networkLyric;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LyricWithStatus {

    @SerializedName("success")
    private boolean mSuccess;

    @SerializedName("lyric_item_list")
    private ArrayList<LyricBeans> lyric_item_list ;

    /**
     * Both values are stored as given. The list is kept by reference, so changes to the caller's
     * list show through getLyric_item_list.
     */
    public LyricWithStatus(boolean mSuccess, ArrayList<LyricBeans> lyric_item_list) {
        this.mSuccess = mSuccess;
        this.lyric_item_list = lyric_item_list;
    }

    public ArrayList<LyricBeans> getLyric_item_list() {
        return lyric_item_list;
    }

    public boolean ismSuccess() {
        return mSuccess;
    }

    public void setLyric_item_list(ArrayList<LyricBeans> lyric_item_list) {
        this.lyric_item_list = lyric_item_list;
    }

    public void setmSuccess(boolean mSuccess) {
        this.mSuccess = mSuccess;
    }
}
