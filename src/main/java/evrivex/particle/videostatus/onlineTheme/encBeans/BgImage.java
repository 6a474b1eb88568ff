/*
 * Gson-mapped holder pairing the "bg_cat" object with the "bg_item_list" array of BgItem entries.
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BgImage {

    @SerializedName("bg_cat")
    @Expose
    private BgCat bgCat;

    @SerializedName("bg_item_list")
    @Expose
    private ArrayList<BgItem> bgItemList;

    public BgCat getBgCat() {
        return bgCat;
    }

    public void setBgCat(BgCat bgCat) {
        this.bgCat = bgCat;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's edits change this object; it is
     * null when the JSON had no such key.
     */
    public ArrayList<BgItem> getBgItemList() {
        return bgItemList;
    }

    public void setBgItemList(ArrayList<BgItem> bgItemList) {
        this.bgItemList = bgItemList;
    }
}
