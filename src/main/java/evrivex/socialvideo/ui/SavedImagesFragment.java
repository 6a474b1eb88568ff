/*
 * Lists the image files kept in the app's saved-images folder, newest first, and shows them in a
 * two-column grid through SavedImageAdapter. A load runs when the view is created, if the host
 * activity reports storage permission, and again each time the fragment is made the pager's
 * current page. Each load rebuilds the static savedImages list and installs a new adapter. Both
 * rely on recyclerView having been set by onCreateView.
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

import app.constants.Constants;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import evrivex.socialvideo.ui.adapter.SavedImageAdapter;
import evrivex.socialvideo.ui.model.SourceInfo;

public class SavedImagesFragment extends Fragment {

    public SavedImagesFragment() {

    }

    SavedImageAdapter adapter = null;
    public RecyclerView recyclerView = null;
    RecyclerView.LayoutManager layoutManager = null;
    /**
     * Static, so it is shared by every instance. Each load assigns a new list, so code still
     * holding the earlier list keeps its old contents.
     */
    public static ArrayList<SourceInfo> savedImages;

    /**
     * Package-visible so MediaTabsFragment's mode listener can trigger a reload. recyclerView must
     * already be bound, or setAdapter throws NullPointerException.
     */
    void loadSavedImages(Context ctx, Boolean showAds) {
        savedImages = new ArrayList<>();

        LogUtil.logDebug("WPWP", "WappSavedImgListFragment fn_saved_images() called");
        // getImagesDir creates the folder tree as a side effect. If that fails, listFiles returns
        // null, and the method ends with savedImages emptied while the old adapter stays on
        // screen.
        File dir = new File(getImagesDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File[] listFile = dir.listFiles();
        if (listFile != null) {
            // j counts only accepted images, while i walks every entry in the folder.
            for (int i = 0, j = 0; i < listFile.length; i++) {

                // endsWith is case-sensitive, so a name such as "A.JPG" is skipped.
                if (listFile[i].getName().endsWith(".png") || listFile[i].getName().endsWith(".jpg")
                        || listFile[i].getName().endsWith(".jpeg") || listFile[i].getName().endsWith(".gif")) {

                    SourceInfo sourceInfo = new SourceInfo();
                    sourceInfo.setExtraFlag(false);
                    sourceInfo.setUri(listFile[i].getAbsolutePath());
                    sourceInfo.setTitle(listFile[i].getName());
                    sourceInfo.setFolder(listFile[i].getAbsolutePath());
                    // For a listing [notes.txt, a.jpg, b.png], a gets 0 and b gets 1. The value is
                    // set before sorting, so it records listing order, not the final grid
                    // position.
                    sourceInfo.setExtraInt(j++);
                    savedImages.add(sourceInfo);
                }
            }
            // Newest first. The long difference is mapped to -1, 0 or +1 instead of being cast to
            // int, so timestamps far apart cannot overflow into the wrong sign.
            if (savedImages.size() > 1) {
                Collections.sort(savedImages, new Comparator<SourceInfo>() {
                    @Override
                    public int compare(SourceInfo lhs, SourceInfo rhs) {
                        File video1 = new File(lhs.getUri());
                        File video2 = new File(rhs.getUri());
                        long result = video1.lastModified() - video2.lastModified();
                        if (result > 0) {
                            return -1;
                        } else if (result == 0) {
                            return 0;
                        } else {
                            return +1;
                        }
                    }
                });
            }
            LogUtil.logDebug("WPWP", "WappSavedImgListFragment al_images.size() = " + savedImages.size());

            adapter = new SavedImageAdapter(ctx, savedImages, true, true);
            recyclerView.setAdapter(null);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Creates the root folder if absent and returns its path whether or not mkdirs succeeded.
     */
    String getRootDir() {

        String rootdir = (StorageUtils.getAppDir() + File.separator + Constants.wappRootFolder);
        File direct = new File(rootdir);

        if (!direct.exists()) {
            direct.mkdirs();
        }
        return rootdir;
    }

    String getImagesDir() {
        String imagespath = getRootDir() + File.separator + Constants.wappImageFolder;
        File direct = new File(imagespath);

        if (!direct.exists()) {
            direct.mkdirs();
        }
        return imagespath;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        LogUtil.logDebug("WPWP", "WappSavedImgListFragment onCreate() called");
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        LogUtil.logDebug("WPWP", "WappSavedImgListFragment onCreateView() called");

        View view = inflater.inflate(R.layout.fragment_insta_vid_list, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);

        int gridColumnCount = 2;
        // set layout to recyclerview
        layoutManager = new GridLayoutManager(requireActivity(), gridColumnCount);
        recyclerView.setLayoutManager(layoutManager);

        // Only loads with permission. Otherwise the activity's permission request is started and
        // the grid stays empty until a later reload.
        if (((WhatsappSaverActivity) requireActivity()).checkPermissions()) {
            loadSavedImages(requireActivity(), true);
        } else {
            ((WhatsappSaverActivity) requireActivity()).requestStoragePermissions();
        }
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
        LogUtil.logDebug("WPWP", "WappSavedImgListFragment setMenuVisibility() called");
        if (getActivity() != null && isAdded()) {
            if (menuVisible) {
                loadSavedImages(requireActivity(), true);
            }

        }

    }

}
