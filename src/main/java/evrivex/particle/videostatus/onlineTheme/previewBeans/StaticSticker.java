/*
 * Carries one static sticker's settings as Gson reads them from JSON: a state flag, a layer index,
 * x, y, scale, rotate_deegry, a stk_place flag with its stk_place_value string, an isStickerNoice
 * flag and lcl_app_version_name. Accessors are direct field reads and writes with no range checks,
 * so values arrive exactly as the JSON held them.
 */
package evrivex.particle.videostatus.onlineTheme.previewBeans;

import com.google.gson.annotations.SerializedName;

public class StaticSticker {

    @com.google.gson.annotations.Expose
    @SerializedName("state")
    private boolean state;
    /**
     * layer_Index is an int, so a fractional JSON number such as 2.5 makes Gson throw a
     * JsonSyntaxException rather than truncate it; the float fields accept such values.
     */
    @com.google.gson.annotations.Expose
    @SerializedName("layer_Index")
    private int layer_Index;
    @com.google.gson.annotations.Expose
    @SerializedName("stk_place_value")
    private String stkPlaceValue;
    @com.google.gson.annotations.Expose
    @SerializedName("scale")
    private float scale;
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
    @SerializedName("stk_place")
    private boolean stkPlace;
    /**
     * This flag is public, so code can set it directly or through setStickerNoice, and its getter
     * is getStickerNoice rather than the field's own name. An absent key or an explicit null
     * leaves it false.
     */
    @com.google.gson.annotations.Expose
    @SerializedName("isStickerNoice")
    public boolean isStickerNoice;
    @com.google.gson.annotations.Expose
    @SerializedName("lcl_app_version_name")
    private String lcl_app_version_name;


    public boolean getState() {
        return state;
    }

    public float getScale() {
        return scale;
    }
    public int getLayer_Index() {
        return layer_Index;
    }

    public float getX() {
        return x;
    }
    public float getY() {
        return y;
    }

    public String getStkPlaceValue() {
        return stkPlaceValue;
    }

    public float getRotateDeegry() {
        return rotateDeegry;
    }

    public boolean getStkPlace() {
        return stkPlace;
    }

    public boolean getStickerNoice() {
        return isStickerNoice;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setLayer_Index(int layer_Index) {
        this.layer_Index = layer_Index;
    }

    public void setRotateDeegry(float rotateDeegry) {
        this.rotateDeegry = rotateDeegry;
    }

    public void setStickerNoice(boolean stickerNoice) {
        isStickerNoice = stickerNoice;
    }

    public void setStkPlace(boolean stkPlace) {
        this.stkPlace = stkPlace;
    }

    public void setStkPlaceValue(String stkPlaceValue) {
        this.stkPlaceValue = stkPlaceValue;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public String getLcl_app_version_name() {
        return lcl_app_version_name;
    }

    public void setLcl_app_version_name(String lcl_app_version_name) {
        this.lcl_app_version_name = lcl_app_version_name;
    }
}
