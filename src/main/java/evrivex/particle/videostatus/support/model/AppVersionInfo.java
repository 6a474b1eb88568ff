/*
 * Holds a version name and a what's-new text, set either through the two-argument constructor or
 * through setters. Both fields are null if the empty constructor is used and nothing is set
 * afterwards.
 */
package evrivex.particle.videostatus.support.model;

public class AppVersionInfo {
    public String getAppVerName() {
        return AppVerName;
    }

    public String getWhatsNew() {
        return WhatsNew;
    }

    public void setAppVerName(String appVerName) {
        AppVerName = appVerName;
    }

    public void setWhatsNew(String whatsNew) {
        WhatsNew = whatsNew;
    }

    public AppVersionInfo(String appVerName, String whatsNew) {
        AppVerName = appVerName;
        WhatsNew = whatsNew;
    }
    public AppVersionInfo() {
    }

    private String AppVerName,WhatsNew;
}
