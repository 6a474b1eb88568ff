package evrivex.particle.videostatus.onlineTheme.previewBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The background image paths, joined with "?".
 */
public class BgImageList {
    @SerializedName("img_path")
    @Expose
    private String img_path;

    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }
}
