package evrivex.particle.videostatus.cropping;

import static evrivex.particle.videostatus.MediaFixtures.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.AndroidUnityBridge;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.gallery.ImgGallery;
import evrivex.particle.videostatus.gallery.ImgGalleryTest;
import evrivex.particle.videostatus.musicselectior.AllMusicEntryActivity;
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class BitsCropActivityTest {
    File[] camera = new File[3];
    File[] whatsapp = new File[4];

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Before
    public void setUp() throws Exception {
        ImgGalleryTest.makeImages(camera, whatsapp);
        UnityPlayer.sentMessages.clear();
    }

    static BitsCropActivity startCrop(Intent intent) throws Exception {
        BitsCropActivity crop = Robolectric.buildActivity(BitsCropActivity.class, intent).setup().get();
        waitFor(() -> crop.cropFab.isEnabled(), 5000);
        return crop;
    }

    /** A 9:16 JPEG cut from the middle (green) band, not the whole picture scaled. */
    static void assertCropOf(String path, int w, int h) throws Exception {
        assertEquals(StorageUtils.getCropDir(), new File(path).getParent());
        BufferedImage img = ImageIO.read(new File(path));
        assertEquals(w, img.getWidth());
        assertEquals(h, img.getHeight());
        int rgb = img.getRGB(1, h / 2);
        assertTrue(Integer.toHexString(rgb), ((rgb >> 8) & 0xff) > 180 && ((rgb >> 16) & 0xff) < 90);
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void editorOpenGalleryCropsEachImageAndSendsPathsToUnity() throws Exception {
        UnityPlayerChild editor = Robolectric.buildActivity(UnityPlayerChild.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        AndroidUnityBridge.OpenGallery();
        Intent open = shadowOf(editor).getNextStartedActivity();
        assertEquals(ImgGallery.class.getName(), open.getComponent().getClassName());
        ImgGallery gallery = Robolectric.buildActivity(ImgGallery.class, open).setup().get();
        ImgGalleryTest.waitForFolders(gallery);
        ImgGalleryTest.tapItem(ImgGalleryTest.openFolder(gallery, 0, 3), 0);
        ImgGalleryTest.tapItem(ImgGalleryTest.grid(gallery, 1), 1);
        shadowOf(gallery).clickMenuItem(R.id.action_next);

        BitsCropActivity crop = startCrop(shadowOf(gallery).getNextStartedActivity());
        crop.cropFab.performClick();
        waitFor(() -> BitsCropActivity.croppedPaths.size() == 1 && crop.cropFab.isEnabled(), 5000);
        crop.cropFab.performClick();
        waitFor(() -> !UnityPlayer.sentMessages.isEmpty(), 5000);

        assertArrayEquals(new String[]{"Effect_Controller", "GetUsrImgsFromGallery",
                BitsCropActivity.croppedPaths.get(0) + "?" + BitsCropActivity.croppedPaths.get(1)},
                UnityPlayer.sentMessages.get(0));
        assertEquals(new File(StorageUtils.getCropDir(), "IMG_2.jpg").getPath(), BitsCropActivity.croppedPaths.get(0));
        assertCropOf(BitsCropActivity.croppedPaths.get(0), 41, 72);
        assertCropOf(BitsCropActivity.croppedPaths.get(1), 41, 72);
        assertTrue(gallery.isFinishing());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void makeThemeAutoCropsAllThenOpensMusic() throws Exception {
        ImgGallery gallery = ImgGalleryTest.galleryWithFolders();
        ImgGalleryTest.tapItem(ImgGalleryTest.openFolder(gallery, 1, 4), 0);
        ImgGalleryTest.tapItem(ImgGalleryTest.grid(gallery, 1), 3);
        shadowOf(gallery).clickMenuItem(R.id.action_next);
        BitsCropActivity crop = startCrop(shadowOf(gallery).getNextStartedActivity());

        shadowOf(crop).clickMenuItem(R.id.action_auto_crop);
        waitFor(() -> crop.isFinishing(), 10000);
        assertEquals(2, BitsCropActivity.croppedPaths.size());
        for (String p : BitsCropActivity.croppedPaths) assertTrue(new File(p).length() > 0);
        assertEquals(AllMusicEntryActivity.class.getName(),
                shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
        for (String[] m : UnityPlayer.sentMessages) assertTrue(!m[1].equals("GetUsrImgsFromGallery"));
    }

    @Test
    public void rotateButtonTurnsTheCrop() throws Exception {
        BitsCropActivity.selectedPaths.clear();
        BitsCropActivity.selectedPaths.add(camera[0].getPath());
        BitsCropActivity.croppedPaths.clear();
        BitsCropActivity crop = startCrop(new Intent(RuntimeEnvironment.getApplication(), BitsCropActivity.class));
        crop.findViewById(R.id.rl_right).performClick();
        crop.cropFab.performClick();
        waitFor(() -> crop.isFinishing(), 5000);
        BufferedImage img = ImageIO.read(new File(BitsCropActivity.croppedPaths.get(0)));
        assertEquals(72, img.getWidth());
        assertEquals(128, img.getHeight());
    }

    @Test
    public void noSelectionOrUnwritableCropIsRefused() throws Exception {
        BitsCropActivity.selectedPaths.clear();
        BitsCropActivity none = Robolectric.buildActivity(BitsCropActivity.class).setup().get();
        assertEquals("Please select image", ShadowToast.getTextOfLatestToast());
        waitFor(() -> none.isFinishing(), 2000);

        BitsCropActivity.selectedPaths.add(camera[1].getPath());
        BitsCropActivity.croppedPaths.clear();
        BitsCropActivity crop = startCrop(new Intent(RuntimeEnvironment.getApplication(), BitsCropActivity.class));
        // the crop can't be written (a folder holds its name)
        assertTrue(new File(StorageUtils.getCropDir(), camera[1].getName()).mkdirs());
        crop.cropFab.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Image crop failed"), 5000);
        assertTrue(BitsCropActivity.croppedPaths.isEmpty());
        assertNull(shadowOf(crop).getNextStartedActivity());
    }
}
