/*
 * Lets the user play a chosen song, select a 10 to 60 second window on a range seek bar, and trim
 * that window with ffmpeg before handing it to the Unity scene. onCreate binds views, prepares and
 * starts the song synchronously, and sizes the range bar from its length. A Handler runnable
 * refreshes the time labels and progress bar every second, and each seek removes it and schedules
 * it again. The Next button calls cutAudio; CutCallback and PreparedListener report back through
 * onAudioReady, which sends the clip and image paths to Unity and closes this and the related
 * screens. Banner and native ads load when the ad config allows it.
 */
package evrivex.particle.videostatus.musicselectior;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import config.ads.AdFlags;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.admin.AdminImgGalleryActivity;
import evrivex.particle.videostatus.cropping.BitsCropActivity;
import evrivex.particle.videostatus.editorLyric.LyricCache;
import evrivex.particle.videostatus.gallery.ImgGallery;
import evrivex.particle.videostatus.gallery.PicturesFragment;
import evrivex.particle.videostatus.mainmenuscreen.MainMenuActivity;
import evrivex.particle.videostatus.onlineTheme.OnlineThemeListActivity;
import evrivex.particle.videostatus.support.AdConfig;
import evrivex.particle.videostatus.support.AdSettingsActivity;
import evrivex.particle.videostatus.support.NativeAdHolder;

/**
 * Acts as the player's completion listener and the progress bar's seek listener, so one object
 * keeps the icon, playback position and update chain in step.
 */
public class TimeCuttorActivity extends AdSettingsActivity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {

    private ImageButton playButton;

    private SeekBar progressBar;

    private TextView titleText;
    private TextView currentDurationText;
    private TextView totalDurationText;

    TextView minText; // minGap
    TextView maxText; // maxGap
    CrystalRangeSeekbar rangeSeekbar;

    /**
     * Handler bound to the thread that constructs the activity; it runs progressUpdater, and every
     * seek removes the pending run before posting again.
     */
    private Handler handler = new Handler();
    /**
     * Song length in milliseconds, set by prepareAndPlay; configureRangeSeekbar derives the bar's
     * maximum in whole seconds from it.
     */
    int durationMs = 0;

    ImageView blurImage;
    TextView nextText;

    ImageView backButton;

    private AudioTypeModifier formatter;
    private Song songData;
    private MediaPlayer mediaPlayer;

    boolean fromEditor = false;

    /**
     * Reposts itself every second until removed, so callers remove it before posting again to keep
     * a single chain running.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {

            // Playing music duration
            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();

            totalDurationText.setText("" + formatter.formatDuration(totalDuration));
            currentDurationText.setText("" + formatter.formatDuration(currentDuration));

            // sets progress bar time
            long timeInSeconds = currentDuration / 1000;
            progressBar.setProgress((int) timeInSeconds);

            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Wires play/pause, Next and back, then installs the range bar listeners. It runs after
     * bindViews and initPlayer because the handlers use those views and the player.
     */
    private void setupClickListeners() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // check for already playing
                if (mediaPlayer.isPlaying()) {
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                        playButton.setImageResource(R.drawable.ic_media_play);
                    }
                } else {
                    if (mediaPlayer != null) {
                        // Clears any pending update first so resuming never leaves two update
                        // chains running.
                        handler.removeCallbacks(progressUpdater);
                        scheduleProgressUpdate();
                        mediaPlayer.start();
                        playButton.setImageResource(R.drawable.ic_media_pause);
                    }
                }
            }
        });

        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always tries mp3 first; CutCallback retries as wav if this run fails.
                cutAudio(false);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimeCuttorActivity.this.onBackPressed();
            }
        });

        setupRangeSeekbar();
    }

    private void bindViews() {

        rangeSeekbar = findViewById(R.id.rangeSeekbar10);
        minText = findViewById(R.id.textMin10);
        maxText = findViewById(R.id.textMax10);

        playButton = findViewById(R.id.btnPlay);
        progressBar = (SeekBar) findViewById(R.id.songProgressBar);
        titleText = (TextView) findViewById(R.id.songTitle);
        currentDurationText = (TextView) findViewById(R.id.songCurrentDurationLabel);
        totalDurationText = (TextView) findViewById(R.id.songTotalDurationLabel);
        nextText = (TextView) findViewById(R.id.tv_cut_next);
        backButton = (ImageView) findViewById(R.id.iv_back);
        blurImage = findViewById(R.id.iv_blure);

    }

    private AdView adView;
    private FrameLayout adContainer;
    /**
     * Converts the container width from pixels to dp for the adaptive banner; for example, 1080 px
     * at density 2.75 gives 392 dp.
     */
    private AdSize getAdSize() {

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

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Set once the first native ad is shown, so fetchSongFile starts no new loader after that.
     */
    boolean adLoaded = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindowStyle(this);

        setContentView(R.layout.activity_time_cuttor);

        // Set before any cut can run, because CutCallback logs events through this field.
        analytics = FirebaseAnalytics.getInstance(this );

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Only the presence of the extra is tested, not its value. It later decides whether crop
        // paths are sent to Unity.
        fromEditor = getIntent().hasExtra("IsFromEditorUsrClc");
        songData = (Song) getIntent().getSerializableExtra("song_data");

        // Ads ===========
        if (AdFlags.adsEnabled && AdConfig.initialized) {
            AdConfig conf = MyApplication.getInstance().getAdConfig();
            if (conf != null && conf.isEnabled() && conf.getPlatforms().contains(AdConfig.adProvider)) {
                loadBannerAd();
                fetchSongFile();
            }
        }

        // Order matters: views are bound before initPlayer sets the seek bar listener, and
        // startPlayer needs the player, the views and the range bar ready.
        bindViews();
        initPlayer();
        setupClickListeners();
        startPlayer();
    }

    /**
     * Creates the player and the formatter that progressUpdater and the range bar labels use.
     */
    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        formatter = new AudioTypeModifier();

        progressBar.setOnSeekBarChangeListener(this); // Important
        mediaPlayer.setOnCompletionListener(this); // Important

    }

    Bitmap bitmap = null;

    /**
     * Joins the admin gallery selection with '?' into one string, so [a.jpg, b.jpg] becomes
     * "a.jpg?b.jpg"; an empty selection sends an empty string.
     */
    public void sendGalleryPathsToUnity() {

        String path = "";
        for (int i = 0; i < AdminImgGalleryActivity.selectedPaths.size(); i++) {

            if (i == 0) {
                path = AdminImgGalleryActivity.selectedPaths.get(i);
            } else {
                path = path + "?" + AdminImgGalleryActivity.selectedPaths.get(i);
            }
        }

        LogUtil.logDebug("PPP", "ConcPath = " + path);
        UnityPlayer.UnitySendMessage("Effect_Controller", "GetUsrImgsFromGallery", path);
    }

    /**
     * Snapshots the current picture selection into savedSelectedPaths. It then sends the cropped
     * paths joined by '?', the same way as the gallery variant.
     */
    public void sendCropPathsToUnity() {
        PicturesFragment.savedSelectedPaths = new ArrayList<>(PicturesFragment.selectedPaths);

        for(int i = 0 ; i < BitsCropActivity.croppedPaths.size() ; i++){
            LogUtil.logDebug("CPCP" , "path["+i+"] = "+ BitsCropActivity.croppedPaths.get(i));
        }

        String path = "";
        for (int i = 0; i < BitsCropActivity.croppedPaths.size(); i++) {

            if (i == 0) {
                path = BitsCropActivity.croppedPaths.get(i);
            } else {
                path = path + "?" + BitsCropActivity.croppedPaths.get(i);
            }
        }

        LogUtil.logDebug("PPP", "ConcPath = " + path);
        UnityPlayer.UnitySendMessage("Effect_Controller", "GetUsrImgsFromGallery", path);
    }

    public void startPlayer() {

        prepareAndPlay();

    }

    /**
     * The first refresh comes after 100 ms; progressUpdater then repeats every second.
     */
    public void scheduleProgressUpdate() {
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * Works on any Activity: on API 21 and up it makes the status and navigation bars transparent
     * over the gradient background; below that it does nothing.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setupWindowStyle(Activity act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = act.getWindow();
            Drawable background = act.getResources().getDrawable(R.drawable.app_main_gradiant);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(act.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(act.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    /**
     * Binds the native ad's assets into the layout's NativeAdView, always setting the headline.
     * setNativeAd is called last, after every asset view is registered. Nothing happens for a null
     * ad, and an exception while binding is only printed.
     */
    private void populateNativeAd(NativeAd nativeAd) {

        if(nativeAd != null) {
            try {
                NativeAdView adView = (NativeAdView) findViewById(R.id.music_cut_ads);

                // Set the media view.
                adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

                // Set other ad assets.
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                adView.setStoreView(adView.findViewById(R.id.ad_store));
                adView.setIconView(adView.findViewById(R.id.ad_icon));

                ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

                // Optional assets are hidden when the ad doesn't provide them.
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
                    ((RatingBar) adView.getStarRatingView())
                            .setRating(nativeAd.getStarRating().floatValue());
                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                }

                if (nativeAd.getIcon() != null) {
                    adView.getIconView().setVisibility(View.VISIBLE);
                    ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                } else {
                    adView.getIconView().setVisibility(View.INVISIBLE);
                }

                // Assign native ad object to the native view.
                adView.setNativeAd(nativeAd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Same conditions as onCreate except AdConfig.initialized; adLoaded keeps a second native ad
     * from being shown after the first.
     */
    @Override
    public void onConfigLoaded(AdConfig config) {
        if (AdFlags.adsEnabled && config != null && config.isEnabled() && config.getPlatforms().contains(AdConfig.adProvider)) {
            loadBannerAd();
            fetchSongFile();
        }
    }

    /**
     * Replaces whatever the container holds with a new AdView sized by getAdSize.
     */
    private void loadBanner() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));

        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Posting to the container defers loadBanner until after layout, so getAdSize can read a
     * measured width rather than falling back to the screen width.
     */
    private void loadBannerAd() {
        adContainer = findViewById(R.id.ad_view_container);
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        });
    }

    // Loads the native ad once and shows the first one received.
    private void fetchSongFile() {
        if (adLoaded) {
            return;
        }
        // populateNativeAd touches views, so results are posted with runOnUiThread. A null or
        // empty list leaves adLoaded false, so a later call can try again.
        AdLoaderThread loader = new AdLoaderThread(this);
        loader.setListener(new AdLoaderThread.AdsListener() {
            @Override
            public void onAdsLoaded(final List<NativeAdHolder> ads) {
                if (ads != null && ads.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            populateNativeAd(ads.get(0).getNativeAd());
                            adLoaded = true;
                        }
                    });
                }
            }
        });
        loader.start();
    }

    /**
     * Resets the button to the play icon when the song reaches its end.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            playButton.setImageResource(R.drawable.ic_media_play);
        }
    }

    /**
     * Configures the range bar in whole seconds: 0 to the song length, with a selection 10 to 60 s
     * wide, preselected from 0 to 60. For example, a 215,000 ms song gives a 0 to 215 bar with 0
     * to 60 selected.
     */
    private void configureRangeSeekbar() {

        int DURATION_VAL = durationMs / 1000;
        double MIN_GAP_VAL = 10;

        double MAX_GAP_VAL = 60;

        minGap = MIN_GAP_VAL;
        maxGap = MAX_GAP_VAL;

        LogUtil.logDebug("GGG", "MIN_GAP_VAL = " + MIN_GAP_VAL);
        LogUtil.logDebug("GGG", "MAX_GAP_VAL = " + MAX_GAP_VAL);
        LogUtil.logDebug("GGG", "Tot Duraton = " + DURATION_VAL);

        rangeSeekbar.setMinValue(0);
        rangeSeekbar.setMaxValue((float) DURATION_VAL);

        rangeSeekbar.setGap((float) MIN_GAP_VAL);
        rangeSeekbar.setMaxGapRange((float) MAX_GAP_VAL);

        rangeSeekbar.setMinStartValue(0);
        rangeSeekbar.setMaxStartValue((float) MAX_GAP_VAL);

        rangeSeekbar.setCornerRadius(6);

        rangeSeekbar.apply();
    }

    /**
     * The labels show the bounds converted from seconds to ms for formatDuration. Releasing a
     * thumb seeks playback to the window's start, and releasing on the bar seeks to the value the
     * bar reports.
     */
    private void setupRangeSeekbar() {

        rangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                LogUtil.logDebug("VVV", "######   ##########");
                LogUtil.logDebug("VVV", "minValue = " + minValue + " ___ maxValue = " + maxValue);

                String minTStr = formatter.formatDuration(minValue.doubleValue() * 1000);
                String maxTStr = formatter.formatDuration(maxValue.doubleValue() * 1000);

                minText.setText(minTStr);
                maxText.setText(maxTStr);
            }
        });

        rangeSeekbar.setOnTouchUpListener(new CrystalRangeSeekbar.OnTouchUpListener() {
            @Override
            public void onThumbTouchUp(Number value) {
                // The update chain is removed around the seek and rescheduled afterwards, so only
                // one chain runs.
                handler.removeCallbacks(progressUpdater);
                mediaPlayer.seekTo(rangeSeekbar.getSelectedMinValue().intValue() * 1000);
                scheduleProgressUpdate();
            }

            @Override
            public void onBarTouchUp(Number value) {
                handler.removeCallbacks(progressUpdater);
                mediaPlayer.seekTo(value.intValue() * 1000);
                scheduleProgressUpdate();
            }
        });
    }

    /**
     * Builds the DeviceInfo text that CutCallback adds to its analytics bundles, from the SDK
     * level, manufacturer and model.
     */
    final String getDeviceInfo() {
            return " , AppVersion : 19 , Android SDK : " + android.os.Build.VERSION.SDK_INT + " , "
                    + "MANUFACTURER : " + android.os.Build.MANUFACTURER + " , "
                    + "MODEL : " + android.os.Build.MODEL;
    }

    /**
     * configureRangeSeekbar overwrites these with 10 and 60.
     */
    private double minGap = 0, maxGap = 60;

    /**
     * Trims the selected window of the source song to a fixed temp file, mp3 or wav by isWav. The
     * bar's seconds become ms and then hh:mm:ss: a 75.5 to 135 s selection gives 75500 and 135000
     * ms, formatted "00:01:15" and "00:02:15". The result arrives asynchronously through
     * CutCallback.
     */
    void cutAudio(boolean isWav) {

        double startFrom = rangeSeekbar.getSelectedMinValue().doubleValue();
        double endTo = rangeSeekbar.getSelectedMaxValue().doubleValue();

        startFrom *= 1000;
        endTo *= 1000;

        String start = formatTime((long) startFrom);
        String end = formatTime((long) endTo);

        String musicPath = songData.getPath();

        String outPath;
        if (!isWav) {
            outPath = StorageUtils.getAudioDir() + File.separator + "temp_aud_out.mp3";
        } else {
            outPath = StorageUtils.getAudioDir() + File.separator + "temp_aud_out.wav";
        }

        // Any earlier result at the fixed path is removed before this run writes there.
        File file = new File(outPath);
        if (file.exists()) {
            file.delete();
        }

        // conversion type: 2 for wav, 1 for mp3
        FfmpegUtils.TrimCommandBuilder trimBuilder = new FfmpegUtils().new TrimCommandBuilder(
                this,
                isWav ? 2 : 1);

        trimBuilder.setStartTime(start);
        trimBuilder.setEndTime(end);
        trimBuilder.setInputPath(musicPath);
        trimBuilder.setOutputPath(outPath);

        // Each run gets a fresh callback; its wav flag decides whether a failure retries or shows
        // the error.
        trimBuilder.setCallback(new CutCallback(this, outPath, isWav, musicPath));

        trimBuilder.execute2();
    }

    /**
     * Final step of a successful cut. It tells Unity to stop its current music and load the clip,
     * sent as the path and duration string joined by '?'. It then records the path, names the
     * output video, clears the loading dialog, sends image paths and closes the screens that led
     * here.
     */
    void onAudioReady(String outPath, String duration) {

        // Marks the lyric cache uninitialized now that a new clip is chosen.
        LyricCache.initialized = false ;

        final String noMusic = "";
        UnityPlayer.UnitySendMessage("Effect_Controller", "musicOff", noMusic);

        UnityPlayer.UnitySendMessage("Effect_Controller", "ReceiveAudio", outPath + "?" + duration);

        MyApplication.lastAudioPath = outPath;

        // The video name is the song title without its last extension, cut to 80 characters; for
        // example, "My Song.mp3" becomes "My Song".
        if (titleText.getText() == null) {
            StorageUtils.OUTPUT_VIDEO_NAME = null;
        } else {
            StorageUtils.OUTPUT_VIDEO_NAME = titleText.getText().toString();
            int pos = StorageUtils.OUTPUT_VIDEO_NAME.lastIndexOf(".");
            if (pos >= 0)
                StorageUtils.OUTPUT_VIDEO_NAME = StorageUtils.OUTPUT_VIDEO_NAME.substring(0, pos);
            if (StorageUtils.OUTPUT_VIDEO_NAME != null && StorageUtils.OUTPUT_VIDEO_NAME.length() > 80)
                StorageUtils.OUTPUT_VIDEO_NAME = StorageUtils.OUTPUT_VIDEO_NAME.substring(0, 80);
        }

        LogUtil.logDebug("SNSN", "FileHandler.CurrentOutVideoName = " + StorageUtils.OUTPUT_VIDEO_NAME);

        // Dismissal errors are ignored and the field is cleared either way, so the next cut
        // creates a fresh dialog.
        try {
            if (loadingDialog != null)
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
        } catch (Exception e) {
        } finally {
            loadingDialog = null;
        }

        // Creator mode sends the admin gallery selection and closes that gallery. Otherwise crop
        // paths are sent unless the user came from the editor, and the main menu, theme list and
        // image gallery are closed if open.
        if (AllMusicEntryActivity.isCreator) {
            sendGalleryPathsToUnity();
            Activity imgGalleryActivity = AdminImgGalleryActivity.getInstance();
            if (imgGalleryActivity != null)
                imgGalleryActivity.finish();
        } else {
            LogUtil.logDebug("CCC", "IsFromEditorUsrClc = " + fromEditor) ;

            if( !fromEditor )
                 sendCropPathsToUnity();

            MainMenuActivity mainPage = MainMenuActivity.getInstance();
            if (mainPage != null) {
                mainPage.finish();
            }
            OnlineThemeListActivity onlineTheme = OnlineThemeListActivity.getInstance();
            if (onlineTheme != null) {
                onlineTheme.finish();

                // When the online theme list was open, the Unity preview is refreshed if its
                // controller exists.
                UnityPlayerChild up = UnityPlayerChild.getInstance();
                if (up != null) {
                    if (up.particleController != null) {
                        up.refreshPreview();
                    }
                }
            }
            AdSettingsActivity imgGalleryActivity = ImgGallery.getInstance();
            if (imgGalleryActivity != null)
                imgGalleryActivity.finish();
        }
        // The music selection and search screens are closed in both modes before this activity
        // finishes.
        AllMusicEntryActivity musicSelector = AllMusicEntryActivity.getInstance();
        if (musicSelector != null) {
            musicSelector.finish();
        }

        SongSearchActivity songSearchActivity = SongSearchActivity.getInstance();
        if (songSearchActivity != null) {
            songSearchActivity.finish();
        }

        finish();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

        // Progress bar method

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        // Updates stop while dragging so progressUpdater doesn't move the thumb under the user's
        // finger.
        handler.removeCallbacks(progressUpdater);

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        handler.removeCallbacks(progressUpdater);

        // Progress is in seconds, so 42 seeks to 42,000 ms.
        int currentPosition = seekBar.getProgress() * 1000;

        // forward or backward to certain seconds
        try {
            mediaPlayer.seekTo(currentPosition);
        } catch (Exception e) {
            LogUtil.logDebug("ERR", "seekTo Err :" + e.getMessage());
        }

        scheduleProgressUpdate();
    }

    @Override
    public void onDestroy() {
        if (bitmap != null)
            bitmap.recycle();

        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
        mediaPlayer.release();

    }

    /**
     * Pauses playback and the update chain. onResume only resets the button icon and does not
     * restart playback.
     */
    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }

        super.onPause();

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            playButton.setImageResource(R.drawable.ic_media_play);
        }

        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Loads the song synchronously with prepare() and starts it, and only then reads the duration
     * for the progress bar and range bar; for example, 215,400 ms gives a progress max of 215. Any
     * failure is printed, and the range bar is left unconfigured because configuring it is the
     * last step.
     */
    public void prepareAndPlay(){
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(songData.getPath());
            mediaPlayer.prepare();
            mediaPlayer.start();

            String songTitle = songData.getDisplayName();
            titleText.setText(songTitle);

            playButton.setImageResource(R.drawable.ic_media_pause);
            progressBar.setProgress(0);

            durationMs = mediaPlayer.getDuration();
            int totalDurationSecond = durationMs / 1000;
            progressBar.setMax(totalDurationSecond);

            scheduleProgressUpdate();
            configureRangeSeekbar();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats ms as hh:mm:ss with English digits, and hours are not wrapped; for example,
     * 3,725,000 ms gives "01:02:05".
     */
    public String formatTime(long millis) {
        String output = String.format(Locale.ENGLISH, "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));

        return output;
    }

    /**
     * Shared with CutCallback: its onStart fills this field, and the failure paths and
     * onAudioReady dismiss it.
     */
    AlertDialog loadingDialog;
    FirebaseAnalytics analytics;

    /**
     * Builds the dialog but does not show it; the caller shows it.
     */
    public AlertDialog createLoadingDialog(String message, boolean isCancellable) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = this.getLayoutInflater().inflate(R.layout.layout_loading_dialog, null);
        builder.setView(dialogView);
        builder.setCancelable(isCancellable);

        TextView tv = dialogView.findViewById(R.id.tv_progress_msg);
        tv.setText(message);

        return builder.create();
    }

    AlertDialog errorDialog;
    Button errorOkButton;

    /**
     * The OK button dismisses through the errorDialog field, so the caller stores the returned
     * dialog there, as CutCallback does.
     */
    public AlertDialog createErrorDialog(String message, boolean isCancellable) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = this.getLayoutInflater().inflate(R.layout.layout_audio_err_dialog, null);
        builder.setView(dialogView);
        builder.setCancelable(isCancellable);

        TextView tv = dialogView.findViewById(R.id.tv_aud_err_msg);
        tv.setText(message);

        final AlertDialog dialog = builder.create();

        errorOkButton = dialogView.findViewById(R.id.btn_err_ok);
        errorOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorDialog.dismiss();
            }
        });

        return dialog;
    }

}
