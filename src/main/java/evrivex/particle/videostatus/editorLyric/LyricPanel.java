/*
 * Builds the lyric category panel inside the Unity host activity, fills it from the network or a
 * local cache, and keeps its rows in step with download broadcasts. Call inflatePanel before any
 * method that touches the panel views. openPanel reads the network constants and shows the panel,
 * and when no categories are held it calls refreshContent. That method either fetches the
 * categories or reads them from the cache; a fetched list is saved by a background task and then
 * bound to a tabbed ViewPager by setupTabs. A local broadcast receiver, registered in the
 * constructor, maps download events to rows by fragment position and lyric id. A native ad fills
 * the panel's ad view at most once per instance.
 */
package evrivex.particle.videostatus.editorLyric;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;

import download.broadcast.BroadcastActions;
import evrivex.particle.network.AccessoriDataService;
import evrivex.particle.network.NetworkUtils;
import evrivex.particle.network.RetrofitClient;
import evrivex.particle.network.networkLyric.LyricCateDataWithStatus;
import evrivex.particle.network.networkLyric.LyricCategoryDataModel;
import evrivex.particle.network.requestRoot.BaseRequestPera;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.ads.AdManager;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.AdSettingsActivity;
import evrivex.particle.videostatus.support.NativeAdHolder;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.ui.view.DonutProgress;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the panel views, the shared category list, and the counters for a batch of downloads; the
 * host calls onRelease so a pending category request can be cancelled.
 */
public class LyricPanel implements UnityPlayerChild.ReleaseListener {

    public static String lyricTextKeyA;
    public static String lyricTextKeyB;
    View loadingView;
    TextView noInternetText;
    TabLayout tabLayout;
    ViewPager viewPager;
    ArrayList<LyricCategoryDataModel> categories;
    UnityPlayerChild host;
    RelativeLayout container;
    RelativeLayout lyricPanelView;
    /**
     * Static, so every panel instance shares it; openPanel creates it only when it is missing, and
     * loadLyricCategories replaces it on every fetch.
     */
    static AccessoriDataService apiService;
    Call<LyricCateDataWithStatus> lyricCatCall;
    /**
     * Stays null until openPanel runs; loadLyricCategories reads it, so a fetch must not start
     * before the panel has been opened once.
     */
    NetConstants netConstants = null;
    LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver lyricReceiver;
    RelativeLayout noLyricsLayout;
    ImageView closeButton;
    /**
     * While true, the receiver drops completion broadcasts, so onDownloadComplete does not run and
     * the task queue is not advanced by those events.
     */
    public boolean downloadPaused = false;
    ImageView slideArrow;
    NativeAdView nativeAdView;
    /**
     * Set once an ad has been bound; both tryShowAd and the ads-loaded listener check it so the ad
     * view is filled only once.
     */
    boolean adShown = false;
    /**
     * One-based index of the download now running in the current batch; onDownloadStart resets it
     * to 1 and onDownloadComplete advances it.
     */
    private int itemNumber = 1;
    /**
     * Size of the download task queue taken when a batch starts; it is the divisor for the overall
     * progress.
     */
    private int downloadCount;
    /**
     * Last overall batch percentage computed in onDownloadProgress.
     */
    int progressPercent = 0;

    /**
     * The receiver is registered here, before inflatePanel creates any views; the download
     * handlers reach rows through the fragment manager, not the panel fields, so early broadcasts
     * do not need the panel to exist.
     */
    public LyricPanel(UnityPlayerChild host) {
        this.host = host;
        container = host.getEditorSourceLayout();
        registerReceiver();
        UnityPlayerChild.addReleaseListener(this);
    }

    /**
     * Used when the category response is not successful or the call fails. It swaps the pager for
     * the text view, which the retry listener makes clickable.
     */
    private void showError() {
        loadingView.setVisibility(View.GONE);
        Toast.makeText(viewPager.getContext(), "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
        viewPager.setVisibility(View.GONE);
        noInternetText.setVisibility(View.VISIBLE);
        noInternetText.setText("Something went wrong...\n" +
                "Please try later!");
    }


    /**
     * Called from inflatePanel after every view lookup, so none of these listeners is attached to
     * a null view.
     */
    private void setListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePanel();
            }
        });
        //Reload when error
        noInternetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Puts the panel back into its loading state before refreshContent runs, because
                // refreshContent only hides views and never shows the loader itself.
                noInternetText.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                refreshContent();
            }
        });
        noLyricsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ask Unity to remove the lyrics and close the panels
                UnityPlayer.UnitySendMessage("commuBridge", "RemoveLyrics", "");
                UnityPlayer.UnitySendMessage("commuBridge", "closeAndyOpenMorePanels", "");
            }
        });
    }

    /**
     * Takes the next ad only while none is shown. If the manager has nothing ready, adShown stays
     * false, so a later onAdsLoaded call can still fill the view.
     */
    private void tryShowAd() {
        if (!adShown) {
            AdManager adManager = host.getAdManager();
            if (adManager != null) {
                NativeAdHolder nah = adManager.nextAd();
                if (nah != null) {
                    populateNativeAd(nah.getNativeAd());
                    adShown = true;
                }
            }
        }
    }

    /**
     * INVISIBLE keeps the panel in layout; the ads-loaded listener checks for VISIBLE, so ads that
     * arrive while the panel is hidden are not bound.
     */
    public void hidePanel() {
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lyricPanelView.setVisibility(View.INVISIBLE);
            }
        });
        // Sent right away from the calling thread, without waiting for the posted visibility
        // change to run.
        UnityPlayer.UnitySendMessage("commuBridge", "closeAndyOpenMorePanels", "");
    }

    public void openPanel() {
        //Network Initialize
        netConstants = MyApplication.getNetConstants();
        // The client is built here only for a first open with no categories; later opens reuse the
        // static instance.
        if ((categories == null || categories.size() == 0) && apiService == null) {
            apiService = RetrofitClient.provideRetrofit(netConstants.getAdKey()).create(AccessoriDataService.class);
        }
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.logDebug("OPOP", "onOpenPanelCall() called");
                // Posting to the view queues the work behind the panel's pending UI messages, so
                // the layout and content changes run after any work already queued on that view.
                lyricPanelView.post(new Runnable() {
                    @Override
                    public void run() {
                        //Set Panel Height As Layout Param
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        // Replaces the FrameLayout params set in inflatePanel with RelativeLayout
                        // params, which match the RelativeLayout container the panel sits in.
                        lyricPanelView.setLayoutParams(layoutParams);
                        lyricPanelView.setVisibility(View.VISIBLE);

                        //Setup Lyric Tab
                        if (categories == null || categories.size() == 0) {
                            noInternetText.setVisibility(View.GONE);
                            viewPager.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.VISIBLE);
                            refreshContent();
                        }
                        // Runs on every open, but it binds an ad only while adShown is false.
                        tryShowAd();
                    }
                });
            }
        });
    }

    /**
     * Does nothing unless the host exists and is still active. It chooses the data source for the
     * category tabs.
     */
    public void refreshContent() {
        LogUtil.logDebug("CCC", "setWallpaperListGui() called");
        AdSettingsActivity activity = host;
        if (activity != null && UnityPlayerChild.isActive) {
            noInternetText.setVisibility(View.GONE);
            LyricCache cache = new LyricCache();
            File file = new File(LyricCache.getCatListCachePath(host));
            // Fetches only when the device is online and the cache marks the list as stale. Being
            // online with a fresh cache, or being offline with a cache file, both read the file.
            if (NetworkUtils.checkConnectivity2(host, true) && LyricCache.catListStale) {
                loadLyricCategories();
            } else if (file.exists()) {
                showOfflineCategories(cache);
            } else {
                // No network and no cache: only the retry text is left visible.
                viewPager.setVisibility(View.GONE);
                noInternetText.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs a non-empty category list; both callers check the size first. It reorders the list in
     * place, and the adapter reads the same list, so the reorder must happen before setAdapter.
     */
    public void setupTabs() {
        viewPager.setVisibility(View.VISIBLE);
        noInternetText.setVisibility(View.GONE);
        final LyricPagerAdapter adapter = new LyricPagerAdapter(host.getSupportFragmentManager(), host);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });

        // The category named exactly "BetaJB" is dropped, and the one named "new" in any case is
        // moved to the front. If a name appears twice, the last match wins. Example: [A, BetaJB,
        // B, New] gives beta=1 and latest=3.
        int beta = -1, latest = -1;
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getCategory_name().equals("BetaJB")) {
                beta = i;
            }
            if (categories.get(i).getCategory_name().equalsIgnoreCase("new")) {
                latest = i;
            }
        }
        if (beta != -1) {
            categories.remove(beta);
        }
        // Removing the beta entry shifts every later index down by one. In the example, latest
        // goes from 3 to 2, and the list [A, B, New] becomes [New, A, B]. If latest is already 0,
        // nothing moves.
        if (beta != -1 && beta < latest) latest--;
        if (latest != -1 && latest != 0) {
            LyricCategoryDataModel importantCategoryItem = categories.get(latest);
            categories.remove(latest);
            categories.add(0, importantCategoryItem);
        }
        viewPager.setAdapter(adapter);
        // A limit equal to the page count keeps every category fragment and its list view alive,
        // so download events can update rows on any tab, not only the visible one.
        viewPager.setOffscreenPageLimit(categories.size());
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates the tabs from the adapter titles; each one then gets the
        // inflated tab layout as its custom view.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.createTabView(i));
        }

        // On every layout pass, any tab that has no custom view gets one again, for example a tab
        // that TabLayout has rebuilt from the adapter.
        viewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                for (int j = 0; j < tabLayout.getTabCount(); j++) {
                    if (tabLayout.getTabAt(j).getCustomView() == null) {
                        tabLayout.getTabAt(j).setCustomView(adapter.createTabView(j));
                    }
                }
            }
        });

        // The pressed background marks the current tab. Reselecting also applies it, because tab 0
        // may already be selected when setupTabs calls select() on it below.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Drawable drawable = host.getResources().getDrawable(R.drawable.outer_cat_item_press);
                View view = tab.getCustomView();
                if (view != null) {
                    view.findViewById(R.id.rl_name).setBackgroundDrawable(drawable);
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Drawable drawable = host.getResources().getDrawable(R.drawable.outer_cat_item_press);
                View view = tab.getCustomView();
                if (view != null) {
                    view.findViewById(R.id.rl_name).setBackgroundDrawable(drawable);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Drawable drawable = host.getResources().getDrawable(R.drawable.outer_cat_item_un_press);
                View view = tab.getCustomView();
                if (view != null) {
                    view.findViewById(R.id.rl_name).setBackgroundDrawable(drawable);
                }
            }
        });
        viewPager.setCurrentItem(0);
        // Fires the listener for tab 0, either as a selection or as a reselection, so the first
        // tab starts with the pressed background.
        tabLayout.getTabAt(0).select();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Cancels the pending category request when the host releases its children. This listener is
     * registered in the constructor.
     */
    @Override
    public void onRelease() {

        if (lyricCatCall != null) {
            lyricCatCall.cancel();
        }
    }

    /**
     * Needs netConstants, which openPanel sets. The request is kept in lyricCatCall so onRelease
     * can cancel it.
     */
    public void loadLyricCategories() {
        loadingView.setVisibility(View.VISIBLE);
        apiService = RetrofitClient.provideRetrofit(netConstants.getAdKey()).create(AccessoriDataService.class);
        lyricCatCall = apiService.getLyricCatData(new BaseRequestPera(netConstants.getClientId(), netConstants.getSecret()));
        LogUtil.logDebug("RRR", "Call Request Body = " + lyricCatCall.request().toString());
        LogUtil.logDebug("RRR", "APP_ID = " + netConstants.getClientId());
        LogUtil.logDebug("RRR", "API_KEY = ***");
        // Retrofit delivers these callbacks on the Android main thread, so the views can be
        // updated directly here.
        lyricCatCall.enqueue(new Callback<LyricCateDataWithStatus>() {
            @Override
            public void onResponse(Call<LyricCateDataWithStatus> call, Response<LyricCateDataWithStatus> response) {
                AdSettingsActivity activity = host;
                if (activity != null && UnityPlayerChild.isActive) {
                    LogUtil.logDebug("RRR", "Row Body = " + response.raw().toString());
                    if (!response.isSuccessful()) {
                        showError();
                    } else {
                        // The return value is not used; the null check below decides. A null body
                        // keeps any earlier list, and a body with no list leaves categories null,
                        // so no tabs and no error text are shown.
                        storeCategories(response.body());
                        loadingView.setVisibility(View.GONE);
                        noInternetText.setVisibility(View.GONE);
                        if (categories != null) {
                            // Saves the list to the cache off the main thread and then builds the
                            // tabs in onPostExecute.
                            new LyricCategoryLoadTask().execute();
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<LyricCateDataWithStatus> call, Throwable t) {
                LogUtil.logDebug("RRR", "onFailure Msg = " + t.getMessage());
                LogUtil.logDebug("RRR", "onFailure Cause = " + t.getCause());
                // A call cancelled by onRelease also ends here; a finished host shows no error.
                if (!UnityPlayerChild.isActive) return;
                showError();
            }
        });
    }

    /**
     * The context argument is not stored. Every method reads the live categories field, so a
     * reorder or replacement shows up on the next call.
     */
    class LyricPagerAdapter extends FragmentPagerAdapter {

        public LyricPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        /**
         * The fragment gets the host and three arguments: its page position, the category name
         * stored under the "json" key, and the category id turned into a string.
         */
        public Fragment createFragment(int position) {
            Bundle args = new Bundle();
            LyricCategoryFragment fragment = new LyricCategoryFragment(host);
            args.putInt("pos", position);
            args.putString("json", categories.get(position).getCategory_name());
            args.putString("cid", categories.get(position).getCategory_id() + "");
            fragment.setArguments(args);
            return fragment;
        }


        @Override
        public Fragment getItem(int position) {
            Fragment fragment = createFragment(position);
            return fragment;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getCategory_name();
        }

        /**
         * Inflated with no parent because TabLayout attaches it as the tab's custom view; it shows
         * the category name at that position.
         */
        public View createTabView(int position) {
            final View tabView = LayoutInflater.from(host).inflate(R.layout.single_cat_tab, null);
            TextView category_name = tabView.findViewById(R.id.nameTextView);
            category_name.setText(categories.get(position).getCategory_name());
            return tabView;
        }
    }

    /**
     * Replaces the in-memory list with a copy of the received items. It returns false and keeps
     * the old list when the body is null; a body without a list clears it and returns false.
     */
    private boolean storeCategories(LyricCateDataWithStatus data) {
        if (data != null) {
            LogUtil.logDebug("RRR", "MainNode != null");
            LogUtil.logDebug("RRR", "MainNode Json = " + new Gson().toJson(data));

            ArrayList<LyricCategoryDataModel> items = data.getCategoryList();
            if (items == null) {
                categories = null;
                return false;
            }
            // This loop only logs each item; it does not filter or change anything.
            for (int i = 0; i < items.size(); i++) {
                LyricCategoryDataModel item = items.get(i);
                LogUtil.logDebug("RRR", "idx(" + i + ") = " + item.getCategory_id() + "," + item.getCategory_name() + "," + item.getDescription() + "," + item.getIsdelete());
            }

            // Copying into a new list means the in-place reorder in setupTabs never changes the
            // list held by the response object.
            categories = new ArrayList<>();
            categories.addAll(items);
        } else {
            LogUtil.logDebug("RRR", "MainNode == null");
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the list from cached JSON. A null or empty string leaves the old list and shows
     * nothing but the hidden loader.
     */
    public void showOfflineCategories(LyricCache cache) {
        LogUtil.logDebug("CCC", "setOfflineGui() called");
        String json = cache.loadCatJson(loadingView.getContext());
        LogUtil.logDebug("JSON", "local_json = " + json);
        loadingView.setVisibility(View.GONE);
        if (json != null && !json.equals("")) {
            // The list is replaced before the size check, so a cache that parses to nothing leaves
            // it empty, and the next openPanel calls refreshContent again.
            categories = new ArrayList<>();
            categories.clear();
            categories.addAll(cache.parseCategories(json));
            if (categories.size() > 0) {
                setupTabs();
            }
        }
    }

    /**
     * Detaches the receiver registered in the constructor; once this runs, download events no
     * longer reach any rows.
     */
    public void unregisterReceiver() {
        localBroadcastManager.unregisterReceiver(lyricReceiver);
    }

    //Download Broadcast Receivers
    public void registerReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(host);
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_START);
        actionFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_QUEUED);
        actionFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_PROGRESS);
        actionFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_COMPLETE);
        actionFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_FAILED);
        actionFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_CANCELLED);
        lyricReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.logDebug("BBB", "Received data : ");
                String action = intent.getAction();
                String requestClass = intent.getStringExtra(BroadcastActions.EXTRA_REQUEST_CLASS);

                // Only broadcasts tagged for any requester or for this class are handled;
                // downloads started for other screens are ignored.
                if (requestClass.equals(BroadcastActions.REQUEST_CLASS_ANY) || requestClass.equals(LyricPanel.class.getName())) {
                    if (action.equals(BroadcastActions.ACTION_DOWNLOAD_START)) {
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        int fragmentPos = intent.getIntExtra(BroadcastActions.EXTRA_FRAGMENT_POSITION, -1);
                        String lyricId = intent.getStringExtra(BroadcastActions.EXTRA_LYRIC_ID);
                        onDownloadStart(fragmentPos, filePath, lyricId);
                    } else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_PROGRESS)) {
                        // A missing progress extra arrives as -1.
                        Integer progress = intent.getIntExtra(BroadcastActions.EXTRA_PROGRESS, -1);
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);

                        int fragmentPos = intent.getIntExtra(BroadcastActions.EXTRA_FRAGMENT_POSITION, -1);

                        String lyricId = intent.getStringExtra(BroadcastActions.EXTRA_LYRIC_ID);
                        onDownloadProgress(fragmentPos, filePath, progress, lyricId);
                    } else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_COMPLETE) && !downloadPaused) {
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        int fragmentPos = intent.getIntExtra(BroadcastActions.EXTRA_FRAGMENT_POSITION, -1);
                        String lyricId = intent.getStringExtra(BroadcastActions.EXTRA_LYRIC_ID);
                        onDownloadComplete(fragmentPos, filePath, lyricId);
                    } else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_FAILED)) {
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        int fragmentPos = intent.getIntExtra(BroadcastActions.EXTRA_FRAGMENT_POSITION, -1);
                        String lyricId = intent.getStringExtra(BroadcastActions.EXTRA_LYRIC_ID);
                        onDownloadFailed(fragmentPos, filePath, lyricId, true);
                    } else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_CANCELLED)) {
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        String lyricId = intent.getStringExtra(BroadcastActions.EXTRA_LYRIC_ID);
                        int fragmentPos = intent.getIntExtra(BroadcastActions.EXTRA_FRAGMENT_POSITION, -1);
                        // A cancellation resets the row the same way a failure does, but with no
                        // toast.
                        onDownloadFailed(fragmentPos, filePath, lyricId, false);
                    }
                }
            }
        };

        localBroadcastManager.registerReceiver(lyricReceiver, actionFilter);
    }

    /**
     * Must run before openPanel, refreshContent or setupTabs, because they use the views looked up
     * here. The panel is added to the host's source container.
     */
    public void inflatePanel() {

        lyricPanelView = (RelativeLayout) host.getLayoutInflater().inflate(R.layout.layout_lyric_pager_main, null);
        FrameLayout.LayoutParams myParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        myParam.gravity = Gravity.BOTTOM;
        lyricPanelView.setLayoutParams(myParam);
        container.addView(lyricPanelView);
        noInternetText = lyricPanelView.findViewById(R.id.tv_no_internet);
        tabLayout = lyricPanelView.findViewById(R.id.tab_layout);
        viewPager = lyricPanelView.findViewById(R.id.multi_cat_viewpager_lyric);
        loadingView = lyricPanelView.findViewById(R.id.my_loading);
        noLyricsLayout = lyricPanelView.findViewById(R.id.rl_no_lyrics);
        TextView lyric_heading = lyricPanelView.findViewById(R.id.tv_lyric_header);
        closeButton = lyricPanelView.findViewById(R.id.iv_close_more_lyric);
        noInternetText = lyricPanelView.findViewById(R.id.tv_no_internet);
        slideArrow = lyricPanelView.findViewById(R.id.iv_slid_dri_arrow);
        //Setup Native Ads from here.
        nativeAdView = lyricPanelView.findViewById(R.id.my_native_ads);

        //Set Listeners
        setListeners();

        AdManager adManager = host.getAdManager();
        if (adManager != null) {
            // Binds an ad only when the panel is visible and no ad is shown yet. nextAd is called
            // before the adShown check, so an ad can be taken from the manager and not used.
            adManager.addListener(new AdManager.OnAdsLoadedListener() {
                @Override
                public void onAdsLoaded() {
                    if (lyricPanelView.getVisibility() == View.VISIBLE) {
                        NativeAdHolder nah = adManager.nextAd();
                        if (nah != null && !adShown) {
                            populateNativeAd(nah.getNativeAd());
                            adShown = true;
                        }
                    }
                }
            });
        }

    }

    /**
     * Starts a new batch: the counters set here feed the percentage in onDownloadProgress.
     */
    private void onDownloadStart(int fragmentPos, String taskFilePath, String lyricId) {
        itemNumber = 1;
        downloadCount = LyricDownTaskManager.tasks.size();
        // Builds the same tag FragmentPagerAdapter gave the page, so only a fragment created for
        // that position is found.
        String tag = "android:switcher:" + R.id.multi_cat_viewpager_lyric + ":" + fragmentPos;
        FragmentManager manager = host.getSupportFragmentManager();
        LyricCategoryFragment fragmentWallPager = (LyricCategoryFragment) manager.findFragmentByTag(tag);
        if (fragmentWallPager == null) {
            return;
        }
        // Returns early if the broadcast has no position or the fragment has not set its position
        // yet.
        if (fragmentPos == -1 || fragmentWallPager.position == -1) {
            return;
        }
        int progressBarPos = -1;
        // The first row whose audio file id equals the lyric id is marked as downloading; later
        // duplicates are left alone.
        for (int i = 0; i < fragmentWallPager.lyricList.size(); i++) {
            LogUtil.logDebug("DODO", "taskFilePath = " + taskFilePath);
            LogUtil.logDebug("DODO", "item(" + i + ") = " + fragmentWallPager.lyricList.get(i).getAud_file_id());
            if (fragmentWallPager.lyricList.get(i).getAud_file_id().equals(lyricId)) {
                fragmentWallPager.lyricList.get(i).setDownloading(true);
                fragmentWallPager.lyricList.get(i).setReadyToUse(false);
                progressBarPos = i;
                break;
            }
        }
        if (progressBarPos == -1) {
            return;
        }
        // Turns the list index into an on-screen child index. getChildAt returns null when the row
        // is off screen, and then only the model flags change.
        View view = fragmentWallPager.recyclerView.getChildAt(progressBarPos - fragmentWallPager.layoutManager.findFirstVisibleItemPosition());
        if (view != null) {
            view.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
            ((DonutProgress) view.findViewById(R.id.dp_lyric_progress)).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same lookup as onDownloadStart; it also marks the row as downloading, in case a progress
     * event arrives without a start event.
     */
    private void onDownloadProgress(int fragmentPos, String taskFilePath, int progress, String lyricId) {
        String tag = "android:switcher:" + R.id.multi_cat_viewpager_lyric + ":" + fragmentPos;
        FragmentManager manager = host.getSupportFragmentManager();
        LyricCategoryFragment fragmentWallPager = (LyricCategoryFragment) manager.findFragmentByTag(tag);
        if (fragmentWallPager == null) {
            return;
        }
        if (fragmentPos == -1 || fragmentWallPager.position == -1) {
            return;
        }
        int progressBarPos = -1;
        for (int i = 0; i < fragmentWallPager.lyricList.size(); i++) {
            if (fragmentWallPager.lyricList.get(i).getAud_file_id().equals(lyricId)) {
                fragmentWallPager.lyricList.get(i).setDownloading(true);
                fragmentWallPager.lyricList.get(i).setReadyToUse(false);
                progressBarPos = i;
                break;
            }
        }
        if (progressBarPos == -1) {
            return;
        }
        View view = fragmentWallPager.recyclerView.getChildAt(progressBarPos - fragmentWallPager.layoutManager.findFirstVisibleItemPosition());
        if (view != null) {
            view.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
            DonutProgress lyricProgress = (DonutProgress) view.findViewById(R.id.dp_lyric_progress);
            lyricProgress.setVisibility(View.VISIBLE);

            // Counts the finished items as whole hundreds and adds the current percentage, then
            // scales by the batch size. Example: itemNumber=2, downloadCount=3, progress=50 gives
            // 150, and 150*100/300 = 50. With a count of 0 the raw sum is used.
            progressPercent = ((itemNumber - 1) * 100) + progress;
            LogUtil.logDebug("PRPR", "1My #prg = " + progress);
            if (downloadCount != 0) {
                progressPercent = (progressPercent * 100) / (downloadCount * 100);
            }
            LogUtil.logDebug("KKK", "2My #kk = " + progressPercent);
            // The ring only moves forward, so a lower value from a new item or a late event never
            // shrinks it.
            if (progressPercent > lyricProgress.getProgress()) {
                lyricProgress.setProgress(progressPercent);
            }

            view.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Removes the finished task first, so the queue size shows what is left to do.
     */
    private void onDownloadComplete(int fragmentPos, String taskFilePath, String lyricId) {
        LyricDownTaskManager.finishTask();
        if (LyricDownTaskManager.tasks.size() > 0) {
            LogUtil.logDebug("PRPR", "downloadComplete() ItmNum B = " + itemNumber);
            itemNumber = itemNumber + 1;
            LogUtil.logDebug("PRPR", "downloadComplete() ItmNum A = " + itemNumber);
            // While tasks remain, the row stays in its downloading state and the next task starts;
            // only the event that empties the queue updates a row.
            LyricDownTaskManager.executeLastTask();
        } else {
            // The final event marks its own lyric as ready and hides all three row controls.
            String tag = "android:switcher:" + R.id.multi_cat_viewpager_lyric + ":" + fragmentPos;
            FragmentManager manager = host.getSupportFragmentManager();
            LyricCategoryFragment fragmentWallPager = (LyricCategoryFragment) manager.findFragmentByTag(tag);
            if (fragmentWallPager == null) {
                return;
            }
            if (fragmentPos == -1 || fragmentWallPager.position == -1) {
                return;
            }
            int downloadIconPos = -1;
            for (int i = 0; i < fragmentWallPager.lyricList.size(); i++) {
                if (fragmentWallPager.lyricList.get(i).getAud_file_id().equals(lyricId)) {
                    fragmentWallPager.lyricList.get(i).setDownloading(false);
                    fragmentWallPager.lyricList.get(i).setReadyToUse(true);
                    downloadIconPos = i;
                    break;
                }
            }
            if (downloadIconPos == -1) {
                return;
            }
            View view = fragmentWallPager.recyclerView.getChildAt(downloadIconPos - fragmentWallPager.layoutManager.findFirstVisibleItemPosition());
            if (view != null) {
                view.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
                view.findViewById(R.id.dp_lyric_progress).setVisibility(View.GONE);
                view.findViewById(R.id.iv_row_cancle).setVisibility(View.GONE);
            }
        }
    }

    private void onDownloadFailed(int fragmentPos, String tempFilePath, String lyricId, boolean showToast) {
        // The partial file is deleted before any lookup, so it is removed even when no fragment or
        // row is found.
        File file = new File(tempFilePath);
        if (file.exists()) {
            file.delete();
        }

        String tag = "android:switcher:" + R.id.multi_cat_viewpager_lyric + ":" + fragmentPos;
        FragmentManager manager = host.getSupportFragmentManager();
        LyricCategoryFragment fragmentWallPager = (LyricCategoryFragment) manager.findFragmentByTag(tag);
        if (fragmentWallPager == null) {
            return;
        }
        // The toast is shown before the position check, so a failure is reported even when the row
        // can't be located.
        if (showToast) {
            Toast toastView = Toast.makeText(fragmentWallPager.getContext(), "Lyrics Download Failed!\nTry again.", Toast.LENGTH_LONG);
            TextView textView = toastView.getView().findViewById(android.R.id.message);
            if (textView != null) {
                textView.setGravity(Gravity.CENTER);
            }
            toastView.show();

        }
        if (fragmentPos == -1 || fragmentWallPager.position == -1) {
            return;
        }

        // The row goes back to not downloading and not ready, and the download icon is shown again
        // so it can be retried.
        int downloadIconPos = -1;
        for (int i = 0; i < fragmentWallPager.lyricList.size(); i++) {
            if (fragmentWallPager.lyricList.get(i).getAud_file_id().equals(lyricId)) {
                fragmentWallPager.lyricList.get(i).setDownloading(false);
                fragmentWallPager.lyricList.get(i).setReadyToUse(false);
                downloadIconPos = i;
                break;
            }
        }
        if (downloadIconPos == -1) {
            return;
        }
        View view = fragmentWallPager.recyclerView.getChildAt(downloadIconPos - fragmentWallPager.layoutManager.findFirstVisibleItemPosition());
        if (view != null) {
            view.findViewById(R.id.iv_row_download).setVisibility(View.VISIBLE);
            view.findViewById(R.id.dp_lyric_progress).setVisibility(View.GONE);
            view.findViewById(R.id.iv_row_cancle).setVisibility(View.GONE);
        }

    }

    /**
     * The cache write happens in doInBackground; view changes happen only in the pre- and
     * post-execute steps, which run on the main thread.
     */
    class LyricCategoryLoadTask extends AsyncTask<Void, Void, Void> {
        Context context;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
            // The context is taken on the main thread before the background step uses it for the
            // cache write.
            context = loadingView.getContext();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            LyricCache cache = new LyricCache();
            cache.saveCategories(context, categories);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadingView.setVisibility(View.GONE);
            // The tabs are built only after the cache write finishes; an empty list leaves the
            // loader hidden and adds no tabs.
            if (categories.size() > 0) {
                setupTabs();
            }
        }
    }

    /**
     * A null ad is ignored. Any exception is caught and logged, which can leave the view partly
     * filled.
     */
    public void populateNativeAd(NativeAd nativeAd) {
        if (nativeAd != null) {
            try {

                // Each asset view is registered with the ad view before it is filled, so the
                // getters below return these children.
                nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
                nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
                nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
                nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
                nativeAdView.setStoreView(nativeAdView.findViewById(R.id.ad_store));
                nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));

                ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
                // Missing optional assets are set INVISIBLE rather than GONE, so the ad layout
                // keeps its size.
                if (nativeAd.getBody() == null) {
                    nativeAdView.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    nativeAdView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
                }
                if (nativeAd.getCallToAction() == null) {
                    nativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    nativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
                    ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
                }
                if (nativeAd.getStore() == null) {
                    nativeAdView.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    nativeAdView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) nativeAdView.getStoreView()).setText(nativeAd.getStore());
                }

                if (nativeAd.getStarRating() == null) {
                    nativeAdView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    ((RatingBar) nativeAdView.getStarRatingView())
                            .setRating(nativeAd.getStarRating().floatValue());
                    nativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
                }

                if (nativeAd.getIcon() != null) {
                    nativeAdView.getIconView().setVisibility(View.VISIBLE);
                    ((ImageView) nativeAdView.getIconView()).setImageDrawable(
                            nativeAd.getIcon().getDrawable());
                } else {
                    nativeAdView.getIconView().setVisibility(View.INVISIBLE);
                }

                // Called last, after every asset view has been set and filled, so the ad is
                // attached to a complete view.
                nativeAdView.setNativeAd(nativeAd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
