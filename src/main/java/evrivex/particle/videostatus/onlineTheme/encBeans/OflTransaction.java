/*
 * Gson-mapped pair of a "lcl_transaction_name" string and a "lcl_app_version_name" string that
 * defaults to "0.2".
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OflTransaction {

    @SerializedName("lcl_transaction_name")
    @Expose
    private String lclTransactionName;

    /**
     * The "0.2" default applies both to objects created in code and to JSON lacking this key; the
     * setter overwrites it without checks.
     */
    @SerializedName("lcl_app_version_name")
    @Expose
    private String lcl_app_version_name = "0.2";

    public String getLclTransactionName() {
        return lclTransactionName;
    }

    public void setLclTransactionName(String lclTransactionName) {
        this.lclTransactionName = lclTransactionName;
    }

    public String getLcl_app_version_name() {
        return lcl_app_version_name;
    }

    public void setLcl_app_version_name(String lcl_app_version_name) {
        this.lcl_app_version_name = lcl_app_version_name;
    }

}
