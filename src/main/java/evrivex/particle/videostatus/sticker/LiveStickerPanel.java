/*
 * Shows a full-screen panel of live-sticker categories over the Unity host's editor layout, with
 * one tab and one pager page per category plus a native ad slot. initViews must run first, because
 * every other method uses the views it finds. openPanel makes the panel visible and, when no
 * categories are held, calls loadStickers. That either fetches the category list with Retrofit or
 * reads the cached JSON file; both paths end in setupTabs, the network path only after
 * CacheWriteTask has saved the list. A local broadcast receiver, registered in the constructor,
 * applies download start, progress, completion and cancel events to the matching sticker row of
 * the fragment for that page.
 */
package evrivex.particle.videostatus.sticker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;

import downloader.broadcast.BroadcastActions;
import evrivex.particle.network.AccessoriDataService;
import evrivex.particle.network.NetworkUtils;
import evrivex.particle.network.RetrofitClient;
import evrivex.particle.network.networkSticker.live.LiveStickerCateDataWithStatus;
import evrivex.particle.network.networkSticker.live.LiveStickerCategoryDataModel;
import evrivex.particle.network.requestRoot.BaseRequestPera;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.ads.AdManager;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.NativeAdHolder;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.ui.view.DonutProgress;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveStickerPanel implements UnityPlayerChild.ReleaseListener {

    /**
     * Static, so it is shared by every panel instance; openPanel creates it only while it is null
     * and registers this panel as a release listener at that moment, while fetchLiveStickers
     * replaces it on each fetch.
     */
    static AccessoriDataService dataService;
    /**
     * While true, ACTION_COMPLETE broadcasts are skipped, so rows are not switched to the ready
     * state; start, progress and cancel events still apply. Nothing in this class sets it.
     */
    public boolean hidden = false;
    ImageView arrowView, closeButton;
    TextView noInternetText; // no net message
    RelativeLayout panelView, container;
    /**
     * Held so onRelease can cancel the category request while it is in flight.
     */
    Call<LiveStickerCateDataWithStatus> liveStickerCall;
    /**
     * Category list shared with StickerPagerAdapter and CacheWriteTask; null or empty tells
     * openPanel to load. setupTabs reorders it in place.
     */
    ArrayList<LiveStickerCategoryDataModel> categories;
    TabLayout tabLayout;
    ViewPager viewPager;
    View loadingView;
    LocalBroadcastManager broadcastManager;
    NativeAdView adView;
    UnityPlayerChild host;
    /**
     * Stays null until openPanel runs with no categories loaded; fetchLiveStickers reads the key,
     * client id and secret from it.
     */
    NetConstants netConstants = null;
    /**
     * Set once an ad is bound, so loadAdIfNeeded and the ads-loaded listener in initViews bind at
     * most one ad per panel.
     */
    boolean adsShown = false;
    private BroadcastReceiver receiver;

    /**
     * Keeps the host's editor source layout as the parent that initViews inflates into, and
     * registers the download receiver at once, so it stays live from construction until
     * unregisterReceiver is called.
     */
    public LiveStickerPanel(UnityPlayerChild context) {
        super();
        this.host = context;
        container = host.getEditorSourceLayout();
        registerReceiver();
    }

    /**
     * Used both for a non-successful HTTP response and for a failure that was not a cancel; the
     * pager is swapped for the message text, and the click handler set in setClickListeners
     * retries from there.
     */
    private void showError() {
        loadingView.setVisibility(View.GONE);
        Toast.makeText(host, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
        viewPager.setVisibility(View.GONE);
        noInternetText.setVisibility(View.VISIBLE);
        noInternetText.setText("Something went wrong...\nPlease try later!");
    }

    /**
     * The noInternetText listener set here replaces the one initViews set just before. Tapping the
     * message therefore restores the pager and spinner before it calls loadStickers.
     */
    private void setClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePanel();
            }
        });

        noInternetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternetText.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                loadStickers();
            }
        });
    }

    /**
     * Takes the next ad from the host's AdManager only if none is bound yet; when the manager has
     * no ad ready, adsShown stays false, so the ads-loaded listener from initViews can still bind
     * one later.
     */
    private void loadAdIfNeeded() {
        if (!adsShown) {
            AdManager adManager = host.getAdManager();
            if (adManager != null) {
                NativeAdHolder nativeAdHolder = adManager.nextAd();
                if (nativeAdHolder != null) {
                    bindNativeAd(nativeAdHolder.getNativeAd());
                    adsShown = true;
                }
            }
        }
    }

    /**
     * The service setup runs on the calling thread and only when no categories are held. The view
     * work is posted to the UI thread and then to panelView's queue. The layout params are reset
     * to full-size and centred on each open.
     */
    public void openPanel() {
        if (categories == null || categories.size() == 0) {
            netConstants = MyApplication.getNetConstants();
            if (dataService == null) {
                // Registration happens only in the same step that first creates the static
                // service, so a later instance opening while the service exists is not registered
                // for release.
                UnityPlayerChild.addReleaseListener(this);
                dataService = RetrofitClient.provideRetrofit(netConstants.getAdKey()).create(AccessoriDataService.class);
            }
        }
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.logDebug("OPOP", "onOpenPanelCall() called");
                panelView.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        panelView.setLayoutParams(rlp);
                        panelView.setVisibility(View.VISIBLE);
                        // The categories check is repeated inside the posted runnable so it sees
                        // the state at run time; a load that finished in between skips a second
                        // load.
                        if (categories == null || categories.size() == 0) {
                            noInternetText.setVisibility(View.GONE);
                            viewPager.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.VISIBLE);
                            loadStickers();
                        }
                        // Tried on every open, so an ad that was not ready at the first open can
                        // still be bound later.
                        loadAdIfNeeded();
                    }
                });
            }
        });
    }

    /**
     * Picks one of three sources: a network fetch when connected and
     * LiveStickerCache.categoryListPending is set, else the cached file if it exists, else the
     * message text with the spinner hidden. With connectivity but the pending flag false, the
     * cache is used even online. Does nothing when host is null or not active.
     */
    public void loadStickers() {
        LogUtil.logDebug("CCC", "setWallpaperListGui() called");
        if ((host != null && host.isActive)) {
            noInternetText.setVisibility(View.GONE);
            LiveStickerCache cache = new LiveStickerCache();
            File localCategoryFile = new File(LiveStickerCache.getCategoryListPath(host));
            boolean connectivity = NetworkUtils.checkConnectivity2(host, true);
            if (connectivity && LiveStickerCache.categoryListPending) {
                fetchLiveStickers();
            } else if (localCategoryFile.exists()) {
                loadOfflineData(cache);
            } else {
                viewPager.setVisibility(View.GONE);
                noInternetText.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a fresh adapter over categories, drops the category named exactly "BetaJB" and moves
     * the one named "new" (any case) to the front. Example: [A, BetaJB, B, New] gives betaIndex 1
     * and newCatIndex 3; removal leaves [A, B, New] with newCatIndex 2, and the move gives [New,
     * A, B].
     */
    public void setupTabs() {
        viewPager.setVisibility(View.VISIBLE);
        noInternetText.setVisibility(View.GONE);
        final StickerPagerAdapter pagerAdapter = new StickerPagerAdapter(host.getSupportFragmentManager(), host);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // There is no break in the loop, so when a name repeats, the last matching index is the
        // one kept.
        int betaIndex = -1;
        int newCatIndex = -1;
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getCategory_name().equals("BetaJB")) {
                betaIndex = i;
            }
            if (categories.get(i).getCategory_name().equalsIgnoreCase("new")) {
                newCatIndex = i;
            }
        }
        if (betaIndex != -1) {
            categories.remove(betaIndex);
        }
        // Removing an entry before "new" shifts it down by one, so its index must follow.
        if (betaIndex != -1 && betaIndex < newCatIndex) newCatIndex--;
        // A "new" category already at index 0 needs no move.
        if (newCatIndex != -1 && newCatIndex != 0) {
            LiveStickerCategoryDataModel new_cat = categories.get(newCatIndex);
            categories.remove(newCatIndex);
            categories.add(0, new_cat);
        }

        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the category count keeps every category page alive beside the current
        // one instead of tearing pages down as the user swipes.
        viewPager.setOffscreenPageLimit(categories.size());
        // setupWithViewPager creates the tabs from getPageTitle; the loop then replaces each tab's
        // view with the inflated single_cat_tab layout showing the same name.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = pagerAdapter.createTabView(i);
            tab.setCustomView(tabView);
        }
        // Recreate any tab views that are missing after a layout pass
        viewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                for (int i8 = 0; i8 < tabLayout.getTabCount(); i8++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i8);
                    View tabView = tab.getCustomView();
                    if (tabView == null) {
                        View tabView2 = pagerAdapter.createTabView(i8);
                        tab.setCustomView(tabView2);
                    }
                }
            }
        });

        // Selected and reselected tabs get the pressed background on rl_name, unselected ones the
        // unpressed one; tabs without a custom view are skipped.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Drawable pressDrawable = host.getResources().getDrawable(R.drawable.outer_cat_item_press);
                View v = tab.getCustomView();
                if (v != null)
                    v.findViewById(R.id.rl_name).setBackgroundDrawable(pressDrawable);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Drawable unpressDrawable = host.getResources().getDrawable(R.drawable.outer_cat_item_un_press);
                View v = tab.getCustomView();
                if (v != null)
                    v.findViewById(R.id.rl_name).setBackgroundDrawable(unpressDrawable);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Drawable pressDrawable = host.getResources().getDrawable(R.drawable.outer_cat_item_press);
                View v = tab.getCustomView();
                if (v != null)
                    v.findViewById(R.id.rl_name).setBackgroundDrawable(pressDrawable);
            }
        });

        // Tab 0 is selected explicitly so the listener above paints its pressed background: a tab
        // that is already selected is passed to onTabReselected, otherwise to onTabSelected.
        viewPager.setCurrentItem(0);
        tabLayout.getTabAt(0).select();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onRelease() {
        if (liveStickerCall != null) {
            // A cancelled Retrofit call reports through onFailure, which then shows no error.
            liveStickerCall.cancel();
        }
    }

    /**
     * Shows the spinner, sends the category request built from the client id and secret, and
     * handles the answer on the callback.
     */
    public void fetchLiveStickers() {
        loadingView.setVisibility(View.VISIBLE);
        // The service is rebuilt on every fetch. netConstants must already be set by openPanel.
        dataService = RetrofitClient.provideRetrofit(netConstants.getAdKey()).create(AccessoriDataService.class);
        liveStickerCall = dataService.getLiveStickerCatData(new BaseRequestPera(netConstants.getClientId(), netConstants.getSecret()));
        LogUtil.logDebug("RRR", "Call Request Body = " + liveStickerCall.request().toString());
        LogUtil.logDebug("RRR", "APP_ID = " + netConstants.getClientId());
        liveStickerCall.enqueue(new Callback<LiveStickerCateDataWithStatus>() {
            @Override
            public void onResponse(Call<LiveStickerCateDataWithStatus> call, Response<LiveStickerCateDataWithStatus> response) {
                // Responses that arrive after the host is null or no longer active are dropped
                // without touching the views.
                if (host != null && host.isActive) {
                    LogUtil.logDebug("RRR", "Row Body = " + response.raw().toString());
                    if (response.isSuccessful()) {
                        LiveStickerCateDataWithStatus mainNode = response.body();
                        // A body whose category list is null sets categories to null, so nothing
                        // is cached and no tabs are built, though the spinner and message are
                        // still hidden; a null body leaves categories as they were.
                        parseStatus(mainNode);
                        loadingView.setVisibility(View.GONE);
                        noInternetText.setVisibility(View.GONE);
                        if (categories != null) {
                            // The tabs are built in the task's onPostExecute, so network
                            // categories appear only after they have been saved.
                            new CacheWriteTask().execute();
                        }
                    } else { // Error
                        showError();
                    }
                }
            }

            @Override
            public void onFailure(Call<LiveStickerCateDataWithStatus> call, Throwable t) {
                LogUtil.logDebug("RRR", "onFailure Msg = " + t.getMessage());
                LogUtil.logDebug("RRR", "onFailure Cause = " + t.getCause());
                if (!call.isCanceled() && host != null && host.isActive) {
                    showError();
                }
            }
        });
    }

    /**
     * Hides the panel with INVISIBLE on the UI thread and sends the Unity object "commuBridge" a
     * message from the calling thread, without waiting for the hide to run.
     */
    public void closePanel() {
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                panelView.setVisibility(View.INVISIBLE);
            }
        });
        UnityPlayer.UnitySendMessage("commuBridge", "closeAndyOpenMorePanels", "");
    }

    /**
     * Undoes the registration made in the constructor through the same LocalBroadcastManager and
     * receiver.
     */
    public void unregisterReceiver() {
        broadcastManager.unregisterReceiver(receiver);
    }

    /**
     * Listens for six download actions; ACTION_QUEUED is in the filter, but onReceive has no
     * branch for it, so queued events pass through without effect.
     */
    public void registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(host);
        IntentFilter mainFilter = new IntentFilter();
        mainFilter.addAction(BroadcastActions.ACTION_START);
        mainFilter.addAction(BroadcastActions.ACTION_QUEUED);
        mainFilter.addAction(BroadcastActions.ACTION_PROGRESS);
        mainFilter.addAction(BroadcastActions.ACTION_COMPLETE);
        mainFilter.addAction(BroadcastActions.ACTION_CANCEL);
        mainFilter.addAction(BroadcastActions.ACTION_ERROR);
        // The BroadcastReceiver that listens for updates
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.logDebug("BBB", "Received data : ");
                String action = intent.getAction();
                // Only broadcasts whose target matches are handled; other panels' downloads go
                // through the same local manager.
                String who = intent.getStringExtra(BroadcastActions.EXTRA_TARGET);
                // Only handle broadcasts meant for every listener or for this panel
                if (who.equals(BroadcastActions.TARGET_ALL) || who.equals(LiveStickerPanel.class.getName())) {

                    if (action.equals(BroadcastActions.ACTION_START)) {
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        // A missing position arrives as -1, which every download handler treats as
                        // "no page" and returns on.
                        int position = intent.getIntExtra(BroadcastActions.EXTRA_POSITION, -1);
                        onDownloadStart(position, filePath);
                    } else if (action.equals(BroadcastActions.ACTION_PROGRESS)) {
                        Integer downloadProgress = intent.getIntExtra(BroadcastActions.EXTRA_PROGRESS, -1);
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        int position = intent.getIntExtra(BroadcastActions.EXTRA_POSITION, -1);
                        onDownloadProgress(position, filePath, downloadProgress);
                    } else if (action.equals(BroadcastActions.ACTION_COMPLETE) && !hidden) {
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        int position = intent.getIntExtra(BroadcastActions.EXTRA_POSITION, -1);
                        onDownloadComplete(position, filePath);
                    } else if (action.equals(BroadcastActions.ACTION_CANCEL) || action.equals(BroadcastActions.ACTION_ERROR)) {
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        int position = intent.getIntExtra(BroadcastActions.EXTRA_POSITION, -1);
                        onDownloadCancelled(position, filePath);
                    }
                }
            }
        };
        // Register The Receiver
        broadcastManager.registerReceiver(receiver, mainFilter);
    }

    /**
     * Finds the page's fragment by the tag FragmentPagerAdapter gives it, "android:switcher:" +
     * pager id + ":" + position, using the broadcast position as the page index. The item whose
     * path matches is marked as downloading and not ready, then the row is updated if it is on
     * screen.
     */
    private void onDownloadStart(int position, String taskFilePath) {
        LiveStickerFragment f = (LiveStickerFragment) host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager_live_sticker + ":" + position);
        if (f == null) return;
        if (position == -1 || f.position == -1) return;
        int count = f.stickerList.size();
        int taskItemPosition = -1;
        for (int i = 0; i < count; i++) {
            LogUtil.logDebug("DODO", "taskFilePath = " + taskFilePath);
            LogUtil.logDebug("DODO", "item(" + i + ") = " + f.stickerList.get(i).getLiveStickerFilePath());
            if (f.stickerList.get(i).getLiveStickerFilePath().equals(taskFilePath)) {
                taskItemPosition = i;
                f.stickerList.get(i).setDownloading(true);
                f.stickerList.get(i).setReadyToUse(false);
                break;
            }
        }
        if (taskItemPosition == -1) return;
        // Child views are indexed from the first visible row, e.g. item 12 with first visible 9 is
        // child 3. For a row scrolled off screen getChildAt returns null, and only the model flags
        // change.
        int visibleItemPosition = taskItemPosition - f.layoutManager.findFirstVisibleItemPosition();
        View taskItemView = f.recyclerView.getChildAt(visibleItemPosition);
        if (taskItemView != null) {
            View downloadView = taskItemView.findViewById(R.id.iv_row_download);
            downloadView.setVisibility(View.GONE);
            DonutProgress lives_donut_progress = (DonutProgress) taskItemView.findViewById(R.id.dp_lives_progress);
            lives_donut_progress.setVisibility(View.VISIBLE);
            View cancelView = taskItemView.findViewById(R.id.iv_row_cancle);
            cancelView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the panel layout into the host container as a full-size, centred child and finds
     * its views. It also adds an ads-loaded listener that binds an ad only while the panel is
     * visible and none is bound yet.
     */
    public void initViews() {
        LayoutInflater layoutInflater = host.getLayoutInflater();
        panelView = (RelativeLayout) layoutInflater.inflate(R.layout.layout_live_sticker_pager_main, null);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        panelView.setLayoutParams(rlp);
        container.addView(panelView);

        noInternetText = (TextView) panelView.findViewById(R.id.tv_no_internet);
        tabLayout = (TabLayout) panelView.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) panelView.findViewById(R.id.multi_cat_viewpager_live_sticker);
        loadingView = panelView.findViewById(R.id.my_loading);
        // This listener is replaced when setClickListeners runs below, so the one that stays also
        // resets the pager and spinner.
        noInternetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadStickers();
            }
        });
        closeButton = (ImageView) panelView.findViewById(R.id.iv_close_more_live_sticker);
        noInternetText = (TextView) panelView.findViewById(R.id.tv_no_internet);
        arrowView = (ImageView) panelView.findViewById(R.id.iv_slid_dri_arrow);
        adView = panelView.findViewById(R.id.my_native_ads);
        setClickListeners();
        AdManager adManager = host.getAdManager();
        if (adManager != null) {
            adManager.addListener(new AdManager.OnAdsLoadedListener() {
                @Override
                public void onAdsLoaded() {
                    if (panelView.getVisibility() == View.VISIBLE) {
                        NativeAdHolder nativeAdHolder = adManager.nextAd();
                        if (nativeAdHolder != null && !adsShown) {
                            bindNativeAd(nativeAdHolder.getNativeAd());
                            adsShown = true;
                        }
                    }
                }
            });
        }
    }

    /**
     * Same lookup as onDownloadStart. The matching item is reset to neither downloading nor ready,
     * and its row shows the download button again with progress and cancel hidden.
     */
    private void onDownloadCancelled(int position, String taskFilePath) {
        LiveStickerFragment f = (LiveStickerFragment) host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager_live_sticker + ":" + position);
        if (f == null) return;
        if (position == -1 || f.position == -1) return;
        int count = f.stickerList.size();
        int taskItemPosition = -1;
        for (int i = 0; i < count; i++) {
            if (f.stickerList.get(i).getLiveStickerFilePath().equals(taskFilePath)) {
                taskItemPosition = i;
                f.stickerList.get(i).setDownloading(false);
                f.stickerList.get(i).setReadyToUse(false);
                File f1 = new File(taskFilePath);
                if (f1.exists()) {
                    // On cancel or error, the file at the task path is deleted so that nothing
                    // left on disk is taken for a usable sticker.
                    f1.delete();
                }
                break;
            }
        }
        if (taskItemPosition == -1) return;
        int visibleItemPosition = taskItemPosition - f.layoutManager.findFirstVisibleItemPosition();
        View taskItemView = f.recyclerView.getChildAt(visibleItemPosition);
        if (taskItemView != null) {
            View downloadView = taskItemView.findViewById(R.id.iv_row_download);
            downloadView.setVisibility(View.VISIBLE);
            View progress = taskItemView.findViewById(R.id.dp_lives_progress);
            progress.setVisibility(View.GONE);
            View cancelView = taskItemView.findViewById(R.id.iv_row_cancle);
            cancelView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when both the body and its list are present. The list is copied into a new
     * ArrayList, so the reordering in setupTabs does not change the response object.
     */
    private boolean parseStatus(LiveStickerCateDataWithStatus mainNode) {
        if (mainNode != null) {
            LogUtil.logDebug("RRR", "MainNode != null");
            Gson gson = new Gson();
            LogUtil.logDebug("RRR", "MainNode Json = " + gson.toJson(mainNode));
            ArrayList<LiveStickerCategoryDataModel> fetchedCategories = mainNode.getCategoryList();
            if (fetchedCategories == null) {
                categories = null;
                return false;
            }
            for (int i = 0; i < fetchedCategories.size(); i++) {
                LiveStickerCategoryDataModel model = fetchedCategories.get(i);
                LogUtil.logDebug("RRR", "idx(" + i + ") = " + model.getCategory_id() + "," + model.getCategory_name() + "," + model.getDescription() + "," + model.getIsdelete());
            }
            categories = new ArrayList<LiveStickerCategoryDataModel>();
            categories.addAll(fetchedCategories);
            return true;

        } else {
            LogUtil.logDebug("RRR", "MainNode == null");
            return false;
        }
    }

    /**
     * Reads the cached JSON and hides the spinner first. A null or empty string leaves categories
     * untouched and builds no tabs. A parsed list with no entries leaves categories empty, so the
     * next openPanel loads again.
     */
    public void loadOfflineData(LiveStickerCache cache) {
        LogUtil.logDebug("CCC", "setOfflineGui() called");
        String local_json = cache.readCategoryList(host);
        LogUtil.logDebug("JSON", "local_json = " + local_json);
        loadingView.setVisibility(View.GONE);
        if (local_json != null && !local_json.equals("")) {
            categories = new ArrayList<LiveStickerCategoryDataModel>();
            categories.clear();
            categories.addAll(cache.parseCategories(local_json));
            if (categories.size() > 0)
                setupTabs();
        }
    }

    /**
     * Changes no model flags; it only updates the visible row. The ring only moves forward: if it
     * shows 40 and 35 arrives it stays at 40, and a missing value (-1) never lowers it.
     */
    private void onDownloadProgress(int position, String taskFilePath, int downloadProgress) {
        LiveStickerFragment f = (LiveStickerFragment) host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager_live_sticker + ":" + position);
        if (f == null) return;
        if (position == -1 || f.position == -1) return;
        int count = f.stickerList.size();
        int taskItemPosition = -1;
        for (int i = 0; i < count; i++) {
            if (f.stickerList.get(i).getLiveStickerFilePath().equals(taskFilePath)) {
                taskItemPosition = i;
                break;
            }
        }
        if (taskItemPosition == -1) return;
        int visibleItemPosition = taskItemPosition - f.layoutManager.findFirstVisibleItemPosition();
        View taskItemView = f.recyclerView.getChildAt(visibleItemPosition);
        if (taskItemView != null) {
            View downloadView = taskItemView.findViewById(R.id.iv_row_download);
            downloadView.setVisibility(View.GONE);
            DonutProgress lives_donut_progress = (DonutProgress) taskItemView.findViewById(R.id.dp_lives_progress);
            lives_donut_progress.setVisibility(View.VISIBLE);
            if (downloadProgress > lives_donut_progress.getProgress())
                lives_donut_progress.setProgress(downloadProgress);
            View cancelView = taskItemView.findViewById(R.id.iv_row_cancle);
            cancelView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the matching item as no longer downloading and ready to use, and hides the download,
     * progress and cancel views of its row.
     */
    private void onDownloadComplete(int position, String taskFilePath) {
        LiveStickerFragment f = (LiveStickerFragment) host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager_live_sticker + ":" + position);
        if (f == null) return;
        if (position == -1 || f.position == -1) return;
        int count = f.stickerList.size();
        int taskItemPosition = -1;
        for (int i = 0; i < count; i++) {
            if (f.stickerList.get(i).getLiveStickerFilePath().equals(taskFilePath)) {
                taskItemPosition = i;
                f.stickerList.get(i).setDownloading(false);
                f.stickerList.get(i).setReadyToUse(true);
                break;
            }
        }
        if (taskItemPosition == -1) return;
        int visibleItemPosition = taskItemPosition - f.layoutManager.findFirstVisibleItemPosition();
        View taskItemView = f.recyclerView.getChildAt(visibleItemPosition);
        if (taskItemView != null) {
            View downloadView = taskItemView.findViewById(R.id.iv_row_download);
            downloadView.setVisibility(View.GONE);
            View progress = taskItemView.findViewById(R.id.dp_lives_progress);
            progress.setVisibility(View.GONE);
            View cancelView = taskItemView.findViewById(R.id.iv_row_cancle);
            cancelView.setVisibility(View.GONE);
        }
    }

    /**
     * Registers each asset view with the NativeAdView, fills it, and uses INVISIBLE rather than
     * GONE for assets the ad lacks, so the layout keeps its shape. setNativeAd runs last, after
     * every asset view is set. A null ad does nothing, and any exception is printed and swallowed,
     * which can leave the view partly filled.
     */
    public void bindNativeAd(NativeAd nativeAd) {
        try {
            if (nativeAd != null) {
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                adView.setStoreView(adView.findViewById(R.id.ad_store));
                adView.setIconView(adView.findViewById(R.id.ad_icon));
                ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
                if (nativeAd.getBody() == null) {
                    adView.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                }
                if (nativeAd.getCallToAction() == null) {
                    adView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getCallToActionView().setVisibility(View.VISIBLE);
                    ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                }
                if (nativeAd.getStore() == null) {
                    adView.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
                }
                if (nativeAd.getStarRating() == null) {
                    adView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                }
                if (nativeAd.getIcon() != null) {
                    adView.getIconView().setVisibility(View.VISIBLE);
                    ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                } else {
                    adView.getIconView().setVisibility(View.INVISIBLE);
                }
                // Assign native ad object to the native view.
                adView.setNativeAd(nativeAd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One page per entry of categories, read at call time, so the list's order after setupTabs
     * decides the page order. The Context argument is not kept.
     */
    class StickerPagerAdapter extends FragmentPagerAdapter {
        public StickerPagerAdapter(@NonNull FragmentManager fm, Context c) {
            super(fm);
        }

        /**
         * The arguments carry the page index as "pos", the category name under "json" and the
         * category id as a string under "cid".
         */
        public Fragment createFragment(int position) {
            Bundle bundle = new Bundle();
            Fragment fragment = new LiveStickerFragment(host);
            bundle.putInt("pos", position);
            bundle.putString("json", categories.get(position).getCategory_name());
            bundle.putString("cid", categories.get(position).getCategory_id() + "");
            fragment.setArguments(bundle);
            return fragment;
        }

        /**
         * Inflates the single_cat_tab layout with the category name; setupTabs calls it again for
         * any tab found without a custom view after a layout pass.
         */
        public View createTabView(int position) {
            View view = LayoutInflater.from(host).inflate(R.layout.single_cat_tab, null);
            TextView textView = (TextView) view.findViewById(R.id.nameTextView);
            textView.setText(categories.get(position).getCategory_name());
            return view;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @NonNull
        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getCategory_name();
        }
    }

    /**
     * The spinner is shown on the UI thread in onPreExecute, categories are saved off the UI
     * thread, and onPostExecute hides the spinner and builds the tabs only when at least one
     * category is present.
     */
    class CacheWriteTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            LiveStickerCache cache = new LiveStickerCache();
            cache.saveCategories(host, categories);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadingView.setVisibility(View.GONE);
            if (categories.size() > 0)
                setupTabs();
        }
    }

}
