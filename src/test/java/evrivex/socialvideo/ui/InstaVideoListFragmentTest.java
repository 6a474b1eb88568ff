package evrivex.socialvideo.ui;

import static evrivex.socialvideo.ui.SocialTestSupport.NEGATIVE;
import static evrivex.socialvideo.ui.SocialTestSupport.POSITIVE;
import static evrivex.socialvideo.ui.SocialTestSupport.chooseOption;
import static evrivex.socialvideo.ui.SocialTestSupport.clickDialogButton;
import static evrivex.socialvideo.ui.SocialTestSupport.clickFirstCard;
import static evrivex.socialvideo.ui.SocialTestSupport.indexVideo;
import static evrivex.socialvideo.ui.SocialTestSupport.indexedVideos;
import static evrivex.socialvideo.ui.SocialTestSupport.itemCount;
import static evrivex.socialvideo.ui.SocialTestSupport.openFromMainMenu;
import static evrivex.socialvideo.ui.SocialTestSupport.video;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.videoplayer.SocialVideoPlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class InstaVideoListFragmentTest {
    private File downloaded;

    @BeforeClass
    public static void startServer() throws Exception {
        SocialTestSupport.startServer();
    }

    @Before
    public void setUp() throws Exception {
        SocialTestSupport.prepareDevice();
        SocialTestSupport.registerMediaStore();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "JingleBit/SocialVideoDownload/Insta_Fb");
        downloaded = video(new File(folder, "Sunset-clip-beach.mp4"));
        indexVideo(downloaded, 1000, 1000);
        // A video elsewhere is not listed.
        indexVideo(video(new File(Environment.getExternalStorageDirectory(), "DCIM/other.mp4")), 1000, 2000);
    }

    /** Opens the screen from the main menu and selects the "Downloaded" tab. */
    private RecyclerView openDownloadedTab() {
        InstaFbDownloadActivity activity = openFromMainMenu(R.id.rl_insta_saver, InstaFbDownloadActivity.class);
        activity.mainFragment.tabLayout.getTabAt(1).select();
        SocialTestSupport.idle();
        InstaVideoListFragment page = null;
        for (androidx.fragment.app.Fragment f : activity.mainFragment.getChildFragmentManager().getFragments()) {
            if (f instanceof InstaVideoListFragment) {
                page = (InstaVideoListFragment) f;
            }
        }
        return page.recyclerView;
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void downloadedVideoIsListedAndPlays() {
        RecyclerView list = openDownloadedTab();
        assertEquals(1, itemCount(list));
        clickFirstCard(list);
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.nameTextView);
        assertEquals("Sunset-clip-beach.mp4", name.getText().toString());

        chooseOption("Watch");
        Intent play = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
        assertEquals(SocialVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(downloaded.getAbsolutePath(), play.getStringExtra("vid_path"));
        assertEquals("Sunset-clip-beach.mp4", play.getStringExtra("vid_name"));
    }

    @Test
    public void shareAndDeleteWithConfirmation() {
        RecyclerView list = openDownloadedTab();
        android.app.Activity host = (android.app.Activity) list.getContext();

        clickFirstCard(list);
        chooseOption("Share");
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("evrivex.particle.videostatus.fileprovider", stream.getAuthority());

        // Cancel keeps the video; DELETE drops its media row and the card.
        clickFirstCard(list);
        chooseOption("Delete");
        assertEquals("Delete", ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        clickDialogButton(NEGATIVE);
        assertEquals(1, itemCount(list));
        clickFirstCard(list);
        chooseOption("Delete");
        clickDialogButton(POSITIVE);
        assertEquals(0, itemCount(list));
        assertEquals(1, indexedVideos());
    }
}
