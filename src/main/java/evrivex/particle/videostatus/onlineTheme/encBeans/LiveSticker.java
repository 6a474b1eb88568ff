/*
 * Gson-mapped description of one sticker layer: a "layer_Index" int, "state" and "sticker_type"
 * strings, one OnlLives and one OflLives object, and floats keyed "x", "y", "rotate_deegry" and
 * "scale". The class holds both nested references with no rule tying either to "sticker_type"; any
 * choice between them belongs to calling code. Accessors read and replace values without
 * validation.
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LiveSticker {

    /**
     * The JSON key keeps the capital I, "layer_Index"; a key in another case does not match and
     * leaves the field at 0.
     */
    @SerializedName("layer_Index")
    @Expose
    private int layer_Index;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("sticker_type")
    @Expose
    private String stickerType;
    /**
     * Null unless the JSON carries this nested object, so callers must check before use.
     */
    @SerializedName("onl_lives")
    @Expose
    private OnlLives onlLives;
    @SerializedName("ofl_lives")
    @Expose
    private OflLives oflLives;
    /**
     * All four floats default to 0 when absent, including scale, so a missing "scale" yields 0
     * rather than 1.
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
    @SerializedName("scale")
    @Expose
    private float scale;

    public int getLayer_Index() {
        return layer_Index;
    }

    public void setLayer_Index(int layer_Index) {
        this.layer_Index = layer_Index;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStickerType() {
        return stickerType;
    }

    public void setStickerType(String stickerType) {
        this.stickerType = stickerType;
    }

    public OnlLives getOnlLives() {
        return onlLives;
    }

    public void setOnlLives(OnlLives onlLives) {
        this.onlLives = onlLives;
    }

    public OflLives getOflLives() {
        return oflLives;
    }

    public void setOflLives(OflLives oflLives) {
        this.oflLives = oflLives;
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

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

}
