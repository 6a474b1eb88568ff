package evrivex.particle.videostatus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/** Host parts for the gallery, crop, video list and player tests: real files, the player, views, waiting. */
public final class MediaFixtures {
    private MediaFixtures() {
    }

    /** A JPEG in three vertical bands, red | green | blue. */
    public static File jpeg(File dir, String name, int w, int h) throws Exception {
        dir.mkdirs();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color[] bands = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            g.setColor(bands[i]);
            g.fillRect(i * w / 3, 0, w / 3 + 1, h);
        }
        g.dispose();
        File f = new File(dir, name);
        ImageIO.write(img, "jpg", f);
        return f;
    }

    /** A one-second mp4 made by ffmpeg (test pattern, with a sine track when audio is true). */
    public static File mp4(File dir, String name, int w, int h, boolean audio) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-y", "-loglevel", "error",
                "-f", "lavfi", "-i", "testsrc=size=" + w + "x" + h + ":rate=10"));
        if (audio) cmd.addAll(List.of("-f", "lavfi", "-i", "sine=frequency=440"));
        cmd.addAll(List.of("-t", "1", "-pix_fmt", "yuv420p", f.getAbsolutePath()));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IllegalStateException(out);
        return f;
    }

    /** The main menu as a returning user sees it (tour already seen), made as the launcher makes it. */
    public static evrivex.particle.videostatus.mainmenuscreen.MainMenuActivity mainMenu() {
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MyTourPrefs", 0).edit()
                .putBoolean("Tour_Shown", true).putBoolean("Tour_Main_Menu_Shown", true).commit();
        return org.robolectric.Robolectric.buildActivity(evrivex.particle.videostatus.mainmenuscreen.MainMenuActivity.class)
                .setup().get();
    }

    /** ffprobe's answer for a file: e.g. "640,480" for stream=width,height of v:0. */
    public static String probe(File f, String stream, String entries) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", stream, "-show_entries", entries,
                "-of", "csv=p=0", f.getPath()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }

    /** MediaPlayer opens what ffprobe can read, with the file's real duration; anything else fails. */
    public static void playersReadRealFiles() {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                java.lang.reflect.Field f = org.robolectric.shadows.util.DataSource.class.getDeclaredField("dataSource");
                f.setAccessible(true);
                File file = new File(((String) f.get(source)).replaceFirst("^file://", ""));
                String seconds = probe(file, "v:0", "format=duration");
                return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo((int) (Double.parseDouble(seconds) * 1000), 0);
            } catch (Exception e) {
                return null;
            }
        });
    }

    /**
     * FileProvider keeps its roots in a static cache made with the first test's storage folder;
     * each Robolectric test has its own, so the cache is dropped (a device has one folder).
     */
    public static void freshFileProvider() throws Exception {
        java.lang.reflect.Field f = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((java.util.Map<?, ?>) f.get(null)).clear();
    }

    /** The display gives the player screen its surface. */
    public static void surfaceCreated(android.view.SurfaceView surface) {
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) cb.surfaceCreated(holder);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The player reports the file's video size to its listener, as a decoder does once it knows it. */
    public static void reportVideoSize(android.media.MediaPlayer mp, android.media.MediaPlayer.OnVideoSizeChangedListener l,
                                       File file) throws Exception {
        String[] wh = probe(file, "v:0", "stream=width,height").split(",");
        int w = Integer.parseInt(wh[0]), h = Integer.parseInt(wh[1]);
        Object shadow = shadowOf(mp);
        for (String[] field : new String[][]{{"videoWidth", wh[0]}, {"videoHeight", wh[1]}}) {
            java.lang.reflect.Field f = org.robolectric.shadows.ShadowMediaPlayer.class.getDeclaredField(field[0]);
            f.setAccessible(true);
            f.setInt(shadow, Integer.parseInt(field[1]));
        }
        l.onVideoSizeChanged(mp, w, h);
    }

    /** The next started activity of the given class, skipping others the screen started before. */
    public static Intent started(android.app.Activity from, Class<?> type) {
        Intent i;
        while ((i = shadowOf(from).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        throw new AssertionError("not started: " + type.getName());
    }

    /** Runs the main looper (and lets real threads work) until the condition holds. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(20);
        }
    }

    /** The first view under root (depth first) that shows what a user looks for. */
    public static View find(View root, Predicate<View> shows) {
        if (shows.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), shows);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The drawable resource an image button shows, 0 for other views. */
    public static int icon(View v) {
        return v instanceof ImageView && ((ImageView) v).getDrawable() != null
                ? shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() : 0;
    }

    /** A tap (down, up) at the centre of a view, delivered to its parent as the finger would. */
    public static void tap(View parent, View child) {
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }
}
