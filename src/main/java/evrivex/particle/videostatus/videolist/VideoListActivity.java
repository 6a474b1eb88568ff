/*
 * Lists the .mp4 files in the app's storage directory as a two-column grid, newest first, and lets
 * the user play, share or delete each one. Loading runs on a background AsyncTask started through
 * the pull-to-refresh spinner. The task's result replaces the videos list and switches between the
 * empty layout and the list; then showVideoList rebuilds the adapter and may request an adaptive
 * banner ad. Item actions share one clickAllowed flag and a one-second timer, so rapid taps are
 * ignored. The toolbar arrow, the back key and the create button all leave through navigateBack,
 * which chooses the next screen from app-level flags and then finishes.
 */
package evrivex.particle.videostatus.videolist;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import broadcast.actions.BroadcastActions;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.admin.AdminImgGalleryActivity;
import evrivex.particle.videostatus.mainmenuscreen.MainMenuActivity;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import evrivex.particle.videostatus.support.AdConfig;
import evrivex.particle.videostatus.support.AdSettingsActivity;
import evrivex.particle.videostatus.ui.ToolbarStyler;
import evrivex.particle.videostatus.videoplayer.VideoPlayerActivity;

public class VideoListActivity extends AdSettingsActivity implements ImageListAdapter.ItemActionListener, SwipeRefreshLayout.OnRefreshListener {

    Toolbar toolbar;
    RecyclerView recyclerView;
    /**
     * Backing list for the adapter; it is replaced wholesale by each finished load and shrunk in
     * place by deleteVideo.
     */
    ArrayList<VideoItem> videos;
    ImageListAdapter adapter;
    GridLayoutManager layoutManager;
    TextView emptyText;
    SwipeRefreshLayout swipeRefresh;
    RelativeLayout noVideoLayout;
    Button createButton;
    private FrameLayout adContainer;
    /**
     * Current banner, or null before any ad loads; the activity's pause, resume and destroy are
     * forwarded to it.
     */
    private AdView bannerAd;
    View loadingView;
    Button cancelButton;
    Button deleteButton;
    /**
     * Dialog for the latest delete request; both dialog buttons dismiss whatever this field holds,
     * so the caller assigns it before showing.
     */
    AlertDialog deleteDialog;

    boolean fromTheme = false; // If coming from theme, will be used to decide whether to go back to Theme section or MainMenu after finished
    public boolean clickAllowed = true; // Initially Clicks are allowed

    /**
     * The first tick comes right after start(), so clickAllowed stays false for the countdown and
     * returns to true after about 1000 ms.
     */
    public CountDownTimer clickTimer = new CountDownTimer(1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            clickAllowed = false;
        }


        @Override
        public void onFinish() {
            clickAllowed = true;
        }
    };


    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTransparentStatusBar(this);
        setContentView(R.layout.activity_video_list);

        FirebaseAnalytics.getInstance(this);

        // Initialize the Mobile Ads SDK.

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        toolbar = (Toolbar) findViewById(R.id.tb_pro);
        toolbar.setTitle("My Creation");
        setSupportActionBar(toolbar);
        // The up arrow reaches onOptionsItemSelected, which routes it to the same back path as the
        // back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ToolbarStyler.applyStyle(toolbar, this);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        // Only the presence of the extra is checked, not its value.
        fromTheme = getIntent().hasExtra("from_theme");
        // bindViews must run before startRefresh and setupCreateButton, which use createButton,
        // loadingView, noVideoLayout and recyclerView.
        bindViews();
        startRefresh();
        setupCreateButton();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void applyTransparentStatusBar(Activity activity){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            final Window window = activity.getWindow();
            Drawable background=activity.getResources().getDrawable(R.drawable.app_main_gradiant);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    @Override
    public void onPause() {
        // The banner is paused before the superclass pause and resumed after the superclass
        // resume.
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    protected void onDestroy() {
        // Releases the banner before the activity is torn down; there is nothing to release if no
        // ad was ever loaded.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The superclass is still called after the back path has already finished the activity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        refreshVideos();
    }

    @Override
    public void onDeleteClick(int position) {
        {
            LogUtil.logDebug("ALAL","ClickAllowed = "+clickAllowed);
            // Tap gate shared with share and play: while clickAllowed is false the tap is dropped;
            // otherwise the flag is cleared and the timer restarts. Example: two taps 300 ms apart
            // open one dialog.
            if (!clickAllowed) return;
            clickAllowed = false;
            clickTimer.start();

            deleteDialog = createDeleteDialog(position, true);
            deleteDialog.show();
        }
    }

    @Override
    public void onShareClick(int position) {
        LogUtil.logDebug("ALAL","ClickAllowed = "+clickAllowed);
        if (!clickAllowed) return;
        clickAllowed = false;
        clickTimer.start();
        shareVideo(position);
    }

    @Override
    public void onItemClick(int position) {
        LogUtil.logDebug("ALAL","ClickAllowed = "+clickAllowed);
        if (!clickAllowed) return;
        clickAllowed = false;
        clickTimer.start();
        playVideo(position);
    }


    /**
     * Holds the absolute path, used for file access and sharing, and the bare file name passed to
     * the player.
     */
    class VideoItem {
        String path;
        String name;

        public VideoItem(String paths, String names) {
            this.path = paths;
            this.name = names;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }

    }


    private void shareVideo(int position) {

        // position indexes the current videos list, so it must match what the adapter shows.
        File file = new File(videos.get(position).getPath());

        // Shares through a content URI from the authority made of the package name plus
        // ".fileprovider", not a raw file URI.
        Uri path = FileProvider.getUriForFile(this,
                getApplicationContext()
                        .getPackageName() + ".fileprovider", file);


        Intent share = new Intent(Intent.ACTION_SEND);
        // setFlags replaces every flag, so the read-permission grant is added afterwards with
        // addFlags, letting the receiving app open the URI.
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra(Intent.EXTRA_STREAM, path);
        share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_video_msg) + "\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());

        share.setType("video/*");

        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share with"));
    }

    /**
     * Sends the path, the name and is_new=false to the player screen.
     */
    public void playVideo(int position) {
        try {
            Intent intent = new Intent(this, VideoPlayerActivity.class);
            intent.putExtra("vid_path", videos.get(position).getPath());
            intent.putExtra("vid_name", videos.get(position).getName());
            intent.putExtra("is_new", false);

            startActivity(intent);
        } catch (Exception e) {
            // If starting the player throws, the grid is only redrawn and nothing else happens.
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigLoaded(AdConfig config) {
        // Overrides the parent's config hook. A banner loads only when ads are globally on and the
        // config exists, is enabled and lists the current provider.
        if (BroadcastActions.adsEnabled && config != null && config.isEnabled() && config.getPlatforms().contains(AdConfig.adProvider)) {
            loadBannerAfterLayout();
        }
    }
    /**
     * Keeps the displayed list until the task delivers a new one; always returns true.
     */
    private boolean loadVideos() {
        LogUtil.logDebug("RRR", "MainNode != null");
        if (videos == null) videos = new ArrayList<>();
        // Every call starts a new task, and each finished task replaces videos with its own
        // result.
        new LoadVideosTask().execute();
        return true;
    }

    /**
     * The scan fills the task's own found list on a worker thread. Views are touched only in
     * onPreExecute and onPostExecute, which run on the UI thread.
     */
    private class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        private final ArrayList<VideoItem> found = new ArrayList<>();

        protected Void doInBackground(Void... param) {

            File myStatusDir = new File(StorageUtils.getAppDir());
            // list() can return null, for example for a missing directory; found then stays empty
            // and the empty layout is shown.
            String[] filelist = myStatusDir.list();
            String absPath = myStatusDir.getAbsolutePath() + File.separator;

            if (filelist != null) {
                for (int i = 0; i < filelist.length; i++) {
                    LogUtil.logDebug("QQQ", "File on[" + i + "] = " + filelist[i]);

                    // The suffix test is case-sensitive, so a name ending in ".MP4" is skipped.
                    if (filelist[i].endsWith(".mp4")) {

                        Uri path = Uri.fromFile(new File(absPath + filelist[i]));
                        found.add(new VideoItem(absPath + filelist[i], filelist[i]));
                    }
                }
            }
            if (found.size() > 1) {
                // Newest files first
                Collections.sort(found, new Comparator<VideoItem>() {
                    @Override
                    public int compare(VideoItem videoItem, VideoItem t1) {
                        File file1 = new File(videoItem.getPath());
                        File file2 = new File(t1.getPath());
                        // Sorts newest first by mapping the sign of the long difference to -1, 0
                        // or 1. Example: A modified at 2000 ms and B at 1000 ms give diff 1000, so
                        // it returns -1 and A comes first.
                        long diff = file1.lastModified() - file2.lastModified();
                        if (diff > 0) {
                            return -1;
                        } else if (diff == 0) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                });
            }
            return null;
        }

        protected void onProgressUpdate(Void... unused) {
        }

        protected void onPreExecute() {
            loadingView.setVisibility(View.VISIBLE);
        }

        protected void onPostExecute(Void unused) {
            videos = found;
            // An empty scan shows the no-video layout and hides the list container; any video
            // brings the list back.
            if (videos != null && videos.size() <= 0) {
                noVideoLayout.setVisibility(View.VISIBLE);
                swipeRefresh.setVisibility(View.GONE);
            } else {
                noVideoLayout.setVisibility(View.GONE);
                swipeRefresh.setVisibility(View.VISIBLE);
            }
            loadingView.setVisibility(View.GONE);
            // Runs even for an empty result, so the grid gets an empty adapter and the spinner
            // stops.
            showVideoList();
        }
    }

    public void bindViews() {
        emptyText = (TextView) findViewById(R.id.tv_no_video_created);
        createButton = (Button) findViewById(R.id.btn_create_now);
        noVideoLayout = (RelativeLayout) findViewById(R.id.rl_no_video);
        recyclerView = (RecyclerView) findViewById(R.id.category_rv);
        loadingView = findViewById(R.id.my_loading);
    }

    /**
     * Posting to the container runs the ad load after layout, so getAdSize can read the
     * container's measured width.
     */
    private void loadBannerAfterLayout() {
        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);

        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });
    }

    private void loadBannerAd() {
        // Each reload destroys the old banner and clears the container, so only one AdView sits in
        // it.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.banner_ad_unit_id));

        adContainer.removeAllViews();
        adContainer.addView(bannerAd);

        AdSize adSize = getAdSize();
        bannerAd.setAdSize(adSize);

        // Create an ad request.
        AdRequest adRequest =
                new AdRequest.Builder().build();

        bannerAd.loadAd(adRequest);


    }
    /**
     * Converts the container width from pixels to dp for an adaptive anchored size. Before the
     * container has been laid out its width is 0, so the full screen width is used instead.
     * Example: 1080 px at density 2.75 gives (int) 392.7 = 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * The button shown on the empty screen leaves through the same path as back.
     */
    public void setupCreateButton() {
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });
    }

    /**
     * When MyApplication.firstLaunch is true, MainMenuActivity opens unless fromTheme is set, in
     * which case only finish() runs. Otherwise AdminImgGalleryActivity opens. The activity
     * finishes in every case.
     */
    private void navigateBack() {
        if (MyApplication.firstLaunch) {
            if (!fromTheme) {
                Intent intent = new Intent(this, MainMenuActivity.class);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(this, AdminImgGalleryActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Posted to the layout's queue, so the spinner starts after the view hierarchy is attached.
     * refreshVideos sets it again before loading.
     */
    public void startRefresh() {
        swipeRefresh.post(new Runnable() {
            public void run() {
                swipeRefresh.setRefreshing(true);
                refreshVideos();
            }
        });
    }

    /**
     * Shared by the first load and pull-to-refresh; the spinner is cleared later in showVideoList.
     */
    private void refreshVideos() {
        swipeRefresh.setRefreshing(true);
        loadVideos();
    }


    /**
     * Called after every load, and a banner is requested only when at least one video exists. The
     * adapter is built around the current list; the layout manager and adapter are set again each
     * time, and the spinner is cleared.
     */
    public void showVideoList() {
        if (videos.size() > 0 && BroadcastActions.adsEnabled && AdConfig.initialized) {
            AdConfig adConfig = MyApplication.getInstance().getAdConfig();
            if (adConfig != null && adConfig.isEnabled()) {
                if (adConfig.getPlatforms().contains(AdConfig.adProvider)) {
                    loadBannerAfterLayout();
                }
            }
        }

        adapter = new ImageListAdapter(videos, this, this);
        layoutManager = new GridLayoutManager(VideoListActivity.this, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * The position is fixed when the dialog is built. A position equal to the size steps back to
     * the last index. Example: size 3 and position 3 become 2, and the third item is deleted. The
     * file is removed from disk when it exists, then the item is removed from the list and the
     * grid redrawn.
     */
    private void deleteVideo(int position) {
        if (videos.size() == position) position--;

        // An empty list with position 0 steps back to -1 and lands here: nothing is deleted and
        // only the empty layout is shown.
        if (videos.size() == 0 && position <= 0) {
            videos = new ArrayList<>();
            adapter.notifyDataSetChanged();
            noVideoLayout.setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.GONE);
            return;
        }
        File file = new File(videos.get(position).getPath());
        if (file.exists()) {
            file.delete();
        }
        videos.remove(position);

        adapter.notifyDataSetChanged();
        // Removing the last remaining item switches to the empty layout.
        if (videos.size() == 0) {
            noVideoLayout.setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the dialog without showing it. Both buttons dismiss the deleteDialog field, not the
     * local returned here, so the caller must store the result there before showing it.
     */
    public AlertDialog createDeleteDialog(int position, boolean isCancleable) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.layout_delete_dialog, null);
        builder.setView(dialogView);
        builder.setCancelable(isCancleable);
        cancelButton = (Button) dialogView.findViewById(R.id.btn_cancle);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteButton = (Button) dialogView.findViewById(R.id.btn_delete_video);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                deleteVideo(position);
            }
        });
        AlertDialog deleteDialog = builder.create();
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return deleteDialog;
    }


}
