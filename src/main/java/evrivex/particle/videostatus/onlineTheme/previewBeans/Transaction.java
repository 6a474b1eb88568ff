/*
 * Holds the transition settings Gson reads from the transaction key of a preview setting: the
 * strings Trans_Style, trans_pfb_name and Trans_Texture_path, the flags state and trans_Place, and
 * lcl_app_version_name. Accessors only read or assign, so missing keys give null strings and false
 * flags.
 */
package evrivex.particle.videostatus.onlineTheme.previewBeans;

import com.google.gson.annotations.SerializedName;

public class Transaction {
    /**
     * Four of the six fields are public, so other code can change them without the setters; the
     * setters add no checks, so both routes have the same effect.
     */
    @com.google.gson.annotations.Expose
    @SerializedName("Trans_Style")
    public String Trans_Style;
    @com.google.gson.annotations.Expose
    @SerializedName("trans_pfb_name")
    private String trans_pfb_name;
    @com.google.gson.annotations.Expose
    @SerializedName("state")
    public boolean state;
    @com.google.gson.annotations.Expose
    @SerializedName("trans_Place")
    public boolean trans_Place;
    @com.google.gson.annotations.Expose
    @SerializedName("Trans_Texture_path")
    public String Trans_Texture_path;
    @com.google.gson.annotations.Expose
    @SerializedName("lcl_app_version_name")
    private String lcl_app_version_name;

    public String getTrans_Texture_path() {
        return Trans_Texture_path;
    }

    public boolean getState() {
        return state;
    }

    public String getTrans_Style() {
        return Trans_Style;
    }

    public String getTrans_pfb_name() {
        return trans_pfb_name;
    }

    public boolean getTrans_Place() {
        return trans_Place;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public void setTrans_Place(boolean trans_Place) {
        this.trans_Place = trans_Place;
    }

    public void setTrans_Style(String trans_Style) {
        this.Trans_Style = trans_Style;
    }

    public void setTrans_pfb_name(String trans_pfb_name) {
        this.trans_pfb_name = trans_pfb_name;
    }

    /**
     * The parameter's lowercase t keeps it distinct from the field Trans_Texture_path, so the
     * unqualified assignment writes the field.
     */
    public void setTrans_Texture_path(String trans_Texture_path) {
        Trans_Texture_path = trans_Texture_path;
    }

    public String getLcl_app_version_name() {
        return lcl_app_version_name;
    }

    public void setLcl_app_version_name(String lcl_app_version_name) {
        this.lcl_app_version_name = lcl_app_version_name;
    }
}
