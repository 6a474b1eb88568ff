/*
 * Gson-mapped record of five flow strings keyed "flow_id", "flow_thumb", "flow_file_main",
 * "flow_file_size" and "flow_idf", plus an "app_version_name" defaulting to "0.2". Plain accessors
 * read and replace each value with no validation.
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OnlFlow {

    /**
     * Held as a String, so matching ids must use equals; each of these five is null when its key
     * is missing.
     */
    @SerializedName("flow_id")
    @Expose
    private String flowId;
    @SerializedName("flow_thumb")
    @Expose
    private String flowThumb;
    @SerializedName("flow_file_main")
    @Expose
    private String flowFileMain;
    /**
     * A size stored as text; any numeric use needs parsing by the caller.
     */
    @SerializedName("flow_file_size")
    @Expose
    private String flowFileSize;
    @SerializedName("flow_idf")
    @Expose
    private String flowIdf;

    /**
     * Keyed "app_version_name" rather than the "lcl_app_version_name" used by OflFlow, so JSON
     * written for one class does not fill the other's field; it stays "0.2" when absent.
     */
    @SerializedName("app_version_name")
    @Expose
    private String app_version_name = "0.2";

    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public String getFlowThumb() {
        return flowThumb;
    }

    public void setFlowThumb(String flowThumb) {
        this.flowThumb = flowThumb;
    }

    public String getFlowFileMain() {
        return flowFileMain;
    }

    public void setFlowFileMain(String flowFileMain) {
        this.flowFileMain = flowFileMain;
    }

    public String getFlowFileSize() {
        return flowFileSize;
    }

    public void setFlowFileSize(String flowFileSize) {
        this.flowFileSize = flowFileSize;
    }

    public String getFlowIdf() {
        return flowIdf;
    }

    public void setFlowIdf(String flowIdf) {
        this.flowIdf = flowIdf;
    }

    public String getApp_version_name() {
        return app_version_name;
    }

    public void setApp_version_name(String app_version_name) {
        this.app_version_name = app_version_name;
    }
}
