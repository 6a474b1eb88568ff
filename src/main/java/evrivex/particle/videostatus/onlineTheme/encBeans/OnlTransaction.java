/*
 * Gson data holder for a transition-style asset: main file, size, id, style, thumbnail, an extra
 * name string and a version. Each has a matching getter and setter.
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OnlTransaction {

    @SerializedName("transaction_file_main")
    @Expose
    private String transactionFileMain;
    /**
     * The file size is text and needs parsing before numeric use.
     */
    @SerializedName("transaction_file_size")
    @Expose
    private String transactionFileSize;
    /**
     * Unlike its neighbours, this field keeps the snake_case JSON name in Java. Its accessors are
     * therefore getTrans_pfb_name and setTrans_pfb_name, which matters when searching for usages.
     */
    @SerializedName("trans_pfb_name")
    @Expose
    private String trans_pfb_name;
    @SerializedName("transaction_id")
    @Expose
    private String transactionId;
    /**
     * The style is an unconstrained String. Nothing here restricts it to known values, so
     * consumers must handle unexpected or null input.
     */
    @SerializedName("transaction_style")
    @Expose
    private String transactionStyle;
    @SerializedName("transaction_thumb")
    @Expose
    private String transactionThumb;
    /**
     * The default "0.2" survives only when the key is absent from the parsed JSON.
     */
    @SerializedName("app_version_name")
    @Expose
    private String app_version_name = "0.2";

    public String getApp_version_name() {
        return app_version_name;
    }

    public void setApp_version_name(String app_version_name) {
        this.app_version_name = app_version_name;
    }

    public String getTrans_pfb_name() {
        return trans_pfb_name;
    }

    public void setTrans_pfb_name(String trans_pfb_name) {
        this.trans_pfb_name = trans_pfb_name;
    }

    public String getTransactionFileMain() {
        return transactionFileMain;
    }

    public void setTransactionFileMain(String transactionFileMain) {
        this.transactionFileMain = transactionFileMain;
    }

    public String getTransactionFileSize() {
        return transactionFileSize;
    }

    public void setTransactionFileSize(String transactionFileSize) {
        this.transactionFileSize = transactionFileSize;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionStyle() {
        return transactionStyle;
    }

    public void setTransactionStyle(String transactionStyle) {
        this.transactionStyle = transactionStyle;
    }

    public String getTransactionThumb() {
        return transactionThumb;
    }

    public void setTransactionThumb(String transactionThumb) {
        this.transactionThumb = transactionThumb;
    }

}
