/*
 * Builds a grid of status images from two .Statuses folders under external storage. The folder
 * listings are merged, sorted newest first by a one-time snapshot of modification times, and
 * filtered to image extensions. The results go to SavedImageAdapter in a two-column RecyclerView.
 * Both SDK branches of loadStatusImages scan the same two folders the same way. A load runs at
 * view creation when the host activity reports permission, and again when an activity result
 * arrives with request code 1240.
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
import evrivex.socialvideo.ui.adapter.SavedImageAdapter;
import evrivex.socialvideo.ui.model.SourceInfo;

public class StatusImagesFragment extends Fragment {

    public StatusImagesFragment() {

    }

    SavedImageAdapter adapter = null;
    public RecyclerView recyclerView = null;
    RecyclerView.LayoutManager layoutManager = null;
    ArrayList<SourceInfo> imageItems;
    /**
     * Holds the merged and sorted listing from the latest load.
     */
    private File[] files;

    /**
     * Appended to the external storage root to give the first folder scanned.
     */
    String statusesPath = "/WhatsApp/Media/.Statuses";
    /**
     * Appended to the external storage root and then to "Media/.Statuses" to give the second
     * folder scanned.
     */
    String waPath = "/Android/media/com.whatsapp/WhatsApp/";

    /**
     * recyclerView must be bound before this runs, since the adapter is installed at the end
     * regardless of what the scan found.
     */
    private void loadStatusImages(Context ctx) {

        imageItems = new ArrayList<>();

        if(Build.VERSION.SDK_INT >= 30){
            String waPathNew = Environment.getExternalStorageDirectory().getAbsolutePath()+statusesPath;
            String waPathOld = Environment.getExternalStorageDirectory().getAbsolutePath()+waPath+"Media/.Statuses";
            File file1 = new File(waPathNew);
            File file2 = new File(waPathOld);

            ArrayList<Object> fileList = new ArrayList<>();
            // listFiles returns null for a missing or unreadable folder. That case is swapped for
            // a one-element array so Arrays.asList never gets null. listFiles runs twice per
            // folder here.
            File[] s = file1.listFiles()!=null?file1.listFiles():new File[]{new File("")};
            fileList.addAll(Arrays.asList(s));
            s = file2.listFiles()!=null?file2.listFiles():new File[]{new File("")};
            fileList.addAll(Arrays.asList(s));
            // Sized to the combined count of both listings. For example, 3 entries plus 4 entries
            // gives 7.
            File[] f = new File[fileList.size()];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Arrays.setAll needs API level 24 (N), which always holds inside this SDK 30
                // branch, so the merged array is always used here.
                Arrays.setAll(f, fileList::get);
                files =  f;
            }else{
                files = file1.listFiles();
            }
            try {
                // Newest first: a negative result puts o1 ahead when it was modified later.
                // Arrays.sort on objects is stable, so equal timestamps keep their listing order.
                // Timestamps are read once so the order stays consistent.
                final Map<File, Long> stamps = new HashMap<>();
                // HashMap keys compare Files by path, so two entries with the same path share one
                // timestamp.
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

                // Filtering after the sort keeps imageItems in newest-first order.
                for (int i = 0; i < files.length; i++) {

                    if (files[i].getName().endsWith(".png") || files[i].getName().endsWith(".jpg")
                            || files[i].getName().endsWith(".jpeg") || files[i].getName().endsWith(".gif")) {

                        SourceInfo sourceInfo = new SourceInfo();
                        sourceInfo.setExtraFlag(false);
                        sourceInfo.setUri(files[i].getAbsolutePath());
                        sourceInfo.setTitle(files[i].getName());
                        sourceInfo.setFolder(files[i].getAbsolutePath());
                        // i indexes the sorted array including non-image entries, so the values
                        // can skip. In [x.mp4, y.jpg, z.png], y gets 1 and z gets 2.
                        sourceInfo.setExtraInt(i);
                        imageItems.add(sourceInfo);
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
                // timestamp loop throws NullPointerException, the catch absorbs it, and imageItems
                // stays empty.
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

                    if (files[i].getName().endsWith(".png") || files[i].getName().endsWith(".jpg")
                            || files[i].getName().endsWith(".jpeg") || files[i].getName().endsWith(".gif")) {

                        SourceInfo sourceInfo = new SourceInfo();
                        sourceInfo.setExtraFlag(false);
                        sourceInfo.setUri(files[i].getAbsolutePath());
                        sourceInfo.setTitle(files[i].getName());
                        sourceInfo.setFolder(files[i].getAbsolutePath());
                        sourceInfo.setExtraInt(i);
                        imageItems.add(sourceInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A new adapter on every load. The fourth argument is false here, while
        // SavedImagesFragment passes true.
        adapter = new SavedImageAdapter(ctx, imageItems, true, false);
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

        // Loads only with permission. Otherwise it requests permission, leaving the grid empty
        // until the result handler below reloads.
        if (((WhatsappSaverActivity) requireActivity()).checkPermissions()) {
            loadStatusImages(requireActivity());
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
        // Only request code 1240 triggers a rescan. Other results are passed to super and ignored.
        if(requestCode == 1240){
            loadStatusImages(requireActivity());
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

}
