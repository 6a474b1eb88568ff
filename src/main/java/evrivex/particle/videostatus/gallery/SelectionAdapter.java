/*
 * Shows the currently selected image files as small thumbnails, each with a delete button. Images
 * are loaded from local paths through Glide and decoded at 150 by 150 with center crop. Tapping
 * delete removes the entry at the bound position from the static PicturesFragment.selectedPaths.
 * It then passes that path to the hosting ImgGallery through onImageSelected and redraws every
 * row. The adapter's own paths list and selectedPaths are indexed by the same position, so they
 * must stay in step.
 */
package evrivex.particle.videostatus.gallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import evrivex.particle.videostatus.R;

public class SelectionAdapter extends RecyclerView.Adapter<SelectionAdapter.SelectionViewHolder>
{
    /**
     * Absolute file paths, stored by reference. Their order gives both the rows and the delete
     * index.
     */
    private List<String> paths;
    private Context context;

    public SelectionAdapter(List<String> paths, Context context)
    {
        this.paths = paths;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public void onBindViewHolder(final SelectionViewHolder holder, final int position)
    {
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load("file://" + paths.get(position));
        // skipMemoryCache makes each bind decode again instead of reusing a bitmap held in memory.
        RequestOptions requestOptions = new RequestOptions()
                .override(150, 150)
                .centerCrop()
                .dontAnimate()
                .skipMemoryCache(true);
        requestBuilder.apply(requestOptions);
        requestBuilder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
        requestBuilder.into(holder.image);

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remove the tapped image from the selection and notify the gallery
                if(position > -1 && PicturesFragment.selectedPaths.size() > position)
                {
                    // The guard checks the position captured at bind against the current size of
                    // the selected list. For example, with three selected images, tapping the row
                    // at index 1 removes the second path and leaves two.
                    String path = PicturesFragment.selectedPaths.get(position);
                    PicturesFragment.selectedPaths.remove(position);
                    ((ImgGallery) context).onImageSelected(path);
                    // A full rebind is needed because every other row's listener still holds a
                    // position from before the removal.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public SelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selection_item, parent, false);
        return new SelectionViewHolder(view);
    }

    public class SelectionViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView image; public ImageView deleteButton;

        public SelectionViewHolder(View view)
        {
            super(view);
            image = (ImageView) view.findViewById(R.id.image);
            deleteButton = (ImageView)view.findViewById(R.id.iv_delete);
        }
    }
}
