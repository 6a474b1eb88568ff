/*
 * Hosts the Unity player screen and builds the native Android layer around it. It creates the
 * editor panels and routes panel open and close requests from AccessoriMessage to them. It relays
 * colours and particle choices to Unity through UnitySendMessage and drives an export progress
 * dialog from messages posted to uiHandler. Package downloads report through local broadcasts: a
 * finished package is unzipped on a background task, and its particles, matched by file name
 * against the static particleBeans list, are put at the front of localParticleBeans and shown in a
 * three-column grid. Ads (a banner, a rewarded ad and two interstitials) are set up from onCreate
 * when AdConfig is already initialized, or later from onConfigLoaded, and the video-created
 * interstitial decides when the finished video path is broadcast.
 */
package evrivex.particle.videostatus;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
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
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.events.BroadcastActions;
import app.events.BroadcastSender;
import evrivex.particle.network.partimage.ParticlePkgBeans;
import evrivex.particle.network.partimage.SingleParticleBeans;
import evrivex.particle.videostatus.overlay.OverlayPanel;
import evrivex.particle.videostatus.adapter.ParticleAdapter;
import evrivex.particle.videostatus.adapter.CategoryAdapter;
import evrivex.particle.videostatus.adapter.ParticlePagerPanel;
import evrivex.particle.videostatus.musicselectior.FfmpegUtils;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.download.StoragePaths;
import evrivex.particle.videostatus.support.AdConfig;
import evrivex.particle.videostatus.support.UpdateDialogBuilder;
import evrivex.particle.videostatus.support.model.AdPlacementMembers;
import evrivex.particle.videostatus.ui.view.DonutProgress;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Extends VirtualCamera and takes permission results from EasyPermissions and panel requests
 * through AccessoriMessage.PanelCallback; onCreate registers this activity with
 * AccessoriMessage.setListener.
 */
public class UnityPlayerChild extends VirtualCamera implements
        EasyPermissions.PermissionCallbacks, AccessoriMessage.PanelCallback {
    
    /**
     * Static package list indexed by the EXTRA_INDEX of download broadcasts. The download handlers
     * index it without a null or range check, so it must hold that index when a broadcast arrives.
     * onDownloadComplete removes the finished entry, so every later index then shifts down by one.
     */
    public static ArrayList<ParticlePkgBeans> packageBeans;
    /**
     * Catalogue that listParticlesInPackage scans for file names found in an unpacked folder; it
     * must be non-null before any package finishes unzipping, since the scan reads its size
     * directly.
     */
    public static ArrayList<SingleParticleBeans> particleBeans;
    /**
     * Particles ready on disk. listParticlesInPackage creates this list on first use and inserts
     * each newly unpacked package at the front, so the latest package lists first.
     */
    public static ArrayList<SingleParticleBeans> localParticleBeans;
    
    RecyclerView packageList, particleList;
    TextView loadingView;
    CategoryAdapter packageAdapter;
    ParticleAdapter particleAdapter;
    /**
     * videoPath holds the last exported file until the interstitial flow broadcasts it.
     * downloadTag is the text that openPanel removes from Panel_Task names before it logs
     * analytics events.
     */
    String videoPath, downloadTag = "OPEN";
    
    /**
     * The download handlers subtract listLayoutManager.findFirstVisibleItemPosition() from a
     * package index to reach the row on screen, and they dereference it without a check.
     */
    LinearLayoutManager listLayoutManager;
    GridLayoutManager gridLayoutManager;
    /**
     * Export progress dialog. Every method here that uses it checks for null first, so progress
     * messages that arrive while it is unset are dropped without error.
     */
    public AlertDialog progressDialog;
    AlertDialog supportDialog;
    
    /**
     * One flag shared by all package rows: after one completion it blocks any further completion
     * broadcast until some download starts again.
     */
    public boolean isDownloadComplete = false;
    /**
     * Logo overlay: shown in onCreate, then shown again and hidden by refreshPreview and by
     * onResume.
     */
    public evrivex.particle.videostatus.overlay2.LogoBlinkOverlay particleController;
    public evrivex.particle.videostatus.overlay2.MusicResetOverlay overlayController;
    LocalBroadcastManager localBroadcastManager;
    /**
     * Registered with localBroadcastManager in setupClickListeners and unregistered in onDestroy;
     * the two calls must stay paired.
     */
    private BroadcastReceiver downloadReceiver;
    
    /**
     * Each panel below is built in onCreate, opened by openPanel and closed by closePanel;
     * onDestroy tells every panel except particlePanel to stop listening.
     */
    ParticlePagerPanel particlePanel;
    OverlayPanel overlayPanel;
    evrivex.particle.videostatus.download2.FlowPanel particleFlowPanel;
    evrivex.particle.videostatus.visualizer.VisualizerPanel visualizerPanel;
    evrivex.particle.videostatus.fonts.FontPanel fontPanel;
    evrivex.particle.videostatus.sticker.ImageStickerPanel staticStickerPanel;
    evrivex.particle.videostatus.sticker.LiveStickerPanel liveStickerPanel;
    evrivex.particle.videostatus.transaction.TransactionPanel transactionPanel;
    evrivex.particle.videostatus.editorLyric.LyricPanel lyricPanel;

    /**
     * Created only by startExportTask, which runs only when ads are enabled, so getAdManager
     * returns null otherwise.
     */
    evrivex.particle.videostatus.ads.AdManager adManager;
    
    /**
     * Read by checkStoragePermission; requestStoragePermission builds its own array holding the
     * same two permissions.
     */
    private static final String[] storagePermissions;

    static {
        // Runs once when the class is initialised, before any instance exists; if the library
        // cannot be found, System.loadLibrary throws UnsatisfiedLinkError and the class fails to
        // initialise.
        System.loadLibrary("NatRecapture");
        storagePermissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
    
    private AdView mAdView;
    private FrameLayout adContainer;
    /**
     * loadRewardedAd starts a request only while this is null; getRewardedAd hands out the current
     * value, which is null until a load succeeds.
     */
    private RewardedAd mRewardedAd;
    /**
     * Set in onCreate; getInstance returns it, or null before the first onCreate.
     */
    private static UnityPlayerChild instance;
    /**
     * True from onCreate until finish or onDestroy sets it false.
     */
    public static boolean isActive = false;
    boolean isFirstResume = false;
    /**
     * True between a rewarded request and its load or failure callback; isRewardedLoading()
     * exposes it.
     */
    private boolean isRewardedLoading = false;
    /**
     * Both start at -1. The ad setup sets them to 1 when a placement applies; onVideoCreated shows
     * the interstitial only when interstitialShown is 1, and openPanel shows the lyric ad only
     * when lyricInterstitialShown is 1.
     */
    public int interstitialShown=-1,lyricInterstitialShown=-1;
    private FirebaseAnalytics analytics;
    /**
     * finish calls onRelease on each registered listener, in the order the listeners were added.
     */
    public interface ReleaseListener {
        void onRelease();
    }

    /**
     * The load is posted to the container so that it runs after the layout pass, when
     * adContainer.getWidth() in buildBannerAdSize can already be non-zero.
     */
    private void initBannerAd(){

        adContainer = findViewById(R.id.ad_view_container);
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });

    }

    /**
     * Loads an ad and stores it in interstitialAd. The callback
     * that sends videoPath also starts the next load.
     */
    private void loadInterstitialAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(UnityPlayerChild.this, getResources().getString(R.string.interstitial_ad_unit_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd loadedAd) {
                        // Stored so that onVideoCreated can show it; the callback set below ties
                        // what happens to the ad to when videoPath is delivered.
                        interstitialAd = loadedAd;
                        LogUtil.logInfo("ADAD","onAdLoaded");
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                // A failed show still sends the path, so the export result is not
                                // held back by the ad.
                                BroadcastSender.sendPath(UnityPlayerChild.this, videoPath);
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                // Cleared as soon as the ad is shown, so that onVideoCreated
                                // cannot show the same ad again; a new ad is loaded only when this
                                // one is dismissed.
                                interstitialAd = null;
                                LogUtil.logDebug("TAG", "The ad was shown.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                LogUtil.logDebug("TAG", "The ad was dismissed.");
                                BroadcastSender.sendPath(UnityPlayerChild.this, videoPath);

                                // Preload the next interstitial
                                loadInterstitialAd();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        LogUtil.logInfo("ADAD",loadAdError.getMessage());
                        // With no ad held, onVideoCreated sends the path at once.
                        interstitialAd = null;
                    }
                });
    }

    /**
     * Only loads the lyric-open interstitial into lyricInterstitialAd; openPanel shows it when the
     * lyric panel opens. Dismissing the ad loads the next one, while a failed show only calls
     * super and keeps the current ad.
     */
    private void showLyricInterstitialAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(UnityPlayerChild.this, getResources().getString(R.string.lyric_open_interstitial_ad_unit_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd loadedAd) {
                        lyricInterstitialAd = loadedAd;
                        LogUtil.logInfo("ADAD","onAdLoaded");
                        lyricInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                // Cleared on show, so opening the lyric panel again before a
                                // reload only logs that no ad loaded.
                                lyricInterstitialAd = null;
                                LogUtil.logDebug("TAG", "The ad was shown.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                LogUtil.logDebug("TAG", "The ad was dismissed.");

                                // Preload the next interstitial
                                showLyricInterstitialAd();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        LogUtil.logInfo("ADAD",loadAdError.getMessage());
                        lyricInterstitialAd = null;
                    }
                });
    }

    private void startExportTask() {
        // Each call makes a new AdManager and starts what its loadAds returns. onConfigLoaded can
        // call this again after onCreate, in which case the newer manager replaces the field.
        adManager = new evrivex.particle.videostatus.ads.AdManager();
        adManager.loadAds(UnityPlayerChild.this).start();
    }

    private void loadRewardedAd(){
        // Does nothing while an ad is held, so repeated calls do not stack requests.
        if (mRewardedAd == null) {
            isRewardedLoading =true;
            AdRequest adRequest = new AdRequest.Builder().build();

            RewardedAd.load(this, getResources().getString(R.string.rewarded_ad_unit_id),
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            LogUtil.logDebug("ColorSeekBar",loadAdError.getMessage());
                            // A failed load leaves the field null, so the next call to
                            // loadRewardedAd tries again.
                            mRewardedAd = null;
                            isRewardedLoading = false;
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                            mRewardedAd = rewardedAd;
                            LogUtil.logDebug("ColorSeekBar", "Ad was loaded.");
                            isRewardedLoading = false;
                        }
                    });
        }
    }

    /**
     * Hides the loading text, creates the adapter only once, and binds particleList to a
     * three-column vertical grid. listParticlesInPackage calls this only while particleAdapter is
     * null; after that it just notifies the adapter.
     */
    private void setupParticleGrid(){

        if (loadingView.getVisibility() == View.VISIBLE){
            loadingView.setVisibility(View.GONE);
        }
        if (particleAdapter == null)
            particleAdapter = new ParticleAdapter(this);

        gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        particleList.setLayoutManager(gridLayoutManager);
        particleList.setItemAnimator(new DefaultItemAnimator());
        particleList.setAdapter(particleAdapter);
    }

    /**
     * Sends the colour as #RRGGBB to the ReceiveColorCall method of the Unity object
     * Effect_Controller.
     */
    private void sendColorToUnity(int color) {
        String colorStr = colorToHex(color);
        UnityPlayer.UnitySendMessage("Effect_Controller","ReceiveColorCall",colorStr);
    }

    private String colorToHex(int color) {
        int red,green,blue;
        red = Color.red(color);
        green = Color.green(color);
        blue = Color.blue(color);
        // Each channel becomes two upper-case hex digits and alpha is left out, so red 255, green
        // 128, blue 0 gives #FF8000.
        return String.format(Locale.getDefault(),"#%02X%02X%02X",red,green,blue);
    }

    /**
     * Converts dp units to pixels using the system display density.
     * @param ta_px The size in dp units
     * @return res The size in px units
     */
    public static int dpToPx(int ta_px)
    {
        float res;

        // Uses the system-wide density, not this activity's resources. The cast truncates, so 10
        // dp at density 2.75 gives 27.5, which becomes 27.
        res = Resources.getSystem().getDisplayMetrics().density * ta_px;

        return (int) res;
    }

    private AdSize buildBannerAdSize(){

        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // The adaptive banner API takes its width in dp, so pixels are divided by density.
        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        if (adWidthPixels == 0) {// If the ad hasn't been laid out, default to the full screen width.
            adWidthPixels = outMetrics.widthPixels;
        }

        // The cast truncates, so a 1080 px container at density 2.625 gives 411.4, which becomes
        // 411 dp.
        int adWidth = (int) (adWidthPixels / density);

        // Get Adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    public static UnityPlayerChild getInstance(){
        return instance;
    }

    /**
     * A new export starts here, so the three export flags (audio ready, recording done, mix
     * running) are cleared; mergeAudioAndVideo and the audio callback set them again.
     */
    public void startVideoCapture() {
        broadcast.BroadcastUtils.reset();
    }

    /**
     * Called by the theme screens after a theme was sent to Unity: the logo overlay is shown again
     * over the reloading preview and left GONE 2 s later (as onResume does).
     */
    public void refreshPreview() {
        particleController.showOnPanelOpen();
        particleController.hide();
    }

    /**
     * The admin controls live in the Unity scene (admin_controlls_On); nothing here reads a flag.
     */
    public void enableAdminControls() {
    }

    private void loadBannerAd(){
        // Each call makes a fresh AdView and empties the container first, so the container holds
        // one banner; mAdView then points to the newest view, which is the one onPause, onResume
        // and onDestroy act on.
        mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));

        adContainer.removeAllViews();
        adContainer.addView(mAdView);

        // The size is worked out after addView, from the container's width at this moment.
        AdSize adSize = buildBannerAdSize();

        // Set the adaptive ad size on the ad view.
        mAdView.setAdSize(adSize);

        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();

        mAdView.loadAd(adRequest);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * Drops the text when the dialog is missing or hidden; the almost message in uiHandler passes
     * "Almost done..." here.
     */
    public void updateProgressPercent(String prgPer) {
        if (progressDialog == null || !progressDialog.isShowing())
            return;
        
        ((TextView) progressDialog.findViewById(R.id.tv_progress_per)).setText(prgPer);
    }
    
    /**
     * progress is a decimal string: "42.6" moves the bar to 43 and sets the text to "42.6%". Text
     * that is not a number is logged and leaves both unchanged, and any other failure is also only
     * logged.
     */
    public void updateProgressBar(String progress) {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                float prgValue = Float.parseFloat(progress);
                int prgValueInt = Math.round(prgValue);
                ((SeekBar) progressDialog.findViewById(R.id.sb_video_progress)).setProgress(prgValueInt);
                ((TextView) progressDialog.findViewById(R.id.tv_progress_per)).setText(progress + "%");
            }
            catch (NumberFormatException e) {
                LogUtil.logError("Err","NumberFormatException Msg = "+e);
            }
            catch (Exception e) {
               LogUtil.logError("Err","Exception Msg = "+e);
            }
        }
    }
    
    @Override
    public void finish() {

        // Listeners run before super.finish and are not removed. The list is static, so it keeps
        // them for any later instance too.
        isActive = false;

        if (releaseListeners != null) {
            for (int i = 0; i < releaseListeners.size(); ++i) {
                releaseListeners.get(i).onRelease();
            }
        }

        super.finish();
    }


    /**
     * Created on the first addReleaseListener call; it stays null, and finish skips it, until
     * then.
     */
    public static ArrayList<ReleaseListener> releaseListeners;

    /**
     * Duplicates are not checked, so a listener added twice is called twice.
     */
    public static void addReleaseListener(ReleaseListener listener) {
        if (releaseListeners == null) {
            releaseListeners = new ArrayList<ReleaseListener>();
        }

        releaseListeners.add(listener);
    }

    public void onUnityResumed() {

    }

    public void onUnityPaused() {

    }
    
    public void setupClickListeners(){
        
        // Registers a single local receiver for the download and refresh actions. It acts only on
        // intents whose target is TARGET_ALL or this class's full name.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.ACTION_DOWNLOAD_START);
        filter.addAction(BroadcastActions.ACTION_ITEM_REFRESH);
        filter.addAction(BroadcastActions.ACTION_DOWNLOAD_PROGRESS);
        filter.addAction(BroadcastActions.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(BroadcastActions.ACTION_DOWNLOAD_CANCEL);
        filter.addAction(BroadcastActions.ACTION_PANEL_REFRESH);
        downloadReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                LogUtil.logDebug("BBB","Received data : ");
                String action = intent.getAction();
                String target = intent.getStringExtra(BroadcastActions.EXTRA_TARGET);
                // EXTRA_TARGET must be present: without it target is null and the equals call
                // throws inside onReceive.
                if (target.equals(BroadcastActions.TARGET_ALL) || target.equals(UnityPlayerChild.class.getName())) {
                    if (action.equals(BroadcastActions.ACTION_DOWNLOAD_START)) {
                        // A missing index defaults to -1, and -1 cannot be used as an index into
                        // packageBeans, so senders must always include EXTRA_INDEX.
                        int index = intent.getIntExtra(BroadcastActions.EXTRA_INDEX, -1);
                        onDownloadStarted(index);
                    }
                    else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_PROGRESS)) {
                        // A missing progress extra arrives as -1; updateDownloadProgress ignores
                        // it unless the ring already shows less than that.
                        Integer progress = intent.getIntExtra(BroadcastActions.EXTRA_PROGRESS, -1);
                        int index = intent.getIntExtra(BroadcastActions.EXTRA_INDEX, -1);
                        updateDownloadProgress(index, progress);
                    }
                    else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_COMPLETE) && !isDownloadComplete) {
                        String fileName = intent.getStringExtra(BroadcastActions.EXTRA_FILE_NAME);
                        int pkgIndex = intent.getIntExtra(BroadcastActions.EXTRA_INDEX, -1);
                        onDownloadComplete(pkgIndex, fileName);

                    }
                    else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_CANCEL)) {
                        int index = intent.getIntExtra(BroadcastActions.EXTRA_INDEX, -1);
                        // A cancel puts the row back to its download button and deletes whatever
                        // file was saved so far.
                        showLayoutById(index);
                    }
                }
            }
        };
        localBroadcastManager.registerReceiver(downloadReceiver, filter);
    }
    
    public void startCountdown(int durationMs){
        // Ticks every 100 ms for durationMs and writes the remaining whole seconds into the
        // dialog's timer text.
        new DownloadCountdown(durationMs, 100).start();
    }

    class DownloadCountdown extends CountDownTimer {
        
        /**
         * Last computed remaining time in whole seconds.
         */
        long secondsLeft;
        
        public DownloadCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

            // Shows "0" at once, before the first tick, if the dialog is already visible.
            if (progressDialog != null && progressDialog.isShowing()){

                TextView secTextView = progressDialog.findViewById(R.id.tv_down_timer);
                secTextView.setText("0");
            }
        }
        
        @Override
        public void onTick(long leftMillis) {
            // Integer division truncates, so 2,950 ms left shows "2 Sec"; with 100 ms ticks the
            // same number appears about ten times in a row.
            secondsLeft = leftMillis/1000;

            if (progressDialog != null && progressDialog.isShowing()){

                TextView secTextView = progressDialog.findViewById(R.id.tv_down_timer);
                secTextView.setText(secondsLeft+" Sec");
            }
        }

        @Override
        public void onFinish() {

            if (progressDialog != null && progressDialog.isShowing()){

                TextView secTextView = progressDialog.findViewById(R.id.tv_down_timer);
                // Writes the final "0 Sec" only if the timer view exists in the dialog.
                if (secTextView!=null)
                secTextView.setText("0 Sec");
            }
        }
    }
    
    public evrivex.particle.videostatus.ads.AdManager getAdManager(){
        return adManager;
    }

    public RewardedAd getRewardedAd(){
        return mRewardedAd;
    }
    
    /**
     * Opens a flower-wheel picker that starts at white, with no alpha slider. OK passes the chosen
     * colour to sendColorToUnity; cancel and the live change listener only log or do nothing.
     */
    public void showColorPickerDialog() {
        
        ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(this, R.style.ColorAlertThemeJb);
        builder.setTitle("Select Colour");
        builder.initialColor(Color.WHITE);
        builder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
        builder.showAlphaSlider(false);
        builder.density(16);
        builder.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int selectedColor) {
                LogUtil.logDebug("ColorPicker","onColorChanged: 0x" + Integer.toHexString(selectedColor));
            }
        });
        builder.setOnColorSelectedListener(new OnColorSelectedListener() {
            @Override
            public void onColorSelected(int selectedColor) {
            
            }
        });
        builder.setPositiveButton("ok", new ColorPickerClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                sendColorToUnity(selectedColor);
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            
            }
        });
        
        AlertDialog ad = builder.build();
        
        // This removes the dim behind the dialog
        WindowManager.LayoutParams lp = ad.getWindow().getAttributes();
        lp.dimAmount = 0f;
        ad.getWindow().setAttributes(lp);
        
        // FLAG_BLUR_BEHIND is added on top of the zero dim, so the dialog sits over an undimmed
        // background.
        ad.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        
        
        ad.show();
        
        // AlertDialog buttons can be fetched only once the dialog has been shown, which is why the
        // button colours are set after show.
        final Button btn = ad.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setTextColor(ContextCompat.getColor(this, R.color.white));
        final Button btn2 = ad.getButton(AlertDialog.BUTTON_NEGATIVE);
        btn2.setTextColor(ContextCompat.getColor(this, R.color.white));
    }
    
    public boolean hasStoragePermission() {
        
        // Both the read and the write storage permission must be granted for this to return true.
        return checkStoragePermission();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // Called before super.onCreate, because a window feature can only be requested before any
        // content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LogUtil.logDebug("notif", "onCreate() called");
        // Set first, so code that calls getInstance during the panel setup below already sees this
        // activity.
        instance = this;
    
        isActive = true;
        analytics = FirebaseAnalytics.getInstance(UnityPlayerChild.this);

        // Initialize the Google Mobile Ads SDK
        MobileAds.initialize(this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                }
        );
        
        // Set so that the first onResume skips showing the logo again, since show() below has
        // already run.
        isFirstResume = true;
        // isFirstResume is set above, so the first onResume does not repeat this show and hide of
        // the logo.
        particleController = new evrivex.particle.videostatus.overlay2.LogoBlinkOverlay(this);
        particleController.show();
        particleController.showOnPanelOpen();
        
        
        overlayController = new evrivex.particle.videostatus.overlay2.MusicResetOverlay(this);
        overlayController.show();
        
        // Every panel is built before AccessoriMessage is pointed at this activity below, so no
        // panel request can reach a null panel through that route.
        particlePanel = new ParticlePagerPanel(this);
        particlePanel.initViews();
        
        overlayPanel = new OverlayPanel(this);
        overlayPanel.createView();
        
        particleFlowPanel = new evrivex.particle.videostatus.download2.FlowPanel(this);
        particleFlowPanel.createView();
        
        visualizerPanel = new evrivex.particle.videostatus.visualizer.VisualizerPanel(this);
        visualizerPanel.createView();

        fontPanel = new evrivex.particle.videostatus.fonts.FontPanel(this);
        fontPanel.inflatePanel();

        staticStickerPanel = new evrivex.particle.videostatus.sticker.ImageStickerPanel(this);
        staticStickerPanel.initViews();
        
        liveStickerPanel = new evrivex.particle.videostatus.sticker.LiveStickerPanel(this);
        liveStickerPanel.initViews();
        
        transactionPanel = new evrivex.particle.videostatus.transaction.TransactionPanel(this);
        transactionPanel.inflateView();

        lyricPanel = new evrivex.particle.videostatus.editorLyric.LyricPanel(this);
        lyricPanel.inflatePanel();

        // Ads start here only when the config is already initialized; onConfigLoaded runs the same
        // four steps when it is called with an enabled config.
        if (BroadcastActions.ADS_ENABLED) {
            if (AdConfig.initialized) {
                AdConfig adConfig = MyApplication.getInstance().getAdConfig();

                if (adConfig != null && adConfig.isEnabled()) {
                    initBannerAd();

                    loadWatermarkAds(adConfig);

                    loadVideoCreationAds(adConfig);

                    startExportTask();
                }
            }
        }

        
        // From here on, panel requests from AccessoriMessage reach openPanel and closePanel on
        // this activity.
        AccessoriMessage.setListener(UnityPlayerChild.this);
        
        // The only step here is loading the FFmpeg binary.
        initPanelManagers();
        
        // Creates uiHandler on the main thread; export messages cannot be posted to it before this
        // point.
        findButtons();
        
        setupClickListeners();
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before super.onDestroy. localBroadcastManager and every panel
        // are then used without null checks, so onCreate must have run to its end.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
        isActive = false;
        localBroadcastManager.unregisterReceiver(downloadReceiver);
        overlayPanel.stopListening();
        particleFlowPanel.unregisterReceiver();
        visualizerPanel.unregisterReceiver();
        fontPanel.unregisterReceiver();
        transactionPanel.unregisterReceiver();
        staticStickerPanel.unregisterReceiver();
        liveStickerPanel.unregisterReceiver();
        lyricPanel.unregisterReceiver();
    }
    
    @Override
    public boolean onGenericMotionEvent(MotionEvent motionEvent) {
        return super.onGenericMotionEvent(motionEvent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        return super.onKeyUp(keyCode, keyEvent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return the new intent; processIntent2 only logs
        // it.
        setIntent(intent);
        processIntent2(intent);
    }
    
    @Override
    protected void onPause() {
        // The banner is paused before the activity pauses and resumed after it resumes.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strings, int[] ints) {
        super.onRequestPermissionsResult(i, strings, ints);
        // Passes the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and reruns the methods annotated with the same request code.
        EasyPermissions.onRequestPermissionsResult(i, strings, ints, this);
    }

    @Override
    protected void onResume() {
        
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        // Asks again on every resume while access is missing, so a denial brings the request back
        // each time the user returns to this screen.
        if (!hasStoragePermission()) {
            requestStoragePermission();
        }
        // The logo is shown again (then hidden) only after the first resume and only once the
        // splash has closed.
        if (!isFirstResume && AndroidUnityBridge.splashClosed) {
            particleController.showOnPanelOpen();
            particleController.hide();
        }
        // Cleared after the first pass, so every later resume can take the branch above.
        isFirstResume = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }
    
    @Override
    public void onTrimMemory(int i) {
        super.onTrimMemory(i);
    }
    
    @Override
    public void onWindowFocusChanged(boolean b) {
        super.onWindowFocusChanged(b);
    }
    
    public boolean checkStoragePermission(){
        return EasyPermissions.hasPermissions(this, storagePermissions);
    }
    
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    
    }
    
    public void initPanelManagers() {
        FfmpegUtils.loadFfmpegBinary();
    }
    
    @AfterPermissionGranted(123)
    public void requestStoragePermission() {
        
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_sdcard), 123, perms);
        }
    }
    
    /**
     * Closes the particle panel on the UI thread and tells the Unity object commuBridge to run
     * closeAndyOpenMorePanels. The Unity message is sent from the calling thread without waiting
     * for the panel to close.
     */
    public void notifyParticleSelected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (particlePanel != null) {
                    particlePanel.closePanel();
                }
            }
        });
        UnityPlayer.UnitySendMessage("commuBridge", "closeAndyOpenMorePanels","");
    }
    
    public void showProgressDialog() {
        LogUtil.logDebug("SDSD","showDialog() called");
        // Shows an existing dialog only while it is hidden and resets its bar to 0.
        // createProgressDialog returns a dialog without storing it in progressDialog, so nothing
        // happens until the field is set.
        if (progressDialog != null && !progressDialog.isShowing()){
            progressDialog.show();
            ((SeekBar) progressDialog.findViewById(R.id.sb_video_progress)).setProgress(0);
        }
    }
    
    public void showSupportDialog(){
        UpdateDialogBuilder builder = new UpdateDialogBuilder(this);
        builder.prepare();

        builder.setListener(new UpdateDialogBuilder.UpdateListener() {
            @Override
            public void onDismissClick(View view) {
                if (supportDialog != null && supportDialog.isShowing())
                    supportDialog.dismiss();
            }

            @Override
            public void onUpdateClick(View view) {
                if (supportDialog != null && supportDialog.isShowing())
                    supportDialog.dismiss();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            }
        });
        supportDialog = builder.build();
        supportDialog.setCanceledOnTouchOutside(false);
        supportDialog.show();
    }

    /**
     * Checks two placements on their own: video creation done and editor lyric open. Each loads
     * its interstitial only if the placement is active, names a non-empty platform, the config's
     * platform list contains AdConfig.adProvider, and the named platform equals
     * AdConfig.adProvider. The flag is set to 1 before the load, so a later show attempt finds no
     * ad if loading has not finished and falls back to sending the path or logging.
     */
    private void loadVideoCreationAds(AdConfig adConfig) {
        AdPlacementMembers placementMembers = adConfig.getPlacement();

        if (adConfig.isEnabled()) {
            if (placementMembers != null) {
                if (placementMembers.isVideoCreationDoneAdvActive()) {
                    String adProvider = placementMembers.getVideoCreationDoneAdPlatform();

                    if (adProvider != null && !adProvider.isEmpty()) {
                        if (adConfig.getPlatforms().contains(AdConfig.adProvider)) {
                            if (adProvider.equals(AdConfig.adProvider)) {
                                interstitialShown=1;
                                loadInterstitialAd();
                            }
                        }
                    }
                }
            }
        }

        if (adConfig.isEnabled()) {
            if (placementMembers != null) {
                if (placementMembers.isEditorLyricOpenAdvActive()) {
                    String adProvider = placementMembers.getEditorLyricOpenAdPlatform();

                    if (adProvider != null && !adProvider.isEmpty()) {
                        if (adConfig.getPlatforms().contains(AdConfig.adProvider)) {
                            if (adProvider.equals(AdConfig.adProvider)) {
                                lyricInterstitialShown=1;
                                showLyricInterstitialAd();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True while a rewarded request is pending.
     */
    public boolean isRewardedLoading(){
        return isRewardedLoading;
    }

    /**
     * Runs the same checks for the watermark placement but loads a rewarded ad; it also sets
     * interstitialShown to 1, the same flag onVideoCreated reads.
     */
    public void loadWatermarkAds(AdConfig adConfig){
        AdPlacementMembers placementMembers = adConfig.getPlacement();

        if (adConfig.isEnabled()) {
            if (placementMembers != null) {
                if (placementMembers.isWatermarkOptionActive()) {
                    String adProvider = placementMembers.getWatermarkAdPlatform();

                    if (adProvider != null && !adProvider.isEmpty()) {
                        if (adConfig.getPlatforms().contains(AdConfig.adProvider)) {
                            if (adProvider.equals(AdConfig.adProvider)) {
                                interstitialShown=1;
                                loadRewardedAd();
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Export progress commands arrive here as messages, each one chosen by which bundle key is
     * set; the keys are the string fields on the next line.
     */
    public Handler uiHandler;
    public String keyShow="show", keyTime="time", keyGone="gone",keyProgress="prg",keyAlmost="almost";
    public void findButtons() {
        // A Handler made without a Looper binds to the thread that creates it, here the main
        // thread inside onCreate, so handleMessage can safely change the dialog.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LogUtil.logError("MMM","handleMessage() called");
                Bundle bundle = msg.getData();
                String str_show = bundle.getString(keyShow);
                String str_prg = bundle.getString(keyProgress);

                String str_gone = bundle.getString(keyGone);
                int int_time = bundle.getInt(keyTime);
                LogUtil.logDebug("MMM","string_s = "+str_show);
                LogUtil.logDebug("MMM","string_p = "+str_prg);
                LogUtil.logDebug("MMM","string_g = "+str_gone);
                LogUtil.logDebug("MMM","int_time = "+int_time);
                // Keys are tested in the order show, time, progress, almost, gone, and only the
                // first match runs, so a bundle holding both show and prg only shows the dialog. A
                // time of 0 counts as absent.
                if (bundle.getString(keyShow) != null){
                    //  Make visible
                    showProgressDialog();
                }
                else if (bundle.getInt(keyTime) != 0){
                    //  Start countdown
                    startCountdown(bundle.getInt(keyTime));
                }
                else if (bundle.getString(keyProgress) != null){
                    //  Update progress bar
                    updateProgressBar(bundle.getString(keyProgress));
                }
                else if (bundle.getString(keyAlmost) != null){
                    //  Update progress text
                    updateProgressPercent("Almost done...");
                }
                else if (bundle.getString(keyGone) != null){
                    //  Make invisible
                    detachPlayerFromParent();
                }
                super.handleMessage(msg);
            }
        };
    }
    
    /**
     * Despite its name, only dismisses the progress dialog when it is showing; the gone message
     * calls it.
     */
    public void detachPlayerFromParent(){
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Runs the same ad setup as the enabled branch in onCreate, without checking
     * AdConfig.initialized.
     */
    @Override
    public void onConfigLoaded(AdConfig adConfig) {
        if (BroadcastActions.ADS_ENABLED) {
            if (adConfig != null && adConfig.isEnabled()) {
                initBannerAd();

                loadWatermarkAds(adConfig);

                loadVideoCreationAds(adConfig);

                startExportTask();
            }
        }
    }

    /**
     * Unzips a downloaded package off the main thread while loadingView is shown, then lists its
     * particles on the main thread.
     */
    private class PackUnzipTask extends AsyncTask<Void, Void, Void>{

        String outputPath;

        public PackUnzipTask(int pkgIndex,String path){
            this.outputPath = path;
        }
        @Override
        protected Void doInBackground(Void... voids) {
            File file = new File(outputPath);
            String folderPath = file.getParent();
            String fileName = file.getName();
            // Output goes next to the zip: its parent folder plus a separator.
            String destPath = folderPath+ File.separator;

            LogUtil.logDebug("PLPL","InFilePath = "+outputPath);
            LogUtil.logDebug("PLPL","DestFileParentDir = "+destPath);

            fileName = new File(outputPath).getName();

            // Removes the extension from the name, so pack.zip gives the folder name pack; a name
            // with no dot makes lastIndexOf return -1 and substring throw.
            String outputFName = fileName.substring(0,fileName.lastIndexOf("."));

            unpackZip(destPath,fileName,outputFName);

            return null;
        }

        @Override
        protected void onPreExecute() {
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Removes the extension from the full path, so /d/pack.zip is listed as /d/pack, the
            // folder unpackZip built from the same name.
            String fileName = outputPath.substring(0,outputPath.lastIndexOf("."));
            listParticlesInPackage(fileName);
            loadingView.setVisibility(View.GONE);
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }
    
    public void listParticlesInPackage(String outputFileName) {
        LogUtil.logDebug("LLL", "listAllParticleInPkg() called");
        
        String RarFolderPath = outputFileName;
        LogUtil.logDebug("LLL", "RarFolderPath = " + RarFolderPath);
        
        ArrayList<String> fileNameList2 = new ArrayList<>();
        File packageDir = new File(RarFolderPath);
        
        // listFiles gives null for a missing directory, which is then taken as empty.
        File[] fileListBody = packageDir.listFiles();
        if (fileListBody == null)
            fileListBody = new File[0];
        
        for (int i = 0; i < fileListBody.length; i++) {
            fileNameList2.add(fileListBody[i].getName());
        }
        
        String fName = new String();
        String fileType = new String();
        String fileTypeWithoutDot = new String();
        
        ArrayList<SingleParticleBeans> tempList = new ArrayList<>();
        
        // Matches by exact file name. Each catalogue bean whose name is in the folder gets that
        // file's absolute path written into it directly and is then collected.
        for (int i = 0; i < particleBeans.size(); i++) {
            int findInd1 = fileNameList2.indexOf(particleBeans.get(i).getPart_file_name());
            if (findInd1 != -1) {
                SingleParticleBeans singleParticleBeans = particleBeans.get(i);
                // The name list was filled from fileListBody in the same order, so the index found
                // in one also picks the same file in the other.
                singleParticleBeans.setParticleFilePath(fileListBody[findInd1].getAbsolutePath());

                tempList.add(singleParticleBeans);
            }
        }
        
        if (localParticleBeans == null)
            localParticleBeans = new ArrayList<>();

        // Inserting at 0 keeps catalogue order inside the package and puts the package ahead of
        // earlier ones; a package unpacked twice adds its beans twice.
        localParticleBeans.addAll(0,tempList);

        if (particleAdapter != null)
            particleAdapter.notifyDataSetChanged();
        else
            setupParticleGrid();
    }

    @Override
    public void openPanel(AccessoriMessage.Panel_Task panel) {
        if (panel != null && !panel.name().isEmpty()) {
            // Analytics event names drop downloadTag: OPEN_PARTICLE_PANEL becomes
            // "_PARTICLE_PANEL", logged as "PLS_ITM_PARTICLE_PANEL".
            String screenName = panel.name().replace(downloadTag, "");
            analytics.logEvent("PLS_ITM" + screenName, null);
        }
        switch (panel) {
            case OPEN_PARTICLE_PANEL:
                if (particlePanel != null)
                    particlePanel.openPanel();
                break;
    
            case OPEN_OVERLAY_PANEL:
                if (overlayPanel != null)
                    overlayPanel.openPanel();
                break;
    
            case OPEN_PARTICLE_FLOW_PANEL:
                if (particleFlowPanel != null)
                    particleFlowPanel.openPanel();
                break;
    
            case OPEN_VISULIZER_PANEL:
                if (visualizerPanel != null)
                    visualizerPanel.openPanel();
                break;

            case OPEN_FONT_PANEL:
                if (fontPanel != null)
                    fontPanel.openPanel();

                break;

            case OPEN_STICKER_PANEL_STATIC:
                if (staticStickerPanel != null)
                    staticStickerPanel.openPanel();

                break;

            case OPEN_STICKER_PANEL_LIVE:
                if (liveStickerPanel != null)
                    liveStickerPanel.openPanel();

                break;
            case OPEN_TRANSACTION_PANEL:
                if (transactionPanel != null)
                    transactionPanel.openPanel();
                break;

                case OPEN_LYRIC_PANEL:
                if (lyricPanel != null) {
                    lyricPanel.openPanel();
                    // The lyric ad is considered only when the lyric panel exists and its
                    // placement flag is 1; without a loaded ad the panel still opens and a log
                    // line is written.
                    if (lyricInterstitialShown==1){
                        if (lyricInterstitialAd!=null) {
                            // show is posted to the UI thread, since openPanel may be called from
                            // another thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    lyricInterstitialAd.show(UnityPlayerChild.this);
                                }
                            });
                        }else {
                            LogUtil.logDebug("ADAD","Ad did not load");
                        }
                    }
                }
                break;
        }
    }

    InterstitialAd interstitialAd;
    InterstitialAd lyricInterstitialAd;
    /**
     * Ten tips; createProgressDialog picks one at random for each new progress dialog.
     */
    String[] tipMessageList = {
            "Use \"Motion\" tool for move your photo.",
            "Click on \"Lyrics\" in editor for animated lyrics.",
            "Use \"Auto\" color option for gradient color effect.",
            "Try \"Auto\" color in Text, Particle, Overlay, Visualizer.",
            "Click on (+) button to download new assets.",
            "Use video to mp3 convertor to save your favorite music.",
            "You can remove video watermark from export dialog.",
            "Customize particle using particle settings.",
            "Use \"Text Style\" tool for stylish text.",
            "Use \"Transition\" tool for multiple photo slideshow."
    };

    /**
     * Handles a cancel: clears the bean's downloading flag, deletes the partial file at the
     * download folder plus package_file, and puts the row back to its download button.
     */
    public void showLayoutById(int index){
        packageBeans.get(index).setIsDownloading(false);

        String fileName = packageBeans.get(index).getPackage_file();
        String fullPath = StoragePaths.getDownloadDir()+ File.separator+fileName;

        File downFile = new File(fullPath);
        if (downFile.exists()) {
            downFile.delete();
        }

        // The adapter index minus the first visible position gives the child slot: with position 3
        // first on screen, index 5 maps to child 2. A row off screen gives null, and then only the
        // bean and the file are changed.
        View view = packageList.getChildAt(index - listLayoutManager.findFirstVisibleItemPosition());
        if (view != null) {
            View dwnBtn = view.findViewById(R.id.iv_row_download);
            dwnBtn.setVisibility(View.VISIBLE);
            View prgView = view.findViewById(R.id.dp_pkg_progress);
            prgView.setVisibility(View.GONE);
            View cancelView = view.findViewById(R.id.iv_row_cancle);
            cancelView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the row's download button and shows the progress ring and the cancel button, as long
     * as the row is on screen.
     */
    public void updateDownloadProgress(int index, int progress){
        LogUtil.logDebug("BBB","updateProgress() called");
        LogUtil.logDebug("BBB","Progress = "+progress);

        View view = packageList.getChildAt(index - listLayoutManager.findFirstVisibleItemPosition());
        if (view != null){
            View dwnBtn = view.findViewById(R.id.iv_row_download);
            dwnBtn.setVisibility(View.GONE);
            DonutProgress donutProgress = ((DonutProgress)view.findViewById(R.id.dp_pkg_progress));
            donutProgress.setVisibility(View.VISIBLE);
            // The ring only moves forward, so a late broadcast with a smaller value does not move
            // it back.
            if (progress > donutProgress.getProgress())
                donutProgress.setProgress(progress);

            View cancelView = view.findViewById(R.id.iv_row_cancle);
            cancelView.setVisibility(View.VISIBLE);
        }
    }

    public void onVideoCreated(String filePath) {
        // The path is stored before the ad is shown, so that the dismissal callback in
        // loadInterstitialAd can send it.
        videoPath = filePath;

        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // With the flag at 1 and an ad loaded, the ad callback sends the path
                        // later; in every other case it is sent here at once.
                        if (interstitialShown==1) {
                            if (interstitialAd != null) {
                                interstitialAd.show(UnityPlayerChild.this);
                            }else {
                                LogUtil.logDebug("ADAD","Ad did not load");
                                BroadcastSender.sendPath(UnityPlayerChild.this, videoPath);
                            }
                        }else {
                            LogUtil.logDebug("ADAD","Ad did not load");
                            BroadcastSender.sendPath(UnityPlayerChild.this, videoPath);
                        }

                        // Logged on every path, whether or not an ad is shown.
                        analytics.logEvent("Video_Created", null);
                    }
                });
    }

    public void onDownloadStarted(int index) {
        // Clearing the shared flag lets the next completion broadcast through.
        isDownloadComplete = false;
        packageBeans.get(index).setIsDownloading(true);
        View view = packageList.getChildAt(index - listLayoutManager.findFirstVisibleItemPosition());
        if (view != null) {
            View dwnBtn = view.findViewById(R.id.iv_row_download);
            dwnBtn.setVisibility(View.GONE);
            View prgView = view.findViewById(R.id.dp_pkg_progress);
            prgView.setVisibility(View.VISIBLE);
            View cancelView = view.findViewById(R.id.iv_row_cancle);
            cancelView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void closePanel(String panelName) {
        // Maps a ClosingPanel name to its panel; StickerPanel closes both sticker panels, the
        // overlay and lyric panels use hidePanel, and a name that matches nothing does nothing.
        if (AccessoriMessage.ClosingPanel.ParticlePanel.toString().equals(panelName)){
            if (particlePanel!=null)
                particlePanel.closePanel();
        }
        else if(AccessoriMessage.ClosingPanel.OverlayPanel.toString().equals(panelName)){
            if (overlayPanel!=null)
                overlayPanel.hidePanel();
        }
        else if(AccessoriMessage.ClosingPanel.ParticleFlowPanel.toString().equals(panelName)){
            if (particleFlowPanel!=null)
                particleFlowPanel.closePanel();
        }
        else if(AccessoriMessage.ClosingPanel.VisulizerPanel.toString().equals(panelName)){
            if (visualizerPanel!=null)
                visualizerPanel.closePanel();
        }
        else if(AccessoriMessage.ClosingPanel.TextStylePanel.toString().equals(panelName)){
            if (fontPanel!=null)
                fontPanel.closePanel();
        }
        else if(AccessoriMessage.ClosingPanel.StickerPanel.toString().equals(panelName)){
            if (staticStickerPanel!=null)
                staticStickerPanel.closePanel();

            if (liveStickerPanel!=null)
                liveStickerPanel.closePanel();
        }
        else if(AccessoriMessage.ClosingPanel.TransactionPanel.toString().equals(panelName)){
            if (transactionPanel!=null)
                transactionPanel.closePanel();
        }
        else if(AccessoriMessage.ClosingPanel.LyricPanel.toString().equals(panelName)){
            if (lyricPanel!=null)
                lyricPanel.hidePanel();
        }
    }

    private void processIntent2(Intent intent) {
        LogUtil.logDebug("notif", "processIntent() called");
        
    }
    
    /**
     * isAuto and isChange are passed back to Unity unchanged. isCustom adds a Remove button and
     * changes the title.
     */
    public void showColorPicker(String isAuto, int isChange,boolean isCustom,String choosenHex1) {

        int colorValue;

        // The picker starts at choosenHex1, or at white when it is null or Color.parseColor
        // rejects it.
        if(choosenHex1 != null){
            try {
                colorValue = Color.parseColor(choosenHex1);
            }catch (Exception ex){
                LogUtil.logError("ColorErr","Message = "+ex.getMessage());
                colorValue = Color.WHITE;
            }
        }
        else{
            colorValue = Color.WHITE;
        }

        String dialogTitle;

        if (isCustom){
            dialogTitle = "Change or Remove Colour";
        }
        else {
            dialogTitle = "Select Colour";
        }

        ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(this, R.style.ColorAlertThemeJb);
        builder.setTitle(dialogTitle);
        builder.initialColor(colorValue);
        builder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
        builder.showAlphaSlider(false);
        builder.density(16);
        builder.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int selectedColor) {
                LogUtil.logDebug("ColorPicker","onColorChanged: 0x" + Integer.toHexString(selectedColor));
            }
        });
        builder.setOnColorSelectedListener(new OnColorSelectedListener() {
            @Override
            public void onColorSelected(int selectedColor) {

            }
        });
        builder.setPositiveButton("ok", new ColorPickerClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                String choosenHex = colorToHex(selectedColor);
                // Two message shapes go to Effect_Controller. When isCustom is false and isChange
                // is -1, the plus-button call gets isAuto?hex, e.g. "x?#FF8000"; otherwise the
                // colour-button call gets isAuto?isChange?hex, e.g. "x?2?#FF8000".
                if (!isCustom && isChange == -1) {
                    String str = isAuto + "?" + choosenHex;
                    LogUtil.logDebug("CMCM","Effect_Controller,AutoColorAndyPlusBtnReceiveCall,"+str);
                    UnityPlayer.UnitySendMessage("Effect_Controller", "AutoColorAndyPlusBtnReceiveCall", str);
                }
                else {
                    String str = isAuto + "?" + isChange + "?" + choosenHex;
                    LogUtil.logDebug("CMCM","Effect_Controller,AutoColorAndyColorBtnReceiveCall,"+str);
                    UnityPlayer.UnitySendMessage("Effect_Controller", "AutoColorAndyColorBtnReceiveCall", str);
                }
            }
        });
        // Cancel is the neutral button here, because the negative slot is kept for Remove.
        builder.setNeutralButton("cancle", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        if (isCustom){
            builder.setNegativeButton("Remove", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    LogUtil.logDebug("CMCM","Effect_Controller,AutoColorAndyColorBtnReceiveCall,"+isAuto+"?"+isChange+"?remove");
                    // Remove sends the colour-button message with the word remove in place of the
                    // hex value, e.g. "x?2?remove".
                    UnityPlayer.UnitySendMessage("Effect_Controller", "AutoColorAndyColorBtnReceiveCall",
                            isAuto+"?"+isChange+"?remove");
                }
            });
        }

        AlertDialog ad = builder.build();

        // This removes the dim behind the dialog
        WindowManager.LayoutParams lp = ad.getWindow().getAttributes();
        lp.dimAmount = 0f;
        ad.getWindow().setAttributes(lp);

        ad.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);


        ad.show();

        final Button btn = ad.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setTextColor(ContextCompat.getColor(this, R.color.white));
        final Button btn2 = ad.getButton(AlertDialog.BUTTON_NEGATIVE);
        btn2.setTextColor(ContextCompat.getColor(this, R.color.white));
    }
    

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        LogUtil.logDebug("PER","onPermissionsDenied:" + requestCode + ":" + perms.size());
        
        // Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder settingsBuilder = new AppSettingsDialog.Builder(this);
            settingsBuilder.setThemeResId(R.style.AppAlertTheme);
            settingsBuilder.build().show();
        }
    }
    
    public AlertDialog createProgressDialog(String message, boolean cancalable) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this,R.style.MyDialogTheme);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.layout_video_prg_dialog, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(cancalable);

        // Pick a random tip to show while the video is being made
        int totalMessage = tipMessageList.length-1;
        // nextInt(length) gives a value from 0 to length - 1, so with ten tips the position is 0
        // through 9.
        int tipPosition = new Random().nextInt((totalMessage - 0) + 1) + 0;

        if (tipPosition<0)
            tipPosition=0;
        if (tipPosition>tipMessageList.length)
            tipPosition=tipMessageList.length -1;
        String randomStr = tipMessageList[tipPosition];

        TextView tipMsg = dialogView.findViewById(R.id.tv_tips_data);
        tipMsg.setText(randomStr);

        SeekBar seekBar = dialogView.findViewById(R.id.sb_video_progress);
        seekBar.setProgress(0);
        // Consumes every touch so the user cannot drag the bar; only updateProgressBar and
        // showProgressDialog move it.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.video_making_prg_bg)));

        return alertDialog;
    }
    
    public void onDownloadComplete(int pkgIndex,String path) {
        // While this flag is true, the receiver ignores ACTION_DOWNLOAD_COMPLETE; the next start
        // clears it.
        isDownloadComplete = true;
        LogUtil.logDebug("QQQ", "downloadComplete() called MulticatAct");
        packageBeans.get(pkgIndex).setIsDownloading(false);

        View view = packageList.getChildAt(pkgIndex - listLayoutManager.findFirstVisibleItemPosition());
        if (view != null){
            View dwnBtn = view.findViewById(R.id.iv_row_download);
            dwnBtn.setVisibility(View.GONE);
            View prgView = view.findViewById(R.id.dp_pkg_progress);
            prgView.setVisibility(View.GONE);
            View cancelView = view.findViewById(R.id.iv_row_cancle);
            cancelView.setVisibility(View.GONE);
        }
        // Removing the bean shifts every later package down by one index, so a broadcast still
        // carrying an older index now refers to the package after it.
        packageBeans.remove(pkgIndex);
        packageAdapter.notifyDataSetChanged();

        // path is the downloaded zip file; the task unpacks it and then lists its particles.
        new PackUnzipTask(pkgIndex,path).execute();

    }

    /**
     * Extracts path+zipname into path+dirName and returns false on any IOException. The first path
     * segment of each entry is swapped for dirName, so "stars/a.png" and a top-level "a.png" both
     * go to dirName/a.png, and "stars/sub/b.png" goes to dirName/sub/b.png.
     */
    private boolean unpackZip(String path, String zipname, String dirName)
    {
        LogUtil.logDebug("UnPack","unpackZipTo() called");

        LogUtil.logDebug("UnPack","path = "+path);
        LogUtil.logDebug("UnPack","zipname = "+zipname);


        InputStream is;
        ZipInputStream zis = null;
        try
        {
            String filename,zipDirname,zipFileElement;

            FileInputStream fis =
                    new FileInputStream(path+zipname);
            is = new BufferedInputStream(fis);
            zis = new ZipInputStream(is);
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;

            int DirCount = 0;


            while ((ze = zis.getNextEntry()) != null)
            {
                filename = ze.getName();
                LogUtil.logDebug("ZPZP","Org filename = "+filename);

                if (filename.contains("/")){

                    String oldDirName = filename.substring(0,filename.indexOf("/"));
                    String zipOldDirname = zipname.substring(0,zipname.indexOf("."));
                    LogUtil.logDebug("ZPZP","To find in filename = "+oldDirName);
                    LogUtil.logDebug("ZPZP","To be find filename = "+zipOldDirname);
                    zipFileElement = dirName+filename.substring(filename.indexOf("/"));
                }

                else{
                    zipDirname = dirName;
                    zipFileElement = zipDirname+"/"+filename;
                }


                File outFile = new File(path+zipFileElement);
                // Each output path must stay inside path+dirName once made canonical. An entry
                // like "x/../../f" resolves outside that folder, which stops the whole extraction
                // with an IOException and makes the method return false; files already written are
                // left in place.
                if (!isWithinDirectory(new File(path+dirName), outFile)) {
                    throw new IOException("Entry is outside of the target dir: " + filename);
                }

                // Need to create directories if not exists, or
                // it will generate an Exception...
                if (ze.isDirectory()) {
                    LogUtil.logDebug("ZPZP","zipname = "+zipname);
                    LogUtil.logDebug("ZPZP","zipDirname = "+zipFileElement);
                    LogUtil.logDebug("ZPZP","DirCount = "+DirCount);

                    File fmd = outFile;
                    fmd.mkdirs();
                    DirCount++;
                    continue;
                }


                // If no directory entry has come first, the target folder is created before the
                // first file, since FileOutputStream does not create missing parent folders.
                if (DirCount == 0){
                    File zipFormedDir = new File(path+dirName);
                    zipFormedDir.mkdirs();
                    DirCount++;
                }
                LogUtil.logDebug("ZPZP","zipFileElement = "+zipFileElement);

                FileOutputStream fout = new FileOutputStream(outFile);

                try {
                    // Copies in 1 KB chunks; the finally block closes the output file even when a
                    // read fails.
                    while ((count = zis.read(buffer)) != -1)
                    {
                        fout.write(buffer, 0, count);
                    }
                } finally {
                    fout.close();
                }
                zis.closeEntry();
            }

            zis.close();
            return true;
        }
        catch(IOException e)
        {
            e.printStackTrace();
            LogUtil.logError("UnPack","Err: "+e.getMessage());
            LogUtil.logError("UnPack","Cause: "+e.getCause());
            return false;
        }
        finally
        {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The separator suffix stops a base of
     * /d/pack from also matching /d/pack2.
     */
    private static boolean isWithinDirectory(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }
    
    public void onParticleClicked(SingleParticleBeans singleParticleBeans) {
        String min_sdk = "1.9";
        
        // Compares 1.9 with the particle's app_version_name as floats: a version above it, such as
        // 2.0, opens the support dialog instead of selecting the particle, and a version that is
        // not a number throws NumberFormatException.
        if (Float.parseFloat(min_sdk) < Float.parseFloat(singleParticleBeans.getApp_version_name())){
            showSupportDialog();
        }

        else {
            // The message to commuBridge.SelectParticle is the file path, three zero fields,
            // "single", then 1 or -1 for whether the colour can be edited, all joined by ?, e.g.
            // /d/pack/a.png?0?0?0?single?1.
            String sendbackString = singleParticleBeans.getParticleFilePath()+"?0?0?0?single?"+
                    (singleParticleBeans.getCan_edit_color()?"1":"-1");

            LogUtil.logDebug("RRR","message = "+sendbackString);
            UnityPlayer.UnitySendMessage("commuBridge", "SelectParticle", sendbackString);
            
            // notifyParticleSelected posts to the UI thread again on its own and then sends a
            // second Unity message, to close the panels.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyParticleSelected();
                }
            });
        }
    }
}
