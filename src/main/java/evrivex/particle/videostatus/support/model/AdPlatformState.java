/*
 * Groups an overall boolean status, the name of the active platform and one AdPlacementMembers
 * object holding the per-placement settings. It has two constructors: a no-argument one for
 * filling the fields later through setters, and one that sets all three fields at once.
 */
package evrivex.particle.videostatus.support.model;

public class AdPlatformState {
    private boolean status;
    private String ActivePlatform;

    /**
     * Leaves status false and both references null.
     */
    public AdPlatformState() {
    }

    public String getActivePlatform() {
        return ActivePlatform;
    }

    public AdPlacementMembers getMyAdPlacementMembers() {
        return MyAdPlacementMembers;
    }

    public boolean isStatus() {
        return status;
    }

    public void setActivePlatform(String activePlatform) {
        ActivePlatform = activePlatform;
    }

    public void setMyAdPlacementMembers(AdPlacementMembers myAdPlacementMembers) {
        MyAdPlacementMembers = myAdPlacementMembers;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * Stores the AdPlacementMembers reference as given, so the caller and this object share one
     * instance and later changes through either are visible to both.
     */
    public AdPlatformState(boolean status, String activePlatform, AdPlacementMembers myAdPlacementMembers) {
        this.status = status;
        ActivePlatform = activePlatform;
        MyAdPlacementMembers = myAdPlacementMembers;
    }

    /**
     * Package-private, so classes in the same package can read or replace it directly without the
     * setter.
     */
    AdPlacementMembers MyAdPlacementMembers;

}
