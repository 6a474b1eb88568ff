/*
 * Carries a flow-list reply parsed by Gson: a success flag and the FlowBeans items under
 * flow_item_list.
 */
package evrivex.particle.network.partFlow;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FlowWithStatus {
    @SerializedName("success")
    private boolean mSuccess;
    @SerializedName("flow_item_list")
    private ArrayList<FlowBeans> flow_item_list;

    /**
     * Returns the stored list, not a copy; null if the reply lacked flow_item_list.
     */
    public ArrayList<FlowBeans> getFlow_item_list() {
        return flow_item_list;
    }

    /**
     * Accessor names keep the m prefix of the field, unlike the getSuccess form in the music and
     * package replies.
     */
    public boolean ismSuccess() {
        return mSuccess;
    }

    public FlowWithStatus(boolean mSuccess, ArrayList<FlowBeans> flow_item_list) {
        this.mSuccess = mSuccess;
        this.flow_item_list = flow_item_list;
    }

    public void setFlow_item_list(ArrayList<FlowBeans> flow_item_list) {
        this.flow_item_list = flow_item_list;
    }

    public void setmSuccess(boolean mSuccess) {
        this.mSuccess = mSuccess;
    }
}
