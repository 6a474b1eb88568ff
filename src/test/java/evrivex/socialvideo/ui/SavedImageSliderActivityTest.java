package evrivex.socialvideo.ui;

import static evrivex.socialvideo.ui.SocialTestSupport.clickCard;
import static evrivex.socialvideo.ui.SocialTestSupport.idle;
import static evrivex.socialvideo.ui.SocialTestSupport.image;
import static evrivex.socialvideo.ui.SocialTestSupport.openFromMainMenu;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.R;

@RunWith(RobolectricTestRunner.class)
public class SavedImageSliderActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SocialTestSupport.startServer();
    }

    @Before
    public void setUp() throws Exception {
        SocialTestSupport.prepareDevice();
        File saved = new File(Environment.getExternalStorageDirectory(), "JingleBit/SocialVideoDownload/WappImage");
        image(new File(saved, "older.png"), 0x00ff00).setLastModified(1_000_000L);
        image(new File(saved, "newer.png"), 0xff0000).setLastModified(2_000_000L);
    }

    /** Status saver, "Saved" tab, tap on the second (older) image: the slider opens on it. */
    private SavedImageSliderActivity openSlider() {
        WhatsappSaverActivity saver = openFromMainMenu(R.id.rl_whatsapp_saver, WhatsappSaverActivity.class);
        saver.imagesFragment.tabLayout.getTabAt(1).select();
        idle();
        clickCard(WhatsappSaverActivityTest.page(saver, SavedImagesFragment.class).recyclerView, 1);
        Intent open = shadowOf(saver).getNextStartedActivity();
        assertEquals(SavedImageSliderActivity.class.getName(), open.getComponent().getClassName());
        SavedImageSliderActivity slider = Robolectric.buildActivity(SavedImageSliderActivity.class, open).setup().get();
        idle();
        return slider;
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void savedImageOpensInSliderAndIsShared() {
        SavedImageSliderActivity slider = openSlider();
        ViewPager pager = slider.findViewById(R.id.saved_img_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);

        slider.findViewById(R.id.rl_share_vid_more).performClick();
        Intent chooser = shadowOf(slider).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("evrivex.particle.videostatus.fileprovider", stream.getAuthority());
        assertEquals("newer.png", stream.getLastPathSegment());
    }

    @Test
    public void shareToAnAppNeedsItInstalled() {
        SavedImageSliderActivity slider = openSlider();
        slider.findViewById(R.id.rl_share_vid_wapp).performClick();
        assertEquals("Please install the WHATSAPP", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(slider).getNextStartedActivity());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        slider.findViewById(R.id.rl_share_vid_wapp).performClick();
        Intent share = shadowOf(slider).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("older.png", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }
}
