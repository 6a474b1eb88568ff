/*
 * Shows a picker of background images split into category tabs, where each tab is a grid fragment,
 * and lets the user choose several images. Categories come from a Retrofit call when online, are
 * cached to JSON by a background task, and are read back from that cache when offline or when
 * online use is switched off. Download events arrive as local broadcasts tagged with a page index
 * and a file path; the matching page fragment is found by its pager tag, and its model and visible
 * cell are updated. The chosen paths live in static lists that outlast any one activity instance.
 * Next either sends them to Unity or opens the music screen.
 */
package evrivex.particle.videostatus.admin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;

import download.broadcast.BroadcastActions;
import evrivex.particle.network.AccessoriDataService;
import evrivex.particle.network.NetworkUtils;
import evrivex.particle.network.RetrofitClient;
import evrivex.particle.network.bgWall.BgCateDataWithStatus;
import evrivex.particle.network.bgWall.BgCategoryDataModel;
import evrivex.particle.network.bgWall.BgDataModel;
import evrivex.particle.network.requestRoot.BaseRequestPera;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.musicselectior.AllMusicEntryActivity;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.ui.ToolbarStyler;
import evrivex.particle.videostatus.ui.view.DonutProgress;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AdminImgGalleryActivity extends AppCompatActivity {
    /**
     * Set in onCreate and returned by getInstance, so other classes can reach the live activity;
     * it stays null until the first onCreate.
     */
    private static AdminImgGalleryActivity instance = null;
    TabLayout tabLayout;
    ViewPager viewPager;
    public static ArrayList<String> imagePaths = new ArrayList();
    /**
     * Static, so the choice survives this activity being recreated; holds wall file paths in the
     * order they were tapped, and that order is the order sent to Unity.
     */
    public static ArrayList<String> selectedPaths = new ArrayList();
    /**
     * Copy of selectedPaths taken when Next succeeds; onBackPressed from the editor copies it back
     * so changes made after the last confirm are undone.
     */
    public static ArrayList<String> selectedPathsSnapshot = new ArrayList();
    /**
     * "-1" means nothing is selected. toggleSelection sets it to the category of the first image
     * picked and puts "-1" back when the last one is removed.
     */
    public static String selectedCategoryId = "-1";
    public static String savedCategoryId = "-1";
    UnityPlayerChild unityChild;
    TextView noInternetView;
    View loadingView;
    /**
     * Null until a load succeeds; its indexes are the pager positions and tab indexes, so the
     * adapter, the page listener and the tab setup all index into it.
     */
    ArrayList<BgCategoryDataModel> categories;
    String categoryName;
    WallCacheStore categoryStore;
    NetConstants netConstants;
    AccessoriDataService dataService;
    LocalBroadcastManager broadcastManager;
    private BroadcastReceiver receiver;
    /**
     * Description of the chosen category. createTabView compares each category against it, so
     * rebuilt tabs land on the same category even if its position has moved.
     */
    String selectedDescription = null;
    int selectedPosition = 0;
    /**
     * While true, the receiver drops FINISHED broadcasts, so cells are not marked ready.
     */
    public boolean isDownloading = false;
    /**
     * True only when the launching intent carries the editor extra (its presence counts, not its
     * value). It picks the Unity route on Next and the restore path on back.
     */
    boolean fromEditor = false;

    public static AdminImgGalleryActivity getInstance() {
        return instance;
    }

    /**
     * Handles a failed download: it shows a toast with just the file name, then clears the
     * downloading and ready flags on the matching item and puts the download icon back on its cell
     * if that cell is on screen.
     */
    public void onWallDownloadFailed(int Index, String Msg) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"
        BgImageGridFragment frag = (BgImageGridFragment)this.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager + ":" + Index);
        File file = new File(Msg);
        String fileName = file.getName();
        Toast toast = Toast.makeText(this, "BgWall Download Failed.\n" + fileName, Toast.LENGTH_LONG);
        TextView v = (TextView)toast.getView().findViewById(android.R.id.message);
        if (v != null) {
            v.setGravity(17);
        }

        toast.show();
        int progressIdx = -1;
        // An index of -1 is the receiver's default when the broadcast has no page index; in that
        // case the toast still shows but no item is touched.
        if (Index != -1 && frag.position != -1) {
            // Items are matched by wall file path, and only the first match is updated.
            for(int i = 0; i < frag.displayList.size(); ++i) {
                if (((BgDataModel)frag.displayList.get(i)).getWallFilePath().equals(Msg)) {
                    progressIdx = i;
                    ((BgDataModel)frag.displayList.get(i)).setDownloading(false);
                    ((BgDataModel)frag.displayList.get(i)).setReadyToUse(false);
                    break;
                }
            }
        } else {
            return;
        }

        if (progressIdx != -1) {
            // A grid position becomes a child index by subtracting the first visible position. For
            // example, item 12 with item 9 first on screen is child 3. Items off screen give an
            // index outside the children, getChildAt returns null, and only the model flags
            // change.
            View displayedChild = frag.recyclerView.getChildAt(progressIdx - frag.gridLayoutManager.findFirstVisibleItemPosition());
            if (displayedChild != null) {
                View bgWallProgress = displayedChild.findViewById(R.id.dp_bgwall_progress);
                bgWallProgress.setVisibility(View.GONE);
                View stateIcon = displayedChild.findViewById(R.id.iv_row_download);
                stateIcon.setVisibility(View.VISIBLE);
                View cancel = displayedChild.findViewById(R.id.iv_row_cancle);
                cancel.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Marks the matching item as downloading and, if its cell is visible, shows the progress ring
     * at 0 and swaps the download icon for the cancel icon. The same page and position lookup is
     * used as in the failure handler.
     */
    public void onWallDownloadStarted(int Index, String path) {
        LogUtil.logDebug("DDD", "onDownloadStartFrag() called PgIdx = " + Index + " Path = " + path);
        BgImageGridFragment frag = (BgImageGridFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager + ":" + Index);
        int progressIdx = -1;
        LogUtil.logDebug("DDD", "PageIdx = " + Index + ", page.ThisPage = " + (frag == null ? -1 : frag.position));
        if (Index != -1 && frag.position != -1) {
            for(int i = 0; i < frag.displayList.size(); ++i) {
                if (((BgDataModel)frag.displayList.get(i)).getWallFilePath().equals(path)) {
                    progressIdx = i;
                    ((BgDataModel)frag.displayList.get(i)).setDownloading(true);
                    break;
                }
            }
        } else {
            return;
        }

        if (progressIdx != -1) {
            View displayedChild = frag.recyclerView.getChildAt(progressIdx - frag.gridLayoutManager.findFirstVisibleItemPosition());
            if (displayedChild != null) {
                DonutProgress bgWallProgress = (DonutProgress)displayedChild.findViewById(R.id.dp_bgwall_progress);
                bgWallProgress.setVisibility(View.VISIBLE);
                bgWallProgress.setProgress(0);
                View stateIcon = displayedChild.findViewById(R.id.iv_row_download);
                stateIcon.setVisibility(View.GONE);
                View cancel = displayedChild.findViewById(R.id.iv_row_cancle);
                cancel.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Registers one local receiver for six download actions; QUEUED and CANCELLED match no branch
     * in onReceive, so they change nothing. onDestroy unregisters the same receiver, so this must
     * run exactly once per instance, before any download is started.
     */
    public void registerDownloadReceiver() {
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.ACTION_DOWNLOAD_STARTED);
        filter.addAction(BroadcastActions.ACTION_DOWNLOAD_QUEUED);
        filter.addAction(BroadcastActions.ACTION_DOWNLOAD_PROGRESS);
        filter.addAction(BroadcastActions.ACTION_DOWNLOAD_FINISHED);
        filter.addAction(BroadcastActions.ACTION_DOWNLOAD_FAILED);
        filter.addAction(BroadcastActions.ACTION_DOWNLOAD_CANCELLED);
        this.receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                LogUtil.logDebug("BBB", "Received data : ");
                String aIntent = intent.getAction();
                String fromClass = intent.getStringExtra(BroadcastActions.EXTRA_SENDER);
                String path;
                int pIdx;
                // only handle broadcasts meant for every screen or for this one
                if (fromClass.equals(BroadcastActions.SENDER_ANY) || fromClass.equals(AdminImgGalleryActivity.class.getName())) {
                    if (aIntent.equals(BroadcastActions.ACTION_DOWNLOAD_STARTED)) {
                        path = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        pIdx = intent.getIntExtra(BroadcastActions.EXTRA_PAGE_INDEX, -1);
                        AdminImgGalleryActivity.this.onWallDownloadStarted(pIdx, path);
                    } else if (aIntent.equals(BroadcastActions.ACTION_DOWNLOAD_PROGRESS)) {
                        // Missing progress defaults to -1. The value is passed on as text and
                        // parsed back to an int before it reaches the progress ring.
                        Integer progressPercent = intent.getIntExtra(BroadcastActions.EXTRA_PROGRESS, -1);
                        path = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        pIdx = intent.getIntExtra(BroadcastActions.EXTRA_PAGE_INDEX, -1);
                        AdminImgGalleryActivity.this.updateDownloadProgress(pIdx, path, progressPercent.toString());
                    } else if (aIntent.equals(BroadcastActions.ACTION_DOWNLOAD_FINISHED) && !AdminImgGalleryActivity.this.isDownloading) {
                        path = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        pIdx = intent.getIntExtra(BroadcastActions.EXTRA_PAGE_INDEX, -1);
                        AdminImgGalleryActivity.this.onWallDownloadFinished(pIdx, path);
                    } else if (aIntent.equals(BroadcastActions.ACTION_DOWNLOAD_FAILED)) {
                        path = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        pIdx = intent.getIntExtra(BroadcastActions.EXTRA_PAGE_INDEX, -1);
                        AdminImgGalleryActivity.this.onWallDownloadFailed(pIdx, path);
                    }
                }

            }
        };
        this.broadcastManager.registerReceiver(this.receiver, filter);
    }

    /**
     * Must run before any loading, because updateCategoryView, setupTabs and the network callbacks
     * all change these views. Tapping the no-internet text retries the whole load.
     */
    public void bindViews() {
        this.loadingView = this.findViewById(R.id.my_loading);
        this.noInternetView = (TextView)this.findViewById(R.id.tv_no_internet);
        this.tabLayout = (TabLayout)this.findViewById(R.id.tab_layout);
        this.viewPager = (ViewPager)this.findViewById(R.id.multi_cat_viewpager);
        this.noInternetView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AdminImgGalleryActivity.this.updateCategoryView();
            }
        });
    }

    /**
     * The store has to exist before the first load, since the offline path reads through it and
     * the save task writes through it.
     */
    public void initCategoryStore() {
        this.categoryStore = new WallCacheStore();
        this.updateCategoryView();
    }

    /**
     * Joins the paths with '?' in selection order. For example, ["a.jpg", "b.jpg"] gives
     * "a.jpg?b.jpg". It then hands the string to the Unity method GetUsrImgsFromGallery on the
     * Effect_Controller object and closes this screen.
     */
    public void sendSelectionToUnity() {
        // the selected paths are passed to Unity as one '?'-separated string
        String concPath = "";

        for(int i = 0; i < selectedPaths.size(); ++i) {
            if (i == 0) {
                concPath = selectedPaths.get(i);
            } else {
                concPath = concPath + "?" + (String)selectedPaths.get(i);
            }
        }

        LogUtil.logDebug("PPP", "ConcPath = " + concPath);
        UnityPlayer.UnitySendMessage("Effect_Controller", "GetUsrImgsFromGallery", concPath);
        this.finish();
    }

    /**
     * Offline means either no connectivity or AppState.onlineEnabled being false. In that case the
     * cached category JSON is used if its file exists, and otherwise only the no-internet message
     * is shown. Online, the categories are always fetched fresh.
     */
    public void updateCategoryView() {
        LogUtil.logDebug("CCC", "setCatGui() called");
        File catJson = new File(WallCacheStore.getCatListJsonPath(this));
        boolean ok = NetworkUtils.checkConnectivity2(this, true);
        if (!ok || !AppState.onlineEnabled) {
            if (catJson.exists()) {
                this.showOfflineCategories();
            } else {
                this.viewPager.setVisibility(View.GONE);
                this.noInternetView.setVisibility(View.VISIBLE);
                this.loadingView.setVisibility(View.GONE);
            }
        } else {
            this.loadCategoriesOnline();
        }

    }

    /**
     * Builds the pager and tabs from categories; callers only invoke it when the list is
     * non-empty.
     */
    public void setupTabs() {
        CategoryPagerAdapter adapter = new CategoryPagerAdapter(this.getSupportFragmentManager(), this);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int i, float v, int i1) {
            }

            public void onPageSelected(int i) {
                // Records which category is current, so a later tab rebuild can find it again by
                // description.
                AdminImgGalleryActivity.this.selectedDescription = ((BgCategoryDataModel)AdminImgGalleryActivity.this.categories.get(i)).getDescription();
                AdminImgGalleryActivity.this.categoryName = AdminImgGalleryActivity.this.categories.get(i).getCategory_name();
                AdminImgGalleryActivity.this.selectedPosition = i;
            }

            public void onPageScrollStateChanged(int i) {
            }
        });
        this.viewPager.setAdapter(adapter);
        // Keeps every category page alive, so the fragment lookups done by tag for download
        // broadcasts can find any page, not only the neighbours of the current one.
        this.viewPager.setOffscreenPageLimit(this.categories.size());
        this.tabLayout.setupWithViewPager(this.viewPager);

        // setupWithViewPager has already made one tab per page title. Replacing each tab with a
        // custom view also runs createTabView, which may move selectedPosition to the previously
        // chosen category.
        for(int i = 0; i < this.tabLayout.getTabCount(); ++i) {
            this.tabLayout.getTabAt(i).setCustomView(adapter.createTabView(i));
        }

        // Swaps the pressed or unpressed background and black or white text on the custom tab view
        // as the selection changes.
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                Resources r = AdminImgGalleryActivity.this.tabLayout.getContext().getResources();
                Drawable selectedBg = r.getDrawable(R.drawable.outer_cat_item_press);
                View selectedView = tab.getCustomView();
                View mainView = selectedView.findViewById(R.id.rl_name);
                mainView.setBackgroundDrawable(selectedBg);
                TextView description = (TextView)selectedView.findViewById(R.id.nameTextView);
                description.setTextColor(r.getColor(android.R.color.black));
            }

            public void onTabUnselected(TabLayout.Tab tab) {
                Resources r = AdminImgGalleryActivity.this.tabLayout.getContext().getResources();
                Drawable selectedBg = r.getDrawable(R.drawable.outer_cat_item_un_press);
                View unselectedView = tab.getCustomView();
                View mainView = unselectedView.findViewById(R.id.rl_name);
                mainView.setBackgroundDrawable(selectedBg);
                TextView description = (TextView)unselectedView.findViewById(R.id.nameTextView);
                description.setTextColor(r.getColor(R.color.white));
            }

            // Applies the same pressed style as onTabSelected, because select() on a tab that is
            // already selected (such as tab 0 right after setup) fires only this callback.
            public void onTabReselected(TabLayout.Tab tab) {
                Resources r = AdminImgGalleryActivity.this.tabLayout.getContext().getResources();
                Drawable selectedBg = r.getDrawable(R.drawable.outer_cat_item_press);
                View selectedView = tab.getCustomView();
                View mainView = selectedView.findViewById(R.id.rl_name);
                mainView.setBackgroundDrawable(selectedBg);
                TextView description = (TextView)selectedView.findViewById(R.id.nameTextView);
                description.setTextColor(r.getColor(android.R.color.black));
            }
        });
        // The tab listener is added before this selection, so the restored tab gets its pressed
        // style.
        this.viewPager.setCurrentItem(this.selectedPosition);
        this.tabLayout.getTabAt(this.selectedPosition).select();
        this.loadingView.setVisibility(View.GONE);
        this.viewPager.setVisibility(View.VISIBLE);
        this.noInternetView.setVisibility(View.GONE);
    }

    /**
     * Builds the tabs from the cached category JSON. If the text is null or empty, or parses to no
     * categories, only the loading view is hidden and no tabs appear.
     */
    public void showOfflineCategories() {
        LogUtil.logDebug("CCC", "setOfflineGui() called");
        String local_json = this.categoryStore.readCatListJson(this);
        LogUtil.logDebug("JSON", "local_json = " + local_json);
        this.loadingView.setVisibility(View.GONE);
        if (local_json != null && !local_json.equals("")) {
            this.categories = new ArrayList();
            this.categories.clear();
            this.categories.addAll(this.categoryStore.parseBgCategoryJson(local_json));
            if (this.categories.size() > 0) {
                this.setupTabs();
            }
        }

    }

    /**
     * Shows the loading view and fetches the categories, sending the client id and secret only
     * when NetConstants.enabled is true. On success the list is cached by SaveCategoriesTask,
     * which then builds the tabs. On failure the pager is hidden and a retry message is shown in
     * the no-internet view.
     */
    public void loadCategoriesOnline() {
        this.loadingView.setVisibility(View.VISIBLE);
        Call<BgCateDataWithStatus> call;
        if (!NetConstants.enabled) {
            call = this.dataService.getBgWallCatData();
        } else {
            call = this.dataService.getBgWallCatData(new BaseRequestPera(this.netConstants.getClientId(), this.netConstants.getSecret()));
        }

        call.enqueue(new Callback<BgCateDataWithStatus>() {
            public void onResponse(Call<BgCateDataWithStatus> call, Response<BgCateDataWithStatus> response) {
                LogUtil.logDebug("RRR", "Row Body = " + response.raw().toString());
                AdminImgGalleryActivity.this.storeCategories(response.body());
                AdminImgGalleryActivity.this.loadingView.setVisibility(View.GONE);
                // A null body leaves categories as it was (null on a first load), so the save and
                // the tabs are skipped in that case.
                if (AdminImgGalleryActivity.this.categories != null) {
                    (new AdminImgGalleryActivity.SaveCategoriesTask()).execute();
                }

            }

            public void onFailure(Call<BgCateDataWithStatus> call, Throwable t) {
                AdminImgGalleryActivity.this.loadingView.setVisibility(View.GONE);
                LogUtil.logDebug("RRR", "onFailure Msg = " + t.getMessage());
                LogUtil.logDebug("RRR", "onFailure Cause = " + t.getCause());
                Toast.makeText(AdminImgGalleryActivity.this, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
                AdminImgGalleryActivity.this.viewPager.setVisibility(View.GONE);
                AdminImgGalleryActivity.this.noInternetView.setVisibility(View.VISIBLE);
                AdminImgGalleryActivity.this.noInternetView.setText("Something went wrong...\nPlease try later!");
            }
        });
    }

    /**
     * From the editor, the live selection is replaced by the last confirmed snapshot; the category
     * id is restored only when that snapshot is non-empty, so an empty snapshot leaves nothing
     * selected. Otherwise the Unity child activity is closed. In both cases AppState is reset,
     * this activity finishes and the process is ended with System.exit.
     */
    public void onBackPressed() {
        if (this.fromEditor) {
            // restore the selection that was confirmed last time
            selectedPaths.clear();
            if (selectedPathsSnapshot != null && selectedPathsSnapshot.size() > 0) {
                selectedPaths.addAll(selectedPathsSnapshot);
                selectedCategoryId = savedCategoryId;
            }
        } else if (this.unityChild != null) {
            this.unityChild.finish();
        }

        AppState.reset();
        this.finish();
        super.onBackPressed();
        System.exit(0);
    }

    /**
     * The order matters here. instance is set first; the data service is built before bindViews
     * and initCategoryStore, because the latter may start a network call; the receiver is
     * registered last.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowStyle(this);
        this.setContentView(R.layout.activity_adm_gallery);
        instance = this;
        this.unityChild = UnityPlayerChild.getInstance();
        if (this.unityChild.particleController != null) {
            this.unityChild.particleController.hide();
        }

        Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        ActionBar b=getSupportActionBar();
        b.setDisplayHomeAsUpEnabled(true);
        b.setDisplayShowHomeEnabled(true);
        ToolbarStyler.style(toolbar, this);
        this.fromEditor = this.getIntent().hasExtra("IsFromEditorUsrClc");
        // Retrofit is created once per instance from the application's NetConstants, with the ad
        // key as its base.
        if (this.dataService == null) {
            this.netConstants = MyApplication.getNetConstants();
            Retrofit rf = RetrofitClient.provideRetrofit(this.netConstants.getAdKey());
            this.dataService = rf.create(AccessoriDataService.class);
        }

        this.bindViews();
        this.initCategoryStore();
        this.initHook();
        this.registerDownloadReceiver();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_gellary, menu);
        return true;
    }

    protected void onDestroy() {
        super.onDestroy();
        this.broadcastManager.unregisterReceiver(this.receiver);
    }

    /**
     * Next requires at least one chosen image. It snapshots the selection and its category for
     * onBackPressed and resets AppState, then either sends the paths to Unity (editor launch) or
     * opens the music screen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id;
        if ((id = item.getItemId()) == R.id.action_next) {
            if (selectedPaths.size() < 1) {
                Toast.makeText(this, "Please select image.", Toast.LENGTH_SHORT).show();
            } else {
                selectedPathsSnapshot = new ArrayList(selectedPaths);
                savedCategoryId = selectedCategoryId;
                AppState.reset();
                if (this.fromEditor) {
                    this.sendSelectionToUnity();
                } else {
                    this.openMusicEntry();
                }
            }

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void openMusicEntry() {
        Intent intent = new Intent(this, AllMusicEntryActivity.class);
        intent.putExtra("isCreator", true);
        this.startActivity(intent);
    }

    /**
     * Only on API 21 and above does this add the window flag, make the status and navigation bars
     * transparent and draw the gradient behind the whole window; older versions keep their default
     * look.
     */
    @TargetApi(21)
    public static void applyWindowStyle(Activity a) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = a.getWindow();
            Drawable background = a.getResources().getDrawable(R.drawable.app_main_gradiant);
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(a.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(a.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }

    }

    /**
     * Replaces categories with a new list holding the response's categories and returns true. A
     * null response returns false and leaves categories untouched. The loop only logs each entry.
     */
    private boolean storeCategories(BgCateDataWithStatus response) {
        if (response != null) {
            LogUtil.logDebug("RRR", "MainNode != null");
            LogUtil.logDebug("RRR", "MainNode Json = " + (new Gson()).toJson(response));
            ArrayList<BgCategoryDataModel> categoryList = response.getCategoryList();

            BgCategoryDataModel cat;
            for(int i = 0; i < categoryList.size(); ++i) {
                cat = (BgCategoryDataModel)categoryList.get(i);
                LogUtil.logDebug("RRR", "idx(" + i + ") = " + cat.getCategory_id() + "," + cat.getCategory_name() + "," + cat.getDescription() + "," + cat.getIsdelete());
            }

            this.categories = new ArrayList();
            this.categories.addAll(categoryList);
            return true;
        } else {
            LogUtil.logDebug("RRR", "MainNode == null");
            return false;
        }
    }

    /**
     * Adds the item's path if it is absent and removes it if present. For example, tapping A then
     * B then A leaves [B], with the category id still taken from A; removing B as well puts the id
     * back to "-1".
     */
    public void toggleSelection(BgDataModel model) {
        int idx = selectedPaths.indexOf(model.getWallFilePath());
        if (idx == -1) {
            selectedPaths.add(model.getWallFilePath());
            if (selectedCategoryId.equals("-1")) {
                selectedCategoryId = model.getCid();
            }
        } else {
            selectedPaths.remove(idx);
            if (selectedPaths.size() == 0) {
                selectedCategoryId = "-1";
            }
        }

    }

    /**
     * Builds the download URL on the ad-key base, then starts an ImageDownloadTask tagged with the
     * page index and this class name, so its broadcasts come back to this receiver. The file size
     * must parse as a long, or Long.parseLong throws NumberFormatException before anything starts.
     */
    public void startDownload(int pageIndex, final BgDataModel mSelectedWall) {
        LogUtil.logDebug("DODO", "downloadVizOn() called");
        String DownloadUrl = "";
        if (!NetConstants.enabled) {
            // Only the part of Bg_file_main after its last "/" is kept. For example, "x/y/z.jpg"
            // contributes "z.jpg"; a value without "/" is used whole.
            DownloadUrl = this.netConstants.getAdKey() + "ExampleStudio/ronly/master/wall_main/" + mSelectedWall.getBg_file_main().substring(mSelectedWall.getBg_file_main().lastIndexOf("/") + 1);
        } else {
            DownloadUrl = this.netConstants.getAdKey() + mSelectedWall.getBg_file_main();
        }

        LogUtil.logDebug("DODO", "DownloadUrl = " + DownloadUrl);
        LogUtil.logDebug("DODO", "CLC mSelectedWall.getWallFilePath() = " + mSelectedWall.getWallFilePath());
        (new ImageDownloadTask(this, pageIndex, mSelectedWall.getWallFilePath(), Long.parseLong(mSelectedWall.getBg_file_size()), AdminImgGalleryActivity.class.getName())).execute(new String[]{DownloadUrl});
    }

    /**
     * Unlike the started, finished and failed handlers, this changes only the visible cell (ring
     * value and icons) and never the model. A cell scrolled back into view shows whatever the
     * adapter binds from the model flags.
     */
    public void updateDownloadProgress(int Index, String msg, String progressPercent) {
        BgImageGridFragment frag = (BgImageGridFragment)this.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager + ":" + Index);
        LogUtil.logDebug("DDD", "updateDownloadProgressFrag() called");
        int progressIdx = -1;
        LogUtil.logDebug("DDD", "PageIdx = " + Index + ", page.ThisPage = " + (frag == null ? -1 : frag.position));
        if (Index != -1 && frag.position != -1) {
            for(int i = 0; i < frag.displayList.size(); ++i) {
                if (((BgDataModel)frag.displayList.get(i)).getWallFilePath().equals(msg)) {
                    progressIdx = i;
                    break;
                }
            }

            if (progressIdx != -1) {
                View displayedChild = frag.recyclerView.getChildAt(progressIdx - frag.gridLayoutManager.findFirstVisibleItemPosition());
                if (displayedChild != null) {
                    DonutProgress bgWallProgress = (DonutProgress)displayedChild.findViewById(R.id.dp_bgwall_progress);
                    bgWallProgress.setVisibility(View.VISIBLE);
                    bgWallProgress.setProgress(Integer.parseInt(progressPercent));
                    View stateIcon = displayedChild.findViewById(R.id.iv_row_download);
                    stateIcon.setVisibility(View.GONE);
                    View cancel = displayedChild.findViewById(R.id.iv_row_cancle);
                    cancel.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    /**
     * Marks the matching item as no longer downloading and ready to use, then hides the progress
     * ring, the download icon and the cancel icon on its visible cell.
     */
    public void onWallDownloadFinished(int Index, String Msg) {
        BgImageGridFragment frag = (BgImageGridFragment)this.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager + ":" + Index);
        int progressIdx = -1;
        if (Index != -1 && frag.position != -1) {
            for(int i = 0; i < frag.displayList.size(); ++i) {
                if (((BgDataModel)frag.displayList.get(i)).getWallFilePath().equals(Msg)) {
                    progressIdx = i;
                    ((BgDataModel)frag.displayList.get(i)).setDownloading(false);
                    ((BgDataModel)frag.displayList.get(i)).setReadyToUse(true);
                    break;
                }
            }
        } else {
            return;
        }

        if (progressIdx != -1) {
            View displayedChild = frag.recyclerView.getChildAt(progressIdx - frag.gridLayoutManager.findFirstVisibleItemPosition());
            if (displayedChild != null) {
                View bgWallProgress = displayedChild.findViewById(R.id.dp_bgwall_progress);
                bgWallProgress.setVisibility(View.GONE);
                View stateIcon = displayedChild.findViewById(R.id.iv_row_download);
                stateIcon.setVisibility(View.GONE);
                View cancel = displayedChild.findViewById(R.id.iv_row_cancle);
                cancel.setVisibility(View.GONE);
            }

        }
    }

    public void initHook() {
    }

    /**
     * Creates one BgImageGridFragment per category. Each reads the live categories list, so that
     * list must not change while the pager uses it.
     */
    class CategoryPagerAdapter extends FragmentPagerAdapter {

        public CategoryPagerAdapter(FragmentManager fm, Context ctx) {
            super(fm);
        }

        /**
         * Passes the page position as "pos", the category name under the key "json" and the
         * category id as a string under "cid".
         */
        public Fragment createFragment(int Index) {
            Bundle bundle = new Bundle();
            Fragment fragment = new BgImageGridFragment();
            int i = Index;
            bundle.putInt("pos", i);
            bundle.putString("json", AdminImgGalleryActivity.this.categories.get(Index).getCategory_name());
            bundle.putString("cid", "" + AdminImgGalleryActivity.this.categories.get(Index).getCategory_id());
            ((Fragment)fragment).setArguments(bundle);
            return (Fragment)fragment;
        }

        public Fragment getItem(int position) {
            return this.createFragment(position);
        }

        public int getCount() {
            return AdminImgGalleryActivity.this.categories.size();
        }

        public CharSequence getPageTitle(int position) {
            return AdminImgGalleryActivity.this.categories.get(position).getCategory_name();
        }

        /**
         * Inflates one tab view with no parent and labels it with the category name. As a side
         * effect, it points selectedPosition at the category whose description equals
         * selectedDescription.
         */
        public View createTabView(int position) {
            View v = LayoutInflater.from(AdminImgGalleryActivity.this).inflate(R.layout.single_cat_tab, null);
            TextView tv = (TextView)v.findViewById(R.id.nameTextView);
            tv.setText(AdminImgGalleryActivity.this.categories.get(position).getCategory_name());
            if (AdminImgGalleryActivity.this.categories.get(position).getDescription().equals(AdminImgGalleryActivity.this.selectedDescription)) {
                AdminImgGalleryActivity.this.selectedPosition = position;
            }

            return v;
        }
    }

    /**
     * Writes categories to the cache off the main thread while the loading view is shown.
     * onPostExecute runs on the main thread and builds the tabs only if the list is non-empty, so
     * online results appear only after they have been saved.
     */
    class SaveCategoriesTask extends AsyncTask<Void, Void, Void> {
        SaveCategoriesTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            AdminImgGalleryActivity.this.loadingView.setVisibility(View.VISIBLE);
        }

        protected Void doInBackground(Void... params) {
            AdminImgGalleryActivity.this.categoryStore.saveCatList(AdminImgGalleryActivity.this, AdminImgGalleryActivity.this.categories, true);
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            AdminImgGalleryActivity.this.loadingView.setVisibility(View.GONE);
            if (AdminImgGalleryActivity.this.categories.size() > 0) {
                AdminImgGalleryActivity.this.setupTabs();
            }

        }
    }
}
