/*
 * Shows, in a two-column grid, the videos that MediaStore reports under one app folder in the
 * public Movies directory. onCreateView sets up the RecyclerView and loads at once when the host
 * InstaFbDownloadActivity reports storage permission, otherwise it asks that activity to request
 * it. setMenuVisibility reloads each time the page becomes visible. loadVideos builds a fresh
 * MediaInfo list from a MediaStore query, drops rows whose file no longer exists and replaces the
 * adapter.
 */
package evrivex.socialvideo.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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

import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import evrivex.socialvideo.ui.adapter.VideoListAdapter;
import evrivex.socialvideo.ui.model.MediaInfo;
import app.constants.Constants;

public class InstaVideoListFragment extends Fragment {

    /**
     * Recreated on every loadVideos call, so reloads never add rows twice.
     */
    ArrayList<MediaInfo> mediaItems;
    VideoListAdapter adapter = null;
    /**
     * Assigned in onCreateView; loadVideos uses it, so it must not run before the view exists.
     */
    public RecyclerView recyclerView = null;
    RecyclerView.LayoutManager layoutManager = null;


    void loadVideos(Context ctx, Boolean showProgressBar) {

        mediaItems = new ArrayList<>();

        Uri uriExternal = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // The selection applies LIKE to the file path column; with the argument ending in %, it
        // keeps rows whose path starts with the folder, including files in its subfolders.
        String selectionMimeType = MediaStore.Video.Media.DATA + " like?";

        // Built as Movies, then APP_DIR_NAME, appFolder and instaFbFolder joined by the path
        // separator.
        String vidPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + File.separator + StorageUtils.APP_DIR_NAME +
                File.separator + Constants.appFolder +  File.separator + Constants.instaFbFolder ;


        LogUtil.logDebug("FFF", "VidPAth = " + vidPath);

        String[] selectionArgsPdf = new String[]{vidPath + "%"};
        String[] projection = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Files.FileColumns.DISPLAY_NAME
        };


        // Newest DATE_TAKEN first; the adapter shows rows in the order the cursor returns them.
        String order = MediaStore.Video.Media.DATE_TAKEN + " DESC";
        Cursor cursor = ctx.getContentResolver().query(uriExternal, projection, selectionMimeType, selectionArgsPdf, order);
        // A null cursor leaves the list empty, and an empty adapter is still installed below.
        if (cursor != null) {

            int columnIndexData = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);

            int columnIndexFolderName = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int columnIndexID = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);

            // Same column as columnIndexData; used for the URL field.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
            int column_duration = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
            int column_size = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
            int column_mame = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);

            // Counts only kept rows, so skipped rows leave no gaps: the extra counts run 0, 1, 2
            // and so on.
            int iii = 0;
            while (cursor.moveToNext()) {
                String absolutePathOfFile = cursor.getString(columnIndexData);

                //********** check if available
                if (!new File(absolutePathOfFile).exists())
                    continue;

                LogUtil.logError("Column", absolutePathOfFile);
                LogUtil.logError("Folder", cursor.getString(columnIndexFolderName));
                LogUtil.logError("column_id", cursor.getString(columnIndexID));
                LogUtil.logError("thum", cursor.getString(column_index));
                LogUtil.logError("duration", cursor.getString(column_duration));

                MediaInfo mi = new MediaInfo();
                mi.setExtraFlag(false);
                // The name holds the full path, the path holds the display name, and the URL holds
                // the full path again.
                mi.setName(absolutePathOfFile);
                mi.setPath(cursor.getString(column_mame));
                mi.setUrl(cursor.getString(column_index));

                // The width slot carries DURATION in milliseconds; the height slot carries size in
                // whole megabytes by two integer divisions, e.g. 5,242,880 bytes → 5120 → 5, and
                // any file under 1 MB gives 0.
                mi.setWidth(cursor.getInt(column_duration));
                mi.setHeight(cursor.getInt(column_size) / 1024 / 1024);
                mi.setExtraCount(iii);
                mediaItems.add(mi);
                iii++;
            }
            cursor.close();

        }
        adapter = new VideoListAdapter((short) 2, ctx, mediaItems, false);
        // Clearing the adapter first makes the RecyclerView drop the old adapter's views before
        // the new list is bound.
        recyclerView.setAdapter(null);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_insta_vid_list, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        layoutManager = new GridLayoutManager(requireActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        // The cast assumes the host is InstaFbDownloadActivity; any other host throws
        // ClassCastException.
        if (((InstaFbDownloadActivity) requireActivity()).hasStoragePermissions())
            loadVideos(requireActivity(), true);
        else
            ((InstaFbDownloadActivity) requireActivity()).requestStoragePermissions();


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

        if (menuVisible) {
            // Reloads on every tab switch to this page; requireActivity throws
            // IllegalStateException if the fragment is not attached at that moment.
            loadVideos(requireActivity(), true);
        }
    }
}
