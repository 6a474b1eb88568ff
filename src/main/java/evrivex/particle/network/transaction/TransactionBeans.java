/*
 * Holds one transaction entry as Gson reads it from a server response, along with device-side
 * state for its downloaded copy. Gson fills the six annotated fields, while the file path and the
 * offline and downloading flags are set by app code through setters. No constructor is declared,
 * so instances come from the implicit no-argument constructor, both when Gson parses and when code
 * builds one.
 */
package evrivex.particle.network.transaction;

import com.google.gson.annotations.SerializedName;

public class TransactionBeans {

    @SerializedName("transaction_id")
    private String transaction_id;
    @SerializedName("transaction_thumb")
    private String transaction_thumb;
    @SerializedName("transaction_file_main")
    private String transaction_file_main;
    @SerializedName("transaction_style")
    private String transaction_style;
    /**
     * Kept as the text the server sends; nothing here converts it to a number.
     */
    @SerializedName("transaction_file_size")
    private String transaction_file_size;
    @SerializedName("app_version_name")
    private String app_version_name;

    // TRANSACTIONS LOCAL SIDE VARIABLES

    private String TransactionFilePath;
    private boolean IsAvailOffline = false;
    private boolean IsDownloading =false;

    public String getApp_version_name() {
        return app_version_name;
    }

    public String getTransactionFilePath() {
        return TransactionFilePath;
    }

    public String getTransaction_file_main() {
        return transaction_file_main;
    }

    public String getTransaction_file_size() {
        return transaction_file_size;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public String getTransaction_style() {
        return transaction_style;
    }

    public String getTransaction_thumb() {
        return transaction_thumb;
    }

    public boolean isAvailOffline() {
        return IsAvailOffline;
    }

    public boolean isDownloading() {
        return IsDownloading;
    }

    public void setApp_version_name(String app_version_name) {
        this.app_version_name = app_version_name;
    }

    public void setAvailOffline(boolean availOffline) {
        IsAvailOffline = availOffline;
    }

    public void setDownloading(boolean downloading) {
        this.IsDownloading = downloading;
    }

    public void setTransactionFilePath(String transactionFilePath) {
        TransactionFilePath = transactionFilePath;
    }

    public void setTransaction_file_main(String transaction_file_main) {
        this.transaction_file_main = transaction_file_main;
    }

    public void setTransaction_file_size(String transaction_file_size) {
        this.transaction_file_size = transaction_file_size;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public void setTransaction_style(String transaction_style) {
        this.transaction_style = transaction_style;
    }

    public void setTransaction_thumb(String transaction_thumb) {
        this.transaction_thumb = transaction_thumb;
    }

}
