package evrivex.particle.videostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import androidx.appcompat.widget.SwitchCompat;

import evrivex.particle.videostatus.admin.AdminImgGalleryActivity;
import evrivex.particle.videostatus.mainmenuscreen.MainMenuActivity;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.AdConfig;
import server.ContentServer;

/** The app's start: process, launcher and splash, the debug chooser, and the ads' no-fill paths. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Before
    public void newProcess() throws Exception {
        AppLaunch.newProcess();
        AppLaunch.tourSeen();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void processStartAppliesSettingsAndDatabaseValues() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.getInstance());
        assertEquals(System.getProperty(ContentServer.URL_PROPERTY), MyApplication.getNetConstants().getAdKey());
        assertNotNull(MyApplication.ffmpeg);
        // The launcher is up (a started AdSettingsActivity) when the database answers.
        UnityPlayerChild editor = AppLaunch.startLauncher();
        AppLaunch.waitUntil("database values", () -> app.getAdConfig() != null);
        assertTrue(app.getAdConfig().isEnabled());
        assertEquals("#videostatus #status", app.countryName);
        assertNotNull(app.getCategoryList());
        assertEquals(1, app.launchAdState); // the launch interstitial was asked for (none fills)
        assertNull(app.interstitialAd);
        // Fan-out: the editor took the config and loaded its banner.
        AppLaunch.waitUntil("editor banner", () -> ((ViewGroup) editor.findViewById(R.id.ad_view_container)).getChildCount() > 0);
        assertTrue(((ViewGroup) editor.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void splashOpensMainMenu() throws Exception {
        UnityPlayerChild editor = AppLaunch.startLauncher();
        Intent next = AppLaunch.closeSplash();
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AndroidUnityBridge.splashClosed);
        MainMenuActivity menu = AppLaunch.start(next);
        assertSame(menu, MainMenuActivity.getInstance());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void adsTakeTheirNoFillPaths() throws Exception {
        MainMenuActivity menu = AppLaunch.startToMenu();
        // Banners are placed (none fills), the launch and use-theme interstitials are asked for.
        AppLaunch.waitUntil("menu banner", () -> ((ViewGroup) menu.findViewById(R.id.ad_view_container)).getChildCount() > 0);
        assertEquals(1, menu.interstitialState);
        assertNull(menu.interstitialAd);
    }

    @Test
    public void aRecreatedScreenIsNoLongerHeldForTheAdConfig() throws Exception {
        AppLaunch.startLauncher();
        ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class, AppLaunch.closeSplash()).setup();
        MainMenuActivity first = menu.get();
        menu.recreate();
        List<?> held = ReflectionHelpers.getStaticField(AdConfig.class, "activities");
        assertFalse(held.contains(first));
        assertTrue(held.contains(menu.get()));
    }

    @Test
    public void directionChooserAdminClientAndSwitch() throws Exception {
        AppLaunch.startLauncher();
        DirectionActivity chooser = AppLaunch.start(new Intent(RuntimeEnvironment.getApplication(), DirectionActivity.class));
        ((SwitchCompat) chooser.findViewById(R.id.my_switch)).setChecked(true);
        assertTrue(config.flags.BroadcastActions.checked);

        chooser.findViewById(R.id.btn_admin).performClick();
        assertEquals("Effect_Controller/admin_controlls_On/", String.join("/", UnityPlayer.sentMessages.get(0)));
        assertFalse(MyApplication.firstLaunch);
        assertEquals(AdminImgGalleryActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chooser.isFinishing());
        // Back in the editor, the engine's "main screen" is now the admin gallery.
        AndroidUnityBridge.OpenMainScreen();
        assertEquals(AdminImgGalleryActivity.class.getName(),
                shadowOf(UnityPlayerChild.getInstance()).getNextStartedActivity().getComponent().getClassName());

        DirectionActivity again = AppLaunch.start(new Intent(RuntimeEnvironment.getApplication(), DirectionActivity.class));
        again.findViewById(R.id.btn_client).performClick();
        assertTrue(MyApplication.firstLaunch);
        assertEquals(MainMenuActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
