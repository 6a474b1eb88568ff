/*
 * Lists downloaded videos and, on tap, opens a dialog to watch, convert to audio, share or delete
 * the video. Each row bind creates an OptionsClickListener. Its dialog choice goes to
 * OptionsDialogListener, which hands a confirmed delete to DeleteConfirmListener. The nested
 * listeners reach the MediaInfo and position through their owner. The mode field picks which host
 * activity handles a conversion request. MediaInfo fields are read as they stand, with getName
 * used as the file path and getPath as the title.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.constants.Constants;
import app.constants.MessageUtils;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.videoplayer.SocialVideoPlayerActivity;
import evrivex.socialvideo.ui.InstaFbDownloadActivity;
import evrivex.socialvideo.ui.WhatsappSaverActivity;
import evrivex.socialvideo.ui.model.MediaInfo;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {

    private ArrayList<MediaInfo> videos;
    Context context;
    /**
     * Set by the constructor. Mode 1 sends conversions to WhatsappSaverActivity and mode 2 to
     * InstaFbDownloadActivity; any other value makes "Video to Audio" do nothing.
     */
    short mode =0;
    /**
     * When true, the text views are hidden and bind skips filling them.
     */
    private boolean hideDetails = false;


    public VideoListAdapter(short mode,Context context, ArrayList<MediaInfo> videos, boolean hideDetails) {
        this.mode = mode;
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

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_vid_list_row, parent, false);
        return new VideoViewHolder(view);
    }

    /**
     * Milliseconds to minutes and unpadded seconds, e.g. 61000 ms gives 1 minute and 61 - 60 = 1
     * second, shown as "1:1".
     */
    private String formatDuration(int duration) {
        return String.format(Locale.ENGLISH, "%d:%d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        holder.bind(videos.get(position), position);
    }

    /**
     * Deletes MediaStore video rows whose DATA column equals the item's getName path, then drops
     * the item from the list. The count returned by delete is not read, so the item leaves the
     * list even when no media row matched.
     */
    final void removeVideo(int position){
        String exs = videos.get(position).getName();
        context.getContentResolver()
                .delete(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Video.Media.DATA + "=?",
                        new String[]{exs});
        videos.remove(position);
        notifyItemRemoved( position);
        // Rebinds the rows that shifted up so their click listeners capture their new positions.
        // notifyDataSetChanged afterwards rebinds every row again.
        notifyItemRangeChanged(position, videos.size());
        //refresh the list
        notifyDataSetChanged();

    }

    /**
     * Row holder; hideDetails hides the name, duration and size views once, when the holder is
     * created.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView nameText;
        public TextView durationText;
        public TextView sizeText;
        CardView cardView;



        public VideoViewHolder(View view) {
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
         * Always loads the thumbnail, but fills text only when details are shown. A fresh listener
         * is set on each bind, so pos stays current after rebinding.
         */
        void bind(final MediaInfo info, final int pos) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(
                    context).load(info.getUrl());
            requestBuilder.apply(new RequestOptions().skipMemoryCache(false));
            requestBuilder.into(thumbnail);
            if (false == hideDetails){
                nameText.setText(info.getPath());
                durationText.setText(formatDuration(info.getWidth()));
                sizeText.setText(info.getHeight() + "MB");
            }


            cardView.setOnClickListener(new OptionsClickListener(this, info, pos));
        }
        /**
         * Keeps the tapped row's MediaInfo and bound position so the option and delete dialogs act
         * on that row.
         */
        class OptionsClickListener implements View.OnClickListener {
            private MediaInfo info;
            VideoViewHolder holder;
            int position;

            OptionsClickListener(VideoViewHolder holder, final MediaInfo info, int pos) {
                this.holder = holder;
                this.info = info;
                this.position = pos;

            }

            @Override
            public void onClick(View v) {
                final String[] items;
                // Choices are matched by text below, so renaming an entry changes which branch it
                // reaches. "Share" has no test of its own and is reached as the fallback.
                items = new String[]{"Watch","Video to Audio","Share","Delete"};
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Choose");
                builder.setItems(items, new OptionsDialogListener(this, items));
                builder.show();
            }

            class OptionsDialogListener implements DialogInterface.OnClickListener {
                private OptionsClickListener owner;
                String[] options;
                OptionsDialogListener(OptionsClickListener owner, String[] items) {
                    this.owner = owner;
                    this.options = items;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("CCC","onClick called");
                    // which is the index of the tapped entry in options. The tests run in the
                    // order Watch, Video to Audio, Delete, and any other entry shares.
                    if(options[which].contains("Watch")){

                        try {
                            // The player receives the file path under "vid_path" and the title
                            // under "vid_name".
                            Intent intent = new Intent(context, SocialVideoPlayerActivity.class);
                            intent.putExtra("vid_path", owner.info.getName());
                            intent.putExtra("vid_name", owner.info.getPath());
                            context.startActivity(intent);

                        } catch (ActivityNotFoundException e) {
                            MessageUtils.showToast(context,"Something went wrong while playing video! Please try again ");
                            Log.e("Error",e.getMessage());
                        }
                    }else if(options[which].contains("Video to Audio")) {

                        Log.d("CCC", "in confition option Convert");
                        // The cast requires the adapter to be created with the activity type that
                        // matches mode, or ClassCastException follows.
                        if(mode == 1) {
                            ((WhatsappSaverActivity) context).showSaveDialog(owner.info.getName());
                        } else if(mode == 2) {
                            ((InstaFbDownloadActivity) context).showFileNameDialog(owner.info.getName());
                        }

                    } else if(options[which].contains("Delete")){
                        // Deleting needs a second confirmation that cannot be dismissed by tapping
                        // outside; CANCEL only closes the dialog.
                        new AlertDialog.Builder(context)
                                .setTitle("Delete")
                                .setMessage(Constants.deleteConfirmMessage)
                                .setCancelable(false)
                                .setPositiveButton("DELETE", new DeleteConfirmListener(this))
                                .setNegativeButton("CANCEL", null)
                                .show();

                    }else {
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        File videoFile = new File(owner.info.getName());
                        Uri shareVideo = null ;
                        // Sharing needs the file to exist on disk; otherwise this choice does
                        // nothing and shows no message.
                        if(videoFile.exists()) {

                            try {
                                // The content URI comes from the provider registered under the app
                                // package name plus ".fileprovider", so the video file must lie in
                                // a path that provider exposes.
                                shareVideo = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", videoFile);
                                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, shareVideo);
                                shareIntent.putExtra(Intent.EXTRA_TEXT, (context.getResources().getString(R.string.share_video_msg) + "\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName()));
                                shareIntent.setType("video/*");
                                // Lets the receiving app read the content URI; without it the
                                // target cannot open the video.
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                context.startActivity(Intent.createChooser(shareIntent,"Share with"));
                            }catch (ActivityNotFoundException e){
                                MessageUtils.showToast(context,"Something went wrong while sharing video! Please try again ");
                            }

                        }
                    }
                }

                /**
                 * Runs when DELETE is pressed and removes the row at the position saved in the
                 * enclosing OptionsClickListener at bind time.
                 */
                class DeleteConfirmListener implements DialogInterface.OnClickListener{
                    OptionsDialogListener dialogListener;
                    DeleteConfirmListener(OptionsDialogListener dialogListener){
                        this.dialogListener = dialogListener;
                    }

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OptionsClickListener click = owner;
                        removeVideo(click.position);
                    }

                }
            }
        }
    }
}
