/*
 * Holds one overlay entry as Gson reads it from a server response, together with device-side state
 * that app code sets later through the setters. Gson fills the annotated fields by their JSON
 * keys. A freshly parsed entry therefore reports not offline and not downloading until code marks
 * it otherwise.
 */
package evrivex.particle.network.partoverlay;

import com.google.gson.annotations.SerializedName;

public class OverlayBeans {

    @SerializedName("over_file_main")
    private String over_file_main;

    @SerializedName("over_thumb")
    private String over_thumb;

    /**
     * Kept as the text the server sends; nothing here parses it into a number.
     */
    @SerializedName("over_file_size")
    private String over_file_size;
    @SerializedName("overlay_id")
    private String overlay_id;
    @SerializedName("app_version_name")
    private String app_version_name;

    @SerializedName("can_edit_color")
    private boolean can_edit_color ;

    // Local state, not part of the server response
    private String OverlayFilePath;
    private boolean IsAvailOffline =false;
    private boolean IsDownloading=false;


    /**
     * Sets only the two file references and the local path; the id, size, version name and colour
     * flag stay null or false until their setters are called.
     */
    public OverlayBeans(String over_file_main, String over_thumb, String overlayFilePath) {
        this.over_file_main = over_file_main;
        this.over_thumb = over_thumb;
        OverlayFilePath = overlayFilePath;
    }

    public String getApp_version_name() {
        return app_version_name;
    }

    public boolean getCan_edit_color() {
        return can_edit_color;
    }

    public String getOver_file_main() {
        return over_file_main;
    }

    public String getOver_file_size() {
        return over_file_size;
    }

    public String getOver_thumb() {
        return over_thumb;
    }

    public String getOverlayFilePath() {
        return OverlayFilePath;
    }

    public String getOverlay_id() {
        return overlay_id;
    }

    public boolean isAvailOffline() {
        return IsAvailOffline;
    }

    /**
     * Returns the same field as getCan_edit_color, so either accessor gives the same answer.
     */
    public boolean isCan_edit_color() {
        return can_edit_color;
    }

    public boolean isDownloading() {
        return IsDownloading;
    }

    public void setApp_version_name(String app_version_name) {
        this.app_version_name = app_version_name;
    }

    public void setAvailOffline(boolean availOffline) {
        IsAvailOffline = availOffline;
    }

    public void setCan_edit_color(boolean can_edit_color) {
        this.can_edit_color = can_edit_color;
    }

    public void setDownloading(boolean downloading) {
        IsDownloading = downloading;
    }

    public void setOver_file_main(String over_file_main) {
        this.over_file_main = over_file_main;
    }

    public void setOver_file_size(String over_file_size) {
        this.over_file_size = over_file_size;
    }

    public void setOver_thumb(String over_thumb) {
        this.over_thumb = over_thumb;
    }

    public void setOverlayFilePath(String overlayFilePath) {
        OverlayFilePath = overlayFilePath;
    }

    public void setOverlay_id(String overlay_id) {
        this.overlay_id = overlay_id;
    }




    /**
     * Gson calls this constructor when parsing, which lets the false initialisers on the local
     * flags run.
     */
    public OverlayBeans() {
    }
}
