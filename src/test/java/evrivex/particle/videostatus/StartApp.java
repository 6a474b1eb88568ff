package evrivex.particle.videostatus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.appopen.AppOpenAd;
import com.unity3d.player.UnityPlayer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.ContentServer;

/**
 * The app's start command (README): `mvn -B -q test -Dtest=StartApp`. Starts the content server
 * stand-in, then the app under Robolectric (MyApplication from the manifest, the manifest's launcher
 * activity), plays the engine's splash call AndroidUnityBridge.CloseAndySplash() and nothing else,
 * prints the activity on top, the app-open ad requests and the Unity messages, and saves the
 * screen as <build dir>/start-screen.png. It starts as a returning user (first-run tour already seen), so
 * the menu loads its content. Not a *Test class, so the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @BeforeClass
    public static void startContentServer() throws Exception {
        ContentServer.start(); // before the Application is created: it reads the server setting
    }

    @Test
    public void start() throws Exception {
        AppLaunch.newProcess();
        AppLaunch.tourSeen();
        UnityPlayerChild editor = AppLaunch.startLauncher();
        System.out.println("Launcher: " + editor.getClass().getName());
        Activity top = AppLaunch.start(AppLaunch.closeSplash());
        RecyclerView categories = top.findViewById(R.id.rv_category_list);
        RecyclerView themes = top.findViewById(R.id.rv_story_items_list);
        AppLaunch.waitUntil("the menu's categories and themes",
                () -> categories != null && categories.getAdapter() != null && categories.getAdapter().getItemCount() > 0
                        && themes.getAdapter() != null && themes.getAdapter().getItemCount() > 0);
        AppLaunch.waitUntil("the theme thumbnails (Glide)", () -> {
            for (int i = 0; i < themes.getChildCount(); i++) {
                if (!(((ImageView) themes.getChildAt(i).findViewById(R.id.iv_row_image)).getDrawable() instanceof BitmapDrawable)) return false;
            }
            return themes.getChildCount() > 0;
        });

        System.out.println("Activity on top: " + top.getClass().getName());
        System.out.println("App-open ad requests: " + AppOpenAd.requested);
        System.out.println("Unity messages sent: " + UnityPlayer.sentMessages.size());
        for (String[] message : UnityPlayer.sentMessages) {
            System.out.println("Unity message: " + String.join(" | ", message));
        }
        View screen = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The build dir (target/ by default): surefire puts its native/ folder on java.library.path.
        File png = new File(new File(System.getProperty("java.library.path")).getParentFile(), "start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
