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
import evrivex.particle.network.networkSticker.live.LiveStickerBeans;
import evrivex.particle.network.networkSticker.live.LiveStickerWithStatus;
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

/**
 * Live sticker grid for one category, the live twin of StickerFragment: filled on first
 * visibility, cached by LiveStickerCache, downloads reported to LiveStickerPanel.
 */
public class LiveStickerFragment extends LazyFragment implements LiveStickerAdapter.OnStickerClickListener,UnityPlayerChild.ReleaseListener {
    private String jsonPath;
    private String categoryId;
    ArrayList<LiveStickerBeans> stickerList;
    LiveStickerAdapter adapter;
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    TextView errorText;
    View loadingView;
    NetConstants constants=null;
    @Override
    public void onRelease() {
        // pendingCall stays null until fetchStickers runs. A cancelled call reaches onFailure with
        // isCanceled() true, which suppresses the error UI.
        if (pendingCall!=null){
            pendingCall.cancel();
        }
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        // constants must be set before any loadStickers call, because fetchStickers and
        // downloadSticker both read it.
        constants=MyApplication.getNetConstants();
        UnityPlayerChild.addReleaseListener(this);
        // The error text doubles as a retry button. It hides itself, shows the spinner and reloads
        // with false, so a cache-only retry still fills the grid.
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
     * Uses the network only when connected and this category's JSON has not been saved during this
     * process. savedCategories is static, so later visits read the file instead. With isSecondTime
     * true and a cached file, only the spinner is hidden; this assumes the grid is already filled.
     */
    public void loadStickers(boolean isSecondTime) {
        LogUtil.logDebug("CCC", "setWallpaperListGui() called");
        // Does nothing while the Unity player child is inactive.
        if(!UnityPlayerChild.isActive)
            return;
        String jsonPath=this.jsonPath;
        Context context=(recyclerView!=null?recyclerView.getContext():null);
        File CacheCatTabJsonFile = new File(LiveStickerCache.getStickerJsonPath(context, jsonPath));
        LogUtil.logDebug("CCC", "JBJB CacheCatTabJsonFile  = " + CacheCatTabJsonFile.getAbsolutePath());
        if (NetworkUtils.checkConnectivity2(context,true) && !LiveStickerCache.savedCategories.contains(jsonPath)) {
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
     * Recomputes each sticker's local path and ready flag. A sticker is ready only if the file
     * exists and its length equals lives_file_size exactly. The local name is the last segment of
     * lives_file_main. Every path is set here, before any download broadcast reaches the panel.
     */
    public void resetState(){
        String liveStickerPath = StoragePaths.getLiveStickerDir();
        for (int i=0; i<stickerList.size(); i++) {
            LiveStickerBeans sights = stickerList.get(i);
            String filepath = stickerList.get(i).getLives_file_main();
            String fileName = filepath.substring(filepath.lastIndexOf(File.separator) + 1);
            File livesFile = new File(liveStickerPath + File.separator + fileName);
            sights.setLiveStickerFilePath(livesFile.getAbsolutePath());
            if(livesFile.exists() && livesFile.length()==Long.parseLong(sights.getLives_file_size())){
                sights.setReadyToUse(true);
            }else {
                sights.setReadyToUse(false);
            }
            stickerList.set(i, sights);
        }
    }
    /**
     * The list is reversed only when the adapter is first created, so repeated calls do not flip
     * the order back. The grid has 3 columns.
     */
    public void showStickerGrid(){
        errorText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        if (adapter == null) {
            Collections.reverse(stickerList);
            adapter = new LiveStickerAdapter(recyclerView.getContext(), stickerList);
        }
        layoutManager = new GridLayoutManager(recyclerView.getContext(),
                3, RecyclerView.VERTICAL,
                false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(50));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(this);
    }
    /**
     * Set from the "pos" argument. It is passed to FileDownloadTask, not the clicked row index.
     */
    public int position=-1;
    /**
     * A missing or unreadable file (null text) and an empty parse result both end in the error
     * text.
     */
    void loadLocalCache() {
        File CacheCatTabJsonFile = new File(LiveStickerCache.getStickerJsonPath(recyclerView.getContext(),jsonPath));
        LiveStickerCache cache=new LiveStickerCache();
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
    static AccessoriDataService dataService;
    /**
     * Builds the service with getAdKey as its base. The call is kept in pendingCall so onRelease
     * can cancel it.
     */
    public void fetchStickers(){
        loadingView.setVisibility(View.VISIBLE);
        dataService = RetrofitClient.provideRetrofit(constants.getAdKey()).create(AccessoriDataService.class);
        pendingCall = dataService.getLiveStickerItemData(new RequestPeraWithCat(constants.getClientId(),constants.getSecret(),categoryId));
        if (pendingCall!=null){
            pendingCall.enqueue(new Callback<LiveStickerWithStatus>() {
                @Override
                public void onResponse(Call<LiveStickerWithStatus> call, Response<LiveStickerWithStatus> response) {
                    // The callbacks touch views, so they return early while the player is
                    // inactive.
                    if(!UnityPlayerChild.isActive)
                        return;
                    LogUtil.logDebug("RRR", "Row Body = " + response.raw().toString());
                    if (response.isSuccessful()) {
                        onStickersLoaded(response.body());
                        // A successful response with a null body only hides the spinner and shows
                        // no error.
                        loadingView.setVisibility(View.GONE);
                    } else {
                        showNetworkError();
                    }
                }

                @Override
                public void onFailure(Call<LiveStickerWithStatus> call, Throwable t) {
                    LogUtil.logDebug("RRR", "onFailure Msg = " + t.getMessage());
                    LogUtil.logDebug("RRR", "onFailure Cause = " + t.getCause());
                    LogUtil.logDebug("RRR", "call.isCanceled = " + call.isCanceled());
                    if(!UnityPlayerChild.isActive)
                        return;
                    // A call cancelled by onRelease ends here silently, so releasing does not pop
                    // a toast.
                    if(!call.isCanceled())
                        showNetworkError();
                }
            });
        }

    }
    Call<LiveStickerWithStatus> pendingCall;

    private void showNetworkError() {
        loadingView.setVisibility(View.GONE);
        Toast.makeText(recyclerView.getContext(), "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
        errorText.setVisibility(View.VISIBLE);
        errorText.setText("Something went wrong...\nPlease try later!");
        recyclerView.setVisibility(View.GONE);
    }
    public LiveStickerFragment() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must carry "pos", "json" and "cid". "json" is the cache file name
        // without .json and the savedCategories key. "cid" is sent with the request.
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
     * Caches the list first. That write also marks the category as saved, so later loads read the
     * file. Ready flags are computed after caching.
     */
    void onStickersLoaded(LiveStickerWithStatus m){
        if (m != null) {
            LogUtil.logDebug("RRR", "MainNode != null");
            stickerList = m.getLives_item_list();
            LiveStickerCache cache=new LiveStickerCache();
            cache.saveStickers(recyclerView.getContext(), jsonPath, stickerList);
            resetState();
            showStickerGrid();
        } else {
            LogUtil.logDebug("RRR", "MainNode == null");
        }
    }
    /**
     * With the no-arg constructor this field stays null, and selectSticker falls back to
     * getInstance().
     */
    public LiveStickerFragment(UnityPlayerChild unityPlayerChild) {
        this.unityPlayerChild = unityPlayerChild;
    }
    UnityPlayerChild unityPlayerChild;
    @Override
    public void onStickerSelected(LiveStickerBeans liveStickerBeans, int position) {
        LogUtil.logDebug("RRR", "onImgStickerItemClick() called");
        if(Float.parseFloat("1.9") < Float.parseFloat(liveStickerBeans.getApp_version_name()))
            (unityPlayerChild != null ? unityPlayerChild : UnityPlayerChild.getInstance()).showSupportDialog();
        else if (liveStickerBeans.isReadyToUse()) {
            if (AppState.downloadTask != null) {
                AppState.downloadTask.cancel(true);
            }
            selectSticker(liveStickerBeans);
        } else {
            if(MyApplication.downloadInProgress)
                Toast.makeText(getContext(), MyApplication.downloadWaitMessage, Toast.LENGTH_LONG).show();
            else
            if (NetworkUtils.checkConnectivity2(getContext(),true)) {
                showDownloadProgress(position);
                downloadSticker(liveStickerBeans);
            }
        }
    }

    private void showDownloadProgress(int RvPosition) {
        View row;
        DonutProgress progressCircle;
        int min=5;
        int max=10;
        // The starting progress is random in 5..10 inclusive: nextInt(6) + 5.
        int random=new Random().nextInt(max-min+1)+min;
        LogUtil.logDebug("IIIPPP", "RandomPrg = " + random);
        // getChildAt indexes visible children only. For example, adapter position 7 with first
        // visible 3 gives child 4. An off-screen row gives null and is skipped.
        row = recyclerView.getChildAt(RvPosition-layoutManager.findFirstVisibleItemPosition());
        if (row != null) {
            row.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
            progressCircle = row.findViewById(R.id.dp_lives_progress);
            progressCircle.setVisibility(View.VISIBLE);
            progressCircle.setProgress(random);
            row.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
        }
    }

    private void downloadSticker(LiveStickerBeans s) {
        LogUtil.logDebug("DODO", "downloadLivesOn() called");
        String baseUrl;
        // When NetConstants.enabled is false, a fixed path segment goes between the base and the
        // file name. Otherwise the name is appended directly.
        if(!NetConstants.enabled){
            baseUrl=constants.getAdKey()+"example-owner/ronly/master/sticker/live/";
            baseUrl+=s.getLives_file_main();
        }else {
            baseUrl=constants.getAdKey();
            baseUrl+=s.getLives_file_main();
        }
        LogUtil.logDebug("DODO", "DownloadUrl = " + baseUrl);
        LogUtil.logDebug("DODO", "CLC downloadLivesOn.getLiveStickerFilePath() = " + s.getLiveStickerFilePath());
        // The target path and expected size come from resetState. The size must parse as a long.
        new FileDownloadTask(position, "Please waite Sticker download in process.", getContext(),
                s.getLiveStickerFilePath(), Long.parseLong(s.getLives_file_size()), LiveStickerPanel.class.getName())
                .execute(baseUrl);
    }

    private void selectSticker(LiveStickerBeans liveStickerBeans) {
        LiveStickerCache.currentCategory = jsonPath;
        // Unity needs the file and its prefab name (lives_idf), joined with '?' as for particle
        // flows: "<path>?<lives_idf>".
        String message = liveStickerBeans.getLiveStickerFilePath() + "?" + liveStickerBeans.getLives_idf();
        LogUtil.logDebug("RRR", "message = " + message);

        // The Unity object and method names must match the Unity side exactly. The panel is closed
        // on the UI thread afterwards.
        UnityPlayer.UnitySendMessage("commuBridge", "SelectLiveStricker", message);
        if (unityPlayerChild == null) {
            unityPlayerChild = evrivex.particle.videostatus.UnityPlayerChild.getInstance();
        }

        unityPlayerChild.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unityPlayerChild.closePanel(AccessoriMessage.ClosingPanel.StickerPanel.toString());
            }
        });
    }
}
