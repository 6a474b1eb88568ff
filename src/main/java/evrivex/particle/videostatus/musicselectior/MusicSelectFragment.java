/*
 * Lists MP3 files from the device media store, shows them in a searchable list, and previews a
 * tapped song in a player view. SongLoader queries the media store on a background thread and
 * fills songs, then builds the adapter on the UI thread. A tap goes through the adapter's static
 * listener to playSong, which adds a player view to the host activity's root layout and starts the
 * shared MediaPlayer. progressUpdater polls the player every 100 ms to move the seek bar, and the
 * seek bar seeks back into the player. Select opens TimeCuttorActivity for songs of at least 10
 * seconds. The host must be an AllMusicEntryActivity, since its root layout, ad container and
 * isFromEditor flag are read through casts.
 */
package evrivex.particle.videostatus.musicselectior;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.ui.view.MyDialogView;

public class MusicSelectFragment extends Fragment implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {

    private RecyclerView recyclerView;
    private SongAdapter adapter;
    View fragmentView, loadingView;
    private TextView noAudioText;
    /**
     * Filled by SongLoader on its background thread and handed as the same list object to
     * SongAdapter in setupRecycler.
     */
    private List<Song> songs = new ArrayList<>();
    private SearchView searchView;

    /**
     * Created on the first preview and reused for every later song; each preview resets it before
     * loading the new path.
     */
    MediaPlayer mediaPlayer;
    PlayerViews playerViews;
    AudioTypeModifier timeHelper;

    Handler handler = new Handler();

    /**
     * Reposts itself every 100 ms while playback is shown, so only one chain should run at a time;
     * every restart removes pending callbacks first. Any exception, for example from a player that
     * was released or reset, stops playback and asks the user to reselect.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                long totalDuration = mediaPlayer.getDuration();
                long currentDuration = mediaPlayer.getCurrentPosition();
                playerViews.totalDurationView.setText("" + timeHelper.formatDuration(totalDuration));
                playerViews.currentDurationView.setText("" + timeHelper.formatDuration(currentDuration));
                // The result is cast to int and set on a bar whose max is set to 100 in
                // showPlayerDialog.
                int progress = (int) (timeHelper.percentOf(currentDuration, totalDuration));
                playerViews.progressBar.setProgress(progress);
                handler.postDelayed(this, 100);
            } catch (Exception e) {
                Log.d("MediaPlayerErr", "Err Msg = " + e.getMessage());
                stopPlayback();
                Toast.makeText(recyclerView.getContext(), "Please Reselect Audio", Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * Pauses rather than stops, so the player can be reset and reused on the next preview. The
     * player view is removed from the activity root only when it is visible, so a second call
     * after hiding does nothing more.
     */
    public void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        handler.removeCallbacks(progressUpdater);
        if (playerDialog != null && playerDialog.getVisibility() == View.VISIBLE) {
            playerDialog.hide();
            AllMusicEntryActivity allMusicEntryActivity = (AllMusicEntryActivity) getContext();
            if (allMusicEntryActivity != null) {
                allMusicEntryActivity.rootLayout.removeView(playerDialog);
            }
        }
    }

    class PlayerViews {
        ImageButton playButton;
        SeekBar progressBar;
        TextView titleView, currentDurationView, totalDurationView;
        Button selectButton;
    }


    MyDialogView playerDialog;

    /**
     * The click listener is static on SongAdapter, so the last fragment to call this receives
     * clicks from every adapter instance.
     */
    public void setupRecycler() {
        adapter = new SongAdapter(getContext(), songs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        SongAdapter.setOnSongClickListener(new SongAdapter.OnSongClickListener() {
            @Override
            public void onSongClick(Song songModel) {
                playSong(songModel);
            }
        });
    }

    /**
     * Reaches SearchView's private mCloseButton and mVoiceButton fields by reflection to swap
     * their icons; if a field is missing or inaccessible, the error is logged and the default
     * icons stay.
     */
    private void applySearchIcons() {
        try {
            Field searchCloseButton = SearchView.class.getDeclaredField("mCloseButton");
            searchCloseButton.setAccessible(true);
            ImageView closeBtn = (ImageView) searchCloseButton.get(searchView);
            closeBtn.setImageResource(R.drawable.ic_action_cancel_search);
            Field searchVoiceButton = SearchView.class.getDeclaredField("mVoiceButton");
            searchVoiceButton.setAccessible(true);
            ImageView voiceButton = (ImageView) searchVoiceButton.get(searchView);
            voiceButton.setImageResource(R.drawable.ic_action_search_music);
        } catch (NoSuchFieldException e) {
            LogUtil.logErrorWithException("SearchView", e.getMessage(), e);
        } catch (IllegalAccessException e) {
            LogUtil.logErrorWithException("SearchView", e.getMessage(), e);
        }
    }

    public void styleSearchIcon() {
        // Looks up the framework's magnifier icon id by name at run time; the cast that follows
        // needs the icon's parent to be a LinearLayout.
        int searchIconId = getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView searchIcon = searchView.findViewById(searchIconId);
        searchIcon.setImageResource(R.drawable.ic_action_search_music);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) searchIcon.getLayoutParams();
        layoutParams.setMarginStart(0);
        searchIcon.setLayoutParams(layoutParams);
    }

    private void tintSearchText() {
        // Resolves the framework id of the search field's EditText by name so its typed text can
        // be shown in white.
        int searchEditId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText searchText = searchView.findViewById(searchEditId);
        searchText.setTextColor(getResources().getColor(android.R.color.white));
    }

    /**
     * Only schedules the first tick; progressUpdater keeps reposting itself after that.
     */
    public void startProgressUpdates() {
        handler.postDelayed(progressUpdater, 100);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtil.logDebug("LLL", "onAttach() called");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlayback();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.logDebug("LLL", "onCreate() called");
        // songs starts empty for each instance, so this branch loads the list. timeHelper is
        // created before the loader starts because loadSongs formats each duration with it on the
        // loader thread.
        if (songs.size() == 0) {
            LogUtil.logDebug("LLL", "In IF Get All Music ");
            timeHelper = new AudioTypeModifier();
            new SongLoader().start();
        } else {
            LogUtil.logDebug("LLL", "In ELSE Get All Music ");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logDebug("LLL", "onCreateView() called");
        // The inflated view is kept in fragmentView and returned again on later calls, so the list
        // and search state survive view re-creation without a new inflate.
        if (fragmentView == null) {
            LogUtil.logDebug("LLL", "FragmentView == null");
            fragmentView = inflater.inflate(R.layout.fragment_local_music_root, container, false);
            recyclerView = fragmentView.findViewById(R.id.recycler_view);
            loadingView = fragmentView.findViewById(R.id.my_loading);
            noAudioText = fragmentView.findViewById(R.id.tv_no_audio);
            initSearchView(fragmentView);
            searchView.clearFocus();
            return fragmentView;
        } else {
            LogUtil.logDebug("LLL", "FragmentView != null");
            searchView.clearFocus();
            return fragmentView;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.logDebug("LLL", "onDestroy() called");
        // The player is released here only when it is not playing; onPause has already paused it
        // through stopPlayback in the usual lifecycle order.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.release();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.logDebug("LLL", "onDetach() called");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.logDebug("LLL", "onPause() called");
        stopPlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.logDebug("LLL", "onResume() called");
        // onPause paused the player, so the play icon is restored to match; playerViews exists
        // whenever mediaPlayer does, as both are created in showPlayerDialog.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            playerViews.playButton.setImageResource(R.drawable.ic_media_play);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.logDebug("LLL", "onStart() called");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the 100 ms poll while the thumb is dragged so it does not move the thumb back to
        // the playing position.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.logDebug("LLL", "onStop() called");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
        int totalDuration = mediaPlayer.getDuration();
        // Maps the 0 to 100 bar position back to a time in milliseconds against the track
        // duration, seeks there, then resumes polling.
        int currentDuration = timeHelper.scaleToMillis(seekBar.getProgress(), totalDuration);
        mediaPlayer.seekTo(currentDuration);
        startProgressUpdates();
    }

    private void initSearchView(View view) {
        searchView = view.findViewById(R.id.sv_music_search);
        searchView.setQueryHint(Html.fromHtml("<font color = #a5a5a5>" + "Search music..." + "</font>"));
        tintSearchText();
        applySearchIcons();
        styleSearchIcon();
        // Expanding the view and turning off iconify-by-default keep the search field open instead
        // of collapsing to an icon.
        searchView.onActionViewExpanded();
        searchView.setIconifiedByDefault(false);
        // Both submit and each text change filter the adapter; adapter is null until SongLoader
        // has finished, so early typing is ignored. Returning false leaves the default SearchView
        // handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                if (adapter != null) {
                    adapter.getFilter().filter(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter != null) {
                    adapter.getFilter().filter(newText);
                }

                return false;
            }

        });

    }

    public void openTimeCutter(Song songModel) {
        // Playback is stopped and the preview removed before leaving, so audio does not keep
        // playing behind the cutter screen.
        stopPlayback();
        Intent timeCutterIntent = new Intent(getContext(), TimeCuttorActivity.class);
        timeCutterIntent.putExtra("song_data", songModel);
        // The editor flag is added to the intent only when true, so the receiver sees it missing
        // rather than false otherwise.
        boolean isFromEditor1 = ((AllMusicEntryActivity) getContext()).isFromEditor;
        if (isFromEditor1) {
            timeCutterIntent.putExtra("IsFromEditorUsrClc", isFromEditor1);
        }
        startActivity(timeCutterIntent);
    }

    /**
     * Each call inflates a new player view and adds it to the root above the ad container. The
     * player and helpers are created once and reused. If preparation throws, the view is removed
     * again and the user is asked to reselect.
     */
    public MyDialogView showPlayerDialog(Song songModel) {

        if (playerViews == null) {
            playerViews = new PlayerViews();
        }
        if (timeHelper == null) {
            timeHelper = new AudioTypeModifier();
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        // A fresh view is inflated on each call and laid out to fill the root above the ad
        // container; generateViewId gives it an id that does not clash with existing views.
        MyDialogView playerView = (MyDialogView) getLayoutInflater().inflate(R.layout.layout_audio_play_bottom, null);
        playerView.setId(View.generateViewId());
        RelativeLayout.LayoutParams pvP=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        AllMusicEntryActivity amea = (AllMusicEntryActivity) getContext();
        pvP.addRule(RelativeLayout.ABOVE,amea.adContainer.getId());
        playerView.setLayoutParams(pvP);
        amea.rootLayout.addView(playerView);
        playerViews.playButton = playerView.findViewById(R.id.btnPlay);
        playerViews.progressBar = playerView.findViewById(R.id.songProgressBar);
        playerViews.titleView = playerView.findViewById(R.id.songTitle);
        playerViews.currentDurationView = playerView.findViewById(R.id.songCurrentDurationLabel);
        playerViews.totalDurationView = playerView.findViewById(R.id.songTotalDurationLabel);
        playerViews.selectButton = playerView.findViewById(R.id.btn_select);
        try {
            // reset is needed because the player is reused; setDataSource is only valid on a
            // player in its idle state. prepare is synchronous and runs on the UI thread.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(songModel.getPath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            String name = songModel.getDisplayName();
            playerViews.titleView.setText(name);
            playerViews.playButton.setImageResource(R.drawable.ic_media_pause);
            playerViews.progressBar.setProgress(0);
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
                        if (mediaPlayer != null) {
                            // Pending ticks are removed before restarting so repeated pause and
                            // play taps never leave two polling chains running.
                            handler.removeCallbacks(progressUpdater);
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

                    // durationMs comes from the media store DURATION column in milliseconds, so
                    // 10000 means 10 seconds; a 9500 ms song gets the too-short toast instead.
                    if (songModel.getDurationMs() >= 10000) {
                        // A running download task in AppState is cancelled before the cutter
                        // opens.
                        if (AppState.downloadTask != null)
                            AppState.downloadTask.cancel(true);
                        openTimeCutter(songModel);
                    } else {
                        Toast toast = Toast.makeText(getContext(), "Too sort audio!\nSelect minimum 10 SECOND long audio", 2000);
                        TextView v1 = (TextView) toast.getView().findViewById(android.R.id.message);
                        if (v1 != null) v1.setGravity(Gravity.CENTER);
                        toast.show();
                    }
                }
            });
            startProgressUpdates();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            showPlaybackError(amea, playerView);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            showPlaybackError(amea, playerView);
        } catch (IOException e) {
            e.printStackTrace();
            showPlaybackError(amea, playerView);
        }
        return playerView;
    }

    private void showPlaybackError(AllMusicEntryActivity amea, MyDialogView playerView) {
        amea.rootLayout.removeView(playerView);
        Toast.makeText(amea, "Please Reselect Audio", Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps the returned view in playerDialog so that stopPlayback can later hide and remove it;
     * cancelling the dialog also stops playback.
     */
    public void playSong(final Song songModel) {
        playerDialog = showPlayerDialog(songModel);
        playerDialog.setOnCancelListener(new MyDialogView.DialogCancelListener() {
            @Override
            public void onCancel() {
                stopPlayback();
            }
        });
        playerDialog.show();
    }

    /**
     * Loads the song list off the UI thread and switches to the UI thread only to change views.
     * getContext is checked again after the query because the fragment may have been detached
     * while it ran.
     */
    class SongLoader extends Thread {

        public void showSongs() {
            // The recycler is built even when no songs were found, so the search filter has an
            // adapter to work on.
            if (songs != null && songs.size() > 0) {
                noAudioText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                noAudioText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            loadingView.setVisibility(View.GONE);
            setupRecycler();
        }

        public void loadSongs() {
            Context context = getContext();
            if (context == null) return;
            // Only rows flagged as music are returned, sorted by title ascending.
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Audio.Media.IS_MUSIC + "!= 0", null, MediaStore.Audio.Media.TITLE + " ASC");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    // The extension is taken from the last dot and compared without case:
                    // /a/b.c/song.MP3 gives .MP3 and is kept, while /a/b.mp3/song gives .mp3/song
                    // and is skipped.
                    if (path != null && path.contains(".")) {
                        String extension = path.substring(path.lastIndexOf("."));
                        if (extension.equalsIgnoreCase(".mp3")) {
                            Song song = new Song();
                            song.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID)));
                            song.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                            song.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)));
                            song.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE)));
                            song.setDisplayName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME)));
                            long dur = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                            song.setDurationMs(dur);
                            Long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID));
                            song.setAlbumArt(ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId) + "");
                            song.setDurationText(timeHelper.formatDuration(dur));
                            songs.add(song);
                        }
                    }
                }
            }
            if (cursor != null)
                cursor.close();
        }

        public void showLoading() {
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void run() {
            super.run();
            Context context = getContext();
            if (context == null) return;
            ((AllMusicEntryActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                }
            });
            loadSongs();
            context = getContext();
            if (context == null) return;
            ((AllMusicEntryActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread, since the fragment may have been detached
                    // between posting and running.
                    if (getContext() != null) showSongs();
                }
            });

        }
    }
}
