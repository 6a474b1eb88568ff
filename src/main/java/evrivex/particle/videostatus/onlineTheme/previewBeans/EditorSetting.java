/*
 * Stores a single float under the JSON key "setting_version_code".
 */
package evrivex.particle.videostatus.onlineTheme.previewBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EditorSetting {

    /**
     * Starts at 0.2 on construction; Gson keeps that value when the key is absent, because it
     * builds the object through the no-argument constructor.
     */
    @SerializedName("setting_version_code")
    @Expose
    private float setting_version_code=0.2f;

    public float getSetting_version_code() {
        return setting_version_code;
    }

    public void setSetting_version_code(float setting_version_code) {
        this.setting_version_code = setting_version_code;
    }
}
