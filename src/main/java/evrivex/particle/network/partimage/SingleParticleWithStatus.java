/*
 * Carries a particle-item reply parsed by Gson: a success flag and the SingleParticleBeans items
 * under particle_item_list, with the m-prefixed accessor names also used by the flow reply.
 */
package evrivex.particle.network.partimage;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SingleParticleWithStatus {
    @SerializedName("success")
    private boolean mSuccess;
    @SerializedName("particle_item_list")
    private ArrayList<SingleParticleBeans> particle_item_list;

    /**
     * Returns the stored list, not a copy; null if particle_item_list was absent.
     */
    public ArrayList<SingleParticleBeans> getParticle_item_list() {
        return particle_item_list;
    }

    public boolean ismSuccess() {
        return mSuccess;
    }

    public SingleParticleWithStatus(boolean mSuccess, ArrayList<SingleParticleBeans> particle_item_list) {
        this.mSuccess = mSuccess;
        this.particle_item_list = particle_item_list;
    }

    public void setParticle_item_list(ArrayList<SingleParticleBeans> particle_item_list) {
        this.particle_item_list = particle_item_list;
    }

    public void setmSuccess(boolean mSuccess) {
        this.mSuccess = mSuccess;
    }
}
