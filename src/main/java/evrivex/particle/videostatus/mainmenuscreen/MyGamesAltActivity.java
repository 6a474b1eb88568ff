/*
 * Shows a fixed games web page full-screen in a WebView. onCreate first gives the window a
 * gradient background with transparent system bars, then inflates the layout and finds the
 * WebView, and only then calls loadGames. loadGames turns on JavaScript, file access and, through
 * reflection, storage and cache settings before loading the URL. Because loadGames uses the
 * webView field, it must run after onCreate has assigned it.
 */
package evrivex.particle.videostatus.mainmenuscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;

public class MyGamesAltActivity extends AppCompatActivity {

    String gameUrl = "https://www.gamezop.com/en/?id=YOUR_GAMEZOP_ID";
    WebView webView;

    /**
     * On API 21 and above, makes the status and navigation bars transparent and sets the gradient
     * drawable as the window background so it shows behind them; on older levels the window is
     * left unchanged.
     */
    @TargetApi(21)
    public static void applyTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.app_main_gradiant);
            // setStatusBarColor and setNavigationBarColor only take effect while the window draws
            // its own system bar backgrounds, so this flag is set first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the activity outright, so Back never steps through the WebView's page history.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTransparentStatusBar(this);
        setContentView(R.layout.activity_play_games);
        webView = (WebView) findViewById(R.id.webView);
        loadGames();
    }

    /**
     * gameUrl is reset on every call, so any earlier change to the field is overwritten before
     * loading.
     */
    public void loadGames() {
        gameUrl = "https://www.gamezop.com/en/?id=YOUR_GAMEZOP_ID";
        enableWebFeatures(this.webView);
        this.webView.loadUrl(gameUrl);
    }

    private void enableWebFeatures(WebView webView2) {

        WebSettings mWebSettings = webView2.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= 5) {
            try {
                LogUtil.logDebug("H5", "Enabling HTML5-Features");
                // Each setter is looked up by name at run time. All of them share one try block,
                // so if any lookup or call fails, the setters after it are skipped and the failure
                // is only logged. The page still loads with whatever was set.
                Method m1 = WebSettings.class.getMethod("setDomStorageEnabled", Boolean.TYPE);
                Boolean bool6 = true;
                m1.invoke(mWebSettings, bool6);
                Method m2 = WebSettings.class.getMethod("setDatabaseEnabled", Boolean.TYPE);
                Boolean bool7 = true;
                m2.invoke(mWebSettings, bool7);
                Method m3 = WebSettings.class.getMethod("setDatabasePath", String.class);
                // Points the database and cache paths into the app's own data directory, built
                // from its package name.
                m3.invoke(mWebSettings, "/data/data/" + getPackageName() + "/databases/");
                Method m4 = WebSettings.class.getMethod("setAppCacheMaxSize", Long.TYPE);
                // The int literal 8388608 (8 × 1024 × 1024 bytes, 8 MiB) is boxed to Integer, and
                // Method.invoke widens it to the long parameter.
                m4.invoke(mWebSettings, 8388608);
                Method m5 = WebSettings.class.getMethod("setAppCachePath", String.class);
                m5.invoke(mWebSettings, "/data/data/" + getPackageName() + "/cache/");
                Method m6 = WebSettings.class.getMethod("setAppCacheEnabled", Boolean.TYPE);
                Boolean bool8 = true;
                m6.invoke(mWebSettings, bool8);
                LogUtil.logDebug("H5", "Enabled HTML5-Features");
            } catch (NoSuchMethodException e) {
                LogUtil.logErrorWithException("H5", "Reflection fail", e);
            } catch (InvocationTargetException e2) {
                LogUtil.logErrorWithException("H5", "Reflection fail", e2);
            } catch (IllegalAccessException e3) {
                LogUtil.logErrorWithException("H5", "Reflection fail", e3);
            }
        }
    }

}
