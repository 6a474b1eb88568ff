/*
 * Lists albums, one row each, showing a title, an optional count and a cover image. The data comes
 * as three parallel lists that are read by position. The titles list alone sets the item count, so
 * covers must have at least as many entries. Each cover is loaded with Glide from a local file
 * path and decoded at 300 by 300 with center crop.
 */
package evrivex.particle.videostatus.gallery.album;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.ui.view.MyImageview;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>
{
    private List<String> titles;
    private List<String> counts;
    private List<String> covers;
    private Context context;

    /**
     * The parameters come in the order titles, covers, counts, which differs from the order the
     * fields are declared in.
     */
    public AlbumAdapter(List<String> titles, List<String> covers, List<String> counts, Context context)
    {
        this.titles = titles;
        this.covers = covers;
        this.counts = counts;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, final int position)
    {
        holder.title.setText(titles.get(position));

        // An empty counts list skips setting the count text. A non-empty one must have an entry
        // for every title position, or get throws.
        if(counts.size() > 0)
            holder.count.setText(counts.get(position));

        // Covers are absolute file paths turned into file URIs for Glide.
        RequestBuilder<Drawable> thumbnailHomeRequest = Glide.with(context).load("file://" + covers.get(position));
        RequestOptions requestOptions = new RequestOptions()
                .override(300, 300)
                .centerCrop();
        thumbnailHomeRequest.apply(requestOptions);
        thumbnailHomeRequest.into(holder.cover);
    }

    @Override
    public int getItemCount() {
        // Only titles decides the row count. Longer covers or counts lists are simply never fully
        // read.
        return titles.size();
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_item, parent, false);
        return new AlbumViewHolder(view);
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder
    {
        public MyImageview cover;
        public TextView title; public TextView count;

        public AlbumViewHolder(View view)
        {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            count = (TextView) view.findViewById(R.id.count);
            cover = (MyImageview) view.findViewById(R.id.image);
        }
    }
}
