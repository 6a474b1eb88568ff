/*
 * Shows one category tab of online video themes in a two-column grid, loading the list from the
 * server or, when there is no connection or the category is offline-only, from a cached JSON file.
 * When the tab first becomes visible, onFirstVisible calls refreshList, and loadThemes then picks
 * fetchOnlineThemes or loadOfflineThemes. On the online path, LoadThemesTask shuffles favorite
 * tabs, saves the list and, when NetConstants.enabled is false, keeps only this tab's category off
 * the UI thread. Both paths then go through resetState, which inserts ad placeholders, and
 * bindThemeAdapter, which checks each theme's files on disk. The fields themes and displayItems
 * carry the list between these steps, and OnlineThemeListActivity.isActive gates loads and
 * responses.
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
import evrivex.particle.videostatus.onlineTheme.ThemeFolders.FolderKey;
import evrivex.particle.videostatus.onlineTheme.ThemeFolders.FolderName;
import evrivex.particle.videostatus.support.NativeAdHolder;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.support.UpdateDialog;
import evrivex.particle.videostatus.themecache.ThemeCacheStore;
import evrivex.particle.videostatus.videolist.LazyFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the swipe-refresh listener, the adapter's item callbacks and the activity's finish
 * callback, which cancels the pending request.
 */
@SuppressWarnings("unchecked")
public class ThemeCategoryFragment extends LazyFragment implements SwipeRefreshLayout.OnRefreshListener,
        ThemeListAdapter.ItemActionListener, OnlineThemeListActivity.FinishListener {

    /**
     * Taken from the "json" argument; it is the cache file name when NetConstants.enabled is true,
     * and checkIfFavorite matches it against the liked categories.
     */
    private String jsonFileName;
    /**
     * Taken from the "cid" argument and sent with category requests; when NetConstants.enabled is
     * false it is compared with each theme's cid. The value "-1" on position 0 selects the
     * new-themes request and skips the list reversal.
     */
    private String categoryId;

    ThemeFileStore store;

    public GridLayoutManager layoutManager;
    TextView noInternetText;
    SwipeRefreshLayout swipeRefresh;
    View loadingView;

    RecyclerView themeList;
    ThemeListAdapter adapter;

    ArrayList<ThemeDataModel> themes;

    boolean isPending;

    AccessoriDataService service;
    /**
     * Last enqueued request, kept so onFinish can cancel it; a cancelled call then ends without
     * the error view.
     */
    Call<ThemeDataWithStatus> call;

    AlertDialog dialog;
    /**
     * Tab index from the "pos" argument, -1 until onCreate reads it; it is also what
     * startThemeDownload receives.
     */
    public int position = -1;
    /**
     * Grid contents: ThemeDataModel items with NativeAdHolder placeholders between them, rebuilt
     * by resetState on each load.
     */
    ArrayList<Object> displayItems = new ArrayList<>();
    /**
     * True once native ads have been pushed into the current adapter; each new adapter clears it
     * so updateFromActivity fills it again.
     */
    boolean listLoaded = false;
    /**
     * True when this tab's name matches a liked category; such tabs get their themes shuffled on
     * each online load.
     */
    boolean isFavorite = false;
    /**
     * Cache key used instead of jsonFileName when NetConstants.enabled is false, where one shared
     * list holds every category and is filtered per tab.
     */
    String listKey = "VidThemeItemList";


    ThemeCacheStore likeManager = new ThemeCacheStore();
    NetConstants requestParams;

    /**
     * Swaps the grid for the error text and stops both loaders; used for an unsuccessful response
     * or a failure that was not a cancellation.
     */
    private void showError() {
        loadingView.setVisibility(View.GONE);
        Toast.makeText(themeList.getContext(), "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
        noInternetText.setVisibility(View.VISIBLE);
        noInternetText.setText("Something went wrong...\nPlease try later!");
        themeList.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Case-insensitive linear scan that stops at the first match; a null category list leaves
     * isFavorite false.
     */
    private void checkIfFavorite() {
        ArrayList<String> likedCategories = MyApplication.getInstance().getCategoryList();
        if (likedCategories != null) {
            String fileName = jsonFileName.toLowerCase();
            for (int i = 0; i < likedCategories.size(); i++) {
                String itemName = likedCategories.get(i).toLowerCase();
                if (itemName.equals(fileName)) {
                    isFavorite = true;
                    break;
                }
            }
        }
    }

    /**
     * Both buttons dismiss the stored dialog. Update also opens the market page for this app's
     * package, and nothing happens if no app can handle that link.
     */
    private void showMarketDialog() {
        Context context = themeList.getContext();
        UpdateDialog updateDialog = new UpdateDialog(context);
        updateDialog.build();
        updateDialog.setListener(new UpdateDialog.UpdateListener() {
            @Override
            public void onNoThanksClicked(View v) {
                if (dialog != null) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            }

            @Override
            public void onUpdateClicked(View v) {
                if (dialog != null) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
                Intent Mintent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                try {
                    context.startActivity(Mintent);
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });
        // The dialog field is assigned before the prompt is shown, so the button handlers find it
        // when they run.
        dialog = updateDialog.getDialog();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        // Must be set before any load, because fetchOnlineThemes reads the ad key, client id and
        // secret from it.
        requestParams = MyApplication.getNetConstants();
        OnlineThemeListActivity.setFinishListener(this);
        // Posted to the view's queue so the spinner and first load run on the UI thread after this
        // callback returns; false lets the cached list be shown when offline.
        swipeRefresh.post(new Runnable() {
            public void run() {
                swipeRefresh.setRefreshing(true);
                refreshList(false);
            }
        });

        // Tapping the error text makes the views visible again and retries along the same path as
        // the first visit.
        noInternetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternetText.setVisibility(View.GONE);
                swipeRefresh.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(true);
                loadingView.setVisibility(View.VISIBLE);
                themeList.setVisibility(View.VISIBLE);
                refreshList(false);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must return a bundle carrying "pos", "json" and "cid", so the fragment
        // has to be created with them.
        position = getArguments().getInt("pos");
        jsonFileName = getArguments().getString("json");
        categoryId = getArguments().getString("cid");
        store = new ThemeFileStore();
        // Runs after jsonFileName is read, since the check lowercases it.
        checkIfFavorite();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_vid_theme_cat, container, false);
        noInternetText = view.findViewById(R.id.tv_no_internet);
        swipeRefresh = view.findViewById(R.id.swipe_container);
        // A swipe calls onRefresh, which reloads with host set to true.
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        themeList = view.findViewById(R.id.category_rv);
        loadingView = view.findViewById(R.id.my_loading);
        return view;
    }

    @Override
    public void onRefresh() {
        refreshList(true);
    }

    private void refreshList(boolean host) {
        swipeRefresh.setRefreshing(true);
        // With NetConstants.enabled true only jsonFileName can be null here; listKey has a
        // non-null initial value.
        String category = NetConstants.enabled ? jsonFileName : listKey;
        if (category != null) {
            loadThemes(host);
        }
    }

    /**
     * Picks the source. With no connection, or for a name in ThemeFolders.offlineOnlyCategories,
     * it uses the cached JSON file; otherwise it fetches online. The host flag matters only
     * offline: false loads the cache, while true (a swipe) just stops the spinner and keeps the
     * current grid. Nothing happens while the activity is inactive.
     */
    public void loadThemes(boolean host) {
        LogUtil.logDebug("CCC", "setWallpaperListGui() called");
        if (!OnlineThemeListActivity.isActive) {
            return;
        }

        String fileName = NetConstants.enabled ? jsonFileName : listKey;
        Context context = swipeRefresh != null ? swipeRefresh.getContext() : null;

        File CacheCatTabJsonFile = new File(ThemeFileStore.getThemeJsonPath(context, fileName));
        LogUtil.logDebug("CCC", "JBJB CacheCatTabJsonFile  = " + CacheCatTabJsonFile.getAbsolutePath());
        if (!NetworkUtils.checkConnectivity2(context, true)
                || ThemeFolders.offlineOnlyCategories.contains(fileName)) {
            if (CacheCatTabJsonFile.exists()) {
                if (!host) {
                    loadOfflineThemes();
                } else {
                    swipeRefresh.setRefreshing(false);
                    loadingView.setVisibility(View.GONE);
                }

            } else {
                // Neither a connection nor a cache file: only the no-internet text is shown.
                noInternetText.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
                loadingView.setVisibility(View.GONE);
            }
        } else {
            fetchOnlineThemes();
        }
    }

    /**
     * Reads the cached JSON for this tab, parses it into themes and builds the display list. An
     * empty or missing cache, or no item left after filtering, only stops the loaders and leaves
     * the grid unchanged.
     */
    public void loadOfflineThemes() {
        LogUtil.logDebug("CCC", "setOfflineThemeGui() called");

        String FindCatName = NetConstants.enabled ? jsonFileName : listKey;
        LogUtil.logDebug("CCC", "FindCatName = " + FindCatName);

        String local_json = store.loadThemeJson(themeList.getContext(), FindCatName);
        LogUtil.logDebug("JSON", "local_json = " + local_json);
        if (local_json == null || local_json.equals("")) {
            swipeRefresh.setRefreshing(false);
            loadingView.setVisibility(View.GONE);
            return;
        }
        themes = new ArrayList<>();
        themes.clear();
        themes.addAll(store.parseThemeList(local_json));

        LogUtil.logDebug("GGG", "Load Offlone Data");

        // In the shared-list mode the cache holds every category under listKey, so items are kept
        // only when their cid equals categoryId; e.g. cids "3", "5", "3" with categoryId "3" keep
        // the first and third.
        if (!NetConstants.enabled) {
            ArrayList<ThemeDataModel> toAdd = new ArrayList<>();
            for (int i = 0; i < themes.size(); i++) {
                LogUtil.logDebug("GGG", "Item Cat Id = " + themes.get(i).getCid());
                LogUtil.logDebug("GGG", "CategoryId = " + categoryId);
                if (themes.get(i).getCid().equals(categoryId)) {
                    toAdd.add(themes.get(i));
                }
            }
            themes.clear();
            if (toAdd.size() > 0) {
                themes.addAll(toAdd);
            }
        }

        if (themes != null && themes.size() > 0) {
            displayItems = new ArrayList<>();
            displayItems.clear();
            displayItems.addAll(themes);
            resetState();
            refreshDisplay();
        } else {
            swipeRefresh.setRefreshing(false);
            loadingView.setVisibility(View.GONE);
        }
    }

    public void fetchOnlineThemes() {
        loadingView.setVisibility(View.VISIBLE);
        service = RetrofitClient.provideRetrofit(requestParams.getAdKey()).create(AccessoriDataService.class);

        // Without NetConstants.enabled, one unfiltered list request is made. Otherwise the first
        // tab with category "-1" requests new themes with the fixed value "1", and every other tab
        // requests by categoryId.
        if (!NetConstants.enabled) {
            call = service.getVidThemeItemData();
        } else {
            if (position == 0 && categoryId.equals("-1")) {
                RequestPeraWithNew params = new RequestPeraWithNew(requestParams.getClientId(), requestParams.getSecret(), "1");
                call = service.getVidThemeNewItemData(params);
            } else {
                RequestPeraWithCat params = new RequestPeraWithCat(requestParams.getClientId(), requestParams.getSecret(), categoryId);
                call = service.getVidThemeItemData(params);
            }
        }

        if (call != null) {
            call.enqueue(new Callback<ThemeDataWithStatus>() {
                @Override
                public void onResponse(Call<ThemeDataWithStatus> call, Response<ThemeDataWithStatus> response) {
                    // Responses that arrive after the activity is no longer active are dropped
                    // without touching the views.
                    if (!OnlineThemeListActivity.isActive) {
                        return;
                    }

                    LogUtil.logDebug("RRR", "Row Body = " + response.raw().toString());
                    if (response.isSuccessful()) {
                        // handleResponse starts LoadThemesTask, whose onPreExecute runs at once on
                        // this thread, so the next line hides the loader it shows.
                        handleResponse(response.body());
                        loadingView.setVisibility(View.GONE);
                    } else {
                        showError();
                    }
                }

                @Override
                public void onFailure(Call<ThemeDataWithStatus> call, Throwable t) {
                    LogUtil.logDebug("RRR", "onFailure Msg = " + t.getMessage());
                    LogUtil.logDebug("RRR", "onFailure Cause = " + t.getCause());
                    LogUtil.logDebug("RRR", "call.isCanceled = " + call.isCanceled());
                    if (!OnlineThemeListActivity.isActive) {
                        return;
                    }

                    // A call cancelled by onFinish ends here without the error view.
                    if (!call.isCanceled()) {
                        showError();
                    }
                }
            });
        }
    }


    /**
     * Replaces themes with the returned list and hands the rest of the load to LoadThemesTask; a
     * null body returns false and changes nothing.
     */
    private boolean handleResponse(ThemeDataWithStatus response) {
        if (response != null) {
            LogUtil.logDebug("RRR", "MainNode != null");
            ArrayList<ThemeDataModel> list = response.getThemeDataList();
            themes = new ArrayList<>();
            themes.addAll(list);
            if (themes != null) {
                new LoadThemesTask().execute();
            }
            return true;
        } else {
            LogUtil.logDebug("RRR", "MainNode == null");
            return false;
        }
    }

    /**
     * When themes is non-null, resetState always leaves at least one ad placeholder, so even an
     * empty theme list reaches bindThemeAdapter.
     */
    public void refreshDisplay() {
        if (displayItems.size() > 0) {
            bindThemeAdapter();
        } else {
            swipeRefresh.setRefreshing(false);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Marks each theme ready or not from its files on disk. It then reverses the list where
     * needed, builds a new adapter on a two-column grid and asks the activity for native ads. A
     * theme is ready only if its content data file exists with exactly getContent_size bytes and,
     * when theme_content lists members, every member file exists with its stated size.
     */
    public void bindThemeAdapter() {
        noInternetText.setVisibility(View.GONE);
        swipeRefresh.setVisibility(View.VISIBLE);
        String themePath = StorageUtils.getAppDir() + File.separator;
        Context context = getContext();
        // A fragment without a context ends the load showing the no-internet text.
        if (context == null) {
            noInternetText.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
            loadingView.setVisibility(View.GONE);
            return;
        }
        for (int i = 0; i < displayItems.size(); i++) {
            if (!(displayItems.get(i) instanceof NativeAdHolder)) {
                ThemeDataModel item = (ThemeDataModel) displayItems.get(i);
                String DataFile = item.getContent_data();
                LogUtil.logDebug("INFO", "DataFile = " + DataFile);

                // The local detail file takes the last path segment of the content URL, e.g.
                // ".../data/abc.zip" gives "abc.zip".
                String filename = DataFile.substring(DataFile.lastIndexOf("/") + 1);
                File mContentData = new File(store.getVidThemeDetailsPath(context, filename));
                if (!item.getTheme_content().equals("") && !item.getTheme_content().isEmpty()) {
                    String text = item.getTheme_content();
                    // Collect every "<...>" entry of the theme content
                    ArrayList<String> allMainMember = new ArrayList<>();
                    // Each pass takes the text between the first "<" and the next ">", then drops
                    // everything up to and including that ">"; e.g. "<a:1><b:2>" yields "a:1" then
                    // "b:2". It stops when there is no "<" or the first ">" comes before the first
                    // "<".
                    while (text.indexOf("<") >= 0 && text.indexOf(">") > text.indexOf("<")) {
                        String start = text.substring(text.indexOf("<") + 1, text.indexOf(">"));
                        allMainMember.add(start);
                        text = text.substring(text.indexOf(">") + 1);
                        if (text.equals("")) {
                            break;
                        }
                    }
                    LogUtil.logDebug("INFO", "All Mem Size = " + allMainMember.size());
                    ArrayList<ThemeContentMember> memList = new ArrayList<>();
                    String ReadyString = "";
                    for (int j = 0; j < allMainMember.size(); j++) {
                        LogUtil.logDebug("INFO", "[" + j + "] = >>" + allMainMember.get(j) + "<<\n");
                        String b = allMainMember.get(j);

                        // Replace the first matching folder key with its local folder path
                        FolderKey[] keys = FolderKey.values();
                        FolderName[] folders = FolderName.values();
                        // FolderKey and FolderName are paired by index, so both enums must keep
                        // the same order and length. Only the first key found in enum order is
                        // replaced, at every place it occurs; e.g. "font_main" becomes the app dir
                        // plus ".JBFonts".
                        for (int k = 0; k < keys.length; k++) {

                            if (b.contains(keys[k].toString())) {
                                b = b.replace(keys[k].toString(), themePath + folders[k]);
                                break;
                            }
                        }

                        LogUtil.logDebug("DWDW", "MkString Path = " + b);
                        // The rewritten entry is split on ":" and ThemeContentMember builds its
                        // path and expected size from the parts.
                        String[] part = b.split(":");

                        ThemeContentMember mem = new ThemeContentMember(part);
                        File file = new File(mem.getMemberPath());

                        // ReadyString gets one character per member, "1" when the file exists with
                        // the expected length and "0" otherwise; e.g. three members with the
                        // second missing give "101", so the theme is not ready.
                        if (file.exists() && file.length() == mem.getMemberSize()) {
                            ReadyString = ReadyString + "1";

                        } else {
                            ReadyString = ReadyString + "0";
                        }
                        memList.add(mem);
                    }

                    LogUtil.logDebug("DWDW", "getContent_data = " + item.getContent_data());
                    LogUtil.logDebug("DWDW", "getContent_size = " + item.getContent_size());
                    // content_size must parse as a long, or Long.parseLong throws
                    // NumberFormatException.
                    if (mContentData.exists() && mContentData.length() == Long.parseLong(item.getContent_size())) {
                        if (ReadyString.contains("0")) {
                            item.setReadyToUse(false);
                        } else {
                            item.setReadyToUse(true);
                            // The liked flag is set only on ready themes, by searching the session
                            // key for "[id]"; e.g. id 42 matches a key that contains "[42]".
                            if (MyApplication.sessionKey != null && !MyApplication.sessionKey.isEmpty()) {
                                item.setLiked(MyApplication.sessionKey.contains("[" + item.getVid_theme_id() + "]"));
                            }
                        }

                    } else {
                        item.setReadyToUse(false);
                    }
                    item.setmThemeContentMemberList(memList);

                } else {
                    if (mContentData.exists() && mContentData.length() == Long.parseLong(item.getContent_size())) {
                        item.setReadyToUse(true);
                        if (MyApplication.sessionKey != null && !MyApplication.sessionKey.isEmpty()) {
                            item.setLiked(MyApplication.sessionKey.contains("[" + item.getVid_theme_id() + "]"));
                        }
                    } else {
                        item.setReadyToUse(false);
                    }
                }

                displayItems.set(i, item);

            }
        }

        // The adapter is rebuilt for each new list, and the list is reversed just before that.
        // Reversal applies to every tab except position 0 with category "-1".
        if (position != 0 || !categoryId.equals("-1")) {
            Collections.reverse(displayItems);
        }
        Context activity = themeList.getContext();
        adapter = new ThemeListAdapter(displayItems, activity, ThemeCategoryFragment.this);
        // A new adapter has no ads yet, so the flag is cleared to let updateFromActivity insert
        // them.
        listLoaded = false;

        layoutManager = new GridLayoutManager(themeList.getContext(), 2, GridLayoutManager.VERTICAL, false);
        themeList.setLayoutManager(layoutManager);
        themeList.setAdapter(adapter);
        themeList.setHasFixedSize(true);
        // The RecyclerView's context must be an OnlineThemeListActivity for this cast to succeed.
        updateFromActivity((OnlineThemeListActivity) themeList.getContext());
        swipeRefresh.setRefreshing(false);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Rebuilds displayItems from themes. With more than 8 themes a NativeAdHolder follows each run
     * of 8; otherwise a single one goes at the end. E.g. 20 themes give 8, ad, 8, ad, 4 (22
     * items); 16 give 8, ad, 8, ad; 5 give the 5 and one ad.
     */
    void resetState() {
        displayItems = new ArrayList<>();
        displayItems.clear();

        int count = 0;
        if (themes != null) {
            if (themes.size() > 8) {
                // Insert an ad placeholder after every 8 themes
                for (int i = 0; i < themes.size(); i++) {
                    displayItems.add(themes.get(i));
                    count++;
                    if (count >= 8) {
                        displayItems.add(new NativeAdHolder());
                        count = 0;
                    }
                }
            } else {
                displayItems.addAll(themes);
                displayItems.add(new NativeAdHolder());
            }
        }
    }

    /**
     * Fills the ad placeholders once per adapter, and only when the activity already holds native
     * ads; otherwise listLoaded stays false so a later call can retry. Every call hides the loader
     * and clears isPending one second later.
     */
    public void updateFromActivity(OnlineThemeListActivity themeListActivity) {
        if (!listLoaded && adapter != null && adapter.getItemCount() > 0) {
            List<NativeAdHolder> holder = themeListActivity.getNativeAds();
            if (holder != null && holder.size() > 0) {
                loadingView.setVisibility(View.VISIBLE);
                adapter.updateItems(holder);
                adapter.notifyDataSetChanged();
                listLoaded = true;
            } else {
                listLoaded = false;
            }
        }
        // hide the loader after one second
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isPending = false;
                loadingView.setVisibility(View.GONE);
            }
        }, 1000);
    }

    @Override
    public void onFinish() {
        // Cancelling makes onFailure see isCanceled and skip the error view.
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Runs the order shuffle, save and filter off the UI thread. The display list is built and the
     * grid is bound in onPostExecute on the UI thread.
     */
    class LoadThemesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (isFavorite) {
                // The shuffle comes before the save, so the cache also keeps the shuffled order.
                Collections.shuffle(themes);
            }
            // The full list is saved before filtering, so the shared listKey cache keeps every
            // category for loadOfflineThemes to filter later.
            if (!NetConstants.enabled) {
                store.saveThemeList(getContext(), listKey, themes);
            } else {
                store.saveThemeList(getContext(), jsonFileName, themes);
            }

            // Same cid filter as loadOfflineThemes; a tab with no matching cid ends with an empty
            // list and only an ad placeholder.
            if (!NetConstants.enabled) {
                ArrayList<ThemeDataModel> toAdd = new ArrayList<>();
                for (int i = 0; i < themes.size(); i++) {
                    LogUtil.logDebug("GGG", "Set Online Music data");
                    LogUtil.logDebug("GGG", "Item Cat Id = " + themes.get(i).getCid());
                    LogUtil.logDebug("GGG", "CategoryId = " + categoryId);
                    if (themes.get(i).getCid().equals(categoryId)) {
                        toAdd.add(themes.get(i));
                    }
                }
                themes.clear();
                if (toAdd.size() > 0) {
                    themes.addAll(toAdd);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // resetState and refreshDisplay touch views, so they run here on the UI thread rather
            // than in doInBackground.
            resetState();
            refreshDisplay();
            loadingView.setVisibility(View.GONE);

        }

    }

    /**
     * Handles a theme tap by the first matching case. A theme whose app_version_name is above 1.9
     * gets the update prompt, a ready theme opens the preview, a running download shows the wait
     * message, and otherwise, with a connection, a download starts. Ad cells do nothing, and both
     * version strings must parse as floats.
     */
    public void onItemClick4(int itemPosition) {
        if (displayItems.get(itemPosition) instanceof ThemeDataModel) {
            ThemeDataModel theme = (ThemeDataModel) displayItems.get(itemPosition);

            float appver = Float.parseFloat(MyApplication.appVersion);
            float app_ver_name = Float.parseFloat(theme.getApp_version_name());
            if (Float.parseFloat("1.9") < app_ver_name) {
                showMarketDialog();
            } else if (theme.isReadyToUse()) {
                ((OnlineThemeListActivity)themeList.getContext()).openThemePreview(theme);
            } else if (MyApplication.downloadInProgress){
                Toast.makeText(themeList.getContext(), MyApplication.downloadWaitMessage, Toast.LENGTH_LONG).show();
            } else if (NetworkUtils.checkConnectivity2(themeList.getContext(), true)) {
                ((OnlineThemeListActivity)themeList.getContext()).startThemeDownload(position, theme);
            }
        }
    }

    /**
     * Passes this fragment and the tapped index to the activity's refreshFragmentItem.
     */
    @Override
    public void onItemClick(int itemPosition) {
        ((OnlineThemeListActivity)themeList.getContext()).refreshFragmentItem(this, itemPosition);
    }

    /**
     * Updates the item's liked flag, then adds it to or removes it from ThemeCacheStore.
     */
    @Override
    public void onLikeChanged(int itemPosition, boolean isLiked) {
        loadingView.setVisibility(View.VISIBLE);
        if (displayItems.get(itemPosition) instanceof ThemeDataModel) {
            ((ThemeDataModel) displayItems.get(itemPosition)).setLiked(isLiked);
        }

        // The store calls cast the item, so itemPosition must point at a theme, not an ad
        // placeholder.
        if (isLiked) {
            likeManager.addLikedTheme(themeList.getContext(), (ThemeDataModel) displayItems.get(itemPosition));
        } else {
            likeManager.removeLikedTheme(themeList.getContext(), (ThemeDataModel) displayItems.get(itemPosition));
        }
        loadingView.setVisibility(View.GONE);
    }
}
