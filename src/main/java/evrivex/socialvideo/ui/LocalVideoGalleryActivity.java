/*
 * Shows the device's local videos in a list fragment once storage access is granted, and turns a
 * chosen video into an MP3 file with FFmpeg while handling the screen's ads. onCreate sets up the
 * toolbar, analytics and ads, then either starts the gallery or asks for permission;
 * EasyPermissions and onResume start it later once access is granted. showFileNameDialog collects
 * a file name, checks that the target can be written, and hands off to convertVideoToAudio. That
 * method shows a progress dialog, parses FFmpeg output into a percentage, and on success shows the
 * conversion interstitial if one is loaded. Back presses go through handleExit, which may show the
 * exit interstitial before finishing.
 */
package evrivex.socialvideo.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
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
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Pattern;

import broadcast.BroadcastActions;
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

public class LocalVideoGalleryActivity extends AdSettingsActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * The storage permissions checked by hasStoragePermissions; requestStoragePermissions builds
     * its own array with the same two entries.
     */
    private static final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public InterstitialAd interstitialAd;
    public InterstitialAd exitInterstitialAd;
    /**
     * Both flags stay -1 unless setupAdsFromConfig finds that placement active for the configured
     * provider and sets them to 1; handleExit and the conversion success path show an interstitial
     * only when the matching flag is 1.
     */
    public int videoToAudioAdFlag = -1;
    public int socialExitAdFlag = -1;
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Set on the UI thread by loadNativeAd and read by createProgressDialog, which places it
     * inside the conversion progress dialog.
     */
    public com.google.android.gms.ads.nativead.NativeAd nativeAd;
    public interface NativeAdCallback {
        void onNativeAdReady(com.google.android.gms.ads.nativead.NativeAd nativeAd);
    }

    private NativeAdCallback nativeAdCallback;
    /**
     * Set only when the loader returns at least one ad, so an empty result leaves it false and a
     * later loadNativeAd call tries again.
     */
    boolean nativeAdLoaded = false;

    /**
     * Converts the container's pixel width to dp for the adaptive banner size, e.g. a 1080 px wide
     * container at density 2.75 gives (int) 392.7 = 392 dp.
     */
    private com.google.android.gms.ads.AdSize computeBannerAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    private FrameLayout adContainer;

    private com.google.android.gms.ads.AdView bannerAdView;

    /**
     * Posting to the container defers setupBannerAd until after a layout pass, so
     * computeBannerAdSize can usually read a real width rather than 0.
     */
    private void showBannerAd() {
        adContainer = findViewById(R.id.ad_view_container);

        // Since we're loading the banner based on the adContainerView size, we need
        // to wait until this view is laid out before we can get the width.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                setupBannerAd();
            }
        });
    }
    /**
     * Can run more than once (from onCreate and from onConfigLoaded), which is why the old banner
     * is destroyed and the container is emptied before the new one is added.
     */
    private void setupBannerAd() {
        // Create a new ad view; a banner made by an earlier call is destroyed.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        bannerAdView = new com.google.android.gms.ads.AdView(this);
        bannerAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adContainer.removeAllViews();
        adContainer.addView(bannerAdView);
        // Determine the screen width (less decorations) to use for the ad width.
        com.google.android.gms.ads.AdSize adSize = computeBannerAdSize();

        // Set the adSize (width and height) for the ad.
        bannerAdView.setAdSize(adSize);

        // Create an ad request.
        com.google.android.gms.ads.AdRequest adRequest =
                new com.google.android.gms.ads.AdRequest.Builder()
                        .build();

        // Start loading the ad in the background.
        bannerAdView.loadAd(adRequest);
    }

    /**
     * Loads the interstitial shown after a successful conversion; after each dismissal it loads a
     * fresh one, so one is usually ready for the next conversion.
     */
    private void loadVideoToAudioAd(){

        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

        InterstitialAd.load(this,getResources().getString(R.string.interstitial_ad_unit_id), adRequest,
                new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The reference stays null until an ad is loaded.
                        LocalVideoGalleryActivity.this.interstitialAd = interstitialAd;
                        LogUtil.logInfo("ADAD", "onAdLoaded");

                        LocalVideoGalleryActivity.this.interstitialAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError adError)
                            {
                                super.onAdFailedToShowFullScreenContent(adError);
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                // Clear the reference so the ad isn't shown a second time.
                                LocalVideoGalleryActivity.this.interstitialAd = null;
                                LogUtil.logDebug("TAG", "The ad was shown.");
                            }
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                LogUtil.logDebug("TAG", "The ad was dismissed.");
                                // When the ad was shown after a conversion, the success toast
                                // comes from here rather than from onSuccess, so the user sees it
                                // after closing the ad.
                                loadVideoToAudioAd();
                                showToast(LocalVideoGalleryActivity.this,"Converted Successfully!", R.drawable.ic_reward_success, R.drawable.green_circel);
                            }
                        });
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        LogUtil.logInfo("ADAD", loadAdError.getMessage());
                        // On failure the field stays null, and onSuccess then falls back to the
                        // toast alone.
                        interstitialAd = null;
                    }
                });
    }

    /**
     * Loads the interstitial used on exit; finishing the activity is left to the dismiss or
     * failed-to-show callbacks, so the screen stays open while the ad is on screen.
     */
    private void loadExitAd(){

        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

        InterstitialAd.load(this,getResources().getString(R.string.interstitial_ad_unit_id), adRequest,
                new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The reference stays null until an ad is loaded.
                        LocalVideoGalleryActivity.this.exitInterstitialAd = interstitialAd;
                        LogUtil.logInfo("ADAD", "onAdLoaded");

                        LocalVideoGalleryActivity.this.exitInterstitialAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError adError)
                            {
                                super.onAdFailedToShowFullScreenContent(adError);
                                LocalVideoGalleryActivity.this.exitInterstitialAd = null;
                                // If the ad can't be shown, the activity still finishes, so a back
                                // press always ends in closing the screen.
                                closeActivity();
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                // Clear the reference so the ad isn't shown a second time.
                                LocalVideoGalleryActivity.this.exitInterstitialAd = null;
                                LogUtil.logDebug("TAG", "The ad was shown.");
                            }
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                LogUtil.logDebug("TAG", "The ad was dismissed.");
                                closeActivity();
                            }
                        });
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        LogUtil.logInfo("ADAD", loadAdError.getMessage());
                        exitInterstitialAd = null;
                    }
                });
    }

    /**
     * Takes only the first ad in the loaded list; the listener may be called off the main thread,
     * so the field writes and the callback are moved onto the UI thread.
     */
    private void loadNativeAd() {
        if (nativeAdLoaded) {
            return;
        }
        AdLoaderThread loader = new AdLoaderThread(this);
        loader.setListener(new AdLoaderThread.AdsListener() {
            @Override
            public void onAdsLoaded(List<NativeAdHolder> ads) {
                if (ads != null && ads.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nativeAd = ads.get(0).getNativeAd();
                            nativeAdLoaded = true;

                            if (nativeAdCallback != null) {
                                nativeAdCallback.onNativeAdReady(nativeAd);
                            }
                        }
                    });
                }
            }
        });
        loader.loadAds();
    }

    void closeActivity(){
        finish();
    }

    /**
     * The activity finishes at once when the exit placement is off or no ad has loaded; otherwise
     * it finishes from the ad's callbacks after the ad closes. The analytics event is logged in
     * both cases.
     */
    void handleExit(){

        if(socialExitAdFlag==1){
            if (exitInterstitialAd != null) {
                exitInterstitialAd.show(LocalVideoGalleryActivity.this);
            } else {
                LogUtil.logDebug("ADAD", "Exit Social Ad did not load");
                closeActivity();
            }
        }else {
            LogUtil.logDebug("ADAD", "Exit Social Ad did not load");
            closeActivity();
        }

        Bundle extraParam = null;
        firebaseAnalytics.logEvent("ExitFrom_VideoGallery",extraParam);
    }

    public boolean isStoragePermissionGranted() {
        return hasStoragePermissions();
    }

    public boolean hasStoragePermissions() {
        return EasyPermissions.hasPermissions(this, permissions);
    }

    /**
     * EasyPermissions calls this annotated method again once every permission requested with code
     * 123 is granted, so the second pass finds the permissions and starts the gallery.
     */
    @AfterPermissionGranted(123)
    public void requestStoragePermissions() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (EasyPermissions.hasPermissions(this, perms)) {
            startGallery();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_sdcard), 123, perms);
        }

    }

    /**
     * initData, initViews and initListeners have empty bodies, so the work here is finding or
     * making the list fragment and showing it.
     */
    void startGallery(){
        initData();
        initViews();
        initListeners();
        // The fragment already held under its tag is reused, else a new one is made;
        // showGalleryFragment adds it if it is not already added.
        galleryFragment = (LocalVideoListFragment) getSupportFragmentManager().findFragmentByTag("C");
        if (galleryFragment == null) {
            galleryFragment = new LocalVideoListFragment();
        }
        showGalleryFragment();
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    LocalVideoListFragment galleryFragment;

    /**
     * The order matters: the layout must be set before the toolbar and ad container are looked up,
     * and ads are set up before the permission check so they load even while the user is answering
     * the permission prompt.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar(this);
        setContentView(R.layout.activity_local_video_gallery);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        MobileAds.initialize(this, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {

            }
        });

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Video Gallery");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ToolbarStyler.applyStyle(toolbar, this);

        // Ads are set up here only if the config is already initialized; onConfigLoaded runs the
        // same steps when it gets a config. If both run, the banner is rebuilt, the native ad is
        // skipped once loaded, and the interstitials are loaded again.
        if (BroadcastActions.adsEnabled && AdConfig.initialized) {
            AdConfig adConfig = MyApplication.getInstance().getAdConfig();
            if (adConfig != null && adConfig.isEnabled()) {
                if (adConfig.getPlatforms().contains(AdConfig.adProvider)) {
                    showBannerAd();
                    loadNativeAd();
                }
                setupAdsFromConfig(adConfig);
            }
        }

        // If access is missing, requestStoragePermissions asks for it, and the gallery starts
        // later from the annotated re-call or from onResume.
        if (isStoragePermissionGranted()){
            startGallery();
        }else {
            requestStoragePermissions();
        }
    }

    Toolbar toolbar;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same exit path as the back button, including the exit
        // ad.
        if (item.getItemId() == android.R.id.home) {
           onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what triggers onPermissionsGranted, onPermissionsDenied
        // and the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the gallery on resume once access has been granted, which covers the user returning
        // from the settings screen.
        if (galleryFragment == null && isStoragePermissionGranted()) {
            startGallery();
        }
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before super.onDestroy and the field cleared, so the AdView is
        // released along with the activity.
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
        super.onDestroy();
    }

    /**
     * Each placement is switched on only when its flag in the placement config is active and its
     * platform string equals AdConfig.adProvider, which must also be in the config's platform
     * list; otherwise its flag stays -1 and no interstitial is loaded.
     */
    private void setupAdsFromConfig(AdConfig adConfig) {
        AdPlacementMembers adPlacementMembers = adConfig.getPlacement();
        if (adConfig.isEnabled() && adPlacementMembers != null && adPlacementMembers.isVideoToAudioAdvActive()) {
            String platform = adPlacementMembers.getVideoToAudioAdPlatform();
            if (platform != null && !platform.isEmpty() && adConfig.getPlatforms().contains(AdConfig.adProvider)) {
                if (platform.equals(AdConfig.adProvider)) {
                    videoToAudioAdFlag = 1;
                    loadVideoToAudioAd();
                }
            }
        }

        if (adConfig.isEnabled() && adPlacementMembers != null && adPlacementMembers.isSocialExitAdvActive()) {
            String platform = adPlacementMembers.getSocialExitSocialAdPlatform();
            if (platform != null && !platform.isEmpty() && adConfig.getPlatforms().contains(AdConfig.adProvider)) {
                if (platform.equals(AdConfig.adProvider)) {
                    socialExitAdFlag = 1;
                    loadExitAd();
                }
            }
        }
    }

    @Override
    public void onConfigLoaded(AdConfig adConfig) {
        if (!BroadcastActions.adsEnabled || adConfig == null || !adConfig.isEnabled()) {
            return;
        }
        if (adConfig.getPlatforms().contains(AdConfig.adProvider)) {
            showBannerAd();
            loadNativeAd();
        }
        setupAdsFromConfig(adConfig);
    }

    private void initData() {

    }

    private void initViews() {

    }

    private void initListeners() {

    }

    /**
     * After a recreation, the fragment found by its tag may already be attached, and then it is
     * shown rather than added a second time into layout_main.
     */
    protected void showGalleryFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (galleryFragment.isAdded()) { // if the fragment is already in container
            ft.show(galleryFragment);
        } else { // fragment needs to be added to frame container
            ft.add(R.id.layout_main, galleryFragment, "C");
        }
        // Commit changes
        ft.commit();
    }

    /**
     * On API 21 and later, the status and navigation bars are made transparent and the window
     * background is set to the gradient drawable, so the gradient shows behind both bars; older
     * versions are left unchanged.
     */
    @TargetApi(21)
    public static void setTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {

            Window window = activity.getWindow();
            Resources resources = activity.getResources();
            Drawable drawable = resources.getDrawable(R.drawable.app_main_gradiant);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(resources.getColor(android.R.color.transparent));
            window.setNavigationBarColor(resources.getColor(android.R.color.transparent));
            window.setBackgroundDrawable(drawable);
        }
    }


    AlertDialog progressDialog, saveFileDialog;

    /**
     * The dialog is stored in saveFileDialog before it is shown, because its button listeners
     * dismiss whatever dialog that field holds.
     */
    public void showFileNameDialog(String videoPath) {

        saveFileDialog = createSaveFileDialog(LocalVideoGalleryActivity.this, videoPath);

        saveFileDialog.show();
    }
    void deleteExistingFile(File mediaFile){
        if (mediaFile.exists()) {

            mediaFile.delete();
        }
    }

    /**
     * The name field starts with the video's name minus its extension, and the chosen name is
     * saved as an .mp3 file in the video-to-MP3 directory. On OK, the name is checked, any file
     * already at that path is deleted, a write probe is made, and the conversion starts.
     */
    public AlertDialog createSaveFileDialog(final Context context, final String videoPath) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View view = getLayoutInflater().inflate(R.layout.layout_set_filename_dialog, null);

        builder.setView(view);

        // Not cancelable, so the dialog closes only through its Cancel or OK buttons.
        builder.setCancelable(false);

        final EditText fileNameInput = view.findViewById(R.id.et_aud_file_name);
        Button btnCancel = view.findViewById(R.id.btn_cancel_vto_a);
        Button btnOkay = view.findViewById(R.id.btn_ok_vto_a);

        String audioFileDir = StorageUtils.getVideoToMp3Dir();

        File videoFile = new File(videoPath);
        String fileNameWithExt = videoFile.getName();
        // Strips only the last extension, e.g. "clip.final.mp4" becomes "clip.final", while a name
        // with no dot, such as "video", is kept whole.
        String fileNameWithoutExt = fileNameWithExt.replaceFirst("[.][^.]+$", "");
        final String fileName = fileNameWithoutExt;
        String directoryPath = "<b>Save file at : </b>" + audioFileDir;

        final String saveDir = audioFileDir;

        TextView tvPath = view.findViewById(R.id.tv_audio_file_path);

        tvPath.setText(Html.fromHtml(directoryPath));

        fileNameInput.setText(fileName);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saveFileDialog != null && saveFileDialog.isShowing())
                    saveFileDialog.dismiss();
            }
        });

        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileName = fileNameInput.getText().toString();

                // An empty name shows a toast and leaves the dialog open so the user can type
                // again.
                if (fileName.equals("") || fileName.isEmpty()) {
                    Toast.makeText(LocalVideoGalleryActivity.this, "File name can't be empty", Toast.LENGTH_SHORT).show();
                } else {
                    File finalAudFileName = new File(saveDir
                            + File.separator + fileName + ".mp3");

                    // A name containing "?" is rejected here, before the delete below, so no
                    // existing file is removed for a name that is refused.
                    if (fileName.contains("?")) {
                        Toast.makeText(LocalVideoGalleryActivity.this, "File name is not valid!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //Delete if already exist a file with same name
                    deleteExistingFile(finalAudFileName);

                    // Because any old file was just deleted, this usually takes the
                    // create-and-delete probe path in canWriteFile; if the probe fails, the dialog
                    // closes with a failure toast and no conversion runs.
                    if (canWriteFile(finalAudFileName)) {

                        if (saveFileDialog != null && saveFileDialog.isShowing())
                            saveFileDialog.dismiss();

                        convertVideoToAudio(videoPath, finalAudFileName.getAbsolutePath());
                    } else {

                        if (saveFileDialog != null && saveFileDialog.isShowing())
                            saveFileDialog.dismiss();

                        Toast.makeText(LocalVideoGalleryActivity.this, "Conversion Failed!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        AlertDialog ad = builder.create();

        ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return ad;
    }

    /**
     * An existing file is judged by canWrite. Otherwise writability is tested by making an empty
     * file and deleting it again, and any exception from that attempt counts as not writable.
     */
    boolean canWriteFile(File destinationFile) {

        if (destinationFile.exists()) {

            return destinationFile.canWrite();

        } else {

            try {

                destinationFile.createNewFile();

                destinationFile.delete();

                return true;
            } catch (Exception e) {

                return false;
            }
        }
    }

    /**
     * Logs the output path to analytics, then runs FFmpeg audio extraction from videoPath to
     * audioPath. The handler's onStart must come first, because it creates the progress dialog
     * that onProgress writes into.
     */
    public   void convertVideoToAudio(String videoPath, String audioPath) {

        Bundle extraParam = new Bundle();
        extraParam.putString("ConvertVidToAud",""+audioPath);
        firebaseAnalytics.logEvent("DownloadSocialMediaActivity", extraParam);

        FfmpegUtils ffmpegUtils = new FfmpegUtils();
        FfmpegUtils.ExtractAudioBuilder builder = ffmpegUtils.new ExtractAudioBuilder(this);
        builder.setInputPath(videoPath);
        builder.setOutputPath(audioPath);
        builder.setCallback(new com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler() {

            float progress;
            int duration;
            boolean isFinished = false;

            @Override
            public void onStart() {
                // The video's duration in milliseconds comes from a throwaway MediaPlayer, which
                // is released at once. If the file can't be opened, the duration is 0 and
                // onProgress never computes a percentage, so the dialog shows 0.00%.
                int duration;
                MediaPlayer mp = MediaPlayer.create(LocalVideoGalleryActivity.this, Uri.fromFile(new File(videoPath)));
                if(mp != null){
                     duration = mp.getDuration();
                    mp.reset();
                    mp.release();
                }else {
                    duration = 0;
                }
                this.duration = duration;
                progressDialog = createProgressDialog(LocalVideoGalleryActivity.this,"Please Wait ...", false);
                progressDialog.show();

            }

            @Override
            public void onSuccess(String s) {

                // The isFinished guard makes a repeated success callback do nothing, so the media
                // scan, ad and analytics event run once per conversion.
                if (isFinished) return;
                isFinished = true;

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                // Asks the media scanner to index the new MP3 so it shows up for other apps.
                StorageUtils.scanMediaFile(LocalVideoGalleryActivity.this, audioPath);

                // The toast appears here only when no ad is shown; when the ad is shown, the
                // dismiss callback in loadVideoToAudioAd shows the toast instead.
                if(videoToAudioAdFlag==1){
                    if (interstitialAd != null) {
                        interstitialAd.show(LocalVideoGalleryActivity.this);
                    } else {
                        LogUtil.logDebug("ADAD", "Ad did not load");
                        showToast(LocalVideoGalleryActivity.this,"Converted Successfully!", R.drawable.ic_reward_success, R.drawable.green_circel);
                    }
                }else {
                    LogUtil.logDebug("ADAD", "Ad did not load");
                    showToast(LocalVideoGalleryActivity.this,"Converted Successfully!", R.drawable.ic_reward_success, R.drawable.green_circel);
                }

                Bundle extraParam = null;
                firebaseAnalytics.logEvent("ConvertVidToAud_FromList",extraParam);
            }

            @Override
            public void onProgress(String s) {
                // Parse the elapsed "time=h:m:s" value from the output line to compute the
                // percentage; any other time value (e.g. N/A) leaves progress as it was.
                Pattern timePattern = Pattern.compile("(?<=time=)\\d+:\\d+:[\\d.]+");
                Scanner sc = new Scanner(s);
                String result = sc.findWithinHorizon(timePattern, 0);
                if (result != null) {

                    String[] vals = result.split(":");
                    if(duration != 0){
                        // The duration is in milliseconds while the parsed time is in seconds,
                        // hence the factor of 1000. For example, time=00:01:30.00 against a 180000
                        // ms video gives (90 / 180000) * 100 * 1000 = 50%.
                        progress = ((Integer.parseInt(vals[0]) * 3600 + Integer.parseInt(vals[1]) * 60 + Float.parseFloat(vals[2])) / (duration)) * 100 * 1000;
                        LogUtil.logDebug("VToA", "=======PROGRESS======== " + String.format(Locale.ENGLISH, "%.02f", progress));
                    }
                }
                // FFmpeg's time can run slightly past the MediaPlayer duration, so the percentage
                // is capped at 100.
                if(progress>=100) progress=100;
                ((TextView)progressDialog.findViewById(R.id.tv_progress_msg)).setText("Converting " + String.format(Locale.ENGLISH, "%.02f", progress) + "%");
            }

            // Only closes the progress dialog and shows a failure toast; the partly written output
            // file is left in place.
            @Override
            public void onFailure(String s) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                showToast(LocalVideoGalleryActivity.this,"Conversion Failed!", R.drawable.ic_reward_fail, R.drawable.red_circel);

            }

            @Override
            public void onFinish() {

            }
        });
        builder.execute5();
    }


    private void showToast(Context context, String msg, int icon, int drawable){
        // Set the text to be displayed in the Toast
        final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        // Set the position of the toast
        toast.setGravity(Gravity.CENTER, 0, 0);

        // Show the Toast
        toast.show();
    }
    /**
     * The context must be an AppCompatActivity because its inflater is used. The native ad is
     * shown without its media view, and only once loadNativeAd has stored one.
     */
    public AlertDialog createProgressDialog(final Context context, String message, boolean cancel) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View view = (((AppCompatActivity) context)).getLayoutInflater().inflate(R.layout.ads_prg_dialog, null);

        builder.setView(view);

        builder.setCancelable(cancel);

        TextView tv = view.findViewById(R.id.tv_progress_msg);
        tv.setText(message);

        NativeAdView nativeAdView = view.findViewById(R.id.my_native_ads);
        if (nativeAd != null && nativeAdLoaded) {
            nativeAdView.setVisibility(View.VISIBLE);
            populateNativeAdView(nativeAd, nativeAdView,false);
        }
        AlertDialog ad = builder.create();

        ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return ad;
    }

    /**
     * For a permanent denial, the user is sent to the app settings screen; onResume then starts
     * the gallery if access was granted there.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        //Handle permission denied
        LogUtil.logDebug("PER", "onPermissionsDenied" + ":" + requestCode + ":" + perms.size());
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).
                    setThemeResId(R.style.AppAlertTheme).build().show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Granted permissions need no handling here.
    }

    /**
     * Each asset view is registered with the NativeAdView before it is filled, and setNativeAd
     * comes last, after all views are in place.
     */
    public void populateNativeAdView(com.google.android.gms.ads.nativead.NativeAd nativeAd, NativeAdView adView, boolean showMedia) {
        if (nativeAd == null) return;

        try {
            if (showMedia) {
                MediaView mediaView = adView.findViewById(R.id.ad_media);
                adView.setMediaView(mediaView);
            }

            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setIconView(adView.findViewById(R.id.ad_icon));

            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

            // A missing asset makes its view INVISIBLE rather than GONE, so the ad layout keeps
            // its size.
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
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            } else {
                adView.getIconView().setVisibility(View.INVISIBLE);
            }

            adView.setNativeAd(nativeAd);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
