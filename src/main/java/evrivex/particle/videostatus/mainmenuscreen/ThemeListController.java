/*
 * Fetches a list of video themes either from a Retrofit service or from a cached JSON file, and
 * shows them in a horizontal RecyclerView. Each theme is marked ready to use only when its files
 * already exist on disk with the expected sizes. Callers call bindViews, and setCategory when
 * NetConstants.enabled is set, before initThemeList. initThemeList chooses between a network load,
 * a cache load, or an empty-state message. A network success keeps up to 10 themes, and
 * CacheSaveTask writes them to the cache in the background before updateList and showThemeList
 * check each theme's files. NetConstants.enabled decides whether the cache key is categoryName or
 * themeListKey.
 */
package evrivex.particle.videostatus.mainmenuscreen;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import evrivex.particle.network.AccessoriDataService;
import evrivex.particle.network.NetworkUtils;
import evrivex.particle.network.RetrofitClient;
import evrivex.particle.network.requestRoot.RequestPeraWithCat;
import evrivex.particle.network.videoTheme.ThemeContentMember;
import evrivex.particle.network.videoTheme.ThemeDataModel;
import evrivex.particle.network.videoTheme.ThemeDataWithStatus;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import evrivex.particle.videostatus.onlineTheme.ThemeFileCache;
import evrivex.particle.videostatus.onlineTheme.ThemeFileStore;
import evrivex.particle.videostatus.onlineTheme.ThemeFolders;
import evrivex.particle.videostatus.support.NetConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The adapter, layoutManager and recyclerView fields come from ThemeListHolder and are shared by
 * every method here.
 */
public class ThemeListController extends ThemeListHolder {

    /**
     * Kept so cancelRequest can cancel the request in flight; onFailure then skips the error UI
     * for a cancelled call.
     */
    Call<ThemeDataWithStatus> themeCall;
    ArrayList<ThemeDataModel> themeList;
    NetConstants appInfo;
    Context context;
    ThemeFileCache themeCache;
    ThemeFileStore themeFileHelper;
    /**
     * Cache key used for both saving and loading the list when NetConstants.enabled is false.
     */
    String themeListKey = "VidThemeItemList";
    View loadingView;
    TextView messageView;
    AccessoriDataService apiService;
    private String categoryName;
    private String subCategory;

    public ThemeListController(Context context2) {
        this.context = context2;
        this.themeCache = new ThemeFileCache();
        this.themeFileHelper = new ThemeFileStore();
        this.appInfo = MyApplication.getNetConstants();
    }

    private void showErrorState() {
        this.loadingView.setVisibility(View.GONE);
        Toast.makeText(this.recyclerView.getContext(), "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
        this.messageView.setVisibility(View.VISIBLE);
        this.messageView.setText("Something went wrong...\nPlease try later!");
        this.recyclerView.setVisibility(View.GONE);
    }

    /**
     * Builds the service from a Retrofit client keyed by appInfo.getAdKey(), and picks the
     * no-argument call or the credential-plus-subCategory call depending on NetConstants.enabled.
     * The request runs asynchronously, and its callbacks return early once
     * MainMenuActivity.isActive is false, so no views are touched after the menu has gone.
     */
    public void loadThemeList() {
        this.loadingView.setVisibility(View.VISIBLE);
        this.apiService = (AccessoriDataService) RetrofitClient.provideRetrofit(this.appInfo.getAdKey()).create(AccessoriDataService.class);
        if (!NetConstants.enabled) {
            this.themeCall = this.apiService.getVidThemeItemData();
        } else {
            this.themeCall = this.apiService.getVidThemeItemData(new RequestPeraWithCat(this.appInfo.getClientId(), this.appInfo.getSecret(), this.subCategory));
        }
        if (this.themeCall != null) {
            this.themeCall.enqueue(new Callback<ThemeDataWithStatus>() {
                @Override
                public void onFailure(Call<ThemeDataWithStatus> call, Throwable throwable) {
                    LogUtil.logDebug("RRR", "onFailure Msg = " + throwable.getMessage());
                    LogUtil.logDebug("RRR", "onFailure Cause = " + throwable.getCause());
                    LogUtil.logDebug("RRR", "call.isCanceled = " + call.isCanceled());
                    if (!MainMenuActivity.isActive) {
                        return;
                    }
                    // A call stopped by cancelRequest is expected, so it is not shown as an error.
                    if (!call.isCanceled()) {
                        showErrorState();
                    }
                }

                @Override
                public void onResponse(Call<ThemeDataWithStatus> call, Response<ThemeDataWithStatus> response) {
                    if (!MainMenuActivity.isActive) {
                        return;
                    }
                    LogUtil.logDebug("RRR", "Row Body = " + response.raw().toString());
                    // Any non-2xx response, or one with no body, falls through to the error state.
                    if (response.isSuccessful() && handleResponse(response.body())) {
                        // handleResponse has already started CacheSaveTask, whose onPreExecute ran
                        // synchronously and showed the spinner. This line hides it again, and the
                        // list appears when onPostExecute runs.
                        loadingView.setVisibility(View.GONE);
                        return;
                    }
                    showErrorState();
                }
            });
        }
    }

    /**
     * For each theme in the adapter, decides readiness from files on disk and writes the updated
     * model back with replaceTheme. It then attaches a fresh horizontal layout manager and the
     * adapter to the recycler view.
     */
    public void showThemeList() {
        this.messageView.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.VISIBLE);
        String app_dir = StorageUtils.getAppDir() + File.separator;
        if (this.context == null) {
            this.messageView.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.INVISIBLE);
            this.loadingView.setVisibility(View.GONE);
            return;
        }
        for (int i = 0; i < this.adapter.getThemes().size(); i++) {
            ThemeDataModel themeModel = this.adapter.getThemes().get(i);
            String fileUri= themeModel.getContent_data();
            LogUtil.logDebug("INFO", "DataFile = " +fileUri);
            String fileName= fileUri.substring(fileUri.lastIndexOf("/") +1);
            File original_file = new File(this.themeFileHelper.getVidThemeDetailsPath(this.context, fileName));
            // Gets one character per content member, '1' when the member file exists with the
            // expected size and '0' otherwise. For example, three members with the second missing
            // give "101", and any '0' makes the theme not ready.
            String byteTester = "";
            // A theme with no member list is ready based on its main file alone.
            if (themeModel.getTheme_content().equals("") || themeModel.getTheme_content().isEmpty()) {
                // getContent_size must be a decimal string, because Long.parseLong throws
                // otherwise.
                if (original_file.exists() && original_file.length() == Long.parseLong(themeModel.getContent_size())) {
                    themeModel.setReadyToUse(true);
                    // A theme is liked when sessionKey contains its id in brackets, e.g. id 42
                    // matches "[42]". With a null or empty sessionKey, the liked flag is left as
                    // it was.
                    if (MyApplication.sessionKey != null && !MyApplication.sessionKey.isEmpty()) {
                        themeModel.setLiked(MyApplication.sessionKey.contains("[" + themeModel.getVid_theme_id() + "]"));
                    }
                    adapter.replaceTheme(i, themeModel);
                } else {
                    themeModel.setReadyToUse(false);
                    adapter.replaceTheme(i, themeModel);
                }
            } else {
                String mainString = themeModel.getTheme_content();
                ArrayList<String> allMembers = new ArrayList<>();
                // Pulls out each "<...>" segment in order, dropping any text outside the brackets.
                // For example, "<a:1><b:2>" yields "a:1", then "b:2", then the remainder is "" and
                // the loop breaks.
                while (mainString.indexOf("<") >= 0 && mainString.indexOf(">") > mainString.indexOf("<")) {
                    allMembers.add(mainString.substring(mainString.indexOf("<") + 1, mainString.indexOf(">")));
                    mainString = mainString.substring(mainString.indexOf(">") + 1);
                    if (mainString.equals("")) {
                        break;
                    }
                }
                String str2 = "INFO";
                LogUtil.logDebug(str2, "All Mem Size = " + allMembers.size());
                ArrayList<ThemeContentMember> contentMembers = new ArrayList<>();
                for (int j = 0; j < allMembers.size(); j++) {
                    LogUtil.logDebug(str2, "[" + j + "] = >>" + allMembers.get(j) + "<<\n");
                    String mySinMember = (String) allMembers.get(j);
                    // Replaces the first matching folder key with the app directory plus the
                    // folder name at the same index. This relies on the two enums listing matching
                    // constants in the same positions.
                    ThemeFolders.FolderKey[] folder_keyList = ThemeFolders.FolderKey.values();
                    ThemeFolders.FolderName[] folder_nameList = ThemeFolders.FolderName.values();
                    for (int k = 0; k < folder_keyList.length; k++) {
                        if (mySinMember.contains(folder_keyList[k].toString())) {
                            mySinMember = mySinMember.replace(folder_keyList[k].toString(), app_dir + folder_nameList[k]);
                            break;
                        }
                    }
                    LogUtil.logDebug("DWDW", "MkString Path = " + mySinMember);
                    // The path is rewritten before splitting on ':', so the parts passed to
                    // ThemeContentMember already carry the local path.
                    ThemeContentMember themeContentMember = new ThemeContentMember(mySinMember.split(":"));
                    File file = new File(themeContentMember.getMemberPath());
                    if (!file.exists() || file.length() != themeContentMember.getMemberSize()) {
                        byteTester = byteTester + 0;
                    } else {
                        byteTester = byteTester + 1;
                    }
                    contentMembers.add(themeContentMember);
                }
                LogUtil.logDebug("DWDW", "getContent_data = " + themeModel.getContent_data());
                LogUtil.logDebug("DWDW", "getContent_size = " + themeModel.getContent_size());
                // Ready only when the main file matches its size and no member was marked '0'.
                if (original_file.exists() && original_file.length() == Long.parseLong(themeModel.getContent_size())) {
                    if (!byteTester.contains("0")) {
                        themeModel.setReadyToUse(true);
                        if (MyApplication.sessionKey != null && !MyApplication.sessionKey.isEmpty()) {
                            themeModel.setLiked(MyApplication.sessionKey.contains("[" + themeModel.getVid_theme_id() + "]"));
                        }
                    } else {
                        themeModel.setReadyToUse(false);
                    }
                } else {
                    themeModel.setReadyToUse(false);
                }
                // The member list is stored whether or not the theme is ready.
                themeModel.setmThemeContentMemberList(contentMembers);
                adapter.replaceTheme(i, themeModel);
            }
        }
        this.layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.setHasFixedSize(true);
        this.loadingView.setVisibility(View.GONE);
    }

    public void cancelRequest() {
        if (this.themeCall != null && !this.themeCall.isCanceled()) {
            this.themeCall.cancel();
        }
    }

    /**
     * Reads the cached JSON for the same key that CacheSaveTask writes. When nothing is cached, it
     * only hides the spinner and leaves the list as it was; otherwise it parses the themes into
     * the adapter and refreshes through updateList.
     */
    public void loadOfflineTheme() {
        LogUtil.logDebug("CCC", "setOfflineThemeGui() called");
        String categoryName2 = "";
        if (NetConstants.enabled)
            categoryName2 = this.categoryName;
        else
            categoryName2 = this.themeListKey;

        LogUtil.logDebug("CCC", "FindCatName = " + categoryName2);
        String local_json = this.themeCache.readVidThemeDetailsJson(this.context, categoryName2);
        LogUtil.logDebug("JSON", "local_json = " + local_json);
        if (local_json == null || local_json.equals("")) {
            this.loadingView.setVisibility(View.GONE);
            return;
        }

        this.adapter.setThemes(this.themeCache.parseThemeList2(local_json));
        LogUtil.logDebug("GGG", "Load Offlone Data");
        updateList();
    }

    /**
     * Must run before initThemeList or any loader, since every method here dereferences these
     * views.
     */
    public void bindViews(RecyclerView recycler, TextView messageText, View loadingProgress) {
        this.recyclerView = recycler;
        this.messageView = messageText;
        this.loadingView = loadingProgress;
    }

    public void setCategory(String category, String subCat) {
        this.categoryName = category;
        this.subCategory = subCat;
    }

    /**
     * Creates a new adapter each time, which casts context to MainMenuActivity, so the controller
     * must be built with that activity. With no connection or a pending category, it uses the
     * cache if a file exists, or shows the message otherwise. When noRefresh is true, the recycler
     * view keeps whatever adapter it already had, because the new one is only attached in
     * showThemeList.
     */
    public void initThemeList(boolean noRefresh) {
        LogUtil.logDebug("CCC", "setWallpaperListGui() called");
        if (!MainMenuActivity.isActive) {
            return;
        }
        this.adapter = new ThemeAdapter((short) 2, this.context, (MainMenuActivity) this.context);
        String categoryName2 = "";
        if (NetConstants.enabled)
            categoryName2 = this.categoryName;
        else
            categoryName2 = this.themeListKey;

        File cacheCatTabJsonFile = new File(ThemeFileCache.getCacheVidThemeCatJsonPath(this.context, categoryName2));
        LogUtil.logDebug("CCC", "JBJB CacheCatTabJsonFile  = " + cacheCatTabJsonFile.getAbsolutePath());
        if (!NetworkUtils.checkConnectivity2(this.context, true) || ThemeFolders.pendingCategories.contains(categoryName2)) {
            if (cacheCatTabJsonFile.exists()) {
                if (!noRefresh) {
                    loadOfflineTheme();
                } else {
                    loadingView.setVisibility(View.GONE);
                }
            } else {
                this.messageView.setVisibility(View.VISIBLE);
                this.recyclerView.setVisibility(View.INVISIBLE);
                this.loadingView.setVisibility(View.GONE);
            }
        } else {
            loadThemeList();
        }
    }

    /**
     * Keeps only themes whose content includes the LYRICS_MAIN key, stopping once 10 are kept,
     * because the size check follows each add. A non-null body returns true even when no theme is
     * kept; that empty list reaches showErrorState through CacheSaveTask.onPostExecute.
     */
    private boolean handleResponse(ThemeDataWithStatus response) {
        if (response != null) {
            LogUtil.logDebug("RRR", "MainNode != null");
            ArrayList<ThemeDataModel> dataModels = response.getThemeDataList();
            this.themeList = new ArrayList<>();
            for (int i = 0; i < dataModels.size(); i++) {
                if (dataModels.get(i).getTheme_content().contains(ThemeFolders.FolderKey.LYRICS_MAIN.toString())) {
                    this.themeList.add(dataModels.get(i));
                }
                if (this.themeList.size() >= 10) {
                    break;
                }
            }
            this.adapter.setThemes(this.themeList);
            if (this.adapter.getThemes() != null) {
                new CacheSaveTask().execute(new Void[0]);
            }
            return true;
        }
        LogUtil.logDebug("RRR", "MainNode == null");
        return false;
    }

    /**
     * With an empty adapter, only the spinner is hidden and the list views keep their current
     * state.
     */
    public void updateList() {
        if (this.adapter.getThemes().size() > 0) {
            showThemeList();
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the adapter's themes off the UI thread under the same key choice loadOfflineTheme
     * reads. Afterwards, on the UI thread, it shows the list or the error state.
     */
    class CacheSaveTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            if (!NetConstants.enabled) {
                ThemeListController.this.themeCache.saveVidThemeList(ThemeListController.this.context, ThemeListController.this.themeListKey , ThemeListController.this.adapter.getThemes());
            } else {
                ThemeListController.this.themeCache.saveVidThemeList(ThemeListController.this.context, ThemeListController.this.categoryName, ThemeListController.this.adapter.getThemes());
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ThemeListController.this.loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (ThemeListController.this.adapter.getThemes() == null || ThemeListController.this.adapter.getThemes().size() <= 0) {
                ThemeListController.this.showErrorState();
            } else {
                ThemeListController.this.updateList();
            }
            ThemeListController.this.loadingView.setVisibility(View.GONE);
        }
    }
}
