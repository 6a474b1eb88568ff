/*
 * Gson-mapped record of three strings, "state", "effect_name" and "lcl_app_version_name", read and
 * replaced through plain accessors.
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImageEffect {

    /**
     * Held as a String, not the boolean used by Effects and Motion, so code testing it must
     * compare text.
     */
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("effect_name")
    @Expose
    private String effectName;
    /**
     * No default is set, so it stays null when the key is missing.
     */
    @SerializedName("lcl_app_version_name")
    @Expose
    private String lcl_app_version_name;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getEffectName() {
        return effectName;
    }

    public void setEffectName(String effectName) {
        this.effectName = effectName;
    }

    public String getLcl_app_version_name() {
        return lcl_app_version_name;
    }

    public void setLcl_app_version_name(String lcl_app_version_name) {
        this.lcl_app_version_name = lcl_app_version_name;
    }

}
