/*
 * Plays one video file with surface-based playback, driven by the LazyFragment hooks. On first
 * visibility a Glide thumbnail becomes the play button; if the fragment is hidden while the player
 * is playing, playback pauses and the player resets. startPlayback reuses one static MediaPlayer
 * shared by every instance and prepares it asynchronously, either at once or later from
 * surfaceCreated through preparePending. onPrepared starts playback and hides the thumbnail, and
 * surfaceDestroyed resets the player and shows the thumbnail again. Orientation changes and back
 * requests go through FSVideoListActivity.getInstance().
 */
package evrivex.particle.videostatus.videolist;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.IOException;

import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.videoplayer.PlayerControls;
import evrivex.particle.videostatus.videoplayer.ResizeSurfaceView;

public class VideoPlayerFragment extends LazyFragment implements
        SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, PlayerControls.PlaybackControlListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener {

    /**
     * Static, so every fragment shares one player; starting playback in one fragment resets
     * whatever another was playing.
     */
    public static MediaPlayer mediaPlayer;
    private int videoWidth;
    private int videoHeight;
    SurfaceHolder surfaceHolder;
    ResizeSurfaceView surfaceView;
    private View videoContainer;
    private String videoPath;
    PlayerControls playerControls;
    private View loadingView;
    FrameLayout surfaceContainer;
    /**
     * Set by onPrepared and cleared by surfaceDestroyed; lets surfaceCreated restart playback
     * without preparing again.
     */
    private boolean prepared = false;
    /**
     * True when startPlayback set a data source but had no valid surface yet; surfaceCreated then
     * attaches the display and prepares.
     */
    private boolean preparePending;
    /**
     * Set by onCompletion and cleared whenever playback starts; the controls read it through
     * isPlaybackCompleted.
     */
    private boolean playbackCompleted;
    ImageView thumbView;

    public VideoPlayerFragment() {
    }

    /**
     * Measures the default display rather than this fragment's view; used to lay out the surface
     * again after rotation.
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

    @Override
    protected void onUserVisibilityChanged(boolean visible) {
        super.onUserVisibilityChanged(visible);
        // Checks the shared player. When it is playing, the controls hide, playback pauses and the
        // reset returns the player to idle, so it must be prepared again. The thumbnail then
        // covers the surface.
        if (!visible && this.isPlaying()) {
            playerControls.hide();
            this.pause();
            if (mediaPlayer != null)
                mediaPlayer.reset();
            thumbView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isPlaybackCompleted() {
        return playbackCompleted;
    }

    @Override
    public void toggleOrientation() {
        // Toggles on the activity's requested orientation, which isLandscape also reads, not on
        // the current configuration.
        if (this.isLandscape()) {
            FSVideoListActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            FSVideoListActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public int getCurrentPosition() {
        if (mediaPlayer != null)
            return mediaPlayer.getCurrentPosition();
        else return 0;
    }

    @Override
    public int getDuration() {
        if (mediaPlayer != null)
            return mediaPlayer.getDuration();
        else return 0;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean isLandscape() {
        return FSVideoListActivity.getInstance().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        // Loads the thumbnail image for videoPath with full disk caching and no fade; tapping the
        // thumbnail starts playback.
        RequestBuilder<Drawable> getThumb = Glide.with(FSVideoListActivity.getInstance())
                .load(videoPath);
        getThumb.apply(new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate());
        getThumb.into(thumbView);

        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPlayback();
            }
        });

    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null)
            return mediaPlayer.isPlaying();
        else return false;
    }

    public void startPlayback() {
        if (VideoPlayerFragment.mediaPlayer == null) {
            VideoPlayerFragment.mediaPlayer = new MediaPlayer();
        } else VideoPlayerFragment.mediaPlayer.reset();
        mediaPlayer.setOnVideoSizeChangedListener(this);

        surfaceView.getHolder().addCallback(this);

        // The controls are built once per fragment and attached to surfaceContainer; later
        // playbacks reuse them.
        if (playerControls == null) {
            final PlayerControls.PlayerControlsBuilder playerControlsBuilder = new PlayerControls.PlayerControlsBuilder(FSVideoListActivity.getInstance(), this);
            playerControlsBuilder.setTitle("Buck Bunny");
            playerControlsBuilder.setSurfaceView(surfaceView);
            playerControlsBuilder.enableVolumeControl(true);
            playerControlsBuilder.enableBrightnessControl(true);
            playerControlsBuilder.enableSeeking(true);
            playerControlsBuilder.setBackIcon(R.drawable.ic_action_backarrow);
            playerControlsBuilder.setPauseIcon(R.drawable.ic_media_pause);
            playerControlsBuilder.setPlayIcon(R.drawable.ic_media_play);
            playerControlsBuilder.setShrinkIcon(R.drawable.ic_media_fullscreen_shrink);
            playerControlsBuilder.setStretchIcon(R.drawable.ic_media_fullscreen_stretch);

            playerControls = playerControlsBuilder.build(surfaceContainer);
        }
        loadingView.setVisibility(View.VISIBLE);

        // Stays false if any setup call throws; the spinner is then hidden and no prepare is
        // attempted.
        boolean sourceSet = false;
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            File file = new File(videoPath);
            Uri mUri = Uri.fromFile(file);
            LogUtil.logDebug("VPVP", "VideoURI = " + mUri);
            mediaPlayer.setDataSource(FSVideoListActivity.getInstance(), mUri);
            sourceSet = true;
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

        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                playerControls.toggle();
                // Returning false leaves the touch unconsumed after toggling the controls.
                return false;
            }
        });

        if (!sourceSet) {
            loadingView.setVisibility(View.GONE);
            return;
        }

        // The holder is cached only once its surface is valid; otherwise preparePending defers
        // setDisplay and prepareAsync to surfaceCreated.
        if (surfaceHolder == null && surfaceView.getHolder().getSurface().isValid())
            surfaceHolder = surfaceView.getHolder();
        preparePending = surfaceHolder == null;
        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
            // prepareAsync returns at once, and onPrepared starts playback when it completes.
            mediaPlayer.prepareAsync();
        } else {
            LogUtil.logDebug("SUSU", "mSurfaceHolder == null");
            LogUtil.logDebug("SUSU", "Only Audio will be played");
        }
    }

    public void resetPlayer() {
        if (VideoPlayerFragment.mediaPlayer != null)
            VideoPlayerFragment.mediaPlayer.reset();
    }

    @Override
    public void start() {
        if (VideoPlayerFragment.mediaPlayer != null) {
            mediaPlayer.start();
            playbackCompleted = false;
        }
    }

    @Override
    public void pause() {
        if (VideoPlayerFragment.mediaPlayer != null)
            VideoPlayerFragment.mediaPlayer.pause();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        playbackCompleted = true;
    }

    @Override
    public void seekTo(int milliseconds) {
        if (VideoPlayerFragment.mediaPlayer != null)
            VideoPlayerFragment.mediaPlayer.seekTo(milliseconds);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Relays out only after the video dimensions are known, using the screen size and the
        // stored video size.
        if (videoWidth > 0 && videoHeight > 0) {
            int screenWidth = getScreenWidth(FSVideoListActivity.getInstance());
            int screenHeight = getScreenHeight(FSVideoListActivity.getInstance());
            surfaceView.layoutForVideoSize(screenWidth, screenHeight, videoWidth, videoHeight);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file path comes from the fragment arguments and is read once per creation.
        videoPath = getArguments().getString("vid_path");
    }

    @Override
    public void onControlsShown() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_video_player, container, false);
        surfaceView = content.findViewById(R.id.videoSurface);
        videoContainer = content.findViewById(R.id.video_container);
        loadingView = content.findViewById(R.id.loading);
        surfaceContainer = content.findViewById(R.id.videoSurfaceContainer);
        thumbView = content.findViewById(R.id.iv_thumb);
        return content;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        loadingView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
        // Uses the static player, not the callback parameter of the same name.
        VideoPlayerFragment.mediaPlayer.start();
        playbackCompleted = false;
        if (thumbView.getVisibility() == View.VISIBLE) {
            thumbView.setVisibility(View.GONE);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        LogUtil.logDebug("SUSU", "surfaceCreated() called");
        this.surfaceHolder = surfaceHolder;
        // Finishes a prepare that startPlayback deferred because no surface existed.
        if (VideoPlayerFragment.mediaPlayer != null && preparePending) {
            preparePending = false;
            VideoPlayerFragment.mediaPlayer.setDisplay(surfaceHolder);
            VideoPlayerFragment.mediaPlayer.prepareAsync();
        }
        // Covers a surface created while already prepared: playback resumes without preparing again.
        if (VideoPlayerFragment.mediaPlayer != null && prepared) {
            loadingView.setVisibility(View.GONE);
            surfaceView.setVisibility(View.VISIBLE);
            VideoPlayerFragment.mediaPlayer.start();
            playbackCompleted = false;
            if (thumbView.getVisibility() == View.VISIBLE) {
                thumbView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The reset returns the shared player to idle, so a new startPlayback is needed. Clearing
        // prepared stops a later surfaceCreated from calling start on the reset player.
        this.surfaceHolder = null;
        prepared = false;
        thumbView.setVisibility(View.VISIBLE);
        resetPlayer();
    }

    @Override
    public void onBackRequested() {
        FSVideoListActivity.getInstance().onBackPressed();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer _mediaPlayer, int width, int height) {
        // Stores the size for onConfigurationChanged. Zero values mean the size is not known yet,
        // so the relayout is skipped; otherwise the video is fitted to the container's current
        // size.
        videoHeight = _mediaPlayer.getVideoHeight();
        videoWidth = _mediaPlayer.getVideoWidth();
        if (videoHeight > 0 && videoWidth > 0) {
            surfaceView.layoutForVideoSize(videoContainer.getWidth(), videoContainer.getHeight(), mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        }
    }
}
