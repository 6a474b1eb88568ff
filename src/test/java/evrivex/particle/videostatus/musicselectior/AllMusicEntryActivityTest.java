package evrivex.particle.videostatus.musicselectior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.network.onlineAudio.MusicDataModel;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.admin.AdminImgGalleryActivity;
import evrivex.particle.videostatus.download.AppState;
import server.ContentServer;

/** The music picker as the editor opens it: tabs, the server's songs, download, preview, select. */
@RunWith(RobolectricTestRunner.class)
public class AllMusicEntryActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /** The first category page ("Calm") once its songs are listed. */
    static CategoryMusicFragment calmPage(AllMusicEntryActivity picker) throws InterruptedException {
        MusicHost.waitFor(() -> picker.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.multi_cat_viewpager + ":0") != null);
        CategoryMusicFragment page = (CategoryMusicFragment) picker.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager + ":0");
        MusicHost.waitFor(() -> page.recyclerView.getChildCount() == 3);
        return page;
    }

    static View row(CategoryMusicFragment page, int index) {
        return MusicHost.row(page.recyclerView, index);
    }

    /** Taps row 0 and waits until the row says the song is ready or offers the download again. */
    static View download(CategoryMusicFragment page) throws InterruptedException {
        row(page, 0).findViewById(R.id.rl_online_song_main).performClick();
        MusicHost.waitFor(() -> !MyApplication.downloadInProgress);
        return row(page, 0);
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void editorOpensPickerWithOnlineAndLocalTabs() throws Exception {
        AllMusicEntryActivity picker = MusicHost.pickerFromEditor();
        assertTrue(picker.isFromEditor);
        Fragment online = picker.getSupportFragmentManager().findFragmentByTag("A");
        assertTrue(online instanceof OnlineMusicFragment && online.isVisible());

        picker.findViewById(R.id.rb_local).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment local = picker.getSupportFragmentManager().findFragmentByTag("B");
        assertTrue(local instanceof MusicSelectFragment && local.isVisible());
        assertTrue(online.isHidden());
    }

    @Test
    public void adminPickerRefusesLocalSongs() throws Exception {
        MusicHost.editor();
        AdminImgGalleryActivity admin = Robolectric.buildActivity(AdminImgGalleryActivity.class).create().get();
        admin.openMusicEntry();
        AllMusicEntryActivity picker = MusicHost.next(admin, AllMusicEntryActivity.class);

        picker.findViewById(R.id.rb_local).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Just Online Music Allowed.", ShadowToast.getTextOfLatestToast());
        assertNull(picker.getSupportFragmentManager().findFragmentByTag("B"));
        assertTrue(picker.getSupportFragmentManager().findFragmentByTag("A").isVisible());
    }

    @Test
    public void categoriesAndTheirSongsComeFromTheServerAndAreCached() throws Exception {
        AllMusicEntryActivity picker = MusicHost.pickerFromEditor();
        CategoryMusicFragment page = calmPage(picker);

        TabLayout tabs = picker.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Calm", tabs.getTabAt(0).getText());
        assertEquals("Happy", tabs.getTabAt(1).getText());
        // Newest first, then the ad slot.
        assertEquals("Calm Sine B", ((TextView) row(page, 0).findViewById(R.id.tv_online_name)).getText().toString());
        assertEquals("Calm Sine A", ((TextView) row(page, 1).findViewById(R.id.tv_online_name)).getText().toString());
        assertEquals(View.VISIBLE, row(page, 0).findViewById(R.id.iv_online_download).getVisibility());

        MusicCacheStore cache = new MusicCacheStore();
        assertEquals(2, cache.parseCategoryList(cache.readCategoryJson(picker)).size());
        assertEquals(2, cache.parseMusicList(cache.readMusicJson(picker, "Calm")).size());
    }

    @Test
    public void tappedSongDownloadsAndItsRowOffersUse() throws Exception {
        CategoryMusicFragment page = calmPage(MusicHost.pickerFromEditor());
        MusicDataModel song = (MusicDataModel) page.displayItems.get(0);

        View row = download(page);
        File file = new File(song.getMusicFilePath());
        assertEquals(StorageUtils.getOnlineAudioDir() + "/song_calm_b.mp3", file.getPath());
        assertEquals(Long.parseLong(song.getMusic_size()), file.length());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_online_use).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.donut_progress).getVisibility());
        assertTrue(song.isReadyToUse());
    }

    @Test
    public void downloadShorterThanListedSizeFailsAndResetsRow() throws Exception {
        CategoryMusicFragment page = calmPage(MusicHost.pickerFromEditor());
        MusicDataModel song = (MusicDataModel) page.displayItems.get(0);
        song.setMusic_size(String.valueOf(Long.parseLong(song.getMusic_size()) + 1));

        View row = download(page);
        assertEquals("Song Download Failed.\nsong_calm_b.mp3", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(song.getMusicFilePath()).exists());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_online_download).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_online_use).getVisibility());
        assertFalse(song.isReadyToUse());
    }

    @Test
    public void cancelledDownloadResetsRowWithoutMessage() throws Exception {
        CategoryMusicFragment page = calmPage(MusicHost.pickerFromEditor());
        MusicDataModel song = (MusicDataModel) page.displayItems.get(0);

        row(page, 0).findViewById(R.id.rl_online_song_main).performClick();
        row(page, 0).findViewById(R.id.iv_row_cancle).performClick();
        MusicHost.waitFor(() -> !MyApplication.downloadInProgress);
        View row = row(page, 0);
        assertFalse(ShadowToast.showedToast("Song Download Failed.\nsong_calm_b.mp3"));
        assertFalse(new File(song.getMusicFilePath()).exists());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_online_download).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_row_cancle).getVisibility());
        assertNull(AppState.downloadTask);
    }

    @Test
    public void readySongPlaysPausesSeeksAndSelectOpensCutter() throws Exception {
        MusicHost.playersReadRealFiles();
        AllMusicEntryActivity picker = MusicHost.pickerFromEditor();
        CategoryMusicFragment page = calmPage(picker);
        download(page);
        row(page, 0).findViewById(R.id.rl_online_song_main).performClick();

        assertTrue(picker.mediaPlayer.isPlaying());
        assertEquals("song calm b.mp3", picker.playerViews.titleView.getText().toString());
        picker.playerViews.playButton.performClick();
        assertFalse(picker.mediaPlayer.isPlaying());
        SeekBar bar = picker.playerViews.progressBar;
        bar.setProgress(50);
        picker.onStopTrackingTouch(bar);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(6000, picker.mediaPlayer.getCurrentPosition());

        picker.playerViews.selectButton.performClick();
        Intent cutter = shadowOf(picker).getNextStartedActivity();
        assertEquals(TimeCuttorActivity.class.getName(), cutter.getComponent().getClassName());
        assertTrue(cutter.hasExtra("IsFromEditorUsrClc"));
        Song chosen = (Song) cutter.getSerializableExtra("song_data");
        assertNotNull(chosen);
        assertEquals(MusicHost.durationMs(chosen.getPath()), chosen.getDurationMs());
    }
}
