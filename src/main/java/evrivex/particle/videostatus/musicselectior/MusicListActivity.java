/*
 * Lists the MP3 tracks from the device media store in a searchable RecyclerView and keeps a
 * MediaPlayer's progress in sync with a seek bar. onCreate styles the window and toolbar, binds
 * views and sets up search, then starts LoadMusicTask. That task queries MediaStore on a
 * background thread and fills musicList. Back on the main thread it shows either the list or the
 * empty text and builds the SongAdapter, whose filter receives every search query. Playback code
 * shares mediaPlayer, handler and progressUpdater: startProgressUpdates begins a 100 ms refresh
 * loop, stopPlayback pauses the player and cancels the loop, and seek-bar touches suspend the loop
 * and seek through formatter.
 */
package evrivex.particle.videostatus.musicselectior;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.ui.ToolbarStyler;

public class MusicListActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * Set to the newest activity in onCreate; onDestroy clears it only if it still points at this
     * one, so an older instance destroyed late does not wipe a newer one's reference.
     */
    private static MusicListActivity instance;
    private SearchView searchView;
    private RecyclerView recyclerView;
    private TextView noAudioText;
    /**
     * Created in loadMusic before the load task starts; the background query, the progress updater
     * and seek handling all use it for duration text and progress conversion.
     */
    AudioTypeModifier formatter;
    /**
     * Filled on the background thread in doInBackground and read on the main thread only from
     * onPostExecute, which AsyncTask runs after the background work ends.
     */
    private List<Song> musicList = new ArrayList<>();
    /**
     * Null until the load task finishes and setupRecyclerView runs; the search listener filters
     * through it.
     */
    private SongAdapter adapter;
    MediaPlayer mediaPlayer;
    AlertDialog loadingDialog;
    /**
     * Created on the main thread, so posted progress updates run there and may touch views.
     */
    Handler handler = new Handler();
    PlayerViews playerViews;

    class PlayerViews {
        ImageButton playButton;
        TextView currentTimeText;
        TextView durationText;
        SeekBar seekBar;
    }

    /**
     * Reads position and duration in milliseconds and shows both as formatted text. It sets the
     * seek bar to formatter.percentOf(position, duration) truncated to int, then reposts itself
     * every 100 ms until removeCallbacks cancels it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();
            playerViews.durationText.setText("" + formatter.formatDuration(totalDuration));
            playerViews.currentTimeText.setText("" + formatter.formatDuration(currentDuration));
            int progress = (int) formatter.percentOf(currentDuration, totalDuration);
            playerViews.seekBar.setProgress(progress);
            // Running this thread after a delay
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Swaps the close and voice icons by reading the private mCloseButton and mVoiceButton fields
     * of android.widget.SearchView through reflection. If a field is missing or inaccessible, the
     * error is logged and any later icon swap in the block is skipped.
     */
    private void customizeSearchIcons() {
        try {
            Field closeButtonField;
            closeButtonField = SearchView.class.getDeclaredField("mCloseButton");
            closeButtonField.setAccessible(true);
            ImageView closeButtonImageView =  ((ImageView) closeButtonField.get(searchView));
            closeButtonImageView.setImageResource(R.drawable.ic_action_cancel_search);

            Field searchField;
            searchField = SearchView.class.getDeclaredField("mVoiceButton");
            searchField.setAccessible(true);
            ImageView voiceImageView =  ((ImageView) searchField.get(searchView));
            voiceImageView.setImageResource(R.drawable.ic_action_search_music);
        } catch (NoSuchFieldException e) {
            LogUtil.logErrorWithException("SearchView", e.getMessage(), e);
        } catch (IllegalAccessException e) {
            LogUtil.logErrorWithException("SearchView", e.getMessage(), e);
        }

    }

    private void tintSearchText() {
        // The query text box id is looked up by name because it is not a public constant;
        // styleSearchText repeats the same lookup.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText textBox = (EditText) searchView.findViewById(id);
        textBox.setTextColor(getResources().getColor(android.R.color.white));
    }

    private void setupSearchView() {
        searchView = (SearchView) findViewById(R.id.sv_music_search);
        String searchHint = "Search music...";
        // The hint is passed as HTML so the font tag colours it white.
        searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + searchHint + "</font>"));
        tintSearchText();
        customizeSearchIcons();
        styleSearchIcon();
        styleSearchText();
        // Expanding the action view and disabling iconified mode keeps the text field open rather
        // than collapsed to an icon.
        searchView.onActionViewExpanded();
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Both callbacks return false, leaving SearchView to run its default handling
                // after the filter is applied.
                adapter.getFilter().filter(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.getFilter().filter(query);
                return false;
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window styling is applied before setContentView so the background and bar colours are in
        // place when the layout first draws.
        setTransparentStatusBar(this);
        setContentView(R.layout.activity_music_list);
        instance = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ToolbarStyler.styleToolbar(toolbar, this);
        // Views must be bound before loadMusic, because the task's onPostExecute toggles
        // noAudioText and recyclerView.
        bindViews();

        setupSearchView();

        loadMusic();
        // Runs as soon as the task has been started, not when it finishes, so the list is normally
        // still empty here.
        onMusicListReady();
    }

    public void onMusicListReady() {
    }

    public void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        noAudioText = (TextView) findViewById(R.id.tv_no_audio);
    }

    public void loadMusic() {
        formatter = new AudioTypeModifier();
        new LoadMusicTask().execute();
    }

    private class LoadMusicTask extends AsyncTask<Void, Void, Void> {
        AlertDialog progressDialog;

        @Override
        protected Void doInBackground(Void... voids) {
            ContentResolver musicResolver;
            Cursor musicCursor;
            musicResolver = getContentResolver();
            String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";
            // A null projection returns all columns; only rows with IS_MUSIC non-zero come back,
            // sorted by title ascending.
            musicCursor = musicResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.IS_MUSIC + "!= 0", null, sortOrder);
            if (musicCursor != null && musicCursor.getCount() > 0) {
                while (musicCursor.moveToNext()) {
                    String path = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    // Keeps only files whose text after the last dot is mp3 in any case: a path
                    // ending in Song.MP3 passes, while one ending in a.mp3.bak yields .bak and is
                    // skipped.
                    if (path != null && path.contains(".") && path.substring(path.lastIndexOf(".")).equalsIgnoreCase(".mp3")) {
                        Song song = new Song();
                        song.setId(musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                        song.setPath(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                        song.setArtist(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                        song.setTitle(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                        song.setDisplayName(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));

                        long durationMillis = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                        song.setDurationMs(durationMillis);

                        // getColumnIndexOrThrow throws if the album id column is absent, unlike
                        // the getColumnIndex calls above.
                        final Long ALBUM_ID = musicCursor.getLong(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM_ID));

                        String AlbumArtUri = "content://media/external/audio/albumart";
                        // The album id is appended as the last path segment, so album 42 gives the
                        // album-art URI ending in /42.
                        Uri uri = ContentUris.withAppendedId(Uri.parse(AlbumArtUri), ALBUM_ID);

                        song.setAlbumArt("" + uri);
                        // The duration is formatted once here and stored as text next to the raw
                        // millisecond value.
                        song.setDurationText(formatter.formatDuration(durationMillis));

                        musicList.add(song);
                    }
                }
            }
            // The cursor is closed whether or not it held rows.
            if (musicCursor != null) {
                musicCursor.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // With no MP3 rows, the empty-state text replaces the list.
            if (musicList != null && musicList.size() > 0) {
                noAudioText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                noAudioText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }


            // The adapter is built even for an empty list, so search filtering has an adapter to
            // call.
            setupRecyclerView();
        }

        @Override
        protected void onPreExecute() {
            // Shown on the main thread before the query starts and not cancelable by the user;
            // onPostExecute dismisses it.
            progressDialog = createLoadingDialog("Creating music list", false);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Pauses rather than releases the player so it can be resumed, cancels any pending progress
     * update and closes the loading dialog. The back button, onPause and track completion all
     * route here.
     */
    public void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        handler.removeCallbacks(progressUpdater);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void setupRecyclerView(){
        adapter = new SongAdapter(this, musicList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Playback is paused and progress updates are cancelled before the activity finishes.
        stopPlayback();
        finish();
        super.onBackPressed();
    }

    public void styleSearchText() {
        int id = getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText textBox = (EditText) searchView.findViewById(id);
        textBox.setBackground(getResources().getDrawable(R.drawable.search_bottom_line));
    }

    public void styleSearchIcon() {
        int id = getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView verImage = (ImageView) searchView.findViewById(id);
        verImage.setImageResource(R.drawable.ic_action_search_music);
    }

    public void startProgressUpdates(){
        // The first progress tick comes after 100 ms; each tick then schedules the next.
        handler.postDelayed(progressUpdater, 100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
        // Release happens only when the player is not playing; onPause has already paused it
        // through stopPlayback before onDestroy runs.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            // Restores the play icon when the user returns with the player paused.
            playerViews.playButton.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mpp) {
        stopPlayback();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the updater while the user drags, so it does not move the thumb under their
        // finger.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
        int totalDuration = mediaPlayer.getDuration();
        // Maps the seek bar position back to milliseconds of the track through
        // formatter.scaleToMillis, seeks there, then restarts the 100 ms updates.
        int currentPosition = formatter.scaleToMillis(seekBar.getProgress(), totalDuration);
        mediaPlayer.seekTo(currentPosition);
        startProgressUpdates();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the back path, so playback stops the same way.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPlayback();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setTransparentStatusBar(Activity activity) {
        // Only on Lollipop and later: the bars are made transparent and the gradient window
        // background shows through them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = activity.getWindow();
            Drawable statusBarDrawable = activity.getResources().getDrawable(R.drawable.app_main_gradiant);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            w.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            w.setBackgroundDrawable(statusBarDrawable);
        }
    }

    public AlertDialog createLoadingDialog(String loadingMessage, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent because the dialog supplies its own container; the caller
        // decides when to show it.
        View dialogView = inflater.inflate(R.layout.layout_loading_dialog, null);
        builder.setView(dialogView);
        builder.setCancelable(cancelable);
        TextView textView = (TextView) dialogView.findViewById(R.id.tv_progress_msg);
        textView.setText(loadingMessage);
        AlertDialog alertDialog = builder.create();
        return alertDialog;
    }
}
