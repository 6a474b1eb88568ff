/*
 * Shows overlay thumbnails in a list and turns each tap into either a selection callback or a
 * cancel of the running download. Each thumbnail URL is a base, chosen once in the constructor
 * from NetConstants.enabled, plus the item's thumb name, loaded through Glide. Each bound row sets
 * its download icon, progress ring and cancel icon from the bean's availOffline and downloading
 * flags, so the list owner changes those flags and rebinds to update a row. Taps do nothing until
 * setItemClickListener has been called.
 */
package evrivex.particle.videostatus.overlay;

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

import evrivex.particle.network.partoverlay.OverlayBeans;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.ui.view.DonutProgress;

public class OverlayAdapter extends RecyclerView.Adapter<OverlayAdapter.OverlayViewHolder>{

    /**
     * Held by reference, not copied: the owner's changes to these beans and their flags are what
     * each bind reads.
     */
    private List<OverlayBeans> overlays;
    private Context context;
    private OnItemClickListener itemClickListener;


    String thumbBaseUrl;


    public OverlayAdapter(Context context,List<OverlayBeans> overlays){
        this.context = context;
        this.overlays = overlays;


        NetConstants netConstants = MyApplication.getNetConstants();
        // With enabled false, thumbnails sit under a fixed path after getAdKey(); otherwise
        // getAdKey() alone is the base. The item's thumb name is appended in onBindViewHolder.
        if(!NetConstants.enabled){
            thumbBaseUrl = netConstants.getAdKey()+ "ExampleStudio/ronly/master/overpanel/";
        }
        else {
            thumbBaseUrl = netConstants.getAdKey();
        }
        UnityPlayerChild.dpToPx(2);
        UnityPlayerChild.dpToPx(26);
    }


    @Override
    public int getItemCount() {
        return overlays.size();
    }

    /**
     * Implemented by the list owner and called with the tapped bean and its adapter position, only
     * when that bean is not downloading.
     */
    interface OnItemClickListener
    {
        void onItemClick(OverlayBeans selectedOverlay, int position);
    }

    public void setItemClickListener(OnItemClickListener listener){
        itemClickListener = listener;
    }


    @NonNull
    @Override
    public OverlayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.overlay_item_row,parent,false);
        return new OverlayViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final OverlayViewHolder holder, final int position) {

        final OverlayBeans overlay = overlays.get(position);

        RequestBuilder<Drawable> thumbRequest = Glide.with(context).load(thumbBaseUrl+overlay.getOver_thumb());
        // DiskCacheStrategy.ALL lets a rebound row load from disk cache. The placeholder shows
        // while loading and the broken-image icon on failure. dontAnimate stops a recycled row
        // from fading in.
        thumbRequest.apply(new RequestOptions().error(R.drawable.ic_broken_image).placeholder(R.drawable.editor_item_bg).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate());
        thumbRequest.into(holder.thumbView);

        // A tap on a downloading row cancels the active download and resets this row to the
        // download icon at once; any other tap goes to the listener. With no listener set, every
        // tap is ignored, the cancel included.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null){
                    if(overlay.isDownloading()) {
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        holder.progressView.setVisibility(View.GONE);
                        holder.cancelIcon.setVisibility(View.GONE);
                        AppState.cancelActiveDownload();
                    }
                    else {
                        itemClickListener.onItemClick(overlay,position);
                    }
                }
            }
        });

        // Offline hides all three icons; downloading shows the ring and cancel icon; otherwise
        // only the download icon shows. Each branch sets all three because a recycled holder keeps
        // the previous row's visibility.
        if(overlay.isAvailOffline()){
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.GONE);
            holder.cancelIcon.setVisibility(View.GONE);
        }
        else {
            if(overlay.isDownloading()){
                holder.downloadIcon.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.cancelIcon.setVisibility(View.VISIBLE);
            }
            else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
                holder.cancelIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the row's views once, so binding only sets visibility, the image and the click
     * listener.
     */
    class OverlayViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbView,downloadIcon;
        private DonutProgress progressView;
        private ImageView cancelIcon;
        RelativeLayout mainLayout;

        OverlayViewHolder(@NonNull View itemView) {
            super(itemView);

            mainLayout = (RelativeLayout) itemView.findViewById(R.id.rl_overlay_itm_main);
            thumbView = (ImageView) itemView.findViewById(R.id.iv_overlay_thumb);
            downloadIcon = (ImageView) itemView.findViewById(R.id.iv_row_download);
            progressView = (DonutProgress) itemView.findViewById(R.id.dp_overlay_progress);
            cancelIcon = (ImageView) itemView.findViewById(R.id.iv_row_cancle);
        }
    }

}
