/*
 * Plays a local video file on a resizable surface with an overlay control bar, lets the user share
 * that file to other apps, and can extract its audio to an MP3 through an FFmpeg wrapper. Playback
 * runs in a fixed order: initPlayer builds the controls and a MediaPlayer bound to the file,
 * surfaceCreated attaches the surface and prepares asynchronously, and onPrepared starts playback.
 * surfaceDestroyed releases the player, and the next surfaceCreated rebuilds it. The activity is
 * also the controls' PlaybackControlListener and answers their position and state queries from the
 * shared mediaPlayer field. Ad setup (banner, native, interstitial) runs from onCreate or
 * onConfigLoaded and feeds the conversion progress dialog and the flow that follows a successful
 * conversion.
 */
package evrivex.particle.videostatus.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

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
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Pattern;

import broadcast.ads.BroadcastActions;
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

public class SocialVideoPlayerActivity extends AdSettingsActivity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, PlayerControls.PlaybackControlListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener {
    /**
     * Logs one event for each share target and one for each successful conversion.
     */
    private FirebaseAnalytics analytics;
    private AdView bannerAdView;
    /**
     * Set when an interstitial finishes loading, and cleared once it is shown or fails to load.
     * The conversion's onSuccess shows it only when it is non-null.
     */
    public InterstitialAd interstitialAd;
    public NativeAd nativeAd;
    /**
     * Stays -1 unless checkInterstitialAd finds the video-to-audio placement active for the
     * current provider, which sets it to 1. A successful conversion tries to show an interstitial
     * only in mode 1.
     */
    public int interstitialMode = -1;
    /**
     * Created in the conversion callback's onStart and rewritten by onProgress. It is dismissed on
     * success or on failure.
     */
    AlertDialog progressDialog;
    /**
     * Set on the UI thread together with nativeAd. It stops loadNativeAd from loading a second
     * time and gates the native ad in createProgressDialog.
     */
    boolean nativeAdLoaded = false;

    private FrameLayout adContainer;
    RelativeLayout shareInstaLayout;
    RelativeLayout shareFbLayout;
    RelativeLayout shareWhatsAppLayout;
    RelativeLayout shareYoutubeLayout;
    RelativeLayout shareMoreLayout;
    LinearLayout shareBottomLayout;

    ResizeSurfaceView surfaceView;
    PlayerControls controls;

    private String videoPath;

    /**
     * Last size reported by the player. Both stay 0 until onVideoSizeChanged runs, which keeps
     * onConfigurationChanged from laying out before a size is known.
     */
    private int videoWidth;
    private int videoHeight;

    private View videoContainer;
    private View loadingView;

    /**
     * Null before initPlayer and after releasePlayer. Each control query checks it, so the
     * controls can ask for state while no player exists.
     */
    MediaPlayer mediaPlayer;

    /**
     * Kept as a field so the dialog's own buttons can dismiss it.
     */
    AlertDialog saveDialog;
    /**
     * True once playback reaches the end; start and onPrepared clear it.
     */
    private boolean completed;

    @Override
    public boolean isPlaybackCompleted() {
        return this.completed;
    }

    /**
     * Decides from the requested orientation, not the current display. While nothing has been
     * requested, isLandscape is false, so the first toggle requests landscape and the next one
     * portrait.
     */
    @Override
    public void toggleOrientation() {
        if (isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Always reports 0 to the controls.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * Answers 0 while the player is released, as getDuration does, and isPlaying answers false.
     */
    @Override
    public int getCurrentPosition() {
        if (mediaPlayer != null)
            return mediaPlayer.getCurrentPosition();
        else
            return 0;
    }

    @Override
    public int getDuration() {
        if (mediaPlayer != null)
            return mediaPlayer.getDuration();
        else
            return 0;
    }

    @Override
    public boolean isLandscape() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null)
            return mediaPlayer.isPlaying();
        else
            return false;
    }

    /**
     * Releases the player before finishing, so no decoder stays attached after the activity
     * leaves.
     */
    @Override
    public void onBackPressed() {
        releasePlayer();
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        completed = true;
    }

    /**
     * Fits the surface to the new screen dimensions after a rotation, skipped until a video size
     * is known. For example, a 1280x720 video on a screen that becomes 2340x1080 is laid out
     * against 2340x1080.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (videoWidth > 0 && videoHeight > 0)
            surfaceView.layoutForVideoSize(getScreenWidth(this), getScreenHeight(this),
                    videoWidth, videoHeight);
    }

    /**
     * The no-title and full-screen window settings come before setContentView, because
     * requestWindowFeature must be called before content is added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.logWarning("SocialVideoPlayerActivity", "onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);
        analytics = FirebaseAnalytics.getInstance(this);

        // The completion listener is empty, so ad loading below does not wait for initialization
        // to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Ad setup runs here only when ads are switched on and the ad config is already
        // initialized. Otherwise onConfigLoaded does the same steps once it receives a config.
        if (BroadcastActions.showAds && AdConfig.initialized) {
            AdConfig adConfig = MyApplication.getInstance().getAdConfig();

            if (adConfig != null && adConfig.isEnabled()) {

                if (adConfig.getPlatforms().contains(AdConfig.adProvider)) {
                    showBannerAd();
                    loadNativeAd();
                }

                // Runs even when the provider is not among the platforms, because
                // checkInterstitialAd repeats that test itself.
                checkInterstitialAd(adConfig);
            }
        }


        // "vid_path" must name a readable file, because initPlayer and shareVideo both build File
        // objects from it.
        videoPath = getIntent().getStringExtra("vid_path");
        String videoName = getIntent().getStringExtra("vid_name");

        LogUtil.logDebug("VPVP", "VideoPath = " + videoPath);

        shareBottomLayout = (LinearLayout) findViewById(R.id.ll_share_vid_bottom);
        shareInstaLayout = (RelativeLayout) findViewById(R.id.rl_share_vid_insta);
        shareFbLayout = (RelativeLayout) findViewById(R.id.rl_share_vid_fb);
        shareWhatsAppLayout = (RelativeLayout) findViewById(R.id.rl_share_vid_wapp);
        shareYoutubeLayout = (RelativeLayout) findViewById(R.id.rl_share_vid_yt);
        shareMoreLayout = (RelativeLayout) findViewById(R.id.rl_share_vid_more);

        // One listener serves all five share buttons, and onShareClick dispatches on the view id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClick(v.getId());
            }
        };

        shareInstaLayout.setOnClickListener(onClickListener);
        shareFbLayout.setOnClickListener(onClickListener);
        shareWhatsAppLayout.setOnClickListener(onClickListener);
        shareYoutubeLayout.setOnClickListener(onClickListener);
        shareMoreLayout.setOnClickListener(onClickListener);


        surfaceView = (ResizeSurfaceView) findViewById(R.id.videoSurface);
        videoContainer = findViewById(R.id.video_container);
        loadingView = findViewById(R.id.loading);

        surfaceView.getHolder().addCallback(this);
        // The loading view stays visible until onPrepared hides it, or until showOpenError hides
        // it when the file cannot be opened.
        loadingView.setVisibility(View.VISIBLE);
        initPlayer();

        // Any touch on the video shows the controls. Returning false leaves the event for other
        // handlers.
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                controls.show();
                return false;
            }
        });

        if (BroadcastActions.showAds && AdConfig.initialized) {
            AdConfig adConfig = MyApplication.getInstance().getAdConfig();

            if (adConfig != null && adConfig.isEnabled() && adConfig.getPlatforms().contains(AdConfig.adProvider)) {
                showBannerAd();
            }
        }
    }

    /**
     * Destroys the banner so it stops loading and refreshing once the activity is gone.
     */
    @Override
    protected void onDestroy() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
        super.onDestroy();
    }

    /**
     * Re-shows the controls with a hide/show pair, skipped when initPlayer has not built them yet.
     */
    @Override
    protected void onPause() {
        if (controls != null) {
            controls.hide();
            controls.show();
        }
        super.onPause();
    }

    /**
     * Runs when prepareAsync completes: hides the loading indicator, starts playback and resets
     * the completion flag.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        loadingView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
        mediaPlayer.start();
        completed = false;
        controls.show();
    }

    /**
     * Fits the surface into the container's current size using the player's reported dimensions,
     * not the callback arguments. A width or height of 0, as before the size is known, is ignored.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoHeight = mp.getVideoHeight();
        videoWidth = mp.getVideoWidth();
        if (videoHeight > 0 && videoWidth > 0) {
            surfaceView.layoutForVideoSize(videoContainer.getWidth(), videoContainer.getHeight(),  mediaPlayer.getVideoWidth(),  mediaPlayer.getVideoHeight());
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null)
            mediaPlayer.pause();
    }

    @Override
    public void seekTo(int millis) {
        if (mediaPlayer != null)
            mediaPlayer.seekTo(millis);
    }

    /**
     * Clearing completed here means a replay after the end counts as ongoing playback again.
     */
    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            completed = false;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {


    }

    /**
     * Rebuilds the player if surfaceDestroyed released it, then binds the surface and prepares
     * asynchronously so onPrepared can start playback. If initPlayer could not set a data source,
     * prepareAsync throws IllegalStateException, which is caught and printed here.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer == null)
            initPlayer();

        mediaPlayer.setDisplay(holder);
        try {
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Because the player is released here, a returning surface gets a freshly prepared player, and
     * playback starts from the beginning.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releasePlayer();
    }

    /**
     * The activity consumes no touches itself; surface touches are handled by the listener set in
     * onCreate.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Each call builds a new control bar inside the surface container, then a MediaPlayer with the
     * file's Uri and this activity as size, prepare and completion listener. The player is not
     * prepared here; surfaceCreated does that once a display exists. Any of the four caught
     * failures leaves the player without a source and shows the open error.
     */
    private void initPlayer() {
        PlayerControls.PlayerControlsBuilder controlsBuilder = new PlayerControls.PlayerControlsBuilder(this, this);
        controlsBuilder.setVideoView(surfaceView);
        controlsBuilder.setShowFullscreen(true);
        controlsBuilder.setShowBackButton(true);
        controlsBuilder.setShowPlayPause(true);
        controlsBuilder.setShowProgress(true);
        controlsBuilder.setBackIcon(R.drawable.ic_action_backarrow);
        controlsBuilder.setPauseIcon(R.drawable.ic_media_pause);
        controlsBuilder.setPlayIcon(R.drawable.ic_media_play);

        controlsBuilder.setFullscreenShrinkIcon(R.drawable.ic_media_fullscreen_shrink);
        controlsBuilder.setFullscreenStretchIcon(R.drawable.ic_media_fullscreen_stretch);
        controls = controlsBuilder.build((FrameLayout) findViewById(R.id.videoSurfaceContainer));

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            File videoFile = new File(videoPath);
            Uri videoUri = Uri.fromFile(videoFile);
            LogUtil.logDebug("VPVP", "VideoURI = " + videoUri);
            mediaPlayer.setDataSource(this, videoUri);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            showOpenError();
        } catch (SecurityException e) {
            e.printStackTrace();
            showOpenError();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            showOpenError();
        } catch (IOException e) {
            e.printStackTrace();
            showOpenError();
        }
    }

    /**
     * Hides the spinner so it does not keep spinning behind the error toast.
     */
    private void showOpenError() {
        loadingView.setVisibility(View.GONE);
        Toast.makeText(this, "Unable to play this video", Toast.LENGTH_SHORT).show();
    }

    /**
     * Resets before releasing, then nulls the field so the null checks hold and surfaceCreated
     * builds a new player.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Returns the default display's size in pixels, for example 1080 wide in portrait on a
     * 1080x2340 display. onConfigurationChanged uses this and getScreenHeight.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Builds a new save dialog on each request and keeps it in saveDialog so its buttons can
     * dismiss it.
     */
    @Override
    public void showSaveDialog() {
        saveDialog = createSaveDialog(this, videoPath);
        saveDialog.show();
    }

    /**
     * Converts the container's pixel width to dp for an anchored adaptive banner. Example: 1080 px
     * at density 2.75 gives (int) 392.7 = 392 dp. A container that has not been laid out reports
     * width 0, so the full screen width is used instead.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float densityPixels = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / densityPixels);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Maps each share button id to a target package and the display name used in the install
     * toast. The "more" button passes the marker "other_apps", which opens the chooser instead of
     * a fixed app. Unlisted ids do nothing.
     */
    public void onShareClick(int id) {
        switch (id) {
            case R.id.rl_share_vid_fb:
                shareVideo("com.facebook.katana", "FACEBOOK");
                analytics.logEvent("Share_Vid_To_FB_AppVid", null);
                break;

            case R.id.rl_share_vid_insta:
                shareVideo("com.instagram.android", "INSTAGRAM");
                analytics.logEvent("Share_Vid_To_Insta_AppVid", null);
                break;

            case R.id.rl_share_vid_more:
                analytics.logEvent("Share_Vid_To_OtherApp_AppVid", null);
                shareVideo("other_apps", "no name");
                break;

            case R.id.rl_share_vid_wapp:
                analytics.logEvent("Share_Vid_To_WhatsApp_AppVid", null);
                shareVideo("com.whatsapp", "WHATSAPP");
                break;

            case R.id.rl_share_vid_yt:
                analytics.logEvent("Share_Vid_To_Youtube_AppVid", null);
                shareVideo("com.google.android.youtube", "YOUTUBE");
                break;

        }

    }

    /**
     * Treats the controls' back button like the system back key, so the player is released first.
     */
    @Override
    public void onBackRequested() {
        onBackPressed();
    }

    /**
     * Shares through a FileProvider content Uri with read permission granted, because a plain file
     * Uri cannot be handed to another app. The title is the filename without its last extension:
     * "clip_01.mp4" gives "clip_01". For a named package, the intent is pinned to that package
     * only after isPackageInstalled finds it; a missing package or a failed launch shows an
     * install toast.
     */
    private void shareVideo(String packageName, String appName) {
        File file = new File(videoPath);
        String filename = file.getName();
        String name = filename.substring(0, filename.lastIndexOf("."));
        Uri uri = FileProvider.getUriForFile(
                this,
                getApplicationContext().getPackageName() + ".fileprovider",
                file);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // Only the "YOUTUBE" target gets a title, a subject and a tag text. The tag gets
        // MyApplication's country name appended after a space when one is set.
        if (appName.equals("YOUTUBE")) {
            String addFlag = "#jingleBit";
            MyApplication myApplication = MyApplication.getInstance();
            if (myApplication != null && myApplication.countryName != null) {
                addFlag = "#jingleBit " + myApplication.countryName;
            }

            share.putExtra(Intent.EXTRA_TITLE, name);
            share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_video_msg) + "\n" + "https://play.google.com/store/apps/details?id=" + getPackageName() + "\n" + addFlag);
            share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " " + addFlag);
        } else {
            share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_video_msg) + "\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
        }
        share.setType("video/*");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (packageName.equals("other_apps")) {
            Intent shareintent = Intent.createChooser(share, "Share with");
            startActivity(shareintent);
        } else {
            if (isPackageInstalled(packageName, getPackageManager())) {
                share.setPackage(packageName);
                try {
                    startActivity(share);
                } catch (Exception e) {
                    Toast.makeText(this, "Please install the " + appName, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Please install the " + appName, Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * A package counts as installed when the package manager returns info for it; only
     * NameNotFoundException maps to false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Builds the filename dialog for audio extraction. It shows the output directory and prefills
     * the name with the video's filename minus its last extension ("my.video.mp4" becomes
     * "my.video"). The dialog is not cancelable, so its cancel button is the only way out without
     * converting.
     */
    public AlertDialog createSaveDialog(Context context, @NonNull String videoPath) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.layout_set_filename_dialog, null);
        builder.setView(view);
        builder.setCancelable(false);

        final String savePath = StorageUtils.getVideoToMp3Dir();
        String fileName = new File(videoPath).getName().replaceFirst("[.][^.]+$", "");

        String filePath = savePath;
        String filePathStr = "<b>Save file at : </b>" + filePath;
        TextView tv_audio_file_path = view.findViewById(R.id.tv_audio_file_path);
        tv_audio_file_path.setText(Html.fromHtml(filePathStr));

        final EditText fileNameET = (EditText) view.findViewById(R.id.et_aud_file_name);
        fileNameET.setText(fileName);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel_vto_a);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog and re-shows the controls.
                if (saveDialog != null && saveDialog.isShowing()) {
                    saveDialog.dismiss();
                    if (controls != null) {
                        controls.hide();
                        controls.show();
                    }
                }
            }
        });


        Button doneBtn = (Button) view.findViewById(R.id.btn_ok_vto_a);
        doneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty names and names containing '?' are rejected with a toast, and the dialog
                // stays open. Otherwise ".mp3" is appended and any existing file of that name is
                // deleted first, so the new output replaces it. A write probe then chooses between
                // starting the conversion and reporting failure; both paths close the dialog.
                String fileName = fileNameET.getText().toString();
                if (fileName.equals("") || fileName.isEmpty()) {
                    Toast.makeText(SocialVideoPlayerActivity.this, "File name can't be empty", Toast.LENGTH_SHORT).show();
                } else {
                    File newFile = new File(savePath + File.separator + fileName + ".mp3");

                    if (fileName.contains("?")) {
                        Toast.makeText(SocialVideoPlayerActivity.this, "File name is not valid!", Toast.LENGTH_SHORT).show();
                    } else {
                        deleteFile(newFile);
                        if (canWriteFile(newFile)) {
                            if (saveDialog != null && saveDialog.isShowing()) {
                                saveDialog.dismiss();
                            }
                            convertVideoToAudio(videoPath, newFile.getAbsolutePath());
                        } else {
                            if (saveDialog != null && saveDialog.isShowing()) {
                                saveDialog.dismiss();
                            }
                            Toast.makeText(SocialVideoPlayerActivity.this, "Conversion Failed!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    /**
     * An existing file reports its own writability. Otherwise the file is created and deleted
     * again to test whether the directory accepts new files, and any exception from that probe
     * gives false.
     */
    boolean canWriteFile(File file) {
        if (file.exists()) {
            return file.canWrite();
        } else {
            try {
                file.createNewFile();
                file.delete();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    void deleteFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Configures the extraction builder with both paths and a callback, then starts it. The
     * callback's fields hold per-run state: the input's duration in ms from onStart, the last
     * progress percent, and a flag that lets onSuccess act only once.
     */
    public void convertVideoToAudio(final String inputPath, final String outputPath) {
        FfmpegUtils fU = new FfmpegUtils();
        FfmpegUtils.ExtractAudioBuilder extractAudioBuilder = fU.new ExtractAudioBuilder(this);
        extractAudioBuilder.setInputPath(inputPath);
        extractAudioBuilder.setOutputPath(outputPath);

        extractAudioBuilder.setCallback(new com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler() {

            int duration;
            float progress;
            boolean finished = false;

            // On failure, closes the progress dialog if it is showing and reports the failure.
            @Override
            public void onFailure(String message) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showToast(SocialVideoPlayerActivity.this, "Conversion Failed!", R.drawable.ic_reward_fail, R.drawable.red_circel);
            }

            // Percent done is the elapsed seconds from FFmpeg's time= field divided by the
            // duration in milliseconds, times 100 and 1000. Example: "time=00:01:30.50" with a
            // duration of 181000 ms gives 90.5 / 181000 * 100000 = 50.00%. Lines without a time
            // field, or a duration of 0, keep the previous value.
            @Override
            public void onProgress(String message) {
                // Progress comes from the "time=hh:mm:ss.xx" part of the FFmpeg output
                Pattern pattern = Pattern.compile("(?<=time=)\\d+:\\d+:[\\d.]+");
                Scanner dis = new Scanner(message);
                String matchStr = dis.findWithinHorizon(pattern, 0);
                if (matchStr != null) {
                    String hms[] = matchStr.split(":");
                    if (duration != 0) {
                        progress = ((Integer.parseInt(hms[0]) * (60 * 60) + Integer.parseInt(hms[1]) * (60) + Float.parseFloat(hms[2])) / (float) duration) * (float) 100 * (float) 1000;
                        LogUtil.logDebug("VToA", "=======PROGRESS======== " + String.format(Locale.ENGLISH, "%.02f", progress));
                    }
                }
                // Caps the displayed value at 100 so an overshooting final time stamp never shows
                // more than 100%.
                progress = progress >= 100 ? 100 : progress;
                TextView progressTextView = (TextView) progressDialog.findViewById(R.id.tv_progress_msg);
                progressTextView.setText("Converting " + String.format(Locale.ENGLISH, "%.02f", progress) + "%");
            }

            // After the run ends, re-shows the controls that the dialogs covered.
            @Override
            public void onFinish() {
                if (controls != null) {
                    controls.hide();
                    controls.show();
                }
            }

            // The finished flag makes only the first success call act. When an interstitial is
            // shown, the success toast is not shown here; it comes from
            // onAdDismissedFullScreenContent instead.
            @Override
            public void onSuccess(String message) {
                if (finished) {
                    return;
                }
                finished = true;
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                // Registers the new MP3 with the media scanner so other apps can see it.
                StorageUtils.scanMediaFile(SocialVideoPlayerActivity.this, outputPath);

                if (interstitialMode == 1) {
                    if (interstitialAd != null) {
                        interstitialAd.show(SocialVideoPlayerActivity.this);
                    } else {
                        LogUtil.logDebug("ADAD", "Ad did not load");
                        showToast(SocialVideoPlayerActivity.this, "Converted Successfully!", R.drawable.ic_reward_success, R.drawable.green_circel);
                    }
                } else {
                    LogUtil.logDebug("ADAD", "Ad did not load");
                    showToast(SocialVideoPlayerActivity.this, "Converted Successfully!", R.drawable.ic_reward_success, R.drawable.green_circel);

                }
                analytics.logEvent("ConvertVidToAud", null);
            }

            // Opens the input with a temporary MediaPlayer only to read its duration in ms, then
            // releases it. If create returns null, duration stays 0 and onProgress skips the
            // calculation. Then it shows the non-cancelable progress dialog.
            @Override
            public void onStart() {
                MediaPlayer player = MediaPlayer.create(SocialVideoPlayerActivity.this, Uri.fromFile(new File(inputPath)));
                if (player != null) {
                    duration = player.getDuration();
                    player.reset();
                    player.release();
                }
                progressDialog = createProgressDialog(SocialVideoPlayerActivity.this, "Please Wait ...", false);
                progressDialog.show();
            }

        });

        extractAudioBuilder.execute5();
    }

    /**
     * Posting waits until the container has been laid out, so getAdSize can usually read a real
     * width.
     */
    private void showBannerAd() {
        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });
    }

    /**
     * Replaces any previous banner: destroys it, empties the container and adds a fresh AdView
     * before sizing it and sending the request.
     */
    private void loadBannerAd() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));

        adContainer.removeAllViews();
        adContainer.addView(bannerAdView);

        AdSize adSize = getAdSize();
        bannerAdView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
    }

    /**
     * Enables interstitials only when ads are enabled, the placement exists with its
     * video-to-audio flag set, and its named platform is both the current provider and in the
     * platform list. Otherwise interstitialMode keeps its value and nothing is loaded.
     */
    private void checkInterstitialAd(AdConfig adConfig) {
        AdPlacementMembers members = adConfig.getPlacement();
        if (!adConfig.isEnabled() || members == null || !members.isVideoToAudioAdvActive()) {
            return;
        }

        String videoToAudioAdPlatform = members.getVideoToAudioAdPlatform();
        if (videoToAudioAdPlatform != null && !videoToAudioAdPlatform.isEmpty() &&
                adConfig.getPlatforms().contains(AdConfig.adProvider) &&
                videoToAudioAdPlatform.equals(AdConfig.adProvider)
        ) {
            interstitialMode = 1;
            loadInterstitialAd();
        }


    }

    /**
     * Loads one interstitial into the field. Once shown the field is cleared, and dismissing the
     * ad loads the next one and shows the success toast that onSuccess held back.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                this, getResources().getString(R.string.interstitial_ad_unit_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        SocialVideoPlayerActivity.this.interstitialAd = interstitialAd;
                        LogUtil.logInfo("ADAD", "onAdLoaded");
                        SocialVideoPlayerActivity.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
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
                                // Clear the reference so the ad is not shown a second time.
                                super.onAdShowedFullScreenContent();
                                SocialVideoPlayerActivity.this.interstitialAd = null;
                                LogUtil.logDebug("TAG", "The ad was shown.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                LogUtil.logDebug("TAG", "The ad was dismissed.");
                                loadInterstitialAd();

                                showToast(SocialVideoPlayerActivity.this, "Converted Successfully!", R.drawable.ic_reward_success, R.drawable.green_circel);

                            }

                        });
                    }

                    // A failed load clears the field, so onSuccess falls back to the success
                    // toast.
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        LogUtil.logInfo("ADAD", loadAdError.getMessage());
                        interstitialAd = null;
                    }


                });
    }

    /**
     * Builds the conversion progress dialog from the ads layout. The native ad view is filled and
     * shown only once a native ad has arrived; otherwise it keeps the layout's default visibility.
     * onProgress later rewrites the same message view.
     */
    public AlertDialog createProgressDialog(Context context, String message, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.ads_prg_dialog, null);
        builder.setView(view);
        builder.setCancelable(cancelable);
        TextView progressTextView = (TextView) view.findViewById(R.id.tv_progress_msg);
        progressTextView.setText(message);

        NativeAdView nativeAdView = view.findViewById(R.id.my_native_ads);
        if (nativeAd != null && nativeAdLoaded) {
            nativeAdView.setVisibility(View.VISIBLE);
            populateNativeAd(nativeAd, nativeAdView);
        }

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    /**
     * The flag is set only when an ad arrives, so a null or empty result leaves a later call free
     * to try again. The first ad is stored through runOnUiThread, so the fields are written on the
     * main thread whatever thread the listener runs on.
     */
    private void loadNativeAd() {
        if (nativeAdLoaded) {
            return;
        }
        AdLoaderThread adLoaderThread = new AdLoaderThread(this);
        adLoaderThread.setListener(new AdLoaderThread.AdsListener() {
            @Override
            public void onAdsLoaded(List<NativeAdHolder> ads) {
                if (ads != null && ads.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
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
     * Repeats the ad setup from onCreate using the config passed in, without checking
     * AdConfig.initialized.
     */
    @Override
    public void onConfigLoaded(AdConfig adConfig) {
        if (BroadcastActions.showAds && adConfig != null && adConfig.isEnabled()) {

            if (adConfig.getPlatforms().contains(AdConfig.adProvider)) {
                showBannerAd();
                loadNativeAd();
            }

            checkInterstitialAd(adConfig);
        }
    }

    /**
     * Binds each sub-view first, because the getters below return what was bound. Missing assets
     * are made INVISIBLE, not GONE, so the layout keeps their space. setNativeAd runs after all
     * assets are filled. Any exception, such as a layout without one of the ids, is printed and
     * the rest of the binding is skipped.
     */
    public void populateNativeAd(NativeAd nativeAd, NativeAdView adView) {
        if (nativeAd != null) {
            try {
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
                    ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating()
                            .floatValue());
                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                }

                if (nativeAd.getIcon() != null) {
                    adView.getIconView().setVisibility(View.VISIBLE);
                    ((ImageView) adView.getIconView()).setImageDrawable(
                            nativeAd.getIcon().getDrawable());
                } else {
                    adView.getIconView().setVisibility(View.INVISIBLE);
                }
                adView.setNativeAd(nativeAd);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    /**
     * Shows the message as a long toast centered on the screen.
     */
    private void showToast(Context context, String message, int djuHere, int red_circel) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
