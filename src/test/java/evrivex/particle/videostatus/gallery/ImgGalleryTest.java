package evrivex.particle.videostatus.gallery;

import static evrivex.particle.videostatus.MediaFixtures.tap;
import static evrivex.particle.videostatus.MediaFixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.MediaFixtures;
import evrivex.particle.videostatus.MediaStoreHost;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.cropping.BitsCropActivity;
import evrivex.particle.videostatus.mainmenuscreen.MainMenuActivity;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ImgGalleryTest {
    File[] camera = new File[3];
    File[] whatsapp = new File[4];

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Before
    public void setUp() throws Exception {
        makeImages(camera, whatsapp);
    }

    /** Real JPEGs in two folders (Camera: 3, WhatsApp: 4) and their MediaStore rows. */
    public static void makeImages(File[] camera, File[] whatsapp) throws Exception {
        AppLaunch.newProcess();
        PicturesFragment.selectedPaths.clear();
        PicturesFragment.savedSelectedPaths.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File ext = Environment.getExternalStorageDirectory();
        MediaStoreHost.register();
        long[] camDates = {100, 200, 500};
        for (int i = 0; i < camera.length; i++) {
            camera[i] = MediaFixtures.jpeg(new File(ext, "DCIM/Camera"), "IMG_" + i + ".jpg", 160, 90);
            indexImage(camera[i], "11", camDates[i]);
        }
        for (int i = 0; i < whatsapp.length; i++) {
            whatsapp[i] = MediaFixtures.jpeg(new File(ext, "WhatsApp"), "WA_" + i + ".jpg", 90, 120);
            indexImage(whatsapp[i], "22", 150 + 100 * i);
        }
        // A row whose file is gone is skipped.
        indexImage(new File(ext, "Gone/x.jpg"), "33", 900);
    }

    /** What the media scanner records for a picture. */
    static void indexImage(File file, String bucketId, long dateAdded) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        row.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        row.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    public static ImgGallery openFromMainMenu() throws Exception {
        MainMenuActivity menu = MediaFixtures.mainMenu();
        menu.findViewById(R.id.iv_make_my_theme).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(ImgGallery.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ImgGallery.class, intent).setup().get();
    }

    public static RecyclerView grid(ImgGallery g, int page) {
        return g.pagerAdapter.getItem(page).getView().findViewById(R.id.recycler_view);
    }

    public static void tapItem(RecyclerView rv, int position) {
        tap(rv, rv.findViewHolderForAdapterPosition(position).itemView);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens folder `position` on page 0 and waits for its pictures on page 1. */
    public static RecyclerView openFolder(ImgGallery g, int position, int pictures) throws Exception {
        tapItem(grid(g, 0), position);
        RecyclerView rv = grid(g, 1);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == pictures
                && rv.findViewHolderForAdapterPosition(pictures - 1) != null, 5000);
        return rv;
    }

    public static ImgGallery galleryWithFolders() throws Exception {
        return waitForFolders(openFromMainMenu());
    }

    public static ImgGallery waitForFolders(ImgGallery g) throws Exception {
        waitFor(() -> g.pagerAdapter != null && g.pagerAdapter.getItem(0).getView() != null
                && grid(g, 0).getAdapter() != null && grid(g, 0).findViewHolderForAdapterPosition(1) != null, 10000);
        return g;
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void makeThemePicksImagesAcrossFoldersAndGoesToCrop() throws Exception {
        ImgGallery g = galleryWithFolders();
        RecyclerView folders = grid(g, 0);
        assertEquals(2, folders.getAdapter().getItemCount());
        View first = folders.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Camera", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("3", ((TextView) first.findViewById(R.id.count)).getText().toString());

        RecyclerView pictures = openFolder(g, 0, 3);
        assertEquals(1, g.viewPager.getCurrentItem());
        tapItem(pictures, 0);
        tapItem(pictures, 1);
        g.onBackPressed();
        assertEquals(0, g.viewPager.getCurrentItem());
        pictures = openFolder(g, 1, 4);
        tapItem(pictures, 0);

        // newest first in each folder; the selection kept across folders
        assertEquals(Arrays.asList(camera[2].getPath(), camera[1].getPath(), whatsapp[3].getPath()),
                PicturesFragment.selectedPaths);
        assertEquals("3/5", g.selectionCountText.getText().toString());
        assertEquals(3, g.selectionList.getAdapter().getItemCount());

        shadowOf(g).clickMenuItem(R.id.action_next);
        Intent crop = shadowOf(g).getNextStartedActivity();
        assertEquals(BitsCropActivity.class.getName(), crop.getComponent().getClassName());
        assertFalse(crop.hasExtra("IsFromEditorUsrClc"));
        assertEquals(PicturesFragment.selectedPaths, BitsCropActivity.selectedPaths);
        assertTrue(BitsCropActivity.croppedPaths.isEmpty());
    }

    @Test
    public void selectionLimitDeleteAndEmptySelection() throws Exception {
        ImgGallery g = galleryWithFolders();
        shadowOf(g).clickMenuItem(R.id.action_next);
        assertNull(shadowOf(g).getNextStartedActivity());
        assertEquals("Please select image", ShadowToast.getTextOfLatestToast());

        RecyclerView pictures = openFolder(g, 1, 4);
        for (int i = 0; i < 4; i++) tapItem(pictures, i);
        g.onBackPressed();
        pictures = openFolder(g, 0, 3);
        tapItem(pictures, 0);
        assertEquals("Can select 5 only", ShadowToast.getTextOfLatestToast());
        tapItem(pictures, 1); // over the limit: refused
        assertEquals(5, PicturesFragment.selectedPaths.size());
        tapItem(pictures, 0); // a ticked one can still be removed
        assertEquals(4, PicturesFragment.selectedPaths.size());
        assertFalse(PicturesFragment.selectedPaths.contains(camera[2].getPath()));

        // the strip's delete button drops the entry and unticks it in the open grid
        tapItem(pictures, 1);
        RecyclerView strip = g.selectionList;
        shadowOf(Looper.getMainLooper()).idle();
        strip.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.iv_delete).performClick();
        assertEquals(4, PicturesFragment.selectedPaths.size());
        assertFalse(PicturesFragment.selectedFlags.get(1));
    }

    @Test
    public void backFromGalleryClearsThemeSelectionButRestoresEditorSelection() throws Exception {
        ImgGallery g = galleryWithFolders();
        tapItem(openFolder(g, 0, 3), 0);
        g.onBackPressed();
        g.onBackPressed();
        assertTrue(g.isFinishing());
        assertTrue(PicturesFragment.selectedPaths.isEmpty());

        // from the editor: back drops this visit's changes and restores what was sent before
        PicturesFragment.savedSelectedPaths.add(whatsapp[0].getPath());
        PicturesFragment.selectedPaths.add(whatsapp[0].getPath());
        Intent editor = new Intent(RuntimeEnvironment.getApplication(), ImgGallery.class)
                .putExtra("IsFromEditorUsrClc", true);
        ImgGallery e = waitForFolders(Robolectric.buildActivity(ImgGallery.class, editor).setup().get());
        tapItem(openFolder(e, 0, 3), 2);
        assertEquals(2, PicturesFragment.selectedPaths.size());
        e.onBackPressed();
        e.onBackPressed();
        assertEquals(Arrays.asList(whatsapp[0].getPath()), PicturesFragment.selectedPaths);
    }

    @Test
    public void noImagesShowsNoImageText() throws Exception {
        MediaStoreHost.register();
        ImgGallery g = openFromMainMenu();
        waitFor(() -> g.pagerAdapter != null && g.pagerAdapter.getItem(0).getView() != null
                && g.pagerAdapter.getItem(0).getView().findViewById(R.id.tv_no_image).getVisibility() == View.VISIBLE
                && g.loadingView.getVisibility() == View.GONE, 10000);
        assertEquals(View.GONE, grid(g, 0).getVisibility());
    }
}
