/*
 * Wraps a transaction list response: Gson fills the success flag and an array of TransactionBeans
 * read from the transition_item_list key.
 */
package evrivex.particle.network.transaction;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TransactionWithStatus {

    /**
     * Gson matches this key letter for letter, so changing its spelling leaves the list null after
     * parsing.
     */
    @SerializedName("transition_item_list")
    private ArrayList<TransactionBeans> transition_item_list;

    @SerializedName("success")
    private boolean mSuccess;

    /**
     * Keeps the given list reference as is; no copy is made.
     */
    public TransactionWithStatus(boolean mSuccess, ArrayList<TransactionBeans> transition_item_list) {
        this.mSuccess = mSuccess;
        this.transition_item_list = transition_item_list;
    }

    public ArrayList<TransactionBeans> getTransition_item_list() {
        return transition_item_list;
    }

    public boolean ismSuccess() {
        return mSuccess;
    }

    public void setTransition_item_list(ArrayList<TransactionBeans> transition_item_list) {
        this.transition_item_list = transition_item_list;
    }

    public void setmSuccess(boolean mSuccess) {
        this.mSuccess = mSuccess;
    }
}
