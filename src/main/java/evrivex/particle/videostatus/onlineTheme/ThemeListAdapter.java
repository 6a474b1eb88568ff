/*
 * Feeds a RecyclerView from one list that mixes theme models with native ad slots, choosing the
 * row layout by each element's type. Theme rows load a thumbnail through Glide from baseUrl plus
 * the theme's small_thumb path. Each theme row shows one of three states from the model's flags:
 * liked heart, download progress with cancel, or download icon. Row clicks and like toggles go to
 * the ItemActionListener, and a like toggle also flips the flag in the shared list. Ad slots are
 * NativeAdHolder elements whose ads are supplied by updateItems and drawn into a Google Mobile Ads
 * NativeAdView by bindNativeAd.
 */
package evrivex.particle.videostatus.onlineTheme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

import evrivex.particle.network.videoTheme.ThemeDataModel;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.NativeAdHolder;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.ui.view.DonutProgress;
import touch.effect.press.PressEffect;

public class ThemeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Holds ThemeDataModel and NativeAdHolder elements; adapter positions index this list directly,
   * and any element that is not a NativeAdHolder is cast to ThemeDataModel when bound.
   */
  private ArrayList<Object> dataList;
  Context context;
  ItemActionListener listener;
  /**
   * Last ad list passed to updateItems; it is only read inside that method.
   */
  private List<NativeAdHolder> items = new ArrayList<>();
  String baseUrl;
  NetConstants constants;

  /**
   * Loaded once here and reused for every row's like icon.
   */
  Drawable emptyHeartDrawable, filledHeartDrawable;

  /**
   * Both callbacks receive the adapter position captured when the row was last bound.
   */
  public interface ItemActionListener {

    void onItemClick(int position);

    void onLikeChanged(int pos, boolean isLiked);
  }

  public ThemeListAdapter(ArrayList<Object> dataList, Context context, ItemActionListener listener) {
    this.dataList = dataList;
    this.context = context;
    this.listener = listener;
    constants = MyApplication.getNetConstants();

    // Sets the base for thumbnail URLs. When NetConstants.enabled is false, a fixed repository
    // path is appended to constants.getAdKey(); otherwise that value is used alone.
    // bindThemeHolder appends small_thumb to it.
    if (!NetConstants.enabled) {
      baseUrl = constants.getAdKey() + "sample-org/sample-repo/master/VidTheme/";
    } else {
      baseUrl = constants.getAdKey();
    }

    UnityPlayerChild.dpToPx(2);
    UnityPlayerChild.dpToPx(26);

    emptyHeartDrawable = this.context.getResources().getDrawable(R.drawable.ic_action_heart);
    filledHeartDrawable = this.context.getResources().getDrawable(R.drawable.ic_action_heart_fill);
  }

  @Override
  public int getItemCount() {
    LogUtil.logDebug("SISI", "getItemCount() = " + dataList.size());
    return dataList.size();
  }

  /**
   * Type 1 marks an ad slot and 0 a theme row; onCreateViewHolder and onBindViewHolder branch on
   * this same value, so holder and element types stay matched.
   */
  @Override
  public int getItemViewType(int position) {
    if(dataList.get(position) instanceof NativeAdHolder)
      return 1;
    else
      return 0;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (getItemViewType(position) != 1)
      bindThemeHolder((ThemeViewHolder) holder, position);
    else
      bindNativeAd(((NativeAdHolder)dataList.get(position)).getNativeAd(), holder);
  }

  /**
   * Type 1 gets the ad layout wrapped in AdViewHolder; any other type gets a theme row.
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType != 1) {
      View view = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.vid_theme_list_row, parent, false);
      return new ThemeViewHolder(view);
    }
    else{
      return new AdViewHolder(LayoutInflater.from(parent.getContext())
              .inflate(R.layout.ad_theme_item_grid, null, false));
    }
  }

  /**
   * Example: with ad slots at positions 4, 9 and 14 and two loaded ads, the slots get ads 0, 1, 0.
   * An empty list leaves every slot as it was. No notify call is made, so rows already on screen
   * show new ads only after they are rebound.
   */
  public void updateItems(List<NativeAdHolder> items) {
    this.items = items;
    int max = items.size();
    int index = 0;
    if (max > 0) {
      // hand the loaded ads out to the ad slots in turn, starting over when they run out
      for (int i = 0; i < dataList.size(); i++) {
        if (dataList.get(i) instanceof NativeAdHolder) {
          // Resetting before the read keeps index within 0..max-1.
          if (index == max)
            index = 0;
          ((NativeAdHolder)dataList.get(i)).setNativeAd(items.get(index).getNativeAd());
          index++;
        }
      }
    }
  }

  class AdViewHolder extends RecyclerView.ViewHolder {
    NativeAdView adView;

    public AdViewHolder(@NonNull View itemView) {
      super(itemView);
      adView = itemView.findViewById(R.id.native_ad_view);
    }
  }

  public class ThemeViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout rootLayout;
    public CardView cardView;
    public ImageView rowImage;
    public TextView nameText;
    public ImageView downloadIcon;
    public DonutProgress progress;
    public ImageView cancelIcon;
    public ImageView likeIcon;

    public ThemeViewHolder(View view) {
      super(view);

      rootLayout = view.findViewById(R.id.rl_theme_item_main);
      cardView = view.findViewById(R.id.card_view);
      rowImage = view.findViewById(R.id.iv_row_image);
      nameText = view.findViewById(R.id.nameTextView);
      downloadIcon = view.findViewById(R.id.iv_row_download);
      progress = view.findViewById(R.id.dp_theme_progress);
      cancelIcon = view.findViewById(R.id.iv_row_cancle);
      likeIcon = view.findViewById(R.id.iv_row_like_state);
    }
  }

  /**
   * Listeners are set anew on every bind and capture this position, so they report the index the
   * row had when it was last bound.
   */
  private void bindThemeHolder(ThemeViewHolder holder, final int position) {
    LogUtil.logDebug("SISI", "populateSimpleHolder(" + position + ") called");
    final ThemeDataModel model = (ThemeDataModel) dataList.get(position);
    holder.nameText.setText(model.getTheme_name());
    RequestBuilder<Drawable> requestBuilder = Glide
        .with(context)
        .load(baseUrl + model.getSmall_thumb());

    requestBuilder.apply(
        new RequestOptions()
            .error(R.drawable.ic_broken_image));

    // Both callbacks return false, which lets Glide carry on with its own handling, including
    // showing the error drawable set above.
    requestBuilder.listener(new RequestListener<Drawable>() {
      @Override
      public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean isFirstResource) {

        return false;
      }

      @Override
      public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

        return false;
      }
    });

    requestBuilder.into(holder.rowImage);
    PressEffect.attachTo(holder.cardView).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        LogUtil.logDebug("PPP", "pos = " + position);
        listener.onItemClick(position);
      }
    });
    // Resets only this row's views and calls AppState.cancelDownload(); the model's downloading
    // flag is left as it is, so the next bind shows whatever the model then holds.
    holder.cancelIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        LogUtil.logDebug("PPP", "pos = " + position);
        holder.downloadIcon.setVisibility(View.VISIBLE);
        holder.progress.setVisibility(View.GONE);
        holder.cancelIcon.setVisibility(View.GONE);
        AppState.cancelDownload();
      }
    });
    // Draws the new state (liked → empty heart, unliked → filled heart), flips the flag on the
    // list element (the same object as model) and passes the new value to the listener.
    holder.likeIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        LogUtil.logDebug("PPP", "pos = " + position);
        holder.downloadIcon.setVisibility(View.GONE);
        holder.progress.setVisibility(View.GONE);
        holder.cancelIcon.setVisibility(View.GONE);
        boolean isLiked = model.isLiked();

        if (isLiked) {
          Glide.with(context).load(emptyHeartDrawable).into(holder.likeIcon);
        } else {
          Glide.with(context).load(filledHeartDrawable).into(holder.likeIcon);
        }

        ((ThemeDataModel) dataList.get(position)).setLiked(!isLiked);
        listener.onLikeChanged(position, !isLiked);
      }
    });

    // Precedence: a ready theme shows only the heart; otherwise a downloading one shows progress
    // and cancel; otherwise only the download icon shows.
    if (model.isReadyToUse()) {
      holder.downloadIcon.setVisibility(View.GONE);
      holder.progress.setVisibility(View.GONE);
      holder.cancelIcon.setVisibility(View.GONE);
      holder.likeIcon.setVisibility(View.VISIBLE);

      boolean isLiked = model.isLiked();

      if (isLiked) {
        Glide.with(context).load(filledHeartDrawable).into(holder.likeIcon);
      } else {
        Glide.with(context).load(emptyHeartDrawable).into(holder.likeIcon);
      }
    } else {
      holder.likeIcon.setVisibility(View.GONE);
      if (model.isDownloading()) {
        holder.downloadIcon.setVisibility(View.GONE);
        holder.progress.setVisibility(View.VISIBLE);
        holder.cancelIcon.setVisibility(View.VISIBLE);
      }
      else {
        holder.downloadIcon.setVisibility(View.VISIBLE);
        holder.progress.setVisibility(View.GONE);
        holder.cancelIcon.setVisibility(View.GONE);
      }
    }
  }

  /**
   * A null ad leaves the recycled view showing whatever it last held. When the ad lacks an
   * optional asset (body, call to action, store, rating or icon), that view is hidden with
   * INVISIBLE, which keeps its space in the layout.
   */
  private void bindNativeAd(NativeAd nativeAd, RecyclerView.ViewHolder viewHolder) {
    if (nativeAd != null) {
      try {
        // Any exception, such as a failed cast when a layout view has an unexpected type, is
        // printed and the row is left partly filled.
        NativeAdView adView = ((AdViewHolder) viewHolder).adView;
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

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
          ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        } else {
          adView.getIconView().setVisibility(View.INVISIBLE);
        }
        // Called after the asset views are filled, so the ad is attached to a complete view.
        adView.setNativeAd(nativeAd);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
