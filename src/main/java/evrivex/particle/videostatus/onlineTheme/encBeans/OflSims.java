/*
 * Gson-mapped pair of a "lcl_sims_name" string and a "lcl_app_version_name" string that starts as
 * "0.2".
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OflSims {

    @SerializedName("lcl_sims_name")
    @Expose
    private String lclSimsName;

    /**
     * Holds "0.2" after construction and after reading JSON that omits this key, because Gson
     * builds the object with its no-argument constructor.
     */
    @SerializedName("lcl_app_version_name")
    @Expose
    private String lcl_app_version_name = "0.2";

    public String getLclSimsName() {
        return lclSimsName;
    }

    public void setLclSimsName(String lclSimsName) {
        this.lclSimsName = lclSimsName;
    }

    public String getLcl_app_version_name() {
        return lcl_app_version_name;
    }

    public void setLcl_app_version_name(String lcl_app_version_name) {
        this.lcl_app_version_name = lcl_app_version_name;
    }
}
