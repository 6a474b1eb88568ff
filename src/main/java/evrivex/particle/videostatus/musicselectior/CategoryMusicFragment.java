/*
 * Shows one music category's tracks in a swipe-to-refresh list, and loads them only when the
 * fragment first becomes visible. startRefresh and loadData choose the source: a network request
 * when connected and the category key is not in MyApplication.categoryNames, the cached JSON when
 * it exists, and otherwise the empty view. Online results pass through LoadMusicTask and cached
 * results through loadOfflineData; both filter, reverse and store the tracks in musicList.
 * resetState then mixes in ad placeholders, and showItemList checks each track's local file and
 * builds a new adapter. Tapping a row opens the song dialog for a downloaded track, or asks the
 * host activity to download it.
 */
package evrivex.particle.videostatus.musicselectior;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import evrivex.particle.network.AccessoriDataService;
import evrivex.particle.network.NetworkUtils;
import evrivex.particle.network.RetrofitClient;
import evrivex.particle.network.onlineAudio.MusicDataModel;
import evrivex.particle.network.onlineAudio.MusicDataWithStatus;
import evrivex.particle.network.requestRoot.RequestPeraWithCat;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.support.NativeAdHolder;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.ui.view.DonutProgress;
import evrivex.particle.videostatus.videolist.LazyFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryMusicFragment extends LazyFragment implements MusicListAdapter.ItemClickListener, SwipeRefreshLayout.OnRefreshListener, AllMusicEntryActivity.OnFinishListener {

    /**
     * Cache key used in place of categoryJson when NetConstants.enabled is false.
     */
    public static String defaultCategoryName = "MusicItemList";
 
    /**
     * Read from the "pos" argument and passed to startDownload, so it identifies this fragment,
     * not a row; onItemClick's parameter of the same name is the row.
     */
    public int position = -1;
    NetConstants appConfig;

    /**
     * Rows given to the adapter: MusicDataModel tracks mixed with NativeAdHolder placeholders,
     * rebuilt from musicList by resetState.
     */
    ArrayList<Object> displayItems = new ArrayList<>();
    RecyclerView recyclerView;
    MusicListAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Whether ads have been attached to the current adapter; showItemList resets it for each new
     * adapter.
     */
    boolean listLoaded = false;

    /**
     * From the "json" argument; the cache key when NetConstants.enabled is true.
     */
    private String categoryJson;
    /**
     * From the "cid" argument; sent with the request when enabled, and used as the filter value on
     * each track when disabled.
     */
    private String categoryId;

    SwipeRefreshLayout swipeRefresh;
    TextView emptyView;
    View loadingView;

    AccessoriDataService apiService;
    /**
     * Kept so cancelRequest can cancel the request in flight.
     */
    Call<MusicDataWithStatus> mMusicReqCall;

    /**
     * Tracks of the latest load after filtering and reversal; resetState reads it.
     */
    ArrayList<MusicDataModel> musicList;
    MusicCacheStore cacheHelper;

    boolean busy;

    /**
     * Shows the failure in emptyView and stops both spinners; tapping emptyView then retries
     * through the listener set in onFirstVisible.
     */
    private void showError() {
        Toast.makeText(emptyView.getContext(), "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText("Something went wrong...\nPlease try later!");
        swipeRefresh.setRefreshing(false);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void cancelRequest() {
        // onFailure checks isCanceled, so a call cancelled here shows no error.
        if (mMusicReqCall != null)
            mMusicReqCall.cancel();
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        // apiService must exist before startRefresh can reach fetchOnlineData, so it is built
        // before the load is queued.
        appConfig = MyApplication.getNetConstants();

        AllMusicEntryActivity.setFinishListener(this);

        apiService = RetrofitClient.provideRetrofit(appConfig.getAdKey()).create(AccessoriDataService.class);

        // Queued on swipeRefresh, so the spinner and the first load run on a later main-thread
        // pass, after this method returns.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                loadingView.setVisibility(View.VISIBLE);
                startRefresh(false);
            }
        });

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyView.setVisibility(View.GONE);
                swipeRefresh.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(true);
                loadingView.setVisibility(View.VISIBLE);
                // A retry passes manualRefresh false, so without network it may still fall back to
                // the cache.
                startRefresh(false);
            }
        });
    }

    /**
     * A null musicList leaves displayItems empty, and refreshDisplay then only stops the spinners.
     */
    void resetState() {
        displayItems = new ArrayList<>();
        displayItems.clear();

        // An ad slot follows every seven items, or the whole list when it is short
        if (musicList != null) {
            // With 16 tracks the loop gives 7 tracks, ad, 7 tracks, ad, 2 tracks, so 18 rows with
            // no ad after the last 2; with 14 tracks the list ends on an ad; with exactly 7 the
            // else branch gives 7 tracks plus one ad.
            if (musicList.size() > 7) {
                int itemIndex = 0;
                for (int i = 0; i < musicList.size(); i++) {
                    displayItems.add(musicList.get(i));
                    itemIndex++;
                    if (itemIndex >= 7) {
                        displayItems.add(new NativeAdHolder());
                        itemIndex = 0;
                    }
                }
            } else {
                displayItems.addAll(musicList);
                displayItems.add(new NativeAdHolder());
            }
        }
    }

    public void refreshDisplay() {
        // With no rows the spinners stop and emptyView keeps whatever state it had.
        if (displayItems.size() > 0) {
            showItemList();
        } else {
            swipeRefresh.setRefreshing(false);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the cached JSON and applies the same category filter and reversal as LoadMusicTask, so
     * a cached load shows the same order as an online one; a null or empty string only stops the
     * spinners.
     */
    public void loadOfflineData() {

        LogUtil.logDebug("CCC", "setOfflineThemeGui() called");
        loadingView.setVisibility(View.VISIBLE);
        String json = null;
        String catName = null;
        if (NetConstants.enabled) {
            catName = categoryJson;
        } else {
            catName = defaultCategoryName;
        }

        LogUtil.logDebug("CCC", "FindMusicCatName = " + catName);
        json = cacheHelper.loadMusicJson(getContext(), catName);
        LogUtil.logDebug("JSON", "local_json = " + json);

        if (json != null && !json.equals("")) {
            musicList = new ArrayList<>();
            musicList.clear();
            musicList.addAll(cacheHelper.parseMusicList(json));

            LogUtil.logDebug("GGG", "Load Offlone Data");

            // LoadMusicTask saves the unfiltered list under defaultCategoryName, so this cache
            // entry holds every category's tracks and must be narrowed to categoryId.
            if (!NetConstants.enabled) {
                ArrayList<MusicDataModel> filteredList = new ArrayList<>();
                for (int i = 0; i < musicList.size(); i++) {
                    LogUtil.logDebug("GGG", "Item Cat Id = " + musicList.get(i).getAud_cat_id());
                    LogUtil.logDebug("GGG", "CategoryId = " + categoryId);
                    if (musicList.get(i).getAud_cat_id().equals(categoryId)) {
                        filteredList.add(musicList.get(i));
                    }
                }

                musicList.clear();
                if (filteredList.size() > 0) {
                    musicList.addAll(filteredList);
                }
            }

            if (musicList != null && musicList.size() > 0) {

                // The cached order is shown reversed: [a, b, c] is displayed as c, b, a.
                musicList = reverseList(musicList);
                resetState();
                refreshDisplay();
            } else {
                swipeRefresh.setRefreshing(false);
                loadingView.setVisibility(View.GONE);
            }
        } else {
            swipeRefresh.setRefreshing(false);
            loadingView.setVisibility(View.GONE);
        }
    }

    public void fetchOnlineData() {
        loadingView.setVisibility(View.VISIBLE);
        // When disabled, the request carries no category and LoadMusicTask narrows the response to
        // categoryId; when enabled, it carries the client id, secret and categoryId.
        if (!NetConstants.enabled) {
            mMusicReqCall = apiService.getCatMusicData();
        } else {
            String catId = categoryId;
            RequestPeraWithCat requestRoot = new RequestPeraWithCat(appConfig.getClientId(), appConfig.getSecret(), catId);
            mMusicReqCall = apiService.getCatMusicData(requestRoot);
        }

        if (mMusicReqCall != null) {
            mMusicReqCall.enqueue(new Callback<MusicDataWithStatus>() {
                @Override
                public void onResponse(Call<MusicDataWithStatus> call, Response<MusicDataWithStatus> response) {
                    // Once the host activity is no longer active, the response is dropped and no
                    // view is touched.
                    if (!AllMusicEntryActivity.isActive)
                        return;

                    LogUtil.logDebug("RRR", "Row Body = " + response.raw().toString());

                    if (response.isSuccessful()) {
                        // handleResponse starts LoadMusicTask; the pull-to-refresh spinner stays
                        // until that task's refreshDisplay or showItemList stops it.
                        handleResponse(response.body());
                        loadingView.setVisibility(View.GONE);
                    } else {
                        showError();
                    }
                }

                @Override
                public void onFailure(Call<MusicDataWithStatus> call, Throwable t) {

                    LogUtil.logDebug("RRR", "onFailure Msg = " + t.getMessage());
                    LogUtil.logDebug("RRR", "onFailure Cause = " + t.getCause());
                    LogUtil.logDebug("RRR", "mMusicReqCall.isCanceled = " + call.isCanceled());
                    if (!AllMusicEntryActivity.isActive)
                        return;

                    // A call stopped by cancelRequest reaches onFailure as cancelled and is
                    // ignored.
                    if (!call.isCanceled()) {
                        showError();
                    }
                }
            });
        }
    }

    /**
     * Marks each track row ready or not, then replaces the adapter. Ad rows are skipped by the
     * instanceof check.
     */
    public void showItemList() {
        emptyView.setVisibility(View.GONE);
        swipeRefresh.setVisibility(View.VISIBLE);

        String musicPath = StorageUtils.getOnlineAudioDir();
        File file;
        for (int i = 0; i < displayItems.size(); i++) {
            if (displayItems.get(i) instanceof NativeAdHolder)
                continue;

            MusicDataModel item = (MusicDataModel) displayItems.get(i);
            // The local path is the online audio dir plus the last URL segment: a music_file of
            // "a/b/song_1.mp3" maps to "<dir>/song_1.mp3".
            String path = musicPath + File.separator + item.getMusic_file().substring(item.getMusic_file().lastIndexOf("/") + 1);
            item.setMusicFilePath(path);
            file = new File(path);
            // A file whose size differs from music_size, such as a partial download, counts as not
            // ready. music_size must be a decimal string, or parseLong throws
            // NumberFormatException.
            if (file.exists() && file.length() == Long.parseLong(item.getMusic_size())) {
                item.setReadyToUse(true);
            } else {
                item.setReadyToUse(false);
            }
            displayItems.set(i, item);
            LogUtil.logDebug("RRR", "idx(" + i + ") = " + item.getAud_cat_id()
                    + "," + item.getAud_file_id()
                    + "," + item.getMusic_size()
                    + "," + item.getMusicFilePath()
                    + "," + item.isReadyToUse());
        }

        // A new adapter is created on each call so it holds the current rows.
        adapter = new MusicListAdapter(displayItems, getActivity(), this);
        // Lets populateFromActivity attach ads to the new adapter.
        listLoaded = false;

        layoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 5);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        LogUtil.logDebug("AAADDD", "userSelected() Called from setWallpaperAdaptor()");
        // The cast needs the RecyclerView's context to be an AllMusicEntryActivity.
        populateFromActivity((AllMusicEntryActivity) recyclerView.getContext());
        swipeRefresh.setRefreshing(false);
        loadingView.setVisibility(View.GONE);

    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must be set before creation; getArguments() returns null otherwise,
        // and these reads would throw.
        position = getArguments().getInt("pos");
        categoryJson = getArguments().getString("json");
        categoryId = getArguments().getString("cid");
        cacheHelper = new MusicCacheStore();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views bound here are used by every load and display method without null checks.
        View view = inflater.inflate(R.layout.fragment_single_cat, container, false);
        emptyView = (TextView) view.findViewById(R.id.tv_no_internet);
        loadingView = view.findViewById(R.id.my_loading);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);
        recyclerView = (RecyclerView) view.findViewById(R.id.category_rv);

        recyclerView.setHasFixedSize(true);
        return view;
    }

    @Override
    public void onRefresh() {
        // A swipe passes manualRefresh true.
        startRefresh(true);
    }

    /**
     * manualRefresh is true only for a swipe. It stops a swipe without network from reloading the
     * cache.
     */
    private void startRefresh(boolean manualRefresh) {
        swipeRefresh.setRefreshing(true);
        loadingView.setVisibility(View.VISIBLE);
        // The null check applies to the key that loadData will use for this mode.
        if (NetConstants.enabled) {
            if (categoryJson != null)
                loadData(manualRefresh);
        } else {
            if (defaultCategoryName != null)
                loadData(manualRefresh);
        }
    }

    /**
     * Picks the data source. Online with an unlisted key fetches from the network; otherwise an
     * existing cache file is loaded on a first load or retry, while a swipe only stops the
     * spinners and leaves the list as it is; with neither, emptyView is shown.
     */
    public void loadData(boolean manualRefresh) {
        LogUtil.logDebug("CCC", "setWallpaperListGui() called");
        if (!AllMusicEntryActivity.isActive)
            return;

        String catName = null;
        if (NetConstants.enabled) {
            catName = categoryJson;
        } else {
            catName = defaultCategoryName;
        }

        // Only the file's existence is checked here; loadOfflineData reads the contents through
        // cacheHelper.
        File CacheCatTabJsonFile = new File(MusicCacheStore.getCacheMusicJsonPath(getActivity(), catName));
        LogUtil.logDebug("CCC", "JBJB CacheCatTabJsonFile  = " + CacheCatTabJsonFile.getAbsolutePath());

        if (NetworkUtils.checkConnectivity2(getActivity(), true) &&
                !MyApplication.categoryNames.contains(catName)) {
            fetchOnlineData();
        } else if (CacheCatTabJsonFile.exists()) {
            if (!manualRefresh) {
                loadOfflineData();
            } else {
                swipeRefresh.setRefreshing(false);
                loadingView.setVisibility(View.GONE);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Ads are set only when the adapter has rows and the activity returns a non-empty ad list.
     */
    public void populateFromActivity(AllMusicEntryActivity activity) {
        // Ads are attached once per adapter. If the activity has none yet, listLoaded stays false
        // and the next call tries again.
        if (!listLoaded) {
            if (adapter != null) {
                if (adapter.getItemCount() > 0) {
                    List<NativeAdHolder> tempAdList = activity.getNativeAds();
                    if (tempAdList != null && tempAdList.size() > 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        adapter.setAds(tempAdList);
                        adapter.notifyDataSetChanged();
                        listLoaded = true;

                    } else {
                        listLoaded = false;
                    }
                }
            }
        }

        // Runs whichever branch was taken above, and hides loadingView (including the one shown
        // while ads attach) one second later on the calling thread's looper.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                busy = false;
                loadingView.setVisibility(View.GONE);
            }
        }, 1000);

    }

    /**
     * Returns false for a null body, and then no task is started.
     */
    private boolean handleResponse(MusicDataWithStatus response) {
        if (response != null) {
            LogUtil.logDebug("RRR", "MainNode != null");
            ArrayList<MusicDataModel> musicResponse = response.getMusicDataList();
            musicList = new ArrayList<>();
            musicList.addAll(musicResponse);

            if (musicList != null) {
                // LoadMusicTask takes its snapshot of musicList when it is constructed here on the
                // main thread, before execute.
                new LoadMusicTask().execute();
            }
            return true;
        } else {
            LogUtil.logDebug("RRR", "MainNode == null");
            return false;
        }
    }

    private void showDownloadProgress(int position) {
        Random random = new Random();
        // nextInt(6) + 5 gives a starting value from 5 to 10.
        int progress = random.nextInt(11 - 5) + 5;
        LogUtil.logDebug("IIIPPP", "RandomPrg = " + progress);

        // The child index is the row position minus the first visible position: row 12 with row 9
        // first visible gives child 3. An off-screen row gives an index outside 0 to childCount -
        // 1, so getChildAt returns null and nothing is shown.
        View view = recyclerView.getChildAt(position - layoutManager.findFirstVisibleItemPosition());
        if (view != null) {
            DonutProgress dp = view.findViewById(R.id.donut_progress);
            dp.setVisibility(View.VISIBLE);
            dp.setProgress(progress);
            view.findViewById(R.id.tv_online_use).setVisibility(View.GONE);
            view.findViewById(R.id.iv_online_download).setVisibility(View.GONE);
            view.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the same instance for null or for one item or fewer, and a new list otherwise, so
     * callers must use the return value.
     */
    private ArrayList<MusicDataModel> reverseList(ArrayList<MusicDataModel> inputList){
        if (inputList == null || inputList.size() <= 1)
            return inputList;

        int length = inputList.size();
        ArrayList<MusicDataModel> reverseList = new ArrayList<>(length);
        for (int i = length - 1; i >= 0; i--) {
            reverseList.add(inputList.get(i));
        }
        return reverseList;
    }

    @Override
    public void onItemClick(int position) {
        // position indexes displayItems, so it must be a track row; an ad row would throw
        // ClassCastException here.
        MusicDataModel model = (MusicDataModel) displayItems.get(position);
        if (model.isReadyToUse()) {
            ((AllMusicEntryActivity) getActivity()).showSongDialog(createSongItem(model.getMusicFilePath()), model.getAud_cat_id());
        } else {
            // While downloadInProgress is set, tapping a row that is not downloaded only shows downloadWaitMessage
            // and starts no download.
            if (MyApplication.downloadInProgress) {
                Toast.makeText(getContext(),MyApplication.downloadWaitMessage, Toast.LENGTH_LONG).show();
            } else {
                // The row shows progress first; then the activity gets this fragment's position
                // and the track.
                showDownloadProgress(position);
                ((AllMusicEntryActivity) getActivity()).startDownload(this.position, (MusicDataModel) displayItems.get(position));
            }
        }
    }

    /**
     * Builds a Song from a local file. The duration comes from a MediaPlayer that is released at
     * once; if create returns null the duration is 0. The display name replaces underscores with
     * spaces, so "my_song.mp3" becomes "my song.mp3".
     */
    private Song createSongItem(String musicPath) {
        File songFile = new File(musicPath);
        MediaPlayer mediaPlayer = MediaPlayer.create(getContext(), Uri.fromFile(songFile));
        int duration = mediaPlayer != null ? mediaPlayer.getDuration() : 0;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        Song item = new Song();
        item.setAlbumArt(null);
        item.setArtist("SoundLoft");
        item.setPath(musicPath);
        if(!(songFile.getName() == null || songFile.getName().isEmpty()))
            item.setDisplayName(songFile.getName().replace("_"," "));
        item.setDurationMs(duration);
        item.setDurationText(new AudioTypeModifier().formatDuration(duration));
        return item;
    }

    /**
     * Saves, filters and reverses the fetched list off the main thread, then publishes it and
     * rebuilds the rows on the main thread.
     */
    class LoadMusicTask extends AsyncTask<Void, Void, Void> {
        /**
         * A copy made at construction, so the background work never touches the musicList field.
         */
        private ArrayList<MusicDataModel> workList = new ArrayList<>(musicList);

        @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<MusicDataModel> musicList = workList;

            if (!NetConstants.enabled) {
                // The list is saved before filtering, so the cache keeps every track that
                // loadOfflineData filters again.
                cacheHelper.saveMusicList(getContext(), defaultCategoryName, musicList, true);
            } else {
                cacheHelper.saveMusicList(getContext(), categoryJson, musicList, true);
            }

            if (!NetConstants.enabled) {
                ArrayList<MusicDataModel> filteredList = new ArrayList<>();
                for (int i = 0; i < musicList.size(); i++) {
                    LogUtil.logDebug("GGG", "Set Online Music data");
                    LogUtil.logDebug("GGG", "Item Cat Id = " + musicList.get(i).getAud_cat_id());
                    LogUtil.logDebug("GGG", "CategoryId = " + categoryId);
                    if (musicList.get(i).getAud_cat_id().equals(categoryId)) {
                        filteredList.add(musicList.get(i));
                    }
                }

                musicList.clear();
                if (filteredList.size() > 0) {
                    musicList.addAll(filteredList);
                }
            }

            // The result is held in workList until onPostExecute copies it into musicList.
            workList = reverseList(musicList);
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
            // musicList is replaced on the main thread, just before the rows are rebuilt from it.
            musicList = workList;
            resetState();
            refreshDisplay();
            loadingView.setVisibility(View.GONE);
        }
    }
}
