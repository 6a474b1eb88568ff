/*
 * Gson-mapped pair of a "lcl_overlay_name" string and a "lcl_app_version_name" string that
 * defaults to "0.2".
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OflOverlay {

    @SerializedName("lcl_overlay_name")
    @Expose
    private String lclOverlayName;

    /**
     * Keeps "0.2" unless the JSON supplies this key or the setter is called; no format of the
     * value is checked.
     */
    @SerializedName("lcl_app_version_name")
    @Expose
    private String lcl_app_version_name = "0.2";

    public String getLclOverlayName() {
        return lclOverlayName;
    }

    public void setLclOverlayName(String lclOverlayName) {
        this.lclOverlayName = lclOverlayName;
    }

    public String getLcl_app_version_name() {
        return lcl_app_version_name;
    }

    public void setLcl_app_version_name(String lcl_app_version_name) {
        this.lcl_app_version_name = lcl_app_version_name;
    }
}
