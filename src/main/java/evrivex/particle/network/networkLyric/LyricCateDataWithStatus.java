/*
 * Holds the response for music categories: Gson fills success, last_update and the
 * music_category_list entries as LyricCategoryDataModel objects.
 */
package evrivex.particle.network.networkLyric;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LyricCateDataWithStatus {

    @SerializedName("success")
    private boolean mSuccess;

    /**
     * Stored as a long. It stays 0 when the JSON lacks the key, because a long field defaults to
     * 0.
     */
    @SerializedName("last_update")
    private long last_update;

    @SerializedName("music_category_list")
    private ArrayList<LyricCategoryDataModel> mCategoryList ;

    /**
     * Unlike the background category response, this constructor takes last_update. An instance
     * built in code therefore carries a real timestamp instead of 0.
     */
    public LyricCateDataWithStatus(boolean mSuccess, long last_update, ArrayList<LyricCategoryDataModel> mCategoryList) {
        this.mSuccess = mSuccess;
        this.last_update = last_update;
        this.mCategoryList = mCategoryList;
    }

    public ArrayList<LyricCategoryDataModel> getCategoryList() {
        return mCategoryList;
    }

    public long getLast_update() {
        return last_update;
    }

    public boolean getSuccess() {
        return mSuccess;
    }

    public void setCategoryList(ArrayList<LyricCategoryDataModel> mCategoryList) {
        this.mCategoryList = mCategoryList;
    }

    public void setLast_update(long last_update) {
        this.last_update = last_update;
    }

    public void setSuccess(boolean mSuccess) {
        this.mSuccess = mSuccess;
    }
}
