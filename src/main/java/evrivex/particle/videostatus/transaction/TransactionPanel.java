/*
 * Shows a three-column grid of downloadable video transitions over a Unity-hosted activity, and
 * passes a chosen, downloaded item to the Unity scene. openPanel creates the shared Retrofit
 * service and, in a step posted to the panel view, loads the list. The list comes either from the
 * server, after which it is cached to disk, or from that disk cache. Before display,
 * refreshDownloadState maps each item to a local file and marks whether that file is complete. A
 * tap sends the item to Unity, shows a support dialog or starts a download, whose broadcasts
 * return through a local receiver that updates the item and its visible row. inflateView must run
 * before openPanel, because it sets every view field.
 */
package evrivex.particle.videostatus.transaction;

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

import com.google.android.gms.ads.nativead.NativeAdView;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import downloads.broadcast.BroadcastActions;
import evrivex.particle.network.AccessoriDataService;
import evrivex.particle.network.NetworkUtils;
import evrivex.particle.network.RetrofitClient;
import evrivex.particle.network.requestRoot.BaseRequestPera;
import evrivex.particle.network.transaction.TransactionBeans;
import evrivex.particle.network.transaction.TransactionWithStatus;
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

/**
 * The instance is both the adapter's click listener and the owner of the transactions list, which
 * the adapter shows and every download handler edits in place.
 */
public class TransactionPanel implements TransactionAdapter.OnTransactionClickListener {

    /**
     * Host activity, used for views, UI-thread posting, the ad manager, dialogs and closing the
     * panel.
     */
    UnityPlayerChild activity;
    /**
     * container is taken from the activity in the constructor; rootView is inflated into it by
     * inflateView.
     */
    RelativeLayout rootView,container;
    RecyclerView transactionList;
    /**
     * Item model; replaced on each load and reversed once by showList, so positions in it match
     * adapter positions.
     */
    ArrayList<TransactionBeans> transactions;
    ImageView closeButton, slideArrow;

    LocalBroadcastManager broadcastManager;
    /**
     * Kept so unregisterReceiver can remove the same instance that registerReceiver added.
     */
    private BroadcastReceiver receiver;

    TextView loadingText, noInternetText;
    TransactionAdapter adapter;

    /**
     * Refreshed from MyApplication on every openPanel; supplies the base URL and the client id and
     * secret.
     */
    NetConstants apiConfig = null;
    /**
     * Static, so it is built once, in the first openPanel, and then shared by every panel
     * instance; loadTransactions needs openPanel to have run first.
     */
    static AccessoriDataService apiService;


    /**
     * The receiver is registered here, before any views exist, so inflateView has to run before a
     * download broadcast arrives.
     */
    public TransactionPanel(UnityPlayerChild activity) {
        this.activity = activity;
        this.container = activity.getEditorSourceLayout();
        registerReceiver();
    }


    /**
     * Chooses the source of the list: the existing adapter if it already has rows, the server if
     * nothing has been saved yet and the network is up, and the disk cache otherwise.
     */
    private void loadTransactions() {
        // Once the adapter holds rows, reopening the panel only hides the loading text and makes
        // no new request.
        if (adapter != null && adapter.getItemCount() > 0) {
            LogUtil.logDebug("RRR", "Transition Data List Already loaded");
            loadingText.setVisibility(View.GONE);
            return;
        }

        // AppState.transactionsSaved is checked first, so a process that has already saved the
        // list reads it from disk without calling the network.
        if (!AppState.transactionsSaved && NetworkUtils.checkConnectivity2(activity, true)) {
            LogUtil.logDebug("RRR", "Load Online Transition Data List");
            Call<TransactionWithStatus> transitionData;
            // The request form depends on NetConstants.enabled: a plain call when it is off, or a
            // body carrying the client id and secret when it is on.
            if (!NetConstants.enabled) {
                transitionData = apiService.getTransitionData();
            } else {
                BaseRequestPera requestPera = new BaseRequestPera(apiConfig.getClientId(), apiConfig.getSecret());
                transitionData = apiService.getTransitionData(requestPera);
            }
            transitionData.enqueue(new Callback<TransactionWithStatus>() {
                @Override
                public void onFailure(Call<TransactionWithStatus> call, Throwable t) {
                    // TODO: Change here also if change in below
                    Toast.makeText(activity, "Transaction list request UnKnown error.", Toast.LENGTH_SHORT).show();
                    // A network failure shows the tappable no-internet text instead of the grid,
                    // so the user can retry.
                    noInternetText.setVisibility(View.VISIBLE);
                    transactionList.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);
                }

                @Override
                public void onResponse(Call<TransactionWithStatus> call, Response<TransactionWithStatus> response) {
                    LogUtil.logDebug("RRR", "response = " + response.raw().toString());
                    if (response.isSuccessful()) {
                        // Only a 2xx response reaches onTransactionsLoaded; a null body is handled
                        // there.
                        onTransactionsLoaded(response.body());
                    } else {
                        // TODO: Change here also if change in above
                        Toast.makeText(activity, "Transaction list request failed.", Toast.LENGTH_SHORT).show();
                        // An HTTP error status gets the same retry state as a network failure,
                        // with a different toast.
                        noInternetText.setVisibility(View.VISIBLE);
                        transactionList.setVisibility(View.GONE);
                        loadingText.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            loadOfflineTransactions();
        }
    }


    private void setupListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePanel();
            }
        });
        // Retry puts back the loading state first, then runs the full source choice in
        // loadTransactions again.
        noInternetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternetText.setVisibility(View.GONE);
                transactionList.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.VISIBLE);
                loadTransactions();
            }
        });
    }

    /**
     * Set true only after an ad has been bound, so at most one ad is shown in the panel for the
     * life of this object.
     */
    boolean adsLoaded = false;

    /**
     * Takes the next ad from the activity's AdManager, if there is one; with no manager or no ad
     * ready, adsLoaded stays false and a later open or the onAdsLoaded listener tries again.
     */
    private void loadAdIfNeeded() {
        if (!adsLoaded) {
            AdManager adManager = activity.getAdManager();
            if (adManager != null) {
                NativeAdHolder nextAd = adManager.nextAd();
                if (nextAd != null) {
                    bindNativeAd(nextAd.getNativeAd());
                    adsLoaded = true;
                }
            }
        }
    }

    /**
     * Found by inflateView; bindNativeAd fills it in.
     */
    NativeAdView adView;

    public void unregisterReceiver() {
        broadcastManager.unregisterReceiver(receiver);
    }

    public void closePanel() {
        // Only the visibility change is posted to the UI thread; the Unity message is sent right
        // away from the calling thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rootView.setVisibility(View.INVISIBLE);
            }
        });
        // Tells the Unity object "commuBridge" to run closeAndyOpenMorePanels, with an empty
        // argument.
        UnityPlayer.UnitySendMessage("commuBridge", "closeAndyOpenMorePanels", "");
    }

    public void openPanel() {
        apiConfig = MyApplication.getNetConstants();
        // Checked against null so that later opens reuse the service; a later change to the ad key
        // does not rebuild it.
        if (apiService == null) {
            apiService = RetrofitClient.provideRetrofit(apiConfig.getAdKey()).create(AccessoriDataService.class);
        }


        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.logDebug("OPOP", "onOpenPanelCall() called");

                // Posting to rootView runs the layout and load after the view is in the UI queue;
                // loading and ad binding both touch views, so they stay inside this runnable.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Layout params are applied again on each open so the panel fills its
                        // parent and is centred.
                        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        rootView.setLayoutParams(relativeParams);

                        rootView.setVisibility(View.VISIBLE);
                        // Every open starts in the loading state; loadTransactions then moves to
                        // the grid or to the retry text.
                        noInternetText.setVisibility(View.GONE);
                        transactionList.setVisibility(View.VISIBLE);
                        loadingText.setVisibility(View.VISIBLE);
                        loadTransactions();
                        loadAdIfNeeded();
                    }
                });
            }
        });
    }


    /**
     * Used once the list was saved in this process, or when unconnected. It shows the list cached
     * by onTransactionsLoaded, and shows the retry text when there is no cache or the cache is
     * empty.
     */
    void loadOfflineTransactions() {
        File metaInfoPath = new File(TransactionCache.getMetaInfoPath(activity));
        TransactionCache mCache = new TransactionCache();
        String json = mCache.readMetaInfo(activity, metaInfoPath);
        if (json != null) {
            transactions = mCache.parseTransactions(json);
            // A cache that parses to null or to an empty list gets the same retry state as a
            // missing cache.
            if (transactions != null && transactions.size() != 0) {
                LogUtil.logDebug("RRR", "Load Local Pkg Data List");
                refreshDownloadState();
                showList();
            } else {
                LogUtil.logDebug("RRR", "No Net No Offline Pkg Data Available");
                noInternetText.setVisibility(View.VISIBLE);
                transactionList.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
            }
        } else {
            noInternetText.setVisibility(View.VISIBLE);
            transactionList.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
        }
    }


    GridLayoutManager layoutManager;

    /**
     * Sets the list to visible and attaches the grid; it needs transactions to be non-null and
     * filled.
     */
    public void showList() {
        noInternetText.setVisibility(View.GONE);
        transactionList.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.GONE);

        // The adapter and the reversal happen once only, so the newest-last server order is
        // flipped to newest-first a single time; a second reverse would restore the old order
        // under the same adapter.
        if (adapter == null) {
            Collections.reverse(transactions);
            adapter = new TransactionAdapter(activity, transactions);
        }
        // The layout manager is kept in a field because the download handlers use it to turn
        // adapter positions into child indexes.
        layoutManager = new GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false);
        transactionList.setLayoutManager(layoutManager);
        transactionList.addItemDecoration(new GridSpacingDecoration((int) 50));
        transactionList.setItemAnimator(new DefaultItemAnimator());
        transactionList.setAdapter(adapter);
        // Listener set after setAdapter, so taps on the bound adapter reach onTransactionClick.
        adapter.setClickListener(this);

    }


    public void registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(activity);

        IntentFilter intentFilter = new IntentFilter();
        // All six actions are registered, but onReceive acts only on started, progress, complete
        // and cancelled.
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_STARTED);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_ERROR);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_PROGRESS);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_CANCELLED);
        intentFilter.addAction(BroadcastActions.ACTION_REFRESH);


        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.logDebug("BBB", "Received data : ");
                String action = intent.getAction();
                String broadCastTarget = intent.getStringExtra(BroadcastActions.EXTRA_TARGET);
                // Accepts broadcasts addressed either to the panel target constant or to this
                // class name; startDownload passes the class name as the target, so its own tasks
                // match.
                if (broadCastTarget.equals(BroadcastActions.TARGET_TRANSACTION_PANEL) || broadCastTarget.equals(TransactionPanel.class.getName())) {
                    if (action.equals(BroadcastActions.ACTION_DOWNLOAD_STARTED)) {
                        String taskFilePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        onDownloadStarted(taskFilePath);
                    } else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_PROGRESS)) {
                        // A missing progress extra arrives as -1, which updateDownloadProgress
                        // then ignores, because it only raises the value.
                        Integer progress = intent.getIntExtra(BroadcastActions.EXTRA_PROGRESS, -1);
                        String taskFilePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        updateDownloadProgress(taskFilePath, progress);
                    } else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_COMPLETE) && !paused) {
                        String taskFilePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        onDownloadComplete(taskFilePath);
                    } else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_CANCELLED)) {
                        String taskFilePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        onDownloadCancelled(taskFilePath);
                    }
                }
            }
        };

        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    public void inflateView() {
        // Inflated with a null parent and then added to container, so its layout params are set
        // explicitly just below.
        rootView = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.layout_transaction_root, null);
        container.addView(rootView);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.setLayoutParams(relativeParams);


        transactionList = (RecyclerView) rootView.findViewById(R.id.rv_transaction);
        closeButton = (ImageView) rootView.findViewById(R.id.iv_close_more_transaction);
        loadingText = (TextView) rootView.findViewById(R.id.tv_loading_transaction);
        noInternetText = (TextView) rootView.findViewById(R.id.tv_no_internet);
        slideArrow = (ImageView) rootView.findViewById(R.id.iv_slid_dri_arrow);


        adView = (NativeAdView) rootView.findViewById(R.id.my_native_ads);

        setupListeners();
        // Starts with an empty list, so receiver handlers that run before a load just find no
        // match.
        transactions = new ArrayList<>();


        AdManager adManager = activity.getAdManager();
        if (adManager != null) {
            // Covers ads that arrive after the panel is open: an ad is bound only while the panel
            // is visible and only if none has been bound yet.
            adManager.addListener(new AdManager.OnAdsLoadedListener() {
                @Override
                public void onAdsLoaded() {
                    if (rootView.getVisibility() == View.VISIBLE) {
                        NativeAdHolder nextAd = adManager.nextAd();
                        if (nextAd != null && !adsLoaded) {
                            bindNativeAd(nextAd.getNativeAd());
                            adsLoaded = true;
                        }
                    }
                }
            });
        }

    }

    /**
     * A non-null body replaces the list, writes it to the disk cache for later offline use, then
     * maps local files before drawing the grid.
     */
    void onTransactionsLoaded(TransactionWithStatus mainNode) {
        if (mainNode != null) {
            LogUtil.logDebug("RRR", "MainNode != null");
            transactions = mainNode.getTransition_item_list();
            TransactionCache mCache = new TransactionCache();
            mCache.saveTransactions(activity, transactions, true);


            refreshDownloadState();
            showList();
        } else {
            LogUtil.logDebug("RRR", "MainNode == null");
            noInternetText.setVisibility(View.VISIBLE);
            transactionList.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
        }
    }


    /**
     * For each item, builds its local path in the download directory from the last path segment of
     * transaction_file_main, and takes the style as the text before the first underscore. For
     * example, "x/fade_01.mp4" gives the file fade_01.mp4 and the style "fade". Every file name
     * must contain an underscore, or the substring call throws.
     */
    public void refreshDownloadState() {
        String currentDownloadDir = StoragePaths.getDownloadDir();
        for (int i = 0; i < transactions.size(); i++) {
            TransactionBeans info = transactions.get(i);
            String rawPath = transactions.get(i).getTransaction_file_main();
            String tmp = rawPath.substring(rawPath.lastIndexOf(File.separator) + 1);
            File localFile = new File(currentDownloadDir + File.separator + tmp);
            info.setTransactionFilePath(localFile.getAbsolutePath());
            String cate_name = tmp.substring(0, tmp.indexOf("_"));
            LogUtil.logDebug("TSTS", "TransStyleName = " + cate_name);
            info.setTransaction_style(cate_name);

            // An item counts as available offline only when the local file exists and its byte
            // length equals the declared size; a partial or stale file gives false.
            if (localFile.exists() && localFile.length() == Long.parseLong(info.getTransaction_file_size())) {
                info.setAvailOffline(true);
            } else {
                info.setAvailOffline(false);
            }
            transactions.set(i, info);
        }
    }


    /**
     * Finds the first item whose local path equals the task path, marks it downloading and not
     * offline, then updates its row if that row is on screen.
     */
    private void onDownloadStarted(String taskFilePath) {
        int index = -1;
        for (int i = 0; i < transactions.size(); i++) {
            LogUtil.logDebug("DODO", "taskFilePath = " + taskFilePath);
            LogUtil.logDebug("DODO", "item(" + i + ") = " + transactions.get(i).getTransactionFilePath());
            if (transactions.get(i).getTransactionFilePath().equals(taskFilePath)) {
                index = i;
                transactions.get(index).setDownloading(true);
                transactions.get(index).setAvailOffline(false);
                break;
            }
        }

        if (index != -1) {
            // getChildAt counts only attached rows, so the adapter index is shifted by the first
            // visible position. For example, index 7 with first visible 6 gives child 1; a row off
            // screen gives null, and only the model is changed.
            View view = transactionList.getChildAt(index - layoutManager.findFirstVisibleItemPosition());
            if (view != null) {
                view.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
                DonutProgress donutProgress = (DonutProgress) view.findViewById(R.id.dp_trans_progress);
                donutProgress.setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * Packs three fields for Unity, separated by "?": the local file path, the file name without
     * directory or extension, and a checked style.
     */
    private void selectTransaction(TransactionBeans SelectedTrans) {

        String localFileUri = SelectedTrans.getTransactionFilePath();
        String transactionFileName = SelectedTrans.getTransaction_file_main();
        // The extension is cut off before the directory, so "a/fade_01.mp4" becomes "a/fade_01"
        // and then "fade_01".
        transactionFileName = transactionFileName.substring(0, transactionFileName.lastIndexOf("."));
        transactionFileName = transactionFileName.substring(transactionFileName.lastIndexOf("/") + 1);


        // Styles other than fade, dissolve and cutoff, and a null or empty style, all become
        // "dissolve".
        String transition_style = "dissolve";
        if (SelectedTrans.getTransaction_style() != null && !SelectedTrans.getTransaction_style().equals("")) {
            transition_style = SelectedTrans.getTransaction_style();
            if (!transition_style.equals("fade")
                    && !transition_style.equals("dissolve")
                    && !transition_style.equals("cutoff")) {

                transition_style = "dissolve"; //Fall back to the default style for unknown values
            }
        }

        String sendToUnity = localFileUri + "?" +
                transactionFileName + "?" + transition_style;

        LogUtil.logDebug("RRR", "message = " + sendToUnity);
        UnityPlayer.UnitySendMessage("commuBridge", "SelectTrasaction", sendToUnity);

        // The panel is closed through the activity, with the TransactionPanel enum name, after the
        // Unity message is sent.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.closePanel(AccessoriMessage.ClosingPanel.TransactionPanel.toString());
            }
        });
    }


    @Override
    public void onTransactionClick(TransactionBeans SelectedTrans, int position) {
        LogUtil.logDebug("AVAV", "AvailOffline = " + SelectedTrans.isAvailOffline());

        // Items whose app_version_name is greater than 1.9 get the support dialog instead of being
        // selected or downloaded. For example, "2.0" shows the dialog and "1.9" does not.
        if (Float.parseFloat("1.9") < Float.parseFloat(SelectedTrans.getApp_version_name())) {
            activity.showSupportDialog();
        } else if (SelectedTrans.isAvailOffline()) {
            selectTransaction(SelectedTrans);
        } else {
            // While downloadInProgress is true a tap on a missing item only shows the wait message. A
            // download starts only when downloadInProgress is false and connectivity is confirmed.
            if (MyApplication.downloadInProgress) {
                Toast.makeText(activity, MyApplication.downloadWaitMessage, Toast.LENGTH_LONG).show();
            } else {
                if (NetworkUtils.checkConnectivity2(activity, true)) {
                    // The row shows early progress before the download starts, so the tap has
                    // visible feedback before the first progress broadcast.
                    showRandomProgress(position);
                    startDownload(SelectedTrans);
                }
            }
        }
    }


    /**
     * Clears the downloading and offline flags, removes any partial file at the task path, and
     * restores the download icon on the visible row.
     */
    private void onDownloadCancelled(String taskFilePath) {
        int index = -1;
        for (int i = 0; i < transactions.size(); i++) {
            if (transactions.get(i).getTransactionFilePath().equals(taskFilePath)) {
                index = i;
                transactions.get(index).setDownloading(false);
                transactions.get(index).setAvailOffline(false);
                File file = new File(taskFilePath);
                if (file.exists()) file.delete();
                break;
            }
        }

        if (index != -1) {
            View view = transactionList.getChildAt(index - layoutManager.findFirstVisibleItemPosition());
            if (view != null) {
                view.findViewById(R.id.iv_row_download).setVisibility(View.VISIBLE);
                view.findViewById(R.id.dp_trans_progress).setVisibility(View.GONE);
                view.findViewById(R.id.iv_row_cancle).setVisibility(View.GONE);
            }
        }
    }


    /**
     * Sets the tapped row to a progress value from 5 to 10: nextInt(6) gives 0 to 5, plus 5.
     */
    private void showRandomProgress(int position) {
        Random rand = new Random();
        final int randomProg = rand.nextInt(11 - 5) + 5;
        LogUtil.logDebug("IIIPPP", "RandomPrg = " + randomProg);


        // Same child-index shift as the broadcast handlers; position is the adapter position from
        // the click.
        final View view = transactionList.getChildAt(position - layoutManager.findFirstVisibleItemPosition());
        if (view != null) {
            view.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
            final DonutProgress donutProgress = (DonutProgress) view.findViewById(R.id.dp_trans_progress);
            donutProgress.setVisibility(View.VISIBLE);
            donutProgress.setProgress(randomProg);
            view.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Public flag read by the receiver; while it is true, download completions are ignored.
     */
    public boolean paused = false;

    /**
     * Builds the download URL from the ad-key base and starts a TransactionDownloadTask that
     * writes to the item's local path.
     */
    private void startDownload(TransactionBeans selectedInfo) {
        LogUtil.logDebug("DODO", "downloadTransactionOn() called");
        String transactionFileUrl;
        if (!NetConstants.enabled) {
            String transactionFileMain = selectedInfo.getTransaction_file_main();
            // When NetConstants.enabled is off, only the part of the path from its first "/"
            // onward is kept and placed under a fixed repository path; when it is on, the whole
            // relative path is appended to the base.
            transactionFileMain = transactionFileMain.substring(transactionFileMain.indexOf("/"));
            transactionFileUrl = apiConfig.getAdKey() + "ExampleStudio/ronly/master/transition/" + transactionFileMain;
        } else {
            transactionFileUrl = apiConfig.getAdKey() + selectedInfo.getTransaction_file_main();
        }

        LogUtil.logDebug("DODO", "DownloadUrl = " + transactionFileUrl);
        LogUtil.logDebug("DODO", "CLC SelectedTrans.getTransactionFilePath() = " + selectedInfo.getTransactionFilePath());

        // The declared size and this class name are passed to the task; the name comes back as the
        // broadcast target that onReceive checks.
        TransactionDownloadTask mTask = new TransactionDownloadTask(activity, selectedInfo.getTransactionFilePath(),
                Long.parseLong(selectedInfo.getTransaction_file_size()), TransactionPanel.class.getName());
        mTask.execute(transactionFileUrl);
    }


    private void updateDownloadProgress(String taskFilePath, int progress) {
        int index = -1;
        for (int i = 0; i < transactions.size(); i++) {
            if (transactions.get(i).getTransactionFilePath().equals(taskFilePath)) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            View view = transactionList.getChildAt(index - layoutManager.findFirstVisibleItemPosition());
            if (view != null) {
                view.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
                DonutProgress donutProgress = (DonutProgress) view.findViewById(R.id.dp_trans_progress);
                donutProgress.setVisibility(View.VISIBLE);
                // Progress only moves forward, so the random starting value or a late, lower
                // update never makes the ring go back.
                if (progress > donutProgress.getProgress()) {
                    donutProgress.setProgress(progress);
                }
                view.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * Marks the item downloaded and hides all three row controls; a later tap then finds
     * isAvailOffline true and selects the item.
     */
    private void onDownloadComplete(String taskFilePath) {
        int index = -1;
        for (int i = 0; i < transactions.size(); i++) {
            if (transactions.get(i).getTransactionFilePath().equals(taskFilePath)) {
                index = i;
                transactions.get(index).setDownloading(false);
                transactions.get(index).setAvailOffline(true);
                break;
            }
        }

        if (index != -1) {
            View view = transactionList.getChildAt(index - layoutManager.findFirstVisibleItemPosition());
            if (view != null) {
                view.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
                view.findViewById(R.id.dp_trans_progress).setVisibility(View.GONE);
                view.findViewById(R.id.iv_row_cancle).setVisibility(View.GONE);
            }
        }
    }


    /**
     * Registers each asset view with the NativeAdView, fills it, and attaches the ad last, after
     * its assets are populated.
     */
    public void bindNativeAd(com.google.android.gms.ads.nativead.NativeAd nativeAd) {

        // A null ad is ignored, but loadAdIfNeeded only passes ads from a non-null holder.
        if (nativeAd == null) {
            return;
        }

        try {
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setIconView(adView.findViewById(R.id.ad_icon));

            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

            // Missing optional assets are made INVISIBLE, not GONE, so the ad layout keeps its
            // size.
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
                ((ImageView) adView.getIconView()).setImageDrawable(
                        nativeAd.getIcon().getDrawable());
            } else {
                adView.getIconView().setVisibility(View.INVISIBLE);
            }

            adView.setNativeAd(nativeAd);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
