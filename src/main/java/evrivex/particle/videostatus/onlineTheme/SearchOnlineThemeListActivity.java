/*
 * Lists video themes from a search endpoint or from a locally cached JSON list, filters them as
 * the user types, and then downloads or plays the theme that was tapped. onCreate reads the
 * excluded category from the intent, sets up ads and binds views, then calls setupThemeList.
 * setupThemeList either fetches the list through Retrofit or loads the cached copy. A tap goes
 * through onThemeClicked to playTheme, possibly after an interstitial, or to startThemeDownload,
 * which fills OnThemeDownTaskManager's queue. Local broadcasts then drive the progress, completion
 * and failure handlers, which update the row views and the download dialog. The adapter's full
 * list and its filtered list are kept in step by hand, and downloadIndex, downloadTotal and
 * isDownloading are shared between the queue starter and the receiver.
 */
package evrivex.particle.videostatus.onlineTheme;

import android.content.ActivityNotFoundException;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import broadcast.actions.BroadcastActions;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import evrivex.particle.network.AccessoriDataService;
import evrivex.particle.network.NetworkUtils;
import evrivex.particle.network.RetrofitClient;
import evrivex.particle.network.requestRoot.BaseRequestPera;
import evrivex.particle.network.videoTheme.ThemeContentMember;
import evrivex.particle.network.videoTheme.ThemeDataModel;
import evrivex.particle.network.videoTheme.ThemeDataWithStatus;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.download.StoragePaths;
import evrivex.particle.videostatus.gallery.PicturesFragment;
import evrivex.particle.videostatus.mainmenuscreen.MainMenuActivity;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import evrivex.particle.videostatus.onlineTheme.encBeans.ThemeSetting;
import evrivex.particle.videostatus.onlineTheme.previewBeans.PreviewSetting;
import evrivex.particle.videostatus.support.AdConfig;
import evrivex.particle.videostatus.support.AdSettingsActivity;
import evrivex.particle.videostatus.support.NativeAdHolder;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.support.UpdateDialog;
import evrivex.particle.videostatus.support.model.AdPlacementMembers;
import evrivex.particle.videostatus.themecache.ThemeCacheStore;
import evrivex.particle.videostatus.ui.view.DonutProgress;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own permission callback, swipe-refresh listener and adapter click listener.
 * The static isActive flag is set true in onCreate and false in finish. The Retrofit callbacks and
 * setupThemeList return early once it is false, so work that arrives after finishing does not
 * touch the views.
 */
public class SearchOnlineThemeListActivity extends AdSettingsActivity implements EasyPermissions.PermissionCallbacks, SwipeRefreshLayout.OnRefreshListener, ThemeAdapter.ThemeClickListener {

    /**
     * hasStoragePermission checks this array, while requestStoragePermission builds its own copy
     * of the same two permissions, so both lists must be changed together.
     */
    private static final String[] STORAGE_PERMISSIONS = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Assigned this instance in onCreate; nothing in this class resets it.
     */
    static SearchOnlineThemeListActivity activeInstance;
    public static boolean isActive = false;

    RecyclerView themeRecyclerView;
    TextView noInternetText;
    AccessoriDataService accessoriService;
    NetConstants netConstants;
    View loadingView;
    ImageView backButton;

    ThemeAdapter themeAdapter;
    ThemeFileStore themeCacheStore;

    /**
     * Cache key for the theme list JSON. As initialised, the online and offline names are equal,
     * so the choice made on NetConstants.enabled below resolves to the same file either way.
     */
    private String onlineCatName = "SearchVideoThemesList";

    String offlineCatName = "SearchVideoThemesList";

    /**
     * Category id whose themes are removed from the list. onCreate replaces it with the "betajb"
     * int extra turned into a string, so with no extra it becomes "-1" and every theme whose cid
     * is "-1" is hidden.
     */
    String excludedCatId = "-1";
    /**
     * Set false by DOWNLOAD_STARTED and true by the first DOWNLOAD_COMPLETE that follows it. A
     * second COMPLETE broadcast for the same task is therefore ignored until the next task starts.
     */
    public boolean isDownloading = false;

    private AdView bannerAd;

    /**
     * Guard so loadAdSettings and onConfigLoaded together create at most one banner.
     */
    private boolean bannerLoaded = false;

    public InterstitialAd interstitialAd;
    /**
     * Guard so the interstitial placement is evaluated, and an ad requested, only once per
     * activity.
     */
    private boolean interstitialChecked = false;

    /**
     * Becomes 1 only when loadInterstitialIfNeeded finds the placement enabled and the provider
     * matching. Any other value makes showInterstitialThenPlay play the theme straight away.
     */
    public int adMode = -1;
    /**
     * Theme to play when the interstitial is dismissed or fails to show; showInterstitialThenPlay
     * stores it before showing the ad.
     */
    ThemeDataModel pendingTheme;
    ThemeCacheStore likeManager = new ThemeCacheStore();

    /**
     * downloadIndex is the 1-based position of the task now downloading, and downloadTotal is the
     * queue length when the download started. updateDownloadProgress combines the two into one
     * overall percentage.
     */
    private int downloadIndex = 1, downloadTotal;
    int downloadPercent = 0;
    /**
     * Kept so finish can cancel a search request that is still in flight.
     */
    Call<ThemeDataWithStatus> searchCall;
    GridLayoutManager gridLayoutManager;
    private BroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager broadcastManager;
    private FrameLayout adContainer;
    AlertDialog downloadDialog;
    AlertDialog updateDialog;
    AdLoader nativeAdLoader;
    /**
     * Filled by NativeAdLoader; createDownloadDialog binds only the first entry.
     */
    private List<NativeAdHolder> nativeAds = new ArrayList<>();
    /**
     * Theme shown in the open download dialog. dismissDownloadDialog sets it back to null, which
     * the preview button checks before playing.
     */
    ThemeDataModel selectedTheme;
    /**
     * Set in onPermissionsDenied so onResume stops requesting storage access after a refusal.
     */
    private boolean storagePermissionDenied = false;

    private SearchView searchView;

    /**
     * Reaches SearchView's private mCloseButton and mVoiceButton fields by reflection so their
     * icons can be swapped. If a platform build names these fields differently, the
     * NoSuchFieldException is logged and the default icons stay.
     */
    private void customizeSearchIcons() {
        try {
            Field mCloseButtonField = SearchView.class.getDeclaredField("mCloseButton");
            mCloseButtonField.setAccessible(true);
            ImageView closeButton = (ImageView) mCloseButtonField.get(searchView);
            closeButton.setImageResource(R.drawable.ic_action_cancel_search);

            Field mVoiceButtonField = SearchView.class.getDeclaredField("mVoiceButton");
            mVoiceButtonField.setAccessible(true);
            ImageView voiceButton = (ImageView) mVoiceButtonField.get(searchView);
            voiceButton.setImageResource(R.drawable.ic_action_search_music);

        } catch (NoSuchFieldException e) {
            LogUtil.logErrorWithException("SearchView", e.getMessage(), e);
        } catch (IllegalAccessException e) {
            LogUtil.logErrorWithException("SearchView", e.getMessage(), e);
        }
    }

    private void setSearchTextColor() {
        Context context = searchView.getContext();
        // The text field's id is looked up by name at runtime because android:id/search_src_text
        // is not exposed as a public constant.
        int textViewId = context.getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText searchTextView = searchView.findViewById(textViewId);
        searchTextView.setTextColor(getResources().getColor(android.R.color.white));
    }

    /**
     * Finds the search field, styles its hint, text and icons, and routes every query change into
     * the adapter's filter. It must run after setContentView because it looks views up by id.
     */
    private void setupSearchView() {
        searchView = findViewById(R.id.sv_music_search_onl);
        searchView.setQueryHint(Html.fromHtml("<font color = #a5a5a5>Search video...</font>"));
        setSearchTextColor();
        customizeSearchIcons();
        styleSearchIcon();

        // Expanding the action view and turning off iconified mode keeps the text field open
        // instead of collapsed to a magnifier icon.
        searchView.onActionViewExpanded();
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Both submit and each keystroke run the adapter's Filter. The null check covers the
            // window before setupThemeList has built an adapter. Returning false leaves the rest
            // of the event to SearchView's default handling.
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (themeAdapter != null) {
                    themeAdapter.getFilter().filter(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (themeAdapter != null) {
                    themeAdapter.getFilter().filter(newText);
                }
                return false;
            }
        });
    }
    
    /**
     * Switches an open download dialog to its finished state: progress at 100, the post-download
     * action panel visible and the cancel button gone. Nothing happens if the dialog was
     * dismissed.
     */
    private void showDownloadComplete() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            TextView txt_msg = downloadDialog.findViewById(R.id.download_msg);
            txt_msg.setText("Download Completed");
            SeekBar seekBar = downloadDialog.findViewById(R.id.theme_progress_bar);
            seekBar.setProgress(100);
            View action_panel = downloadDialog.findViewById(R.id.ll_download_comp_action);
            action_panel.setVisibility(View.VISIBLE);
            downloadDialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        }
    }

    /**
     * Turns one task's percentage into overall progress across the queue. For example, with
     * downloadTotal 4, downloadIndex 3 and prgNum 50: (3-1)*100+50 = 250, then 250*100/400 = 62,
     * since integer division drops the fraction.
     */
    private void updateDownloadProgress(int prgNum) {
        downloadPercent = ((downloadIndex - 1) * 100) + prgNum;
        LogUtil.logDebug("PRPR","1My #prg = " + prgNum);
        // When downloadTotal is 0 the raw sum is kept, which avoids dividing by zero.
        if (downloadTotal != 0) downloadPercent = (downloadPercent * 100) / (downloadTotal * 100);
        LogUtil.logDebug("KKK","2My #kk = " + downloadPercent);
        // The seek bar is only updated while the dialog is showing; progress from a dismissed
        // dialog is still computed but not displayed.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            SeekBar seekBar = downloadDialog.findViewById(R.id.theme_progress_bar);
            seekBar.setProgress(downloadPercent);
        }
    }

    /**
     * bindViews must run first, because setupRetryButton starts the list load and reads
     * noInternetText and themeRecyclerView. The receiver is registered last, after the list and
     * store exist for the handlers to update.
     */
    private void initComponents() {
        setupRetryButton();
        setBackAction();

        registerDownloadReceiver();
    }

    /**
     * Calls each directory getter once and throws away the returned paths. Whatever side effect
     * those getters have therefore takes place before startThemeDownload queues member files. No
     * file is deleted here.
     */
    private void clearAppCaches() {
        StoragePaths.getImageDir();
        StoragePaths.getAudioDir();
        StoragePaths.getVideoDir();
        StoragePaths.getEffectDir();
        StoragePaths.getZipDir();
        StoragePaths.getFontDir();
        StoragePaths.getThemeDir();
        StorageUtils.getOnlineAudioDir();
        StoragePaths.getCacheDir();
        StoragePaths.getTempDir();
        StoragePaths.getFrameDir();
    }

    /**
     * Works out the adaptive banner width in dp. For example, a 1080 px wide container at density
     * 2.75 gives (int)(1080/2.75) = 392 dp, which is passed to the anchored adaptive size for the
     * current orientation.
     */
    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;

        // Determine the ad width (divided by density to get width in DP)
        float adWidthPixels = adContainer.getWidth();
        // A width of zero means the container has not been laid out yet, so the full screen width
        // is used instead.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Also clears selectedTheme, so later dialog callbacks see no theme selected.
     */
    private void dismissDownloadDialog() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        selectedTheme = null;
    }

    /**
     * Runs once per activity. The actual creation is posted to the container so that it happens
     * after layout, when buildAdSize can read a real container width.
     */
    private void loadBannerAd() {
        if (bannerLoaded) return;
        bannerLoaded = true;
        adContainer = findViewById(R.id.ad_view_container);
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                showBannerAd();
            }
        });
    }

    /**
     * Replaces anything already in the container with a fresh AdView, sizes it adaptively and
     * starts an asynchronous load.
     */
    private void showBannerAd() {
        // Create a new ad view.
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.banner_ad_unit_id));

        // Replace ad container with new ad view.
        adContainer.removeAllViews();
        adContainer.addView(bannerAd);

        // Calculate the adaptive ad size.
        AdSize adSize = buildAdSize();

        // Start loading the ad in the background.
        bannerAd.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        bannerAd.loadAd(adRequest);
    }

    /**
     * Requests one interstitial. Its callbacks tie showing the ad to playing pendingTheme, so the
     * theme plays whether the ad is dismissed or fails to show.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest =
                new AdRequest.Builder().build();
        InterstitialAd.load(this, getResources().getString(R.string.interstitial_ad_unit_id),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        // The interstitialAd reference will be null until
                        // an ad is loaded.
                        interstitialAd = ad;
                        LogUtil.logInfo("ADAD", "onAdLoaded");
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                // Called when fullscreen content failed to show.
                                super.onAdFailedToShowFullScreenContent(adError);
                                // A failed show still plays the chosen theme, so the tap is not
                                // lost.
                                interstitialAd = null;
                                if (pendingTheme != null) {
                                    playTheme(pendingTheme);
                                }
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                super.onAdShowedFullScreenContent();
                                // The reference is dropped once shown so the same ad is not shown
                                // twice. No new ad is requested here, so later taps play directly.
                                interstitialAd = null;
                                LogUtil.logDebug("TAG", "The ad was shown.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                super.onAdDismissedFullScreenContent();
                                LogUtil.logDebug("TAG", "The ad was dismissed.");
                                // After dismissal, playback continues with the theme that was
                                // tapped before the ad appeared.
                                if (pendingTheme != null) {
                                    playTheme(pendingTheme);
                                }
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        LogUtil.logInfo("ADAD", loadAdError.getMessage());
                        // With the reference null, showInterstitialThenPlay falls back to direct
                        // playback.
                        interstitialAd = null;
                    }
                });
    }

    /**
     * Shared error state for a failed or non-successful search response: it hides the spinner and
     * the grid, shows a toast, and makes the retry text visible.
     */
    private void showLoadError() {
        loadingView.setVisibility(View.GONE);
        Toast.makeText(themeRecyclerView.getContext(), "Something went wrong...Please try later!",
                Toast.LENGTH_SHORT).show();
        noInternetText.setVisibility(View.VISIBLE);
        noInternetText.setText("Something went wrong...\nPlease try later!");
        themeRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Chooses what a tap does from the filtered list, in priority order: the version gate, then
     * playing a ready theme, then a wait message while any download runs, then a new download if
     * the network is reachable.
     */
    public void onThemeClicked(int itmNum) {
        if (themeAdapter.getFilteredThemes().get(itmNum) instanceof ThemeDataModel) {
            ThemeDataModel item = (ThemeDataModel) themeAdapter.getFilteredThemes().get(itmNum);
            float appVersion = Float.parseFloat(MyApplication.appVersion);
            // Only the theme's required version is compared, against a fixed 1.9. A theme marked
            // "2.0" opens the update dialog, while "1.5" continues to the checks below. A version
            // string that is not numeric makes Float.parseFloat throw.
            float itemVersion = Float.parseFloat(item.getApp_version_name());
            float needVersion = Float.parseFloat("1.9");
            if (needVersion < itemVersion) {
                showUpdateDialog(null);
            } else if (item.isReadyToUse()) {
                showInterstitialThenPlay(item);
            } else if (MyApplication.downloadInProgress) {
                Toast.makeText(themeRecyclerView.getContext(), MyApplication.downloadWaitMessage, Toast.LENGTH_LONG).show();
            } else if (NetworkUtils.checkConnectivity2(themeRecyclerView.getContext(), true)) {
                startThemeDownload(item);
            }
        }
    }

    /**
     * Cancelling the search call and clearing isActive before finishing means a late Retrofit
     * callback returns early instead of touching this activity's views.
     */
    @Override
    public void finish() {
        if (searchCall != null) {
            searchCall.cancel();
        }
        isActive = false;
        super.finish();
    }

    /**
     * Adapter clicks are re-posted to the UI thread because onThemeClicked changes views and may
     * show dialogs.
     */
    public void postThemeClicked(final int itmNum) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onThemeClicked(itmNum);
            }
        });
    }

    public void bindViews() {
        noInternetText = findViewById(R.id.tv_no_internet);
        themeRecyclerView = findViewById(R.id.category_rv);
        loadingView = findViewById(R.id.my_loading);
        backButton = findViewById(R.id.iv_back);
        setupSearchView();

        // Removes the focus given to the field by onActionViewExpanded, so the screen does not
        // open with the search field focused.
        searchView.clearFocus();
    }

    public boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(this, STORAGE_PERMISSIONS);
    }

    /**
     * Creates the cache store and reads the network constants before loadThemes, because both the
     * fetch and the cache lookup use them. The first load starts immediately.
     */
    public void setupRetryButton() {
        themeCacheStore = new ThemeFileStore();
        netConstants = MyApplication.getNetConstants();

        loadThemes(false);

        // Tapping the error text acts as a retry: it restores the spinner and grid and runs the
        // same non-swipe load again.
        noInternetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternetText.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                themeRecyclerView.setVisibility(View.VISIBLE);
                loadThemes(false);
            }
        });
    }

    /**
     * Shows the grid when the filtered list has items; otherwise it only hides the spinner,
     * leaving whatever message is already visible.
     */
    public void updateEmptyState() {
        if (themeAdapter.getFilteredThemes().size() > 0) {
            showThemeList();
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * EasyPermissions calls this method again when request code 123 is granted. The request code
     * in the call below must stay equal to the annotation's value for that to happen.
     */
    @AfterPermissionGranted(123)
    public void requestStoragePermission() {
        String[] perms = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_sdcard), 123, perms);
        }
    }

    /**
     * Starts ad loading only when ads are globally enabled and the ad configuration has been
     * initialised; otherwise onConfigLoaded may do the same work later.
     */
    void loadAdSettings() {
        if ((BroadcastActions.adsEnabled && AdConfig.initialized)) {
            AdConfig adConfig = MyApplication.getInstance().getAdConfig();
            if (adConfig != null && adConfig.isEnabled()) {
                //Native
                if (adConfig.getPlatforms().contains(AdConfig.adProvider)) {
                    // Banner and native ads load only when the configured platforms include the
                    // current provider. The interstitial check below runs either way and applies
                    // its own provider test.
                    loadBannerAd();
                    new NativeAdLoader(this).start();
                }
                // Interstitial
                loadInterstitialIfNeeded(adConfig);
            }
        }
    }

    /**
     * Thread that builds a native AdLoader for a single ad. Loaded ads are appended to the outer
     * nativeAds list for the download dialog to use.
     */
    class NativeAdLoader extends Thread {
        Context context;

        NativeAdLoader(Context context) {
            this.context = context;
        }

        void loadNativeAd() {
            AdLoader.Builder builder = new AdLoader.Builder(context, context.getResources().getString(R.string.ads_native_uid));
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                    boolean activityDestroyed = false;
                    // The context is assumed to be this activity; the cast is needed for the
                    // lifecycle checks below.
                    Activity act = (Activity) context;
                    // If this callback occurs after the activity is destroyed, you must call
                    // destroy and return or you may get a memory leak.
                    if (Build.VERSION.SDK_INT >= 17) {
                        // isDestroyed only exists from API 17, so on older devices the check
                        // relies on isFinishing and isChangingConfigurations alone.
                        activityDestroyed = act.isDestroyed();
                    }
                    // An ad that arrives after the activity is gone or being recreated is
                    // destroyed immediately instead of being stored.
                    if (activityDestroyed || act.isFinishing() || act.isChangingConfigurations()) {
                        nativeAd.destroy();
                        return;
                    }
                    NativeAdHolder adHolder = new NativeAdHolder();
                    adHolder.setNativeAd(nativeAd);
                    nativeAds.add(adHolder);
                    // nativeAdLoader is the outer field assigned below; isLoading turns false once
                    // the requested batch has finished.
                    if (!nativeAdLoader.isLoading()) {
                        LogUtil.logDebug("AAADDD", "setMyAds() Called from onUnifiedNativeAdLoaded()");
                        refreshAdView();
                    }
                }
            });

            // A failed load is only logged; refreshAdView runs once the loader has stopped
            // loading.
            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    String error =
                            String.format(
                                    "domain: %s, code: %d, message: %s",
                                    loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                    LogUtil.logDebug("NAD", "error = " + error);
                    LogUtil.logError("NAD", "The previous native ad failed to load. Attempting to"
                            + " load another.");
                    if (nativeAdLoader != null) {
                        if (!nativeAdLoader.isLoading()) {
                            LogUtil.logDebug("AAADDD", "setMyAds() Called from onAdFailedToLoad()");
                            refreshAdView();
                        }
                    }
                }
            };
            builder.withAdListener(adListener);
            com.google.android.gms.ads.formats.NativeAdOptions.Builder nativeAdOptions = new com.google.android.gms.ads.formats.NativeAdOptions.Builder();
            nativeAdOptions.setMediaAspectRatio(4);
            builder.withNativeAdOptions(nativeAdOptions.build());
            nativeAdLoader = builder.build();
            // Requests exactly one ad with a default request; the result reaches the listeners
            // above.
            nativeAdLoader.loadAds(new AdRequest.Builder().build(), 1);
        }

        void refreshAdView() {
            if (context != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }

        @Override
        public void run() {
            super.run();
            loadNativeAd();
        }
    }

    /**
     * Sets a gradient window background and transparent status and navigation bars. It must run
     * before the content view is set, and it does nothing below Lollipop.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setupWindowStyle(Activity act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = act.getWindow();

            Drawable background = act.getResources().getDrawable(R.drawable.app_main_gradiant);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(act.getResources().getColor(android.R.color.transparent));
            w.setNavigationBarColor(act.getResources().getColor(android.R.color.transparent));
            w.setBackgroundDrawable(background);
        }
    }

    /**
     * Fills the adapter from the cached JSON list for the current category name, then drops themes
     * from the excluded category and updates the empty state. A missing or empty cache only hides
     * the spinner.
     */
    public void loadOfflineThemes() {
        LogUtil.logDebug("CCC", "setOfflineThemeGui() called");

        String findCatName;
        if (NetConstants.enabled) {
            findCatName = onlineCatName;
        } else {
            findCatName = offlineCatName;
        }

        LogUtil.logDebug("CCC", "FindCatName = " + findCatName);

        String local_json = themeCacheStore.loadThemeJson(themeRecyclerView.getContext(), findCatName);
        LogUtil.logDebug("JSON", "local_json = " + local_json);

        if (local_json != null && !local_json.equals("")) {
            // Parsed items go into the adapter first, because the filter loop below reads them
            // back from getThemes.
            ArrayList<ThemeDataModel> cachedData = themeCacheStore.parseThemeList(local_json);
            themeAdapter.setThemes(cachedData);

            LogUtil.logDebug("GGG", "Load Offlone Data");
            ArrayList<ThemeDataModel> thData = new ArrayList<>();
            for (int itm = 0; itm < themeAdapter.getThemes().size(); itm++) {
                LogUtil.logDebug("GGG", "Set Online Music data");
                LogUtil.logDebug("GGG", "Item Cat Id = " + themeAdapter.getThemes().get(itm).getCid());

                // Themes whose cid equals excludedCatId are skipped; every other theme is copied
                // in its original order.
                if (themeAdapter.getThemes().get(itm).getCid().equals(excludedCatId)) {

                } else {
                    thData.add(themeAdapter.getThemes().get(itm));
                }
            }

            // The list is cleared before the filtered copy is set. If every theme was excluded,
            // setThemes is skipped and the adapter stays empty. For example, three cached themes
            // all with cid "-1" under the default exclusion leave nothing to show.
            themeAdapter.getThemes().clear();
            if (thData.size() > 0) {
                themeAdapter.setThemes(thData);
            }

            updateEmptyState();
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * AppState.reset clears the shared editing state before leaving. finish also cancels any
     * search call that is still running.
     */
    @Override
    public void onBackPressed() {
        AppState.reset();
        finish();
        super.onBackPressed();
    }

    /**
     * The order matters: the window style comes before setContentView, the intent and network
     * constants are read before views are bound, and initComponents, which starts the list load,
     * runs last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindowStyle(this);
        setContentView(R.layout.activity_theme_search);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        isActive = true;

        // The SDK is initialised with an empty completion listener, so nothing here waits for it
        // before requesting ads.
        MobileAds.initialize(
                this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });

        activeInstance = this;
        this.netConstants = MyApplication.getNetConstants();
        // The extra arrives as an int and is stored as a string because theme cids are compared as
        // strings. A missing extra gives "-1".
        this.excludedCatId = "" + getIntent().getIntExtra("betajb", -1);

        // Runs before bindViews; loadBannerAd only needs the content view that was already set.
        loadAdSettings();

        bindViews();
        initComponents();
    }

    @Override
    protected void onDestroy() {
        // Destroys the banner and unregisters the download receiver so no broadcast reaches this
        // activity after it is destroyed.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (bannerAd != null) {
            // Pauses the banner while the activity is in the background; onResume resumes it.
            bannerAd.pause();
        }
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // A swipe reloads without reading the cache again when the network is unavailable; see
        // setupThemeList.
        loadThemes(true);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result to EasyPermissions lets it call onPermissionsGranted or
        // onPermissionsDenied and re-run the method annotated for the request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
        // Asks again on every resume while storage access is missing, until it is denied.
        if (!hasStoragePermission() && !storagePermissionDenied) {
            requestStoragePermission();
        }
    }


    /**
     * Shows the spinner and sends the search request asynchronously. The response is handed to
     * handleThemeResponse; failures and error codes lead to showLoadError.
     */
    public void fetchSearchThemes() {
        loadingView.setVisibility(View.VISIBLE);

        // The Retrofit client is built from netConstants.getAdKey() on every call, and the request
        // body carries the client id and secret.
        accessoriService = RetrofitClient.provideRetrofit(netConstants.getAdKey())
                .create(AccessoriDataService.class);
        BaseRequestPera peraObject = new BaseRequestPera(netConstants.getClientId(), netConstants.getSecret());

        searchCall = accessoriService.getSearchVidThemeItemData(peraObject);

        if (searchCall != null) {
            searchCall.enqueue(new Callback<ThemeDataWithStatus>() {
                @Override
                public void onFailure(Call<ThemeDataWithStatus> call, Throwable t) {
                    LogUtil.logDebug("RRR", "onFailure Msg = " + t.getMessage());
                    LogUtil.logDebug("RRR", "onFailure Cause = " + t.getCause());
                    LogUtil.logDebug("RRR", "call.isCanceled = " + call.isCanceled());
                    // Responses that arrive after finish are ignored, as are failures caused by
                    // the cancel in finish, so neither shows an error on a closed screen.
                    if (!isActive) return;
                    if (call.isCanceled()) {
                        return;
                    }
                    showLoadError();
                }

                @Override
                public void onResponse(Call<ThemeDataWithStatus> call, Response<ThemeDataWithStatus> apiResponse) {
                    if (!isActive) return;
                    LogUtil.logDebug("RRR", "Row Body = " + apiResponse.raw().toString());
                    // Only a 2xx response reaches handleThemeResponse. Any other status code shows
                    // the same error view as a network failure.
                    if (apiResponse.isSuccessful()) {
                        handleThemeResponse(apiResponse.body());
                        loadingView.setVisibility(View.GONE);
                    } else {
                        showLoadError();
                    }
                }
            });
        }
    }

    /**
     * Replaces the magnifier icon, found through its platform id, and zeroes its start margin. The
     * cast assumes the icon sits in a LinearLayout.
     */
    public void styleSearchIcon() {
        int icon_id = getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView imgSearch = searchView.findViewById(icon_id);
        imgSearch.setImageResource(R.drawable.ic_action_search_music);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) imgSearch.getLayoutParams();
        param.setMarginStart(0);
        imgSearch.setLayoutParams(param);
    }

    /**
     * Works out for each theme whether all its files are already on disk and marks it ready to
     * use, then attaches the adapter to a two-column grid. The member list built here is what
     * startThemeDownload later queues.
     */
    public void showThemeList() {
        noInternetText.setVisibility(View.GONE);
        themeRecyclerView.setVisibility(View.VISIBLE);

        String appRootDir = StorageUtils.getAppDir() + File.separator;

        for (int thmItemCounter = 0; thmItemCounter < themeAdapter.getThemes().size(); thmItemCounter++) {
            ThemeDataModel oData = themeAdapter.getThemes().get(thmItemCounter);
            String dataPath = oData.getContent_data();

            LogUtil.logDebug("INFO", "DataFile = " + dataPath);
            // The details file is named after the last path segment of content_data; for example,
            // "themes/abc.dat" maps to "abc.dat" inside the theme details folder.
            File MyThumbDataFile = new File(themeCacheStore.getVidThemeDetailsPath(this,
                    dataPath.substring(dataPath.lastIndexOf("/") + 1)));

            String ContentList = oData.getTheme_content();

            String MyFileCheckString = "";
            if (!ContentList.equals("") && !ContentList.isEmpty()) {
                String MyTmpList = oData.getTheme_content();
                ArrayList<String> AllMemList = new ArrayList<>();
                // theme_content holds members in angle brackets. For example, "<a:1><b:2>" yields
                // "a:1" and then "b:2", because each pass takes the text between the first '<' and
                // the first '>' and cuts the string after that '>'.
                while (MyTmpList.indexOf("<") >= 0 && MyTmpList.indexOf(">") > MyTmpList.indexOf("<")) {
                    AllMemList.add(MyTmpList.substring(MyTmpList.indexOf("<") + 1, MyTmpList.indexOf(">")));
                    MyTmpList = MyTmpList.substring(MyTmpList.indexOf(">") + 1);
                    if (MyTmpList.equals("")) break;
                }

                LogUtil.logDebug("INFO", "All Mem Size = " + AllMemList.size());

                ArrayList<ThemeContentMember> AllMembers = new ArrayList<>();

                for (int i = 0; i < AllMemList.size(); i++) {
                    LogUtil.logDebug("INFO", "[" + i + "] = >>" + AllMemList.get(i) + "<<\n");
                    String MyCurPath = AllMemList.get(i);

                    // FolderKey and FolderName are read as parallel arrays, so the tag at ordinal
                    // zc is replaced by the folder name at the same ordinal. Only the first
                    // matching tag in a member is replaced.
                    ThemeFolders.FolderKey[] PathTags = ThemeFolders.FolderKey.values();
                    ThemeFolders.FolderName[] PathValues = ThemeFolders.FolderName.values();

                    for (int zc = 0; zc < PathTags.length; zc++) {
                        if (MyCurPath.contains(PathTags[zc].toString())) {
                            MyCurPath = MyCurPath.replace(PathTags[zc].toString(), appRootDir + PathValues[zc]);
                            break;
                        }
                    }

                    LogUtil.logDebug("DWDW", "MkString Path = " + MyCurPath);

                    // The rewritten member text is split on ':' and the pieces are passed to
                    // ThemeContentMember, which provides the member's path and size.
                    ThemeContentMember tcm = new ThemeContentMember(
                            MyCurPath.split(":")
                    );

                    File memberPathFile = new File(tcm.getMemberPath());

                    // Each member adds "1" when its file exists with exactly the expected length
                    // and "0" otherwise. For example, three members with the second missing give
                    // "101".
                    if (memberPathFile.exists() && memberPathFile.length() == tcm.getMemberSize()) {
                        MyFileCheckString += "1";
                    } else {
                        MyFileCheckString += "0";
                    }

                    AllMembers.add(tcm);
                }

                LogUtil.logDebug("DWDW", "getContent_data = " + oData.getContent_data());
                LogUtil.logDebug("DWDW", "getContent_size = " + oData.getContent_size());

                // A theme is ready only if its details file has exactly content_size bytes and no
                // member check produced "0". Long.parseLong throws if content_size is not a
                // number.
                if (MyThumbDataFile.exists() && MyThumbDataFile.length() == Long.parseLong(oData.getContent_size())) {
                    if (!MyFileCheckString.contains("0")) {
                        oData.setReadyToUse(true);
                        if(MyApplication.sessionKey!=null && !MyApplication.sessionKey.isEmpty()){
                            // Liked state is derived from whether sessionKey contains the theme id
                            // in square brackets; for example, id 42 matches "[42]".
                            oData.setLiked(MyApplication.sessionKey.contains("["+oData.getVid_theme_id()+"]"));
                        }
                    } else {
                        oData.setReadyToUse(false);
                    }
                } else {
                    oData.setReadyToUse(false);
                }

                oData.setmThemeContentMemberList(AllMembers);

            } else {
                // A theme with no content members needs only its details file to be complete to
                // count as ready.
                if (MyThumbDataFile.exists() && MyThumbDataFile.length() == Long.parseLong(oData.getContent_size())) {
                    oData.setReadyToUse(true);
                    if(MyApplication.sessionKey!=null && !MyApplication.sessionKey.isEmpty()){
                        oData.setLiked(MyApplication.sessionKey.contains("["+oData.getVid_theme_id()+"]"));
                    }
                } else {
                    oData.setReadyToUse(false);
                }
            }

            // Writes the updated model back at the same index of the full list.
            themeAdapter.setThemeAt(thmItemCounter, oData);
        }

        // The adapter is attached only after every item's readiness has been computed, so rows are
        // never bound with stale flags.
        gridLayoutManager = new GridLayoutManager(themeRecyclerView.getContext(), 2, GridLayoutManager.VERTICAL, false);
        themeRecyclerView.setLayoutManager(gridLayoutManager);
        themeRecyclerView.setAdapter(themeAdapter);

        themeRecyclerView.setHasFixedSize(true);

        loadingView.setVisibility(View.GONE);
    }


    /**
     * Turns a downloaded theme into the preview settings, sends them to the Unity player, and
     * closes this activity and the menu activities. It needs storage permission and a non-empty
     * details file; without the permission it only asks for it.
     */
    public void playTheme(ThemeDataModel selItem) {
        if (!hasStoragePermission()) {
            requestStoragePermission();
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        // Clears the shared selection state and temporary video folder before the new theme is
        // loaded, so nothing from an earlier project is carried over.
        AppState.reset();
        PicturesFragment.selectedPaths.clear();

        if (PicturesFragment.savedSelectedPaths != null) {
            if (PicturesFragment.savedSelectedPaths.size() > 0)
                PicturesFragment.savedSelectedPaths.clear();
        }
        StorageUtils.clearTmpVideoDir();

        String curDataFile = selItem.getContent_data();
        String MyDetPath = themeCacheStore.getVidThemeDetailsPath(this,
                curDataFile.substring(curDataFile.lastIndexOf("/") + 1));

        File selCacheDetailFile = new File(MyDetPath);
        // The details file is read as text and passed through LodTransfar.decode, which is built
        // from four NetConstants values, before Gson parses the result as a ThemeSetting.
        String ThmJsonString = themeCacheStore.readFileText(selCacheDetailFile);
        if (ThmJsonString != null && !ThmJsonString.equals("") && !ThmJsonString.isEmpty()) {
            NetConstants netConstants = MyApplication.getNetConstants();
            LodTransfar simpleReceiver = new LodTransfar(netConstants.getServerUrl(), netConstants.getApiUrl(), netConstants.getPolicyUrl(), netConstants.getAppId());
            ThmJsonString = simpleReceiver.decode(ThmJsonString.getBytes());

            LogUtil.logDebug("SSS", "ThmJsonString = " + ThmJsonString);
            Gson gson = new Gson();
            ThemeSetting CurTheme = gson.fromJson(ThmJsonString, ThemeSetting.class);

            // The theme's assets are cached before toPreviewSetting converts the settings, and
            // that conversion result is what Unity receives.
            OnlineThemeConverter.cacheThemeAssets(this, CurTheme);

            PreviewSetting prew = OnlineThemeConverter.toPreviewSetting(CurTheme);
            // The preview is wrapped as {"rootObject":{"previewSetting":...}} before being sent to
            // the commuBridge object's JsonReceiver method.
            String PrewSetting = "{\"rootObject\":{\"previewSetting\":" + gson.toJson(prew) + "}}";
            LogUtil.logDebug("SSS", "PrewSetting = " + PrewSetting);

            // Music is switched off on Effect_Controller before the new JSON arrives.
            UnityPlayer.UnitySendMessage("Effect_Controller", "musicOff", "");
            UnityPlayer.UnitySendMessage("commuBridge", "JsonReceiver", PrewSetting);

            loadingView.setVisibility(View.GONE);

            // The theme name becomes the output video name, cut to its first 80 characters when it
            // is longer.
            StorageUtils.OUTPUT_VIDEO_NAME = selItem.getTheme_name();
            if (StorageUtils.OUTPUT_VIDEO_NAME != null) {
                if (StorageUtils.OUTPUT_VIDEO_NAME.length() > 80) {
                    StorageUtils.OUTPUT_VIDEO_NAME = StorageUtils.OUTPUT_VIDEO_NAME.substring(0, 80);
                }
            }
            LogUtil.logDebug("SNSN", "FileHandler.CurrentOutVideoName = " + StorageUtils.OUTPUT_VIDEO_NAME);

            MyApplication.lastAudioPath = prew.getMusic().getMusic();
            // Only the part before the first '?' is kept; for example, "song.mp3?v=2" becomes
            // "song.mp3".
            MyApplication.lastAudioPath = MyApplication.lastAudioPath.substring(0, MyApplication.lastAudioPath.indexOf("?"));

            UnityPlayerChild playerChild = UnityPlayerChild.getInstance();
            // The running preview is refreshed only when both the UnityPlayerChild instance and
            // its particle controller exist.
            if (playerChild != null) {
                if (playerChild.particleController != null) {
                    playerChild.refreshPreview();
                }
            }
            MainMenuActivity CMenuActive = MainMenuActivity.getInstance();
            // Closes the main menu and online theme list activities if they are running, and then
            // this one, so the user returns to the preview screen.
            if (CMenuActive != null) CMenuActive.finish();

            OnlineThemeListActivity OnlineThemeActive = OnlineThemeListActivity.getInstance();
            if (OnlineThemeActive != null) OnlineThemeActive.finish();

            finish();
        } else {
            // Deletes an empty details file so the next tap treats the theme as not downloaded and
            // fetches it again.
            selCacheDetailFile.delete();
            Toast.makeText(this, "Cant play theme, please re download it", Toast.LENGTH_SHORT).show();
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Listens for download broadcasts from OnThemeDownTaskManager. Only intents whose target is
     * TARGET_ALL or this class's name are handled. STARTED, PROGRESS, COMPLETE, FAILED and
     * CANCELED each have their own branch; QUEUED is registered but matches none.
     */
    public void registerDownloadReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_STARTED);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_QUEUED);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_PROGRESS);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_FAILED);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_CANCELED);

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.logDebug("BBB", "Received data : ");
                String actionStr = intent.getAction();
                String validTargetClassName = intent.getStringExtra(BroadcastActions.EXTRA_TARGET);

                // Tasks from other screens share the same broadcast actions, so their events are
                // dropped here by the target class name.
                if (!validTargetClassName.equals(BroadcastActions.TARGET_ALL)) {
                    if (!validTargetClassName.equals(SearchOnlineThemeListActivity.class.getName())) {
                        return;
                    }
                }

                String targetPath;
                String taskTheme;
                int targetSize;

                // A new task has started: the COMPLETE gate is reopened and the theme's row
                // switches to downloading.
                if (actionStr.equals(BroadcastActions.ACTION_DOWNLOAD_STARTED)) {
                    targetPath = intent.getStringExtra(BroadcastActions.EXTRA_PATH);
                    taskTheme = intent.getStringExtra(BroadcastActions.EXTRA_THEME_ID);
                    targetSize = intent.getIntExtra(BroadcastActions.EXTRA_SIZE, -1);
                    isDownloading = false;
                    markThemeDownloading(targetPath, taskTheme);
                } else if (actionStr.equals(BroadcastActions.ACTION_DOWNLOAD_PROGRESS)) {
                    // A missing progress extra arrives as -1 and is still applied to the overall
                    // percentage.
                    Integer prgNum = intent.getIntExtra(BroadcastActions.EXTRA_PROGRESS, -1);
                    targetPath = intent.getStringExtra(BroadcastActions.EXTRA_PATH);
                    taskTheme = intent.getStringExtra(BroadcastActions.EXTRA_THEME_ID);
                    targetSize = intent.getIntExtra(BroadcastActions.EXTRA_SIZE, -1);
                    updateDownloadProgress(prgNum);
                } else if (actionStr.equals(BroadcastActions.ACTION_DOWNLOAD_COMPLETE)) {
                    // Only the first COMPLETE after a STARTED is handled, which prevents the queue
                    // from being advanced twice for one file.
                    if (isDownloading == false) {
                        targetPath = intent.getStringExtra(BroadcastActions.EXTRA_PATH);
                        taskTheme = intent.getStringExtra(BroadcastActions.EXTRA_THEME_ID);
                        targetSize = intent.getIntExtra(BroadcastActions.EXTRA_SIZE, -1);
                        isDownloading = true;
                        onDownloadComplete(targetPath, taskTheme);
                    }
                } else if (actionStr.equals(BroadcastActions.ACTION_DOWNLOAD_FAILED)) {
                    targetPath = intent.getStringExtra(BroadcastActions.EXTRA_PATH);
                    taskTheme = intent.getStringExtra(BroadcastActions.EXTRA_THEME_ID);
                    targetSize = intent.getIntExtra(BroadcastActions.EXTRA_SIZE, -1);
                    // FAILED and CANCELED go through the same cleanup; only FAILED shows the
                    // toast.
                    onDownloadFailed(targetPath, taskTheme, true);
                } else if (actionStr.equals(BroadcastActions.ACTION_DOWNLOAD_CANCELED)) {
                    targetPath = intent.getStringExtra(BroadcastActions.EXTRA_PATH);
                    taskTheme = intent.getStringExtra(BroadcastActions.EXTRA_THEME_ID);
                    targetSize = intent.getIntExtra(BroadcastActions.EXTRA_SIZE, -1);
                    onDownloadFailed(targetPath, taskTheme, false);
                }
            }
        };

        // Registering the receiver
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Sets adMode to 1 and loads an interstitial only when the placement allows theme ads and its
     * platform equals the current provider, which must also be among the configured platforms. It
     * runs at most once because of interstitialChecked.
     */
    private void loadInterstitialIfNeeded(AdConfig newAdSetting) {
        if (interstitialChecked) return;

        interstitialChecked = true;
        AdPlacementMembers placement = newAdSetting.getPlacement();
        if (newAdSetting.isEnabled()) {
            if (placement != null) {
                if (placement.isUseThemeAdvRunn()) {
                    String adPlatform = placement.getUseThemeAdPlatform();
                    if (adPlatform != null && !adPlatform.isEmpty()) {
                        if (newAdSetting.getPlatforms().contains(AdConfig.adProvider) && adPlatform.equals(AdConfig.adProvider)) {
                            adMode = 1;
                            loadInterstitialAd();
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the theme first so the ad callbacks can play it. When no ad is ready, or
     * interstitials are off, it plays immediately.
     */
    public void showInterstitialThenPlay(ThemeDataModel selItem) {
        pendingTheme = selItem;
        if (adMode == 1) {
            if (interstitialAd != null) {
                interstitialAd.show(this);
            } else {
                LogUtil.logDebug("ADAD", "Ad did not load");
                playTheme(selItem);
            }
        } else {
            LogUtil.logDebug("ADAD", "Ad did not load");
            playTheme(selItem);
        }
    }

    @Override
    public void onConfigLoaded(AdConfig newAdSetting) {
        LogUtil.logDebug("DDD", "onAdSettingComplete() of OnlineThemeListActivity");

        if (!BroadcastActions.adsEnabled) return;
        if (newAdSetting == null) return;
        if (!newAdSetting.isEnabled()) return;

        if (newAdSetting.getPlatforms().contains(AdConfig.adProvider)) {
            LogUtil.logDebug("DDD", "loadAdv() of OnlineThemeListActivity");
            loadBannerAd();
            new NativeAdLoader(this).start();
        }

        LogUtil.logDebug("DDD", "loadInterAd() of OnlineThemeListActivity");
        loadInterstitialIfNeeded(newAdSetting);
    }

    /**
     * Picks the cache category name and rebuilds the list. isSwipe only changes what happens when
     * the cache has to be used.
     */
    private void loadThemes(boolean isSwipe) {
        String findCatName;
        if (NetConstants.enabled) {
            findCatName = onlineCatName;
        } else {
            findCatName = offlineCatName;
        }

        if (findCatName != null) {
            setupThemeList(isSwipe);
        }
    }

    public void setBackAction() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Creates a new adapter on every call, replacing any earlier filter state. It then fetches
     * from the network when it is reachable and the category is not offline-only. Otherwise it
     * loads the cache, or, on a swipe, only hides the spinner. When there is no cache file it
     * shows the no-internet text.
     */
    public void setupThemeList(boolean isSwiped) {
        LogUtil.logDebug("CCC", "setWallpaperListGui() called");

        if (!isActive) return;

        themeAdapter = new ThemeAdapter(themeRecyclerView.getContext(), this);

        String findCatName;
        if (NetConstants.enabled) {
            findCatName = onlineCatName;
        } else {
            findCatName = offlineCatName;
        }

        // The existence of this file decides between the cached list and the no-internet message.
        File CacheCatTabJsonFile = new File(ThemeFileStore.getThemeJsonPath(this, findCatName));
        LogUtil.logDebug("CCC", "JBJB CacheCatTabJsonFile  = " + CacheCatTabJsonFile.getAbsolutePath());

        if (NetworkUtils.checkConnectivity2(this, true) && !ThemeFolders.offlineOnlyCategories.contains(findCatName)) {
            fetchSearchThemes();
        } else {
            if (CacheCatTabJsonFile.exists()) {
                if (!isSwiped) loadOfflineThemes();
                else loadingView.setVisibility(View.GONE);
            } else {
                noInternetText.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks the theme as downloading in both the full and the filtered list, then changes the
     * visible row directly: spinner shown, download icon hidden, cancel icon shown.
     */
    private void markThemeDownloading(String targetPath, String taskTheme) {
        for (int withId = 0; withId < themeAdapter.getThemes().size(); withId++) {
            LogUtil.logDebug("DODO","ThemeId = "+taskTheme);
            LogUtil.logDebug("DODO","item("+withId+")"+" = "+themeAdapter.getThemes().get(withId).getVid_theme_id());
            if (themeAdapter.getThemes().get(withId).getVid_theme_id().equals(taskTheme)) {
                themeAdapter.getThemes().get(withId).setDownloading(true);
                themeAdapter.getThemes().get(withId).setReadyToUse(false);
                break;
            }
        }
        int firstItmNum = -1;
        for (int i = 0; i < themeAdapter.getFilteredThemes().size(); i++) {
            LogUtil.logDebug("DODO","ThemeId = "+taskTheme);
            LogUtil.logDebug("DODO","item("+i+")"+" = "+themeAdapter.getFilteredThemes().get(i).getVid_theme_id());
            if (themeAdapter.getFilteredThemes().get(i).getVid_theme_id().equals(taskTheme)) {
                firstItmNum = i;
                themeAdapter.getFilteredThemes().get(i).setDownloading(true);
                themeAdapter.getFilteredThemes().get(i).setReadyToUse(false);
                break;
            }
        }

        if (firstItmNum != -1) {
            // Converts an adapter position into a child index of the RecyclerView; for example,
            // position 10 with first visible position 8 gives child 2. getChildAt returns null
            // when the row is off screen, and then only the model flags change.
            int childIndex = firstItmNum - gridLayoutManager.findFirstVisibleItemPosition();
            View childView = themeRecyclerView.getChildAt(childIndex);
            if (childView != null) {
                DonutProgress regView = childView.findViewById(R.id.dp_theme_progress);
                regView.setVisibility(View.VISIBLE);
                ImageView dwnView = childView.findViewById(R.id.iv_row_download);
                dwnView.setVisibility(View.GONE);
                dwnView = childView.findViewById(R.id.iv_row_cancle);
                dwnView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Replaces the adapter's themes with the response list. ThemeFilterTask then saves it to the
     * cache and removes the excluded category. Returns false only when the body is null.
     */
    private boolean handleThemeResponse(ThemeDataWithStatus tdata) {
        if (tdata != null) {
            LogUtil.logDebug("RRR", "MainNode != null");

            themeAdapter.setThemes(tdata.getThemeDataList());

            if (themeAdapter.getFilteredThemes() != null) {
                new ThemeFilterTask().execute();
            }
            return true;
        } else {
            LogUtil.logDebug("RRR", "MainNode == null");
            return false;
        }
    }

    /**
     * Builds the update prompt, which cannot be dismissed by touching outside it. "Update" opens
     * the store page for this package through a market URI and ignores the case where no app
     * handles it. onThemeClicked passes a null message.
     */
    public void showUpdateDialog(String curSlug) {
        UpdateDialog updateBuilder = new UpdateDialog(this);
        updateBuilder.build();
        updateBuilder.setTitle("Update available");
        updateBuilder.setMessage(curSlug);
        updateBuilder.setListener(new UpdateDialog.UpdateListener() {
            @Override
            public void onUpdateClicked(View view) {
                if (updateDialog != null && updateDialog.isShowing()) {
                    updateDialog.dismiss();
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException ignored) {
                }
            }

            @Override
            public void onNoThanksClicked(View view) {
                if (updateDialog != null && updateDialog.isShowing()) {
                    updateDialog.dismiss();
                }
            }
        });
        updateDialog = updateBuilder.getDialog();
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
    }

    @Override
    public void onItemClick(int itmNum) {
        // Routes adapter clicks through postThemeClicked so they are handled on the UI thread.
        postThemeClicked(itmNum);
    }

    /**
     * The theme is looked up by its id from the filtered position, its liked flag is updated in
     * the full list, and the change is saved through likeManager.
     */
    @Override
    public void onLikeChanged(int itmNum, boolean isLike) {
        loadingView.setVisibility(View.VISIBLE);
        String themeId = themeAdapter.getFilteredThemes().get(itmNum).getVid_theme_id();

        for (int i = 0; i < themeAdapter.getThemes().size(); i++) {
            if (themeAdapter.getThemes().get(i).getVid_theme_id().equals(themeId)) {
                themeAdapter.getThemes().get(i).setLiked(isLike);
                break;
            }
        }

        if (isLike) {
            likeManager.addLikedTheme(themeRecyclerView.getContext(), themeAdapter.getFilteredThemes().get(itmNum));
        } else {
            likeManager.removeLikedTheme(themeRecyclerView.getContext(), themeAdapter.getFilteredThemes().get(itmNum));
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Used when a theme needs no downloads. It sets the download flags in both lists, derives the
     * liked state from sessionKey for the filtered item, and shows the heart icon on the visible
     * row.
     */
    private void markThemeReady(String taskTheme) {
        for (int withId = 0; withId < themeAdapter.getThemes().size(); withId++) {
            if (themeAdapter.getThemes().get(withId).getVid_theme_id().equals(taskTheme)) {
                themeAdapter.getThemes().get(withId).setDownloading(false);
                themeAdapter.getThemes().get(withId).setReadyToUse(true);
                break;
            }
        }
        int firstItmNum = -1;
        for (int i = 0; i < themeAdapter.getFilteredThemes().size(); i++) {
            if (themeAdapter.getFilteredThemes().get(i).getVid_theme_id().equals(taskTheme)) {
                firstItmNum = i;
                themeAdapter.getFilteredThemes().get(i).setDownloading(false);
                themeAdapter.getFilteredThemes().get(i).setReadyToUse(true);
                if(MyApplication.sessionKey!=null && !MyApplication.sessionKey.isEmpty()){
                    themeAdapter.getFilteredThemes().get(i).setLiked(MyApplication.sessionKey.contains("["+themeAdapter.getFilteredThemes().get(i).getVid_theme_id()+"]"));
                }
                break;
            }
        }

        if (firstItmNum != -1) {
            int childIndex = firstItmNum - gridLayoutManager.findFirstVisibleItemPosition();
            View childView = themeRecyclerView.getChildAt(childIndex);
            if (childView != null) {

                DonutProgress regView = childView.findViewById(R.id.dp_theme_progress);
                regView.setVisibility(View.GONE);
                ImageView dwnView = childView.findViewById(R.id.iv_row_download);
                dwnView.setVisibility(View.GONE);
                dwnView = childView.findViewById(R.id.iv_row_like_state);
                dwnView.setVisibility(View.VISIBLE);

                // Glide loads the filled or outline heart according to the liked flag set just
                // above.
                if (themeAdapter.getFilteredThemes().get(firstItmNum).isLiked()) {
                    Glide.with(this)
                            .load(getDrawable(R.drawable.ic_action_heart_fill))
                            .into(dwnView);
                } else {
                    Glide.with(this)
                            .load(getDrawable(R.drawable.ic_action_heart))
                            .into(dwnView);
                }
            }
        }
    }

    /**
     * Saves the freshly fetched list to the cache in the background. On the UI thread it then
     * removes themes of the excluded category and shows the grid through updateEmptyState.
     */
    class ThemeFilterTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (!NetConstants.enabled) {
                // The full list is saved before the excluded category is removed in onPostExecute,
                // so the cache holds every theme and loadOfflineThemes repeats the filtering.
                themeCacheStore.saveThemeList(SearchOnlineThemeListActivity.this, offlineCatName, themeAdapter.getThemes());
            } else {
                themeCacheStore.saveThemeList(SearchOnlineThemeListActivity.this, onlineCatName, themeAdapter.getThemes());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Same filtering as loadOfflineThemes: if every theme is excluded, the adapter is left
            // empty.
            ArrayList<ThemeDataModel> thData = new ArrayList<>();
            for (int itm = 0; itm < themeAdapter.getThemes().size(); itm++) {
                LogUtil.logDebug("GGG", "Set Online Music data");
                LogUtil.logDebug("GGG", "Item Cat Id = " + themeAdapter.getThemes().get(itm).getCid());
                if (themeAdapter.getThemes().get(itm).getCid().equals(excludedCatId)) {

                } else {
                    thData.add(themeAdapter.getThemes().get(itm));
                }
            }
            themeAdapter.getThemes().clear();
            if (thData.size() > 0) {
                themeAdapter.setThemes(thData);
            }
            updateEmptyState();
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPermissionsGranted(final int requestCode, @NonNull final List<String> perms) {
    }

    /**
     * Recording the refusal stops onResume from asking again. A permanent refusal opens the app
     * settings dialog, the only remaining way to grant access.
     */
    @Override
    public void onPermissionsDenied(final int requestCode, @NonNull final List<String> perms) {
        LogUtil.logDebug("PER", "onPermissionsDenied:" + requestCode + ":" + perms.size());
        storagePermissionDenied = true;

        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder dialogBuilder = new AppSettingsDialog.Builder(this);
            dialogBuilder.setThemeResId(R.style.AppAlertTheme);
            AppSettingsDialog dialog = dialogBuilder.build();
            dialog.show();
        }
    }

    /**
     * Queues the details file and every incomplete member file with OnThemeDownTaskManager. Files
     * that are shorter than expected are deleted first. If nothing needs downloading, it plays at
     * once. Otherwise it starts the last task and lets the broadcasts drive the rest.
     */
    public void startThemeDownload(ThemeDataModel curTheme) {
        if (!hasStoragePermission()) {
            requestStoragePermission();
            return;
        }
        downloadDialog = createDownloadDialog(curTheme, false);
        downloadDialog.show();

        downloadDialog.findViewById(R.id.btn_cancel).setBackgroundColor(getResources().getColor(R.color.alert_red));
        downloadDialog.findViewById(R.id.btn_back).setBackgroundColor(getResources().getColor(R.color.alert_gray));
        downloadDialog.findViewById(R.id.btn_start_prew).setBackgroundColor(getResources().getColor(R.color.alert_green));

        // Progress counters start again for this theme: no total yet, first task.
        downloadTotal = 0;
        downloadIndex = 1;
        ArrayList<ThemeContentMember> AllMember = curTheme.getmThemeContentMemberList();
        LogUtil.logDebug("DWDW", "AllMember.size() = " + AllMember.size());

        // A fresh task list replaces any earlier queue, and the manager gets this activity as its
        // context for addTask.
        OnThemeDownTaskManager.taskList = new ArrayList<>();
        OnThemeDownTaskManager.setDownContext(this);

        ThemeFolders.FolderName[] PathValues = ThemeFolders.FolderName.values();

        String curDataFile = curTheme.getContent_data();
        String MyDetPath = themeCacheStore.getVidThemeDetailsPath(this,
                curDataFile.substring(curDataFile.lastIndexOf("/") + 1));

        File CurDetFile = new File(MyDetPath);
        boolean DetMoveOn;
        if (CurDetFile.exists()) {
            // A details file of at least content_size bytes is kept; a shorter one is deleted and
            // downloaded again.
            DetMoveOn = CurDetFile.length() >= Long.parseLong(curTheme.getContent_size());
            if (!DetMoveOn) CurDetFile.delete();
        } else {
            DetMoveOn = false;
        }
        String MyDownUri;
        if (!DetMoveOn) {
            // With NetConstants.enabled false, the URL points into the
            // DemoStudio/ronly/master/VidTheme/ path. Otherwise content_data is appended to the
            // base value directly.
            MyDownUri = !NetConstants.enabled ?
                    netConstants.getAdKey() + "DemoStudio/ronly/master/VidTheme/" + curTheme.getContent_data() :
                    netConstants.getAdKey() + curTheme.getContent_data();

            LogUtil.logDebug("DODO", "MyDownUri = " + MyDownUri);
            try {
                OnThemeDownTaskManager.addTask(-1, MyDownUri, MyDetPath, Long.parseLong(curTheme.getContent_size()),
                        curTheme.getVid_theme_id(), SearchOnlineThemeListActivity.class.getName());
            } catch (OnThemeDownTaskManager.NullContextException e) {
                e.printStackTrace();
            }
        }

        // Runs the directory getters before the member loop creates files for each path.
        clearAppCaches();

        for (int dw = 0; dw < AllMember.size(); dw++) {
            String path = AllMember.get(dw).getMemberPath();
            LogUtil.logDebug("DWDW", "MemPath[" + dw + "] = " + path);
            File curFile = new File(path);

            Boolean DoIToDown;
            // DoIToDown true means the existing file is already complete and is kept. A missing
            // file, or one shorter than the member size, which is deleted, must be downloaded.
            if (!curFile.exists()) {
                DoIToDown = false;
            } else {
                if (curFile.length() < AllMember.get(dw).getMemberSize()) {
                    DoIToDown = false;
                    curFile.delete();
                } else {
                    DoIToDown = true;
                }
            }

            if (!DoIToDown) {
                if (!NetConstants.enabled) {
                    // The URI is reset first so a value from an earlier member or from the details
                    // file is not reused. The folder index k that matches the path picks the
                    // matching entry of folderPaths.
                    MyDownUri = null;
                    for (int k = 0; k < PathValues.length; k++) {
                        LogUtil.logDebug("DWDW", "PathValues[" + k + "] = " + PathValues[k]);
                        if (path.contains(PathValues[k].toString())) {
                            MyDownUri = netConstants.getAdKey() + "DemoStudio/ronly/master/" + ThemeFolders.folderPaths[k] + curFile.getName();
                            break;
                        }
                    }
                } else {
                    // Online members are fetched by file name alone from the uploads folder.
                    MyDownUri = netConstants.getAdKey() + "uploads/" + curFile.getName();
                }
                LogUtil.logDebug("DODO", "MyDownUri = " + MyDownUri);
                try {
                    OnThemeDownTaskManager.addTask(-1, MyDownUri, path, AllMember.get(dw).getMemberSize(),
                            curTheme.getVid_theme_id(), SearchOnlineThemeListActivity.class.getName());
                } catch (OnThemeDownTaskManager.NullContextException e) {
                    e.printStackTrace();
                }
            }
        }

        LogUtil.logDebug("DWDW", "THEME_ITEM_DOWNLOAD_QUEUE Size = " + OnThemeDownTaskManager.taskList.size());

        // An empty queue means every file is already on disk, so the theme is marked ready and
        // played without waiting for broadcasts.
        if (OnThemeDownTaskManager.taskList.size() == 0) {
            OnThemeDownTaskManager.resetQueue();
            dismissDownloadDialog();
            markThemeReady(curTheme.getVid_theme_id());
            playTheme(curTheme);
        } else {
            // The total is fixed here; onDownloadComplete advances downloadIndex toward it as each
            // task finishes.
            downloadTotal = OnThemeDownTaskManager.taskList.size();
            OnThemeDownTaskManager.startLastTask();
        }
    }

    /**
     * Called once per finished task. Zip files are extracted first, the task is removed, and then
     * either the next task starts or, when none are left, the theme is marked ready and the dialog
     * switches to its completed state.
     */
    private void onDownloadComplete(String path, String taskTheme) {
        if (path.contains(StoragePaths.getZipDir())) {
            File mFileTemp = new File(path);
            String curZipName = mFileTemp.getName();
            // Extracts into a sibling folder named after the archive without its extension; for
            // example, ".../zip/pack.zip" goes into "pack".
            OnThemeDownTaskManager.unzipArchive(mFileTemp.getParentFile().getAbsolutePath() + "/",
                    curZipName, curZipName.substring(0, curZipName.lastIndexOf(".")));
        }

        OnThemeDownTaskManager.onTaskFinished();

        // Only the last finished task updates the rows and the dialog; earlier ones just move the
        // queue forward.
        if (OnThemeDownTaskManager.taskList.size() <= 0) {

            for (int withId = 0; withId < themeAdapter.getThemes().size(); withId++) {
                if (themeAdapter.getThemes().get(withId).getVid_theme_id().equals(taskTheme)) {
                    themeAdapter.getThemes().get(withId).setDownloading(false);
                    themeAdapter.getThemes().get(withId).setReadyToUse(true);
                    break;
                }
            }

            int firstItmNum = -1;
            for (int i = 0; i < themeAdapter.getFilteredThemes().size(); i++) {
                if (themeAdapter.getFilteredThemes().get(i).getVid_theme_id().equals(taskTheme)) {
                    firstItmNum = i;
                    themeAdapter.getFilteredThemes().get(i).setDownloading(false);
                    themeAdapter.getFilteredThemes().get(i).setReadyToUse(true);
                    break;
                }
            }

            if (firstItmNum != -1) {
                int childIndex = firstItmNum - gridLayoutManager.findFirstVisibleItemPosition();
                View childView = themeRecyclerView.getChildAt(childIndex);
                if (childView != null) {
                    DonutProgress regView = childView.findViewById(R.id.dp_theme_progress);
                    regView.setVisibility(View.GONE);
                    ImageView dwnView = childView.findViewById(R.id.iv_row_download);
                    dwnView.setVisibility(View.GONE);
                    dwnView = childView.findViewById(R.id.iv_row_cancle);
                    dwnView.setVisibility(View.GONE);
                    dwnView = childView.findViewById(R.id.iv_row_like_state);
                    dwnView.setVisibility(View.VISIBLE);
                }
            }
            showDownloadComplete();
        } else {
            LogUtil.logDebug("PRPR", "downloadComplete() ItmNum B = " + downloadIndex);
            // Incrementing before the next task starts keeps updateDownloadProgress's base at
            // (downloadIndex - 1) * 100 completed percent.
            downloadIndex++;
            LogUtil.logDebug("PRPR", "downloadComplete() ItmNum A = " + downloadIndex);
            OnThemeDownTaskManager.startLastTask();
        }
    }

    /**
     * Shared handler for failure, cancel broadcasts and the dialog's cancel button. It deletes the
     * partial file, drops the whole queue, resets the theme's row to show the download icon and
     * closes the dialog.
     */
    private void onDownloadFailed(String path, String taskTheme, boolean showToast) {
        File file = new File(path);
        if (file.exists()) file.delete();
        OnThemeDownTaskManager.resetQueue();
        if (showToast) {

            Toast toast = Toast.makeText(this, "Theme Download Failed!\nTry again.", Toast.LENGTH_LONG);
            // Centers the message text when the toast's view contains the standard message
            // TextView.
            TextView v = toast.getView().findViewById(android.R.id.message);
            if (v != null) v.setGravity(Gravity.CENTER);
            toast.show();
        }

        for (int withId = 0; withId < themeAdapter.getThemes().size(); withId++) {
            if (themeAdapter.getThemes().get(withId).getVid_theme_id().equals(taskTheme)) {
                themeAdapter.getThemes().get(withId).setDownloading(false);
                themeAdapter.getThemes().get(withId).setReadyToUse(false);
                break;
            }
        }

        int firstItmNum = -1;
        for (int i = 0; i < themeAdapter.getFilteredThemes().size(); i++) {
            if (themeAdapter.getFilteredThemes().get(i).getVid_theme_id().equals(taskTheme)) {
                firstItmNum = i;
                themeAdapter.getFilteredThemes().get(i).setDownloading(false);
                themeAdapter.getFilteredThemes().get(i).setReadyToUse(false);
                break;
            }
        }

        if (firstItmNum != -1) {
            int childIndex = firstItmNum - gridLayoutManager.findFirstVisibleItemPosition();
            View childView = themeRecyclerView.getChildAt(childIndex);
            if (childView != null) {

                // The row goes back to the not-downloaded state: only the download icon stays
                // visible.
                childView.findViewById(R.id.dp_theme_progress).setVisibility(View.GONE);
                childView.findViewById(R.id.iv_row_download).setVisibility(View.VISIBLE);
                childView.findViewById(R.id.iv_row_cancle).setVisibility(View.GONE);
                childView.findViewById(R.id.iv_row_like_state).setVisibility(View.GONE);
            }
        }
        dismissDownloadDialog();
    }

    /**
     * Builds the download dialog with the theme name, a cancel button, a back button and a preview
     * button. The preview button only appears in the action panel that showDownloadComplete
     * reveals. isOnWorking decides whether the dialog can be cancelled; startThemeDownload passes
     * false.
     */
    public AlertDialog createDownloadDialog(ThemeDataModel curdata, boolean isOnWorking) {
        selectedTheme = curdata;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.layout_theme_download_bottom, null);
        builder.setView(v);
        builder.setCancelable(isOnWorking);

        TextView name = v.findViewById(R.id.theme_name);
        name.setText(curdata.getTheme_name());

        Button btnDismiss = v.findViewById(R.id.btn_cancel);
        Button btnCancel = v.findViewById(R.id.btn_back);
        Button btnStartPrew = v.findViewById(R.id.btn_start_prew);

        // The dialog is created before the listeners are set; they act on the downloadDialog
        // field, which the caller assigns.
        final AlertDialog mdialog = builder.create();
        View action_panel = v.findViewById(R.id.ll_download_comp_action);
        action_panel.setVisibility(View.GONE);
        View btnCancelAct = v.findViewById(R.id.btn_cancel);
        btnCancelAct.setVisibility(View.VISIBLE);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.reset();
                // Cancelling resets the shared state and runs the failure cleanup with no toast
                // and an empty path.
                onDownloadFailed("", selectedTheme.getVid_theme_id(), false);

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button only closes the dialog; it does not stop the queue.
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
            }
        });

        btnStartPrew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
                // Plays the finished theme, possibly after an interstitial; selectedTheme is null
                // if the dialog was already cleared by dismissDownloadDialog.
                if (selectedTheme != null) {
                    showInterstitialThenPlay(selectedTheme);
                }
            }
        });

        NativeAdView theme_download_ads = v.findViewById(R.id.theme_download_ads);
        // Only the first collected native ad is shown; without one the ad view keeps its layout
        // contents.
        if (nativeAds != null && nativeAds.size() > 0) {
            bindNativeAd(nativeAds.get(0).getNativeAd(), theme_download_ads);
        }

        return mdialog;
    }

    /**
     * Maps each native ad asset to its view in the dialog layout. Missing body, action, store,
     * rating or icon assets are set INVISIBLE, so they keep their space in the layout instead of
     * collapsing. Any exception while binding is printed and the dialog still opens.
     */
    private void bindNativeAd(NativeAd unifiedNativeAd, View customNativeAdView) {
        if (unifiedNativeAd != null) {
            try {
                // The view passed in already has this id, so findViewById returns that same view.
                NativeAdView adView = customNativeAdView.findViewById(R.id.theme_download_ads);

                adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

                // Set other ad assets.
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                adView.setStoreView(adView.findViewById(R.id.ad_store));
                adView.setIconView(adView.findViewById(R.id.ad_icon));

                ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

                if (unifiedNativeAd.getBody() == null) {
                    adView.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
                }

                if (unifiedNativeAd.getCallToAction() == null) {
                    adView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getCallToActionView().setVisibility(View.VISIBLE);
                    ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
                }

                if (unifiedNativeAd.getStore() == null) {
                    adView.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getStoreView()).setText(unifiedNativeAd.getStore());
                }

                if (unifiedNativeAd.getStarRating() == null) {
                    adView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    ((RatingBar) adView.getStarRatingView())
                            .setRating(unifiedNativeAd.getStarRating().floatValue());
                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                }

                if (unifiedNativeAd.getIcon() != null) {
                    adView.getIconView().setVisibility(View.VISIBLE);
                    ((ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                } else {
                    adView.getIconView().setVisibility(View.INVISIBLE);
                }

                // Hands the populated view over to the ad SDK.
                adView.setNativeAd(unifiedNativeAd);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
