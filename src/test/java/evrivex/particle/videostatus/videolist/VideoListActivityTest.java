package evrivex.particle.videostatus.videolist;

import static evrivex.particle.videostatus.MediaFixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.MediaFixtures;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.admin.AdminImgGalleryActivity;
import evrivex.particle.videostatus.mainmenuscreen.MainMenuActivity;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import evrivex.particle.videostatus.videoplayer.VideoPlayerActivity;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
    File older, newer;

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
        File app = new File(StorageUtils.getAppDir());
        older = MediaFixtures.mp4(app, "Love-JingleBit-1000.mp4", 160, 120, true);
        newer = MediaFixtures.mp4(app, "Rain-JingleBit-2000.mp4", 160, 120, true);
        older.setLastModified(System.currentTimeMillis() - 60000);
        // not listed: upper-case extension, a file in a subfolder, other files
        MediaFixtures.mp4(app, "Upper.MP4", 160, 120, false);
        MediaFixtures.mp4(new File(app, ".downloads"), "inner.mp4", 160, 120, false);
        new File(app, "notes.txt").createNewFile();
    }

    @After
    public void tearDown() throws Exception {
        MyApplication.firstLaunch = true;
        AppLaunch.endWithNothingInFlight();
    }

    static VideoListActivity openFromMainMenu() throws Exception {
        MainMenuActivity menu = MediaFixtures.mainMenu();
        menu.findViewById(R.id.rl_my_video).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), intent.getComponent().getClassName());
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        waitForList(list);
        return list;
    }

    static void waitForList(VideoListActivity list) throws Exception {
        waitFor(() -> !list.swipeRefresh.isRefreshing() && list.loadingView.getVisibility() == View.GONE, 10000);
    }

    static String name(VideoListActivity list, int position) {
        View row = list.recyclerView.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.nameTextView)).getText().toString();
    }

    /** Lets the one-second double-tap guard run out. */
    static void afterGuard() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void myVideosListsSavedVideosNewestFirstAndPlaysOne() throws Exception {
        VideoListActivity list = openFromMainMenu();
        assertEquals(2, list.recyclerView.getAdapter().getItemCount());
        assertEquals(newer.getName(), name(list, 0));
        assertEquals(older.getName(), name(list, 1));

        list.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_view).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(older.getPath(), play.getStringExtra("vid_path"));
        assertFalse(play.getBooleanExtra("is_new", true));
    }

    @Test
    public void shareSendsTheFileThroughTheFileProvider() throws Exception {
        VideoListActivity list = openFromMainMenu();
        list.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_share_video).performClick();
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("evrivex.particle.videostatus.fileprovider", stream.getAuthority());
        assertEquals(newer.getName(), stream.getLastPathSegment());
        // a second tap within a second is ignored
        list.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_share_video).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void deleteAsksFirstAndEmptyListShowsCreateNow() throws Exception {
        VideoListActivity list = openFromMainMenu();
        list.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete_video).performClick();
        assertTrue(list.deleteDialog.isShowing());
        list.cancelButton.performClick();
        assertTrue(newer.exists());

        afterGuard();
        list.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete_video).performClick();
        list.deleteButton.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(newer.exists());
        assertEquals(1, list.recyclerView.getAdapter().getItemCount());
        assertEquals(older.getName(), name(list, 0));

        afterGuard();
        list.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete_video).performClick();
        list.deleteButton.performClick();
        assertFalse(older.exists());
        assertEquals(View.VISIBLE, list.noVideoLayout.getVisibility());
        assertEquals(View.GONE, list.swipeRefresh.getVisibility());
    }

    @Test
    public void swipeRefreshShowsTheCurrentFiles() throws Exception {
        VideoListActivity list = openFromMainMenu();
        File made = MediaFixtures.mp4(new File(StorageUtils.getAppDir()), "New-JingleBit-3000.mp4", 160, 120, true);
        older.delete();
        list.onRefresh();
        waitForList(list);
        assertEquals(2, list.recyclerView.getAdapter().getItemCount());
        assertEquals(made.getName(), name(list, 0));
        assertEquals(newer.getName(), name(list, 1));
    }

    @Test
    public void backAndCreateGoWhereTheAppWasOpenedFrom() throws Exception {
        VideoListActivity fromMenu = openFromMainMenu();
        fromMenu.onBackPressed();
        assertTrue(fromMenu.isFinishing());
        assertNull(shadowOf(fromMenu).getNextStartedActivity());

        // after a new video (opened from the player, no from_theme): the main menu
        VideoListActivity afterNew = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        waitForList(afterNew);
        afterNew.createButton.performClick();
        assertEquals(MainMenuActivity.class.getName(), shadowOf(afterNew).getNextStartedActivity().getComponent().getClassName());

        MyApplication.firstLaunch = false;
        VideoListActivity admin = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        waitForList(admin);
        admin.onBackPressed();
        assertEquals(AdminImgGalleryActivity.class.getName(), shadowOf(admin).getNextStartedActivity().getComponent().getClassName());
    }
}
