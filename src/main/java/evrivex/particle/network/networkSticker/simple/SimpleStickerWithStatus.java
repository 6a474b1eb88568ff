/*
 * Gson response wrapper for a simple sticker item list: a success flag and the SimpleStickerBeans
 * found under the sims_item_list key.
 */
package evrivex.particle.network.networkSticker.simple;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SimpleStickerWithStatus {
    @SerializedName("success")
    private boolean mSuccess;

    /**
     * Stays null, not empty, when the JSON lacks this key, since the field has no initializer.
     */
    @SerializedName("sims_item_list")
    private ArrayList<SimpleStickerBeans> sims_item_list;

    public ArrayList<SimpleStickerBeans> getSims_item_list() {
        return sims_item_list;
    }

    public boolean ismSuccess() {
        return mSuccess;
    }

    public void setSims_item_list(ArrayList<SimpleStickerBeans> sims_item_list) {
        this.sims_item_list = sims_item_list;
    }

    public void setmSuccess(boolean mSuccess) {
        this.mSuccess = mSuccess;
    }
}
