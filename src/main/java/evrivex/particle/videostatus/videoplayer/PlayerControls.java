package evrivex.particle.videostatus.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Auto-hiding control overlay over a video surface: back button and title on top, a play/pause
 * button in the middle, times, seek bar and fullscreen button at the bottom. Swipes change the
 * volume (right half) or the brightness (left half) when enabled. Every action goes to the
 * PlaybackControlListener; the overlay holds no player of its own.
 */
public class PlayerControls extends FrameLayout {

    /**
     * The player screen behind the controls. Each role has one name here.
     */
    public interface PlaybackControlListener {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int position);

        boolean isPlaying();

        int getBufferPercentage();

        boolean isPlaybackCompleted();

        void toggleOrientation();

        boolean isLandscape();

        void onBackRequested();

        /** Called each time the controls are shown. */
        default void onControlsShown() {
        }

        /** The save button; it is shown only when the listener implements this. */
        default void showSaveDialog() {
        }
    }

    private static final int HIDE_DELAY_MS = 3000;
    private static final int UPDATE_INTERVAL_MS = 500;
    private static final int SEEK_MAX = 1000;

    private final Activity activity;
    private final PlaybackControlListener listener;
    private final PlayerControlsBuilder options;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ImageButton playPauseButton;
    private ImageButton fullscreenButton;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private boolean userSeeking = false;

    private float downX, downY;
    private boolean swiping = false;
    private float startVolume, startBrightness;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Paused controls stay on screen; they hide only while the video plays.
            if (listener.isPlaying()) {
                hide();
            } else {
                handler.postDelayed(this, HIDE_DELAY_MS);
            }
        }
    };

    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateViews();
            if (getVisibility() == VISIBLE) {
                handler.postDelayed(this, UPDATE_INTERVAL_MS);
            }
        }
    };

    private PlayerControls(Activity activity, PlayerControlsBuilder options) {
        super(activity);
        this.activity = activity;
        this.listener = options.listener;
        this.options = options;
        setBackgroundColor(Color.parseColor("#55000000"));
        buildViews();
        setVisibility(GONE);
    }

    private void buildViews() {
        Context context = getContext();
        int pad = dp(8);

        LinearLayout topBar = new LinearLayout(context);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setPadding(pad, pad, pad, pad);
        if (options.canExit) {
            ImageButton backButton = iconButton(options.backIcon);
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBackRequested();
                }
            });
            topBar.addView(backButton);
        }
        TextView titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        titleText.setPadding(pad, 0, pad, 0);
        titleText.setText(options.title);
        titleText.setVisibility(options.title == null ? INVISIBLE : VISIBLE);
        topBar.addView(titleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (listenerSaves()) {
            Button saveButton = new Button(context);
            saveButton.setText("MP3");
            saveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.showSaveDialog();
                }
            });
            topBar.addView(saveButton);
        }
        addView(topBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        playPauseButton = iconButton(options.playIcon);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        playPauseButton.setVisibility(options.showPlayPause ? VISIBLE : GONE);
        addView(playPauseButton, new LayoutParams(dp(64), dp(64), Gravity.CENTER));

        LinearLayout bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setPadding(pad, pad, pad, pad);
        currentTimeText = timeText();
        seekBar = new SeekBar(context);
        seekBar.setMax(SEEK_MAX);
        seekBar.setEnabled(options.canSeek);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    int position = (int) ((long) listener.getDuration() * progress / SEEK_MAX);
                    listener.seekTo(position);
                    currentTimeText.setText(formatTime(position));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                userSeeking = true;
                handler.removeCallbacks(hideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                userSeeking = false;
                show();
            }
        });
        totalTimeText = timeText();
        fullscreenButton = iconButton(options.stretchIcon);
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.toggleOrientation();
                updateViews();
            }
        });
        if (options.showProgress) {
            bottomBar.addView(currentTimeText);
            bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            bottomBar.addView(totalTimeText);
        } else {
            bottomBar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        }
        if (options.canToggleFullscreen) {
            bottomBar.addView(fullscreenButton);
        }
        addView(bottomBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * True when the listener class overrides showSaveDialog (the default does nothing).
     */
    private boolean listenerSaves() {
        try {
            return listener.getClass().getMethod("showSaveDialog").getDeclaringClass() != PlaybackControlListener.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private ImageButton iconButton(int icon) {
        ImageButton button = new ImageButton(getContext());
        button.setBackgroundColor(Color.TRANSPARENT);
        if (icon != 0) {
            button.setImageResource(icon);
        }
        return button;
    }

    private TextView timeText() {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        text.setPadding(dp(4), 0, dp(4), 0);
        text.setText(formatTime(0));
        return text;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * 75500 ms gives "01:15", 3725000 ms gives "1:02:05".
     */
    static String formatTime(int millis) {
        int totalSeconds = millis / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds / 60) % 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
    }

    private void togglePlayback() {
        if (listener.isPlaying()) {
            listener.pause();
        } else {
            // A finished video starts again from the beginning.
            if (listener.isPlaybackCompleted()) {
                listener.seekTo(0);
            }
            listener.start();
        }
        show();
    }

    private void updateViews() {
        boolean playing = listener.isPlaying();
        int icon = playing ? options.pauseIcon : options.playIcon;
        if (icon != 0) {
            playPauseButton.setImageResource(icon);
        }
        int fullscreenIcon = listener.isLandscape() ? options.shrinkIcon : options.stretchIcon;
        if (fullscreenIcon != 0) {
            fullscreenButton.setImageResource(fullscreenIcon);
        }
        int duration = listener.getDuration();
        int position = listener.getCurrentPosition();
        if (!userSeeking) {
            seekBar.setProgress(duration > 0 ? (int) ((long) position * SEEK_MAX / duration) : 0);
            currentTimeText.setText(formatTime(position));
        }
        seekBar.setSecondaryProgress(listener.getBufferPercentage() * SEEK_MAX / 100);
        totalTimeText.setText(formatTime(duration));
    }

    public void show() {
        setVisibility(VISIBLE);
        bringToFront();
        handler.removeCallbacks(updateRunnable);
        handler.post(updateRunnable);
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, HIDE_DELAY_MS);
        listener.onControlsShown();
    }

    public void hide() {
        setVisibility(GONE);
        handler.removeCallbacks(updateRunnable);
        handler.removeCallbacks(hideRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == VISIBLE) {
            handler.removeCallbacks(updateRunnable);
            handler.post(updateRunnable);
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, HIDE_DELAY_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(updateRunnable);
        handler.removeCallbacks(hideRunnable);
        super.onDetachedFromWindow();
    }

    public void toggle() {
        if (getVisibility() == VISIBLE) {
            hide();
        } else {
            show();
        }
    }

    public void pausePlayback() {
        listener.pause();
        updateViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float height = options.surfaceView != null && options.surfaceView.getHeight() > 0
                ? options.surfaceView.getHeight() : getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swiping = false;
                AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                startVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                float brightness = activity.getWindow().getAttributes().screenBrightness;
                startBrightness = brightness < 0 ? 0.5f : brightness;
                handler.removeCallbacks(hideRunnable);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = downY - event.getY();
                if (!swiping && Math.abs(dy) > dp(16)) {
                    swiping = true;
                }
                if (swiping && height > 0) {
                    boolean rightHalf = downX > getWidth() / 2f;
                    if (rightHalf && options.volumeControl) {
                        AudioManager manager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                        int max = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        int volume = Math.round(startVolume + dy / height * max);
                        manager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(max, volume)), 0);
                    } else if (!rightHalf && options.brightnessControl) {
                        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                        attributes.screenBrightness = Math.max(0.01f, Math.min(1f, startBrightness + dy / height));
                        activity.getWindow().setAttributes(attributes);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A tap on the overlay hides it; a swipe keeps it and restarts the hide timer.
                if (swiping) {
                    show();
                } else {
                    hide();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                show();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Collects the options; build attaches the controls to a container.
     */
    public static class PlayerControlsBuilder {
        private final Activity activity;
        private final PlaybackControlListener listener;
        private ResizeSurfaceView surfaceView;
        private String title;
        private boolean volumeControl = false;
        private boolean brightnessControl = false;
        private boolean canSeek = true;
        private boolean canExit = true;
        private boolean canToggleFullscreen = true;
        private boolean showPlayPause = true;
        private boolean showProgress = true;
        private int backIcon;
        private int playIcon = android.R.drawable.ic_media_play;
        private int pauseIcon = android.R.drawable.ic_media_pause;
        private int shrinkIcon;
        private int stretchIcon;

        public PlayerControlsBuilder(Activity activity, PlaybackControlListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        public PlayerControlsBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public PlayerControlsBuilder setSurfaceView(ResizeSurfaceView surfaceView) {
            this.surfaceView = surfaceView;
            return this;
        }

        public PlayerControlsBuilder setVideoView(ResizeSurfaceView surfaceView) {
            return setSurfaceView(surfaceView);
        }

        public PlayerControlsBuilder enableVolumeControl(boolean enabled) {
            this.volumeControl = enabled;
            return this;
        }

        public PlayerControlsBuilder enableBrightnessControl(boolean enabled) {
            this.brightnessControl = enabled;
            return this;
        }

        public PlayerControlsBuilder enableSeeking(boolean enabled) {
            this.canSeek = enabled;
            return this;
        }

        public PlayerControlsBuilder setCanSeek(boolean canSeek) {
            return enableSeeking(canSeek);
        }

        public PlayerControlsBuilder setShowProgress(boolean show) {
            this.showProgress = show;
            return this;
        }

        public PlayerControlsBuilder setCanExit(boolean canExit) {
            this.canExit = canExit;
            return this;
        }

        public PlayerControlsBuilder setShowBackButton(boolean show) {
            return setCanExit(show);
        }

        public PlayerControlsBuilder setCanToggleFullscreen(boolean canToggle) {
            this.canToggleFullscreen = canToggle;
            return this;
        }

        public PlayerControlsBuilder setShowFullscreen(boolean show) {
            return setCanToggleFullscreen(show);
        }

        public PlayerControlsBuilder setShowPlayPause(boolean show) {
            this.showPlayPause = show;
            return this;
        }

        public PlayerControlsBuilder setBackIcon(int icon) {
            this.backIcon = icon;
            return this;
        }

        public PlayerControlsBuilder setExitIcon(int icon) {
            return setBackIcon(icon);
        }

        public PlayerControlsBuilder setPlayIcon(int icon) {
            this.playIcon = icon;
            return this;
        }

        public PlayerControlsBuilder setPauseIcon(int icon) {
            this.pauseIcon = icon;
            return this;
        }

        public PlayerControlsBuilder setShrinkIcon(int icon) {
            this.shrinkIcon = icon;
            return this;
        }

        public PlayerControlsBuilder setFullscreenShrinkIcon(int icon) {
            return setShrinkIcon(icon);
        }

        public PlayerControlsBuilder setStretchIcon(int icon) {
            this.stretchIcon = icon;
            return this;
        }

        public PlayerControlsBuilder setFullscreenStretchIcon(int icon) {
            return setStretchIcon(icon);
        }

        /**
         * Adds the (hidden) controls on top of the container. Controls from an earlier build in
         * the same container are removed first, so a rebuilt player does not stack overlays.
         */
        public PlayerControls build(FrameLayout container) {
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                if (container.getChildAt(i) instanceof PlayerControls) {
                    PlayerControls old = (PlayerControls) container.getChildAt(i);
                    old.hide();
                    container.removeViewAt(i);
                }
            }
            PlayerControls controls = new PlayerControls(activity, this);
            container.addView(controls, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return controls;
        }
    }
}
