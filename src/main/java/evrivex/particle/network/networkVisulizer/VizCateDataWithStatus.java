/*
 * Top-level Gson response for the visualizer category list: a success flag, a last-update number
 * and the categories, each bound to its quoted JSON key.
 */
package evrivex.particle.network.networkVisulizer;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VizCateDataWithStatus {
    @SerializedName("success")
    private boolean mSuccess;

    /**
     * A long; a missing key leaves it at 0.
     */
    @SerializedName("last_update")
    private long last_update;

    @SerializedName("visulizer_category_list")
    private ArrayList<VizCategoryDataModel> mCategoryList;

    /**
     * Builds a response in code; with no no-argument constructor, Gson sets the fields directly
     * and does not call this.
     */
    public VizCateDataWithStatus(boolean success,
                                 long last_update,
                                 ArrayList<VizCategoryDataModel> categoryList) {
        this.mSuccess=success;
        this.last_update=last_update;
        this.mCategoryList=categoryList;
    }

    public ArrayList<VizCategoryDataModel> getCategoryList() {
        return mCategoryList;
    }

    public long getLast_update() {
        return last_update;
    }

    public boolean getSuccess() {
        return mSuccess;
    }

    public void setCategoryList(ArrayList<VizCategoryDataModel> categoryList) {
        this.mCategoryList = categoryList;
    }

    public void setLast_update(long last_update) {
        this.last_update = last_update;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }
}
