/*
 * Shows a status-saver screen with an images fragment and a videos fragment, switched by a radio
 * group, once storage read and write permissions are held, and runs banner, native and
 * interstitial ads around it. onCreate styles the window and toolbar, starts ad loading when the
 * ad config allows, then either builds the content or asks for permissions; onResume builds it
 * later if access was granted from the settings screen. A save dialog takes a file name, checks
 * that the target can be written, and starts an ffmpeg audio extraction whose callbacks drive a
 * progress dialog (showing the cached native ad) and then an interstitial or a success toast. Back
 * and the toolbar home button both go through handleExit, which shows the exit interstitial when
 * one is loaded and finishes the activity otherwise.
 */
package evrivex.socialvideo.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdError;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Pattern;

import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import core.broadcast.BroadcastActions;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.musicselectior.AdLoaderThread;
import evrivex.particle.videostatus.musicselectior.FfmpegUtils;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import evrivex.particle.videostatus.support.AdConfig;
import evrivex.particle.videostatus.support.AdSettingsActivity;
import evrivex.particle.videostatus.support.NativeAdHolder;
import evrivex.particle.videostatus.support.model.AdPlacementMembers;
import evrivex.particle.videostatus.ui.ToolbarStyler;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class WhatsappSaverActivity extends AdSettingsActivity implements EasyPermissions.PermissionCallbacks {
    private static final int STORAGE_PERMISSIONS = 123;
    /**
     * Both entries must be granted for hasStoragePermissions to return true.
     */
    private static final String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    Toolbar toolbar;
    RadioGroup toggleGroup;
    /**
     * Stays null until initContent runs, and onResume treats that null as the sign that the
     * content has not been built yet.
     */
    InstaTabFragment imagesFragment;
    /**
     * Looked up by tag "B" in initContent before a new instance is made, so a recreated activity
     * reuses the fragment the fragment manager restored instead of adding a second copy.
     */
    MediaTabsFragment videosFragment;
    public FirebaseAnalytics analytics;

    /**
     * Created lazily by addModeListener, so it is null until the first listener registers; the
     * toggle handler checks for that.
     */
    ArrayList<ModeListener> modeListeners;

    private void setupModeToggle() {
        toggleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Choosing videos shows the videos fragment and then passes mode 1 to each
                // registered listener in the order they were added; choosing images only swaps the
                // fragment.
                switch (checkedId) {
                    case R.id.rb_images:
                        showImagesFragment();
                        break;

                    case R.id.rb_videos:
                        showVideosFragment();
                        if (modeListeners != null) {
                            for (int i = 0; i < modeListeners.size(); i++) {
                                modeListeners.get(i).onModeChanged(1);
                            }
                        }
                        break;
                }
            }
        });
    }

    private void setupLayout() {
    }

    private void bindViews() {
        toggleGroup = findViewById(R.id.toggle);
    }

    /**
     * Returns an adaptive banner size whose width is in dp, found by dividing the container's
     * pixel width by the screen density. Example: a container 1080 px wide at density 2.75 gives
     * (int) 392.7 = 392 dp.
     */
    private AdSize buildBannerSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        // A container that has not been laid out yet reports width 0, so the full screen width is
        // used instead.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private FrameLayout adContainer;
    private AdView bannerAd;

    /**
     * Loading is posted to the container so it runs after layout, when buildBannerSize can read
     * the container's measured width instead of 0.
     */
    private void scheduleBannerAd() {
        adContainer = findViewById(R.id.ad_view_container);
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });
    }

    /**
     * Destroys any earlier AdView and clears the container before adding a new one, so calling
     * this from both onCreate and onConfigLoaded leaves a single banner in the container.
     */
    private void loadBannerAd() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adContainer.removeAllViews();
        adContainer.addView(bannerAd);

        // The size is computed after the AdView is attached and is set before loadAd, which needs
        // a size to request an ad.
        AdSize adSize = buildBannerSize();
        bannerAd.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
    }

    /**
     * On API 21 and above, lets the window draw behind the status and navigation bars, makes both
     * bars transparent and sets the gradient as the window background so it shows through them; on
     * older versions it does nothing.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void applyTransparentStatusBar(Activity context) {

        int currentapiversion = Build.VERSION.SDK_INT;
        if (currentapiversion >= Build.VERSION_CODES.LOLLIPOP) {

            Drawable background = context.getResources().getDrawable(R.drawable.app_main_gradiant);
            Window window = context.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(context.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(context.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    public boolean checkPermissions() {
        return hasStoragePermissions();
    }

    public boolean hasStoragePermissions() {
        return EasyPermissions.hasPermissions(this, storagePermissions);
    }

    /**
     * Called directly from onCreate and again by EasyPermissions after a grant. With both
     * permissions held it builds the content; otherwise it shows the rationale and the system
     * request under STORAGE_PERMISSIONS.
     */
    @AfterPermissionGranted(STORAGE_PERMISSIONS)
    public void requestStoragePermissions() {
        String perm[] = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean hasStoragePerm = EasyPermissions.hasPermissions(this, perm);
        if (hasStoragePerm) {
            initContent();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.rationale_sdcard),
                    STORAGE_PERMISSIONS,
                    perm);
        }
    }

    /**
     * Views are bound and the toggle listener attached before any fragment is shown. Each fragment
     * is first looked up by its tag so restored instances are reused, and the images tab is then
     * shown by default.
     */
    void initContent() {
        bindViews();
        setupModeToggle();
        setupLayout();
        //create objects of two tabs
        imagesFragment = (InstaTabFragment) getSupportFragmentManager().findFragmentByTag("A");
        if (imagesFragment == null) imagesFragment = new InstaTabFragment();
        videosFragment = (MediaTabsFragment) getSupportFragmentManager().findFragmentByTag("B");
        if (videosFragment == null) videosFragment = new MediaTabsFragment();
        //showByDefault "Image Tab".
        showImagesFragment();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly; handleExit may show the exit interstitial first and
        // finish from its callback.
        handleExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the window flags and background are in place when the
        // layout is inflated.
        applyTransparentStatusBar(this);
        setContentView(R.layout.activity_wapp_status_saver);
        analytics = FirebaseAnalytics.getInstance(this);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Status Saver");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ToolbarStyler.applyStyle(toolbar, WhatsappSaverActivity.this);

        // Ads are set up here only when the broadcast flag is on and the config is already
        // initialized; otherwise onConfigLoaded does the same setup when the config arrives.
        // Banner and native ads need the provider in the platform list, while configureAds makes
        // its own per-placement checks.
        if (BroadcastActions.enabled && AdConfig.initialized) {
            AdConfig adConfig = MyApplication.getInstance().getAdConfig();
            if (adConfig != null && adConfig.isEnabled()) {
                if (adConfig.getPlatforms().contains(AdConfig.adProvider)) {
                    scheduleBannerAd();
                    loadNativeAd();
                }
                configureAds(adConfig);
            }
        }

        // Without storage access the content is not built here; it is built by
        // requestStoragePermissions after a grant, or by onResume after returning from settings.
        if (!checkPermissions()) {
            requestStoragePermissions();
        } else {
            initContent();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through the same exit path as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and, when everything was granted, the method annotated with this
        // request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the settings screen with storage access granted builds the content; a
        // denial is not asked again here, so the prompt does not come back on every resume.
        if (imagesFragment == null && checkPermissions()) {
            initContent();
        }
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed and the reference cleared before the activity is torn down.
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
        super.onDestroy();
    }

    /*AdConfig adTypes*/
    public InterstitialAd videoAudioInterstitial;
    public InterstitialAd socialExitInterstitial;
    /**
     * -1 means the placement is off; configureAds sets 1 when the placement is active for this
     * provider, and the show paths act only on exactly 1.
     */
    public int videoAudioAdActive = -1;
    public int socialExitAdActive = -1;

    /**
     * Enables each interstitial placement on its own when four things hold: the config and
     * placement flag are on, the placement names a non-empty platform, the platform list contains
     * the current provider, and the named platform equals that provider. Both placements load from
     * the same interstitial unit id.
     */
    private void configureAds(AdConfig adConfig) {
        AdPlacementMembers adPlacementMembers = adConfig.getPlacement();
        if (adConfig.isEnabled() && adPlacementMembers != null && adPlacementMembers.isVideoToAudioAdvActive()) {
            String video_to_audio_ad_platform = adPlacementMembers.getVideoToAudioAdPlatform();
            if (video_to_audio_ad_platform != null && !video_to_audio_ad_platform.isEmpty()) {
                if (adConfig.getPlatforms().contains(AdConfig.adProvider) &&
                        video_to_audio_ad_platform.equals(AdConfig.adProvider)) {
                    videoAudioAdActive = 1;
                    loadVideoAudioInterstitial();
                }
            }
        }

        if (adConfig.isEnabled() && adPlacementMembers != null && adPlacementMembers.isSocialExitAdvActive()) {
            String social_exit_ad_platform = adPlacementMembers.getSocialExitSocialAdPlatform();
            if (social_exit_ad_platform != null && !social_exit_ad_platform.isEmpty()) {
                if (adConfig.getPlatforms().contains(AdConfig.adProvider) &&
                        social_exit_ad_platform.equals(AdConfig.adProvider)) {
                    socialExitAdActive = 1;
                    loadSocialExitInterstitial();
                }
            }
        }
    }

    /**
     * Creates the list on first use; duplicates are not filtered, so a listener added twice is
     * notified twice per switch.
     */
    public void addModeListener(ModeListener listener) {
        if (modeListeners == null) {
            modeListeners = new ArrayList<>();
        }
        modeListeners.add(listener);
    }

    @Override
    public void onConfigLoaded(AdConfig config) {
        // Unlike onCreate this does not check AdConfig.initialized, because receiving the config
        // here is what completes it; a banner already shown is replaced by loadBannerAd.
        if (BroadcastActions.enabled && config != null && config.isEnabled()) {
            if (config.getPlatforms().contains(AdConfig.adProvider)) {
                scheduleBannerAd();
                loadNativeAd();
            }
            configureAds(config);
        }
    }

    /**
     * Loads the interstitial shown after a successful conversion. onSuccess checks the field for
     * null, so a failed load falls back to showing the success toast directly.
     */
    private void loadVideoAudioInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getResources().getString(R.string.interstitial_ad_unit_id),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        videoAudioInterstitial = interstitialAd;
                        LogUtil.logInfo("ADAD", "onAdLoaded");
                        videoAudioInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError error) {
                                super.onAdFailedToShowFullScreenContent(error);
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                // Cleared once shown so the same ad object is never shown twice.
                                videoAudioInterstitial = null;
                                LogUtil.logDebug("TAG", "The ad was shown.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                LogUtil.logDebug("TAG", "The ad was dismissed.");
                                // A fresh ad is loaded for the next conversion, and the success
                                // toast appears after the ad closes rather than instead of it.
                                loadVideoAudioInterstitial();
                                showCenteredToast(WhatsappSaverActivity.this, "Converted Successfully!", R.drawable.ic_reward_success, R.drawable.green_circel);

                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        LogUtil.logInfo("ADAD", loadAdError.getMessage());
                        videoAudioInterstitial = null;
                    }
                });
    }

    /**
     * Loads the interstitial shown on exit. It is not reloaded after use because every show path
     * ends in closeActivity.
     */
    private void loadSocialExitInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getResources().getString(R.string.interstitial_ad_unit_id),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        socialExitInterstitial = interstitialAd;
                        LogUtil.logInfo("ADAD", "onAdLoaded");
                        socialExitInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError error) {
                                super.onAdFailedToShowFullScreenContent(error);
                                // If the ad cannot be shown the activity still finishes, so the
                                // back press is not lost.
                                socialExitInterstitial = null;
                                closeActivity();
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                socialExitInterstitial = null;
                                LogUtil.logDebug("TAG", "The ad was shown.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                LogUtil.logDebug("TAG", "The ad was dismissed.");
                                // Finishing waits for the ad to be closed, so the user sees the ad
                                // before the screen goes away.
                                closeActivity();

                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        LogUtil.logInfo("ADAD", loadAdError.getMessage());
                        socialExitInterstitial = null;
                    }
                });
    }

    void closeActivity() {
        finish();
    }

    /**
     * With the exit placement active and an ad loaded, the ad is shown and finish happens in its
     * dismiss or failure callback; in every other case the activity finishes at once. The
     * analytics event is logged on both paths, after show or finish has been called.
     */
    void handleExit() {
        if (socialExitAdActive == 1) {
            if (socialExitInterstitial != null) {
                socialExitInterstitial.show(this);
            } else {
                LogUtil.logDebug("ADAD", "Exit Social Ad did not load");
                closeActivity();
            }
        } else {
            LogUtil.logDebug("ADAD", "Exit Social Ad did not load");
            closeActivity();
        }

        /*Analytics Works*/
        analytics.logEvent("ExitFrom_WhatsAppSaver", null);
    }

    /**
     * Cached for the progress dialog; set on the UI thread only after the loader returns at least
     * one ad.
     */
    public NativeAd nativeAd;
    /**
     * Set to true together with nativeAd, and also checked by buildProgressDialog before using the
     * ad.
     */
    boolean nativeAdLoaded = false;

    /**
     * Returns early once an ad is cached, so repeated config callbacks do not start another load.
     * A null or empty result leaves the flag false, so a later call tries again.
     */
    private void loadNativeAd() {
        if (nativeAdLoaded) {
            return;
        }
        AdLoaderThread adLoaderThread = new AdLoaderThread(this);
        adLoaderThread.setListener(new AdLoaderThread.AdsListener() {
            @Override
            public void onAdsLoaded(final List<NativeAdHolder> ads) {
                if (ads != null && ads.size() > 0) {
                    // The listener may run off the main thread, so both fields are written on the
                    // UI thread where the dialogs read them.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first holder in the list is used.
                            nativeAd = ads.get(0).getNativeAd();
                            nativeAdLoaded = true;
                        }
                    });
                }
            }
        });
        adLoaderThread.loadAds();
    }

    /**
     * Registers each asset view with the NativeAdView and fills it from the ad; the media view is
     * wired only for the landscape layout. Missing optional assets are set INVISIBLE, which keeps
     * their space in the layout. setNativeAd comes last, after all views are registered. Any
     * exception, such as a layout lacking one of these ids, is caught and printed so the dialog
     * still opens.
     */
    public void populateNativeAdView(NativeAd nativeAdd, NativeAdView adView, boolean isLandscapeAd) {
        if (nativeAdd == null) {
            return;
        }
        try {
            if (isLandscapeAd) {
                MediaView mediaView = adView.findViewById(R.id.ad_media);
                adView.setMediaView(mediaView);
            }
            // Set other ad asset views.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setIconView(adView.findViewById(R.id.ad_icon));

            ((TextView) adView.getHeadlineView()).setText(nativeAdd.getHeadline());

            // Missing optional assets are hidden.
            if (nativeAdd.getBody() == null) {
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAdd.getBody());
            }

            if (nativeAdd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAdd.getCallToAction());
            }

            if (nativeAdd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAdd.getStore());
            }

            if (nativeAdd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(nativeAdd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (nativeAdd.getIcon() != null) {
                adView.getIconView().setVisibility(View.VISIBLE);
                ((ImageView) adView.getIconView()).setImageDrawable(
                        nativeAdd.getIcon().getDrawable());
            } else {
                adView.getIconView().setVisibility(View.INVISIBLE);
            }

            adView.setNativeAd(nativeAdd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    AlertDialog saveDialog;
    AlertDialog progressDialog;

    /**
     * The context must be an AppCompatActivity because it is cast to get a layout inflater. The
     * native ad view is made visible only when an ad is cached; otherwise it keeps the visibility
     * set in the layout.
     */
    public AlertDialog buildProgressDialog(Context context, String msg, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AppCompatActivity activity = (AppCompatActivity) context;
        View view = activity.getLayoutInflater().inflate(R.layout.ads_prg_dialog, null);

        builder.setView(view);
        builder.setCancelable(cancelable);

        TextView textView = view.findViewById(R.id.tv_progress_msg);
        textView.setText(msg);

        NativeAdView adView = view.findViewById(R.id.my_native_ads);
        if (nativeAd != null && nativeAdLoaded) {
            adView.setVisibility(View.VISIBLE);
            populateNativeAdView(nativeAd, adView, false);
        }
        AlertDialog alertDialog = builder.create();
        // A transparent window background lets the layout's own background shape show instead of
        // the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        return alertDialog;
    }

    public void showSaveDialog(String path) {
        // The dialog is kept in saveDialog so its buttons, built inside buildSaveDialog, can
        // dismiss it.
        saveDialog = buildSaveDialog(this, path);
        saveDialog.show();
    }

    /**
     * Builds a non-cancelable dialog that proposes the input's name as the output name and saves
     * into the video-to-mp3 directory.
     */
    public AlertDialog buildSaveDialog(Context context, String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = getLayoutInflater().inflate(R.layout.layout_set_filename_dialog, null);

        builder.setView(view);
        builder.setCancelable(false);

        String saveDir = StorageUtils.getVideoToMp3Dir();
        // Strips only the last extension: "clip.final.mp4" becomes "clip.final", while "video." is
        // left as is because the pattern needs at least one character after the dot.
        String fileName = new File(path).getName().replaceFirst("[.][^.]+$", "");


        String aud_file_msg = "<b>Save file at : </b>" + saveDir;
        TextView aud_file_path = view.findViewById(R.id.tv_audio_file_path);
        aud_file_path.setText(Html.fromHtml(aud_file_msg));
        EditText aud_file_name = view.findViewById(R.id.et_aud_file_name);
        aud_file_name.setText(fileName);


        Button cancel = view.findViewById(R.id.btn_cancel_vto_a);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (saveDialog != null && saveDialog.isShowing()) {
                    saveDialog.dismiss();
                }
            }
        });

        Button save = view.findViewById(R.id.btn_ok_vto_a);
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String name = aud_file_name.getText().toString();
                // An empty name is rejected with a toast and the dialog stays open.
                if (name.equals("") || name.isEmpty()) {
                    Toast.makeText(WhatsappSaverActivity.this, "File name can't be empty",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The output is always an .mp3 in saveDir, whatever the user typed as the
                    // name.
                    File file = new File(saveDir + File.separator + name + ".mp3");
                    // A name with "?" is rejected and the dialog stays open.
                    if (name.contains("?")) {
                        Toast.makeText(WhatsappSaverActivity.this, "File name is not valid!",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // An existing file with this name is deleted first, so saving replaces it
                        // without asking.
                        deleteExistingFile(file);
                        if (canWriteFile(file)) {
                            if (saveDialog != null && saveDialog.isShowing()) {
                                saveDialog.dismiss();
                            }
                            // The dialog is dismissed before conversion starts, so only the
                            // progress dialog is on screen while ffmpeg runs.
                            startConversion(path, file.getAbsolutePath());
                        } else {
                            if (saveDialog != null && saveDialog.isShowing()) {
                                saveDialog.dismiss();
                            }
                            Toast.makeText(WhatsappSaverActivity.this, "Conversion Failed!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        return alertDialog;
    }

    void deleteExistingFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * For an existing file returns its canWrite result; otherwise creates an empty file, deletes
     * it, and returns true when creation throws nothing. Any exception from the probe leaves the
     * result false.
     */
    boolean canWriteFile(File file) {
        boolean canWrite = false;
        if (file.exists()) {
            canWrite = file.canWrite();
        } else {
            try {
                file.createNewFile();
                file.delete();
                canWrite = true;
            } catch (Exception ignored) {
            }
        }
        return canWrite;
    }

    /**
     * Logs the destination to analytics, then configures an audio extraction from input to Dest
     * whose handler owns the progress dialog and the success and failure feedback.
     */
    public void startConversion(String input, String Dest) {

        Bundle bundle = new Bundle();
        bundle.putString("ConvertVidToAud", "" + Dest);
        /*Analytics Works*/
        analytics.logEvent("DownloadSocialMediaActivity", bundle);

        FfmpegUtils ffmpegUtils = new FfmpegUtils();
        FfmpegUtils.ExtractAudioBuilder extractAudioBuilder = ffmpegUtils.new ExtractAudioBuilder(this);
        extractAudioBuilder.setInputPath(input);
        extractAudioBuilder.setOutputPath(Dest);
        extractAudioBuilder.setCallback(new FFmpegExecuteResponseHandler() {
                    // Per-run state: duration in milliseconds read in onStart (0 when unknown),
                    // the last progress percentage, and a guard so onSuccess acts only once.
                    int duration = 0;
                    float progress = 0f;
                    boolean isShowed = false;

                    @Override
                    public void onFailure(String message) {
                        // The progress dialog is dismissed before the failure toast is shown.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        showCenteredToast(WhatsappSaverActivity.this, "Conversion Failed!", R.drawable.ic_reward_fail, R.drawable.red_circel);
                    }

                    @Override
                    public void onProgress(String message) {
                        // Matches the hours:minutes:seconds value that follows "time=" in an
                        // ffmpeg output line, for example "00:01:30.50".
                        Pattern mPattern = Pattern.compile("(?<=time=)\\d+:\\d+:[\\d.]+");
                        String time = new Scanner(message).findWithinHorizon(mPattern, 0);
                        if (time != null) {
                            String[] parts = time.split(":");
                            if (duration != 0) {
                                // elapsed time is in seconds, duration in ms
                                progress = ((Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Float.parseFloat(parts[2])) / duration) * 100.0F * 1000;
                                LogUtil.logDebug("VToA", "=======PROGRESS======== " + String.format(Locale.ENGLISH, "%.02f", progress));
                            }

                        }
                        // The value is capped at 100 because the reported time can run past the
                        // duration read from MediaPlayer.
                        if (progress >= 100f) {
                            progress = 100f;
                        }
                        // Writes into the dialog created in onStart; with duration 0 the text
                        // stays at "Converting 0.00%".
                        TextView textView = progressDialog.findViewById(R.id.tv_progress_msg);
                        textView.setText("Converting " + String.format(Locale.ENGLISH, "%.02f", progress) + "%");

                    }

                    @Override
                    public void onSuccess(String message) {
                        // Guards against a repeated success callback showing the ad, the toast and
                        // the analytics event twice.
                        if (isShowed)
                            return;
                        isShowed = true;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        StorageUtils.scanMediaFile(WhatsappSaverActivity.this, Dest);
                        // With an interstitial ready, the success toast comes from its dismiss
                        // callback; in every other case the toast is shown here.
                        if (videoAudioAdActive == 1) {
                            if (videoAudioInterstitial != null) {
                                videoAudioInterstitial.show(WhatsappSaverActivity.this);
                            } else {
                                LogUtil.logDebug("ADAD", "Ad did not load");
                                showCenteredToast(WhatsappSaverActivity.this, "Converted Successfully!", R.drawable.ic_reward_success, R.drawable.green_circel);
                            }
                        } else {
                            LogUtil.logDebug("ADAD", "Ad did not load");
                            showCenteredToast(WhatsappSaverActivity.this, "Converted Successfully!", R.drawable.ic_reward_success, R.drawable.green_circel);
                        }
                        /*Analytics Works*/
                        analytics.logEvent("ConvertVidToAud_FromList", null);
                    }

                    @Override
                    public void onStart() {
                        // MediaPlayer is used only to read the input's duration and is released at
                        // once; a null from create leaves duration 0, which turns off the
                        // percentage calculation.
                        MediaPlayer mp = MediaPlayer.create(WhatsappSaverActivity.this, Uri.fromFile(new File(input)));
                        if (mp != null) {
                            duration = mp.getDuration();
                            mp.reset();
                            mp.release();
                        } else {
                            duration = 0;
                        }
                        // Not cancelable, so it stays on screen until onSuccess or onFailure
                        // dismisses it.
                        progressDialog = buildProgressDialog(WhatsappSaverActivity.this, "Please Wait ...", false);
                        progressDialog.show();
                    }

                    @Override
                    public void onFinish() {

                    }
                });
        // Starts the extraction; the handler above receives its start, progress and result
        // callbacks.
        extractAudioBuilder.execute5();

    }


    /**
     * Shows msg as a long toast centred on the screen.
     */
    private void showCenteredToast(Context context, String msg, int imgResId, int bgResId) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /*Fragments showing Work*/
    protected void showImagesFragment() {

        // On first show the fragment is added under tag "A" so initContent can find it after
        // recreation; later switches use show and hide, which keeps each fragment's state. Both
        // fragments must already exist, so this runs only after initContent has created them.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (imagesFragment.isAdded()) { // if the fragment is already in container
            ft.show(imagesFragment);
        } else { // fragment needs to be added to frame container
            ft.add(R.id.layout_wapp_main_new, imagesFragment, "A");
        }
        // Hide fragment B
        if (videosFragment.isAdded()) {
            ft.hide(videosFragment);
        }
        if (videosFragment.isAdded()) {
            ft.hide(videosFragment);
        }
        // Commit changes
        ft.commit();
    }

    protected void showVideosFragment() {

        // The videos fragment is added under tag "B" on first show and only shown after that,
        // while the images fragment is hidden if it was added.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (videosFragment.isAdded()) { // if the fragment is already in container
            ft.show(videosFragment);
        } else { // fragment needs to be added to frame container
            ft.add(R.id.layout_wapp_main_new, videosFragment, "B");
        }
        // Hide fragment A
        if (imagesFragment.isAdded()) {
            ft.hide(imagesFragment);
        }
        // Commit changes
        ft.commit();
    }

    /**
     * Left empty because the content is built by the annotated requestStoragePermissions once
     * every permission is granted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        LogUtil.logDebug("PER", "onPermissionsDenied:" + requestCode + ":" + perms.size());

        // After a permanent denial the app settings dialog is shown; on return, onResume builds
        // the content if access is now granted. After an ordinary denial nothing more happens and
        // no fragments are shown.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder dialogBuilder = new AppSettingsDialog.Builder(this);
            dialogBuilder.setThemeResId(R.style.AppAlertTheme);
            dialogBuilder.build().show();

        }
    }


    /**
     * Callback for registered listeners, which receive mode 1 when the videos tab is chosen.
     */
    public interface ModeListener {

        void onModeChanged(int mode);
    }
}
