/*
 * Carries a music-list reply parsed by Gson: a success flag and the MusicDataModel items under
 * music_item_list.
 */
package evrivex.particle.network.onlineAudio;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MusicDataWithStatus {
    @SerializedName("success")
    private boolean mSuccess;
    @SerializedName("music_item_list")
    private ArrayList<MusicDataModel> mItemDatalist;

    public MusicDataWithStatus(boolean mSuccess, ArrayList<MusicDataModel> mItemDatalist) {
        this.mSuccess = mSuccess;
        this.mItemDatalist = mItemDatalist;
    }

    /**
     * Returns the stored list itself rather than a copy; it is null when the reply lacks
     * music_item_list, so callers must check before iterating.
     */
    public ArrayList<MusicDataModel> getMusicDataList() {
        return mItemDatalist;
    }

    public boolean getSuccess() {
        return mSuccess;
    }

    public void setMusicDataList(ArrayList<MusicDataModel> mItemDatalist) {
        this.mItemDatalist = mItemDatalist;
    }

    public void setSuccess(boolean mSuccess) {
        this.mSuccess = mSuccess;
    }
}
