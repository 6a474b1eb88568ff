/*
 * Shows online lyric video themes as one tab per category, downloads a chosen theme's files and
 * hands the decoded theme to the Unity preview. onCreate binds the views and calls loadThemeList,
 * which either fetches the category list through Retrofit or reads the cached JSON, then builds a
 * ViewPager of OnlineThemeFragment pages in populateTabs. downloadTheme queues missing files in
 * OnThemeDownTaskManager. Local broadcasts then drive markItemDownloading, updateDownloadProgress,
 * onDownloadComplete and onDownloadFailed, which update the page's row models and the progress
 * dialog. The dialog's start button goes through setPendingTheme, which may show an interstitial
 * first; applyTheme then sends preview JSON to Unity and finishes the list screens, with static
 * fields such as isAlive, currentPage and instance shared by every instance.
 */
package evrivex.particle.videostatus.onlineTheme;

import android.Manifest;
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
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.File;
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
import evrivex.particle.videostatus.ui.view.DonutProgress;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LyricThemeListActivity extends AdSettingsActivity
        implements EasyPermissions.PermissionCallbacks {

    AccessoriDataService accessoriService;
    NetConstants netConstants;
    /**
     * Set to the newest instance in onCreate; because it is static it outlives the activity, and
     * this class never clears it.
     */
    static LyricThemeListActivity instance;
    TextView noInternetText;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Filtered category list behind the pager. The adapter reads it on every call instead of
     * copying it, so entries removed before setAdapter never become tabs. It stays null until the
     * first successful fetch or cache read.
     */
    ArrayList<VideoCategoryDataModel> categories;

    View loadingView;
    /**
     * Kept so that finish can cancel a category request that is still in flight.
     */
    Call<VideoCateDataWithStatus> categoryCall;
    /**
     * Static, so the last selected tab carries over to the next instance; populateTabs resets it
     * to 0 when it is past the new tab count. The ad refresh code also uses it to find the page
     * that receives native ads.
     */
    public static int currentPage;
    /**
     * True from onCreate until finish. The network callbacks and loadThemeList check it, so they
     * do nothing once the screen has started to finish.
     */
    public static boolean isAlive;
    /**
     * Static listener that finish notifies, only on a call made while the activity is not yet
     * finishing.
     */
    public static OnFinishListener finishListener;

    /**
     * Both read and write access are required; hasStoragePermissions returns true only when the
     * two are granted.
     */
    private static final String[] storagePermissions = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    } ;


    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        LogUtil.logDebug("PER", "onPermissionsDenied:" + requestCode + ":" + perms.size());
        // Recording the denial stops onResume from asking again for the rest of this activity's
        // life.
        storagePermissionDenied = true;
        // Once the user has chosen not to be asked again, the system prompt no longer appears, so
        // the only way left to grant access is the app settings screen.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setThemeResId(R.style.AppAlertTheme).build()
                    .show();
        }
    }

    /**
     * Progress dialog for the current download. updateDownloadProgress, showDownloadComplete and
     * dismissDownloadDialog act on it only while it is showing.
     */
    AlertDialog downloadDialog;
    /**
     * Theme the dialog was built for. dismissDownloadDialog clears it, so the dialog's start
     * button checks it for null before use.
     */
    ThemeDataModel selectedTheme;
    private boolean storagePermissionDenied = false;

    com.google.android.gms.ads.AdLoader nativeAdLoader;
    public com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    ThemeFileCache themeCache;
    String categoryName;
    String categoryDescription;
    /**
     * Non-null only after registerDownloadReceiver has run; onDestroy checks it before
     * unregistering.
     */
    LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver receiver;
    // set once a completion broadcast is handled, reset when the next download starts
    public boolean downloadCompleted = false;
    /**
     * 1-based index of the file now downloading in the current queue. onDownloadComplete advances
     * it when another task remains, and the progress formula uses it.
     */
    private int downloadItemNumber = 1;
    /**
     * Queue size when the transfers started. When it is 0, updateDownloadProgress shows the raw
     * value without scaling by file count.
     */
    private int totalDownloads;
    int downloadPercent = 0;

    private FrameLayout adContainer;
    private com.google.android.gms.ads.AdView bannerAd;
    /**
     * Lets the banner be created only once, although both onCreate and onConfigLoaded may ask for
     * it.
     */
    private boolean adRequested = false;
    /**
     * Lets the interstitial setup run only once for the same reason.
     */
    private boolean interstitialRequested = false;


    /**
     * Writes the freshly fetched category list to the cache file off the main thread, with the
     * loading view shown while it runs, and only then builds the tabs. Because populateTabs runs
     * in onPostExecute, the tabs appear after the cache write has finished. The list saved here
     * has not yet had the BetaJB and "new" entries removed, since that trimming happens later in
     * populateTabs.
     */
    class CategoryCacheTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {
            themeCache.saveCategoryList(LyricThemeListActivity.this, categories);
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
            // An empty filtered list leaves the pager as it was. populateTabs shows the error view
            // itself if its own trimming leaves nothing.
            if (categories.size() > 0) {
                populateTabs();
            }

        }
    }
    /**
     * Checked before a theme is applied or downloaded, and on every resume.
     */
    public boolean hasStoragePermissions(){
        return EasyPermissions.hasPermissions(this, storagePermissions);
    }

    /**
     * Static, so the listener stays set across instances until it is replaced.
     */
    public static void setFinishListener(OnFinishListener listener){
        finishListener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be bound before startLoading, because loadThemeList touches
        // noInternetText, viewPager and loadingView. The download receiver is registered last,
        // after loading has started.
        super.onCreate(savedInstanceState);
        setTransparentStatusBar(this);
        setContentView(R.layout.activity_lyric_theme_list);

        // Only obtains the analytics instance; no event is logged with it here.
        FirebaseAnalytics.getInstance(this);

        isAlive = true;

        // The completion callback is empty, so the ad loads below do not wait for initialization
        // to finish.
        com.google.android.gms.ads.MobileAds.initialize(this,
                new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
                    }
                });

        instance = this;
        // Only whether the extra is present matters, not its value. onBackPressed uses this flag
        // to reopen the main menu.
        fromMainMenu = getIntent().hasExtra("from_main_menu");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Lyrical Video");
        setSupportActionBar(toolbar);

        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ToolbarStyler.applyStyle(toolbar, this);

        // Read before startLoading because fetchOnlineThemes builds its Retrofit base URL and its
        // request credentials from it.
        netConstants = MyApplication.getNetConstants();
        loadAdsIfEnabled();

        bindViews();
        startLoading();
        onLoadHook();
        registerDownloadReceiver();
    }

    /**
     * Listens on the app-local broadcast bus for the six download actions. onDestroy unregisters
     * the receiver.
     */
    public void registerDownloadReceiver(){
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        IntentFilter intf = new IntentFilter();
        intf.addAction(BroadcastActions.ACTION_DOWNLOAD_START);
        intf.addAction(BroadcastActions.ACTION_DOWNLOAD_STATUS);
        intf.addAction(BroadcastActions.ACTION_DOWNLOAD_PROGRESS);
        intf.addAction(BroadcastActions.ACTION_DOWNLOAD_COMPLETE);
        intf.addAction(BroadcastActions.ACTION_DOWNLOAD_FAILED);
        intf.addAction(BroadcastActions.ACTION_DOWNLOAD_ABORT);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String file;
                String id;
                LogUtil.logDebug("BBB", "Received data : ");
                String action = intent.getAction();
                String target = intent.getStringExtra(BroadcastActions.EXTRA_TARGET);
                // Only broadcasts addressed to every screen, or to this class by name, are
                // handled. That name is the same one downloadTheme attaches to each task it
                // queues.
                if (target.equals(BroadcastActions.TARGET_ALL)
                        || target.equals(LyricThemeListActivity.class.getName())){
                    int requestId;
                    int progress;
                    // A start broadcast clears downloadCompleted so that the next completion is
                    // handled, then marks the theme's row as downloading.
                    if (action.equals(BroadcastActions.ACTION_DOWNLOAD_START)) {
                        file = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        id = intent.getStringExtra(BroadcastActions.EXTRA_THEME_ID);
                        // -1 is the fallback when the page index extra is missing;
                        // markItemDownloading returns without touching any row for -1.
                        requestId = intent.getIntExtra(BroadcastActions.EXTRA_PAGE_INDEX, -1);
                        downloadCompleted = false;
                        markItemDownloading(requestId, file, id);
                    }else if(action.equals(BroadcastActions.ACTION_DOWNLOAD_PROGRESS)) {
                        progress = intent.getIntExtra(BroadcastActions.EXTRA_PROGRESS, -1);
                        file = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        id = intent.getStringExtra(BroadcastActions.EXTRA_THEME_ID);
                        requestId = intent.getIntExtra(BroadcastActions.EXTRA_PAGE_INDEX, -1);
                        updateDownloadProgress(progress);
                    }else if(action.equals(BroadcastActions.ACTION_DOWNLOAD_COMPLETE) && !downloadCompleted) {
                        file = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        id = intent.getStringExtra(BroadcastActions.EXTRA_THEME_ID);
                        requestId = intent.getIntExtra(BroadcastActions.EXTRA_PAGE_INDEX, -1);
                        downloadCompleted = true;
                        onDownloadComplete(requestId, file, id);
                    }else if(action.equals(BroadcastActions.ACTION_DOWNLOAD_FAILED)) {
                        file = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        id = intent.getStringExtra(BroadcastActions.EXTRA_THEME_ID);
                        requestId = intent.getIntExtra(BroadcastActions.EXTRA_PAGE_INDEX, -1);
                        onDownloadFailed(requestId, file, id, true);
                    }else if(action.equals(BroadcastActions.ACTION_DOWNLOAD_ABORT)) {
                        file = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        id = intent.getStringExtra(BroadcastActions.EXTRA_THEME_ID);
                        requestId = intent.getIntExtra(BroadcastActions.EXTRA_PAGE_INDEX, -1);
                        onDownloadFailed(requestId, file, id, false);
                    }
                }
            }
        };
        localBroadcastManager.registerReceiver(receiver, intf);
    }
    public void bindViews(){
        noInternetText = findViewById(R.id.tv_no_internet);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.multi_cat_viewpager);
        // Tapping the message retries loadThemeList, which hides the text again before choosing
        // between online and cached data.
        noInternetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadThemeList();
            }
        });
        loadingView = findViewById(R.id.my_loading);
    }
    /**
     * Native ads added by ThemeAdLoader. Fragments read them through getNativeAds, and the
     * download dialog shows the first one.
     */
    private List<NativeAdHolder> nativeAds = new ArrayList<>();
    public List<NativeAdHolder> getNativeAds() {
        return nativeAds;
    }



    public void startLoading(){
        // The cache helper must exist before loadThemeList: the offline path reads through it, and
        // the fetch callback saves through it.
        themeCache = new ThemeFileCache();
        loadThemeList();
    }

    /**
     * EasyPermissions calls this method again once request 123 is fully granted. It asks only
     * while a permission is still missing, so that second call does nothing.
     */
    @AfterPermissionGranted(123)
    public void requestStoragePermissions(){
        final String[] perms = new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        } ;
        if(!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.rationale_sdcard),
                    123, perms);
        }
    }

    /**
     * Starts ads from onCreate only when ads are enabled in BroadcastActions and the ad config has
     * already been initialized; otherwise onConfigLoaded does the same work later. The banner and
     * native ads need the configured provider in the platform list. The interstitial setup runs
     * whatever the platform list holds and applies its own placement rules.
     */
    void loadAdsIfEnabled(){
        if(BroadcastActions.ADS_ENABLED && AdConfig.initialized) {
            AdConfig adConfig = MyApplication.getInstance().getAdConfig();
            if (adConfig != null && adConfig.isEnabled()) {
                if(adConfig.getPlatforms().contains(AdConfig.adProvider)) {
                    loadBannerAd();
                    new ThemeAdLoader(this).start();
                }
                loadInterstitialForSettings(adConfig);
            }
        }
    }

    /**
     * Chooses the data source. It fetches online when the device is connected and
     * ThemeFolders.isLoggingEnabled is set, falls back to the cached category JSON when that file
     * exists, and otherwise shows the no-internet message. It does nothing once finish has run.
     */
    public void loadThemeList(){
        LogUtil.logDebug("CCC", "setWallpaperListGui() called");
        if(!isAlive) return;
        noInternetText.setVisibility(View.GONE);
        File catFile = new File(ThemeFileCache.getCacheCatJsonPath(this));
        if (NetworkUtils.checkConnectivity2(this, true) && ThemeFolders.isLoggingEnabled){
            fetchOnlineThemes();
        }else{
            if (catFile.exists()) {
                loadOfflineThemes();
            }else{
                viewPager.setVisibility(View.GONE);
                noInternetText.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
            }
        }
    }

    boolean fromMainMenu = false;
    /**
     * AppState is cleared before leaving. If super.onBackPressed finishes the activity again, the
     * finish listener is skipped because isFinishing is already true.
     */
    @Override
    public void onBackPressed() {
        AppState.clearState();
        if(fromMainMenu)
            startActivity(new Intent(this, MainMenuActivity.class));
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lyric, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The request item opens the feedback form; any other item goes to the superclass.
        int id = item.getItemId();
        if(id == R.id.action_request){
            openFeedbackForm();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before the activity goes away. Unregistering is skipped if the
        // receiver was never registered.
        if(bannerAd != null)
            bannerAd.destroy();
        if(localBroadcastManager != null)
            localBroadcastManager.unregisterReceiver(receiver);
        super.onDestroy();
    }
    @Override
    public void onPause() {
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Forwards the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and reruns the @AfterPermissionGranted method once everything is
        // granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
        // Storage permission is requested on every resume until it is granted or denied.
        if (!hasStoragePermissions() && !storagePermissionDenied)
            requestStoragePermissions();
    }

    /**
     * Replaces categories with only the rows whose description contains the "#HLT" marker. For
     * example, descriptions "x #HLT" and "y" keep only the first row. A null body leaves
     * categories as it was and returns false.
     */
    private boolean storeCategories(VideoCateDataWithStatus mainNode){
        if(mainNode != null){
            LogUtil.logDebug("RRR", "MainNode != null");
            LogUtil.logDebug("RRR", "MainNode Json = " + new Gson().toJson(mainNode));

            ArrayList<VideoCategoryDataModel> rows = mainNode.getCategoryList();
            categories = new ArrayList<>();
            for (int idx = 0; idx < rows.size(); idx++){
                VideoCategoryDataModel mRow = rows.get(idx);
                LogUtil.logDebug("RRR", "idx(" + idx + ") = "
                        + mRow.getCategory_id()
                        + "," + mRow.getCategory_name()
                        + "," + mRow.getDescription()
                        + "," + mRow.getIsdelete());
                if(mRow.getDescription().contains("#" + "HLT"))
                    categories.add(mRow);
            }
            return true;
        }else{
            LogUtil.logDebug("RRR", "MainNode == null");
            return false;
        }
    }

    /**
     * Builds the category tabs. It registers the page listener, trims the BetaJB and "new"
     * entries, attaches the adapter and custom tab views, and restores the last page. If trimming
     * leaves no category, it shows the error view instead of attaching the adapter.
     */
    public void populateTabs(){
        viewPager.setVisibility(View.VISIBLE);
        noInternetText.setVisibility(View.GONE);

        final LyricThemeListActivity.ThemePagerAdapter adapter = new LyricThemeListActivity
                .ThemePagerAdapter(getSupportFragmentManager(), this);

        // On each page change it stores the category's name, description and index. It then asks
        // that page's fragment, found by the tag FragmentPagerAdapter gives it, to insert the
        // native ads.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                categoryDescription = categories.get(position).getDescription();
                categoryName = categories.get(position).getCategory_name();
                currentPage = position;
                OnlineThemeFragment page = (OnlineThemeFragment) (
                        (AppCompatActivity) viewPager.getContext())
                        .getSupportFragmentManager()
                        .findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager
                                + ":" + currentPage);
                if(page != null)
                    page.addAdsToList(LyricThemeListActivity.this);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Finds the category named exactly "BetaJB" and one named "new" in any case whose
        // description is not "MyNewCat". When several match, the last index wins.
        int betaPos = -1, newPos = -1;
        for (int idx = 0; idx < categories.size(); idx++){
            if(categories.get(idx).getCategory_name().equals("BetaJB"))
                betaPos = idx;
            if(categories.get(idx).getCategory_name().equalsIgnoreCase("new")
                    && !(categories.get(idx).getDescription().equalsIgnoreCase("MyNewCat")))
                newPos = idx;
        }
        // The order keeps indices valid: a "new" entry after BetaJB goes first, then BetaJB, then
        // a "new" entry before BetaJB. Removing a later index never shifts an earlier one.
        // Example: [A, new, BetaJB, B] gives newPos 1 and betaPos 2, so index 2 goes and then
        // index 1, leaving [A, B]. With no BetaJB (betaPos -1), any "new" entry satisfies newPos >
        // betaPos and is removed in the first step.
        if(newPos > betaPos)
            categories.remove(newPos);
        if(betaPos != -1)
            categories.remove(betaPos);
        if(newPos != -1 && newPos < betaPos)
            categories.remove(newPos);

        // Trimming may leave nothing, in which case the error view replaces the pager.
        if(categories.size() == 0) {
            showLoadError();
            return;
        }

        viewPager.setAdapter(adapter);
        // The offscreen limit equals the page count, so every created category fragment stays
        // attached. The download and ad code can then find a page's fragment by its tag whichever
        // tab is showing.
        viewPager.setOffscreenPageLimit(categories.size());
        tabLayout.setupWithViewPager(viewPager);

        // Custom tab views can only be set after setupWithViewPager has created the tabs.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.createTabView(i));
        }
        // After any layout pass, any tab that has lost its custom view gets a new one built from
        // the same category.
        viewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v,
                                       int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    if (tabLayout.getTabAt(i).getCustomView() == null) {
                        tabLayout.getTabAt(i).setCustomView(adapter.createTabView(i));
                    }
                }
            }
        });

        // Selected and reselected tabs get the pressed background on their rl_name view; an
        // unselected tab gets the normal one. Tabs without a custom view are left as they are.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Drawable stylePress = getResources()
                        .getDrawable(R.drawable.outer_cat_item_press);
                View tabViewT = tab.getCustomView();
                if(tabViewT != null){
                    tabViewT.findViewById(R.id.rl_name)
                            .setBackgroundDrawable(stylePress);
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Drawable styleNormal = getResources()
                        .getDrawable(R.drawable.outer_cat_item_un_press);
                View tabViewF = tab.getCustomView();
                if(tabViewF != null){
                    tabViewF.findViewById(R.id.rl_name)
                            .setBackgroundDrawable(styleNormal);
                }
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Drawable stylePress = getResources()
                        .getDrawable(R.drawable.outer_cat_item_press);
                View tabViewR = tab.getCustomView();
                if(tabViewR != null){
                    tabViewR.findViewById(R.id.rl_name)
                            .setBackgroundDrawable(stylePress);
                }
            }
        });
        // currentPage is static. If the previous instance stopped on page 4 and this list has 3
        // tabs, page 0 is shown instead.
        if(currentPage >= tabLayout.getTabCount())
            currentPage = 0;
        viewPager.setCurrentItem(currentPage);
        tabLayout.getTabAt(currentPage).select();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the category list from the cached JSON and shows it. Because the cache holds the
     * list from before trimming, populateTabs removes the BetaJB and "new" entries again. A null
     * or empty cache only hides the loading view.
     */
    public void loadOfflineThemes(){
        LogUtil.logDebug("CCC", "setOfflineGui() called");

        String local_json = themeCache.readCacheCatJson(this);
        LogUtil.logDebug("JSON", "local_json = " + local_json);

        loadingView.setVisibility(View.GONE);

        if(local_json != null && !local_json.equals("")) {
            categories = new ArrayList<>();
            categories.clear();
            categories.addAll(themeCache.parseCategoryList(local_json));
            if(categories.size() > 0)
                populateTabs();
        }
    }

    /**
     * Builds a Retrofit client on netConstants.getAdKey() and requests the category list. When
     * NetConstants.enabled is set, the request carries the client id and secret in a
     * BaseRequestPera body. A successful response is filtered by storeCategories and cached by
     * CategoryCacheTask, which then builds the tabs; an HTTP error or network failure shows the
     * error view.
     */
    public void fetchOnlineThemes(){
        loadingView.setVisibility(View.VISIBLE);

        Retrofit retrofit = RetrofitClient.provideRetrofit(netConstants.getAdKey());
        accessoriService = retrofit.create(AccessoriDataService.class);

        if(!NetConstants.enabled)
            categoryCall = accessoriService.getVidThemeCatData();
        else {
            categoryCall = accessoriService.getVidThemeCatData(
                    new BaseRequestPera(netConstants.getClientId(), netConstants.getSecret()));
            LogUtil.logDebug("RRR", "Call Request Body = " + categoryCall.request().toString());
            LogUtil.logDebug("RRR", "APP_ID = " + netConstants.getClientId());
        }

        categoryCall.enqueue(new Callback<VideoCateDataWithStatus>() {
            @Override
            public void onResponse(Call<VideoCateDataWithStatus> call, Response<VideoCateDataWithStatus> response) {
                // A response that arrives after finish is ignored.
                if(!isAlive) return;

                LogUtil.logDebug("RRR", "Row Body = " + response.raw().toString());
                if(response.isSuccessful()) {
                    storeCategories(response.body());
                    loadingView.setVisibility(View.GONE);
                    noInternetText.setVisibility(View.GONE);
                    // A null body keeps any earlier list, which is then cached and shown again.
                    if(categories != null)
                        new CategoryCacheTask().execute();// save category list for later use
                }else{
                    showLoadError();
                }
            }
            @Override
            public void onFailure(Call<VideoCateDataWithStatus> call, Throwable t) {
                if(!isAlive) return;
                LogUtil.logDebug("RRR", "onFailure Msg = " + t.getMessage());
                LogUtil.logDebug("RRR", "onFailure Cause = " + t.getCause());
                showLoadError();
            }
        });
    }
    /**
     * Used for HTTP errors, network failures and an empty tab list. The no-internet text also
     * serves as the error message and stays tappable to retry.
     */
    private void showLoadError(){
        loadingView.setVisibility(View.GONE);
        Toast.makeText(this, "Something went wrong...Please try later!",
                Toast.LENGTH_SHORT).show();
        viewPager.setVisibility(View.GONE);
        noInternetText.setVisibility(View.VISIBLE);
        noInternetText.setText("Something went wrong...\nPlease try later!");
    }

    /**
     * Pager adapter that reads the categories field directly, so its count, titles and fragments
     * match the list as trimmed in populateTabs.
     */
    class ThemePagerAdapter extends FragmentPagerAdapter {

        public ThemePagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        /**
         * Each page gets its index as "pos", the category name under "json" and the category id as
         * a string under "cid".
         */
        public Fragment createFragment(int position) {
            Bundle bundle = new Bundle();
            Fragment fragment = new OnlineThemeFragment();
            bundle.putInt("pos", position);
            bundle.putString("json", categories.get(position).getCategory_name());
            bundle.putString("cid", "" + categories.get(position).getCategory_id());
            fragment.setArguments(bundle);
            return fragment;
        }

        /**
         * Inflated without a parent; the tab supplies the layout params when the view is set as
         * its custom view.
         */
        public View createTabView(int pos){
            View view = LayoutInflater.from(LyricThemeListActivity.this)
                    .inflate(R.layout.single_cat_tab, null);
            TextView textView = view.findViewById(R.id.nameTextView);
            textView.setText(categories.get(pos).getCategory_name());
            return view;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getCategory_name();
        }
    }

    /**
     * Stores the theme so that the interstitial callbacks can apply it after the ad closes or
     * fails to show. The ad is shown only when the interstitial was enabled (state 1) and one has
     * loaded; otherwise the theme is applied at once. A shown ad clears interstitialAd, so later
     * selections go straight to applyTheme.
     */
    public void setPendingTheme(ThemeDataModel theme){
         pendingTheme  = theme;
         if(interstitialState == 1 && interstitialAd != null){
             interstitialAd.show(LyricThemeListActivity.this);
         }else{
             LogUtil.logDebug("ADAD", "Ad did not load");
             applyTheme(theme);}
    }

    ThemeDataModel pendingTheme;
    public void applyTheme(final ThemeDataModel theme){
        // Without storage access, the permission is requested and nothing is applied; the user has
        // to choose the theme again after granting.
        if(!hasStoragePermissions()){
            requestStoragePermissions();
            return;
        }
        loadingView.setVisibility(View.VISIBLE);

        // Clears state, selected pictures and temporary videos left from an earlier theme before
        // this one is loaded.
        AppState.clearState();
        PicturesFragment.selectedPaths.clear();
        if(PicturesFragment.selectedPaths != null && PicturesFragment.selectedPaths.size() > 0)
            PicturesFragment.selectedPaths.clear();
        StorageUtils.clearTmpVideoDir();

        // The details file is named after the last path segment of content_data. For "a/b/t1.json"
        // it is "t1.json", the same name downloadTheme saved it under.
        String contentData = theme.getContent_data();
        String MainHolder = contentData.substring(contentData.lastIndexOf("/") + 1);
        String vid_json_file_download_path = themeCache.getVidThemeDetailsFile2(this, MainHolder);

        File themeFile = new File(vid_json_file_download_path);
        String ThmString = themeCache.readFileText(themeFile);

        // An empty details file is deleted so that the next download fetches it again.
        if(ThmString == null || ThmString.equals("") || ThmString.isEmpty()){
            themeFile.delete();
            Toast.makeText(this, "Cant play theme, please re download it", Toast.LENGTH_SHORT).show();
            loadingView.setVisibility(View.GONE);
            return;
        }

        final NetConstants netVit = MyApplication.getNetConstants();
        LodTransfar transfar = new LodTransfar(
                netVit.getServerUrl(),
                netVit.getApiUrl(),
                netVit.getPolicyUrl(),
                netVit.getAppId());

        // The file text is decoded by a LodTransfar built from four network settings, parsed as
        // ThemeSetting JSON, and its assets cached before the preview setting is derived from it.
        String ThmJsonString = transfar.decode(ThmString.getBytes());
        LogUtil.logDebug("SSS", "ThmJsonString = " + ThmJsonString);
        Gson gThemeSession = new Gson();
        ThemeSetting themeSetting = gThemeSession.fromJson(ThmJsonString, ThemeSetting.class);
        OnlineThemeConverter.cacheThemeAssets(this, themeSetting);

        PreviewSetting prewSetting = OnlineThemeConverter.toPreviewSetting(themeSetting);
        // Wraps the preview setting as {"rootObject":{"previewSetting":...}}, the shape passed to
        // Unity's JsonReceiver.
        String PrewSetting = "{\"rootObject\":{\"previewSetting\":" + gThemeSession.toJson(prewSetting) + "}}";

        LogUtil.logDebug("SSS", "PrewSetting = " + PrewSetting);

        // Music on the Effect_Controller object is switched off before the new JSON reaches
        // commuBridge.
        UnityPlayer.UnitySendMessage("Effect_Controller", "musicOff", "");
        UnityPlayer.UnitySendMessage("commuBridge", "JsonReceiver", PrewSetting);

        loadingView.setVisibility(View.GONE);

        String vName = theme.getTheme_name();
        StorageUtils.OUTPUT_VIDEO_NAME = vName;
        // The output video name is capped at 80 characters: a 100-character theme name keeps its
        // first 80.
        if(vName != null && vName.length() > 80)
            StorageUtils.OUTPUT_VIDEO_NAME = StorageUtils.OUTPUT_VIDEO_NAME.substring(0, 80);

        LogUtil.logDebug("SNSN", "FileHandler.CurrentOutVideoName = "
                + StorageUtils.OUTPUT_VIDEO_NAME);

        // lastAudioPath keeps only the part of the music path before the first "?": "song.mp3?v=2"
        // becomes "song.mp3".
        String musicPath = prewSetting.getMusic().getMusic();
        MyApplication.lastAudioPath = musicPath;
        MyApplication.lastAudioPath = musicPath.substring(0,
                musicPath.indexOf("?"));

        // The preview is refreshed only when the Unity child and its particle controller both
        // exist.
        UnityPlayerChild upc = UnityPlayerChild.getInstance();
        if(upc != null && upc.particleController != null){
            upc.refreshPreview();
        }

        // Finishes the main menu, the other theme list and this screen, so none of these list
        // screens stays open after a theme is applied.
        MainMenuActivity mainMenuInstance = MainMenuActivity.getInstance();
        if(mainMenuInstance != null){
            mainMenuInstance.finish();
        }
        OnlineThemeListActivity onlineThemeInstance = OnlineThemeListActivity.getInstance();
        if(onlineThemeInstance != null){
            onlineThemeInstance.finish();
        }
        finish();
    }

    /**
     * Runs the tapped row's action (the fragment's onItemClick3) on the UI thread, so it can be
     * called from any thread.
     */
    public void updateFragmentRow(final OnlineThemeFragment fragment, final int position){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.onItemClick3(position);
            }
        });
    }

    /**
     * Queues every missing or short file of a theme, the details file first and then each member
     * file, and starts the queue. When nothing is missing, it marks the row ready and applies the
     * theme at once. The currentPage parameter shadows the static field; it is the page index sent
     * with each task, which the broadcasts return so the right fragment can be found.
     */
    public void downloadTheme(
            final int currentPage,
            final ThemeDataModel themeData
    ) {
        if(!hasStoragePermissions()){
            requestStoragePermissions();
            return;
        }

        // Built as non-cancelable, so the dialog can only be left through its buttons.
        downloadDialog = buildDownloadDialog(themeData, false);
        downloadDialog.show();
        totalDownloads = 0;
        downloadItemNumber = 1;
        final ArrayList<ThemeContentMember> AllMember = themeData.getmThemeContentMemberList();

        LogUtil.logDebug("DWDW", "AllMember.size() = " + AllMember.size());

        Boolean Done;
        Boolean VidThDone;
            // A fresh task list replaces any earlier queue, and the manager gets this activity as
            // the context for its tasks.
            OnThemeDownTaskManager.taskList = new ArrayList<>();
            OnThemeDownTaskManager.setDownContext(LyricThemeListActivity.this);

            ThemeFolders.FolderName[] FPs = ThemeFolders.FolderName.values();

            // Prepare File Path
            String fileName2 = themeData.getContent_data()
                    .substring(themeData.getContent_data().lastIndexOf("/") + 1);
            // The details file path uses the last segment of content_data, the same derivation
            // applyTheme uses to read it back.
            String vid_json_file_download_path =
                    themeCache.getVidThemeDetailsFile2(
                            LyricThemeListActivity.this,
                            fileName2);
            File ftmp1 = new File(vid_json_file_download_path);

            // Check if File is Exists
            if (!ftmp1.exists()) {
                VidThDone = false;
            } else if (ftmp1.length() < Long.parseLong(themeData.getContent_size())){
                VidThDone = false;
                ftmp1.delete();
            } else {
                VidThDone = true;
            }
            // Download if Needed
            String MyDownUri2;
            if (!VidThDone) {
                // Without NetConstants.enabled, the URL is the base, a fixed path prefix and then
                // content_data; with it, the URL is just the base plus content_data.
                if (!NetConstants.enabled) {
                    MyDownUri2 = netConstants.getAdKey() +
                            "JingleBit" +
                            "/ronly/" +
                            "master" +
                            "/VidTheme" +
                            "/" + themeData.getContent_data();
                } else {
                    MyDownUri2 = netConstants.getAdKey() +
                            themeData.getContent_data();
                }
                LogUtil.logDebug("DODO", "MyDownUri = " + MyDownUri2);
                try {
                    // Each task carries the page index, URL, target path, expected size, theme id
                    // and this class's name, which comes back as the broadcast target.
                    OnThemeDownTaskManager.addTask(currentPage,
                            MyDownUri2,
                            vid_json_file_download_path,
                            Long.parseLong(themeData.getContent_size()),
                            themeData.getVid_theme_id(),
                            LyricThemeListActivity.class.getName());
                } catch (OnThemeDownTaskManager.NullContextException e) {
                    e.printStackTrace();
                }
            }
            // Makes sure the storage folders exist and empties the temporary ones before any
            // member path is checked.
            clearAppCaches();
            // Prepare files and downloadURL
            for (int i = 0; i < AllMember.size(); i++) {
                // Prepare FilePath
                String MemPath = AllMember.get(i).getMemberPath();
                // Member files follow the same size rule as the details file: missing or shorter
                // than getMemberSize means the file is downloaded.
                LogUtil.logDebug("DWDW", "MemPath[" + i + "] = " + MemPath);

                // Check if File is Exists
                File ftmp = new File(MemPath);

                if (!ftmp.exists()) {
                    Done = false;
                } else if (ftmp.length() < AllMember.get(i).getMemberSize()) {
                    Done = false;
                    ftmp.delete();
                } else {
                    Done = true;
                }

                // Download if Needed
                String MyDownUri = null;
                if (!Done) {
                    // Uses the first FolderName whose text appears in the member path and takes
                    // folderPaths at the same index, so the two arrays must stay in the same
                    // order.
                    if (!NetConstants.enabled) {
                        // Prepare File Path and download URL
                        for (int j = 0; j < FPs.length; j++) {
                            LogUtil.logDebug("DWDW",
                                    "PathValues[" + j + "] = " + FPs[j]);
                            if (MemPath.contains(FPs[j].toString())) {
                                MyDownUri = netConstants.getAdKey() +
                                        "JingleBit" +
                                        "/ronly/" +
                                        "master" +
                                        "/" + ThemeFolders.folderPaths[j] +
                                        ftmp.getName();
                                break;
                            }
                        }
                    } else {
                        // With NetConstants.enabled, every member comes from the uploads folder by
                        // file name alone, whatever local folder it goes to.
                        MyDownUri = netConstants.getAdKey() +
                                "uploads/" +
                                ftmp.getName();
                    }
                    LogUtil.logDebug("DODO", "MyDownUri = " + MyDownUri);
                    try {
                        OnThemeDownTaskManager.addTask(currentPage,
                                MyDownUri,
                                MemPath,
                                AllMember.get(i).getMemberSize(),
                                themeData.getVid_theme_id(),
                                LyricThemeListActivity.class.getName());
                    } catch (OnThemeDownTaskManager.NullContextException e) {
                        e.printStackTrace();
                    }
                }
            }
        LogUtil.logDebug("DWDW",
                "THEME_ITEM_DOWNLOAD_QUEUE Size = "
                        + OnThemeDownTaskManager.taskList.size());

            // An empty queue means every file is already present, so the queue is reset and the
            // dialog closed before the theme is applied.
            if (OnThemeDownTaskManager.taskList.size() == 0) {
                OnThemeDownTaskManager.resetQueue();
                dismissDownloadDialog();
                // nothing to download: mark the item ready and apply the theme
                onDownloadComplete(currentPage, themeData.getVid_theme_id());
                applyTheme(themeData);
            } else {
                // totalDownloads fixes the divisor for the overall percentage. startLastTask
                // begins the first transfer, and each completion starts the next.
                totalDownloads = OnThemeDownTaskManager.taskList.size();
                OnThemeDownTaskManager.startLastTask();
            }
    }
    /**
     * Finds the theme by id among the page's items, skipping native ad holders, and marks it as
     * downloading and not ready. If its row is on screen, the row switches to the progress ring
     * with a cancel button.
     */
    private void markItemDownloading(int currentPage, String Path, String id){
        OnlineThemeFragment page = (OnlineThemeFragment) (
                getSupportFragmentManager())
                .findFragmentByTag("android:switcher:"
                        + R.id.multi_cat_viewpager
                        + ":" + currentPage);

        if(page != null) {
            int pos = -1;
            LogUtil.logDebug("DDD", "PageIdx = " + currentPage
                    + ", page.ThisPage = " + page.position);

            // -1 means the page index was not sent or the fragment has no position, so no row is
            // touched.
            if (currentPage == -1 || page.position == -1) return;
            for (int i = 0; i < page.displayItems.size(); i++) {
                if(!(page.displayItems.get(i) instanceof NativeAdHolder)) {
                    LogUtil.logDebug("DODO", "ThemeId = " + id);
                    LogUtil.logDebug("DODO", "item(" + i + ") = "
                            + ((ThemeDataModel) page.displayItems.get(i)).getVid_theme_id());
                    if (((ThemeDataModel) page.displayItems.get(i)).getVid_theme_id().equals(id)) {
                        pos = i;
                        ((ThemeDataModel)page.displayItems.get(pos)).setDownloading(true);
                        ((ThemeDataModel)page
                                .displayItems.get(pos)).setReadyToUse(false);
                        break;
                    }
                }
            }
            if (pos != -1) {
                // Adapter positions become child indices by subtracting the first visible
                // position: with the first visible item at 6 and pos 8, the row is child 2.
                // getChildAt returns null for a row off screen, and then only the model flags
                // change.
                View rowView = page.recyclerView
                        .getChildAt(pos - page.gridLayoutManager.findFirstVisibleItemPosition());
                if (rowView != null) {
                    ((DonutProgress) rowView.findViewById(R.id.dp_theme_progress)).setVisibility(View.VISIBLE);
                    rowView.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
                    rowView.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Used when no download was needed: marks the theme ready and not downloading. When a session
     * key exists, the theme is liked if the key contains its id in brackets; for id 42 that is
     * "[42]". The on-screen row hides its progress and download icons and shows a filled or
     * outline heart.
     */
    private void onDownloadComplete(int currentPage, String id){

        OnlineThemeFragment page = (OnlineThemeFragment) (
                getSupportFragmentManager())
                .findFragmentByTag("android:switcher:"
                        + R.id.multi_cat_viewpager
                        + ":" + currentPage);

        int pos = -1;
        if (currentPage == -1 || page.position == -1) return;
        for (int i = 0; i < page.displayItems.size(); i++) {
            if((! (page.displayItems.get(i) instanceof NativeAdHolder) )
                    && ((ThemeDataModel) page.displayItems.get(i)).getVid_theme_id().equals(id)) {
                pos = i;
                ((ThemeDataModel)page.displayItems.get(pos)).setDownloading(false);
                ((ThemeDataModel)page.displayItems.get(pos)).setReadyToUse(true);
                // An empty or null session key leaves the liked flag as it was.
                if(MyApplication.sessionKey != null && !MyApplication.sessionKey.isEmpty())
                    ((ThemeDataModel)page.displayItems.get(pos))
                            .setLiked(
                            MyApplication.sessionKey.contains("[" + ((ThemeDataModel)page.displayItems.get(pos)).getVid_theme_id() + "]"));
                break;
            }
        }
        if (pos != -1) {
            View rowView = page.recyclerView
                    .getChildAt(pos - page.gridLayoutManager.findFirstVisibleItemPosition());
            if (rowView != null) {
                rowView.findViewById(R.id.dp_theme_progress).setVisibility(View.GONE);
                rowView.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
                if(((ThemeDataModel)page.displayItems.get(pos)).isLiked())
                    Glide.with(page.getContext())
                            .load(getDrawable(R.drawable.ic_action_heart_fill))
                            .into((ImageView) rowView.findViewById(R.id.iv_row_like_state));
                else
                    Glide.with(page.getContext())
                            .load(getDrawable(R.drawable.ic_action_heart))
                            .into((ImageView) rowView.findViewById(R.id.iv_row_like_state));
            }
        }
    }

    /**
     * Handles one finished file. Files under the download directory are unzipped beside themselves
     * under their name without extension: "/d/pack.zip" unzips with parent "/d/" and name "pack".
     * The task is then marked finished. If any remain, the item counter moves on and the next one
     * starts; otherwise the row is marked ready and the dialog shows completion.
     */
    private void onDownloadComplete(int currentPage,
                                    String Path, String id){

        if(Path.contains(StoragePaths.getDownloadDirPath())) {
            File downPath = new File(Path);
            String DownFile = downPath.getName();
            String parentPath = downPath.getParentFile().getAbsolutePath() + "/";
            String fileName = DownFile.substring(0, DownFile.lastIndexOf("."));

            OnThemeDownTaskManager.unzipArchive(parentPath, DownFile, fileName);
        }

        OnThemeDownTaskManager.onTaskFinished();

        // The dialog stays in progress mode until the last queued file is done.
        if(OnThemeDownTaskManager.taskList.size() > 0){
            LogUtil.logDebug("PRPR", "downloadComplete() ItmNum B = " + downloadItemNumber);
            downloadItemNumber += 1;
            LogUtil.logDebug("PRPR", "downloadComplete() ItmNum A = " + downloadItemNumber);
            OnThemeDownTaskManager.startLastTask();
        }else{
            OnlineThemeFragment page = (OnlineThemeFragment) (
                    getSupportFragmentManager())
                    .findFragmentByTag("android:switcher:"
                            + R.id.multi_cat_viewpager
                            + ":" + currentPage);

            // If the page fragment can't be found, the dialog still reports completion.
            if(page == null){
                showDownloadComplete();
                return;
            }

            int pos = -1;
            if (currentPage != -1 && page.position != -1) {
                for (int i = 0; i < page.displayItems.size(); i++) {
                    if((! (page.displayItems.get(i) instanceof NativeAdHolder) )
                            && ((ThemeDataModel) page.displayItems.get(i)).getVid_theme_id().equals(id)) {
                        pos = i;
                        ((ThemeDataModel)page.displayItems.get(pos)).setDownloading(false);
                        ((ThemeDataModel)page.displayItems.get(pos)).setReadyToUse(true);
                        break;
                    }
                }
                if (pos != -1) {
                    View rowView = page.recyclerView
                            .getChildAt(pos - page.gridLayoutManager.findFirstVisibleItemPosition());
                    if (rowView != null) {
                        rowView.findViewById(R.id.dp_theme_progress).setVisibility(View.GONE);
                        rowView.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
                        rowView.findViewById(R.id.iv_row_cancle).setVisibility(View.GONE);
                        rowView.findViewById(R.id.iv_row_like_state).setVisibility(View.VISIBLE);
                    }
                }
            }
            showDownloadComplete();
        }
    }

    /**
     * Sets the bar to 100, shows the completion buttons and hides Cancel, but only while the
     * dialog is showing.
     */
    private void showDownloadComplete(){
        if (downloadDialog != null && downloadDialog.isShowing()) {
            TextView txtMsg = downloadDialog.findViewById(R.id.download_msg);
            txtMsg.setText("Download Completed");
            ((SeekBar) downloadDialog.findViewById(R.id.theme_progress_bar))
                    .setProgress(100);
            downloadDialog.findViewById(R.id.ll_download_comp_action).setVisibility(View.VISIBLE);
            downloadDialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        }
    }

    /**
     * Deletes the partial file, empties the queue, optionally shows a toast, resets the row to its
     * download icon and closes the dialog. The dialog's cancel button also comes here, with an
     * empty path and no toast.
     */
    private void onDownloadFailed(int currentPage,
                                  String DownFile, String id, boolean showToast){
        File rm_dir = new File(DownFile);
        if (rm_dir.exists())
            rm_dir.delete();
        OnThemeDownTaskManager.resetQueue();

        OnlineThemeFragment page = (OnlineThemeFragment) (
                getSupportFragmentManager())
                .findFragmentByTag("android:switcher:"
                        + R.id.multi_cat_viewpager
                        + ":" + currentPage);

        // Without the page fragment there is no row to reset, so only the dialog is closed.
        if(page == null) {
            dismissDownloadDialog();
            return;
        }
        if(showToast) {
            Toast toast = Toast.makeText(page.getContext(),
                    "Theme Download Failed!\nTry again.", Toast.LENGTH_LONG);
            // The toast text is centred when its message view can be found.
            TextView v = toast.getView().findViewById(android.R.id.message);
            if (v != null) v.setGravity(Gravity.CENTER);
            toast.show();
        }

        int pos = -1;
        if (currentPage != -1 && page.position != -1) {
            for (int i = 0; i < page.displayItems.size(); i++) {
                if(!(page.displayItems.get(i) instanceof NativeAdHolder )
                        && ((ThemeDataModel) page.displayItems.get(i)).getVid_theme_id().equals(id)) {
                    pos = i;
                    ((ThemeDataModel)page.displayItems.get(pos)).setDownloading(false);
                    ((ThemeDataModel)page.displayItems.get(pos)).setReadyToUse(false);
                    break;
                }
            }
            if (pos != -1) {
                View rowView = page.recyclerView
                        .getChildAt(pos - page.gridLayoutManager.findFirstVisibleItemPosition());
                if (rowView != null) {
                    rowView.findViewById(R.id.dp_theme_progress).setVisibility(View.GONE);
                    rowView.findViewById(R.id.iv_row_download).setVisibility(View.VISIBLE);
                    rowView.findViewById(R.id.iv_row_cancle).setVisibility(View.GONE);
                    rowView.findViewById(R.id.iv_row_like_state).setVisibility(View.GONE);
                }
            }
        }
        dismissDownloadDialog();
    }

    /**
     * Combines the finished files and the current file's percent into one bar value. With 4 files,
     * item 2 at 50% gives 1*100+50 = 150, then 150*100/(4*100) = 37, rounded down by integer
     * division. With totalDownloads 0 the raw sum is used unchanged.
     */
    private void updateDownloadProgress(int prog){

        downloadPercent =
                (((downloadItemNumber - 1) * 100) + prog);

        LogUtil.logDebug("PRPR", "1My #prg = " + prog);
        if(totalDownloads != 0)
            downloadPercent = (downloadPercent * 100) / (totalDownloads * 100);
        LogUtil.logDebug("KKK","2My #kk = " + downloadPercent);

        if (downloadDialog != null && downloadDialog.isShowing()) {
            SeekBar progDial = downloadDialog.findViewById(R.id.theme_progress_bar);
            progDial.setProgress(downloadPercent);
        }
    }

    /**
     * Also clears selectedTheme, so the dialog's start button does nothing until a new dialog is
     * built.
     */
    private void dismissDownloadDialog(){
        if(downloadDialog != null && downloadDialog.isShowing())
            downloadDialog.dismiss();
        selectedTheme = null;
    }

    /**
     * Called at the end of onCreate's loading steps, before the receiver is registered; empty
     * here, so an overriding subclass can add work at that point.
     */
    public void onLoadHook(){}

    /**
     * Builds the progress dialog and records the theme as selectedTheme. The completion action row
     * starts hidden and Cancel starts visible; showDownloadComplete swaps them.
     */
    public AlertDialog buildDownloadDialog(ThemeDataModel themeData, boolean cancelable){
        selectedTheme = themeData;
        AlertDialog.Builder confirmDownDailog = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View checkboxLayout = inflater.inflate(
                R.layout.layout_theme_download_bottom, null);
        confirmDownDailog.setView(checkboxLayout);
        confirmDownDailog.setCancelable(cancelable);

        TextView tn = checkboxLayout.findViewById(R.id.theme_name);
        tn.setText(themeData.getTheme_name());

        AlertDialog alert = confirmDownDailog.create();
        Button cancel = checkboxLayout.findViewById(R.id.btn_cancel);
        Button backToList = checkboxLayout.findViewById(R.id.btn_back);
        Button startPrewiot = checkboxLayout.findViewById(R.id.btn_start_prew);

        checkboxLayout.findViewById(R.id.ll_download_comp_action).setVisibility(View.GONE);
        checkboxLayout.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
        cancel.setBackgroundColor(getResources().getColor(R.color.alert_red));
        backToList.setBackgroundColor(getResources().getColor(R.color.alert_gray));
        startPrewiot.setBackgroundColor(getResources().getColor(R.color.alert_green));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.clearState();
                // Cancel goes through the failure path with the pager's current page and the
                // selected theme's id, which resets the queue and the row and closes the dialog.
                onDownloadFailed(viewPager.getCurrentItem(),
                        "",
                        selectedTheme.getVid_theme_id(),
                        false);
            }
        });

        backToList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only closes the dialog; selectedTheme and the queue are left as they are.
                if(downloadDialog != null && downloadDialog.isShowing())
                    downloadDialog.dismiss();
            }
        });

        startPrewiot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog and passes the theme to setPendingTheme, which may show the
                // interstitial before applying it.
                if(downloadDialog != null && downloadDialog.isShowing())
                    downloadDialog.dismiss();
                if(selectedTheme != null) {
                    setPendingTheme(selectedTheme);
                }
            }
        });

        NativeAdView nvv = checkboxLayout.findViewById(R.id.theme_download_ads);
        // Only the first loaded native ad is shown in the dialog; with none loaded, the ad view is
        // left unbound.
        if(nativeAds != null && nativeAds.size() > 0)
            bindNativeAd(nativeAds.get(0).getNativeAd(), nvv);

        return alert;
    }

    /**
     * The view passed in is the ad view itself, and findViewById returns it because its own id
     * matches. Each optional asset with no value is hidden with INVISIBLE, which keeps its space
     * in the layout. setNativeAd is called last, after every asset view is registered. Any
     * exception is printed and leaves the ad partly bound.
     */
    private void bindNativeAd(com.google.android.gms.ads.nativead.NativeAd nativeAd, View checkboxLayout) {
        if(nativeAd != null) {
            try {
                NativeAdView adView =
                        checkboxLayout.findViewById(R.id.theme_download_ads);

                MediaView mediaView = adView.findViewById(R.id.ad_media);
                adView.setMediaView(mediaView);
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                adView.setStoreView(adView.findViewById(R.id.ad_store));
                adView.setIconView(adView.findViewById(R.id.ad_icon));

                ((TextView) adView.getHeadlineView())
                        .setText(nativeAd.getHeadline());

                if (nativeAd.getBody() == null) {
                    adView.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getBodyView())
                            .setText(nativeAd.getBody());
                }

                if (nativeAd.getCallToAction() == null) {
                    adView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getCallToActionView()
                            .setVisibility(View.VISIBLE);
                    ((Button) adView.getCallToActionView())
                            .setText(nativeAd.getCallToAction());
                }

                if (nativeAd.getStore() == null) {
                    adView.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getStoreView())
                            .setText(nativeAd.getStore());
                }

                if (nativeAd.getStarRating() == null) {
                    adView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    ((RatingBar) adView.getStarRatingView())
                            .setRating(nativeAd.getStarRating().floatValue());
                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                }

                if (nativeAd.getIcon() != null) {
                    adView.getIconView().setVisibility(View.VISIBLE);
                    ((ImageView) adView.getIconView())
                            .setImageDrawable(
                                    nativeAd.getIcon().getDrawable());
                } else {
                    adView.getIconView().setVisibility(View.INVISIBLE);
                }

                adView.setNativeAd(nativeAd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface OnFinishListener{
        void onActivityFinish();
    }

    @Override
    public void finish() {
        if(categoryCall != null && !categoryCall.isCanceled())
            categoryCall.cancel();
        isAlive = false;

        if(finishListener != null && !isFinishing())
            finishListener.onActivityFinish();
        super.finish();

    }

    /**
     * Starts the native ad request on a new thread. Up to 5 ads are requested. Each ad that
     * arrives is kept, unless the activity is destroyed, finishing or changing configuration, in
     * which case the ad is destroyed. When the loader is no longer loading, after a success or a
     * failure, the current page's fragment is refreshed to insert the ads.
     */
    class ThemeAdLoader extends Thread{
        Context context;
        ThemeAdLoader(Context ctx){
           this.context = ctx;
        }

        void loadNativeAds(){
            com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(context,
                    context.getResources().getString(R.string.ads_native_uid));
            builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd unifiedNativeAd) {
                    Activity activity = (Activity)context;
                    boolean isDestroyed = false;
                    // isDestroyed exists only from API 17, so older devices rely on the finishing
                    // and configuration checks alone.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        isDestroyed = activity.isDestroyed();
                    }
                    if (isDestroyed || activity.isFinishing() || activity.isChangingConfigurations()) {
                        unifiedNativeAd.destroy();
                        return;
                    }
                    NativeAdHolder nah = new NativeAdHolder();
                    nah.setNativeAd(unifiedNativeAd);
                    nativeAds.add(nah);

                    // Refreshing only after the whole batch is done inserts all ads in one pass
                    // instead of once per ad.
                    if(!nativeAdLoader.isLoading()){
                        LogUtil.logDebug("AAADDD", "setMyAds() Called from onUnifiedNativeAdLoaded()");
                        refreshFragment();
                    }
                }
            });
            builder.withAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    LogUtil.logDebug("NAD", "error = "
                            + String.format(
                            "domain: %s, code: %d, message: %s", errorCode.getDomain(), errorCode.getCode(), errorCode.getMessage()));
                    LogUtil.logError("NAD", "The previous native ad failed to load. Attempting to"
                            + " load another.");
                    if(nativeAdLoader != null && !nativeAdLoader.isLoading()){
                        LogUtil.logDebug("AAADDD", "setMyAds() Called from onAdFailedToLoad()");
                        refreshFragment();
                    }
                }
            });

            com.google.android.gms.ads.formats.NativeAdOptions.Builder videoOptions =
                    new com.google.android.gms.ads.formats.NativeAdOptions.Builder();
            videoOptions.setMediaAspectRatio(3);
            builder.withNativeAdOptions(videoOptions.build());
            nativeAdLoader = builder.build();
            nativeAdLoader.loadAds(new com.google.android.gms.ads.AdRequest.Builder().build(), 5);
        }

        /**
         * Posts to the UI thread before the fragment lookup, since the fragment manager and the
         * list must be used there.
         */
        void refreshFragment(){
            if(context != null){
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OnlineThemeFragment page = (OnlineThemeFragment)((AppCompatActivity)viewPager.getContext())
                                .getSupportFragmentManager()
                                .findFragmentByTag("android:switcher:" +
                                R.id.multi_cat_viewpager + ":" + currentPage);
                        if(page != null){
                            page.addAdsToList(LyricThemeListActivity.this);}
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

    /**
     * Converts the container width to density-independent pixels for an anchored adaptive banner.
     * For 1080 px at density 2.625, the width is 411 dp.
     */
    private com.google.android.gms.ads.AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        // The width is 0 before layout, so the full screen width is used instead.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }



    private void loadBannerAd() {
        if(adRequested) return;
        adRequested = true;

        adContainer = findViewById(R.id.ad_view_container);

        // Posting delays creation until the container has been laid out, so getAdSize can read its
        // real width.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                createBannerAd();
            }
        });
    }
    private void createBannerAd(){
        bannerAd = new com.google.android.gms.ads.AdView(this);
        bannerAd.setAdUnitId(getString(R.string.banner_ad_unit_id));
        // Any earlier view in the container is removed, so it holds only this banner.
        adContainer.removeAllViews();
        adContainer.addView(bannerAd);
        com.google.android.gms.ads.AdSize adSize = getAdSize();

        bannerAd.setAdSize(adSize);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

        bannerAd.loadAd(adRequest);
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setTransparentStatusBar(Activity activity)
    {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // On API 21 and up, draws the status and navigation bars transparent over a gradient
        // window background; older devices keep their default bars.
        if (currentapiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP){
            Window window = activity.getWindow();
            Drawable background = activity
                    .getResources().getDrawable(R.drawable.app_main_gradiant);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity
                    .getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity
                    .getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    /**
     * Second entry point for ads, used when the config arrives after onCreate. The request flags
     * keep the banner and interstitial from being set up twice, but each call that passes the
     * checks starts a new native ad loader.
     */
    @Override
    public void onConfigLoaded(AdConfig adConfig){
        LogUtil.logDebug("DDD", "onAdSettingComplete() of OnlineThemeListActivity");
        if (BroadcastActions.ADS_ENABLED && adConfig != null && adConfig.isEnabled()) {
            if(adConfig.getPlatforms().contains(AdConfig.adProvider)) {

                LogUtil.logDebug("DDD", "loadAdv() of OnlineThemeListActivity");

                loadBannerAd();

                new ThemeAdLoader(this).start();
            }
            LogUtil.logDebug("DDD", "loadInterAd() of OnlineThemeListActivity");
            loadInterstitialForSettings(adConfig);
        }
    }



    /**
     * -1 until loadInterstitialForSettings enables the placement, then 1. setPendingTheme shows an
     * ad only in state 1.
     */
    public int  interstitialState = -1;
    private void loadInterstitialForSettings(AdConfig config){

        // Runs once per activity. The interstitial is used only when the config is enabled, the
        // placement turns theme ads on, and the placement's platform equals the configured
        // provider, which must also be in the platform list.
        if(interstitialRequested) return;
        interstitialRequested = true;
        AdPlacementMembers placements = config.getPlacement();

        if(config.isEnabled() && placements != null && placements.isUseThemeAdvRunn()){
            String provider = placements.getUseThemeAdPlatform();
            if(provider != null && !provider.isEmpty()
                    && config.getPlatforms().contains(AdConfig.adProvider)
                    && provider.equals(AdConfig.adProvider)){
                interstitialState = 1;
                loadInterstitialAd();
            }
        }

    }
    private void loadInterstitialAd(){
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        com.google.android.gms.ads.interstitial.InterstitialAd.load(
                this,
                getResources().getString(R.string.interstitial_ad_unit_id),
                adRequest,
                new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull com.google.android.gms.ads.interstitial.InterstitialAd mInterstitialAd) {
                        interstitialAd = mInterstitialAd;
                        LogUtil.logInfo("ADAD" ,"onAdLoaded");
                        // The full-screen callbacks carry on with the pending theme whether the ad
                        // is dismissed or fails to show.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError p0) {
                                super.onAdFailedToShowFullScreenContent(p0);
                                // If showing fails, the theme is still applied, so the selection
                                // is not lost.
                                interstitialAd = null;
                                if(pendingTheme != null)
                                    applyTheme(pendingTheme);
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                            }

                            /** Called when the ad has been shown. */
                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                // Cleared once shown, so the same ad is never shown twice.
                                interstitialAd = null;
                                LogUtil.logDebug("TAG", "The ad was shown.");
                            }

                            /** Called when the ad dismissed full screen content. */
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                LogUtil.logDebug("TAG", "The ad was dismissed.");
                                if(pendingTheme != null)
                                    applyTheme(pendingTheme);

                            }
                        });
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        LogUtil.logInfo("ADAD" ,adError.getMessage());
                        // A failed load leaves state 1 with no ad, so setPendingTheme applies the
                        // theme directly.
                        interstitialAd = null;
                    }
                });
    }
    /**
     * Opens a web form with ACTION_VIEW, handled by whatever app the system picks for the link.
     */
    private void openFeedbackForm(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://docs.google.com/forms/d/e/FORM_ID/viewform?usp=pp_url"));
        startActivity(intent);
    }

    /**
     * Makes sure each storage folder exists and empties the temporary folders. downloadTheme calls
     * it after queueing the details file and before checking the member files.
     */
    private void clearAppCaches(){
        StoragePaths.ensureDirectories();

        StoragePaths.createAudioDirs();
        StoragePaths.createVideoDirs();

        StoragePaths.createCacheDirs();
        StoragePaths.getDownloadDirPath();
        StoragePaths.createOutputDirs();
        StoragePaths.createTempDirs();

        StorageUtils.getOnlineAudioDir();

        StoragePaths.clearTempDirs();

        StoragePaths.createExportDirs();
        StoragePaths.createCropDirs();
    }
}
