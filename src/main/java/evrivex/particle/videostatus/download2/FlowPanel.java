/*
 * Shows a grid of downloadable particle-flow items inside the activity's editor source layout,
 * fills it from the network or from a cached metadata file, downloads selected items in the
 * background and sends the chosen item to Unity. The expected call order is: the constructor
 * registers a local broadcast receiver, createView inflates the views and wires listeners, and
 * openPanel builds the shared static data service and triggers loading. Loaded items live in
 * flowItems; checkDownloadedFiles fills in each item's local path and readiness, and the download
 * broadcast handlers match on that path to update both the item flags and the visible grid cell. A
 * native ad is bound into the panel at most once per instance, guarded by adBound.
 */
package evrivex.particle.videostatus.download2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import download.broadcast.BroadcastActions;
import evrivex.particle.network.AccessoriDataService;
import evrivex.particle.network.NetworkUtils;
import evrivex.particle.network.RetrofitClient;
import evrivex.particle.network.partFlow.FlowBeans;
import evrivex.particle.network.partFlow.FlowWithStatus;
import evrivex.particle.network.requestRoot.BaseRequestPera;
import evrivex.particle.videostatus.AccessoriMessage;
import evrivex.particle.videostatus.GridSpacingDecoration;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.ads.AdManager;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.download.StoragePaths;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.NativeAdHolder;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.ui.view.DonutProgress;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Acts as the FlowAdapter's click listener, so every grid tap arrives in onItemClick.
 */
public class FlowPanel implements FlowAdapter.OnItemClickListener {
    UnityPlayerChild activity;
    RelativeLayout rootLayout, parentLayout;
    RecyclerView flowList;
    TextView loadingText;
    TextView noInternetText;
    ArrayList<FlowBeans> flowItems;
    FlowAdapter adapter;
    GridLayoutManager layoutManager;
    LocalBroadcastManager broadcastManager;
    private BroadcastReceiver receiver;
    ImageView closeButton;
    ImageView slidArrow;
    /**
     * While true, completion broadcasts are ignored, so items finishing then are not flagged ready
     * or updated in the grid; started, progress and cancel or failure broadcasts are still
     * handled.
     */
    public boolean isPaused = false;
    /**
     * Static, so one Retrofit service built in openPanel is shared by all instances and is only
     * built the first time it is null.
     */
    static AccessoriDataService dataService;
    NativeAdView nativeAdView;
    /**
     * Set once an ad is bound; both tryBindAd and the ads-loaded listener check it so at most one
     * ad is bound per panel instance.
     */
    boolean adBound = false;
    NetConstants netConstants;

    /**
     * The receiver is registered here, before createView, so broadcasts arriving before the views
     * exist still reach handlers that use flowItems and layoutManager.
     */
    public FlowPanel(UnityPlayerChild activity) {
        this.activity = activity;
        this.parentLayout = this.activity.getEditorSourceLayout();
        registerReceiver();
    }

    /**
     * Skips reloading when the adapter already holds items; otherwise offline mode or no
     * connectivity reads the cached metadata, and a connection fetches the list through
     * dataService, which openPanel must have created first.
     */
    private void loadFlowList() {
        if (adapter != null && adapter.getItemCount() > 0) {
            LogUtil.logDebug("RRR", "Flow Data List Already loaded");
            loadingText.setVisibility(View.GONE);
            return;
        }

        if (AppState.offlineMode) {
            loadOfflineFlows();
        } else {
            if (NetworkUtils.checkConnectivity2(activity, true)) {
                LogUtil.logDebug("RRR", "Load Online Flow Data List");
                Call<FlowWithStatus> call;
                // With NetConstants.enabled false the request carries no parameters; otherwise it
                // sends the client id and secret from netConstants.
                if (!NetConstants.enabled) {
                    call = dataService.getFlowData();
                } else {
                    call = dataService.getFlowData(new BaseRequestPera(netConstants.getClientId(), netConstants.getSecret()));
                }
                call.enqueue(new Callback<FlowWithStatus>() {
                    @Override
                    public void onResponse(Call<FlowWithStatus> call, Response<FlowWithStatus> response) {
                        LogUtil.logDebug("RRR", "response = " + response.raw().toString());
                        // A successful response goes to onFlowsLoaded, which caches it and builds
                        // the grid; any other status shows the retry text and hides the list and
                        // loading text.
                        if (response.isSuccessful()) {
                            onFlowsLoaded(response.body());
                        } else {
                            Toast.makeText(activity, "Flow list request failed.", Toast.LENGTH_SHORT).show();
                            noInternetText.setVisibility(View.VISIBLE);
                            flowList.setVisibility(View.GONE);
                            loadingText.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<FlowWithStatus> call, Throwable t) {
                        Toast.makeText(activity, "Flow list request UnKnown error.", Toast.LENGTH_SHORT).show();
                        noInternetText.setVisibility(View.VISIBLE);
                        flowList.setVisibility(View.GONE);
                        loadingText.setVisibility(View.GONE);
                    }
                });
            } else {
                loadOfflineFlows();
            }
        }
    }


    /**
     * Tapping noInternetText restores the loading state and calls loadFlowList again, which
     * retries the network or the cache.
     */
    private void setupClickListeners() {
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
                flowList.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.VISIBLE);
                loadFlowList();
            }
        });
    }

    /**
     * Takes the next ad from the activity's AdManager only if none is bound yet; if the manager
     * has no ad ready, nothing is bound here and the listener added in createView can bind one
     * later.
     */
    private void tryBindAd() {
        if (!adBound) {
            AdManager adManager = activity.getAdManager();
            if (adManager != null) {
                NativeAdHolder ad = adManager.nextAd();
                if (ad != null) {
                    bindAd(ad.getNativeAd());
                    adBound = true;
                }
            }
        }
    }


    /**
     * Must be paired with the registration done in the constructor, otherwise the receiver stays
     * attached to the LocalBroadcastManager.
     */
    public void unregisterReceiver() {
        broadcastManager.unregisterReceiver(receiver);
    }


    /**
     * Hiding is posted to the UI thread so the method can be called from any thread, while the
     * Unity message is sent straight away from the calling thread.
     */
    public void closePanel() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rootLayout.setVisibility(View.INVISIBLE);
            }
        });
        UnityPlayer.UnitySendMessage("commuBridge", "closeAndyOpenMorePanels", "");
    }

    /**
     * Reads the current NetConstants and builds the shared dataService from
     * netConstants.getAdKey() if it is not set yet; rootLayout must exist, so createView has to
     * run first.
     */
    public void openPanel() {
        netConstants = MyApplication.getNetConstants();
        if (dataService == null) {
            Retrofit retrofit = RetrofitClient.provideRetrofit(netConstants.getAdKey());
            dataService = retrofit.create(AccessoriDataService.class);
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.logDebug("OPOP", "onOpenPanelCall() called");
                // Posting to rootLayout defers the work to a later pass of the UI message queue,
                // after the view has been attached by createView.
                rootLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT
                        );
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                        rootLayout.setLayoutParams(layoutParams);
                        rootLayout.setVisibility(View.VISIBLE);

                        // Resets the panel to its loading state before loadFlowList, which either
                        // hides loading at once because data exists or swaps in the list or the
                        // retry text later.
                        noInternetText.setVisibility(View.GONE);
                        flowList.setVisibility(View.VISIBLE);
                        loadingText.setVisibility(View.VISIBLE);
                        loadFlowList();
                        tryBindAd();
                    }
                });

            }
        });
    }

    /**
     * Reads the metadata JSON cached by onFlowsLoaded; a missing file, null JSON, or an empty or
     * null parsed list all end in the retry view.
     */
    void loadOfflineFlows() {
        File metafile = new File(FlowMetaCache.getMetaFilePath(activity));
        FlowMetaCache metaCache = new FlowMetaCache();
        String metaJson = metaCache.readMetaJson(activity, metafile);
        if (metaJson != null) {
            flowItems = metaCache.parseFlows(metaJson);
            if (flowItems != null && flowItems.size() != 0) {
                LogUtil.logDebug("RRR", "Load Local Flow Data List");
                // Readiness is recomputed against files on disk because the cached list may be
                // older than the downloaded files.
                checkDownloadedFiles();
                showFlowList();
            } else {
                LogUtil.logDebug("RRR", "No Net No Offline Flow Data Available");
                noInternetText.setVisibility(View.VISIBLE);
                flowList.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
            }
        } else {
            noInternetText.setVisibility(View.VISIBLE);
            flowList.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
        }
    }

    /**
     * The list is reversed only when the adapter is first created, so later calls keep the
     * adapter's existing order; a 3-column vertical grid is then attached and this panel is set as
     * the click listener.
     */
    public void showFlowList() {
        noInternetText.setVisibility(View.GONE);
        flowList.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.GONE);
        if (adapter == null) {
            // Reversing happens in place on flowItems, so the indexes used by the broadcast
            // handlers match the adapter's positions.
            Collections.reverse(flowItems);
            adapter = new FlowAdapter(activity, flowItems);
        }

        layoutManager = new GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false);
        flowList.setLayoutManager(layoutManager);
        flowList.addItemDecoration(new GridSpacingDecoration(50));
        flowList.setItemAnimator(new DefaultItemAnimator());
        flowList.setAdapter(adapter);
        adapter.setListener(this);
    }

    /**
     * Listens for download lifecycle actions on the app-local broadcast bus; only intents whose
     * EXTRA_RECEIVER is RECEIVER_ALL or this class's name are handled, and startDownload passes
     * this class's name to its task.
     */
    public void registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_STARTED);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_QUEUED);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_PROGRESS);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_CANCELLED);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_FAILED);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.logDebug("BBB", "Received data : ");
                String action = intent.getAction();
                String receiverSpecificKey = intent.getStringExtra(BroadcastActions.EXTRA_RECEIVER);
                // Filters out broadcasts that target other receivers, so downloads started
                // elsewhere in the app do not change this grid.
                if (receiverSpecificKey.equals(BroadcastActions.RECEIVER_ALL)  || receiverSpecificKey.equals(FlowPanel.class.getName())) {
                    if (action.equals(BroadcastActions.ACTION_DOWNLOAD_STARTED)) {
                        String taskFilePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        onDownloadStarted(taskFilePath);
                    } else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_PROGRESS)) {
                        // Progress defaults to -1 when missing; updateDownloadProgress only raises
                        // the ring, so -1 never changes it.
                        Integer prgress = intent.getIntExtra(BroadcastActions.EXTRA_PROGRESS, -1);
                        String taskFilePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        updateDownloadProgress(taskFilePath, prgress);
                    } else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_COMPLETE) && !isPaused) {
                        String taskFilePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        onDownloadComplete(taskFilePath);
                    } else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_CANCELLED) || action.equals(BroadcastActions.ACTION_DOWNLOAD_FAILED)) {
                        String taskFilePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        onDownloadCancelled(taskFilePath);
                    }
                }
            }
        };

        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    /**
     * Inflates the panel layout into the editor source layout, looks up its child views and starts
     * with an empty flowItems list so the broadcast handlers have a list to loop over.
     */
    public void createView() {
        rootLayout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.layout_particle_flow_root, null);
        parentLayout.addView(rootLayout);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.setLayoutParams(layoutParams);

        this.flowList = rootLayout.findViewById(R.id.rv_flow);
        this.closeButton = rootLayout.findViewById(R.id.iv_close_more_flow);
        this.loadingText = rootLayout.findViewById(R.id.tv_loading_flow);
        this.noInternetText = rootLayout.findViewById(R.id.tv_no_internet);
        this.slidArrow = rootLayout.findViewById(R.id.iv_slid_dri_arrow);
        this.nativeAdView = rootLayout.findViewById(R.id.my_native_ads);
        setupClickListeners();
        flowItems = new ArrayList<>();
        final AdManager adManager = this.activity.getAdManager();
        if (adManager != null) {
            // If ads arrive after the panel is open, the first available ad is bound; while the
            // panel is not VISIBLE nothing is bound and openPanel's tryBindAd picks one up later.
            adManager.addListener(new AdManager.OnAdsLoadedListener() {
                @Override
                public void onAdsLoaded() {
                    if (rootLayout.getVisibility() == View.VISIBLE) {
                        NativeAdHolder ad = adManager.nextAd();
                        if (ad != null) {
                            if (!adBound) {
                                bindAd(ad.getNativeAd());
                                adBound = true;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Replaces flowItems with the server list, saves it through FlowMetaCache so loadOfflineFlows
     * can use it later, then marks readiness and shows the grid; a null body only logs.
     */
    void onFlowsLoaded(FlowWithStatus flowWithStatus) {
        if (flowWithStatus != null) {
            LogUtil.logDebug("RRR", "MainNode != null");
            flowItems = flowWithStatus.getFlow_item_list();
            FlowMetaCache metaCache = new FlowMetaCache();
            metaCache.saveFlows(activity, flowItems, true);
            checkDownloadedFiles();
            showFlowList();
        } else {
            LogUtil.logDebug("RRR", "MainNode == null");
        }
    }

    /**
     * Sets each item's local path to the flow folder plus the file name after the last separator
     * of flow_file_main, for example "a/b/x.bin" becomes "<flowFolder>/x.bin".
     */
    public void checkDownloadedFiles() {
        String destPath = StoragePaths.getFlowFolderPath();
        for (int a = 0; a < flowItems.size(); a++) {
            FlowBeans item = flowItems.get(a);
            String mainUrl = flowItems.get(a).getFlow_file_main();
            String filename = mainUrl.substring(mainUrl.lastIndexOf(File.separator) + 1);
            File flow = new File(destPath + File.separator + filename);
            item.setFlowFilePath(flow.getAbsolutePath());
            // An item is ready only if its file exists and its byte length equals flow_file_size;
            // a partial file of 900 bytes against a size of 1000 stays not ready, and a
            // non-numeric size makes Long.parseLong throw.
            if (flow.exists() && flow.length() == Long.parseLong(item.getFlow_file_size())) {
                item.setReadyToUse(true);
            } else {
                item.setReadyToUse(false);
            }
            flowItems.set(a, item);
        }
    }

    /**
     * Finds the item by local path, marks it downloading and not ready, then switches its visible
     * cell to the progress and cancel controls.
     */
    private void onDownloadStarted(String taskFilePath) {
        int notifId = -1;
        for (int a = 0; a < flowItems.size(); a++) {
            LogUtil.logDebug("DODO", "taskFilePath = " + taskFilePath);
            LogUtil.logDebug("DODO", "item(" + a + ") = " + flowItems.get(a).getFlowFilePath());
            if (flowItems.get(a).getFlowFilePath().equals(taskFilePath)) {
                flowItems.get(a).setDownloading(true);
                flowItems.get(a).setReadyToUse(false);
                notifId = a;
                break;
            }
        }

        if (notifId != -1) {
            // RecyclerView children are only the attached rows, so the index is the item position
            // minus the first visible position: item 7 with first visible 3 is child 4, and rows
            // off screen give null and are skipped.
            int diffIndex = notifId - layoutManager.findFirstVisibleItemPosition();
            View child2 = flowList.getChildAt(diffIndex);
            if (child2 != null) {
                View download = child2.findViewById(R.id.iv_row_download);
                download.setVisibility(View.GONE);
                DonutProgress dProgress = child2.findViewById(R.id.dp_flow_progress);
                dProgress.setVisibility(View.VISIBLE);
                View cancle = child2.findViewById(R.id.iv_row_cancle);
                cancle.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends Unity a message of the form "<localPath>?<flow_idf>", for example "/flows/x.bin?12",
     * then asks the activity to close this panel on the UI thread.
     */
    private void playSelectedFlow(FlowBeans flowBeans) {
        String message = flowBeans.getFlowFilePath() + "?" + flowBeans.getFlow_idf();
        LogUtil.logDebug("RRR", "message = " + message);
        UnityPlayer.UnitySendMessage("commuBridge", "SelectParticleFlow", message);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.closePanel(AccessoriMessage.ClosingPanel.ParticleFlowPanel.toString());
            }
        });
    }

    /**
     * Clears downloading and ready flags and deletes the partial file so checkDownloadedFiles will
     * not see a leftover file; the visible cell goes back to showing the download icon.
     */
    private void onDownloadCancelled(String taskFilePath) {
        int notifId = -1;
        for (int a = 0; a < flowItems.size(); a++) {
            if (flowItems.get(a).getFlowFilePath().equals(taskFilePath)) {
                flowItems.get(a).setDownloading(false);
                flowItems.get(a).setReadyToUse(false);
                notifId = a;
                File flowFile = new File(taskFilePath);
                if (flowFile.exists())
                    flowFile.delete();
                break;
            }
        }

        if (notifId != -1) {
            int diffIndex = notifId - layoutManager.findFirstVisibleItemPosition();
            View child2 = flowList.getChildAt(diffIndex);
            if (child2 != null) {
                View download = child2.findViewById(R.id.iv_row_download);
                download.setVisibility(View.VISIBLE);
                View fProgress = child2.findViewById(R.id.dp_flow_progress);
                fProgress.setVisibility(View.GONE);
                View cancle = child2.findViewById(R.id.iv_row_cancle);
                cancle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks are ordered: items whose app_version_name parses above 1.9, such as "2.0", open the
     * support dialog; ready items play; a download already running anywhere shows the wait
     * message; otherwise a connection starts a new download.
     */
    @Override
    public void onItemClick(FlowBeans flowBeans, int position) {
        if (Float.parseFloat("1.9") < Float.parseFloat(flowBeans.getApp_version_name())) {
            activity.showSupportDialog();
        } else if (flowBeans.isReadyToUse()) {
            playSelectedFlow(flowBeans);
        } else if (MyApplication.downloadInProgress) {
            Toast.makeText(activity, MyApplication.downloadWaitMessage, Toast.LENGTH_LONG).show();
        } else if (NetworkUtils.checkConnectivity2(activity, true)) {
            // The progress ring is seeded before the task starts so the cell reacts to the tap at
            // once, before the first progress broadcast arrives.
            showDownloadStart(position);
            startDownload(flowBeans);
        }
    }

    /**
     * Seeds the ring with a value from 5 to 10; since updateDownloadProgress only raises the
     * value, early reports below the seed leave it unchanged.
     */
    private void showDownloadStart(int position) {
        Random random = new Random();
        int randomProgress = random.nextInt(6) + 5;    // in the range [5, 10]
        LogUtil.logDebug("IIIPPP", "RandomPrg = " + randomProgress);
        int diffIndex = position - layoutManager.findFirstVisibleItemPosition();
        View child = flowList.getChildAt(diffIndex);
        if (child != null) {
            View download = child.findViewById(R.id.iv_row_download);
            download.setVisibility(View.GONE);
            DonutProgress progress = child.findViewById(R.id.dp_flow_progress);
            progress.setVisibility(View.VISIBLE);
            progress.setProgress(randomProgress);
            View cancle = child.findViewById(R.id.iv_row_cancle);
            cancle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With NetConstants.enabled false the URL is netConstants.getAdKey() plus a fixed path and the
     * file name; otherwise the key is joined directly to flow_file_main.
     */
    private void startDownload(FlowBeans flowBeans) {
        LogUtil.logDebug("DODO", "downloadFlowOn() called");
        String dwn_url;
        if (!NetConstants.enabled)
            dwn_url = netConstants.getAdKey() + "JingleBit/ronly/master/particleflow/" + flowBeans.getFlow_file_main();
        else

            dwn_url = netConstants.getAdKey() + flowBeans.getFlow_file_main();
        LogUtil.logDebug("DODO", "DownloadUrl = " + dwn_url);
        LogUtil.logDebug("DODO", "CLC SelectedFlow.getFlowFilePath() = " + flowBeans.getFlowFilePath());
        // The task gets the item's local path, which the broadcast handlers match on, the expected
        // size, and this class's name, which the receiver filter accepts.
        OverlayDownloadTask downloadTask = new OverlayDownloadTask(activity, flowBeans.getFlowFilePath(), Long.parseLong(flowBeans.getFlow_file_size()), FlowPanel.class.getName());
        downloadTask.execute(dwn_url);
    }

    /**
     * Looks up the item by path without changing its flags and updates only the visible cell; a
     * report of 40 after the ring shows 45 is ignored, 60 raises it to 60.
     */
    private void updateDownloadProgress(String taskFilePath, int prgress) {
        int notifId = -1;
        for (int a = 0; a < flowItems.size(); a++) {
            if (flowItems.get(a).getFlowFilePath().equals(taskFilePath)) {
                notifId = a;
                break;
            }
        }

        if (notifId != -1) {
            int diffIndex = notifId - layoutManager.findFirstVisibleItemPosition();
            View child = flowList.getChildAt(diffIndex);
            if (child != null) {
                View download = child.findViewById(R.id.iv_row_download);
                download.setVisibility(View.GONE);
                DonutProgress progress = child.findViewById(R.id.dp_flow_progress);
                progress.setVisibility(View.VISIBLE);
                if (prgress > progress.getProgress())
                    progress.setProgress(prgress);
                View cancle = child.findViewById(R.id.iv_row_cancle);
                cancle.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Marks the item ready and not downloading and hides all three row controls; the receiver
     * skips this while isPaused is true.
     */
    private void onDownloadComplete(String filePath) {
        int notifId = -1;
        for (int a = 0; a < flowItems.size(); a++) {
            if (flowItems.get(a).getFlowFilePath().equals(filePath)) {
                notifId = a;
                flowItems.get(a).setDownloading(false);
                flowItems.get(a).setReadyToUse(true);
                break;
            }
        }
        if (notifId != -1) {
            int diffIndex = notifId - layoutManager.findFirstVisibleItemPosition();
            View child2 = flowList.getChildAt(diffIndex);
            if (child2 != null) {
                View download = child2.findViewById(R.id.iv_row_download);
                download.setVisibility(View.GONE);
                View fProgress = child2.findViewById(R.id.dp_flow_progress);
                fProgress.setVisibility(View.GONE);
                View cancle = child2.findViewById(R.id.iv_row_cancle);
                cancle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Registers each asset view with the NativeAdView, fills the ones the ad provides and makes
     * absent ones INVISIBLE so the layout keeps its space; any exception during binding is printed
     * and the ad stays unattached.
     */
    public void bindAd(NativeAd nativeAd) {
        if (nativeAd != null) {
            try {
                nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
                nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
                nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
                nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
                nativeAdView.setStoreView(nativeAdView.findViewById(R.id.ad_store));
                nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));

                // Set the text view that displays the headline.
                TextView headlineView = (TextView) nativeAdView.getHeadlineView();
                headlineView.setText(nativeAd.getHeadline());

                // Body, call to action, store, rating and icon are optional in a native ad, so
                // each is checked for null before its view is filled.
                if (nativeAd.getBody() == null) {
                    nativeAdView.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    nativeAdView.getBodyView().setVisibility(View.VISIBLE);
                    TextView bodyView = (TextView) nativeAdView.getBodyView();
                    bodyView.setText(nativeAd.getBody());
                }

                if (nativeAd.getCallToAction() == null) {
                    nativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    nativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
                    Button callToActionView = (Button) nativeAdView.getCallToActionView();
                    callToActionView.setText(nativeAd.getCallToAction());
                }

                if (nativeAd.getStore() == null) {
                    nativeAdView.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    nativeAdView.getStoreView().setVisibility(View.VISIBLE);
                    TextView storeView = (TextView) nativeAdView.getStoreView();
                    storeView.setText(nativeAd.getStore());
                }

                if (nativeAd.getStarRating() == null) {
                    nativeAdView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    ((RatingBar) nativeAdView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                    nativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
                }

                if (nativeAd.getIcon() != null) {
                    nativeAdView.getIconView().setVisibility(View.VISIBLE);
                    ((ImageView) nativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                } else {
                    nativeAdView.getIconView().setVisibility(View.INVISIBLE);
                }

                // Assign native ad object to the native view.
                nativeAdView.setNativeAd(nativeAd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
