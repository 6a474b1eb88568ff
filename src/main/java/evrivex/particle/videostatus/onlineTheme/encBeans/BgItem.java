/*
 * Gson-mapped record for one "bg_item_list" entry, holding five JSON strings that the accessors
 * read and replace with no checks.
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BgItem {

    @SerializedName("bg_id")
    @Expose
    private String bgId;
    @SerializedName("cid")
    @Expose
    private String cid;
    @SerializedName("bg_thumb")
    @Expose
    private String bgThumb;
    @SerializedName("bg_file_main")
    @Expose
    private String bgFileMain;
    /**
     * Kept as a String, so any numeric use needs parsing by the caller.
     */
    @SerializedName("bg_file_size")
    @Expose
    private String bgFileSize;

    public String getBgId() {
        return bgId;
    }

    public void setBgId(String bgId) {
        this.bgId = bgId;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getBgThumb() {
        return bgThumb;
    }

    public void setBgThumb(String bgThumb) {
        this.bgThumb = bgThumb;
    }

    public String getBgFileMain() {
        return bgFileMain;
    }

    public void setBgFileMain(String bgFileMain) {
        this.bgFileMain = bgFileMain;
    }

    public String getBgFileSize() {
        return bgFileSize;
    }

    public void setBgFileSize(String bgFileSize) {
        this.bgFileSize = bgFileSize;
    }

}
