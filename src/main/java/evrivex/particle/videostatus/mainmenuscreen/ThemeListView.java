/*
 * Loads the theme list for one category into a horizontal RecyclerView, either from the network
 * through Retrofit or from a JSON cache kept by ThemeFileStore. Callers must run bindViews and
 * setCategory before loadThemeList, which then chooses between fetching, reading the cache, or
 * showing the message view. A successful fetch replaces the adapter's themes and writes them to
 * the cache in SaveCacheTask. Its completion calls updateView, and showThemes then checks each
 * theme's files on disk to mark it ready to use and liked before attaching the adapter. onResponse
 * and onFailure return early once MainMenuActivity.isActive is false, so a closed screen's views
 * are left alone.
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
import evrivex.particle.network.requestRoot.RequestPeraWithCatStartEndIdx;
import evrivex.particle.network.requestRoot.RequestPeraWithNewStartEndIdx;
import evrivex.particle.network.videoTheme.ThemeContentMember;
import evrivex.particle.network.videoTheme.ThemeDataModel;
import evrivex.particle.network.videoTheme.ThemeDataWithStatus;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import evrivex.particle.videostatus.onlineTheme.ThemeFileStore;
import evrivex.particle.videostatus.onlineTheme.ThemeFolders;
import evrivex.particle.videostatus.support.NetConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ThemeListView extends ThemeListHolder {
    /**
     * Kept so cancelRequest can stop the request in flight; each fetchThemes replaces it.
     */
    Call<ThemeDataWithStatus> currentCall;
    AccessoriDataService apiService;
    private String categoryName,categoryId;

    TextView messageView;
    View progressView;
    /**
     * Cache name used when NetConstants.enabled is false; otherwise the category name is the cache
     * key.
     */
    String cacheKey="VidThemeItemList";
    ThemeFileStore cacheHelper;
    Context context;
    NetConstants constants;

    public ThemeListView(Context context) {
        this.context =context;
        cacheHelper=new ThemeFileStore();
        constants= MyApplication.getNetConstants();
    }

    /**
     * Hides progress and the list, then shows the failure text both as a toast and in the message
     * view.
     */
    private void showError() {
        progressView.setVisibility(View.GONE);
        Toast.makeText(this.recyclerView.getContext(), "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
        messageView.setVisibility(View.VISIBLE);
        messageView.setText("Something went wrong...\nPlease try later!");
        this.recyclerView.setVisibility(View.GONE);
    }

    public void fetchThemes() {
        progressView.setVisibility(View.VISIBLE);

        // A new Retrofit service is built on each fetch, with constants.getAdKey() as the base
        // URL.
        apiService = RetrofitClient.provideRetrofit(constants.getAdKey()).create(AccessoriDataService.class);
        if (!NetConstants.enabled) {
            currentCall = apiService.getVidThemeItemData();
        } else {
            // categoryId "-1" selects the newest-items request instead of the per-category one;
            // both ask for 10 items starting at "0". setCategory must have run first, or
            // categoryId is null here and this throws.
            if(categoryId.equals("-1"))
                currentCall =apiService.getVidThemeNewItemData(
                        new RequestPeraWithNewStartEndIdx(constants.getClientId(),
                                constants.getSecret(), "1", "0",10));
            else
            currentCall = apiService.getVidThemeItemData(
                    new RequestPeraWithCatStartEndIdx(constants.getClientId(),
                            constants.getSecret(), categoryId, "0", 10));
        }
        // Only requests that were actually built are enqueued.
        if(currentCall!=null)
        currentCall
                .enqueue(new Callback<ThemeDataWithStatus>() {
                    @Override
                    public void onResponse(Call<ThemeDataWithStatus> call, Response<ThemeDataWithStatus> response) {
                        if (!MainMenuActivity.isActive) return;

                        LogUtil.logDebug("RRR", "Row Body = " + response.raw().toString());

                        // Progress is hidden here, but SaveCacheTask shows it again until the
                        // cache write finishes. A non-2xx response, or one with no body, shows the
                        // error screen.
                        if (response.isSuccessful() && applyResponse(response.body())) {
                            progressView.setVisibility(View.GONE);

                        } else showError();
                    }

                    @Override
                    public void onFailure(Call<ThemeDataWithStatus> call, Throwable t) {
                        LogUtil.logDebug("RRR", "onFailure Msg = " + t.getMessage());
                        LogUtil.logDebug("RRR", "onFailure Cause = " + t.getCause());

                        LogUtil.logDebug("RRR", "call.isCanceled = " + call.isCanceled());


                        if (!MainMenuActivity.isActive) return;

                        // A call stopped by cancelRequest ends quietly; any other failure shows
                        // the error screen.
                        if (!call.isCanceled()) showError();
                    }
                });
    }


    /**
     * Checks each theme against the files on disk, marks it ready to use (and liked, when a
     * session key exists), writes it back into the adapter and then attaches the adapter with a
     * horizontal layout. Without a context it shows the message view instead.
     */
    public void showThemes()
    {
        messageView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // Folder keys in member entries are replaced with this app directory plus the matching
        // folder name.
        String detailsDirPath = StorageUtils.getAppDir()+ File.separator;

        if(context==null)
        {
            messageView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.GONE);
            return;
        }
        for (int i=0;i<adapter.getThemes().size();i++){
            ThemeDataModel temp=adapter.getThemes().get(i);

            String filename=temp.getContent_data();
            LogUtil.logDebug("INFO", "DataFile = " + filename);
            // Only the part after the last "/" of content_data names the data file; for example
            // "a/b/theme1.zip" becomes "theme1.zip".
            File dataFile=new File(cacheHelper.getVidThemeDetailsPath(context,filename.substring(filename.lastIndexOf("/")+1)));

                String unityDetails = temp.getTheme_content();
            // Themes whose content lists members take this branch; an empty content string checks
            // only the data file.
            if (!(unityDetails.equals("") || temp.getTheme_content().isEmpty()))
            {
                String rString = temp.getTheme_content();
                ArrayList<String> InrStringSet = new ArrayList<>();

                // Collect every "<...>" entry of the theme content
                String restStr=rString;
                // Example: "<x:1><y:2>" yields "x:1", the rest becomes "<y:2>", which yields
                // "y:2", and the empty rest ends the loop. The loop also stops when no "<" remains
                // or when ">" comes before "<".
                while (restStr.indexOf("<") >= 0 && restStr.indexOf(">") > restStr.indexOf("<")){
                    InrStringSet.add(restStr.substring(restStr.indexOf("<")+1,restStr.indexOf(">")));
                    if(restStr.equals("")) break;
                    restStr=restStr.substring(restStr.indexOf(">")+1);
                }
                LogUtil.logDebug("INFO", "All Mem Size = " + InrStringSet.size());

                ArrayList<ThemeContentMember> themeContentMemberList=new ArrayList<>();

                // One character per member: "1" when its file is present with the expected size, else "0"
                String mkString="";
                for (int j=0;j< InrStringSet.size();j++)
                {
                    LogUtil.logDebug("INFO", "["+j+"] = >>"+InrStringSet.get(j)+"<<\n");
                    String unityDetailsFilePath=InrStringSet.get(j);
                    // Keys and names are read as parallel arrays: the key at index k is replaced
                    // by the folder name at the same index, and only the first matching key is
                    // replaced.
                    ThemeFolders.FolderKey []keys=ThemeFolders.FolderKey.values();
                    ThemeFolders.FolderName []names= ThemeFolders.FolderName.values();
                    for(int k=0;k<keys.length;k++)
                    {
                        String key=keys[k].toString();
                        if(unityDetailsFilePath.contains(key))
                        {
                            unityDetailsFilePath=unityDetailsFilePath.replace(key,detailsDirPath+names[k]);
                            break;
                        }
                    }
                    LogUtil.logDebug("DWDW","MkString Path = "+unityDetailsFilePath);
                    // The ":"-separated parts of the entry go to ThemeContentMember, whose path
                    // and size decide the mark below.
                    ThemeContentMember member=new ThemeContentMember(unityDetailsFilePath.split(":"));
                    File file=new File(member.getMemberPath());
                    // A missing file, or one whose length differs from the member size, marks the
                    // member "0".
                    if (file.exists()&&file.length()== member.getMemberSize())
                        mkString+="1";
                    else mkString+="0";

                    themeContentMemberList.add(member);
                }

                LogUtil.logDebug("DWDW", "getContent_data = " + temp.getContent_data());
                LogUtil.logDebug("DWDW", "getContent_size = " + temp.getContent_size());
                // content_size is parsed with Long.parseLong, so a non-numeric value throws
                // NumberFormatException.
                if (dataFile.exists()
                        && dataFile.length() == Long.parseLong(temp.getContent_size())
                        ) {
                    // Ready only when the data file matches and no member is marked "0"; for
                    // example, "110" leaves the theme not ready.
                    if(!mkString.contains("0")) {
                        temp.setReadyToUse(true);


                        // A theme counts as liked when the session key contains its id in
                        // brackets; id 42 is looked up as "[42]". With a null or empty session key
                        // the liked flag keeps its parsed value.
                        if (MyApplication.sessionKey != null && !MyApplication.sessionKey.isEmpty()) {

                            String converted = "[" + temp.getVid_theme_id() + "]";
                            if (MyApplication.sessionKey.contains(converted))
                                temp.setLiked(true);
                            else temp.setLiked(false);
                        }
                    }
                    else temp.setReadyToUse(false);
                } else temp.setReadyToUse(false);
                // The member list is stored whether or not the theme turned out ready.
                temp.setmThemeContentMemberList(themeContentMemberList);
            }
            else
            {
                // Without members, readiness depends only on the data file's existence and size.
                if (dataFile.exists() &&
                        dataFile.length()== Long.parseLong(temp.getContent_size())) {
                    temp.setReadyToUse(true);
                    if (MyApplication.sessionKey != null && !MyApplication.sessionKey.isEmpty()) {

                        String converted = "[" + temp.getVid_theme_id() + "]";
                        if (MyApplication.sessionKey.contains(converted))
                            temp.setLiked(true);
                        else temp.setLiked(false);
                    }
                }
                else temp.setReadyToUse(false);
            }
            // temp is the list's own object, so this write leaves the same instance in place.
            adapter.replaceTheme(i,temp);
        }

        // The adapter is attached only after every item is marked, so the first bind already sees
        // the ready and liked flags.
        layoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        progressView.setVisibility(View.GONE);

    }

    /**
     * Only a call that exists and is not already cancelled is cancelled.
     */
    public void cancelRequest(){
        if(currentCall!=null&&!currentCall.isCanceled())
            currentCall.cancel();
    }
    /**
     * Reads the cached JSON under the same key rule as loadThemeList. A null or empty result only
     * hides progress, leaving the list and message view as they were.
     */
    public void loadOfflineThemes(){

        LogUtil.logDebug("CCC","setOfflineThemeGui() called");
        String findCatName;
        if(!NetConstants.enabled)
            findCatName=cacheKey;
        else findCatName=categoryName;
        LogUtil.logDebug("CCC","FindCatName = "+findCatName);
        String local_json = cacheHelper.readSmallThemeJson(context, findCatName);
        LogUtil.logDebug("JSON", "local_json = " + local_json);
        if (local_json != null && !local_json.equals("")) {
            adapter.setThemes(cacheHelper.parseThemeModels(local_json));
            LogUtil.logDebug("GGG", "Load Offlone Data");
            updateView();
        } else
            progressView.setVisibility(View.GONE);


    }
    /**
     * Must run before any other method, since each one touches these views.
     */
    public void bindViews(RecyclerView rec, TextView msg, View prog){
        recyclerView=rec;
        messageView=msg;
        progressView=prog;
    }

    public void setCategory(String name,String id)
    {
        categoryName=name;
        categoryId=id;
    }
    /**
     * Creates a new online-mode adapter with the context as its listener, so the context must be a
     * MainMenuActivity or the cast throws ClassCastException. When online and the category is not
     * in cachedCategories, it fetches. Otherwise an existing cache file is loaded unless
     * dontloadoffline is true, and with no cache the message view is shown.
     */
    public void loadThemeList(boolean dontloadoffline){

        LogUtil.logDebug("CCC","setWallpaperListGui() called");
        if (!MainMenuActivity.isActive) return;
        adapter = new ThemeAdapter((short) 1,context, (MainMenuActivity) context);

        String findCatName;
        if(!NetConstants.enabled)
            findCatName=cacheKey;
        else findCatName=categoryName;
        File localSmallThemeJsonObj = new File(
                ThemeFileStore.getSmallThemeJsonPath(context, findCatName));
        LogUtil.logDebug("CCC","JBJB CacheCatTabJsonFile  = "+localSmallThemeJsonObj.getAbsolutePath());


        // A category listed in ThemeFolders.cachedCategories is read from cache even while online.
        if (NetworkUtils.checkConnectivity2(context, true)&&!ThemeFolders.cachedCategories.contains(findCatName) ) fetchThemes();
        else if (localSmallThemeJsonObj.exists()) {
            if(!dontloadoffline){
                loadOfflineThemes();

            }
            else{
                progressView.setVisibility(View.GONE);
            }

        } else {
            messageView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.GONE);
        }



    }

    /**
     * Returns true for any non-null body, even one with no themes; an empty list then reaches
     * showError through SaveCacheTask.
     */
    private boolean applyResponse(final ThemeDataWithStatus main) {
            if (main != null) {
                LogUtil.logDebug("RRR","MainNode != null");
                adapter.setThemes(main.getThemeDataList());

                if (adapter.getThemes()!= null) {
                    new SaveCacheTask().execute();
                }
                return true;
            }
            LogUtil.logDebug("RRR","MainNode == null");
            return false;
    }

    /**
     * An empty list only hides progress and shows nothing else.
     */
    public void updateView() {

        if(adapter.getThemes().size()>0)
            showThemes();
        else {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows progress, writes the adapter's themes to the cache on a background thread, then on the
     * main thread shows the list or the error, and hides progress at the end in both cases.
     */
    class SaveCacheTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... args) {

                // Uses the same key rule as loadThemeList, so loadOfflineThemes later finds the
                // file written here.
                if(!NetConstants.enabled)
                    cacheHelper.saveSmallThemeList(context,cacheKey,adapter.getThemes());
                else
                    cacheHelper.saveSmallThemeList(context,categoryName,adapter.getThemes());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (adapter.getThemes() != null && adapter.getThemes().size() > 0) {

                updateView();

            } else showError();

            progressView.setVisibility(View.GONE);
        }
    }
}
