/*
 * Gson wrapper for a theme list response: the success flag and the theme_item_list array of
 * ThemeDataModel entries.
 */
package evrivex.particle.network.videoTheme;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ThemeDataWithStatus {

    @SerializedName("success")
    private boolean mSuccess;

    /**
     * Left null when the response has no theme_item_list key; getThemeDataList returns it
     * unchanged.
     */
    @SerializedName("theme_item_list")
    private ArrayList<ThemeDataModel> mItemDatalist;

    public ThemeDataWithStatus(boolean mSuccess, ArrayList<ThemeDataModel> mItemDatalist) {
        this.mSuccess = mSuccess;
        this.mItemDatalist = mItemDatalist;
    }

    public boolean getSuccess() {
        return mSuccess;
    }

    public ArrayList<ThemeDataModel> getThemeDataList() {
        return mItemDatalist;
    }

    public void setSuccess(boolean mSuccess) {
        this.mSuccess = mSuccess;
    }

    public void setThemeDataList(ArrayList<ThemeDataModel> mItemDatalist) {
        this.mItemDatalist = mItemDatalist;
    }
}
