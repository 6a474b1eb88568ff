/*
 * Gson-mapped pair of a "lcl_paprt_name" string and a "lcl_app_version_name" string defaulting to
 * "0.2".
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OflPart {

    /**
     * The JSON key "lcl_paprt_name" must match the incoming text exactly; the Java name can change
     * but the key cannot.
     */
    @SerializedName("lcl_paprt_name")
    @Expose
    private String lclPaprtName;

    @SerializedName("lcl_app_version_name")
    @Expose
    private String lcl_app_version_name = "0.2";

    public String getLclPaprtName() {
        return lclPaprtName;
    }

    public void setLclPaprtName(String lclPaprtName) {
        this.lclPaprtName = lclPaprtName;
    }

    public String getLcl_app_version_name() {
        return lcl_app_version_name;
    }

    public void setLcl_app_version_name(String lcl_app_version_name) {
        this.lcl_app_version_name = lcl_app_version_name;
    }

}
