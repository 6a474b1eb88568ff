/*
 * Shows one category's simple stickers in a three-column grid inside a lazily loaded tab, and
 * hands a chosen sticker to the Unity side. On first visibility it either fetches from the
 * network, when online and the category has not been saved in this process, or reads the
 * StickerCache JSON file. Network results are cached before display. resetState marks a bean ready
 * when a local file of the expected size exists. Tapping a ready sticker sends its path through
 * UnitySendMessage and closes the panel; tapping any other sticker starts a FileDownloadTask. The
 * arguments "pos", "json" and "cid" must be set before onCreate, and responses are ignored once
 * UnityPlayerChild is inactive.
 */
package evrivex.particle.videostatus.sticker;

import android.content.Context;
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

import evrivex.particle.network.AccessoriDataService;
import evrivex.particle.network.NetworkUtils;
import evrivex.particle.network.RetrofitClient;
import evrivex.particle.network.networkSticker.simple.SimpleStickerBeans;
import evrivex.particle.network.networkSticker.simple.SimpleStickerWithStatus;
import evrivex.particle.network.requestRoot.RequestPeraWithCat;
import evrivex.particle.videostatus.AccessoriMessage;
import evrivex.particle.videostatus.GridSpacingDecoration;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.download.FileDownloadTask;
import evrivex.particle.videostatus.download.StoragePaths;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.ui.view.DonutProgress;
import evrivex.particle.videostatus.videolist.LazyFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StickerFragment extends LazyFragment implements SimpleStickerAdapter.OnStickerClickListener,UnityPlayerChild.ReleaseListener {
    /**
     * The category name. It serves both as the cache file name and as the key in
     * StickerCache.savedCategories.
     */
    private String jsonPath;
    /**
     * Sent with the network request to pick the category on the server.
     */
    private String categoryId;
    ArrayList<SimpleStickerBeans> stickerList;
    SimpleStickerAdapter adapter;
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    TextView errorText;
    View loadingView;
    NetConstants constants=null;
    @Override
    public void onRelease() {
        if (pendingCall!=null){
            pendingCall.cancel();
        }
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        constants=MyApplication.getNetConstants();
        UnityPlayerChild.addReleaseListener(this);
        errorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorText.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                loadStickers(false);
            }
        });
        loadStickers(false);
    }

    /**
     * Decision: online and not yet saved in this process leads to fetchStickers. Otherwise the
     * cache file is used if it exists, and the error text is shown if it does not. With
     * isSecondTime true and a cache present, only the loading view is hidden, on the assumption
     * that the grid is already filled.
     */
    public void loadStickers(boolean isSecondTime) {
        LogUtil.logDebug("CCC", "setWallpaperListGui() called");
        if(!UnityPlayerChild.isActive)
            return;
        String jsonPath=this.jsonPath;
        // The context is null if the view has not been created yet, and it is passed on to the
        // cache and connectivity helpers.
        Context context=(recyclerView!=null?recyclerView.getContext():null);
        File CacheCatTabJsonFile = new File(StickerCache.getStickerJsonPath(context, jsonPath));
        LogUtil.logDebug("CCC", "JBJB CacheCatTabJsonFile  = " + CacheCatTabJsonFile.getAbsolutePath());
        if (NetworkUtils.checkConnectivity2(context,true) && !StickerCache.savedCategories.contains(jsonPath)) {
            fetchStickers();
        } else {
            if (CacheCatTabJsonFile.exists()) {
                if (!isSecondTime)
                    loadLocalCache();
                else
                    loadingView.setVisibility(View.GONE);
            }
            else {
                errorText.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Every bean gets its local path: the last segment of sims_file_main placed under the simple
     * sticker directory, so "x/y/a.zip" becomes "<dir>/a.zip". A bean is ready only when that
     * file's length equals sims_file_size, so a partial file counts as not ready. A non-numeric
     * size throws NumberFormatException.
     */
    public void resetState(){
        String simpleStickerPath = StoragePaths.getSimpleStickerDir();
        for (int i=0; i<stickerList.size(); i++) {
            SimpleStickerBeans sights = stickerList.get(i);
            String filepath = stickerList.get(i).getSims_file_main();
            String fileName = filepath.substring(filepath.lastIndexOf(File.separator) + 1);
            File simsFile = new File(simpleStickerPath + File.separator + fileName);
            sights.setSimpleStickerFilePath(simsFile.getAbsolutePath());
            if(simsFile.exists() && simsFile.length()==Long.parseLong(sights.getSims_file_size())){
                sights.setReadyToUse(true);
            }else {
                sights.setReadyToUse(false);
            }
            stickerList.set(i, sights);
        }
    }
    /**
     * The list is reversed only when the adapter is first created, so later calls do not flip the
     * order back. A new layout manager is assigned on each call, and showDownloadProgress reads
     * that field.
     */
    public void showStickerGrid(){
        errorText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        if (adapter == null) {
            Collections.reverse(stickerList);
            adapter = new SimpleStickerAdapter(recyclerView.getContext(), stickerList);
        }
        layoutManager = new GridLayoutManager(recyclerView.getContext(),
                3, RecyclerView.VERTICAL,
                false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(50));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
    }
    /**
     * The tab position from the "pos" argument, or -1 before onCreate. It is passed to
     * FileDownloadTask.
     */
    public int position=-1;
    /**
     * Missing or unreadable cache text and an empty parsed list both end in the error state.
     * Otherwise paths and ready flags are refreshed before the grid is shown.
     */
    void loadLocalCache() {
        File CacheCatTabJsonFile = new File(StickerCache.getStickerJsonPath(recyclerView.getContext(),jsonPath));
        StickerCache cache=new StickerCache();
        String cacheData=cache.readFile(recyclerView.getContext(), CacheCatTabJsonFile);
        if (cacheData != null){
            stickerList = cache.parseStickerList(cacheData);
            if(stickerList==null || stickerList.size()==0){
                LogUtil.logDebug("RRR", "No Net No Offline Pkg Data Available");
                errorText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
            }else {
                LogUtil.logDebug("RRR", "Load Local Pkg Data List");
                resetState();
                showStickerGrid();
            }
        }else{
            errorText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
    }
    /**
     * Static, so it is shared by all instances. It is rebuilt on every fetch from the base URL
     * returned by getAdKey().
     */
    static AccessoriDataService dataService;
    public void fetchStickers(){
        loadingView.setVisibility(View.VISIBLE);
        dataService = RetrofitClient.provideRetrofit(constants.getAdKey()).create(AccessoriDataService.class);
        // The request carries the client id, the secret and this tab's category id, and is kept so
        // that onRelease can cancel it.
        pendingCall = dataService.getSimpleStickerItemData(new RequestPeraWithCat(constants.getClientId(),constants.getSecret(),categoryId));
        if (pendingCall!=null){
            pendingCall.enqueue(new Callback<SimpleStickerWithStatus>() {
                @Override
                public void onResponse(Call<SimpleStickerWithStatus> call, Response<SimpleStickerWithStatus> response) {
                    // After the player goes inactive, the response is dropped without touching the
                    // views.
                    if(!UnityPlayerChild.isActive)
                        return;
                    LogUtil.logDebug("RRR", "Row Body = " + response.raw().toString());
                    if (response.isSuccessful()) {
                        // A null body only logs inside onStickersLoaded, but the loading view is
                        // still hidden here.
                        onStickersLoaded(response.body());
                        loadingView.setVisibility(View.GONE);
                    } else {
                        showNetworkError();
                    }
                }

                @Override
                public void onFailure(Call<SimpleStickerWithStatus> call, Throwable t) {
                    LogUtil.logDebug("RRR", "onFailure Msg = " + t.getMessage());
                    LogUtil.logDebug("RRR", "onFailure Cause = " + t.getCause());
                    LogUtil.logDebug("RRR", "call.isCanceled = " + call.isCanceled());
                    if(!UnityPlayerChild.isActive)
                        return;
                    // A cancel triggered by onRelease also arrives here and is kept from showing
                    // the error.
                    if(!call.isCanceled())
                        showNetworkError();
                }
            });
        }

    }
    Call<SimpleStickerWithStatus> pendingCall;

    /**
     * Hides the loading view and the grid, and shows both a toast and the error text, which can be
     * tapped to retry.
     */
    private void showNetworkError() {
        loadingView.setVisibility(View.GONE);
        Toast.makeText(recyclerView.getContext(), "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
        errorText.setVisibility(View.VISIBLE);
        errorText.setText("Something went wrong...\nPlease try later!");
        recyclerView.setVisibility(View.GONE);
    }
    /**
     * Needed so the framework can recreate the fragment. In that case unityPlayerChild stays null
     * and is fetched from getInstance when first needed.
     */
    public StickerFragment() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, and the keys must match those read here.
        position=getArguments().getInt("pos");
        jsonPath=getArguments().getString("json");
        categoryId=getArguments().getString("cid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragment_editor_cat_itm, container, false);
        errorText = rootView.findViewById(R.id.tv_no_internet);
        recyclerView = rootView.findViewById(R.id.category_rv);
        loadingView=rootView.findViewById(R.id.my_loading);
        return rootView;
    }

    /**
     * The beans are saved exactly as received, before resetState adds local paths and ready flags.
     * The save also adds jsonPath to savedCategories, so later loads in this process read the
     * cache instead of fetching again.
     */
    void onStickersLoaded(SimpleStickerWithStatus m){
        if (m != null) {
            LogUtil.logDebug("RRR", "MainNode != null");
            stickerList = m.getSims_item_list();
            StickerCache cache=new StickerCache();
            cache.saveStickers(recyclerView.getContext(), jsonPath, stickerList);
            resetState();
            showStickerGrid();
        } else {
            LogUtil.logDebug("RRR", "MainNode == null");
        }
    }
    public StickerFragment(UnityPlayerChild unityPlayerChild) {
        this.unityPlayerChild = unityPlayerChild;
    }
    UnityPlayerChild unityPlayerChild;
    @Override
    public void onStickerClick(SimpleStickerBeans simpleStickerBeans, int position) {
        LogUtil.logDebug("RRR", "onImgStickerItemClick() called");
        if(Float.parseFloat("1.9") < Float.parseFloat(simpleStickerBeans.getApp_version_name())) {
            if (unityPlayerChild == null) {
                unityPlayerChild = UnityPlayerChild.getInstance();
            }
            unityPlayerChild.showSupportDialog();
        } else if (simpleStickerBeans.isReadyToUse()) {
            if (AppState.downloadTask != null) {
                AppState.downloadTask.cancel(true);
            }
            selectSticker(simpleStickerBeans);
        } else {
            if(MyApplication.downloadInProgress)
                Toast.makeText(getContext(), MyApplication.downloadWaitMessage, Toast.LENGTH_LONG).show();
            else
            if (NetworkUtils.checkConnectivity2(getContext(),true)) {
                showDownloadProgress(position);
                downloadSticker(simpleStickerBeans);
            }
        }
    }

    /**
     * The child index is the adapter position minus the first visible position; for example,
     * position 7 with first visible 3 gives child 4. If the row is off-screen, the child is null
     * and nothing changes. The starting progress is nextInt(6) + 5, a value from 5 to 10.
     */
    private void showDownloadProgress(int RvPosition) {
        View row;
        DonutProgress progressCircle;
        int min=5;
        int max=10;
        int random=new Random().nextInt(max-min+1)+min;
        LogUtil.logDebug("IIIPPP", "RandomPrg = " + random);
        row = recyclerView.getChildAt(RvPosition-layoutManager.findFirstVisibleItemPosition());
        if (row != null) {
            row.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
            progressCircle = row.findViewById(R.id.dp_sims_progress);
            progressCircle.setVisibility(View.VISIBLE);
            progressCircle.setProgress(random);
            row.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
        }
    }

    private void downloadSticker(SimpleStickerBeans s) {
        LogUtil.logDebug("DODO", "downloadSimsOn() called");
        String baseUrl;
        // When NetConstants.enabled is false, a fixed path segment goes between the base and the
        // file name. Otherwise the name is appended directly.
        if(!NetConstants.enabled){
            baseUrl=constants.getAdKey()+"example-owner/ronly/master/sticker/simple/";
            baseUrl+=s.getSims_file_main();
        }else {
            baseUrl=constants.getAdKey();
            baseUrl+=s.getSims_file_main();
        }
        LogUtil.logDebug("DODO", "DownloadUrl = " + baseUrl);
        LogUtil.logDebug("DODO", "CLC downloadSimsOn.getSimpleStickerFilePath() = " + s.getSimpleStickerFilePath());
        // The download writes to the path set by resetState and is checked against sims_file_size
        // parsed as a long. It receives this fragment's tab position, not the clicked item's
        // position.
        new FileDownloadTask(position, "Please waite Sticker download in process.", getContext(),
                s.getSimpleStickerFilePath(), Long.parseLong(s.getSims_file_size()), ImageStickerPanel.class.getName())
                .execute(baseUrl);
    }

    private void selectSticker(SimpleStickerBeans simpleStickerBeans) {
        // Records the category before notifying Unity, so other code can tell which tab the
        // selection came from.
        StickerCache.currentCategory = jsonPath;
        String message = simpleStickerBeans.getSimpleStickerFilePath();
        LogUtil.logDebug("RRR", "message = " + message);

        // Sends the sticker's local file path to the Unity object "commuBridge", calling its
        // "SelectStricker" method.
        UnityPlayer.UnitySendMessage("commuBridge", "SelectStricker", message);
        if (unityPlayerChild == null) {
            unityPlayerChild = evrivex.particle.videostatus.UnityPlayerChild.getInstance();
        }

        // runOnUiThread runs closePanel on the UI thread, whichever thread this selection happens
        // on.
        unityPlayerChild.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unityPlayerChild.closePanel(AccessoriMessage.ClosingPanel.StickerPanel.toString());
            }
        });
    }
}
