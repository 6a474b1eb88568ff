/*
 * Builds and runs a sticker-category panel inside the editor host. initViews inflates the panel
 * into the host's editor layout; openPanel then shows it and, while no categories are held, calls
 * loadStickers. loadStickers either fetches the category list over the network, builds tabs from a
 * cached file, or shows the retry text. A successful fetch fills categories, saves them through
 * StickerLoadTask, and then setupTabs builds a ViewPager of StickerFragment pages with custom tab
 * views. A local broadcast receiver, registered in the constructor, sends download events to the
 * matching page's sticker list and row views. The Retrofit service is static and so shared by
 * every panel, and onRelease cancels any pending category call.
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

import download.broadcast.BroadcastActions;
import evrivex.particle.network.AccessoriDataService;
import evrivex.particle.network.NetworkUtils;
import evrivex.particle.network.RetrofitClient;
import evrivex.particle.network.networkSticker.simple.SimpleStickerCateDataWithStatus;
import evrivex.particle.network.networkSticker.simple.SimpleStickerCategoryDataModel;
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

public class ImageStickerPanel implements UnityPlayerChild.ReleaseListener {

    /**
     * Shared by all instances. openPanel creates it only while it is unset and no categories are
     * held, but fetchStickerCategories rebuilds it with the current ad key on every fetch.
     */
    static AccessoriDataService stickerService = null;
    UnityPlayerChild host;
    ViewPager viewPager;
    TabLayout tabLayout;
    View loadingView;
    ImageView closeButton;
    TextView noInternetText;
    ImageView arrowImage;
    RelativeLayout panelLayout;
    NativeAdView nativeAdView;
    RelativeLayout parentLayout;
    /**
     * The pending category request, kept so that onRelease can cancel it.
     */
    Call<SimpleStickerCateDataWithStatus> categoryCall;
    /**
     * The categories shown as tabs. Null or empty means nothing has loaded yet, and openPanel
     * reloads in that case. The pager adapter reads this list directly, so setupTabs reorders it
     * before the adapter is attached.
     */
    ArrayList<SimpleStickerCategoryDataModel> categories;
    /**
     * While true, the receiver skips download-complete broadcasts; the other download actions are
     * still handled.
     */
    public boolean panelHidden = false;
    private BroadcastReceiver receiver;
    LocalBroadcastManager broadcastManager;
    /**
     * Set on every openPanel. fetchStickerCategories reads the ad key, client id and secret from
     * it, so a fetch must come after openPanel.
     */
    NetConstants constants = null;
    /**
     * Never reset once set. Both ad paths check it, so no more than one ad is filled into
     * nativeAdView per panel.
     */
    boolean adLoaded = false;

    /**
     * Only stores the host and its layout and starts listening for download broadcasts. No views
     * exist until initViews runs, and every panel method that touches a view needs initViews
     * first.
     */
    public ImageStickerPanel(UnityPlayerChild host) {
        this.host = host;
        parentLayout = host.getEditorSourceLayout();
        registerDownloadReceiver();
    }

    /**
     * Leaves the panel in its retry state: the pager is hidden and the retry text shows the error
     * message. Tapping that text calls loadStickers again through the listener set in
     * setClickListeners.
     */
    private void showError() {
        loadingView.setVisibility(View.GONE);
        Toast.makeText(host, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
        viewPager.setVisibility(View.GONE);
        noInternetText.setVisibility(View.VISIBLE);
        noInternetText.setText("Something went wrong...\nPlease try later!");
    }

    /**
     * The retry listener set here replaces the one initViews set earlier, because a view holds a
     * single click listener. This listener also makes the pager and loading view visible again
     * before reloading.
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
     * Takes one ad from the host's ad manager. If there is no manager or no ad is ready yet,
     * adLoaded stays false, and the onAdsLoaded listener set in initViews can fill the ad later
     * while the panel is visible.
     */
    private void loadNativeAdIfNeeded() {
        if (!adLoaded) {
            final AdManager adManager = host.getAdManager();
            if (adManager != null) {
                NativeAdHolder nativeAdHolder = adManager.nextAd();
                if (nativeAdHolder != null) {
                    populateNativeAd(nativeAdHolder.getNativeAd());
                    adLoaded = true;
                }
            }
        }
    }

    public void openPanel() {
        constants = MyApplication.getNetConstants();
        // Runs only while no categories are held and the shared static service is unset; this is
        // also the only place the release listener is registered.
        if ((categories == null || categories.size() == 0) && stickerService == null) {
            UnityPlayerChild.addReleaseListener(this);
            stickerService = RetrofitClient
                    .provideRetrofit(constants.getAdKey())
                    .create(AccessoriDataService.class);
        }
        // runOnUiThread lets openPanel be called from any thread. The inner post then queues the
        // view work on panelLayout, so it runs on the UI thread after messages already queued
        // there.
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.logDebug("OPOP", "onOpenPanelCall() called");
                panelLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // Layout params are reset to full size and centered on every open, the
                        // same as in initViews.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        panelLayout.setLayoutParams(params);
                        panelLayout.setVisibility(View.VISIBLE);
                        // A pager that has already been built is kept across close and reopen;
                        // only an empty panel loads again.
                        if (categories == null || categories.size() == 0) {
                            noInternetText.setVisibility(View.GONE);
                            viewPager.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.VISIBLE);
                            loadStickers();
                        }
                        loadNativeAdIfNeeded();
                    }
                });
            }
        });
    }

    public void loadStickers() {
        LogUtil.logDebug("CCC", "setWallpaperListGui() called");
        // Views are only touched while the editor is active (created and not yet finishing or
        // destroyed); otherwise the call does nothing.
        if (host != null && host.isActive) {
            noInternetText.setVisibility(View.GONE);
            // This cache object is only used by the offline branch.
            StickerCache cache = new StickerCache();
            File file = new File(StickerCache.getCategoryListFile(host));
            // Three outcomes. If the device is online and the cached list is flagged stale, the
            // list is fetched. Otherwise, if a cache file exists, it is shown. Otherwise only the
            // retry text shows. For example, online with the flag false and a file present gives
            // the cached list and no network call. Online with the flag false and no file gives
            // the retry text.
            if (NetworkUtils.checkConnectivity2(host, true) && StickerCache.categoryListStale) {
                fetchStickerCategories();
            } else if (file.exists()) {
                setOfflineGui(cache);
            } else {
                viewPager.setVisibility(View.GONE);
                noInternetText.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs categories to be non-null and non-empty, because tab 0 is selected at the end. Both
     * callers check that the size is above zero before calling. Each call adds another page-change
     * and layout listener to the same pager.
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

        // Drop the "BetaJB" category and move the "new" category to the front
        int idx = -1;
        // The name check is case-sensitive for "BetaJB" and case-insensitive for "new". If several
        // entries match, the last one wins. Example: [A, BetaJB, New, C] gives idx 1 and newIndex
        // 2.
        int newIndex = -1;
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getCategory_name().equals("BetaJB")) {
                idx = i;
            }
            if (categories.get(i).getCategory_name().equalsIgnoreCase("new")) {
                newIndex = i;
            }
        }

        if (idx != -1) categories.remove(idx);
        // Removing an entry before newIndex shifts later items down by one. In the example, the
        // list becomes [A, New, C] with newIndex 1, and after the move it is [New, A, C].
        if (idx != -1 && idx < newIndex) newIndex--;

        // An index of 0 is already at the front, and -1 means no "new" category, so neither case
        // moves anything.
        if (newIndex != -1 && newIndex != 0) {
            SimpleStickerCategoryDataModel newCategory = categories.get(newIndex);
            categories.remove(newIndex);
            categories.add(0, newCategory);
        }

        viewPager.setAdapter(pagerAdapter);
        // Setting the limit to the page count keeps every page's fragment attached. The receiver's
        // findFragmentByTag lookups can then reach a category's fragment even when that page is
        // not on screen.
        viewPager.setOffscreenPageLimit(categories.size());
        // setupWithViewPager creates tabs from the adapter's page titles, so the custom views can
        // only be set after this call.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(pagerAdapter.createTabView(i));
        }

        // Tabs recreated later by TabLayout, for example when the adapter reports a data change,
        // come without a custom view. Each layout pass gives any such tab its custom view again.
        viewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    if (tabLayout.getTabAt(i).getCustomView() == null) {
                        TabLayout.Tab tab = tabLayout.getTabAt(i);
                        tab.setCustomView(pagerAdapter.createTabView(i));
                    }
                }
            }
        });

        // A selected or reselected tab gets the pressed background on its rl_name view; an
        // unselected tab gets the unpressed one. Tabs without a custom view are skipped.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Drawable d = host.getResources().getDrawable(R.drawable.outer_cat_item_press);
                View tv = tab.getCustomView();
                if (tv != null) {
                    View r = tv.findViewById(R.id.rl_name);
                    r.setBackgroundDrawable(d);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Drawable d = host.getResources().getDrawable(R.drawable.outer_cat_item_un_press);
                View tv = tab.getCustomView();
                if (tv != null) {
                    View r = tv.findViewById(R.id.rl_name);
                    r.setBackgroundDrawable(d);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Drawable d = host.getResources().getDrawable(R.drawable.outer_cat_item_press);
                View tv = tab.getCustomView();
                if (tv != null) {
                    View r = tv.findViewById(R.id.rl_name);
                    r.setBackgroundDrawable(d);
                }
            }
        });
        // The tab listener is added before this, so tab 0 always gets the pressed background.
        // select() fires onTabSelected, or onTabReselected if tab 0 is already selected, and both
        // set the same drawable.
        viewPager.setCurrentItem(0);
        tabLayout.getTabAt(0).select();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onRelease() {
        if (categoryCall != null) {
            categoryCall.cancel();
        }
    }

    /**
     * constants must already have been set by openPanel. The request body carries the client id
     * and secret from it.
     */
    public void fetchStickerCategories() {
        loadingView.setVisibility(View.VISIBLE);
        stickerService = RetrofitClient
                .provideRetrofit(constants.getAdKey())
                .create(AccessoriDataService.class);
        categoryCall = stickerService.getSimpleStickerCatData(new BaseRequestPera(constants.getClientId(), constants.getSecret()));

        LogUtil.logDebug("RRR", "Call Request Body = " + categoryCall.request().toString());
        LogUtil.logDebug("RRR", "APP_ID = " + constants.getClientId());

        // enqueue runs the request asynchronously. Retrofit on Android delivers callbacks on the
        // main thread, which lets both callbacks change views directly.
        categoryCall.enqueue(new Callback<SimpleStickerCateDataWithStatus>() {
            @Override
            public void onResponse(Call<SimpleStickerCateDataWithStatus> call, final Response<SimpleStickerCateDataWithStatus> response) {
                // A response that arrives after the editor stopped being active is ignored;
                // onFailure does the same, and also ignores a cancelled call.
                if (host != null && host.isActive) {
                    LogUtil.logDebug("RRR", "Row Body = " + response.raw().toString());
                    if (response.isSuccessful()) {
                        // The boolean result is not used; the check on categories below decides
                        // what happens next. For example, a body listing three categories yields
                        // three entries, then a save, then tabs.
                        populateCategories(response.body());
                        loadingView.setVisibility(View.GONE);
                        noInternetText.setVisibility(View.GONE);
                        // A null body leaves categories as it was, so nothing is saved or shown
                        // when no list was held before; a body without a list clears it.
                        if (categories != null) {
                            // The list is written to the cache on a background thread. The tabs
                            // are built only in the task's onPostExecute, after the write has
                            // finished.
                            new StickerLoadTask().execute();
                        }
                    } else {
                        // Any non-2xx status lands here, as does a failure inside
                        // populateCategories that does not throw.
                        showError();
                    }
                }
            }

            @Override
            public void onFailure(Call<SimpleStickerCateDataWithStatus> call, Throwable t) {
                LogUtil.logDebug("RRR", "onFailure Msg = " + t.getMessage());
                LogUtil.logDebug("RRR", "onFailure Cause = " + t.getCause());
                if (!call.isCanceled() && host != null && host.isActive) {
                    showError();
                }
            }
        });
    }

    /**
     * The panel is set INVISIBLE rather than GONE, so it keeps its layout and its built pager for
     * the next open. The message to the Unity object "commuBridge" is sent right away, before the
     * posted hide runs.
     */
    public void closePanel() {
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                panelLayout.setVisibility(View.INVISIBLE);
            }
        });
        UnityPlayer.UnitySendMessage("commuBridge", "closeAndyOpenMorePanels", "");
    }

    /**
     * This is the counterpart to the registration the constructor makes. Until it is called,
     * LocalBroadcastManager keeps a reference to the receiver and, through it, to this panel.
     */
    public void unregisterReceiver() {
        broadcastManager.unregisterReceiver(receiver);
    }

    /**
     * ACTION_DOWNLOAD_START is in the filter, but onReceive has no branch for it, so those
     * broadcasts arrive and do nothing.
     */
    public void registerDownloadReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(host);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.ACTION_MARK_DOWNLOADING);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_START);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_PROGRESS);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_CANCELLED);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_FAILED);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.logDebug("BBB", "Received data : ");
                String action = intent.getAction();
                String target = intent.getStringExtra(BroadcastActions.EXTRA_TARGET);
                // Only broadcasts addressed to every listener or to this class's name are handled.
                if (target.equals(BroadcastActions.TARGET_ALL) || target.equals(ImageStickerPanel.class.getName())) {
                    if (action.equals(BroadcastActions.ACTION_MARK_DOWNLOADING)) {
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        // A missing position extra becomes -1, which every handler treats as "do
                        // nothing".
                        int currentCategory = intent.getIntExtra(BroadcastActions.EXTRA_POSITION, -1);
                        markDownloading(currentCategory, filePath);
                    } else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_PROGRESS)) {
                        Integer mp = intent.getIntExtra(BroadcastActions.EXTRA_PROGRESS, -1);
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        int currentCategory = intent.getIntExtra(BroadcastActions.EXTRA_POSITION, -1);
                        updateDownloadProgress(currentCategory, filePath, mp);
                    } else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_COMPLETE) && !panelHidden) {
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        int currentCategory = intent.getIntExtra(BroadcastActions.EXTRA_POSITION, -1);
                        markDownloadComplete(currentCategory, filePath);
                    } else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_CANCELLED) || action.equals(BroadcastActions.ACTION_DOWNLOAD_FAILED)) {
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        int currentCategory = intent.getIntExtra(BroadcastActions.EXTRA_POSITION, -1);
                        markDownloadCancelled(currentCategory, filePath);
                    }
                }
            }
        };
        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    /**
     * The position is the page index in the pager, taken after setupTabs has reordered the list.
     * FragmentPagerAdapter tags a page by pager id and that index. Only the first sticker whose
     * file path matches is flagged as downloading and not ready.
     */
    private void markDownloading(int currentCategory, String filePath) {
        // FragmentPagerAdapter tags its pages as "android:switcher:<pagerId>:<position>"
        StickerFragment fragment = (StickerFragment) host.getSupportFragmentManager().
                findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager_img_sticker + ":" + currentCategory);
        if (fragment == null) return;
        // A page whose fragment reports position -1 is skipped as well.
        if (currentCategory == -1 || fragment.position == -1) {
            return;
        } else {
            int idx = -1;
            for (int i = 0; i < fragment.stickerList.size(); i++) {
                LogUtil.logDebug("DODO", "taskFilePath = " + filePath);
                LogUtil.logDebug("DODO", "item(" + i + ") = " + fragment.stickerList.get(i).getSimpleStickerFilePath());
                if (fragment.stickerList.get(i).getSimpleStickerFilePath().equals(filePath)) {
                    idx = i;
                    fragment.stickerList.get(i).setDownloading(true);
                    fragment.stickerList.get(i).setReadyToUse(false);
                    break;
                }
            }
            if (idx != -1) {
                // A RecyclerView child index is the adapter index minus the first visible
                // position. For example, item 7 with item 5 first on screen is child 2. An
                // off-screen item gives an out-of-range index, for which getChildAt returns null,
                // and then only the model flags change.
                View item = fragment.recyclerView.getChildAt(idx - fragment.layoutManager.findFirstVisibleItemPosition());
                if (item != null) {
                    item.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
                    DonutProgress dp = item.findViewById(R.id.dp_sims_progress);
                    dp.setVisibility(View.VISIBLE);
                    item.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Must run before openPanel, loadStickers or setupTabs, because those use the views found
     * here. The panel is added to the host's editor layout once per call.
     */
    public void initViews() {
        panelLayout = (RelativeLayout) host.getLayoutInflater().inflate(R.layout.layout_img_sticker_pager_main, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        panelLayout.setLayoutParams(params);
        parentLayout.addView(panelLayout);

        noInternetText = (TextView) panelLayout.findViewById(R.id.tv_no_internet);
        tabLayout = panelLayout.findViewById(R.id.tab_layout);
        viewPager = panelLayout.findViewById(R.id.multi_cat_viewpager_img_sticker);
        loadingView = panelLayout.findViewById(R.id.my_loading);
        // setClickListeners, called below, replaces this listener with its own retry handler.
        noInternetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadStickers();
            }
        });

        closeButton = (ImageView) panelLayout.findViewById(R.id.iv_close_more_img_sticker);
        noInternetText = (TextView) panelLayout.findViewById(R.id.tv_no_internet);
        arrowImage = (ImageView) panelLayout.findViewById(R.id.iv_slid_dri_arrow);
        nativeAdView = (NativeAdView) panelLayout.findViewById(R.id.my_native_ads);
        setClickListeners();

        final AdManager adManager = host.getAdManager();
        if (adManager != null) {
            // An ad that loads later is filled in only while the panel is visible and only if none
            // has been filled yet. Otherwise the next loadNativeAdIfNeeded call on open gets
            // another chance.
            adManager.addListener(new AdManager.OnAdsLoadedListener() {
                @Override
                public void onAdsLoaded() {
                    if (panelLayout.getVisibility() == View.VISIBLE) {
                        NativeAdHolder nativeAdHolder = adManager.nextAd();
                        if (nativeAdHolder != null && !adLoaded) {
                            populateNativeAd(nativeAdHolder.getNativeAd());
                            adLoaded = true;
                        }
                    }
                }
            });
        }
    }

    /**
     * Flags the first sticker with a matching path as neither downloading nor ready and deletes
     * any file already at that path. Its visible row goes back to showing only the download
     * button.
     */
    private void markDownloadCancelled(int currentCategory, String filePath) {
        StickerFragment fragment = (StickerFragment) host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager_img_sticker + ":" + currentCategory);
        if (fragment == null) return;
        if (currentCategory == -1 || fragment.position == -1) {
            return;
        } else {
            int idx = -1;
            for (int i = 0; i < fragment.stickerList.size(); i++) {
                if (fragment.stickerList.get(i).getSimpleStickerFilePath().equals(filePath)) {
                    idx = i;
                    fragment.stickerList.get(i).setDownloading(false);
                    fragment.stickerList.get(i).setReadyToUse(false);
                    File file = new File(filePath);
                    if(file.exists()) file.delete();
                    break;
                }
            }
            if (idx != -1) {
                View item = fragment.recyclerView.getChildAt(idx - fragment.layoutManager.findFirstVisibleItemPosition());
                if (item != null) {
                    item.findViewById(R.id.iv_row_download).setVisibility(View.VISIBLE);
                    item.findViewById(R.id.dp_sims_progress).setVisibility(View.GONE);
                    item.findViewById(R.id.iv_row_cancle).setVisibility(View.GONE);
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Returns true only when the list has been replaced. A null body leaves categories unchanged,
     * and a body with no list sets it to null. The entries are copied into a new list, so
     * setupTabs can remove and reorder them without changing the response object.
     */
    private boolean populateCategories(SimpleStickerCateDataWithStatus mainNode) {

        if (mainNode != null) {
            LogUtil.logDebug("RRR", "MainNode != null");
            LogUtil.logDebug("RRR", "MainNode Json = " + new Gson().toJson(mainNode));
            ArrayList<SimpleStickerCategoryDataModel> catDataArrayList = mainNode.getCategoryList();
            if (catDataArrayList == null) {
                categories = null;
                return false;
            }
            for (int i = 0; i < catDataArrayList.size(); i++) {
                SimpleStickerCategoryDataModel modelObject = catDataArrayList.get(i);
                LogUtil.logDebug("RRR", "idx(" + i + ") = " + modelObject.getCategory_id() + "," + modelObject.getCategory_name() + "," + modelObject.getDescription() + "," + modelObject.getIsdelete());
            }
            categories = new ArrayList<>();
            categories.addAll(catDataArrayList);
            return true;
        } else {
            LogUtil.logDebug("RRR", "MainNode == null");
            return false;
        }
    }

    /**
     * A null or empty cache text hides the loading view and changes nothing else. The parsed list
     * replaces categories, and tabs are built only if it has at least one entry.
     */
    public void setOfflineGui(StickerCache stickerCache) {
        LogUtil.logDebug("CCC", "setOfflineGui() called");
        String local_json = stickerCache.readCategoryListText(host);
        LogUtil.logDebug("JSON", "local_json = " + local_json);
        loadingView.setVisibility(View.GONE);
        if (local_json != null && !local_json.equals("")) {
            categories = new ArrayList<>();
            categories.clear();
            categories.addAll(stickerCache.parseCategoryList(local_json));
            if (categories.size() > 0) {
                setupTabs();
            }
        }
    }

    /**
     * Only changes the view; the sticker's flags stay as markDownloading set them. Progress only
     * increases: with the ring at 40, a broadcast of 35 is ignored and 60 sets it to 60. A missing
     * extra of -1 never moves the ring.
     */
    private void updateDownloadProgress(int currentCategory, String filePath, int mp) {
        StickerFragment fragment = (StickerFragment) host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager_img_sticker + ":" + currentCategory);
        if (fragment == null) return;
        if (currentCategory == -1 || fragment.position == -1) {
            return;
        } else {
            int idx = -1;
            for (int i = 0; i < fragment.stickerList.size(); i++) {
                if (fragment.stickerList.get(i).getSimpleStickerFilePath().equals(filePath)) {
                    idx = i;
                    break;
                }
            }
            if (idx != -1) {
                View item = fragment.recyclerView.getChildAt(idx - fragment.layoutManager.findFirstVisibleItemPosition());
                if (item != null) {
                    item.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
                    DonutProgress dp = item.findViewById(R.id.dp_sims_progress);
                    dp.setVisibility(View.VISIBLE);
                    if (mp > dp.getProgress()) dp.setProgress(mp);
                    item.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Flags the first sticker with a matching path as ready and not downloading, and hides the
     * download button, the progress ring and the cancel button on its row if the row is on screen.
     */
    private void markDownloadComplete(int currentCategory, String filePath) {
        StickerFragment fragment = (StickerFragment) host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager_img_sticker + ":" + currentCategory);
        if (fragment == null) return;
        if (currentCategory == -1 || fragment.position == -1) {
            return;
        } else {
            int idx = -1;
            for (int i = 0; i < fragment.stickerList.size(); i++) {
                if (fragment.stickerList.get(i).getSimpleStickerFilePath().equals(filePath)) {
                    idx = i;
                    fragment.stickerList.get(i).setDownloading(false);
                    fragment.stickerList.get(i).setReadyToUse(true);
                    break;
                }
            }
            if (idx != -1) {
                View item = fragment.recyclerView.getChildAt(idx - fragment.layoutManager.findFirstVisibleItemPosition());
                if (item != null) {
                    item.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
                    DonutProgress dp = item.findViewById(R.id.dp_sims_progress);
                    dp.setVisibility(View.GONE);
                    item.findViewById(R.id.iv_row_cancle).setVisibility(View.GONE);
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Each asset view is registered and filled before setNativeAd, as the Google Mobile Ads native
     * API expects. A missing asset is set INVISIBLE, so the layout keeps its space. Any exception
     * is printed and swallowed, which can leave the ad only partly filled. A null ad leaves the
     * view untouched.
     */
    public void populateNativeAd(NativeAd nativeAd) {
        if (nativeAd != null) {
            try {
                nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
                nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
                nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
                nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
                nativeAdView.setStoreView(nativeAdView.findViewById(R.id.ad_store));
                nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));

                ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
                if (nativeAd.getBody() == null) {
                    nativeAdView.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    nativeAdView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
                }

                if (nativeAd.getCallToAction() == null) {
                    nativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    nativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
                    ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
                }
                if (nativeAd.getStore() == null) {
                    nativeAdView.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    nativeAdView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) nativeAdView.getStoreView()).setText(nativeAd.getStore());
                }

                if (nativeAd.getStarRating() == null) {
                    nativeAdView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    ((RatingBar) nativeAdView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                    nativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
                }

                if (nativeAd.getIcon() != null) {
                    nativeAdView.getIconView().setVisibility(View.VISIBLE);
                    ((ImageView) nativeAdView.getIconView()).setImageDrawable(
                            nativeAd.getIcon().getDrawable());
                } else {
                    nativeAdView.getIconView().setVisibility(View.INVISIBLE);
                }
                nativeAdView.setNativeAd(nativeAd);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * doInBackground runs off the UI thread, while the pre and post steps run on it. The list is
     * saved before setupTabs runs, so the cache holds the server's order with every entry, and
     * setupTabs applies the same filtering again when the list is read back offline.
     */
    class StickerLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            StickerCache stickerCache = new StickerCache();
            stickerCache.saveCategoryList(host, categories);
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
            if (categories.size() > 0) {
                setupTabs();
            }
        }
    }

    /**
     * Reads categories at call time, so the page count and titles follow whatever that list holds.
     * The Context argument is not kept.
     */
    class StickerPagerAdapter extends FragmentPagerAdapter {


        public StickerPagerAdapter(FragmentManager fm, Context activity) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        /**
         * FragmentPagerAdapter calls getItem only when no fragment with the page's tag exists yet,
         * so an existing page fragment is reused. The page gets its index as "pos", the category
         * name as "json" and the category id as a string under "cid".
         */
        public Fragment createFragment(int position) {
            Bundle bundle = new Bundle();
            Fragment fragment = new StickerFragment(host);
            bundle.putInt("pos", position);
            bundle.putString("json", categories.get(position).getCategory_name());
            bundle.putString("cid", categories.get(position).getCategory_id() + "");
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getCategory_name();
        }

        /**
         * Inflated without a parent and labelled with the category name. setupTabs installs this
         * view, and the layout listener reinstalls it when a tab has lost it.
         */
        public View createTabView(int position) {
            View rowView;
            rowView = LayoutInflater.from(host).inflate(R.layout.single_cat_tab, null);
            TextView txtTitle = (TextView) rowView.findViewById(R.id.nameTextView);
            txtTitle.setText(categories.get(position).getCategory_name());
            return rowView;
        }
    }
}
