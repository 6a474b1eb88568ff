/*
 * Carries a category-list reply parsed by Gson: a success flag, a last_update number and a list of
 * CategoryDataModel entries, each read from the JSON key in its annotation.
 */
package evrivex.particle.network.onlineAudio;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CateDataWithStatus {
    @SerializedName("success")
    private boolean mSuccess;
    @SerializedName("last_update")
    private long last_update;
    @SerializedName("music_category_list")
    private ArrayList<CategoryDataModel> mCategoryList;

    public CateDataWithStatus(boolean mSuccess, long last_update, ArrayList<CategoryDataModel> mCategoryList) {
        this.mSuccess = mSuccess;
        this.last_update = last_update;
        this.mCategoryList = mCategoryList;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this object; null when
     * the reply had no music_category_list key.
     */
    public ArrayList<CategoryDataModel> getCategoryList() {
        return mCategoryList;
    }

    public long getLast_update() {
        return last_update;
    }

    public boolean getSuccess() {
        return mSuccess;
    }

    public void setCategoryList(ArrayList<CategoryDataModel> mCategoryList) {
        this.mCategoryList = mCategoryList;
    }

    public void setLast_update(long last_update) {
        this.last_update = last_update;
    }

    public void setSuccess(boolean mSuccess) {
        this.mSuccess = mSuccess;
    }
}
