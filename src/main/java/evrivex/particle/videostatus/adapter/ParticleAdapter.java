/*
 * Binds a list of particle items into RecyclerView rows, one thumbnail per row. Each row's image
 * is loaded with Glide from the particle's file path, and a tap on the row hands that particle
 * back to the host context. The host context is cast to UnityPlayerChild on every click, so this
 * adapter must be created with that activity as its context.
 */
package evrivex.particle.videostatus.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import evrivex.particle.network.partimage.SingleParticleBeans;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;

public class ParticleAdapter extends RecyclerView.Adapter<ParticleAdapter.ParticleViewHolder> {

    private Context context;
    ArrayList<SingleParticleBeans> particles;



    /**
     * With this constructor the particles field stays null, so it must be assigned before the
     * adapter is attached, because getItemCount calls size() on it.
     */
    public ParticleAdapter(Context context) {
        this.context= context;
        UnityPlayerChild.dpToPx(2);
        UnityPlayerChild.dpToPx(26);
    }

    public ParticleAdapter(Context context, ArrayList<SingleParticleBeans>particles) {
        this.context= context;
        this.particles = particles;
        UnityPlayerChild.dpToPx(2);
        UnityPlayerChild.dpToPx(26);
    }

    @Override
    public int getItemCount() {
        return particles.size();
    }

    @NonNull
    @Override
    public ParticleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself; the parent is
        // passed only so the layout params of the root element are resolved.
        View view = LayoutInflater.from(context).inflate(R.layout.particle_item_list_item, parent, false);
        return new ParticleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ParticleViewHolder holder, int position) {
        final SingleParticleBeans particle = particles.get(position);
        // The load source is the particle's file path as given by the bean, so rows show whatever
        // that path points to at bind time.
        RequestBuilder<Drawable> imageRequestBuilder = Glide.with(context)
                .load(particle.getParticleFilePath());

        // A failed load shows the broken-image drawable. DiskCacheStrategy.ALL caches both the
        // decoded source and the resized result. dontAnimate stops the fade-in, so recycled rows
        // do not flicker while they scroll.
        imageRequestBuilder.apply(new RequestOptions()
                .error(R.drawable.ic_broken_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate());
        imageRequestBuilder.into(holder.icon);
        // The listener is replaced on every bind and captures the final particle of this position,
        // so a recycled holder always reports the item it currently shows.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((UnityPlayerChild) context).onParticleClicked(particle);
            }
        });
    }

    /**
     * Looks up the row's root layout and icon once per inflated view, so binds reuse them instead
     * of searching the view tree again.
     */
    class ParticleViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rootLayout;
        private ImageView icon;
        ParticleViewHolder(@NonNull View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rl_particle_itm_main);
            icon = itemView.findViewById(R.id.iv_item_icon);
        }
    }
}
