/*
 * Holds a lyrics layer's settings as Gson reads them: an on/off state, a name under
 * "lyric_pfb_name", a type value string, placement as x, y, rotation and scale, a layer index and
 * an lcl_app_version_name string. Fields and accessors keep the JSON key names almost unchanged,
 * so lyric_pfb_name and lyric_type_value keep their underscores in Java as well.
 */
package evrivex.particle.videostatus.onlineTheme.previewBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Lyrics {
    @SerializedName("state")
    @Expose
    private boolean state;
    @SerializedName("lyric_pfb_name")
    @Expose
    private String lyric_pfb_name;
    @SerializedName("lyric_type_value")
    @Expose
    private String lyric_type_value;
    /**
     * Primitive numbers start at 0, so a lyrics entry without "scale" or "layer_Index" reads 0 for
     * them.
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
    /**
     * Stays null when the JSON has no "lcl_app_version_name" key, unlike the numeric fields, which
     * fall to 0.
     */
    @SerializedName("lcl_app_version_name")
    @Expose
    private String lcl_app_version_name;

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getLyric_pfb_name() {
        return lyric_pfb_name;
    }

    public void setLyric_pfb_name(String lyric_pfb_name) {
        this.lyric_pfb_name = lyric_pfb_name;
    }

    public String getLyric_type_value() {
        return lyric_type_value;
    }

    public void setLyric_type_value(String lyric_type_value) {
        this.lyric_type_value = lyric_type_value;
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
