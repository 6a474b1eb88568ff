/*
 * Holds the appid and appkey pair plus a category_id, all as strings, for Gson to serialize under
 * those keys.
 */
package evrivex.particle.network.requestRoot;

import com.google.gson.annotations.SerializedName;

public class RequestPeraWithCat {

    @SerializedName("category_id")
    String category_id;

    @SerializedName("appid")
    String appid;
    @SerializedName("appkey")
    String appkey;

    /**
     * Argument order is appid, appkey, category_id, which differs from the field order; swapping
     * two String arguments still compiles but puts the wrong values in the wrong keys.
     */
    public RequestPeraWithCat(String appid, String appkey, String category_id) {
        this.appid = appid;
        this.appkey = appkey;
        this.category_id = category_id;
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

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }
}
