/*
 * Lists songs for a search screen, lets the user filter them by typed text, downloads songs that
 * are not yet on disk, plays downloaded ones in an inline player panel, and passes a chosen song
 * of at least 10 seconds to TimeCuttorActivity. onCreate binds views, builds the data service and
 * calls requestSongList. setupSongList then picks one of three paths: an online fetch, the cached
 * JSON, or an error text. Online results go through handleResponse and CacheSongsTask, which saves
 * them and then calls populateList to set local file paths and ready flags and attach the adapter.
 * Download events arrive as local broadcasts and update the model flags and the visible row, so
 * populateList must have created layoutManager first. mediaPlayer, playerViews and timeFormatter
 * are created once and shared by the player code.
 */
package evrivex.particle.videostatus.musicselectior;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Random;

import download.broadcast.BroadcastActions;
import evrivex.particle.network.AccessoriDataService;
import evrivex.particle.network.NetworkUtils;
import evrivex.particle.network.RetrofitClient;
import evrivex.particle.network.onlineAudio.MusicDataModel;
import evrivex.particle.network.onlineAudio.MusicDataWithStatus;
import evrivex.particle.network.requestRoot.BaseRequestPera;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.support.AdConfig;
import evrivex.particle.videostatus.support.AdSettingsActivity;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.ui.view.DonutProgress;
import evrivex.particle.videostatus.ui.view.MyDialogView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the preview player's completion and seek-bar listener and as the adapter's item-click
 * listener, so all of these callbacks land in this activity.
 */
public class SongSearchActivity extends AdSettingsActivity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, MusicListAdapter2.ItemClickListener {


    /**
     * Set to the newest instance in onCreate and returned by getInstance.
     */
    private static SongSearchActivity sInstance;
    /**
     * Public, non-final cache key and list name used whenever NetConstants.enabled is false.
     */
    public static String searchSongListTag = "SearchSongList";

    RecyclerView recyclerView;
    View loadingView;
    TextView noInternetText;
    MusicListAdapter2 songAdapter;
    LinearLayoutManager layoutManager;
    /**
     * Reads and writes the cached song JSON under the key chosen by NetConstants.enabled.
     */
    MusicCacheStore cacheHelper;
    /**
     * Created lazily in showPlayerDialog and used by progressUpdater and onStopTrackingTouch, so
     * those calls need a panel to have been shown first.
     */
    AudioTypeModifier timeFormatter;
    RelativeLayout songSearchMain;
    ImageView backButton;
    /**
     * Holder created once and pointed at the views of the newest player panel on each
     * showPlayerDialog call.
     */
    PlayerViews playerViews;
    AccessoriDataService dataService;
    NetConstants netConfig;
    /**
     * Kept so finish can cancel the request; onFailure skips the error message for cancelled
     * calls.
     */
    Call<MusicDataWithStatus> musicCall;

    LocalBroadcastManager broadcastManager;
    private BroadcastReceiver downloadReceiver;
    /**
     * Last progress value parsed in updateDownloadProgress.
     */
    int downloadProgress;
    private SearchView searchView;
    /**
     * Newest player panel, stored by playSong and removed by pausePlayback.
     */
    MyDialogView playerDialog;
    MediaPlayer mediaPlayer;
    /**
     * While true, the receiver does not handle download-finished broadcasts.
     */
    public boolean isPaused = false;
    /**
     * True when the launching intent carries the IsFromEditorUsrClc extra, whatever its value;
     * openTimeCutter forwards it.
     */
    boolean isFromEditor = false;
    private com.google.android.gms.ads.AdView bannerAdView;
    private FrameLayout adViewContainer;
    LinearLayout adContainer;


    /**
     * Cache key and list name used when NetConstants.enabled is true.
     */
    private String searchCatName = "SearchSongList";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the window flags and the gradient background are set
        // before the layout is shown.
        applyTransparentStatusBar(this);
        setContentView(R.layout.activity_song_search);
        FirebaseAnalytics.getInstance(this);
        MobileAds.initialize(this, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
            }
        });

        this.sInstance = this;
        // Only the presence of the extra is checked.
        isFromEditor = getIntent().hasExtra("IsFromEditorUsrClc");
        cacheHelper = new MusicCacheStore();
        cacheHelper = new MusicCacheStore();

        // bindViews must run before initDataAndList and setupBackClick, which use loadingView,
        // noInternetText and backButton.
        bindViews();
        initDataAndList();
        setupBackClick();
        // The receiver is registered here and unregistered in onDestroy.
        registerDownloadReceiver();

        // A banner is scheduled only when ads are switched on, the ad config has loaded, is
        // enabled and lists the current provider; onConfigLoaded schedules the same banner when it
        // receives a config.
        if (BroadcastActions.showAds && AdConfig.initialized) {
            AdConfig config = MyApplication.getInstance().getAdConfig();
            if (config != null && config.isEnabled()
                    && config.getPlatforms().contains(AdConfig.adProvider)) {
                scheduleBannerAd();
            }
        }
    }

    private void bindViews() {
        adContainer = findViewById(R.id.ll_ad_main);
        songSearchMain = findViewById(R.id.rl_song_search_main);
        noInternetText = (TextView) findViewById(R.id.tv_no_internet);
        loadingView = findViewById(R.id.my_loading);
        recyclerView = (RecyclerView) findViewById(R.id.category_rv);
        // Declares that item changes do not change the RecyclerView's size, so the list can skip a
        // full relayout on adapter updates.
        recyclerView.setHasFixedSize(true);
        backButton = findViewById(R.id.iv_back);
        setupSearchView();
        // Clears the focus that the search field gets when setupSearchView expands it, so the
        // screen does not open with the field focused.
        searchView.clearFocus();
    }

    private void setupBackClick() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * Styles the SearchView and sets it so that every text change or submit runs the adapter
     * filter.
     */
    private void setupSearchView() {
        searchView = findViewById(R.id.sv_music_search_onl);
        // The hint is coloured through an HTML font tag, because the plain hint API takes no
        // colour.
        searchView.setQueryHint(Html.fromHtml("<font color = #a5a5a5>Search music...</font>"));
        setSearchTextWhite();
        tintSearchIcons();
        styleSearchIcon();

        // Expands the view and keeps it expanded, so the text field is shown at once and not just
        // the icon.
        searchView.onActionViewExpanded();
        searchView.setIconifiedByDefault(false);
        // Both callbacks check for null because songAdapter exists only after setupSongList has
        // run past its isActive check; returning false leaves SearchView's default handling in
        // place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (songAdapter != null)
                    songAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (songAdapter != null)
                    songAdapter.getFilter().filter(newText);
                return false;
            }
        });
    }

    /**
     * Builds the Retrofit service and starts the first list request; the same getAdKey value is
     * used as the prefix of download URLs in downloadSong.
     */
    private void initDataAndList() {
        netConfig = MyApplication.getNetConstants();
        dataService = RetrofitClient.provideRetrofit(netConfig.getAdKey()).create(AccessoriDataService.class);//Initializing Data Service for processing api calls
        loadingView.setVisibility(View.VISIBLE);
        requestSongList(false);
        // Retry tap: hides the error text, shows the list and spinner, and requests the list again
        // through the same path as the first load.
        noInternetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternetText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                requestSongList(false);
            }
        });
    }

    /**
     * Posting to the container delays showBannerAd until after layout, so getAdSize can read a
     * real container width and does not need the screen-width fallback.
     */
    private void scheduleBannerAd() {
        adViewContainer = findViewById(R.id.ad_view_container);
        adViewContainer.post(new Runnable() {
            @Override
            public void run() {
                showBannerAd();
            }
        });
    }

    /**
     * Builds a new AdView each time; removeAllViews keeps only one banner when both onCreate and
     * onConfigLoaded schedule one. bannerAdView always refers to the newest one for the lifecycle
     * calls.
     */
    private void showBannerAd() {
        bannerAdView = new com.google.android.gms.ads.AdView(this);
        bannerAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adViewContainer.removeAllViews();
        adViewContainer.addView(bannerAdView);
        com.google.android.gms.ads.AdSize adSize = getAdSize();
        bannerAdView.setAdSize(adSize);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
    }


    /**
     * Dragging does not seek; the seek is applied once in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Builds the list only when the filtered list has items; otherwise it just hides the spinner,
     * leaving whatever list or error text is shown.
     */
    public void updateListVisibility() {
        if (songAdapter.getDisplayedSongs().size() > 0) {
            populateList();
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Stops audio and the progress loop and removes the panel, but keeps the MediaPlayer for
     * reuse. It is called from onPause, onCompletion, the panel's cancel listener, openTimeCutter
     * and progressUpdater's error path.
     */
    public void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        progressHandler.removeCallbacks(progressUpdater);
        if (playerDialog != null && playerDialog.getVisibility() == View.VISIBLE) {
            playerDialog.dismiss();
            songSearchMain.removeView(playerDialog);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the 100 ms loop while the user drags, so it cannot move the thumb back under the
        // finger.
        progressHandler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Converts the 0 to 100 bar position into milliseconds of the track with scaleToMillis,
        // seeks there, and restarts the loop that was removed when the drag began.
        progressHandler.removeCallbacks(progressUpdater);
        int totalDuration = mediaPlayer.getDuration();
        int currentPosition = timeFormatter.scaleToMillis(seekBar.getProgress(), totalDuration);
        mediaPlayer.seekTo(currentPosition);
        startProgressUpdates();
    }

    /**
     * Holds the views of the current player panel; the fields are rebound each time
     * showPlayerDialog inflates a new panel.
     */
    class PlayerViews {
        ImageButton playButton;
        SeekBar progressBar;
        TextView titleText;
        TextView currentTimeText;
        TextView totalTimeText;
        Button selectButton;

    }

    @Override
    public void finish() {
        // Nulling the player makes the later checks in onDestroy and onResume skip it, and makes a
        // second finish call skip it too (onBackPressed can lead to two).
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Cancelling the request means its callback reaches onFailure as cancelled, and no error
        // toast is shown.
        if (musicCall != null) {
            musicCall.cancel();
        }
        super.finish();
    }

    /**
     * Static so other activities can use it; the SDK check keeps the API 21 status-bar and
     * navigation-bar calls from running on older devices.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)

    public static void applyTransparentStatusBar(Activity act) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = act.getWindow();
            Drawable colorDrawable = act.getResources().getDrawable(R.drawable.app_main_gradiant);
            // This flag is needed for setStatusBarColor and setNavigationBarColor to take effect;
            // with both bars transparent, the gradient background shows behind them.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(act.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(act.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(colorDrawable);
        }
    }

    /**
     * Treats a failed download as a reset with a toast.
     */
    private void onDownloadFailedEvent(int pos, String filePath) {
        resetDownloadState(filePath, true);
    }

    /**
     * Rows are matched by file path; the position extra only travels along.
     */
    private void onDownloadStart2(int pos, String filePath) {
        Log.d("DDD", "onDownloadStart() called Path = " + filePath);
        markDownloading(filePath);
    }

    /**
     * Sets the downloading flag on the first match by path in the full list and in the filtered
     * list, then switches the on-screen row to progress-and-cancel mode.
     */
    public void markDownloading(String filePath) {
        for (int i = 0; i < songAdapter.getAllSongs().size(); i++) {
            if (songAdapter.getAllSongs().get(i).getMusicFilePath().equals(filePath)) {
                songAdapter.getAllSongs().get(i).setDownloading(true);
                break;
            }
        }
        int pos = -1;
        for (int i = 0; i < songAdapter.getDisplayedSongs().size(); i++) {
            if (songAdapter.getDisplayedSongs().get(i).getMusicFilePath().equals(filePath)) {
                songAdapter.getDisplayedSongs().get(i).setDownloading(true);
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            // getChildAt counts only attached rows, so the adapter position is offset by the first
            // visible one. For example, position 7 with first visible 5 gives child 2. A row that
            // is off-screen gives null and only the model flags change.
            View itemView = recyclerView.getChildAt(pos - layoutManager.findFirstVisibleItemPosition());
            if (itemView != null) {
                DonutProgress donutProgress = (DonutProgress) itemView.findViewById(R.id.donut_progress);
                donutProgress.setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.tv_online_use).setVisibility(View.GONE);
                itemView.findViewById(R.id.iv_online_download).setVisibility(View.GONE);
                itemView.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same checks as in onCreate but without AdConfig.initialized, since a config is passed in
     * here.
     */
    @Override
    public void onConfigLoaded(AdConfig config) {
        if (BroadcastActions.showAds) {
            if (config != null && config.isEnabled()) {
                if (config.getPlatforms().contains(AdConfig.adProvider)) {
                    scheduleBannerAd();
                }
            }
        }
    }

    private com.google.android.gms.ads.AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Despite its name this local holds the screen density; dividing the pixel width by it
        // gives dp. For example, 1080 px at density 2.75 gives 392.7, which is cast to 392.
        float widthPixels = outMetrics.density;
        int layoutBoxWidth = adViewContainer.getWidth();
        int adWidth = 0;
        // A zero width means the container has not been laid out yet, so the full screen width is
        // used.
        if (layoutBoxWidth == 0) {
            adWidth = outMetrics.widthPixels;
        } else {
            adWidth = layoutBoxWidth;
        }
        float adWidthDP = adWidth / widthPixels;
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) adWidthDP);
    }

    public static SongSearchActivity getInstance() {
        return sInstance;
    }

    /**
     * Shows the spinner and goes to setupSongList only if the list name for the current mode is
     * non-null; the mode is picked by NetConstants.enabled.
     */
    private void requestSongList(boolean showDialog) {
        loadingView.setVisibility(View.VISIBLE);
        if (!NetConstants.enabled) {
            if (searchSongListTag != null) {
                setupSongList(showDialog);
            }
        } else {
            if (searchCatName != null) {
                setupSongList(showDialog);
            }
        }
    }

    /**
     * Chooses where the list comes from. It fetches online when connected and the list name is not
     * in MyApplication.categoryNames. Otherwise it loads the cached JSON if that file exists, and
     * failing both it shows the error text. Both calls to requestSongList pass false, so an
     * existing cache file is always loaded in that branch.
     */
    public void setupSongList(boolean showDialog) {
        Log.d("CCC", "setWallpaperListGui() called");
        // Returns before creating an adapter while AllMusicEntryActivity.isActive is false.
        if (!AllMusicEntryActivity.isActive) {
            return;
        }
        // Each call replaces the adapter, so earlier filter state and model flags are dropped.
        songAdapter = new MusicListAdapter2(this, this);
        String findWallpaperCatName = null;
        if (!NetConstants.enabled) {
            findWallpaperCatName = searchSongListTag;
        } else {
            findWallpaperCatName = searchCatName;
        }

        File CacheCatTabJsonFile = new File(MusicCacheStore.getCacheMusicJsonPath(this, findWallpaperCatName));
        Log.d("CCC", "JBJB CacheCatTabJsonFile  = " + CacheCatTabJsonFile.getAbsolutePath());
        if (NetworkUtils.checkConnectivity2(this, true) && !MyApplication.categoryNames.contains(findWallpaperCatName)) {
            fetchOnlineMusic();
        } else if (CacheCatTabJsonFile.exists()) {
            if (!showDialog) {
                loadOfflineData();
            } else {
                loadingView.setVisibility(View.GONE);
            }

        } else {
            noInternetText.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the cached JSON for the current mode's key; a null or empty string only hides the
     * spinner. Otherwise the parsed songs go into the adapter and the list is built when the
     * filtered list is not empty.
     */
    public void loadOfflineData() {
        Log.d("CCC", "setOfflineThemeGui() called");
        loadingView.setVisibility(View.VISIBLE);
        String findWallpaperCatName = null;
        if (!NetConstants.enabled) {
            findWallpaperCatName = searchSongListTag;
        } else {
            findWallpaperCatName = searchCatName;
        }
        Log.d("CCC", "FindMusicCatName = " + findWallpaperCatName);
        String local_json = cacheHelper.loadMusicJson(this, findWallpaperCatName);
        Log.d("JSON", "local_json = " + local_json);
        if (local_json != null && !local_json.equals("")) {
            songAdapter.setSongs(cacheHelper.parseMusicList(local_json));
            Log.d("GGG", "Load Offlone Data");
            if (songAdapter.getDisplayedSongs() != null && songAdapter.getDisplayedSongs().size() > 0) {
                updateListVisibility();
            } else {
                loadingView.setVisibility(View.GONE);
            }
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the request for the current mode: getCatMusicData takes no arguments, and
     * getSearchMusicData sends the client id and secret in a request body. Retrofit delivers both
     * callbacks on the main thread, so they can touch views.
     */
    public void fetchOnlineMusic() {
        loadingView.setVisibility(View.VISIBLE);
        if (!NetConstants.enabled) {
            musicCall = dataService.getCatMusicData();
        } else {
            musicCall = dataService.getSearchMusicData(new BaseRequestPera(netConfig.getClientId(), netConfig.getSecret()));
        }
        if (musicCall != null) {
            musicCall.enqueue(new Callback<MusicDataWithStatus>() {
                @Override
                public void onResponse(Call<MusicDataWithStatus> call, Response<MusicDataWithStatus> response) {
                    // The result is dropped while AllMusicEntryActivity.isActive is false.
                    if (!AllMusicEntryActivity.isActive) {
                        return;
                    }
                    Log.d("RRR", "Row Body = " + response.raw().toString());
                    if (response.isSuccessful()) {
                        handleResponse(response.body());
                        loadingView.setVisibility(View.GONE);

                    } else {
                        // A non-2xx HTTP response is handled like a network failure.
                        showLoadError();
                    }

                }

                @Override
                public void onFailure(Call<MusicDataWithStatus> call, Throwable t) {
                    Log.d("RRR", "onFailure Msg = " + t.getMessage());
                    Log.d("RRR", "onFailure Cause = " + t.getCause());
                    Log.d("RRR", "mMusicReqCall.isCanceled = " + call.isCanceled());
                    if (!AllMusicEntryActivity.isActive) {
                        return;
                    }
                    if (!call.isCanceled()) {
                        showLoadError();
                    }

                }


            });
        }

    }

    /**
     * Replaces the error text with a generic message; the retry tap listener set in
     * initDataAndList still applies.
     */
    private void showLoadError() {
        Toast.makeText(this, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
        noInternetText.setVisibility(View.VISIBLE);
        noInternetText.setText("Something went wrong...\nPlease try later!");
        loadingView.setVisibility(View.GONE);
    }
    /**
     * Swaps the close and voice button icons by reading SearchView's private fields through
     * reflection. If a field is missing, the error is logged and the icons stay as they are; a
     * failure on the close button also skips the voice button, since both share one try block.
     */
    private void tintSearchIcons() {
        try {
            Field closeButtonField = SearchView.class.getDeclaredField("mCloseButton");
            closeButtonField.setAccessible(true);
            ImageView mCloseButton = (ImageView) closeButtonField.get(searchView);
            mCloseButton.setImageResource(R.drawable.ic_action_cancel_search);
            Field searchField = SearchView.class.getDeclaredField("mVoiceButton");
            searchField.setAccessible(true);
            ImageView mSearchButton = (ImageView) searchField.get(searchView);
            mSearchButton.setImageResource(R.drawable.ic_action_search_music);


        } catch (NoSuchFieldException ex) {
            LogUtil.logErrorWithException("SearchView", ex.getMessage(), ex);
        } catch (IllegalAccessException ex) {
            LogUtil.logErrorWithException("SearchView", ex.getMessage(), ex);
        }
    }

    private void setSearchTextWhite() {
        // The text field's id belongs to the framework and is not public in R, so it is looked up
        // by name at run time.
        int editButtonID = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText et_edittext = (EditText) searchView.findViewById(editButtonID);
        et_edittext.setTextColor(this.getResources().getColor(android.R.color.white));
    }

    /**
     * Replaces the magnifier icon, again found by its framework id name, and sets its start margin
     * to 0.
     */
    public void styleSearchIcon() {
        int searchIconId = getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView searchIcon = searchView.findViewById(searchIconId);

        // set icon drawable
        searchIcon.setImageResource(R.drawable.ic_action_search_music);

        // The cast relies on the icon's parent being a LinearLayout; setLayoutParams is needed so
        // the changed margin reaches layout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchIcon.getLayoutParams();
        params.setMarginStart(0);
        searchIcon.setLayoutParams(params);
    }

    /**
     * Returns false for a null body and leaves the adapter untouched. Otherwise it loads the songs
     * and starts CacheSongsTask, which saves the full list and then builds the view.
     */
    private boolean handleResponse(MusicDataWithStatus allMusicData) {
        MusicDataWithStatus MainNode = allMusicData;
        if (MainNode != null) {
            Log.d("RRR", "MainNode != null");
            songAdapter.setSongs(MainNode.getMusicDataList());
            if (songAdapter.getDisplayedSongs() != null) {
                CacheSongsTask cacheSongsTask = new CacheSongsTask();
                cacheSongsTask.execute();
            }
            return true;
        } else {
            Log.d("RRR", "MainNode == null");
            return false;
        }
    }

    /**
     * For each filtered song this sets the expected local path and marks the song ready only if
     * the file exists and its length equals music_size; a partly downloaded file is therefore not
     * ready. A non-numeric music_size makes Long.parseLong throw.
     */
    public void populateList() {
        noInternetText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        String audioSaveDir = StorageUtils.getOnlineAudioDir();
        for (int i = 0; i < songAdapter.getDisplayedSongs().size(); i++) {
            MusicDataModel musicData = songAdapter.getDisplayedSongs().get(i);
            // Keeps only the part after the last slash, for example music/abc.mp3 gives abc.mp3. A
            // name with no slash gives lastIndexOf -1, so the whole string is used.
            String fineName = musicData.getMusic_file().substring(musicData.getMusic_file().lastIndexOf("/") + 1);
            String filePath = audioSaveDir + File.separator + fineName;
            musicData.setMusicFilePath(filePath);
            File musicFile = new File(filePath);
            if (musicFile.exists() && musicFile.length() == Long.parseLong(musicData.getMusic_size())) {
                musicData.setReadyToUse(true);
            } else {
                musicData.setReadyToUse(false);
            }
            songAdapter.updateSong(i, musicData);

            Log.d("RRR", "idx(" + i + ") = " + musicData.getAud_cat_id() + "," + musicData.getAud_file_id() + "," + musicData.getMusic_size() + "," + musicData.getMusicFilePath() + "," + musicData.isReadyToUse());
        }
        // A new layout manager is made on every call; the download row updates read its first
        // visible position.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Limits the recycled-view pool for view type 1 to five views.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 5);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(songAdapter);
        recyclerView.setHasFixedSize(true);
        Log.d("AAADDD", "userSelected() Called from setWallpaperAdaptor()");
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Created with the activity on the main thread, so its posts run on the main looper and can
     * update views.
     */
    Handler progressHandler = new Handler();
    /**
     * Every 100 ms this shows the elapsed and total time and sets the bar to the percent played,
     * then reposts itself. The loop stops only through removeCallbacks or an exception; an
     * exception, such as from a released player, pauses, removes the panel and asks the user to
     * reselect.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                long totalDuration = mediaPlayer.getDuration();
                long currentDuration = mediaPlayer.getCurrentPosition();
                playerViews.totalTimeText.setText("" + timeFormatter.formatDuration(totalDuration));
                playerViews.currentTimeText.setText("" + timeFormatter.formatDuration(currentDuration));
                int progress = (int) (timeFormatter.percentOf(currentDuration, totalDuration));
                playerViews.progressBar.setProgress(progress);
                progressHandler.postDelayed(this, 100);
            } catch (Exception ex) {
                Log.d("MediaPlayerErr", "Err Msg = " + ex.getMessage());
                pausePlayback();
                Toast.makeText(SongSearchActivity.this, "Please Reselect Audio", Toast.LENGTH_SHORT).show();
            }

        }

    };

    /**
     * Posts without removing earlier posts, which is why the play button and onStopTrackingTouch
     * call removeCallbacks first, so only one loop runs.
     */
    public void startProgressUpdates() {
        progressHandler.postDelayed(progressUpdater, 100);
    }

    @Override
    public void onBackPressed() {
        // Resets AppState before leaving. super.onBackPressed already finishes the activity, so
        // the explicit finish runs a second time with the player already null.
        AppState.reset();
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // When the track ends, the panel is removed rather than left at the end position.
        pausePlayback();
    }


    /**
     * Saves the whole unfiltered song list to the cache off the main thread, then builds the list
     * on the main thread in onPostExecute.
     */
    class CacheSongsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (!NetConstants.enabled) {
                // The boolean argument is passed as true in both modes; only the key differs.
                cacheHelper.saveMusicList(SongSearchActivity.this, searchSongListTag, songAdapter.getAllSongs(), true);
            } else {
                cacheHelper.saveMusicList(SongSearchActivity.this, searchCatName, songAdapter.getAllSongs(), true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            updateListVisibility();
            loadingView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroy() {
        // The banner is destroyed before super.onDestroy, while the activity is still valid.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        super.onDestroy();
        Log.d("LLL", "onDestroy() called");
        if (broadcastManager != null) {
            // Matches the registration made in onCreate; without it the local broadcast manager
            // would keep a reference to this destroyed activity.
            broadcastManager.unregisterReceiver(downloadReceiver);
        }
        // Releases the player only when it is not playing.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.release();
        }
    }


    @Override
    public void onPause() {
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        super.onPause();
        Log.d("LLL", "onPause() called");

        // Leaving the screen, including for TimeCuttorActivity, stops audio and removes the panel.
        pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("LLL", "onResume() called");
        // playerViews is non-null here, because showPlayerDialog creates it before it creates
        // mediaPlayer.
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                playerViews.playButton.setImageResource(R.drawable.ic_media_play);
            }
        }
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }

    /**
     * pos indexes the filtered list. A ready song is previewed. An unready one is downloaded
     * unless MyApplication.downloadInProgress is true, in which case a toast is shown instead.
     */
    @Override
    public void onItemClick(int pos) {
        if (songAdapter.getDisplayedSongs() != null && songAdapter.getDisplayedSongs().size() > 0) {

            MusicDataModel musicDataModel = songAdapter.getDisplayedSongs().get(pos);
            if (musicDataModel.isReadyToUse()) {
                // buildSongData reads the file's duration, and the song's aud_cat_id is passed on
                // as the selection value.
                playSong(buildSongData(musicDataModel.getMusicFilePath()), musicDataModel.getAud_cat_id());
            } else {
                if (MyApplication.downloadInProgress) {
                    Toast.makeText(this, MyApplication.downloadWaitMessage, Toast.LENGTH_LONG).show();
                } else {
                    // Starts the download for this row; the global flag checked above limits the
                    // app to one download at a time.
                    onItemDownloadRequested(pos, musicDataModel);
                }

            }
        }
    }

    private void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // Flag 0 asks for no special hide behaviour.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The MediaPlayer, views holder and formatter are created once and reused. A new player layout
     * is inflated and added on every call. If setting the source or preparing fails, the layout is
     * removed again and the user is asked to reselect.
     */
    public MyDialogView showPlayerDialog(final Song song) {
        if (playerViews == null)
            playerViews = new PlayerViews();
        if (timeFormatter == null)
            timeFormatter = new AudioTypeModifier();
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
        // Inflated without a parent and given explicit parameters, so it fills the screen area
        // above the ad container and does not cover the banner.
        MyDialogView playerDialog = (MyDialogView) getLayoutInflater().inflate(R.layout.layout_audio_play_bottom, null);
        // A fresh id for each inflated panel, since one may be added on every call.
        playerDialog.setId(View.generateViewId());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ABOVE, adContainer.getId());
        playerDialog.setLayoutParams(lp);
        songSearchMain.addView(playerDialog);
        // The local playerDialog shadows the field; playSong stores the returned panel in the
        // field that pausePlayback uses.
        playerViews.playButton = playerDialog.findViewById(R.id.btnPlay);
        playerViews.progressBar = playerDialog.findViewById(R.id.songProgressBar);
        playerViews.titleText = playerDialog.findViewById(R.id.songTitle);
        playerViews.currentTimeText = playerDialog.findViewById(R.id.songCurrentDurationLabel);
        playerViews.totalTimeText = playerDialog.findViewById(R.id.songTotalDurationLabel);
        playerViews.selectButton = playerDialog.findViewById(R.id.btn_select);
        try {
            // MediaPlayer reset is important to reuse the MediaPlayer object.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(song.getPath());
            // prepare is synchronous, so the file is fully prepared before start, and this call
            // blocks the main thread until it is.
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Displaying Song title
            String songTitle = song.getDisplayName();
            playerViews.titleText.setText(songTitle);
            // Changing Button Image to pause image
            playerViews.playButton.setImageResource(R.drawable.ic_media_pause);
            // set Progress bar values
            playerViews.progressBar.setProgress(0);
            // A max of 100 matches the percent values that progressUpdater writes and
            // onStopTrackingTouch reads.
            playerViews.progressBar.setMax(100);
            playerViews.progressBar.setOnSeekBarChangeListener(this);
            mediaPlayer.setOnCompletionListener(this);
            playerViews.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaPlayer.isPlaying()) {
                        if (mediaPlayer != null) {
                            mediaPlayer.pause();
                            playerViews.playButton.setImageResource(R.drawable.ic_media_play);
                        }
                    } else {
                        // Resume song
                        if (mediaPlayer != null) {
                            // Removes any pending loop before starting a new one so resuming never
                            // runs two loops.
                            progressHandler.removeCallbacks(progressUpdater);
                            startProgressUpdates();
                            mediaPlayer.start();
                            playerViews.playButton.setImageResource(R.drawable.ic_media_pause);
                        }
                    }
                }
            });
            playerViews.selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only tracks of at least 10000 ms go to the cutter; for example, 9500 ms gets
                    // the toast. A duration of 0, which buildSongData gives when the file cannot
                    // be opened, is also rejected.
                    if (song.getDurationMs() >= 10000) {
                        if (AppState.downloadTask != null) {
                            // A running download task is cancelled before leaving for the cutter.
                            AppState.downloadTask.cancel(true);
                        }
                        openTimeCutter(song);
                    } else {
                        Toast toast = Toast.makeText(SongSearchActivity.this, "Too sort audio!\nSelect minimum 10 SECOND long audio", 2000);
                        TextView v1 = (TextView) toast.getView().findViewById(android.R.id.message);
                        if (v1 != null) v1.setGravity(Gravity.CENTER);
                        toast.show();
                    }
                }
            });
            // Updating progress bar
            startProgressUpdates();

        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            e.printStackTrace();
            // On failure the panel is taken off the screen but still returned to playSong.
            songSearchMain.removeView(playerDialog);
            Toast.makeText(this, "Please Reselect Audio", Toast.LENGTH_SHORT).show();
        }

        return playerDialog;

    }

    /**
     * Stores the category id and file path in MyApplication's static fields, shows the panel, and
     * makes a cancel of the panel pause playback.
     */
    public void playSong(final Song song, String selections) {

        MyApplication.baseDirectory = selections;
        MyApplication.cacheDirectory = song.getPath();

        playerDialog = showPlayerDialog(song);
        playerDialog.setOnCancelListener(new MyDialogView.DialogCancelListener() {
            @Override
            public void onCancel() {
                pausePlayback();
            }
        });
        playerDialog.show();
    }

    public void openTimeCutter(Song song) {
        // Pausing first stops the preview and removes the panel before the next screen opens.
        pausePlayback();
        Intent nextActivity = new Intent(this, TimeCuttorActivity.class);
        // Song is passed as an intent extra, so it must be Serializable or Parcelable.
        nextActivity.putExtra("song_data", song);
        if (isFromEditor) {
            nextActivity.putExtra("IsFromEditorUsrClc", isFromEditor);
        }
        startActivity(nextActivity);
    }


    /**
     * Builds the download URL from the getAdKey prefix and starts MusicDownloadTask with the
     * destination path, the expected size and this class's name. The receiver uses that name to
     * pick up the task's broadcasts.
     */
    public void downloadSong(int idx, MusicDataModel musicData) {
        String musicPath = "";
        if (!NetConstants.enabled) {
            String musicFile = musicData.getMusic_file();
            // When the mode is off, everything up to and including the first slash is dropped, so
            // music/abc.mp3 becomes abc.mp3, and a fixed path segment is put before it.
            String temPath = musicFile.substring(musicFile.indexOf("/") + 1);
            musicPath = netConfig.getAdKey() + "JingleBit/ronly/master/music/" + temPath;
        } else {
            musicPath = netConfig.getAdKey() + musicData.getMusic_file();
        }
        MusicDownloadTask compressTask = new MusicDownloadTask(this, idx, musicData.getMusicFilePath(), Long.parseLong(musicData.getMusic_size()), SongSearchActivity.class.getName());
        compressTask.execute(musicPath);
    }

    /**
     * Listens for download broadcasts addressed to RECEIVER_ANY or to this class's name. INIT is
     * in the filter but has no branch in onReceive, so it has no effect.
     */
    public void registerDownloadReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_START);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_INIT);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_PROGRESS);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_FINISHED);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_FAILED);
        intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_ERROR);
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("BBB", "Received data : ");
                String receivedAction = intent.getAction();
                String fileType = intent.getStringExtra(BroadcastActions.EXTRA_RECEIVER);
                if (fileType.equals(BroadcastActions.RECEIVER_ANY) || fileType.equals(SongSearchActivity.class.getName())) {
                    if (receivedAction.equals(BroadcastActions.ACTION_DOWNLOAD_START)) {
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        int pos = intent.getIntExtra(BroadcastActions.EXTRA_POSITION, -1);
                        onDownloadStart2(pos, filePath);
                    } else if (receivedAction.equals(BroadcastActions.ACTION_DOWNLOAD_PROGRESS)) {
                        // Defaults to -1 when the extra is missing; the value is turned into a
                        // string and parsed again in updateDownloadProgress.
                        Integer progress = intent.getIntExtra(BroadcastActions.EXTRA_PROGRESS, -1);
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        int pos = intent.getIntExtra(BroadcastActions.EXTRA_POSITION, -1);
                        onDownloadProgressEvent(pos, filePath, progress.toString());
                    } else if (receivedAction.equals(BroadcastActions.ACTION_DOWNLOAD_FINISHED) && !isPaused) {
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        int pos = intent.getIntExtra(BroadcastActions.EXTRA_POSITION, -1);
                        onDownloadFinishedEvent(pos, filePath);
                    } else if (receivedAction.equals(BroadcastActions.ACTION_DOWNLOAD_FAILED)) {
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        int pos = intent.getIntExtra(BroadcastActions.EXTRA_POSITION, -1);
                        onDownloadFailedEvent(pos, filePath);
                    } else if (receivedAction.equals(BroadcastActions.ACTION_DOWNLOAD_ERROR)) {
                        String filePath = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
                        int pos = intent.getIntExtra(BroadcastActions.EXTRA_POSITION, -1);
                        onDownloadErrorEvent(pos, filePath);
                    }

                }


            }

        };
        broadcastManager.registerReceiver(downloadReceiver, intentFilter);
    }

    private void onDownloadProgressEvent(int pos, String filePath, String progress) {
        updateDownloadProgress(filePath, progress);
    }


    /**
     * An error event resets the row like a failure but shows no toast.
     */
    private void onDownloadErrorEvent(int pos, String filePath) {
        resetDownloadState(filePath, false);
    }

    private void onDownloadFinishedEvent(int pos, String filePath) {
        markDownloadComplete(filePath);
    }

    /**
     * Clears the downloading flag and sets the ready flag in both lists; the visible row then
     * shows the use indicator, with progress and cancel hidden.
     */
    public void markDownloadComplete(String filePath) {
        for (int i = 0; i < songAdapter.getAllSongs().size(); i++) {
            if (songAdapter.getAllSongs().get(i).getMusicFilePath().equals(filePath)) {
                songAdapter.getAllSongs().get(i).setDownloading(false);
                songAdapter.getAllSongs().get(i).setReadyToUse(true);
                break;
            }
        }
        int pos = -1;
        for (int i = 0; i < songAdapter.getDisplayedSongs().size(); i++) {
            if (songAdapter.getDisplayedSongs().get(i).getMusicFilePath().equals(filePath)) {
                songAdapter.getDisplayedSongs().get(i).setDownloading(false);
                songAdapter.getDisplayedSongs().get(i).setReadyToUse(true);
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            View itemView = recyclerView.getChildAt(pos - layoutManager.findFirstVisibleItemPosition());
            if (itemView != null) {
                DonutProgress donutProgress = (DonutProgress) itemView.findViewById(R.id.donut_progress);
                donutProgress.setVisibility(View.GONE);
                itemView.findViewById(R.id.tv_online_use).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.iv_online_download).setVisibility(View.GONE);
                itemView.findViewById(R.id.iv_row_cancle).setVisibility(View.GONE);
            }
        }
    }


    /**
     * Searches only the filtered list and changes only the on-screen row, not the model. The ring
     * only moves forward: if onDownloadPreparing set 8, a broadcast of 5 leaves 8 and a broadcast
     * of 12 sets 12.
     */
    public void updateDownloadProgress(String filePath, String progressText) {
        Log.d("DDD", "updateDownloadProgressFrag() called");

        int pos = -1;
        for (int i = 0; i < songAdapter.getDisplayedSongs().size(); i++) {
            if (songAdapter.getDisplayedSongs().get(i).getMusicFilePath().equals(filePath)) {
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            View itemView = recyclerView.getChildAt(pos - layoutManager.findFirstVisibleItemPosition());
            if (itemView != null) {
                DonutProgress donutProgress = (DonutProgress) itemView.findViewById(R.id.donut_progress);
                donutProgress.setVisibility(View.VISIBLE);
                downloadProgress = Integer.parseInt(progressText);
                if (downloadProgress > donutProgress.getProgress()) {
                    donutProgress.setProgress(Integer.parseInt(progressText));
                }
                itemView.findViewById(R.id.tv_online_use).setVisibility(View.GONE);
                itemView.findViewById(R.id.iv_online_download).setVisibility(View.GONE);
                itemView.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Resets a song to not-downloading and not-ready in both lists and deletes its file, so a
     * partial file is not later counted as ready. The row shows the download icon again. The toast
     * appears only for failures, not for error events.
     */
    public void resetDownloadState(String filePath, boolean needMessage) {
        if (needMessage) {
            Toast toast = Toast.makeText(this, "Song Download Failed.\n" + new File(filePath).getName(), Toast.LENGTH_LONG);
            TextView vii = (TextView) toast.getView().findViewById(android.R.id.message);
            if (vii != null) vii.setGravity(Gravity.CENTER);
            toast.show();
        }
        for (int i = 0; i < songAdapter.getAllSongs().size(); i++) {
            if (songAdapter.getAllSongs().get(i).getMusicFilePath().equals(filePath)) {
                songAdapter.getAllSongs().get(i).setDownloading(false);
                songAdapter.getAllSongs().get(i).setReadyToUse(false);
                File file = new File(filePath);
                // The file is deleted only when a match is found in the full list.
                if (file.exists()) {
                    file.delete();
                }
                break;
            }
        }
        int pos = -1;
        for (int i = 0; i < songAdapter.getDisplayedSongs().size(); i++) {
            if (songAdapter.getDisplayedSongs().get(i).getMusicFilePath().equals(filePath)) {
                songAdapter.getDisplayedSongs().get(i).setDownloading(false);
                songAdapter.getDisplayedSongs().get(i).setReadyToUse(false);
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            View itemView = recyclerView.getChildAt(pos - layoutManager.findFirstVisibleItemPosition());
            if (itemView != null) {
                DonutProgress donutProgress = (DonutProgress) itemView.findViewById(R.id.donut_progress);
                donutProgress.setVisibility(View.GONE);
                itemView.findViewById(R.id.tv_online_use).setVisibility(View.GONE);
                itemView.findViewById(R.id.iv_online_download).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.iv_row_cancle).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the Song passed to the player and the cutter. A throwaway MediaPlayer reads the
     * duration and is released at once, so the shared player is left alone. If create returns null
     * the duration stays 0.
     */
    private Song buildSongData(String filePath) {
        File musicFile = new File(filePath);
        MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.fromFile(musicFile));
        int duration = 0;
        if (mediaPlayer != null) {
            duration = mediaPlayer.getDuration();
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        Song song = new Song();
        song.setAlbumArt(null);
        song.setArtist("JingleBits");
        song.setPath(filePath);
        if (musicFile.getName() != null && !musicFile.getName().isEmpty()) {
            String displayName = musicFile.getName();
            // Underscores become spaces and the extension is kept; for example, my_song.mp3 shows
            // as my song.mp3.
            displayName = displayName.replace("_", " ");
            song.setDisplayName(displayName);
        }
        song.setDurationMs((long) duration);
        // A fresh formatter is used because timeFormatter may still be null before any panel has
        // been shown.
        song.setDurationText(new AudioTypeModifier().formatDuration(duration));
        return song;
    }

    /**
     * Hides the keyboard, shows the progress state on the row, and starts the download. The
     * spinner is shown for a fixed 1000 ms, however long the download takes to start.
     */
    void onItemDownloadRequested(final int pos, final MusicDataModel musicDataModel) {
        hideKeyboard(this);
        loadingView.setVisibility(View.VISIBLE);
        onDownloadPreparing(pos, musicDataModel.getMusicFilePath());
        // The task always gets index 0, not pos.
        downloadSong(0, musicDataModel);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        }, 1000);
    }

    private void onDownloadPreparing(int pos, String filePath) {
        Random rand = new Random();
        // nextInt(6) gives 0 to 5, so the starting ring value is 5 to 10, shown before the first
        // real progress arrives.
        int randomPrg = rand.nextInt(6) + 5;
        Log.d("IIIPPP", "RandomPrg = " + randomPrg);
        // Only the full list is flagged here; the first match by path is marked as downloading and
        // not ready.
        for (int i = 0; i < songAdapter.getAllSongs().size(); i++) {
            if (songAdapter.getAllSongs().get(i).getMusicFilePath().equals(filePath)) {
                songAdapter.getAllSongs().get(i).setDownloading(true);
                songAdapter.getAllSongs().get(i).setReadyToUse(false);
                break;
            }
        }
        String currQuery = searchView.getQuery().toString();
        // Submitting the same text runs the adapter filter again through the query listener, so
        // the filtered list reflects the flags just set.
        searchView.setQuery(currQuery, true);
        // pos still refers to the filtered position from the click, and the row is found with the
        // same first-visible offset used elsewhere.
        View itemView = recyclerView.getChildAt(pos - layoutManager.findFirstVisibleItemPosition());
        if (itemView != null) {
            DonutProgress donutProgress = (DonutProgress) itemView.findViewById(R.id.donut_progress);
            donutProgress.setVisibility(View.VISIBLE);
            donutProgress.setProgress(randomPrg);
            itemView.findViewById(R.id.tv_online_use).setVisibility(View.GONE);
            itemView.findViewById(R.id.iv_online_download).setVisibility(View.GONE);
            itemView.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
        }
    }

}
