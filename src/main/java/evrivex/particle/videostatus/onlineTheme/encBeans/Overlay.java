/*
 * Gson model of an overlay layer's settings: type, colour, state string, alpha, a vignette count,
 * a mixed-colour string and two nested overlay descriptors (OnlOverlay and OflOverlay). Values
 * move in and out through accessors, except mixClrStr, which is also a public field.
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Overlay {

    @SerializedName("overlay_type")
    @Expose
    private String overlayType;
    @SerializedName("overlay_color")
    @Expose
    private String overlayColor;
    @SerializedName("state")
    @Expose
    private String state;
    /**
     * As a primitive float, alpha reads as 0.0 when the key is missing, so a missing value cannot
     * be told apart from an explicit zero.
     */
    @SerializedName("alpha")
    @Expose
    private float alpha;
    /**
     * Both nested descriptors are separate optional keys. Each is null when absent, and nothing
     * here ensures exactly one is set.
     */
    @SerializedName("onl_overlay")
    @Expose
    private OnlOverlay onlOverlay;
    @SerializedName("ofl_overlay")
    @Expose
    private OflOverlay oflOverlay;

    /**
     * This field is public and also has accessors, so writes may bypass setMixClrStr. Both paths
     * change the same value.
     */
    @Expose
    @SerializedName("mixClrStr")
    public String mixClrStr;


    /**
     * The initialiser is kept when the key is absent, so old JSON without vignette_count yields 4
     * rather than 0.
     */
    @Expose
    @SerializedName("vignette_count")
    private int vignette_count = 4;

    public String getOverlayType() {
        return overlayType;
    }

    public void setOverlayType(String overlayType) {
        this.overlayType = overlayType;
    }

    public String getOverlayColor() {
        return overlayColor;
    }

    public void setOverlayColor(String overlayColor) {
        this.overlayColor = overlayColor;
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

    public OnlOverlay getOnlOverlay() {
        return onlOverlay;
    }

    public void setOnlOverlay(OnlOverlay onlOverlay) {
        this.onlOverlay = onlOverlay;
    }

    public OflOverlay getOflOverlay() {
        return oflOverlay;
    }

    public void setOflOverlay(OflOverlay oflOverlay) {
        this.oflOverlay = oflOverlay;
    }

    public String getMixClrStr() {
        return mixClrStr;
    }

    public void setMixClrStr(String mixClrStr) {
        this.mixClrStr = mixClrStr;
    }

    public int getVignette_count() {
        return vignette_count;
    }

    public void setVignette_count(int vignette_count) {
        this.vignette_count = vignette_count;
    }
}
