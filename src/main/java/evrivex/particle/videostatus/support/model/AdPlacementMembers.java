/*
 * Holds the ad settings for ten placements, with each placement stored as a pair: a boolean flag
 * and a String naming its platform. The class has no logic of its own. Each getter returns its
 * field, and each setter overwrites it without checking the value. Until a setter runs, every flag
 * reads false and every platform reads null, so callers must handle a null platform even when they
 * never set one. Nothing ties a flag to its paired platform, so either can be set without the
 * other.
 */
package evrivex.particle.videostatus.support.model;

public class AdPlacementMembers {

    /**
     * Returns null until the matching setter has stored a value.
     */
    public String getAppLaunchAdPlatform() {
        return AppLaunchAdPlatform;
    }

    public String getBannerAdPlatform() {
        return BannerAdPlatform;
    }

    public String getEditorLyricOpenAdPlatform() {
        return EditorLyricOpenAdPlatform;
    }

    public String getFullAppOpenAdPlatform() {
        return FullAppOpenAdPlatform;
    }

    public String getSocialExitSocialAdPlatform() {
        return SocialExitSocialAdPlatform;
    }

    public String getUseThemeAdPlatform() {
        return UseThemeAdPlatform;
    }

    public String getVideoCreatePrgNativeAdPlatform() {
        return VideoCreatePrgNativeAdPlatform;
    }

    public String getVideoCreationDoneAdPlatform() {
        return VideoCreationDoneAdPlatform;
    }

    public String getVideoToAudioAdPlatform() {
        return VideoToAudioAdPlatform;
    }

    public String getWatermarkAdPlatform() {
        return WatermarkAdPlatform;
    }

    /**
     * Boolean getters use the "is" prefix. Two of them, isSocialExitAdvActive and
     * isWatermarkOptionActive, pair with platform getters whose names follow a different pattern.
     */
    public boolean isAppLaunchAdvRunn() {
        return AppLaunchAdvRunn;
    }

    public boolean isBannerAdvRunn() {
        return BannerAdvRunn;
    }

    public boolean isEditorLyricOpenAdvActive() {
        return EditorLyricOpenAdvActive;
    }

    public boolean isFullAppOpenAdvRunn() {
        return FullAppOpenAdvRunn;
    }

    /**
     * Pairs with getSocialExitSocialAdPlatform, even though the two names differ.
     */
    public boolean isSocialExitAdvActive() {
        return SocialExitAdvActive;
    }

    public boolean isUseThemeAdvRunn() {
        return UseThemeAdvRunn;
    }

    public boolean isVideoCreatePrgNativeAdvActive() {
        return VideoCreatePrgNativeAdvActive;
    }

    public boolean isVideoCreationDoneAdvActive() {
        return VideoCreationDoneAdvActive;
    }

    public boolean isVideoToAudioAdvActive() {
        return VideoToAudioAdvActive;
    }

    public boolean isWatermarkOptionActive() {
        return WatermarkOptionActive;
    }

    /**
     * Setters assign the capitalised field from a lower-case parameter. Java treats these as
     * different names, so no "this." qualifier is needed; renaming either one to match the other
     * would make the assignment write to the parameter itself. Null and empty strings are stored
     * as given.
     */
    public void setAppLaunchAdPlatform(String appLaunchAdPlatform) {
        AppLaunchAdPlatform = appLaunchAdPlatform;
    }

    public void setAppLaunchAdvRunn(boolean appLaunchAdvRunn) {
        AppLaunchAdvRunn = appLaunchAdvRunn;
    }

    public void setBannerAdPlatform(String bannerAdPlatform) {
        BannerAdPlatform = bannerAdPlatform;
    }

    public void setBannerAdvRunn(boolean bannerAdvRunn) {
        BannerAdvRunn = bannerAdvRunn;
    }

    public void setEditorLyricOpenAdPlatform(String editorLyricOpenAdPlatform) {
        EditorLyricOpenAdPlatform = editorLyricOpenAdPlatform;
    }

    public void setEditorLyricOpenAdvActive(boolean editorLyricOpenAdvActive) {
        EditorLyricOpenAdvActive = editorLyricOpenAdvActive;
    }

    public void setFullAppOpenAdPlatform(String fullAppOpenAdPlatform) {
        FullAppOpenAdPlatform = fullAppOpenAdPlatform;
    }

    public void setFullAppOpenAdvRunn(boolean fullAppOpenAdvRunn) {
        FullAppOpenAdvRunn = fullAppOpenAdvRunn;
    }

    /**
     * Setters come in flag-and-platform pairs, but nothing links them. Setting one leaves the
     * other at its previous value or its default.
     */
    public void setSocialExitAdvActive(boolean socialExitAdvActive) {
        SocialExitAdvActive = socialExitAdvActive;
    }

    public void setSocialExitSocialAdPlatform(String socialExitSocialAdPlatform) {
        SocialExitSocialAdPlatform = socialExitSocialAdPlatform;
    }

    public void setUseThemeAdPlatform(String useThemeAdPlatform) {
        UseThemeAdPlatform = useThemeAdPlatform;
    }

    public void setUseThemeAdvRunn(boolean useThemeAdvRunn) {
        UseThemeAdvRunn = useThemeAdvRunn;
    }

    public void setVideoCreatePrgNativeAdPlatform(String videoCreatePrgNativeAdPlatform) {
        VideoCreatePrgNativeAdPlatform = videoCreatePrgNativeAdPlatform;
    }

    public void setVideoCreatePrgNativeAdvActive(boolean videoCreatePrgNativeAdvActive) {
        VideoCreatePrgNativeAdvActive = videoCreatePrgNativeAdvActive;
    }

    public void setVideoCreationDoneAdPlatform(String videoCreationDoneAdPlatform) {
        VideoCreationDoneAdPlatform = videoCreationDoneAdPlatform;
    }

    public void setVideoCreationDoneAdvActive(boolean videoCreationDoneAdvActive) {
        VideoCreationDoneAdvActive = videoCreationDoneAdvActive;
    }

    public void setVideoToAudioAdPlatform(String videoToAudioAdPlatform) {
        VideoToAudioAdPlatform = videoToAudioAdPlatform;
    }

    public void setVideoToAudioAdvActive(boolean videoToAudioAdvActive) {
        VideoToAudioAdvActive = videoToAudioAdvActive;
    }

    public void setWatermarkAdPlatform(String watermarkAdPlatform) {
        WatermarkAdPlatform = watermarkAdPlatform;
    }

    /**
     * The watermark flag is named as an option rather than an ad, yet it sits beside
     * WatermarkAdPlatform like the other pairs.
     */
    public void setWatermarkOptionActive(boolean watermarkOptionActive) {
        WatermarkOptionActive = watermarkOptionActive;
    }

    /**
     * All ten flags default to false. The declaration order differs from the getter order, which
     * has no effect on behaviour.
     */
    private boolean VideoCreatePrgNativeAdvActive, AppLaunchAdvRunn, BannerAdvRunn, UseThemeAdvRunn, FullAppOpenAdvRunn,VideoCreationDoneAdvActive, EditorLyricOpenAdvActive, VideoToAudioAdvActive, WatermarkOptionActive, SocialExitAdvActive;
    /**
     * All ten platform names default to null until set.
     */
    private String VideoCreatePrgNativeAdPlatform, AppLaunchAdPlatform, BannerAdPlatform,FullAppOpenAdPlatform, UseThemeAdPlatform, VideoCreationDoneAdPlatform, EditorLyricOpenAdPlatform, VideoToAudioAdPlatform, WatermarkAdPlatform, SocialExitSocialAdPlatform;


}
