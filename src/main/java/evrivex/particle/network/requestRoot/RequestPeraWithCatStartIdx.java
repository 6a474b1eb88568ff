/*
 * Holds appid, appkey, category_id and a start_from value as strings, for Gson to serialize under
 * those keys; unlike RequestPeraWithCatStartEndIdx it sends no limit.
 */
package evrivex.particle.network.requestRoot;

import com.google.gson.annotations.SerializedName;

public class RequestPeraWithCatStartIdx {

    @SerializedName("category_id")
    String category_id;

    @SerializedName("appid")
    String appid;
    @SerializedName("appkey")
    String appkey;

    /**
     * Kept as a String, so Gson writes it quoted, for example "start_from":"0", not as a number.
     */
    @SerializedName("start_from")
    String start_from="0";

    /**
     * Passing null for start_from replaces the "0" initial value, and Gson then omits the key by
     * default.
     */
    public RequestPeraWithCatStartIdx(String appid, String appkey, String category_id, String start_from) {
        this.appid = appid;
        this.appkey = appkey;
        this.category_id = category_id;
        this.start_from = start_from;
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

    public void setStart_from(String start_from) {
        this.start_from = start_from;
    }
}
