/*
 * Wraps an overlay list response: Gson fills the success flag and the overlay_item_list array,
 * each element becoming an OverlayBeans.
 */
package evrivex.particle.network.partoverlay;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OverlayWithStatus {

    /**
     * Null when the key is absent from the JSON; an empty array yields an empty list instead.
     */
    @SerializedName("overlay_item_list")
    private ArrayList<OverlayBeans> overlay_item_list;

    @SerializedName("success")
    private boolean mSuccess;

    /**
     * Stores the given list reference directly rather than copying it.
     */
    public OverlayWithStatus(boolean mSuccess, ArrayList<OverlayBeans> overlay_item_list) {
        this.mSuccess = mSuccess;
        this.overlay_item_list = overlay_item_list;
    }

    public ArrayList<OverlayBeans> getOverlay_item_list() {
        return overlay_item_list;
    }

    public boolean ismSuccess() {
        return mSuccess;
    }

    public void setOverlay_item_list(ArrayList<OverlayBeans> overlay_item_list) {
        this.overlay_item_list = overlay_item_list;
    }

    public void setmSuccess(boolean mSuccess) {
        this.mSuccess = mSuccess;
    }
}
