/*
 * Describes one theme text layer as Gson maps it from JSON: the strings default_txt, text_color,
 * mixClrStr, font_type_value and font_pfb_name, the floats size, alpha, x, y and rotate_deegry, a
 * motion value, a layer index, the flags font_type and state, and lcl_app_version_name. Every
 * accessor reads or writes one field unchanged, so whatever ranges or formats the JSON uses pass
 * straight through to callers.
 */
package evrivex.particle.videostatus.onlineTheme.previewBeans;

import com.google.gson.annotations.SerializedName;

public class ThemeText {

    /**
     * Primitive fields like this one keep their Java defaults, false for booleans and 0 for
     * numbers, when the key is missing or holds an explicit null, so a zero size or alpha may mean
     * the JSON left that value out.
     */
    @com.google.gson.annotations.Expose
    @SerializedName("font_type")
    private boolean fontType;
    @com.google.gson.annotations.Expose
    @SerializedName("rotate_deegry")
    private float rotateDeegry;
    @com.google.gson.annotations.Expose
    @SerializedName("y")
    private float y;
    @com.google.gson.annotations.Expose
    @SerializedName("x")
    private float x;
    /**
     * motion_Val is public and read through getMotion_Val. Writes can go through setMotion_Val or
     * straight to the field with the same effect, because the setter only assigns.
     */
    @com.google.gson.annotations.Expose
    @SerializedName("motion_Val")
    public int motion_Val;
    @com.google.gson.annotations.Expose
    @SerializedName("default_txt")
    private String defaultTxt;
    @com.google.gson.annotations.Expose
    @SerializedName("state")
    private boolean state;
    /**
     * layer_Index and motion_Val are ints, so a fractional JSON number in either makes Gson fail
     * the whole parse with a JsonSyntaxException.
     */
    @com.google.gson.annotations.Expose
    @SerializedName("layer_Index")
    private int layer_Index;
    @com.google.gson.annotations.Expose
    @SerializedName("size")
    private float size;
    @com.google.gson.annotations.Expose
    @SerializedName("lcl_app_version_name")
    private String lcl_app_version_name;
    @com.google.gson.annotations.Expose
    @SerializedName("font_pfb_name")
    private String font_pfb_name;
    /**
     * mixClrStr is public like motion_Val, and its getter and setter sit near the end of the
     * class; both pass the string through without parsing it.
     */
    @com.google.gson.annotations.Expose
    @SerializedName("mixClrStr")
    public String mixClrStr;
    @com.google.gson.annotations.Expose
    @SerializedName("font_type_value")
    private String fontTypeValue;
    @com.google.gson.annotations.Expose
    @SerializedName("alpha")
    private float alpha;
    @com.google.gson.annotations.Expose
    @SerializedName("text_color")
    private String textColor;

    public String getFont_pfb_name() {
        return font_pfb_name;
    }

    public boolean getFontType() {
        return fontType;
    }

    public String getDefaultTxt() {
        return defaultTxt;
    }

    public int getLayer_Index() {
        return layer_Index;
    }

    public boolean getState() {
        return state;
    }

    public float getAlpha() {
        return alpha;
    }

    public float getRotateDeegry() {
        return rotateDeegry;
    }

    public float getSize() {
        return size;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public String getFontTypeValue() {
        return fontTypeValue;
    }

    public int getMotion_Val() {
        return motion_Val;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setFontType(boolean fontType) {
        this.fontType = fontType;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setMotion_Val(int motion_Val) {
        this.motion_Val = motion_Val;
    }

    public void setLayer_Index(int layer_Index) {
        this.layer_Index = layer_Index;
    }

    public void setRotateDeegry(float rotateDeegry) {
        this.rotateDeegry = rotateDeegry;
    }

    public void setDefaultTxt(String defaultTxt) {
        this.defaultTxt = defaultTxt;
    }

    public void setFontTypeValue(String fontTypeValue) {
        this.fontTypeValue = fontTypeValue;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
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

    public void setFont_pfb_name(String font_pfb_name) {
        this.font_pfb_name = font_pfb_name;
    }

    public String getMixClrStr() {
        return mixClrStr;
    }

    public void setMixClrStr(String mixClrStr) {
        this.mixClrStr = mixClrStr;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
