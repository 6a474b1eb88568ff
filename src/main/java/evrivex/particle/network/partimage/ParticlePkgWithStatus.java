/*
 * Carries a package-list reply parsed by Gson: a success flag and the ParticlePkgBeans items under
 * particle_package_list.
 */
package evrivex.particle.network.partimage;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ParticlePkgWithStatus {
    @SerializedName("success")
    private boolean mSuccess;
    @SerializedName("particle_package_list")
    private ArrayList<ParticlePkgBeans> mParticlePkgList;

    public ParticlePkgWithStatus(boolean mSuccess, ArrayList<ParticlePkgBeans> mParticlePkgList) {
        this.mSuccess = mSuccess;
        this.mParticlePkgList = mParticlePkgList;
    }

    /**
     * Returns the stored list rather than a copy, so edits through it change this object; null
     * when particle_package_list is absent.
     */
    public ArrayList<ParticlePkgBeans> getParticlePkgList() {
        return mParticlePkgList;
    }

    public boolean getSuccess() {
        return mSuccess;
    }

    public void setParticlePkgList(ArrayList<ParticlePkgBeans> mParticlePkgList) {
        this.mParticlePkgList = mParticlePkgList;
    }

    public void setSuccess(boolean mSuccess) {
        this.mSuccess = mSuccess;
    }
}
