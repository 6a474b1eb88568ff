/*
 * Holds the appid and appkey pair with status and start_from strings, serialized by Gson under
 * those keys; it has no limit field.
 */
package evrivex.particle.network.requestRoot;

import com.google.gson.annotations.SerializedName;

public class RequestPeraWithNewStartIdx {

    @SerializedName("status")
    String status="1";
    @SerializedName("start_from")
    String start_from="0";

    @SerializedName("appid")
    String appid;
    @SerializedName("appkey")
    String appkey;

    /**
     * Arguments go appid, appkey, status, start_from, all Strings, so the compiler cannot catch
     * two of them swapped; the initial "1" and "0" are overwritten here.
     */
    public RequestPeraWithNewStartIdx(String appid, String appkey, String status, String start_from) {
        this.appid = appid;
        this.appkey = appkey;
        this.status = status;
        this.start_from = start_from;
    }

    public String getAppid() {
        return appid;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getStart_from() {
        return start_from;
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

    public void setStart_from(String start_from) {
        this.start_from = start_from;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
