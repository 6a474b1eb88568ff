/*
 * Holds the particle_flow section of a preview setting as Gson maps it from JSON: a value string,
 * a flow_pfb_name string, the flags flow_type and noice, and lcl_app_version_name. Each getter and
 * setter reads or writes one field with no checks, so a key missing from the JSON leaves its
 * string null and its flag false.
 */
package evrivex.particle.videostatus.onlineTheme.previewBeans;

import com.google.gson.annotations.SerializedName;

public class ParticleFlow {

    public String getLcl_app_version_name ()
    {
        return lcl_app_version_name;
    }

    public void setLcl_app_version_name (String lcl_app_version_name)
    {
        this.lcl_app_version_name = lcl_app_version_name;
    }

    /**
     * The SerializedName strings, not the Java field names, are the JSON keys, so a field can be
     * renamed freely, but changing a key string stops existing JSON from filling that field.
     */
    @com.google.gson.annotations.Expose
    @SerializedName("value")
    private String value;
    @com.google.gson.annotations.Expose
    @SerializedName("flow_pfb_name")
    private String flowPfbName;
    @com.google.gson.annotations.Expose
    @SerializedName("flow_type")
    private boolean flowType;
    @com.google.gson.annotations.Expose
    @SerializedName("noice")
    private boolean noice;
    @com.google.gson.annotations.Expose
    @SerializedName("lcl_app_version_name")
    private String lcl_app_version_name;


    public String getFlowPfbName() {
        return flowPfbName;
    }

    public boolean getFlowType() {
        return flowType;
    }

    public String getValue() {
        return value;
    }

    public void setFlowPfbName(String flowPfbName) {
        this.flowPfbName = flowPfbName;
    }

    public void setFlowType(boolean flowType) {
        this.flowType = flowType;
    }


    public boolean getNoice() {
        return noice;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setNoice(boolean noice) {
        this.noice = noice;
    }

}
