/*
 * Lists online video themes as category tabs, downloads a chosen theme's files, and passes the
 * theme's decoded preview setting to the Unity player. onCreate binds the views and calls
 * loadThemeList, which either fetches categories over Retrofit (fetchThemeCategories, then
 * LoadLocalThemesTask) or reads the cached JSON (showOfflineGui); both paths end in
 * showCategoryTabs, which builds one ThemeCategoryFragment page per category. startThemeDownload
 * queues the missing files in OnThemeDownTaskManager, and local broadcasts handled by the receiver
 * from registerDownloadReceiver then update the rows and the download dialog until playTheme runs.
 * The ad config, whether present at onCreate or delivered later to onConfigLoaded, decides whether
 * banner, native and interstitial ads load. While an interstitial is on screen, pendingTabIndex
 * and pendingTheme hold the action to resume afterwards.
 */
package evrivex.particle.videostatus.onlineTheme;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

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
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.broadcast.BroadcastActions;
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
import evrivex.particle.videostatus.support.model.AdPlacementMembers;
import evrivex.particle.videostatus.ui.ToolbarStyler;
import evrivex.particle.videostatus.videolist.VideoListActivity;
import evrivex.socialvideo.ui.InstaFbDownloadActivity;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The superclass delivers the ad configuration through onConfigLoaded. The EasyPermissions
 * callbacks report the result of the storage request, and the navigation callback only closes the
 * drawer.
 */
public class OnlineThemeListActivity extends AdSettingsActivity implements
        EasyPermissions.PermissionCallbacks, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned in onCreate and returned by getInstance, so other screens can reach the most
     * recently created list screen without holding a reference of their own.
     */
    static OnlineThemeListActivity instance;

    /**
     * Static, so it outlives one instance: a recreated list reopens on the last viewed tab.
     * onPageSelected writes it, and showCategoryTabs clamps it to the filtered list size before
     * selecting.
     */
    public static int currentPageIndex;
    /**
     * Holds a loaded, not yet shown interstitial. It is null before loading, after a load failure,
     * once shown and after a failed show; showAdThenOpenTab and openThemePreview use null to mean
     * "skip the ad and act now".
     */
    public InterstitialAd interstitialAd;

    /**
     * Callback for screens that need to know when this list closes; finish() invokes it.
     */
    public interface FinishListener {
        void onFinish();
    }

    public static void setFinishListener(FinishListener listener) {
        finishListener = listener;
    }

    /**
     * Fired at most once per instance, because finish() calls it only while isFinishing() is still
     * false.
     */
    public static FinishListener finishListener;
    DrawerClickListener drawerClickListener;
    String currentDescription;
    String currentCategoryName;
    private BroadcastReceiver downloadReceiver;
    LocalBroadcastManager broadcastManager;
    /**
     * Guards the COMPLETE broadcast. Each START resets it to false and the first COMPLETE after
     * that sets it to true, so one COMPLETE is handled per START and any repeat is ignored.
     */
    public boolean isThemeDownloading = false;
    View loadingView;
    AdLoader nativeAdLoader;
    ArrayList<VideoCategoryDataModel> categoryList;
    ViewPager viewPager;
    TabLayout tabLayout;
    ImageView searchIcon;
    public static boolean isActive;
    private FirebaseAnalytics analytics;
    private AdView bannerAd;
    private FrameLayout adContainer;
    ThemeFileStore localJsonStore;
    UnityPlayerChild unityChild;
    /**
     * -1 means no tab is waiting. 1 opens the video list and 2 opens the social download screen,
     * once the interstitial is dismissed or fails to show.
     */
    int pendingTabIndex = -1;
    TextView noInternetText;
    TextView lyricalTitleText;
    NetConstants netConstants;
    /**
     * Kept so finish() can cancel an in-flight category request.
     */
    Call<VideoCateDataWithStatus> themeCall;
    /**
     * The progress dialog from createDownloadDialog. Every update checks isShowing(), so
     * broadcasts that arrive after the user closes it do not touch its views.
     */
    AlertDialog downloadDialog;
    AccessoriDataService service;
    private boolean adRequested = false;
    /**
     * The theme the open dialog belongs to. The dialog's cancel and preview buttons read it, and
     * dismissDownloadDialog clears it.
     */
    ThemeDataModel selectedTheme;
    /**
     * The theme to play after the interstitial. Both ad callbacks read it, but only when no
     * pendingTabIndex is set.
     */
    ThemeDataModel pendingTheme;
    /**
     * Becomes 1 only when checkInterstitialAd finds a matching platform. Any other value sends tab
     * opening and preview straight through without an ad.
     */
    public int interstitialMode = -1;
    /**
     * Id of the category named "BetaJB", recorded in showCategoryTabs and passed to the search
     * screen. It stays -1 when no such category exists.
     */
    int betaCategoryId = -1;
    /**
     * Number of files queued by startThemeDownload. updateDownloadProgress divides by it, so 0
     * means no scaling is applied.
     */
    private int downloadTotal;
    private static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * One-based index of the file now downloading. startThemeDownload resets it to 1 and
     * onDownloadComplete increments it while tasks remain.
     */
    private int downloadItemNumber = 1;
    int downloadPercent = 0;
    /**
     * Makes checkInterstitialAd run only once, even though both checkAdSettings and onConfigLoaded
     * call it.
     */
    private boolean adPlatformChecked = false;
    /**
     * Set on denial so that onResume stops asking again on every resume.
     */
    private boolean storagePermissionDenied = false;
    /**
     * Filled by NativeAdLoaderThread. Fragments read it through getNativeAds, and the download
     * dialog uses its first entry.
     */
    private List<NativeAdHolder> nativeAdList = new ArrayList<>();
    /**
     * Runs from adContainer.post in loadBannerOnce, after layout, so createAdSize can read the
     * container's real width. removeAllViews keeps the container to a single banner.
     */
    private void setupBannerAd() {
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adContainer.removeAllViews();
        adContainer.addView(bannerAd);

        AdSize adSize = createAdSize();
        bannerAd.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
    }

    /**
     * Loads one interstitial for the configured unit. The callbacks installed on it route the user
     * on to the pending tab or theme whether the ad is dismissed or fails to show.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(
                this,
                getResources().getString(R.string.interstitial_ad_unit_id),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd loadedInterstitialAd) {
                        interstitialAd = loadedInterstitialAd;
                        LogUtil.logInfo("ADAD", "onAdLoaded");
                        // Both failure-to-show and dismissal resume the interrupted action. The
                        // tab is checked first, so a pending tab wins over a pending theme.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                // Nothing in this class loads another interstitial, so after this
                                // every gated action goes ahead directly.
                                interstitialAd = null;
                                if (pendingTabIndex != -1) {
                                    openPendingTab(pendingTabIndex);
                                } else if (pendingTheme != null) {
                                    playTheme(pendingTheme);
                                }
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                // An interstitial can be shown once. Clearing the field here makes
                                // later taps skip the ad instead of showing a spent object.
                                interstitialAd = null;
                                LogUtil.logDebug("TAG", "The ad was shown.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                LogUtil.logDebug("TAG", "The ad was dismissed.");

                                // continue with whatever the ad was shown in front of
                                if (pendingTabIndex != -1) {
                                    openPendingTab(pendingTabIndex);
                                } else if (pendingTheme != null) {
                                    playTheme(pendingTheme);
                                }
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError interstitialAdError) {
                        LogUtil.logInfo("ADAD", interstitialAdError.getMessage());
                        // With the field null, showAdThenOpenTab and openThemePreview proceed
                        // without an ad.
                        interstitialAd = null;
                    }
                });
    }

    public static OnlineThemeListActivity getInstance() {
        return instance;
    }

    /**
     * Builds the synthetic first tab (id -1, name "New"). Its description "MyNewCat" lets
     * showCategoryTabs tell it apart from a server category also named "new", which is removed
     * while this one is kept.
     */
    private VideoCategoryDataModel createDefaultCategory() {
        VideoCategoryDataModel dcat = new VideoCategoryDataModel();
        dcat.setCategory_id(-1);
        dcat.setCategory_name("New");
        dcat.setDescription("MyNewCat");
        dcat.setIsdelete("0");

        return dcat;
    }

    public List<NativeAdHolder> getNativeAds() {
        return nativeAdList;
    }

    /**
     * Converts the container width from pixels to dp for an adaptive anchored banner. For example,
     * a 1080 px width at density 2.75 gives (int) 392.7 = 392 dp. A width of 0 (not yet laid out)
     * falls back to the full screen width.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Opens a mail chooser with a fixed address, subject and body text.
     */
    private void sendFeedbackEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        intent.putExtra(Intent.EXTRA_TEXT, "Relpace this with your feedback.");
        startActivity(Intent.createChooser(intent, "Send email..."));
    }

    /**
     * Clears AppState first, then starts the video list with the string extra "from_theme" =
     * "true".
     */
    private void openVideoList() {
        AppState.clear();
        Intent intent3 = new Intent(this, VideoListActivity.class);
        intent3.putExtra("from_theme", "true");
        startActivity(intent3);
    }

    /**
     * Builds a Custom Tab tinted with the primary colour. setPackage restricts it to one fixed
     * browser package before the games page URL is launched.
     */
    private void openGamezop() {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.intent.setPackage("com.android.chrome");

        // and launch the desired Url with CustomTabsIntent.launchUrl()
        customTabsIntent.launchUrl(this, Uri.parse("https://www.gamezop.com/en/?id=YOUR_GAMEZOP_ID"));
    }

    /**
     * Passes betaCategoryId under "betajb". It is -1 if the tabs were never built or no "BetaJB"
     * category existed.
     */
    private void openSearchThemes() {
        MyApplication.currentScreen = MyApplication.ScreenType.THEME_LIST_SCREEN;
        Intent intent = new Intent(this, SearchOnlineThemeListActivity.class);
        intent.putExtra("betajb", betaCategoryId);
        startActivity(intent);
    }

    private void openSocialMedia() {
        AppState.clear();
        Intent intent2 = new Intent(this, InstaFbDownloadActivity.class);
        startActivity(intent2);
    }

    /**
     * True only when both read and write storage are granted. Downloads, playback and sharing all
     * check this before touching files.
     */
    public boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(this, storagePermissions);
    }

    /**
     * Hides the pager and shows the error in noInternetText. bindViews made that text clickable,
     * so tapping it retries loadThemeList.
     */
    private void showLoadError() {
        loadingView.setVisibility(View.GONE);
        Toast.makeText(this, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
        viewPager.setVisibility(View.GONE);
        noInternetText.setVisibility(View.VISIBLE);
        noInternetText.setText("Something went wrong...\nPlease try later!");
    }

    /**
     * Writes the bundled share icon as a PNG into the public Pictures folder and shares it with a
     * text and store link. A write failure is only printed, and the share intent is still built
     * for the same file.
     */
    private void shareApp() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_share_icon);
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/JingleBitShare.png";
        OutputStream out;
        File file = new File(path);
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        path = file.getPath();
        // The authority is the package name plus ".fileprovider", so it has to match the provider
        // declared in the manifest.
        Uri imageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.putExtra(Intent.EXTRA_TEXT, "Create awesome video here.\nJingle Bit:Particle Video Status Maker\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
        intent.setType("image/png");
        // Lets the receiving app open the content URI without holding storage permission itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share with"));
    }

    /**
     * The store has to exist before loadThemeList, because showOfflineGui, LoadLocalThemesTask and
     * playTheme all go through localJsonStore.
     */
    public void initLocalData() {
        localJsonStore = new ThemeFileStore();
        loadThemeList();
    }

    /**
     * Switches a showing dialog to its finished state: progress 100, the action row shown and
     * cancel hidden. A dismissed dialog is left alone.
     */
    private void markDownloadComplete() {
        if (downloadDialog != null) {
            if (downloadDialog.isShowing()) {
                TextView dialogTitle = downloadDialog.findViewById(R.id.download_msg);
                dialogTitle.setText("Download Completed");
                SeekBar dialogProgress = downloadDialog.findViewById(R.id.theme_progress_bar);
                dialogProgress.setProgress(100);
                downloadDialog.findViewById(R.id.ll_download_comp_action).setVisibility(View.VISIBLE);
                downloadDialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);

            }
        }
    }
    /**
     * EasyPermissions calls this method again once request 123 is fully granted. Because it only
     * requests permissions that are missing, that second call does nothing.
     */
    @AfterPermissionGranted(123)
    public void requestStoragePermission() {
        String[] perms = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (!EasyPermissions.hasPermissions(this, perms))
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_sdcard), 123, perms);
    }

    /**
     * Styles the title, starts loading the categories, wires the click listeners and registers the
     * download receiver.
     */
    private void initComponents() {
        applyGradientTitle();
        initLocalData();
        setupClickListeners();
        registerDownloadReceiver();
    }

    /**
     * Measures the rendered title so the gradient spans exactly the text, running diagonally from
     * the top-left to (width, text size). CLAMP repeats the end colours beyond that box.
     */
    private void applyGradientTitle() {
        float width = lyricalTitleText.getPaint().measureText(lyricalTitleText.getText().toString());
        Shader textShader = new LinearGradient(0, 0, width, lyricalTitleText.getTextSize(),
                new int[]{
                        Color.parseColor("#ff1200"),
                        Color.parseColor("#ff1200"),
                        Color.parseColor("#cef900"),
                        Color.parseColor("#27ff15"),
                        Color.parseColor("#00fdfe"),
                        Color.parseColor("#cef900"),
                        Color.parseColor("#cef900")
                }, null, Shader.TileMode.CLAMP);
        lyricalTitleText.getPaint().setShader(textShader);
    }

    /**
     * Calls each StoragePaths getter and StorageUtils.ensureDirs only for their side effects;
     * every return value is discarded. startThemeDownload runs it before checking the member file
     * paths.
     */
    private void resetPlayerState() {
        StoragePaths.getCacheDir();
        StoragePaths.getImageDir();
        StoragePaths.getEffectDir();
        StoragePaths.getThemeDir();
        StoragePaths.getArchiveDir();
        StoragePaths.getMusicDir();
        StoragePaths.getOutputDir();
        StorageUtils.ensureDirs();
        StoragePaths.getRootDir();
        StoragePaths.getFontDir();
        StoragePaths.getVideoDir();
    }


    /**
     * Cancels the pending category call and clears isActive. The Retrofit callbacks check
     * isActive, so a late response does not update a closing screen.
     */
    @Override
    public void finish() {
        if (themeCall != null) {
            if (!themeCall.isCanceled()) {
                themeCall.cancel();
            }
        }
        isActive = false;
        if (finishListener != null && !isFinishing()) finishListener.onFinish();
        super.finish();
    }

    /**
     * Reopens the main menu if it is not already active, then finishes. super.onBackPressed
     * finishes again, but the second finish() skips finishListener because isFinishing() is
     * already true.
     */
    @Override
    public void onBackPressed() {
        AppState.clear();
        if (!MainMenuActivity.isActive)
            startActivity(new Intent(this, MainMenuActivity.class));
        finish();
        super.onBackPressed();
    }
    /**
     * Static so other activities can reuse it. On API 21 and above it makes the status and
     * navigation bars transparent and draws the gradient window background behind them.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setTransparentStatusBar(Activity activity){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.app_main_gradiant);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar(this);
        // The content view has to be set before checkAdSettings and bindViews, since both look up
        // views by id.
        setContentView(R.layout.online_theme_app_bar_main);
        analytics = FirebaseAnalytics.getInstance(this);
        isActive = true;
        // The completion listener is empty, so the ad loads started later do not wait for
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {

            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        instance = this;
        // Hides the Unity particle controller while this list is on screen, when a player instance
        // exists.
        unityChild = UnityPlayerChild.getInstance();
        if (unityChild != null) {
            if (unityChild.particleController != null)
                unityChild.particleController.hide();
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ToolbarStyler.apply(toolbar, this);
        netConstants = MyApplication.getNetConstants();
        // Handles a config that is already loaded. A config arriving later comes through
        // onConfigLoaded instead, and the once-only guards keep the banner and interstitial from
        // loading twice.
        checkAdSettings();
        bindViews();
        initComponents();
    }

    public void bindViews() {
        noInternetText = (TextView) findViewById(R.id.tv_no_internet);
        lyricalTitleText = findViewById(R.id.tv_lyrical);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.multi_cat_viewpager);
        // The error text doubles as a retry button.
        noInternetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadThemeList();
            }
        });
        searchIcon = (ImageView) findViewById(R.id.iv_search_video_theme);
        loadingView = findViewById(R.id.my_loading);
    }

    /**
     * Also clears selectedTheme, so the dialog's buttons see no theme once the dialog is dismissed
     * through this method.
     */
    private void dismissDownloadDialog() {
        if (downloadDialog != null) {
            if (downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
        }
        selectedTheme = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (broadcastManager != null)
            broadcastManager.unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    /**
     * Only closes the drawer. The selected item is not acted on, and returning true marks it as
     * handled.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onPause() {
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
/**
 * Posts the fragment's item action to the UI thread, so callers on background threads can use it.
 */
public void refreshFragmentItem(final ThemeCategoryFragment fragmentCat, final int itemPos){
    runOnUiThread(new Runnable() {
        @Override
        public void run() {
            fragmentCat.onItemClick4(itemPos);
        }
    });

}
    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
        // Permission is asked for again on every resume until it is granted or denied.
        if (!hasStoragePermission() && !storagePermissionDenied) {
            requestStoragePermission();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    /**
     * Makes one ThemeCategoryFragment per entry of categoryList, reading the list live.
     * FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", and every
     * fragment lookup in this activity builds that same tag.
     */
    class ThemePagerAdapter extends FragmentPagerAdapter {
        public ThemePagerAdapter(@NonNull FragmentManager fm, Context context) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        /**
         * Passes the page position, the category name under the key "json", and the category id as
         * a string under "cid".
         */
        public Fragment createFragment(int position) {
            Bundle args = new Bundle();
            ThemeCategoryFragment fragment = new ThemeCategoryFragment();
            args.putInt("pos", position);
            args.putString("json", categoryList.get(position).getCategory_name());
            args.putString("cid", "" + categoryList.get(position).getCategory_id());
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Inflates the custom tab layout, which holds the category name and the rl_name background
         * that the tab listener swaps.
         */
        public View createTabView(int position) {
            View view = LayoutInflater.from(OnlineThemeListActivity.this).inflate(R.layout.single_cat_tab, null);
            TextView tv1 = (TextView) view.findViewById(R.id.nameTextView);
            tv1.setText(categoryList.get(position).getCategory_name());
            return view;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return categoryList.get(position).getCategory_name();
        }

        @Override
        public int getCount() {
            return categoryList.size();
        }

    }

    /**
     * Writes categoryList to the local cache off the UI thread, with the loader shown meanwhile.
     * Afterwards it builds the tabs if the list is non-empty. showOfflineGui later reads this same
     * cache.
     */
    class LoadLocalThemesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            localJsonStore.saveCategoryList(OnlineThemeListActivity.this, categoryList);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadingView.setVisibility(View.GONE);
            if (categoryList.size() > 0)
                showCategoryTabs();
        }
    }

    /**
     * Filters the category list, attaches the adapter and custom tabs, and restores the last
     * viewed page. It must run on the UI thread with categoryList already filled.
     */
    public void showCategoryTabs() {
        viewPager.setVisibility(View.VISIBLE);
        noInternetText.setVisibility(View.GONE);

        ThemePagerAdapter adapter = new ThemePagerAdapter(getSupportFragmentManager(), this);
        // On every page change it records the page's description, name and index, then asks that
        // page's fragment to refresh from the activity.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentDescription = categoryList.get(position).getDescription();
                currentCategoryName = categoryList.get(position).getCategory_name();
                currentPageIndex = position;
                ThemeCategoryFragment threadObject = (ThemeCategoryFragment)
                        ((AppCompatActivity) (viewPager.getContext()))
                                .getSupportFragmentManager()
                                .findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager + ":" + currentPageIndex);
                if (threadObject != null) {
                    threadObject.updateFromActivity(OnlineThemeListActivity.this);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A single pass finds the "BetaJB" category and a server-side "new" category (any "new"
        // whose description is not "MyNewCat"). When names repeat, the last match wins.
        int betaJBIndex = -1;
        int newcatPos = -1;
        for (int i = 0; i < categoryList.size(); i++) {
            if (categoryList.get(i).getCategory_name().equals("BetaJB")) {
                betaJBIndex = i;
            }
            if (categoryList.get(i).getCategory_name().equalsIgnoreCase("new")
                    && !categoryList.get(i).getDescription().equalsIgnoreCase("MyNewCat")) {
                newcatPos = i;
            }
            if (categoryList.get(i).getCategory_name().equals("BetaJB")) {
                betaCategoryId = categoryList.get(i).getCategory_id();
            }
        }
        // remove the higher index first so the lower one still points at its item
        if (newcatPos > betaJBIndex) {
            categoryList.remove(newcatPos);
            if (betaJBIndex != -1) {
                categoryList.remove(betaJBIndex);
            }
        } else {
            if (betaJBIndex != -1) {
                categoryList.remove(betaJBIndex);
            }
            if (newcatPos != -1) {
                categoryList.remove(newcatPos);
            }
        }
        // If filtering leaves no categories, the error view replaces the pager.
        if (categoryList.size() == 0) {
            showLoadError();
        } else {
            viewPager.setAdapter(adapter);
            // Setting the limit to the page count keeps every category fragment alive. The
            // download handlers find fragments by page tag, and they would get null for pages that
            // had been discarded.
            viewPager.setOffscreenPageLimit(categoryList.size());
            tabLayout.setupWithViewPager(viewPager);
            // setupWithViewPager creates plain text tabs, and this loop replaces each with the
            // custom view.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                tabLayout.getTabAt(i).setCustomView(adapter.createTabView(i));
            }

            // After any layout pass, puts a custom view back on any tab that has none, so a
            // rebuilt tab does not lose its styling.
            viewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {


                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        if (tabLayout.getTabAt(i).getCustomView() == null) {
                            tabLayout.getTabAt(i).setCustomView(adapter.createTabView(i));
                        }
                    }
                }
            });

            // Selected and reselected tabs get the pressed background and unselected tabs get the
            // normal one. A tab without a custom view is skipped.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Drawable drawable = getResources().getDrawable(R.drawable.outer_cat_item_press);
                    View v = tab.getCustomView();
                    if (v != null)
                        v.findViewById(R.id.rl_name).setBackgroundDrawable(drawable);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    Drawable drawable = getResources().getDrawable(R.drawable.outer_cat_item_un_press);
                    View v = tab.getCustomView();
                    if (v != null)
                        v.findViewById(R.id.rl_name).setBackgroundDrawable(drawable);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    Drawable drawable = getResources().getDrawable(R.drawable.outer_cat_item_press);
                    View v = tab.getCustomView();
                    if (v != null)
                        v.findViewById(R.id.rl_name).setBackgroundDrawable(drawable);
                }
            });

            // Example: a saved index of 5 with only 3 categories left becomes 2, so setCurrentItem
            // and getTabAt stay in range.
            if (currentPageIndex >= categoryList.size()) currentPageIndex = categoryList.size() - 1;
            viewPager.setCurrentItem(currentPageIndex);
            tabLayout.getTabAt(currentPageIndex).select();
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the category list from the cached JSON when there is no network. A null or empty
     * cache leaves the tabs as they are, with only the loader hidden.
     */
    public void showOfflineGui() {
        LogUtil.logDebug("CCC", "setOfflineGui() called");
        String local_json = localJsonStore.readCacheCatJson(this);
        LogUtil.logDebug("JSON", "local_json = " + local_json);
        loadingView.setVisibility(View.GONE);
        if (local_json != null && !local_json.equals("")) {
            categoryList = new ArrayList<>();
            categoryList.clear();
            categoryList.addAll(localJsonStore.parseCategoryList(local_json));
            if (categoryList.size() > 0)
                showCategoryTabs();
        }
    }

    /**
     * Builds the service on the base URL returned by getAdKey. NetConstants.enabled chooses
     * between the request without arguments and the request carrying the client id and secret.
     */
    public void fetchThemeCategories() {
        loadingView.setVisibility(View.VISIBLE);
        service = RetrofitClient.provideRetrofit(netConstants.getAdKey()).create(AccessoriDataService.class);
        if (!NetConstants.enabled) {
            themeCall = service.getVidThemeCatData();
        } else {
            themeCall = service.getVidThemeCatData(new BaseRequestPera(netConstants.getClientId(), netConstants.getSecret()));
            LogUtil.logDebug("RRR", "Call Request Body = " + themeCall.request().toString());
            LogUtil.logDebug("RRR", "APP_ID = " + netConstants.getClientId());
        }
        themeCall.enqueue(new Callback<VideoCateDataWithStatus>() {
            @Override
            public void onResponse(Call<VideoCateDataWithStatus> call, Response<VideoCateDataWithStatus> response) {
                // The activity may have finished while the request was in flight, so the UI is not
                // touched.
                if (!isActive)
                    return;
                LogUtil.logDebug("RRR", "Row Body = " + response.raw().toString());
                if (response.isSuccessful()) {
                    // storeCategories puts the default "New" tab in front of the server list.
                    // LoadLocalThemesTask then caches that list and builds the tabs. A null body
                    // leaves categoryList as it was.
                    storeCategories(response.body());
                    loadingView.setVisibility(View.GONE);
                    noInternetText.setVisibility(View.GONE);
                    if (categoryList != null) {
                        new LoadLocalThemesTask().execute();
                    }
                } else {
                    showLoadError();
                }
            }

            @Override
            public void onFailure(Call<VideoCateDataWithStatus> call, Throwable t) {
                LogUtil.logDebug("RRR", "onFailure Msg = " + t.getMessage());
                LogUtil.logDebug("RRR", "onFailure Cause = " + t.getCause());
                if (!isActive)
                    return;
                showLoadError();
            }
        });
    }

    /**
     * Clears the pending tab before navigating, so a later ad callback does not open it again. Any
     * index other than 1 or 2 does nothing.
     */
    private void openPendingTab(int tabIndex) {
        pendingTabIndex = -1;
        if (tabIndex == 1) {
            openVideoList();
        } else if (tabIndex == 2) {
            openSocialMedia();
        }
    }

    /**
     * Combines per-file progress into one overall percentage. Example: 4 files, third file at 50%
     * gives (2*100+50)=250, then 250*100/400 = 62. When downloadTotal is 0 the raw sum is used
     * unscaled.
     */
    private void updateDownloadProgress(int mprogress) {
        downloadPercent = (((downloadItemNumber - 1) * 100) + mprogress);
        LogUtil.logDebug("PRPR", "1My #prg = " + mprogress);
        if (downloadTotal != 0) {
            downloadPercent = (downloadPercent * 100) / (100 * downloadTotal);
        }
        LogUtil.logDebug("KKK", "2My #kk = " + downloadPercent);
        if (downloadDialog != null) {
            if (downloadDialog.isShowing()) {
                SeekBar dialogProgress = downloadDialog.findViewById(R.id.theme_progress_bar);
                dialogProgress.setProgress(downloadPercent);
            }
        }
    }

    /**
     * Records the tab first so the interstitial callbacks can open it after the ad. Without an
     * interstitial mode or a loaded ad, it opens immediately.
     */
    public void showAdThenOpenTab(int tabIndex) {
        pendingTabIndex = tabIndex;
        if (interstitialMode == 1) {
            if (interstitialAd != null) {
                interstitialAd.show(OnlineThemeListActivity.this);
            } else {
                LogUtil.logDebug("ADAD", "Ad did not load");
                openPendingTab(tabIndex);
            }
        } else {
            LogUtil.logDebug("ADAD", "Ad did not load");
            openPendingTab(tabIndex);
        }
    }

    /**
     * Loads an interstitial only when all of these hold: ads are enabled, a placement exists, the
     * theme placement is switched on and names a platform, the config lists AdConfig.adProvider,
     * and that name equals the placement's platform. Any failed check leaves interstitialMode at
     * -1.
     */
    private void checkInterstitialAd(AdConfig config) {
        if (adPlatformChecked)
            return;
        adPlatformChecked = true;
        AdPlacementMembers placementMembers = config.getPlacement();
        boolean ambvc = config.isEnabled();
        if (ambvc) {
            if (placementMembers != null) {
                if (placementMembers.isUseThemeAdvRunn()) {
                    String usethemeAdpl = placementMembers.getUseThemeAdPlatform();
                    if (usethemeAdpl != null && !usethemeAdpl.isEmpty()) {
                        if (config.getPlatforms().contains(AdConfig.adProvider)) {
                            if (usethemeAdpl.equals(AdConfig.adProvider)) {
                                interstitialMode = 1;
                                loadInterstitialAd();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Listens for local download broadcasts. Each intent's target extra must be TARGET_ALL or this
     * class's name, so broadcasts meant for other screens are ignored.
     */
    public void registerDownloadReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_START);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_QUEUED);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_PROGRESS);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_FAILED);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_ERROR);
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.logDebug("BBB", "Received data : ");
                String downloadAction = intent.getAction();
                String mtarget = intent.getStringExtra(BroadcastActions.EXTRA_TARGET);
                if (mtarget.equals(BroadcastActions.TARGET_ALL) || mtarget.equals(OnlineThemeListActivity.class.getName())) {

                    if (downloadAction.equals(BroadcastActions.ACTION_DOWNLOAD_START)) {
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        String uuid = intent.getStringExtra(BroadcastActions.EXTRA_THEME_ID);
                        int pos = intent.getIntExtra(BroadcastActions.EXTRA_POSITION, -1);
                        // A new file has started, so the next COMPLETE is allowed through.
                        isThemeDownloading = false;
                        onDownloadStart(pos, filePath, uuid);
                    } else if (downloadAction.equals(BroadcastActions.ACTION_DOWNLOAD_PROGRESS)) {
                        Integer progress = intent.getIntExtra(BroadcastActions.EXTRA_PROGRESS, -1);
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        String uuid = intent.getStringExtra(BroadcastActions.EXTRA_THEME_ID);
                        int pos = intent.getIntExtra(BroadcastActions.EXTRA_POSITION, -1);
                        // Only the progress value is used. The -1 default makes a missing extra
                        // show as slightly below the current file's start.
                        updateDownloadProgress(progress);
                    } else if (downloadAction.equals(BroadcastActions.ACTION_DOWNLOAD_COMPLETE)) {
                        // Handles only the first COMPLETE after a START, so a repeated broadcast
                        // cannot advance the queue twice.
                        if (!isThemeDownloading) {
                            String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                            String uuid = intent.getStringExtra(BroadcastActions.EXTRA_THEME_ID);
                            int pos = intent.getIntExtra(BroadcastActions.EXTRA_POSITION, -1);
                            isThemeDownloading = true;
                            onDownloadComplete(pos, filePath, uuid);
                        }
                    } else if (downloadAction.equals(BroadcastActions.ACTION_DOWNLOAD_FAILED)) {
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        String uuid = intent.getStringExtra(BroadcastActions.EXTRA_THEME_ID);
                        int pos = intent.getIntExtra(BroadcastActions.EXTRA_POSITION, -1);
                        // FAILED shows a toast and ERROR does not; both reset the row and abandon
                        // the queue.
                        onDownloadFailed(pos, filePath, uuid, true);
                    } else if (downloadAction.equals(BroadcastActions.ACTION_DOWNLOAD_ERROR)) {
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        String uuid = intent.getStringExtra(BroadcastActions.EXTRA_THEME_ID);
                        int pos = intent.getIntExtra(BroadcastActions.EXTRA_POSITION, -1);
                        onDownloadFailed(pos, filePath, uuid, false);
                    }
                }
            }
        };
        broadcastManager.registerReceiver(downloadReceiver, intentFilter);
    }

    /**
     * Called when the ad settings finish loading. It repeats the checkAdSettings logic, and
     * loadBannerOnce and checkInterstitialAd each run their work only once.
     */
    @Override
    public void onConfigLoaded(AdConfig config) {
        LogUtil.logDebug("DDD", "onAdSettingComplete() of OnlineThemeListActivity");
        boolean enabled = BroadcastActions.ENABLED;
        if (enabled) {
            if (config != null) {
                boolean ambvc = config.isEnabled();
                if (ambvc) {
                    if (config.getPlatforms().contains(AdConfig.adProvider)) {
                        LogUtil.logDebug("DDD", "loadAdv() of OnlineThemeListActivity");
                        loadBannerOnce();
                        new NativeAdLoaderThread(this).start();
                    }
                    LogUtil.logDebug("DDD", "loadInterAd() of OnlineThemeListActivity");
                    checkInterstitialAd(config);
                }
            }
        }
    }

    /**
     * Plays a downloaded theme. It reads the theme's detail file, decrypts and parses it into
     * ThemeSetting, converts it to PreviewSetting, sends that to Unity, then closes the menus.
     * Without storage permission it only asks for it; an empty or missing file is deleted so the
     * next download queues it again.
     */
    public void playTheme(ThemeDataModel mData) {
        if (!hasStoragePermission()) {
            requestStoragePermission();
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        AppState.clear();
        PicturesFragment.selectedPaths.clear();
        if ((PicturesFragment.savedSelectedPaths != null)) {
            if (PicturesFragment.savedSelectedPaths.size() > 0)
                PicturesFragment.savedSelectedPaths.clear();
        }
        StorageUtils.clearTmpVideoDir();
        String remPrm = mData.getContent_data();
        // The detail file is named by the last path segment of the content path, for example
        // "themes/abc.json" becomes "abc.json". startThemeDownload saves it under the same name.
        String mjsonpath = localJsonStore.getVidThemeDetailsPath(this, remPrm.substring(remPrm.lastIndexOf("/") + 1));
        File jsonFile = new File(mjsonpath);
        String jsondt = localJsonStore.readFileText(jsonFile);
        if (jsondt != null) {
            if (!jsondt.equals("") && !jsondt.isEmpty()) {

                NetConstants netConstants = MyApplication.getNetConstants();
                // Builds the decoder from four NetConstants values. The detail file is stored in
                // its encrypted form and is only decoded here.
                LodTransfar trasnfer = new LodTransfar(netConstants.getServerUrl(), netConstants.getApiUrl(), netConstants.getPolicyUrl(), netConstants.getAppId());
                String dData = trasnfer.decrypt(jsondt.getBytes());
                LogUtil.logDebug("SSS", "ThmJsonString = " + dData);
                Gson gg = new Gson();
                ThemeSetting ts = gg.fromJson(dData, ThemeSetting.class);
                // Caches the theme's assets before conversion, then reduces the setting to the
                // preview form that the Unity side reads.
                OnlineThemeConverter.cacheThemeAssets(this,ts);
                PreviewSetting ps = OnlineThemeConverter.toPreviewSetting(ts);
                // Wraps the preview JSON as {"rootObject":{"previewSetting":{...}}}.
                String strParams = "{\"rootObject\":{\"previewSetting\":" + gg.toJson(ps) + "}}";
                LogUtil.logDebug("SSS", "PrewSetting = " + strParams);
                // UnitySendMessage calls a method by name on a named scene object. Music is
                // switched off first, then commuBridge.JsonReceiver gets the theme.
                UnityPlayer.UnitySendMessage("Effect_Controller", "musicOff", "");
                UnityPlayer.UnitySendMessage("commuBridge", "JsonReceiver", strParams);
                MyApplication.currentScreen = MyApplication.ScreenType.THEME_LIST_SCREEN;
                loadingView.setVisibility(View.GONE);
                StorageUtils.OUTPUT_VIDEO_NAME = mData.getTheme_name();
                if (StorageUtils.OUTPUT_VIDEO_NAME != null) {
                    // Theme names over 80 characters become the output video name cut to their
                    // first 80 characters.
                    if (StorageUtils.OUTPUT_VIDEO_NAME.length() > 80) {
                        StorageUtils.OUTPUT_VIDEO_NAME = StorageUtils.OUTPUT_VIDEO_NAME.substring(0, 80);
                    }
                }
                LogUtil.logDebug("SNSN", "FileHandler.CurrentOutVideoName = " + StorageUtils.OUTPUT_VIDEO_NAME);
                MyApplication.lastAudioPath=ps.getMusic().getMusic();
                // Keeps only the text before the first '?', for example "a/song.mp3?t=1" becomes
                // "a/song.mp3". The music path is expected to contain a '?'.
                MyApplication.lastAudioPath = MyApplication.lastAudioPath.substring(0, MyApplication.lastAudioPath.indexOf("?"));
                UnityPlayerChild unityPlayerChild = UnityPlayerChild.getInstance();
                if (unityPlayerChild != null) {
                    if (unityPlayerChild.particleController != null) {
                        unityPlayerChild.refreshPreview();
                    }
                }
                // Finishes the main menu and this list, so neither stays on the back stack once
                // the theme is loaded.
                MainMenuActivity menuActivity = MainMenuActivity.getInstance();
                if (menuActivity != null) {
                    menuActivity.finish();
                }
                OnlineThemeListActivity.this.finish();
            } else {
                jsonFile.delete();
                Toast.makeText(OnlineThemeListActivity.this, "Cant play theme, please re download it", Toast.LENGTH_SHORT).show();
                loadingView.setVisibility(View.GONE);
            }
        } else {
            jsonFile.delete();
            Toast.makeText(OnlineThemeListActivity.this, "Cant play theme, please re download it", Toast.LENGTH_SHORT).show();
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * The search icon shares the DrawerClickListener instance, which dispatches by view id. The
     * gradient title opens the lyrical theme list and logs an analytics event.
     */
    public void setupClickListeners() {
        drawerClickListener = new DrawerClickListener();
        searchIcon.setOnClickListener(drawerClickListener);
        lyricalTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.currentScreen = MyApplication.ScreenType.THEME_LIST_SCREEN;
                Intent intent = new Intent(OnlineThemeListActivity.this, LyricThemeListActivity.class);
                startActivity(intent);
                analytics.logEvent("Enter_Lyrical_Video_List", null);
            }
        });
    }

    /**
     * Stops onResume from asking again. When a permission is permanently denied, only the app
     * settings screen can grant it, so that dialog is shown.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        LogUtil.logDebug("PER", "onPermissionsDenied:" + requestCode + ":" + perms.size());
        storagePermissionDenied = true;
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder dialogBz = new AppSettingsDialog.Builder(this);
            dialogBz.setThemeResId(R.style.AppAlertTheme);
            dialogBz.build().show();
        }
    }

    /**
     * Replaces categoryList with the default "New" tab followed by the server categories, and logs
     * each entry. It returns false, leaving categoryList untouched, when the body is null.
     */
    private boolean storeCategories(VideoCateDataWithStatus MainNode) {
        ArrayList<VideoCategoryDataModel> dblCats = null;
        if (MainNode != null) {
            LogUtil.logDebug("RRR", "MainNode != null");
            String mt = new Gson().toJson(MainNode);
            LogUtil.logDebug("RRR", "MainNode Json = " + mt);
            dblCats = MainNode.getCategoryList();
            for (int i = 0; i < dblCats.size(); i++) {
                VideoCategoryDataModel mc = dblCats.get(i);
                LogUtil.logDebug("RRR", "idx(" + i + ") = " + mc.getCategory_id() + "," + mc.getCategory_name() + "," + mc.getDescription() + "," + mc.getIsdelete());
            }
            categoryList = new ArrayList<>();
            categoryList.add(createDefaultCategory());
            categoryList.addAll(dblCats);
            return true;
        } else {
            LogUtil.logDebug("RRR", "MainNode == null");
            return false;
        }
    }

    /**
     * Refreshes the session key first, which markThemeReady later uses for liked flags. It fetches
     * from the network only when online and ThemeFolders.isCacheEnabled. Otherwise it uses the
     * cached JSON if that file exists, or shows the no-internet text.
     */
    public void loadThemeList() {
        LogUtil.logDebug("CCC", "setWallpaperListGui() called");
        MyApplication.initSessionKey();
        if (!isActive)
            return;
        noInternetText.setVisibility(View.GONE);
        File json = new File(ThemeFileStore.getCacheCatJsonPath(this));
        if (NetworkUtils.checkConnectivity2(this, true) && ThemeFolders.isCacheEnabled) {
            fetchThemeCategories();
        } else {
            if (json.exists()) {
                showOfflineGui();
            } else {
                viewPager.setVisibility(View.GONE);
                noInternetText.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Queues every missing or short file of a theme and shows the progress dialog. If nothing is
     * missing it plays the theme at once; otherwise the broadcast handlers take over. Without
     * storage permission it only requests it.
     */
    public void startThemeDownload(int pos, final ThemeDataModel model) {
        if (!hasStoragePermission()) {
            requestStoragePermission();
            return;
        }
        downloadDialog = createDownloadDialog(model, false);
        downloadDialog.show();
        downloadDialog.findViewById(R.id.btn_cancel).setBackgroundColor(getResources().getColor(R.color.alert_red));
        downloadDialog.findViewById(R.id.btn_back).setBackgroundColor(getResources().getColor(R.color.alert_gray));
        downloadDialog.findViewById(R.id.btn_start_prew).setBackgroundColor(getResources().getColor(R.color.alert_green));
        downloadTotal = 0;
        downloadItemNumber = 1;
        ArrayList<ThemeContentMember> AllMember = model.getmThemeContentMemberList();
        LogUtil.logDebug("DWDW", "AllMember.size() = " + AllMember.size());
        // Starts with a fresh task list and gives the manager this activity as context. addTask
        // throws NullContextException when no context is set.
        OnThemeDownTaskManager.taskList = new ArrayList();
        OnThemeDownTaskManager.setDownContext(this);
        ThemeFolders.FolderName[] PathValues = ThemeFolders.FolderName.values();
        String serverFilePath = model.getContent_data();
        String serverFileName = serverFilePath.substring(serverFilePath.lastIndexOf("/") + 1);
        String dstDirPath = localJsonStore.getVidThemeDetailsPath(this, serverFileName);
        File prFile = new File(dstDirPath);
        boolean status = false;
        if (prFile.exists()) {
            long lenvr = prFile.length();
            // A file counts as complete when its length is at least the declared size. For
            // example, 2048 bytes against "2048" is kept. A shorter file is deleted so it is
            // downloaded again from scratch.
            if (lenvr >= Long.parseLong(model.getContent_size())) {
                status = true;
            } else {
                prFile.delete();
            }
        }
        if (status == false) {
            String myDownUri = "";
            if (!NetConstants.enabled) {
                // The detail file URL is the base URL plus either a fixed repository prefix or
                // nothing, depending on NetConstants.enabled.
                myDownUri = netConstants.getAdKey() + "JingleBit/ronly/master/VidTheme/" + model.getContent_data();
            } else {
                myDownUri = netConstants.getAdKey() + model.getContent_data();
            }
            LogUtil.logDebug("DODO", "MyDownUri = " + myDownUri);
            try {
                OnThemeDownTaskManager.addTask(pos, myDownUri, dstDirPath, Long.parseLong(model.getContent_size()), model.getVid_theme_id(), OnlineThemeListActivity.class.getName());
            } catch (OnThemeDownTaskManager.NullContextException e) {
                e.printStackTrace();
            }
        }
        resetPlayerState();
        for (int j = 0; j < AllMember.size(); j++) {
            boolean status2 = false;
            String downFilePath = AllMember.get(j).getMemberPath();
            LogUtil.logDebug("DWDW", "MemPath[" + j + "] = " + downFilePath);
            File prFile2 = new File(downFilePath);
            if (prFile2.exists()) {
                long lenvr = prFile2.length();
                if (lenvr >= AllMember.get(j).getMemberSize()) {
                    status2 = true;
                } else {
                    prFile2.delete();
                }
            }
            if (!status2) {
                String myUri = null;
                if (!NetConstants.enabled) {
                    // FolderName values and ThemeFolders.folderPaths are matched by index: the
                    // first enum name found in the local path picks the remote folder. If none
                    // matches, myUri stays null.
                    for (int i = 0; i < PathValues.length; i++) {
                        LogUtil.logDebug("DWDW", "PathValues[" + i + "] = " + PathValues[i]);
                        if (downFilePath.contains(PathValues[i].toString())) {
                            myUri = netConstants.getAdKey() + "JingleBit/ronly/master/" + ThemeFolders.folderPaths[i] + prFile2.getName();
                            break;
                        }
                    }
                } else {
                    myUri = netConstants.getAdKey() + "uploads/" + prFile2.getName();
                }

                LogUtil.logDebug("DODO", "MyDownUri = " + myUri);
                try {
                    OnThemeDownTaskManager.addTask(pos, myUri, downFilePath, AllMember.get(j).getMemberSize(), model.getVid_theme_id(), OnlineThemeListActivity.class.getName());
                } catch (OnThemeDownTaskManager.NullContextException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtil.logDebug("DWDW", "THEME_ITEM_DOWNLOAD_QUEUE Size = " + OnThemeDownTaskManager.taskList.size());
        if (OnThemeDownTaskManager.taskList.size() == 0) {
            // everything is already on disk, play right away
            OnThemeDownTaskManager.resetQueue();
            // Closes the dialog and marks the row ready before playTheme, which may finish this
            // activity.
            dismissDownloadDialog();
            markThemeReady(pos, model.getVid_theme_id());
            playTheme(model);
        } else {
            // Stores the count for progress scaling and starts one task. onDownloadComplete starts
            // the next one, so files download one after another.
            downloadTotal = OnThemeDownTaskManager.taskList.size();
            OnThemeDownTaskManager.startLastTask();
        }
    }

    /**
     * Finds the page fragment by its pager tag and the theme's row by id, skipping native ad
     * entries. It then marks the row as downloading and swaps the download icon for progress and
     * cancel, provided the row is on screen.
     */
    private void onDownloadStart(int pageIndex, String mFilePath, String themeId) {
        ThemeCategoryFragment mpage = (ThemeCategoryFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager + ":" + pageIndex);
        if (mpage == null) {
            return;
        }
        LogUtil.logDebug("DDD", "PageIdx = " + pageIndex + ", page.ThisPage = " + mpage.position);
        if (pageIndex != -1 && mpage.position != -1) {
            int pos = -1;
            for (int i = 0; i < mpage.displayItems.size(); i++) {
                if (!(mpage.displayItems.get(i) instanceof NativeAdHolder)) {
                    LogUtil.logDebug("DODO", "ThemeId = " + themeId);
                    LogUtil.logDebug("DODO", "item(" + i + ") = " + ((ThemeDataModel) mpage.displayItems.get(i)).getVid_theme_id());
                    if (((ThemeDataModel) mpage.displayItems.get(i)).getVid_theme_id().equals(themeId)) {
                        pos = i;
                        ((ThemeDataModel) mpage.displayItems.get(i)).setDownloading(true);
                        ((ThemeDataModel) mpage.displayItems.get(i)).setReadyToUse(false);
                        break;
                    }
                }
            }
            if (pos != -1) {
                // Adapter position minus the first visible position gives the child index. For
                // example, position 7 with 5 first visible gives child 2. An off-screen row
                // returns null and is skipped; its model flags still drive the next bind.
                View vzx = mpage.themeList.getChildAt(pos - mpage.layoutManager.findFirstVisibleItemPosition());
                if (vzx != null) {
                    vzx.findViewById(R.id.dp_theme_progress).setVisibility(View.VISIBLE);
                    vzx.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
                    vzx.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Like onDownloadStart, but marks the row ready, sets its liked flag from the session key, and
     * shows a filled or empty heart.
     */
    private void markThemeReady(int pageIndex, String themeId) {
        ThemeCategoryFragment mpage = (ThemeCategoryFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager + ":" + pageIndex);
        if (pageIndex != -1 && mpage.position != -1) {
            int pos = -1;
            for (int i = 0; i < mpage.displayItems.size(); i++) {
                if (!(mpage.displayItems.get(i) instanceof NativeAdHolder)) {
                    if (((ThemeDataModel) mpage.displayItems.get(i)).getVid_theme_id().equals(themeId)) {
                        pos = i;
                        ((ThemeDataModel) mpage.displayItems.get(i)).setDownloading(false);
                        ((ThemeDataModel) mpage.displayItems.get(i)).setReadyToUse(true);
                        // The session key is a string of bracketed ids. For example, "[12][40]"
                        // marks theme "40" as liked.
                        if ((MyApplication.sessionKey != null) && (!MyApplication.sessionKey.isEmpty())) {
                            ((ThemeDataModel) mpage.displayItems.get(i)).setLiked(MyApplication.sessionKey.contains("[" + ((ThemeDataModel) mpage.displayItems.get(i)).getVid_theme_id() + "]"));
                        }
                        break;
                    }
                }
            }
            if (pos != -1) {
                View vzx = mpage.themeList.getChildAt(pos - mpage.layoutManager.findFirstVisibleItemPosition());
                if (vzx != null) {
                    vzx.findViewById(R.id.dp_theme_progress).setVisibility(View.GONE);
                    vzx.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
                    vzx.findViewById(R.id.iv_row_like_state).setVisibility(View.VISIBLE);
                    if (((ThemeDataModel) mpage.displayItems.get(pos)).isLiked()) {
                        Glide.with(mpage.getContext()).load(getDrawable(R.drawable.ic_action_heart_fill)).into(((ImageView) vzx.findViewById(R.id.iv_row_like_state)));
                    } else {
                        Glide.with(mpage.getContext()).load(getDrawable(R.drawable.ic_action_heart)).into(((ImageView) vzx.findViewById(R.id.iv_row_like_state)));
                    }
                }
            }
        }
    }

    /**
     * Unzips a finished archive into a folder named after it, for example "fx.zip" into
     * "<parent>/fx". Then it either starts the next queued file or, when the queue is empty, marks
     * the row and the dialog complete.
     */
    private void onDownloadComplete(int pageIndex, String mFilePath, String themeId) {
        if (mFilePath.contains(StoragePaths.getArchiveDir())) {
            File archiveFile = new File(mFilePath);
            String zip_name = archiveFile.getName();
            OnThemeDownTaskManager.unzipArchive(archiveFile.getParentFile().getAbsolutePath()+"/", zip_name, zip_name.substring(0, zip_name.lastIndexOf(".")));
        }
        OnThemeDownTaskManager.onTaskFinished();
        if (OnThemeDownTaskManager.taskList.size() > 0) {
            LogUtil.logDebug("PRPR", "downloadComplete() ItmNum B = " + downloadItemNumber);
            downloadItemNumber++;
            LogUtil.logDebug("PRPR", "downloadComplete() ItmNum A = " + downloadItemNumber);
            OnThemeDownTaskManager.startLastTask();
        } else {
            ThemeCategoryFragment mpage = (ThemeCategoryFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager + ":" + pageIndex);
            if (mpage == null) {
                // The theme's page fragment is gone, so only the dialog is updated.
                markDownloadComplete();
                return;
            }
            if (pageIndex != -1 && mpage.position != -1) {
                int pos = -1;
                for (int i = 0; i < mpage.displayItems.size(); i++) {
                    if (!(mpage.displayItems.get(i) instanceof NativeAdHolder)) {
                        if (((ThemeDataModel) mpage.displayItems.get(i)).getVid_theme_id().equals(themeId)) {
                            pos = i;
                            ((ThemeDataModel) mpage.displayItems.get(i)).setDownloading(false);
                            ((ThemeDataModel) mpage.displayItems.get(i)).setReadyToUse(true);
                            break;
                        }
                    }
                }
                if (pos != -1) {
                    View vzx = mpage.themeList.getChildAt(pos - mpage.layoutManager.findFirstVisibleItemPosition());
                    if (vzx != null) {
                        vzx.findViewById(R.id.dp_theme_progress).setVisibility(View.GONE);
                        vzx.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
                        vzx.findViewById(R.id.iv_row_cancle).setVisibility(View.GONE);
                        vzx.findViewById(R.id.iv_row_like_state).setVisibility(View.VISIBLE);
                    }
                }
            }
            markDownloadComplete();
        }
    }

    /**
     * Deletes the partial file, drops the rest of the queue, optionally shows a centred toast,
     * returns the row to its downloadable state and closes the dialog.
     */
    private void onDownloadFailed(int pageIndex, String mFilePath, String themeId, boolean showMsg) {
        File tmpFile = new File(mFilePath);
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
        OnThemeDownTaskManager.resetQueue();
        ThemeCategoryFragment mpage = (ThemeCategoryFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager + ":" + pageIndex);
        if (mpage == null) {
            dismissDownloadDialog();
            return;
        }
        if (showMsg) {
            Toast toast = Toast.makeText(mpage.getContext(), "Theme Download Failed!\nTry again.", Toast.LENGTH_LONG);
            // The message TextView is looked up in the toast's default view; if it is not found,
            // the toast shows uncentred.
            TextView toastMessageTextView = (TextView) toast.getView().findViewById(android.R.id.message);
            if (toastMessageTextView != null) {
                toastMessageTextView.setGravity(Gravity.CENTER);
            }
            toast.show();
        }

        if (pageIndex != -1 && mpage.position != -1) {
            int pos = -1;
            for (int i = 0; i < mpage.displayItems.size(); i++) {
                if (!(mpage.displayItems.get(i) instanceof NativeAdHolder)) {
                    if (((ThemeDataModel) mpage.displayItems.get(i)).getVid_theme_id().equals(themeId)) {
                        pos = i;
                        ((ThemeDataModel) mpage.displayItems.get(i)).setDownloading(false);
                        ((ThemeDataModel) mpage.displayItems.get(i)).setReadyToUse(false);
                        break;
                    }
                }
            }
            if (pos != -1) {
                View vzx = mpage.themeList.getChildAt(pos - mpage.layoutManager.findFirstVisibleItemPosition());
                if (vzx != null) {
                    vzx.findViewById(R.id.dp_theme_progress).setVisibility(View.GONE);
                    vzx.findViewById(R.id.iv_row_download).setVisibility(View.VISIBLE);
                    vzx.findViewById(R.id.iv_row_cancle).setVisibility(View.GONE);
                    vzx.findViewById(R.id.iv_row_like_state).setVisibility(View.GONE);
                }
            }
        }
        dismissDownloadDialog();
    }

    /**
     * Builds the download dialog for one theme. Cancel clears AppState and runs the failure path
     * on the current pager page, back only dismisses it, and start preview plays the theme behind
     * the interstitial gate. The first loaded native ad, if any, fills its ad slot.
     */
    public AlertDialog createDownloadDialog(ThemeDataModel model, boolean cancelableDialog) {
        selectedTheme = model;
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.layout_theme_download_bottom, null);
        builderSingle.setView(dialogView);
        builderSingle.setCancelable(cancelableDialog);

        TextView title = dialogView.findViewById(R.id.theme_name);
        title.setText(model.getTheme_name());

        AlertDialog  dialog = builderSingle.create();

        Button cancleDwnld = dialogView.findViewById(R.id.btn_cancel);
        Button backBtn = dialogView.findViewById(R.id.btn_back);
        Button strPrew = dialogView.findViewById(R.id.btn_start_prew);

        dialogView.findViewById(R.id.ll_download_comp_action).setVisibility(View.GONE);
        dialogView.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
        cancleDwnld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.clear();
                // Uses the pager's current page as the page index, so the row is reset only if the
                // theme belongs to the visible tab.
                onDownloadFailed(viewPager.getCurrentItem(), "", selectedTheme.getVid_theme_id(), false);
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadDialog != null) {
                    if (downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                }
            }
        });

        strPrew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadDialog != null) {
                    if (downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                }
                if(selectedTheme!=null){
                    openThemePreview(selectedTheme);
                }
            }
        });
        NativeAdView adView = (NativeAdView) dialogView.findViewById(R.id.theme_download_ads);
        if(nativeAdList!=null){
            if(nativeAdList.size()>0){
                // bindNativeAd receives the NativeAdView itself. findViewById on a view matches
                // the view's own id first, so its lookup of theme_download_ads returns the same
                // view.
                bindNativeAd(nativeAdList.get(0).getNativeAd(),adView);
            }
        }
        return dialog;
    }

    /**
     * Stores the theme for the interstitial callbacks, which play it after the ad. Without an
     * interstitial mode or a loaded ad, it plays at once.
     */
    public void openThemePreview(ThemeDataModel mData) {
        pendingTheme =mData;
        if (interstitialMode == 1) {
            if (interstitialAd != null) {
                interstitialAd.show(OnlineThemeListActivity.this);
            } else {
                LogUtil.logDebug("ADAD", "Ad did not load");
                playTheme(mData);
            }
        } else {
            LogUtil.logDebug("ADAD", "Ad did not load");
            playTheme(mData);
        }
    }

    /**
     * Links each asset view to the ad and fills it. Assets the ad lacks are set INVISIBLE, which
     * keeps their layout space. Any exception is printed and the slot is left partly filled.
     */
    private void bindNativeAd(NativeAd nativeAd, View dialogView) {
        if (nativeAd != null) {
            try {
                NativeAdView adView = (NativeAdView) dialogView.findViewById(R.id.theme_download_ads);
                MediaView mediaView = adView.findViewById(R.id.ad_media);
                adView.setMediaView(mediaView);
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                adView.setStoreView(adView.findViewById(R.id.ad_store));
                adView.setIconView(adView.findViewById(R.id.ad_icon));
                ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
                if (nativeAd.getBody() == null) {
                    adView.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                }

                if (nativeAd.getCallToAction() == null) {
                    adView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getCallToActionView().setVisibility(View.VISIBLE);
                    ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                }

                if (nativeAd.getStore() == null) {
                    adView.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
                }

                if (nativeAd.getStarRating() == null) {
                    adView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                }

                if (nativeAd.getIcon() != null) {
                    adView.getIconView().setVisibility(View.VISIBLE);
                    ((ImageView) adView.getIconView()).setImageDrawable(
                            nativeAd.getIcon().getDrawable());
                } else {
                    adView.getIconView().setVisibility(View.INVISIBLE);
                }

                // Registers the ad with the view only after all asset views are filled.
                adView.setNativeAd(nativeAd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One listener shared by several views, dispatching by id. Tabs 1 and 2 go through the
     * interstitial gate, and drawer entries close the drawer after acting.
     */
    class DrawerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            switch (v.getId()) {
                case R.id.iv_my_video:
                    showAdThenOpenTab(1);
                    break;
                case R.id.iv_my_social:
                    showAdThenOpenTab(2);
                    break;
                case R.id.iv_free_games:
                    openGamezop();
                    break;
                case R.id.iv_search_video_theme:
                    openSearchThemes();
                    break;

                case R.id.ll_drawer_pp: {
                    String url = "https://policy.example/privacy";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    drawer.closeDrawer(GravityCompat.START);
                    break;
                }
                case R.id.ll_drawer_rateus:
                    try {
                        // Opens the app's page through the market: scheme. If no app handles it,
                        // the exception is caught and a toast is shown instead.
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName())));
                    } catch (Exception exception) {
                        Toast.makeText(OnlineThemeListActivity.this, "Can't Open Google Play Store", Toast.LENGTH_SHORT).show();
                    }
                    drawer.closeDrawer(GravityCompat.START);
                    break;
                case R.id.ll_drawer_feedback:
                    sendFeedbackEmail();
                    drawer.closeDrawer(GravityCompat.START);
                    break;
                case R.id.ll_drawer_share:
                    // Sharing writes a file to public storage, so it needs the storage permission
                    // and asks for it when missing.
                    if (hasStoragePermission()) {
                        shareApp();
                    } else {
                        requestStoragePermission();
                    }
                    drawer.closeDrawer(GravityCompat.START);
                    break;

                case R.id.ll_drawer_tuto: {
                    String url = "https://channel.example/tutorials";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    drawer.closeDrawer(GravityCompat.START);
                    break;
                }

            }
        }
    }

    /**
     * Does nothing until AdConfig.initialized is set. Otherwise, enabled ads with this provider
     * load a banner and native ads, and checkInterstitialAd decides on the interstitial.
     */
    void checkAdSettings() {
        boolean enabled = BroadcastActions.ENABLED;
        if (enabled) {
            if(AdConfig.initialized) {
                AdConfig config = MyApplication.getInstance().getAdConfig();
                if (config != null) {
                    boolean ambvc = config.isEnabled();
                    if (ambvc) {
                        if (config.getPlatforms().contains(AdConfig.adProvider)) {
                            loadBannerOnce();
                            new NativeAdLoaderThread(this).start();
                        }
                        checkInterstitialAd(config);
                    }
                }
            }
        }
    }

    /**
     * adRequested keeps the banner from loading twice. The post defers setupBannerAd until the
     * container has been laid out.
     */
    private void loadBannerOnce() {
        if (adRequested) {
            return;
        }
        adRequested = true;
        adContainer = findViewById(R.id.ad_view_container);
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                setupBannerAd();
            }
        });
    }

    /**
     * Builds the native ad loader on its own thread and requests up to 5 ads. Loaded ads go into
     * nativeAdList, and the current page refreshes once the batch finishes.
     */
    class NativeAdLoaderThread extends Thread {
        Context context;

        NativeAdLoaderThread(Context innerContext) {
            super();
            context = innerContext;
        }

        void loadNativeAds() {
            AdLoader.Builder builder = new AdLoader.Builder(context, context.getResources().getString(R.string.ads_native_uid));
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                    // Discards an ad that arrives after the activity is destroyed, finishing or
                    // being recreated, so it is not kept for a dead screen. isDestroyed exists
                    // only from API 17.
                    boolean isDestroyed = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        isDestroyed = ((Activity) context).isDestroyed();
                    }
                    if (isDestroyed || ((Activity) context).isFinishing() || ((Activity) context).isChangingConfigurations()) {
                        unifiedNativeAd.destroy();
                        return;
                    }
                    NativeAdHolder adHolder = new NativeAdHolder();
                    adHolder.setNativeAd(unifiedNativeAd);
                    nativeAdList.add(adHolder);
                    // Refreshes only when the loader has finished the whole batch, so fragments
                    // update once per batch instead of once per ad.
                    if (!nativeAdLoader.isLoading()) {
                        LogUtil.logDebug("AAADDD", "setMyAds() Called from onUnifiedNativeAdLoaded()");
                        refreshFragmentAds();
                    }
                }
            });
            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    String error =
                            String.format(
                                    "domain: %s, code: %d, message: %s",
                                    errorCode.getDomain(), errorCode.getCode(), errorCode.getMessage());
                    LogUtil.logDebug("NAD", "error = " + error);
                    LogUtil.logError(
                            "NAD", "The previous native ad failed to load. Attempting to load another.");
                    // A failure can end the batch too, so the refresh also runs here and ads
                    // loaded earlier in the batch still reach the fragment.
                    if (nativeAdLoader != null) {
                        if (!nativeAdLoader.isLoading()) {
                            LogUtil.logDebug("AAADDD", "setMyAds() Called from onAdFailedToLoad()");
                            refreshFragmentAds();
                        }
                    }
                }
            };
            builder.withAdListener(adListener);
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setMediaAspectRatio(3).build();
            builder.withNativeAdOptions(adOptions);
            // The field is assigned before loadAds, so the callbacks above can read
            // nativeAdLoader.isLoading().
            nativeAdLoader = builder.build();
            OnlineThemeListActivity.this.nativeAdLoader.loadAds(new AdRequest.Builder().build(), 5);
        }

        /**
         * Callbacks may arrive off the UI thread, so the fragment lookup and update are posted to
         * it. Only the current page is refreshed.
         */
        void refreshFragmentAds() {
            if (context != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ThemeCategoryFragment threadObject = (ThemeCategoryFragment)
                                ((AppCompatActivity) (viewPager.getContext()))
                                        .getSupportFragmentManager()
                                        .findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager + ":" + currentPageIndex);
                        if (threadObject != null) {
                            threadObject.updateFromActivity(OnlineThemeListActivity.this);
                        }
                    }
                });
            }
        }

        @Override
        public void run() {
            super.run();
            loadNativeAds();
        }
    }
}
