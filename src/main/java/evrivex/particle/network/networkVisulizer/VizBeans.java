/*
 * Data holder for one visualizer item decoded by Gson, adding a colour-editing flag to the same
 * id, thumbnail, file and size keys the sticker items use. Annotated fields come from the quoted
 * JSON keys; the file path and the two status flags are client-side state that starts null or
 * false and changes only through setters.
 */
package evrivex.particle.network.networkVisulizer;

import com.google.gson.annotations.SerializedName;

public class VizBeans {

    @SerializedName("viz_id")
    private String viz_id;

    @SerializedName("viz_idf")
    private String viz_idf;

    /**
     * A JSON boolean; if the key is missing the field stays false.
     */
    @SerializedName("can_edit_color")
    private boolean can_edit_color;

    @SerializedName("viz_thumb")
    private String viz_thumb;

    @SerializedName("viz_file_main")
    private String viz_file_main;

    /**
     * The size arrives as text, so callers must parse it before arithmetic.
     */
    @SerializedName("viz_file_size")
    private String viz_file_size;

    @SerializedName("app_version_name")
    private String app_version_name;

    /**
     * Not annotated, so Gson sets it only from a JSON key spelled exactly like the field;
     * otherwise it stays null until set locally.
     */
    private String VizFilePath;

    private boolean ReadyToUse = false;

    /**
     * Per-item flag, independent of the static flag in StickerConstants.
     */
    private boolean IsDownloading = false;

    public String getApp_version_name() {
        return app_version_name;
    }

    public boolean getCan_edit_color() {
        return can_edit_color;
    }

    public String getVizFilePath() {
        return VizFilePath;
    }

    public String getViz_file_main() {
        return viz_file_main;
    }

    public String getViz_file_size() {
        return viz_file_size;
    }

    public String getViz_id() {
        return viz_id;
    }

    public String getViz_idf() {
        return viz_idf;
    }

    public String getViz_thumb() {
        return viz_thumb;
    }

    public boolean isDownloading() {
        return IsDownloading;
    }

    public boolean isReadyToUse() {
        return ReadyToUse;
    }

    public void setApp_version_name(String app_version_name) {
        this.app_version_name = app_version_name;
    }

    public void setCan_edit_color(boolean can_edit_color) {
        this.can_edit_color = can_edit_color;
    }

    public void setDownloading(boolean downloading) {
        IsDownloading = downloading;
    }

    public void setReadyToUse(boolean readyToUse) {
        ReadyToUse = readyToUse;
    }

    public void setVizFilePath(String vizFilePath) {
        VizFilePath = vizFilePath;
    }

    public void setViz_file_main(String viz_file_main) {
        this.viz_file_main = viz_file_main;
    }

    public void setViz_file_size(String viz_file_size) {
        this.viz_file_size = viz_file_size;
    }

    public void setViz_id(String viz_id) {
        this.viz_id = viz_id;
    }

    public void setViz_idf(String viz_idf) {
        this.viz_idf = viz_idf;
    }

    public void setViz_thumb(String viz_thumb) {
        this.viz_thumb = viz_thumb;
    }
}
