/*
 * Shows the opened folder's images in a three-column grid, and a tap selects or deselects one
 * within ImgGallery.maxSelection. The selection is split across two static lists: selectedPaths
 * holds the chosen paths from any folder, and selectedFlags holds one flag per image of the
 * current folder. onCreateView registers a ContextListener on ImgGallery; openFolder fires it, and
 * loadFolderState then copies FolderFragment's static lists and rebuilds the grid. Each tap
 * updates both lists, redraws that cell and asks the activity to refresh its strip and count.
 */
package evrivex.particle.videostatus.gallery;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.gallery.album.MediaAdapter;

public class PicturesFragment extends Fragment
{

    // region fields

    public static List<Boolean> selectedFlags = new ArrayList<>();


    /**
     * Static, so paths stay selected while moving between folders; ImgGallery and the cropping
     * screen read it.
     */
    public static ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * The selection restored into selectedPaths when the gallery is left without the from_theme
     * extra.
     */
    public static ArrayList<String> savedSelectedPaths = new ArrayList<>();
    private List<String> imagePaths = new ArrayList<>();
    public static String selectionEnabledFlag = "true";

    private RecyclerView recyclerView;
    private MediaAdapter imageAdapter;
    Context context;
    private PicturesTouchListener touchListener;

    // endregion

    // region methods

    // region configure views

    private void populateRecyclerView2()
    {
        LogUtil.logDebug("SEL", "populateRecyclerView() called");
        LogUtil.logDebug("SEL", "selected.size() = " + selectedFlags.size());

        // Flags are rebuilt from selectedPaths, so an image chosen on an earlier visit shows as
        // selected; both lists were copied from lists FolderFragment fills together, so they have
        // equal length.
        for (int i = 0; i < selectedFlags.size(); i++)
        {
            if (selectedPaths.contains(imagePaths.get(i)))
                selectedFlags.set(i, true);
            else selectedFlags.set(i, false);
        }

        imageAdapter = new MediaAdapter(imagePaths, selectedFlags, (context));

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(mLayoutManager);
        // A zero change duration redraws a toggled cell at once, without the default cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setAdapter(imageAdapter);
        // The listener is added once; its callback reads imagePaths, selectedFlags and
        // imageAdapter when a tap happens, so later folder loads are still seen.
        if (touchListener == null)
        {
            touchListener = new PicturesTouchListener(getActivity(), recyclerView, new PictureClickCallback()
            {
                @Override
                public void onItemClick(View view, int position)
                {
                    LogUtil.logDebug("SEL", "selected = " + String.valueOf(selectedFlags.get(position)));
                    LogUtil.logDebug("SEL", "imagesSelected.size() = " + PicturesFragment.selectedPaths.size());
                    LogUtil.logDebug("SEL", "ImgGallery.maxSelection = " + ImgGallery.maxSelection);
                    // Adds only while below the limit: with a limit of 5 the fifth pick succeeds,
                    // and a tap on a sixth unselected image changes nothing.
                    if (!selectedFlags.get(position).equals(true) && PicturesFragment.selectedPaths.size() < ImgGallery.maxSelection)
                    {
                        PicturesFragment.selectedPaths.add(imagePaths.get(position));
                        selectedFlags.set(position, !selectedFlags.get(position));
                        imageAdapter.notifyItemChanged(position);
                    }
                    else if (selectedFlags.get(position).equals(true) && PicturesFragment.selectedPaths.indexOf(imagePaths.get(position)) != -1)
                    {
                        PicturesFragment.selectedPaths.remove(PicturesFragment.selectedPaths.indexOf(imagePaths.get(position)));
                        selectedFlags.set(position, !selectedFlags.get(position));
                        imageAdapter.notifyItemChanged(position);
                    }

                    // The limit message appears after any tap that leaves the selection full,
                    // including a tap that changed nothing.
                    if (selectedPaths.size() == ImgGallery.maxSelection)
                    {
                        Toast.makeText(getActivity(), "Can select " + ImgGallery.maxSelection + " only", Toast.LENGTH_SHORT).show();
                    }

                    ((ImgGallery) getActivity()).refreshSelection();
                }

                @Override
                public void onItemLongClick(View view, int position)
                {
                }
            });


            recyclerView.addOnItemTouchListener(touchListener);
        }

    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    )
    {
        // Besides inflating the grid, this registers the activity's context listener, through
        // which the folder's images are loaded later.
        View view = inflater.inflate(R.layout.fragment_content_open_gallery, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        ((ImgGallery) getActivity()).setContextListener(new ImgGallery.ContextListener()
        {
            @Override
            public void onContextReady(Context contextReady)
            {
                loadFolderState(contextReady);
            }
        });
        return view;
    }

    private void loadFolderState(Context contextState)
    {
        // The context comes from the activity's callback, and both lists are rebuilt from
        // FolderFragment's static copies before the grid is rebuilt.
        this.context = contextState;
        imagePaths = new ArrayList<>();
        imagePaths.clear();
        selectedFlags = new ArrayList<>();
        selectedFlags.clear();
        if (FolderFragment.folderImagePaths != null)
            imagePaths.addAll(FolderFragment.folderImagePaths);

        if (FolderFragment.folderImageSelected != null)
            selectedFlags.addAll(FolderFragment.folderImageSelected);
        populateRecyclerView2();
    }

    // endregion

    public void toggleSelectionByPath(String path)
    {
        // Flips only the flag and redraws the cell for a path in the open folder, leaving
        // selectedPaths unchanged; a path from another folder does nothing.
        int position = imagePaths.indexOf(path);
        if (position != -1)
        {
            selectedFlags.set(position, !selectedFlags.get(position));
            imageAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Works like FolderFragment's listener: a single tap confirmed by the gesture detector calls
     * onItemClick with the adapter position, and no event is consumed.
     */
    public static class PicturesTouchListener implements RecyclerView.OnItemTouchListener
    {
        private GestureDetector gestureDetector;
        private PictureClickCallback callback;

        public PicturesTouchListener(Context context, final RecyclerView recyclerView, final PictureClickCallback callback)
        {
            this.callback = callback;

            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
            {
                @Override
                public boolean onSingleTapUp(MotionEvent e)
                {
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
            if (child != null && callback != null && gestureDetector.onTouchEvent(e))
            {
                callback.onItemClick(child, rv.getChildPosition(child));
            }

            // Returning false keeps scrolling and child touch handling working.
            return false;
        }
    }

    public interface PictureClickCallback
    {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
