/*
 * Loads the particle package list and the particle metadata list, either from the network through
 * Retrofit or from a JSON cache on disk. It then shows, in a three-column grid on the shared
 * ParticlePagerPanel, the particles whose files are already on disk. startLoadingPackage shows the
 * loading view, starts the package list load and scans the particle directory in one call. Because
 * the network package request is asynchronous, both the scan path and the package callback may
 * call prepareDisplayList, which does nothing until a package list exists. prepareDisplayList
 * filters the metadata into displayList and ends in showGrid and setupGrid, which clear the
 * loading flag and mark the load done; failures end in the empty or error view instead.
 */
package evrivex.particle.videostatus.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import evrivex.particle.network.AccessoriDataService;
import evrivex.particle.network.NetworkUtils;
import evrivex.particle.network.RetrofitClient;
import evrivex.particle.network.partimage.ParticlePkgBeans;
import evrivex.particle.network.partimage.ParticlePkgWithStatus;
import evrivex.particle.network.partimage.SingleParticleBeans;
import evrivex.particle.network.partimage.SingleParticleWithStatus;
import evrivex.particle.network.requestRoot.BaseRequestPera;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.download.StoragePaths;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.NetConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

 public class ParticleListController {
        /**
         * While a load runs, startLoadingPackage returns early; after a finished load it starts
         * again only on refresh.
         */
        boolean loading = false;
        /**
         * Set only by setupGrid once a grid is shown, and cleared when a new load starts. The
         * error and empty paths leave it false, so the next call retries without needing refresh.
         */
        boolean loaded = false;
        NetConstants netConstants = null;

        /**
         * Singleton panel whose list, loading and empty views this controller switches between;
         * every view is read from it at call time.
         */
        ParticlePagerPanel panel = ParticlePagerPanel.getInstance();
        ParticleAdapter adapter;
        GridLayoutManager layoutManager;
        ParticlePkgBeans selectedPackage;
        AccessoriDataService accessoriService;

        /**
         * packageList holds packages from the server or the cache. particleList holds all particle
         * metadata and is kept across loads, so later loads skip refetching it. particleFiles
         * holds the files found on disk, displayList holds the filtered result, and
         * displayedPackageIds collects package ids with at least one shown particle and is never
         * cleared here.
         */
        ArrayList<ParticlePkgBeans> packageList;
        ArrayList<SingleParticleBeans> displayList;
        ArrayList<SingleParticleBeans> particleList;
        ArrayList<String> displayedPackageIds;
        private ArrayList<File> particleFiles;

        /**
         * Receives the package stored by setSelectedPackage or startLoadingPackage once its grid
         * has been set up.
         */
        interface OnPackageSelectedListener {
            void onPackageSelected(ParticlePkgBeans pkg);
        }

        OnPackageSelectedListener listener;

        ParticleListController() {}

        void setupGrid() {
            // The adapter is built once, from the displayList held at the first setup; the layout
            // manager and adapter are attached again on every call.
            if (adapter == null) {
                adapter = new ParticleAdapter(panel.localDownloadList.getContext(), displayList);
            }
            layoutManager = new GridLayoutManager(panel.localDownloadList.getContext(), 3, GridLayoutManager.VERTICAL, false);
            panel.localDownloadList.setLayoutManager(layoutManager);
            panel.localDownloadList.setAdapter(adapter);
            // Flags are marked done here, and the listener, when set, is told only
            // when a package is selected.
            loading = false;
            loaded = true;
            if(listener != null) {
                if(selectedPackage != null) {
                    listener.onPackageSelected(selectedPackage);
                }
            }
            // The loading view is hidden only if it is still showing.
            if(panel.loadingView.getVisibility() == View.VISIBLE) {
                panel.loadingView.setVisibility(View.GONE);
            }
        }

        void setListener(OnPackageSelectedListener listener) {
            this.listener = listener;
        }
        void setSelectedPackage(ParticlePkgBeans item) {
            selectedPackage = item;
        }
        void startLoadingPackage(ParticlePkgBeans packageBean, boolean refresh) {
            // For example, after a successful load a call with refresh false returns at once, and
            // one with refresh true reloads. While a load is in progress, every call is ignored.
            if(loading || (loaded && !refresh))
                return;
            this.loading = true;
            this.loaded = false;
            this.selectedPackage = packageBean;
            startLoading();
        }

        private void startLoading() {
            panel.localEmptyText.setVisibility(View.GONE);
            panel.loadingView.setVisibility(View.VISIBLE);
            panel.localDownloadList.setVisibility(View.GONE);

            Context context = panel.localDownloadList.getContext();
            // The network package load may finish later on a callback, while the file scan below
            // runs at once without waiting for it.
            loadPackageList(context);
            scanParticleFiles();
        }


        private void loadPackageList(Context context) {
            // Offline mode reads only the disk cache. Otherwise the network is used when it is
            // reachable, and the cache is the fallback.
            if(AppState.offlineMode ) {
                loadLocalPackageList(context);
            } else {
                if( NetworkUtils.checkConnectivity2(context, true)) {
                    LogUtil.logDebug("RRR", "Load Online Pkg Data List");
                    // The Retrofit service is built lazily once, from the ad key in the app's
                    // NetConstants, and is reused for both the package and metadata requests.
                    if (accessoriService == null) {
                        netConstants = MyApplication.getNetConstants();
                        accessoriService = RetrofitClient.provideRetrofit(netConstants.getAdKey()).create(AccessoriDataService.class);
                    }
                    // When NetConstants.enabled is set, the request carries the client id and
                    // secret; otherwise the no-argument form is used.
                    Call<ParticlePkgWithStatus> call = NetConstants.enabled ? accessoriService
                            .getParticlePackageData(new BaseRequestPera(netConstants.getClientId(), netConstants.getSecret()))
                            : accessoriService.getParticlePackageData();

                    call.enqueue(new Callback<ParticlePkgWithStatus>() {
                        @Override
                        public void onResponse(Call<ParticlePkgWithStatus> call, Response<ParticlePkgWithStatus> response) {
                            LogUtil.logDebug("RRR", "response = " + response.raw().toString());
                            // A successful HTTP status with a null body still ends in the error
                            // view, because onPackageListReceived returns false for null.
                            if(response.isSuccessful()) {
                                if (!onPackageListReceived(response.body())) {
                                    showErrorState();
                                }
                            } else {
                                Toast.makeText(context, "Particle package list request failed.", Toast.LENGTH_SHORT).show();
                                showErrorState();
                            }
                        }

                        @Override
                        public void onFailure(Call<ParticlePkgWithStatus> call, Throwable t) {
                            Toast.makeText(context, "Particle package list request UnKnown error.", Toast.LENGTH_SHORT).show();
                            showErrorState();
                        }
                    });
                } else {
                    loadLocalPackageList(context);
                }
            }
        }

        private void scanParticleFiles() {

            // Only one level below the particle directory is searched: the entries of each
            // subdirectory are collected, and plain files at the top level are skipped. listFiles
            // returns null for a missing or unreadable directory, which leaves the list empty.
            File particleDir = new File(StoragePaths.getParticleDirectory());
            File[] files = particleDir.listFiles();
            ArrayList<File> downItem = new ArrayList<>();

            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        downItem.add(files[i]);
                    }
                }
            }

            particleFiles = new ArrayList<>();
            if (downItem.size() > 0) {
                for (int i = 0; i < downItem.size(); i++) {
                    File[] tempFiles = downItem.get(i).listFiles();
                    if (tempFiles != null && tempFiles.length > 0) {
                        particleFiles.addAll(Arrays.asList(tempFiles));
                    }
                }
            }

            // Metadata is fetched only when none is held yet; otherwise the held list is filtered
            // again against the fresh file scan.
            if (particleList == null || particleList.size() == 0) {
                loadParticleMetaInfo(panel.localDownloadList.getContext());
            } else {
                prepareDisplayList();
            }
        }

        // Hook called once the package list is available; does nothing here.
        public void onPackageListReady() {

        }


        private void prepareDisplayList() {

            LogUtil.logDebug("PTC", "prepareUnityDisplayList() called");

            if (packageList == null) {
                LogUtil.logDebug("PTC", "UnityPlayerChild.OnlineAllPartPkgDataList == null");
            } else {
                LogUtil.logDebug("PTC", "UnityPlayerChild.OnlineAllPartPkgDataList.size() == " + packageList.size());
            }

            if (displayList == null) {
                LogUtil.logDebug("PTC", "UnityPlayerChild.UnityDisplayParticleList == null");
            } else {
                LogUtil.logDebug("PTC", "UnityPlayerChild.UnityDisplayParticleList.size() == " + displayList.size());
            }

            // Nothing is shown until a package list exists; the package load path calls this
            // method again once one does.
            if (packageList == null || packageList.size() <= 0) return;

            ArrayList<String> onlinePackageIds = new ArrayList<>();
            for (int i = 0; i < packageList.size(); i++) {
                onlinePackageIds.add(packageList.get(i).getPackage_id());
            }

            ArrayList<String> offlineFiles = new ArrayList<>();
            for (int i = 0; i < particleFiles.size(); i++) {
                offlineFiles.add(particleFiles.get(i).getName());
            }

            // A particle is kept only when a scanned file has exactly its part file name and its
            // package id is in the package list. For example, metadata named a.png in package 7 is
            // shown when some scanned file is named a.png and package 7 is listed, and its path is
            // set to that file's absolute path. indexOf picks the first match, so among same-named
            // files in different subdirectories the first one scanned is used.
            int po = -1;
            boolean isPkgAvailable = false;
            // Each run builds a new list that replaces the previous displayList.
            displayList = new ArrayList<>();
            for (int i = 0; i < particleList
                    .size(); i++) {
                po = offlineFiles.indexOf(particleList.get(i).getPart_file_name());
                String pacId = particleList
                        .get(i).getPackage_id();
                isPkgAvailable = onlinePackageIds.contains(pacId);

                if (po != -1 && isPkgAvailable) {
                    // The metadata object itself is updated, so the entry in particleList carries
                    // the file path as well.
                    SingleParticleBeans ff = particleList.get(i);
                    ff.setParticleFilePath(particleFiles.get(po).getAbsolutePath());

                    displayList.add(ff);
                    if(displayedPackageIds == null) {
                        displayedPackageIds = new ArrayList<>();
                    }
                    if(!displayedPackageIds.contains(pacId)) {
                        displayedPackageIds.add(pacId);
                    }
                }
            }

            showGrid();
        }

        private void loadLocalParticleList(Context context) {
            ParticleJsonCache diskCache = new ParticleJsonCache();
            File pkgFile = new File(ParticleJsonCache.getCacheItemInfoPath(context));

            // Reads the cached metadata. A null or empty parse result shows the empty view and a
            // toast, and loaded stays false.
            ArrayList<SingleParticleBeans> list = diskCache.parseItemInfo(diskCache.readTextFile(context, pkgFile));
            if(list != null && list.size() != 0) {
                LogUtil.logDebug("RRR", "Load Local Particle Meta List");
                particleList = new ArrayList<>();
                particleList.addAll(list);
                prepareDisplayList();
            } else {
                LogUtil.logDebug("RRR", "No Net No Offline Particle Item Data Available");
                showEmptyState();
                Toast.makeText(context,"Particle MetaInfo list request UnKnown error.", Toast.LENGTH_SHORT).show();
            }
        }
        private void loadLocalPackageList(Context context) {
            File pkgFile = new File(ParticleJsonCache.getCachePkgListPath(context));
            ParticleJsonCache diskCache = new ParticleJsonCache();
            String json = diskCache.readTextFile(context, pkgFile);
            // packageList is cleared first, so a failed read or parse does not leave the previous
            // list in place.
            packageList = null;
            if (json != null && !json.equals("") && !json.isEmpty()) {
                packageList = diskCache.parsePkgList(json);
            }
            if (packageList != null && packageList.size() != 0) {
                LogUtil.logDebug("RRR", "Load Local Pkg Data List");
                onPackageListReady();
                LogUtil.logDebug("PTC", "after onPkgListReady() Offln");
                if (particleList == null) {
                    LogUtil.logDebug("PTC", "UnityPlayerChild.OnlineAllParticleMetaDataList == null");
                } else {
                    LogUtil.logDebug("PTC", "UnityPlayerChild.OnlineAllParticleMetaDataList.size() == " + particleList.size());
                }

                if (displayList == null) {
                    LogUtil.logDebug("PTC", "UnityPlayerChild.UnityDisplayParticleList == null");
                } else {
                    LogUtil.logDebug("PTC", "UnityPlayerChild.UnityDisplayParticleList.size() == " + displayList.size());
                }

                // Filters again only when metadata is already held and nothing is displayed yet.
                // On a first load particleList is still null here, and the file scan that follows
                // handles the display.
                if (particleList != null && particleList.size() > 0 && (displayList == null || displayList.size() == 0)) {
                    prepareDisplayList();
                }

            } else {
                LogUtil.logDebug("RRR", "No Net No Offline Pkg Data Available");
                showErrorState();
            }

        }

        /**
         * Stores and caches the server's package list. It returns true whenever the body is
         * non-null, even if the list inside is null or empty; false sends the caller to the error
         * view.
         */
        boolean onPackageListReceived(ParticlePkgWithStatus mainNode) {
            if (mainNode != null) {
                LogUtil.logDebug("RRR", "MainNode != null");
                packageList = mainNode.getParticlePkgList();
                ParticleJsonCache diskCache = new ParticleJsonCache();
                diskCache.savePkgListFile(panel.localDownloadList.getContext(), packageList, true);

                onPackageListReady();

                LogUtil.logDebug("PTC", "after onPkgListReady() Onl");

                if (particleList == null) {
                    LogUtil.logDebug("PTC", "UnityPlayerChild.OnlineAllParticleMetaDataList == null");
                } else {
                    LogUtil.logDebug("PTC", "UnityPlayerChild.OnlineAllParticleMetaDataList.size() == " + particleList.size());
                }

                if (displayList == null) {
                    LogUtil.logDebug("PTC", "UnityPlayerChild.UnityDisplayParticleList == null");
                } else {
                    LogUtil.logDebug("PTC", "UnityPlayerChild.UnityDisplayParticleList.size() == " + displayList.size());
                }

                // This is the second route into prepareDisplayList. It covers the case where the
                // metadata arrived, or was already held, before the package list.
                if (particleList != null && particleList.size() > 0 && (displayList == null || displayList.size() == 0)) {
                    prepareDisplayList();
                }

                return true;
            } else {
                LogUtil.logDebug("RRR", "MainNode == null");
                return false;
            }
        }

        /**
         * Clears loading without setting loaded, so the next startLoadingPackage call runs even
         * without refresh. showErrorState below has the same effect on the flags and views.
         */
        public void showEmptyState() {
            loading = false;
            panel.localDownloadList.setVisibility(View.GONE);
            panel.loadingView.setVisibility(View.GONE);
            panel.localEmptyText.setVisibility(View.VISIBLE);
        }

        public void showErrorState() {
            loading = false;
            panel.localDownloadList.setVisibility(View.GONE);
            panel.loadingView.setVisibility(View.GONE);
            panel.localEmptyText.setVisibility(View.VISIBLE);
        }



        private void loadParticleMetaInfo(Context context) {
            // Nothing is requested while AppState.offlineParticles is set.
            if(!AppState.offlineParticles) {
                if(NetworkUtils.checkConnectivity2(context, true)) {
                    if (accessoriService == null) {
                        netConstants = MyApplication.getNetConstants();
                        accessoriService = RetrofitClient.provideRetrofit(netConstants.getAdKey()).create(AccessoriDataService.class);
                    }

                    Call<SingleParticleWithStatus> call = NetConstants.enabled ? accessoriService
                            .getAllParticleMetaInfo(new BaseRequestPera(netConstants.getClientId(), netConstants.getSecret()))
                            : accessoriService.getAllParticleMetaInfo();

                    call.enqueue(new retrofit2.Callback<SingleParticleWithStatus>() {
                        @Override
                        public void onResponse(Call<SingleParticleWithStatus> call, Response<SingleParticleWithStatus> response) {
                            LogUtil.logDebug("RRR", "response = " + response.raw().toString());
                            if (response.isSuccessful()) {
                                // true means the body and the list it carries were present.
                                if (onParticleListReceived(context, response.body())) {
                                    prepareDisplayList();
                                } else {
                                    LogUtil.logError("EEE","ParticleMetaInfo List Null");
                                    showEmptyState();
                                }
                            } else {
                                // A failed HTTP status shows the empty view along with a toast.
                                showEmptyState();
                                Toast.makeText(context,
                                        "Particle MetaInfo list request failed.", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<SingleParticleWithStatus> call, Throwable t) {
                            showEmptyState();
                            Toast.makeText(context,
                                    "Particle MetaInfo list request UnKnown error.", Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    loadLocalParticleList(context);
                }
            }

        }
        /**
         * Returns true only when the body and its item list are both present, after storing the
         * list as particleList and writing it to the cache. The list may still be empty.
         */
        private boolean onParticleListReceived(Context context, SingleParticleWithStatus mainNode) {

            if (mainNode != null && mainNode.getParticle_item_list() != null) {
                LogUtil.logDebug("RRR", "MainNode != null");
                particleList = mainNode.getParticle_item_list();
                ParticleJsonCache diskCache = new ParticleJsonCache();
                diskCache.saveItemInfo(context, particleList, true);
                return true;
            } else {
                LogUtil.logDebug("RRR", "MainNode == null");
                return false;
            }
        }
        /**
         * Shows the list view and hides the empty text before setupGrid attaches the adapter and
         * hides the loading view.
         */
        public void showGrid() {
            panel.localDownloadList.setVisibility(View.VISIBLE);
            panel.localEmptyText.setVisibility(View.GONE);
            setupGrid();
        }


    }
