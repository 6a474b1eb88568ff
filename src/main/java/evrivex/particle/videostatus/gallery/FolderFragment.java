/*
 * Lists the device's image folders in a two-column grid and, when one is tapped, loads that
 * folder's images into shared static lists and moves the host gallery to its second page. On first
 * visibility a LoadFoldersTask runs loadFolders off the main thread, which refills the
 * index-aligned folderNames, coverPaths, imageCounts and bucketIds lists, and its onPostExecute
 * then shows either the grid or the empty text. A tap maps its position to a bucket id, runs
 * loadFolderImages to fill folderImagePaths and folderImageSelected, and calls
 * ImgGallery.openFolder, which lets PicturesFragment copy those lists. The context and activity
 * are cast to ImgGallery, so the fragment only works inside that activity.
 */
package evrivex.particle.videostatus.gallery;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.gallery.album.AlbumAdapter;
import evrivex.particle.videostatus.videolist.LazyFragment;

public class FolderFragment extends LazyFragment
{

    // region fields

    private RecyclerView recyclerView;
    private TextView emptyText;
    /**
     * Per-folder entry counts as strings, shared with AlbumAdapter; entry i belongs to the folder
     * at index i of folderNames, coverPaths and bucketIds.
     */
    public static List<String> imageCounts = new ArrayList<>();
    /**
     * Image paths of the most recently opened folder, newest first; PicturesFragment copies this
     * list when a folder is opened.
     */
    public static List<String> folderImagePaths = new ArrayList<>();
    /**
     * One flag per entry of folderImagePaths, each added as false while that folder is loaded.
     */
    public static List<Boolean> folderImageSelected = new ArrayList<>();
    public static String encodedValue = "GCkXFjpJIiRCFkQER1I3cA==";

    // endregion

    // region fields

    private List<String> folderNames = new ArrayList<>();

    private AlbumAdapter folderAdapter;
    /**
     * loadFolders reads the columns by index, so entry 0 must stay the folder name, 1 the file
     * path and 2 the bucket id.
     */
    private final String[] folderProjection = new String[]{MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_ID};
    /**
     * Only the path at index 1 is read, by loadFolderImages.
     */
    private final String[] imageProjection = new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_ID};
    private List<String> coverPaths = new ArrayList<>();
    /**
     * Bucket id per listed folder, used as the query key when a folder is tapped.
     */
    private List<String> bucketIds = new ArrayList<>();

    // endregion

    // region methods

    private ImgGallery resetState()
    {
        // Returns the host as ImgGallery, or null when the fragment has no context; any other host
        // type makes the cast throw.
        Context contextState = getContext();
        if (contextState != null)
        {
            ImgGallery openGalleryActivityState = (ImgGallery) contextState;
            return openGalleryActivityState;
        }
        return null;
    }

    // region configure views // view

    private void setupFolderList()
    {
        // The adapter is built over the same list objects that loadFolders refills, with two
        // columns per row.
        folderAdapter = new AlbumAdapter(folderNames, coverPaths, imageCounts, getContext());

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(folderAdapter);

        // A tap's position indexes bucketIds and folderNames, which are aligned with the adapter's
        // rows because all were filled in the same loop.
        FolderFragment.FolderTouchListener temp = new FolderFragment.FolderTouchListener(getContext(), recyclerView, new FolderFragment.FolderClickCallback()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                String folder = bucketIds.get(position);

                if ((folder != null) && (!folder.isEmpty()))
                {
                    // The MediaStore query runs here on the main thread and finishes before
                    // openFolder, so folderImagePaths is already filled when PicturesFragment
                    // reads it through the activity's context listener.
                    loadFolderImages(bucketIds.get(position));
                    ((ImgGallery) getActivity()).openFolder(1, folderNames.get(position));

                }
                else
                {
                    // Reached when the folder's bucket id is null or empty, since that cannot be
                    // used as a query argument.
                    Toast.makeText(recyclerView.getContext(), "Unable to open folder!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onItemLongClick(View view, int position)
            {

            }
        });

        recyclerView.addOnItemTouchListener(temp);
        folderAdapter.notifyDataSetChanged();
    }

    // endregion

    // region methods // model

    @Override
    protected void onFirstVisible()
    {
        super.onFirstVisible();

        // Runs once, the first time LazyFragment reports this page as visible, and leaves the
        // query to the background task.
        new LoadFoldersTask().execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cleared lists include the static imageCounts and folderImagePaths, so creating a new
        // fragment wipes data any earlier instance left there.
        coverPaths.clear();
        folderImagePaths.clear();
        folderNames.clear();
        imageCounts.clear();
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    )
    {

        View view = inflater.inflate(R.layout.fragment_img_folder, container, false);
        emptyText = (TextView) view.findViewById(R.id.tv_no_image);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        return view;
    }

    public void loadFolders(Context contextState)
    {
        // Rows come sorted by DATE_ADDED ascending; the loop below walks from the last row
        // backwards, so the first row met for each bucket is its newest image.
        Cursor query_result = contextState.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                folderProjection,
                null,
                null,
                MediaStore.Images.Media.DATE_ADDED
        );
        // A null cursor returns early and leaves all four folder lists as they were.
        if (query_result == null)
        {
            return;
        }
        List<String> folders = new ArrayList<>(query_result.getCount());
        List<String> mCoverPaths = new ArrayList<>(query_result.getCount());
        List<String> mImageCounts = new ArrayList<>(query_result.getCount());
        List<String> mBucketIds = new ArrayList<>(query_result.getCount());
        Set<String> exist_bucketId_set = new HashSet<>();
        String folderName, imagePath;
        // zero when a folder cannot be listed
        int imageCount = 0;
        String bucketId;
        if (query_result.moveToLast())
        {
            do
            {
                // An interrupt (for example from cancelling the task with interruption) stops the
                // scan; the shared lists are untouched because they are only replaced after the
                // loop.
                if (Thread.interrupted())
                {
                    query_result.close();
                    return;
                }
                folderName = query_result.getString(query_result.getColumnIndex(folderProjection[0]));
                imagePath = query_result.getString(query_result.getColumnIndex(folderProjection[1]));
                bucketId = query_result.getString(query_result.getColumnIndex(folderProjection[2]));

                // Rows whose file no longer exists are skipped, so a folder whose newest file is
                // gone takes the next newer existing file as its cover.
                if (new File(imagePath).exists())
                {
                    // Only the first existing image seen for a bucket adds that folder, which
                    // makes it the cover and keeps each bucket listed once.
                    if (!exist_bucketId_set.contains(bucketId))  // check for duplicates
                    {
                        folders.add(folderName);
                        mCoverPaths.add(imagePath);


                        LogUtil.logDebug("BBB", "image = " + imagePath);

                        // The count is taken from the file system rather than the cursor:
                        // File.list returns every entry in the parent directory, so a folder with
                        // 3 JPEGs and 1 text file is shown as 4.
                        File directory = new File(imagePath).getParentFile();
                        imageCount = 0;

                        // File.list returns null when the directory cannot be read, and the count
                        // then stays 0.
                        if (directory.list() != null)
                            imageCount = (directory.list().length);

                        LogUtil.logDebug("BBB", "FolderImgCount  = " + imageCount);

                        mImageCounts.add("" + imageCount);

                        // save bucket id
                        mBucketIds.add(bucketId);
                        exist_bucketId_set.add(bucketId);
                    }
                }
            } while (query_result.moveToPrevious());
        }
        query_result.close();

        // synchronize the folder data with local array objects
        folderNames.clear();
        // Building into local lists and swapping at the end keeps the shared lists whole if the
        // scan is interrupted partway.
        coverPaths.clear();
        imageCounts.clear();
        bucketIds.clear();
        folderNames.addAll(folders);
        coverPaths.addAll(mCoverPaths);
        imageCounts.addAll(mImageCounts);
        bucketIds.addAll(mBucketIds);
    }

    public void loadFolderImages(String bucketId)
    {
        folderImageSelected.clear();
        // Selects only rows whose BUCKET_ID equals the tapped folder's id, again sorted oldest
        // first and read backwards.
        Cursor query_result = getContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                imageProjection,
                MediaStore.Images.Media.BUCKET_ID + " =?",
                new String[]{bucketId},
                MediaStore.Images.Media.DATE_ADDED
        );
        List<String> imagePaths = new ArrayList<>();
        String imagePath;

        if (query_result != null)
        {
            imagePaths = new ArrayList<>(query_result.getCount());
            Set<String> imagesSet = new HashSet<>();  // required to remove duplicate paths
            if (query_result.moveToLast())
            {
                do
                {
                    if (Thread.interrupted())
                    {
                        // Returning here leaves folderImagePaths as it was.
                        return;
                    }
                    imagePath = query_result.getString(query_result.getColumnIndex(imageProjection[1]));

                    // The set drops repeated paths, and each kept path adds one false flag so the
                    // two lists stay the same length.
                    if (new File(imagePath).exists())
                        if (!imagesSet.contains(imagePath))
                        {
                            imagePaths.add(imagePath);
                            imagesSet.add(imagePath);
                            folderImageSelected.add(false);


                        }
                } while (query_result.moveToPrevious());
            }
            query_result.close();
        }
        // The shared list is replaced in one step after the scan, newest image first.
        folderImagePaths.clear();
        folderImagePaths.addAll(imagePaths);
    }

    // endregion

    class LoadFoldersTask extends AsyncTask
    {
        /**
         * Captured on the main thread in onPreExecute and used as the Context for the background
         * query.
         */
        ImgGallery galleryState;

        // region callback

        @Override
        protected Object doInBackground(Object[] objects)
        {
            // Runs on the worker thread; the result is only the refilled folder lists, so null is
            // returned.
            loadFolders(galleryState);
            return null;
        }

        @Override
        protected void onCancelled(Object result)
        {
            super.onCancelled(result);
            // Hides the activity's loading view on cancel as well, so it never stays up.
            if (galleryState != null && galleryState.loadingView != null)
            {
                galleryState.loadingView.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPostExecute(Object result)
        {
            super.onPostExecute(result);
            // The grid is set up only when at least one folder was found; otherwise only the empty
            // message shows.
            if (bucketIds != null && bucketIds.size() > 0)
            {
                emptyText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                setupFolderList();

            }
            else
            {
                emptyText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            if (galleryState != null && galleryState.loadingView != null) {
                galleryState.loadingView.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Publishes this task through the static AppState.downloadTask field before it starts.
            AppState.downloadTask = LoadFoldersTask.this;
            galleryState = resetState();
            if (galleryState != null && galleryState.loadingView != null)
            {
                galleryState.loadingView.setVisibility(View.VISIBLE);
            }
        }

        // endregion
    }


    /**
     * Reports a tap from onInterceptTouchEvent and a long press from the gesture detector, without
     * consuming any event, so the grid still scrolls normally.
     */
    public static class FolderTouchListener implements RecyclerView.OnItemTouchListener
    {
        private GestureDetector gestureDetector;
        private FolderFragment.FolderClickCallback callback;

        public FolderTouchListener(Context context, final RecyclerView recyclerView, final FolderFragment.FolderClickCallback callback)
        {
            this.callback = callback;

            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
            {
                @Override
                public boolean onSingleTapUp(MotionEvent e)
                {
                    // Returning true makes gestureDetector.onTouchEvent return true for the up
                    // event that ends a tap, which is what triggers onItemClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e)
                {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && callback != null)
                    {
                        callback.onItemLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e)
        {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
        {

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
        {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // findChildViewUnder gives the row view under the finger, and getChildPosition turns
            // it into the adapter index used by the callback.
            if (child != null && callback != null && gestureDetector.onTouchEvent(e))
            {
                callback.onItemClick(child, rv.getChildPosition(child));
            }

            // Returning false leaves the event with the RecyclerView and its children.
            return false;
        }
    }

    public interface FolderClickCallback
    {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }


    // endregion
}
