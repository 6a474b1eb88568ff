/*
 * Wraps a list of background items, read from bg_item_list, together with the success flag. Unlike
 * the category response, it has no last_update field.
 */
package evrivex.particle.network.bgWall;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BgDataWithStatus {


    @SerializedName("success")
    private boolean mSuccess;

    @SerializedName("bg_item_list")
    private ArrayList<BgDataModel> mItemDatalist ;


    /**
     * The list reference is stored as given, so later changes to that list show through
     * getmItemDatalist.
     */
    public BgDataWithStatus(boolean mSuccess, ArrayList<BgDataModel> mItemDatalist) {
        this.mSuccess = mSuccess;
        this.mItemDatalist = mItemDatalist;
    }

    public boolean getSuccess() {
        return mSuccess;
    }

    public ArrayList<BgDataModel> getmItemDatalist() {
        return mItemDatalist;
    }

    public void setSuccess(boolean mSuccess) {
        this.mSuccess = mSuccess;
    }

    public void setmItemDatalist(ArrayList<BgDataModel> mItemDatalist) {
        this.mItemDatalist = mItemDatalist;
    }
}
