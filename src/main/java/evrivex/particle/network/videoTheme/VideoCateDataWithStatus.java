/*
 * Gson wrapper for a theme category response, carrying the success flag, a last_update number and
 * the theme_category_list entries, with a getter and setter for each.
 */
package evrivex.particle.network.videoTheme;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VideoCateDataWithStatus {

    @SerializedName("success")
    private boolean mSuccess;

    /**
     * Read from a JSON number into a long; a missing key leaves it 0.
     */
    @SerializedName("last_update")
    private long last_update;

    @SerializedName("theme_category_list")
    private ArrayList<VideoCategoryDataModel> mCategoryList;

    /**
     * Keeps the list reference as given; Gson does not call a constructor with parameters when
     * parsing.
     */
    public VideoCateDataWithStatus(boolean mSuccess, long last_update, ArrayList<VideoCategoryDataModel> mCategoryList) {
        this.mSuccess = mSuccess;
        this.last_update = last_update;
        this.mCategoryList = mCategoryList;
    }

    public ArrayList<VideoCategoryDataModel> getCategoryList() {
        return mCategoryList;
    }

    public long getLast_update() {
        return last_update;
    }

    public boolean getSuccess() {
        return mSuccess;
    }

    public void setCategoryList(ArrayList<VideoCategoryDataModel> mCategoryList) {
        this.mCategoryList = mCategoryList;
    }

    public void setLast_update(long last_update) {
        this.last_update = last_update;
    }

    public void setSuccess(boolean mSuccess) {
        this.mSuccess = mSuccess;
    }
}
