/*
 * Shows one category of lyric entries in a list, loading it the first time the page becomes
 * visible. The list comes from a cached JSON file when there is no network or the category key is
 * in LyricCache.savedNames; otherwise it comes from a Retrofit call whose result is written to
 * that cache. resetState then gives each entry a local lyric path, a local music path and a ready
 * flag based on file sizes. Tapping a ready entry prepares its music with MediaPlayer to read the
 * duration, then sends the paths to Unity and closes the panel. Tapping an entry that is not ready
 * queues its missing files with LyricDownTaskManager, or plays at once when both files are already
 * complete.
 */
package evrivex.particle.videostatus.editorLyric;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import evrivex.particle.network.AccessoriDataService;
import evrivex.particle.network.NetworkUtils;
import evrivex.particle.network.RetrofitClient;
import evrivex.particle.network.networkLyric.LyricBeans;
import evrivex.particle.network.networkLyric.LyricWithStatus;
import evrivex.particle.network.requestRoot.RequestPeraWithCat;
import evrivex.particle.network.videoTheme.ThemeContentMember;
import evrivex.particle.videostatus.AccessoriMessage;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.download.StoragePaths;
import evrivex.particle.videostatus.musicselectior.AudioTypeModifier;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.ui.view.DonutProgress;
import evrivex.particle.videostatus.videolist.LazyFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LyricCategoryFragment extends LazyFragment implements LyricAdapter.OnLyricClickListener, UnityPlayerChild.ReleaseListener
{
    /**
     * Read from the "pos" argument and passed as the first argument of
     * LyricDownTaskManager.addTask. It is separate from the row position used by the click
     * handler.
     */
    public int position = -1;
    /**
     * Read from the "json" argument; it keys this category's cache file, the savedNames check and
     * LyricCache.cachedName.
     */
    private String catJson;
    /**
     * Read from the "cid" argument and sent as the category in the server request.
     */
    private String catId;
    RecyclerView recyclerView;
    View loadingView;
    NetConstants appSettings = null;
    ArrayList<LyricBeans> lyricList;
    /**
     * Static, so it is shared by every instance of this fragment and replaced on each fetch.
     */
    static AccessoriDataService apiService;
    LyricAdapter lyricAdapter;
    LinearLayoutManager layoutManager;
    UnityPlayerChild unityChild;
    /**
     * Kept so onRelease can cancel the request while it is still in flight.
     */
    Call<LyricWithStatus> lyricCall;
    TextView noInternetText;

    /**
     * The public no-arg constructor lets the framework recreate the fragment. unityChild is then
     * null, and sendLyricToUnity falls back to UnityPlayerChild.getInstance.
     */
    public LyricCategoryFragment()
    {
    }

    public LyricCategoryFragment(UnityPlayerChild unityChild)
    {
        this.unityChild = unityChild;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Arguments must be set before creation and hold "pos", "json" and "cid"; with no bundle,
        // getArguments returns null and this line throws NullPointerException.
        position = getArguments().getInt("pos");
        catJson = getArguments().getString("json");
        catId = getArguments().getString("cid");
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
        View inflate = layoutInflater.inflate(R.layout.fragment_editor_cat_itm, viewGroup, false);
        noInternetText = inflate.findViewById(R.id.tv_no_internet);
        recyclerView = inflate.findViewById(R.id.category_rv);
        loadingView = inflate.findViewById(R.id.my_loading);
        return inflate;
    }

    @Override
    protected void onFirstVisible()
    {
        // Settings, the release listener, the retry handler and the first load are set up here
        // rather than in onCreateView, so the page makes no request until it is first shown.
        super.onFirstVisible();
        appSettings = MyApplication.getNetConstants();

        // Registers this fragment so onRelease can cancel a pending request.
        UnityPlayerChild.addReleaseListener(this);

        // Retry: hides the message, shows the spinner and the list area, and runs the same load
        // path again.
        noInternetText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                noInternetText.setVisibility(View.GONE);

                loadingView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);

                loadLyricList(false);
            }
        });

        loadLyricList(false);
    }

    /**
     * Chooses between the cache and the server. With useCacheOnly true and a cache file present,
     * it only hides the spinner and keeps whatever is shown. When the network is up and the key is
     * not in savedNames, the flag is ignored and the server is asked.
     */
    public void loadLyricList(boolean useCacheOnly)
    {
        LogUtil.logDebug("CCC", "setWallpaperListGui() called");
        if (!UnityPlayerChild.isActive)
            return;

        // The context may be null if the view has not been created yet; the path is still built
        // with it.
        String cachedPath = LyricCache.getCacheThemeCatPath(recyclerView != null ? recyclerView.getContext() : null, catJson);
        File cacheJsonFile = new File(cachedPath);
        LogUtil.logDebug("CCC", "JBJB CacheCatTabJsonFile  = " + cacheJsonFile.getAbsolutePath());

        Context context = recyclerView != null ? recyclerView.getContext() : null;

        boolean hasNet = NetworkUtils.checkConnectivity2(context, true);

        // Example: offline with no cache file shows the no-internet message and hides the spinner;
        // offline with a cache file reads it through loadLocalLyrics.
        if (!hasNet || LyricCache.savedNames.contains(catJson))
        {
            if (cacheJsonFile.exists())
            {
                if (!useCacheOnly)
                {
                    loadLocalLyrics();
                }
                else
                {
                    loadingView.setVisibility(View.GONE);
                }
            }
            else
            {
                noInternetText.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        }
        else fetchLyricsFromServer();
    }

    /**
     * A file that cannot be read and a list that parses empty or null are both shown as the
     * no-internet message, with the list area hidden.
     */
    private void loadLocalLyrics()
    {
        String cachedPath = LyricCache.getCacheThemeCatPath(recyclerView.getContext(), catJson);
        File cacheJsonFile = new File(cachedPath);

        LyricCache cache = new LyricCache();

        String jsonData = cache.readFile(recyclerView.getContext(), cacheJsonFile);
        if (jsonData != null)
        {
            lyricList = cache.parseLyricBeans(jsonData);

            if (lyricList == null || lyricList.size() == 0)
            {
                LogUtil.logDebug("RRR", "No Net No Offline Lyric Data Available");
                noInternetText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
            }
            else
            {
                LogUtil.logDebug("RRR", "Load Local Lyric Data List");
                // Ready flags are recomputed against the files on disk before the list is shown.
                resetState();
                showLyricList();
            }
        }
        else
        {
            noInternetText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * For each entry, the lyric path is the storage dir plus the name after the last separator of
     * the lyric file, and the music path is the online audio dir plus the name after the last "/".
     * An entry is ready only when both files exist at exactly their stated sizes. Example: a lyric
     * file of 120 bytes against "120" and music of 4000 bytes against "5000" gives not ready.
     * Sizes are parsed with Long.parseLong, so a non-numeric size throws NumberFormatException.
     */
    public void resetState()
    {
        String evriVexCacheDir = StoragePaths.getStorageDir();
        String audioDir = StorageUtils.getOnlineAudioDir();

        for (int i = 0; i < lyricList.size(); i++)
        {
            LyricBeans edit = lyricList.get(i);
            String lyricFileName = lyricList.get(i).getLyricfile();
            lyricFileName = lyricFileName.substring(lyricFileName.lastIndexOf(File.separator) + 1);//keep only the part after the last File.separator
            File lyricFile = new File(evriVexCacheDir + File.separator + lyricFileName);
            edit.setLyricFilePath(lyricFile.getAbsolutePath());

            String musicFileName = edit.getMusic_file();
            musicFileName = musicFileName.substring(musicFileName.lastIndexOf("/") + 1);
            String musicFilePath = audioDir + File.separator + musicFileName;
            edit.setMusicFilePath(musicFilePath);

            boolean lyricReady = false, musicReady = false;

            if (lyricFile.exists() && lyricFile.length() == Long.parseLong(edit.getLyric_file_size()))
                lyricReady = true;
            else lyricReady = false;

            File music = new File(musicFilePath);
            // The music file is only checked when the lyric file is ready, so a missing lyric file
            // marks the entry not ready without touching the music file.
            if (lyricReady && music.exists() && music.length() == Long.parseLong(edit.getMusic_size()))
                musicReady = true;
            else musicReady = false;

            if (lyricReady && musicReady)
                edit.setReadyToUse(true);
            else edit.setReadyToUse(false);

            // The same object is stored back, so the list order does not change.
            lyricList.set(i, edit);
        }
    }

    /**
     * The adapter is built only once, and the list it gets is reversed in place at that moment, so
     * [A, B, C] is shown as C, B, A. Click positions therefore index the reversed list.
     */
    public void showLyricList()
    {
        noInternetText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);

        if (lyricAdapter == null)
        {
            Collections.reverse(lyricList);
            lyricAdapter = new LyricAdapter(recyclerView.getContext(), lyricList);
        }
        // A new layout manager is set on every call; showDownloadProgress and markDownloaded read
        // this field to turn a list position into a visible child.
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(lyricAdapter);
        lyricAdapter.setOnLyricClickListener(this);
    }

    /**
     * Cancelling makes onFailure see isCanceled, so no error is shown for a request stopped here.
     */
    @Override
    public void onRelease()
    {
        if (lyricCall != null)
            lyricCall.cancel();
    }

    public void fetchLyricsFromServer()
    {
        loadingView.setVisibility(View.VISIBLE);

        // The same base from getAdKey prefixes the API, the thumbnails and the download URLs.
        apiService = RetrofitClient
                .provideRetrofit(appSettings.getAdKey())
                .create(AccessoriDataService.class);

        lyricCall = apiService
                .getLyricItemData(new RequestPeraWithCat(appSettings.getClientId(), appSettings.getSecret(), catId));
        // On Android, Retrofit delivers these callbacks on the main thread, so they may touch
        // views directly.
        if (lyricCall != null)
            lyricCall.enqueue(new Callback<LyricWithStatus>()
            {
                @Override
                public void onResponse(Call<LyricWithStatus> call, Response<LyricWithStatus> response)
                {
                    // Returns without touching views when Unity is no longer active.
                    if (!UnityPlayerChild.isActive)
                        return;

                    LogUtil.logDebug("RRR", "Row Body = " + response.raw().toString());
                    if (response.isSuccessful())
                    {
                        // The spinner is hidden after onLyricsLoaded. With a null body, the
                        // spinner is hidden and nothing else changes.
                        onLyricsLoaded(response.body());
                        loadingView.setVisibility(View.GONE);
                    }
                    else showError();
                }

                @Override
                public void onFailure(Call<LyricWithStatus> call, Throwable t)
                {
                    LogUtil.logDebug("RRR", "onFailure Msg = " + t.getMessage());
                    LogUtil.logDebug("RRR", "onFailure Cause = " + t.getCause());
                    LogUtil.logDebug("RRR", "call.isCanceled = " + call.isCanceled());

                    if (!UnityPlayerChild.isActive)
                        return;

                    // Only failures that were not cancelled are shown as errors.
                    if (!call.isCanceled()) showError();
                }
            });
    }


    /**
     * Also replaces the no-internet text with the error text, which stays for any later showing of
     * that view, including retries.
     */
    private void showError()
    {
        loadingView.setVisibility(View.GONE);
        Toast.makeText(recyclerView.getContext(), "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();

        noInternetText.setVisibility(View.VISIBLE);
        noInternetText.setText("Something went wrong...\nPlease try later!");
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * The server list is written to the cache before resetState adds local paths and ready flags
     * to the entries.
     */
    private void onLyricsLoaded(LyricWithStatus body)
    {
        if (body != null)
        {
            LogUtil.logDebug("RRR", "MainNode != null");

            lyricList = body.getLyric_item_list();
            LyricCache ch = new LyricCache();
            ch.saveLyrics(recyclerView.getContext(), catJson, lyricList, true);
            resetState();
            showLyricList();
        }
        else
        {
            LogUtil.logDebug("RRR", "MainNode == null");
        }
    }

    @Override
    public void onLyricClick(LyricBeans lyricBeans, int pos)
    {
        LogUtil.logDebug("RRR", "onVizItemClick() called");

        // Entries whose app_version_name is greater than 1.9 open the support dialog instead:
        // "2.0" opens it, "1.9" goes on. A non-numeric value throws NumberFormatException.
        if (Float.parseFloat("1.9") < Float.parseFloat(lyricBeans.getApp_version_name()))
        {
            unityChild.showSupportDialog();
        }
        else if (lyricBeans.isReadyToUse())
            {

            // Any running AppState download task is cancelled before a ready entry plays.
            if (AppState.downloadTask != null)
            {
                AppState.downloadTask.cancel(true);
            }

            playLyric(lyricBeans);
        }
        else
        {
            // Only one download runs at a time across the app; a second tap shows the wait message
            // and returns.
            if (MyApplication.downloadInProgress)
            {

                Toast.makeText(recyclerView.getContext(), MyApplication.downloadWaitMessage, Toast.LENGTH_LONG).show();
                return;
            }
            // Without connectivity, this method changes nothing for the entry.
            if (NetworkUtils.checkConnectivity2(recyclerView.getContext(), true))
            {
                showDownloadProgress(pos);
                downloadLyric(pos, lyricBeans);
            }
        }
    }

    /**
     * nextInt(6) gives 0 to 5, so the start value is 5 to 10. The child index is the position
     * minus the first visible one: position 7 with 4 first visible gives child 3. Rows that are
     * off screen return null and are skipped, and the entry's flags are not changed here.
     */
    private void showDownloadProgress(int pos)
    {
        // a small random start value so the row shows the download has begun
        Random random = new Random();
        int randomProgress = random.nextInt(6) + 5;
        LogUtil.logDebug("IIIPPP", "RandomPrg = " + randomProgress);

        View child = recyclerView.getChildAt(pos - layoutManager.findFirstVisibleItemPosition());

        if (child != null)
        {
            ImageView downIcon = child.findViewById(R.id.iv_row_download);
            downIcon.setVisibility(View.GONE);
            DonutProgress progressBar = child.findViewById(R.id.dp_lyric_progress);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(randomProgress);
            child.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sets the model flags so the next bind shows the row as done, then updates the visible row at
     * once.
     */
    void markDownloaded(int pos)
    {
        lyricList.get(pos).setReadyToUse(true);
        lyricList.get(pos).setDownloading(false);
        View child = recyclerView.getChildAt(pos - layoutManager.findFirstVisibleItemPosition());

        if (child != null)
        {
            ImageView downIcon = child.findViewById(R.id.iv_row_download);
            downIcon.setVisibility(View.GONE);
            DonutProgress progressBar = child.findViewById(R.id.dp_lyric_progress);
            progressBar.setVisibility(View.GONE);
            child.findViewById(R.id.iv_row_cancle).setVisibility(View.GONE);
        }
    }

    /**
     * Marks LyricCache with this category, then prepares the music only to learn its duration. The
     * player is released inside onPrepared before the paths go to Unity.
     */
    private void playLyric(LyricBeans lyricBeans)
    {
        LogUtil.logDebug("RRR", "useVizOn() called");
        LyricCache.cachedName = catJson;
        LyricCache.initialized = true;

        final String musicFilePath = lyricBeans.getMusicFilePath();
        final String lyricFilePath = lyricBeans.getLyricFilePath();

        MediaPlayer mp = new MediaPlayer();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {

            mp.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build());
        }
        else
        //noinspection deprecation
        {
            //noinspection deprecation
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        try
        {
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer)
                {
                    LogUtil.logDebug("PRE", "onPrepared() called :D");
                    // The duration is read before reset and release, which end the player's use.
                    String dur = AudioTypeModifier.toSeconds("" + mediaPlayer.getDuration());

                    if (mediaPlayer != null)
                    {
                        mediaPlayer.reset();
                        mediaPlayer.release();
                    }

                    LogUtil.logDebug("DUDU", "Sec = " + dur);
                    // Takes the text between the last separator and the last ".": ".../abc.json"
                    // gives "abc". A path with no "." makes the end index -1, and substring
                    // throws.
                    String lyricName = lyricFilePath.substring(lyricFilePath.lastIndexOf(File.separator) + 1, lyricFilePath.lastIndexOf("."));
                    sendLyricToUnity(lyricFilePath, lyricName, lyricBeans.getDisplay_music_name(), musicFilePath, dur);
                    // Stores the music path and duration in LyricPanel's static fields.
                    LyricPanel.lyricTextKeyA = lyricBeans.getMusicFilePath();
                    LyricPanel.lyricTextKeyB = dur;
                }
            });
            // If setDataSource throws IOException, prepareAsync is not reached and nothing is sent
            // to Unity.
            mp.setDataSource(recyclerView.getContext(), Uri.fromFile(new File(musicFilePath)));
            mp.prepareAsync();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Names longer than 80 characters are cut to their first 80 for the output video name. Unity
     * gets, in order: the lyric message "path?name", musicOff, and the audio message
     * "path?seconds". Closing the lyric panel is then posted to the UI thread.
     */
    private void sendLyricToUnity(String lyricFilePath, String lyricType, String currentMusicName, String musicFilePath, String durationSeconds)
    {
        StorageUtils.OUTPUT_VIDEO_NAME = currentMusicName;
        if (currentMusicName != null && currentMusicName.length() > 80)
            StorageUtils.OUTPUT_VIDEO_NAME =
                    StorageUtils.OUTPUT_VIDEO_NAME.substring(0, 80);

        LogUtil.logDebug("SNSN", "FileHandler.CurrentOutVideoName = " + StorageUtils.OUTPUT_VIDEO_NAME);
        MyApplication.lastAudioPath = musicFilePath;
        String songMessage = lyricFilePath + "?" + lyricType;
        LogUtil.logDebug("RRR", "LyricMessage = " + songMessage);
        UnityPlayer.UnitySendMessage("commuBridge", "SelectLyrics", songMessage);
        UnityPlayer.UnitySendMessage("Effect_Controller", "musicOff", "");
        UnityPlayer.UnitySendMessage("Effect_Controller", "ReceiveAudio", musicFilePath + "?" + durationSeconds);

        // Covers a fragment created with the no-arg constructor.
        if (unityChild == null)
            unityChild = UnityPlayerChild.getInstance();

        unityChild.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                unityChild.closePanel(AccessoriMessage.ClosingPanel.LyricPanel.toString());
            }
        });
    }

    /**
     * Replaces the task list, then checks the lyric and music files against their expected sizes.
     * A file at least its expected size counts as complete; a shorter file is deleted and queued
     * again from base + "uploads/" + its file name. Example: an expected size of 5000 with 3000
     * bytes on disk leads to deletion and a queued download.
     */
    private void downloadLyric(int pos, LyricBeans lyricBeans)
    {
        LogUtil.logDebug("DODO", "downloadLyricOn() called");
        LyricDownTaskManager.tasks = new ArrayList<>();
        LyricDownTaskManager.setContext(recyclerView.getContext());
        final String audioDirPath = StorageUtils.getOnlineAudioDir();
        final String bitCacheDirectory = StoragePaths.getStorageDir();
        ArrayList<ThemeContentMember> membersList = new ArrayList<>();
        membersList.add(new ThemeContentMember(lyricBeans.getLyricFilePath(), Long.parseLong(lyricBeans.getLyric_file_size())));
        membersList.add(new ThemeContentMember(lyricBeans.getMusicFilePath(), Long.parseLong(lyricBeans.getMusic_size())));

        for (int i = 0; i < membersList.size(); i++)
        {
            Boolean fileValid = false;
            String memberPath = membersList.get(i).getMemberPath();
            LogUtil.logDebug("DWDW", "MemPath[" + i + "] = " + memberPath);

            File memberFile = new File(memberPath);

            if (memberFile.exists())
            {
                if (memberFile.length() >= membersList.get(i).getMemberSize())
                    fileValid = true;
                else
                    memberFile.delete();
            }

            if (!fileValid)
            {
                String myDownloadUri = appSettings.getAdKey() + "uploads/" + memberFile.getName();
                LogUtil.logDebug("DODO", "MyDownUri = " + myDownloadUri);
                try
                {
                    // The fragment's position field is passed here, not the tapped row position.
                    // If the context is null, the exception is caught and that file is not queued.
                    LyricDownTaskManager.addTask(position, myDownloadUri, memberPath, membersList.get(i).getMemberSize(), lyricBeans.getAud_file_id());
                }
                catch (LyricDownTaskManager.NullContextException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // No tasks means both files were already complete, so the row is marked done and the lyric
        // plays at once. Otherwise executeLastTask starts the queued work.
        if (LyricDownTaskManager.tasks.size() == 0)
        {
            LyricDownTaskManager.reset();
            markDownloaded(pos);
            playLyric(lyricBeans);
        }
        else
        {
            LyricDownTaskManager.executeLastTask();
        }
    }
}
