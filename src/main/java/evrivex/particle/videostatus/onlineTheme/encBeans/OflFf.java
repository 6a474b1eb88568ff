/*
 * Gson-mapped pair of a "lcl_font_name" string and a "lcl_app_version_name" string that defaults
 * to "0.2".
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OflFf {

    @SerializedName("lcl_font_name")
    @Expose
    private String lclFontName;

    /**
     * Gson keeps "0.2" when the key is absent, since the implicit no-argument constructor runs the
     * initializer before fields are read.
     */
    @SerializedName("lcl_app_version_name")
    @Expose
    private String lcl_app_version_name = "0.2";

    public String getLclFontName() {
        return lclFontName;
    }

    public void setLclFontName(String lclFontName) {
        this.lclFontName = lclFontName;
    }

    public String getLcl_app_version_name() {
        return lcl_app_version_name;
    }

    public void setLcl_app_version_name(String lcl_app_version_name) {
        this.lcl_app_version_name = lcl_app_version_name;
    }

}
