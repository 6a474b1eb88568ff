/*
 * Gson-mapped pair of a "lcl_viz_name" string and a "lcl_app_version_name" string defaulting to
 * "0.2".
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OflViz {

    @SerializedName("lcl_viz_name")
    @Expose
    private String lclVizName;

    /**
     * Gson leaves "0.2" in place when the key is absent, since the initializer runs in the
     * implicit constructor before reading.
     */
    @SerializedName("lcl_app_version_name")
    @Expose
    private String lcl_app_version_name = "0.2";

    public String getLclVizName() {
        return lclVizName;
    }

    public void setLclVizName(String lclVizName) {
        this.lclVizName = lclVizName;
    }

    public String getLcl_app_version_name() {
        return lcl_app_version_name;
    }

    public void setLcl_app_version_name(String lcl_app_version_name) {
        this.lcl_app_version_name = lcl_app_version_name;
    }
}
