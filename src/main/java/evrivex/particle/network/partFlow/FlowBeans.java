/*
 * Describes one flow item from a flow list reply: six strings Gson fills from the annotated JSON
 * keys, plus a file path and two boolean flags with no annotation. No constructor is declared, so
 * Gson and callers use the implicit no-arg one and fill the fields through setters.
 */
package evrivex.particle.network.partFlow;

import com.google.gson.annotations.SerializedName;

public class FlowBeans {
    @SerializedName("app_version_name")
    private String app_version_name;
    @SerializedName("flow_id")
    private String flowId;
    @SerializedName("flow_file_main")
    private String flow_file_main;
    @SerializedName("flow_file_size")
    private String flow_file_size;
    @SerializedName("flow_idf")
    private String flow_idf;
    @SerializedName("flow_thumb")
    private String flow_thumb;

    /**
     * By default Gson also maps unannotated fields under their own names, so FlowFilePath,
     * ReadyToUse and IsDownloading are read from a reply that has those keys, and otherwise keep
     * null and false.
     */
    private String FlowFilePath;
    private boolean ReadyToUse = false;
    private boolean IsDownloading = false;

    public String getApp_version_name() {
        return app_version_name;
    }

    public String getFlowFilePath() {
        return FlowFilePath;
    }

    public String getFlowId() {
        return flowId;
    }

    public String getFlow_file_main() {
        return flow_file_main;
    }

    public String getFlow_file_size() {
        return flow_file_size;
    }

    public String getFlow_idf() {
        return flow_idf;
    }

    public String getFlow_thumb() {
        return flow_thumb;
    }

    public boolean isDownloading() {
        return IsDownloading;
    }

    public boolean isReadyToUse() {
        return ReadyToUse;
    }

    public void setApp_version_name(String app_version_name) {
        this.app_version_name = app_version_name;
    }

    public void setDownloading(boolean downloading) {
        IsDownloading = downloading;
    }

    public void setFlowFilePath(String flowFilePath) {
        FlowFilePath = flowFilePath;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public void setFlow_file_main(String flow_file_main) {
        this.flow_file_main = flow_file_main;
    }

    public void setFlow_file_size(String flow_file_size) {
        this.flow_file_size = flow_file_size;
    }

    public void setFlow_idf(String flow_idf) {
        this.flow_idf = flow_idf;
    }

    public void setFlow_thumb(String flow_thumb) {
        this.flow_thumb = flow_thumb;
    }

    public void setReadyToUse(boolean readyToUse) {
        ReadyToUse = readyToUse;
    }
}
