/*
 * Top-level Gson response for the live sticker category list: a success flag, a last-update number
 * and the categories, each bound to its quoted JSON key.
 */
package evrivex.particle.network.networkSticker.live;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LiveStickerCateDataWithStatus {
    @SerializedName("success")
    private boolean mSuccess;

    /**
     * A long; if the key is absent from the JSON the field stays 0.
     */
    @SerializedName("last_update")
    private long last_update;

    @SerializedName("livesticker_category_list")
    private ArrayList<LiveStickerCategoryDataModel> mCategoryList;

    /**
     * Builds a response in code; because there is no no-argument constructor, Gson fills the
     * fields directly without calling this, so nothing here runs during parsing.
     */
    public LiveStickerCateDataWithStatus(boolean success,
                                         long last_update,
                                         ArrayList<LiveStickerCategoryDataModel> categoryList) {
        this.mSuccess=success;
        this.last_update=last_update;
        this.mCategoryList=categoryList;
    }

    public ArrayList<LiveStickerCategoryDataModel> getCategoryList() {
        return mCategoryList;
    }

    public long getLast_update() {
        return last_update;
    }

    public boolean getSuccess() {
        return mSuccess;
    }

    public void setCategoryList(ArrayList<LiveStickerCategoryDataModel> categoryList) {
        this.mCategoryList = categoryList;
    }

    public void setLast_update(long last_update) {
        this.last_update = last_update;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }
}
