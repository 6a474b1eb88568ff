/*
 * Shows a list of downloadable video themes in a RecyclerView, each row with a thumbnail, a name
 * and a status area that holds a download icon, a progress ring with a cancel button, or a like
 * heart. setThemes copies the full list and makes that copy the visible list. The Filter narrows
 * the visible list by name, and every count, bind and click works on that visible list. Row taps
 * and like toggles go to the ThemeClickListener with the visible position, cancel goes to
 * AppState, and thumbnails load through Glide from a base address built from NetConstants.
 */
package evrivex.particle.videostatus.onlineTheme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import evrivex.particle.network.videoTheme.ThemeDataModel;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.ui.view.DonutProgress;
import touch.effect.press.PressEffect;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    Context context;
    ThemeClickListener listener;
    String baseUrl;
    Drawable heartDrawable;
    Drawable heartFilledDrawable;

    /**
     * Full copy of the themes passed to setThemes; the filter always searches this list.
     */
    private ArrayList<ThemeDataModel> themes;
    /**
     * The list rows are drawn from; it is the same object as themes until a non-empty query
     * replaces it with a new list.
     */
    private List<ThemeDataModel> filteredThemes;

    NetConstants constants;


    public ThemeAdapter(Context ctx, ThemeClickListener listener) {
        super();

        this.context = ctx;
        this.listener = listener;

        constants = MyApplication.getNetConstants();
        // With NetConstants.enabled off, a fixed folder path is appended to the key; otherwise the
        // key alone is the prefix that each small_thumb name is appended to.
        if (!NetConstants.enabled)
            baseUrl = constants.getAdKey() + "JingleBit/ronly/master/VidTheme/";
        else
            baseUrl = constants.getAdKey();


        UnityPlayerChild.dpToPx(2);
        UnityPlayerChild.dpToPx(26);


        heartDrawable = context.getResources().getDrawable(R.drawable.ic_action_heart);
        heartFilledDrawable = context.getResources().getDrawable(R.drawable.ic_action_heart_fill);
    }


    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<ThemeDataModel> result = themes;

                // An empty query gives back the full list itself, not a copy, so later setThemeAt
                // changes show up in the rows again.
                if (charString.isEmpty()) {

                    result = themes;
                } else {
                    List<ThemeDataModel> filteredList = new ArrayList<>();
                    // Both sides are lowercased, so "rose" matches a theme named "Red Rose"; each
                    // theme whose name contains the query is kept, in its original order.
                    for (ThemeDataModel row : themes) {

                        // match on the theme name, ignoring case
                        if (row.getTheme_name().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }


                        result = filteredList;
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread after performFiltering; the list is swapped before
                // notifyDataSetChanged so the count and the binds read the same list.
                filteredThemes = (List<ThemeDataModel>) filterResults.values;

                notifyDataSetChanged();
            }
        };
    }


    /**
     * Counts the visible list, so setThemes must be called before the adapter is attached.
     */
    @Override
    public int getItemCount() {
        LogUtil.logDebug("SISI", "getItemCount() = " + filteredThemes.size());
        return filteredThemes.size();
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        populateHolder((ThemeViewHolder) holder, position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vid_theme_list_row, parent, false);
        ThemeViewHolder vh = new ThemeViewHolder(view);

        return vh;
    }


    public ArrayList<ThemeDataModel> getFilteredThemes() {
        return (ArrayList<ThemeDataModel>) filteredThemes;
    }

    public void setThemes(ArrayList<ThemeDataModel> themes) {
        this.themes = new ArrayList<>();
        this.themes.addAll(themes);

        // The visible list starts as the fresh copy, so any earlier filter result is dropped.
        filteredThemes = this.themes;
    }

    public ArrayList<ThemeDataModel> getThemes() {
        return themes;
    }


    /**
     * Replaces an entry by its index in the full list; rows change only while the visible list is
     * that same list, and notifying the adapter is left to the caller.
     */
    public void setThemeAt(int position, ThemeDataModel theme) {
        themes.set(position, theme);
    }


    private void populateHolder(final ThemeViewHolder holder, final int position) {
        LogUtil.logDebug("SISI", "populateSimpleHolder(" + position + ") called");

        final ThemeDataModel model = filteredThemes.get(position);

        holder.nameText.setText(model.getTheme_name());

        // override(180, 320) asks Glide for a 180 by 320 pixel image, and ic_broken_image is shown
        // if the load fails.
        RequestBuilder<Drawable> rb = Glide.with(context).load(baseUrl + model.getSmall_thumb());
        rb.apply(new RequestOptions().error(R.drawable.ic_broken_image).override(180, 320));
        rb.into(holder.rowImage);

        PressEffect lp = null;
        lp.attachTo(holder.cardView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.logDebug("PPP", "pos = " + position);

                // position is an index into the visible list, so a listener holding the full list
                // reads it against getFilteredThemes while a filter is active.
                listener.onItemClick(position);
            }
        });

        holder.cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.logDebug("PPP", "pos = " + position);

                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
                holder.cancelIcon.setVisibility(View.GONE);

                // Only this row's views are reset here; the download itself is stopped through
                // AppState, which is given no position.
                AppState.cancelDownload();
            }
        });

        holder.likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.logDebug("PPP", "pos = " + position);

                holder.downloadIcon.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.GONE);
                holder.cancelIcon.setVisibility(View.GONE);

                // The heart drawn is the opposite of the old state, so it matches the value
                // written back below without waiting for a rebind.
                boolean oldLiked = model.isLiked();
                if (oldLiked)
                    Glide.with(context).load(heartDrawable).into(holder.likeIcon);
                else
                    Glide.with(context).load(heartFilledDrawable).into(holder.likeIcon);

                filteredThemes.get(position).setLiked(!oldLiked);
                listener.onLikeChanged(position, !oldLiked);
            }
        });


        // Every branch sets each status view, because a recycled holder keeps the visibility of
        // the row it showed before. Ready themes show only the heart.
        if (model.isReadyToUse()) {
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.GONE);
            holder.cancelIcon.setVisibility(View.GONE);
            holder.likeIcon.setVisibility(View.VISIBLE);

            if (model.isLiked())
                Glide.with(context).load(heartFilledDrawable).into(holder.likeIcon);
            else
                Glide.with(context).load(heartDrawable).into(holder.likeIcon);
        } else {
            holder.likeIcon.setVisibility(View.GONE);

            // A theme still downloading shows the progress ring and cancel button; any other theme
            // that is not ready shows the download icon.
            if (model.isDownloading()) {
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


    /**
     * Looks up the row views once per inflated row, so each later bind reuses them.
     */
    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mainLayout;
        public CardView cardView;
        public ImageView rowImage;
        public TextView nameText;
        public DonutProgress progressView;
        public ImageView downloadIcon;
        public ImageView likeIcon;
        public ImageView cancelIcon;


        public ThemeViewHolder(View itemView) {
            super(itemView);

            mainLayout = itemView.findViewById(R.id.rl_theme_item_main);
            cardView = itemView.findViewById(R.id.card_view);
            rowImage = itemView.findViewById(R.id.iv_row_image);
            nameText = itemView.findViewById(R.id.nameTextView);
            downloadIcon = itemView.findViewById(R.id.iv_row_download);
            progressView = itemView.findViewById(R.id.dp_theme_progress);
            cancelIcon = itemView.findViewById(R.id.iv_row_cancle);
            likeIcon = itemView.findViewById(R.id.iv_row_like_state);
        }
    }


    /**
     * Implemented by the host screen; both callbacks take positions in the visible list.
     */
    public interface ThemeClickListener {
        void onItemClick(int position);

        void onLikeChanged(int position, boolean liked);
    }
}
