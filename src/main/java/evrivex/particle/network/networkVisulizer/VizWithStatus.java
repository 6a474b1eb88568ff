/*
 * Gson response wrapper for a visualizer item list: a success flag and the VizBeans found under
 * the viz_item_list key.
 */
package evrivex.particle.network.networkVisulizer;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VizWithStatus {
    @SerializedName("success")
    private boolean mSuccess;

    /**
     * Stays null, not empty, when the JSON lacks this key.
     */
    @SerializedName("viz_item_list")
    private ArrayList<VizBeans> viz_item_list;

    /**
     * Unlike the sticker item wrappers, this one can also be built in code; Gson sets the fields
     * directly without calling it.
     */
    public VizWithStatus(boolean success,
                         ArrayList<VizBeans> vizBeans) {
        this.mSuccess=success;
        this.viz_item_list=vizBeans;
    }

    public ArrayList<VizBeans> getViz_item_list() {
        return viz_item_list;
    }

    public boolean ismSuccess() {
        return mSuccess;
    }

    public void setViz_item_list(ArrayList<VizBeans> viz_item_list) {
        this.viz_item_list = viz_item_list;
    }

    public void setmSuccess(boolean mSuccess) {
        this.mSuccess = mSuccess;
    }
}
