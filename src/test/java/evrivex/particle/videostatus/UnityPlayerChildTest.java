package evrivex.particle.videostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import evrivex.particle.videostatus.admin.AdminImgGalleryActivity;
import evrivex.particle.videostatus.gallery.ImgGallery;
import evrivex.particle.videostatus.gallery.PicturesFragment;
import evrivex.particle.videostatus.mainmenuscreen.MainMenuActivity;
import evrivex.particle.videostatus.musicselectior.AllMusicEntryActivity;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import evrivex.particle.videostatus.onlineTheme.LikedThemeListActivity;
import evrivex.particle.videostatus.onlineTheme.OnlineThemeListActivity;
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;
import server.ContentServer;

/** The editor screen and the engine's calls into AndroidUnityBridge / AccessoriMessage / ParticleMessage. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerChildTest {
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    UnityPlayerChild editor;

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Before
    public void clearRecords() {
        UnityPlayer.sentMessages.clear();
        FirebaseAnalytics.logged.clear();
    }

    /** Starts the launcher activity as the system does; the engine's calls then find this editor. */
    UnityPlayerChild launch(boolean storageGranted) {
        if (storageGranted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        editor = Robolectric.buildActivity(UnityPlayerChild.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        AndroidUnityBridge.unityChild = null;
        idle();
        return editor;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent nextStarted() {
        return shadowOf(editor).getNextStartedActivity();
    }

    String lastMessage() {
        String[] m = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        return m[0] + "." + m[1] + " " + m[2];
    }

    /** The panel's root: the child of rl_editor_source that holds the panel's close button. */
    View panelRoot(int closeButtonId) {
        ViewGroup source = editor.findViewById(R.id.rl_editor_source);
        View v = source.findViewById(closeButtonId);
        while (v.getParent() != source) v = (View) v.getParent();
        return v;
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void editorOpensWithUnityViewPanelsAndRatioFrames() {
        launch(true);
        ViewGroup portrait = editor.findViewById(R.id.rl_port_main);
        View unity = portrait.getChildAt(0);
        assertTrue(unity instanceof UnityPlayer);
        int[] closeButtons = {R.id.iv_close_more_particle_img, R.id.iv_close_more_overlay, R.id.iv_close_more_flow,
                R.id.iv_close_more_visualizer, R.id.iv_close_more_fonts, R.id.iv_close_more_img_sticker,
                R.id.iv_close_more_live_sticker, R.id.iv_close_more_transaction, R.id.iv_close_more_lyric};
        for (int id : closeButtons) assertTrue(panelRoot(id).getVisibility() != View.VISIBLE);
        assertTrue(((ViewGroup) editor.findViewById(R.id.rl_editor_source)).findViewById(R.id.iv_app_logo) != null);
        assertSame(editor, AccessoriMessage.listener);

        int[][] ratios = {{R.id.btn_one_gem_one, R.id.rl_one_j_one}, {R.id.btn_four_gem_five, R.id.rl_four_j_five},
                {R.id.btn_nine_gem_onesix, R.id.rl_port_main}};
        for (int[] r : ratios) {
            editor.findViewById(r[0]).performClick();
            ViewGroup frame = editor.findViewById(r[1]);
            assertSame(unity, frame.getChildAt(0));
            assertEquals(View.VISIBLE, frame.getVisibility());
        }
        assertEquals(View.GONE, editor.findViewById(R.id.rl_four_j_five).getVisibility());
    }

    @Test
    public void openMainScreenOpensTheScreenThatCurrentScreenNames() {
        launch(true);
        Object[][] cases = {
                {true, MyApplication.ScreenType.MAIN_MENU_SCREEN, MainMenuActivity.class},
                {true, MyApplication.ScreenType.THEME_LIST_SCREEN, OnlineThemeListActivity.class},
                {true, MyApplication.ScreenType.LIKED_THEME_SCREEN, LikedThemeListActivity.class},
                {false, MyApplication.ScreenType.THEME_LIST_SCREEN, AdminImgGalleryActivity.class}};
        try {
            for (Object[] c : cases) {
                MyApplication.firstLaunch = (Boolean) c[0];
                MyApplication.currentScreen = (MyApplication.ScreenType) c[1];
                AndroidUnityBridge.OpenMainScreen();
                assertEquals(((Class<?>) c[2]).getName(), nextStarted().getComponent().getClassName());
            }
        } finally {
            MyApplication.firstLaunch = true;
            MyApplication.currentScreen = MyApplication.ScreenType.MAIN_MENU_SCREEN;
        }
    }

    @Test
    public void engineOpensAndClosesEachPanel() {
        launch(true);
        Object[][] panels = {
                {(Runnable) ParticleMessage::OpenMoreParticle, "ParticlePanel", R.id.iv_close_more_particle_img, "PARTICLE_PANEL"},
                {(Runnable) ParticleMessage::OpenMoreGlowPanel, "OverlayPanel", R.id.iv_close_more_overlay, "OVERLAY_PANEL"},
                {(Runnable) AccessoriMessage::OpenMoreParticleFlow, "ParticleFlowPanel", R.id.iv_close_more_flow, "PARTICLE_FLOW_PANEL"},
                {(Runnable) ParticleMessage::OpenMoreVisulizer, "VisulizerPanel", R.id.iv_close_more_visualizer, "VISULIZER_PANEL"},
                {(Runnable) ParticleMessage::OpenMoreTextStyle, "TextStylePanel", R.id.iv_close_more_fonts, "FONT_PANEL"},
                {(Runnable) () -> AccessoriMessage.OpenMoreSticker(0), "StickerPanel", R.id.iv_close_more_img_sticker, "STICKER_PANEL_STATIC"},
                {(Runnable) () -> AccessoriMessage.OpenMoreSticker(1), "StickerPanel", R.id.iv_close_more_live_sticker, "STICKER_PANEL_LIVE"},
                {(Runnable) AccessoriMessage::OpenMoreTransaction, "TransactionPanel", R.id.iv_close_more_transaction, "TRANSACTION_PANEL"},
                {(Runnable) AccessoriMessage::OpenMoreLyric, "LyricPanel", R.id.iv_close_more_lyric, "LYRIC_PANEL"}};
        for (Object[] p : panels) {
            View root = panelRoot((Integer) p[2]);
            ((Runnable) p[0]).run();
            idle();
            assertEquals(p[1].toString(), View.VISIBLE, root.getVisibility());
            assertEquals("PLS_ITM_" + p[3], FirebaseAnalytics.logged.get(FirebaseAnalytics.logged.size() - 1)[0]);
            AccessoriMessage.closePersonalPanel((String) p[1]);
            idle();
            assertEquals(p[1].toString(), View.INVISIBLE, root.getVisibility());
        }
    }

    @Test
    public void galleryCallsReachImgGalleryOnlyWithStoragePermission() {
        launch(false);
        assertEquals(REQUEST_PERMISSIONS, nextStarted().getAction());
        AndroidUnityBridge.OpenGallery();
        assertNull(nextStarted());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        PicturesFragment.selectedPaths.add("/x/a.jpg");
        PicturesFragment.savedSelectedPaths.add("/x/a.jpg");
        AndroidUnityBridge.cleanGallery();
        assertTrue(PicturesFragment.selectedPaths.isEmpty() && PicturesFragment.savedSelectedPaths.isEmpty());
        AndroidUnityBridge.OpenGallery();
        Intent next = nextStarted();
        assertEquals(ImgGallery.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IsFromEditorUsrClc", false));
    }

    @Test
    public void openAudioReachesMusicPicker() {
        launch(true);
        AndroidUnityBridge.OpenAudio();
        Intent next = nextStarted();
        assertEquals(AllMusicEntryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IsFromEditorUsrClc", false));
    }

    @Test
    public void resetMusicSetsACopyAsLastAudio() throws Exception {
        launch(true);
        File song = new File(StorageUtils.getAppDir(), "song.mp3");
        VideoExportTest.ffmpeg("-f", "lavfi", "-i", "sine=duration=1", song.getPath());
        AndroidUnityBridge.resetMusic(song.getPath() + "?12");
        File copy = new File(StorageUtils.getAudioDir(), "temp_aud_out.mp3");
        assertEquals(copy.getPath(), MyApplication.lastAudioPath);
        assertEquals(song.length(), copy.length());
    }

    @Test
    public void colourDialogsSendTheChosenColourBack() {
        launch(true);
        AndroidUnityBridge.ColorCall(1);
        assertNull(ShadowDialog.getLatestDialog());
        AndroidUnityBridge.ColorCall(0);
        clickButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Effect_Controller.ReceiveColorCall #FFFFFF", lastMessage());

        AndroidUnityBridge.AutoColorAndyColorBtnController("2?3?removeBtnOn?#336699");
        clickButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Effect_Controller.AutoColorAndyColorBtnReceiveCall 2?3?#336699", lastMessage());
        AndroidUnityBridge.AutoColorAndyColorBtnController("2?3?removeBtnOn?#336699");
        clickButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Effect_Controller.AutoColorAndyColorBtnReceiveCall 2?3?remove", lastMessage());
        AndroidUnityBridge.AutoColorAndyColorBtnController("2?4?x?#80CC0000");
        clickButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Effect_Controller.AutoColorAndyColorBtnReceiveCall 2?4?#CC0000", lastMessage());

        AndroidUnityBridge.AutoColorAndyPlusBtnController("1");
        clickButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Effect_Controller.AutoColorAndyPlusBtnReceiveCall 1?#FFFFFF", lastMessage());
    }

    static void clickButton(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        idle();
    }

    @Test
    public void watermarkButtonFollowsTheAdConfigAndRewardFailsWithoutAd() {
        launch(true);
        AndroidUnityBridge.Check_ads_Controll();
        assertEquals("Effect_Controller.export_panel_controller waterMarkBtnShow", lastMessage());
        MyApplication.getInstance().getAdConfig().getPlacement().setWatermarkOptionActive(false);
        AndroidUnityBridge.Check_ads_Controll();
        assertEquals("Effect_Controller.export_panel_controller waterMarkBtnNotShow", lastMessage());

        AndroidUnityBridge.Load_Reward_Add();
        idle();
        assertEquals("Effect_Controller.Reward_Ads_status AdsFail", lastMessage());
    }

    @Test
    public void storagePermissionIsAskedAndPermanentDenialOpensSettings() {
        launch(false);
        assertEquals(123, shadowOf(editor).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(shadowOf(editor).getLastRequestedPermission().requestedPermissions));
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        assertEquals(REQUEST_PERMISSIONS, nextStarted().getAction());
        for (String p : STORAGE) shadowOf(editor.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        editor.onRequestPermissionsResult(123, STORAGE, denied);
        assertNull(nextStarted());

        for (String p : STORAGE) shadowOf(editor.getPackageManager()).setShouldShowRequestPermissionRationale(p, false);
        editor.onRequestPermissionsResult(123, STORAGE, denied);
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
