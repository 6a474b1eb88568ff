/*
 * Holds a particle layer's settings as Gson maps them from JSON: an on/off state, a colour string,
 * a place flag with a place value string, count, speed, size and alpha as floats, a rotation_btn
 * string, an lcl_app_version_name string and a mix colour string. Three fields
 * (lcl_app_version_name, alpha, mixClrStr) are public and also have accessors, so they can change
 * without going through a setter.
 */
package evrivex.particle.videostatus.onlineTheme.previewBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Particle {
    @SerializedName("state")
    @Expose
    private boolean state;

    @SerializedName("lcl_app_version_name")
    @Expose
    public String lcl_app_version_name;

    @SerializedName("particle_color")
    @Expose
    private String particleColor;

    @SerializedName("particle_place")
    @Expose
    private boolean particlePlace;

    @SerializedName("particle_place_value")
    @Expose
    private String particlePlaceValue;
    /**
     * count is a float, not an int, so a JSON value such as 120.5 is kept as written; code that
     * needs a whole number must convert it, and an absent key gives 0.
     */
    @SerializedName("count")
    @Expose
    private float count;
    @SerializedName("speed")
    @Expose
    private float speed;
    @SerializedName("size")
    @Expose
    private float size;
    @SerializedName("alpha")
    @Expose
    public float alpha;
    /**
     * The JSON key "rotation_btn" maps to rotationBtn and holds a string, not a boolean.
     */
    @SerializedName("rotation_btn")
    @Expose
    private String rotationBtn;

    @SerializedName("mixClrStr")
    @Expose
    public String mixClrStr;

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getParticleColor() {
        return particleColor;
    }

    public void setParticleColor(String particleColor) {
        this.particleColor = particleColor;
    }

    public boolean getParticlePlace() {
        return particlePlace;
    }

    public void setParticlePlace(boolean particlePlace) {
        this.particlePlace = particlePlace;
    }

    public String getParticlePlaceValue() {
        return particlePlaceValue;
    }

    public void setParticlePlaceValue(String particlePlaceValue) {
        this.particlePlaceValue = particlePlaceValue;
    }

    public float getCount() {
        return count;
    }

    public void setCount(float count) {
        this.count = count;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public String getRotationBtn() {
        return rotationBtn;
    }

    public void setRotationBtn(String rotationBtn) {
        this.rotationBtn = rotationBtn;
    }

    public String getLcl_app_version_name() {
        return lcl_app_version_name;
    }

    public void setLcl_app_version_name(String lcl_app_version_name) {
        this.lcl_app_version_name = lcl_app_version_name;
    }

    public String getMixClrStr() {
        return mixClrStr;
    }

    public void setMixClrStr(String mixClrStr) {
        this.mixClrStr = mixClrStr;
    }
}
