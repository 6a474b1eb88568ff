/*
 * Shows one category's particle packages in a two-column grid and loads the list only when the
 * fragment first becomes visible. loadData picks the cached JSON file when offline or when the
 * category is already in savedCategoryNames, and a Retrofit request otherwise. Both paths go
 * through resetState, which marks each package ready from its file on disk, and then showList.
 * Tapping a ready package hands it to ParticlePagerPanel. Tapping any other package starts a
 * ParticleDownloadTask and shows a progress ring on its row. The current request is kept in a
 * field so onRelease can cancel it.
 */
package evrivex.particle.videostatus.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import evrivex.particle.network.AccessoriDataService;
import evrivex.particle.network.NetworkUtils;
import evrivex.particle.network.RetrofitClient;
import evrivex.particle.network.partimage.ParticlePkgBeans;
import evrivex.particle.network.partimage.ParticlePkgWithStatus;
import evrivex.particle.network.requestRoot.RequestPeraWithCat;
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

public class ParticleListFragment extends LazyFragment implements ParticlePkgAdapter.OnPkgClickListener, UnityPlayerChild.ReleaseListener {

    /**
     * Grid position taken from the "pos" argument and passed to each ParticleDownloadTask. It
     * stays -1 until onCreate runs.
     */
    public int position = -1;
    ArrayList<ParticlePkgBeans> pkgList;
    ParticlePkgAdapter adapter;
    TextView noInternetText;
    RecyclerView recyclerView;
    View loadingView;
    /**
     * Taken from the "json" argument. It names the cache file and is the key checked against
     * ParticleJsonCache.savedCategoryNames.
     */
    private String cacheName;
    private String categoryId;
    GridLayoutManager layoutManager;
    /**
     * Stays null until onFirstVisible. fetchFromNetwork dereferences it, so a network load can
     * only follow onFirstVisible.
     */
    NetConstants netConfig = null;

    /**
     * Set only by the one-argument constructor; the no-argument constructor leaves it null, and
     * the version-support dialog then goes through UnityPlayerChild.getInstance().
     */
    UnityPlayerChild player;
    public ParticleListFragment(UnityPlayerChild activity){
        player = activity;
    }

    public ParticleListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments Bundle, because getArguments() is null
        // otherwise and onCreate throws.
        position = getArguments().getInt("pos");
        cacheName = getArguments().getString("json");
        categoryId = getArguments().getString("cid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_editor_cat_itm, container, false);
        noInternetText = rootView.findViewById(R.id.tv_no_internet);
        recyclerView = rootView.findViewById(R.id.category_rv);
        loadingView = rootView.findViewById(R.id.my_loading);
        return rootView;
    }

    /**
     * Hides the loading view in every branch. A non-empty parsed list goes through resetState and
     * showList. A missing file text or an empty list shows the no-internet text instead. It needs
     * onCreateView to have run, since it takes its context from recyclerView.
     */
    void loadFromCache() {
        File file = new File(ParticleJsonCache.getPkgCatJsonPath(recyclerView.getContext(), cacheName));
        ParticleJsonCache cache = new ParticleJsonCache();
        String json = cache.readText(recyclerView.getContext(), file);
        if (json != null) {
            pkgList = cache.parsePkgList(json);
            if (pkgList != null && pkgList.size() != 0) {
                LogUtil.logDebug("RRR", "Load Local Pkg Data List");
                resetState();
                showList();
            } else {
                LogUtil.logDebug("RRR", "No Net No Offline Pkg Data Available");
                noInternetText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
            }
        } else {
            noInternetText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the most recent request, replaced on each fetchFromNetwork. It is null until the first
     * fetch, which is why onRelease checks it.
     */
    Call<ParticlePkgWithStatus> call;
    /**
     * Static, so it is shared by every instance of this fragment and rebuilt on each fetch.
     */
    static AccessoriDataService service;

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        netConfig = MyApplication.getNetConstants();
        // Registers with UnityPlayerChild so that onRelease cancels the pending request.
        UnityPlayerChild.addReleaseListener(this);
        // The no-internet text doubles as a retry button that reruns loadData with the cache
        // allowed.
        noInternetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternetText.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                loadData(false);
            }
        });
        loadData(false);
    }

    /**
     * Does nothing while UnityPlayerChild is inactive. When skipCache is true and the cache file
     * exists, it only hides the loading view and leaves the list as it is.
     */
    public void loadData(boolean skipCache) {
        LogUtil.logDebug("CCC", "setWallpaperListGui() called");

        if (!UnityPlayerChild.isActive) {
            return;
        }

        String cacheKey = cacheName;
        // Stays null before onCreateView has set up recyclerView, and that null is passed on to
        // the path and connectivity helpers.
        Context context = null;
        if (recyclerView != null)
            context = recyclerView.getContext();
        File CacheCatTabJsonFile = new File(ParticleJsonCache.getPkgCatJsonPath(context, cacheKey));
        LogUtil.logDebug("CCC", "JBJB CacheCatTabJsonFile  = " + CacheCatTabJsonFile.getAbsolutePath());
        // Categories already saved in this session are served from the cache file
        if (!NetworkUtils.checkConnectivity2(context, true) || ParticleJsonCache.savedCategoryNames.contains(cacheKey)) {
            if (CacheCatTabJsonFile.exists()) {
                if (!skipCache) {
                    loadFromCache();
                } else {
                    loadingView.setVisibility(View.GONE);
                }
            } else {
                // With no cache file only the message and spinner change, and recyclerView keeps
                // its current visibility.
                noInternetText.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        } else {
            fetchFromNetwork();
        }
    }

    @Override
    public void onRelease() {
        if (call != null) {
            call.cancel();
        }
    }

    public void fetchFromNetwork() {
        loadingView.setVisibility(View.VISIBLE);

        service = RetrofitClient.provideRetrofit(netConfig.getAdKey()).create(AccessoriDataService.class);
        call = service.getParticlePkgItemData(new RequestPeraWithCat(netConfig.getClientId(), netConfig.getSecret(), categoryId));
        if (call != null) {
            call.enqueue(new Callback<ParticlePkgWithStatus>() {
                @Override
                public void onResponse(Call<ParticlePkgWithStatus> call, Response<ParticlePkgWithStatus> response) {
                    // Responses that arrive after UnityPlayerChild became inactive are dropped
                    // without touching the views.
                    if (!UnityPlayerChild.isActive) {
                        return;
                    }

                    LogUtil.logDebug("RRR", "Row Body = " + response.raw().toString());
                    if (response.isSuccessful()) {
                        // On a successful response with a null body, handleResponse only logs, so
                        // the loading view is hidden and the previous state stays on screen.
                        handleResponse(response.body());
                        loadingView.setVisibility(View.GONE);
                    } else {
                        showError();
                    }
                }

                @Override
                public void onFailure(Call<ParticlePkgWithStatus> call, Throwable t) {
                    LogUtil.logDebug("RRR", "onFailure Msg = " + t.getMessage());
                    LogUtil.logDebug("RRR", "onFailure Cause = " + t.getCause());
                    LogUtil.logDebug("RRR", "call.isCanceled = " + call.isCanceled());
                    if (!UnityPlayerChild.isActive) {
                        return;
                    }

                    // A call cancelled by onRelease also lands here; it is not shown as an error.
                    if (!call.isCanceled()) {
                        showError();
                    }
                }
            });
        }
    }

    /**
     * Marks each package as ready or not from the file on disk and stores the expected path on the
     * bean. For example, a package_file of "upload/pkgs/a.zip" is looked for as pkgDir + "/pkgs/a.zip".
     * package_size must be a numeric string, or parseLong throws.
     */
    public void resetState() {
        String pkgDir = StoragePaths.getPkgDirPath();
        for (int i = 0; i < pkgList.size(); i++) {
            ParticlePkgBeans particlePkgBeans = pkgList.get(i);
            String url = pkgList.get(i).getPackage_file();
            // Everything after the first slash is kept. A path without a slash has indexOf -1, so
            // substring(0) keeps the whole name: "a.zip" stays "a.zip".
            String pkgFileName = url.substring(url.indexOf("/") + 1);
            String checkPath = pkgDir + File.separator + pkgFileName;
            File pkgSavedFile = new File(checkPath);
            particlePkgBeans.setPartPkgFilePath(pkgSavedFile.getAbsolutePath());
            // A package is ready only when the whole file has been downloaded
            if (pkgSavedFile.exists() && pkgSavedFile.length() == Long.parseLong(particlePkgBeans.getPackage_size())) {
                particlePkgBeans.setReadyToUse(true);
            } else {
                particlePkgBeans.setReadyToUse(false);
            }
            pkgList.set(i, particlePkgBeans);
        }
    }


    public void showList() {
        noInternetText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);

        // The list is reversed in place only when the adapter is first created, so pkgList indices
        // follow the displayed order that onPkgClick uses.
        if (adapter == null) {
            Collections.reverse(pkgList);
            adapter = new ParticlePkgAdapter(recyclerView.getContext(), pkgList);
        }
        // A new two-column vertical layout manager is made on every call. showDownloadProgress
        // reads this field, so it needs showList to have run.
        layoutManager = new GridLayoutManager(recyclerView.getContext(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    void handleResponse(ParticlePkgWithStatus mainNode) {
        if (mainNode != null) {
            LogUtil.logDebug("RRR", "MainNode != null");
            pkgList = mainNode.getParticlePkgList();
            // The list is written to the cache before resetState adds local paths and ready flags.
            new ParticleJsonCache().saveCategoryPkgs(recyclerView.getContext(), cacheName, pkgList);
            resetState();
            showList();
        } else {
            LogUtil.logDebug("RRR", "MainNode == null");
        }
    }

    private void showError() {
        loadingView.setVisibility(View.GONE);
        Toast.makeText(recyclerView.getContext(), "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
        noInternetText.setVisibility(View.VISIBLE);
        noInternetText.setText("Something went wrong...\nPlease try later!");
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onPkgClick(ParticlePkgBeans selectedpkg, int adapterPosi) {

        LogUtil.logDebug("RRR", "onPkgItemClick() called");

        // Packages made for a newer app version cannot be used here
        if (Float.parseFloat("1.9") < Float.parseFloat(selectedpkg.getApp_version_name())) {
            (player != null ? player : UnityPlayerChild.getInstance()).showSupportDialog();
        } else {
            if (selectedpkg.isReadyToUse()) {
                // A running download is cancelled before a ready package is opened.
                if (AppState.downloadTask != null) {
                    AppState.downloadTask.cancel(true);
                }
                String pkgPath = selectedpkg.getPackage_file();

                pkgPath = pkgPath.substring(pkgPath.indexOf("/") + 1);

                String pkgLocalPath = StoragePaths.getPkgDirPath();
                pkgLocalPath = pkgLocalPath + File.separator + pkgPath;
                // Drops the extension to get the extracted folder: ".../pkgs/a.zip" becomes
                // ".../pkgs/a".
                String extConvertedDirPath = pkgLocalPath.substring(0, pkgLocalPath.lastIndexOf("."));

                // Without an extracted folder the downloaded package is discarded
                File f = new File(extConvertedDirPath);
                // File.listFiles returns null when the path is missing or is not a directory. An
                // empty folder gives an empty array, so it still reaches applyPackage.
                if (f.listFiles() == null) {
                    (new File(pkgLocalPath)).delete();
                    pkgList.get(adapterPosi).setIsDownloading(false);
                    pkgList.get(adapterPosi).setReadyToUse(false);
                } else {
                    applyPackage(selectedpkg);
                }
            } else if (MyApplication.downloadInProgress) {
                // Only one download runs at a time; taps while one is running just show the wait
                // message.
                Toast.makeText(getContext(), MyApplication.downloadWaitMessage, Toast.LENGTH_LONG).show();
            } else {
                // A download starts only when checkConnectivity2 reports a connection; otherwise
                // the tap is ignored here.
                if (NetworkUtils.checkConnectivity2(getContext(), true)) {
                    startDownload(selectedpkg, adapterPosi);
                }
            }

        }
    }


    /**
     * Repeats the version and in-progress checks from onPkgClick before starting.
     */
    private void startDownload(ParticlePkgBeans pkg, int pkgIndex) {
        if (Float.parseFloat("1.9") < Float.parseFloat(pkg.getApp_version_name())) {
            (player != null ? player : UnityPlayerChild.getInstance()).showSupportDialog();
        } else {
            if (!MyApplication.downloadInProgress) {
                netConfig = MyApplication.getNetConstants();
                String pkgPath = pkg.getPackage_file();
                pkgPath = pkgPath.substring(pkgPath.indexOf("/") + 1);
                String pkgUrl;
                // For package_file "upload/pkgs/a.zip", a disabled NetConstants gives getAdKey() +
                // "example-owner/ronly/master/upload/pkgs/a.zip". Enabled, it gives getAdKey() +
                // "upload/pkgs/a.zip".
                if (!NetConstants.enabled) {
                    pkgUrl = netConfig.getAdKey() + "example-owner/ronly/master/upload/" + pkgPath;
                } else {
                    pkgUrl = netConfig.getAdKey() + pkg.getPackage_file();
                }

                String pkgLocalPath = StoragePaths.getPkgDirPath();
                pkgLocalPath = pkgLocalPath + File.separator + pkgPath;

                // This is the same size that resetState compares against the file length to mark
                // the package ready.
                long size = Long.parseLong(pkg.getPackage_size());

                new ParticleDownloadTask(position, recyclerView.getContext(), pkgIndex, pkgLocalPath, size, ParticlePagerPanel.class.getName()).execute(pkgUrl);
                showDownloadProgress(pkgIndex);
            } else {
                Toast.makeText(recyclerView.getContext(), MyApplication.downloadWaitMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Converts the adapter index into a child index by subtracting the first visible position:
     * index 7 with first visible 4 gives child 3. Rows that are off screen give a null child and
     * are skipped.
     */
    public void showDownloadProgress(int index) {
        Random ran2 = new Random();
        // nextInt(6) gives 0 to 5, so the ring starts at a random 5 to 10 before the task reports
        // progress.
        int RandomPrg = ran2.nextInt(6) + 5;
        LogUtil.logDebug("IIIPPP", "RandomPrg = " + RandomPrg);
        View pkgItem = null;
        int anchorPos = layoutManager.findFirstVisibleItemPosition();
        int strPos = index - anchorPos;
        pkgItem = recyclerView.getChildAt(strPos);
        if (pkgItem != null) {
            View iv_download = pkgItem.findViewById(R.id.iv_row_download);
            iv_download.setVisibility(View.GONE);
            DonutProgress progrss = pkgItem.findViewById(R.id.dp_part_pkg_progress);
            progrss.setVisibility(View.VISIBLE);
            progrss.setProgress(RandomPrg);
            pkgItem.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when no ParticlePagerPanel instance exists. A loaded controller shows the
     * package at once. An idle controller starts loading it and leaves the panel's loading view
     * visible. A controller that is already loading is left alone.
     */
    private void applyPackage(ParticlePkgBeans selectedpkg) {
        ParticlePagerPanel panel = ParticlePagerPanel.getInstance();
        if (panel != null) {
            // This local shadows the fragment's adapter field and refers to the panel's list
            // controller.
            ParticleListController adapter = panel.getListAdapter();

            if (adapter.loaded) {
                panel.loadingView.setVisibility(View.VISIBLE);
                adapter.setSelectedPackage(selectedpkg);
                panel.showPackage(selectedpkg);
                panel.loadingView.setVisibility(View.GONE);
            } else if (!adapter.loading) {
                panel.loadingView.setVisibility(View.VISIBLE);
                adapter.startLoadingPackage(selectedpkg, false);
            }
        }


    }
}
