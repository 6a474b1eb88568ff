/*
 * Describes one background wallpaper item. Gson fills its five string fields from their
 * @SerializedName keys. WallFilePath and the three boolean flags are plain local state: they start
 * as null and false and change only through their setters. Nothing in the class ties the flags to
 * each other or to the path, so callers must keep them consistent.
 */
package evrivex.particle.network.bgWall;

import com.google.gson.annotations.SerializedName;

public class BgDataModel {

    @SerializedName("cid")
    private String cid;

    @SerializedName("bg_id")
    private String bg_id;

    /**
     * The size is kept as the raw String the server sent, so any arithmetic or comparison needs
     * parsing by the caller first.
     */
    @SerializedName("bg_file_size")
    private String bg_file_size;

    @SerializedName("bg_thumb")
    private String bg_thumb;

    @SerializedName("bg_file_main")
    private String bg_file_main;

    private String WallFilePath;

    /**
     * The class has only the implicit no-arg constructor, which runs these initializers, so each
     * new item starts as not ready, not downloading and not selected.
     */
    private boolean ReadyToUse = false;

    /**
     * Independent of ReadyToUse: no setter here clears one flag when the other is set.
     */
    private boolean IsDownloading = false;

    private boolean Selected = false;

    public String getBg_file_main() {
        return bg_file_main;
    }

    public String getBg_file_size() {
        return bg_file_size;
    }

    public String getBg_id() {
        return bg_id;
    }

    public String getBg_thumb() {
        return bg_thumb;
    }

    public String getCid() {
        return cid;
    }

    public String getWallFilePath() {
        return WallFilePath;
    }

    public boolean isDownloading() {
        return IsDownloading;
    }

    public boolean isReadyToUse() {
        return ReadyToUse;
    }

    public boolean isSelected() {
        return Selected;
    }

    public void setBg_file_main(String bg_file_main) {
        this.bg_file_main = bg_file_main;
    }

    public void setBg_file_size(String bg_file_size) {
        this.bg_file_size = bg_file_size;
    }

    public void setBg_id(String bg_id) {
        this.bg_id = bg_id;
    }

    public void setBg_thumb(String bg_thumb) {
        this.bg_thumb = bg_thumb;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setDownloading(boolean downloading) {
        IsDownloading = downloading;
    }

    public void setReadyToUse(boolean readyToUse) {
        ReadyToUse = readyToUse;
    }

    public void setSelected(boolean selected) {
        Selected = selected;
    }

    public void setWallFilePath(String wallFilePath) {
        WallFilePath = wallFilePath;
    }
}
