/*
 * Gson-mapped pair of a "lcl_lives_name" string and a "lcl_app_version_name" string defaulting to
 * "0.2".
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OflLives {

    @SerializedName("lcl_lives_name")
    @Expose
    private String lclLivesName;

    /**
     * Stays "0.2" for objects built in code or read without the key; the setter replaces it
     * without any format check.
     */
    @SerializedName("lcl_app_version_name")
    @Expose
    private String lcl_app_version_name = "0.2";

    public String getLclLivesName() {
        return lclLivesName;
    }

    public void setLclLivesName(String lclLivesName) {
        this.lclLivesName = lclLivesName;
    }

    public String getLcl_app_version_name() {
        return lcl_app_version_name;
    }

    public void setLcl_app_version_name(String lcl_app_version_name) {
        this.lcl_app_version_name = lcl_app_version_name;
    }
}
