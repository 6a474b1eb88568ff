/*
 * Holds the appid and appkey pair, serialized by Gson under those exact keys.
 */
package evrivex.particle.network.requestRoot;

import com.google.gson.annotations.SerializedName;

public class BaseRequestPera {

    /**
     * Package-private, so classes in this package can read and change these directly besides using
     * the setters.
     */
    @SerializedName("appid")
    String appid;
    @SerializedName("appkey")
    String appkey;

    public BaseRequestPera(String appid, String appkey) {
        this.appid = appid;
        this.appkey = appkey;
    }

    public String getAppid() {
        return appid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }
}
