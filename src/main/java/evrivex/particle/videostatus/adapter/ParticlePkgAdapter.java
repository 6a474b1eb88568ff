/*
 * Shows downloadable particle packages as rows, each with a thumbnail, a description and a
 * download-state indicator. The thumbnail URL is imageBaseUrl followed by the package's
 * small_image. The row state comes from the bean's flags: a ready package shows no icons, a
 * downloading one shows the progress ring and the cancel icon, and any other package shows the
 * download icon. A tap on a downloading row resets AppState. Any other tap goes to the
 * OnPkgClickListener set through setOnItemClickListener.
 */
package evrivex.particle.videostatus.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import evrivex.particle.network.partimage.ParticlePkgBeans;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.ui.view.DonutProgress;
import evrivex.particle.videostatus.ui.view.RoundRectCornerImageView;

public class ParticlePkgAdapter extends RecyclerView.Adapter<ParticlePkgAdapter.ParticlePkgViewHolder> {

    private Context context;
    private List<ParticlePkgBeans> pkgs;

    NetConstants netConstants;
    String imageBaseUrl;
    /**
     * The interface is package-private, so only classes in this package can implement it and
     * register for package taps.
     */
    interface OnPkgClickListener{
        void onPkgClick(ParticlePkgBeans pkg, int position);
    }

    private OnPkgClickListener clickListener;

    public ParticlePkgAdapter(Context context, List<ParticlePkgBeans> pkgs) {
        this.context =context;
        this.pkgs = pkgs;
        this.netConstants = MyApplication.getNetConstants();
        // The base URL is read once here, so a later change in NetConstants does not reach an
        // existing adapter.
        imageBaseUrl =  netConstants.getAdKey();

    }

    @Override
    public int getItemCount() {
        return pkgs.size();
    }

    public void setOnItemClickListener(OnPkgClickListener listener) { clickListener = listener; }

    @NonNull
    @Override
    public ParticlePkgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.particle_pkg_item_row, parent, false);
        return new ParticlePkgAdapter.ParticlePkgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ParticlePkgViewHolder holder, int position) {
        final ParticlePkgBeans pkg = pkgs.get(position);
        // Plain concatenation with no separator added, so imageBaseUrl must end exactly where
        // small_image begins.
        String img_url = imageBaseUrl+pkg.getSmall_image();
        String desc = pkg.getDescription();
        RequestBuilder<Drawable> imageRequestBuilder = Glide.with(context).load(img_url);
        // While the load runs, the placeholder background is shown; a failed load shows the
        // broken-image drawable.
        imageRequestBuilder.apply(new RequestOptions().error(R.drawable.ic_broken_image)
                .placeholder(R.drawable.editor_item_bg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate());
        imageRequestBuilder.into(holder.thumb);
        holder.nameText.setText(desc);
        // The listener captures this row's pkg and the position passed to this bind, and is
        // replaced on each rebind.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener registered, every tap is ignored, including a tap that would
                // cancel a download.
                if(clickListener!=null){
                    // The cancel path swaps the icons directly and calls AppState.resetState. The
                    // bean's downloading flag is not changed here, so the next bind draws the row
                    // from whatever pkg.isDownloading() returns by then.
                    if(pkg.isDownloading()){
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        holder.progressView.setVisibility(View.GONE);
                        holder.cancelIcon.setVisibility(View.GONE);
                        //cancel download
                        AppState.resetState();
                    }else{
                        clickListener.onPkgClick(pkg,position);
                    }

                }
            }
        });
        // All three views get a visibility in every branch because holders are recycled. Otherwise
        // a progress ring left visible by an earlier row would remain on this one.
        if (pkg.isReadyToUse()) {
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.GONE);
            holder.cancelIcon.setVisibility(View.GONE);
        } else{
            if(pkg.isDownloading()){
                holder.downloadIcon.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.cancelIcon.setVisibility(View.VISIBLE);
            }else{
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
                holder.cancelIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Caches the six row views once per inflated layout, so each bind sets them without searching
     * the view tree again.
     */
    class ParticlePkgViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rootLayout;
        private RoundRectCornerImageView thumb;
        private ImageView downloadIcon;
        private DonutProgress progressView;
        private ImageView cancelIcon;
        private TextView nameText;

        ParticlePkgViewHolder(@NonNull View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rl_part_pkg_itm_main);
            thumb = itemView.findViewById(R.id.iv_part_pkg_thumb);
            downloadIcon = itemView.findViewById(R.id.iv_row_download);
            progressView = itemView.findViewById(R.id.dp_part_pkg_progress);
            cancelIcon = itemView.findViewById(R.id.iv_row_cancle);
            nameText = itemView.findViewById(R.id.nameTextView);
        }
    }
}
