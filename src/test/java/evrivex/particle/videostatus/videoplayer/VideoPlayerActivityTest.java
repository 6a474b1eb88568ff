package evrivex.particle.videostatus.videoplayer;

import static evrivex.particle.videostatus.MediaFixtures.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.MediaFixtures;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import evrivex.particle.videostatus.videolist.VideoListActivity;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    File video;

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Before
    public void setUp() throws Exception {
        AppLaunch.newProcess();
        MediaFixtures.freshFileProvider();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        video = MediaFixtures.mp4(new File(StorageUtils.getAppDir()), "Love-JingleBit-1000.mp4", 640, 480, true);
        MediaFixtures.playersReadRealFiles();
    }

    static VideoPlayerActivity play(Intent intent) throws Exception {
        return play(Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup(), intent);
    }

    static VideoPlayerActivity play(ActivityController<VideoPlayerActivity> controller, Intent intent) throws Exception {
        VideoPlayerActivity p = controller.get();
        MediaFixtures.surfaceCreated(p.videoSurface);
        MediaFixtures.reportVideoSize(p.mediaPlayer, p, new File(intent.getStringExtra("vid_path")));
        return p;
    }

    Intent fromList() {
        return new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("vid_path", video.getPath()).putExtra("vid_name", video.getName()).putExtra("is_new", false);
    }

    static void touch(View v, float fraction) {
        float x = v.getPaddingLeft() + (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight()) * fraction;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, v.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void exportEndPlaysTheNewVideoWithControlsAndBackOpensMyVideos() throws Exception {
        UnityPlayerChild editor = Robolectric.buildActivity(UnityPlayerChild.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        editor.onVideoCreated(video.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = started(editor, VideoPlayerActivity.class);
        assertTrue(intent.getBooleanExtra("is_new", false));

        VideoPlayerActivity p = play(intent);
        assertTrue(p.isPlaying());
        assertEquals(1000, p.getDuration());
        // aspect-fitted into the portrait box: full width, 4:3
        ViewGroup.LayoutParams lp = p.videoSurface.getLayoutParams();
        View box = p.findViewById(evrivex.particle.videostatus.R.id.video_container);
        assertEquals(box.getWidth(), lp.width);
        assertEquals(box.getWidth() * 3 / 4, lp.height);

        touch(p.videoSurface, 0.5f);
        PlayerControls controls = p.controller;
        assertEquals(View.VISIBLE, controls.getVisibility());
        View playPause = MediaFixtures.find(controls, v -> MediaFixtures.icon(v) == R.drawable.ic_media_pause);
        playPause.performClick();
        assertFalse(p.isPlaying());
        touch(MediaFixtures.find(controls, v -> v instanceof SeekBar), 0.5f);
        assertEquals(500, p.getCurrentPosition(), 60);
        playPause.performClick();
        assertTrue(p.isPlaying());
        MediaFixtures.find(controls, v -> MediaFixtures.icon(v) == R.drawable.ic_media_fullscreen_stretch).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());

        p.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        p.laterButton.performClick();
        assertEquals(VideoListActivity.class.getName(),
                shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertTrue(p.isFinishing());
    }

    @Test
    public void aVideoThatCannotBeOpenedStopsTheSpinnerAndSaysSo() throws Exception {
        Intent gone = fromList().putExtra("vid_path", new File(video.getParentFile(), "Deleted-1000.mp4").getPath());
        VideoPlayerActivity p = Robolectric.buildActivity(VideoPlayerActivity.class, gone).setup().get();
        // as on a device: prepare on a player with no source throws IllegalStateException
        shadowOf(p.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        MediaFixtures.surfaceCreated(p.videoSurface);
        assertEquals(View.GONE, p.findViewById(R.id.loading).getVisibility());
        assertEquals("Unable to play this video", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateUsAtMostOnceADayAndByStars() throws Exception {
        VideoPlayerActivity p = play(fromList());
        p.onBackPressed();
        p.ratingBar.setRating(5);
        p.rateButton.performClick();
        assertEquals("market://details?id=evrivex.particle.videostatus",
                shadowOf(p).getNextStartedActivity().getDataString());

        // asked less than a day ago: back leaves at once, and not to the list (not a new video)
        VideoPlayerActivity again = play(fromList());
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());

        RuntimeEnvironment.getApplication().getSharedPreferences("MyRateUsPrefs", 0).edit()
                .putLong("Last_Rating_Time", System.currentTimeMillis() - 2 * 86400000L).commit();
        VideoPlayerActivity later = play(fromList());
        later.onBackPressed();
        later.ratingBar.setRating(3);
        later.rateButton.performClick();
        assertEquals("If you like our app, could you please give us more stars?", later.feedbackMessage.getText().toString());
        later.submitButton.performClick();
        Intent mail = shadowOf(later).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("==>> 3.00 Star Rating <<=="));
    }

    @Test
    public void shareGoesToTheInstalledAppOrAsksToInstall() throws Exception {
        VideoPlayerActivity p = play(fromList());
        p.findViewById(evrivex.particle.videostatus.R.id.rl_share_vid_wapp).performClick();
        assertEquals("Please install the WHATSAPP", ShadowToast.getTextOfLatestToast());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        p.findViewById(evrivex.particle.videostatus.R.id.rl_share_vid_wapp).performClick();
        Intent share = shadowOf(p).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("evrivex.particle.videostatus.fileprovider",
                ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        p.findViewById(evrivex.particle.videostatus.R.id.rl_share_vid_more).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(p).getNextStartedActivity().getAction());
    }

    @Test
    public void rotationKeepsPlayingAndRefitsTheVideo() throws Exception {
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, fromList()).setup();
        VideoPlayerActivity p = play(controller, fromList());
        shadowOf(Looper.getMainLooper()).idle();
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(p.getResources().getConfiguration()));
        assertSame(p, controller.get());
        assertTrue(p.isPlaying());
        android.util.DisplayMetrics screen = p.getResources().getDisplayMetrics();
        assertEquals(screen.heightPixels, p.videoSurface.getLayoutParams().height);
    }

    @Test
    public void landscapeScreenFitsTheVideoInside() throws Exception {
        RuntimeEnvironment.setQualifiers("+land");
        VideoPlayerActivity p = play(fromList());
        android.util.DisplayMetrics screen = p.getResources().getDisplayMetrics();
        assertTrue(screen.widthPixels > screen.heightPixels);
        ViewGroup.LayoutParams lp = p.videoSurface.getLayoutParams();
        assertEquals(screen.heightPixels, lp.height);
        assertEquals(screen.heightPixels * 4 / 3, lp.width);
    }
}
