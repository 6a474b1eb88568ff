/*
 * Top-level Gson response for the simple sticker category list: a success flag, a last-update
 * number and the categories, each bound to its quoted JSON key.
 */
package evrivex.particle.network.networkSticker.simple;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SimpleStickerCateDataWithStatus {
    @SerializedName("success")
    private boolean mSuccess;

    /**
     * A long; a missing key leaves it at 0.
     */
    @SerializedName("last_update")
    private long last_update;

    @SerializedName("staticsticker_category_list")
    private ArrayList<SimpleStickerCategoryDataModel> mCategoryList;

    /**
     * Builds a response in code; with no no-argument constructor, Gson sets the fields directly
     * without calling this, so parsed instances skip it.
     */
    public SimpleStickerCateDataWithStatus(boolean success,
                                           long last_update,
                                           ArrayList<SimpleStickerCategoryDataModel> categoryList) {
        this.mSuccess=success;
        this.last_update=last_update;
        this.mCategoryList=categoryList;
    }

    public ArrayList<SimpleStickerCategoryDataModel> getCategoryList() {
        return mCategoryList;
    }

    public long getLast_update() {
        return last_update;
    }

    public boolean getSuccess() {
        return mSuccess;
    }

    public void setCategoryList(ArrayList<SimpleStickerCategoryDataModel> categoryList) {
        this.mCategoryList = categoryList;
    }

    public void setLast_update(long last_update) {
        this.last_update = last_update;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }
}
