/*
 * Gson-mapped pair of a "lcl_flow_name" string and a "lcl_app_version_name" string that starts as
 * "0.2".
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OflFlow {

    @SerializedName("lcl_flow_name")
    @Expose
    private String lclFlowName;

    /**
     * When the JSON lacks this key the "0.2" initializer stays, as with the other version-name
     * defaults in these Ofl classes.
     */
    @SerializedName("lcl_app_version_name")
    @Expose
    private String lcl_app_version_name = "0.2";

    public String getLclFlowName() {
        return lclFlowName;
    }

    public void setLclFlowName(String lclFlowName) {
        this.lclFlowName = lclFlowName;
    }

    public String getLcl_app_version_name() {
        return lcl_app_version_name;
    }

    public void setLcl_app_version_name(String lcl_app_version_name) {
        this.lcl_app_version_name = lcl_app_version_name;
    }
}
