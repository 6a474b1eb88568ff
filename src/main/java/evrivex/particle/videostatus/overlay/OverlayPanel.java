/*
 * Shows a panel of downloadable overlays inside a Unity-hosted activity, with tabs by category and
 * a native ad. createView must run first: it inflates the panel into the host's layout and finds
 * the views the other methods use. openPanel makes the panel visible, creates the shared service
 * if needed, and calls loadCategories. loadCategories either fetches from the network, where the
 * result is saved by CacheSaveTask before setupTabs builds one fragment per category, or reads the
 * cached file. The receiver that the constructor registers updates rows in those fragments as
 * download broadcasts arrive, until stopListening unregisters it.
 */
package evrivex.particle.videostatus.overlay;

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
import evrivex.particle.network.partoverlay.OverlayCateDataWithStatus;
import evrivex.particle.network.partoverlay.OverlayCategoryDataModel;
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

public class OverlayPanel implements UnityPlayerChild.ReleaseListener {
    /**
     * Activity that supplies the layout, fragment manager, ad manager and active flag; most
     * methods reach it without a null check.
     */
    UnityPlayerChild host;
    ImageView closeButton;
    ImageView slideArrow;
    TextView noInternetText;
    View loadingView;
    LocalBroadcastManager broadcastManager;
    private BroadcastReceiver receiver;
    RelativeLayout container;
    RelativeLayout overlayRoot;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Null until a load succeeds; setupTabs edits this list in place, and the pager adapter reads
     * it live for counts, titles and fragment arguments.
     */
    ArrayList<OverlayCategoryDataModel> categories;
    /**
     * The most recent category request, kept so onRelease can cancel it.
     */
    Call<OverlayCateDataWithStatus> overlayCall;
    /**
     * Shared by every panel instance; openPanel creates it once, but fetchCategories replaces it
     * on each fetch.
     */
    static AccessoriDataService apiService;
    /**
     * Set by openPanel only while no categories are loaded; fetchCategories reads it, so a fetch
     * needs an earlier openPanel call.
     */
    NetConstants netConstants = null;
    /**
     * When true, the receiver drops completion broadcasts only; started, progress, cancelled and
     * failed events still update rows.
     */
    public boolean suppressDownloadEvents = false;
    NativeAdView nativeAdView;

    /**
     * Registers the download receiver at once, so events can arrive before createView; the row
     * handlers look fragments up through the fragment manager and do not touch the panel's own
     * views.
     */
    public OverlayPanel(UnityPlayerChild host) {
        this.host = host;
        container = host.getEditorSourceLayout();
        startListening();
    }


    /**
     * Leaves the retry text visible; tapping it runs the listener from setClickListeners, which
     * calls loadCategories again.
     */
    private void showLoadError() {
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
                hidePanel();
            }
        });

        // Restores the loading state before reloading, so the pager and spinner show while the
        // request runs.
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
     * Set once an ad is bound; shared by loadNativeAd and the onAdsLoaded listener from
     * createView, so the panel binds at most one ad through them.
     */
    boolean adLoaded = false;

    /**
     * If the manager has no ad ready, adLoaded stays false, so a later openPanel or the
     * onAdsLoaded callback can still bind one.
     */
    private  void loadNativeAd(){
        if(!adLoaded){
            AdManager adManager=host.getAdManager();
            if(adManager!=null){
                NativeAdHolder nativeAdHolder=adManager.nextAd();
                if(nativeAdHolder!=null){
                    bindNativeAd(nativeAdHolder.getNativeAd());
                    adLoaded=true;
                }
            }
        }
    }

    /**
     * The view change goes through runOnUiThread because this may be called off the UI thread; the
     * Unity message is sent at once and does not wait for it. INVISIBLE keeps the panel's layout
     * space and its loaded tabs.
     */
    public void hidePanel() {
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                overlayRoot.setVisibility(View.INVISIBLE);
            }
        });
        UnityPlayer.UnitySendMessage("commuBridge","closeAndyOpenMorePanels","");
    }
    public void openPanel() {
        // apiService is static, so only a panel that finds it null creates it and registers for
        // release.
        if (categories == null || categories.size() == 0) {
            // The constants are fetched only while no categories are loaded, because that is the
            // only case in which openPanel goes on to request them.
            netConstants = MyApplication.getNetConstants();
            if (apiService == null) {
                host.addReleaseListener(OverlayPanel.this);
                apiService = RetrofitClient.provideRetrofit(netConstants.getAdKey()).create(AccessoriDataService.class);
            }
        }
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.logDebug("OPOP", "onOpenPanelCall() called");
                // Posting to the view queues the work on the view's own message queue, after the
                // current UI pass, rather than running it inside runOnUiThread's call.
                overlayRoot.post(new Runnable() {
                    @Override
                    public void run() {
                        // Layout params are reapplied on every open with the same full-size,
                        // centred rules that createView sets.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        overlayRoot.setLayoutParams(params);
                        overlayRoot.setVisibility(View.VISIBLE);
                        // Once categories hold items, reopening shows the existing tabs and sends
                        // no request.
                        if(categories==null||categories.size()==0){
                            noInternetText.setVisibility(View.GONE);
                            viewPager.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.VISIBLE);
                            loadCategories();
                        }
                        loadNativeAd();
                    }
                });
            }
        });
    }

    /**
     * Called from openPanel and from the retry text; assumes createView has already assigned the
     * views.
     */
    public void loadCategories(){
        LogUtil.logDebug("CCC","setWallpaperListGui() called");

        // Nothing is loaded or shown while the host is missing or not active; the loading view
        // stays as it was.
        if(host==null||!host.isActive){
            return;
        }
        noInternetText.setVisibility(View.GONE);
        OverlayCache overlayCache=new OverlayCache();
        File catTempFile=new File(overlayCache.getCatListPath(host));

        // The network is used only when connected and the cache marks the list dirty; otherwise a
        // cached file wins even when online. With no cached file, the no-internet text shows
        // whether the device is offline or simply has a clean cache.
        if(NetworkUtils.checkConnectivity2(host,true)&&overlayCache.catListDirty) {
            fetchCategories();
        }else if(catTempFile.exists()){
            showOfflineCategories(overlayCache);
        }else{
            viewPager.setVisibility(View.GONE);
            noInternetText.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRelease() {
        // Cancelling makes onFailure see isCanceled and return without showing an error.
        if (overlayCall != null)
            overlayCall.cancel();
    }


    /**
     * Runs on the UI thread after categories hold at least one entry, which both callers check;
     * tab 0 is selected at the end, so an empty list cannot be handled here.
     */
    public void setupTabs() {
       viewPager.setVisibility(View.VISIBLE);
       noInternetText.setVisibility(View.GONE);
       OverlayPagerAdapter adapter=new OverlayPagerAdapter(host.getSupportFragmentManager(),host);
       viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Removes the category named exactly "BetaJB" and moves the one named "new" (any case) to
        // the front. Example: [A, BetaJB, New, B] gives beta_pos 1 and new_pos 2; removal leaves
        // [A, New, B] and new_pos 1; the move gives [New, A, B]. If a name repeats, the last match
        // is the one used.
        int beta_pos=-1;
        int new_pos=-1;
        for(int i=0;i<categories.size();i++){
            if(categories.get(i).getCategory_name().equals("BetaJB")){
                beta_pos=i;
            }
            if(categories.get(i).getCategory_name().equalsIgnoreCase("new"))new_pos=i;

        }
        if(beta_pos!=-1) {
            categories.remove(beta_pos);
            // Removing an earlier entry shifts "new" down by one, so its index is corrected before
            // the move.
            if(new_pos>beta_pos)new_pos--;
        }

        if(new_pos!=-1&&new_pos!=0){
            OverlayCategoryDataModel model=categories.get(new_pos);
            categories.remove(new_pos);
            categories.add(0,model);
        }
        // The reordering above happens before the adapter is attached because the adapter reads
        // categories by index on demand.
        viewPager.setAdapter(adapter);
        // The limit equals the page count, so every category's page stays created; the download
        // handlers look up rows in fragments whose tabs are not on screen.
        viewPager.setOffscreenPageLimit(categories.size());
        tabLayout.setupWithViewPager(viewPager);
        for(int i = 0; i< tabLayout.getTabCount(); i++){
            tabLayout.getTabAt(i).setCustomView(adapter.createTabView(i));

        }
        // If TabLayout rebuilds its tabs from the adapter, they come back without custom views;
        // this listener restores any missing one on the next layout pass.
        viewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                for(int i = 0; i< tabLayout.getTabCount(); i++){
                    if(tabLayout.getTabAt(i).getCustomView() == null) {
                        tabLayout.getTabAt(i).setCustomView(adapter.createTabView(i));
                    }
                }
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Drawable draw = host.getResources().getDrawable(R.drawable.outer_cat_item_press);
                View view=tab.getCustomView();
                if(view!=null)
                    view.findViewById(R.id.rl_name).setBackgroundDrawable(draw);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Drawable draw1 = host.getResources().getDrawable(R.drawable.outer_cat_item_un_press);
                View view1=tab.getCustomView();
                if(view1!=null)
                    view1.findViewById(R.id.rl_name).setBackgroundDrawable(draw1);
            }

            // setupWithViewPager already selects tab 0 before this listener exists, so the
            // select() call below arrives here as a reselect; using the pressed drawable is what
            // gives the first tab its pressed look.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Drawable draw2 = host.getResources().getDrawable(R.drawable.outer_cat_item_press);
                View view2=tab.getCustomView();
                if(view2!=null)
                    view2.findViewById(R.id.rl_name).setBackgroundDrawable(draw2);
            }
        });
        viewPager.setCurrentItem(0);
        tabLayout.getTabAt(0).select();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Needs netConstants from openPanel and the views from createView; loading stays visible until
     * the response or failure is handled.
     */
    public void fetchCategories() {
        loadingView.setVisibility(View.VISIBLE);
        apiService = RetrofitClient.provideRetrofit(netConstants.getAdKey()).create(AccessoriDataService.class);
        overlayCall = apiService.getOverlayCatData(new BaseRequestPera(netConstants.getClientId(),netConstants.getSecret()));
        LogUtil.logDebug("RRR", "Call Request Body = " + overlayCall.request().toString());
        LogUtil.logDebug("RRR", "APP_ID = " + netConstants.getClientId());
        overlayCall.enqueue(new Callback<OverlayCateDataWithStatus>() {
            @Override
            public void onResponse(Call<OverlayCateDataWithStatus> call, Response<OverlayCateDataWithStatus> response) {
                // The host may have become inactive while the request was in flight, so the flag
                // is checked again before touching views.
                if(host==null||!host.isActive)
                    return;
                LogUtil.logDebug("RRR", "Row Body = " + response.raw().toString());
                // Tabs are not built here: CacheSaveTask writes the cache first and calls
                // setupTabs in onPostExecute. A body without a list leaves categories null, so
                // nothing is saved and no tabs appear; a null body leaves categories as they were,
                // and any earlier list is saved again.
                if (response.isSuccessful()) {
                    storeCategories(response.body());
                    loadingView.setVisibility(View.GONE);
                    noInternetText.setVisibility(View.GONE);
                    if(categories!=null)
                        new CacheSaveTask().execute();
                } else {
                    showLoadError();
                }
            }

            @Override
            public void onFailure(Call<OverlayCateDataWithStatus> call, Throwable t) {
                LogUtil.logDebug("RRR", "onFailure Msg = " + t.getMessage());
                LogUtil.logDebug("RRR", "onFailure Cause = " + t.getCause());
                // A call cancelled by onRelease, or one ending after the host went inactive, shows
                // no error.
                if(call.isCanceled()||host==null||!host.isActive)
                    return;
                showLoadError();
            }
        });
    }

    /**
     * Undoes the registration made by the constructor through startListening; the panel gets no
     * download updates afterwards.
     */
    public void stopListening() {
        broadcastManager.unregisterReceiver(receiver);
    }

    public void startListening(){
         broadcastManager = LocalBroadcastManager.getInstance(host);
         IntentFilter eventFilter = new IntentFilter();
        eventFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_STARTED);
        eventFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_QUEUED);
        eventFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_PROGRESS);
        eventFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_COMPLETE);
        eventFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_CANCELLED);
        eventFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_FAILED);

        // Each event carries the tab index as EXTRA_POSITION and the file path; the handlers find
        // the tab's fragment by that index and the row by path.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.logDebug("BBB", "Received data : ");
                String action = intent.getAction();
                String target = intent.getStringExtra(BroadcastActions.EXTRA_TARGET);
                // Broadcasts addressed to another screen are ignored; only TARGET_ALL or this
                // class's name gets through. Queued events pass the filter, but no branch below
                // handles them; a failed download is reset like a cancelled one.
                if (target.equals(BroadcastActions.TARGET_ALL) || target.equals(OverlayPanel.class.getName())) {
                    if (action.equals(BroadcastActions.ACTION_DOWNLOAD_STARTED)) {
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        // A missing position defaults to -1, which every row handler rejects
                        // before touching any fragment state.
                        int position = intent.getIntExtra(BroadcastActions.EXTRA_POSITION, -1);
                        markItemDownloading(position,filePath);
                    } else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_PROGRESS)) {
                        // A missing progress defaults to -1, which never exceeds the shown value,
                        // so updateDownloadProgress leaves the bar's value unchanged.
                        Integer progress = intent.getIntExtra(BroadcastActions.EXTRA_PROGRESS, -1);
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        int position = intent.getIntExtra(BroadcastActions.EXTRA_POSITION, -1);
                        updateDownloadProgress(position, filePath, progress);
                    } else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_COMPLETE)) {
                        if (suppressDownloadEvents)return;
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        int position = intent.getIntExtra(BroadcastActions.EXTRA_POSITION, -1);
                        markItemAvailableOffline(position, filePath);
                    } else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_CANCELLED) || action.equals(BroadcastActions.ACTION_DOWNLOAD_FAILED)) {
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        int position = intent.getIntExtra(BroadcastActions.EXTRA_POSITION, -1);
                        resetDownloadItem(position, filePath);
                    }
                }
            }
        };


        broadcastManager.registerReceiver(receiver, eventFilter);
    }

    public void createView(){
        // Inflated without a parent, so layout params are set by hand before the view is added to
        // the host's container.
        overlayRoot = (RelativeLayout) host.getLayoutInflater().inflate(R.layout.layout_overlay_pager_main,null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        overlayRoot.setLayoutParams(params);
        container.addView(overlayRoot);
        noInternetText=overlayRoot.findViewById(R.id.tv_no_internet);
        tabLayout=overlayRoot.findViewById(R.id.tab_layout);
        viewPager=overlayRoot.findViewById(R.id.multi_cat_viewpager_overlay);
        loadingView=overlayRoot.findViewById(R.id.my_loading);
        // This listener is replaced when setClickListeners sets a new one on the same view a few
        // lines below.
        noInternetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategories();
            }
        });
        closeButton = (ImageView) overlayRoot.findViewById(R.id.iv_close_more_overlay);
        noInternetText = (TextView) overlayRoot.findViewById(R.id.tv_no_internet);
        slideArrow = (ImageView) overlayRoot.findViewById(R.id.iv_slid_dri_arrow);
        nativeAdView=overlayRoot.findViewById(R.id.my_native_ads);
        setClickListeners();
        AdManager adManager=host.getAdManager();
        if(adManager!=null){
            // Ads that finish loading after the panel opened are bound here, but only while the
            // panel is visible and no ad has been bound yet.
            adManager.addListener(new AdManager.OnAdsLoadedListener() {
                @Override
                public void onAdsLoaded() {
                    if(overlayRoot.getVisibility()==View.VISIBLE){
                        NativeAdHolder nativeAdHolder=adManager.nextAd();
                        if(nativeAdHolder!=null&&!adLoaded) {
                            bindNativeAd(nativeAdHolder.getNativeAd());
                            adLoaded = true;
                        }
                    }
                }
            });
        }
    }

    private void markItemDownloading(int position, String filePath) {
        // FragmentPagerAdapter tags its pages as "android:switcher:<pagerId>:<position>"
        OverlayListFragment fragment = (OverlayListFragment) host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager_overlay + ":" + position);
        // The fragment is absent until the pager has created that tab's page.
        if (fragment == null)
            return;

        // Position -1 means the broadcast carried no position; the fragment's own -1 is checked as
        // well before its list is used.
        if (position == -1 || fragment.position == -1) {
            return;
        }

        int itemPosition;
        for (itemPosition = 0; itemPosition < fragment.overlays.size(); itemPosition++) {
            LogUtil.logDebug("DODO","taskFilePath = "+filePath);
            LogUtil.logDebug("DODO","item("+itemPosition+") = "+fragment.overlays.get(itemPosition).getOverlayFilePath());
            // Rows are matched by file path, and only the first match is changed; the flags are
            // set even when the row is off screen, so a later rebind can show the state.
            if (fragment.overlays.get(itemPosition).getOverlayFilePath().equals(filePath)) {
                fragment.overlays.get(itemPosition).setDownloading(true);
                fragment.overlays.get(itemPosition).setAvailOffline(false);
                break;
            }
        }
        // The loop ends with itemPosition equal to the list size when nothing matched, so that is
        // mapped to -1.
        if (itemPosition >= fragment.overlays.size())
            itemPosition = -1;
        if(itemPosition!=-1) {
            // The list only has child views for visible rows, so the row index is shifted by the
            // first visible index. Example: item 7 with first visible 4 is child 3; rows off
            // screen give an index outside the children, and getChildAt then returns null.
            View itemView = fragment.overlayList.getChildAt(itemPosition - fragment.layoutManager.findFirstVisibleItemPosition());
            if (itemView != null) {
                itemView.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
                DonutProgress itemProgress = (DonutProgress) itemView.findViewById(R.id.dp_overlay_progress);
                itemProgress.setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Used for both cancelled and failed downloads: the row goes back to the download button and
     * the file at the broadcast path is deleted.
     */
    private void resetDownloadItem(int position, String filePath) {
        OverlayListFragment fragment = (OverlayListFragment) host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager_overlay + ":" + position);
        if (fragment == null)
            return;

        if (position == -1 || fragment.position == -1) {
            return;
        }

        int itemPosition;
        for (itemPosition = 0; itemPosition < fragment.overlays.size(); itemPosition++) {
            if (fragment.overlays.get(itemPosition).getOverlayFilePath().equals(filePath)) {
                fragment.overlays.get(itemPosition).setDownloading(false);
                fragment.overlays.get(itemPosition).setAvailOffline(false);
                File removeFile=new File(filePath);
                if (removeFile.exists())
                    removeFile.delete();
                break;
            }
        }
        if (itemPosition >= fragment.overlays.size())
            itemPosition = -1;
        if(itemPosition!=-1) {
            View itemView = fragment.overlayList.getChildAt(itemPosition - fragment.layoutManager.findFirstVisibleItemPosition());
            if (itemView != null) {
                itemView.findViewById(R.id.iv_row_download).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.dp_overlay_progress).setVisibility(View.GONE);
                itemView.findViewById(R.id.iv_row_cancle).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Changes only the row's views, not the item's flags; the flags come from the started and
     * completed events.
     */
    private void updateDownloadProgress(int position, String filePath, int progress) {
        OverlayListFragment fragment = (OverlayListFragment) host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager_overlay + ":" + position);

        if(fragment == null)
            return;

        if (position == -1 || fragment.position == -1) {
            return;
        }

        int itemPosition;
        for (itemPosition = 0; itemPosition < fragment.overlays.size(); itemPosition++) {
            if (fragment.overlays.get(itemPosition).getOverlayFilePath().equals(filePath)) {
                break;
            }
        }
        if (itemPosition >= fragment.overlays.size())
            itemPosition = -1;

        if(itemPosition!=-1){
            View itemView = fragment.overlayList.getChildAt(itemPosition - fragment.layoutManager.findFirstVisibleItemPosition());
            if(itemView!=null) {
                itemView.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
                DonutProgress itemProgress = (DonutProgress) itemView.findViewById(R.id.dp_overlay_progress);
                itemProgress.setVisibility(View.VISIBLE);
                // Progress only moves forward, so late or out-of-order broadcasts cannot rewind
                // the bar. Example: at 40, an event with 35 is ignored and one with 55 sets 55.
                if (progress > itemProgress.getProgress()) {
                    itemProgress.setProgress(progress);
                }
                itemView.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * A completed item has no download, progress or cancel control, so all three are hidden.
     */
    private void markItemAvailableOffline(int position, String filePath) {
        OverlayListFragment fragment = (OverlayListFragment) host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager_overlay + ":" + position);
        if(fragment == null)
            return;

        if (position == -1 || fragment.position == -1) {
            return;
        }

        int itemPosition;
        for (itemPosition = 0; itemPosition < fragment.overlays.size(); itemPosition++) {
            if (fragment.overlays.get(itemPosition).getOverlayFilePath().equals(filePath)) {
                fragment.overlays.get(itemPosition).setDownloading(false);
                fragment.overlays.get(itemPosition).setAvailOffline(true);
                break;
            }
        }
        if (itemPosition >= fragment.overlays.size())
            itemPosition = -1;
        if(itemPosition!=-1){
            View itemView = fragment.overlayList.getChildAt(itemPosition - fragment.layoutManager.findFirstVisibleItemPosition());
            if(itemView!=null) {
                itemView.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
                itemView.findViewById(R.id.dp_overlay_progress).setVisibility(View.GONE);
                itemView.findViewById(R.id.iv_row_cancle).setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null ad is ignored. Any exception while binding is caught and printed, which can leave the
     * ad view partly filled.
     */
    public void bindNativeAd(NativeAd nativeAd) {

        if (nativeAd != null) {
            try {

                // Set ad assets.
                nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
                nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
                nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));


                ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());

                nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));

                // These assets aren't guaranteed to be in every NativeAd, so it's important to
                // check before trying to display them.
                nativeAdView.setStoreView(nativeAdView.findViewById(R.id.ad_store));
                nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));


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
                    ((RatingBar) nativeAdView.getStarRatingView())
                            .setRating(nativeAd.getStarRating().floatValue());
                    nativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
                }


                if (nativeAd.getIcon() != null) {
                    nativeAdView.getIconView().setVisibility(View.VISIBLE);
                    ((ImageView) nativeAdView.getIconView()).setImageDrawable(
                            nativeAd.getIcon().getDrawable());
                } else {
                    nativeAdView.getIconView().setVisibility(View.INVISIBLE);
                }


                // Registering the ad comes last, after every asset view is set on the ad view.
                nativeAdView.setNativeAd(nativeAd);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }




    /**
     * One page per category; a page's index is also the position used in download broadcasts and
     * in the fragment tags the row handlers search.
     */
    class OverlayPagerAdapter extends FragmentPagerAdapter {


        // Constructor
        public OverlayPagerAdapter(FragmentManager fm,Context context) {
            super(fm);
        }

        // Returns the fragment to display for a particular page.
        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }


        //get total number of tabs
        @Override
        public int getCount() {
            // Read live, so the count changes whenever categories is replaced or edited.
            return categories.size();
        }

        public Fragment createFragment(int position) {
            Bundle args = new Bundle();
            // The page index, the category name and the category id (as a string) reach the
            // fragment only through these argument keys.
            Fragment fragment=new OverlayListFragment(host);

            args.putInt("pos", position);
            args.putString("json", categories.get(position).getCategory_name());
            args.putString("cid", "" + categories.get(position).getCategory_id());
            fragment.setArguments(args);
            return fragment;
        }

        public View createTabView(int position){
            View view = LayoutInflater.from(host).inflate(R.layout.single_cat_tab, null);
            TextView textView = (TextView) view
                    .findViewById(R.id.nameTextView);
            textView.setText(categories.get(position).getCategory_name());
            return view;
        }

        /**
         * setupWithViewPager uses this title for tab text; setupTabs then replaces each tab with a
         * custom view showing the same name.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getCategory_name();
        }
    }

    /**
     * Copies the list into a new categories list, so later edits leave the response object alone.
     * Returns false and leaves categories untouched for a null body; a body without a list
     * clears categories, so nothing is saved.
     */
    private boolean storeCategories(OverlayCateDataWithStatus mainNode) {
        if (mainNode != null) {
            LogUtil.logDebug("RRR","MainNode != null");
            LogUtil.logDebug("RRR","MainNode Json = "+new Gson().toJson(mainNode));
            ArrayList<OverlayCategoryDataModel> downloadedCategories=mainNode.getCategoryList();
            if(downloadedCategories==null){
                categories=null;
                return false;
            }
            // The loop only logs each category; the copy into categories happens after it.
            for (int i = 0; i < downloadedCategories.size(); i++) {
                OverlayCategoryDataModel model = downloadedCategories.get(i);
                LogUtil.logDebug("RRR", "idx(" + i + ") = " + model.getCategory_id() + "," + model.getCategory_name() + "," + model.getDescription() + "," + model.getIsdelete());
            }
            categories=new ArrayList<OverlayCategoryDataModel>();
            categories.addAll(downloadedCategories);
            return true;
        } else {
            LogUtil.logDebug("RRR","MainNode == null");
            return false;
        }
    }

    /**
     * Used when no fetch is made but a cached list file exists.
     */
    public void showOfflineCategories(OverlayCache overlayCache){
        LogUtil.logDebug("CCC","setOfflineGui() called");
        String result = overlayCache.readCategoryFile(host);
        LogUtil.logDebug("JSON","local_json = "+result);
        loadingView.setVisibility(View.GONE);

        // A null or empty file hides the spinner but builds no tabs and leaves the pager's
        // visibility as it was.
        if (result != null && !result.equals("")) {
            categories=new ArrayList<OverlayCategoryDataModel>();
            categories.clear();
            // A parse result with no entries leaves categories empty, and setupTabs is skipped.
            categories.addAll(overlayCache.parseCategories(result));
            if (categories.size()>0)
                setupTabs();
        }
    }

    /**
     * Writes the fetched categories to the cache off the UI thread, then builds the tabs on the UI
     * thread from the same list.
     */
    class CacheSaveTask extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... voids) {
            OverlayCache overlayCache=new OverlayCache();
            overlayCache.saveCategories(host,categories);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner shows again for the length of the save, after onResponse has hidden it.
            loadingView.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadingView.setVisibility(View.GONE);
            if (categories.size()>0)
                setupTabs();
        }
    }
}
