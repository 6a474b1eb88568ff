package evrivex.socialvideo.ui;

import static evrivex.socialvideo.ui.SocialTestSupport.POSITIVE;
import static evrivex.socialvideo.ui.SocialTestSupport.chooseOption;
import static evrivex.socialvideo.ui.SocialTestSupport.clickDialogButton;
import static evrivex.socialvideo.ui.SocialTestSupport.clickFirstCard;
import static evrivex.socialvideo.ui.SocialTestSupport.indexVideo;
import static evrivex.socialvideo.ui.SocialTestSupport.indexedVideos;
import static evrivex.socialvideo.ui.SocialTestSupport.itemCount;
import static evrivex.socialvideo.ui.SocialTestSupport.openFromMainMenu;
import static evrivex.socialvideo.ui.SocialTestSupport.video;
import static evrivex.socialvideo.ui.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.videoplayer.SocialVideoPlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoGalleryActivityTest {
    private File sunset;

    @BeforeClass
    public static void startServer() throws Exception {
        SocialTestSupport.startServer();
    }

    @Before
    public void setUp() throws Exception {
        SocialTestSupport.prepareDevice();
        SocialTestSupport.registerMediaStore();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        sunset = video(new File(camera, "sunset.mp4"));
        indexVideo(sunset, 1000, 2_000_000L);
        indexVideo(video(new File(camera, "party.mp4")), 1000, 1_000_000L);
        // A row whose file has gone is not listed.
        indexVideo(new File(camera, "gone.mp4"), 1000, 3_000_000L);
    }

    static RecyclerView openGallery() throws InterruptedException {
        LocalVideoGalleryActivity gallery = openFromMainMenu(R.id.rl_vid_to_aud, LocalVideoGalleryActivity.class);
        RecyclerView list = gallery.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null, "the video list");
        return list;
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void mediaStoreVideosAreListedAndPlay() throws Exception {
        RecyclerView list = openGallery();
        assertEquals(2, itemCount(list));
        clickFirstCard(list);
        assertEquals("sunset.mp4", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.nameTextView)).getText().toString());

        chooseOption("Watch");
        Intent play = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
        assertEquals(SocialVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(sunset.getAbsolutePath(), play.getStringExtra("vid_path"));
        assertEquals("sunset.mp4", play.getStringExtra("vid_name"));
    }

    @Test
    public void searchFiltersByNameAndDeleteOutlastsTheFilter() throws Exception {
        RecyclerView list = openGallery();
        android.app.Activity gallery = (android.app.Activity) list.getContext();
        SearchView search = gallery.findViewById(R.id.sv_video_search);
        search.setQuery("SUN", false);
        waitFor(() -> itemCount(list) == 1, "the filtered list");

        clickFirstCard(list);
        chooseOption("Delete");
        clickDialogButton(POSITIVE);
        assertEquals(0, itemCount(list));
        assertEquals(2, indexedVideos());

        search.setQuery("", false);
        waitFor(() -> itemCount(list) == 1, "the whole list");
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
