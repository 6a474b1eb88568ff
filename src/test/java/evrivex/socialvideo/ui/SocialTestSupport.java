package evrivex.socialvideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;

import evrivex.particle.videostatus.MediaStoreHost;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import evrivex.particle.videostatus.mainmenuscreen.MainMenuActivity;
import server.ContentServer;

/** Host parts for the social saver tests: storage grant, media index, real files, dialogs. */
final class SocialTestSupport {

    private SocialTestSupport() {
    }

    static String startServer() throws Exception {
        return ContentServer.start();
    }

    /** A device as the app expects it: storage granted, public folders (Movies...) under the storage root. */
    static void prepareDevice() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps its roots in a static cache; each test has a new external storage folder.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Opens the main menu, clicks a tile and starts the activity it asks for, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T openFromMainMenu(int tileId, Class<T> expected) {
        // A returning user: the first-start tour has been shown, so the menu tiles take clicks.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyTourPrefs", 0).edit()
                .putBoolean("Tour_Shown", true).putBoolean("Tour_Main_Menu_Shown", true).commit();
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        idle();
        menu.findViewById(tileId).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertNotNull("the tile started nothing", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T activity = (T) Robolectric.buildActivity(expected, next).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (real threads: fetch, ffmpeg, loaders). */
    static void waitFor(BooleanSupplier done, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** A real small video: the stand-in server's clip, copied to the given file. */
    static File video(File target) throws Exception {
        target.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/files/www.instagram.com/v/clip1.mp4").toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return target;
    }

    /** A real small PNG image written with Java's ImageIO. */
    static File image(File target, int rgb) throws Exception {
        target.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(image, "png", target);
        return target;
    }

    /** What the download provider does: fetches the URL into the destination. */
    static void fetch(Uri from, File to) throws Exception {
        to.getParentFile().mkdirs();
        try (InputStream in = new URL(from.toString()).openStream()) {
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static int itemCount(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static void clickFirstCard(RecyclerView list) {
        clickCard(list, 0);
    }

    /** Lays the list out and clicks the card of a row. */
    static void clickCard(RecyclerView list, int row) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        assertNotNull("row " + row + " is not shown", holder);
        holder.itemView.findViewById(evrivex.particle.videostatus.R.id.card_view).performClick();
        idle();
    }

    /** Picks an entry of the options dialog shown last. */
    static void chooseOption(String label) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = dialog.getListView();
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (label.equals(options.getAdapter().getItem(i).toString())) {
                options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no option " + label);
    }

    static void clickDialogButton(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        idle();
    }

    static final int POSITIVE = DialogInterface.BUTTON_POSITIVE;
    static final int NEGATIVE = DialogInterface.BUTTON_NEGATIVE;

    /** The media index the system keeps (MediaStore), registered for authority "media". */
    static void registerMediaStore() {
        MediaStoreHost.register();
    }

    /** What the media scanner records for a video file. */
    static void indexVideo(File file, long durationMs, long time) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        row.put(MediaStore.Video.Media.TITLE, file.getName().replaceFirst("[.][^.]+$", ""));
        row.put(MediaStore.Video.Media.BUCKET_ID, file.getParent().hashCode());
        row.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        row.put(MediaStore.Video.Media.DURATION, durationMs);
        row.put(MediaStore.Video.Media.SIZE, file.length());
        row.put(MediaStore.Video.Media.DATE_TAKEN, time);
        row.put(MediaStore.Video.Media.DATE_MODIFIED, time / 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
    }

    static int indexedVideos() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }
}
