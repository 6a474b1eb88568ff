/*
 * Shows a full-screen panel of visualizer categories inside the host's editor layout, loaded
 * either from the server or from a cached JSON file, with one tab and one VizListFragment page per
 * category. The constructor registers a local receiver for download events. createView must run
 * before openPanel, and openPanel sets the network constants that fetchCategories needs. Online
 * results go from parseCategories to CacheSaveTask, which writes the cache and then calls
 * setupTabs; cached results go from showOfflineCategories to setupTabs. Download broadcasts update
 * the matching row of the page fragment named by the category index.
 */
package evrivex.particle.videostatus.visualizer;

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
import evrivex.particle.network.networkVisulizer.VizCateDataWithStatus;
import evrivex.particle.network.networkVisulizer.VizCategoryDataModel;
import evrivex.particle.network.requestRoot.BaseRequestPera;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.ads.AdManager;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.AdSettingsActivity;
import evrivex.particle.videostatus.support.NativeAdHolder;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.ui.view.DonutProgress;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ReleaseListener so onRelease can cancel a category request still in flight; openPanel
 * registers the listener only when it creates the shared service.
 */
public class VisualizerPanel implements UnityPlayerChild.ReleaseListener {
    UnityPlayerChild  host;
    /**
     * The list behind the tabs. When it is null or empty, openPanel loads categories again.
     * parseCategories and showOfflineCategories replace it whole, and setupTabs reorders it in
     * place.
     */
    ArrayList<VizCategoryDataModel> categories;
    RelativeLayout parentLayout;
    View loadingView;
    /**
     * Static, so every panel shares one service. openPanel builds it only when it is null, but
     * fetchCategories rebuilds it on every request.
     */
    static AccessoriDataService apiService;
    RelativeLayout panelView;
    /**
     * Stays null until openPanel runs with no categories loaded. fetchCategories reads the ad key,
     * client id and secret from it.
     */
    NetConstants netConstants=null;
    ImageView closeButton;
    TextView noInternetText;
    ImageView slideArrow;

    LocalBroadcastManager broadcastManager;
    private BroadcastReceiver receiver;
    /**
     * While true, download-complete broadcasts are dropped and the row is not marked ready.
     */
    public boolean paused=false;

    /**
     * Set once an ad has been populated. Both loadNativeAdIfReady and the ads-loaded listener
     * check it, so this panel shows at most one ad.
     */
    boolean adLoaded=false;
    NativeAdView adView;

    ViewPager viewPager;
    TabLayout tabLayout;
    /**
     * The most recent category request, kept so onRelease can cancel it. A newer fetch overwrites
     * it.
     */
    Call<VizCateDataWithStatus> categoryCall;

    public VisualizerPanel(UnityPlayerChild  host) {
        this.host=host;
        parentLayout=host.getEditorSourceLayout();
        // Registering here means download broadcasts arrive from construction until
        // unregisterReceiver. The handlers find fragments through the host, not through panel
        // views.
        registerReceiver();
    }

    /**
     * Switches to the retry state: spinner and pager hidden, message shown in noInternetText,
     * whose click listener reloads.
     */
    private void showError(){
        loadingView.setVisibility(View.GONE);

        Toast.makeText(viewPager.getContext(), "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
        viewPager.setVisibility(View.GONE);
        noInternetText.setVisibility(View.VISIBLE);
        noInternetText.setText("Something went wrong...\nPlease try later!");
    }

    private void setClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePanel();
            }
        });

        // Tapping the error text is the retry path. It restores the pager and spinner before
        // loadCategories, so the loading state shows while the request runs.
        noInternetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternetText.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);

                loadCategories();
            }
        });

    }

    /**
     * Takes at most one ad from the manager. If none is ready yet, the listener added in
     * createView can populate one later.
     */
    private void loadNativeAdIfReady() {
        if(adLoaded)
            return;

        AdManager adManager = host.getAdManager();

        if (adManager == null)
            return;

        NativeAdHolder nextAd = adManager.nextAd();

        if(nextAd==null)
            return;

        populateAd(nextAd.getNativeAd());
        adLoaded =true;
    }

    /**
     * Hiding is posted through runOnUiThread, but the Unity message is sent right away from the
     * calling thread. Off the UI thread, Unity can therefore hear of the close before the panel is
     * hidden.
     */
    public void closePanel() {
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE keeps the panel in the layout. The ads listener checks for VISIBLE, so
                // ads that arrive while the panel is closed are not shown.
                panelView.setVisibility(View.INVISIBLE);
            }
        });

        UnityPlayer.UnitySendMessage("commuBridge", "closeAndyOpenMorePanels", "");
    }

    public void openPanel() {
        // Network constants and the shared service are prepared before the UI block below, which
        // fetches under the same empty-list condition.
        if (categories == null || categories.size() == 0) {
            netConstants = MyApplication.getNetConstants();
            if (apiService == null) // not created yet, initialize the service
            {
                // The release listener is added together with service creation, so it is
                // registered only on opens that find the static service null.
                UnityPlayerChild.addReleaseListener(this);
                apiService = RetrofitClient.provideRetrofit(netConstants.getAdKey()).create(AccessoriDataService.class);
            }
        }

        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.logDebug("OPOP", "onOpenPanelCall() called");

                panelView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Layout params are reset to full size and centered every time the panel
                        // opens.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        panelView.setLayoutParams(params);
                        panelView.setVisibility(View.VISIBLE);

                        // Checked again on the UI thread. A panel that already has categories only
                        // becomes visible and keeps its tabs.
                        if (categories == null || categories.size() == 0) {
                            noInternetText.setVisibility(View.GONE);
                            viewPager.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.VISIBLE);

                            loadCategories();
                        }

                        loadNativeAdIfReady();
                    }
                });
            }
        });
    }


    /**
     * Picks the source in order: a network fetch when connected and the cache is flagged stale,
     * else the cached JSON file if it exists, else the no-internet message. Nothing happens unless
     * UnityPlayerChild.isActive is true.
     */
    public void loadCategories() {
        LogUtil.logDebug("CCC", "setWallpaperListGui() called");

        AdSettingsActivity adSettingsActivity=(AdSettingsActivity)host;

        if(adSettingsActivity!=null && UnityPlayerChild.isActive) {
            noInternetText.setVisibility(View.GONE);

          // This instance is used only to read and parse the cache in showOfflineCategories.
          VizCacheFiles cacheFiles = new VizCacheFiles();
            File file = new File(VizCacheFiles.getCacheCatJsonPath(host));

            // Example: online with the refresh flag false and a cache file present, the cache is
            // shown and no request is made.
            if (NetworkUtils.checkConnectivity2(host, true) && VizCacheFiles.catListNeedsRefresh)
                fetchCategories();
            else if (file.exists()) {

                showOfflineCategories(cacheFiles);

            } else {
                viewPager.setVisibility(View.GONE);
                noInternetText.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cancelling makes Retrofit deliver onFailure, which skips showError for a cancelled call.
     */
    @Override
    public void onRelease() {
        if(categoryCall!=null) {
            categoryCall.cancel();
        }
    }


    /**
     * Must run on the UI thread with a non-empty categories list. It filters and reorders
     * categories, then binds pager and tabs. Each call adds new page-change, layout-change and
     * tab-selected listeners to the same views.
     */
    public void setupTabs() {
        viewPager.setVisibility(View.VISIBLE);
        noInternetText.setVisibility(View.GONE);

        // The adapter reads categories live in getCount and getPageTitle, so the reordering below
        // takes effect because setAdapter runs after it.
        CategoryPagerAdapter adapter = new CategoryPagerAdapter(host.getSupportFragmentManager(), host);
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

        // Both scans keep the last match. Example: [A, BetaJB, New, C] gives remove 1 and move 2.
        // Removing index 1 yields [A, New, C] and shifts move to 1, then New goes to the front:
        // [New, A, C].
        int removeBetaCatPos=-1;
        int moveNewCatPos=-1;

        for (int i=0;i<categories.size();i++){
            if(categories.get(i).getCategory_name().equals("BetaJB")){
                removeBetaCatPos=i;
            }
            // BetaJB is matched case-sensitively, while new matches any case, such as New or NEW.
            if(categories.get(i).getCategory_name().equalsIgnoreCase("new")){
                moveNewCatPos=i;
            }
        }
        if(removeBetaCatPos!=-1){
            categories.remove(removeBetaCatPos);
            // Removal shifts later items left by one, so a saved index for new that lies after it
            // must follow.
            if(moveNewCatPos>removeBetaCatPos) moveNewCatPos--;
        }
        // Index 0 is already the front, so it needs no move.
        if(moveNewCatPos!=-1 && moveNewCatPos!=0){
            VizCategoryDataModel dataModel = categories.get(moveNewCatPos);
            categories.remove(moveNewCatPos);
            categories.add(0,dataModel);
        }

        viewPager.setAdapter(adapter);
        // Keeping as many offscreen pages as there are categories keeps every page created. The
        // download handlers can then reach rows of any category, not only pages next to the
        // current one.
        viewPager.setOffscreenPageLimit(categories.size());
        tabLayout.setupWithViewPager(viewPager);

        // Tabs exist only after setupWithViewPager, which builds one tab per adapter page with no
        // custom view.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.createTabView(i));
        }

        // If TabLayout rebuilds its tabs from the adapter, the new tabs come without a custom
        // view. This listener restores them on the next pager layout.
        viewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab.getCustomView() == null) {
                        tab.setCustomView(adapter.createTabView(i));
                    }
                }
            }

        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selected and reselected tabs give their rl_name view the pressed background;
                // unselected tabs get the un-pressed one. Tabs without a custom view are skipped.
                Drawable myDrawable = host.getResources().getDrawable(R.drawable.outer_cat_item_press);

                View tabView = tab.getCustomView();
                if (tabView != null) {
                    View tabLayout = tabView.findViewById(R.id.rl_name);
                    tabLayout.setBackgroundDrawable(myDrawable); // This is the line that sets the background
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Drawable myDrawable = host.getResources().getDrawable(R.drawable.outer_cat_item_un_press);

                View tabView = tab.getCustomView();
                if (tabView != null) {
                    View tabLayout = tabView.findViewById(R.id.rl_name);
                    tabLayout.setBackgroundDrawable(myDrawable); // This is the line that sets the background
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Drawable myDrawable = host.getResources().getDrawable(R.drawable.outer_cat_item_press);

                View tabView = tab.getCustomView();
                if (tabView != null) {
                    View tabLayout = tabView.findViewById(R.id.rl_name);
                    tabLayout.setBackgroundDrawable(myDrawable); // This is the line that sets the background
                }
            }
        });

        // Selecting tab 0 explicitly lets the listener above apply the pressed background to the
        // first tab. If tab 0 is already selected, this goes through onTabReselected instead.
        viewPager.setCurrentItem(0);
        tabLayout.getTabAt(0).select();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Needs netConstants from openPanel. The call is enqueued asynchronously, and Retrofit on
     * Android delivers the callback on the main thread, where the view updates below run.
     */
    public void fetchCategories() {
        loadingView.setVisibility(View.VISIBLE);
        apiService = RetrofitClient.provideRetrofit(netConstants.getAdKey()).create(AccessoriDataService.class);
        categoryCall = apiService.getVisualizerCatData(new BaseRequestPera(netConstants.getClientId(), netConstants.getSecret()));

        LogUtil.logDebug("RRR", "Call Request Body = " + categoryCall.request().toString());
        LogUtil.logDebug("RRR", "APP_ID = " + netConstants.getClientId());

        categoryCall.enqueue(new Callback<VizCateDataWithStatus>() {
            @Override
            public void onResponse(Call<VizCateDataWithStatus> call, Response<VizCateDataWithStatus> response) {
                // Responses that arrive after the activity becomes inactive are dropped; onFailure
                // makes the same check.
                AdSettingsActivity act=(AdSettingsActivity)host;
                if(act!=null && UnityPlayerChild.isActive) {

                    LogUtil.logDebug("RRR", "Row Body = " + response.raw().toString());
                    if (response.isSuccessful()) {
                        // parseCategories sets categories to null when the body has no list, which
                        // the check below handles. Tabs are built later, after the cache write in
                        // CacheSaveTask, not here.
                        parseCategories(response.body());
                        loadingView.setVisibility(View.GONE);
                        noInternetText.setVisibility(View.GONE);

                        if (categories != null) {
                            // A null body leaves the previous categories untouched, so that list
                            // is cached and shown again.
                            new CacheSaveTask().execute();
                        }
                    } else {
                        showError();
                    }
                }
            }

            @Override
            public void onFailure(Call<VizCateDataWithStatus> call, Throwable t) {
                LogUtil.logDebug("RRR", "onFailure Msg = " + t.getMessage());
                LogUtil.logDebug("RRR", "onFailure Cause = " + t.getCause());
                // An inactive activity also suppresses the error UI.
                if (!call.isCanceled() && UnityPlayerChild.isActive)
                    showError();
            }
        });
    }



    /**
     * Undoes the registration made in the constructor, ending all download updates for this panel.
     */
    public void unregisterReceiver(){
        broadcastManager.unregisterReceiver(receiver);
    }

    /**
     * Uses the tag FragmentPagerAdapter gives the page at position category in this pager; the
     * item id defaults to the position. So category must be the page index after setupTabs has
     * reordered the list. If no fragment has that tag, the method returns without changes.
     */
    private void markDownloadStarted(int category, String vizFile){
        VizListFragment fragmentAt = (VizListFragment) host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager_visualizer + ":" + category);

        if(fragmentAt==null){
            return;
        }

        int rowIndex=-1;
        // -1 is the default when the broadcast has no category extra. A fragment whose position is
        // -1 also skips the update.
        if(category!=-1 && fragmentAt.position!=-1){

            boolean found=false;
            // Rows match on exact file path, and the first match wins.
            for (int i=0;i<fragmentAt.vizList.size();i++){
                LogUtil.logDebug("DODO", "taskFilePath = " + vizFile);
                LogUtil.logDebug("DODO", "item("+i+") = " + fragmentAt.vizList.get(i).getVizFilePath());
                if(fragmentAt.vizList.get(i).getVizFilePath().equals(vizFile)){
                    fragmentAt.vizList.get(i).setDownloading(true);
                    fragmentAt.vizList.get(i).setReadyToUse(false);
                    found=true;
                    rowIndex=i;
                    break;
                }
            }

            if(!found){
                return;
            }

            // RecyclerView children cover only the rows on screen, so the adapter index is offset
            // by the first visible position. Example: row 7 with first visible 5 is child 2. A row
            // off screen gives an out-of-range index, getChildAt returns null, and only the model
            // flags change.
            int visibleRowindex = rowIndex - fragmentAt.layoutManager.findFirstVisibleItemPosition();
            View v = fragmentAt.recyclerView.getChildAt(visibleRowindex);

            if(v!=null) {
                v.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
                DonutProgress donutProgress = v.findViewById(R.id.dp_viz_progress);
                donutProgress.setVisibility(View.VISIBLE);
                v.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles both cancelled and failed downloads. The row becomes neither downloading nor ready,
     * any file at the path is deleted, and a visible row shows its download icon again.
     */
    private void cancelDownload(int category, String vizFile) {
        VizListFragment fragmentAt = (VizListFragment) host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager_visualizer + ":" + category);


        if(fragmentAt==null){
            return;
        }

        int rowIndex=-1;
        if(category!=-1 && fragmentAt.position!=-1){


            boolean found=false;
            for (int i=0;i<fragmentAt.vizList.size();i++){
                if(fragmentAt.vizList.get(i).getVizFilePath().equals(vizFile)){
                    fragmentAt.vizList.get(i).setDownloading(false);
                    fragmentAt.vizList.get(i).setReadyToUse(false);
                    found=true;
                    rowIndex=i;
                    File taskFile = new File(vizFile);
                    if(taskFile.exists())taskFile.delete();
                    break;
                }
            }

            if(!found){
                return;
            }


            int visibleRowindex = rowIndex - fragmentAt.layoutManager.findFirstVisibleItemPosition();
            View v = fragmentAt.recyclerView.getChildAt(visibleRowindex);

            if(v!=null) {

                v.findViewById(R.id.iv_row_download).setVisibility(View.VISIBLE);
                DonutProgress donutProgress = v.findViewById(R.id.dp_viz_progress);
                donutProgress.setVisibility(View.GONE);
                v.findViewById(R.id.iv_row_cancle).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks the row ready and hides all three download controls on the visible row.
     */
    private void markDownloadComplete(int category,  String vizFile) {
        VizListFragment fragmentAt = (VizListFragment) host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager_visualizer + ":" + category);

        if(fragmentAt==null){
            return;
        }

        int rowIndex=-1;
        if(category!=-1 && fragmentAt.position!=-1){

            boolean found=false;
            for (int i=0;i<fragmentAt.vizList.size();i++){
                if(fragmentAt.vizList.get(i).getVizFilePath().equals(vizFile)){
                    fragmentAt.vizList.get(i).setDownloading(false);
                    fragmentAt.vizList.get(i).setReadyToUse(true);
                    found=true;
                    rowIndex=i;
                    break;
                }
            }

            if(!found){
                return;
            }

            int visibleRowindex = rowIndex - fragmentAt.layoutManager.findFirstVisibleItemPosition();
            View v = fragmentAt.recyclerView.getChildAt(visibleRowindex);

            if(v!=null) {


                v.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
                v.findViewById(R.id.dp_viz_progress).setVisibility(View.GONE);
                v.findViewById(R.id.iv_row_cancle).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Changes only the visible row's views; the model flags stay as they are.
     */
    private void updateDownloadProgress(int category, String vizFile, int progress) {
        VizListFragment fragmentAt = (VizListFragment) host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager_visualizer + ":" + category);

        if(fragmentAt==null){
            return;
        }

        int rowIndex=-1;
        if(category!=-1 && fragmentAt.position!=-1){

            boolean found=false;
            for (int i=0;i<fragmentAt.vizList.size();i++){
                if(fragmentAt.vizList.get(i).getVizFilePath().equals(vizFile)){
                    found=true;
                    rowIndex=i;
                    break;
                }
            }

            if(!found){
                return;
            }


            int visibleRowindex = rowIndex - fragmentAt.layoutManager.findFirstVisibleItemPosition();
            View v = fragmentAt.recyclerView.getChildAt(visibleRowindex);
            if(v!=null) {
                v.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
                DonutProgress donutProgress = v.findViewById(R.id.dp_viz_progress);
                donutProgress.setVisibility(View.VISIBLE);
                // Progress only moves forward, so a late or repeated broadcast cannot pull the
                // ring back. Example: a ring at 40 ignores 35 and takes 55.
                if (progress > donutProgress.getProgress()) {
                    donutProgress.setProgress(progress);
                }
                v.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
            }

        }
    }


    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent inside this app's process
     * reach it.
     */
    public void registerReceiver() {
        broadcastManager=LocalBroadcastManager.getInstance(host);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_STARTED);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_QUEUED);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_PROGRESS);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_CANCELLED);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_FAILED);

        receiver= new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.logDebug("BBB","Received data : " );

                String action=intent.getAction();
                String requester=intent.getStringExtra(BroadcastActions.EXTRA_REQUESTER);


                // Broadcasts for another requester are ignored, which lets several screens share
                // the same download actions.
                if(requester.equals(BroadcastActions.REQUESTER_ANY) || requester.equals(VisualizerPanel.class.getName())){
                    if(action.equals(BroadcastActions.ACTION_DOWNLOAD_STARTED)){
                        String vizFile=intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        int category=intent.getIntExtra(BroadcastActions.EXTRA_CATEGORY,-1);
                        markDownloadStarted(category, vizFile);

                   }
                    else if(action.equals(BroadcastActions.ACTION_DOWNLOAD_PROGRESS)){
                        // A missing progress extra arrives as -1.
                        Integer progress =intent.getIntExtra(BroadcastActions.EXTRA_PROGRESS,-1);
                        String vizFile=intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        int category=intent.getIntExtra(BroadcastActions.EXTRA_CATEGORY,-1);

                        updateDownloadProgress(category , vizFile, progress);

                    }
                    else if(action.equals(BroadcastActions.ACTION_DOWNLOAD_COMPLETE)) {
                        if(!paused) {
                            String vizFile = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                            int category = intent.getIntExtra(BroadcastActions.EXTRA_CATEGORY, -1);
                            markDownloadComplete(category, vizFile);
                        }
                    }
                    else if(action.equals(BroadcastActions.ACTION_DOWNLOAD_CANCELLED) || action.equals(BroadcastActions.ACTION_DOWNLOAD_FAILED)){

                        String vizFile=intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        int category=intent.getIntExtra(BroadcastActions.EXTRA_CATEGORY,-1);
                        cancelDownload(category, vizFile);
                    }
                }
            }
        };

        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    /**
     * Must run before openPanel, loadCategories or setupTabs, since those use the views found
     * here. The panel stays attached to parentLayout; closing only hides it.
     */
    public void createView() {
        panelView=(RelativeLayout) host.getLayoutInflater().inflate(R.layout.layout_visualizer_pager_main, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        panelView.setLayoutParams(params);
        parentLayout.addView(panelView);


        noInternetText = (TextView) panelView.findViewById(R.id.tv_no_internet);
        tabLayout = (TabLayout) panelView.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) panelView.findViewById(R.id.multi_cat_viewpager_visualizer);

        loadingView = panelView.findViewById(R.id.my_loading);
        noInternetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategories();
            }
        });

        closeButton = (ImageView) panelView.findViewById(R.id.iv_close_more_visualizer);
        noInternetText = (TextView) panelView.findViewById(R.id.tv_no_internet);
        slideArrow = (ImageView) panelView.findViewById(R.id.iv_slid_dri_arrow);

        adView = (NativeAdView) panelView.findViewById(R.id.my_native_ads);

        setClickListeners();

        final AdManager adManager = host.getAdManager();
        if(adManager!=null) {
            // Catches ads that finish loading after the panel opened. Ads already available when
            // the panel opens are picked up by loadNativeAdIfReady in openPanel.
            adManager.addListener(new AdManager.OnAdsLoadedListener() {
                @Override
                public void onAdsLoaded() {
                    if (panelView.getVisibility() == View.VISIBLE) {
                        NativeAdHolder nextAd = adManager.nextAd();
                        if(nextAd!=null && !adLoaded) {
                            populateAd(nextAd.getNativeAd());
                            adLoaded = true;
                        }
                    }
                }
            });
        }
    }

    /**
     * On a non-null root, categories is replaced by a fresh copy of the server list and true is
     * returned. A null root leaves categories unchanged and returns false; a root without a list
     * clears them and returns false.
     */
    private boolean parseCategories(VizCateDataWithStatus root) {
        if(root != null){
            LogUtil.logDebug("RRR","MainNode != null");
            Gson gson = new Gson();
            LogUtil.logDebug("RRR","MainNode Json = " + gson.toJson(root));
            ArrayList<VizCategoryDataModel> list = root.getCategoryList();
            if (list == null) {
                categories = null;
                return false;
            }
            for(int i = 0; i< list.size(); ++i){
                VizCategoryDataModel n = list.get(i);
                LogUtil.logDebug("RRR", "idx("+ i + ") = " +
                        n.getCategory_id() + ","+
                        n.getCategory_name() + ","+
                        n.getDescription() + ","+
                        n.getIsdelete());
            }

            categories=new ArrayList<>();
            categories.addAll(list);

            return true;
        }
        else{
            LogUtil.logDebug("RRR","MainNode == null");
        }

        return false;
    }

    /**
     * Each page is a VizListFragment for the category at that position in categories.
     */
    class CategoryPagerAdapter extends FragmentPagerAdapter {

        public CategoryPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        /**
         * Read live, so the count follows categories as filtered and reordered in setupTabs.
         */
        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getCategory_name();
        }

        /**
         * Arguments: pos is the page index, json holds the category name, and cid holds the
         * category id as a string.
         */
        public Fragment createFragment(int position) {
            Bundle arg = new Bundle();
            Fragment frag =  new VizListFragment(host);
            arg.putInt("pos", position);
            arg.putString("json", categories.get(position).getCategory_name());
            arg.putString("cid", categories.get(position).getCategory_id()+"");
            frag.setArguments(arg);

            return frag;
        }

        /**
         * Inflated without a parent, so the inflater gives the tab view no layout params.
         */
        public View createTabView(int position) {
            View customView = LayoutInflater.from(host).inflate(R.layout.single_cat_tab, null);

            TextView name = customView.findViewById(R.id.nameTextView);
            name.setText(categories.get(position).getCategory_name());

            return customView;
        }
    }

    /**
     * Writes categories to the cache off the main thread, then builds the tabs. The spinner stays
     * shown during the write. The background step reads the categories field directly, not a copy.
     */
    class CacheSaveTask extends AsyncTask<Void, Void, Void> {
        Context context;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
            // The context is taken on the main thread before the background step uses it.
            context = loadingView.getContext();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            VizCacheFiles files = new VizCacheFiles();
            files.saveCategories(context, categories);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadingView.setVisibility(View.GONE);
            // An empty list leaves the panel with no tabs.
            if(categories.size() > 0){
                setupTabs();
            }
        }
    }

    /**
     * The spinner is hidden even when the cached text is null or empty. In that case categories
     * and the pager are left as they were.
     */
    public void showOfflineCategories(VizCacheFiles cacheFiles) {
        LogUtil.logDebug("CCC", "setOfflineGui() called");

        String local_json = cacheFiles.readCatJson(loadingView.getContext());
        LogUtil.logDebug("JSON", "local_json = " + local_json);

        loadingView.setVisibility(View.GONE);
        if(local_json != null && !local_json.equals("")){
            categories = new ArrayList<>();

            categories.clear();
            ArrayList<VizCategoryDataModel> serverVizCatList = cacheFiles.parseCategories(local_json);
            categories.addAll(serverVizCatList);

            if(categories.size() > 0){
                setupTabs();
            }
        }

    }

    /**
     * Binds the asset views first, then fills each one. Optional assets the ad lacks are made
     * INVISIBLE, so the layout keeps their space. setNativeAd runs last, after every asset is set.
     * An exception while binding is printed and can leave the ad view partly filled.
     */
    public void populateAd(NativeAd nativeAd) {

        if(nativeAd==null){
            return;
        }

        try{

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
            adView.setNativeAd(nativeAd);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

}
