/*
 * Holds an image transition setting as Gson maps it from JSON: two boolean flags and two nested
 * objects for onl and ofl variants, with plain accessors.
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Transaction {
    /**
     * Primitive booleans default to false when their key is absent, so a missing
     * "transaction_type" or "state" reads the same as an explicit false.
     */
    @SerializedName("transaction_type")
    @Expose
    private boolean transaction_type;

    @SerializedName("onl_transaction")
    @Expose
    private OnlTransaction onlTransaction;

    @SerializedName("ofl_transaction")
    @Expose
    private OflTransaction oflTransaction;

    @SerializedName("state")
    @Expose
    private boolean state;

    public OnlTransaction getOnlTransaction() {
        return onlTransaction;
    }

    public void setOnlTransaction(OnlTransaction onlTransaction) {
        this.onlTransaction = onlTransaction;
    }

    public OflTransaction getOflTransaction() {
        return oflTransaction;
    }

    public void setOflTransaction(OflTransaction oflTransaction) {
        this.oflTransaction = oflTransaction;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public boolean getTransaction_type() {
        return transaction_type;
    }

    public void setTransaction_type(boolean transaction_type) {
        this.transaction_type = transaction_type;
    }
}
