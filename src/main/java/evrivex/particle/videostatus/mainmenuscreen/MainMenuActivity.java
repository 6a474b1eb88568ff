/*
 * Runs the app's main menu. It binds the layout, then either runs a four-step first-launch tour or
 * goes straight to loading content. Content means two horizontal category rows: all categories,
 * and those whose description contains "#HLT". Each comes from the server or a cached JSON copy,
 * and the selected category is handed to a row helper that lists its themes. Tapping a theme does
 * one of three things: applies it at once (possibly behind an interstitial), refuses with an
 * update dialog, or queues its files with OnThemeDownTaskManager and follows the download through
 * local broadcasts until the theme can be decoded and sent to the Unity player. Ads load only when
 * the ad configuration enables them, and native ads are reused inside the download and exit
 * dialogs. The static isActive flag is cleared on finish, and network callbacks check it before
 * touching any view.
 */
package evrivex.particle.videostatus.mainmenuscreen;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import download.broadcast.BroadcastActions;
import evrivex.particle.network.AccessoriDataService;
import evrivex.particle.network.NetworkUtils;
import evrivex.particle.network.RetrofitClient;
import evrivex.particle.network.requestRoot.BaseRequestPera;
import evrivex.particle.network.videoTheme.ThemeContentMember;
import evrivex.particle.network.videoTheme.ThemeDataModel;
import evrivex.particle.network.videoTheme.VideoCateDataWithStatus;
import evrivex.particle.network.videoTheme.VideoCategoryDataModel;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.SettingsActivity;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.download.StoragePaths;
import evrivex.particle.videostatus.gallery.ImgGallery;
import evrivex.particle.videostatus.gallery.PicturesFragment;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import evrivex.particle.videostatus.onlineTheme.LikedThemeListActivity;
import evrivex.particle.videostatus.onlineTheme.LodTransfar;
import evrivex.particle.videostatus.onlineTheme.LyricThemeListActivity;
import evrivex.particle.videostatus.onlineTheme.OnThemeDownTaskManager;
import evrivex.particle.videostatus.onlineTheme.OnlineThemeConverter;
import evrivex.particle.videostatus.onlineTheme.OnlineThemeListActivity;
import evrivex.particle.videostatus.onlineTheme.ThemeFileStore;
import evrivex.particle.videostatus.onlineTheme.ThemeFolders;
import evrivex.particle.videostatus.onlineTheme.encBeans.ThemeSetting;
import evrivex.particle.videostatus.onlineTheme.previewBeans.PreviewSetting;
import evrivex.particle.videostatus.support.AdConfig;
import evrivex.particle.videostatus.support.AdSettingsActivity;
import evrivex.particle.videostatus.support.NativeAdHolder;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.support.UpdateDialog;
import evrivex.particle.videostatus.support.model.AdPlacementMembers;
import evrivex.particle.videostatus.support.model.ShareThumbInfo;
import evrivex.particle.videostatus.themecache.ThemeCacheStore;
import evrivex.particle.videostatus.videolist.VideoListActivity;
import evrivex.socialvideo.ui.InstaFbDownloadActivity;
import evrivex.socialvideo.ui.LocalVideoGalleryActivity;
import evrivex.socialvideo.ui.WhatsappSaverActivity;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Throughout this class, a page or row number of 1 means the main theme row (themeRowsHelper and
 * categoryList) and 2 means the highlight row (lyricRowsHelper and highlightCategoryList).
 * Adapters, download broadcasts and dialogs all pass these numbers back in.
 */
public class MainMenuActivity extends AdSettingsActivity
        implements EasyPermissions.PermissionCallbacks,
        CategoryAdapter.CategoryClickListener, ThemeAdapter.ThemeActionListener {
    //region Declaration =================================================================

    private static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Assigned in onCreate and returned by getInstance, so other code can reach the most recently
     * created menu.
     */
    private static MainMenuActivity currentActivity;
    /**
     * True from onCreate until finish. refreshCategoryView and the category network callbacks
     * return early when it is false, so a reply arriving after the menu closed does not touch its
     * views.
     */
    public static boolean isActive;
    /**
     * Created and registered by registerDownloadReceiver, which runs only after the tour.
     * onDestroy unregisters it only when localBroadcastManager was set, that is, only when
     * registration happened.
     */
    private BroadcastReceiver downloadReceiver;
    LocalBroadcastManager localBroadcastManager;
    /**
     * Latches true on the first COMPLETE broadcast it handles. Later COMPLETE broadcasts are
     * ignored until a STARTED broadcast resets it to false.
     */
    public boolean downloadFromReceiver = false;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * isTourShown skips the tour only when both keys read true in the tourPrefsName file; the last
     * tour step writes both.
     */
    String tourShownKey = "Tour_Shown";
    String tourMainMenuShownKey = "Tour_Main_Menu_Shown";
    String tourPrefsName = "MyTourPrefs";
    SharedPreferences tourPrefs;

    //Theme data -----------------------------
    Call<VideoCateDataWithStatus> themeCategoryCall;
    ArrayList<VideoCategoryDataModel> categoryList;

    AccessoriDataService dataService;
    NetConstants netConstants;
    ThemeFileStore themeLocalStore;
    ThemeListView themeRowsHelper;
    ThemeListController lyricRowsHelper;
    /**
     * Tells the interstitial callbacks what to resume after the ad. A value of 1 applies
     * pendingTheme on page pendingThemeIndex; a value of 2 means a back press started the ad. It
     * starts at 1.
     */
    int pendingAction = 1;
    ThemeDataModel pendingTheme;
    /**
     * Holds the page number (1 or 2) passed to applyThemeAfterAd, not a list position.
     */
    int pendingThemeIndex;
    public InterstitialAd interstitialAd;
    public View loadingView, themeLoadingView, lyricLoadingView;

    ThemeSliderAdapter sliderAdapter;
    private com.google.firebase.database.DatabaseReference sliderRef;
    private ValueEventListener sliderListener;

    //Views---------------------------
    CategoryAdapter categoryAdapter;
    LinearLayoutManager categoryLayoutManager;

    /**
     * Subset of categoryList whose description contains "#HLT". Positions reported by the
     * highlight row index into this list, not into categoryList.
     */
    ArrayList<VideoCategoryDataModel> highlightCategoryList;
    CategoryAdapter highlightAdapter;
    LinearLayoutManager highlightLayoutManager;

    SliderView mainSlider;
    ImageView moreGamesBanner, tourDoneIcon;
    ImageView makeThemeImage;

    /**
     * Static so the selected tab survives when the menu is finished and created again.
     * showOnlineCategories and showLyricCategories reset it to 0 when it falls outside the new
     * list.
     */
    public static int savedCategoryIndex;
    public static int savedHighlightIndex;
    RelativeLayout myVideoLayout, settingsLayout, rateUsLayout, likedLayout,
            whatsappLayout, instaLayout, vidToAudLayout;

    TextView noInternetText, noInternetLyricText, seeMoreText, seeMoreLyricText;
    LinearLayout adMainLayout;

    /**
     * Number of tasks queued by startThemeDownload. While it is 0, updateDownloadProgress shows
     * the uncombined progress value.
     */
    private int downloadTotal = 0;

    RecyclerView categoryRecycler, storyRecycler, lyricCategoryRecycler, lyricItemsRecycler;

    private FrameLayout adViewContainer;
    private AdView bannerAdView;

    AlertDialog exitDialog;
    AlertDialog downloadDialog;
    AlertDialog updateDialog;
    Button rateButton, exitButton;
    ThemeDataModel selectedTheme;

    /**
     * Set on the first loadInterstitialIfEnabled call whatever the outcome. Because of this, the
     * second call (from onCreate or onConfigLoaded, whichever comes later) returns at once.
     */
    private boolean adLoadStarted = false;
    /**
     * Stays -1 until loadInterstitialIfEnabled finds the configured platform. Only the value 1
     * lets theme taps and back presses try to show the interstitial.
     */
    public int interstitialState = -1;

    /**
     * 1-based index of the download task now running. onDownloadComplete advances it, and
     * updateDownloadProgress uses it to turn per-task progress into overall progress.
     */
    private int downloadItemCount = 1;
    int downloadProgress = 0;
    UnityPlayerChild unityChild;

    /**
     * Filled by NativeAdLoadThread callbacks. Both dialogs only ever show the first entry.
     */
    private List<NativeAdHolder> nativeAdList = new ArrayList<>();
    /**
     * Stores and removes liked themes for the like toggles on both rows.
     */
    ThemeCacheStore likeManager = new ThemeCacheStore();

    AdLoader nativeAdLoader;

    /**
     * Stays 0 until an interstitial started by a back press is dismissed. From then on,
     * onBackPressed opens the exit dialog directly.
     */
    int backPressCount = 0;

    //endregion

    //region on-Load FlowControls ==========================================================

    // <editor-fold defaultstate="collapsed" desc="Load Flow Controls">

    private void showLoadedContent() {
        // Both loading indicators are shown before the row helpers and the category fetch start,
        // and those paths hide them again. Click listeners and the download receiver are attached
        // only here, so no menu button responds while the tour is running.
        themeLoadingView.setVisibility(View.VISIBLE);
        lyricLoadingView.setVisibility(View.VISIBLE);

        initAdapters();
        bindClickListeners();
        registerDownloadReceiver();
    }

    private void applyHeadlineGradient() {
        // The gradient is sized to the label's current text: it runs from (0,0) to (text width,
        // text size). With null positions the seven colours are spaced evenly along it, and CLAMP
        // repeats the end colours beyond. Text set later keeps this shader and its old width.
        float textWidth = seeMoreLyricText.getPaint()
                .measureText(seeMoreLyricText.getText().toString());
        Shader textShader = new LinearGradient(0, 0, textWidth,
                seeMoreLyricText.getTextSize(),
                new int[]{
                        Color.parseColor("#ff1200"),
                        Color.parseColor("#ff1200"),
                        Color.parseColor("#cef900"),
                        Color.parseColor("#27ff15"),
                        Color.parseColor("#00fdfe"),
                        Color.parseColor("#cef900"),
                        Color.parseColor("#cef900"),
                },
                null, Shader.TileMode.CLAMP);
        seeMoreLyricText.getPaint().setShader(textShader);
    }

    private void applySeeMoreGradient() {
        // Same sizing as applyHeadlineGradient, with four evenly spaced stops over the "see more"
        // label.
        float textWidth = seeMoreText.getPaint()
                .measureText(seeMoreText.getText().toString());
        Shader textShader = new LinearGradient(0, 0, textWidth,
                seeMoreText.getTextSize(),
                new int[]{
                        Color.parseColor("#5c49e3"),
                        Color.parseColor("#5c49e3"),
                        Color.parseColor("#5990fe"),
                        Color.parseColor("#5990fe")

                },
                null, Shader.TileMode.CLAMP);
        seeMoreText.getPaint().setShader(textShader);
    }

    /**
     * Calls every StoragePaths directory getter and StorageUtils.ensureDirs once.
     * startThemeDownload runs this before it checks member files on disk, so whatever those calls
     * do on first use happens before the checks.
     */
    private void warmUpCaches() {
        StoragePaths.getRootDir();
        StoragePaths.getImageDir();
        StoragePaths.getVideoDir();
        StoragePaths.getAudioDir();
        StoragePaths.getArchiveDir();
        StoragePaths.getEffectDir();
        StoragePaths.getThumbDir();
        StorageUtils.ensureDirs();
        StoragePaths.getCacheDir();
        StoragePaths.getTempDir();
        StoragePaths.getFontDir();
    }

    private AdSize buildBannerAdSize() {
        // The adaptive banner API takes a width in dp. The code uses the container's pixel width,
        // or the screen width when the container has not been laid out yet (width 0), divided by
        // density. Example: 1080 px at density 2.75 gives 392 dp after the int cast.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = adViewContainer.getWidth();
        float density = outMetrics.density;

        if (widthPixels == 0) {
            widthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Returns whichever instance last ran onCreate.
     */
    public static MainMenuActivity getInstance() {
        return currentActivity;
    }

    private VideoCategoryDataModel createNewCategoryModel() {
        // Synthetic first tab placed ahead of every server list. Its id of -1 and description
        // "MyNewCat" let showOnlineCategories tell it apart from a server category also named
        // "new", which gets removed.
        VideoCategoryDataModel model = new VideoCategoryDataModel();
        model.setCategory_id(-1);
        model.setCategory_name("New");
        model.setDescription("MyNewCat");
        model.setIsdelete("0");
        return model;
    }

    private void dismissDownloadDialog() {
        // Also clears selectedTheme, so any later cancel or preview click from an old dialog sees
        // no theme.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        selectedTheme = null;
    }

    private void initAdapters() {
        // Hides the finish icon that the last tour step made visible. The row helpers must be
        // bound before refreshCategoryView, because the cached path reaches them synchronously
        // through showOfflineCategories and showOnlineCategories.
        tourDoneIcon.setVisibility(View.GONE);

        themeLocalStore = new ThemeFileStore();
        themeRowsHelper = new ThemeListView(this);
        themeRowsHelper.bindViews(
                storyRecycler,
                noInternetText,
                themeLoadingView
        );
        lyricRowsHelper = new ThemeListController(this);
        lyricRowsHelper.bindViews(
                lyricItemsRecycler,
                noInternetLyricText,
                lyricLoadingView
        );
        // markThemeReady later reads MyApplication.sessionKey to restore a theme's liked state.
        MyApplication.initSessionKey();
        loadTopSliderFromFirebase();

        refreshCategoryView();
    }

    private void loadBannerAd() {
        adViewContainer = findViewById(R.id.ad_view_container);

        // Posting to the container defers the banner until after its first layout pass, so
        // buildBannerAdSize can usually read a real width instead of 0.
        adViewContainer.post(new Runnable() {
            @Override
            public void run() {
                showBannerAd();
            }
        });
    }

    private void showBannerAd() {
        // Each call builds a new AdView and clears the container first, so a second call replaces
        // the banner rather than stacking one. The size must be set before loadAd.
        bannerAdView = new AdView(MainMenuActivity.this);
        bannerAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adViewContainer.removeAllViews();
        adViewContainer.addView(bannerAdView);
        AdSize adSize = buildBannerAdSize();
        bannerAdView.setAdSize(adSize);
        AdRequest adRequest =
                new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loads a single interstitial and attaches the full-screen callbacks once it arrives.
        // Nothing in this class loads another. After one show, interstitialAd stays null, and
        // later theme taps and back presses take their no-ad path.
        InterstitialAd.load(
                this,
                getResources().getString(R.string.interstitial_ad_unit_id),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        LogUtil.logInfo("ADAD", "onAdLoaded");
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                        super.onAdFailedToShowFullScreenContent(adError);
                                        // Clearing the field sends later calls down the no-ad
                                        // path. For a theme tap, the pending theme is still
                                        // applied, so the user is not left waiting.
                                        MainMenuActivity.this.interstitialAd = null;
                                        if (pendingAction == 1 && pendingTheme != null) {
                                            applyDownloadedTheme(pendingThemeIndex, pendingTheme);
                                        }
                                    }

                                    @Override
                                    public void onAdImpression() {
                                        super.onAdImpression();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        super.onAdShowedFullScreenContent();
                                        // Cleared as soon as the ad shows, so the same ad object
                                        // is never shown twice.
                                        MainMenuActivity.this.interstitialAd = null;
                                        LogUtil.logDebug("TAG", "The ad was shown.");
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        super.onAdDismissedFullScreenContent();
                                        LogUtil.logDebug("TAG", "The ad was dismissed.");
                                        // pendingAction decides what dismissal resumes. Value 2
                                        // came from a back press; raising backPressCount makes the
                                        // next back press open the exit dialog. Value 1 came from
                                        // a theme tap and applies pendingTheme, as a failed
                                        // show does too.
                                        if (pendingAction == 2) {
                                            backPressCount++;
                                        } else if (pendingAction == 1) {
                                            if (pendingTheme != null) {
                                                applyDownloadedTheme(pendingThemeIndex, pendingTheme);
                                            }
                                        }
                                    }
                                }
                        );
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        LogUtil.logInfo("ADAD", "AdFailedToLoad : " + loadAdError.getMessage());
                        // A null ad means applyThemeAfterAd and showInterstitialThenBack fall
                        // through to their no-ad branches.
                        MainMenuActivity.this.interstitialAd = null;
                    }
                }
        );
    }

    private void showInterstitialThenBack() {
        // Marks the ad as started by a back press, so dismissal raises backPressCount instead of
        // applying a theme. If the ad was never enabled or has not loaded, the exit dialog opens
        // at once and backPressCount stays 0.
        pendingAction = 2;
        if (interstitialState == 1) {
            if (interstitialAd != null) {
                interstitialAd.show(MainMenuActivity.this);
            } else {
                LogUtil.logDebug("ADAD", "Ad did not load");
                showExitDialog();
            }
        } else {
            LogUtil.logDebug("ADAD", "Ad did not load");
            showExitDialog();
        }

    }

    private void showLoadError() {
        // Used when the category request fails or leaves no categories. Both rows are hidden and
        // their retry texts shown, and tapping those texts calls refreshCategoryView or
        // showLyricCategories again.
        Toast.makeText(this,
                "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
        categoryRecycler.setVisibility(View.INVISIBLE);
        storyRecycler.setVisibility(View.INVISIBLE);
        noInternetText.setVisibility(View.VISIBLE);
        noInternetText.setText("Something went wrong...\nPlease try later!");
        themeLoadingView.setVisibility(View.GONE);

        lyricCategoryRecycler.setVisibility(View.INVISIBLE);
        lyricItemsRecycler.setVisibility(View.INVISIBLE);
        noInternetLyricText.setVisibility(View.VISIBLE);
        noInternetLyricText.setText("Something went wrong...\nPlease try later!");
        lyricLoadingView.setVisibility(View.GONE);
    }

    private void setupSlider() {
        // The adapter is attached before loadTopSliderFromFirebase registers its listener, so
        // later data only has to replace the adapter's items. Indicators are hidden, and the
        // slider advances every 4 seconds.
        mainSlider.setSliderAdapter(sliderAdapter);
        mainSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        mainSlider.setAutoCycleDirection(2);
        mainSlider.setIndicatorSelectedColor(android.R.color.transparent);
        mainSlider.setIndicatorUnselectedColor(android.R.color.transparent);
        mainSlider.setIndicatorVisibility(false);
        mainSlider.setScrollTimeInSec(4);
        mainSlider.startAutoCycle();
    }

    private void loadTopSliderFromFirebase() {
        sliderAdapter = new ThemeSliderAdapter(this);
        setupSlider();
        // addValueEventListener delivers the current value of the "top_sliding_items" node and
        // then every change. onDestroy removes the listener through the stored references.
        sliderRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference("top_sliding_items");
        sliderListener = sliderRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot ds) {
                // A missing or empty node leaves the slider's existing items untouched.
                if (ds.getValue() == null) {
                    LogUtil.logDebug("DDD", "The child doesn't exist");
                } else {
                    LogUtil.logDebug("DDD", "Yes The child is exist");

                    ArrayList<ShareThumbInfo> topSlideItems = new ArrayList<>();
                    Iterable<com.google.firebase.database.DataSnapshot> ds1 = ds.getChildren();
                    for (com.google.firebase.database.DataSnapshot shotNapShot : ds1) {
                        // Each child is mapped into a ShareThumbInfo, and children keep the order
                        // the snapshot returns them in.
                        topSlideItems.add(shotNapShot.getValue(ShareThumbInfo.class));// add items
                    }
                    sliderAdapter.setItems(topSlideItems);
                }
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
                LogUtil.logWarning("FIREBASE_TAG", "Failed to read value." + error.getDetails());
            }
        });
    }

    private void showTourSteps() {
        // Loading indicators are hidden because no content load starts until the last tour step
        // calls showLoadedContent.
        themeLoadingView.setVisibility(View.INVISIBLE);
        lyricLoadingView.setVisibility(View.INVISIBLE);

        final uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt.Builder tourTarget1 = new uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt.Builder(MainMenuActivity.this);
        final uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt.Builder tourTarget2 = new uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt.Builder(MainMenuActivity.this);
        final uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt.Builder tourTarget3 = new uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt.Builder(MainMenuActivity.this);
        final uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt.Builder tourTarget4 = new uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt.Builder(MainMenuActivity.this);

        // Each prompt has auto-dismiss off and shows the next prompt from its state listener when
        // the state is 3 or 8. Builders 2 to 4 are configured further down, after
        // tourTarget1.show(). That is enough because this method runs to its end on the main
        // thread before the user can touch the first prompt.
        tourTarget1.setTarget(R.id.iv_make_my_theme);
        tourTarget1.setPrimaryText("Create your custom video status");
        tourTarget1.setSecondaryText("Use Images, Music and start editing");
        uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal target1Shape = new uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal();
        target1Shape.setCornerRadius(100.0F, 100.0F);
        target1Shape.setTargetPadding(6.0F);
        tourTarget1.setPromptFocal(target1Shape);
        tourTarget1.setBackgroundColour(getResources().getColor(R.color.help_view_bg));
        tourTarget1.setAutoDismiss(false);

        tourTarget1.setPromptStateChangeListener(new uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt.PromptStateChangeListener() {
            @Override
            public void onPromptStateChanged(uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt target, int index) {
                if (index == 3 || index == 8) {
                    tourTarget2.show();
                }
            }
        });
        tourTarget1.show();

        tourTarget2.setTarget(R.id.tv_see_more);
        tourTarget2.setPrimaryText("Find all video templates");
        tourTarget2.setSecondaryText("Click here & find videos");
        uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal target2Shape = new uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal();
        target2Shape.setCornerRadius(100.0F, 100.0F);
        target2Shape.setTargetPadding(6.0F);
        tourTarget2.setPromptFocal(target2Shape);
        tourTarget2.setBackgroundColour(getResources().getColor(R.color.help_view_bg));
        tourTarget2.setAutoDismiss(false);

        tourTarget2.setPromptStateChangeListener(new uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt.PromptStateChangeListener() {
            @Override
            public void onPromptStateChanged(uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt target, int index) {
                if (index == 3 || index == 8) {
                    tourTarget3.show();
                }
            }
        });

        //tourTarget3 -------------------------------------------------
        tourTarget3.setTarget(R.id.iv_liked_video);
        tourTarget3.setPrimaryText("Videos you liked");
        tourTarget3.setSecondaryText("Easy to find your liked videos");
        tourTarget3.setFocalColour(getResources().getColor(android.R.color.transparent));
        tourTarget3.setBackgroundColour(getResources().getColor(R.color.help_view_bg));
        tourTarget3.setFocalRadius(62.0F);
        tourTarget3.setPrimaryTextColour(getResources().getColor(R.color.white));
        tourTarget3.setSecondaryTextColour(getResources().getColor(R.color.white));
        tourTarget3.setAutoDismiss(false);
        tourTarget3.setPromptStateChangeListener(new uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt.PromptStateChangeListener() {
            @Override
            public void onPromptStateChanged(uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt target, int index) {
                if (index == 3 || index == 8) {
                    // The finish icon must be visible before tourTarget4 shows, since that prompt
                    // targets it.
                    tourDoneIcon.setVisibility(View.VISIBLE);
                    tourTarget4.show();
                }
            }
        });
        //tourTarget4-----------------------------------------------------------

        tourTarget4.setTarget(R.id.iv_tour_done);
        tourTarget4.setPrimaryText("Tour Completed");
        tourTarget4.setSecondaryText("Start Exploring Jingle Bit");
        tourTarget4.setBackgroundColour(getResources().getColor(R.color.help_view_bg));
        tourTarget4.setAutoDismiss(false);
        tourTarget4.setPromptStateChangeListener(new uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt.PromptStateChangeListener() {
            @Override
            public void onPromptStateChanged(uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt target, int index) {
                if (index == 3 || index == 8) {
                    // Writes both tour keys and calls commit synchronously before loading content,
                    // so the tour will not run again on the next launch.
                    tourPrefs = getSharedPreferences(tourPrefsName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = tourPrefs.edit();
                    edit.putBoolean(tourShownKey, true);
                    edit.putBoolean(tourMainMenuShownKey, true);
                    edit.commit();
                    showLoadedContent();
                }
            }
        });
    }

    private void showExitDialog() {
        // A new dialog is built on every call and stored in exitDialog, which the dialog's own
        // buttons dismiss.
        exitDialog = createExitDialog(true);
        exitDialog.show();
    }

    private void showDownloadCompleted() {
        // Switches the open download dialog to its finished state: progress bar at 100, the back
        // and preview actions shown, and cancel hidden. Nothing happens if the dialog has already
        // been dismissed.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            TextView downMsgTv = downloadDialog.findViewById(R.id.download_msg);
            downMsgTv.setText("Download Completed");
            SeekBar pgrBar = downloadDialog.findViewById(R.id.theme_progress_bar);
            pgrBar.setProgress(100);
            downloadDialog.findViewById(R.id.ll_download_comp_action).setVisibility(View.VISIBLE);
            downloadDialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        }

    }

    private void updateDownloadProgress(int progress) {
        // Combines task number and per-task progress into one percentage. Each finished task
        // counts 100, and the sum is divided by downloadTotal. Example: task 2 of 4 at 50 gives
        // 150, then 15000 / 400 = 37 with integer division.
        downloadProgress = ((downloadItemCount - 1) * 100) + progress;
        LogUtil.logDebug("PRPR", "1My #prg = " + progress);
        if (downloadTotal != 0) downloadProgress = (downloadProgress * 100) / (downloadTotal * 100);
        LogUtil.logDebug("KKK", "2My #kk = " + downloadProgress);
        if (downloadDialog != null && downloadDialog.isShowing()) {
            SeekBar pgrBar = downloadDialog.findViewById(R.id.theme_progress_bar);
            int curProgress = pgrBar.getProgress();
            // The bar only moves forward, so a smaller value (such as a new task reporting low
            // progress before the count updates) never pulls it back.
            if (downloadProgress > curProgress) {
                pgrBar = downloadDialog.findViewById(R.id.theme_progress_bar);
                pgrBar.setProgress(downloadProgress);
            }
        }
    }
    // </editor-fold>

    //endregion

    //region Initialization and Binding ===================================================

    // <editor-fold desc="Initialization and Binding" defaultstate="collapsed">

    private void bindClickListeners() {

        //------------------ click listeners ---------------------------------//
        makeThemeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without both storage permissions, the tap only requests them. Because
                // requestStoragePermission does nothing once permissions are granted, the user has
                // to tap again after granting.
                if (!isStoragePermissionGranted()) {
                    requestStoragePermission();
                } else {
                    openImageGallery();
                }
            }
        });
        moreGamesBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGamezop();
            }
        });

        myVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isStoragePermissionGranted()) {
                    requestStoragePermission();
                } else {
                    openVideoList();
                }
            }
        });

        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        });

        rateUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (Exception e) {
                    Toast.makeText(MainMenuActivity.this, "Can't Open Google Play Store", Toast.LENGTH_SHORT).show();
                }
            }
        });
        likedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the current screen before leaving, then finishes this menu, so the liked
                // list replaces it rather than sitting above it.
                AppState.onUserAction();
                MyApplication.currentScreen = MyApplication.ScreenType.MAIN_MENU_SCREEN;
                Intent i = new Intent(MainMenuActivity.this, LikedThemeListActivity.class);
                startActivity(i);
                isActive = false;
                finish();
            }
        });
        whatsappLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isStoragePermissionGranted()) {
                    requestStoragePermission();
                } else {
                    openWhatsappSaver();
                }
            }
        });
        instaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isStoragePermissionGranted()) {
                    requestStoragePermission();
                } else {
                    openInstaDownloader();
                }
            }
        });
        vidToAudLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isStoragePermissionGranted()) {
                    requestStoragePermission();
                } else {
                    openLocalVideoGallery();
                }
            }
        });

        // The retry text re-runs the whole category decision, so it also picks up the cache or the
        // network if either has become available.
        noInternetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCategoryView();
            }
        });
        seeMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.onUserAction();
                Intent i = new Intent(MainMenuActivity.this, OnlineThemeListActivity.class);

                startActivity(i);
                isActive = false;
                finish();
            }
        });
        seeMoreLyricText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.onUserAction();
                firebaseAnalytics.logEvent("Enter_Lyrical_Video_List", null);
                MyApplication.currentScreen = MyApplication.ScreenType.MAIN_MENU_SCREEN;
                Intent i = new Intent(MainMenuActivity.this, LyricThemeListActivity.class);
                i.putExtra("from_main_menu", true);
                startActivity(i);
                isActive = false;
                finish();
            }
        });
        noInternetLyricText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLyricCategories();
            }
        });
    }

    @Override
    public void finish() {
        // Cancels the pending category request and both helpers' requests before the activity
        // closes. Clearing isActive makes any reply that still arrives return early. Every
        // navigation that leaves this menu for good goes through here.
        if (themeCategoryCall != null) if (!themeCategoryCall.isCanceled()) {
            themeCategoryCall.cancel();
        }
        if (themeRowsHelper != null) {
            themeRowsHelper.cancelRequest();
        }
        if (lyricRowsHelper != null) {
            lyricRowsHelper.cancelRequest();
        }
        isActive = false;
        super.finish();
    }

    public void bindViews() {
        // Runs in onCreate before the tour, so the gradients are measured against the text already
        // in the layout.
        seeMoreText = (TextView) findViewById(R.id.tv_see_more);
        seeMoreLyricText = (TextView) findViewById(R.id.tv_see_more_lyric);
        whatsappLayout = (RelativeLayout) findViewById(R.id.rl_whatsapp_saver);
        instaLayout = (RelativeLayout) findViewById(R.id.rl_insta_saver);
        vidToAudLayout = (RelativeLayout) findViewById(R.id.rl_vid_to_aud);

        adMainLayout = (LinearLayout) findViewById(R.id.ll_ad_main);

        loadingView = findViewById(R.id.my_loading);
        themeLoadingView = findViewById(R.id.loading_theme_data);
        lyricLoadingView = findViewById(R.id.loading_theme_data_lyric);

        mainSlider = (SliderView) findViewById(R.id.main_menu_slider);
        makeThemeImage = (ImageView) findViewById(R.id.iv_make_my_theme);
        moreGamesBanner = (ImageView) findViewById(R.id.iv_more_games_banner);
        myVideoLayout = (RelativeLayout) findViewById(R.id.rl_my_video);
        settingsLayout = (RelativeLayout) findViewById(R.id.rl_my_settings);
        rateUsLayout = (RelativeLayout) findViewById(R.id.rl_my_rate_us);
        likedLayout = (RelativeLayout) findViewById(R.id.rl_liked_video);

        noInternetText = (TextView) findViewById(R.id.tv_no_internet);
        noInternetLyricText = (TextView) findViewById(R.id.tv_no_internet_lyric);
        categoryRecycler = (RecyclerView) findViewById(R.id.rv_category_list);
        storyRecycler = (RecyclerView) findViewById(R.id.rv_story_items_list);
        lyricCategoryRecycler = (RecyclerView) findViewById(R.id.rv_lyric_category_list);
        lyricItemsRecycler = (RecyclerView) findViewById(R.id.rv_lyric_items_list);

        tourDoneIcon = (ImageView) findViewById(R.id.iv_tour_done);

        applySeeMoreGradient();
        applyHeadlineGradient();
    }

    // </editor-fold>

    //endregion

    //region ======================================= Storage Permission =========================

    // <editor-fold defaultstate="collapsed" desc="Storage Permission">

    public boolean isStoragePermissionGranted() {
        // Same result as checkStoragePermissionGranted; both names are called in this class.
        return checkStoragePermissionGranted();
    }

    public boolean checkStoragePermissionGranted() {
        // Returns true only when both STORAGE_PERMISSIONS entries are granted.
        return EasyPermissions.hasPermissions(MainMenuActivity.this, STORAGE_PERMISSIONS);
    }

    // </editor-fold>

    //endregion

    //region Tour Module ==================================================================

    //<editor-fold desc="Tour module" defaultstate="collapsed">

    boolean isTourShown() {
        // Both keys must be true; either missing key means the tour is shown again.
        tourPrefs = getSharedPreferences(tourPrefsName, Context.MODE_PRIVATE);
        return tourPrefs.getBoolean(tourMainMenuShownKey, false)
                && tourPrefs.getBoolean(tourShownKey, false);
    }
    //</editor-fold>

    //endregion

    //region Main Menu actions ============================================================

    //<editor-fold desc="Main menu actions" defaultstate="collapsed">

    void openImageGallery() {
        // Resets state left by an earlier editing session before opening the picker. It tells the
        // Unity "Effect_Controller" to clear its stored JSON, empties both PicturesFragment
        // selections, and wipes the temporary video and crop folders. The menu is not finished
        // here.
        AppState.onUserAction();
        LogUtil.logDebug("SSS", "empty string = ");
        UnityPlayer.UnitySendMessage("Effect_Controller", "ClearStoreJsnStr", "");
        PicturesFragment.selectedPaths.clear();
        if (PicturesFragment.savedSelectedPaths != null
                && PicturesFragment.savedSelectedPaths.size() > 0)
            PicturesFragment.savedSelectedPaths.clear();
        StorageUtils.clearTmpVideoDir();
        StorageUtils.deleteRecursively(new File(StorageUtils.getCropDir()));
        MyApplication.currentScreen = MyApplication.ScreenType.MAIN_MENU_SCREEN;
        loadingView.setVisibility(View.GONE);
        Intent i = new Intent(this, ImgGallery.class);
        i.putExtra("from_theme", "true");
        startActivity(i);
    }

    @AfterPermissionGranted(123)
    public void requestStoragePermission() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_sdcard), 123, perms);
        }
    }

    public void refreshCategoryView() {
        LogUtil.logDebug("CCC", "setWallpaperListGui() called");
        // Returns at once once finish has cleared isActive, because callbacks such as the lyric
        // row's error path may call this late.
        if (!isActive) return;

        noInternetText.setVisibility(View.GONE);
        File storageDir = new File(ThemeFileStore.getCacheCatJsonPath(this));
        // Takes the cached path when the device is offline or ThemeFolders.isCacheEnabled is
        // false. In that case, whether the cached category JSON file exists decides between
        // showing it and showing the no-internet state on both rows.
        if (!NetworkUtils.checkConnectivity2(this, true) || !ThemeFolders.isCacheEnabled) {
            if (storageDir.exists()) {
                showOfflineCategories();
            } else {
                categoryRecycler.setVisibility(View.INVISIBLE);
                noInternetText.setVisibility(View.VISIBLE);
                themeLoadingView.setVisibility(View.GONE);

                lyricCategoryRecycler.setVisibility(View.INVISIBLE);
                noInternetLyricText.setVisibility(View.VISIBLE);
                lyricLoadingView.setVisibility(View.GONE);
            }
        } else {
            fetchCategoriesFromServer();
        }
    }

    public void showOnlineCategories() {
        categoryRecycler.setVisibility(View.VISIBLE);
        noInternetText.setVisibility(View.GONE);
        categoryAdapter = new CategoryAdapter(this, this, 1);
        // Removes a "BetaJB" category and a server category named "new" (not the synthetic
        // "MyNewCat" one); when a name matches more than once, the last index wins. The higher
        // index is removed first so the lower one doesn't shift. Example: [New, A, BetaJB, new]
        // gives beta 2 and other 3; index 3 is removed, then index 2.
        int beta = -1, other = -1;
        for (int i = 0; i < categoryList.size(); i++) {
            if (categoryList.get(i).getCategory_name().equals("BetaJB")) beta = i;
            if (categoryList.get(i).getCategory_name().equalsIgnoreCase("new")
                    && !categoryList.get(i).getDescription().equalsIgnoreCase("MyNewCat"))
                other = i;
        }
        if (beta > other) categoryList.remove(beta);
        if (other != -1) categoryList.remove(other);
        if (beta != -1 && beta < other) categoryList.remove(beta);
        if (categoryList.size() == 0) {
            showLoadError();
            return;
        }
        // A saved index from an earlier, longer list would otherwise point past the end.
        if (savedCategoryIndex < 0 || savedCategoryIndex >= categoryList.size())
            savedCategoryIndex = 0;

        categoryAdapter.setCategories(categoryList);
        categoryAdapter.setSelected(savedCategoryIndex);
        categoryLayoutManager = new LinearLayoutManager(this,
                RecyclerView.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(categoryLayoutManager);
        categoryRecycler.setAdapter(categoryAdapter);
        // The selected category's name and id are handed to the main row helper, which then loads
        // that category's themes. The highlight row is built last from the same list.
        themeRowsHelper.setCategory(
                categoryList.get(savedCategoryIndex).getCategory_name(),
                "" + categoryList.get(savedCategoryIndex).getCategory_id()
        );
        themeRowsHelper.loadThemeList(false);
        showLyricCategories();
    }

    //</editor-fold>

    //endregion

    //region androidx specific overrides ================================================================

    @Override
    public void onBackPressed() {
        // The first back press tries the interstitial. After that ad is dismissed, back presses go
        // straight to the exit dialog.
        if (backPressCount == 0) {
            showInterstitialThenBack();
        } else {
            showExitDialog();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window styling runs before setContentView. currentActivity and isActive are set
        // before bindViews and the content load, because refreshCategoryView returns early unless
        // isActive is true.
        setTransparentStatusBar(this);
        setContentView(R.layout.activity_main_menu);
        currentActivity = this;
        isActive = true;
        MyApplication.debugMode = true;
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The completion listener is empty; ad loading below does not wait for initialization.
        MobileAds.initialize(
                this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                }
        );
        netConstants = MyApplication.getNetConstants();
        bindViews();
        // A first launch runs the tour, which ends by calling showLoadedContent. Later launches
        // call it directly.
        if (!isTourShown()) showTourSteps();
        else showLoadedContent();

        // Ads load here only when AdConfig is already initialized. Otherwise onConfigLoaded
        // repeats the same steps once the configuration arrives, and adLoadStarted keeps the
        // interstitial from loading twice.
        if (BroadcastActions.adsEnabled) {
            if (AdConfig.initialized) {
                AdConfig adConfig = MyApplication.getInstance().getAdConfig();
                if (adConfig != null && adConfig.isEnabled()) {

                    if (adConfig.getPlatforms().contains(AdConfig.adProvider)) {
                        loadBannerAd();
                        NativeAdLoadThread bneTask = new NativeAdLoadThread(this);
                        bneTask.start();
                    }
                    loadInterstitialIfEnabled(adConfig);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the download dialog, frees the banner, detaches the slider listener and
        // unregisters the download receiver. Each step is guarded for the case where it was never
        // set up, such as a menu closed during the tour.
        dismissDownloadDialog();
        if (bannerAdView != null) bannerAdView.destroy();
        if (sliderRef != null && sliderListener != null)
            sliderRef.removeEventListener(sliderListener);
        if (localBroadcastManager != null)
            localBroadcastManager.unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding is needed so EasyPermissions can call onPermissionsGranted,
        // onPermissionsDenied and the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this); // <-- for EasyPermission library
    }

    //endregion

    //region Category, Theme loading methods ==============================================

    //<editor-fold desc="Category, Theme loading methods" defaultstate="collapsed">

    public void showLyricCategories() {
        lyricCategoryRecycler.setVisibility(View.VISIBLE);
        noInternetLyricText.setVisibility(View.GONE);
        // The highlight row is rebuilt from categoryList on every call, with a new list and a new
        // adapter using row number 2.
        highlightCategoryList = new ArrayList<>();
        highlightAdapter = new CategoryAdapter(this, this, 2);
        if (categoryList != null && categoryList.size() > 0) {
            for (int i = 0; i < categoryList.size(); i++) {
                // Only the description is checked, so the marker can appear anywhere in it.
                if (categoryList.get(i).getDescription().contains("#HLT"))
                    highlightCategoryList.add(categoryList.get(i));
            }
            if (highlightCategoryList.isEmpty()) {
                lyricCategoryRecycler.setVisibility(View.INVISIBLE);
                lyricItemsRecycler.setVisibility(View.INVISIBLE);
                noInternetLyricText.setVisibility(View.VISIBLE);
                lyricLoadingView.setVisibility(View.GONE);
                return;
            }
            if (savedHighlightIndex < 0 || savedHighlightIndex >= highlightCategoryList.size())
                savedHighlightIndex = 0;

            highlightAdapter.setCategories(highlightCategoryList);
            highlightAdapter.setSelected(savedHighlightIndex);
            highlightLayoutManager = new LinearLayoutManager(this,
                    RecyclerView.HORIZONTAL, false);
            lyricCategoryRecycler.setLayoutManager(highlightLayoutManager);
            lyricCategoryRecycler.setAdapter(highlightAdapter);

            lyricRowsHelper.setCategory(
                    highlightCategoryList.get(savedHighlightIndex).getCategory_name(),
                    "" + highlightCategoryList.get(savedHighlightIndex).getCategory_id()
            );
            lyricRowsHelper.initThemeList(false);
        } else {
            // With no categories at all, the row shows its error text and asks refreshCategoryView
            // to try loading the list again.
            lyricCategoryRecycler.setVisibility(View.INVISIBLE);
            lyricItemsRecycler.setVisibility(View.INVISIBLE);
            noInternetLyricText.setVisibility(View.VISIBLE);
            noInternetLyricText.setText("Something went wrong...\nPlease try later!");
            lyricLoadingView.setVisibility(View.GONE);
            refreshCategoryView();
        }
    }

    public void showOfflineCategories() {
        LogUtil.logDebug("CCC", "setOfflineGui() called");
        // An empty or missing cache file leaves both rows as they are; only a parsed, non-empty
        // list goes on to showOnlineCategories.
        String local_json = themeLocalStore.readCacheCatJson(this);
        LogUtil.logDebug("JSON", "local_json = " + local_json);
        themeLoadingView.setVisibility(View.GONE);
        if (local_json != null && !local_json.equals("")) {
            categoryList = new ArrayList<>();
            categoryList.clear();
            categoryList.addAll(themeLocalStore.parseCategoryList(local_json));
            if (categoryList.size() > 0) {
                showOnlineCategories();
            }
        }

    }

    public void fetchCategoriesFromServer() {

        themeLoadingView.setVisibility(View.VISIBLE);

        // The Retrofit client is built with netConstants.getAdKey() as its argument. When
        // NetConstants.enabled is true, the request body carries the client id and secret;
        // otherwise the call takes no body.
        dataService = RetrofitClient.provideRetrofit(netConstants.getAdKey())
                .create(AccessoriDataService.class);
        if (!NetConstants.enabled) {
            themeCategoryCall = dataService.getVidThemeCatData();
        } else {
            themeCategoryCall = dataService.getVidThemeCatData(
                    new BaseRequestPera(netConstants.getClientId(), netConstants.getSecret()));
            LogUtil.logDebug("RRR", "Call Request Body = " +
                    themeCategoryCall.request().toString());
        }
        themeCategoryCall.enqueue(new Callback<VideoCateDataWithStatus>() {

            @Override
            public void onFailure(Call<VideoCateDataWithStatus> call, Throwable t) {
                // A failure that arrives after finish is dropped, so it cannot show an error on a
                // closed screen.
                if (!isActive) return;
                LogUtil.logDebug("RRR", "onFailure Msg = " + t.getMessage());
                LogUtil.logDebug("RRR", "onFailure Cause = " + t.getCause());
                MainMenuActivity.this.showLoadError();
            }

            @Override
            public void onResponse(
                    Call<VideoCateDataWithStatus> call,
                    Response<VideoCateDataWithStatus> response) {
                if (!isActive) return;
                LogUtil.logDebug("RRR", "Row Body = " + response.raw().toString());
                if (response.isSuccessful()) {
                    // A null body leaves categoryList as it was. The list is then saved and shown
                    // only if it is non-null, which may be a list from an earlier load.
                    storeCategoriesFromResponse(response.body());
                    themeLoadingView.setVisibility(View.GONE);
                    noInternetText.setVisibility(View.GONE);
                    if (categoryList != null)
                        new ThemeListLoadTask().execute();

                } else {
                    MainMenuActivity.this.showLoadError();
                }
            }
        });
    }

    public void exitAppCompletely() {
        // Finishes the Unity activity if one exists, then this one. System.exit(0) then ends the
        // whole process, so nothing placed after it runs.
        AppState.onUserAction();
        unityChild = UnityPlayerChild.getInstance();
        if (unityChild != null) unityChild.finish();
        finish();
        super.onBackPressed();
        System.exit(0);
    }

    void openGamezop() {
        // The custom tab is pinned to a single browser package. If that package cannot handle it,
        // the resulting ActivityNotFoundException opens MyGamesAltActivity instead.
        try {
            CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();
            customTabsIntent.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
            CustomTabsIntent customTabsIntent1 = customTabsIntent.build();
            customTabsIntent1.intent.setPackage("com.android.chrome");
            customTabsIntent1.launchUrl(this, Uri.parse("https://www.gamezop.com/en/?id=YOUR_GAMEZOP_ID"));
        } catch (ActivityNotFoundException a) {
            startActivity(new Intent(this, MyGamesAltActivity.class));
        }
    }

    void openVideoList() {
        // The string extra "from_theme" = "true" is passed along, and the menu stays open
        // underneath.
        Intent i = new Intent(this, VideoListActivity.class);
        i.putExtra("from_theme", "true");
        startActivity(i);
    }

    void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    void openInstaDownloader() {
        AppState.onUserAction();
        startActivity(new Intent(this, InstaFbDownloadActivity.class));
    }

    void openLocalVideoGallery() {
        AppState.onUserAction();
        startActivity(new Intent(this, LocalVideoGalleryActivity.class));
    }

    void openWhatsappSaver() {
        AppState.onUserAction();
        startActivity(new Intent(this, WhatsappSaverActivity.class));
    }

    //</editor-fold>

    //endregion

    //region ThemeAdapter.ThemeActionListener callbacks===================================

    //<editor-fold desc="ThemeAdapter.ThemeActionListener callbacks" defaultstate="collapsed">

    @Override
    public void onOnlineThemeClick(int position) {
        // Only ThemeDataModel entries react to a tap; anything else in the adapter's list is
        // ignored.
        if (themeRowsHelper.adapter.getThemes().get(position) instanceof ThemeDataModel) {
            ThemeDataModel model = ((ThemeDataModel) themeRowsHelper.adapter.getThemes().get(position));
            Float.parseFloat(MyApplication.appVersion);
            float localVersion = Float.parseFloat("1.9");
            // Compares a fixed local version of 1.9 with the theme's app_version_name parsed as a
            // float. Example: "2.0" gives 2.0 > 1.9, so the update dialog opens and nothing is
            // applied or downloaded.
            float serverVersion = Float.parseFloat(model.getApp_version_name());
            if (localVersion < serverVersion) {
                showUpdateDialog(null);
            } else {
                // There are three outcomes. A downloaded theme is applied, possibly after an ad.
                // While any download runs, the app-wide wait message is shown. Otherwise, if
                // connectivity is available, a download starts for page 1.
                if (model.isReadyToUse()) {
                    applyThemeAfterAd(1, model);
                } else if (MyApplication.downloadInProgress) {
                    Toast.makeText(this, MyApplication.downloadWaitMessage, Toast.LENGTH_LONG).show();
                } else {
                    if (NetworkUtils.checkConnectivity2(this, true)) {
                        startThemeDownload(1, model);
                    }
                }
            }
        }
    }

    @Override
    public void onOfflineThemeClick(int position) {
        // Same decision as onOnlineThemeClick, but for the highlight row, so page 2 is passed to
        // apply and download.
        if (lyricRowsHelper.adapter.getThemes().get(position) instanceof ThemeDataModel) {
            ThemeDataModel model = ((ThemeDataModel) lyricRowsHelper.adapter.getThemes().get(position));
            Float.parseFloat(MyApplication.appVersion);
            float localVersion = Float.parseFloat("1.9");
            float serverVersion = Float.parseFloat(model.getApp_version_name());
            if (localVersion < serverVersion) {
                showUpdateDialog(null);
            } else {
                if (model.isReadyToUse()) {
                    applyThemeAfterAd(2, model);
                } else if (MyApplication.downloadInProgress) {
                    Toast.makeText(this, MyApplication.downloadWaitMessage, Toast.LENGTH_LONG).show();
                } else {
                    if (NetworkUtils.checkConnectivity2(this, true)) {
                        startThemeDownload(2, model);
                    }
                }
            }
        }
    }

    @Override
    public void onOfflineLikeChanged(int position, boolean isliked) {
        // The new liked state is set on the model first, so rebinding the row shows it, and is
        // then saved or removed through likeManager.
        loadingView.setVisibility(View.VISIBLE);
        if (lyricRowsHelper.adapter.getThemes().get(position) instanceof ThemeDataModel) {
            ((ThemeDataModel) lyricRowsHelper.adapter.getThemes().get(position)).setLiked(isliked);
        }

        if (isliked) {
            // Adds or removes by the model at the same position, so the position must still be
            // valid for the highlight adapter's list.
            likeManager.addLikedTheme(this,
                    (ThemeDataModel) lyricRowsHelper.adapter.getThemes().get(position));
        } else {
            likeManager.removeLikedTheme(this,
                    (ThemeDataModel) lyricRowsHelper.adapter.getThemes().get(position));
        }
        loadingView.setVisibility(View.GONE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().
                    getDrawable(R.drawable.app_main_gradiant);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }


    //</editor-fold>

    //endregion

    //region Theme module ==================================================================

    //<editor-fold desc="Theme apply and ad settings" defaultstate="collapsed">

    public void applyThemeAfterAd(int pageNumber, ThemeDataModel downTheme) {

        // Stores the theme and page first so the interstitial callbacks can apply them after the
        // ad. With interstitialState 1 and an ad loaded, the ad shows and the theme is applied on
        // dismissal or failed show. Otherwise it is applied at once.
        pendingAction = 1;
        pendingTheme = downTheme;
        pendingThemeIndex = pageNumber;
        if (interstitialState == 1) {
            if (interstitialAd != null) {
                interstitialAd.show(MainMenuActivity.this);
            } else {
                LogUtil.logDebug("ADAD", "Ad did not load");
                applyDownloadedTheme(pageNumber, downTheme);
            }
        } else {
            LogUtil.logDebug("ADAD", "Ad did not load");
            applyDownloadedTheme(pageNumber, downTheme);
        }
    }

    @Override
    public void onConfigLoaded(AdConfig adConfig) {
        LogUtil.logDebug("DDD", "onAdSettingComplete() of MainMenuActivity");
        if (BroadcastActions.adsEnabled && adConfig != null && adConfig.isEnabled()) {
            if (adConfig.getPlatforms().contains(AdConfig.adProvider)) {
                LogUtil.logDebug("DDD", "loadAdv() of MainMenuActivity");
                loadBannerAd();
                NativeAdLoadThread bneTask = new NativeAdLoadThread(this);
                bneTask.start();
            }
            LogUtil.logDebug("DDD", "loadInterAd() of MainMenuActivity");
            loadInterstitialIfEnabled(adConfig);
        }
    }

    public void applyDownloadedTheme(int pageNumber, ThemeDataModel downTheme) {
        // Without storage permission, the theme is not applied; the permission is only requested.
        // Once loaded, the theme is handed to Unity and this menu finishes.
        if (!checkStoragePermissionGranted()) {
            requestStoragePermission();
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        AppState.onUserAction();

        PicturesFragment.selectedPaths.clear();
        if (PicturesFragment.savedSelectedPaths != null
                && PicturesFragment.savedSelectedPaths.size() > 0) {
            PicturesFragment.savedSelectedPaths.clear();
        }
        StorageUtils.clearTmpVideoDir();

        String jsonFileName = downTheme.getContent_data();
        // Only the text after the last "/" is kept as the local file name. Example:
        // "themes/abc.json" becomes "abc.json"; a value with no "/" is used whole.
        jsonFileName = jsonFileName.substring(jsonFileName.lastIndexOf("/") + 1);

        String tmpThemeFilePath = themeLocalStore.getVidThemeDetailsPath(this, jsonFileName);
        File tmpFile = new File(tmpThemeFilePath);

        String jsonStr = themeLocalStore.readFileText(tmpFile);
        // An empty stored file cannot be decoded. It is deleted and the row is reset through
        // onDownloadFailed without that method's failure toast, and a re-download message is shown
        // instead.
        if (jsonStr == null || jsonStr.equals("") || jsonStr.isEmpty()) {
            tmpFile.delete();
            onDownloadFailed(pageNumber, tmpThemeFilePath, downTheme.getVid_theme_id(), false);
            Toast.makeText(this, "Cant play theme, please re download it", Toast.LENGTH_SHORT).show();
            loadingView.setVisibility(View.GONE);
            return;
        }
        NetConstants netConstants = MyApplication.getNetConstants();
        LodTransfar lodTransfar = new LodTransfar(
                netConstants.getServerUrl(), netConstants.getApiUrl(),
                netConstants.getPolicyUrl(), netConstants.getAppId()
        );
        // The stored text goes through LodTransfar.decode, built from four NetConstants values,
        // before Gson can parse it as a ThemeSetting.
        String ThmJsonString = lodTransfar.decode(jsonStr.getBytes());
        LogUtil.logDebug("SSS", "ThmJsonString = " + ThmJsonString);

        Gson gson = new Gson();
        ThemeSetting themeSetting = gson.fromJson(ThmJsonString, ThemeSetting.class);

        OnlineThemeConverter.cacheThemeAssets(this, themeSetting);
        PreviewSetting previewSetting = OnlineThemeConverter.toPreviewSetting(themeSetting);

        // The preview setting is wrapped for the Unity receiver. Example: a preview serialised as
        // {"a":1} is sent as {"rootObject":{"previewSetting":{"a":1}}}.
        String themeFXAParent = "{\"rootObject\":{\"previewSetting\":";
        String previewSettingsGson = gson.toJson(previewSetting);
        String PreviewStr = themeFXAParent + previewSettingsGson + "}}";

        LogUtil.logDebug("SSS", "PrewSetting = " + PreviewStr);

        // Music is switched off in the effect controller before the new preview JSON reaches
        // "commuBridge".
        UnityPlayer.UnitySendMessage("Effect_Controller", "musicOff", "");
        UnityPlayer.UnitySendMessage("commuBridge", "JsonReceiver", PreviewStr);

        MyApplication.currentScreen = MyApplication.ScreenType.MAIN_MENU_SCREEN;

        loadingView.setVisibility(View.GONE);

        // The output name is taken from the theme name and cut to its first 80 characters.
        // Example: a 95-character name keeps characters 0 to 79.
        StorageUtils.OUTPUT_VIDEO_NAME = downTheme.getTheme_name();
        if (StorageUtils.OUTPUT_VIDEO_NAME != null) {
            if (StorageUtils.OUTPUT_VIDEO_NAME.length() > 80) {
                StorageUtils.OUTPUT_VIDEO_NAME = StorageUtils.OUTPUT_VIDEO_NAME.substring(0, 80);
            }
        }
        LogUtil.logDebug("SNSN", "FileHandler.CurrentOutVideoName = " + StorageUtils.OUTPUT_VIDEO_NAME);

        // Everything from the first "?" onward is dropped. Example: "music/song.mp3?v=2" becomes
        // "music/song.mp3".
        MyApplication.lastAudioPath = previewSetting.getMusic().getMusic();
        MyApplication.lastAudioPath = MyApplication.lastAudioPath.substring(
                0, MyApplication.lastAudioPath.indexOf("?"));

        // The Unity activity's preview is refreshed only if it exists and has a particle
        // controller. Finishing the menu then hands the screen back.
        UnityPlayerChild unityChild = UnityPlayerChild.getInstance();
        if (unityChild != null && unityChild.particleController != null)
            unityChild.refreshPreview();
        finish();
    }

    private void loadInterstitialIfEnabled(AdConfig adConfig) {
        // Only the first call does anything. The interstitial loads only when the configuration is
        // enabled, its placement allows theme ads, and both the platform list and the placement's
        // platform string contain AdConfig.adProvider.
        if (adLoadStarted) return;
        adLoadStarted = true;
        AdPlacementMembers addPlace = adConfig.getPlacement();
        if (adConfig.isEnabled() && addPlace != null && addPlace.isUseThemeAdvRunn()) {
            String platform = addPlace.getUseThemeAdPlatform();
            if (platform != null && !platform.isEmpty()) {
                if (adConfig.getPlatforms().contains(AdConfig.adProvider)) {
                    if (platform.contains(AdConfig.adProvider)) {
                        interstitialState = 1;
                        loadInterstitialAd();
                    }
                }
            }
        }
    }
    // </editor-fold>

    //endregion

    //region EasyPermissions Callbacks ====================================================

    //<editor-fold desc="EasyPermissions Callbacks" defaultstate="collapsed">

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only permanently denied permissions open the app settings dialog; a normal denial is
        // just logged.
        LogUtil.logDebug("PER", "onPermissionsDenied:" + requestCode + ":" + perms.size());
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setThemeResId(R.style.AppAlertTheme).build()
                    .show();
        }
    }
    // </editor-fold>

    //endregion

    //region Broadcast receivers and handlers =============================================

    //<editor-fold desc="Broadcast receivers and handlers" defaultstate="collapsed">

    public void registerDownloadReceiver() {
        // Listens for the six download actions on the local broadcast manager, so only broadcasts
        // sent within the app reach this receiver.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_STARTED);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_STATE);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_PROGRESS);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_FAILED);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_CANCELLED);
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.logDebug("BBB", "Received data : ");
                String action = intent.getAction();
                String key = intent.getStringExtra(BroadcastActions.EXTRA_RECEIVER);
                // Handles only broadcasts addressed to every receiver or to this class by name.
                // That is the name startThemeDownload passes to addTask.
                if (key.equals(BroadcastActions.RECEIVER_ALL) || key.equals(MainMenuActivity.class.getName())) {
                    // A new task has started. The latch is reset so its COMPLETE broadcast is
                    // handled, and the row switches to its downloading look.
                    if (action.equals(BroadcastActions.ACTION_DOWNLOAD_STARTED)) {
                        String content_data = intent.getStringExtra(BroadcastActions.EXTRA_CONTENT_PATH);
                        String theme_id = intent.getStringExtra(BroadcastActions.EXTRA_THEME_ID);
                        int pgNum = intent.getIntExtra(BroadcastActions.EXTRA_PAGE_NUMBER, -1);
                        downloadFromReceiver = false;
                        markThemeDownloading(pgNum, content_data, theme_id);
                    } else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_PROGRESS)) {
                        // Only the progress value is used; updateDownloadProgress turns it into
                        // the overall percentage.
                        Integer progress = intent.getIntExtra(BroadcastActions.EXTRA_PROGRESS, -1);
                        String content_data = intent.getStringExtra(BroadcastActions.EXTRA_CONTENT_PATH);
                        String theme_id = intent.getStringExtra(BroadcastActions.EXTRA_THEME_ID);
                        int pgNum = intent.getIntExtra(BroadcastActions.EXTRA_PAGE_NUMBER, -1);
                        updateDownloadProgress(progress);
                    } else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_COMPLETE) && !downloadFromReceiver) {
                        String content_data = intent.getStringExtra(BroadcastActions.EXTRA_CONTENT_PATH);
                        String theme_id = intent.getStringExtra(BroadcastActions.EXTRA_THEME_ID);
                        int pgNum = intent.getIntExtra(BroadcastActions.EXTRA_PAGE_NUMBER, -1);
                        downloadFromReceiver = true;
                        onDownloadComplete(pgNum, content_data, theme_id);

                    } else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_FAILED)) {
                        String content_data = intent.getStringExtra(BroadcastActions.EXTRA_CONTENT_PATH);
                        String theme_id = intent.getStringExtra(BroadcastActions.EXTRA_THEME_ID);
                        int pgNum = intent.getIntExtra(BroadcastActions.EXTRA_PAGE_NUMBER, -1);
                        onDownloadFailed(pgNum, content_data, theme_id, true);
                    } else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_CANCELLED)) {
                        String content_data = intent.getStringExtra(BroadcastActions.EXTRA_CONTENT_PATH);
                        String theme_id = intent.getStringExtra(BroadcastActions.EXTRA_THEME_ID);
                        int pgNum = intent.getIntExtra(BroadcastActions.EXTRA_PAGE_NUMBER, -1);
                        onDownloadFailed(pgNum, content_data, theme_id, false);
                    }
                }

            }
        };
        localBroadcastManager.registerReceiver(downloadReceiver, intentFilter);
    }

    /**
     * Finds the row by theme id and marks its model as downloading, so a rebind shows the right
     * state. If the row is on screen, its progress and cancel controls are shown directly.
     */
    private void markThemeDownloading(int pageNumber, String content_data, String theme_id) {
        ThemeListHolder Holder = null;
        if (pageNumber == 1) {
            Holder = themeRowsHelper;
        } else if (pageNumber == 2) {
            Holder = lyricRowsHelper;
        }
        if (Holder == null) return;
        if (Holder.adapter == null) return;
        int position = -1;
        for (int i = 0; i < Holder.adapter.getThemes().size(); i++) {
            LogUtil.logDebug("DODO", "ThemeId = " + theme_id);
            LogUtil.logDebug("DODO", "item(" + i + ") = " +
                    ((ThemeDataModel) Holder.adapter.getThemes().get(i)).getVid_theme_id());
            if (((ThemeDataModel) Holder.adapter.getThemes().get(i)).getVid_theme_id().equals(theme_id)) {
                position = i;
                ((ThemeDataModel) Holder.adapter.getThemes().get(i)).setDownloading(true);
                ((ThemeDataModel) Holder.adapter.getThemes().get(i)).setReadyToUse(false);
                break;
            }
        }
        if (position != -1) {
            // The RecyclerView's children are only the visible rows, so the list position is
            // shifted by the first visible position. Example: position 7 with first visible 5
            // gives child 2. A row that is off screen gives null and is left to the adapter.
            View V = Holder.recyclerView.getChildAt(
                    position - Holder.layoutManager.findFirstVisibleItemPosition());
            if (V != null) {
                V.findViewById(R.id.dp_theme_progress).setVisibility(View.VISIBLE);
                V.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
                V.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The synthetic "New" category always goes first, ahead of the server's categories. The
     * returned flag is not read by fetchCategoriesFromServer.
     */
    private boolean storeCategoriesFromResponse(VideoCateDataWithStatus body) {
        boolean retVal = false;
        if (body != null) {
            retVal = true;
            LogUtil.logDebug("RRR", "MainNode != null");
            Gson gson = new Gson();
            String mainNodeJson = gson.toJson(body);
            LogUtil.logDebug("RRR", "MainNode Json = " + mainNodeJson);
            ArrayList<VideoCategoryDataModel> catList = body.getCategoryList();
            categoryList = new ArrayList<>();
            categoryList.add(createNewCategoryModel());
            categoryList.addAll(catList);
        } else {
            retVal = false;
            LogUtil.logDebug("RRR", "MainNode == null");
        }
        return retVal;
    }

    /**
     * Both shown callers pass a null message. The dialog cannot be dismissed by tapping outside,
     * and "update" opens this package's store listing, ignoring the case where nothing can handle
     * it.
     */
    public void showUpdateDialog(String msg) {
        UpdateDialog dialogBuilder = new UpdateDialog(this);
        dialogBuilder.build();
        dialogBuilder.setTitle("Update available");
        dialogBuilder.setMessage(msg);
        dialogBuilder.setListener(new UpdateDialog.UpdateListener() {
            @Override
            public void onNoThanksClicked(View view) {
                if (updateDialog != null && updateDialog.isShowing()) {
                    updateDialog.dismiss();
                }
            }

            @Override
            public void onUpdateClicked(View view) {
                if (updateDialog != null && updateDialog.isShowing()) {
                    updateDialog.dismiss();
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });
        updateDialog = dialogBuilder.getDialog();
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
    }

    // <editor-fold desc="CategoryAdapter.CategoryClickListener callbacks" state="collapsed">
    @Override
    public void onCategoryClick(int position, int forRV) {
        // forRV matches the row number each CategoryAdapter was built with: 1 uses categoryList
        // and the main helper, and 2 uses highlightCategoryList and the highlight helper. The
        // saved index keeps the choice when the menu is created again.
        if (forRV == 1) {
            savedCategoryIndex = position;
            themeRowsHelper.setCategory(
                    categoryList.get(position).getCategory_name(),
                    "" + categoryList.get(position).getCategory_id()
            );
            themeRowsHelper.loadThemeList(false);
        } else if (forRV == 2) {
            savedHighlightIndex = position;
            lyricRowsHelper.setCategory(
                    highlightCategoryList.get(position).getCategory_name(),
                    "" + highlightCategoryList.get(position).getCategory_id()
            );
            lyricRowsHelper.initThemeList(false);
        }
    }

    // </editor-fold>

    // <editor-fold desc="ThemeAdapter.ThemeActionListener callbacks" state="collapsed">
    @Override
    public void onOnlineLikeChanged(int position, boolean isliked) {
        // Same as onOfflineLikeChanged, but for the main row's adapter.
        loadingView.setVisibility(View.VISIBLE);
        if (themeRowsHelper.adapter.getThemes().get(position) instanceof ThemeDataModel) {
            ((ThemeDataModel) themeRowsHelper.adapter.getThemes().get(position)).setLiked(isliked);
        }
        if (isliked) {
            likeManager.addLikedTheme(this, (ThemeDataModel)
                    themeRowsHelper.adapter.getThemes().get(position));
        } else {
            likeManager.removeLikedTheme(this, (ThemeDataModel)
                    themeRowsHelper.adapter.getThemes().get(position));
        }
        loadingView.setVisibility(View.GONE);
    }

    // </editor-fold>

    /**
     * Saves the category list to the local cache, then shows the categories.
     **/
    class ThemeListLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            themeLoadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            themeLocalStore.saveCategoryList(MainMenuActivity.this, categoryList);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            themeLoadingView.setVisibility(View.GONE);
            if (categoryList.size() > 0) {
                showOnlineCategories();
            }
        }
    }

    private void startThemeDownload(int pageNumber, ThemeDataModel downTheme) {
        // Without storage permission, nothing is queued; the permission is only requested.
        if (!checkStoragePermissionGranted()) {
            requestStoragePermission();
            return;
        }

        downloadDialog = createThemeDownloadDialog(pageNumber, downTheme, false);
        downloadDialog.show();
        // These lookups go through the dialog, so they run after show(), once the dialog's content
        // view exists.
        downloadDialog.findViewById(R.id.btn_cancel)
                .setBackgroundColor(getResources().getColor(R.color.alert_red));
        downloadDialog.findViewById(R.id.btn_back)
                .setBackgroundColor(getResources().getColor(R.color.alert_gray));
        downloadDialog.findViewById(R.id.btn_start_prew)
                .setBackgroundColor(getResources().getColor(R.color.alert_green));
        SeekBar theme_progress_bar = downloadDialog
                .findViewById(R.id.theme_progress_bar);
        // The touch is consumed, so the user cannot drag the progress bar.
        theme_progress_bar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent me) {
                return true;
            }
        });

        // Counters are reset for the new theme before any task is queued or started.
        downloadTotal = 0;
        downloadItemCount = 1;

        ArrayList<ThemeContentMember> AllMember = downTheme.getmThemeContentMemberList();

        LogUtil.logDebug("DWDW", "AllMember.size() = " + AllMember.size());
        // The shared task list is replaced, and this activity is set as the context for
        // OnThemeDownTaskManager before addTask is called, which can otherwise throw
        // NullContextException.
        OnThemeDownTaskManager.taskList = new ArrayList();
        OnThemeDownTaskManager.setDownContext(this);

        ThemeFolders.FolderName[] PathValues = ThemeFolders.FolderName.values();

        //Add main catalog json download
        String jsonFileName = downTheme.getContent_data();
        jsonFileName = jsonFileName.substring(jsonFileName.lastIndexOf("/") + 1);
        String tmpThemeFilePath = themeLocalStore.getVidThemeDetailsPath(this, jsonFileName);
        File tmpFile = new File(tmpThemeFilePath);

        boolean isValidCacheFile = false;
        // A file counts as cached only when it is at least content_size bytes long. A shorter file
        // is treated as partial and deleted, so its task writes it again from the start.
        if (tmpFile.exists()) {
            isValidCacheFile = tmpFile.length() >= Long.parseLong(
                    downTheme.getContent_size());
            if (!isValidCacheFile) {
                tmpFile.delete();
                isValidCacheFile = false;
            } else {
                isValidCacheFile = true;
            }
        }
        if (!isValidCacheFile) {
            String MyDownUri = "";
            // When NetConstants.enabled is false, a fixed repository path is inserted between the
            // base and content_data; when it is true, content_data is appended straight to the
            // base.
            if (!NetConstants.enabled) {
                MyDownUri = netConstants.getAdKey() +
                        "JingleBit/ronly/master/VidTheme/" + downTheme.getContent_data();
            } else {
                MyDownUri = netConstants.getAdKey() + downTheme.getContent_data();
            }
            LogUtil.logDebug("DODO", "MyDownUri = " + MyDownUri);
            try {
                OnThemeDownTaskManager.addTask(
                        pageNumber, MyDownUri, tmpThemeFilePath,
                        Long.parseLong(downTheme.getContent_size()),
                        downTheme.getVid_theme_id(),
                        MainMenuActivity.class.getName()
                );
            } catch (OnThemeDownTaskManager.NullContextException nE) {
                nE.printStackTrace();
            }
        }

        warmUpCaches();

        for (int itm = 0; itm < AllMember.size(); itm++) {
            String MemPath = AllMember.get(itm).getMemberPath();
            LogUtil.logDebug("DWDW", "MemPath[" + itm + "] = " + MemPath);

            tmpFile = new File(MemPath);
            boolean isCached = false;
            if (tmpFile.exists()) {
                if (tmpFile.length() >= AllMember.get(itm).getMemberSize()) {
                    isCached = true;
                } else {
                    isCached = false;
                    tmpFile.delete();
                }
            }
            if (!isCached) {
                String MyDownUri = null;
                if (!NetConstants.enabled) {
                    // Maps the member's local path to a remote folder. The first FolderName whose
                    // text appears in the path picks the entry at the same index in
                    // ThemeFolders.folderPaths. When NetConstants.enabled is true, every member
                    // comes from "uploads/" instead.
                    for (int path = 0; path < PathValues.length; path++) {
                        LogUtil.logDebug("DWDW", "PathValues[" + path + "] = " + PathValues[path]);
                        if (MemPath.contains(PathValues[path].toString())) {
                            MyDownUri = netConstants.getAdKey() + "JingleBit/ronly/master/" +
                                    ThemeFolders.folderPaths[path] + tmpFile.getName();
                            break;
                        }
                    }
                } else {
                    MyDownUri = netConstants.getAdKey() + "uploads/" + tmpFile.getName();
                }
                LogUtil.logDebug("DODO", "MyDownUri = " + MyDownUri);
                try {
                    OnThemeDownTaskManager.addTask(
                            pageNumber, MyDownUri, MemPath,
                            AllMember.get(itm).getMemberSize(),
                            downTheme.getVid_theme_id(),
                            MainMenuActivity.class.getName());
                } catch (OnThemeDownTaskManager.NullContextException nE) {
                    nE.printStackTrace();
                }

            }
        }

        LogUtil.logDebug("DWDW", "THEME_ITEM_DOWNLOAD_QUEUE Size = " + OnThemeDownTaskManager.taskList.size());
        // When every file is already on disk, the row is marked ready and the theme is applied at
        // once, without the interstitial or any progress updates.
        if (OnThemeDownTaskManager.taskList.size() == 0) {
            OnThemeDownTaskManager.resetQueue();
            markThemeReady(pageNumber, downTheme.getVid_theme_id());
            applyDownloadedTheme(pageNumber, downTheme);
        } else {
            // downloadTotal is set before the first task starts so that progress is scaled from
            // the first update. Each handled COMPLETE broadcast makes onDownloadComplete start the
            // next task until the list is empty.
            downloadTotal = OnThemeDownTaskManager.taskList.size();
            OnThemeDownTaskManager.startLastTask();
        }
    }

    /**
     * Marks the matching model as ready, restores its liked flag, and, if the row is visible,
     * shows the heart in place of the download controls.
     */
    private void markThemeReady(int pageNumber, String theme_id) {
        ThemeListHolder targetHolder = null;
        if (pageNumber == 1) {
            targetHolder = themeRowsHelper;
        } else if (pageNumber == 2) {
            targetHolder = lyricRowsHelper;
        }

        if (targetHolder == null) return;
        if (targetHolder.adapter == null) return;

        int position = -1;

        for (int i = 0; i < targetHolder.adapter.getThemes().size(); i++) {
            if (((ThemeDataModel) targetHolder.adapter.getThemes().get(i)).getVid_theme_id().equals(theme_id)) {
                position = i;
                ((ThemeDataModel) targetHolder.adapter.getThemes().get(i)).setDownloading(false);
                ((ThemeDataModel) targetHolder.adapter.getThemes().get(i)).setReadyToUse(true);
                // A theme counts as liked when sessionKey contains its id in brackets. Example: id
                // 42 is liked when the key contains "[42]".
                if (MyApplication.sessionKey != null && !MyApplication.sessionKey.isEmpty()) {
                    ((ThemeDataModel) targetHolder.adapter.getThemes().get(i)).setLiked(
                            MyApplication.sessionKey.contains("["
                                    + ((ThemeDataModel) targetHolder.adapter.getThemes().get(i)).getVid_theme_id() + "]")
                    );
                }
                break;
            }
        }

        if (position != -1) {
            View V = targetHolder.recyclerView.getChildAt(
                    position - targetHolder.layoutManager.findFirstVisibleItemPosition());
            if (V != null) {
                V.findViewById(R.id.dp_theme_progress).setVisibility(View.GONE);
                V.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
                V.findViewById(R.id.iv_row_like_state).setVisibility(View.VISIBLE);
                if (((ThemeDataModel) targetHolder.adapter.getThemes().get(position)).isLiked()) {
                    Glide.with(MainMenuActivity.this)
                            .load(getDrawable(R.drawable.ic_action_heart_fill))
                            .into((ImageView) V.findViewById(R.id.iv_row_like_state));
                } else {
                    Glide.with(MainMenuActivity.this)
                            .load(getDrawable(R.drawable.ic_action_heart))
                            .into((ImageView) V.findViewById(R.id.iv_row_like_state));
                }
            }
        }
    }

    private void onDownloadComplete(int pageNumber, String content_data, String theme_id) {
        // Files inside the archive directory are unpacked next to the archive, into a folder named
        // after it without the extension. Example: ".../pack.zip" is extracted to folder "pack" in
        // the same parent.
        if (content_data.contains(StoragePaths.getArchiveDir())) {
            // extract the downloaded archive next to it
            File archive = new File(content_data);
            String zipFileName = archive.getName();
            String destFolder = archive.getParentFile().getAbsolutePath() + "/";
            String newFolderName = zipFileName.substring(0, zipFileName.lastIndexOf("."));
            OnThemeDownTaskManager.unzipArchive(
                    destFolder, zipFileName, newFolderName
            );
        }
        // Finishes the current task and then checks what is left. When tasks remain, the item
        // counter moves on so progress keeps combining correctly; otherwise the row and the dialog
        // switch to their finished state.
        OnThemeDownTaskManager.onTaskFinished();
        if (OnThemeDownTaskManager.taskList.size() > 0) {
            LogUtil.logDebug("PRPR", "downloadComplete() ItmNum B = " + downloadItemCount);
            downloadItemCount++;
            LogUtil.logDebug("PRPR", "downloadComplete() ItmNum A = " + downloadItemCount);
            OnThemeDownTaskManager.startLastTask();
        } else {
            ThemeListHolder targetHolder = null;
            if (pageNumber == 1) {
                targetHolder = themeRowsHelper;
            } else if (pageNumber == 2) {
                targetHolder = lyricRowsHelper;
            }

            // With an unknown page number there is no row to update, so only the dialog is
            // switched to its finished state.
            if (targetHolder == null) {
                showDownloadCompleted();
                return;
            }
            if (targetHolder.adapter != null) {

                int position = -1;

                for (int i = 0; i < targetHolder.adapter.getThemes().size(); i++) {
                    if (((ThemeDataModel) targetHolder.adapter.getThemes().get(i)).getVid_theme_id().equals(theme_id)) {
                        position = i;
                        ((ThemeDataModel) targetHolder.adapter.getThemes().get(i)).setDownloading(false);
                        ((ThemeDataModel) targetHolder.adapter.getThemes().get(i)).setReadyToUse(true);
                        break;
                    }
                }

                if (position != -1) {
                    View V = targetHolder.recyclerView.getChildAt(
                            position - targetHolder.layoutManager.findFirstVisibleItemPosition());
                    if (V != null) {
                        V.findViewById(R.id.dp_theme_progress).setVisibility(View.GONE);
                        V.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
                        V.findViewById(R.id.iv_row_cancle).setVisibility(View.GONE);
                        V.findViewById(R.id.iv_row_like_state).setVisibility(View.VISIBLE);
                    }
                }
            }

            showDownloadCompleted();
        }
    }

    private void onDownloadFailed(int pageNumber, String content_data, String theme_id, boolean fromError) {
        LogUtil.logDebug("downloadErr", "PageIdx = " + pageNumber);
        // The cancel button passes an empty path, which names no existing file, so only the queue
        // and the row are reset.
        File tempFile = new File(content_data);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        // Clears the whole queue, so one failed file abandons the theme's remaining downloads.
        OnThemeDownTaskManager.resetQueue();
        if (fromError) {
            Toast toast = Toast.makeText(MainMenuActivity.this, "Theme Download Failed!\n" +
                    "Try again.", Toast.LENGTH_LONG);
            // Centres the two-line message. A toast without the standard message view skips the
            // centring.
            TextView v = toast.getView().findViewById(android.R.id.message);
            if (v != null) v.setGravity(Gravity.CENTER);
            toast.show();
        }
        ThemeListHolder targetHolder = null;
        if (pageNumber == 1) {
            targetHolder = themeRowsHelper;
        } else if (pageNumber == 2) {
            targetHolder = lyricRowsHelper;
        }

        // Every early return still dismisses the dialog, so a failure never leaves it open.
        if (targetHolder == null) {
            dismissDownloadDialog();
            return;
        }
        if (targetHolder.adapter == null) {
            dismissDownloadDialog();
            return;
        }
        if (targetHolder.adapter.getThemes() == null) {
            dismissDownloadDialog();
            return;
        }

        int position = -1;
        for (int i = 0; i < targetHolder.adapter.getThemes().size(); i++) {
            if (((ThemeDataModel) targetHolder.adapter.getThemes().get(i)).getVid_theme_id().equals(theme_id)) {
                position = i;
                ((ThemeDataModel) targetHolder.adapter.getThemes().get(i)).setDownloading(false);
                ((ThemeDataModel) targetHolder.adapter.getThemes().get(i)).setReadyToUse(false);
                break;
            }
        }

        if (position != -1) {
            View V = targetHolder.recyclerView.getChildAt(
                    position - targetHolder.layoutManager.findFirstVisibleItemPosition());
            if (V != null) {
                V.findViewById(R.id.dp_theme_progress).setVisibility(View.GONE);
                V.findViewById(R.id.iv_row_download).setVisibility(View.VISIBLE);
                V.findViewById(R.id.iv_row_cancle).setVisibility(View.GONE);
                V.findViewById(R.id.iv_row_like_state).setVisibility(View.GONE);
            }
        }
        dismissDownloadDialog();
    }

    //</editor-fold>

    //endregion

    //region Alert Dialogs ================================================================

    public AlertDialog createThemeDownloadDialog(int pageNumber, final ThemeDataModel downTheme,
                                                 boolean cancel) {
        // selectedTheme is set first, because the cancel and preview handlers read that field
        // rather than the downTheme argument.
        selectedTheme = downTheme;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.layout_theme_download_bottom, null);
        builder.setView(layout);
        builder.setCancelable(cancel);

        TextView themeName = layout.findViewById(R.id.theme_name);
        themeName.setText(downTheme.getTheme_name());

        AlertDialog dialog = builder.create();
        Button cancelBtn = layout.findViewById(R.id.btn_cancel);
        Button backBtn = layout.findViewById(R.id.btn_back);
        Button previewBtn = layout.findViewById(R.id.btn_start_prew);

        layout.findViewById(R.id.ll_download_comp_action).setVisibility(View.GONE);
        layout.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.onUserAction();
                // Cancelling reuses the failure path without the error toast: it clears the queue,
                // resets the row and dismisses the dialog.
                onDownloadFailed(pageNumber, "", selectedTheme.getVid_theme_id(), false);
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only hides the dialog. The downloads keep running, and the receiver still
                // updates the row when they finish.
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
            }
        });
        previewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
                // Preview goes through applyThemeAfterAd, so the interstitial may show before the
                // theme is applied.
                if (selectedTheme != null) {
                    applyThemeAfterAd(pageNumber, selectedTheme);
                }
            }
        });


        NativeAdView adView = layout.findViewById(R.id.theme_download_ads);
        // The first native ad loaded, if any, fills the dialog's ad view. Without one, the
        // layout's ad view is left unfilled.
        if (nativeAdList != null && nativeAdList.size() > 0) {
            populateNativeAd(nativeAdList.get(0).getNativeAd(), adView,
                    R.id.theme_download_ads);
        }
        return dialog;
    }

    private void populateNativeAd(NativeAd ad,
                                  View parent, int nativeAdId) {
        // Each asset view is registered with the NativeAdView, then filled or hidden. INVISIBLE
        // rather than GONE keeps each slot's space, so the layout doesn't shift when an asset is
        // missing. Any exception, for example a missing view id in the layout, is printed and the
        // ad is left unbound.
        if (ad != null) {
            try {
                NativeAdView adView = parent.findViewById(nativeAdId);
                adView.setMediaView((MediaView)
                        adView.findViewById(R.id.ad_media));
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                adView.setStoreView(adView.findViewById(R.id.ad_store));
                adView.setIconView(adView.findViewById(R.id.ad_icon));
                // Set other ad assets.
                ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
                if (ad.getBody() == null) {
                    adView.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getBodyView()).setText(ad.getBody());
                }

                if (ad.getCallToAction() == null) {
                    adView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getCallToActionView().setVisibility(View.VISIBLE);
                    ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
                }

                if (ad.getStore() == null) {
                    adView.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getStoreView()).setText(ad.getStore());
                }

                if (ad.getStarRating() == null) {
                    adView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    ((RatingBar) adView.getStarRatingView())
                            .setRating(ad.getStarRating().floatValue());
                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                }

                if (ad.getIcon() == null) {
                    adView.getIconView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getIconView().setVisibility(View.VISIBLE);
                    ((ImageView) adView.getIconView()).setImageDrawable(
                            ad.getIcon().getDrawable());
                }

                // Binding comes last, after every asset view is registered and filled.
                adView.setNativeAd(ad);
            } catch (Exception ade) {
                ade.printStackTrace();
            }
        }
    }

    /**
     * Built fresh each time with the first native ad, if any. The window is made transparent and
     * full size so the layout itself forms the visible dialog.
     */
    public AlertDialog createExitDialog(boolean cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.layout_exit_dialog, null);
        builder.setView(layout);
        builder.setCancelable(cancel);


        NativeAdView adView = layout.findViewById(R.id.exit_app_native_ads);
        if (nativeAdList != null && nativeAdList.size() > 0) {
            populateNativeAd(nativeAdList.get(0).getNativeAd(), adView,
                    R.id.exit_app_native_ads);
        }
        exitButton = layout.findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog and logs the exit event before exitAppCompletely ends the
                // process, since nothing runs after it.
                exitDialog.dismiss();
                firebaseAnalytics.logEvent("Leave_App_Back_Press", null);
                exitAppCompletely();
            }
        });

        rateButton = layout.findViewById(R.id.btn_rate_us);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (Exception e) {
                    Toast.makeText(MainMenuActivity.this, "Can't Open Google Play Store", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Starts the rate button in its pressed look so it stands out next to exit.
        rateButton.setPressed(true);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    //endregion

    class NativeAdLoadThread extends Thread {
        Context context;

        /**
         * Keeps the Context it is given and casts it back to an Activity in the ad callback, so it
         * must be built with an Activity; both callers pass this menu.
         */
        NativeAdLoadThread(Context context) {
            this.context = context;
        }

        public void loadNativeAd() {
            AdLoader.Builder builder = new AdLoader.Builder(context,
                    context.getResources().getString(R.string.ads_native_uid));
            builder.forNativeAd(
                    new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                            // The ad is kept only if the activity is still alive. If it has been
                            // destroyed, is finishing or is changing configuration, the ad is
                            // destroyed instead of being stored in nativeAdList.
                            boolean isDestroyed = false;
                            Activity activity = (Activity) context;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                isDestroyed = activity.isDestroyed();
                            }
                            if (isDestroyed || activity.isFinishing() || activity.isChangingConfigurations()) {
                                nativeAd.destroy();
                            } else {
                                NativeAdHolder newNativeAd = new NativeAdHolder();
                                newNativeAd.setNativeAd(nativeAd);
                                nativeAdList.add(newNativeAd);
                                if (!nativeAdLoader.isLoading()) {
                                    LogUtil.logDebug("AAADDD", "setMyAds() Called from onUnifiedNativeAdLoaded()");
                                }

                            }
                        }
                    }
            );
            AdListener adListener =
                    new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            String errMsg = String.format("domain: %s, code: %d, message: %s",
                                    error.getDomain(),
                                    error.getCode(),
                                    error.getMessage());
                            LogUtil.logDebug("NAD", "error = " + errMsg);
                            LogUtil.logError("NAD", "The previous native ad failed to load. Attempting to load another.");
                            // A failure is only logged; no further native ad request is made here.
                            if (nativeAdLoader != null && !nativeAdLoader.isLoading()) {
                                LogUtil.logDebug("AAADDD", "setMyAds() Called from onAdFailedToLoad()");
                            }
                        }
                    };
            builder.withAdListener(adListener);
            com.google.android.gms.ads.formats.NativeAdOptions videoOptions =
                    new com.google.android.gms.ads.formats.NativeAdOptions.Builder().setMediaAspectRatio(3).build();
            builder.withNativeAdOptions(videoOptions);
            MainMenuActivity.this.nativeAdLoader = builder.build();
            // Stores the loader in the activity field that the callbacks check, then requests up
            // to 5 native ads with a single request.
            MainMenuActivity.this.nativeAdLoader.loadAds(new AdRequest.Builder().build(), 5);
        }

        @Override
        public void run() {
            // The thread only builds the loader and calls loadAds; the ads arrive later through
            // the listener callbacks.
            super.run();
            loadNativeAd();
        }
    }
}
