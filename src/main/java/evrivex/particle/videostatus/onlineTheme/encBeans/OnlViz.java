/*
 * Gson data holder for a visualiser-style asset: main file, id, thumbnail, size, a second
 * identifier string and a colour-edit flag. Simple accessors expose each field.
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OnlViz {

    @SerializedName("viz_file_main")
    @Expose
    private String vizFileMain;
    @SerializedName("viz_id")
    @Expose
    private String vizId;
    /**
     * A Boolean wrapper lets "no value" (null) be told apart from an explicit false. Unboxing
     * needs a null check.
     */
    @SerializedName("can_edit_color")
    @Expose
    private Boolean canEditColor;
    @SerializedName("viz_thumb")
    @Expose
    private String vizThumb;
    /**
     * The size is stored as text.
     */
    @SerializedName("viz_file_size")
    @Expose
    private String vizFileSize;
    /**
     * This is an independent key from viz_id; the two may hold different values, and either can be
     * null.
     */
    @SerializedName("viz_idf")
    @Expose
    private String vizIdf;
    /**
     * The default "0.2" is retained when the JSON lacks app_version_name.
     */
    @SerializedName("app_version_name")
    @Expose
    private String app_version_name = "0.2";

    public String getApp_version_name() {
        return app_version_name;
    }

    public void setApp_version_name(String app_version_name) {
        this.app_version_name = app_version_name;
    }

    public String getVizFileMain() {
        return vizFileMain;
    }

    public void setVizFileMain(String vizFileMain) {
        this.vizFileMain = vizFileMain;
    }

    public String getVizId() {
        return vizId;
    }

    public void setVizId(String vizId) {
        this.vizId = vizId;
    }

    public Boolean getCanEditColor() {
        return canEditColor;
    }

    public void setCanEditColor(Boolean canEditColor) {
        this.canEditColor = canEditColor;
    }

    public String getVizThumb() {
        return vizThumb;
    }

    public void setVizThumb(String vizThumb) {
        this.vizThumb = vizThumb;
    }

    public String getVizFileSize() {
        return vizFileSize;
    }

    public void setVizFileSize(String vizFileSize) {
        this.vizFileSize = vizFileSize;
    }

    public String getVizIdf() {
        return vizIdf;
    }

    public void setVizIdf(String vizIdf) {
        this.vizIdf = vizIdf;
    }


}
