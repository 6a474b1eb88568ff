/*
 * Gson model choosing a particle flow: a type string, two optional nested flow descriptors
 * (OnlFlow and OflFlow) and a noise flag. It is exposed through plain accessors.
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ParticleFlow {

    @SerializedName("flow_type")
    @Expose
    private String flowType;
    @SerializedName("onl_flow")
    @Expose
    private OnlFlow onlFlow;
    @SerializedName("ofl_flow")
    @Expose
    private OflFlow oflFlow;

    /**
     * As a primitive boolean this reads false when the key is missing. Its getter is named
     * getNoice rather than isNoice, which matters for tools that infer bean properties.
     */
    @SerializedName("noice")
    @Expose
    private boolean noice;

    public boolean getNoice() {
        return noice;
    }

    public void setNoice(boolean noice) {
        this.noice = noice;
    }

    public String getFlowType() {
        return flowType;
    }

    public void setFlowType(String flowType) {
        this.flowType = flowType;
    }

    public OnlFlow getOnlFlow() {
        return onlFlow;
    }

    public void setOnlFlow(OnlFlow onlFlow) {
        this.onlFlow = onlFlow;
    }

    public OflFlow getOflFlow() {
        return oflFlow;
    }

    public void setOflFlow(OflFlow oflFlow) {
        this.oflFlow = oflFlow;
    }

}
