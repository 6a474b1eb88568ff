/*
 * Describes one particle package from a package list reply: eight strings Gson fills from the
 * annotated JSON keys, plus a file path and two boolean flags with no annotation. Counts and sizes
 * such as item_count, package_size and total_download are kept as strings, so any arithmetic needs
 * a parse first. The no-arg constructor serves Gson; the seven-argument one sets every annotated
 * field but app_version_name and leaves the path and flags at their defaults.
 */
package evrivex.particle.network.partimage;

import com.google.gson.annotations.SerializedName;

public class ParticlePkgBeans {
    @SerializedName("app_version_name")
    private String app_version_name;
    @SerializedName("package_id")
    private String package_id;
    @SerializedName("item_count")
    private String item_count;
    @SerializedName("description")
    private String description;
    @SerializedName("small_image")
    private String small_image;
    @SerializedName("package_file")
    private String package_file;
    @SerializedName("package_size")
    private String package_size;
    @SerializedName("total_download")
    private String total_download;

    /**
     * By default Gson maps these three unannotated fields under their own names too, so a reply
     * carrying PartPkgFilePath, ReadyToUse or IsDownloading keys overwrites these values.
     */
    private String PartPkgFilePath;
    private boolean ReadyToUse = false;
    private boolean IsDownloading = false;

    public String getApp_version_name() {
        return app_version_name;
    }

    public String getDescription() {
        return description;
    }

    public String getItem_count() {
        return item_count;
    }

    public String getPackage_file() {
        return package_file;
    }

    public String getPackage_id() {
        return package_id;
    }

    public String getPackage_size() {
        return package_size;
    }

    public String getPartPkgFilePath() {
        return PartPkgFilePath;
    }

    public String getSmall_image() {
        return small_image;
    }

    public String getTotal_download() {
        return total_download;
    }

    public boolean isDownloading() {
        return IsDownloading;
    }

    public boolean isReadyToUse() {
        return ReadyToUse;
    }

    public void setApp_version_name(String app_version_name) {
        this.app_version_name = app_version_name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Named setIsDownloading here, unlike setDownloading in MusicDataModel and FlowBeans, so code
     * handling several item types cannot call one name on all of them.
     */
    public void setIsDownloading(boolean isDownloading) {
        IsDownloading = isDownloading;
    }

    public void setItem_count(String item_count) {
        this.item_count = item_count;
    }

    public void setPackage_file(String package_file) {
        this.package_file = package_file;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public void setPackage_size(String package_size) {
        this.package_size = package_size;
    }

    public void setPartPkgFilePath(String partPkgFilePath) {
        PartPkgFilePath = partPkgFilePath;
    }

    public void setReadyToUse(boolean readyToUse) {
        ReadyToUse = readyToUse;
    }

    public void setSmall_image(String small_image) {
        this.small_image = small_image;
    }

    public void setTotal_download(String total_download) {
        this.total_download = total_download;
    }

    /**
     * All seven parameters except the ids are plain strings in field order; swapping two of them
     * still compiles, so callers must match this order exactly.
     */
    public ParticlePkgBeans(String package_id, String item_count, String description, String small_image, String package_file, String package_size, String total_download) {
        this.package_id = package_id;
        this.item_count = item_count;
        this.description = description;
        this.small_image = small_image;
        this.package_file = package_file;
        this.package_size = package_size;
        this.total_download = total_download;
    }

    public ParticlePkgBeans() {
    }
}
