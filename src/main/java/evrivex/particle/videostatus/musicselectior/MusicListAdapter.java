/*
 * Binds a mixed list in which NativeAdHolder entries are ad slots and all other entries are
 * MusicDataModel song rows. getItemViewType maps ad slots to 1 and everything else to 0, and
 * onCreateViewHolder and onBindViewHolder branch on the same code. setAds fills the ad slots
 * round-robin from the loaded ads. Song rows show one of three states, taken from the model's
 * flags, and forward taps to ItemClickListener by position. The adapter never calls notify methods
 * itself, so callers must refresh it after changing the list or the ads.
 */
package evrivex.particle.videostatus.musicselectior;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

import evrivex.particle.network.onlineAudio.MusicDataModel;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.support.NativeAdHolder;
import evrivex.particle.videostatus.ui.view.CircleImageView;
import evrivex.particle.videostatus.ui.view.DonutProgress;

public class MusicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ItemClickListener clickListener;
    /**
     * The caller's list object itself, so outside changes show up here. Every entry that is not a
     * NativeAdHolder is cast to MusicDataModel when bound.
     */
    private ArrayList<Object> items;
    private List<NativeAdHolder> ads = new ArrayList<>();

    public MusicListAdapter(ArrayList<Object> list, Context ctx, ItemClickListener clickListener) {
        super();
        items = list;
        this.clickListener = clickListener;
    }

    /**
     * Hands ads to slots in list order and wraps around: with 2 ads and slots at indexes 3, 8 and
     * 13, the slots get ads 0, 1 and 0. An empty ads list leaves the slots unchanged. Nothing is
     * redrawn until rows are rebound.
     */
    public void setAds(List<NativeAdHolder> ads) {
        this.ads = ads;

        int adCount = ads.size();

        if (adCount > 0) {
            int adPos = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof NativeAdHolder) {
                    // Wraps back to the first ad once every loaded ad has been used.
                    if (adPos == adCount) {
                        adPos = 0;
                    }
                    ((NativeAdHolder) items.get(i)).setNativeAd(ads.get(adPos).getNativeAd());
                    adPos++;

                }
            }
        }
    }

    @Override
    public int getItemCount() {
        LogUtil.logDebug("SISI", "getItemCount() = " + items.size());
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof NativeAdHolder) {
            return 1;
        } else {
            return 0;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != 1) {
            populateSimpleHolder((SongViewHolder) holder, position);
        } else {
            // A slot's ad is null until setAds fills it, and populateNativeExpressAdView then
            // leaves the row unfilled.
            populateNativeExpressAdView(((NativeAdHolder) items.get(position)).getNativeAd(), holder);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.online_audio_list_row, parent, false);
            return new SongViewHolder(view);
        } else {
            // Inflated with a null parent, so the layout_ attributes on the root of the XML are
            // not applied against the RecyclerView.
            return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_music_item, null, false));
        }
    }

    private void populateSimpleHolder(SongViewHolder holder, final int pos) {
        LogUtil.logDebug("SISI", "populateSimpleHolder(" + pos + ") called");
        // The position is captured at bind time, so if entries move without a rebind, clicks
        // report the old index.
        final int position = pos;
        MusicDataModel musicDataModel = (MusicDataModel) items.get(position);
        holder.nameText.setText(musicDataModel.getDisplay_music_name());

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.logDebug("PPP", "pos = " + pos);
                clickListener.onItemClick(pos);
            }
        });

        // Resets only this row's views and starts the queued download. The model's flags are not
        // touched here, so a later rebind draws the row from isReadyToUse and isDownloading again.
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.logDebug("PPP", "pos = " + pos);
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.useText.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.GONE);
                AppState.startQueuedDownload();
            }
        });
        // Ready-to-use wins over downloading; a row that is neither shows the download button.
        if (musicDataModel.isReadyToUse()) {
            holder.downloadButton.setVisibility(View.GONE);
            holder.useText.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.GONE);
        } else {
            if (musicDataModel.isDownloading()) {
                holder.downloadButton.setVisibility(View.GONE);
                holder.useText.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
                holder.cancelButton.setVisibility(View.VISIBLE);
            } else {
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.useText.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.GONE);
            }
        }
    }

    private void populateNativeExpressAdView(com.google.android.gms.ads.nativead.NativeAd nativeAd, RecyclerView.ViewHolder holder) {
        // The null check guards the whole try block, so a null ad leaves the ad view as inflated.
        if (nativeAd != null)
        try {
            NativeAdView adView = ((AdViewHolder) holder).adView;

            // Each asset view is registered with the NativeAdView before setNativeAd at the end
            // attaches the ad to them.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setIconView(adView.findViewById(R.id.ad_icon));

            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

            // Missing optional assets are made INVISIBLE rather than GONE, so they keep their
            // space and every ad row has the same layout.
            if (nativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }

            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);

                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }


            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }

            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getIcon() != null) {
                adView.getIconView().setVisibility(View.VISIBLE);
                ((ImageView) adView.getIconView()).setImageDrawable(
                        nativeAd.getIcon().getDrawable());
            } else {
                adView.getIconView().setVisibility(View.INVISIBLE);
            }
            adView.setNativeAd(nativeAd);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public class SongViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView useText;
        public RelativeLayout root;
        public ImageView albumImage;
        public ImageView downloadButton;
        public ImageView cancelButton;
        public DonutProgress progress;

        public SongViewHolder(View v) {
            super(v);
            root = (RelativeLayout) v.findViewById(R.id.rl_online_song_main);
            // The view at this id must be a CircleImageView or the holder fails to construct.
            albumImage = (CircleImageView) v.findViewById(R.id.iv_online_album_img);
            nameText = (TextView) v.findViewById(R.id.tv_online_name);
            useText = (TextView) v.findViewById(R.id.tv_online_use);
            downloadButton = (ImageView) v.findViewById(R.id.iv_online_download);
            progress = (DonutProgress) v.findViewById(R.id.donut_progress);
            cancelButton = (ImageView) v.findViewById(R.id.iv_row_cancle);
        }
    }

    /**
     * Expects the ad_music_item layout to contain a NativeAdView with id native_ad_view.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {

        NativeAdView adView;

        public AdViewHolder(@NonNull View v) {
            super(v);
            adView = (NativeAdView) v.findViewById(R.id.native_ad_view);
        }
    }
}
