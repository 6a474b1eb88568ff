/*
 * Sets up ads, notifications, media tooling and remote configuration when the process starts, and
 * keeps app-wide state in static fields. onCreate initializes Mobile Ads and an AppOpenManager in
 * every process, then returns early in the :enginEditor process. In other processes it sets the
 * font, FFmpeg, network constants, Audience Network and OneSignal, and starts DataFetcher requests
 * with this class as listener. DataFetcher callbacks store the ad config, category list and tags,
 * and the ad config can trigger loading an app-launch interstitial. getNetConstants lazily fills
 * the network constants from native meta info when no ad key is set.
 */
package evrivex.particle.videostatus.musicselectior;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.onesignal.OneSignal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import broadcast.actions.BroadcastActions;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import evrivex.particle.videostatus.AndroidUnityBridge;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.onlineTheme.LodTransfar;
import evrivex.particle.videostatus.support.AdConfig;
import evrivex.particle.videostatus.support.AppOpenManager;
import evrivex.particle.videostatus.support.DataFetcher;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.support.model.AdPlacementMembers;
import evrivex.particle.videostatus.support.model.AppVersionInfo;
import evrivex.particle.videostatus.support.videosetting.MetaBeans;
import evrivex.particle.videostatus.support.videosetting.VideoConfig;
import evrivex.particle.videostatus.themecache.ThemeCacheStore;
import evrivex.particle.videostatus.ui.ToolbarStyler;
import evrivex.particle.videostatus.usernotification.mysignal.NotificationOpenHandler;

public class MyApplication extends MultiDexApplication implements DataFetcher.DataListener {
    public static MyApplication instance;

    /**
     * Falls back to initNetConstants when the constants object is missing or its ad key is null or
     * empty. Because onCreate puts a configured content server URL in the ad-key slot, a
     * configured server keeps this fallback from replacing those values.
     */
    public static NetConstants getNetConstants() {
        if (netConstants == null) {
            initNetConstants();
        } else {
            if (netConstants.getAdKey() == null || netConstants.getAdKey().isEmpty()) {
                initNetConstants();
            }
        }
        return netConstants;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * On API 28 and later the public Application.getProcessName is used. Older versions call a
     * hidden ActivityThread method by reflection: currentProcessName from API 18,
     * currentPackageName before that. Any reflection failure is rethrown unchecked, which aborts
     * onCreate.
     */
    private String getCurrentProcessName() {
        if (Build.VERSION.SDK_INT >= 28) return Application.getProcessName();
        try {
            Class<?> ActivityThread = Class.forName("android.app.ActivityThread");
            @SuppressLint("SoonBlockedPrivateApi") Method method = ActivityThread.getDeclaredMethod(Build.VERSION.SDK_INT >= 18 ? "currentProcessName" : "currentPackageName");
            return (String) method.invoke(null);
        } catch (ClassNotFoundException throwable) {
            throw new RuntimeException(throwable);
        } catch (NoSuchMethodException throwable) {
            throw new RuntimeException(throwable);
        } catch (IllegalAccessException throwable) {
            throw new RuntimeException(throwable);
        } catch (InvocationTargetException throwable) {
            throw new RuntimeException(throwable);
        }
    }

    public static String fontFileName = "Montserrat-Regular.ttf";
    public static String offlineJsonDir = "Offline_Json_Dir";

    private static void initNetConstants() {
        // Loads the NatRecapture native library on every call, before the meta info is read.
        System.loadLibrary("NatRecapture");
        VideoConfig videoConfig = new VideoConfig();
        MetaBeans metaBeans = videoConfig.getMetaInfo();
        try {
            netConstants = NetConstants.getInstance();
            netConstants.setServerUrl(metaBeans.mOne);
            netConstants.setSecret(metaBeans.mTwo);
            netConstants.setClientId(metaBeans.mThree);
            netConstants.setAppId(metaBeans.mFour);
            // The first four meta values are stored as read and also given to LodTransfar, which
            // decodes the bytes of the fifth to seventh into the ad key, policy URL and API URL.
            LodTransfar lo = new LodTransfar(metaBeans.mOne, metaBeans.mTwo, metaBeans.mThree, metaBeans.mFour);
            netConstants.setAdKey(lo.decode(metaBeans.mFive.getBytes()));
            netConstants.setPolicyUrl(lo.decode(metaBeans.mSix.getBytes()));
            netConstants.setApiUrl(lo.decode(metaBeans.mSeven.getBytes()));
            // The initialized flag is set only if every step above succeeded; a
            // NullInstanceException skips it and is only printed.
            LodTransfar.initialized = true;
        } catch (NetConstants.NullInstanceException e) {
            e.printStackTrace();
        }

    }

    /**
     * Holds a loaded interstitial that has not yet been shown; it is nulled once the ad is shown
     * or when loading fails.
     */
    public com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;

    private void loadInterstitialAd() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        String adUnitId = getResources().getString(R.string.interstitial_ad_unit_id);
        com.google.android.gms.ads.interstitial.InterstitialAd.load(MyApplication.this, adUnitId, adRequest,
                new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                        // Stored before the content callback is attached, so the field is set as
                        // soon as a load succeeds.
                        MyApplication.this.interstitialAd = interstitialAd;
                        LogUtil.logInfo("ADAD", "onAdLoaded");
                        interstitialAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError adError) {
                                // Called when fullscreen content failed to show.
                                super.onAdFailedToShowFullScreenContent(adError);
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                MyApplication.this.interstitialAd = null;
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                LogUtil.logDebug("TAG", "The ad was shown.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                LogUtil.logDebug("TAG", "The ad was dismissed.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull com.google.android.gms.ads.LoadAdError loadAdError) {
                        LogUtil.logInfo("ADAD", loadAdError.getMessage());
                        MyApplication.this.interstitialAd = null;
                    }
                });
    }

    private void showAppLaunchAd() {
        if (BroadcastActions.adsEnabled) {
            AdPlacementMembers placementMembers = adConfig.getPlacement();
            // Loads the launch interstitial only when the global ads flag is on and the config is
            // enabled. A placement must exist with its launch ad running, and the named platform
            // must be in the config's platform list and equal AdConfig.adProvider.
            if (adConfig.isEnabled() && placementMembers != null && placementMembers.isAppLaunchAdvRunn()) {
                String adPlatform = placementMembers.getAppLaunchAdPlatform();
                if (adPlatform != null && !adPlatform.isEmpty()) {
                    if (adConfig.getPlatforms().contains(AdConfig.adProvider) && adPlatform.equals(AdConfig.adProvider)) {
                        // 1 means a launch ad load was started and -1 means none will be; a null
                        // or empty platform leaves the state unchanged.
                        launchAdState = 1;
                        loadInterstitialAd();
                    } else {
                        launchAdState = -1;
                    }
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate runs any code from secondary dex files.
        MultiDex.install(this);
    }

    /**
     * Starts at -1, so without an ad config no launch ad is reported.
     */
    public int launchAdState = -1;
    public static boolean downloadInProgress;
    public String countryName;

    public static boolean adsEnabled;
    public static boolean launchAdEnabled;
    public static boolean interstitialEnabled;

    AdConfig adConfig;
    ArrayList<String> mCateList;

    @Override
    public void onCreate() {
        super.onCreate();
        // Mobile Ads and the AppOpenManager are started before the process check, so they also run
        // in the editor process.
        MobileAds.initialize(MyApplication.this, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
            }
        });
        AppOpenManager appOpenManager = new AppOpenManager(this);
        String processName = getCurrentProcessName();
        LogUtil.logDebug("PNPN", "MyPrgName = " + processName);
        // In the process named package plus :enginEditor everything below is skipped. This class
        // then leaves instance, ffmpeg and netConstants unset there, and no config fetches start.
        if (processName != null && !processName.isEmpty() && processName.equals(getPackageName() + ":enginEditor")) {
            LogUtil.logDebug("PNPN", "I am Returning");
            return;
        }
        initPlaceholder();
        ToolbarStyler.overrideFont(MyApplication.this, "MONOSPACE", "fonts/" + fontFileName);
        // instance is set only after the process check; getInstance and initSessionKey depend on
        // it.
        instance = this;
        ffmpeg = FFmpeg.getInstance(getApplicationContext());

        categoryNames = new ArrayList<>();
        appVersion = "1.9";
        try {
            netConstants = NetConstants.getInstance();
            // A configured content server (system property, else string resource) replaces the
            // native settings: base URL, local client id/secret and local theme key material.
            String serverSetting = System.getProperty("content_server_url", "");
            // The system property wins; the string resource is read only when the property is
            // absent or empty.
            if (serverSetting.isEmpty()) serverSetting = getString(R.string.content_server_url);
            if (!serverSetting.isEmpty()) {
                // A trailing slash is added when missing, so host/api becomes host/api/ while
                // host/api/ stays as it is.
                netConstants.setAdKey(serverSetting.endsWith("/") ? serverSetting : serverSetting + "/");
                netConstants.setClientId(getString(R.string.content_client_id));
                netConstants.setSecret(getString(R.string.content_client_secret));
                netConstants.setServerUrl(getString(R.string.content_theme_key));
                netConstants.setApiUrl(getString(R.string.content_theme_iv));
                netConstants.setPolicyUrl(getString(R.string.content_theme_salt));
                netConstants.setAppId(getString(R.string.content_theme_algorithm));
            }
        } catch (NetConstants.NullInstanceException e) {
            e.printStackTrace();
        }
        // Audience Network, OneSignal and the config fetches start only after the constants block
        // above.
        AudienceNetworkInitializer.initAudienceNetwork(this);
        initOneSignal();
        initSetupLoader();
    }

    private void initSetupLoader() {
        DataFetcher configFetcher = new DataFetcher();
        // The listener is set before any fetch, so callbacks from all four requests reach this
        // class.
        configFetcher.setListener(this);
        configFetcher.fetchLatestApp();
        configFetcher.fetchAdConfig();
        configFetcher.fetchThemeList();
        configFetcher.fetchShareTags();
    }

    @Override
    public void onAdConfigLoaded(AdConfig adConfig) {
        this.adConfig = adConfig;
        // The launch ad is tried only while the splash is still open; a config that arrives after
        // the splash closes is stored but shows nothing.
        if (!AndroidUnityBridge.splashClosed) {
            showAppLaunchAd();
        }
    }

    @Override
    public void onThemesLoaded(ArrayList<String> cateList) {
        // A null list keeps the previous categories; each received entry is logged with its index.
        if (cateList != null) {
            for (int i = 0; i < cateList.size(); i++) {
                LogUtil.logDebug("SFSF", "mCateList(" + i + ") = " + cateList.get(i));
            }
            mCateList = cateList;
        }
    }

    @Override
    public void onLatestAppLoaded(AppVersionInfo appVersionInfo) {

    }

    public static String lastAudioPath;

    /**
     * Passes the static lastAudioPath to AudioTypeModifier.modifyAudioType, so that path must be
     * set before this is called.
     */
    public void generateLastAudio2() {
        LogUtil.logDebug("RRR", "generateLastAudio() called");
        AudioTypeModifier.modifyAudioType(lastAudioPath);
    }

    public static String baseDirectory;
    public static String cacheDirectory;
    public static ArrayList<String> categoryNames;
    public static String appVersion;
    public static FFmpeg ffmpeg;
    public static NetConstants netConstants;
    public static String downloadWaitMessage;
    public static boolean firstLaunch = true;
    public static String sessionKey;

    /* Current app screen type */
    public enum ScreenType {MAIN_MENU_SCREEN, THEME_LIST_SCREEN, LIKED_THEME_SCREEN}

    public static boolean debugMode = false;
    public static ScreenType currentScreen = ScreenType.MAIN_MENU_SCREEN;

    /**
     * Reads the liked theme ids through ThemeCacheStore with the application instance, so onCreate
     * must already have set instance.
     */
    public static void initSessionKey() {
        ThemeCacheStore cacheStore = new ThemeCacheStore();
        sessionKey = cacheStore.likedThemeIdsString(MyApplication.getInstance());
    }

    private void initOneSignal() {
        // Logs verbosely to logcat with no visual alerts; the open handler is registered before
        // initWithContext, and the app id is set after it.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        OneSignal.setNotificationOpenedHandler(new NotificationOpenHandler(this));
        OneSignal.initWithContext(this);
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    private void initPlaceholder() {
    }

    public ArrayList<String> getCategoryList() {
        return mCateList;
    }

    @Override
    public void onTagsLoaded(String tags) {
        // The tags string delivered by the fetcher is stored as countryName.
        countryName = tags;
    }
}
