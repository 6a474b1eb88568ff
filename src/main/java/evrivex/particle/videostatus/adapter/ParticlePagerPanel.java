/*
 * Drives the particle browser panel shown over the Unity player: it inflates the panel into the
 * host's editor layout, loads particle categories from the network or a cached JSON file, and
 * shows them as tabs whose pages are ParticleListFragment instances. A local broadcast receiver,
 * registered in the constructor, follows download events and updates the matching row of the page
 * fragment it finds by its pager tag; a finished download is unzipped in the background into a
 * folder named after the zip. Choosing a package shows, in a horizontal strip, the controller's
 * particles whose files exist in that folder, and choosing a particle sends a message to the Unity
 * object commuBridge. initViews must run before openPanel or loadContent, because the view fields
 * are only assigned there, and openPanel sets the constants that fetchCategories reads. onRelease
 * cancels the pending category request and unregisters the receiver.
 */
package evrivex.particle.videostatus.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import downloader.broadcast.BroadcastActions;
import evrivex.particle.network.AccessoriDataService;
import evrivex.particle.network.NetworkUtils;
import evrivex.particle.network.RetrofitClient;
import evrivex.particle.network.partimage.ParticlePkgBeans;
import evrivex.particle.network.partimage.ParticlePkgCateDataWithStatus;
import evrivex.particle.network.partimage.ParticlePkgCategoryDataModel;
import evrivex.particle.network.partimage.SingleParticleBeans;
import evrivex.particle.network.requestRoot.BaseRequestPera;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.ads.AdManager;
import evrivex.particle.videostatus.download.StoragePaths;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.NativeAdHolder;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.ui.view.DonutProgress;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParticlePagerPanel implements UnityPlayerChild.ReleaseListener, ParticleListController.OnPackageSelectedListener {
    /**
     * Static, so one Retrofit service is shared by every panel instance; openPanel creates it only
     * when it is still null, while fetchCategories builds a new one on each call.
     */
    static AccessoriDataService dataService;
    /**
     * Holds the most recently constructed panel, set in the constructor and returned by
     * getInstance.
     */
    static ParticlePagerPanel instance;
    /**
     * Kept so onRelease can cancel the request; a cancelled call reaches onFailure, where
     * isCanceled stops the error view from showing.
     */
    Call<ParticlePkgCateDataWithStatus> pkgCall;
    /**
     * Category list in display order; setupTabs reorders it in place, and the pager adapter reads
     * it by position, so its order must not change after the tabs are built.
     */
    ArrayList<ParticlePkgCategoryDataModel> categories;
    RadioGroup toggleGroup;
    RecyclerView partRecycler;
    TabLayout tabLayout;
    ViewPager viewPager;
    NetConstants constants = null;
    RelativeLayout panelRoot;
    ImageView closeButton;
    TextView noInternetText;
    RelativeLayout container;
    ImageView slideArrow;
    /**
     * Particles of the package currently shown in the horizontal strip, rebuilt by showPackage on
     * each selection.
     */
    ArrayList<SingleParticleBeans> particleList;
    public boolean isPaused = false;
    public ParticleThumbAdapter particleAdapter;
    ParticleListController listController;
    View loadingView;
    RelativeLayout onlineListRoot, localListRoot;
    TextView localEmptyText;
    RecyclerView localDownloadList;
    TextView selectedPkgText;
    /**
     * Ensures a native ad is bound only once per panel instance, whether it arrives through
     * openPanel or through the ad-loaded callback.
     */
    boolean adsShown = false;
    NativeAdView nativeAdView;
    LocalBroadcastManager broadcastManager;
    /**
     * Activity that owns the panel; it supplies the layout, the fragment manager, the ad manager
     * and the UI thread.
     */
    UnityPlayerChild host;
    private BroadcastReceiver receiver;

    /**
     * Only wires state and listeners; no view is inflated here, so initViews must be called before
     * any method that touches the panel's views.
     */
    public ParticlePagerPanel(UnityPlayerChild host) {
        // The static instance is replaced on each construction, so getInstance returns the newest
        // panel.
        instance = this;
        this.host = host;
        container = host.getEditorSourceLayout();
        listController = new ParticleListController();
        listController.setListener(this);
        // The receiver starts listening at once, before the views exist; its handlers only reach
        // views through page fragments found in the fragment manager, and return when none is
        // found.
        registerReceiver();
        // Registers for the host's release callback, which calls onRelease to cancel the request
        // and drop the receiver.
        UnityPlayerChild.addReleaseListener(this);
    }

    public static ParticlePagerPanel getInstance() {
        return instance;
    }

    /**
     * Swaps the pager for the tappable error text and shows a toast; the retry handler set in
     * bindClickListeners reverses this and calls loadContent again.
     */
    private void showError() {
        loadingView.setVisibility(View.GONE);
        Toast.makeText(host, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
        viewPager.setVisibility(View.GONE);
        noInternetText.setVisibility(View.VISIBLE);
        noInternetText.setText("Something went wrong...\nPlease try later!");
    }

    /**
     * Must run after initViews has looked up closeButton and noInternetText, or both calls fail on
     * null views.
     */
    private void bindClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePanel();
            }
        });

        // A view keeps a single click listener, so this one replaces the listener initViews set
        // earlier on the same text; besides reloading, it first restores the pager and loading
        // views.
        noInternetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternetText.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);

                loadContent();
            }
        });
    }

    /**
     * Takes the next ad from the host's ad manager only while none is shown; when the manager has
     * none ready, the onAdsLoaded listener added in initViews can fill the slot later.
     */
    private void applyAdsIfReady() {
        if (!adsShown) {
            AdManager adManager = host.getAdManager();
            if (adManager != null) {
                NativeAdHolder nad = adManager.nextAd();
                if (nad != null) {
                    populateNativeAd(nad.getNativeAd());
                    adsShown = true;
                }
            }
        }
    }

    /**
     * Only the visibility change is posted to the UI thread; the Unity message is sent straight
     * from the calling thread.
     */
    public void closePanel() {
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                panelRoot.setVisibility(View.INVISIBLE);
            }
        });
        // Tells the Unity object commuBridge that the panel closed, with an empty argument.
        UnityPlayer.UnitySendMessage("commuBridge", "closeAndyOpenMorePanels", "");
    }

    /**
     * The network service and constants are prepared only when no categories are loaded, since
     * those are the only times loadContent runs from here; constants must be set before
     * fetchCategories reads them.
     */
    public void openPanel() {
        if (categories == null || categories.size() == 0) {
            constants = MyApplication.getNetConstants();
            if (dataService == null) {
                dataService = RetrofitClient.provideRetrofit(constants.getAdKey()).create(AccessoriDataService.class);
            }
        }
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.logDebug("OPOP", "onOpenPanelCall() called");
                // Posting to panelRoot defers the layout and visibility change to the view's
                // message queue, after the current UI work finishes.
                panelRoot.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        panelRoot.setLayoutParams(params);
                        panelRoot.setVisibility(View.VISIBLE);

                        // Categories already loaded are not fetched again; reopening only makes
                        // the panel visible and tries to place an ad.
                        if (categories == null || categories.size() == 0) {
                            noInternetText.setVisibility(View.GONE);
                            viewPager.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.VISIBLE);

                            loadContent();
                        }

                        applyAdsIfReady();
                    }
                });
            }
        });
    }

    /**
     * Chooses the source: a live network together with a stale-list flag triggers a fetch,
     * otherwise the cached category file is used, and with neither the no-internet text is shown.
     */
    public void loadContent() {
        LogUtil.logDebug("CCC", "setWallpaperListGui() called");
        // Returns when the host is gone or inactive so no view is changed for a finished activity.
        if (host == null || !host.isActive)
            return;
        noInternetText.setVisibility(View.GONE);
        ParticleJsonCache cache = new ParticleJsonCache();
        File jsonFile = new File(ParticleJsonCache.getCatJsonPath(host));
        // Both conditions are needed for a fetch; with a connection but a fresh cache flag the
        // cached file is read instead.
        if (NetworkUtils.checkConnectivity2(host, true) && ParticleJsonCache.catListStale) {
            fetchCategories();
        } else if (jsonFile.exists()) {
            loadOffline(cache);
        } else {
            viewPager.setVisibility(View.GONE);
            noInternetText.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs when the host releases its Unity player; both steps are guarded because fetchCategories
     * and registerReceiver may not have run.
     */
    @Override
    public void onRelease() {
        if (pkgCall != null)
            pkgCall.cancel();
        if (broadcastManager != null && receiver != null)
            broadcastManager.unregisterReceiver(receiver);
    }

    /**
     * Builds the category tabs from categories; it must run on the UI thread, after categories
     * holds the final list, and is called from loadOffline and from OfflineLoadTask after a fetch.
     */
    public void setupTabs() {
        viewPager.setVisibility(View.VISIBLE);
        noInternetText.setVisibility(View.GONE);
        // The adapter reads categories live, so the reorder below changes what each page position
        // shows.
        final CategoryPagerAdapter adapter = new CategoryPagerAdapter(host.getSupportFragmentManager(), host);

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

        // drop the "BetaJB" category and move the "new" category to the front
        int betapos = -1;
        int newpos = -1;
        // If a name appears twice, the last match wins; "BetaJB" must match exactly, while "new"
        // is matched ignoring case.
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getCategory_name().equals("BetaJB")) {
                betapos = i;
            }
            if (categories.get(i).getCategory_name().equalsIgnoreCase("new")) {
                newpos = i;
            }
        }

        // Removing BetaJB shifts later items left by one, so the index of "new" must be adjusted
        // before it is used.
        if (betapos != -1)
            categories.remove(betapos);
        // Example: [A, BetaJB, B, new] gives betapos 1 and newpos 3; after removal the list is [A,
        // B, new] and newpos becomes 2, which the move below turns into [new, A, B].
        if (betapos != -1 && betapos < newpos)
            newpos--;

        // A "new" category already at index 0 is left in place; any other position is moved to the
        // front.
        if (newpos != -1) {
            if (newpos != 0) {
                int replaceIdx = 0;
                ParticlePkgCategoryDataModel newDataModel = categories.get(newpos);
                categories.remove(newpos);
                categories.add(replaceIdx, newDataModel);
            }
        }

        // With one category or none, the tab strip would show at most a single tab, so it is
        // hidden.
        if (categories.size() <= 1)
            tabLayout.setVisibility(View.GONE);

        viewPager.setAdapter(adapter);
        // A limit equal to the page count makes the pager create every category page up front, so
        // the download handlers can find each page fragment by its tag.
        viewPager.setOffscreenPageLimit(categories.size());

        // setupWithViewPager creates one tab per adapter page with the page title, and the loop
        // then gives each tab the inflated single_cat_tab view.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.createTabView(i));
        }

        // On each layout of the pager, any tab found without a custom view gets a freshly inflated
        // one, so the tab styling is kept if tabs are recreated.
        viewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    if (tabLayout.getTabAt(i).getCustomView() == null) {
                        tabLayout.getTabAt(i).setCustomView(adapter.createTabView(i));
                    }
                }
            }
        });

        // The selected tab's rl_name background uses the pressed drawable and unselected tabs use
        // the unpressed one; reselecting applies the pressed drawable again.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Drawable ripple = host.getResources().getDrawable(R.drawable.outer_cat_item_press);
                View view = tab.getCustomView();
                if (view != null)
                    view.findViewById(R.id.rl_name).setBackgroundDrawable(ripple);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Drawable ripple2 = host.getResources().getDrawable(R.drawable.outer_cat_item_un_press);
                View view = tab.getCustomView();
                if (view != null)
                    view.findViewById(R.id.rl_name).setBackgroundDrawable(ripple2);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Drawable ripple = host.getResources().getDrawable(R.drawable.outer_cat_item_press);
                View view = tab.getCustomView();
                if (view != null)
                    view.findViewById(R.id.rl_name).setBackgroundDrawable(ripple);
            }
        });

        // Selecting tab 0 fires the select or reselect callback, both of which give the first tab
        // its pressed background.
        viewPager.setCurrentItem(0);
        tabLayout.getTabAt(0).select();

        loadingView.setVisibility(View.GONE);
    }

    /**
     * Needs constants to be set by openPanel first; the response handler stores the categories,
     * and OfflineLoadTask then writes them to the cache and builds the tabs.
     */
    public void fetchCategories() {
        loadingView.setVisibility(View.VISIBLE);
        // The service is rebuilt on every fetch with the current ad key, replacing the one
        // openPanel may have created.
        dataService = RetrofitClient.provideRetrofit(constants.getAdKey()).create(AccessoriDataService.class);
        // The request body carries the client id and secret from the network constants.
        pkgCall = dataService.getParticlePkgCatData(new BaseRequestPera(constants.getClientId(), constants.getSecret()));
        LogUtil.logDebug("RRR", "Call Request Body = " + pkgCall.request().toString());
        LogUtil.logDebug("RRR", "APP_ID = " + constants.getClientId());
        LogUtil.logDebug("RRR", "API_KEY = ***");
        // Retrofit on Android delivers these callbacks on the main thread, which is why the views
        // are changed directly inside them.
        pkgCall.enqueue(new Callback<ParticlePkgCateDataWithStatus>() {
            @Override
            public void onResponse(Call<ParticlePkgCateDataWithStatus> call, Response<ParticlePkgCateDataWithStatus> response) {
                // A response that arrives after the host is gone is dropped without touching the
                // views.
                if (host == null || !host.isActive)
                    return;
                LogUtil.logDebug("RRR", "Row Body = " + response.raw().toString());
                if (response.isSuccessful()) {
                    // The boolean result is not used; categories ends up null when the body has no
                    // category list, and stays unchanged when the body itself is null.
                    parseCategories(response.body());
                    loadingView.setVisibility(View.GONE);
                    noInternetText.setVisibility(View.GONE);
                    // Only a non-null category list is saved to the cache and turned into tabs.
                    if (categories != null)
                        new OfflineLoadTask().execute();
                } else
                    showError();
            }

            @Override
            public void onFailure(Call<ParticlePkgCateDataWithStatus> call, Throwable t) {
                LogUtil.logDebug("RRR", "onFailure Msg = " + t.getMessage());
                LogUtil.logDebug("RRR", "onFailure Cause = " + t.getCause());
                // A cancelled call, such as one cancelled by onRelease, or one for an inactive
                // host, shows no error.
                if (!call.isCanceled() && host != null && host.isActive)
                    showError();
            }
        });
    }

    /**
     * Creates the horizontal strip adapter over particleList; showPackage calls it only for the
     * first package shown and afterwards reuses the adapter through setItems.
     */
    public void initPartList() {
        particleAdapter = new ParticleThumbAdapter(particleList, host);
        LinearLayoutManager llm = new LinearLayoutManager(host, LinearLayoutManager.HORIZONTAL, false);
        partRecycler.setLayoutManager(llm);
        partRecycler.setAdapter(particleAdapter);
    }

    /**
     * Despite its name, returns the list controller, which holds the particle list, the display
     * list and the grid adapter used by showPackage.
     */
    public ParticleListController getListAdapter() {
        return listController;
    }

    /**
     * Handles a download-started event: the first package whose file path equals the task path is
     * marked downloading and not ready, and its row, when on screen, shows progress and cancel
     * instead of the download icon.
     */
    private void markDownloading(int position, final String taskFilePath) {
        // FragmentPagerAdapter tags each page as android:switcher:<pager id>:<item id>, with the
        // item id defaulting to the position, so this finds the page of the category the download
        // came from; null means that page has not been created.
        ParticleListFragment page = (ParticleListFragment) host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager_particle_img + ":" + position);
        if (page == null)
            return;
        // A page index of -1 is the intent default when the sender gave none, and such events are
        // ignored.
        if (position != -1 && page.position != -1) {
            int idx = -1;
            // Each row's path is compared with equals, so a package with a null file path would
            // fail here; paths must be set on every item.
            for (int i = 0; i < page.pkgList.size(); i++) {
                LogUtil.logDebug("DODO", "taskFilePath = " + taskFilePath);
                LogUtil.logDebug("DODO", "item(" + i + ") = " + page.pkgList.get(i).getPartPkgFilePath());
                if (page.pkgList.get(i).getPartPkgFilePath().equals(taskFilePath)) {
                    idx = i;
                    page.pkgList.get(idx).setIsDownloading(true);
                    page.pkgList.get(idx).setReadyToUse(false);
                    break;
                }
            }
            if (idx != -1) {
                // Child views map to visible rows only, so the adapter index is shifted by the
                // first visible position; example: item 5 with first visible 3 is child 2, and a
                // row off screen yields null and is left alone.
                View view = page.recyclerView.getChildAt(idx - page.layoutManager.findFirstVisibleItemPosition());
                if (view != null) {
                    view.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
                    ((DonutProgress) view.findViewById(R.id.dp_part_pkg_progress)).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Listens on the app's LocalBroadcastManager, so only broadcasts sent inside this process
     * arrive here.
     */
    public void registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(host);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_STARTED); // Download Started
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_QUEUED);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_PROGRESS); // Download Progressing!
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_COMPLETE); // Download finished
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_CANCELLED);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_FAILED);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.logDebug("BBB", "Received data : ");
                String action = intent.getAction();
                String sender = intent.getStringExtra(BroadcastActions.EXTRA_SENDER);
                // Only events from the default sender or from this class are handled; each event
                // carries the package file path and the page index used to find the row.
                if (sender.equals(BroadcastActions.DEFAULT_SENDER) || sender.equals(ParticlePagerPanel.class.getName())) {
                    if (action.equals(BroadcastActions.ACTION_DOWNLOAD_STARTED)) {
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        // The page index defaults to -1 when absent, which the mark methods treat
                        // as no page.
                        int pageIndex = intent.getIntExtra(BroadcastActions.EXTRA_PAGE_INDEX, -1);
                        markDownloading(pageIndex, filePath);
                    } else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_PROGRESS)) {
                        // A missing progress extra becomes -1, which updateProgress never applies
                        // because it only raises the shown value.
                        Integer progressValue = intent.getIntExtra(BroadcastActions.EXTRA_PROGRESS, -1);
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        int pageIndex = intent.getIntExtra(BroadcastActions.EXTRA_PAGE_INDEX, -1);
                        updateProgress(pageIndex, filePath, progressValue);
                    } else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_COMPLETE)) {
                        // Completion events are handled even while the panel is paused, so the
                        // row update and the unzip always run for them.
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        int pageIndex = intent.getIntExtra(BroadcastActions.EXTRA_PAGE_INDEX, -1);
                        markDownloadComplete(pageIndex, filePath);
                    } else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_CANCELLED)) {
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        int pageIndex = intent.getIntExtra(BroadcastActions.EXTRA_PAGE_INDEX, -1);
                        markDownloadCancelled(pageIndex, filePath);
                    }
                }
            }
        };

        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    /**
     * Inflates the panel, adds it to the host's container and looks up every view field; it must
     * run once, before openPanel, loadContent or any click can fire.
     */
    public void initViews() {
        LayoutInflater inflater = (LayoutInflater) host.getLayoutInflater();
        // Inflated with no parent, so the layout params are set by hand to fill and centre the
        // panel before it is added.
        panelRoot = (RelativeLayout) inflater.inflate(R.layout.layout_particle_img_pager_main, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        panelRoot.setLayoutParams(params);
        container.addView(panelRoot);

        toggleGroup = panelRoot.findViewById(R.id.toggle);
        onlineListRoot = panelRoot.findViewById(R.id.rl_particle_img_list_root);
        localListRoot = panelRoot.findViewById(R.id.rl_my_download_particle);
        noInternetText = panelRoot.findViewById(R.id.tv_no_internet);
        localEmptyText = panelRoot.findViewById(R.id.tv_no_internet_my_download_particle);
        localDownloadList = panelRoot.findViewById(R.id.rv_my_download_particle);
        tabLayout = panelRoot.findViewById(R.id.tab_layout);
        viewPager = panelRoot.findViewById(R.id.multi_cat_viewpager_particle_img);
        selectedPkgText = panelRoot.findViewById(R.id.tv_selectd_pkg);
        loadingView = panelRoot.findViewById(R.id.my_loading);

        // Soon replaced by the listener that bindClickListeners sets on the same view, since a
        // view holds only one click listener.
        noInternetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadContent();
            }
        });

        // The two radio buttons switch between the online category list and the local downloads
        // list; choosing local asks the controller to load with a null package.
        toggleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_local_particle:
                        onlineListRoot.setVisibility(View.INVISIBLE);
                        localListRoot.setVisibility(View.VISIBLE);
                        // The null package and false flag are passed as they stand to the
                        // controller, whose handling decides what the local list shows.
                        listController.startLoadingPackage(null, false);
                        break;

                    case R.id.rb_online_particle:
                        onlineListRoot.setVisibility(View.VISIBLE);
                        localListRoot.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        });
        closeButton = panelRoot.findViewById(R.id.iv_close_more_particle_img);
        // Looks up the same view id again, so noInternetText still refers to the same view as
        // before.
        noInternetText = panelRoot.findViewById(R.id.tv_no_internet);
        slideArrow = panelRoot.findViewById(R.id.iv_slid_dri_arrow);
        partRecycler = panelRoot.findViewById(R.id.rv_itm_of_pkg);
        nativeAdView = panelRoot.findViewById(R.id.my_native_ads);
        // Called after closeButton and noInternetText are assigned, which the click listeners
        // need.
        bindClickListeners();

        // When ads arrive later, the listener binds one only while the panel is visible and none
        // has been shown; a hidden panel instead gets its ad from applyAdsIfReady on the next
        // openPanel.
        AdManager adManager = host.getAdManager();
        if (adManager != null)
            adManager.addListener(new AdManager.OnAdsLoadedListener() {
                @Override
                public void onAdsLoaded() {
                    if (panelRoot.getVisibility() == View.VISIBLE) {
                        NativeAdHolder nad = adManager.nextAd();
                        if (nad != null && !adsShown) {
                            populateNativeAd(nad.getNativeAd());
                            adsShown = true;
                        }
                    }
                }
            });
    }

    /**
     * Handles a cancellation: the matching package is marked neither downloading nor ready, its
     * partial file is deleted, and its row returns to showing the download icon.
     */
    private void markDownloadCancelled(int position, final String taskFilePath) {
        ParticleListFragment page = (ParticleListFragment) host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager_particle_img + ":" + position);
        if (page == null)
            return;
        if (position != -1 && page.position != -1) {
            int idx = -1;
            for (int i = 0; i < page.pkgList.size(); i++) {
                if (page.pkgList.get(i).getPartPkgFilePath().equals(taskFilePath)) {
                    idx = i;
                    break;
                }
            }
            if (idx != -1) {
                page.pkgList.get(idx).setIsDownloading(false);
                page.pkgList.get(idx).setReadyToUse(false);
                // Removes the partly downloaded file at the task path so the package is not later
                // treated as present.
                File fileToDelete = new File(taskFilePath);
                if (fileToDelete.exists())
                    fileToDelete.delete();
                // Same visible-row offset as in markDownloading; rows that are off screen are only
                // updated through the flags set above.
                View view = page.recyclerView.getChildAt(idx - page.layoutManager.findFirstVisibleItemPosition());
                if (view != null) {
                    view.findViewById(R.id.iv_row_download).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.dp_part_pkg_progress).setVisibility(View.GONE);
                    view.findViewById(R.id.iv_row_cancle).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the particles of one package: it derives the package's unzip folder from its file
     * name, keeps the controller's particles whose file names exist in that folder, and fills the
     * strip with them, or asks the controller to load the package when none are found.
     */
    void showPackage(ParticlePkgBeans bean) {
        String packageFile = bean.getPackage_file();
        String txt = bean.getDescription() + " - " + bean.getItem_count();
        LogUtil.logDebug("CLCL", "Package_file = " + packageFile);
        selectedPkgText.setText(txt);
        // Drops the text up to the first slash; example: "pkgs/fire.zip" gives "fire.zip", and a
        // name without a slash is kept whole because indexOf returns -1.
        String pkgName = packageFile.substring(packageFile.indexOf("/") + 1);
        String filepath = StoragePaths.getParticlePkgDir() + File.separator + pkgName;
        // The unzip folder is the package path without its extension, matching the zipDirname
        // UnzipTask extracts into; example: ".../fire.zip" gives ".../fire".
        String exceptRarFolderPath = filepath.substring(0, filepath.lastIndexOf("."));
        ArrayList<String> particleFiles = new ArrayList<>();
        // listFiles returns null when the folder does not exist or cannot be read, so an empty
        // array is used and no particle matches.
        File[] files = new File(exceptRarFolderPath).listFiles();
        if (files == null)
            files = new File[0];
        LogUtil.logDebug("CLCL", "RarFolderPath = " + exceptRarFolderPath);
        for (int i = 0; i < files.length; i++) {
            particleFiles.add(files[i].getName());
        }
        ArrayList<SingleParticleBeans> singleParticleBeans = new ArrayList<>();
        int matchIdx;
        // particleFiles was built in the same order as files, so a match index into the names also
        // indexes the matching File.
        for (int i = 0; i < listController.particleList.size(); i++) {
            matchIdx = particleFiles.indexOf(listController.particleList.get(i).getPart_file_name());
            if (matchIdx != -1) {
                SingleParticleBeans singleParticleBean = listController.particleList.get(i);
                // The particle bean from the controller's list is updated in place with the
                // absolute path of its file.
                singleParticleBean.setParticleFilePath(files[matchIdx].getAbsolutePath());
                singleParticleBeans.add(singleParticleBean);
                LogUtil.logDebug("CLCL", "Itm ParticleFilePath = " + singleParticleBean.getParticleFilePath());
            }
        }
        particleList = singleParticleBeans;
        // No matching files means the package is not unzipped here; the loading view stays on
        // until onPackageSelected, the listener set in the constructor, hides it.
        if (particleList.size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            listController.startLoadingPackage(bean, false);
        } else {
            // An existing adapter is given the new list and scrolled back to the first item,
            // otherwise the strip is created.
            if (particleAdapter != null) {
                particleAdapter.setItems(particleList);
                particleAdapter.notifyDataSetChanged();
                LinearLayoutManager llm = (LinearLayoutManager) partRecycler.getLayoutManager();
                if (llm != null)
                    llm.scrollToPositionWithOffset(0, 0);
            } else
                initPartList();
            // The package id of the first shown particle decides whether this package was already
            // added to the controller's display list.
            String newPkgId = particleList.get(0).getPackage_id();
            if (listController.displayedPackageIds == null)
                listController.displayedPackageIds = new ArrayList<>();
            // Each package is prepended at most once; example: showing package A, then B, then A
            // again leaves the display list as B's particles followed by A's.
            if (!listController.displayedPackageIds.contains(newPkgId)) {
                listController.displayedPackageIds.add(newPkgId);
                if (listController.displayList == null)
                    listController.displayList = new ArrayList<>();
                // Prepending puts the newest package's particles first; the grid is refreshed, or
                // built when the controller has no adapter yet.
                listController.displayList.addAll(0, singleParticleBeans);
                if (listController.adapter != null)
                    listController.adapter.notifyDataSetChanged();
                else
                    listController.setupGrid();
            }
        }
    }

    /**
     * Called by the list controller when a package is chosen; a null package is ignored and the
     * loading view stays as it is.
     */
    @Override
    public void onPackageSelected(ParticlePkgBeans b) {
        if (b != null) {
            showPackage(b);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false for a null body and leaves the current categories untouched. Otherwise it
     * replaces them with a copy of the list, or clears them and returns false when there is none.
     */
    private boolean parseCategories(ParticlePkgCateDataWithStatus mainNode) {
        if (mainNode != null) {
            LogUtil.logDebug("RRR", "MainNode != null");
            LogUtil.logDebug("RRR", "MainNode Json = " + new Gson().toJson(mainNode));
            ArrayList<ParticlePkgCategoryDataModel> tmpCategories = mainNode.getCategoryList();
            // A body without a list clears categories, so fetchCategories skips the cache write
            // and the tabs.
            if (tmpCategories == null) {
                categories = null;
                return false;
            }
            for (int i = 0; i < tmpCategories.size(); i++) {
                ParticlePkgCategoryDataModel category = tmpCategories.get(i);
                LogUtil.logDebug("RRR", "idx(" + i + ") = " + category.getCategory_id() + "," + category.getCategory_name() + "," + category.getDescription() + "," + category.getIsdelete());
            }
            // A new list is made so the in-place reorder in setupTabs works on this list and not
            // on the one inside the response body.
            categories = new ArrayList<>();
            categories.addAll(tmpCategories);
            return true;
        } else {
            LogUtil.logDebug("RRR", "MainNode == null");
            return false;
        }
    }

    /**
     * Reads the cached category JSON and, when it yields at least one category, builds the tabs
     * from it; an empty or missing cache leaves the panel on its current view with the loading
     * view hidden.
     */
    public void loadOffline(ParticleJsonCache cache) {
        LogUtil.logDebug("CCC", "setOfflineGui() called");
        String dummyString = "";
        String cateJson = cache.readCategoryList(host);
        LogUtil.logDebug("JSON", "local_json = " + cateJson);
        loadingView.setVisibility(View.GONE);
        // A null or empty cache string is treated as no cache.
        if (cateJson != null && !cateJson.equals(dummyString)) {
            categories = new ArrayList<>();
            categories.clear();
            categories.addAll(cache.parseCategoryList(cateJson));
            if (categories.size() > 0)
                setupTabs();
        }
    }

    /**
     * Writes the fetched categories to the cache in the background, then builds the tabs on the UI
     * thread once the write is done.
     */
    class OfflineLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Saves the list held in categories at the time the task runs, so a later loadOffline
            // can rebuild the tabs without a network.
            ParticleJsonCache cache = new ParticleJsonCache();
            cache.saveCategoryList(host, categories);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadingView.setVisibility(View.GONE);
            // Tabs are built only for a non-empty list.
            if (categories.size() > 0)
                setupTabs();
        }
    }

    /**
     * Handles a finished download: the matching package is marked ready, its row hides the
     * download, progress and cancel views, and the zip is then extracted in the background.
     */
    private void markDownloadComplete(int position, final String taskFilePath) {
        ParticleListFragment page = (ParticleListFragment) host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager_particle_img + ":" + position);
        if (page == null)
            return;
        if (position != -1 && page.position != -1) {
            int idx = -1;
            for (int i = 0; i < page.pkgList.size(); i++) {
                // Only the first package with an equal path is updated, and the loop stops there.
                if (page.pkgList.get(i).getPartPkgFilePath().equals(taskFilePath)) {
                    idx = i;
                    page.pkgList.get(idx).setIsDownloading(false);
                    page.pkgList.get(idx).setReadyToUse(true);
                    break;
                }
            }
            if (idx != -1) {
                // The row is reset only when visible; the unzip below runs whether or not the row
                // is on screen.
                View view = page.recyclerView.getChildAt(idx - page.layoutManager.findFirstVisibleItemPosition());
                if (view != null) {
                    view.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
                    view.findViewById(R.id.dp_part_pkg_progress).setVisibility(View.GONE);
                    view.findViewById(R.id.iv_row_cancle).setVisibility(View.GONE);
                }
                // The row is marked ready before extraction, which runs in the background next to
                // the zip; a failed extraction marks it not ready again.
                new UnzipTask(page.pkgList.get(idx), taskFilePath).execute();
            }
        }
    }

    /**
     * Handles a progress event by showing the progress and cancel views on the matching visible
     * row and moving the progress ring forward.
     */
    private void updateProgress(int position, final String taskFilePath, int progressValue) {
        ParticleListFragment page = (ParticleListFragment) host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager_particle_img + ":" + position);
        if (page == null)
            return;
        if (position != -1 && page.position != -1) {
            int idx = -1;
            for (int i = 0; i < page.pkgList.size(); i++) {
                if (page.pkgList.get(i).getPartPkgFilePath().equals(taskFilePath)) {
                    idx = i;
                    break;
                }
            }
            LogUtil.logDebug("CLCL", "UpdIdx = " + idx);
            if (idx != -1) {
                View view = page.recyclerView.getChildAt(idx - page.layoutManager.findFirstVisibleItemPosition());
                if (view != null) {
                    LogUtil.logDebug("CLCL", "ChildAt != null");
                    view.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
                    DonutProgress mPb = view.findViewById(R.id.dp_part_pkg_progress);
                    mPb.setVisibility(View.VISIBLE);
                    // Progress only moves forward; example: a ring at 40 ignores an event with 35
                    // and takes one with 55, and the default of -1 never applies.
                    if (progressValue > mPb.getProgress())
                        mPb.setProgress(progressValue);
                    view.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
                }
            }
        }
        // These logs run after the block for any page found, including events whose index was -1.
        LogUtil.logDebug("CLCL", "PageIdx = " + position);
        LogUtil.logDebug("CLCL", "page.ThisPage = " + page.position);
    }

    /**
     * Sends the chosen particle to Unity unless the particle needs a newer app than version 1.9,
     * in which case the host shows its support dialog.
     */
    public void selectParticle(SingleParticleBeans c) {
        // Versions are compared as floats; example: "2.0" is above 1.9 and shows the dialog, while
        // "1.5" continues to the message.
        if (Float.parseFloat("1.9") < Float.parseFloat(c.getApp_version_name()))
            host.showSupportDialog();
        else {
            // The message joins the particle path with fixed fields using "?", ending with 1 when
            // the colour can be edited and -1 otherwise; example: "/p/fire/a.png?0?0?0?single?1".
            String sendMsg = c.getParticleFilePath() + "?" + "0?0?0?" + "single?" + (c.getCan_edit_color() ? "1" : "-1");
            LogUtil.logDebug("RRR", "message = " + sendMsg);
            UnityPlayer.UnitySendMessage("commuBridge", "SelectParticle", sendMsg);
            // The Unity message is sent from the calling thread, while only the host notification
            // is moved to the UI thread.
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    host.notifyParticleSelected();
                }
            });
        }
    }

    /**
     * Binds a native ad into the panel's ad view; a null ad leaves the view unchanged, and any
     * exception is printed and swallowed, leaving the view partly filled.
     */
    public void populateNativeAd(NativeAd nativeAd) {
        if (nativeAd != null) {
            try {
                // The asset views are registered with the ad view first, so each getter below
                // returns the view to fill.
                nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
                nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
                nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
                nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
                nativeAdView.setStoreView(nativeAdView.findViewById(R.id.ad_store));
                nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));

                ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());

                // Each optional asset that the ad lacks is made INVISIBLE rather than GONE, so the
                // layout keeps its space.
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

                if (nativeAd.getIcon() == null) {
                    nativeAdView.getIconView().setVisibility(View.INVISIBLE);
                } else {
                    nativeAdView.getIconView().setVisibility(View.VISIBLE);
                    ((ImageView) nativeAdView.getIconView()).setImageDrawable(
                            nativeAd.getIcon().getDrawable());
                }

                // The ad is attached only after every asset view is filled.
                nativeAdView.setNativeAd(nativeAd);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Provides one ParticleListFragment per category and the tab view for each, reading categories
     * live by position.
     */
    class CategoryPagerAdapter extends FragmentPagerAdapter {

        public CategoryPagerAdapter(FragmentManager supportFragmentManager, Context context) {
            super(supportFragmentManager);
        }

        /**
         * Each page gets its position, the category name under the "json" key and the category id
         * as a string under "cid".
         */
        public Fragment createPage(int position) {
            Bundle args = new Bundle();
            ParticleListFragment fragment = new ParticleListFragment(host);
            args.putInt("pos", position);
            args.putString("json", categories.get(position).getCategory_name());
            args.putString("cid", "" + categories.get(position).getCategory_id());
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Inflated with no parent; setupTabs attaches the returned view to the tab at the same
         * position.
         */
        public View createTabView(int position) {
            LayoutInflater inflater = LayoutInflater.from(host);
            View view = inflater.inflate(R.layout.single_cat_tab, null);
            TextView textView = view.findViewById(R.id.nameTextView);
            textView.setText(categories.get(position).getCategory_name());
            return view;
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment exists yet under the page's tag,
         * so each category page is created once and then reused.
         */
        @Override
        public Fragment getItem(int position) {
            return createPage(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getCategory_name();
        }

        @Override
        public int getCount() {
            // The page count follows categories, so the list must not change after the adapter is
            // set without the pager being notified.
            return categories.size();
        }
    }

    /**
     * Extracts a downloaded zip beside itself into a folder named after it, then marks the package
     * not ready when extraction fails.
     */
    private class UnzipTask extends AsyncTask<Void, Void, Void> {

        String filePath;
        ParticlePkgBeans pkgBeans;
        /**
         * Written in the background and read in onPostExecute, which AsyncTask runs on the UI
         * thread after doInBackground finishes.
         */
        boolean unzipped;

        public UnzipTask(ParticlePkgBeans pkgBeans, String taskFilePath) {
            filePath = taskFilePath;
            this.pkgBeans = pkgBeans;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Splits the task path into its folder with a trailing separator, the zip file name
            // and that name without its extension; example: "/d/fire.zip" gives "/d/", "fire.zip"
            // and "fire".
            String filePathParentDir = new File(filePath).getParent();
            String destFileName = new File(filePath).getName();
            String destFileParentDir = filePathParentDir + File.separator;
            LogUtil.logDebug("PLPL", "InFilePath = " + filePath);
            LogUtil.logDebug("PLPL", "DestFileParentDir = " + destFileParentDir);
            String fileName = new File(filePath).getName();
            String path = destFileParentDir;
            String zipname = fileName;
            String zipDirname = fileName.substring(0, fileName.lastIndexOf("."));
            unzipped = unzipTo(path, zipname, zipDirname);
            return null;
        }

        private boolean unzipTo(String path, String zipname, String zipDirname) {
            LogUtil.logDebug("UnPack", "unpackZipTo() called");
            LogUtil.logDebug("UnPack", "path = " + path);
            LogUtil.logDebug("UnPack", "zipname = " + zipname);
            FileInputStream fileInputStream;
            ZipInputStream zipInputStream = null;
            try {
                // The zip is read from the folder path joined with its name, so path must end with
                // a separator, as doInBackground ensures.
                fileInputStream = new FileInputStream(path + zipname);
                zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));
                ZipEntry zipEntry = null;
                int dirCount = 0;
                byte[] buffer = new byte[1024];
                int length = 0;
                // Entries are read one after another from the stream; each file entry's data is
                // copied before the next getNextEntry call.
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    String zipFileElement = zipEntry.getName();
                    String correctedName;
                    LogUtil.logDebug("ZPZP", "Org filename = " + zipFileElement);
                    // entries are placed under a folder named after the zip file
                    if (zipFileElement.contains("/")) {
                        LogUtil.logDebug("ZPZP", "To find in filename = " + zipFileElement.substring(0, zipFileElement.indexOf("/")));
                        LogUtil.logDebug("ZPZP", "To be find filename = " + zipname.substring(0, zipname.indexOf(".")));
                        // The first path segment is replaced by the folder name; example:
                        // "other/b.png" becomes "fire/b.png", and "fire/a.png" stays the same.
                        correctedName = zipDirname + zipFileElement.substring(zipFileElement.indexOf("/"));
                    } else {
                        // Entries at the zip's top level are placed inside the folder; example:
                        // "c.png" becomes "fire/c.png".
                        correctedName = zipDirname + "/" + zipFileElement;
                    }
                    File outFile = new File(path + correctedName);
                    // Entries whose resolved path would leave the target folder, such as one
                    // containing "../..", are skipped and extraction goes on with the next entry.
                    if (!isInside(new File(path + zipDirname), outFile)) {
                        LogUtil.logError("UnPack", "Skipped entry outside target folder: " + zipFileElement);
                        zipInputStream.closeEntry();
                        continue;
                    }
                    // Directory entries only create folders; dirCount records that at least one
                    // folder now exists.
                    if (zipEntry.isDirectory()) {
                        LogUtil.logDebug("ZPZP", "zipname = " + zipname);
                        LogUtil.logDebug("ZPZP", "zipDirname = " + correctedName);
                        LogUtil.logDebug("ZPZP", "DirCount = " + dirCount);
                        File originalFile = outFile;
                        originalFile.mkdirs();
                        dirCount++;
                    } else {
                        // When no directory entry has come yet, the target folder is created
                        // before the first file is written into it.
                        if (dirCount == 0) {
                            File originalFile = new File(path + zipDirname);
                            originalFile.mkdirs();
                            dirCount++;
                        }

                        LogUtil.logDebug("ZPZP", "zipFileElement = " + correctedName);
                        // The stream is closed in finally so the file handle is freed even when a
                        // read or write fails.
                        FileOutputStream fileOutputStream = new FileOutputStream(outFile);
                        try {
                            while ((length = zipInputStream.read(buffer)) != -1) {
                                fileOutputStream.write(buffer, 0, length);
                            }
                        } finally {
                            fileOutputStream.close();
                        }
                        // Finishes the current entry before getNextEntry moves to the next one.
                        zipInputStream.closeEntry();
                    }
                }
                // Reaching the end of the entries counts as success, even when every entry was
                // skipped.
                zipInputStream.close();
                return true;
            } catch (IOException ioe) {
                ioe.printStackTrace();
                LogUtil.logError("UnPack", "Err: " + ioe.getMessage());
                LogUtil.logError("UnPack", "Cause: " + ioe.getCause());
                return false;
            } finally {
                // Closing again in finally covers the paths where an exception skipped the close
                // above.
                if (zipInputStream != null) {
                    try {
                        zipInputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        /**
         * Compares canonical paths, which resolve "." and ".." segments, to decide if the target
         * lies in the base folder or is the folder itself.
         */
        private boolean isInside(File base, File target) throws IOException {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // Appending the separator prevents a sibling that shares the prefix from counting;
            // example: "/d/fireworks" is not inside "/d/fire".
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Only a failed extraction changes the package; after success it keeps the ready flag
            // that markDownloadComplete set.
            if (!unzipped && pkgBeans != null)
                pkgBeans.setReadyToUse(false);
        }
    }
}
