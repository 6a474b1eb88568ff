/*
 * Lists every video MediaStore knows on external storage, newest modified first, in a two-column
 * grid with a search box that filters the adapter. onCreateView inflates the layout once and
 * reuses it; setupSearchView styles the SearchView and sends each text change to the adapter's
 * filter. On the first visible callback, if the list is empty, a LoadVideosThread shows the
 * loading view on the UI thread, fills the shared videos list on its own thread, then posts
 * showResults. showResults toggles the empty text and the list, and calls resetState to bind a new
 * adapter over the filled list. The query must finish before resetState, or the adapter would be
 * built over a partial list.
 */
package evrivex.socialvideo.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.musicselectior.AudioTypeModifier;
import evrivex.particle.videostatus.videolist.LazyFragment;

public class LocalVideoListFragment extends LazyFragment {
    /**
     * Shown while the worker thread queries and hidden again in showResults.
     */
    View loadingView;
    /**
     * Cached root view; once set, onCreateView skips inflation and search setup and returns the
     * same view.
     */
    View fragmentView2;
    private TextView noVideoText;
    /**
     * Filled on the worker thread and read on the UI thread only after the query ends; every
     * adapter is built over this same list object.
     */
    private List<evrivex.socialvideo.ui.model.VideoItem> videos = new ArrayList<>();
    /**
     * Null until the first resetState; both search callbacks check for null, so typing before
     * loading ends does nothing.
     */
    private evrivex.socialvideo.ui.adapter.VideoListAdapter2 adapter;
    private SearchView searchView;
    private RecyclerView recyclerView;
    /**
     * Must be created before the worker starts, since queryVideos formats each row's duration with
     * it.
     */
    AudioTypeModifier durationFormatter;

    /**
     * Reaches SearchView's private fields by reflection to swap the close and voice icons; if the
     * first field is absent, the exception is logged and the voice icon is left unchanged.
     */
    private void replaceSearchIcons() {
        try {
            Field field2 = SearchView.class.getDeclaredField("mCloseButton");
            field2.setAccessible(true);
            ImageView mCloseButton = (ImageView) field2.get(searchView);
            mCloseButton.setImageResource(R.drawable.ic_action_cancel_search);

            field2 = SearchView.class.getDeclaredField("mVoiceButton");
            field2.setAccessible(true);
            ImageView mVoiceBtn = (ImageView) field2.get(searchView);
            mVoiceBtn.setImageResource(R.drawable.ic_action_search_music);

        } catch (NoSuchFieldException exception) {
            LogUtil.logErrorWithException("SearchView", exception.getMessage(), exception);
        } catch (IllegalAccessException exception) {
            LogUtil.logErrorWithException("SearchView", exception.getMessage(), exception);
        }
    }

    private void setSearchTextWhite() {
        // The framework id of SearchView's inner text field is resolved by name at runtime.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText searchEditText = searchView.findViewById(id);
        searchEditText.setTextColor(getResources().getColor(android.R.color.white));
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();

        // Loads only while the list is empty; since the list is never cleared, a second query
        // would add every video again.
        if (videos.size() == 0) {
            LogUtil.logDebug("LLL", "In IF Get All Video ");
            durationFormatter = new AudioTypeModifier();
            LoadVideosThread li = new LoadVideosThread();
            li.start();
        } else {
            LogUtil.logDebug("LLL", "In ELSE Get All Video ");
        }
    }

    /**
     * Builds a new adapter and grid manager each call; it runs from showResults on the UI thread,
     * after the query has filled the list.
     */
    public void resetState() {
        adapter = new evrivex.socialvideo.ui.adapter.VideoListAdapter2(getContext(), videos);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtil.logDebug("LLL", "onAttach() called");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.logDebug("LLL", "onCreate() called");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LogUtil.logDebug("LLL", "onCreateView() called");

        // the inflated view is kept and reused on later calls
        if (fragmentView2 == null) {

            LogUtil.logDebug("LLL", "FragmentView == null");
            fragmentView2 = inflater.inflate(R.layout.fragment_local_vid, container, false);
            recyclerView = fragmentView2.findViewById(R.id.recycler_view);

            loadingView = fragmentView2.findViewById(R.id.my_loading);
            noVideoText = fragmentView2.findViewById(R.id.tv_no_video);

            setupSearchView(fragmentView2);
            // setupSearchView expands the view, which focuses its text field; clearing focus keeps
            // the field from holding focus when the page opens.
            searchView.clearFocus();
        } else {

            LogUtil.logDebug("LLL", "FragmentView != null");
            // A reused view gets the same treatment.
            searchView.clearFocus();
        }

        return fragmentView2;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.logDebug("LLL", "onDestroy() called");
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
    }

    @Override

    public void onResume() {
        super.onResume();
        LogUtil.logDebug("LLL", "onResume() called");

    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.logDebug("LLL", "onStart() called");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.logDebug("LLL", "onStop() called");
    }

    class LoadVideosThread extends Thread {

        /**
         * getContext is null once the fragment is detached; the cast assumes the context is an
         * Activity.
         */
        private Activity getHostActivity() {
            Activity hostActivity = null;
            if (getContext() != null) {
                hostActivity = (Activity) getContext();
            }
            return hostActivity;
        }

        public void showResults() {
            // videos is set at declaration, so in practice the branch depends on the size: no rows
            // shows the empty text and hides the list.
            if (videos != null && videos.size() > 0) {
                noVideoText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                noVideoText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            loadingView.setVisibility(View.GONE);
            resetState();
        }

        /**
         * Queries all columns, ordered by DATE_MODIFIED descending; without a context it returns
         * before adding anything.
         */
        public void queryVideos() {
            android.net.Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            String order = MediaStore.Video.Media.DATE_MODIFIED + " DESC";

            Context context = getContext();
            if (context == null) {
                return;
            }
            Cursor videoCursor = context.getContentResolver().query(uri, null, null, null, order);
            // An empty cursor skips the loop but is still closed below.
            if (videoCursor != null && videoCursor.getCount() > 0) {
                while (videoCursor.moveToNext()) {

                    // Rows whose file is gone from disk are skipped.
                    if (!new File(videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA))).exists())
                        continue;

                    evrivex.socialvideo.ui.model.VideoItem video = new evrivex.socialvideo.ui.model.VideoItem();
                    // The extra count holds the MediaStore row id, not a running index.
                    video.setExtraCount(videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media._ID)));
                    video.setPath(videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                    video.setExtra(videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.ARTIST)));
                    video.setExtraText(videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.TITLE)));
                    video.setName(videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));

                    int duration = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    // The thumbnail field is the video's own file path.
                    video.setThumbnail(videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                    video.setDuration(durationFormatter.formatDuration(duration));
                    // Size in whole megabytes, e.g. 3,145,728 bytes → 3072 → 3; the long division
                    // runs before the cast to int.
                    video.setSize((int) (videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)) / 1024 / 1024));

                    videos.add(video);
                }
            }
            if (videoCursor != null) {
                videoCursor.close();
            }
        }

        public void showLoading() {
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void run() {
            super.run();
            // The host is read once, so both posts go to the same activity. If it is null, or the
            // fragment is detached by the time the query ends, no views are updated.
            final Activity hostActivity = getHostActivity();
            if (hostActivity != null) {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading();
                    }
                });
            }
            queryVideos();
            if (hostActivity != null) {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            showResults();
                        }
                    }
                });
            }
        }
    }

    private void setupSearchView(View rootView) {
        searchView = (SearchView) rootView.findViewById(R.id.sv_video_search);
        // The hint text is shown in grey through an HTML font tag.
        searchView.setQueryHint(Html.fromHtml("<font color = #a5a5a5>" + "Search video..." + "</font>"));

        // These three steps all use the searchView field, so it must be assigned first.
        setSearchTextWhite();
        replaceSearchIcons();
        styleSearchMagIcon();

        // Shows the field expanded, and setIconifiedByDefault(false) keeps it from collapsing back
        // to an icon.
        searchView.onActionViewExpanded();
        searchView.setIconifiedByDefault(false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit and every text change run the same filter; returning false leaves the
                // default handling to SearchView.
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

    /**
     * Replaces the magnifier icon and zeroes its start margin; the cast assumes the icon sits in a
     * LinearLayout.
     */
    public void styleSearchMagIcon() {
        int id = getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView mSearchMagIcon = searchView.findViewById(id);
        mSearchMagIcon.setImageResource(R.drawable.ic_action_search_music);
        LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) mSearchMagIcon.getLayoutParams();
        vlp.setMarginStart(0);
        mSearchMagIcon.setLayoutParams(vlp);
    }
}
