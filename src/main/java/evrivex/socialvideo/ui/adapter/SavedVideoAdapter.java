/*
 * Lists saved status videos from a MediaInfo list, with a Glide thumbnail, title, formatted
 * duration and size in each row, and copies a tapped video into the app's video folder. Rows read
 * MediaInfo fields as they stand: getUrl for the thumbnail, getPath for the title, getWidth as a
 * millisecond duration, getHeight as a megabyte figure and getName as the source file path. The
 * copy goes through getVideosDir and getRootDir, which create missing folders, then a FileChannel
 * transfer and a media scan. On success a toast shows and an analytics event is logged through the
 * context, cast to WhatsappSaverActivity.
 */
package evrivex.socialvideo.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.constants.Constants;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import evrivex.socialvideo.ui.WhatsappSaverActivity;
import evrivex.socialvideo.ui.model.MediaInfo;

public class SavedVideoAdapter extends RecyclerView.Adapter<SavedVideoAdapter.SavedVideoViewHolder> {

    private ArrayList<MediaInfo> videos;
    private Context context;
    /**
     * When true, every row hides its name, duration and size views, though bind still sets their
     * text.
     */
    private boolean hideDetails = false;


    public SavedVideoAdapter(Context context, ArrayList<MediaInfo> videos, boolean hideDetails) {
        this.videos = videos;
        this.context = context;
        this.hideDetails = hideDetails;
        notifyDataSetChanged();
        Log.e("updated","yesupdate" + videos.toString());
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Returns the video folder under the root folder and creates it if absent; getRootDir creates
     * the parent first.
     */
    String getVideosDir(){
        final String downloadDir = getRootDir()+ File.separator +Constants.wappVideoFolder;
        File pathDir = new File(downloadDir);
        if (!pathDir.exists()) {
            pathDir.mkdirs();
        }
        return downloadDir;
    }

    @Override
    public SavedVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_vid_list_row, parent, false);
        return new SavedVideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SavedVideoViewHolder holder, int position) {
        holder.bind(videos.get(position), position);
    }

    /**
     * Turns milliseconds into minutes:seconds, where seconds are the total whole seconds minus the
     * whole minutes, with no zero padding. For example, 125000 ms gives 2 minutes and 125 - 120 =
     * 5 seconds, shown as "2:5".
     */
    private String formatDuration(int duration) {
        return String.format(Locale.ENGLISH, "%d:%d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );
    }

    /**
     * Joins the app storage directory with the app folder name and creates that folder when
     * missing.
     */
    String getRootDir() {

        final String downloadDir = StorageUtils.getAppDir()+ File.separator + Constants.appFolder;
        File pathDir = new File(downloadDir);
        if (!pathDir.exists()) {
            pathDir.mkdirs();
        }
        return downloadDir;
    }

    /**
     * Copies src into the video folder under the same name and overwrites any file already there.
     * Channels are closed in the finally block, and an exception reaches the click handler before
     * the toast or analytics event run.
     */
    private void copyVideo(File src) throws IOException {
        FileChannel in = null, out = null ;

        File dst = new File(getVideosDir(), src.getName());

        if (!dst.getParentFile().exists()) {
            dst.getParentFile().mkdirs();
        }
        if (!dst.exists()) {
            dst.createNewFile();
        }
        try {
            in = new FileInputStream(src).getChannel();
            out = new FileOutputStream(dst).getChannel();
            // Requests the full source length, written from offset 0 of the destination.
            out.transferFrom(in, 0, in.size());
            StorageUtils.scanMediaFile(context, dst.getAbsolutePath());
        } finally {
            if (in != null)
                in.close();
            if (out != null)
                out.close();
        }
        // Requires a WhatsappSaverActivity context; any other type throws ClassCastException after
        // the file is saved.
        if(context != null) {
            Toast.makeText(context,"Video Downloaded.", Toast.LENGTH_LONG).show();
            ((WhatsappSaverActivity) context).analytics.logEvent("WhatsApp_Status_Saved", null);
        }
    }

    /**
     * Holder for social_vid_list_row; when hideDetails is set the three text views are hidden
     * once, at creation.
     */
    class SavedVideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView nameText;
        public TextView durationText;
        public TextView sizeText;
        CardView cardView;


        public SavedVideoViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view);
            thumbnail = view.findViewById(R.id.iv_row_image);
            nameText = view.findViewById(R.id.nameTextView);
            durationText = view.findViewById(R.id.tv_vid_duration);
            sizeText = view.findViewById(R.id.tv_vid_size);
            if(hideDetails){
                nameText.setVisibility(View.GONE);
                durationText.setVisibility(View.GONE);
                sizeText.setVisibility(View.GONE);
            }

        }

        /**
         * Loads the thumbnail from getUrl with Glide and fills the text views from MediaInfo as
         * the file overview describes.
         */
        void bind(final MediaInfo info, int position) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(
                    context).load(info.getUrl());
            // skipMemoryCache(false) keeps Glide's memory cache in use for these thumbnails.
            requestBuilder.apply(new RequestOptions().skipMemoryCache(false));
            requestBuilder.into(thumbnail);
            nameText.setText(info.getPath());
            durationText.setText(formatDuration(info.getWidth()));
            // getHeight is shown as a megabyte count, e.g. 12 becomes "12MB".
            sizeText.setText(info.getHeight() + "MB");

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Copies the file at info.getName(). An IOException prints its trace and
                        // shows the failure toast instead of the success one.
                        copyVideo(new File(info.getName()));
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Video could not be saved.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

    }
}
