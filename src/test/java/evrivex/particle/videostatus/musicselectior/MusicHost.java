package evrivex.particle.videostatus.musicselectior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;


import evrivex.particle.videostatus.AndroidUnityBridge;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;

/** The host's part for the music tests: audio files, players, storage grant, waiting. */
public final class MusicHost {
    private MusicHost() {
    }

    /** A song on the device: a real file of the given length and its media store row. */
    public static File deviceSong(String name, String title, int seconds, boolean music) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
        if (seconds > 0) {
            tone(file, seconds);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, file.getPath());
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.ARTIST, "Host");
        row.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Audio.Media.DURATION, file.exists() ? durationMs(file.getPath()) : 20000);
        row.put(MediaStore.Audio.Media.ALBUM_ID, 1);
        row.put(MediaStore.Audio.Media.IS_MUSIC, music ? 1 : 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    /** The local tab of the picker, once its song list is shown. */
    public static MusicSelectFragment localTab(AllMusicEntryActivity picker) throws InterruptedException {
        picker.findViewById(R.id.rb_local).performClick();
        MusicHost.waitFor(() -> picker.getSupportFragmentManager().findFragmentByTag("B") != null);
        MusicSelectFragment local = (MusicSelectFragment) picker.getSupportFragmentManager().findFragmentByTag("B");
        MusicHost.waitFor(() -> local.getView().findViewById(R.id.my_loading).getVisibility() == View.GONE);
        return local;
    }

    /** The list's rows, laid out. */
    public static View row(RecyclerView list, int index) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(index);
    }

    /** Runs the main looper until the condition holds (network and ffmpeg run on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Runs a host command (ffmpeg, ffprobe) and returns its output. */
    public static String run(String... argv) throws Exception {
        Process p = new ProcessBuilder(argv).redirectErrorStream(true)
                .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    /** A real tone of the given length, its format from the file extension. */
    public static File tone(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, file.getPath());
        return file;
    }

    public static int durationMs(String path) throws Exception {
        String out = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path);
        return (int) Math.round(Double.parseDouble(out.trim()) * 1000);
    }

    /** MediaPlayer opens what ffprobe can read, with its real duration; anything else fails. */
    public static void playersReadRealFiles() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                Field f = DataSource.class.getDeclaredField("dataSource");
                f.setAccessible(true);
                String path = ((String) f.get(source)).replaceFirst("^file://", "");
                return new ShadowMediaPlayer.MediaInfo(durationMs(path), 0);
            } catch (Exception e) {
                return null;
            }
        });
    }

    /** The editor (launcher), with storage granted, as the engine runs in it. */
    public static UnityPlayerChild editor() throws Exception {
        // A fresh process: the bridge finds the new editor, the picker opens on its first tab.
        Field bridgeChild = AndroidUnityBridge.class.getDeclaredField("unityChild");
        bridgeChild.setAccessible(true);
        bridgeChild.set(null, null);
        OnlineMusicFragment.selectedPosition = 0;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UnityPlayerChild editor = Robolectric.buildActivity(UnityPlayerChild.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        return editor;
    }

    /** The music picker opened by the engine's OpenAudio call. */
    public static AllMusicEntryActivity pickerFromEditor() throws Exception {
        UnityPlayerChild editor = editor();
        AndroidUnityBridge.OpenAudio();
        return next(editor, AllMusicEntryActivity.class);
    }

    /** Builds and shows the activity the given one started last, checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return Robolectric.buildActivity(type, intent).setup().get();
            }
        }
        throw new AssertionError("expected " + type.getName() + " started");
    }
}
