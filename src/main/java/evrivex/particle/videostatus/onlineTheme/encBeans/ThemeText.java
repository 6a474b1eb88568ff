/*
 * Describes a text layer of a theme as Gson maps it from JSON: a text state, an ff type string
 * with nested onl and ofl objects, default text, a colour, and placement as x, y, rotation, alpha,
 * size and layer index. It also holds a mix colour string and a motion value. Each accessor passes
 * one field through unchanged, with no checks or ranges.
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ThemeText {
    /**
     * Kept as a String, not a boolean as in the preview classes, so callers compare text rather
     * than test a flag.
     */
    @SerializedName("state")
    @Expose
    private String state;

    @SerializedName("ff_type")
    @Expose
    private String ffType;

    @SerializedName("onl_ff")
    @Expose
    private OnlFf onlFf;

    @SerializedName("ofl_ff")
    @Expose
    private OflFf oflFf;

    @SerializedName("default_txt")
    @Expose
    private String defaultTxt;

    @SerializedName("text_color")
    @Expose
    private String textColor;

    /**
     * Position, rotation, alpha and size are primitive floats, so a key absent from the JSON
     * leaves 0 rather than null; a missing alpha or size therefore reads as 0.
     */
    @SerializedName("x")
    @Expose
    private float x;

    @SerializedName("y")
    @Expose
    private float y;

    @SerializedName("rotate_deegry")
    @Expose
    private float rotateDeegry;

    @SerializedName("alpha")
    @Expose
    private float alpha;

    @SerializedName("size")
    @Expose
    private float size;

    /**
     * The JSON key has a capital I, and Gson matches it case-sensitively; an absent key leaves 0.
     */
    @SerializedName("layer_Index")
    @Expose
    private int layer_Index;

    /**
     * mixClrStr and motion_Val are public, so code can change them without the setters; both paths
     * write the same field.
     */
    @SerializedName("mixClrStr")
    @Expose
    public String mixClrStr;

    @SerializedName("motion_Val")
    @Expose
    public int motion_Val;

    public int getMotion_Val() {
        return motion_Val;
    }

    public void setMotion_Val(int motion_Val) {
        this.motion_Val = motion_Val;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getFfType() {
        return ffType;
    }

    public void setFfType(String ffType) {
        this.ffType = ffType;
    }

    public OnlFf getOnlFf() {
        return onlFf;
    }

    public void setOnlFf(OnlFf onlFf) {
        this.onlFf = onlFf;
    }

    public OflFf getOflFf() {
        return oflFf;
    }

    public void setOflFf(OflFf oflFf) {
        this.oflFf = oflFf;
    }

    public String getDefaultTxt() {
        return defaultTxt;
    }

    public void setDefaultTxt(String defaultTxt) {
        this.defaultTxt = defaultTxt;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getRotateDeegry() {
        return rotateDeegry;
    }

    public void setRotateDeegry(float rotateDeegry) {
        this.rotateDeegry = rotateDeegry;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public int getLayer_Index() {
        return layer_Index;
    }

    public void setLayer_Index(int layer_Index) {
        this.layer_Index = layer_Index;
    }

    public String getMixClrStr() {
        return mixClrStr;
    }

    public void setMixClrStr(String mixClrStr) {
        this.mixClrStr = mixClrStr;
    }
}
