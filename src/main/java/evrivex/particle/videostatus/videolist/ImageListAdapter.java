/*
 * Shows a list of video items as rows, each with a Glide-loaded thumbnail from the item's path,
 * its name, and share and delete icons. onCreateViewHolder inflates the single row layout, and
 * onBindViewHolder passes the holder to bindHolder, which fills the row and wires its click
 * targets. Clicks are not handled here: each target passes the bound position to the
 * ItemActionListener given at construction. The item list is held by reference, so the adapter
 * reflects whatever that list holds when RecyclerView next asks for the count or a row.
 */
package evrivex.particle.videostatus.videolist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;

public class ImageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Positions passed to the listener index into this same list.
     */
    private ArrayList<VideoListActivity.VideoItem> items;
    Context context;
    ItemActionListener listener;

    /**
     * The listener is required because all three click targets call it without a null check.
     */
    public ImageListAdapter(ArrayList<VideoListActivity.VideoItem> items, Context context,
                            @NonNull ItemActionListener listener) {

        this.items = items;
        this.context = context;
        this.listener = listener;

        UnityPlayerChild.dpToPx(2);
        UnityPlayerChild.dpToPx(26);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_list_row, parent, false);
        holder = new ImageViewHolder(itemView);
        return holder;

    }

    /**
     * Runs on every bind, including when RecyclerView reuses a holder for a different row, so the
     * text, the image and all three click listeners are replaced each time and never carry over
     * from the previous item.
     */
    private void bindHolder(@NonNull ImageViewHolder imageViewHolder, int position) {

        LogUtil.logDebug("SISI", "populateSimpleHolder(" + position + ") called");

        loadImage(imageViewHolder, position, items.get(position).getPath());

        imageViewHolder.nameText.setText(items.get(position).getName());

        // Each listener captures the position passed to this bind; for example, a row bound at
        // position 3 reports 3 until it is bound again.
        imageViewHolder.cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                LogUtil.logDebug("PPP", "pos = " + position);
                listener.onItemClick(position);
            }
        });

        imageViewHolder.shareIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                LogUtil.logDebug("PPP", "pos = " + position);
                listener.onShareClick(position);
            }
        });

        imageViewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                LogUtil.logDebug("PPP", "pos = " + position);
                listener.onDeleteClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {

        LogUtil.logDebug("SISI", "getItemCount() = " + items.size());
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        // The cast holds because onCreateViewHolder creates only ImageViewHolder instances.
        bindHolder((ImageViewHolder) viewHolder, position);
    }

    /**
     * The request targets the holder's thumbnail view, and Glide replaces any earlier request on
     * that view, so a recycled row does not end up with a previous item's image. A failed load
     * shows the broken-image drawable, and DiskCacheStrategy.ALL keeps both the source and the
     * resized data on disk.
     */
    private void loadImage(@NonNull ImageViewHolder imageViewHolder, int position, String path) {

        final RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                .load(path);

        final RequestOptions options = new RequestOptions()
                .error(R.drawable.ic_broken_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate();

        // The options must be applied before into(), which starts the request.
        requestBuilder.apply(options);
        requestBuilder.into(imageViewHolder.thumbnail);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public TextView nameText;
        public ImageView shareIcon, deleteIcon, downloadIcon, thumbnail;

        /**
         * Views are looked up once per holder here, so binding a recycled row does not repeat
         * findViewById.
         */
        public ImageViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.iv_row_image);
            nameText = (TextView) view.findViewById(R.id.nameTextView);
            downloadIcon = (ImageView) view.findViewById(R.id.iv_row_download);
            shareIcon = (ImageView) view.findViewById(R.id.iv_share_video);
            deleteIcon = (ImageView) view.findViewById(R.id.iv_delete_video);
            cardView = (CardView) view.findViewById(R.id.card_view);
        }

    }

    /**
     * Receives the adapter position of the row whose card, share icon or delete icon was tapped.
     */
    public interface ItemActionListener {

        public void onItemClick(int pos);
        public void onShareClick(int pos);
        public void onDeleteClick(int pos);
    }
}
