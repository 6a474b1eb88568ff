/*
 * Binds a list of lyric entries to rows that show a name, a thumbnail loaded by Glide, and a
 * download state made of a download icon, a progress ring and a cancel icon. The row state is
 * chosen at bind time from the entry's ready-to-use and downloading flags. A tap on a row either
 * cancels the download held by AppState or passes the entry and its bound position to the
 * registered listener. The adapter keeps the list object it was given and reads it on every count
 * and bind, so the owner's later changes to that list show on the next bind.
 */
package evrivex.particle.videostatus.editorLyric;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import evrivex.particle.network.networkLyric.LyricBeans;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.ui.view.DonutProgress;

public class LyricAdapter extends RecyclerView.Adapter<LyricAdapter.LyricViewHolder>
{
    /**
     * Held as given and read directly by getItemCount and onBindViewHolder, so it must not be
     * null.
     */
    private List<LyricBeans> lyricBeans;
    private Context context;
    private OnLyricClickListener clickListener;

    /**
     * Reached from a row tap only when the tapped entry is not flagged as downloading and a
     * listener has been set.
     */
    interface OnLyricClickListener
    {
        void onLyricClick(LyricBeans lyricBeans,int position);
    }


    NetConstants settings;
    /**
     * Joined directly with each entry's thumbnail path with no separator added, so a base ending
     * in "x/" and a path "t/a.png" load "x/t/a.png".
     */
    String cdnBase;

    public LyricAdapter(Context context, List<LyricBeans> lyricBeans)
    {
        this.context = context;
        this.lyricBeans = lyricBeans;
        // The base is copied once here, so a later change to the settings object does not reach an
        // adapter that already exists.
        settings = MyApplication.getNetConstants();
        this.cdnBase = settings.getAdKey();

        UnityPlayerChild.dpToPx(2);
        UnityPlayerChild.dpToPx(26);
    }

    @Override
    public int getItemCount()
    {
        return lyricBeans.size();
    }

    public void setOnLyricClickListener(OnLyricClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public LyricViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(context).inflate(R.layout.lyric_item_row, parent, false);
        return new LyricViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final LyricViewHolder holder, final int position)
    {
        // The position captured here is the one later handed to the listener.
        final LyricBeans beans = lyricBeans.get(position);
        holder.nameText.setText(beans.getDisplay_music_name());

        RequestBuilder<Drawable> b = Glide.with(context).load(cdnBase + beans.getLyricthumb());
        // ALL keeps both the source and the transformed image in Glide's disk cache, and
        // dontAnimate stops the load animation when a recycled row gets its new picture.
        b.apply(new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate());
        b.into(holder.thumbImage);

        holder.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With no listener set, a tap does nothing, and a running download is not
                // cancelled either.
                if (clickListener != null)
                {
                    // A downloading entry is cancelled rather than reopened: the icons go back to
                    // the not-downloaded look, but the entry's downloading flag is not changed
                    // here.
                    if (beans.isDownloading())
                    {
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        holder.progress.setVisibility(View.GONE);
                        holder.cancelIcon.setVisibility(View.GONE);
                        AppState.cancelDownload();
                    }
                    else
                        clickListener.onLyricClick(beans,position);
                }
            }
        });

        // AppState.cancelDownload takes no row, so it acts on whatever download AppState holds at
        // that moment.
        holder.cancelIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
                holder.cancelIcon.setVisibility(View.GONE);
                AppState.cancelDownload();
            }
        });

        // The ready flag is checked first, so an entry flagged both ready and downloading shows no
        // icons. Each branch sets all three views because rows are recycled and would otherwise
        // keep the previous entry's icons.
        if (beans.isReadyToUse())
        {
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.cancelIcon.setVisibility(View.GONE);
        }
        else
        if (beans.isDownloading())
        {
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progress.setVisibility(View.VISIBLE);
            holder.cancelIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.GONE);
            holder.cancelIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the row's views once for each inflated row, so binding does not search the view
     * tree again.
     */
    class LyricViewHolder extends RecyclerView.ViewHolder
    {
        RelativeLayout container;
        private ImageView thumbImage;
        private TextView nameText;
        private ImageView downloadIcon,cancelIcon;
        private DonutProgress progress;

        LyricViewHolder(@NonNull View itemView)
        {
            super(itemView);
            container=itemView.findViewById(R.id.rl_lyric_itm_main);
            thumbImage = itemView.findViewById(R.id.iv_lyric_thumb);
            nameText = itemView.findViewById(R.id.tv_lyric_name);
            downloadIcon = itemView.findViewById(R.id.iv_row_download);
            progress = itemView.findViewById(R.id.dp_lyric_progress);
            cancelIcon = itemView.findViewById(R.id.iv_row_cancle);
        }
    }
}
