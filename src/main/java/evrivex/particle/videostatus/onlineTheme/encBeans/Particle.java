/*
 * Gson model of a particle layer's settings: type, colour, state, rotation string, alpha, optional
 * size, count and speed, a mixed-colour string, and nested OnlPart and OflPart descriptors.
 * mixClrStr and alpha are public fields that also have accessors.
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Particle {

    /**
     * The rotation setting is a String rather than a boolean or number, so callers interpret its
     * text.
     */
    @SerializedName("rotation_btn")
    @Expose
    private String rotationBtn;
    @SerializedName("particle_type")
    @Expose
    private String particleType;
    @SerializedName("color_value")
    @Expose
    private String colorValue;
    @SerializedName("state")
    @Expose
    private String state;
    /**
     * Public and primitive, so this defaults to 0.0 when absent. Code may set it directly without
     * using setAlpha.
     */
    @SerializedName("alpha")
    @Expose
    public float alpha;
    /**
     * The two nested descriptors are independent optional keys; either or both may be null.
     */
    @SerializedName("onl_part")
    @Expose
    private OnlPart onlPart;
    @SerializedName("ofl_part")
    @Expose
    private OflPart oflPart;
    @SerializedName("mixClrStr")
    @Expose
    public String mixClrStr;

    /**
     * Size, count and speed are Float wrappers, so each is null when the JSON omits it. Passing
     * one to a float parameter unboxes it and throws NullPointerException on null, so check first
     * or supply a fallback.
     */
    @Expose
    @SerializedName("size")
    private Float size;
    /**
     * The count is held as a Float, not an integer, so fractional values survive parsing.
     */
    @Expose
    @SerializedName("count")
    private Float count;
    @Expose
    @SerializedName("speed")
    private Float speed;

    public Float getSize() {
        return size;
    }

    public void setSize(Float size) {
        this.size = size;
    }

    public Float getCount() {
        return count;
    }

    public void setCount(Float count) {
        this.count = count;
    }

    public Float getSpeed() {
        return speed;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public String getRotationBtn() {
        return rotationBtn;
    }

    public void setRotationBtn(String rotationBtn) {
        this.rotationBtn = rotationBtn;
    }

    public String getParticleType() {
        return particleType;
    }

    public void setParticleType(String particleType) {
        this.particleType = particleType;
    }

    public String getColorValue() {
        return colorValue;
    }

    public void setColorValue(String colorValue) {
        this.colorValue = colorValue;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public OnlPart getOnlPart() {
        return onlPart;
    }

    public void setOnlPart(OnlPart onlPart) {
        this.onlPart = onlPart;
    }

    public OflPart getOflPart() {
        return oflPart;
    }

    public void setOflPart(OflPart oflPart) {
        this.oflPart = oflPart;
    }

    public String getMixClrStr() {
        return mixClrStr;
    }

    public void setMixClrStr(String mixClrStr) {
        this.mixClrStr = mixClrStr;
    }
}
