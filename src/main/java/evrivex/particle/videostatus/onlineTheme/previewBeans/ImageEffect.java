/*
 * Records whether an image effect is on, the effect's name and an lcl_app_version_name string,
 * mapped one-to-one from JSON keys by Gson; the class has no logic beyond its accessors.
 */
package evrivex.particle.videostatus.onlineTheme.previewBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImageEffect {
    /**
     * state is a primitive boolean, so it is false whenever the JSON leaves it out, while both
     * strings stay null in that case.
     */
    @SerializedName("state")
    @Expose
    private boolean state;
    @SerializedName("effect_name")
    @Expose
    private String effectName;
    @SerializedName("lcl_app_version_name")
    @Expose
    private String lcl_app_version_name;

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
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
