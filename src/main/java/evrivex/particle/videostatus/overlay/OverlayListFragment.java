/*
 * Fills one tab of overlay items. It fetches the list from the server when online and the tab's
 * json key is not in OverlayCache.savedNames, and otherwise reads a cached JSON file, then shows
 * the items in a three-column grid through OverlayAdapter. After each load, resetState sets each
 * overlay's local file path and works out whether that file is fully downloaded. A tap either
 * sends an offline overlay to the Unity editor and closes the panel, or starts an
 * OverlayDownloadTask with a progress ring drawn at once on the tapped row. Loading only happens
 * while UnityPlayerChild.isActive, and a pending request is cancelled when the player calls
 * onRelease.
 */
package evrivex.particle.videostatus.overlay;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import evrivex.particle.network.AccessoriDataService;
import evrivex.particle.network.NetworkUtils;
import evrivex.particle.network.RetrofitClient;
import evrivex.particle.network.partoverlay.OverlayBeans;
import evrivex.particle.network.partoverlay.OverlayWithStatus;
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

public class OverlayListFragment extends LazyFragment implements OverlayAdapter.OnItemClickListener, UnityPlayerChild.ReleaseListener {


    NetConstants netConstants = null;



    /**
     * Tab index from the pos argument. It is also passed as the position of every download this
     * fragment starts.
     */
    public int position = -1;

    OverlayAdapter adapter;
    GridLayoutManager layoutManager;

    RecyclerView overlayList;
    TextView noInternetText;
    View loadingView;

    /**
     * The json argument keys the cached list file and OverlayCache.savedNames; cid is sent as the
     * category in the server request.
     */
    private String jsonUrl;
    private String categoryId;
    Call<OverlayWithStatus> overlayCall;
    UnityPlayerChild unityPlayerChild;
    ArrayList<OverlayBeans> overlays;
    /**
     * Static, so each fetchOverlays call replaces the service for every instance.
     */
    static AccessoriDataService dataService;

    /**
     * The no-argument constructor leaves unityPlayerChild null; onItemClick and selectOverlay then
     * fetch it with UnityPlayerChild.getInstance().
     */
    public OverlayListFragment(UnityPlayerChild unityPlayerChild){
        this.unityPlayerChild = unityPlayerChild;
    }



    public OverlayListFragment() {
    }

    /**
     * Runs once when the tab is first shown. It registers for onRelease and makes the no-internet
     * text a retry button that hides itself and calls loadContent again.
     */
    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();

        netConstants = MyApplication.getNetConstants();
        UnityPlayerChild.addReleaseListener(this);

        noInternetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternetText.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                overlayList.setVisibility(View.VISIBLE);

                loadContent(false);

            }
        });
        loadContent(false);

    }

    /**
     * Chooses in order: online with the key not in savedNames → fetch; otherwise an existing cache
     * file → parse it, or with showonly just hide the spinner; otherwise show the no-internet
     * text. showonly matters only in the cache branch.
     */
    public void loadContent(boolean showonly) {

        LogUtil.logDebug("CCC","setWallpaperListGui() called");

        // Nothing is done while the editor is not active.
        if(!UnityPlayerChild.isActive){
            return;
        }

        String id = this.jsonUrl;
        // Stays null if overlayList has not been set, and is passed on as it is.
        Context context = null;
        if(overlayList != null){
            context = overlayList.getContext();
        }
        File cacheCatTabJsonFile = new File(OverlayCache.getThemeFilePath(context,id));

        LogUtil.logDebug("CCC","JBJB CacheCatTabJsonFile  = "+cacheCatTabJsonFile.getAbsolutePath());

        if(NetworkUtils.checkConnectivity2(context,true) && !OverlayCache.savedNames.contains(id)){
            fetchOverlays();
        }
        else  if(cacheCatTabJsonFile.exists()){
            if(!showonly){
                loadLocalData();
            }
            else {
                loadingView.setVisibility(View.GONE);
            }
        }
        else {
            noInternetText.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }

    }

    /**
     * Cancelling makes Retrofit call onFailure with isCanceled() true, which the callback below
     * skips.
     */
    @Override
    public void onRelease() {
        if(overlayCall != null){
            overlayCall.cancel();
        }
    }



    /**
     * For each bean, the local file is the overlay dir plus the last path segment of
     * over_file_main, e.g. "x/y/glow.png" → <dir>/glow.png. It counts as offline only if it exists
     * and its byte length equals over_file_size exactly, so a partial file shows the download
     * icon. over_file_size must parse as a long, and overlays must be non-null.
     */
    public void resetState() {

        String overlayDir = StoragePaths.getOverlayDirPath();

        int pos = 0;
        while (pos<overlays.size()){
            OverlayBeans overlay = overlays.get(pos);

            String path = overlays.get(pos).getOver_file_main();
            String imageName = path.substring(path.lastIndexOf(File.separator) + 1);
            File srcImg = new File(overlayDir + File.separator + imageName);
            overlay.setOverlayFilePath(srcImg.getAbsolutePath());

            if(srcImg.exists() && srcImg.length() == Long.parseLong(overlay.getOver_file_size())){
                overlay.setAvailOffline(true);
            }
            else {
                overlay.setAvailOffline(false);
            }

            overlays.set(pos,overlay);

            pos++;
        }
    }

    /**
     * A null file read and a null or empty parse both end in the no-internet text; only a
     * non-empty list gets resetState and the grid.
     */
    void loadLocalData(){

        File cachedThemeBeans = new File(OverlayCache.getThemeFilePath(overlayList.getContext(),this.jsonUrl));
        OverlayCache cache = new OverlayCache();
        String textString = cache.readFile(overlayList.getContext(),cachedThemeBeans);

        if(textString != null){
            overlays = cache.parseOverlayBeans(textString);
            if(overlays == null || overlays.size() == 0) {
                LogUtil.logDebug("RRR","No Net No Offline Pkg Data Available");
                noInternetText.setVisibility(View.VISIBLE);
                overlayList.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
            }
            else {
                LogUtil.logDebug("RRR","Load Local Pkg Data List");
                resetState();
                showOverlayList();
            }
        }
        else {
            noInternetText.setVisibility(View.VISIBLE);
            overlayList.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the Retrofit service against getAdKey() on each call and posts the client id, secret
     * and category id. The call is kept in overlayCall so onRelease can cancel it.
     */
    public void fetchOverlays() {
        loadingView.setVisibility(View.VISIBLE);
        dataService = RetrofitClient.provideRetrofit(netConstants.getAdKey()).create(AccessoriDataService.class);

        RequestPeraWithCat requestPera = new RequestPeraWithCat(netConstants.getClientId(),netConstants.getSecret(),this.categoryId);

        overlayCall = dataService.getOverlayItemData(requestPera);

        if(overlayCall != null){
            overlayCall.enqueue(new Callback<OverlayWithStatus>() {
                @Override
                public void onResponse(Call<OverlayWithStatus> call, Response<OverlayWithStatus> response) {

                    // A reply that arrives after the editor went inactive is dropped without
                    // touching any view.
                    if(!UnityPlayerChild.isActive){
                        return;
                    }

                    LogUtil.logDebug("RRR","Row Body = "+response.raw().toString());

                    if(response.isSuccessful()) {
                        // A successful reply with a null body only hides the spinner; the list
                        // stays as it was.
                        onOverlaysLoaded(response.body());
                        loadingView.setVisibility(View.GONE);
                    }
                    else {
                        showError();
                    }
                }

                @Override
                public void onFailure(Call<OverlayWithStatus> call, Throwable throwable) {
                    LogUtil.logDebug("RRR","onFailure Msg = "+throwable.getMessage());
                    LogUtil.logDebug("RRR","onFailure Cause = "+throwable.getCause());
                    LogUtil.logDebug("RRR","call.isCanceled = "+call.isCanceled());

                    if(!UnityPlayerChild.isActive){
                        return;
                    }

                    if(!call.isCanceled()){
                        showError();
                    }
                }
            });
        }

    }

    private void showError(){
        loadingView.setVisibility(View.GONE);
        Toast.makeText(overlayList.getContext(), "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
        noInternetText.setVisibility(View.VISIBLE);
        noInternetText.setText("Something went wrong...\nPlease try later!");
        overlayList.setVisibility(View.GONE);
    }

    /**
     * Only the first call reverses overlays in place and builds the adapter; later calls reuse
     * that adapter with the list it was given.
     */
    public void showOverlayList(){
        noInternetText.setVisibility(View.GONE);
        overlayList.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);

        if(adapter == null){
            Collections.reverse(overlays);
            adapter = new OverlayAdapter(overlayList.getContext(), overlays);
        }
        layoutManager = new GridLayoutManager(overlayList.getContext(), 3, LinearLayoutManager.VERTICAL, false);
        overlayList.addItemDecoration(new GridSpacingDecoration(50));
        overlayList.setLayoutManager(layoutManager);
        overlayList.setItemAnimator(new DefaultItemAnimator());
        overlayList.setAdapter(adapter);

        adapter.setItemClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // getArguments() must be non-null, with pos, json and cid set by whoever creates the
        // fragment.
        position = bundle.getInt("pos");
        jsonUrl = bundle.getString("json");
        categoryId = bundle.getString("cid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_editor_cat_itm,container,false);

        noInternetText = (TextView) view.findViewById(R.id.tv_no_internet);
        overlayList = (RecyclerView) view.findViewById(R.id.category_rv);
        loadingView = view.findViewById(R.id.my_loading);

        return view;
    }

    /**
     * The server list is saved in the cache under jsonUrl, which is the file loadLocalData reads
     * back when there is no network.
     */
    void onOverlaysLoaded(OverlayWithStatus data){

        if(data != null){

            LogUtil.logDebug("RRR","MainNode != null");

            overlays = data.getOverlay_item_list();
            OverlayCache cache = new OverlayCache();
            cache.saveThemeBeans(overlayList.getContext(),this.jsonUrl,overlays);

            resetState();
            showOverlayList();
        }
        else {
            LogUtil.logDebug("RRR","MainNode == null");
        }

    }


    @Override
    public void onItemClick(OverlayBeans overlay, int position) {

        // Items whose app_version_name parses above 1.9 open the support dialog instead: "2.0"
        // does, while "1.9" and "1.5" go on normally. app_version_name must parse as a float.
        if(Float.parseFloat("1.9") < Float.parseFloat(overlay.getApp_version_name())){
            // New version available Show Update dialog

            if(unityPlayerChild == null){
                unityPlayerChild = UnityPlayerChild.getInstance();
            }
            unityPlayerChild.showSupportDialog();
        }
        else  // Process Normally
        {

            if(overlay.isAvailOffline()){

                // Selecting an overlay that is already on disk cancels any running download first.
                if(AppState.downloadTask != null){
                    AppState.downloadTask.cancel(true);
                }
                selectOverlay(overlay);

            }
            else {
                // downloadInProgress and downloadWaitMessage are set only while an OverlayDownloadTask runs. A
                // second tap then shows the wait message instead of starting another download.
                if(MyApplication.downloadInProgress) {
                    Toast.makeText(overlayList.getContext(),MyApplication.downloadWaitMessage,Toast.LENGTH_LONG).show();
                }
                else {
                    // The download starts only when checkConnectivity2 passes; otherwise the tap
                    // does nothing.
                    if(NetworkUtils.checkConnectivity2(overlayList.getContext(),true)){
                        showDownloadProgress(position);
                        startDownload(overlay);
                    }
                }
            }
        }
    }

    /**
     * Shows a starting ring of 5 to 10 percent on the tapped row before the task's first progress
     * broadcast. The row is found by child index, adapter position minus first visible position:
     * position 7 with item 3 first visible gives child 4. A null row is skipped.
     */
    private void showDownloadProgress(int position) {
        int randomProgress = new Random().nextInt(6)+5;

        LogUtil.logDebug("IIIPPP","RandomPrg = "+randomProgress);

        int listPosition = position-layoutManager.findFirstVisibleItemPosition();

        View rowView = overlayList.getChildAt(listPosition);
        if (rowView != null) {
            rowView.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
            DonutProgress donutProgress = (DonutProgress) rowView.findViewById(R.id.dp_overlay_progress);
            donutProgress.setVisibility(View.VISIBLE);
            donutProgress.setProgress(randomProgress);
            rowView.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);

        }
    }
    /**
     * The URL is built the same way as the adapter's thumbnail base. The target is the path
     * resetState set, and the expected size is over_file_size.
     */
    private void startDownload(OverlayBeans selectedOverlay) {

        LogUtil.logDebug("DODO","downloadOverlayOn() called");
        String downloadUrl;

        if(!NetConstants.enabled){
            downloadUrl = netConstants.getAdKey()+ "ExampleStudio/ronly/master/overpanel/"+selectedOverlay.getOver_file_main();
        }
        else {
            downloadUrl = netConstants.getAdKey()+ selectedOverlay.getOver_file_main();
        }

        LogUtil.logDebug("DODO","DownloadUrl = "+downloadUrl);

        LogUtil.logDebug("DODO","CLC SelectedOverlay.getOverlayFilePath() = "+selectedOverlay.getOverlayFilePath());

        final OverlayDownloadTask downloadTask = new OverlayDownloadTask(position,overlayList.getContext(), selectedOverlay.getOverlayFilePath(),Long.parseLong(selectedOverlay.getOver_file_size()), OverlayPanel.class.getName());
        downloadTask.execute(downloadUrl);

    }

    private void selectOverlay(OverlayBeans overlay){
        OverlayCache.cacheKey = jsonUrl;
        // Builds the local file path, "?", then 1 when the colour can be edited and -1 otherwise,
        // e.g. "/dir/glow.png?1".
        String message = overlay.getOverlayFilePath() + "?" + ( overlay.getCan_edit_color() ? "1":"-1");
        LogUtil.logDebug("RRR","message = "+message);

        // SelectPanel:fullPath?colorValue
        UnityPlayer.UnitySendMessage("commuBridge", "SelectPanel", message);

        if(unityPlayerChild == null){
            unityPlayerChild = UnityPlayerChild.getInstance();
        }
        // closePanel is posted to the UI thread through runOnUiThread.
        unityPlayerChild.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unityPlayerChild.closePanel(AccessoriMessage.ClosingPanel.OverlayPanel.toString());
            }
        });
    }


}
