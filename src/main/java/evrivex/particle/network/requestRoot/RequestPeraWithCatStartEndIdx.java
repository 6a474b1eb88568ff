/*
 * Holds appid, appkey and category_id together with start_from and limit values, serialized by
 * Gson under those keys.
 */
package evrivex.particle.network.requestRoot;

import com.google.gson.annotations.SerializedName;

public class RequestPeraWithCatStartEndIdx {

    @SerializedName("category_id")
    String category_id;

    @SerializedName("appid")
    String appid;
    @SerializedName("appkey")
    String appkey;

    /**
     * start_from is text while limit is an int, so Gson writes them differently, for example
     * "start_from":"0" but "limit":0.
     */
    @SerializedName("start_from")
    String start_from="0";
    @SerializedName("limit")
    int limit =0;


    /**
     * The only constructor assigns every field, so the initial "0" and 0 above are replaced by
     * whatever is passed, including null for start_from, which Gson then leaves out by default.
     */
    public RequestPeraWithCatStartEndIdx(String appid, String appkey, String category_id, String start_from, int limit) {
        this.appid = appid;
        this.appkey = appkey;
        this.category_id = category_id;
        this.start_from = start_from;
        this.limit = limit;
    }

    public String getAppid() {
        return appid;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getCategory_id() {
        return category_id;
    }

    public int getLimit() {
        return limit;
    }

    public String getStart_from() {
        return start_from;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setStart_from(String start_from) {
        this.start_from = start_from;
    }
}
