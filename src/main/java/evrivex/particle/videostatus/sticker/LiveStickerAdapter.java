/*
 * Shows a list of LiveStickerBeans as rows. Each row loads its thumbnail with Glide from a fixed
 * base URL plus the bean's thumb name. Each row also shows one of three icon states, chosen from
 * the bean's ready and downloading flags. Tapping a row either cancels the active download through
 * AppState or passes the bean and its position to the registered OnStickerClickListener. The base
 * URL is fixed once in the constructor, and taps do nothing until a listener has been set.
 */
package evrivex.particle.videostatus.sticker;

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

import evrivex.particle.network.networkSticker.live.LiveStickerBeans;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.ui.view.DonutProgress;

public class LiveStickerAdapter extends RecyclerView.Adapter<LiveStickerAdapter.LiveStickerViewHolder> {
    private Context context;
    private List<LiveStickerBeans> stickers;
    NetConstants netConstants;
    String baseUrl;

    /**
     * Keeps the caller's list rather than a copy, so bean flags changed elsewhere show on the next
     * bind. When NetConstants.enabled is false, a fixed path segment is appended to getAdKey();
     * otherwise getAdKey() alone is the prefix.
     */
    public LiveStickerAdapter(Context context, List<LiveStickerBeans> stickers) {
        this.context = context;
        this.stickers = stickers;
        netConstants=MyApplication.getNetConstants();
        if(!NetConstants.enabled)
            baseUrl=netConstants.getAdKey()+"example-owner/ronly/master/sticker/live/";
        else
            baseUrl=netConstants.getAdKey();

        UnityPlayerChild.dpToPx(2);
        UnityPlayerChild.dpToPx(26);

    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must be non-null, or this throws.
        return stickers.size();
    }
    private OnStickerClickListener clickListener;

    /**
     * Called for a tap on a row whose bean is not downloading.
     */
    interface OnStickerClickListener{
        void onStickerSelected(LiveStickerBeans s,int position);
    }
    public void setClickListener(OnStickerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public LiveStickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(context).inflate(R.layout.lives_item_row,parent,false);
        LiveStickerViewHolder vh=new LiveStickerViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull LiveStickerViewHolder holder, int position) {
        LiveStickerBeans s=stickers.get(position);
        // The thumbnail URL is baseUrl followed by the bean's thumb name, for example
        // "<base>/live/" + "a.png".
        RequestBuilder<Drawable> r=Glide.with(context).load(baseUrl+ s.getLives_thumb());
        // Shows the placeholder while loading and the broken-image drawable on failure.
        // DiskCacheStrategy.ALL caches both the source and the resized result, and dontAnimate
        // skips the fade when a recycled row is rebound.
        r.apply(new RequestOptions().error(R.drawable.ic_broken_image)
                .placeholder(R.drawable.editor_item_bg)
                .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate());
        r.into(holder.thumbView);
        //Setup Click listener
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, a tap does nothing at all, not even a cancel.
                if(clickListener!=null){
                    // The row is switched straight back to the download icon here, without waiting
                    // for a rebind.
                    if (s.isDownloading()) {
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        holder.progressView.setVisibility(View.GONE);
                        holder.cancelIcon.setVisibility(View.GONE);
                        AppState.cancelDownload();
                    } else
                        clickListener.onStickerSelected(s,position);
                }
            }
        });
        //Reset Button State
        if(s.isReadyToUse()){
            // Every bind resets all three views because rows are recycled. Readiness is checked
            // first, so a ready bean hides the progress view even if its downloading flag is also
            // set.
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.GONE);
            holder.cancelIcon.setVisibility(View.GONE);
        }
        else if(s.isDownloading()){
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
     * Looks up the row's child views once, when the holder is created.
     */
    class LiveStickerViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout itemLayout;
        private ImageView thumbView;
        private ImageView downloadIcon;
        private DonutProgress progressView;
        private ImageView cancelIcon;
        LiveStickerViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout=itemView.findViewById(R.id.rl_lives_itm_main);
            thumbView=itemView.findViewById(R.id.iv_lives_thumb);
            downloadIcon=itemView.findViewById(R.id.iv_row_download);
            progressView=itemView.findViewById(R.id.dp_lives_progress);
            cancelIcon=itemView.findViewById(R.id.iv_row_cancle);
        }
    }
}
