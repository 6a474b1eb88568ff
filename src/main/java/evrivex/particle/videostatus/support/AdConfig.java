package evrivex.particle.videostatus.support;

import java.util.ArrayList;

import evrivex.particle.videostatus.support.model.AdPlacementMembers;

/**
 * Ad settings read from the database. Constructing one marks the config as initialized and pushes
 * it to registered activities that are started.
 */
public class AdConfig {

    static ArrayList<AdSettingsActivity> activities;
    public static boolean initialized = false;
    AdPlacementMembers placement;
    private boolean enabled;
    private ArrayList<String> platforms;
    public static String adProvider = "google";

    public AdConfig(boolean enabled, ArrayList<String> platforms, AdPlacementMembers placement) {
        this.enabled = enabled;
        this.platforms = platforms;

        // With no placement given, the field stays null and getPlacement returns null.
        if (placement != null) {
            this.placement = placement;
        }
        initialized = true;

        // Notify registered activities that are currently started
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                if (activities.get(i).started) {
                    activities.get(i).onConfigLoaded(this);
                }
            }
        }

    }

    public static void registerActivity(AdSettingsActivity mainActivity) {

        // The list is created on first registration. AdSettingsActivity.onDestroy removes the
        // activity again.
        if (activities == null) {
            activities = new ArrayList<>();
        }

        activities.add(mainActivity);


    }

    public AdPlacementMembers getPlacement() {
        return placement;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ArrayList<String> getPlatforms() {
        return platforms;
    }

    /**
     * Package-private; AdSettingsActivity implements it.
     */
    interface AdConfigListener {
        void onConfigLoaded(AdConfig config);
    }
}
