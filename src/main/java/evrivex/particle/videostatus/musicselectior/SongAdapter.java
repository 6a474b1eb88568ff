/*
 * Shows songs in a RecyclerView with a case-insensitive name filter for the search box. The
 * adapter holds the full list given by its creator and a current list that the filter replaces;
 * getItemCount and binding read only the current list. A tap on a row sends the bound song to a
 * single static listener shared by every adapter.
 */
package evrivex.particle.videostatus.musicselectior;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.ui.view.CircleImageView;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> implements Filterable {
    private Context context;
    private List<Song> allSongs;
    private List<Song> filteredSongs;

    /**
     * Both fields start as the caller's own list object, so songs added to it after construction
     * are visible once the adapter is notified.
     */
    SongAdapter(Context context, List<Song> songs) {
        this.context = context;
        this.allSongs = songs;
        this.filteredSongs = songs;
    }

    /**
     * Static, so it is shared across all adapter instances; the last setOnSongClickListener call
     * wins.
     */
    public static OnSongClickListener listener;

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String query = charSequence.toString();
                List<Song> result;
                // An empty query restores the full list. Otherwise display names are matched as
                // substrings after lower-casing both sides, e.g. "Rock" matches
                // "my_rock_song.mp3"; a song with a null display name would throw here.
                if (query.isEmpty()) {
                    result = allSongs;
                } else {
                    ArrayList<Song> filteredList = new ArrayList<>();
                    for (Song row : allSongs) {
                        if (row.getDisplayName().toLowerCase().contains(query.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the shown list with the filter result and redraws all rows; Filter
                // calls this on the UI thread after performFiltering has run on a worker thread.
                filteredSongs = (List<Song>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return filteredSongs.size();
    }

    @NonNull
    @Override
    public SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        return new SongViewHolder(itemView);
    }

    class SongViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView titleView;
        private TextView durationView;
        private CircleImageView albumImage;
        RelativeLayout rootLayout;

        SongViewHolder(@NonNull View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rl_song_main);
            titleView = itemView.findViewById(R.id.tv_name);
            albumImage = itemView.findViewById(R.id.iv_album_img);
            durationView = itemView.findViewById(R.id.tv_aud_duration);
        }
    }

    public static void setOnSongClickListener(OnSongClickListener listener) {
        SongAdapter.listener = listener;
    }

    public interface OnSongClickListener {
        void onSongClick(Song songModel);
    }

    @Override
    public void onBindViewHolder(@NonNull SongViewHolder holder, int position) {
        final Song song = filteredSongs.get(position);
        holder.titleView.setText(song.getDisplayName());
        holder.durationView.setText(song.getDurationText());

        // Captures the bound song from the filtered list, so a tap reports the song shown in the
        // row, not the one at the same index in the full list.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSongClick(song);
                }
            }
        });

    }
}
