/*
 * Gson-mapped description of one lyric layer with the same layer index, state string and four
 * floats as LiveSticker, plus one OnlLyrics object and a "time_sec" string.
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Lyrics {

    @SerializedName("layer_Index")
    @Expose
    private int layer_Index;
    @SerializedName("state")
    @Expose
    private String state;
    /**
     * Field name and JSON key are both "onl_lyric" while the type is OnlLyrics; the key must match
     * the JSON exactly for Gson to fill it.
     */
    @SerializedName("onl_lyric")
    @Expose
    private OnlLyrics onl_lyric;

    /**
     * Held as text with a default of "30"; Gson keeps "30" when the key is missing, and callers
     * must parse it to use it as a number.
     */
    @SerializedName("time_sec")
    @Expose
    private String time_sec = "30";

    @SerializedName("x")
    @Expose
    private float x;
    @SerializedName("y")
    @Expose
    private float y;
    @SerializedName("rotate_deegry")
    @Expose
    private float rotateDeegry;
    /**
     * Like the other floats, scale defaults to 0 when the key is absent.
     */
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

    public OnlLyrics getOnl_lyric() {
        return onl_lyric;
    }

    public void setOnl_lyric(OnlLyrics onl_lyric) {
        this.onl_lyric = onl_lyric;
    }

    public String getTime_sec() {
        return time_sec;
    }

    public void setTime_sec(String time_sec) {
        this.time_sec = time_sec;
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
