/*
 * Builds a grid of status videos from two .Statuses folders under external storage. The folder
 * listings are merged, sorted newest first by a one-time snapshot of modification times, and
 * filtered to ".mp4" files. Each file becomes a MediaInfo shown through SavedVideoAdapter in a
 * two-column RecyclerView. Both SDK branches of loadStatusVideos do the same scan. A load runs at
 * view creation when the host activity reports permission, and again when an activity result
 * arrives with request code 1239.
 */
package evrivex.socialvideo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.socialvideo.ui.adapter.SavedVideoAdapter;
import evrivex.socialvideo.ui.model.MediaInfo;

public class StatusVideosFragment extends Fragment {

    public StatusVideosFragment() {

    }

    SavedVideoAdapter adapter = null;
    public RecyclerView recyclerView = null;
    RecyclerView.LayoutManager layoutManager = null;
    ArrayList<MediaInfo> videoItems;
    /**
     * Holds the merged and sorted listing from the latest load.
     */
    private File[] files;

    String statusesPath = "/WhatsApp/Media/.Statuses";
    String waPath = "/Android/media/com.whatsapp/WhatsApp/";

    /**
     * recyclerView must be bound before this runs. A failed or empty scan still installs an
     * adapter, which then shows no items.
     */
    private void loadStatusVideos(Context ctx) {

        videoItems = new ArrayList<>();

        if(Build.VERSION.SDK_INT >= 30){
            String waPathNew = Environment.getExternalStorageDirectory().getAbsolutePath()+statusesPath;
            String waPathOld = Environment.getExternalStorageDirectory().getAbsolutePath()+waPath+"Media/.Statuses";
            File file1 = new File(waPathNew);
            File file2 = new File(waPathOld);

            ArrayList<Object> fileList = new ArrayList<>();
            // A null listing from a missing or unreadable folder is swapped for a one-element
            // array so Arrays.asList never gets null.
            File[] s = file1.listFiles()!=null?file1.listFiles():new File[]{new File("")};
            fileList.addAll(Arrays.asList(s));
            s = file2.listFiles()!=null?file2.listFiles():new File[]{new File("")};
            fileList.addAll(Arrays.asList(s));
            // Sized to the combined count of both listings, then filled in merged order before
            // sorting.
            File[] f = new File[fileList.size()];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Arrays.setAll(f, fileList::get);
                files =  f;
            }else{
                files = file1.listFiles();
            }
            try {
                // Newest first. lastModified is 0 for a file that no longer exists, so such
                // entries sort last. Timestamps are read once so the order stays consistent.
                final Map<File, Long> stamps = new HashMap<>();
                // HashMap keys compare Files by path, so duplicate paths share one timestamp.
                for (File file : files) stamps.put(file, file.lastModified());
                Arrays.sort(files,
                        (Object o1, Object o2) -> {
                            if (stamps.get(o1) > stamps.get(o2)) {
                                return -1;
                            } else if (stamps.get(o1) < stamps.get(o2)) {
                                return 1;
                            } else {
                                return 0;
                            }
                        });

                for (int i = 0; i < files.length; i++) {

                    // endsWith is case-sensitive, so "clip.MP4" and other video extensions are
                    // skipped.
                    if (files[i].getName().endsWith(".mp4")) {

                        MediaInfo mediaInfo = new MediaInfo();
                        mediaInfo.setExtraFlag(false);
                        // setName and setUrl get the absolute path, while setPath gets only the
                        // file name.
                        mediaInfo.setName(files[i].getAbsolutePath());
                        mediaInfo.setPath(files[i].getName());
                        mediaInfo.setUrl(files[i].getAbsolutePath());
                        mediaInfo.setWidth(0);
                        // File size in whole MiB. For example, 5,500,000 bytes becomes 5371 after
                        // the first division, then 5 after the second, and anything under 1 MiB
                        // becomes 0.
                        mediaInfo.setHeight((int) (files[i].length() / 1024) / 1024);
                        // i indexes the sorted array including non-video entries. In [a.jpg,
                        // b.mp4], b gets 1.
                        mediaInfo.setExtraCount(i);
                        videoItems.add(mediaInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            String waPathNew = Environment.getExternalStorageDirectory().getAbsolutePath()+statusesPath;
            String waPathOld = Environment.getExternalStorageDirectory().getAbsolutePath()+waPath+"Media/.Statuses";
            File file1 = new File(waPathNew);
            File file2 = new File(waPathOld);

            ArrayList<Object> fileList = new ArrayList<>();
            File[] s = file1.listFiles()!=null?file1.listFiles():new File[]{new File("")};
            fileList.addAll(Arrays.asList(s));
            s = file2.listFiles()!=null?file2.listFiles():new File[]{new File("")};
            fileList.addAll(Arrays.asList(s));
            File[] f = new File[fileList.size()];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Arrays.setAll(f, fileList::get);
                files =  f;
            }else{
                // Below API 24 only the first folder is listed. If that listing is null, the
                // timestamp loop throws NullPointerException and the catch leaves videoItems
                // empty.
                files = file1.listFiles();
            }
            try {
                final Map<File, Long> stamps = new HashMap<>();
                for (File file : files) stamps.put(file, file.lastModified());
                Arrays.sort(files,
                        (Object o1, Object o2) -> {
                            if (stamps.get(o1) > stamps.get(o2)) {
                                return -1;
                            } else if (stamps.get(o1) < stamps.get(o2)) {
                                return 1;
                            } else {
                                return 0;
                            }
                        });



                for (int i = 0; i < files.length; i++) {

                    if (files[i].getName().endsWith(".mp4")) {

                        MediaInfo mediaInfo = new MediaInfo();
                        mediaInfo.setExtraFlag(false);
                        mediaInfo.setName(files[i].getAbsolutePath());
                        mediaInfo.setPath(files[i].getName());
                        mediaInfo.setUrl(files[i].getAbsolutePath());
                        mediaInfo.setWidth(0);
                        mediaInfo.setHeight((int) (files[i].length() / 1024) / 1024);
                        mediaInfo.setExtraCount(i);
                        videoItems.add(mediaInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    // A new adapter on every load. Clearing the old one first means the grid rebinds from scratch.
    adapter = new SavedVideoAdapter(ctx, videoItems, true);
    recyclerView.setAdapter(null);
    recyclerView.setAdapter(adapter);
    adapter.notifyDataSetChanged();
}


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_insta_vid_list, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);

        int gridColumnCount = 2;
        // set layout to recyclerview
        layoutManager = new GridLayoutManager(requireActivity(), gridColumnCount);
        recyclerView.setLayoutManager(layoutManager);

        // Loads only with permission. Otherwise it requests permission, and the grid stays empty
        // until the result handler reloads.
        if (((WhatsappSaverActivity) requireActivity()).checkPermissions()) {
            loadStatusVideos(requireActivity());
        } else {
            ((WhatsappSaverActivity)requireActivity()).requestStoragePermissions();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.logError("resume", "12412535");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1239 triggers a rescan. Other results go to super and are otherwise
        // ignored.
        if(requestCode == 1239){
            loadStatusVideos(requireActivity());
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

}
