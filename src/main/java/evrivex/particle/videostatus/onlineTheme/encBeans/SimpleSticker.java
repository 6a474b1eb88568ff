/*
 * Gson model of a placed sticker: position, scale, rotation, layer index, state and type strings,
 * a noise flag, and nested OnlSims and OflSims descriptors. Every persisted field is annotated
 * @Expose, and isStickerNoice is public as well as having accessors.
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SimpleSticker {
    /**
     * Position fields are primitive floats, so a missing key places the sticker at 0.0 rather than
     * leaving it unset.
     */
    @Expose
    @SerializedName("x")
    private float x;
    @Expose
    @SerializedName("y")
    private float y;
    @Expose
    @SerializedName("scale")
    private float scale;
    /**
     * Also primitive: an absent layer_Index reads as 0, the same value as an explicit index of
     * zero.
     */
    @Expose
    @SerializedName("layer_Index")
    private int layer_Index;
    @Expose
    @SerializedName("state")
    private String state;
    @Expose
    @SerializedName("sticker_type")
    private String stickerType;
    /**
     * Both nested descriptors are separate optional keys and may each be null.
     */
    @Expose
    @SerializedName("onl_sims")
    private OnlSims onlSims;
    @Expose
    @SerializedName("ofl_sims")
    private OflSims oflSims;

    /**
     * This is public, and its accessors are named getStickerNoice and setStickerNoice, so both
     * direct writes and the setter change the same flag. The explicit false matches Java's
     * default.
     */
    @Expose
    @SerializedName("isStickerNoice")
    public boolean isStickerNoice = false;

    /**
     * Rotation defaults to 0.0 when absent. The JSON key spelling "rotate_deegry" must be kept
     * as-is for existing data to map onto this field.
     */
    @Expose
    @SerializedName("rotate_deegry")
    private float rotateDeegry;

    public float getRotateDeegry() {
        return rotateDeegry;
    }

    public void setRotateDeegry(float rotateDeegry) {
        this.rotateDeegry = rotateDeegry;
    }

    public boolean getStickerNoice() {
        return isStickerNoice;
    }

    public void setStickerNoice(boolean stickerNoice) {
        isStickerNoice = stickerNoice;
    }

    public OnlSims getOnlSims() {
        return onlSims;
    }

    public void setOnlSims(OnlSims onlSims) {
        this.onlSims = onlSims;
    }

    public OflSims getOflSims() {
        return oflSims;
    }

    public void setOflSims(OflSims oflSims) {
        this.oflSims = oflSims;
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

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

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
}
