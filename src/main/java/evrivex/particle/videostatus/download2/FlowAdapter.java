/*
 * Shows a list of FlowBeans as rows, each with a thumbnail fetched from baseUrl plus the item's
 * thumb name and a set of download-state indicators. Binding first asks Glide for an animated GIF.
 * If that request fails, a posted task reloads the same URL as an ordinary image, provided the
 * holder still shows the same row. A row click cancels an in-progress download through AppState,
 * or otherwise reports the item to the listener given by setListener. The icons shown depend on
 * whether the item is ready to use, downloading, or neither.
 */
package evrivex.particle.videostatus.download2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.List;

import evrivex.particle.network.partFlow.FlowBeans;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.ui.view.DonutProgress;

public class FlowAdapter
        extends RecyclerView.Adapter<FlowAdapter.ItemViewHolder> {
    private Context context;
    /**
     * The caller's list is kept as the same object, so any later change to it needs a matching
     * notify call before the counts and bindings agree.
     */
    private List<FlowBeans> items;
    String baseUrl;
    NetConstants netConstants;

    public FlowAdapter(Context context, List<FlowBeans> items) {
        this.context = context;
        this.items = items;

        netConstants = MyApplication.getNetConstants();
        // When the flag is off, a fixed path is appended to getAdKey(); when it is on, getAdKey()
        // is used unchanged. Thumb names are appended to this string in onBindViewHolder.
        if (!NetConstants.enabled) {
            baseUrl = netConstants.getAdKey() + "JingleBit/ronly/master/particleflow/";
        } else
            baseUrl = netConstants.getAdKey();

        int fromEdge = UnityPlayerChild.dpToPx(2);
        int itemPadding = UnityPlayerChild.dpToPx(26);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public FlowAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).
                inflate(R.layout.flow_item_row, parent, false);
        return new FlowAdapter.ItemViewHolder(view);
    }

    /**
     * Called only for rows that are not currently downloading.
     */
    interface OnItemClickListener {
        void onItemClick(FlowBeans item, int position);
    }

    /**
     * Stays null until setListener runs, and while it is null every click is ignored, including
     * the cancel of a running download.
     */
    private FlowAdapter.OnItemClickListener listener;

    public void setListener(FlowAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder
            (@NonNull final FlowAdapter.ItemViewHolder holder,
             final int position) {

        final FlowBeans flow = items.get(position);
        // asGif makes Glide fail on data it cannot decode as a GIF, and that failure is what sends
        // the row into the plain-image path below.
        RequestBuilder requestBuilder = Glide.with(context).asGif();
        String url = baseUrl + flow.getFlow_thumb();
        requestBuilder.load(url);
        requestBuilder.apply
                (new RequestOptions()
                        .error(R.drawable.ic_broken_image)
                        .placeholder(R.drawable.editor_item_bg)
                        .diskCacheStrategy(DiskCacheStrategy.DATA));
        requestBuilder.listener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                // fall back to a plain image load when this request fails
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Recycling can rebind this holder before the task runs. For example, if
                        // it was bound at position 3 but now shows 7, the stale load is dropped so
                        // it doesn't overwrite row 7's image.
                        if (holder.getAdapterPosition() != position) {
                            return;
                        }
                        String url = baseUrl + flow.getFlow_thumb();
                        loadImage(url,holder.thumbImage);
                    }
                });
                // Returning false lets Glide still put the error drawable in the view until the
                // fallback replaces it.
                return false;
            }
            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                // False leaves Glide to set the GIF into the ImageView itself.
                return false;
            }
        });
        requestBuilder.into(holder.thumbImage);

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // While downloading, a click works as cancel. The icons switch back to the
                    // download state at once, but the flow's own downloading flag is not changed
                    // here.
                    if (flow.isDownloading()) {
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        holder.progressView.setVisibility(View.GONE);
                        holder.cancelIcon.setVisibility(View.GONE);
                        AppState.downloadCancel();
                    }else {
                        // The position is the one captured at bind time, so it can be stale if the
                        // list changed without a rebind.
                        listener.onItemClick(flow, position);
                    }
                }
            }
        });

        // The ready check comes first, so an item flagged both ready and downloading shows no
        // indicators.
        if(flow.isReadyToUse()){
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.GONE);
            holder.cancelIcon.setVisibility(View.GONE);
        }else if(flow.isDownloading()){
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.VISIBLE);
            holder.cancelIcon.setVisibility(View.VISIBLE);
        }else {
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.progressView.setVisibility(View.GONE);
            holder.cancelIcon.setVisibility(View.GONE);
        }
    }

    /**
     * This retry has no asGif, so any image format Glide can decode is accepted. It sets no
     * placeholder, so the earlier error drawable stays until this load completes.
     */
    private void loadImage(String imgUrl, ImageView view) {
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(imgUrl);
        requestBuilder.apply
                (new RequestOptions()
                        .error(R.drawable.ic_broken_image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate());
        requestBuilder.into(view);
    }

    /**
     * Looks up the row's views once per inflated row so rebinding can reuse them.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mainLayout;
        private ImageView thumbImage;
        private ImageView downloadIcon, cancelIcon;
        private DonutProgress progressView;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.rl_flow_itm_main);
            thumbImage = itemView.findViewById(R.id.iv_flow_thumb);
            downloadIcon = itemView.findViewById(R.id.iv_row_download);
            progressView = itemView.findViewById(R.id.dp_flow_progress);
            cancelIcon = itemView.findViewById(R.id.iv_row_cancle);
        }
    }

}
