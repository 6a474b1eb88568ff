/*
 * Shows a two-column grid of background images for one category, and loads it lazily when the tab
 * first becomes visible. refreshData hands off to loadContent, which either fetches the list from
 * the server or reads the cached JSON through WallCacheStore. Both paths keep only the records
 * whose cid matches categoryId in bgDataList and copy them into displayList. setupGallery then
 * marks each item as downloaded or selected and builds a new adapter. A click toggles selection in
 * AdminImgGalleryActivity or starts a download there. NetConstants.enabled chooses between the
 * shared default cache with a plain request and this tab's JSON name with a per-category request.
 */
package evrivex.particle.videostatus.admin;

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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import evrivex.particle.network.AccessoriDataService;
import evrivex.particle.network.NetworkUtils;
import evrivex.particle.network.RetrofitClient;
import evrivex.particle.network.bgWall.BgDataModel;
import evrivex.particle.network.bgWall.BgDataWithStatus;
import evrivex.particle.network.requestRoot.RequestPeraWithCat;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.download.StoragePaths;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.videolist.LazyFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BgImageGridFragment extends LazyFragment implements SwipeRefreshLayout.OnRefreshListener, BgWallAdapter.OnItemClickListener {

    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    TextView noInternetText;
    View loadingView;
    /**
     * Both come from the fragment arguments in onCreate: jsonFileName names this tab's cache and
     * categoryId filters the records.
     */
    private String jsonFileName, categoryId;

    WallCacheStore offlineStore;
    /**
     * Tab index from the "pos" argument, passed to AdminImgGalleryActivity.startDownload so the
     * activity knows which tab asked.
     */
    public int position = -1;
    NetConstants appConfig;
    AccessoriDataService dataService;
    ArrayList<BgDataModel> bgDataList;
    BgWallAdapter galleryAdapter;
    /**
     * Cache name used in place of jsonFileName whenever NetConstants.enabled is false.
     */
    public static String defaultCacheName = "BgImageList";
  /**
   * Holds BgDataModel objects typed as Object; setupGallery and onItemClick cast them back.
   */
  ArrayList<Object> displayList = new ArrayList<>();
    /**
     * Copies bgDataList into a new displayList, so bgDataList must already be set, then lets
     * resetState decide whether to rebuild the grid.
     */
    private void resetDisplayList() {
        displayList = new ArrayList<>();
        displayList.clear();
        displayList.addAll(bgDataList);
        resetState();
    }
    private void reloadDisplayList() {
        resetDisplayList();
    }
    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        appConfig = MyApplication.getNetConstants();
        dataService = RetrofitClient.provideRetrofit(appConfig.getAdKey()).create(AccessoriDataService.class);
        // Posting defers the first load until the layout is attached, so the refresh spinner
        // actually appears.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                refreshData(false);
            }
        });
        // The error text doubles as a retry button: it restores the list views and reloads the
        // same way as the first load.
        noInternetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternetText.setVisibility(View.GONE);
                swipeRefresh.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(true);
                loadingView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                refreshData(false);
            }
        });
    }

    /**
     * With an empty list only the spinners stop, and whatever adapter was set before stays on
     * screen.
     */
    public void resetState() {
        if (displayList.size() > 0) {
            setupGallery();
        } else {
            swipeRefresh.setRefreshing(false);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the cached JSON for the active cache name, parses it and keeps only records whose cid
     * equals categoryId. If nothing matches, bgDataList ends up empty and only the spinners are
     * stopped.
     */
    public void loadOfflineData() {
        LogUtil.logDebug("CCC", "setOfflineThemeGui() called");
        String FindCatName;
        if (!NetConstants.enabled) {
            FindCatName = defaultCacheName;
        } else {
            FindCatName = jsonFileName;
        }
        LogUtil.logDebug("CCC", "FindCatName = " + FindCatName);
        String json_content = offlineStore.readWallCatJson(getContext(), FindCatName);
        LogUtil.logDebug("JSON", "local_json = " + json_content);
        // A missing or empty cache leaves bgDataList and the grid unchanged.
        if (json_content != null && !json_content.equals("")) {
            bgDataList = new ArrayList<>();
            bgDataList.clear();
            bgDataList.addAll(offlineStore.parseBgDataList(json_content));
            LogUtil.logDebug("GGG", "Load Offlone Data");
            ArrayList<BgDataModel> filterList = new ArrayList<>();
            for (int i = 0; i < bgDataList.size(); i++) {
                LogUtil.logDebug("GGG", "Item Cat Id = " + bgDataList.get(i).getCid());
                LogUtil.logDebug("GGG", "CategoryId = " + categoryId);
                if (bgDataList.get(i).getCid().equals(categoryId)) {
                    filterList.add(bgDataList.get(i));
                }
            }
            bgDataList.clear();
            if (filterList.size() > 0) {
                bgDataList.addAll(filterList);
            }
           // Both branches end the same way: a non-empty list rebuilds the grid and an empty one
           // just stops the spinners.
           if (NetworkUtils.checkConnectivity2(getActivity(), true)) {
                reloadDisplayList();
            } else {
                if (bgDataList != null && bgDataList.size() > 0) {
                    displayList = new ArrayList<>();
                    displayList.clear();
                    displayList.addAll(bgDataList);
                    resetState();
                } else {
                    swipeRefresh.setRefreshing(false);
                    loadingView.setVisibility(View.GONE);
                }
            }
        } else {
            swipeRefresh.setRefreshing(false);
            loadingView.setVisibility(View.GONE);
        }
    }

    // Fetches the wallpaper list from the server
    public void fetchOnlineData() {
        loadingView.setVisibility(View.VISIBLE);
        Call<BgDataWithStatus> call;
        // When disabled, the request carries no category. Either way the result is filtered by
        // categoryId afterwards in OnlineWallLoadTask.
        if (!NetConstants.enabled) {
            call = dataService.getBgWallItemData();
        } else {
            call = dataService.getBgWallItemData(new RequestPeraWithCat(appConfig.getClientId(), appConfig.getSecret(), categoryId));
        }
        if (call != null) {
            call.enqueue(new Callback<BgDataWithStatus>() {
                @Override
                public void onResponse(Call<BgDataWithStatus> call, Response<BgDataWithStatus> response) {
                    LogUtil.logDebug("RRR", "Row Body = " + response.raw().toString());
                    // Retrofit gives a null body for unsuccessful responses, and handleResponse
                    // returns false for it, so only the spinner stops. On true, the spinner stays
                    // on until setupGallery stops it after the cache write.
                    if (!handleResponse(response.body())) {
                        swipeRefresh.setRefreshing(false);
                    }
                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<BgDataWithStatus> call, Throwable t) {
                    loadingView.setVisibility(View.GONE);
                    LogUtil.logDebug("RRR", "onFailure Msg = " + t.getMessage());
                    LogUtil.logDebug("RRR", "onFailure Cause = " + t.getCause());
                    Toast.makeText(getContext(), "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
                    noInternetText.setVisibility(View.VISIBLE);
                    noInternetText.setText("Something went wrong...\nPlease try later!");
                    swipeRefresh.setRefreshing(false);
                }
            });
        }
    }

    /**
     * The local file name is the last path segment of bg_file_main, so "…/img/a1.jpg" maps to
     * <wallpaper dir>/a1.jpg. An item is ready only if that file exists and its length equals
     * bg_file_size parsed as a long.
     */
    public void setupGallery() {
        noInternetText.setVisibility(View.GONE);
        swipeRefresh.setVisibility(View.VISIBLE);
        swipeRefresh.setRefreshing(false);
        loadingView.setVisibility(View.GONE);
        String wallPaperPath;
        File bgFile;
        wallPaperPath = StoragePaths.getWallpaperDirectory();
        for (int i = 0; i < displayList.size(); i++) {
            BgDataModel dataModel = (BgDataModel) displayList.get(i);
            String filePath = wallPaperPath + File.separator + dataModel.getBg_file_main().substring(dataModel.getBg_file_main().lastIndexOf("/") + 1);
            dataModel.setWallFilePath(filePath);
            bgFile = new File(filePath);
            if (bgFile.exists() && bgFile.length() == Long.parseLong(dataModel.getBg_file_size())) {
                dataModel.setReadyToUse(true);
                // The selection flag is refreshed only for ready items, from the activity's shared
                // selectedPaths; items that are not ready keep their old flag.
                if(AdminImgGalleryActivity.selectedPaths.contains(filePath)){
                    dataModel.setSelected(true);
                }else{
                    dataModel.setSelected(false);
                }

            } else {
                dataModel.setReadyToUse(false);
            }
            displayList.set(i, dataModel);
        }
        // Each call reverses the fresh list and builds a new adapter for it.
        Collections.reverse(displayList);
        // The adapter and onItemClick share this reversed displayList, so adapter positions index
        // it directly.
        galleryAdapter = new BgWallAdapter(displayList, getActivity(), this);
        gridLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(galleryAdapter);
        swipeRefresh.setRefreshing(false);
        loadingView.setVisibility(View.GONE);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must be set and carry "pos", "json" and "cid".
        position = getArguments().getInt("pos");
        jsonFileName = getArguments().getString("json");
        categoryId = getArguments().getString("cid");
        offlineStore = new WallCacheStore();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_adm_img_gallery, container, false);
        noInternetText = (TextView) rootView.findViewById(R.id.tv_no_internet);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.category_rv);
        loadingView = rootView.findViewById(R.id.my_loading);
        return rootView;

    }

    @Override
    public void onRefresh() {
        // Passing true means that a pull-to-refresh with no usable network and an existing cache
        // just stops the spinner instead of reloading the cache.
        refreshData(true);
    }

    /**
     * If the chosen cache name is null, nothing is loaded after the spinner is switched on.
     */
    private void refreshData( boolean isUserRefresh) {
        swipeRefresh.setRefreshing(true);
        if (!NetConstants.enabled) {
            if (defaultCacheName != null) {
                loadContent(isUserRefresh);
            }
        } else {
            if (jsonFileName != null) {
                loadContent(isUserRefresh);
            }
        }
    }

    /**
     * Fetches online when connected and the cache name is not in
     * AdminImgGalleryActivity.imagePaths. Otherwise it uses the cache on first load, stops the
     * spinner on a user refresh, or shows the error text if there is no cache file.
     */
    public void loadContent(boolean isUserRefresh) {
        LogUtil.logDebug("CCC", "setWallpaperListGui() called");
        String FindCatName;
        if (!NetConstants.enabled) {
            FindCatName = defaultCacheName;
        } else {
            FindCatName = jsonFileName;
        }
        File file = new File(WallCacheStore.getWallCatJsonPath(getActivity(), FindCatName));
        LogUtil.logDebug("CCC", "JBJB CacheCatTabJsonFile  = " + file.getAbsolutePath());
        if (NetworkUtils.checkConnectivity2(getActivity(), true) && !AdminImgGalleryActivity.imagePaths.contains(FindCatName)) {
            fetchOnlineData();
        } else {
            if (file.exists()) {
                if (!isUserRefresh) {
                    loadOfflineData();
                } else {
                    swipeRefresh.setRefreshing(false);
                    loadingView.setVisibility(View.GONE);
                }
            } else {
                noInternetText.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces bgDataList with the unfiltered server list and starts OnlineWallLoadTask, which
     * saves the cache and then filters. The return value tells the caller whether that task now
     * owns stopping the loading view.
     */
    private boolean handleResponse(BgDataWithStatus responseData) {

        if (responseData != null) {
            LogUtil.logDebug("RRR", "MainNode != null");
            ArrayList<BgDataModel> itemDataList = responseData.getmItemDatalist();
            bgDataList = new ArrayList<>();
            bgDataList.addAll(itemDataList);
            if (bgDataList != null) {
                new OnlineWallLoadTask().execute();
            }
            return true;
        } else {
            LogUtil.logDebug("RRR", "MainNode == null");
            return false;
        }
    }

  @Override
    public void onItemClick(int pos) {
        BgDataModel dataModel = (BgDataModel)  displayList.get(pos);
        if (dataModel.isReadyToUse()) {
            ((AdminImgGalleryActivity) getActivity()).toggleSelection(dataModel);
        } else {
            if (MyApplication.downloadInProgress) {
                Toast.makeText(getContext(), MyApplication.downloadWaitMessage, Toast.LENGTH_LONG).show();
            } else {
                ((AdminImgGalleryActivity) getActivity()).startDownload(position, dataModel);
            }
        }
    }

    /**
     * Saves the full, unfiltered list on a background thread, so the cache keeps every category
     * and loadOfflineData filters it again. Filtering and the redraw run afterwards on the main
     * thread.
     */
    class OnlineWallLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            if (!NetConstants.enabled) {
                offlineStore.saveWallList(getContext(), defaultCacheName, bgDataList, true);
            } else {
                offlineStore.saveWallList(getContext(), jsonFileName, bgDataList, true);
            }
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
            ArrayList<BgDataModel> filterList = new ArrayList<>();
            for (int i = 0; i < bgDataList.size(); i++) {
                LogUtil.logDebug("GGG", "Set Online Wall data");
                LogUtil.logDebug("GGG", "Item Cat Id = " + bgDataList.get(i).getCid());
                LogUtil.logDebug("GGG", "CategoryId = " + categoryId);
                if (bgDataList.get(i).getCid().equals(categoryId)) {
                    filterList.add(bgDataList.get(i));
                }
            }
            bgDataList.clear();
            // With no matching records bgDataList stays empty, so resetState only stops the
            // spinners.
            if (filterList.size() > 0) {
                bgDataList.addAll(filterList);
            }
            reloadDisplayList();
            loadingView.setVisibility(View.GONE);
        }
    }
}
