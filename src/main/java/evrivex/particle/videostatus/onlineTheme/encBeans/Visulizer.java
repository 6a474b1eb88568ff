/*
 * Carries a visualizer layer's settings as Gson maps them from JSON: a text state, a type and
 * colour string, placement as x, y, rotation, alpha and scale, a layer index, and nested onl and
 * ofl objects. The class only stores values; each accessor returns or replaces one field without
 * checks, so ranges and meanings are set by whatever reads them.
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Visulizer {
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("viz_type")
    @Expose
    private String vizType;
    @SerializedName("viz_color")
    @Expose
    private String vizColor;
    /**
     * Position, rotation, alpha and scale are primitive floats, so keys left out of the JSON give
     * 0; an absent scale or alpha thus reads as 0 rather than some fallback.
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
    @SerializedName("scale")
    @Expose
    private float scale;

    @SerializedName("onl_viz")
    @Expose
    private OnlViz onlViz;

    @SerializedName("ofl_viz")
    @Expose
    private OflViz oflViz;

    @SerializedName("layer_Index")
    @Expose
    private int layer_Index;

    /**
     * This field is public and also has accessors, so direct writes and setMixClrStr change the
     * same value.
     */
    @SerializedName("mixClrStr")
    @Expose
    public String mixClrStr;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getVizType() {
        return vizType;
    }

    public void setVizType(String vizType) {
        this.vizType = vizType;
    }

    public String getVizColor() {
        return vizColor;
    }

    public void setVizColor(String vizColor) {
        this.vizColor = vizColor;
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

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public OnlViz getOnlViz() {
        return onlViz;
    }

    public void setOnlViz(OnlViz onlViz) {
        this.onlViz = onlViz;
    }

    public OflViz getOflViz() {
        return oflViz;
    }

    public void setOflViz(OflViz oflViz) {
        this.oflViz = oflViz;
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
