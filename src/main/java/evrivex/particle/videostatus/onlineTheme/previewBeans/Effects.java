/*
 * Holds an on/off state, an lcl_app_version_name string and an integer index, mapped by Gson from
 * the keys in the annotations.
 */
package evrivex.particle.videostatus.onlineTheme.previewBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Effects {

    @SerializedName("state")
    @Expose
    private boolean state;
    @SerializedName("lcl_app_version_name")
    @Expose
    private String lcl_app_version_name;
    /**
     * Set to -1 at construction and kept by Gson when the JSON omits "index", so an absent index
     * reads as -1 rather than 0.
     */
    @SerializedName("index")
    @Expose
    private int index=-1;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getLcl_app_version_name() {
        return lcl_app_version_name;
    }

    public void setLcl_app_version_name(String lcl_app_version_name) {
        this.lcl_app_version_name = lcl_app_version_name;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

}
