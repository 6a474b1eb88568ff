/*
 * Carries a particle category reply parsed by Gson: a success flag, a last_update number and
 * ParticlePkgCategoryDataModel entries under particle_category_list, in the same shape as the
 * music category reply.
 */
package evrivex.particle.network.partimage;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ParticlePkgCateDataWithStatus {
    @SerializedName("success")
    private boolean mSuccess;
    /**
     * Stays 0 if the reply has no last_update key, since Gson leaves absent primitives at their
     * default.
     */
    @SerializedName("last_update")
    private long last_update;
    @SerializedName("particle_category_list")
    private ArrayList<ParticlePkgCategoryDataModel> mCategoryList;

    public ParticlePkgCateDataWithStatus(boolean mSuccess, long last_update, ArrayList<ParticlePkgCategoryDataModel> mCategoryList) {
        this.mSuccess = mSuccess;
        this.last_update = last_update;
        this.mCategoryList = mCategoryList;
    }

    /**
     * Returns the stored list itself; null when particle_category_list is missing.
     */
    public ArrayList<ParticlePkgCategoryDataModel> getCategoryList() {
        return mCategoryList;
    }

    public long getLast_update() {
        return last_update;
    }

    public boolean getSuccess() {
        return mSuccess;
    }

    public void setCategoryList(ArrayList<ParticlePkgCategoryDataModel> mCategoryList) {
        this.mCategoryList = mCategoryList;
    }

    public void setLast_update(long last_update) {
        this.last_update = last_update;
    }

    public void setSuccess(boolean mSuccess) {
        this.mSuccess = mSuccess;
    }
}
