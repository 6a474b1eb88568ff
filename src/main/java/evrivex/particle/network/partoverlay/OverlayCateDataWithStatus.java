/*
 * Wraps a category listing response: a success flag, the list of categories and a last_update
 * number, each mapped from its JSON key by Gson.
 */
package evrivex.particle.network.partoverlay;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OverlayCateDataWithStatus {

    @SerializedName("success")
    private boolean mSuccess;

    /**
     * Stays null if the response has no overlaypanel_category_list key, so callers must check
     * before iterating.
     */
    @SerializedName("overlaypanel_category_list")
    private ArrayList<OverlayCategoryDataModel> mCategoryList;

    /**
     * Read as a long, so the JSON value must be a whole number; a fractional value such as 1.5
     * makes Gson fail to parse.
     */
    @SerializedName("last_update")
    private long last_update;

    public OverlayCateDataWithStatus(boolean mSuccess, long last_update, ArrayList<OverlayCategoryDataModel> mCategoryList) {
        this.mSuccess = mSuccess;
        this.last_update = last_update;
        this.mCategoryList = mCategoryList;
    }

    public ArrayList<OverlayCategoryDataModel> getCategoryList() {
        return mCategoryList;
    }

    public long getLast_update() {
        return last_update;
    }

    public boolean getSuccess() {
        return mSuccess;
    }

    public void setCategoryList(ArrayList<OverlayCategoryDataModel> mCategoryList) {
        this.mCategoryList = mCategoryList;
    }

    public void setLast_update(long last_update) {
        this.last_update = last_update;
    }

    public void setSuccess(boolean mSuccess) {
        this.mSuccess = mSuccess;
    }
}
