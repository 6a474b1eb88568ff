/*
 * Shows a grid of background-wall thumbnails and lets the user download items or select ready
 * ones. Each row is bound from a BgDataModel. The row's download state picks which overlay icons
 * are shown. Taps either toggle selection, where only one category may be mixed at a time, or go
 * to the caller's OnItemClickListener. The image URL is built from a base URL chosen once in the
 * constructor from NetConstants.enabled. The thumbnail path is then appended whole or reduced to
 * its file name.
 */
package evrivex.particle.videostatus.admin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import evrivex.particle.network.bgWall.BgDataModel;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.ui.view.DonutProgress;

public class BgWallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held as Object but every position is cast to BgDataModel, so any other element type throws
     * ClassCastException during bind or click.
     */
    private ArrayList<Object> items;
    Context context;
    OnItemClickListener listener;
    /**
     * Prefix for every thumbnail URL, fixed at construction. Changing NetConstants.enabled later
     * does not rebuild it.
     */
    String baseUrl;
    float strokeWidth, centerRadius;
    NetConstants constants;

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    /**
     * The list is kept by reference, so the caller's later changes to it show up after a notify
     * call.
     */
    public BgWallAdapter(ArrayList<Object> items, Context context, OnItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        constants = MyApplication.getNetConstants();

        // The two branches pair with the two URL forms in populateHolder. When disabled, only the
        // thumb's file name is appended under this longer prefix. When enabled, the full thumb
        // path is appended.
        if(!NetConstants.enabled) {
            baseUrl = constants.getAdKey() + "JingleBit/ronly/master/wall_main/";
        } else {
            baseUrl = constants.getAdKey();
        }
        // Converted to pixels once here, so every row's loading spinner shares the same 2dp stroke
        // and 26dp radius.
        strokeWidth = UnityPlayerChild.dpToPx(2);
        centerRadius = UnityPlayerChild.dpToPx(26);
    }

    /**
     * Always 0, so onBindViewHolder always takes the populateHolder branch and onCreateViewHolder
     * always builds a WallViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        LogUtil.logDebug("SISI", "getItemCount() = " + items.size());
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            default:
            case 0:
                populateHolder((WallViewHolder) holder, position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        WallViewHolder viewHolder;
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bg_wall_list_row, parent, false);
        viewHolder = new WallViewHolder(itemLayoutView);
        return viewHolder;
    }

    /**
     * Rebinds a recycled row completely. It sets the image request, both click handlers and every
     * overlay's visibility, so no state from the row's previous item survives.
     */
    private void populateHolder(final WallViewHolder holder, final int position) {
        LogUtil.logDebug("SISI", "populateSimpleHolder(" + position + ") called");
        String imageUrl = "";

        if(!NetConstants.enabled) {
            // Only the part of bg_thumb after its last '/' is appended:
            // "walls/blue/x.jpg" gives "x.jpg". A thumb with no '/' is appended whole.
            imageUrl = baseUrl + ((BgDataModel) items.get(position)).getBg_thumb().
                    substring(((BgDataModel) items.get(position)).getBg_thumb().lastIndexOf("/") + 1);
        } else {
            // Enabled mode keeps the whole thumb path, e.g. "walls/blue/x.jpg" is appended
            // unchanged.
            imageUrl = baseUrl + ((BgDataModel) items.get(position)).getBg_thumb();
        }

        // A fresh spinner per bind serves as the Glide placeholder until the thumbnail arrives. On
        // failure the broken-image drawable replaces it.
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(this.context);
        circularProgressDrawable.setStrokeWidth(strokeWidth);
        circularProgressDrawable.setCenterRadius(centerRadius);
        circularProgressDrawable.setColorSchemeColors(ContextCompat.getColor(this.context, R.color.colorAccent), ContextCompat.getColor(this.context, R.color.colorAccent));
        circularProgressDrawable.start();
        RequestBuilder<Drawable> thumbnailRequest = Glide.with(context).load(imageUrl);

        RequestOptions requestOptions = new RequestOptions()
                .error(R.drawable.ic_broken_image)
                .placeholder(circularProgressDrawable)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate();

        thumbnailRequest.apply(requestOptions);
        thumbnailRequest.into(holder.image);
        // Cancel puts this row straight back into the download-icon state and cancels the shared
        // download in AppState. The model's downloading flag is not touched here.
        holder.cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.logDebug("PPP", "pos = " + position);
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
                holder.cancelIcon.setVisibility(View.GONE);
                AppState.cancelDownload();
            }
        });

        // The listener receives the position in every case except a category mismatch, which
        // returns early after the toast.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.logDebug("PPP", "pos = " + position);
                if (((BgDataModel) items.get(position)).isReadyToUse()) {
                    LogUtil.logDebug("PPP", "Yes ReadyTo Use");
                    // A selectedCategoryId of "-1" means no category is locked yet, so any ready
                    // item may toggle. Otherwise the item's cid must equal it. For example, with
                    // "3" locked, an item with cid "5" is refused.
                    if (AdminImgGalleryActivity.selectedCategoryId.equals("-1") ||
                            AdminImgGalleryActivity.selectedCategoryId.equals(((BgDataModel) items.get(position)).getCid())) {
                        ((BgDataModel) items.get(position)).setSelected(!((BgDataModel) items.get(position)).isSelected());

                        holder.selectedIcon.setVisibility(((BgDataModel) items.get(position)).isSelected() ? View.VISIBLE : View.GONE);
                        LogUtil.logDebug("PPP", "Is Selected " + ((BgDataModel) items.get(position)).isSelected());
                    } else {
                        Toast.makeText(context, "All Img Must from same category", Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    LogUtil.logDebug("PPP", "Noo ReadyTo Use");
                }
                listener.onItemClick(position);
            }
        });

        // Show the icons that match the item's download state

        if(((BgDataModel) items.get(position)).isReadyToUse()) {
            // Ready item: only the selection tick can show, mirroring the model's selected flag.
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.cancelIcon.setVisibility(View.GONE);
            holder.selectedIcon.setVisibility(!((BgDataModel) items.get(position)).isSelected() ? View.GONE : View.VISIBLE);
        } else if(((BgDataModel) items.get(position)).isDownloading()) {
            // Downloading item: progress ring and cancel button show, and the rest are hidden.
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progress.setVisibility(View.VISIBLE);
            holder.cancelIcon.setVisibility(View.VISIBLE);
            holder.selectedIcon.setVisibility(View.GONE);
        } else {
            // Neither ready nor downloading: only the download icon shows.
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.GONE);
            holder.cancelIcon.setVisibility(View.GONE);
            holder.selectedIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the row's child views once per inflated layout so binding does no lookups.
     */
    public class WallViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout mainLayout;
        public ImageView image, downloadIcon, cancelIcon, selectedIcon;
        public DonutProgress progress;

        public WallViewHolder(View view) {
            super(view);
            mainLayout = (RelativeLayout) view.findViewById(R.id.rl_wall_item_main);
            image = (ImageView) view.findViewById(R.id.iv_row_image);
            downloadIcon = (ImageView) view.findViewById(R.id.iv_row_download);
            progress = (DonutProgress) view.findViewById(R.id.dp_bgwall_progress);
            cancelIcon = (ImageView) view.findViewById(R.id.iv_row_cancle);
            selectedIcon = (ImageView) view.findViewById(R.id.iv_selected_wall);
        }
    }
}
