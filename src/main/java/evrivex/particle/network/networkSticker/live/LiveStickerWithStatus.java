/*
 * Gson response wrapper for a live sticker item list: a success flag and the LiveStickerBeans
 * found under the lives_item_list key.
 */
package evrivex.particle.network.networkSticker.live;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LiveStickerWithStatus {
    @SerializedName("success")
    private boolean mSuccess;

    /**
     * Stays null, not empty, when the JSON lacks this key, since the field has no initializer.
     */
    @SerializedName("lives_item_list")
    private ArrayList<LiveStickerBeans> lives_item_list;

    public ArrayList<LiveStickerBeans> getLives_item_list() {
        return lives_item_list;
    }

    public boolean ismSuccess() {
        return mSuccess;
    }

    public void setLives_item_list(ArrayList<LiveStickerBeans> lives_item_list) {
        this.lives_item_list = lives_item_list;
    }

    public void setmSuccess(boolean mSuccess) {
        this.mSuccess = mSuccess;
    }
}
