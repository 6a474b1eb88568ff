/*
 * Holds appid, appkey and a status string, serialized by Gson under those keys.
 */
package evrivex.particle.network.requestRoot;

import com.google.gson.annotations.SerializedName;

public class RequestPeraWithNew {

    @SerializedName("status")
    String status="1";

    @SerializedName("appid")
    String appid;
    @SerializedName("appkey")
    String appkey;

    /**
     * The only constructor overwrites the "1" initial status, so the status sent is the argument
     * given here unless setStatus changes it later.
     */
    public RequestPeraWithNew(String appid, String appkey, String status) {
        this.appid = appid;
        this.appkey = appkey;
        this.status = status;
    }

    public String getAppid() {
        return appid;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getStatus() {
        return status;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
