/*
 * Holds the response for background categories as read by Gson: a success flag, a last_update
 * timestamp and the list of BgCategoryDataModel entries. Each field is tied to its JSON key
 * through @SerializedName, so the server keys must match the annotation strings, not the Java
 * field names.
 */
package evrivex.particle.network.bgWall;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BgCateDataWithStatus {

    @SerializedName("success")
    private boolean mSuccess;

    @SerializedName("last_update")
    private long last_update;

    @SerializedName("bg_category_list")
    private ArrayList<BgCategoryDataModel> mCategoryList ;


    /**
     * This constructor takes no timestamp, so last_update stays 0 until Gson parsing or
     * setLast_update sets it.
     */
    public BgCateDataWithStatus(boolean mSuccess, ArrayList<BgCategoryDataModel> mCategoryList) {
        this.mSuccess = mSuccess;
        this.mCategoryList = mCategoryList;
    }

    public ArrayList<BgCategoryDataModel> getCategoryList() {
        return mCategoryList;
    }

    public long getLast_update() {
        return last_update;
    }

    public boolean getSuccess() {
        return mSuccess;
    }

    public void setCategoryList(ArrayList<BgCategoryDataModel> mCategoryList) {
        this.mCategoryList = mCategoryList;
    }

    public void setLast_update(long last_update) {
        this.last_update = last_update;
    }

    public void setSuccess(boolean mSuccess) {
        this.mSuccess = mSuccess;
    }
}
