/*
 * Hosts the social-media download screen and surrounds it with storage-permission handling, ads
 * and a video-to-audio conversion flow. onCreate sets the window, toolbar and any ads whose
 * configuration is already available, then gates the main fragment behind the storage permissions;
 * the fragment starts in initAfterPermission, whether that runs straight away, from the permission
 * callback or on resume. Conversion runs from showFileNameDialog through the file-name dialog and
 * canWriteFile into convertVideo, whose FFmpeg callbacks drive the progress dialog and end in an
 * interstitial or a toast. Back and up both go to onExitRequested, which shows the exit
 * interstitial if one is ready and then starts the Unity activity and finishes.
 */
package evrivex.socialvideo.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.sql.DriverManager;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Pattern;

import app.config.AppConfig;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.musicselectior.AdLoaderThread;
import evrivex.particle.videostatus.musicselectior.FfmpegUtils;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import evrivex.particle.videostatus.support.AdConfig;
import evrivex.particle.videostatus.support.AdSettingsActivity;
import evrivex.particle.videostatus.support.NativeAdHolder;
import evrivex.particle.videostatus.support.model.AdPlacementMembers;

public class InstaFbDownloadActivity extends AdSettingsActivity implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {

    /**
     * Stays null until initAfterPermission runs, and onResume uses that null as the sign that the
     * content has not started yet.
     */
    SocialMediaFragment mainFragment;
    /**
     * Both read and write access are requested and checked together, so a check passes only when
     * every entry is granted.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Holds the conversion interstitial once it loads; it is set back to null once shown or when a
     * load fails, so onSuccess falls back to the plain toast.
     */
    public InterstitialAd interstitialAd;
    /**
     * Holds the exit interstitial and follows the same rules; a null value makes onExitRequested
     * leave without an ad.
     */
    public InterstitialAd exitInterstitialAd;
    private FrameLayout adViewContainer;
    /**
     * Replaced on every loadBannerAd call and destroyed in onDestroy.
     */
    private com.google.android.gms.ads.AdView bannerAdView;
    /**
     * The OK and Cancel listeners dismiss through this field, so they close the dialog only after
     * showFileNameDialog has stored it here.
     */
    AlertDialog fileNameDialog;
    /**
     * Created in the conversion callback's onStart; onProgress reads it directly and relies on
     * onStart having run first.
     */
    AlertDialog progressDialog;
    Toolbar toolbar;

    /**
     * Told once when the native ad arrives, on the main thread.
     */
    private AdLoadedListener nativeAdListener;
    /**
     * The first native ad from the loader, shown inside the progress dialog.
     */
    public NativeAd nativeAd;
    /**
     * Set only by handleSendIntent for shared plain text, and never set back to false.
     */
    public boolean hasSharedText = false;
    public String sharedText;

    // 1 once the interstitial for this placement is configured and requested, -1 otherwise
    public int videoToAudioAdState = -1;
    /**
     * Uses the same 1 / -1 convention for the exit placement; onExitRequested shows the exit ad
     * only while this is 1.
     */
    public int socialExitAdState = -1;
    /**
     * Stops loadNativeAd from requesting again after a success, and createProgressDialog checks it
     * before binding the ad.
     */
    boolean nativeAdLoaded = false;


    /**
     * Determine the adaptive ad size.
     */
    private com.google.android.gms.ads.AdSize createAdSize() {

        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        // The metrics give the display width in pixels and the density used to turn pixels into
        // dp.
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // getWidth is 0 until the container has been laid out, which is why scheduleBannerAd posts
        // the load.
        float adWidthPixels = adViewContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // The adaptive size API takes dp, e.g. a 1080 px container at density 2.75 gives 392.7,
        // truncated to 392.
        int adWidth = (int) (adWidthPixels / density);

        // Get the ad size for the computed width.
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                InstaFbDownloadActivity.this,
                adWidth);
    }

    /**
     * Called from both onCreate and onConfigLoaded, and each call posts a new load, so the banner
     * can be rebuilt once more when the configuration arrives.
     */
    private void scheduleBannerAd() {

        adViewContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        // The banner size depends on the container width, so wait until it is laid out.
        adViewContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });

    }

    /**
     * Load the banner ad.
     */
    private void loadBannerAd() {
        // Create an ad view and set its ad unit ID; a banner made by an earlier call is destroyed.
        if (bannerAdView != null) {
            // The old view is destroyed before it is replaced so that it stops loading and
            // refreshing.
            bannerAdView.destroy();
        }
        bannerAdView = new com.google.android.gms.ads.AdView(this);
        bannerAdView.setAdUnitId(this.getString(R.string.banner_ad_unit_id));
        // Clearing the container first leaves the new banner as its only child.
        adViewContainer.removeAllViews();
        adViewContainer.addView(bannerAdView);

        com.google.android.gms.ads.AdSize adSize = createAdSize();

        // Create an ad request and load the banner ad.
        bannerAdView.setAdSize(adSize);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
    }


    /**
     * Requests the interstitial shown after a successful conversion; after each dismissal it calls
     * itself again, so the next conversion can find a ready ad.
     */
    private void loadVideoToAudioInterstitial() {

        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        // Uses the same ad unit id as the exit interstitial, but the two are loaded and stored
        // separately.
        InterstitialAd.load(this, getResources().getString(R.string.interstitial_ad_unit_id), adRequest, new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // Stored from the load callback, so it is null until the asynchronous load
                // finishes.
                InstaFbDownloadActivity.this.interstitialAd = interstitialAd;
                LogUtil.logInfo("ADAD", "onAdLoaded");
                InstaFbDownloadActivity.this.interstitialAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when the ad was shown.
                        super.onAdShowedFullScreenContent();
                        // An interstitial object is shown only once, so it is dropped here and the
                        // reload after dismissal supplies the next one.
                        InstaFbDownloadActivity.this.interstitialAd = null;
                        LogUtil.logDebug("TAG", "The ad was shown.");
                    }


                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when the ad was dismissed.
                        super.onAdDismissedFullScreenContent();
                        LogUtil.logDebug("TAG", "The ad was dismissed.");
                        // The reload comes first, and the success toast is held back until the ad
                        // closes so that the user sees it after the ad.
                        loadVideoToAudioInterstitial();
                        InstaFbDownloadActivity.this.showCenteredToast(InstaFbDownloadActivity.this, "Converted Successfully!", R.drawable.ic_reward_success, R.drawable.green_circel);
                    }
                });

            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError interstitialAdLoadError) {
                LogUtil.logInfo("ADAD", interstitialAdLoadError.getMessage());
                // The failure is not retried here, so conversions after this failure end with the
                // toast until another load succeeds.
                InstaFbDownloadActivity.this.interstitialAd = null;
            }
        });
    }

    /**
     * Loads the ad shown when leaving the screen; this one is never reloaded, because every
     * outcome of showing it ends in launchUnityAndFinish.
     */
    private void loadExitInterstitial() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        InterstitialAd.load(this, getResources().getString(R.string.interstitial_ad_unit_id), adRequest, new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                InstaFbDownloadActivity.this.exitInterstitialAd = interstitialAd;
                LogUtil.logInfo("ADAD", "onAdLoaded");
                InstaFbDownloadActivity.this.exitInterstitialAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        // If the ad cannot be shown, the user still leaves the screen instead of
                        // being stuck on it.
                        InstaFbDownloadActivity.this.exitInterstitialAd = null;
                        launchUnityAndFinish();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when the ad was shown.
                        super.onAdShowedFullScreenContent();
                        // Cleared once shown, the same as the conversion ad.
                        InstaFbDownloadActivity.this.exitInterstitialAd = null;
                        LogUtil.logDebug("TAG", "The ad was shown.");
                    }


                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when the ad was dismissed.
                        super.onAdDismissedFullScreenContent();
                        LogUtil.logDebug("TAG", "The ad was dismissed.");
                        // Leaving waits until the ad is dismissed, because show only starts the ad
                        // and returns at once.
                        launchUnityAndFinish();

                    }
                });

            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError interstitialAdLoadError) {
                LogUtil.logInfo("ADAD", interstitialAdLoadError.getMessage());
                // With the field null, onExitRequested takes the path with no ad.
                InstaFbDownloadActivity.this.exitInterstitialAd = null;
            }
        });
    }

    /**
     * Fetches a native ad through AdLoaderThread and keeps only the first result; a null or empty
     * list leaves nativeAdLoaded false, so a later call will ask again.
     */
    private void loadNativeAd() {

        if (nativeAdLoaded) {
            return;
        }

        AdLoaderThread adLoader = new AdLoaderThread(this);
        adLoader.setListener(new AdLoaderThread.AdsListener() {
            @Override
            public void onAdsLoaded(final List<NativeAdHolder> ads) {

                if (ads != null) {
                    if (ads.size() > 0) {
                        // The fields and the listener are only touched inside runOnUiThread, which
                        // keeps those updates on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Only the first holder is used and any other ads in the list are
                                // ignored.
                                nativeAd = ads.get(0).getNativeAd();
                                nativeAdLoaded = true;
                                if (nativeAdListener != null) {
                                    nativeAdListener.onNativeAdLoaded(nativeAd);
                                }

                            }
                        });

                    }

                }


            }
        });
        adLoader.loadAds();


    }

    /**
     * Starts UnityPlayerChild only when no task has it as its base activity, which avoids stacking
     * a second copy, and in every case finishes this activity.
     */
    void launchUnityAndFinish() {

        if (!isActivityRunning(UnityPlayerChild.class)) {
            Intent mainIntent = new Intent(this, UnityPlayerChild.class);
            startActivity(mainIntent);
        }
        finish();
    }

    /**
     * Shows the exit interstitial when that placement is on and an ad is ready; the actual exit
     * then happens in the ad callbacks. Otherwise it exits at once.
     */
    void onExitRequested() {

        if (socialExitAdState == 1 && exitInterstitialAd != null) {
            exitInterstitialAd.show(this);
        } else {
            LogUtil.logDebug("ADAD", "Exit Social Ad did not load");
            launchUnityAndFinish();
        }
        // The event is logged on both paths, right after the ad was shown or finish was called.
        firebaseAnalytics.logEvent("ExitFrom_SocialMedia", null);
    }

    public boolean hasStoragePermissions() {
        return checkStoragePermissions();
    }

    /**
     * Returns true only when every entry in PERMISSIONS is granted.
     */
    public boolean checkStoragePermissions() {
        return pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, PERMISSIONS);
    }


    /**
     * EasyPermissions calls this method again when all permissions for request 123 are granted, so
     * the one method both asks for access and, once granted, continues into initAfterPermission.
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(123)
    public void requestStoragePermissions() {

        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, PERMISSIONS)) {
            initAfterPermission();
        } else {
            // Ask for both permissions
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(this, getString(R.string.rationale_sdcard), 123, PERMISSIONS);
        }
    }

    /**
     * Starts the screen content; it can run from onCreate, from the permission callback or from
     * onResume, and the mainFragment check in onResume keeps it from running twice.
     */
    void initAfterPermission() {
        setupViews();
        setupAdsOnStart();
        setupListeners();

        // A fragment already restored by the fragment manager under tag "A" is reused instead of
        // adding a second one.
        mainFragment = (SocialMediaFragment) getSupportFragmentManager().findFragmentByTag("A");
        if (mainFragment == null) {
            mainFragment = new SocialMediaFragment();
        }
        setupFragment();

        // Passes false because this is the intent the activity was started with.
        handleIntent(false);

    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        // The result is only logged; for request code 200 with RESULT_OK a second log line is
        // written and nothing else happens.
        super.onActivityResult(requestCode, resultCode, data);
        DriverManager.println("proddddd11111222 $resultCode __" + data);

        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            DriverManager.println("proddddd11111 $resultCode __" + data);

        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity does not close right away; onExitRequested decides
        // when to finish.
        onExitRequested();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window background and bar colours are set before the layout is inflated.
        setTransparentStatusBar(InstaFbDownloadActivity.this);
        setContentView(R.layout.activity_download_instafb);


        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The completion listener is empty, and the ad loads below go ahead without waiting for
        // it.
        MobileAds.initialize(this, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus status) {

            }
        });

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.title_activity_download_social_media));

        setSupportActionBar(toolbar);
        // The action bar exists because setSupportActionBar was called on the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        evrivex.particle.videostatus.ui.ToolbarStyler.style(toolbar, this);

        // Ads are set up here only when ads are on and the ad configuration has already been
        // initialized; onConfigLoaded repeats the same steps for a configuration delivered later.
        if (AppConfig.adsEnabled && AdConfig.initialized) {
            AdConfig adConfig = MyApplication.getInstance().getAdConfig();
            if (adConfig != null && adConfig.isEnabled()) {
                // The banner and the native ad need the current provider in the platform list,
                // while checkAdConfig tests each interstitial placement on its own.
                if (adConfig.getPlatforms().contains(AdConfig.adProvider)) {
                    scheduleBannerAd();
                    loadNativeAd();
                }
                checkAdConfig(adConfig);
            }
        }

        // Without permission the content is not built; the request path or onResume builds it
        // later.
        if (hasStoragePermissions()) {
            initAfterPermission();

        } else {
            requestStoragePermissions();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because getIntent otherwise keeps returning the intent the activity
        // was first started with.
        setIntent(intent);
        // Only hasSharedText and sharedText are updated; the fragment is not set up again here.
        handleIntent(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow follows the same exit path as the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions call onPermissionsGranted, onPermissionsDenied and the
        // @AfterPermissionGranted method.
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning from the settings screen with storage access granted starts the content; a
        // denial is not asked again here, so the prompt does not come back on every resume.
        if (mainFragment == null && hasStoragePermissions()) {
            initAfterPermission();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroying the banner stops its loading before the activity goes away.
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
        super.onDestroy();
    }

    /**
     * Turns each interstitial placement on only if the placement is active, names a non-empty
     * platform, and that platform equals AdConfig.adProvider, which must also be in the platform
     * list. E.g. with provider P in the list and the video-to-audio platform P, the state becomes
     * 1 and a load starts; with a different platform the state stays -1 and conversions end with
     * the toast.
     */
    private void checkAdConfig(AdConfig adConfig) {

        AdPlacementMembers placementMembers = adConfig.getPlacement();
        if (adConfig.isEnabled() && placementMembers != null && placementMembers.isVideoToAudioAdvActive()) {
            String videoToAudioAdPlatform = placementMembers.getVideoToAudioAdPlatform();
            if (videoToAudioAdPlatform != null && !videoToAudioAdPlatform.isEmpty() && adConfig.getPlatforms().contains(AdConfig.adProvider) && videoToAudioAdPlatform.equals(AdConfig.adProvider)) {
                videoToAudioAdState = 1;
                // A repeated call, from onCreate and then onConfigLoaded, starts another load, and
                // the later result replaces the stored ad.
                loadVideoToAudioInterstitial();
            }
        }
        if (adConfig.isEnabled() && placementMembers != null && placementMembers.isSocialExitAdvActive()) {
            String socialExitSocialAdPlatform = placementMembers.getSocialExitSocialAdPlatform();
            if (socialExitSocialAdPlatform != null && !socialExitSocialAdPlatform.isEmpty() && adConfig.getPlatforms().contains(AdConfig.adProvider) && socialExitSocialAdPlatform.equals(AdConfig.adProvider)) {
                socialExitAdState = 1;
                loadExitInterstitial();
            }
        }


    }

    @Override
    public void onConfigLoaded(AdConfig adConfig) {
        // Does the same as the setup in onCreate, except that it does not check
        // AdConfig.initialized.
        if (AppConfig.adsEnabled && adConfig != null && adConfig.isEnabled()) {
            if (adConfig.getPlatforms().contains(AdConfig.adProvider)) {
                scheduleBannerAd();
                loadNativeAd();
            }
            checkAdConfig(adConfig);
        }
    }


    /**
     * Shows the fragment if it is already attached, as after a restore, or adds it under tag "A",
     * which is the tag initAfterPermission looks up.
     */
    protected void setupFragment() {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (mainFragment.isAdded()) {
            fragmentTransaction.show(mainFragment);
        } else {
            fragmentTransaction.add(R.id.layout_main, mainFragment, "A");
        }

        if (hasSharedText) {
            // When text was shared, the fragment's pager is moved to its first page.
            mainFragment.viewPager.setCurrentItem(0);
        }

        fragmentTransaction.commit();

    }


    /**
     * On Lollipop and later it makes both system bars transparent and sets the gradient as the
     * window background so that it shows behind them; on older versions it does nothing.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setTransparentStatusBar(Activity activity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Transparent system bars over the gradient background

            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.app_main_gradiant);

            // This flag is required for the status and navigation bar colours set below to take
            // effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);

        }

    }

    /**
     * The dialog is kept in the field because its button listeners dismiss it through that field.
     */
    public void showFileNameDialog(final String inputVideo) {

        fileNameDialog = createFileNameDialog(this, inputVideo);
        fileNameDialog.show();
    }

    /**
     * Removes an existing file so the conversion writes a fresh one; a missing file is left alone.
     */
    void deleteFile(File audFile) {

        if (audFile.exists()) {
            audFile.delete();
        }
    }

    /**
     * Builds the dialog that asks for the output name; it shows the target folder and fills in the
     * input file's name without its extension.
     */
    public AlertDialog createFileNameDialog(Context context, final String inputVideo) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        View layout = getLayoutInflater().inflate(R.layout.layout_set_filename_dialog, null);
        dialogBuilder.setView(layout);
        // Not cancelable, so only the two buttons close it.
        dialogBuilder.setCancelable(false);


        final String videoFile = StorageUtils.getVideoToMp3Dir();
        String videoFileWithoutExtension = new File(inputVideo).getName();
        // The regex strips the last dot and the characters after it, e.g. "clip.final.mp4" becomes
        // "clip.final"; a name with no dot stays unchanged, and ".hidden" becomes empty.
        videoFileWithoutExtension = videoFileWithoutExtension.replaceFirst("[.][^.]+$", "");
        String path = "<b>Save file at : </b>" + videoFile;
        ((TextView) layout.findViewById(R.id.tv_audio_file_path)).setText(Html.fromHtml(path));

        final EditText et_audio_file_name = layout.findViewById(R.id.et_aud_file_name);
        et_audio_file_name.setText(videoFileWithoutExtension);

        Button btn_ok = layout.findViewById(R.id.btn_ok_vto_a);
        Button btn_cancel = layout.findViewById(R.id.btn_cancel_vto_a);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fileNameDialog != null) {
                    if (fileNameDialog.isShowing()) {
                        fileNameDialog.dismiss();
                    }
                }
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On an empty name or a name with "?", a toast is shown and the dialog stays open
                // for editing. Otherwise the dialog closes and either the conversion starts or a
                // failure toast is shown.
                String audioName = et_audio_file_name.getText().toString();
                if (audioName.equals("") || audioName.isEmpty()) {
                    Toast.makeText(InstaFbDownloadActivity.this, "File name can't be empty", Toast.LENGTH_SHORT).show();
                    return;
                } else {

                    // Apart from "?", the name is used as typed with ".mp3" added, e.g. "song"
                    // gives "<dir>/song.mp3".
                    File audioFile = new File(videoFile + File.separator + audioName + ".mp3");
                    if (audioName.contains("?")) {

                        Toast.makeText(InstaFbDownloadActivity.this, "File name is not valid!", Toast.LENGTH_SHORT).show();
                        return;

                    } else {

                        // An existing file with the chosen name is deleted before the write check,
                        // so the conversion replaces it.
                        deleteFile(audioFile);
                        if (canWriteFile(audioFile)) {

                            if (fileNameDialog != null) {
                                if (fileNameDialog.isShowing()) {
                                    fileNameDialog.dismiss();
                                }
                            }

                            convertVideo(inputVideo, audioFile.getAbsolutePath());

                        } else {

                            if (fileNameDialog != null) {
                                if (fileNameDialog.isShowing()) {
                                    fileNameDialog.dismiss();
                                }
                            }
                            // On a failed write check the dialog is closed and the user has to
                            // start over.
                            Toast.makeText(InstaFbDownloadActivity.this, "Conversion Failed!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
            }
        });

        // This local, not the field, is what gets returned; showFileNameDialog then stores it in
        // the field.
        AlertDialog fileNameDialog = dialogBuilder.create();
        // The transparent window lets the layout's own background shape show.
        fileNameDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        return fileNameDialog;

    }

    /**
     * An existing file is judged by canWrite; otherwise an empty probe file is created and
     * deleted, and any exception, such as an IOException, gives false.
     */
    boolean canWriteFile(File audioFile) {

        if (audioFile.exists()) {
            return audioFile.canWrite();
        } else {
            try {
                audioFile.createNewFile();
                audioFile.delete();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Logs the target path, then extracts the audio with FFmpeg. The callback runs onStart (read
     * the duration, show the dialog), onProgress for each log line, and then onSuccess or
     * onFailure.
     */
    public void convertVideo(final String inputVideo, final String filePath) {

        Bundle bundle = new Bundle();
        bundle.putString("ConvertVidToAud", "" + filePath);
        firebaseAnalytics.logEvent("DownloadSocialMediaActivity", bundle);


        FfmpegUtils ffmpegUtils = new FfmpegUtils();
        FfmpegUtils.ExtractAudioBuilder extractAudioBuilder = ffmpegUtils.new ExtractAudioBuilder(this);

        extractAudioBuilder.setInputPath(inputVideo);
        extractAudioBuilder.setOutputPath(filePath);
        extractAudioBuilder.setCallback(new com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler() {

            // The flag guards against onSuccess being delivered more than once.
            boolean finished = false;

            // Duration in milliseconds from MediaPlayer, or 0 when it could not be read; progress
            // stays in percent.
            int duration;
            float progress;

            @Override
            public void onProgress(String outputLogMsg) {

                // The lookbehind picks the "H:M:S.s" value after "time=" in an FFmpeg log line;
                // lines without one leave progress unchanged.
                Pattern timePattern = Pattern.compile("(?<=time=)\\d+:\\d+:[\\d.]+");
                Scanner sc = new Scanner(outputLogMsg);
                String match = sc.findWithinHorizon(timePattern, 0);
                if (match != null) {
                    String timeStamps[] = match.split(":");
                    if (duration != 0) {
                        // Seconds are divided by milliseconds, so the extra factor of 1000 evens
                        // out the units; e.g. time=00:01:30.50 is 90.5 s, and with a duration of
                        // 181000 ms that gives 90.5 / 181000 × 100 × 1000 = 50%.
                        progress = (float) ((Integer.parseInt(timeStamps[0]) * 3600) + (Integer.parseInt(timeStamps[1]) * 60) + (Float.parseFloat(timeStamps[2]))) / (duration) * 100 * 1000;
                        LogUtil.logDebug("VToA", "=======PROGRESS======== " + String.format(Locale.ENGLISH, "%.02f", progress));
                    }
                }
                // The time in the log can run past the MediaPlayer duration, so the value is
                // capped at 100.
                if (progress >= 100) {
                    progress = 100;
                }

                // The text view is looked up in the dialog on every log line, and its text
                // replaces the initial "Please Wait ...".
                TextView tv_progress_msg = progressDialog.findViewById(R.id.tv_progress_msg);
                tv_progress_msg.setText("Converting " + String.format(Locale.ENGLISH, "%.02f", progress) + "%");

            }

            @Override
            public void onFailure(String message) {
                // The progress dialog closes before the failure toast appears.
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                showCenteredToast(InstaFbDownloadActivity.this, "Conversion Failed!", R.drawable.ic_reward_fail, R.drawable.red_circel);
            }

            @Override
            public void onSuccess(String message) {

                if (finished) {
                    return; // handle success only once
                }
                finished = true;
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // Scanning makes the new mp3 visible to media apps.
                StorageUtils.scanMediaFile(InstaFbDownloadActivity.this, filePath);

                // With an ad ready, the success toast comes from the ad's dismissal callback;
                // otherwise it is shown right here.
                if (videoToAudioAdState == 1 && interstitialAd != null) {
                    interstitialAd.show(InstaFbDownloadActivity.this);  // If ad is loaded show it
                } else {
                    LogUtil.logDebug("ADAD", "Ad did not load");
                    showCenteredToast(InstaFbDownloadActivity.this, "Converted Successfully!", R.drawable.ic_reward_success, R.drawable.green_circel);
                }


                firebaseAnalytics.logEvent("ConvertVidToAud_FromList", null);


            }

            @Override
            public void onStart() {
                // Read the input duration for progress reporting
                MediaPlayer mp = MediaPlayer.create(InstaFbDownloadActivity.this, Uri.fromFile(new File(inputVideo)));
                if (mp != null) {
                    duration = mp.getDuration();
                    // The player is only needed for the duration, so it is released at once.
                    mp.reset();
                    mp.release();
                } else {
                    duration = 0;
                }

                // Not cancelable, so the user cannot close it while the extraction runs.
                progressDialog = createProgressDialog(InstaFbDownloadActivity.this, "Please Wait ...", false);
                progressDialog.show();
            }

            @Override
            public void onFinish() {

            }
        });

        // Starts the extraction; the callbacks above are called as it goes.
        extractAudioBuilder.execute5();
    }

    private void showCenteredToast(Context context, String msg, int resImg, int back) {
        // Shows a long toast in the middle of the screen with the given message.
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The context must be an AppCompatActivity, since it is cast to get the layout inflater. The
     * native ad is bound without its media view, and only when one has loaded.
     */
    public AlertDialog createProgressDialog(final Context context, final String msg, boolean cancelable) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = ((AppCompatActivity) context).getLayoutInflater().inflate(R.layout.ads_prg_dialog, null);
        builder.setView(dialogView);
        builder.setCancelable(cancelable);

        TextView tv_progress_msg = dialogView.findViewById(R.id.tv_progress_msg);
        tv_progress_msg.setText(msg);

        NativeAdView adContainer = dialogView.findViewById(R.id.my_native_ads);

        // If no native ad has loaded, the ad container keeps the visibility it has in the layout.
        if (nativeAd != null && nativeAdLoaded) {
            adContainer.setVisibility(View.VISIBLE);
            populateNativeAd(nativeAd, adContainer, false);
        }

        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        return alertDialog;
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    /**
     * When a permission is permanently denied, it opens the dialog that leads to the app's
     * settings, and onResume picks up a grant made there. For other denials nothing happens and
     * the content stays unbuilt.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {


        LogUtil.logDebug("PER", "onPermissionsDenied:" + requestCode + ":" + list.size());
        if (pub.devrel.easypermissions.EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            pub.devrel.easypermissions.AppSettingsDialog.Builder appSettingsDialog = new pub.devrel.easypermissions.AppSettingsDialog.Builder(this);
            appSettingsDialog.setThemeResId(R.style.AppAlertTheme);
            appSettingsDialog.build().show();

        }

    }


    /**
     * Compares the class's canonical name, ignoring case, with the base activity of each running
     * task, so an activity that is not at the bottom of a task is not found.
     */
    protected Boolean isActivityRunning(Class activityClass) {
        ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningTaskInfo task : activityManager.getRunningTasks(Integer.MAX_VALUE)) {

            if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()))
                return true;
        }
        return false;
    }

    /**
     * Reacts only to ACTION_SEND with type "text/plain"; other actions and types are ignored.
     */
    void handleIntent(boolean onNewIntent) {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSendIntent(intent, onNewIntent);
            }
        }
    }

    /**
     * A null EXTRA_TEXT leaves the earlier shared state as it was; the onNewIntent flag is not
     * used.
     */
    void handleSendIntent(Intent intent, boolean onNewIntent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            hasSharedText = true;
            this.sharedText = sharedText;

        }
    }

    private void setupViews() {

    }

    private void setupAdsOnStart() {

    }

    private void setupListeners() {


    }

    /**
     * The listener is called only for a native ad that finishes loading after it is set; if an ad
     * is already loaded, the caller must read nativeAd itself.
     */
    public void setNativeAdListener(AdLoadedListener nativeAdListener) {
        this.nativeAdListener = nativeAdListener;
    }

    /**
     * The callback that setNativeAdListener registers and loadNativeAd calls on the main thread.
     */
    public interface AdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    /**
     * Binds the ad's assets to views with fixed ids and registers the ad on the view last. A
     * missing body, call to action, store, rating or icon makes its view INVISIBLE, which keeps
     * the layout space, and any exception while binding is printed and ignored.
     */
    public void populateNativeAd(NativeAd nativeAd, NativeAdView nativeAdView, boolean showMedia) {

        if (nativeAd != null) {

            try {

                // The media view is registered only when asked for; createProgressDialog passes
                // false.
                if (showMedia) {
                    nativeAdView.setMediaView((MediaView) nativeAdView.findViewById(R.id.ad_media));
                }

                nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
                nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
                nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
                nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
                nativeAdView.setStoreView(nativeAdView.findViewById(R.id.ad_store));
                nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
                ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());

                if (nativeAd.getBody() == null) {
                    nativeAdView.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    nativeAdView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
                }

                if (nativeAd.getCallToAction() == null) {
                    nativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    nativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
                    ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
                }

                if (nativeAd.getStore() == null) {
                    nativeAdView.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    nativeAdView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) nativeAdView.getStoreView()).setText(nativeAd.getStore());
                }

                if (nativeAd.getStarRating() == null) {
                    nativeAdView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    ((RatingBar) nativeAdView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                    nativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
                }

                if (nativeAd.getIcon() != null) {
                    nativeAdView.getIconView().setVisibility(View.VISIBLE);
                    ((ImageView) nativeAdView.getIconView()).setImageDrawable(
                            nativeAd.getIcon().getDrawable());
                } else {
                    nativeAdView.getIconView().setVisibility(View.INVISIBLE);
                }


                // Assign the native ad object to the native view.
                nativeAdView.setNativeAd(nativeAd);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
