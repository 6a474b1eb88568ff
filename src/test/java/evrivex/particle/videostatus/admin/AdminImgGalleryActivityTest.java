package evrivex.particle.videostatus.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.network.bgWall.BgDataModel;
import evrivex.particle.videostatus.AndroidUnityBridge;
import evrivex.particle.videostatus.DirectionActivity;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.download.StoragePaths;
import evrivex.particle.videostatus.musicselectior.AllMusicEntryActivity;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.onlineTheme.AdminScreens;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.assertFalse;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class AdminImgGalleryActivityTest {
    private UnityPlayerChild editor;

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Before
    public void start() throws Exception {
        editor = AdminScreens.launcher();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AdminImgGalleryActivity.selectedPaths.clear();
        AdminImgGalleryActivity.imagePaths.clear();
        AdminImgGalleryActivity.selectedCategoryId = "-1";
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void adminButtonOpensWallpapersThatDownloadSelectAndGoToMusic() throws Exception {
        DirectionActivity direction = Robolectric.buildActivity(DirectionActivity.class).setup().get();
        direction.findViewById(R.id.btn_admin).performClick();
        assertEquals("admin_controlls_On", UnityPlayer.sentMessages.get(0)[1]);
        AdminImgGalleryActivity admin = AdminScreens.next(direction, AdminImgGalleryActivity.class);
        TabLayout tabs = admin.findViewById(R.id.tab_layout);
        AdminScreens.waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("Nature", tabs.getTabAt(0).getText().toString());
        BgImageGridFragment page = (BgImageGridFragment) admin.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager + ":0");
        AdminScreens.waitFor(() -> page.recyclerView.getAdapter() != null && page.recyclerView.getChildCount() == 2);

        BgDataModel wall = (BgDataModel) page.displayList.get(0);
        View row = page.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.rl_wall_item_main).performClick();
        AdminScreens.waitFor(wall::isReadyToUse);
        File file = new File(wall.getWallFilePath());
        assertEquals(StoragePaths.getBgImageDir(), file.getParent());
        assertEquals(Long.parseLong(wall.getBg_file_size()), file.length());

        row.findViewById(R.id.rl_wall_item_main).performClick();
        assertEquals(Collections.singletonList(wall.getWallFilePath()), AdminImgGalleryActivity.selectedPaths);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_selected_wall).getVisibility());
        shadowOf(admin).clickMenuItem(R.id.action_next);
        Intent music = shadowOf(admin).getNextStartedActivity();
        assertEquals(AllMusicEntryActivity.class.getName(), music.getComponent().getClassName());
        assertTrue(music.getBooleanExtra("isCreator", false));
    }

    @Test
    public void aShortWallpaperDownloadFailsAndTheWallStaysUnselectable() throws Exception {
        MyApplication.firstLaunch = false;
        AndroidUnityBridge.OpenMainScreen();
        AdminImgGalleryActivity admin = AdminScreens.next(editor, AdminImgGalleryActivity.class);
        AdminScreens.waitFor(() -> admin.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager + ":0") != null);
        BgImageGridFragment page = (BgImageGridFragment) admin.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager + ":0");
        AdminScreens.waitFor(() -> page.recyclerView.getAdapter() != null && page.recyclerView.getChildCount() == 2);
        BgDataModel wall = (BgDataModel) page.displayList.get(1);
        // The server lists more bytes than it serves.
        wall.setBg_file_size(String.valueOf(Long.parseLong(wall.getBg_file_size()) + 100));
        View row = page.recyclerView.findViewHolderForAdapterPosition(1).itemView;
        row.findViewById(R.id.rl_wall_item_main).performClick();
        AdminScreens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("BgWall Download Failed."));
        assertFalse(wall.isReadyToUse() || wall.isDownloading());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_row_download).getVisibility());
        assertTrue(AdminImgGalleryActivity.selectedPaths.isEmpty());
        MyApplication.firstLaunch = true;
    }
}
