/*
 * Shows a list of font thumbnails and marks each row as ready, downloading or not yet downloaded.
 * Each thumbnail is loaded with Glide from baseUrl joined to the font's thumbnail name. Which
 * icons a row shows depends on the font's isReadyToUse and isDownloading flags. Tapping a row
 * either cancels a download in progress through AppState or passes the font and its position to
 * the listener set with setListener. Until a listener is set, taps do nothing.
 */
package evrivex.particle.videostatus.fonts;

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

import evrivex.particle.network.networkFont.FontBeans;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.ui.view.DonutProgress;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

    /**
     * The constructor stores this list by reference, and both getItemCount and binding read it
     * directly.
     */
    private List<FontBeans> fonts;
    private FontSelectListener listener;
    private Context context;
    /**
     * Prefix for every thumbnail URL, fixed once in the constructor.
     */
    String baseUrl;
    NetConstants netConstants;


    public FontAdapter(Context context, List<FontBeans> fonts) {
        this.context = context;
        this.fonts = fonts;
        this.netConstants = MyApplication.getNetConstants();

        // NetConstants.enabled is a static flag read only here, so changing it later does not
        // affect an adapter that already exists. When the flag is false, a fixed path ending in
        // fonts/ is appended to the value from getAdKey. Otherwise that value is used unchanged.
        if (!NetConstants.enabled)
            baseUrl = netConstants.getAdKey() + "example-org/example-repo/master/fonts/";
        else
            baseUrl = netConstants.getAdKey();

        UnityPlayerChild.dpToPx(2);
        UnityPlayerChild.dpToPx(26);
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    public void setListener(FontSelectListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.fonts_item_row, parent, false);
        return new FontViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final FontViewHolder holder, final int position) {

        final FontBeans font = fonts.get(position);
        // The thumbnail name is appended with no separator, so baseUrl must already end where the
        // name begins.
        RequestBuilder<Drawable> thumbnailHomeRequest = Glide.with(context).load(baseUrl  + font.getFont_thumb());
        // The error drawable replaces a failed load and the placeholder shows while loading.
        // DiskCacheStrategy.ALL keeps fetched thumbnails on disk. dontAnimate stops images fading
        // in when recycled rows are rebound.
        RequestOptions requestOptions = new RequestOptions()
                .error(R.drawable.ic_broken_image)
                .placeholder(R.drawable.editor_item_bg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate();
        thumbnailHomeRequest.apply(requestOptions);
        thumbnailHomeRequest.into(holder.thumb);

        // A new listener is attached on every bind, replacing the one a recycled holder had. It
        // captures this bind's font and position.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // AppState.cancelDownload takes no font argument. For that reason this row's
                    // icons are reset to the download state here, right away, instead of waiting
                    // for a rebind.
                    if (font.isDownloading()){
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        holder.progress.setVisibility(View.GONE);
                        holder.cancelIcon.setVisibility(View.GONE);
                        AppState.cancelDownload();
                    }else {
                        listener.onFontSelected(font, position);
                    }
                }
            }
        });

        // Every branch sets all three indicators because holders are recycled. A view left
        // untouched would keep the previous row's visibility.
        if (font.isReadyToUse()) {
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.cancelIcon.setVisibility(View.GONE);
        } else {
            if (font.isDownloading()) {
                holder.downloadIcon.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
                holder.cancelIcon.setVisibility(View.VISIBLE);
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
                holder.cancelIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called only for taps on a font that is not downloading, with the position captured at bind
     * time.
     */
    interface FontSelectListener {
        void onFontSelected(FontBeans font, int position);
    }

    /**
     * Looks up the row's child views once per inflated layout so that binding can reuse them.
     */
    class FontViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout itemLayout;
        private ImageView thumb, downloadIcon, cancelIcon;
        private DonutProgress progress;
        FontViewHolder(@NonNull View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.rl_font_itm_main);
            thumb = itemView.findViewById(R.id.iv_font_thumb);
            downloadIcon = itemView.findViewById(R.id.iv_row_download);
            progress = itemView.findViewById(R.id.dp_font_progress);
            cancelIcon = itemView.findViewById(R.id.iv_row_cancle);
        }
    }
}
