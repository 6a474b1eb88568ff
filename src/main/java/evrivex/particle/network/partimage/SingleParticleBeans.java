/*
 * Describes one particle item from a particle list reply: four strings and a can_edit_color flag
 * that Gson fills from the annotated JSON keys, plus an unannotated file path. Unlike the package
 * and flow items it has no ready or downloading flags, and its five-argument constructor sets
 * everything except app_version_name.
 */
package evrivex.particle.network.partimage;

import com.google.gson.annotations.SerializedName;

public class SingleParticleBeans {
    @SerializedName("app_version_name")
    private String app_version_name;
    @SerializedName("part_file_name")
    private String part_file_name;
    /**
     * A missing can_edit_color key leaves this false, the same as an explicit false in the reply.
     */
    @SerializedName("can_edit_color")
    private boolean can_edit_color;
    @SerializedName("part_thumb")
    private String part_thumb;
    /**
     * Read from the same JSON key name, package_id, as the field in ParticlePkgBeans; both are
     * strings.
     */
    @SerializedName("package_id")
    private String package_id;

    /**
     * Unannotated, so by default Gson maps it under the key ParticleFilePath; otherwise null until
     * setParticleFilePath or the five-argument constructor sets it.
     */
    private String ParticleFilePath;

    public SingleParticleBeans() {
    }

    public String getApp_version_name() {
        return app_version_name;
    }

    public boolean getCan_edit_color() {
        return can_edit_color;
    }

    public String getPackage_id() {
        return package_id;
    }

    public String getPart_file_name() {
        return part_file_name;
    }

    public String getPart_thumb() {
        return part_thumb;
    }

    public String getParticleFilePath() {
        return ParticleFilePath;
    }

    public void setApp_version_name(String app_version_name) {
        this.app_version_name = app_version_name;
    }

    public void setCan_edit_color(boolean can_edit_color) {
        this.can_edit_color = can_edit_color;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public void setPart_file_name(String part_file_name) {
        this.part_file_name = part_file_name;
    }

    public void setPart_thumb(String part_thumb) {
        this.part_thumb = part_thumb;
    }

    public void setParticleFilePath(String particleFilePath) {
        ParticleFilePath = particleFilePath;
    }

    public SingleParticleBeans(String part_file_name, boolean can_edit_color, String part_thumb, String package_id, String particleFilePath) {
        this.part_file_name = part_file_name;
        this.can_edit_color = can_edit_color;
        this.part_thumb = part_thumb;
        this.package_id = package_id;
        ParticleFilePath = particleFilePath;
    }
}
