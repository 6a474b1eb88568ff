/*
 * Runs the music picker screen. A radio toggle swaps between an online list fragment and a local
 * list fragment in one container, and a bottom panel previews a chosen song with a shared
 * MediaPlayer before handing it to a trimming screen. Download updates for online tracks arrive as
 * local broadcasts. The receiver routes each one to a method that finds the matching row in a
 * ViewPager page fragment and switches that row's progress, cancel, download and "use" views.
 * Banner and native ads load only when the ad configuration lists the current provider, and a
 * static listener is told when native loading ends.
 */
package evrivex.particle.videostatus.musicselectior;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.broadcast.BroadcastActions;
import evrivex.particle.network.onlineAudio.MusicDataModel;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.support.AdConfig;
import evrivex.particle.videostatus.support.AdSettingsActivity;
import evrivex.particle.videostatus.support.NativeAdHolder;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.ui.ToolbarStyler;
import evrivex.particle.videostatus.ui.view.DonutProgress;
import evrivex.particle.videostatus.ui.view.MyDialogView;

/**
 * Acts as the completion listener for the preview player and as the seek listener for the panel's
 * progress bar, so both callbacks land on this single instance.
 */
public class AllMusicEntryActivity extends AdSettingsActivity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {


    RadioGroup toggleGroup;

    RelativeLayout rootLayout;
    LinearLayout adContainer;

    private OnlineMusicFragment onlineFragment;
    private MusicSelectFragment localFragment;

    /**
     * While true, the receiver ignores download-done broadcasts, so a finished row is not switched
     * to its ready state.
     */
    public boolean isBusy = false;

    LocalBroadcastManager broadcastManager;
    private BroadcastReceiver downloadReceiver;

    /**
     * The bottom panel currently added to rootLayout; it is replaced by a freshly inflated panel
     * on every showSongDialog call.
     */
    MyDialogView bottomPlayerView;
    /**
     * playerViews, mediaPlayer and playbackHelper are created lazily by showBottomPlayer and then
     * reused for every song previewed on this screen.
     */
    PlayerViews playerViews;
    MediaPlayer mediaPlayer;
    AudioTypeModifier playbackHelper;
    boolean isFromEditor = false;
    /**
     * Static and set in onCreate from whether the "isCreator" extra is present; while set, the
     * local tab refuses to open.
     */
    public static boolean isCreator = false;

    /**
     * Last progress percentage parsed from a progress broadcast.
     */
    int downloadProgress;

    /**
     * Built on the thread that constructs the activity, so progressUpdater's repeated posts run on
     * the main thread and may touch views.
     */
    Handler handler = new Handler();

    NetConstants netConfig;

    /**
     * Releases the player before the screen leaves. It resets first and then releases, and it
     * nulls the field so later null checks see no player; the try block keeps a player in an
     * unexpected state from stopping the rest of finish. It also clears isActive and tells any
     * registered finish listener to cancel its request.
     */
    @Override
    public void finish() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            Log.d("MediaPlayer Err", "e = " + e.getMessage());

        }
        isActive = false;
        if (finishCallback != null) {
            finishCallback.cancelRequest();
        }
        super.finish();
    }

    /**
     * Assigned in onCreate to the most recently created screen and returned by getInstance.
     */
    private static AllMusicEntryActivity instance;

    public static AllMusicEntryActivity getInstance() {
        return instance;
    }


    /**
     * Assigned inside NativeAdLoader.loadNativeAd; the load callbacks read it to ask whether the
     * batch is still loading.
     */
    AdLoader nativeAdLoader;
    /**
     * Filled by the native ad callback as each ad arrives; getNativeAds hands out this same list.
     */
    private List<NativeAdHolder> nativeAds = new ArrayList<>();


    private AdView bannerAdView;
    private FrameLayout adViewContainer;


    /**
     * Static, so these listeners are set by other classes and are not tied to the lifetime of one
     * instance.
     */
    public static OnFinishListener finishCallback;
    public static OnAdReadyListener adReadyListener;

    /**
     * True from onCreate until finish runs.
     */
    public static boolean isActive = false;

    private void initNetConfig() {
        netConfig = MyApplication.getNetConstants();
    }

    /**
     * The adaptive banner size depends on the container's width, so loading is deferred with post
     * until the container has been laid out.
     */
    private void postBannerAdLoad() {
        adViewContainer = (FrameLayout) findViewById(R.id.ad_view_container);

// Since we're loading the banner based on the adContainerView size, we need to wait until this
// view is laid out before we can get the width.
        adViewContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();

            }
        });
    }

    /**
     * Each call builds a new AdView and replaces whatever the container held, so calling again
     * after onConfigLoaded does not stack banners.
     */
    private void loadBannerAd() {
// Create a new ad view.
        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));

// Replace ad container with new ad view.
        adViewContainer.removeAllViews();
        adViewContainer.addView(bannerAdView);

// Start loading the ad in the background.
        AdSize adSize = getAdSize();
        bannerAdView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
    }


    /**
     * Converts the container width from pixels to dp for the anchored adaptive size. Example: a
     * 1080 px container at density 2.75 gives 392.7, truncated to 392 dp.
     */
    private AdSize getAdSize() {
// Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = adViewContainer.getWidth();

// If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * Order matters here: bindViews must run before setupToggleListener because the listener is
     * attached to toggleGroup, and registerDownloadReceiver sets the broadcastManager that
     * onDestroy later checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTransparentSystemBars(this);
        setContentView(R.layout.activity_allmusic_entry);

        isActive = true;

        // Called only for its side effect of initializing analytics; the returned instance is
        // discarded.
        FirebaseAnalytics.getInstance(this);

        // The completion callback is empty, so nothing on this screen waits for ad initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        instance = this;
        // Only whether these extras are present matters, not their values.
        isCreator = getIntent().hasExtra("isCreator");
        isFromEditor = getIntent().hasExtra("IsFromEditorUsrClc");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Music");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ToolbarStyler.applyStyle(toolbar, this);

        bindViews();
        initNetConfig();
        setupToggleListener();

        registerDownloadReceiver();

        // The fragments are created here only on a first start. After recreation the restored ones
        // are found by tag, and the show methods create any that are missing.
        if (savedInstanceState == null) {
            onlineFragment = new OnlineMusicFragment();
            localFragment = new MusicSelectFragment();
            showOnlineFragment();
        } else {
            onlineFragment = (OnlineMusicFragment) getSupportFragmentManager().findFragmentByTag("A");
            localFragment = (MusicSelectFragment) getSupportFragmentManager().findFragmentByTag("B");
        }


        // Requires both the global ads flag and an initialized config; onConfigLoaded repeats the
        // same provider check with the config passed to it.
        if (BroadcastActions.adsEnabled && AdConfig.initialized) {
            AdConfig adConfig = MyApplication.getInstance().getAdConfig();
            if (adConfig != null && adConfig.isEnabled()
                    && adConfig.getPlatforms().contains(AdConfig.adProvider)) {
                postBannerAdLoad();
                // Starts a separate thread whose run method builds and fires the native ad
                // request.
                new NativeAdLoader(this).start();
            }
        }

    }

    private void bindViews() {
        adContainer = (LinearLayout) findViewById(R.id.ll_ad_main);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_all_music_root);
        toggleGroup = (RadioGroup) findViewById(R.id.toggle);
    }

    /**
     * Static setter; the listener is invoked on the UI thread by NativeAdLoader.notifyAdReady.
     */
    public static void setAdReadyListener(OnAdReadyListener readyListener) {
        adReadyListener = readyListener;
    }


    /**
     * Static setter; finish calls cancelRequest on this listener.
     */
    public static void setFinishListener(OnFinishListener readyListener) {
        finishCallback = readyListener;
    }

    /**
     * Forwards the editor flag only when it is set, so the search screen sees the same extra this
     * screen received.
     */
    private void openSongSearch() {
        Intent searchIntent = new Intent(this, SongSearchActivity.class);
        if (isFromEditor) {
            searchIntent.putExtra("IsFromEditorUsrClc", isFromEditor);
        }
        startActivity(searchIntent);
    }

    /**
     * Choosing the local tab while isCreator is set shows a toast and returns without switching,
     * leaving the online fragment on screen.
     */
    private void setupToggleListener() {
        toggleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_local:
                        if (isCreator) {
                            Toast.makeText(AllMusicEntryActivity.this, "Just Online Music Allowed.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        showLocalFragment();
                        break;
                    case R.id.rb_online:
                        showOnlineFragment();
                        break;
                }
            }
        });
    }

    /**
     * Adds the online fragment under tag "A" the first time, and shows it after that. It also
     * creates the local fragment if needed and hides it once it is added. Both tags must match the
     * lookups in onCreate, or restored fragments would be added a second time. commit is
     * asynchronous, so isAdded stays false until the transaction runs.
     */
    protected void showOnlineFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (onlineFragment == null)
            onlineFragment = new OnlineMusicFragment();

        if (onlineFragment.isAdded()) {
            transaction.show(onlineFragment);
        } else {
            transaction.add(R.id.layout_main, onlineFragment, "A");
        }
        if (localFragment == null)
            localFragment = new MusicSelectFragment();

        if (localFragment.isAdded()) {
            transaction.hide(localFragment);
        }
        if (localFragment.isAdded()) {
            transaction.hide(localFragment);
        }
        transaction.commit();


    }

    /**
     * Mirror of showOnlineFragment: shows or adds the local fragment under tag "B" and hides the
     * online one if it was added.
     */
    protected void showLocalFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (localFragment == null)
            localFragment = new MusicSelectFragment();
        if (localFragment.isAdded()) {
            transaction.show(localFragment);
        } else {
            transaction.add(R.id.layout_main, localFragment, "B");
        }
        if (onlineFragment == null)
            onlineFragment = new OnlineMusicFragment();
        if (onlineFragment.isAdded()) {
            transaction.hide(onlineFragment);
        }

        transaction.commit();

    }

    /**
     * Returns the live list, so callers see ads appended after the call.
     */
    public List<NativeAdHolder> getNativeAds() {
        return nativeAds;
    }

    /**
     * Pauses rather than releases, so the same player can be reset for the next song. It cancels
     * the 100 ms update loop and removes the panel only while the panel is visible.
     */
    public void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.pause();
        handler.removeCallbacks(progressUpdater);
        if (bottomPlayerView != null && bottomPlayerView.getVisibility() == View.VISIBLE) {
            bottomPlayerView.dismiss();
            rootLayout.removeView(bottomPlayerView);
        }
    }

    /**
     * Schedules the first tick; progressUpdater reposts itself every 100 ms after that.
     */
    public void startProgressUpdates() {
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * Clears the shared AppState before the screen leaves, then finishes explicitly so the player
     * cleanup in finish runs.
     */
    @Override
    public void onBackPressed() {
        AppState.clearState();
        super.onBackPressed();
        finish();
    }

    /**
     * Applies only on API 21 and above. It makes the status and navigation bars transparent and
     * sets the gradient drawable as the window background so the gradient shows behind them.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setTransparentSystemBars(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            Drawable layers = activity.getResources().getDrawable(R.drawable.app_main_gradiant);
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(layers);
        }
    }

    /**
     * When a song ends, the loop is cancelled and the panel is removed, just as if the user had
     * closed it.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlayback();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_music, menu);
        return true;
    }

    /**
     * The banner is destroyed before super.onDestroy. The receiver is unregistered only when
     * registerDownloadReceiver has set broadcastManager. The player is released here only when it
     * is not playing.
     */
    @Override
    public void onDestroy() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        super.onDestroy();
        Log.d("LLL", "onDestroy() called");

        if (broadcastManager != null)
            broadcastManager.unregisterReceiver(downloadReceiver);

        if (mediaPlayer != null && !mediaPlayer.isPlaying())
            mediaPlayer.release();

    }

    /**
     * The search action opens the song search screen, and the toolbar home arrow goes through
     * onBackPressed so AppState is cleared as well.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_search_music:
                openSongSearch();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaving the foreground pauses the banner and calls stopPlayback, so the panel is gone when
     * the user returns.
     */
    @Override
    public void onPause() {
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        super.onPause();
        Log.d("LLL", "onPause() called");

        stopPlayback();
    }

    /**
     * mediaPlayer is created only after playerViews in showBottomPlayer, so playerViews is
     * non-null whenever this branch runs; the icon is reset to "play" for a paused player.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.d("LLL", "onResume() called");

        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            playerViews.playButton.setImageResource(R.drawable.ic_media_play);
        }

        if (bannerAdView != null) {
            bannerAdView.resume();
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Stops the update loop while the thumb is dragged so the timer does not move it under the
     * user's finger.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Turns the bar position, on the 0 to 100 scale set in showBottomPlayer, into milliseconds via
     * playbackHelper, seeks there, and restarts the loop.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
        int totalDuration = mediaPlayer.getDuration();
        int currentPosition =
                playbackHelper.scaleToMillis(seekBar.getProgress(), totalDuration);
        mediaPlayer.seekTo(currentPosition);
        startProgressUpdates();
    }

    /**
     * Each tick refreshes both time labels and sets the bar to playbackHelper's percentage of
     * position over duration, then reposts itself after 100 ms. If anything throws, such as calls
     * on a released or null player, the tick is not reposted, so the loop ends, the panel is
     * removed and the user is asked to reselect.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                long totalDuration = mediaPlayer.getDuration();
                long currentDuration = mediaPlayer.getCurrentPosition();

                playerViews.totalTimeView.setText("" + playbackHelper.formatDuration(totalDuration));
                playerViews.currentTimeView.setText("" + playbackHelper.formatDuration(currentDuration));

                int progress = (int) (playbackHelper.percentOf(currentDuration, totalDuration));
                playerViews.progressBar.setProgress(progress);
                handler.postDelayed(this, 100);
            } catch (Exception e) {
                Log.d("MediaPlayerErr", "Err Msg = " + e.getMessage());
                stopPlayback();
                Toast.makeText(AllMusicEntryActivity.this, "Please Reselect Audio", Toast.LENGTH_SHORT).show();

            }
        }
    };


    /**
     * These private handlers only adapt receiver callbacks to the public row-update methods below;
     * retry and error differ only in whether a toast is shown.
     */
    private void onDownloadDone(int pageIdx, String selectedItemPath) {
        resetDownloadState(pageIdx, selectedItemPath);
    }

    private void onDownloadFailedRetry(int pageIdx, String selectedItemPath) {
        onDownloadFailed(pageIdx, selectedItemPath, true);


    }

    private void onDownloadFailed(int pageIdx, String selectedItemPath) {
        onDownloadFailed(pageIdx, selectedItemPath, false);

    }

    private void onDownloadStarted(int pageIdx, String selectedItemPath) {
        Log.d("DDD", "onDownloadStart() called PgIdx = " + pageIdx + " Path = " + selectedItemPath);

        showDownloadingState(pageIdx, selectedItemPath);
    }


    private void onDownloadProgress(int pageIdx, String selectedItemPath, String toString) {
        updateDownloadProgress(pageIdx, selectedItemPath, toString);
    }

    /**
     * Finds the page fragment for pageIdx and scans its items, skipping native ad entries, for the
     * first track whose file path matches; that track is marked as downloading. If no page, index
     * or match is found, nothing changes.
     */
    public void showDownloadingState(int pageIdx, String selectedItemPath) {
        LogUtil.logDebug("DDD", "onDownloadStartFrag() called PgIdx = " + pageIdx + " Path = " + selectedItemPath);

        // Pages of the ViewPager are tagged by its fragment adapter as "android:switcher:<pagerId>:<index>"
        CategoryMusicFragment f = (CategoryMusicFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager + ":" + pageIdx);

        if (f == null)
            return;
        LogUtil.logDebug("DDD", "PageIdx = " + pageIdx + ", page.ThisPage = " + f.position);

        // An index of -1 is the receiver's default when the broadcast carries no index.
        if (pageIdx == -1 || f.position == -1)
            return;
        int selectedIndex = -1;
        for (int i = 0; i < f.displayItems.size(); i++) {
            if (!(f.displayItems.get(i) instanceof NativeAdHolder)) {
                if (((MusicDataModel) f.displayItems.get(i)).getMusicFilePath().equals(selectedItemPath)) {
                    selectedIndex = i;
                    ((MusicDataModel) f.displayItems.get(i)).setDownloading(true);
                    break;
                }
            }
        }
        if (selectedIndex == -1)
            return;


        // Row views are indexed from the first visible row. Example: item 7 with row 4 first
        // visible gives child 3. A row that is off screen yields null, so only the model flag is
        // updated.
        View child = f.recyclerView.getChildAt(selectedIndex - f.layoutManager.findFirstVisibleItemPosition());
        if (child != null) {
            ((DonutProgress) child.findViewById(R.id.donut_progress)).setVisibility(View.VISIBLE);
            child.findViewById(R.id.tv_online_use).setVisibility(View.GONE);
            child.findViewById(R.id.iv_online_download).setVisibility(View.GONE);
            child.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Runs the same provider check as onCreate against the delivered config and then starts the
     * banner and native ad loads.
     */
    @Override
    public void onConfigLoaded(AdConfig adConfig) {
        if (BroadcastActions.adsEnabled && adConfig != null && adConfig.isEnabled() && adConfig.getPlatforms().contains(AdConfig.adProvider)) {
            postBannerAdLoad();


            new NativeAdLoader(this).start();

        }
    }


    /**
     * Implemented by code that displays native ads; invoked on the UI thread when a native batch
     * finishes loading, or when a load fails after loading has ended.
     */
    public interface OnAdReadyListener {
        public void onAdReady();
    }

    /**
     * Implemented by whoever starts this screen with pending work; finish calls cancelRequest on
     * it.
     */
    public interface OnFinishListener {
        public void cancelRequest();
    }


    /**
     * A thread whose run method builds the native AdLoader and requests a batch. Loaded ads are
     * appended to nativeAds, and notifyAdReady fires once the loader reports that it is no longer
     * loading.
     */
    class NativeAdLoader extends Thread {
        Context context;

        NativeAdLoader(Context context) {
            this.context = context;
        }

        void loadNativeAd() {
            AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(context,
                    context.getResources().getString(R.string.ads_native_uid));

            adLoaderBuilder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                    Activity activity = (Activity) context;
                    boolean isDestroyed = false;

                    // isDestroyed exists only from API 17, so older versions rely on the finishing
                    // and configuration-change checks.
                    if (Build.VERSION.SDK_INT >= 17) {
                        if (activity.isDestroyed()) {
                            isDestroyed = true;
                        }
                    }

                    // The screen is gone; release the ad instead of keeping it
                    if (isDestroyed || activity.isFinishing()
                            || activity.isChangingConfigurations()) {
                        nativeAd.destroy();
                        return;
                    }

                    NativeAdHolder nativeAdHolder = new NativeAdHolder();
                    nativeAdHolder.setNativeAd(nativeAd);
                    nativeAds.add(nativeAdHolder);

                    // isLoading stays true until the batch is done, so the listener fires after
                    // the last ad of the batch and not for each ad.
                    if (!nativeAdLoader.isLoading()) {
                        notifyAdReady();
                    }

                }
            });

            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {

                    // Builds a readable message from the error's domain, code and text for the
                    // debug log.
                    String error = String.format(
                            "domain: %s, code: %d, message: %s",
                            loadAdError.getDomain(),
                            loadAdError.getCode(),
                            loadAdError.getMessage());

                    LogUtil.logDebug("NAD", "error = " + error);

                    LogUtil.logError(
                            "NAD",
                            "The previous native ad failed to load. Attempting to load another.");
                    if (nativeAdLoader != null) {
                        if (!nativeAdLoader.isLoading()) {
                            notifyAdReady();
                        }
                    }
                }
            };

            nativeAdLoader = adLoaderBuilder.withAdListener(adListener).build();

            // Asks for up to 5 native ads in one request; each arrives through the listener above.
            nativeAdLoader.loadAds(new AdRequest.Builder().build(), 5);
        }

        /**
         * Posts to the UI thread and reads the static listener when the post runs, so a listener
         * set or cleared in between is respected.
         */
        void notifyAdReady() {
            if (context != null)
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adReadyListener != null) {
                            adReadyListener.onAdReady();
                        }
                    }
                });
        }

        @Override
        public void run() {
            super.run();

            loadNativeAd();

        }
    }

    /**
     * Builds the track URL by prefixing netConfig.getAdKey(). When NetConstants.enabled is false,
     * everything up to and including the first "/" is dropped from the music file and the rest is
     * appended to a fixed path; for example "cat/song.mp3" becomes "song.mp3", and a name with no
     * "/" is kept whole. The size string must parse as a long. This class's name is sent as the
     * broadcast target, so the receiver here accepts the updates.
     */
    public void startDownload(int pageIdx, MusicDataModel dataModel) {
        String playableUrl = "";

        if (!NetConstants.enabled) {
            String musicFileName = dataModel.getMusic_file().substring(dataModel.getMusic_file().indexOf("/") + 1);

            playableUrl = netConfig.getAdKey() + "SampleAudio/ronly/master/music/" +
                    musicFileName;
        } else {
            playableUrl = netConfig.getAdKey() + dataModel.getMusic_file();
        }

        MusicDownloadTask downloadTask = new MusicDownloadTask(this, pageIdx, dataModel.getMusicFilePath(), Long.parseLong(dataModel.getMusic_size()), AllMusicEntryActivity.class.getName());
        downloadTask.execute(playableUrl);
    }

    /**
     * Finds the row exactly as showDownloadingState does. The ring only moves forward: with the
     * ring at 40, a broadcast of 35 leaves it at 40, and the receiver's default of -1 never moves
     * it. Unlike showDownloadingState, it does not set the downloading flag.
     */
    public void updateDownloadProgress(int pageIdx, String selectedItemPath, String progress) {
        CategoryMusicFragment f = (CategoryMusicFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager + ":" + pageIdx);

        if (f == null)
            return;
        LogUtil.logDebug("DDD", "updateDownloadProgressFrag() called");

        LogUtil.logDebug("DDD", "PageIdx = " + pageIdx + ", page.ThisPage = " + f.position);

        if (pageIdx == -1 || f.position == -1)
            return;
        int selectedIndex = -1;
        for (int i = 0; i < f.displayItems.size(); i++) {
            if (!(f.displayItems.get(i) instanceof NativeAdHolder)) {
                if (((MusicDataModel) f.displayItems.get(i)).getMusicFilePath().equals(selectedItemPath)) {
                    selectedIndex = i;

                    break;
                }
            }
        }
        if (selectedIndex == -1)
            return;


        View child = f.recyclerView.getChildAt(selectedIndex - f.layoutManager.findFirstVisibleItemPosition());
        if (child != null) {
            DonutProgress donutProgress = child.findViewById(R.id.donut_progress);
            donutProgress.setVisibility(View.VISIBLE);
            downloadProgress = Integer.parseInt(progress);
            if (downloadProgress > donutProgress.getProgress())
                donutProgress.setProgress(downloadProgress);
            child.findViewById(R.id.tv_online_use).setVisibility(View.GONE);
            child.findViewById(R.id.iv_online_download).setVisibility(View.GONE);
            child.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the matching track as no longer downloading and ready to use. If its row is on screen,
     * only the "use" label remains visible.
     */
    public void resetDownloadState(int pageIdx, String selectedItemPath) {
        CategoryMusicFragment f = (CategoryMusicFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager + ":" + pageIdx);

        if (f == null)
            return;

        if (pageIdx == -1 || f.position == -1)
            return;
        int selectedIndex = -1;
        for (int i = 0; i < f.displayItems.size(); i++) {
            if (!(f.displayItems.get(i) instanceof NativeAdHolder)) {
                if (((MusicDataModel) f.displayItems.get(i)).getMusicFilePath().equals(selectedItemPath)) {
                    selectedIndex = i;
                    ((MusicDataModel) f.displayItems.get(i)).setDownloading(false);
                    ((MusicDataModel) f.displayItems.get(i)).setReadyToUse(true);
                    break;
                }
            }
        }
        if (selectedIndex == -1)
            return;


        View child = f.recyclerView.getChildAt(selectedIndex - f.layoutManager.findFirstVisibleItemPosition());
        if (child != null) {
            child.findViewById(R.id.donut_progress).setVisibility(View.GONE);
            child.findViewById(R.id.tv_online_use).setVisibility(View.VISIBLE);
            child.findViewById(R.id.iv_online_download).setVisibility(View.GONE);
            child.findViewById(R.id.iv_row_cancle).setVisibility(View.GONE);
        }
    }

    /**
     * When retry is set, the failure toast is shown even if the page or the row can no longer be
     * found. The matching track is marked neither downloading nor ready, and any file already at
     * its path is deleted so a partial download is not treated as usable. The row then shows only
     * the download icon again.
     */
    public void onDownloadFailed(int pageIdx, String selectedItemPath, boolean retry) {
        CategoryMusicFragment f = (CategoryMusicFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager + ":" + pageIdx);

        if (retry) {
            Toast toast = Toast.makeText(this, "Song Download Failed.\n" + new File(selectedItemPath).getName(), Toast.LENGTH_LONG);
            TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);
            if (tv != null) {
                tv.setGravity(Gravity.CENTER);
            }

            toast.show();
        }

        if (f == null)
            return;

        if (pageIdx == -1 || f.position == -1)
            return;
        int selectedIndex = -1;
        for (int i = 0; i < f.displayItems.size(); i++) {
            if (!(f.displayItems.get(i) instanceof NativeAdHolder)) {
                if (((MusicDataModel) f.displayItems.get(i)).getMusicFilePath().equals(selectedItemPath)) {
                    selectedIndex = i;
                    ((MusicDataModel) f.displayItems.get(i)).setDownloading(false);
                    ((MusicDataModel) f.displayItems.get(i)).setReadyToUse(false);
                    File file = new File(selectedItemPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    break;
                }
            }
        }
        if (selectedIndex == -1)
            return;


        View child = f.recyclerView.getChildAt(selectedIndex - f.layoutManager.findFirstVisibleItemPosition());
        if (child != null) {
            child.findViewById(R.id.donut_progress).setVisibility(View.GONE);
            child.findViewById(R.id.tv_online_use).setVisibility(View.GONE);
            child.findViewById(R.id.iv_online_download).setVisibility(View.VISIBLE);
            child.findViewById(R.id.iv_row_cancle).setVisibility(View.GONE);


        }
    }

    /**
     * Stores the title and the song path in static MyApplication fields before building the panel.
     * Cancelling the panel goes through stopPlayback so playback and the update loop stop with it.
     */
    public void showSongDialog(Song songData, String title) {
        MyApplication.baseDirectory = title;
        MyApplication.cacheDirectory = songData.getPath();
        bottomPlayerView = showBottomPlayer(songData);
        bottomPlayerView.setOnCancelListener(new MyDialogView.DialogCancelListener() {
            @Override
            public void onCancel() {
                stopPlayback();
            }
        });


        bottomPlayerView.show();
    }

    /**
     * Inflates a new panel every time and adds it to rootLayout, then rebinds playerViews to that
     * panel's views. The shared player is reset before setDataSource because it may still hold the
     * previous song, and prepare runs synchronously. If opening fails, the panel is removed and a
     * toast is shown, but the detached panel is still returned.
     */
    public MyDialogView showBottomPlayer(Song songData) {
        if (playerViews == null)
            playerViews = new PlayerViews();
        if (playbackHelper == null)
            playbackHelper = new AudioTypeModifier();
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();


        final MyDialogView rView = (MyDialogView) getLayoutInflater().inflate(R.layout.layout_audio_play_bottom, null);
        // A generated id gives each inflated panel its own id within the root layout.
        rView.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // Placing the panel above the ad container keeps the ad strip visible under the player.
        params.addRule(RelativeLayout.ABOVE, adContainer.getId());

        rView.setLayoutParams(params);
        rootLayout.addView(rView);

        playerViews.playButton = (ImageButton) rView.findViewById(R.id.btnPlay);
        playerViews.progressBar = (SeekBar) rView.findViewById(R.id.songProgressBar);
        playerViews.titleView = (TextView) rView.findViewById(R.id.songTitle);
        playerViews.currentTimeView = (TextView) rView.findViewById(R.id.songCurrentDurationLabel);
        playerViews.totalTimeView = (TextView) rView.findViewById(R.id.songTotalDurationLabel);
        playerViews.selectButton = (Button) rView.findViewById(R.id.btn_select);
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(songData.getPath());
            mediaPlayer.prepare();
            mediaPlayer.start();

            String songTitle = songData.getDisplayName();
            playerViews.titleView.setText(songTitle);

            playerViews.playButton.setImageResource(R.drawable.ic_media_pause);
            playerViews.progressBar.setProgress(0);
            // A max of 100 makes the bar a percentage, which is the scale both progressUpdater and
            // onStopTrackingTouch assume.
            playerViews.progressBar.setMax(100);


            playerViews.progressBar.setOnSeekBarChangeListener(this);
            mediaPlayer.setOnCompletionListener(this);


            // On resume, any pending tick is removed before a new one is scheduled, so only one
            // update loop runs at a time.
            playerViews.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mediaPlayer.isPlaying()) {
                        if (mediaPlayer != null) {
                            mediaPlayer.pause();
                            playerViews.playButton.setImageResource(R.drawable.ic_media_play);
                        }
                    } else {
                        if (mediaPlayer != null) {
                            handler.removeCallbacks(progressUpdater);
                            startProgressUpdates();
                            mediaPlayer.start();
                            playerViews.playButton.setImageResource(R.drawable.ic_media_pause);
                        }
                    }

                }
            });
            playerViews.selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Songs must be at least 10000 ms long; for example, a 9500 ms song gets the
                    // toast instead. Any pending download in AppState is cancelled before the
                    // trimming screen opens.
                    if (songData.getDurationMs() >= 10000) {
                        if (AppState.downloadTask != null)
                            AppState.downloadTask.cancel(true);

                        openTimeCutter(songData);
                    } else {
                        Toast toast = Toast.makeText(AllMusicEntryActivity.this, "Too sort audio!\nSelect minimum 10 SECOND long audio", 2000);
                        TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);
                        if (tv != null) {
                            tv.setGravity(Gravity.CENTER);
                        }

                        toast.show();
                    }


                }
            });

            startProgressUpdates();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            showSongOpenError(rView);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            showSongOpenError(rView);
        } catch (IOException e) {
            e.printStackTrace();
            showSongOpenError(rView);
        }

        return rView;
    }

    private void showSongOpenError(MyDialogView rView) {
        rootLayout.removeView(rView);
        Toast.makeText(this, "Please Reselect Audio", Toast.LENGTH_SHORT).show();
    }

    /**
     * Stops the preview and removes the panel before passing the song to the trimming screen as an
     * extra, forwarding the editor flag when it is set.
     */
    public void openTimeCutter(Song songData) {
        stopPlayback();

        Intent intent = new Intent(AllMusicEntryActivity.this, TimeCuttorActivity.class);
        intent.putExtra("song_data", songData);
        if (isFromEditor)
            intent.putExtra("IsFromEditorUsrClc", isFromEditor);
        startActivity(intent);
    }

    /**
     * Listens for download broadcasts within the app. The preparing action is in the filter, but
     * no branch handles it, so it is ignored.
     */
    public void registerDownloadReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_STARTED);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_PREPARING);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_PROGRESS);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_DONE);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_RETRY);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_ERROR);

        downloadReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                Log.d("BBB", "Received data : ");

                String action = intent.getAction();

                String target = intent.getStringExtra(BroadcastActions.EXTRA_TARGET);

                // Only broadcasts addressed to every screen or to this class's name are handled;
                // updates meant for other screens are dropped.
                if (target.equals(BroadcastActions.TARGET_ALL) || target.equals(AllMusicEntryActivity.class.getName())) {

                    if (action.equals(BroadcastActions.ACTION_DOWNLOAD_STARTED)) {
                        String selectedItemPath = intent.getStringExtra(
                                BroadcastActions.EXTRA_PATH);
                        int songIndex = intent.getIntExtra(BroadcastActions.EXTRA_INDEX, -1);

                        onDownloadStarted(songIndex, selectedItemPath);
                    } else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_PROGRESS)) {
                        // Defaults to -1 when the extra is missing, which updateDownloadProgress
                        // never treats as an advance.
                        Integer progress = intent.getIntExtra(BroadcastActions.EXTRA_PROGRESS, -1);
                        String selectedItemPath = intent.getStringExtra(
                                BroadcastActions.EXTRA_PATH);

                        int songIndex = intent.getIntExtra(BroadcastActions.EXTRA_INDEX, -1);

                        onDownloadProgress(songIndex, selectedItemPath, progress.toString());
                    } else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_DONE) && !isBusy) {
                        String selectedItemPath = intent.getStringExtra(
                                BroadcastActions.EXTRA_PATH);
                        int songIndex = intent.getIntExtra(BroadcastActions.EXTRA_INDEX, -1);

                        onDownloadDone(songIndex, selectedItemPath);
                    } else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_RETRY)) {

                        String selectedItemPath = intent.getStringExtra(
                                BroadcastActions.EXTRA_PATH);
                        int songIndex = intent.getIntExtra(BroadcastActions.EXTRA_INDEX, -1);

                        onDownloadFailedRetry(songIndex, selectedItemPath);
                    } else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_ERROR)) {

                        String selectedItemPath = intent.getStringExtra(
                                BroadcastActions.EXTRA_PATH);
                        int songIndex = intent.getIntExtra(BroadcastActions.EXTRA_INDEX, -1);

                        onDownloadFailed(songIndex, selectedItemPath);
                    }

                }
            }
        };

        broadcastManager.registerReceiver(downloadReceiver, intentFilter);
    }

    /**
     * Holds the views of the most recently shown panel; showBottomPlayer overwrites these fields
     * each time a panel is built.
     */
    class PlayerViews {
        SeekBar progressBar;
        TextView titleView;
        TextView currentTimeView;
        TextView totalTimeView;
        Button selectButton;
        ImageButton playButton;
    }



}
