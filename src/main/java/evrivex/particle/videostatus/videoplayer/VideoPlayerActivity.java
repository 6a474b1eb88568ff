/*
 * Plays one local video file full screen with overlay controls, and offers sharing to other apps,
 * an occasional rating prompt on exit and an optional banner ad. onCreate reads the file path from
 * the intent and builds the controls and a MediaPlayer. surfaceCreated then attaches the surface
 * and starts async preparation, onPrepared starts playback, and onVideoSizeChanged sizes the
 * ResizeSurfaceView. surfaceDestroyed releases the player, so the next surfaceCreated rebuilds it,
 * and the playback calls here check for a null player. Back presses either show the rating dialog,
 * at most once a day, or go straight to finishAndExit, which releases the player before finishing.
 */
package evrivex.particle.videostatus.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import broadcast.actions.BroadcastActions;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.AdConfig;
import evrivex.particle.videostatus.support.AdSettingsActivity;
import evrivex.particle.videostatus.ui.view.SimpleRatingBar;
import evrivex.particle.videostatus.videolist.VideoListActivity;

public class VideoPlayerActivity extends AdSettingsActivity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, PlayerControls.PlaybackControlListener, MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnCompletionListener {

    ResizeSurfaceView videoSurface;
    MediaPlayer mediaPlayer;

    PlayerControls controller;

    /**
     * Both stay 0 until onVideoSizeChanged reports a size; onConfigurationChanged uses 0 to skip
     * relayout.
     */
    private int videoWidth;
    private int videoHeight;
    private View videoContainer;
    private String videoPath;
    private View loadingView;
    /**
     * Set by onCompletion and cleared whenever playback starts, and reported to the controls
     * through isPlaybackCompleted.
     */
    private boolean playbackCompleted;
    private FirebaseAnalytics analytics;
    /**
     * Taken from the is_new intent extra; when true, finishAndExit also opens the video list
     * before finishing.
     */
    private boolean isNewVideo = false;

    LinearLayout shareBottomBar;
    RelativeLayout instaShare, fbShare, whatsappShare, ytShare, moreShare;
    Button rateButton, laterButton;
    AlertDialog rateUsDialog, feedbackDialog;
    Button submitButton;

    EditText feedbackInput;
    TextView feedbackMessage;
    SimpleRatingBar ratingBar;

    /**
     * Key under which saveLastRatingTime stores the epoch milliseconds of the last rating prompt,
     * in the preferences file named by prefsName.
     */
    String lastRatingTimeKey = "Last_Rating_Time";
    SharedPreferences prefs;
    String prefsName = "MyRateUsPrefs";

    private AdView adView;
    private FrameLayout adContainer;

    /**
     * Reads the default display's metrics; onConfigurationChanged uses the result to lay out the
     * surface.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Converts the container width from pixels to dp, as the adaptive banner size expects; for
     * example, 1080 px at density 2.625 gives 411 dp. The container is 0 wide until it has been
     * laid out, which is why scheduleAdLoad posts the call and why this falls back to the screen
     * width.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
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
     * Returns 0 when no prompt was ever saved, and onBackPressed treats that as never asked.
     */
    private long getLastRatingTime() {

        prefs = getSharedPreferences(prefsName, 0);
        long lastRatedTime = prefs.getLong(lastRatingTimeKey, 0);
        return lastRatedTime;
    }

    /**
     * Builds the controls over the surface container first, then creates the player with the file
     * URI and its listeners; the surface is attached later, in surfaceCreated. A setup exception
     * is only printed, and any listener set after the failing call stays unset.
     */
    private void initMediaPlayer() {

        PlayerControls.PlayerControlsBuilder builder = new PlayerControls.PlayerControlsBuilder(this, this);
        builder.setSurfaceView(videoSurface);
        builder.setCanExit(true);
        builder.setCanSeek(true);
        builder.setCanToggleFullscreen(true);
        builder.setExitIcon(R.drawable.ic_action_backarrow);
        builder.setPauseIcon(R.drawable.ic_media_pause);
        builder.setPlayIcon(R.drawable.ic_media_play);
        builder.setShrinkIcon(R.drawable.ic_media_fullscreen_shrink);
        builder.setStretchIcon(R.drawable.ic_media_fullscreen_stretch);
        controller = builder.build((FrameLayout) findViewById(R.id.videoSurfaceContainer));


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
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posting to the container delays the load until after layout, so getAdSize can read a real
     * width.
     */
    private void scheduleAdLoad() {

        adContainer = findViewById(R.id.ad_view_container);
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        });
    }

    /**
     * The previous AdView is destroyed and the container emptied, so repeated calls from onCreate
     * and onConfigLoaded leave a single banner.
     */
    private void loadAd() {

        if (adView != null) {
            adView.destroy();
        }
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void openPlayStore() {
        Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        startActivity(mIntent);
    }

    /**
     * reset and then release free the native player; setting the field to null makes the getters
     * return defaults and lets surfaceCreated build a new player.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * commit writes synchronously, so the time is stored before the dialog is shown.
     */
    private void saveLastRatingTime() {

        long currentTime = System.currentTimeMillis();

        prefs = getSharedPreferences(prefsName, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(lastRatingTimeKey, currentTime);
        editor.commit();
    }

    @Override
    public boolean isPlaybackCompleted() {
        return playbackCompleted;
    }

    /**
     * Decides from the requested orientation rather than the current one, so an unspecified or
     * portrait request toggles to landscape.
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
     * Playback is from a local file, so no buffering progress is reported.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * These getters and the playback commands below check for null because the player is released
     * in surfaceDestroyed and finishAndExit, while the controls can still call in.
     */
    @Override
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }

        return 0;
    }

    @Override
    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }

        return 0;
    }

    @Override
    public boolean isLandscape() {

        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    @Override
    public boolean isPlaying() {

        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void onBackPressed() {

        long currentTime = System.currentTimeMillis();
        long lastRatingTime = getLastRatingTime();

        // Ask for a rating at most once a day
        if (lastRatingTime == 0 || currentTime - lastRatingTime > 86400000) {
            // The time is saved before the dialog is shown, so dismissing the dialog still
            // suppresses the prompt for the next 24 hours.
            saveLastRatingTime();
            rateUsDialog = createRateUsDialog(true);
            rateUsDialog.show();
        } else {
            finishAndExit();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        playbackCompleted = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Relayout waits until a size is known, and uses the display size rather than the
        // container size.
        if (videoWidth > 0 && videoHeight > 0) {

            videoSurface.layoutForVideoSize(getScreenWidth(this), getScreenHeight(this),
                    videoWidth, videoHeight);
        }
    }

    @Override
    public void onControlsShown() {
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle bundle) {

        LogUtil.logError("VideoPlayerActivity", "onCreate");
        super.onCreate(bundle);

        // The window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_video_player);

        analytics = FirebaseAnalytics.getInstance(this);

        videoPath = getIntent().getStringExtra("vid_path");
        getIntent().getStringExtra("vid_name");
        isNewVideo = getIntent().getBooleanExtra("is_new", false);

        LogUtil.logDebug("VPVP", "VideoPath = " + videoPath);
        LogUtil.logDebug("VPVP", "IsNewVideo = " + isNewVideo);

        shareBottomBar = (LinearLayout) findViewById(R.id.ll_share_vid_bottom);
        instaShare = (RelativeLayout) findViewById(R.id.rl_share_vid_insta);
        fbShare = (RelativeLayout) findViewById(R.id.rl_share_vid_fb);
        whatsappShare = (RelativeLayout) findViewById(R.id.rl_share_vid_wapp);
        ytShare = (RelativeLayout) findViewById(R.id.rl_share_vid_yt);
        moreShare = (RelativeLayout) findViewById(R.id.rl_share_vid_more);

        // One listener serves all five share targets; handleShareClick tells them apart by view
        // id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                handleShareClick(v.getId());
            }
        };

        instaShare.setOnClickListener(onClickListener);
        fbShare.setOnClickListener(onClickListener);
        whatsappShare.setOnClickListener(onClickListener);
        ytShare.setOnClickListener(onClickListener);
        moreShare.setOnClickListener(onClickListener);
        videoSurface = (ResizeSurfaceView) findViewById(R.id.videoSurface);
        videoContainer = findViewById(R.id.video_container);
        loadingView = findViewById(R.id.loading);
        SurfaceHolder videoHolder = videoSurface.getHolder();
        videoHolder.addCallback(this);

        loadingView.setVisibility(View.VISIBLE);
        // Creates the player now; if the surface is destroyed and created again, surfaceCreated
        // creates it again.
        initMediaPlayer();

        // Returns false so the touch is not consumed; every touch also shows the controls.
        videoSurface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                controller.show();
                return false;
            }
        });

        // Ads load here only if the ad config is already initialized; onConfigLoaded applies the
        // same checks when it is called.
        if (BroadcastActions.showAds && AdConfig.initialized) {
            AdConfig adConfig = MyApplication.getInstance().getAdConfig();
            if (adConfig != null && adConfig.isEnabled() && adConfig.getPlatforms().contains(AdConfig.adProvider)) {
                scheduleAdLoad();
            }
        }
    }

    @Override
    protected void onPause() {
        // controller is null only before onCreate has built it; pausing goes through the
        // controller rather than the player.
        if (controller != null) {
            controller.pausePlayback();
            controller.show();
        }

        super.onPause();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Runs once prepareAsync finishes; it hides the spinner and starts at once, so playback
        // begins without any user action.
        loadingView.setVisibility(View.GONE);
        videoSurface.setVisibility(View.VISIBLE);
        this.mediaPlayer.start();
        playbackCompleted = false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        // Reads the size from the player rather than from the callback arguments, and lays out the
        // surface within the container's measured size.
        videoHeight = mediaPlayer.getVideoHeight();
        videoWidth = mediaPlayer.getVideoWidth();

        if (videoHeight > 0 && videoWidth > 0) {

            videoSurface.layoutForVideoSize(videoContainer.getWidth(), videoContainer.getHeight(),
                    this.mediaPlayer.getVideoWidth(), this.mediaPlayer.getVideoHeight());
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {

            mediaPlayer.pause();
        }
    }

    @Override
    public void seekTo(int mSec) {

        if (mediaPlayer != null) {

            mediaPlayer.seekTo(mSec);
        }
    }

    @Override
    public void start() {

        if (mediaPlayer != null) {

            mediaPlayer.start();
            playbackCompleted = false;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
    }

    /**
     * When the surface is created again after surfaceDestroyed, the released player is rebuilt and
     * prepared here, so the new player starts from the beginning.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        if (mediaPlayer == null) {
            initMediaPlayer();
        }

        mediaPlayer.setDisplay(surfaceHolder);
        try {

            // prepareAsync returns at once, and onPrepared starts playback; an
            // IllegalStateException here hides the spinner and shows a toast, while other
            // exceptions are only printed.
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            loadingView.setVisibility(View.GONE);
            Toast.makeText(this, "Unable to play this video", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        releasePlayer();
    }

    /**
     * Returning false leaves touches to the views, and the surface's own listener shows the
     * controls.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onConfigLoaded(AdConfig adConfig) {
        if (BroadcastActions.showAds && adConfig != null && adConfig.isEnabled() && adConfig.getPlatforms().contains(AdConfig.adProvider)) {
            scheduleAdLoad();
        }
    }

    /**
     * Maps each share button id to a target package and its own analytics event; the more button
     * passes the other_apps marker, which shareVideo turns into a chooser.
     */
    public void handleShareClick(int id) {

        switch (id) {
            case R.id.rl_share_vid_fb:
                shareVideo("com.facebook.katana", "FACEBOOK");
                analytics.logEvent("Share_Vid_To_FB_AppVid", null);
                break;
            case R.id.rl_share_vid_insta:
                shareVideo("com.instagram.android", "INSTAGRAM");
                analytics.logEvent("Share_Vid_To_Insta_AppVid", null);
                break;
            case R.id.rl_share_vid_wapp:
                shareVideo("com.whatsapp", "WHATSAPP");
                analytics.logEvent("Share_Vid_To_WhatsApp_AppVid", null);
                break;
            case R.id.rl_share_vid_yt:
                shareVideo("com.google.android.youtube", "YOUTUBE");
                analytics.logEvent("Share_Vid_To_Youtube_AppVid", null);
                break;
            case R.id.rl_share_vid_more:
                shareVideo("other_apps", "no name");
                analytics.logEvent("Share_Vid_To_OtherApp_AppVid", null);
                break;
        }
    }

    /**
     * Sends the controls' exit action down the same rating-or-exit path as the system back button.
     */
    @Override
    public void onBackRequested() {
        onBackPressed();
    }


    /**
     * The title is the file name without its last extension, so clip.mp4 gives clip; the name must
     * contain a dot, because lastIndexOf returning -1 makes substring throw. The file is exposed
     * as a FileProvider content URI, and read permission is granted to the receiving app.
     */
    private void shareVideo(final String pkg, final String appName) {
        File file = new File(videoPath);
        String filename = file.getName();
        String videoTitle = filename.substring(0, filename.lastIndexOf("."));
        Uri videoUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);

        // The video-upload target also gets the title and a subject with the share message, the
        // store link and a hashtag, plus the country name when the application has one; other
        // targets get only the message and the link.
        if (appName.equals("YOUTUBE")) {
            MyApplication app = MyApplication.getInstance();
            String countryName = "#jingleBit";
            if (app != null && app.countryName != null) {
                countryName = "#jingleBit " + app.countryName;
            }
            shareIntent.putExtra(Intent.EXTRA_TITLE, videoTitle);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_video_msg) + "\nhttps://play.google.com/store/apps/details?id=" + this.getPackageName() + "\n" + countryName);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " " + countryName);
        } else {
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_video_msg) + "\nhttps://play.google.com/store/apps/details?id=" + this.getPackageName());
        }

        shareIntent.setType("video/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Named targets are checked with isPackageInstalled first; a missing package and a failed
        // launch both show the same install toast.
        if (pkg.equals("other_apps")) {
            startActivity(Intent.createChooser(shareIntent, "Share with"));
        } else {
            if (isPackageInstalled(pkg, this.getPackageManager())) {
                shareIntent.setPackage(pkg);
                try {
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Please install the " + appName, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Please install the " + appName, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * becomes false.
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
     * The later button relies on the caller storing the result in rateUsDialog before it is
     * tapped, as onBackPressed does, and then exits through finishAndExit. The dialog views are
     * kept in fields so the rate button's handler can read the rating bar.
     */
    public AlertDialog createRateUsDialog(boolean cancelable) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.layout_rate_us_dialog, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(cancelable);

        ratingBar = (SimpleRatingBar) dialogView.findViewById(R.id.rb_rate_us);
        laterButton = (Button) dialogView.findViewById(R.id.btn_later);
        rateButton = (Button) dialogView.findViewById(R.id.btn_rate);

        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateUsDialog.dismiss();
                finishAndExit();
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float rating = ratingBar.getRating();
                onRatingSelected(rating);
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return alertDialog;
    }

    /**
     * A rating above 4 opens the store listing; lower ratings open the feedback dialog with a
     * message chosen by band, so 3.5 falls in (3, 4] and 1.5 in (1, 2]. createFeedbackDialog must
     * run before setText because it assigns feedbackMessage.
     */
    private void onRatingSelected(float rating) {
        if (rating > 4) {
            openPlayStore();
        } else {
            feedbackDialog = createFeedbackDialog(true, rating);

            if (rating <= 4 && rating > 3) {
                feedbackMessage.setText("Hi, could you to give us a 5-star? as it is the best encouragement for our team.");
            } else if (rating <= 3 && rating > 2) {
                feedbackMessage.setText("If you like our app, could you please give us more stars?");
            } else if (rating <= 2 && rating > 1) {
                feedbackMessage.setText("Please guide us to make our app batter.");
            } else if (rating <= 1) {
                feedbackMessage.setText("We feel sorry for our bad performance.");
            }
            feedbackDialog.show();
        }
    }

    public AlertDialog createFeedbackDialog(boolean cancelable, final float rating) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.layout_feedback_input_dialog, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(cancelable);

        feedbackMessage = (TextView) dialogView.findViewById(R.id.tv_msg_to_usr);
        feedbackInput = (EditText) dialogView.findViewById(R.id.et_user_area);
        submitButton = (Button) dialogView.findViewById(R.id.btn_submit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The rating is printed with two decimals, so 3.5 becomes 3.50, followed by the
                // user's text and then the device details.
                String message = "==>> " + String.format(Locale.ENGLISH, "%.02f", rating) + " Star Rating <<=="
                        + "\n\n" + feedbackInput.getText().toString();

                String sdk = "Android SDK : " + Build.VERSION.SDK_INT;
                String man = "MANUFACTURER : " + Build.MANUFACTURER;
                String model = "MODEL : " + Build.MODEL;

                message += "\n\n======================\nAppVersion : 19\n" + sdk + "\n" + man + "\n" + model;

                // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; the
                // recipient and subject come from extras.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback : Jingle Bit user");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(intent, "Send email..."));

                // Dismisses through the feedbackDialog field, which onRatingSelected assigned
                // before showing this dialog.
                feedbackDialog.dismiss();
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return alertDialog;
    }

    /**
     * Releases the player before leaving, and calls super.onBackPressed rather than this class's
     * override, so the rating check does not run again.
     */
    public void finishAndExit() {
        releasePlayer();
        if (isNewVideo) {
            Intent intent = new Intent(this, VideoListActivity.class);
            startActivity(intent);
        }
        finish();
        super.onBackPressed();
    }
}
