/*
 * Shows the user's liked video themes, read from a cached list, in a two-column grid that can be
 * searched, liked or unliked, downloaded and played. A tap either plays a theme, possibly after an
 * interstitial ad, or queues its details file and any missing member files with
 * OnThemeDownTaskManager. Progress then comes back through local broadcasts tagged with this class
 * name. Each download state change is written to both the adapter's full and filtered lists and to
 * the row view if it is on screen. Playing decrypts the details file, turns it into a preview
 * setting, hands it to Unity and then finishes this and the other menu activities. Banner, native
 * and interstitial ads load once the ad configuration is available, and each kind is guarded by
 * its own flag.
 */
package evrivex.particle.videostatus.onlineTheme;

import android.content.ActivityNotFoundException;
import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import core.broadcast.BroadcastActions;
import evrivex.particle.network.NetworkUtils;
import evrivex.particle.network.videoTheme.ThemeContentMember;
import evrivex.particle.network.videoTheme.ThemeDataModel;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.download.StoragePaths;
import evrivex.particle.videostatus.gallery.PicturesFragment;
import evrivex.particle.videostatus.mainmenuscreen.MainMenuActivity;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import evrivex.particle.videostatus.onlineTheme.encBeans.ThemeSetting;
import evrivex.particle.videostatus.onlineTheme.previewBeans.PreviewSetting;
import evrivex.particle.videostatus.support.AdConfig;
import evrivex.particle.videostatus.support.AdSettingsActivity;
import evrivex.particle.videostatus.support.NativeAdHolder;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.support.UpdateDialog;
import evrivex.particle.videostatus.support.model.AdPlacementMembers;
import evrivex.particle.videostatus.themecache.ThemeCacheStore;
import evrivex.particle.videostatus.ui.view.DonutProgress;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as the adapter's click and like listener, the swipe-refresh listener and the
 * EasyPermissions callback target. Its class name is passed to every download task and checked on
 * every broadcast, so it works as the routing tag for this screen's downloads.
 */
public class LikedThemeListActivity extends AdSettingsActivity implements EasyPermissions.PermissionCallbacks, SwipeRefreshLayout.OnRefreshListener, ThemeAdapter.ThemeClickListener
{
    /**
     * Holds a loaded interstitial that has not been shown yet. The load callback sets it, and it
     * is cleared again once the ad shows or fails to show. Nothing in this class loads a second
     * one, so after one ad has been shown, later plays skip the ad.
     */
    public InterstitialAd interstitialAd;
    private static final int PERMISSION_REQUEST_CODE = 123;
    /**
     * Storage permissions checked by hasStoragePermission; requestStoragePermission builds the
     * same two-entry list on its own.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private SearchView searchView;
    /**
     * Static reference to the most recently created instance, set in onCreate and never cleared in
     * this class.
     */
    static LikedThemeListActivity instance;

    RecyclerView themeRecyclerView;
    ThemeAdapter adapter;
    GridLayoutManager layoutManager;
    LinearLayout emptyLikesLayout;
    View loadingView;
    NetConstants netConstants;
    ThemeFileStore fileHelper;
    ThemeCacheStore themeCacheStore;
    LocalBroadcastManager broadcastManager;

    ImageView backButton;
    /**
     * Stays "-1" until onCreate overwrites it from the intent's int extra (default -1).
     * showOfflineThemes keeps only themes whose cid differs from this value.
     */
    String categoryId = "-1";

    AlertDialog updateDialog, downloadDialog;
    /**
     * selectedTheme is the theme shown in the download dialog and is cleared when the dialog is
     * dismissed. pendingTheme is the theme to play once an interstitial closes or fails to show.
     */
    ThemeDataModel selectedTheme, pendingTheme;
    private BroadcastReceiver downloadReceiver;

    /**
     * True from onCreate until finish(); setupCategoryGui does nothing while it is false, so no
     * adapter is built for a finishing screen.
     */
    public static boolean isActive = false;

    private FrameLayout adContainer;
    private AdView bannerAdView;

    /**
     * Makes sure only one complete broadcast is handled per started broadcast. A started broadcast
     * resets it to false, and the first complete broadcast sets it to true.
     */
    public boolean isDownloadingTheme = false;
    /**
     * adRequested keeps the banner to one creation. adSettingsHandled keeps interstitial setup to
     * one run, whichever of loadAdSettings or onConfigLoaded gets there first.
     */
    private boolean adRequested = false;
    private boolean adSettingsHandled = false;
    /**
     * Set once the user denies storage access, so that onResume stops asking again.
     */
    private boolean storagePermissionDenied = false;
    public int adType = -1; // 1 = interstitial
    /**
     * downloadedCount is the 1-based index of the file now downloading. downloadTotal is the
     * number of tasks queued when the download started. Together they turn per-file progress into
     * overall progress.
     */
    private int downloadedCount = 1, downloadTotal;
    int downloadProgress = 0;


    AdLoader nativeAdLoader;
    /**
     * Filled by AdLoaderThread; only the first entry is ever bound, into the download dialog.
     */
    private List<NativeAdHolder> nativeAds = new ArrayList<>();


    /**
     * Maps one file's percentage p onto the whole queue. Finished files count 100 each, the
     * current file adds p, and the sum is scaled by the total. Example: 4 files, third file at 50%
     * gives (2*100+50)=250, then 250*100/400 = 62 using integer division.
     */
    private void updateDownloadProgress(int p)
    {
        // overall progress across all queued files
        downloadProgress = ((downloadedCount - 1) * 100) + p;
        LogUtil.logDebug("PRPR", "1My #prg = " + p);
        // With no total yet (zero), the division is skipped so it cannot divide by zero, and the
        // raw sum is kept.
        if (downloadTotal != 0) downloadProgress = downloadProgress * 100 / (downloadTotal * 100);
        LogUtil.logDebug("KKK", "2My #kk = " + downloadProgress);

        // Progress arriving after the dialog was dismissed or cancelled is dropped here and not
        // written to a view.
        if (downloadDialog != null && downloadDialog.isShowing())
            ((SeekBar) downloadDialog.findViewById(R.id.theme_progress_bar)).setProgress(downloadProgress);
    }


    /*----------------------Methods for views and dialoges---------------*/
    public void bindViews()
    {
        emptyLikesLayout = findViewById(R.id.ll_no_likes);
        themeRecyclerView = findViewById(R.id.category_rv);
        loadingView = findViewById(R.id.my_loading);
        backButton = findViewById(R.id.iv_back);

        // setupSearch expands the search field. The focus it leaves on the field is dropped again
        // right after.
        setupSearch();
        searchView.clearFocus();
    }


    /**
     * Builds the download bottom dialog without showing it, and records the theme as selectedTheme
     * so the button handlers can reach it. It starts in the in-progress layout: the completion row
     * is hidden and cancel is visible until showDownloadComplete swaps them.
     */
    public AlertDialog createDownloadDialog(final ThemeDataModel item, boolean cancelable)
    {
        selectedTheme = item;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View root = getLayoutInflater().inflate(R.layout.layout_theme_download_bottom, null);
        builder.setView(root);
        builder.setCancelable(cancelable);
        TextView themeName = root.findViewById(R.id.theme_name);
        themeName.setText(item.getTheme_name());

        final AlertDialog dialog = builder.create();
        Button cancelButton = (Button) root.findViewById(R.id.btn_cancel);
        Button backButton = (Button) root.findViewById(R.id.btn_back);
        Button startPrewButton = (Button) root.findViewById(R.id.btn_start_prew);

        root.findViewById(R.id.ll_download_comp_action).setVisibility(View.GONE);
        root.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);

        // Cancel goes through onDownloadFailed with an empty path and hasError false. That resets
        // the queue, restores the row's download icon and dismisses the dialog without showing the
        // failure toast.
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppState.reset();
                onDownloadFailed("", selectedTheme.getVid_theme_id(), false);

            }
        });
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (downloadDialog != null && downloadDialog.isShowing()) downloadDialog.dismiss();
            }
        });
        // The preview button is only visible after completion. It closes the dialog and plays
        // through the interstitial path, using the theme kept in selectedTheme.
        startPrewButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (downloadDialog != null && downloadDialog.isShowing()) downloadDialog.dismiss();

                if (selectedTheme != null)
                {
                    showInterstitialAndPlay(selectedTheme);
                }
            }
        });

        // Binds the first native ad that has arrived. If none has loaded yet, the ad view keeps
        // its layout defaults.
        NativeAdView adView = (NativeAdView) root.findViewById(R.id.theme_download_ads);
        List<NativeAdHolder> nads = this.nativeAds;
        if (nads != null && nads.size() > 0)
        {
            NativeAdHolder nativeAdHolder = nads.get(0);
            bindNativeAd(nativeAdHolder.getNativeAd(), adView);
        }
        return dialog;
    }

    /**
     * Switches the open dialog to its finished state: message text, full bar, completion actions
     * visible, cancel hidden. Does nothing if the dialog was already closed.
     */
    private void showDownloadComplete()
    {
        if (downloadDialog != null && downloadDialog.isShowing())
        {
            ((TextView) downloadDialog.findViewById(R.id.download_msg)).setText("Download Completed");
            ((SeekBar) downloadDialog.findViewById(R.id.theme_progress_bar)).setProgress(100);
            downloadDialog.findViewById(R.id.ll_download_comp_action).setVisibility(View.VISIBLE);
            downloadDialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        }
    }

    /**
     * Clearing selectedTheme here means a later tap on the preview button of a stale dialog finds
     * no theme.
     */
    private void dismissDownloadDialog()
    {
        if (downloadDialog != null && downloadDialog.isShowing()) downloadDialog.dismiss();
        selectedTheme = null;
    }

    /**
     * Shows a non-dismissable-by-outside-touch update prompt. Update opens the store listing for
     * this package through an ACTION_VIEW intent, and if no app can handle it the
     * ActivityNotFoundException is swallowed.
     */
    public void showUpdateDialog(String msg)
    {
        UpdateDialog dialog = new UpdateDialog(this);
        dialog.build();
        dialog.setTitle("Update available");
        dialog.setMessage(msg);
        dialog.setListener(new UpdateDialog.UpdateListener()
        {
            @Override
            public void onNoThanksClicked(View view)
            {
                if (updateDialog != null && updateDialog.isShowing()) updateDialog.dismiss();
            }

            @Override
            public void onUpdateClicked(View view)
            {
                if (updateDialog != null && updateDialog.isShowing()) updateDialog.dismiss();

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });
        updateDialog = dialog.getDialog();
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
    }




    /*--------------------Methods for downloading file-----------------*/
    public void startDownload(ThemeDataModel themeDataModel)
    {
        // Without storage permission it only asks and returns. The download does not resume when
        // access is granted, so the user has to tap again.
        if (!hasStoragePermission())
        {
            requestStoragePermission();
            return;
        }

        // The dialog is not cancelable, so the user can only leave it through its buttons.
        downloadDialog = createDownloadDialog(themeDataModel, false);
        downloadDialog.show();

        downloadDialog.findViewById(R.id.btn_cancel).setBackgroundColor(getResources().getColor(R.color.alert_red));
        downloadDialog.findViewById(R.id.btn_back).setBackgroundColor(getResources().getColor(R.color.alert_gray));
        downloadDialog.findViewById(R.id.btn_start_prew).setBackgroundColor(getResources().getColor(R.color.alert_green));


        // Resets the overall-progress counters used by updateDownloadProgress for this new queue.
        downloadTotal = 0;
        downloadedCount = 1;
        ArrayList<ThemeContentMember> AllMember = themeDataModel.getmThemeContentMemberList();
        LogUtil.logDebug("DWDW", "AllMember.size() = " + AllMember.size());
        // Replaces the shared static queue outright, dropping whatever tasks were left from an
        // earlier download.
        OnThemeDownTaskManager.taskList = new ArrayList<>();
        OnThemeDownTaskManager.setDownContext(this);
        ThemeFolders.FolderName[] PathValues = ThemeFolders.FolderName.values();
        String deetTempPath;
        String DetDownUri;
        Boolean isDataFileOK = false;
        // The local file name is the last path segment of content_data; for example
        // "a/b/detail.dat" gives "detail.dat". A value with no "/" is used whole, because
        // lastIndexOf returns -1 and substring(0) follows.
        String DataFileName = themeDataModel.getContent_data();
        DataFileName = DataFileName.substring(DataFileName.lastIndexOf("/")+1);
        deetTempPath = fileHelper.getVidThemeDetailsPath(this, DataFileName);

        File dFile = new File(deetTempPath);
        // An existing details file at least content_size bytes long is kept. A shorter one is
        // deleted and queued again. content_size must parse as a long, otherwise
        // NumberFormatException is thrown here.
        if (dFile.exists())
        {
            if (dFile.length() >= Long.parseLong(themeDataModel.getContent_size()))
                isDataFileOK = true;
            else dFile.delete();
        }

        if (!isDataFileOK)
        {
            // The URL is built from netConstants.getAdKey() in one of two layouts, chosen by the
            // static NetConstants.enabled flag.
            if(!NetConstants.enabled)
            {
                DetDownUri = netConstants.getAdKey() + "JingleBit/ronly/master/VidTheme/" + themeDataModel.getContent_data();
            }
            else
            {
                DetDownUri = netConstants.getAdKey() + themeDataModel.getContent_data();
            }
            LogUtil.logDebug("DODO", "MyDownUri = " + DetDownUri);
            try
            {
                // Position -1 is passed for every task, so receivers cannot map broadcasts to a
                // grid position. The theme id and this class name identify the download instead.
                OnThemeDownTaskManager.addTask(-1, DetDownUri, deetTempPath, Long.parseLong(themeDataModel.getContent_size()), themeDataModel.getVid_theme_id(), LikedThemeListActivity.class.getName());
            }
            catch (OnThemeDownTaskManager.NullContextException e)
            {
                e.printStackTrace();
            }
        }

        // Calls every StoragePaths directory getter and StorageUtils.ensureDirs before any member
        // path is checked; this method deletes nothing itself.
        clearTempDirs();
        for (int i = 0; i < AllMember.size(); i++)
        {
            String MemPath = AllMember.get(i).getMemberPath();
            LogUtil.logDebug("DWDW", "MemPath[" + i + "] = " + MemPath);
            File mFile = new File(MemPath);
            Boolean isSkip;

            isSkip = false;
            // A member already on disk at its recorded size or larger is skipped. A smaller one is
            // deleted and downloaded again.
            if (!mFile.exists())
            {
                isSkip = false;
            }
            else
            {
                if (mFile.length() >= AllMember.get(i).getMemberSize())
                    isSkip = true;
                else mFile.delete();
            }

            String DownUri;
            if (!isSkip)
            {

                // The first FolderName whose text appears in the member path picks the folderPaths
                // entry at the same index. The loop stops at that first match.
                if(!NetConstants.enabled)
                {
                    DownUri = null;
                    for (int p = 0; p < PathValues.length; p++)
                    {
                        LogUtil.logDebug("DWDW", "PathValues[" + p + "] = " + PathValues[p]);
                        String pv = PathValues[p].toString();
                        if (MemPath.contains(pv))
                        {
                            String FolderPath = netConstants.getAdKey() + "JingleBit/ronly/master/" + ThemeFolders.folderPaths[p];
                            DownUri = FolderPath + mFile.getName();
                            break;
                        }
                    }
                }
                else
                {
                    // In this layout every member comes from one flat folder and is addressed by
                    // its file name only.
                    DownUri = netConstants.getAdKey() + "uploads/" + mFile.getName();
                }

                LogUtil.logDebug("DODO", "MyDownUri = " + DownUri);
                try
                {
                    OnThemeDownTaskManager.addTask(-1, DownUri, MemPath, AllMember.get(i).getMemberSize(), themeDataModel.getVid_theme_id(), LikedThemeListActivity.class.getName());
                }
                catch (OnThemeDownTaskManager.NullContextException e)
                {
                    e.printStackTrace();
                }
            }
        }

        LogUtil.logDebug("DWDW", "THEME_ITEM_DOWNLOAD_QUEUE Size = " + OnThemeDownTaskManager.taskList.size());
        // Nothing is missing. The queue is reset, the dialog closed, the row marked ready, and the
        // theme played at once without any ad.
        if (OnThemeDownTaskManager.taskList.size() == 0)
        {
            OnThemeDownTaskManager.resetQueue();
            dismissDownloadDialog();
            resetDownloadState(themeDataModel.getVid_theme_id());
            playTheme(themeDataModel);
        }
        else
        {
            // The total is fixed here. downloadedCount then advances in onDownloadComplete until
            // the queue empties.
            downloadTotal = OnThemeDownTaskManager.taskList.size();
            OnThemeDownTaskManager.startLastTask();
        }
    }

    /**
     * Marks the first theme with this id as not downloading and ready, in both the full and
     * filtered lists, and hides the progress and download icons on its row if that row is on
     * screen.
     */
    private void resetDownloadState(String themeID)
    {
        int dwIndex = -1;
        for (int i = 0; i < adapter.getThemes().size(); i++)
        {
            if (((ThemeDataModel) adapter.getThemes().get(i)).getVid_theme_id().equals(themeID))
            {
                ((ThemeDataModel) adapter.getThemes().get(i)).setDownloading(false);
                ((ThemeDataModel) adapter.getThemes().get(i)).setReadyToUse(true);
                break;
            }
        }

        for (int i = 0; i < adapter.getFilteredThemes().size(); i++)
        {
            if (((ThemeDataModel) adapter.getFilteredThemes().get(i)).getVid_theme_id().equals(themeID))
            {
                ((ThemeDataModel) adapter.getFilteredThemes().get(i)).setDownloading(false);
                ((ThemeDataModel) adapter.getFilteredThemes().get(i)).setReadyToUse(true);
                dwIndex = i;
                break;
            }
        }

        if (dwIndex != -1)
        {
            // A RecyclerView child index is the adapter position minus the first visible position.
            // For example, position 7 with first visible 4 is child 3. A row off screen gives null
            // and is skipped.
            View dc = themeRecyclerView.getChildAt(dwIndex - layoutManager.findFirstVisibleItemPosition());
            if (dc != null)
            {
                dc.findViewById(R.id.dp_theme_progress).setVisibility(View.GONE);
                dc.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
            }
        }
    }

    private void clearTempDirs()
    {
        StoragePaths.getThemeDir();
        StoragePaths.getImageDir();
        StoragePaths.getMusicDir();
        StoragePaths.getParticleDir();
        StoragePaths.getZipDir();
        StoragePaths.getFontDir();
        StoragePaths.getFrameDir();
        StorageUtils.ensureDirs();
        StoragePaths.getEffectDir();
        StoragePaths.getTextureDir();
        StoragePaths.getVideoDir();
    }


    /*--------------------onclickListeners------------------------*/

    public void onItemClick2(final int position)
    {
        if (adapter.getFilteredThemes().get(position) instanceof ThemeDataModel)
        {
            ThemeDataModel item = (ThemeDataModel) adapter.getFilteredThemes().get(position);
            // app version is parsed, the result is not used
            Float.parseFloat(MyApplication.appVersion);
            // app_version_name must parse as a float, or NumberFormatException ends the tap.
            float tv = Float.parseFloat(item.getApp_version_name());

            // Only themes whose version is above 1.9 get the update prompt. Equal or lower
            // versions continue down the chain.
            if (Float.parseFloat("1.9") < tv)
            {
                showUpdateDialog(null);
            }
            else if (item.isReadyToUse())
            {
                showInterstitialAndPlay(item);
            }
            else if (MyApplication.downloadInProgress)
                Toast.makeText(themeRecyclerView.getContext(), MyApplication.downloadWaitMessage, Toast.LENGTH_LONG).show();
            else if (NetworkUtils.checkConnectivity2(themeRecyclerView.getContext(), true))
                startDownload(item);
        }
    }

    /**
     * Runs the tap handling on the UI thread through runOnUiThread. Called from the UI thread it
     * executes immediately; called from another thread it is queued.
     */
    public void onItemClickDeferred(final int position)
    {
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                onItemClick2(position);
            }
        });
    }

    @Override
    public void onItemClick(int position)
    {
        onItemClickDeferred(position);
    }


    /**
     * With interstitials enabled and an ad ready, it shows the ad, and the ad's dismiss or
     * show-failure callback later plays pendingTheme. In every other case it plays at once.
     * pendingTheme is stored first so the callbacks can find it.
     */
    public void showInterstitialAndPlay(ThemeDataModel theme)
    {
        pendingTheme = theme;
        if (adType == 1)
        {//showing interstitial ads.
            if (interstitialAd != null)
            {
                interstitialAd.show(this);
            }
            else
            {
                LogUtil.logDebug("ADAD", "Ad did not load");
                playTheme(theme);
            }
        }
        else
        {
            LogUtil.logDebug("ADAD", "Ad did not load");
            playTheme(theme);
        }
    }

    @Override
    public void onLikeChanged(int position, boolean state)
    {
        loadingView.setVisibility(View.VISIBLE);
        String id = ((ThemeDataModel) adapter.getFilteredThemes().get(position)).getVid_theme_id();
        for (int i = 0; i < adapter.getThemes().size(); i++)
        {
            if (((ThemeDataModel) adapter.getThemes().get(i)).getVid_theme_id().equals(id))
            {
                ((ThemeDataModel) adapter.getThemes().get(i)).setLiked(state);
                break;
            }
        }

        if (state) themeCacheStore.addLikedTheme(themeRecyclerView.getContext(), (ThemeDataModel) adapter.getFilteredThemes().get(position));
        else themeCacheStore.removeLikedTheme(themeRecyclerView.getContext(), (ThemeDataModel) adapter.getFilteredThemes().get(position));
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Rebuilds each theme's member list and readiness from disk, then attaches a two-column grid.
     * A theme is ready only when its details file has exactly content_size bytes and every member
     * file exists with exactly its recorded size.
     */
    public void populateRecyclerView()
    {
        emptyLikesLayout.setVisibility(View.GONE);
        themeRecyclerView.setVisibility(View.VISIBLE);
        String sdcard_path = StorageUtils.getAppDir() + File.separator;
        String DataFileName, deetTempPath;
        for (int i = 0; i < adapter.getThemes().size(); i++)
        {
            ThemeDataModel item = (ThemeDataModel) adapter.getThemes().get(i);
            DataFileName = item.getContent_data();
            LogUtil.logDebug("INFO", "DataFile = " + DataFileName);
            // Same last-segment rule as startDownload, so both look for the same local details
            // file.
            DataFileName = DataFileName.substring(DataFileName.lastIndexOf("/")+1);
            deetTempPath = fileHelper.getVidThemeDetailsPath(this, DataFileName);
            File dFile = new File(deetTempPath);
            // Themes with no content string have no members, and their readiness rests on the
            // details file alone (the else branch).
            if (!item.getTheme_content().equals("") && !item.getTheme_content().isEmpty())
            {
                // members are stored as <path:size> entries
                String AllThemeData = item.getTheme_content();
                ArrayList<String> MemArr = new ArrayList();
                // Each pass takes the text between the first "<" and the first ">", then drops
                // everything up to that ">". Example: "<k1/a.png:120><k2/b.ogg:3400>" gives
                // "k1/a.png:120" and "k2/b.ogg:3400". Text after the last bracketed entry is
                // skipped.
                while (AllThemeData.indexOf("<") >= 0 && AllThemeData.indexOf(">") > AllThemeData.indexOf("<"))
                {
                    MemArr.add(AllThemeData.substring(AllThemeData.indexOf("<") + 1, AllThemeData.indexOf(">")));
                    AllThemeData = AllThemeData.substring(AllThemeData.indexOf(">") + 1);
                    if (AllThemeData.equals(""))
                    {
                        break;
                    }
                }
                LogUtil.logDebug("INFO", "All Mem Size = " + MemArr.size());
                ArrayList<ThemeContentMember> models = new ArrayList();
                String isReady = "";
                ThemeFolders.FolderKey[] folderKeys = ThemeFolders.FolderKey.values();
                ThemeFolders.FolderName[] folderNames = ThemeFolders.FolderName.values();
                for (int j = 0; j < MemArr.size(); j++)
                {
                    LogUtil.logDebug("INFO", "[" + j + "] = >>" + ((String) MemArr.get(j)) + "<<\n");

                    String MkString = (String) MemArr.get(j);
                    // The first FolderKey found in the entry is replaced by the app directory plus
                    // the FolderName at the same index. This turns a relative key into a local
                    // path, and later keys are not tried.
                    for (int p = 0; p < folderKeys.length; p++)
                    {
                        String fkv = folderKeys[p].toString();
                        if (MkString.contains(fkv))
                        {
                            MkString = MkString.replace(fkv, sdcard_path + folderNames[p]);
                            break;
                        }
                    }
                    LogUtil.logDebug("DWDW", "MkString Path = " + MkString);


                    // The entry is split on ":", so the path part must not contain a colon or the
                    // pieces shift.
                    ThemeContentMember tModel = new ThemeContentMember(MkString.split(":"));
                    File mFile = new File(tModel.getMemberPath());
                    // Each member adds "1" or "0" to isReady. For example, three members with the
                    // second missing give "101", which contains "0" and so marks the theme not
                    // ready.
                    if (mFile.exists())
                    {
                        // Only exact size equality counts as present here, while startDownload
                        // skips files that are at least the size. A longer file is therefore
                        // re-queued by neither but is still reported not ready.
                        if (mFile.length() == tModel.getMemberSize())
                        {
                            isReady = isReady + "1";
                        }
                        else
                        {
                            isReady = isReady + "0";
                        }
                    }
                    else
                    {
                        isReady = isReady + "0";
                    }
                    models.add(tModel);
                }
                LogUtil.logDebug("DWDW", "getContent_data = " + item.getContent_data());
                LogUtil.logDebug("DWDW", "getContent_size = " + item.getContent_size());

                if (dFile.exists())
                {
                    if (dFile.length() == Long.parseLong(item.getContent_size()))
                    {
                        if (!isReady.contains("0"))
                        {
                            item.setReadyToUse(true);
                            // The liked flag is refreshed from sessionKey only for ready themes,
                            // by looking for "[id]" in it. For example, id 42 matches when
                            // sessionKey holds "[42]".
                            if (MyApplication.sessionKey != null && !MyApplication.sessionKey.isEmpty())
                                item.setLiked(MyApplication.sessionKey.contains("[" + item.getVid_theme_id() + "]"));
                        }
                        else
                        {
                            item.setReadyToUse(false);
                        }
                    }
                    else
                    {
                        item.setReadyToUse(false);
                    }
                }
                else
                {
                    item.setReadyToUse(false);
                }
                // Stores the parsed members on the item; startDownload later reads them back
                // through getmThemeContentMemberList.
                item.setmThemeContentMemberList(models);
            }
            else
            {
                if (dFile.exists())
                {
                    if (dFile.length() == Long.parseLong(item.getContent_size()))
                    {
                        item.setReadyToUse(true);
                        if (MyApplication.sessionKey != null && !MyApplication.sessionKey.isEmpty())
                            item.setLiked(MyApplication.sessionKey.contains("[" + item.getVid_theme_id() + "]"));
                    }
                    else
                    {
                        item.setReadyToUse(false);
                    }
                }
                else
                {
                    item.setReadyToUse(false);
                }
            }

            adapter.setThemeAt(i, item);
        }
        // A new layout manager is created on each call. The download handlers use it to turn
        // adapter positions into child indexes.
        layoutManager = new GridLayoutManager(themeRecyclerView.getContext(), 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        layoutManager.setReverseLayout(false);
        themeRecyclerView.setLayoutManager(layoutManager);
        themeRecyclerView.setAdapter(adapter);
        themeRecyclerView.setHasFixedSize(true);
        loadingView.setVisibility(View.GONE);

    }

    public boolean hasStoragePermission()
    {
        return EasyPermissions.hasPermissions(this, PERMISSIONS);
    }

    public void setupBackButton()
    {
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
    }



    /**
     * Builds the screen from the liked-list cache when the list name is set. Otherwise it leaves
     * the screen as it is.
     */
    private void loadCategory(boolean fromOnlinePull)
    {
        String likedFileName = ThemeCacheStore.likedListName;
        if (likedFileName != null)
        {
            setupCategoryGui(fromOnlinePull);
        }
    }


    /**
     * initData must come before setupBackButton and the receiver. The adapter the receiver's
     * handlers use is created during initData.
     */
    private void initScreen()
    {
        initData();
        setupBackButton();
        registerDownloadReceiver();
    }

    /**
     * Sets up the file and cache helpers and the session key before loadCategory, because
     * populateRecyclerView reads all three.
     */
    public void initData()
    {
        fileHelper = new ThemeFileStore();
        themeCacheStore = new ThemeCacheStore();

        MyApplication.initSessionKey();

        loadCategory(false);


        // Tapping the empty-state view retries: it shows loading and the list again, then reloads
        // the cache.
        emptyLikesLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                emptyLikesLayout.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                themeRecyclerView.setVisibility(View.VISIBLE);
                loadCategory(false);
            }
        });
    }

    /**
     * With at least one filtered theme it fills the grid. Otherwise it only hides the loader,
     * leaving the empty-state layout untouched.
     */
    public void updateEmptyState()
    {
        if (adapter.getFilteredThemes().size() > 0)
        {
            populateRecyclerView();
        }
        else
        {
            loadingView.setVisibility(View.GONE);
        }
    }


    /**
     * Reads the liked-theme JSON cache, parses it into the adapter, drops themes whose cid equals
     * categoryId, then fills or empties the screen.
     */
    public void showOfflineThemes()
    {
        LogUtil.logDebug("CCC", "setOfflineThemeGui() called");

        String FindCatName = ThemeCacheStore.likedListName;
        LogUtil.logDebug("CCC", "FindCatName = " + FindCatName);
        String local_json = themeCacheStore.readFile(themeRecyclerView.getContext(), FindCatName);
        LogUtil.logDebug("JSON", "local_json = " + local_json);

        LogUtil.logDebug("JSON", "LikedThemeIds = " + MyApplication.sessionKey);

        // A missing or empty cache only hides the loader; the adapter stays empty.
        if (local_json == null || local_json.equals(""))
        {

            loadingView.setVisibility(View.GONE);
            return;
        }

        adapter.setThemes(themeCacheStore.parseThemeList(local_json));
        LogUtil.logDebug("GGG", "Load Offlone Data");
        ArrayList tArray = new ArrayList<>();

        for (int i = 0; i < adapter.getThemes().size(); i++)
        {
            LogUtil.logDebug("GGG", "Set Online Music data");
            LogUtil.logDebug("GGG", "Item Cat Id = " + ((ThemeDataModel) adapter.getThemes().get(i)).getCid());
            if (!((ThemeDataModel) adapter.getThemes().get(i)).getCid().equals(categoryId))
                tArray.add(adapter.getThemes().get(i));
        }

        // The list is cleared first and only replaced when something survived the filter. When
        // everything was filtered out, the adapter keeps an empty list and updateEmptyState takes
        // the empty branch.
        adapter.getThemes().clear();
        if (tArray.size() > 0) adapter.setThemes(tArray);
        updateEmptyState();

    }




    /*-------------------------Functions for permission handling-------------------------*/
    @AfterPermissionGranted(PERMISSION_REQUEST_CODE)
    public void requestStoragePermission()
    {
        String[] perms = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (!EasyPermissions.hasPermissions(this, perms))
        {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.rationale_sdcard),
                    PERMISSION_REQUEST_CODE,
                    perms);
        }
    }

    /**
     * Forwards the result to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms)
    {
        LogUtil.logDebug("PER", "onPermissionsDenied:" + requestCode + ":" + perms.size());
        // Marks denial so onResume stops asking. When a permission is permanently denied, the app
        // settings dialog is offered instead.
        storagePermissionDenied = true;

        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms))
        {
            new AppSettingsDialog.Builder(this).setThemeResId(R.style.AppAlertTheme).build().show();
        }
    }

    /**
     * Left empty: a download or play that was stopped for lack of permission is not resumed after
     * the grant.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms)
    {

    }

    /*---------------------Life Cycle methods-------------------------------*/
    @Override
    public void onConfigLoaded(AdConfig settings) {
        LogUtil.logDebug("DDD", "onAdSettingComplete() of OnlineThemeListActivity");
        if (!BroadcastActions.adsEnabled) return;
        if (settings == null) return;
        if (!settings.isEnabled()) return;
        if (settings.getPlatforms().contains(AdConfig.adProvider)){
            LogUtil.logDebug("DDD", "loadAdv() of OnlineThemeListActivity");
            loadBannerOnce();
            new AdLoaderThread(this).start();
        }

        LogUtil.logDebug("DDD", "loadInterAd() of OnlineThemeListActivity");
        loadInterstitialIfEnabled(settings);
    }

    /**
     * Same flow as onConfigLoaded, for when the config was already initialized before this screen
     * opened. The one-time flags stop a second banner or interstitial setup when both paths run.
     */
    void loadAdSettings()
    {
        if (!BroadcastActions.adsEnabled) return;
        if (!AdConfig.initialized) return;
        AdConfig settings = MyApplication.getInstance().getAdConfig();
        if (settings == null) return;
        if (!settings.isEnabled()) return;

        if (settings.getPlatforms().contains(AdConfig.adProvider))
        {
            loadBannerOnce();
            new AdLoaderThread(this).start();
        }
        loadInterstitialIfEnabled(settings);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTransparentStatusBar(this);
        setContentView(R.layout.activity_liked_theme);

        FirebaseAnalytics.getInstance(this);

        isActive = true;
        MobileAds.initialize(this, new OnInitializationCompleteListener()
        {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus)
            {
            }
        });
        instance = this;


        netConstants = MyApplication.getNetConstants();
        // The int extra is turned into text so it can be compared with each theme's cid string; a
        // missing extra gives "-1".
        categoryId = getIntent().getIntExtra("betajb", -1) + "";
        /*-----------------init gui part----------------*/

        loadAdSettings();

        bindViews();

        /*-----------------start background process-------------*/
        initScreen();
    }

    /**
     * Creates a fresh adapter on every call. It is only attached to the grid when
     * populateRecyclerView runs. A missing cache file shows the empty-state layout.
     */
    public void setupCategoryGui(boolean fromNetwork)
    {
        LogUtil.logDebug("CCC", "setWallpaperListGui() called");
        if (!isActive) return;
        adapter = new ThemeAdapter(themeRecyclerView.getContext(), this);
        String FindCatName = ThemeCacheStore.likedListName;
        File themeCatCacheFile = new File(ThemeCacheStore.cacheFilePath(this, FindCatName));
        LogUtil.logDebug("CCC", "JBJB CacheCatTabJsonFile  = " + themeCatCacheFile.getAbsolutePath());

        if (themeCatCacheFile.exists())
        {
            // On a refresh (fromNetwork true) the cache is not read again; the loader is just
            // hidden and the current grid remains.
            if (!fromNetwork) showOfflineThemes();
            else loadingView.setVisibility(View.GONE);

        }
        else
        {
            emptyLikesLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }


    /**
     * Posting to the container delays creation until after layout, so buildBannerAdSize can
     * usually read a real container width.
     */
    private void loadBannerOnce()
    {
        if (adRequested) return;
        adRequested = true;
        adContainer = findViewById(R.id.ad_view_container);
        adContainer.post(new Runnable()
        {
            @Override
            public void run()
            {
                createBannerAd();
            }
        });
    }

    /**
     * Replaces any existing child of the container with one adaptive banner and requests an ad
     * with default targeting.
     */
    private void createBannerAd()
    {
        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adContainer.removeAllViews();
        adContainer.addView(bannerAdView);
        AdSize adSize = buildBannerAdSize();
        bannerAdView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        bannerAdView.loadAd(adRequest);
    }

    /**
     * Converts the container width from pixels to dp for an anchored adaptive banner. For example,
     * 1080 px at density 3.0 gives 360 dp. A width of 0, meaning not yet laid out, falls back to
     * the screen width.
     */
    private AdSize buildBannerAdSize()
    {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0)
        {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Enables interstitials only if the placement allows theme ads and its platform matches this
     * provider. The flag is set before the checks, so a config that fails them is not looked at
     * again.
     */
    private void loadInterstitialIfEnabled(AdConfig settings)
    {

        if (adSettingsHandled) return;
        adSettingsHandled = true;

        AdPlacementMembers placement = settings.getPlacement();
        if (!settings.isEnabled() || placement == null || !placement.isUseThemeAdvRunn()) return;

        String strAdType = placement.getUseThemeAdPlatform();
        if (strAdType == null || strAdType.isEmpty()) return;
        if(!(settings.getPlatforms().contains(AdConfig.adProvider) && strAdType.equals(AdConfig.adProvider)))
            return;

        // adType is set before the load finishes. showInterstitialAndPlay therefore checks
        // interstitialAd and plays directly while no ad has arrived yet.
        adType = 1;
        loadInterstitialAd();
    }

    /**
     * Loads one interstitial. The content callback plays pendingTheme when the ad is dismissed or
     * fails to show, and clears the ad once it shows, so one loaded ad is shown at most once.
     */
    private void loadInterstitialAd()
    {
        AdRequest.Builder adRequest = new AdRequest.Builder();
        AdRequest adRequestObj = adRequest.build();
        InterstitialAd.load(this, getResources().getString(R.string.interstitial_ad_unit_id), adRequestObj, new InterstitialAdLoadCallback()
        {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitial)
            {
                interstitialAd = interstitial;
                LogUtil.logInfo("ADAD", "onAdLoaded");

                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
                {
                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError)
                    {
                        super.onAdFailedToShowFullScreenContent(adError);
                        // Clearing the ad before playing means a later tap plays directly instead
                        // of retrying this failed ad.
                        interstitialAd = null;
                        if (pendingTheme != null) playTheme(pendingTheme);
                    }

                    @Override
                    public void onAdImpression()
                    {
                        super.onAdImpression();

                    }

                    @Override
                    public void onAdShowedFullScreenContent()
                    {
                        super.onAdShowedFullScreenContent();
                        interstitialAd = null;
                        LogUtil.logDebug("TAG", "The ad was shown.");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent()
                    {
                        super.onAdDismissedFullScreenContent();
                        LogUtil.logDebug("TAG", "The ad was dismissed.");
                        if (pendingTheme != null) playTheme(pendingTheme);
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
            {
                LogUtil.logInfo("ADAD", loadAdError.getMessage());
                // A failed load leaves the ad null, so showInterstitialAndPlay plays directly.
                interstitialAd = null;
            }
        });
    }

    /*-------------Download Broadcast receiver-------------*/

    public void registerDownloadReceiver()
    {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_STARTED);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_QUEUED);

        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_PROGRESS);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_COMPLETE);

        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_FAILED);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_CANCELLED);

        downloadReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                LogUtil.logDebug("BBB", "Received data : ");
                String action = intent.getAction();

                String DownType = intent.getStringExtra(BroadcastActions.EXTRA_DOWNLOAD_TYPE);
                // Every broadcast with these actions must carry the download-type extra, because a
                // missing one makes DownType null and equals throws. Only untyped-any tasks or
                // this class's tasks are handled.
                if (DownType.equals(BroadcastActions.DOWNLOAD_TYPE_ANY) || DownType.equals(LikedThemeListActivity.class.getName()))
                {
                    if (action.equals(BroadcastActions.ACTION_DOWNLOAD_STARTED))
                    {
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        String Tid = intent.getStringExtra(BroadcastActions.EXTRA_THEME_ID);
                        int pos = intent.getIntExtra(BroadcastActions.EXTRA_POSITION, -1);
                        // A started broadcast re-arms the completion guard for the file that just
                        // began.
                        isDownloadingTheme = false;
                        onDownloadStarted(filePath, Tid);
                    }
                    else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_PROGRESS))
                    {
                        Integer progress = intent.getIntExtra(BroadcastActions.EXTRA_PROGRESS, -1);
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        String Tid = intent.getStringExtra(BroadcastActions.EXTRA_THEME_ID);
                        int pos = intent.getIntExtra(BroadcastActions.EXTRA_POSITION, -1);
                        updateDownloadProgress(progress);
                    }
                    else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_COMPLETE))
                    {
                        // A second complete broadcast for the same file is ignored, so the queue
                        // does not advance twice.
                        if (isDownloadingTheme) return;
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        String Tid = intent.getStringExtra(BroadcastActions.EXTRA_THEME_ID);
                        int pos = intent.getIntExtra(BroadcastActions.EXTRA_POSITION, -1);
                        isDownloadingTheme = true;
                        onDownloadComplete(filePath, Tid);
                    }
                    else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_FAILED))
                    {
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        String Tid = intent.getStringExtra(BroadcastActions.EXTRA_THEME_ID);
                        int pos = intent.getIntExtra(BroadcastActions.EXTRA_POSITION, -1);
                        // Failure shows the error toast (hasError true); a cancel broadcast goes
                        // through the same path without the toast.
                        onDownloadFailed(filePath, Tid, true);
                    }
                    else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_CANCELLED))
                    {
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        String Tid = intent.getStringExtra(BroadcastActions.EXTRA_THEME_ID);
                        int pos = intent.getIntExtra(BroadcastActions.EXTRA_POSITION, -1);
                        onDownloadFailed(filePath, Tid, false);
                    }
                }
            }
        };
        broadcastManager.registerReceiver(downloadReceiver, intentFilter);
    }

    /**
     * Marks the first theme with this id as downloading and not ready in both lists, and switches
     * its visible row to the progress ring with a cancel icon.
     */
    private void onDownloadStarted(String filePath, String Tid)
    {
        int itmIndex = -1;
        for (int i = 0; i < adapter.getThemes().size(); i++)
        {
            LogUtil.logDebug("DODO", "ThemeId = " + Tid);
            LogUtil.logDebug("DODO", "item(" + i + ") = " + ((ThemeDataModel) adapter.getThemes().get(i)).getVid_theme_id());
            if (((ThemeDataModel) adapter.getThemes().get(i)).getVid_theme_id().equals(Tid))
            {
                ((ThemeDataModel) adapter.getThemes().get(i)).setDownloading(true);
                ((ThemeDataModel) adapter.getThemes().get(i)).setReadyToUse(false);
                break;
            }
        }

        for (int i = 0; i < adapter.getFilteredThemes().size(); i++)
        {
            LogUtil.logDebug("DODO", "ThemeId = " + Tid);
            LogUtil.logDebug("DODO", "item(" + i + ") = " + ((ThemeDataModel) adapter.getFilteredThemes().get(i)).getVid_theme_id());
            if (((ThemeDataModel) adapter.getFilteredThemes().get(i)).getVid_theme_id().equals(Tid))
            {
                ((ThemeDataModel) adapter.getFilteredThemes().get(i)).setDownloading(true);
                ((ThemeDataModel) adapter.getFilteredThemes().get(i)).setReadyToUse(false);
                itmIndex = i;
                break;
            }
        }

        if (itmIndex != -1)
        {
            View dc = themeRecyclerView.getChildAt(itmIndex - layoutManager.findFirstVisibleItemPosition());
            if (dc != null)
            {
                ((DonutProgress) dc.findViewById(R.id.dp_theme_progress)).setVisibility(View.VISIBLE);
                dc.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
                dc.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
            }
        }


    }


    /**
     * Finishes one file. A file in the zip folder is unzipped next to itself. Then either the
     * whole theme is marked ready and the dialog shows completion, or the next queued task starts.
     */
    private void onDownloadComplete(String filePath, String Tid)
    {
        if (filePath.contains(StoragePaths.getZipDir()))
        {
            File mNewFile = new File(filePath);
            String UnzipFileName = mNewFile.getName();
            String ParentDirPath = mNewFile.getParentFile().getAbsolutePath() + "/";
            // The archive is extracted into a folder named after the file minus its extension, so
            // "fx.zip" goes to "fx". The name must contain a ".", otherwise substring(0, -1)
            // throws.
            OnThemeDownTaskManager.unzipArchive(ParentDirPath, UnzipFileName, UnzipFileName.substring(0, UnzipFileName.lastIndexOf(".")));
        }
        OnThemeDownTaskManager.onTaskFinished();
        // An empty queue after onTaskFinished means this was the last file of the theme.
        if (OnThemeDownTaskManager.taskList.size() <= 0)
        {
            int pos = -1;
            for (int i = 0; i < adapter.getThemes().size(); i++)
            {
                if (((ThemeDataModel) adapter.getThemes().get(i)).getVid_theme_id().equals(Tid))
                {
                    ((ThemeDataModel) adapter.getThemes().get(i)).setDownloading(false);
                    ((ThemeDataModel) adapter.getThemes().get(i)).setReadyToUse(true);
                    break;
                }
            }

            for (int i = 0; i < adapter.getFilteredThemes().size(); i++)
            {
                if (((ThemeDataModel) adapter.getFilteredThemes().get(i)).getVid_theme_id().equals(Tid))
                {
                    ((ThemeDataModel) adapter.getFilteredThemes().get(i)).setDownloading(false);
                    ((ThemeDataModel) adapter.getFilteredThemes().get(i)).setReadyToUse(true);
                    pos = i;
                    break;
                }
            }

            if (pos != -1)
            {
                View dc = themeRecyclerView.getChildAt(pos - layoutManager.findFirstVisibleItemPosition());
                if (dc != null)
                {
                    dc.findViewById(R.id.dp_theme_progress).setVisibility(View.GONE);
                    dc.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
                    dc.findViewById(R.id.iv_row_cancle).setVisibility(View.GONE);
                    dc.findViewById(R.id.iv_row_like_state).setVisibility(View.VISIBLE);
                }
            }
            showDownloadComplete();

        }
        else
        {
            LogUtil.logDebug("PRPR", "downloadComplete() ItmNum B = " + downloadedCount);
            // Advancing the 1-based counter before the next task starts makes its progress add on
            // top of the finished files.
            downloadedCount++;
            LogUtil.logDebug("PRPR", "downloadComplete() ItmNum A = " + downloadedCount);
            OnThemeDownTaskManager.startLastTask();
        }
    }

    /**
     * Deletes the partial file, drops the rest of the queue, and returns the theme row to its
     * downloadable state. Example: cancelling halfway through a 4-file queue discards all
     * remaining tasks, so a new tap re-queues whatever is still missing.
     */
    private void onDownloadFailed(String filePath, String Tid, boolean hasError)
    {
        File mNewFile = new File(filePath);
        if (mNewFile.exists())
        {
            mNewFile.delete();
        }
        OnThemeDownTaskManager.resetQueue();
        if (hasError)
        {
            // The toast's message text is centered when its view exposes the standard message
            // TextView.
            Toast message = Toast.makeText(this, "Theme Download Failed!\nTry again.", Toast.LENGTH_LONG);
            TextView tv = message.getView().findViewById(android.R.id.message);
            if (tv != null) tv.setGravity(Gravity.CENTER);
            message.show();
        }
        int pos = -1;
        for (int i = 0; i < adapter.getThemes().size(); i++)
        {
            if (((ThemeDataModel) adapter.getThemes().get(i)).getVid_theme_id().equals(Tid))
            {
                ((ThemeDataModel) adapter.getThemes().get(i)).setDownloading(false);
                ((ThemeDataModel) adapter.getThemes().get(i)).setReadyToUse(false);
                break;
            }
        }

        for (int i = 0; i < adapter.getFilteredThemes().size(); i++)
        {
            if (((ThemeDataModel) adapter.getFilteredThemes().get(i)).getVid_theme_id().equals(Tid))
            {
                ((ThemeDataModel) adapter.getFilteredThemes().get(i)).setDownloading(false);
                ((ThemeDataModel) adapter.getFilteredThemes().get(i)).setReadyToUse(false);
                pos = i;
                break;
            }
        }

        if (pos != -1)
        {
            View dc = themeRecyclerView.getChildAt(pos - layoutManager.findFirstVisibleItemPosition());
            if (dc != null)
            {
                dc.findViewById(R.id.dp_theme_progress).setVisibility(View.GONE);
                dc.findViewById(R.id.iv_row_download).setVisibility(View.VISIBLE);
                dc.findViewById(R.id.iv_row_cancle).setVisibility(View.GONE);
                dc.findViewById(R.id.iv_row_like_state).setVisibility(View.GONE);
            }
        }
        dismissDownloadDialog();

    }

    /**
     * Starts playback in Unity from the downloaded details file. It clears earlier selections and
     * temporary video output, decrypts and parses the theme, caches its assets, sends the preview
     * JSON, then closes this screen and the theme and main menus.
     */
    public void playTheme(ThemeDataModel themeData)
    {
        if (!hasStoragePermission())
        {
            requestStoragePermission();
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        AppState.reset();
        PicturesFragment.selectedPaths.clear();
        if (PicturesFragment.savedSelectedPaths != null && PicturesFragment.savedSelectedPaths.size() > 0) PicturesFragment.savedSelectedPaths.clear();


        StorageUtils.clearTmpVideoDir();

        String DataFileName = themeData.getContent_data();
        DataFileName = DataFileName.substring(DataFileName.lastIndexOf("/")+1);
        String deetTempPath = fileHelper.getVidThemeDetailsPath(this, DataFileName);
        File dFile = new File(deetTempPath);
        // An empty or unreadable details file goes to the else branch, which deletes it so the
        // next tap downloads it again.
        String themeConfigString = fileHelper.readFileText(dFile);
        if (themeConfigString != null && !themeConfigString.equals("") && !themeConfigString.isEmpty())
        {
            NetConstants netConstants = MyApplication.getNetConstants();
            // Decryption uses a LodTransfar built from four values in NetConstants; the text must
            // then be valid ThemeSetting JSON for Gson.
            LodTransfar mLodTransfar = new LodTransfar(netConstants.getServerUrl(), netConstants.getApiUrl(), netConstants.getPolicyUrl(), netConstants.getAppId());
            themeConfigString = mLodTransfar.decrypt(themeConfigString.getBytes());

            LogUtil.logDebug("SSS", "ThmJsonString = " + themeConfigString);

            Gson gson = new Gson();
            ThemeSetting setting = gson.fromJson(themeConfigString, ThemeSetting.class);
            OnlineThemeConverter.cacheThemeAssets(this, setting);


            PreviewSetting previewSetting = OnlineThemeConverter.toPreviewSetting(setting);

            // Wraps the preview as {"rootObject":{"previewSetting":{...}}} before sending it to
            // the Unity bridge object.
            String previewSetString = "{\"rootObject\":{\"previewSetting\":" + gson.toJson(previewSetting) + "}}";

            LogUtil.logDebug("SSS", "PrewSetting = " + previewSetString);
            // Music is turned off on the effect controller before the new preview JSON arrives.
            UnityPlayer.UnitySendMessage("Effect_Controller", "musicOff", "");
            UnityPlayer.UnitySendMessage("commuBridge", "JsonReceiver", previewSetString);
            MyApplication.currentScreen = MyApplication.ScreenType.LIKED_THEME_SCREEN;
            loadingView.setVisibility(View.GONE);


            StorageUtils.OUTPUT_VIDEO_NAME = themeData.getTheme_name();
            // Theme names longer than 80 characters are cut to their first 80 for the output video
            // name.
            if (StorageUtils.OUTPUT_VIDEO_NAME != null && StorageUtils.OUTPUT_VIDEO_NAME.length() > 80)
            {
                StorageUtils.OUTPUT_VIDEO_NAME = StorageUtils.OUTPUT_VIDEO_NAME.substring(0, 80);
            }

            LogUtil.logDebug("SNSN", "FileHandler.CurrentOutVideoName = " + StorageUtils.OUTPUT_VIDEO_NAME);
            String AudioDownStr = previewSetting.getMusic().getMusic();
            MyApplication.lastAudioPath = AudioDownStr;
            // The stored audio path is the music string up to its first "?". The string must
            // contain "?", or substring(0, -1) throws.
            MyApplication.lastAudioPath = AudioDownStr.substring(0, AudioDownStr.indexOf("?"));

            UnityPlayerChild unityPlayerChild = UnityPlayerChild.getInstance();
            // The preview is refreshed only when the Unity host and its particle controller
            // already exist.
            if(unityPlayerChild != null && unityPlayerChild.particleController != null)
            {
                unityPlayerChild.refreshPreview();
            }

            OnlineThemeListActivity otlActivity = OnlineThemeListActivity.getInstance();
            if(otlActivity != null) otlActivity.finish();
            MainMenuActivity mmActivity = MainMenuActivity.getInstance();
            if(mmActivity != null) mmActivity.finish();
            finish();
        }
        else
        {
            // The bad details file is removed and the loader hidden; the theme stays not ready in
            // memory until the next rebuild.
            dFile.delete();
            Toast.makeText(this, "Cant play theme, please re download it", Toast.LENGTH_SHORT).show();
            loadingView.setVisibility(View.GONE);
        }


    }

    /*----full screen and search view setup----*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setTransparentStatusBar(Activity activity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.app_main_gradiant);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    /**
     * Shows the search field expanded with a grey hint, and sends every text change and submit to
     * the adapter's filter. Returning false lets SearchView keep its default handling.
     */
    private void setupSearch()
    {
        searchView = (SearchView) findViewById(R.id.sv_music_search_onl);
        searchView.setQueryHint(Html.fromHtml("<font color = #a5a5a5>Search video...</font>"));
        setSearchTextColor();
        setupSearchButtons();
        setupSearchIcon();

        searchView.onActionViewExpanded();
        searchView.setIconifiedByDefault(false);

        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener()
        {
            public boolean onQueryTextChange(String newText)
            {
                // filter the theme list
                if (adapter != null)
                {
                    adapter.getFilter().filter(newText);
                }

                return false;
            }

            public boolean onQueryTextSubmit(String query)
            {
                if (adapter != null)
                {
                    adapter.getFilter().filter(query);
                }

                return false;
            }
        };
        searchView.setOnQueryTextListener(queryTextListener);
    }

    /**
     * Changes SearchView's private close and voice button icons through reflection. If a field is
     * missing, the error is logged and the remaining icons keep their defaults.
     */
    private void setupSearchButtons()
    {
        try
        {
            Field searchField = SearchView.class.getDeclaredField("mCloseButton");
            searchField.setAccessible(true);
            ImageView closeBtn = (ImageView) searchField.get(searchView);
            closeBtn.setImageResource(R.drawable.ic_action_cancel_search);

            searchField = SearchView.class.getDeclaredField("mVoiceButton");
            searchField.setAccessible(true);
            ImageView voiceBtn = (ImageView) searchField.get(searchView);
            voiceBtn.setImageResource(R.drawable.ic_action_search_music);
        }
        catch (NoSuchFieldException e)
        {
            LogUtil.logErrorWithException("SearchView", e.getMessage(), e);
        }
        catch (IllegalAccessException e)
        {
            LogUtil.logErrorWithException("SearchView", e.getMessage(), e);
        }
    }

    private void setSearchTextColor()
    {
        // Looks up the platform id of SearchView's inner text field by name and makes the typed
        // text white.
        int id = searchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        EditText searchText = (EditText) searchView.findViewById(id);
        searchText.setTextColor(getResources().getColor(android.R.color.white));
    }

    public void setupSearchIcon()
    {
        // Replaces the magnifier icon and removes its start margin so the icon sits flush with the
        // field's edge.
        int id = getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView imageView = (ImageView) searchView.findViewById(id);
        imageView.setImageResource(R.drawable.ic_action_search_music);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.setMarginStart(0);
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Builds and starts a native ad request off the UI thread. Ads that arrive are added to
     * nativeAds, where createDownloadDialog picks them up.
     */
    class AdLoaderThread extends Thread
    {
        Context context;

        AdLoaderThread(Context context)
        {
            this.context = context;
        }

        @Override
        public void run()
        {
            super.run();
            loadNativeAds();
        }

        void loadNativeAds()
        {
            AdLoader.Builder builder = new AdLoader.Builder(context, context.getResources().getString(R.string.ads_native_uid));
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener()
            {
                @Override
                public void onNativeAdLoaded(NativeAd unifiedNativeAd)
                {
                    // An ad that arrives after the activity is destroyed, finishing or being
                    // recreated is destroyed at once and not kept. isDestroyed is only queried on
                    // API 17 and above.
                    Activity activity = (Activity) context;
                    boolean isDestroyed = false;

                    if (Build.VERSION.SDK_INT >= 17)
                    {
                        isDestroyed = activity.isDestroyed();
                    }
                    if (isDestroyed || activity.isFinishing() || activity.isChangingConfigurations())
                    {
                        unifiedNativeAd.destroy();
                        return;
                    }

                    NativeAdHolder nativeAdHolder = new NativeAdHolder();
                    nativeAdHolder.setNativeAd(unifiedNativeAd);
                    // Ads are appended in arrival order; the download dialog only ever uses the
                    // first.
                    nativeAds.add(nativeAdHolder);

                    if (!nativeAdLoader.isLoading())
                    {
                        LogUtil.logDebug("AAADDD", "setMyAds() Called from onUnifiedNativeAdLoaded()");
                        retryLoad();
                    }
                }

            });


            AdListener adListener = new AdListener()
            {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError)
                {
                    LogUtil.logDebug("NAD", "error = " + String.format("domain: %s, code: %d, message: %s", loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage()));
                    LogUtil.logError("NAD",
                            "The previous native ad failed to load. Attempting to load another.");

                    if (nativeAdLoader != null && !nativeAdLoader.isLoading())
                    {
                        LogUtil.logDebug("AAADDD", "setMyAds() Called from onAdFailedToLoad()");
                        retryLoad();
                    }
                }
            };
            builder.withAdListener(adListener);

            NativeAdOptions.Builder adOptions = new NativeAdOptions.Builder();
            adOptions.setMediaAspectRatio(4);

            builder.withNativeAdOptions(adOptions.build());
            nativeAdLoader = builder.build();

            AdRequest adRequest = new AdRequest.Builder().build();

            // Requests a single native ad.
            nativeAdLoader.loadAds(adRequest, 1);
        }

        void retryLoad()
        {
            if (context == null) return;
            ((Activity) context).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                }
            });
        }
    }

    /**
     * Fills a native ad view with the ad's assets. Body, call-to-action, store, rating and icon
     * become INVISIBLE when absent, so the layout keeps its space. Any exception is printed and
     * leaves the view partly bound.
     */
    private void bindNativeAd(NativeAd unifiedNativeAd, View root)
    {
        if (unifiedNativeAd == null) return;

        try
        {

            // The caller may pass the NativeAdView itself as root; findViewById also matches the
            // view it is called on, so the lookup still finds it.
            NativeAdView adView = (NativeAdView) root.findViewById(R.id.theme_download_ads);

            // Set the media view.
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);

            // Set other ad assets.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setIconView(adView.findViewById(R.id.ad_icon));

            ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

            // Optional assets are hidden when missing.
            if (unifiedNativeAd.getBody() == null)
            {
                adView.getBodyView().setVisibility(View.INVISIBLE);
            }
            else
            {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
            }

            if (unifiedNativeAd.getCallToAction() == null)
            {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            }
            else
            {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
            }

            if (unifiedNativeAd.getStore() == null)
            {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            }
            else
            {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(unifiedNativeAd.getStore());
            }

            if (unifiedNativeAd.getStarRating() == null)
            {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            }
            else
            {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(unifiedNativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (unifiedNativeAd.getIcon() != null)
            {
                adView.getIconView().setVisibility(View.VISIBLE);
                ((ImageView) adView.getIconView()).setImageDrawable(
                        unifiedNativeAd.getIcon().getDrawable());

            }
            else
            {
                adView.getIconView().setVisibility(View.INVISIBLE);
            }

            // Registered after every asset view is set, so the SDK sees the complete view.
            adView.setNativeAd(unifiedNativeAd);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Clears app state and reopens the main menu if it is not active, before this screen closes.
     */
    @Override
    public void onBackPressed()
    {
        AppState.reset();
        if (!MainMenuActivity.isActive)
            startActivity(new Intent(this, MainMenuActivity.class));
        finish();
        super.onBackPressed();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (bannerAdView != null)
        {
            bannerAdView.resume();
        }
        // The permission is asked for again on every resume while it is missing, until it is denied.
        if (!hasStoragePermission() && !storagePermissionDenied)
        {
            requestStoragePermission();
        }
    }

    /**
     * Clears isActive before finishing, whichever path triggers the finish, so setupCategoryGui
     * stops building for this instance.
     */
    @Override
    public void finish()
    {
        isActive = false;
        super.finish();
    }

    /**
     * Unregisters the download receiver. After that, broadcasts for an unfinished queue no longer
     * reach this screen.
     */
    @Override
    protected void onDestroy()
    {
        if (bannerAdView != null)
        {
            bannerAdView.destroy();
        }
        if (broadcastManager != null)
            broadcastManager.unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        if (bannerAdView != null)
        {
            bannerAdView.pause();
        }
        super.onPause();
    }

    /**
     * A pull-to-refresh calls loadCategory with true, which does not re-read the cache and only
     * hides the loader when the cache file exists.
     */
    @Override
    public void onRefresh()
    {
        loadCategory(true);
    }
}
