/*
 * Gson data holder for an overlay entry: thumbnail and main file references, an id, a size string
 * and a colour-edit flag. Plain getters and setters expose each field.
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OnlOverlay {

    /**
     * This is a Boolean wrapper, so it has three states. A missing key gives null rather than
     * false, and unboxing it without a check throws NullPointerException.
     */
    @SerializedName("can_edit_color")
    @Expose
    private Boolean canEditColor;
    @SerializedName("over_thumb")
    @Expose
    private String overThumb;
    @SerializedName("overlay_id")
    @Expose
    private String overlayId;
    @SerializedName("over_file_main")
    @Expose
    private String overFileMain;
    /**
     * The size arrives as text; parse it before comparing or summing.
     */
    @SerializedName("over_file_size")
    @Expose
    private String overFileSize;
    /**
     * This default is kept only when the JSON omits the key, because Gson runs the no-arg
     * constructor first.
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

    public Boolean getCanEditColor() {
        return canEditColor;
    }

    public void setCanEditColor(Boolean canEditColor) {
        this.canEditColor = canEditColor;
    }

    public String getOverThumb() {
        return overThumb;
    }

    public void setOverThumb(String overThumb) {
        this.overThumb = overThumb;
    }

    public String getOverlayId() {
        return overlayId;
    }

    public void setOverlayId(String overlayId) {
        this.overlayId = overlayId;
    }

    public String getOverFileMain() {
        return overFileMain;
    }

    public void setOverFileMain(String overFileMain) {
        this.overFileMain = overFileMain;
    }

    public String getOverFileSize() {
        return overFileSize;
    }

    public void setOverFileSize(String overFileSize) {
        this.overFileSize = overFileSize;
    }

}
