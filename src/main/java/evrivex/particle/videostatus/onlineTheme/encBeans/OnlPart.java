/*
 * Gson holder that groups a particle package descriptor with one particle item. Both are nested
 * JSON objects, and it carries its own version string.
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OnlPart {

    /**
     * This default "0.2" is separate from the un-defaulted app_version_name fields inside the two
     * nested objects; each level is read independently.
     */
    @SerializedName("app_version_name")
    @Expose
    private String app_version_name = "0.2";
    /**
     * This is null when "particle_package_list" is absent, and the same holds for the item list
     * below.
     */
    @SerializedName("particle_package_list")
    @Expose
    private ParticlePackageList particlePackageList;
    @SerializedName("particle_item_list")
    @Expose
    private ParticleItemList particleItemList;

    public String getApp_version_name() {
        return app_version_name;
    }

    public void setApp_version_name(String app_version_name) {
        this.app_version_name = app_version_name;
    }

    public ParticlePackageList getParticlePackageList() {
        return particlePackageList;
    }

    public void setParticlePackageList(ParticlePackageList particlePackageList) {
        this.particlePackageList = particlePackageList;
    }

    public ParticleItemList getParticleItemList() {
        return particleItemList;
    }

    public void setParticleItemList(ParticleItemList particleItemList) {
        this.particleItemList = particleItemList;
    }

}
