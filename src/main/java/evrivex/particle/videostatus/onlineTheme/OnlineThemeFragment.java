/*
 * Shows one category of video themes as a two-column grid that may include native-ad placeholders,
 * loading the list from the server or from a cached JSON file. On first visibility a refresh runs.
 * loadThemes fetches online when connected and the category is not in
 * ThemeFolders.downloadedCategories, and otherwise reads the cache. Server results pass through
 * parseThemeData and LoadThemesTask, which cache and filter them; offline results are filtered in
 * loadOfflineThemes. Both paths end in resetState, which inserts ad slots, and
 * populateRecyclerView, which checks files on disk and builds the adapter. pendingCall is shared
 * so onActivityFinish can cancel a request still in flight.
 */
package evrivex.particle.videostatus.onlineTheme;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import evrivex.particle.network.AccessoriDataService;
import evrivex.particle.network.NetworkUtils;
import evrivex.particle.network.RetrofitClient;
import evrivex.particle.network.requestRoot.RequestPeraWithCat;
import evrivex.particle.network.requestRoot.RequestPeraWithNew;
import evrivex.particle.network.videoTheme.ThemeContentMember;
import evrivex.particle.network.videoTheme.ThemeDataModel;
import evrivex.particle.network.videoTheme.ThemeDataWithStatus;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import evrivex.particle.videostatus.support.NativeAdHolder;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.support.UpdateDialog;
import evrivex.particle.videostatus.themecache.ThemeCacheStore;
import evrivex.particle.videostatus.videolist.LazyFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlineThemeFragment extends LazyFragment implements
        SwipeRefreshLayout.OnRefreshListener,ThemeListAdapter.ItemActionListener,
        LyricThemeListActivity.OnFinishListener{

    TextView emptyText;
    RecyclerView recyclerView;
    View loadingView;
    SwipeRefreshLayout swipeRefresh;
    GridLayoutManager gridLayoutManager;
    ThemeListAdapter themeAdapter;
    AccessoriDataService apiService;

    /**
     * Current theme models for this tab, replaced on every load; after filtering it may hold only
     * the entries whose cid equals categoryId.
     */
    ArrayList<ThemeDataModel> themeList;
    ThemeFileCache themeCache;
    ThemeCacheStore favoriteStore;
    /**
     * Cache key and request category both come from the fragment arguments in onCreate ("json" and
     * "cid").
     */
    private String categoryJson;
    private String categoryId;
    /**
     * Set by checkIfFavorite and read in LoadThemesTask, where it shuffles the list before it is
     * cached.
     */
    boolean shouldShuffle = false;

    /**
     * Kept so onActivityFinish can cancel the request; a cancelled call reaches onFailure with
     * isCanceled() true, and that path shows no error.
     */
    Call<ThemeDataWithStatus> pendingCall;
    boolean isBusy;
    AlertDialog marketDialog;
    /**
     * Cache key used when NetConstants.enabled is false; in that mode one cached list holds every
     * category and is filtered by categoryId.
     */
    String defaultCategory = "VidThemeItemList";
    /**
     * Tab index from the "pos" argument; together with categoryId "-1" it picks the "new items"
     * request and keeps server order.
     */
    public int position = -1;
    NetConstants userSession;

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        // The session supplies the ad key and client credentials that fetchOnlineThemes needs, so
        // it must be set before the first refresh.
        userSession = MyApplication.getNetConstants();
        LyricThemeListActivity.setFinishListener(this);

        // Posting queues the first refresh on the view's message queue, so it runs after the
        // current UI pass instead of inside this callback.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                refreshData(false);
            }
        });

        // Tapping the empty or error text works as a retry: it restores the views that showError
        // or a failed load hid, then reloads.
        emptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyText.setVisibility(View.GONE);
                swipeRefresh.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(true);
                loadingView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                refreshData(false);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must contain "pos", "json" and "cid"; a missing Bundle fails here with a
        // NullPointerException.
        Bundle args = getArguments();
        position = args.getInt("pos");
        categoryJson = args.getString("json");
        categoryId = args.getString("cid");

        themeCache = new ThemeFileCache();
        favoriteStore = new ThemeCacheStore();
        // Runs after categoryJson is set because it lowercases that value.
        checkIfFavorite();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_vid_theme_cat, container, false);
        emptyText = rootView.findViewById(R.id.tv_no_internet);
        swipeRefresh = rootView.findViewById(R.id.swipe_container);
        // A pull gesture calls onRefresh, which loads with isPullAction true.
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        recyclerView = rootView.findViewById(R.id.category_rv);
        loadingView = rootView.findViewById(R.id.my_loading);

        return rootView;
    }

    @Override
    public void onRefresh() {
        refreshData(true);
    }

    /**
     * Loads only when the cache key chosen by NetConstants.enabled is non-null; otherwise the
     * refresh spinner is left on.
     */
    private void refreshData(boolean isPullAction) {
        swipeRefresh.setRefreshing(true);
        String json2 = NetConstants.enabled ? categoryJson : defaultCategory;
        if (json2 != null) {
            loadThemes(isPullAction);
        }
    }

    public void loadThemes(boolean isPullAction){
        LogUtil.logDebug("CCC", "setWallpaperListGui() called");
        // A load started after the hosting activity has finished does nothing.
        if(!LyricThemeListActivity.isAlive) return;

        String FindCatName = NetConstants.enabled ? categoryJson:defaultCategory;
        // Context stays null if the view has not been created, and is then passed as null to the
        // cache path and the connectivity check.
        Context context = null;
        if (swipeRefresh != null) {
            context = swipeRefresh.getContext();
        }

        File f = new File(ThemeFileCache.getCacheLyricThemeCatJsonPath(context, FindCatName));
        LogUtil.logDebug("CCC", "JBJB CacheCatTabJsonFile  = " + f.getAbsolutePath());

        // A category listed in downloadedCategories is read from the cache even when online, so
        // the server is not asked again for it.
        if (NetworkUtils.checkConnectivity2(context, true) && !ThemeFolders.downloadedCategories.contains(FindCatName)) {
            fetchOnlineThemes();
        }
        else {
            if (f.exists()) {
                // When the cache exists, a pull-to-refresh that cannot go online only stops the
                // spinner and keeps the list on screen; a first load reads the cache.
                if (isPullAction){
                    swipeRefresh.setRefreshing(false);
                    loadingView.setVisibility(View.GONE);
                }else loadOfflineThemes();
            }
            else {
                // No network and no cache: only the retry text is left visible.
                emptyText.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the grid and shows the message on the retry text, so a tap on it reloads through the
     * click listener set in onFirstVisible.
     */
    private void showError(){
        loadingView.setVisibility(View.GONE);
        Toast.makeText(recyclerView.getContext(), "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText("Something went wrong...\nPlease try later!");
        recyclerView.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }

    public void loadOfflineThemes() {
        LogUtil.logDebug("CCC", "setOfflineThemeGui() called");
        String FindCatName = NetConstants.enabled ? categoryJson:defaultCategory;
        LogUtil.logDebug("CCC", "FindCatName = " + FindCatName);

        // A null or empty cache string skips all parsing and just stops the loading indicators.
        String local_json = themeCache.readLyricThemeJson(recyclerView.getContext(), FindCatName);
        LogUtil.logDebug("JSON", "local_json = " + local_json);

        if(local_json!=null && !local_json.equals("")) {
            themeList = new ArrayList<>();
            themeList.clear();
            themeList.addAll(themeCache.parseLyricThemeList(local_json));
            LogUtil.logDebug("GGG", "Load Offlone Data");
            // With NetConstants.enabled false the cache holds all categories. For example, if 10
            // cached items include 3 whose cid equals categoryId, those 3 remain; with no match
            // the list becomes empty and only the spinner stops.
            if (!NetConstants.enabled){
                ArrayList<ThemeDataModel> temp = new ArrayList<>();
                for (int i=0;i<themeList.size();i++){
                    LogUtil.logDebug("GGG", "Item Cat Id = " + themeList.get(i).getCid());
                    LogUtil.logDebug("GGG", "CategoryId = " + categoryId);
                    if(themeList.get(i).getCid().equals(categoryId)){
                        temp.add(themeList.get(i));
                    }
                }
                themeList.clear();
                if(temp.size()>0){
                    themeList.addAll(temp);
                }
            }
            if(themeList!=null && themeList.size()>0){
                // displayItems is filled here, but resetState rebuilds it from themeList before it
                // is shown.
                displayItems = new ArrayList<>();
                displayItems.clear();
                displayItems.addAll(themeList);
                resetState();
                showListOrEmpty();
            }else {
                swipeRefresh.setRefreshing(false);
                loadingView.setVisibility(View.GONE);
            }
        }
        else {
            swipeRefresh.setRefreshing(false);
            loadingView.setVisibility(View.GONE);
        }
    }

    public void fetchOnlineThemes(){
        loadingView.setVisibility(View.VISIBLE);
        // A new service is built on each fetch, keyed with the session's ad key.
        apiService = RetrofitClient.provideRetrofit(userSession.getAdKey()).create(AccessoriDataService.class);
        // Three request kinds: the plain item list when disabled, the "new" list for tab 0 with
        // category "-1", and a per-category request otherwise.
        if (!NetConstants.enabled){
            pendingCall = apiService.getVidThemeItemData();
        }else {
            if (position == 0 && categoryId.equals("-1")){
                pendingCall = apiService.getVidThemeNewItemData(
                        new RequestPeraWithNew(
                                userSession.getClientId(),
                                userSession.getSecret(),
                                "1"
                        ));
            }
            else pendingCall = apiService.getVidThemeItemData(
                    new RequestPeraWithCat(
                            userSession.getClientId(),
                            userSession.getSecret(),
                            categoryId
                    ));
        }

        if (pendingCall != null){
            // Retrofit delivers these callbacks on the Android main thread, so the views can be
            // changed directly.
            pendingCall.enqueue(new Callback<ThemeDataWithStatus>() {
                @Override
                public void onResponse(@NonNull Call<ThemeDataWithStatus> call, @NonNull Response<ThemeDataWithStatus> response) {
                    // Responses that arrive after the activity has finished are dropped without
                    // touching the views.
                    if(!LyricThemeListActivity.isAlive) return;
                    LogUtil.logDebug("RRR", "Row Body = " + response.raw().toString());
                    if (response.isSuccessful()){
                        // A successful response with a null body makes parseThemeData return
                        // false; only the loading view is hidden then.
                        parseThemeData(response.body());
                        loadingView.setVisibility(View.GONE);
                    }else {
                        showError();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ThemeDataWithStatus> call, @NonNull Throwable t) {
                    LogUtil.logDebug("RRR", "onFailure Msg = " + t.getMessage());
                    LogUtil.logDebug("RRR", "onFailure Cause = " + t.getCause());
                    LogUtil.logDebug("RRR", "call.isCanceled = " + call.isCanceled());

                    if(!LyricThemeListActivity.isAlive) return;

                    // Cancellation comes from onActivityFinish, so it is not reported to the user
                    // as an error.
                    if (!call.isCanceled()) showError();
                }
            });
        }
    }

    // Activity Finish Listener
    @Override
    public void onActivityFinish(){
        // Cancelling the enqueued call stops its callbacks from doing work once the screen is
        // closing.
        if(pendingCall != null) pendingCall.cancel();
    }

    /**
     * Mixed list handed to the adapter: ThemeDataModel entries and NativeAdHolder placeholders.
     */
    ArrayList<Object> displayItems = new ArrayList<>();

    /**
     * Inserts an ad placeholder after every 8th theme when there are more than 8; with 8 or fewer,
     * one placeholder goes at the end. For example, 20 themes give ads after the 8th and 16th (22
     * entries), 9 themes give 10 entries, and a null list gives an empty list.
     */
    void resetState(){
        displayItems = new ArrayList<>();
        displayItems.clear();
        int count = 0;
        if(themeList!=null){
            if(themeList.size()>8){
                for (int i=0;i<themeList.size();i++){
                    displayItems.add(themeList.get(i));
                    count++;
                    if(count>=8){
                        displayItems.add(new NativeAdHolder());
                        count = 0;
                    }
                }
            }else {
                displayItems.addAll(themeList);
                displayItems.add(new NativeAdHolder());
            }
        }
    }

    public void showListOrEmpty()
    {
        // An empty list only stops the indicators; the previous adapter, if any, stays attached.
        if (displayItems.size()>0){
            populateRecyclerView();
        }
        else {
            swipeRefresh.setRefreshing(false);
            loadingView.setVisibility(View.GONE);
        }
    }

    public void populateRecyclerView() {
        emptyText.setVisibility(View.GONE);
        swipeRefresh.setVisibility(View.VISIBLE);
        // Folder keys in theme content are rewritten to paths under this app directory.
        String root_path = StorageUtils.getAppDir() + File.separator;

        Context context = getContext();
        // A fragment detached from its activity has no context, so the retry text is shown instead
        // of building the grid.
        if(context == null){
            emptyText.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
            loadingView.setVisibility(View.GONE);
        }
        else {
            for (int i=0;i<displayItems.size();i++){
                if(!(displayItems.get(i) instanceof NativeAdHolder)){
                    ThemeDataModel model = (ThemeDataModel)displayItems.get(i);
                    String contentDataKey = model.getContent_data();
                    LogUtil.logDebug("INFO", "DataFile = " + contentDataKey);
                    // The local file name is the last path segment of content_data, for example
                    // "a/b/x.zip" becomes "x.zip".
                    int fNameIndex = contentDataKey.lastIndexOf("/");
                    String fName = contentDataKey.substring(fNameIndex+1);
                    File theme_data_file = new File(themeCache.getVidThemeDetailsFile2(context, fName));
                    String themes_content = model.getTheme_content();
                    String downCheckCodes = "";
                    // Themes without member content are ready once the details file exists with
                    // exactly content_size bytes; content_size must parse as a long.
                    if(themes_content.equals("") || model.getTheme_content().isEmpty()){
                        if(theme_data_file.exists() && theme_data_file.length() == Long.parseLong(model.getContent_size())){
                            model.setReadyToUse(true);
                            // A theme counts as liked when sessionKey contains its id in brackets,
                            // for example "[42]"; this is checked only for ready themes.
                            if(MyApplication.sessionKey !=null && !MyApplication.sessionKey.isEmpty()){
                                String oId ="["+model.getVid_theme_id()+"]";
                                model.setLiked(MyApplication.sessionKey.contains(oId));
                            }
                        }
                        else model.setReadyToUse(false);
                    }
                    else {
                        // Pulls out every "<...>" segment in order, for example "<A><B>" gives
                        // ["A", "B"]; text outside brackets is ignored.
                        String str = model.getTheme_content();
                        List<String> themes_comp = new ArrayList<>();
                        // Collect every "<...>" entry of the theme content
                        while (str.indexOf("<") >= 0 && str.indexOf(">") > str.indexOf("<")){
                            int sIndex = str.indexOf("<");
                            int eIndex = str.indexOf(">");
                            themes_comp.add(str.substring(sIndex+1, eIndex));
                            str = str.substring(eIndex+1);
                            if (themes_comp.equals(""))break;
                        }
                        LogUtil.logDebug("INFO", "All Mem Size = " + themes_comp.size());
                        ArrayList<ThemeContentMember> mList = new ArrayList<>();
                        for (int j=0;j<themes_comp.size();j++){
                            LogUtil.logDebug("INFO", "["+j+"] = >>" + themes_comp.get(j)+ "<<\n");
                            String path = themes_comp.get(j);
                            ThemeFolders.FolderKey[] keys = ThemeFolders.FolderKey.values();
                            ThemeFolders.FolderName[] names = ThemeFolders.FolderName.values();
                            // Only the first FolderKey found in the entry is replaced, using the
                            // FolderName at the same index, so the two enums must stay in matching
                            // order.
                            for (int y=0;y<keys.length;y++){
                                if(path.contains(keys[y].toString())){
                                    path = path.replace(keys[y].toString(), root_path + names[y]);
                                    break;
                                }
                            }
                            LogUtil.logDebug("DWDW", "MkString Path = " + path);
                            // The rewritten entry is split on ':' and passed to
                            // ThemeContentMember, which supplies the path and expected size
                            // checked below.
                            ThemeContentMember member = new ThemeContentMember(path.split(":"));
                            File down_file = new File(member.getMemberPath());
                            // Each member adds one character: "1" when its file exists with the
                            // expected length, otherwise "0".
                            if(down_file.exists() && down_file.length() == member.getMemberSize())
                                downCheckCodes+="1";
                            else downCheckCodes+="0";
                            mList.add(member);
                        }
                        LogUtil.logDebug("DWDW", "getContent_data = " + model.getContent_data());
                        LogUtil.logDebug("DWDW", "getContent_size = " + model.getContent_size());
                        if(theme_data_file.exists() && theme_data_file.length() == Long.parseLong(model.getContent_size())){
                            // A theme is ready only when the details file matches and no member is
                            // missing or has the wrong size.
                            if(downCheckCodes.contains("0")) {
                                model.setReadyToUse(false);
                            }
                            else{
                                model.setReadyToUse(true);
                                if(MyApplication.sessionKey !=null && !MyApplication.sessionKey.isEmpty()){
                                    String oId ="["+model.getVid_theme_id()+"]";
                                    model.setLiked(MyApplication.sessionKey.contains(oId));
                                }
                            }
                        }
                        else model.setReadyToUse(false);
                        model.setmThemeContentMemberList(mList);
                    }
                    // The model changes in place, so storing it back keeps the same object at the
                    // same slot.
                    displayItems.set(i, model);
                }
            }

            // The order is reversed each time the adapter is built. The first tab with
            // category "-1" keeps the server order.
            if (!(position == 0 && categoryId.equals("-1"))) Collections.reverse(displayItems);
            themeAdapter = new ThemeListAdapter(displayItems, recyclerView.getContext(), this);
            // A new adapter has no ads yet, so the flag is cleared to let addAdsToList insert them
            // once into it.
            hasAdsInserted = false;
            gridLayoutManager = new GridLayoutManager(recyclerView.getContext(), 2, GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(themeAdapter);
            recyclerView.setHasFixedSize(true);
            // The hosting activity must be a LyricThemeListActivity for this cast and for the ad
            // list.
            addAdsToList((LyricThemeListActivity)recyclerView.getContext());

            swipeRefresh.setRefreshing(false);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Does the caching and filtering of server results off the main thread, then builds the grid
     * on the main thread.
     */
    class LoadThemesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Shuffling happens before saving, so the cache keeps the shuffled order.
            if(shouldShuffle)
                Collections.shuffle(themeList);
            // The list is cached before filtering by category, so in disabled mode the shared
            // cache keeps all categories, and loadOfflineThemes filters them again.
            if (!NetConstants.enabled){
                themeCache.saveLyricThemeList(getContext(), defaultCategory, themeList);
            }
            else{
                themeCache.saveLyricThemeList(getContext(), categoryJson, themeList);
            }
            if (!NetConstants.enabled){
                ArrayList<ThemeDataModel> temp = new ArrayList<>();
                for (int i=0;i<themeList.size();i++){
                    LogUtil.logDebug("GGG", "Set Online Music data");
                    LogUtil.logDebug("GGG", "Item Cat Id = " + themeList.get(i).getCid());
                    LogUtil.logDebug("GGG", "CategoryId = " + categoryId);
                    if(themeList.get(i).getCid().equals(categoryId)){
                        temp.add(themeList.get(i));
                    }
                }
                themeList.clear();
                if(temp.size()>0){
                    themeList.addAll(temp);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after the background work, so building the views here is
            // allowed.
            resetState();
            showListOrEmpty();
            loadingView.setVisibility(View.GONE);
        }
    }



    /**
     * Keeps only server entries whose theme content contains the LYRICS_MAIN folder key. Returns
     * true whenever a body was present, even if nothing passed the filter.
     */
    private boolean parseThemeData(ThemeDataWithStatus mData){
        if (mData!=null){
            LogUtil.logDebug("RRR", "MainNode != null");
            List<ThemeDataModel> themeList2 = mData.getThemeDataList();
            themeList = new ArrayList<>();
            for (int i=0;i<themeList2.size();i++){
                if (themeList2.get(i).getTheme_content().contains(ThemeFolders.FolderKey.LYRICS_MAIN.toString())){
                    themeList.add(themeList2.get(i));
                }
            }
            if(themeList!=null){
                new LoadThemesTask().execute();
            }
            return true;
        }
        else {
            LogUtil.logDebug("RRR", "MainNode == null");
            return false;
        }
    }

    public void onItemClick3(int position) {
        if(displayItems.get(position) instanceof ThemeDataModel){
            ThemeDataModel model = (ThemeDataModel)displayItems.get(position);

            // appVersion is parsed but not used in the checks below.
            float appVersion = Float.parseFloat(MyApplication.appVersion);
            float modelAppVersion = Float.parseFloat(model.getApp_version_name());
            float appMinVersion = Float.parseFloat("1.9");
            // A theme that needs a newer app than the fixed 1.9 opens the update dialog instead of
            // being used or downloaded.
            if(appMinVersion < modelAppVersion) {
                showMarketDialog();
            }
            else if(model.isReadyToUse())
            {
                ((LyricThemeListActivity)recyclerView.getContext()).setPendingTheme(model);
            }
            else if (MyApplication.downloadInProgress){
                // Only one download runs at a time across the app; other taps get the waiting
                // message.
                Toast.makeText(recyclerView.getContext(),MyApplication.downloadWaitMessage,Toast.LENGTH_LONG).show();
            }
            else{
                // The parameter hides the field, so this.position passes the tab index while
                // position is the index in the adapter.
                if (NetworkUtils.checkConnectivity2(recyclerView.getContext(), true)){
                    ((LyricThemeListActivity)recyclerView.getContext()).downloadTheme(this.position, model);
                }
            }
        }
    }

    private void showMarketDialog(){
        final Context context1 = recyclerView.getContext();
        // The dialog is stored in marketDialog so both buttons can dismiss it.
        UpdateDialog updateDialog = new UpdateDialog(context1);
        updateDialog.build();
        updateDialog.setListener(new UpdateDialog.UpdateListener() {
            @Override
            public void onNoThanksClicked(View v) {
                if(marketDialog != null && marketDialog.isShowing()){
                    marketDialog.dismiss();
                }
            }

            @Override
            public void onUpdateClicked(View v) {
                if(marketDialog != null && marketDialog.isShowing()){
                    marketDialog.dismiss();
                }
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context1.getPackageName()));
                // With no app to handle the market URI, the dialog closes and nothing else
                // happens.
                try {
                    context1.startActivity(marketIntent);
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });
        marketDialog = updateDialog.getDialog();
        marketDialog.setCanceledOnTouchOutside(false);
        marketDialog.show();
    }

    @Override
    public void onItemClick(int count) {
        ((LyricThemeListActivity)recyclerView.getContext()).updateFragmentRow(this, count);
    }

    // Change Like state after like button click
    @Override
    public void onLikeChanged(int pos, boolean isLike) {
        // Assumes pos points to a theme; an ad slot at pos would fail the casts below.
        loadingView.setVisibility(View.VISIBLE);
        if (displayItems.get(pos) instanceof ThemeDataModel) {
            ThemeDataModel themeDataModel = (ThemeDataModel) displayItems.get(pos);
            themeDataModel.setLiked(isLike);
        }
        if (isLike) {
            // The change is saved to the favorite store right after the in-memory flag is updated,
            // so the grid and stored likes agree.
            favoriteStore.addLikedTheme(recyclerView.getContext(), (ThemeDataModel)displayItems.get(pos));
        }else {
            favoriteStore.removeLikedTheme(recyclerView.getContext(), (ThemeDataModel)displayItems.get(pos));
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Compares categoryJson with the app's category list, ignoring case ("Love" matches "love"); a
     * match turns on shuffling for this tab.
     */
    private void checkIfFavorite() {
        String cat_name = categoryJson;
        ArrayList<String> myCatList = MyApplication.getInstance().getCategoryList();
        if (myCatList == null) return;
        cat_name = cat_name.toLowerCase();
        for (int i=0;i<myCatList.size();i++){
            String temp = myCatList.get(i).toLowerCase();
            if(temp.equals(cat_name)){
                shouldShuffle = true;
                break;
            }
        }
    }

    /**
     * Native ads are handed to the adapter at most once per adapter, and only when the adapter
     * already has items.
     */
    public void addAdsToList(LyricThemeListActivity musicSelectionActivity) {
        if (!hasAdsInserted && themeAdapter!=null && themeAdapter.getItemCount()>0){
            // Ads come from the hosting activity; an empty or null list leaves the flag false so a
            // later call can try again.
            List<NativeAdHolder> cAdList = musicSelectionActivity.getNativeAds();

            if(cAdList!=null && cAdList.size()>0){
                loadingView.setVisibility(View.VISIBLE);
                themeAdapter.updateItems(cAdList);
                themeAdapter.notifyDataSetChanged();

                hasAdsInserted = true;
            }
            else hasAdsInserted = false;
        }

        // Runs whether or not ads were added: after 1000 ms it clears isBusy and hides the loading
        // view. The Handler uses the calling thread's looper, which here is the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isBusy = false;
                loadingView.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * True once ads have been handed to the current adapter; populateRecyclerView clears it.
     */
    boolean hasAdsInserted = false;

}
