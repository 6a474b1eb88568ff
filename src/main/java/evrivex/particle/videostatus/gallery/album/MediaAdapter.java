/*
 * Shows a grid of local media thumbnails and marks the selected ones with a check overlay. The
 * paths and selected lists are parallel, so the Boolean at each index belongs to the path at that
 * index. The adapter only reads selection state while binding. The code that owns the list must
 * update selected and notify the adapter to change what is shown.
 */
package evrivex.particle.videostatus.gallery.album;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.ui.view.MyImageview;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder>
{
    private List<String> paths;
    /**
     * Must have at least as many entries as paths, because binding reads it at every position that
     * paths provides.
     */
    private List<Boolean> selected;
    private Context context;

    public MediaAdapter(List<String> paths, List<Boolean> selected, Context context)
    {
        this.paths = paths;
        this.context = context;
        this.selected = selected;
    }

    @Override
    public void onBindViewHolder(final MediaViewHolder holder, final int position)
    {
        RequestBuilder<Drawable> thumbnailHomeRequest = Glide.with(context).load("file://" + paths.get(position));
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .dontAnimate()
                .skipMemoryCache(true);
        thumbnailHomeRequest.apply(requestOptions);
        thumbnailHomeRequest.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
        thumbnailHomeRequest.into(holder.image);

        // equals(true) compares the boxed value. A null entry in selected would throw here instead
        // of counting as unselected.
        if(selected.get(position).equals(true))
        {
            holder.checkMark.setVisibility(View.VISIBLE);
            holder.checkMark.setAlpha(150);
        }

        else
        {
            // The check mark is hidden explicitly because recycled holders may still show it from
            // an earlier selected row.
            holder.checkMark.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Only paths decides the row count.
        return paths.size();
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_item, parent, false);
        return new MediaViewHolder(view);
    }

    /**
     * Holds the thumbnail view and the check-mark overlay view, looked up once per inflated row.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder
    {
        public MyImageview image; public MyImageview checkMark;

        public MediaViewHolder(View view)
        {
            super(view);
            image = (MyImageview) view.findViewById(R.id.image);
            checkMark = (MyImageview) view.findViewById(R.id.image2);
        }
    }
}
