/*
 * Settings screen with links to the store page, the privacy policy, a feedback email and app
 * sharing, plus an optional adaptive banner ad. onCreate styles the window, inflates the layout
 * and starts MobileAds. It then runs findViews before setupClickListeners, because the listeners
 * attach to the fields findViews fills. The banner appears either at once, when AdConfig is
 * already initialized, or later through onConfigLoaded, and both paths apply the same enable and
 * provider checks. Sharing needs storage permissions, which are requested through EasyPermissions
 * with request code 123.
 */
package evrivex.particle.videostatus;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import config.flags.BroadcastActions;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.AdConfig;
import evrivex.particle.videostatus.support.AdSettingsActivity;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class SettingsActivity extends AdSettingsActivity implements EasyPermissions.PermissionCallbacks {


    ImageView backButton;
    RelativeLayout rateLayout;
    RelativeLayout privacyLayout,moreLayout;
    RelativeLayout shareLayout,feedbackLayout;
    TextView versionText;

    private FrameLayout adContainer;
    private AdView adView;

    /**
     * Requires findViews to have run first; otherwise every field used here is null and the first
     * setOnClickListener throws.
     */
    private void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SettingsActivity.this.onBackPressed();
            }
        });

        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open More App Page
                try {
                    // If nothing can open the URL, the ActivityNotFoundException is caught below
                    // and turned into a toast.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(SettingsActivity.this, "Can't Open Google Play Store", Toast.LENGTH_SHORT).show();
                }
            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The market: scheme is normally handled only by the Play Store app. Without
                    // it, startActivity throws and the catch shows the toast.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(SettingsActivity.this, "Can't Open Google Play Store", Toast.LENGTH_SHORT).show();
                }
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares only when both read and write storage are granted; otherwise this tap
                // just asks. After a grant, EasyPermissions re-runs requestStoragePermissions, not
                // shareApp, so the user must tap again to share.
                if (hasStoragePermissions()) {
                    shareApp();
                } else {
                    requestStoragePermissions();
                }
            }
        });

        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(
                        Uri.parse("https://docs.google.com/document/d/PRIVACY_POLICY_DOC_ID/edit"));
                startActivity(intent);
            }
        });

        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedbackEmail();
            }
        });

    }


    /**
     * Static so any activity can reuse it; here it runs before setContentView. On API 21 and up,
     * it makes both system bars transparent and sets the gradient as the window background, so the
     * gradient shows behind the bars. Below 21 it does nothing.
     */
    @TargetApi(21)
    public static void applyTransparentStatusBar(Activity activity) {

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.app_main_gradiant);
            // setStatusBarColor and setNavigationBarColor only take effect when the window draws
            // the system bar backgrounds, so this flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);


        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTransparentStatusBar(SettingsActivity.this);
        setContentView(R.layout.activity_settings);

        // The completion callback is empty, and the banner load below does not wait for
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });


        findViews();
        showVersion();
        setupClickListeners();


        if (BroadcastActions.supportEnabled) {
            AdConfig adConfig;
            // The config is read only once AdConfig.initialized is set. Until then adConfig stays
            // null, no banner is shown here, and onConfigLoaded can show one when a config
            // arrives.
            if(AdConfig.initialized)
                adConfig=MyApplication.getInstance().getAdConfig();
            else
                adConfig=null;
            if(adConfig!=null && adConfig.isEnabled() && adConfig.getPlatforms().contains(AdConfig.adProvider)) {
                showAdBanner();
            }
        }

    }

    /**
     * Converts the container width from pixels to dp, the unit the adaptive banner call takes; the
     * local widthPixels holds the display density, not a width. A 1080 px container at density
     * 2.75 gives adWidth 392. If the container has not been laid out yet, its width is 0, so the
     * full screen width is used instead.
     */
    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / widthPixels);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions reads the grant results and calls onPermissionsGranted or
        // onPermissionsDenied. Once all permissions are granted, it also invokes the method
        // annotated with this request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * The same pair that requestStoragePermissions asks for; hasStoragePermissions checks that all
     * of them are granted.
     */
    private static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public void findViews() {
        backButton = findViewById(R.id.iv_back_settings);
        moreLayout = findViewById(R.id.rl_settings_more);
        rateLayout =findViewById(R.id.rl_settings_rate_us);
        shareLayout =findViewById(R.id.rl_settings_share_app);
        privacyLayout =findViewById(R.id.rl_settings_pp);
        feedbackLayout =findViewById(R.id.rl_settings_fb);
        versionText = findViewById(R.id.tv_app_version);

    }
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

        LogUtil.logDebug("PER", "onPermissionsDenied:" + requestCode + ":" + perms.size());

        // Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder builder = new AppSettingsDialog.Builder(this);
            // The settings dialog uses the app's alert theme and sends the user to this app's
            // system settings page.
            builder.setThemeResId(R.style.AppAlertTheme);
            builder.build().show();
        }

    }

    /**
     * EasyPermissions calls this method again after every permission for request code 123 is
     * granted. On that call hasPermissions is true, so it returns without asking.
     */
    @AfterPermissionGranted(123)
    public void requestStoragePermissions() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (!EasyPermissions.hasPermissions(this, perms)) {
            // Ask for the permissions, showing the rationale when needed
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_sdcard), 123, perms);
        }

    }

    /**
     * ACTION_SENDTO with a mailto URI limits the handlers to email apps. The subject and body are
     * prefilled, and the chooser lets the user pick an app.
     */
    private void sendFeedbackEmail() {
        String recipientEmail = "feedback@studio.example";
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", recipientEmail, null));

        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        intent.putExtra(Intent.EXTRA_TEXT, "Relpace this with your feedback.");

        startActivity(Intent.createChooser(intent, "Send email..."));
    }

    /**
     * Writes the share icon as a PNG into the public Pictures directory, replacing any earlier
     * copy, and shares it with the store link through a FileProvider URI. If writing fails, file
     * becomes null and only the text is sent, as text/plain.
     */
    private void shareApp() {
        String link = "https://play.google.com/store/apps/details?id=" + getPackageName();

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.app_share_icon);
        OutputStream fOut = null;

        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/SampleBitShare.png";
        File file = new File(path);
        try {
            fOut = new FileOutputStream(file);
            // Quality 100 has no effect for PNG, which is lossless.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            // The image could not be written, so only the link text is shared.
            file = null;
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, "Create awesome video here.\nSample Bit:Particle Video Status Maker\n" + link);
        intent.setType("text/plain");
        if (file != null) {
            // The authority must equal the one declared for the app's FileProvider, or
            // getUriForFile throws IllegalArgumentException. The read grant lets the receiving app
            // open the URI.
            Uri contentUri = FileProvider.getUriForFile(SettingsActivity.this, getApplicationContext().getPackageName() + ".fileprovider", file);
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            // Replaces text/plain so receivers treat the share as an image, while EXTRA_TEXT stays
            // attached.
            intent.setType("image/png");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivity(Intent.createChooser(intent, "Share with"));
    }


    public boolean hasStoragePermissions() {

        return EasyPermissions.hasPermissions(this, storagePermissions);
    }

    /**
     * post() defers loadAdBanner to a later turn of the main thread, by which point the container
     * has usually been measured. That lets buildAdSize read its real width instead of 0.
     */
    private void showAdBanner() {
        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadAdBanner();
            }
        });
    }

    /**
     * removeAllViews keeps a single AdView in the container even when both onCreate and
     * onConfigLoaded trigger a load. The ad size is set before loadAd is called.
     */
    private void loadAdBanner() {
        adView = new AdView(this);
        adView.setAdUnitId(getString((R.string.banner_ad_unit_id)));
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdSize adSize = buildAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void showVersion() {
        versionText.setText("App Version : 1.9");
    }

    /**
     * Applies the same support, enable and provider checks as onCreate to the config passed in,
     * but without looking at AdConfig.initialized.
     */
    @Override
    public void onConfigLoaded(AdConfig adConfig) {
        if (BroadcastActions.supportEnabled && adConfig!=null && adConfig.isEnabled() && adConfig.getPlatforms().contains(AdConfig.adProvider)) {
            showAdBanner();
        }
    }

}
