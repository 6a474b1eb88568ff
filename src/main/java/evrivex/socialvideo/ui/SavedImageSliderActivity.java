/*
 * Shows saved images in a swipeable pager and shares the current one with other apps, behind a
 * storage permission check and with an optional adaptive banner ad. onCreate wires the share
 * buttons and may schedule the banner. It then either builds the pager at once or asks for
 * permissions; the pager is built only by initContent, whether from onCreate, onResume or the
 * EasyPermissions callback after a grant. The adapter field also marks that content exists:
 * onResume builds only while it is null, and shareToApp does nothing until it is set.
 * skipPermissionRequestOnResume stops the resume that follows a request or a denial from asking
 * again straight away.
 */
package evrivex.socialvideo.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.List;

import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.AdConfig;
import evrivex.particle.videostatus.support.AdSettingsActivity;
import evrivex.socialvideo.ui.adapter.SliderPagerAdapter;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import shared.config.ResourceUtil;

/**
 * Extends AdSettingsActivity, whose onConfigLoaded override is a second route to a banner load,
 * and implements the EasyPermissions callbacks that receive results forwarded from
 * onRequestPermissionsResult.
 */
public class SavedImageSliderActivity extends AdSettingsActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Both storage permissions are checked and requested together; hasPermissions is true only
     * when every entry is granted.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Stays null until initContent runs setupViewPager; onResume and shareToApp read null as
     * meaning the pager is not built yet.
     */
    SliderPagerAdapter adapter;


    /**
     * Page to open first, read from the "_pos" intent extra in onCreate; it is 0 when the extra is
     * absent.
     */
    int startPosition = 0;
    ImageView backButton;
    ViewPager viewPager;
    RelativeLayout instaLayout, fbLayout, whatsappLayout, moreLayout, youtubeLayout;
    /**
     * Assigned by scheduleAdLoad, so getAdSize and loadBannerAd must only run after that method.
     */
    private FrameLayout adContainer;
    private AdView adView;
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Set when onCreate starts a request or a denial arrives, so the next onResume clears it
     * instead of asking again; without it, each resume without permissions asks again.
     */
    private boolean skipPermissionRequestOnResume;

    private void setupBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void findViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        viewPager = (ViewPager) findViewById(R.id.saved_img_viewpager);

    }

    /**
     * Converts the container width from pixels to dp for the adaptive banner. Example: a width of
     * 0 before layout, on a 1080 px screen with density 2.625, gives 1080 / 2.625 = 411.4, cast to
     * 411 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Passes the static SavedImagesFragment.savedImages list to the adapter, so the pager shows
     * whatever that list holds when this runs; setCurrentItem comes after setAdapter so that the
     * pages it selects from exist.
     */
    private void setupViewPager() {
        adapter = new SliderPagerAdapter(SavedImageSliderActivity.this, SavedImagesFragment.savedImages);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(startPosition);
    }

    private void scheduleAdLoad() {
        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        // Posting delays the load until after the container's layout pass, so getAdSize can
        // usually read a real width instead of falling back to the screen width.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });
    }

    private void loadBannerAd() {

        // Create an ad view
        if (adView != null) {
            adView.destroy();
        }
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdSize adSize = getAdSize();

        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);
        // Load the ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Maps a share button's view id to a target package and a display label; the label appears in
     * the install toast, and "YOUTUBE" selects different text extras. The analytics event is
     * logged after shareToApp returns, whether or not a share actually started.
     */
    public void onShareClick(int id) {

        switch (id) {
            case R.id.rl_share_vid_fb:
                shareToApp("com.facebook.katana","FACEBOOK" );
                firebaseAnalytics.logEvent("Share_Wapp_Img_To_FB", null);
                break;
            case R.id.rl_share_vid_insta:
                shareToApp("com.instagram.android","INSTAGRAM" );
                firebaseAnalytics.logEvent("Share_Wapp_Img_To_Insta", null);
                break;
            case R.id.rl_share_vid_more:
                // "other_apps" is a marker value that shareToApp turns into a system chooser
                // instead of a fixed package.
                shareToApp("other_apps", "no name");
                firebaseAnalytics.logEvent("Share_Wapp_Img_To_OtherApp", null);
                break;
            case R.id.rl_share_vid_wapp:
                shareToApp("com.whatsapp", "WHATSAPP");
                firebaseAnalytics.logEvent("Share_Wapp_Img_To_WhatsApp", null);
                break;
            case R.id.rl_share_vid_yt:
                shareToApp("com.google.android.youtube", "YOUTUBE");
                firebaseAnalytics.logEvent("Share_Wapp_Img_To_Youtube", null);
                break;
            default:
                break;
        }
    }

    public boolean hasStoragePermissions() {
        return EasyPermissions.hasPermissions(this, PERMISSIONS);
    }

    /**
     * EasyPermissions calls this method again once every permission for request code 123 is
     * granted, so a successful request ends in initContent; the code must match the one passed to
     * requestPermissions.
     */
    @AfterPermissionGranted(123)
    public void requestStoragePermissions() {
        if (EasyPermissions.hasPermissions(this, PERMISSIONS)) {
            initContent();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_sdcard), 123, PERMISSIONS);
        }
    }

    /**
     * Order matters: findViews fills backButton and viewPager, which setupBackButton and
     * setupViewPager then use.
     */
    void initContent(){
        findViews();
        setupBackButton();
        setupViewPager();
    }
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SavedImageSliderActivity.setTransparentWindow(SavedImageSliderActivity.this);
        setContentView(R.layout.activity_saved_img_slider);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Initialize the Google Mobile Ads SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        startPosition = getIntent().getIntExtra("_pos", 0);
        instaLayout = (RelativeLayout) findViewById(R.id.rl_share_vid_insta);
        fbLayout = (RelativeLayout) findViewById(R.id.rl_share_vid_fb);
        whatsappLayout = (RelativeLayout) findViewById(R.id.rl_share_vid_wapp);
        youtubeLayout = (RelativeLayout) findViewById(R.id.rl_share_vid_yt);
        moreLayout = (RelativeLayout) findViewById(R.id.rl_share_vid_more);
        // One listener serves all five share rows; onShareClick tells them apart by view id.
        View.OnClickListener shareClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShareClick(view.getId());
            }
        };

        instaLayout.setOnClickListener(shareClickListener);
        fbLayout.setOnClickListener(shareClickListener);
        whatsappLayout.setOnClickListener(shareClickListener);
        youtubeLayout.setOnClickListener(shareClickListener);
        moreLayout.setOnClickListener(shareClickListener);

        // The banner needs the SDK flag, AdConfig.initialized, and a non-null config that is
        // enabled and lists the current provider; onConfigLoaded repeats these checks except for
        // the initialized flag.
        if (ResourceUtil.ADMOB_SDK_ENABLED && AdConfig.initialized) {
            AdConfig config = MyApplication.getInstance().getAdConfig();
            if (config != null && config.isEnabled() && config.getPlatforms().contains(AdConfig.adProvider))
                scheduleAdLoad();
        }
        if (checkPermissions()) {
            initContent();
        } else {
            // Set before requesting, so that the onResume following onCreate does not issue a
            // second request while the first one is showing.
            skipPermissionRequestOnResume = true;
            requestStoragePermissions();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied and,
        // when all permissions are granted, the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Asks again when returning from settings or another screen without the permissions, but
        // not on the resume right after a request; with them granted, builds the slider once.
        if (checkPermissions()) {
            if (adapter == null) initContent();
        } else if (skipPermissionRequestOnResume) {
            skipPermissionRequestOnResume = false;
        } else {
            requestStoragePermissions();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the banner created by loadBannerAd; the null check covers runs where no ad was
        // ever scheduled.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigLoaded(AdConfig config) {
        if (ResourceUtil.ADMOB_SDK_ENABLED && config != null && config.isEnabled() && config.getPlatforms().contains(AdConfig.adProvider))
            scheduleAdLoad();
    }

    /**
     * Acts only on API 21 and later: FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the bar
     * colors to take effect, and with both bars transparent the gradient window background shows
     * behind them.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setTransparentWindow(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            Drawable d = activity.getResources().getDrawable(R.drawable.app_main_gradiant);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(d);
        }
    }

    /**
     * The adapter title for the current page is used as a file path. It is wrapped in a content
     * URI that the receiver is granted read access to, then sent as ACTION_SEND, either through a
     * chooser or straight to the named package.
     */
    private void shareToApp(String packageName, String packageAppName) {
        if (adapter == null) {
            return;
        }
        File filePath = new File(adapter.getTitle(viewPager.getCurrentItem()));
        String fileName = filePath.getName();
        // Example: a path ending in clip_07.jpg gives the title clip_07; only the YouTube branch
        // uses it.
        String title = fileName.substring(0, fileName.lastIndexOf("."));// Name without extension
        // The authority is the app package plus ".fileprovider"; getUriForFile throws if no
        // FileProvider with that authority covers the file's directory.
        Uri uri =
                FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName() + ".fileprovider",
                        filePath);
        Intent waIntent = new Intent(Intent.ACTION_SEND);
        waIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        waIntent.putExtra(Intent.EXTRA_STREAM, uri);

        // The YouTube target gets a title, a subject holding the message, store link and tag, and
        // a shorter text; other targets get only the message and store link as text.
        if (packageAppName.equals("YOUTUBE")) {
            //share and open in yt
          String countryName = "#jingleBit" ;
          MyApplication myApplication = MyApplication.getInstance();
          // The country is appended to the tag only when both the application instance and its
          // countryName are non-null.
          if(myApplication != null && myApplication.countryName != null){
                countryName = "#jingleBit "+ myApplication.countryName;
            }

            waIntent.putExtra(Intent.EXTRA_TITLE,title);
            waIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.share_video_msg)
                            +"\nhttps://play.google.com/store/apps/details?id="
                            + this.getPackageName()+"\n"+countryName);

            waIntent.putExtra(Intent.EXTRA_TEXT,
                    getResources().getString(R.string.app_name)+" "+
                            countryName);
        } else {
            waIntent.putExtra(Intent.EXTRA_TEXT,
                    getResources().getString(R.string.share_video_msg)
                            +"\nhttps://play.google.com/store/apps/details?id="
                            + this.getPackageName());
        }
        waIntent.setType("image/*");

        // setFlags replaced all flags earlier, so the read-grant flag must be added afterwards
        // with addFlags and not before.
        waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The marker skips the install check and opens a chooser; a named package is used only
        // when installed, and a failed launch shows the same install toast as a missing package.
        if (packageName.equals("other_apps")) {
            startActivity(Intent.createChooser(waIntent, "Share with"));
        } else if (isPackageInstalled(packageName, getPackageManager())) {
            waIntent.setPackage(packageName);
            try {
                startActivity(waIntent);
            }catch (Exception e){
                Toast.makeText(SavedImageSliderActivity.this, "Please install the " + packageAppName, Toast.LENGTH_SHORT)
                        .show();
            }

        } else {
            Toast.makeText(SavedImageSliderActivity.this, "Please install the " + packageAppName, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package the package manager cannot find,
     * which is read here as not installed.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean checkPermissions() {
        return hasStoragePermissions();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        LogUtil.logDebug("PER", "onPermissionsDenied:" + requestCode + ":" + perms.size());
        // Setting the flag stops the onResume after the permission dialog from asking again at
        // once; a later resume, such as on returning from app settings, asks again.
        skipPermissionRequestOnResume = true;

        // Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setThemeResId(R.style.AppAlertTheme)
                    .build()
                    .show();
        }
    }
}
