/*
 * Shows theme rows, each with a name, a thumbnail loaded through Glide from baseUrl plus the
 * item's small_thumb, and one icon state: a like heart when the theme is ready to use, otherwise a
 * progress ring with a cancel button while downloading, or else a download icon. The mode picks
 * which listener callbacks fire: 1 routes taps and like changes to the online methods, 2 to the
 * offline ones, and any other value fires none. setThemes must run before the adapter is used;
 * ThemeListView fills the list, updates items through replaceTheme and then attaches the adapter.
 */
package evrivex.particle.videostatus.mainmenuscreen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import evrivex.particle.network.videoTheme.ThemeDataModel;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.ui.view.DonutProgress;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 1 selects the online callbacks, 2 the offline ones; other values make taps and like toggles
     * call no listener method.
     */
    short mode;
    Context context;
    NetConstants constants;
    private ArrayList<ThemeDataModel> themes;
    ThemeActionListener listener;

    /**
     * Both hearts are loaded once in the constructor and reused for every row and every toggle.
     */
    Drawable heartOutline;
    Drawable heartFilled;
    /**
     * Prefix joined with each item's small_thumb path. When NetConstants.enabled is false it is
     * constants.getAdKey() followed by the fixed "JingleBit/ronly/master/VidTheme/" path;
     * otherwise it is getAdKey() alone.
     */
    String baseUrl;

    public interface ThemeActionListener {
        void onOnlineThemeClick(int i);
        void onOfflineThemeClick(int i);
        void onOnlineLikeChanged(int i, boolean isLiked);
        void onOfflineLikeChanged(int i, boolean isLiked);

    }

    public ThemeAdapter(short mode,final Context context, final ThemeActionListener listener) {
        this.mode=mode;
        this.context = context;
        this.listener = listener;
        constants = MyApplication.getNetConstants();

        if (!NetConstants.enabled)
            baseUrl = constants.getAdKey() + "JingleBit/ronly/master/VidTheme/";
        else  baseUrl = constants.getAdKey();


        UnityPlayerChild.dpToPx(2);
        UnityPlayerChild.dpToPx(26);

        heartOutline=context.getResources().getDrawable(R.drawable.ic_action_heart);
        heartFilled=context.getResources().getDrawable(R.drawable.ic_action_heart_fill);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rowView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mini_vid_theme_list_row, parent, false);

        
        return new ThemeAdapter.ThemeHolder(rowView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTheme((ThemeHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        LogUtil.logDebug("SISI", "getItemCount() = " + this.themes.size());
        // Throws if setThemes was never called.
        return themes.size();
    }

    public void setThemes(ArrayList<ThemeDataModel> items) {
        // Copies into a fresh list; nothing is notified, so the owner must attach or refresh the
        // RecyclerView itself.
        themes = new ArrayList<>();
        themes.addAll(items);
    }

    /**
     * Returns the adapter's own list, not a copy, so callers that change it change what the
     * adapter shows.
     */
    public ArrayList<ThemeDataModel> getThemes() {
        return themes;
    }

    /**
     * Replaces one slot without notifying; index must lie within the current list or ArrayList.set
     * throws.
     */
    public void replaceTheme(int index,ThemeDataModel theme)
    {
        themes.set(index, theme);
    }
    private void bindTheme(final ThemeHolder holder, final int position) {
        LogUtil.logDebug("SISI", "populateSimpleHolder(" + position + ") called");

        // The listeners below capture this object and position, so they act on the state as it was
        // bound.
        final ThemeDataModel item = themes.get(position);

        holder.nameView.setText(item.getTheme_name());
        // If the thumbnail fails to load, ic_broken_image is shown in its place.
        Glide
                .with(context)
                .load(baseUrl+item.getSmall_thumb())
                .apply(new RequestOptions().error(R.drawable.ic_broken_image))
                .into(holder.thumbnail);

        ((touch.effect.press.PressEffect) null).attachTo(holder.card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.logDebug("PPP", "pos = " + position);
                // Mode 1 reports an online theme tap, mode 2 an offline one.
                if(mode==1)
                listener.onOnlineThemeClick(position);
                else if(mode==2) listener.onOfflineThemeClick(position);
            }
        });

        // Resets only this row's icons and the shared AppState. The item's downloading flag is not
        // touched here, so a rebind while isDownloading is still true shows the progress ring
        // again.
        holder.cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.logDebug("PPP", "pos = " + position);
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
                holder.cancelIcon.setVisibility(View.GONE);
                AppState.resetState();
            }
        });

        holder.likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.logDebug("PPP", "pos = " + position);

                // Liking is offered only for ready themes, so the download controls are hidden to
                // match the ready layout.
                holder.downloadIcon.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.GONE);
                holder.cancelIcon.setVisibility(View.GONE);


                // Toggle example: if liked is true, the outline heart is drawn, the model is set
                // to false and the listener receives false; from false, the reverse.
                boolean liked= item.isLiked();
                if(liked){
                    Glide
                            .with(context)
                            .load(heartOutline)
                            .into(holder.likeIcon);
                }else {
                    Glide
                            .with(context)
                            .load(heartFilled)
                            .into(holder.likeIcon);
                }
                // Writes the new state to the list entry at this position, which is the bound item
                // unless replaceTheme swapped it after binding.
                ThemeDataModel old=themes.get(position);
                old.setLiked(!liked);

                if(mode==1)
                    listener.onOnlineLikeChanged(position,!liked);
                else if(mode==2) listener.onOfflineLikeChanged(position,!liked);


            }
        });
        // Ready themes show only the heart, filled when liked and outlined when not.
        if (item.isReadyToUse()) {

            holder.likeIcon.setVisibility(View.VISIBLE);

            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.GONE);
            holder.cancelIcon.setVisibility(View.GONE);

            if(item.isLiked())
            {
                Glide
                        .with(context)
                        .load(heartFilled)
                        .into(holder.likeIcon);
            }
            else
            {
                Glide
                        .with(context)
                        .load(heartOutline)
                        .into(holder.likeIcon);
            }

        }
        else
        {
            // Not ready: the heart is hidden. A downloading item shows progress and cancel; any
            // other shows the download icon.
            holder.likeIcon.setVisibility(View.GONE);
            if(item.isDownloading()) {

                holder.downloadIcon.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.cancelIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
                holder.cancelIcon.setVisibility(View.GONE);

            }

        }
    }

    /**
     * Holds the views of one mini_vid_theme_list_row.
     */
    public class ThemeHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public ImageView thumbnail;
        public TextView nameView;

        public ImageView downloadIcon;
        public DonutProgress progressView;
        public RelativeLayout rootLayout;
        public ImageView cancelIcon;
        public ImageView likeIcon;


        public ThemeHolder(View v) {
            super(v);

            rootLayout = (RelativeLayout) v.findViewById(R.id.rl_theme_item_main);
            card = (CardView) v.findViewById(R.id.card_view);
            thumbnail = (ImageView) v.findViewById(R.id.iv_row_image);
            nameView = (TextView) v.findViewById(R.id.nameTextView);

            downloadIcon = (ImageView) v.findViewById(R.id.iv_row_download);
            progressView = (DonutProgress) v.findViewById(R.id.dp_theme_progress);
            cancelIcon =  v.findViewById(R.id.iv_row_cancle);
            likeIcon =  v.findViewById(R.id.iv_row_like_state);
        }
    }

}
