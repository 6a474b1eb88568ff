/*
 * Shows stickers in a RecyclerView. Each row loads a thumbnail with Glide from a base URL plus the
 * sticker's thumb path, then shows one of three states (ready, downloading, not downloaded) by
 * toggling the download icon, the progress ring and the cancel icon. A tap on a row goes to the
 * listener registered through setListener, except while the sticker is downloading, when the tap
 * cancels the download instead. The adapter keeps the caller's list and reads it on every count
 * and bind, so the caller must notify the adapter after changing that list.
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

import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import evrivex.particle.network.networkSticker.simple.SimpleStickerBeans;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.ui.view.DonutProgress;


public class SimpleStickerAdapter extends RecyclerView.Adapter<SimpleStickerAdapter.StickerViewHolder> {
    private Context context;
    private List<SimpleStickerBeans> stickers;
    private OnStickerClickListener listener;
    /**
     * Prefix joined to each sticker's thumb path in onBindViewHolder; it is set once in the
     * constructor.
     */
    String thumbBaseUrl;
    NetConstants netConstants;

    public SimpleStickerAdapter(Context context, List<SimpleStickerBeans> stickers) {
        this.context = context;
        this.stickers = stickers;
        this.netConstants = MyApplication.getNetConstants();
        // When NetConstants.enabled is true, getAdKey's value is used as is; otherwise a fixed
        // sticker path is appended to it.
        if (NetConstants.enabled) {
            this.thumbBaseUrl = this.netConstants.getAdKey();
        } else {
            this.thumbBaseUrl = this.netConstants.getAdKey() +"JingleBit/ronly/master/sticker/simple/";
        }
        UnityPlayerChild.dpToPx(2);
        UnityPlayerChild.dpToPx(26);
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list passed to the constructor, so a null list throws
        // here.
        return this.stickers.size();
    }

    /**
     * Receives the tapped sticker and the adapter position captured when that row was bound.
     */
    interface OnStickerClickListener {
        void onStickerClick(SimpleStickerBeans simpleStickerBeans, int i);
    }

    public void setListener(OnStickerClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the row's views once per inflated row, so binding does not search the view
     * hierarchy again.
     */
    class StickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView cancelView;
        private ImageView downloadView;
        private DonutProgress progressView;
        RelativeLayout mainLayout;
        private ImageView thumbView;

        StickerViewHolder(@NonNull View itemView) {
            super(itemView);
            this.mainLayout = (RelativeLayout) itemView.findViewById(R.id.rl_sims_itm_main);
            this.thumbView = (ImageView) itemView.findViewById(R.id.iv_sims_thumb);
            this.downloadView = (ImageView) itemView.findViewById(R.id.iv_row_download);
            this.progressView = (DonutProgress) itemView.findViewById(R.id.dp_sims_progress);
            this.cancelView = (ImageView) itemView.findViewById(R.id.iv_row_cancle);
        }
    }

    @Override
    @NonNull
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only to supply layout params.
        return new StickerViewHolder(LayoutInflater.from(this.context).inflate(R.layout.sims_item_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final StickerViewHolder holder, final int position) {
        final SimpleStickerBeans sticker = this.stickers.get(position);
        // The URL is plain concatenation: a base ending in "simple/" plus thumb "x.png" gives
        // "...simple/x.png".
        RequestBuilder<Drawable> requestBuilder = Glide.with(this.context).load(this.thumbBaseUrl + sticker.getSims_thumb());
        // Failed loads show the broken-image drawable, and dontAnimate stops a transition from
        // playing on rebound rows.
        requestBuilder.apply(new RequestOptions().error(R.drawable.ic_broken_image).placeholder(R.drawable.editor_item_bg).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate());
        requestBuilder.into(holder.thumbView);
        // A new listener is set on every bind and replaces the one from the item this holder
        // showed before; position is the value at bind time.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing, and that includes cancelling a download.
                if (SimpleStickerAdapter.this.listener != null) {
                    // Tapping a downloading sticker resets this row to the download state and
                    // calls AppState.cancelDownload instead of notifying the listener.
                    if (sticker.isDownloading()) {
                        holder.downloadView.setVisibility(View.VISIBLE);
                        holder.progressView.setVisibility(View.GONE);
                        holder.cancelView.setVisibility(View.GONE);
                        AppState.cancelDownload();
                        return;
                    }
                    SimpleStickerAdapter.this.listener.onStickerClick(sticker, position);
                }
            }
        });
        // Ready is checked before downloading. Every branch sets all three views because a
        // recycled holder keeps the visibility left by its earlier item.
        if (sticker.isReadyToUse()) {
            holder.downloadView.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.GONE);
            holder.cancelView.setVisibility(View.GONE);
        } else if (sticker.isDownloading()) {
            holder.downloadView.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.VISIBLE);
            holder.cancelView.setVisibility(View.VISIBLE);
        } else {
            holder.downloadView.setVisibility(View.VISIBLE);
            holder.progressView.setVisibility(View.GONE);
            holder.cancelView.setVisibility(View.GONE);
        }
    }

}
