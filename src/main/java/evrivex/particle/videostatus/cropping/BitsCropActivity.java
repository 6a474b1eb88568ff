/*
 * Crops each path in the static selectedPaths list to a fixed 9:16 JPEG, one image at a time, and
 * hands the results on. onCreate checks that there is input, then binds views, loads the first
 * image and wires listeners. Each crop is saved asynchronously, and its path is appended to the
 * static croppedPaths. The size of croppedPaths is the index of the next image to load and the
 * next output file name. Auto-crop repeats load-then-crop without taps and shows a progress
 * dialog. When every image is cropped, an interstitial is shown if one loaded, and onCropFinished
 * runs after it. That step either sends the joined paths to Unity or opens music selection, then
 * finishes.
 */
package evrivex.particle.videostatus.cropping;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;

import app.config.BroadcastActions;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.gallery.ImgGallery;
import evrivex.particle.videostatus.gallery.PicturesFragment;
import evrivex.particle.videostatus.musicselectior.AllMusicEntryActivity;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import evrivex.particle.videostatus.support.AdConfig;
import evrivex.particle.videostatus.support.AdSettingsActivity;
import evrivex.particle.videostatus.ui.ToolbarStyler;

public final class BitsCropActivity extends AdSettingsActivity implements CropImageView.OnSetImageUriCompleteListener,
        CropImageView.OnCropImageCompleteListener {
    /**
     * Filled by the caller before this activity starts. onCreate exits early when it is null or
     * empty.
     */
    public static ArrayList<String> selectedPaths = new ArrayList<>();
    private CropImageView cropView;
    RelativeLayout rightButton, leftButton, verticalButton, horizontalButton;
    FloatingActionButton cropFab;
    private CropImageOptions cropOptions;
    boolean rotateRightPending = false, rotateLeftPending = false;
    ButtonClickListener clickListener;
    RelativeLayout loadingLayout;
    /**
     * Grows by one per successful crop. Its size is compared with selectedPaths to find the next
     * image and to detect completion.
     */
    public static ArrayList<String> croppedPaths = new ArrayList<>();
    AlertDialog cropDialog;
    SeekBar progressBar;
    Toolbar toolbar;
    TextView progressText;
    /**
     * Set once by startAutoCrop. From then on, each finished image load immediately starts the
     * next crop, and the loading overlay is skipped in favor of the dialog.
     */
    public boolean autoCropping = false;
    private FirebaseAnalytics analytics;
    boolean isFromEditor = false;
    private FrameLayout adContainer;
    private AdView bannerAd;
    InterstitialAd interstitialAd;
    /**
     * Guards loadInterstitialAd so calls from onCreate and onConfigLoaded request at most one ad.
     */
    private boolean adRequested = false;

    /**
     * Computes an adaptive banner width in dp. For example, a 1080px-wide container at density 3.0
     * gives 360dp.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // Zero until layout has run, which is why loadBannerAd posts the work to the container.
        float adWidthPixels = adContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd() {
        adContainer = findViewById(R.id.ad_view_container);
        // Posting delays showBannerAd until after the container is laid out, so createAdSize can
        // read a real width.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                showBannerAd();
            }
        });
    }

    /**
     * Builds a new AdView each call. removeAllViews drops any banner from an earlier call, so a
     * second call replaces the banner rather than stacking it.
     */
    private void showBannerAd() {
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adContainer.removeAllViews();
        adContainer.addView(bannerAd);

        AdSize adSize = createAdSize();

        bannerAd.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
    }

    private void loadInterstitialAd() {
        if(adRequested) { return; }
        adRequested = true;
        AdRequest adRequest = new AdRequest.Builder().build();
        // Load an ad.
        InterstitialAd.load(
                this,
                getResources().getString(R.string.interstitial_ad_unit_id),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        LogUtil.logInfo("ADAD", "onAdLoaded");
                        // Both the dismissed and failed-to-show paths end in onCropFinished, so
                        // the crop flow still completes whatever the ad does.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError aError) {
                                // Called when fullscreen content failed to show.
                                super.onAdFailedToShowFullScreenContent(aError);
                                // With no ad on screen, the flow finishes here instead.
                                onCropFinished();
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                            }
                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                (BitsCropActivity.this).interstitialAd = null;
                                // Called when fullscreen content is shown.
                                LogUtil.logDebug("TAG", "The ad was shown.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                // Called when ad is dismissed.
                                LogUtil.logDebug("TAG", "The ad was dismissed.");
                                onCropFinished();
                            }
                        });
                    }

                    // A failed load leaves interstitialAd null, so handleCropResult goes straight
                    // to onCropFinished.
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        LogUtil.logInfo("ADAD", adError.getMessage());
                        interstitialAd = null;
                    }
                });
    }

    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_right:
                    // Right and left use the same configured step with opposite signs.
                    rotateImage(cropOptions.rotationDegrees);
                    break;

                case R.id.rl_left:
                    rotateImage(-cropOptions.rotationDegrees);
                    break;

                case R.id.rl_verticle:
                    cropView.flipImageVertically();
                    break;

                case R.id.rl_horizontal:
                    cropView.flipImageHorizontally();
                    break;
            }
        }
    }

    /**
     * Must run after bindViews, since it dereferences every view field. The activity itself
     * receives both the image-loaded and crop-done callbacks that drive the crop loop.
     */
    public void setupListeners() {

        cropView.setOnSetImageUriCompleteListener(this);
        cropView.setOnCropImageCompleteListener(this);

        cropFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCropping();
            }
        });

        clickListener = new ButtonClickListener();
        rightButton.setOnClickListener(clickListener);
        leftButton.setOnClickListener(clickListener);
        verticalButton.setOnClickListener(clickListener);
        horizontalButton.setOnClickListener(clickListener);
    }

    protected void rotateImage(int degrees) {
        cropView.rotateImage(degrees);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTransparent(this);
        setContentView(R.layout.bits_activity);
        analytics = FirebaseAnalytics.getInstance(this);
        // Returning here skips all remaining setup, which is why validateInput schedules finish
        // itself.
        if (!validateInput()) return;

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        toolbar = (Toolbar) findViewById(R.id.tb_crop);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ToolbarStyler.applyStyle(toolbar, this);

        // Only the extra's presence matters, not its value. It later decides between
        // sendResultToUnity and openMusicSelect.
        isFromEditor = getIntent().hasExtra("IsFromEditorUsrClc");

        // Ads load here only if the config is already available. Otherwise onConfigLoaded makes
        // the same check later.
        if(BroadcastActions.adsEnabled && AdConfig.initialized) {
            AdConfig adConfig = MyApplication.getInstance().getAdConfig();
            if(adConfig != null && adConfig.isEnabled() && adConfig.getPlatforms().contains(AdConfig.adProvider)) {
                loadBannerAd();
                loadInterstitialAd();
            }
        }

        // The order matters. initCrop needs cropView, cropFab and loadingLayout from bindViews.
        bindViews();
        initCrop();
        setupListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.crop_options, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * The auto-crop action runs startAutoCrop. Home behaves like Back and still falls through to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.action_auto_crop) {
            startAutoCrop();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    /**
     * Launches the library's own crop activity for one fixed file at 9:16 with a fixed output
     * file. It is separate from the multi-image loop.
     */
    public void onSelectImageClick(View view) {
        Uri srcUri = Uri.fromFile(new File("/storage/emulated/0/DCIM/SelfCamera/PHOTO_20170318_103045.jpg"));
        Uri destUri = Uri.fromFile(new File("/storage/emulated/0/DCIM/SelfCamera/Change.jpg"));

        CropImage.ActivityBuilder option = CropImage.activity(srcUri);

        option.setGuidelines(CropImageView.Guidelines.ON);
        option.setActivityTitle("My Crop");
        option.setCropShape(CropImageView.CropShape.RECTANGLE);
        option.setCropMenuCropButtonTitle("Done");
        option.setAspectRatio(9, 16);
        option.setOutputUri(destUri);
        option.setCropMenuCropButtonIcon(R.mipmap.app_icon);
        option.start(BitsCropActivity.this);
    }

    /**
     * Precondition: croppedPaths.size() < selectedPaths.size(). The output keeps the source file
     * name inside the crop directory, e.g. ".../a.jpg" becomes "<cropDir>/a.jpg".
     */
    public Uri nextOutputUri() {
        File f = new File(selectedPaths.get(croppedPaths.size()));
        String fileName = f.getName();
        f = new File(StorageUtils.getCropDir() + File.separator + fileName);
        return Uri.fromFile(f);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Always starts from index 0 of selectedPaths.
     */
    public void initCrop() {
        clearCacheDir();
        setupCropOptions();
        Uri uri = Uri.fromFile(new File(selectedPaths.get(0)));
        loadImage(uri);
    }

    /**
     * Runs on a background thread, so onCreate continues without waiting for the deletion to
     * finish.
     */
    public void clearCacheDir() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                StorageUtils.deleteRecursively(new File(StorageUtils.getCropDir()));
            }
        }.start();
    }

    /**
     * Either saves the image currently shown to the next output file or, if every path is already
     * cropped, finishes directly. The result arrives later through onCropImageComplete.
     */
    protected void startCropping() {
        if (cropOptions.noOutputImage) return;

        if(!autoCropping) {
            cropFab.setEnabled(false);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.bringToFront();
        }
        // Equal sizes mean nothing is left to crop, for example 3 selected and 3 cropped.
        if(selectedPaths != null && croppedPaths != null && selectedPaths.size() == croppedPaths.size()) {
            onCropFinished();
        } else {
            Uri uri = nextOutputUri();
            cropView.saveCroppedImageAsync(uri,
                    cropOptions.outputCompressFormat, cropOptions.outputCompressQuality, cropOptions.outputRequestWidth,
                    cropOptions.outputRequestHeight, cropOptions.outputRequestSizeOptions);
        }
    }

    /**
     * Every later setup step reads these fields, so this must run before initCrop and
     * setupListeners.
     */
    public void bindViews() {
        cropView = findViewById(R.id.cropImageView);
        rightButton = findViewById(R.id.rl_right);
        leftButton = findViewById(R.id.rl_left);
        verticalButton = findViewById(R.id.rl_verticle);
        horizontalButton = findViewById(R.id.rl_horizontal);
        cropFab = findViewById(R.id.fab_crop);
        loadingLayout = findViewById(R.id.rl_loading);
    }

    /**
     * The dialog cannot be cancelled by Back or outside touches. It is dismissed only by
     * updateProgress once all images are cropped.
     */
    public AlertDialog createProgressDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.layout_auto_crop_dialog, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        progressBar = (SeekBar) dialogView.findViewById(R.id.sb_crop_progress);
        progressText = (TextView) dialogView.findViewById(R.id.tv_crop_value);
        AlertDialog loginpopup = dialog.create();
        loginpopup.setCanceledOnTouchOutside(false);
        loginpopup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return loginpopup;
    }

    /**
     * Shows the loading overlay and disables the crop button until onSetImageUriComplete
     * re-enables them. Auto mode skips this because the dialog covers it.
     */
    public void loadImage(Uri uri) {
        if(!autoCropping) {
            cropFab.setEnabled(false);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.bringToFront();
        }
        cropView.setImageUriAsync(uri);
            // Each pending flag is consumed once. It is reset to false and applies one flip right
            // after the load request.
            if (rotateLeftPending) {
                rotateLeftPending = !rotateLeftPending;
                cropView.flipImageHorizontally();
            }
            if (rotateRightPending) {
                rotateRightPending = !rotateRightPending;
                cropView.flipImageVertically();
            }
    }

    /**
     * Fixes the crop window at 9:16 rectangle and JPEG quality 100. The outputRequest fields stay
     * at the library defaults and are passed unchanged to saveCroppedImageAsync.
     */
    public void setupCropOptions() {
        cropOptions = new CropImageOptions();
        cropOptions.allowRotation = true;
        cropOptions.allowCounterRotation = true;
        cropOptions.allowFlipping = true;
        cropOptions.aspectRatioX = 9;
        cropOptions.aspectRatioY = 16;
        cropOptions.fixAspectRatio = true;
        cropOptions.autoZoomEnabled = true;
        cropOptions.cropShape = CropImageView.CropShape.RECTANGLE;
        cropOptions.outputCompressFormat = Bitmap.CompressFormat.JPEG;
        cropOptions.outputCompressQuality = 100;
        cropOptions.cropMenuCropButtonIcon = R.mipmap.app_icon;
        cropOptions.cropMenuCropButtonTitle = "Done";
        // A zero padding ratio makes the initial crop window fill as much of the image as the 9:16
        // ratio allows.
        cropOptions.initialCropWindowPaddingRatio = 0.0F;
        cropView.setAspectRatio(9, 16);
        cropView.setFixedAspectRatio(cropOptions.fixAspectRatio);
        cropView.setCropShape(cropOptions.cropShape);
    }

    /**
     * The error argument is not inspected. Loading ends the same way whether or not the image
     * decoded.
     */
    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error)  {
        // After a 500 ms delay it re-enables the crop button and, in auto mode, starts the next
        // crop, so each load chains into a save without a tap.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if(loadingLayout.getVisibility() == View.VISIBLE) {
                    loadingLayout.setVisibility(View.GONE);
                    cropFab.setEnabled(true);
                }
                if (autoCropping) {
                    startCropping();
                }
            }
        }, 500);
    }

    /**
     * Order: set the flag, show the dialog, set its first progress value, then crop the image
     * already on screen.
     */
    public void startAutoCrop() {
        autoCropping = true;
        cropDialog = createProgressDialog();
        cropDialog.show();
        updateProgress();
        startCropping();
    }

    /**
     * Does nothing unless the auto-crop dialog is showing, so manual crops never touch it.
     */
    public void updateProgress() {
        if(cropDialog != null && cropDialog.isShowing()) {
            // Percentage already done. For example, 1 of 4 cropped gives 100/4 = 25.
            int progress = (croppedPaths.size() * 100)/(selectedPaths.size());
            progressBar.setProgress(progress);
            // Shows the 1-based number of the image now being cropped. With 1 of 4 done it reads
            // "2 / 4".
            progressText.setText(croppedPaths.size() + 1 + " / " + selectedPaths.size());
            if (croppedPaths.size() == selectedPaths.size()) {
                cropDialog.dismiss();
            }
        }
    }

    /**
     * Uses the same 500 ms delay as the load callback before clearing the overlay and processing
     * the result.
     */
    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if(loadingLayout.getVisibility() == View.VISIBLE) {
                    loadingLayout.setVisibility(View.GONE);
                    cropFab.setEnabled(true);
                }
                handleCropResult(result);
            }
        }, 500);
    }

    /**
     * A failed crop only shows a toast and stops the chain. In auto mode nothing else is
     * scheduled, and the dialog stays open.
     */
    private void handleCropResult(CropImageView.CropResult result) {
        if (result.getError() == null) {
            if (result.getUri() != null) {
                // The saved file's path, not the source path, is recorded. Its position in the
                // list matches the source's index in selectedPaths.
                croppedPaths.add(result.getUri().getPath());
                if(croppedPaths.size() == selectedPaths.size()) {
                    if (autoCropping) {
                        updateProgress();
                    }
                    // An interstitial ready at this point delays onCropFinished until its dismiss
                    // or show-failure callback.
                    if (interstitialAd != null) {
                        interstitialAd.show(this);
                    } else {
                        LogUtil.logDebug("ADAD", "Ad did not load");
                        onCropFinished();
                    }
                } else {
                    // Loads the next source, whose index equals the new croppedPaths size. In auto
                    // mode its load callback triggers the next crop.
                    loadImage(Uri.fromFile(new File(selectedPaths.get(croppedPaths.size()))));
                    if (autoCropping) {
                        updateProgress();
                    }
                }
            } else {
                LogUtil.logDebug("CRP", "result.getUri() == null");
            }
        } else {
            LogUtil.logErrorWithException("AIC", "Failed to crop image", result.getError());

            Toast.makeText(this, "Image crop failed: " + result.getError().getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The callers both end here once everything is cropped. The activity finishes in both
     * branches.
     */
    public void onCropFinished() {
        analytics.logEvent("Image_Crop_Done", null);
        if(isFromEditor) {
            sendResultToUnity();
        } else {
            openMusicSelect();
        }
        finish();
    }

    public void openMusicSelect() {
        startActivity(new Intent(BitsCropActivity.this, AllMusicEntryActivity.class));
    }

    /**
     * Copies the current gallery selection into PicturesFragment.savedSelectedPaths before
     * reporting.
     */
    public void sendResultToUnity() {
        PicturesFragment.savedSelectedPaths = new ArrayList<>(PicturesFragment.selectedPaths);
        for(int i=0; i < croppedPaths.size(); i++) {
            LogUtil.logDebug("CPCP", "path[" + i + "] = " + (croppedPaths.get(i)));
        }
        String ConcPath = "";
        // Joins the cropped paths with '?'. For example, ["/a.jpg", "/b.jpg"] becomes
        // "/a.jpg?/b.jpg", and an empty list gives "".
        for (int i = 0; i < croppedPaths.size(); i++) {

            if (i == 0) {
                ConcPath = croppedPaths.get(i);
            } else {
                ConcPath = ConcPath + "?" + croppedPaths.get(i);
            }
        }

        LogUtil.logDebug("PPP", "ConcPath = " + ConcPath);

        // Delivers the joined string to the Unity object "Effect_Controller" through its
        // "GetUsrImgsFromGallery" method.
        UnityPlayer.UnitySendMessage("Effect_Controller", "GetUsrImgsFromGallery", ConcPath);
        // Closes the gallery screen, if still alive, so finishing here returns past it.
        AdSettingsActivity mImgGallery = ImgGallery.getInstance();
        if(mImgGallery != null) {
            mImgGallery.finish();
        }
    }

    /**
     * Must run after analytics is set, since the failure path logs an event. The finish is posted
     * rather than called directly, and the caller returns at once on false.
     */
    boolean validateInput() {
        if(selectedPaths == null || selectedPaths.size() == 0) {
            analytics.logEvent("Try_Crop_With_No_Img_Send_Back", null);
            Toast imgToast = Toast.makeText(this, "Please select image", Toast.LENGTH_LONG);
            imgToast.setGravity(Gravity.CENTER, 0, 0);
            imgToast.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1);
            return false;
        }
        return true;
    }

    /**
     * Below API 21 this does nothing. From 21 it clears both system bar colors and draws the
     * gradient as the window background.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarTransparent(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.app_main_gradiant);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    /**
     * Runs the same ad gate as onCreate, minus the AdConfig.initialized check. The adRequested
     * guard keeps the interstitial from being requested twice.
     */
    @Override
    public void onConfigLoaded(AdConfig adConfig) {
        if(BroadcastActions.adsEnabled) {
            if(adConfig != null && adConfig.isEnabled() && adConfig.getPlatforms().contains(AdConfig.adProvider)) {
                loadBannerAd();
                loadInterstitialAd();
            }
        }
    }
}
