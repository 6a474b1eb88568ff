/*
 * Lists the .mp4 files of one app-owned folder, newest first, in a two-column grid. onCreateView
 * sets up the RecyclerView and loads at once when the host WhatsappSaverActivity reports
 * permissions, otherwise it asks that activity to request them. setMenuVisibility reloads whenever
 * the page becomes visible while attached. loadMedia reads the folder directly from disk, creating
 * it and its parent when absent, and replaces the adapter.
 */
package evrivex.socialvideo.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import evrivex.socialvideo.ui.adapter.VideoListAdapter;
import evrivex.socialvideo.ui.model.MediaInfo;
import app.constants.Constants;

public class WappMediaListFragment extends Fragment {

    ArrayList<MediaInfo> mediaItems;
    VideoListAdapter adapter = null;
    public RecyclerView recyclerView = null;
    RecyclerView.LayoutManager layoutManager = null;

    void loadMedia(Context ctx, Boolean showProgressBar) {
        LogUtil.logDebug("WPWP", "WappMediaListFragment fn_video() called");

        // Recreated on every load, so repeated reloads never duplicate entries.
        mediaItems = new ArrayList<>();

        // getMediaDirectory has already created the folder; this check creates it again only if it
        // vanished in between.
        File folder = new File(getMediaDirectory());
        if (!folder.exists())
            folder.mkdirs();
        File[] files = folder.listFiles();

        // listFiles returns null when the path is not a readable directory; then the current
        // adapter is left in place.
        if (files != null) {
            int j = 0;
            for (File f : files) {
                // The suffix match is case-sensitive, so a file ending in ".MP4" is skipped.
                if (f.getName().endsWith(".mp4")) {
                    MediaInfo mi = new MediaInfo();
                    mi.setExtraFlag(false);
                    mi.setName(f.getAbsolutePath());
                    mi.setPath(f.getName());
                    mi.setUrl(f.getAbsolutePath());
                    mi.setWidth(0);
                    // Width is always 0; height is size in whole megabytes, e.g. 10,485,760 bytes
                    // → 10240 → 10.
                    mi.setHeight((int) (f.length() / 1024) / 1024);
                    // j follows listing order and is set before the sort, so after sorting the
                    // extra counts need not follow display order.
                    mi.setExtraCount(j);
                    mediaItems.add(mi);
                    j++;
                }
            }

            // newest files first
            if(mediaItems.size() > 1) {
                // Returns only the sign of the timestamp difference, so the long value is never
                // cut to int; e.g. 2000 vs 1000 gives -1, putting the newer file first. A file
                // missing from disk reports 0 and sorts last.
                Collections.sort(mediaItems, new Comparator<MediaInfo>() {
                    @Override
                    public int compare(MediaInfo mediaInfo, MediaInfo t1) {
                        long f1 = (new File(mediaInfo.getName())).lastModified();
                        long f2 = (new File(t1.getName())).lastModified();
                        long diff = f1 - f2;
                        if (diff > 0) {
                            return -1;
                        } else if (diff == 0) {
                            return 0;
                        } else
                            return 1;
                    }
                });
            }

            LogUtil.logDebug("WPWP", "WappMediaListFragment al_video.size() = " + mediaItems.size());

            adapter = new VideoListAdapter((short) 1, ctx, mediaItems, true);
            recyclerView.setAdapter(null);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the app folder path, creating it if needed; the mkdirs result is not checked, so the
     * path comes back even if creation failed.
     */
    String getBaseDirectory() {

        String outputPath = StorageUtils.getAppDir() + File.separator + Constants.appFolder;
        File targetLocation = new File(outputPath);
        if (!targetLocation.exists())
            targetLocation.mkdirs();

        return outputPath;
    }

    String getMediaDirectory() {

        // Child folder of the base directory, also created on demand.
        String outputPath = getBaseDirectory() + File.separator + Constants.wappVideoFolder;
        File targetLocation = new File(outputPath);
        if (!targetLocation.exists())
            targetLocation.mkdirs();

        return outputPath;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.logDebug("WPWP", "WappMediaListFragment onCreate() called");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.logDebug("WPWP", "WappMediaListFragment onCreateView() called");

        View view = inflater.inflate(R.layout.fragment_insta_vid_list, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        layoutManager = new GridLayoutManager(requireActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        // The cast assumes the host is WhatsappSaverActivity; any other host throws
        // ClassCastException.
        if (((WhatsappSaverActivity) requireActivity()).checkPermissions())
            loadMedia(requireActivity(), true);
        else
            ((WhatsappSaverActivity) requireActivity()).requestStoragePermissions();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.logError("resume", "12412535");
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        LogUtil.logDebug("WPWP", "WappMediaListFragment setMenuVisibility() called");
        // The pager can call this before the fragment is attached; the guard keeps requireActivity
        // from throwing.
        if (getActivity() == null || !isAdded()) return;

        if (menuVisible) {
            loadMedia(requireActivity(), true);
        }
    }
}
