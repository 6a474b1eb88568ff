/*
 * Shows saved status images from a SourceInfo list and, on tap, either copies the tapped image
 * into the app's image folder or opens the slider screen at that row. The constructor fixes two
 * flags: hideName hides the title in each row, and sliderMode picks which tap action runs. The
 * folder helpers build the target path from the storage root and create missing directories before
 * copyImage runs its channel transfer. On a finished copy the context is cast to
 * WhatsappSaverActivity to log an analytics event, so the adapter must be built with that
 * activity.
 */
package evrivex.socialvideo.ui.adapter;

import android.content.Context;
import android.content.Intent;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import app.constants.Constants;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import evrivex.socialvideo.ui.SavedImageSliderActivity;
import evrivex.socialvideo.ui.WhatsappSaverActivity;
import evrivex.socialvideo.ui.model.SourceInfo;

public class SavedImageAdapter extends RecyclerView.Adapter<SavedImageAdapter.SavedImageViewHolder> {

    /**
     * Held by reference as passed in, so getItemCount and binding always read the caller's current
     * list.
     */
    private ArrayList<SourceInfo> images;
    private Context context;
    private boolean hideName = false;
    private boolean sliderMode = false;


    public SavedImageAdapter(Context context, ArrayList<SourceInfo> images, boolean hideName, boolean sliderMode) {
        this.images = images;
        this.context = context;
        this.hideName = hideName;
        this.sliderMode = sliderMode;
        notifyDataSetChanged();
        Log.e("updated","yesupdate" + images.toString());
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * Returns the image folder inside the root folder and creates it when absent. Each call checks
     * the file system again, and getRootDir creates the parent first.
     */
    String getImagesDir(){
        final String downloadDir = getRootDir()+ File.separator +Constants.wappImageFolder;
        File pathDir = new File(downloadDir);
        if (!pathDir.exists()) {
            pathDir.mkdirs();
        }
        return downloadDir;
    }

    @Override
    public SavedImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_vid_list_row, parent, false);
        return new SavedImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SavedImageViewHolder holder, int position) {
        holder.bind(images.get(position), position);
    }

    /**
     * Joins the app storage directory with the app folder name and creates that folder when
     * missing. Both folder helpers start from this path.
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
     * Copies src into the images folder under the same file name. An existing file with that name
     * is overwritten from the start, because FileOutputStream opens it for writing. The new file
     * is passed to the media scanner so galleries can list it. If any step throws, the finally
     * block closes whichever channels opened and the exception goes to the caller. The toast and
     * analytics event therefore run only after the copy returns normally.
     */
    private void copyImage(File src) throws IOException {
        FileChannel in = null, out = null;

        File dst = new File(getImagesDir(), src.getName());

        if (!dst.getParentFile().exists()) {
            dst.getParentFile().mkdirs();
        }
        if (!dst.exists()) {
            dst.createNewFile();
        }
        try {
            in = new FileInputStream(src).getChannel();
            out = new FileOutputStream(dst).getChannel();
            // Requests the whole source length, in.size(), written from offset 0 of dst.
            out.transferFrom(in, 0, in.size());
            StorageUtils.scanMediaFile(context, dst.getAbsolutePath());
        } finally {
            if (in != null)
                in.close();
            if (out != null)
                out.close();
        }
        // The cast assumes a WhatsappSaverActivity context. Any other context throws
        // ClassCastException here, after the file has already been written.
        if(context != null) {
            Toast.makeText(context,"Image Downloaded.", Toast.LENGTH_LONG).show();
            ((WhatsappSaverActivity) context).analytics.logEvent("WhatsApp_Status_Saved", null);
        }
    }

    /**
     * Row holder for social_vid_list_row. Duration and size are hidden for every image row, and
     * the title is also hidden when hideName is set.
     */
    class SavedImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView nameText;
        public TextView durationText;
        public TextView sizeText;
        CardView cardView;


        public SavedImageViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view);
            thumbnail = view.findViewById(R.id.iv_row_image);
            nameText = view.findViewById(R.id.nameTextView);
            durationText = view.findViewById(R.id.tv_vid_duration);
            sizeText = view.findViewById(R.id.tv_vid_size);
            durationText.setVisibility(View.GONE);
            sizeText.setVisibility(View.GONE);

            if(hideName){
                nameText.setVisibility(View.GONE);
            }

        }

        /**
         * Loads the thumbnail from info.getFolder() with Glide and sets the title. The click
         * listener captures info and the bind-time position, so it keeps that index until the row
         * is bound again.
         */
        void bind(final SourceInfo info, int position) {
            Glide.with(context).load(info.getFolder()).into(thumbnail);

            nameText.setText(info.getTitle());

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With sliderMode off, a tap saves the file at info.getUri(). With it on, a
                    // tap opens the slider.
                    if(!sliderMode) {
                        try {
                            // An IOException is printed, and a toast tells the user the save failed.
                            copyImage(new File(info.getUri()));
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(context,"Image could not be saved.", Toast.LENGTH_LONG).show();
                        }
                    }
                    else{
                                Intent intent = new Intent(context, SavedImageSliderActivity.class);
                                // Only the row index travels, in the "_pos" extra; the list itself
                                // is not put in the intent.
                                intent.putExtra("_pos", position);
                                context.startActivity(intent);
                        }
                }
            });
        }
    }
}
