/*
 * Gson-mapped record of a boolean "state", a String "index", an int "speed" and a version-name
 * string.
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Motion {

    @SerializedName("state")
    @Expose
    private boolean state;
    /**
     * Unlike the int index in Effects, this index is a String defaulting to "-1", so comparisons
     * must use equals and numeric use needs parsing.
     */
    @SerializedName("index")
    @Expose
    private String index = "-1";
    /**
     * Defaults to 0 when the key is absent.
     */
    @SerializedName("speed")
    @Expose
    private int speed;

    @SerializedName("lcl_app_version_name")
    @Expose
    private String lcl_app_version_name;

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public String getLcl_app_version_name() {
        return lcl_app_version_name;
    }

    public void setLcl_app_version_name(String lcl_app_version_name) {
        this.lcl_app_version_name = lcl_app_version_name;
    }
}
