package evrivex.socialvideo.ui;

import static evrivex.socialvideo.ui.SocialTestSupport.clickFirstCard;
import static evrivex.socialvideo.ui.SocialTestSupport.idle;
import static evrivex.socialvideo.ui.SocialTestSupport.image;
import static evrivex.socialvideo.ui.SocialTestSupport.itemCount;
import static evrivex.socialvideo.ui.SocialTestSupport.openFromMainMenu;
import static evrivex.socialvideo.ui.SocialTestSupport.video;
import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.R;

@RunWith(RobolectricTestRunner.class)
public class WhatsappSaverActivityTest {
    private File statuses;
    private File businessStatuses;
    private File saved;

    @BeforeClass
    public static void startServer() throws Exception {
        SocialTestSupport.startServer();
    }

    @Before
    public void setUp() {
        SocialTestSupport.prepareDevice();
        FirebaseAnalytics.logged.clear();
        File ext = Environment.getExternalStorageDirectory();
        statuses = new File(ext, "WhatsApp/Media/.Statuses");
        businessStatuses = new File(ext, "Android/media/com.whatsapp/WhatsApp/Media/.Statuses");
        saved = new File(ext, "JingleBit/SocialVideoDownload");
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(WhatsappSaverActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return (T) child;
                }
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    static String name(RecyclerView list, int row) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.nameTextView)).getText().toString();
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void statusImageAndVideoAreSavedAndListed() throws Exception {
        File status = image(new File(statuses, "status1.png"), 0xff0000);
        File clip = video(new File(businessStatuses, "clip2.mp4"));
        WhatsappSaverActivity activity = openFromMainMenu(R.id.rl_whatsapp_saver, WhatsappSaverActivity.class);

        RecyclerView newImages = page(activity, StatusImagesFragment.class).recyclerView;
        assertEquals(1, itemCount(newImages));
        clickFirstCard(newImages);
        assertEquals(status.length(), new File(saved, "WappImage/status1.png").length());
        assertEquals("Image Downloaded.", ShadowToast.getTextOfLatestToast());
        assertEquals("WhatsApp_Status_Saved", FirebaseAnalytics.logged.get(FirebaseAnalytics.logged.size() - 1)[0]);
        activity.imagesFragment.tabLayout.getTabAt(1).select();
        idle();
        assertEquals(1, itemCount(page(activity, SavedImagesFragment.class).recyclerView));

        activity.findViewById(R.id.rb_videos).performClick();
        idle();
        RecyclerView newVideos = page(activity, StatusVideosFragment.class).recyclerView;
        assertEquals(1, itemCount(newVideos));
        clickFirstCard(newVideos);
        assertEquals(clip.length(), new File(saved, "WappVideo/clip2.mp4").length());
        assertEquals("Video Downloaded.", ShadowToast.getTextOfLatestToast());
        activity.videosFragment.tabLayout.getTabAt(1).select();
        idle();
        assertEquals(1, itemCount(page(activity, WappMediaListFragment.class).recyclerView));
    }

    @Test
    public void recreatedSaverKeepsOneImagesTab() {
        // What the main menu tile starts: a plain intent; rotating recreates the screen.
        ActivityController<WhatsappSaverActivity> saver = Robolectric.buildActivity(WhatsappSaverActivity.class).setup();
        idle();
        saver.recreate();
        idle();

        long tabs = saver.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof InstaTabFragment).count();
        assertEquals(1, tabs);
    }

    @Test
    public void onlyDirectImageChildrenWithLowerCaseSuffixAreListedNewestFirst() throws Exception {
        image(new File(statuses, "old.jpg"), 0x00ff00).setLastModified(1_000_000L);
        image(new File(businessStatuses, "new.jpeg"), 0x0000ff).setLastModified(3_000_000L);
        image(new File(statuses, "upper.JPG"), 0x0000ff);
        image(new File(statuses, "nested/inner.png"), 0x0000ff);
        video(new File(statuses, "clip.mp4"));
        WhatsappSaverActivity activity = openFromMainMenu(R.id.rl_whatsapp_saver, WhatsappSaverActivity.class);

        RecyclerView newImages = page(activity, StatusImagesFragment.class).recyclerView;
        assertEquals(2, itemCount(newImages));
        newImages.measure(0, 0);
        newImages.layout(0, 0, 1080, 1920);
        assertEquals("new.jpeg", name(newImages, 0));
        assertEquals("old.jpg", name(newImages, 1));
    }
}
