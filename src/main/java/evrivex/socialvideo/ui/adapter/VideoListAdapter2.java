/*
 * Shows a list of local videos in a RecyclerView, with a case-insensitive name search and a menu
 * on each row to watch, convert, share or delete. The adapter keeps a full list and a visible
 * list; the Filter swaps the visible list, and binding, item count and deletion all index into it.
 * Tapping a row opens an options dialog whose listener acts on the chosen label. Delete goes
 * through a second confirmation before deleteItem removes the MediaStore row and drops the item
 * from both lists. The nested listeners are inner classes, so they reach the adapter's context and
 * deleteItem directly.
 */
package evrivex.socialvideo.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import app.constants.Constants;
import app.constants.MessageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.videoplayer.SocialVideoPlayerActivity;
import evrivex.socialvideo.ui.LocalVideoGalleryActivity;
import evrivex.socialvideo.ui.model.VideoItem;

/**
 * Implements Filterable so a caller can narrow the rows by a name query through getFilter.
 */
public class VideoListAdapter2 extends RecyclerView.Adapter<VideoListAdapter2.VideoViewHolder>
        implements Filterable {

    /**
     * items is the caller's own list, not a copy, so deletions change it too; visibleItems is what
     * the rows show. Both refer to the same list until a non-empty filter runs, and again after an
     * empty one.
     */
    private List<VideoItem> items, visibleItems;
    /**
     * Used for Glide, the dialogs, starting activities and the content resolver; the Video to
     * Audio option also casts it to LocalVideoGalleryActivity.
     */
    Context context;


    public VideoListAdapter2(Context context, List<VideoItem> videoItems) {
        this.context = context;
        this.items = videoItems;
        this.visibleItems = items;

    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; under the Android Filter contract performFiltering
        // runs off the main thread and publishResults runs on it, so only publishResults assigns
        // visibleItems.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String input = charSequence.toString();
                List<VideoItem> result;
                // An empty query returns the full list itself, so visibleItems and items become
                // the same list again.
                if (input.isEmpty()) {
                    result = items;
                } else {
                    List<VideoItem> list = new ArrayList<>();
                    for (VideoItem row : items) {
                        String name = row.getName();
                        // A row with no name can never match a non-empty query, and skipping it
                        // also keeps toLowerCase off a null.
                        if (name == null || name.isEmpty()) {
                            continue;
                        }
                        // Case-insensitive substring match: the query "cat" keeps a row named "My
                        // Cat.mp4" because "my cat.mp4" contains "cat".
                        if (row.getName().toLowerCase().contains(input.toLowerCase())) {
                            list.add(row);
                        }
                    }
                    result = list;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The unchecked cast holds because performFiltering only stores a List<VideoItem>
                // in values.
                visibleItems = (List<VideoItem>) filterResults.values;
                // A full refresh is used because the filtered list can differ at any position.
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_vid_list_row, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {

        // position counts within visibleItems, the filtered list, and bind stores it in the row's
        // click listener.
        holder.bind(visibleItems.get(position), position);

    }

    /**
     * pos is a position in visibleItems. The MediaStore video row whose DATA column equals the
     * item's path is deleted first, then the item is removed from the lists.
     */
    final void deleteItem(int pos)
    {
        String path = visibleItems.get(pos).getPath();
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{path});
        // The item leaves both the shown list and the full list that a search filters.
        items.remove(visibleItems.remove(pos));
        notifyItemRemoved(pos);
        // Rows from pos onward are rebound so each RowClickListener gets its shifted index;
        // deleting row 2 of 5, for example, moves the old row 3 to index 2.
        notifyItemRangeChanged(pos, visibleItems.size());
        notifyDataSetChanged();
    }



    /**
     * Holds one row's views; as an inner class it can use the adapter's context in bind.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView nameView;
        public TextView durationView;
        CardView cardView;

        public TextView sizeView;

        VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            thumbnail = itemView.findViewById(R.id.iv_row_image);
            nameView = itemView.findViewById(R.id.nameTextView);
            durationView = itemView.findViewById(R.id.tv_vid_duration);
            sizeView = itemView.findViewById(R.id.tv_vid_size);

            // The name text size is set to 12sp in code, whatever the layout specifies.
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            // Duration and size are hidden on every row, so the text bind writes into them is
            // never seen.
            durationView.setVisibility(View.GONE);
            sizeView.setVisibility(View.GONE);
        }

        /**
         * index is the position in visibleItems at bind time; each bind sets a new click listener
         * that captures it, replacing the old listener on a recycled row.
         */
        void bind(VideoItem item, int index) {


            RequestBuilder<Drawable> builder = Glide.with(context)
                    .load(item.getThumbnail());
            // skipMemoryCache(false) keeps Glide's memory cache in use for thumbnails.
            builder.apply(new RequestOptions().skipMemoryCache(false));
            builder.into(thumbnail);

            nameView.setText(item.getName());
            durationView.setText(item.getDuration());
            // The int size is shown with MB appended and no conversion, so 25 becomes "25MB".
            sizeView.setText(item.getSize() + "MB");
            cardView.setOnClickListener(new RowClickListener(this, item, index));

        }


        /**
         * Opens the options dialog for one row and keeps the item and its bind-time position, so
         * the nested listeners can act on them after the dialog closes.
         */
        class RowClickListener implements View.OnClickListener {
            final VideoItem item;
            final int position;
            final VideoViewHolder holder;

            RowClickListener(VideoViewHolder holder, VideoItem item, int index) {
                this.holder = holder;
                this.item = item;
                this.position = index;
            }

            @Override
            public void onClick(View view) {
                //play and other options here
                final String[] options = {"Watch", "Video to Audio", "Share", "Delete"};
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Choose");
                // The options array is passed along so the action listener can turn the tapped
                // index back into its label.
                builder.setItems(options, new ItemActionListener(this, options));
                builder.show();


            }

            /**
             * Acts on the chosen option by its label: Watch, Video to Audio and Delete are matched
             * with contains, and anything else, which in this menu is only Share, goes to the
             * share branch.
             */
            class ItemActionListener implements DialogInterface.OnClickListener {
                final RowClickListener rowListener;
                final String[] options;

                ItemActionListener(RowClickListener rowListener, String[] options) {
                    this.rowListener = rowListener;
                    this.options = options;
                }

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    Log.d("CCC", "onClick called");

                    if (options[which].contains("Watch")) {
                        try {
                            Intent intent = new Intent(context, SocialVideoPlayerActivity.class);
                            // The player is given the file path and display name under the keys
                            // vid_path and vid_name.
                            intent.putExtra("vid_path", rowListener.item.getPath());
                            intent.putExtra("vid_name", rowListener.item.getName());
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            MessageUtils.showMessage(context, "Something went wrong while playing video! Please try again ");
                            Log.e("Error", e.getMessage());
                        }


                    } else if (options[which].contains("Video to Audio")) {
                        // The call below requires the adapter's context to be a
                        // LocalVideoGalleryActivity; any other context throws ClassCastException.
                        Log.d("CCC", "in confition option Convert");
                        ((LocalVideoGalleryActivity) context).showFileNameDialog(rowListener.item.getPath());
                    } else if (options[which].contains("Delete")) {
                        // setCancelable(false) stops the back key and outside taps from closing
                        // the confirmation, so only DELETE or CANCEL closes it, and CANCEL just
                        // dismisses it.
                        new AlertDialog.Builder(context)
                                .setTitle("Delete")
                                .setMessage(Constants.deleteConfirmMessage)
                                .setCancelable(false)
                                .setPositiveButton("DELETE", new DeleteConfirmListener(this))
                                .setNegativeButton("CANCEL", null).show();


                    } else {
                        //otherwise share video

                        Intent share = new Intent(Intent.ACTION_SEND);
                        File file = new File(rowListener.item.getPath());
                        // When the file is no longer on disk the tap does nothing and no message
                        // is shown.
                        if (file.exists()) {
                            try {
                                // FileProvider gives a content URI instead of a raw path; the
                                // authority, the package name plus .fileprovider, must match a
                                // provider declared in the manifest, or getUriForFile throws
                                // IllegalArgumentException.
                                Uri uri = FileProvider.getUriForFile(
                                        context,
                                        context.getApplicationContext()
                                                .getPackageName() + ".fileprovider", file);
                                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                share.putExtra(Intent.EXTRA_STREAM, uri);
                                // The text extra is a message from resources followed by a store
                                // link built from this app's package name.
                                share.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_video_msg) +
                                        "\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName());
                                share.setType("video/*");
                                // The read grant lets the receiving app open the content URI.
                                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                context.startActivity(Intent.createChooser(share, "Share with"));
                            } catch (ActivityNotFoundException ex) {

                                MessageUtils.showMessage(context, "Something went wrong while sharing video! Please try again ");
                            }

                        }
                    }

                }

                /**
                 * Runs when DELETE is confirmed and reaches back through the action listener to
                 * the row listener for the stored position.
                 */
                class DeleteConfirmListener implements DialogInterface.OnClickListener {
                    final ItemActionListener actionListener;

                    DeleteConfirmListener(ItemActionListener actionListener) {
                        this.actionListener = actionListener;
                    }

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        RowClickListener rc = actionListener.rowListener;
                        // rc.position is the index captured at bind time and points into
                        // visibleItems.
                        deleteItem(rc.position);
                    }
                }
            }
        }
    }
}
