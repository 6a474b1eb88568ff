/*
 * Shared folder names, the preferences file name and user-facing message strings, kept as public
 * static fields that other classes read directly.
 */
package app.constants;

public class Constants {
    public static String appFolder = "SocialVideoDownload";
    public static String instaFbFolder = "Insta_Fb";
    public static String wappVideoFolder = "WappVideo";
    public static String wappImageFolder = "WappImage";
    public static String wappRootFolder = "SocialVideoDownload";
    /**
     * VideoDownloader opens SharedPreferences under this name to read a saved "path" value.
     */
    public static String prefsName = "jinglevidedownloader";

    public static String invalidSiteMessage = "We cannot allow to download videos form this website.";
    public static String preparingMessage = "Preparing for download";
    public static String errorMessage = "Something went wrong!";
    public static String deleteConfirmMessage = "Selected video will be permanently deleted. This action cannot be undone. ";

}
