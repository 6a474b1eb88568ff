/*
 * Maps a font list response: Gson sets the success flag and reads the font_item_list array into
 * FontBeans objects.
 */
package evrivex.particle.network.networkFont;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FontWithStatus {

    @SerializedName("success")
    private boolean mSuccess;

    @SerializedName("font_item_list")
    private ArrayList<FontBeans> font_item_list ;

    public FontWithStatus(boolean mSuccess, ArrayList<FontBeans> font_item_list) {
        this.mSuccess = mSuccess;
        this.font_item_list = font_item_list;
    }

    public ArrayList<FontBeans> getFont_item_list() {
        return font_item_list;
    }

    /**
     * This accessor is named ismSuccess, not getSuccess as in the background responses, so code
     * handling both response types must use each name.
     */
    public boolean ismSuccess() {
        return mSuccess;
    }

    public void setFont_item_list(ArrayList<FontBeans> font_item_list) {
        this.font_item_list = font_item_list;
    }

    public void setmSuccess(boolean mSuccess) {
        this.mSuccess = mSuccess;
    }
}
