/*
 * Binds a list of particle items to square thumbnails that Glide loads from each item's local file
 * path. Tapping a thumbnail passes that item to ParticlePagerPanel.selectParticle. The panel
 * instance is looked up once, when the adapter is built.
 */
package evrivex.particle.videostatus.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import evrivex.particle.network.partimage.SingleParticleBeans;
import evrivex.particle.videostatus.R;

public class ParticleThumbAdapter extends RecyclerView.Adapter<ParticleThumbAdapter.ThumbViewHolder> {

    private Context context;
    private List<SingleParticleBeans> items;
    private ParticlePagerPanel downloadManager;

    public ParticleThumbAdapter(List<SingleParticleBeans> items, Context context) {
        this.items = items;
        this.context = context;
        this.downloadManager = ParticlePagerPanel.getInstance();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only swaps the list reference; the caller has to notify the adapter for the rows to refresh.
     */
    public void setItems(List<SingleParticleBeans> items) {
        this.items = items;
    }

    @Override
    public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pkg_selection_item, parent, false);
        return new ThumbViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ThumbViewHolder holder, int position) {
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load("file://" + items.get(position).getParticleFilePath());

        RequestOptions options = new RequestOptions();
        options.override(150, 150);
        options.centerCrop();
        options.dontAnimate();
        // Thumbnails are resized to 150×150 and kept out of Glide's memory cache, so each bind
        // decodes the file again.
        options.skipMemoryCache(true);

        requestBuilder.apply(options);
        requestBuilder.transition(DrawableTransitionOptions.withCrossFade());

        requestBuilder.into(holder.thumbView);

        holder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the item at the position this holder was bound to, using the list current
                // at click time.
                downloadManager.selectParticle(items.get(position));
            }
        });
    }

    public class ThumbViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;

        public ThumbViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.image);
        }
    }
}
