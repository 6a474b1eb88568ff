package evrivex.particle.videostatus.support;

/**
 * Holds server and credential settings behind one shared static instance.
 */
public class NetConstants {

    private String serverUrl;
    private String apiUrl;
    private String policyUrl;
    private String appId;
    private String secret;
    private String clientId;
    private String adKey;


    /**
     * Static, so it affects every instance.
     */
    public static boolean enabled = true; //when false, getAdKey() returns an empty key
    static NetConstants instance;


    /**
     * Every construction replaces the shared instance, so getInstance returns the most recently
     * constructed object.
     */
    public NetConstants() {
        NetConstants.instance = this;
    }

    /**
     * Creates the instance on first use. NullInstanceException is declared but never thrown here,
     * yet callers must still catch it.
     */
    public static NetConstants getInstance() throws NullInstanceException {

        if(instance == null){
            instance = new NetConstants();
        }
        return instance;
    }



    public String getServerUrl() {
        return serverUrl;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public String getPolicyUrl() {
        return policyUrl;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }



    public String getSecret() {
        return secret;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * While disabled, an empty key is returned. The stored key is kept and is returned again once
     * enabled is set back to true.
     */
    public String getAdKey() {
        if(!enabled)
            return "";
        return adKey;
    }


    public void setPolicyUrl(String policyUrl) {
        this.policyUrl = policyUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public static class NullInstanceException extends Exception{

    }




}
