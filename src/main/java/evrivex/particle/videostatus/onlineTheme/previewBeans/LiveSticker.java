/*
 * Describes a live sticker layer read from JSON by Gson: an on/off state, a name under
 * "stk_pfb_name", a place flag with a place value string, placement as x, y, rotation and scale, a
 * layer index and an lcl_app_version_name string. Each getter and setter reads or replaces exactly
 * one field, so nothing here ties the place flag to its value; any link between them lies with the
 * code that reads this object.
 */
package evrivex.particle.videostatus.onlineTheme.previewBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LiveSticker {
    @SerializedName("state")
    @Expose
    private boolean state;
    @SerializedName("stk_pfb_name")
    @Expose
    private String stkPfbName;
    /**
     * stkPlace is a boolean and stkPlaceValue a separate string, so setting one neither changes
     * nor clears the other.
     */
    @SerializedName("stk_place")
    @Expose
    private boolean stkPlace;
    @SerializedName("stk_place_value")
    @Expose
    private String stkPlaceValue;
    /**
     * These floats and the int layer index default to 0 when their keys are missing; for example,
     * a sticker without "scale" reads a scale of 0.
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
    @SerializedName("layer_Index")
    @Expose
    private int layer_Index;
    @SerializedName("lcl_app_version_name")
    @Expose
    private String lcl_app_version_name;

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getStkPfbName() {
        return stkPfbName;
    }

    public void setStkPfbName(String stkPfbName) {
        this.stkPfbName = stkPfbName;
    }

    public boolean getStkPlace() {
        return stkPlace;
    }

    public void setStkPlace(boolean stkPlace) {
        this.stkPlace = stkPlace;
    }

    public String getStkPlaceValue() {
        return stkPlaceValue;
    }

    public void setStkPlaceValue(String stkPlaceValue) {
        this.stkPlaceValue = stkPlaceValue;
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

    public int getLayer_Index() {
        return layer_Index;
    }

    public void setLayer_Index(int layer_Index) {
        this.layer_Index = layer_Index;
    }

    public String getLcl_app_version_name() {
        return lcl_app_version_name;
    }

    public void setLcl_app_version_name(String lcl_app_version_name) {
        this.lcl_app_version_name = lcl_app_version_name;
    }
}
