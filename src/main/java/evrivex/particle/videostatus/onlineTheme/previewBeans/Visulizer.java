/*
 * Describes a visulizer layer as Gson maps it from JSON: a viz_type flag with its viz_type_value
 * string, a viz_pfb_name string, viz_color and mixClrStr strings, alpha, scale, x, y,
 * rotate_deegry, a state flag, a layer index and lcl_app_version_name. Every getter and setter
 * touches one field with no clamping or parsing, so callers receive the raw JSON values. A missing
 * key yields null, false or 0.
 */
package evrivex.particle.videostatus.onlineTheme.previewBeans;

import com.google.gson.annotations.SerializedName;

public class Visulizer {

    @com.google.gson.annotations.Expose
    @SerializedName("viz_type")
    private boolean vizType;
    @com.google.gson.annotations.Expose
    @SerializedName("rotate_deegry")
    private float rotateDeegry;
    @com.google.gson.annotations.Expose
    @SerializedName("y")
    private float y;
    @com.google.gson.annotations.Expose
    @SerializedName("x")
    private float x;
    @com.google.gson.annotations.Expose
    @SerializedName("scale")
    private float scale;
    @com.google.gson.annotations.Expose
    @SerializedName("state")
    private boolean state;
    /**
     * layer_Index is the only int here, so a fractional JSON value for it fails the parse with a
     * JsonSyntaxException, whereas the float fields take any number.
     */
    @com.google.gson.annotations.Expose
    @SerializedName("layer_Index")
    private int layer_Index;
    @com.google.gson.annotations.Expose
    @SerializedName("viz_pfb_name")
    private String vizPfbName;
    @com.google.gson.annotations.Expose
    @SerializedName("lcl_app_version_name")
    private String lcl_app_version_name;

    @com.google.gson.annotations.Expose
    @SerializedName("viz_color")
    private String vizColor;

    /**
     * mixClrStr is the one public field, so it can be written directly as well as through
     * setMixClrStr near the end of the class; like viz_color, it is kept as an unparsed string.
     */
    @com.google.gson.annotations.Expose
    @SerializedName("mixClrStr")
    public String mixClrStr;
    @com.google.gson.annotations.Expose
    @SerializedName("viz_type_value")
    private String vizTypeValue;
    @com.google.gson.annotations.Expose
    @SerializedName("alpha")
    private float alpha;

    /**
     * Getters come first and setters after them, with the lcl_app_version_name and mixClrStr pairs
     * at the end; all of them are plain field reads and writes.
     */
    public float getAlpha() {
        return alpha;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getRotateDeegry() {
        return rotateDeegry;
    }

    public float getScale() {
        return scale;
    }

    public int getLayer_Index() {
        return layer_Index;
    }

    public boolean getState() {
        return state;
    }

    public String getVizColor() {
        return vizColor;
    }

    public String getVizPfbName() {
        return vizPfbName;
    }

    public String getVizTypeValue() {
        return vizTypeValue;
    }

    public boolean getVizType() {
        return vizType;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setRotateDeegry(float rotateDeegry) {
        this.rotateDeegry = rotateDeegry;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setLayer_Index(int layer_Index) {
        this.layer_Index = layer_Index;
    }

    public void setVizColor(String vizColor) {
        this.vizColor = vizColor;
    }

    public void setVizPfbName(String vizPfbName) {
        this.vizPfbName = vizPfbName;
    }

    public void setVizType(boolean vizType) {
        this.vizType = vizType;
    }

    public void setVizTypeValue(String vizTypeValue) {
        this.vizTypeValue = vizTypeValue;
    }

    public void setState(boolean state) {
        this.state = state;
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
