/*
 * Holds an overlay layer's settings as Gson reads them from JSON: an on/off state, a colour
 * string, a place flag and place value, an alpha, a vignette count, an lcl_app_version_name string
 * and a mix colour string. The accessors pass each value through unchanged, with no range checks.
 */
package evrivex.particle.videostatus.onlineTheme.previewBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Overlay {
    @SerializedName("state")
    @Expose
    private boolean state;
    @SerializedName("overlay_color")
    @Expose
    private String overlayColor;
    @SerializedName("overlay_place")
    @Expose
    private boolean overlayPlace;
    @SerializedName("overlay_place_value")
    @Expose
    private String overlayPlaceValue;
    /**
     * alpha has no initializer, so an absent key gives 0.
     */
    @SerializedName("alpha")
    @Expose
    private float alpha;
    /**
     * Starts at 4 on construction, and Gson leaves that value in place when the JSON omits the
     * key, so an overlay without "vignette_count" reads 4, not 0.
     */
    @SerializedName("vignette_count")
    @Expose
    private int vignette_count=4;
    @SerializedName("lcl_app_version_name")
    @Expose
    private String lcl_app_version_name;

    /**
     * This field is public, so writing it directly and calling setMixClrStr have the same effect.
     */
    @SerializedName("mixClrStr")
    @Expose
    public String mixClrStr;

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getOverlayColor() {
        return overlayColor;
    }

    public void setOverlayColor(String overlayColor) {
        this.overlayColor = overlayColor;
    }

    public boolean getOverlayPlace() {
        return overlayPlace;
    }

    public void setOverlayPlace(boolean overlayPlace) {
        this.overlayPlace = overlayPlace;
    }

    public String getOverlayPlaceValue() {
        return overlayPlaceValue;
    }

    public void setOverlayPlaceValue(String overlayPlaceValue) {
        this.overlayPlaceValue = overlayPlaceValue;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public int getVignette_count() {
        return vignette_count;
    }

    public void setVignette_count(int vignette_count) {
        this.vignette_count = vignette_count;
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
