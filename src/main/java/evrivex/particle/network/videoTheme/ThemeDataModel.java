/*
 * Gson model of one video theme from a server list: nine string-valued JSON keys are mapped
 * through SerializedName, while four extra fields hold local state (a content member list and
 * ready, downloading and liked flags) that the app sets through setters. The Expose settings keep
 * those four out of JSON only when the Gson instance is built with
 * excludeFieldsWithoutExposeAnnotation; a plain Gson ignores Expose and would read or write them
 * too.
 */
package evrivex.particle.network.videoTheme;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ThemeDataModel {


    /**
     * Every mapped key is kept as a String, including content_size, so any numeric use needs
     * parsing by the caller.
     */
    @SerializedName("app_version_name")
    @Expose
    private String app_version_name;
    @SerializedName("cid")
    @Expose
    private String cid;
    @SerializedName("content_data")
    @Expose
    private String content_data;
    @SerializedName("content_ref")
    @Expose
    private String content_ref;
    @SerializedName("content_size")
    @Expose
    private String content_size;
    @SerializedName("small_thumb")
    @Expose
    private String small_thumb;
    @SerializedName("theme_content")
    @Expose
    private String theme_content;
    @SerializedName("theme_name")
    @Expose
    private String theme_name;
    @SerializedName("vid_theme_id")
    @Expose
    private String vid_theme_id;

    /**
     * Null until setmThemeContentMemberList is called; nothing here fills it from content_data or
     * theme_content.
     */
    @Expose(deserialize = false,serialize = false)
    private ArrayList<ThemeContentMember> mThemeContentMemberList;
    /**
     * The local status flags all start false and change only through their setters.
     */
    @Expose(deserialize = false,serialize = false)
    private boolean ReadyToUse=false;
    @Expose(deserialize = false,serialize = false)
    private boolean IsDownloading=false;
    @Expose(deserialize = false,serialize = false)
    private boolean IsLiked=false;



    public String getApp_version_name() {
        return app_version_name;
    }

    public String getCid() {
        return cid;
    }

    public String getContent_data() {
        return content_data;
    }

    public String getContent_ref() {
        return content_ref;
    }

    public String getContent_size() {
        return content_size;
    }

    public String getSmall_thumb() {
        return small_thumb;
    }

    public String getTheme_content() {
        return theme_content;
    }

    public String getTheme_name() {
        return theme_name;
    }

    public String getVid_theme_id() {
        return vid_theme_id;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this model.
     */
    public ArrayList<ThemeContentMember> getmThemeContentMemberList() {
        return mThemeContentMemberList;
    }

    public boolean isDownloading() {
        return IsDownloading;
    }

    public boolean isLiked() {
        return IsLiked;
    }

    public boolean isReadyToUse() {
        return ReadyToUse;
    }

    public void setApp_version_name(String app_version_name) {
        this.app_version_name = app_version_name;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setContent_data(String content_data) {
        this.content_data = content_data;
    }

    public void setContent_ref(String content_ref) {
        this.content_ref = content_ref;
    }

    public void setContent_size(String content_size) {
        this.content_size = content_size;
    }

    /**
     * IsDownloading and ReadyToUse are independent flags; nothing here clears one when the other
     * is set.
     */
    public void setDownloading(boolean downloading) {
        IsDownloading = downloading;
    }

    public void setLiked(boolean liked) {
        IsLiked = liked;
    }

    public void setReadyToUse(boolean readyToUse) {
        ReadyToUse = readyToUse;
    }

    public void setSmall_thumb(String small_thumb) {
        this.small_thumb = small_thumb;
    }

    public void setTheme_content(String theme_content) {
        this.theme_content = theme_content;
    }

    public void setTheme_name(String theme_name) {
        this.theme_name = theme_name;
    }

    public void setVid_theme_id(String vid_theme_id) {
        this.vid_theme_id = vid_theme_id;
    }

    /**
     * Stores the caller's list reference without copying it.
     */
    public void setmThemeContentMemberList(ArrayList<ThemeContentMember> mThemeContentMemberList) {
        this.mThemeContentMemberList = mThemeContentMemberList;
    }
}
