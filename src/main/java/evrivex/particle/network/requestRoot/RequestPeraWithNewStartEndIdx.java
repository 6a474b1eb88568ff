/*
 * Combines a status value with start_from and limit, plus the appid and appkey pair, for Gson to
 * serialize under those keys.
 */
package evrivex.particle.network.requestRoot;

import com.google.gson.annotations.SerializedName;

public class RequestPeraWithNewStartEndIdx {

    @SerializedName("status")
    String status="1";
    /**
     * start_from is a String and limit an int, so the JSON carries "start_from":"0" but "limit":0.
     */
    @SerializedName("start_from")
    String start_from="0";
    @SerializedName("limit")
    int limit =0;

    @SerializedName("appid")
    String appid;
    @SerializedName("appkey")
    String appkey;

    /**
     * Each of the five fields is assigned from its argument, so the declared initial values "1",
     * "0" and 0 are replaced on construction.
     */
    public RequestPeraWithNewStartEndIdx(String appid, String appkey, String status, String start_from, int limit) {
        this.appid = appid;
        this.appkey = appkey;
        this.status = status;
        this.start_from = start_from;
        this.limit = limit;
    }

    public String getAppid() {
        return appid;
    }

    public String getAppkey() {
        return appkey;
    }

    public int getLimit() {
        return limit;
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

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setStart_from(String start_from) {
        this.start_from = start_from;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
