/*
 * Shows visualizer items as a grid of thumbnails, each with a download icon, a circular progress
 * view and a cancel icon whose visibility follows the item's ready and downloading flags.
 * Thumbnails load through Glide from a base URL built from the network constants plus each item's
 * thumb path. Tapping an item that is downloading resets its icons and cancels the shared download
 * through AppState. Any other tap goes to the registered OnItemClickListener, and no tap does
 * anything until a listener is set.
 */
package evrivex.particle.videostatus.visualizer;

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

import java.util.List;

import evrivex.particle.network.networkVisulizer.VizBeans;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.ui.view.DonutProgress;

public class VizListAdapter extends RecyclerView.Adapter<VizListAdapter.VizViewHolder> {

    private Context context;
    private List<VizBeans> vizList;
    private OnItemClickListener listener;
    String baseUrl;
    NetConstants constants;

    /**
     * Receives the tapped bean and the adapter position it had when the row was bound.
     */
    interface OnItemClickListener {
        void onItemClick(VizBeans bean, int pos);

    }

    public VizListAdapter(Context context, List<VizBeans> vizList) {
        this.context = context;
        this.vizList = vizList;
        constants = MyApplication.getNetConstants();
        // When NetConstants.enabled is false, a fixed folder path is appended to getAdKey();
        // otherwise getAdKey() alone is the base. The fragment builds download URLs from the same
        // two rules.
        if (!NetConstants.enabled)
            baseUrl = constants.getAdKey() + "SampleStudio/ronly/master/visulizer/";
        else
            baseUrl = constants.getAdKey();
        UnityPlayerChild.dpToPx(2);
        UnityPlayerChild.dpToPx(26);
    }

    @Override
    public int getItemCount() {
        return vizList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public VizViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.viz_item_row, parent, false);
        return new VizViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final VizViewHolder holder, final int position) {
        final VizBeans bean = vizList.get(position);

        RequestBuilder<Drawable> request = Glide.with(context).load(baseUrl + bean.getViz_thumb());
        // A failed load shows the broken-image drawable, the placeholder shows while loading, and
        // dontAnimate stops Glide's fade when a recycled row gets a new image.
        RequestOptions requestOptions = new RequestOptions()
                .error(R.drawable.ic_broken_image)
                .placeholder(R.drawable.editor_item_bg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate();
        request.apply(requestOptions);
        request.into(holder.thumbView);
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // A tap on a downloading row works as cancel; the icons are switched here
                    // directly because the row is not rebound.
                    if (bean.isDownloading()) {
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        holder.progressView.setVisibility(View.GONE);
                        holder.cancelIcon.setVisibility(View.GONE);
                        AppState.cancelCurrentDownload();
                    } else {
                        listener.onItemClick(bean, position);
                    }
                }
            }
        });

        // Three exclusive states: ready shows no overlay, downloading shows progress and cancel,
        // and anything else shows the download icon.
        if (bean.isReadyToUse()) {
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.GONE);
            holder.cancelIcon.setVisibility(View.GONE);

        } else {
            if (bean.isDownloading()) {
                holder.downloadIcon.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.cancelIcon.setVisibility(View.VISIBLE);

            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
                holder.cancelIcon.setVisibility(View.GONE);
            }
        }
    }

    class VizViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;
        private ImageView downloadIcon;
        private ImageView cancelIcon;
        private DonutProgress progressView;
        RelativeLayout mainLayout;

        /**
         * Looks up the views of viz_item_row once so each bind only changes images and visibility.
         */
        VizViewHolder(@NonNull View itemView) {
            super(itemView);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.rl_viz_itm_main);
            thumbView = (ImageView) itemView.findViewById(R.id.iv_viz_thumb);
            downloadIcon = (ImageView) itemView.findViewById(R.id.iv_row_download);
            progressView = (DonutProgress) itemView.findViewById(R.id.dp_viz_progress);
            cancelIcon = (ImageView) itemView.findViewById(R.id.iv_row_cancle);
        }
    }
}
