/*
 * Lazily loads one category tab of visualizers, lists them in a three-column grid and, on a tap,
 * starts a download or hands a ready item to the Unity player. On first visibility setupList reads
 * the cached category JSON when offline or already cached, and otherwise sends a Retrofit request.
 * Both paths run resetState, which checks each item's local file, and then showGrid. onItemClick
 * either starts a VizDownloadTask or sends the item's path to Unity and closes the panel. The
 * category path, id and tab position come from the fragment arguments read in onCreate, and
 * onRelease cancels a pending request.
 */
package evrivex.particle.videostatus.visualizer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import evrivex.particle.network.NetworkUtils;
import evrivex.particle.network.RetrofitClient;
import evrivex.particle.network.AccessoriDataService;
import evrivex.particle.network.networkVisulizer.VizBeans;
import evrivex.particle.network.networkVisulizer.VizWithStatus;
import evrivex.particle.network.requestRoot.RequestPeraWithCat;
import evrivex.particle.videostatus.AccessoriMessage;
import evrivex.particle.videostatus.GridSpacingDecoration;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.download.StoragePaths;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.ui.view.DonutProgress;
import evrivex.particle.videostatus.videolist.LazyFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VizListFragment extends LazyFragment implements
        VizListAdapter.OnItemClickListener, UnityPlayerChild.ReleaseListener {
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    View loadingView;
    ArrayList<VizBeans> vizList;
    VizListAdapter adapter;
    private String jsonPath;
    TextView emptyText;
    private String categoryId;
    NetConstants constants = null;
    /**
     * Static, so the service built by the last fetchFromNetwork call is shared by every instance
     * of this fragment.
     */
    static AccessoriDataService apiService;
    Call<VizWithStatus> call;
    UnityPlayerChild unityPlayer;
    /**
     * Tab position from the "pos" argument; downloadViz also passes it to VizDownloadTask as the
     * broadcast position.
     */
    public int position = RecyclerView.NO_POSITION;

    public VizListFragment() {
    }

    public VizListFragment(UnityPlayerChild player) {
        unityPlayer = player;
    }

    /**
     * isLoadLocal true only hides the loading view, leaving whatever grid is already shown; false
     * reparses the cached JSON.
     */
    public void setupList(boolean isLoadLocal) {
        LogUtil.logDebug("CCC", "setWallpaperListGui() called");
        if (!UnityPlayerChild.isActive)
            return;
        String catPath = jsonPath;
        Context context = null;
        // context stays null when the view has not been created yet.
        if (recyclerView != null)
            context = recyclerView.getContext();

        String filePath = VizCacheFiles.getThemeCatJsonPath(context, catPath);
        File localFile = new File(filePath);
        LogUtil.logDebug("CCC", "JBJB CacheCatTabJsonFile  = " + localFile.getAbsolutePath());

        // The cache wins when there is no connection or this category path is listed in
        // VizCacheFiles.savedNames; otherwise the list is fetched again.
        if (!NetworkUtils.checkConnectivity2(context, true) || VizCacheFiles.savedNames.contains(catPath)) {
            if (localFile.exists()) {
                if (!isLoadLocal)
                    loadLocalData();
                else
                    loadingView.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);

            }
        } else {
            fetchFromNetwork();
        }
    }


    /**
     * Cancelling makes Retrofit call onFailure with isCanceled() true, which skips the error
     * display there.
     */
    @Override
    public void onRelease() {
        if (call != null) {
            call.cancel();
        }
    }


    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        constants = MyApplication.getNetConstants();
        UnityPlayerChild.addReleaseListener(this);
        emptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyText.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                setupList(false);
            }
        });
        setupList(false);

    }

    /**
     * Points each bean at its local copy, named by the last path segment of viz_file_main:
     * "a/b/wave.zip" maps to vizFolder/wave.zip.
     */
    public void resetState() {
        String vizFolder = StoragePaths.getVisualizerDir();
        for (int k = 0; k < vizList.size(); k++) {
            VizBeans bean = vizList.get(k);
            String url = vizList.get(k).getViz_file_main();
            String fileName = url.substring(url.lastIndexOf(File.separator) + 1);
            File thumbFile = new File(vizFolder + File.separator + fileName);
            bean.setVizFilePath(thumbFile.getAbsolutePath());

            // Ready only on an exact size match with viz_file_size, so a partial or oversized file
            // counts as not downloaded.
            if (thumbFile.exists() && thumbFile.length() == Long.parseLong(bean.getViz_file_size())) {

                bean.setReadyToUse(true);
            } else {

                bean.setReadyToUse(false);
            }
            vizList.set(k, bean);
        }
    }

    /**
     * Reads and parses the cached JSON for this category; a missing file, null text or an empty
     * list all end on the empty-text view.
     */
    void loadLocalData() {
        File jsonFile = new File(
                VizCacheFiles.getThemeCatJsonPath(recyclerView.getContext(), jsonPath));
        VizCacheFiles vizFiles = new VizCacheFiles();
        String data = vizFiles.readFile(recyclerView.getContext(), jsonFile);
        if (data != null) {
            ArrayList<VizBeans> jList = vizFiles.parseVizBeans(data);
            vizList = jList;
            if (vizList != null && vizList.size() != 0) {
                LogUtil.logDebug("RRR", "Load Local Pkg Data List");
                resetState();
                showGrid();
            } else {
                LogUtil.logDebug("RRR", "No Net No Offline Pkg Data Available");
                emptyText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
            }
        } else {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new Retrofit service on each call, with getAdKey() as the base URL, and asks for
     * this category with the client id and secret.
     */
    public void fetchFromNetwork() {
        loadingView.setVisibility(View.VISIBLE);
        apiService = RetrofitClient.provideRetrofit(constants.getAdKey())
                .create(AccessoriDataService.class);
        call = apiService.getVisualizerItemData(new
                RequestPeraWithCat(constants.getClientId(), constants.getSecret(),
                categoryId));
        if (call != null) {
            call.enqueue(new Callback<VizWithStatus>() {
                @Override
                public void onResponse(Call<VizWithStatus> call, Response<VizWithStatus> response) {
                    // Responses that arrive after the Unity player is inactive are dropped without
                    // touching the views.
                    if (!UnityPlayerChild.isActive)
                        return;
                    LogUtil.logDebug("RRR", "Row Body = " + response.raw().toString());
                    if (response.isSuccessful()) {
                        // A null body is only logged in handleResponse, so the user sees a blank
                        // area without the empty-text view.
                        handleResponse(response.body());
                        loadingView.setVisibility(View.GONE);
                    } else {
                        showError();
                    }
                }

                @Override
                public void onFailure(Call<VizWithStatus> call, Throwable t) {
                    LogUtil.logDebug("RRR", "onFailure Msg = " + t.getMessage());
                    LogUtil.logDebug("RRR", "onFailure Cause = " + t.getCause());
                    LogUtil.logDebug("RRR", "call.isCanceled = " + call.isCanceled());
                    if (!UnityPlayerChild.isActive)
                        return;
                    // Only real failures show the error; a cancel from onRelease passes silently.
                    if (!call.isCanceled()) {
                        showError();
                    }
                }
            });
        }
    }

    private void showError() {
        loadingView.setVisibility(View.GONE);
        Toast.makeText(recyclerView.getContext(),
                "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText("Something went wrong...\nPlease try later!");
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * The list is reversed only when the adapter is first created; later calls reuse the adapter
     * and the list it already holds.
     */
    public void showGrid() {
        emptyText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        if (adapter == null) {
            Collections.reverse(vizList);
            adapter = new VizListAdapter(recyclerView.getContext(), vizList);
        }
        layoutManager =
                new GridLayoutManager(recyclerView.getContext(), 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(50));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created with "pos",
        // "json" and "cid" set.
        position = getArguments().getInt("pos");
        jsonPath = getArguments().getString("json");
        categoryId = getArguments().getString("cid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editor_cat_itm, container, false);
        emptyText = view.findViewById(R.id.tv_no_internet);
        recyclerView = (RecyclerView) view.findViewById(R.id.category_rv);
        loadingView = view.findViewById(R.id.my_loading);
        return view;
    }

    void handleResponse(VizWithStatus mainNode) {
        if (mainNode != null) {
            LogUtil.logDebug("RRR", "MainNode != null");
            vizList = mainNode.getViz_item_list();
            new VizCacheFiles().saveVizJson(recyclerView.getContext(), jsonPath, vizList);
            resetState();
            showGrid();
        } else {
            LogUtil.logDebug("RRR", "MainNode == null");
        }
    }

    /**
     * The version check comes first, so an item needing a newer app never starts a download. A
     * ready item cancels any running download before use. A running download blocks new downloads
     * with the wait message, and an offline tap does nothing more here.
     */
    @Override
    public void onItemClick(VizBeans bean, int position) {
        LogUtil.logDebug("RRR", "onVizItemClick() called");

        // Example: app_version_name "2.0" gives 1.9 < 2.0, so the support dialog shows.
        if (Float.parseFloat("1.9") < Float.parseFloat(bean.getApp_version_name())) {
            if (unityPlayer == null)
                unityPlayer = UnityPlayerChild.getInstance();
            unityPlayer.showSupportDialog();
        } else if (bean.isReadyToUse()) {
            AsyncTask ctask = AppState.downloadTask;
            if (ctask != null)
                ctask.cancel(true);
            useViz(bean);
        } else if (MyApplication.downloadInProgress) {
            Toast.makeText(recyclerView.getContext(),
                    MyApplication.downloadWaitMessage, Toast.LENGTH_LONG).show();
        } else if (NetworkUtils.checkConnectivity2(recyclerView.getContext(), true)) {
            showDownloadProgress(position);
            downloadViz(bean);
        }
    }

    private void showDownloadProgress(int position) {
        Random rand = new Random();
        // nextInt(6) returns 0 to 5, so the first shown progress is 5 to 10.
        int RandomInt = 5 + rand.nextInt(6);
        LogUtil.logDebug("IIIPPP", "RandomPrg = " + RandomInt);
        // Child views are indexed from the first visible row: position 7 with row 3 first visible
        // gives child 4; a row off screen gives null and nothing changes.
        View v = recyclerView.getChildAt(position - layoutManager.findFirstVisibleItemPosition());
        if (v != null){
            v.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
            DonutProgress progress = v.findViewById(R.id.dp_viz_progress);
            progress.setVisibility(View.VISIBLE);
            progress.setProgress(RandomInt);
            v.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
        }
    }


    /**
     * The URL follows the same two rules as the adapter's thumbnail base, and the expected size
     * comes from viz_file_size.
     */
    private void downloadViz(VizBeans bean) {
        LogUtil.logDebug("DODO", "downloadVizOn() called");
        String url;
        if (!NetConstants.enabled) {
            url = constants.getAdKey() + "SampleStudio/ronly/master/visulizer/" + bean.getViz_file_main();
        } else {
            url = constants.getAdKey() + bean.getViz_file_main();
        }

        LogUtil.logDebug("DODO", "DownloadUrl = " + url);
        LogUtil.logDebug("DODO", "CLC SelectedViz.getVizFilePath() = " + bean.getVizFilePath());
        // The broadcasts carry the VisualizerPanel class name as EXTRA_RECORD_ID.
        new VizDownloadTask(position, recyclerView.getContext(), bean.getVizFilePath(), Long.parseLong(bean.getViz_file_size()), VisualizerPanel.class.getName()).execute(url);
    }

    /**
     * Sends "<path>?<idf>?1" to Unity, or "?-1" at the end when the colour cannot be edited, and
     * records this category as the current one.
     */
    private void useViz(VizBeans bean) {
        LogUtil.logDebug("RRR", "useVizOn() called");
        VizCacheFiles.currentPath = jsonPath;
        String msg = bean.getVizFilePath() + "?"
                + bean.getViz_idf() + "?"
                + ((bean.getCan_edit_color()) ? "1" : "-1");
        LogUtil.logDebug("RRR", "message = " + msg);
        UnityPlayer.UnitySendMessage("commuBridge",
                "SelectVisulizer", msg);
        if (unityPlayer == null)
            unityPlayer = UnityPlayerChild.getInstance();
        // The panel is closed on the UI thread after the message is sent.
        unityPlayer.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unityPlayer.closePanel(AccessoriMessage.ClosingPanel.VisulizerPanel.toString());
            }
        });
    }
}
