/*
 * Gson-mapped wrapper for one float setting, "setting_version_code".
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EditorSetting {

    /**
     * If the JSON omits this key, the 0.2f initializer stays, because the implicit no-argument
     * constructor runs before Gson fills fields.
     */
    @SerializedName("setting_version_code")
    @Expose
    private float setting_version_code = 0.2f;

    public float getSetting_version_code() {
        return setting_version_code;
    }

    public void setSetting_version_code(float setting_version_code) {
        this.setting_version_code = setting_version_code;
    }
}
