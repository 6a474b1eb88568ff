/*
 * Backs a RecyclerView of online songs with a text filter and a per-row download state. setSongs
 * copies the given songs into allSongs and shows them all. The Filter narrows displayedSongs to
 * rows whose display name contains the query, ignoring case, and getItemCount and binding read
 * only displayedSongs. Each bound row reports taps by its displayed index to the ItemClickListener
 * and shows one of three states: ready to use, downloading with a cancel icon, or downloadable.
 * setSongs must run before the list is first measured, because displayedSongs starts null.
 */
package evrivex.particle.videostatus.musicselectior;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import evrivex.particle.network.onlineAudio.MusicDataModel;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.ui.view.CircleImageView;
import evrivex.particle.videostatus.ui.view.DonutProgress;

public class MusicListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Receives row taps; it is set once in the constructor, which does not keep its Context
     * argument.
     */
    ItemClickListener clickListener;

    //Data
    private ArrayList<MusicDataModel> allSongs;
    /**
     * Holds either the same list object as allSongs (after setSongs or an empty query) or a
     * separate filtered ArrayList. Edits to allSongs show up here only in the first case.
     */
    private List<MusicDataModel> displayedSongs;

    public MusicListAdapter2(Context context, ItemClickListener itemClickListener){
        clickListener=itemClickListener;

    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // An empty query restores the full list. Otherwise both the name and the query are
                // lowercased, so "rain" and "RAIN" both match "Summer Rain".
                String charString = constraint.toString();
                List<MusicDataModel> result;

                if (charString.isEmpty()) {
                    result = allSongs;
                } else {
                    List<MusicDataModel> filteredList = new ArrayList<>();
                    for (MusicDataModel row : allSongs) {
                        if (row.getDisplay_music_name().toLowerCase().contains(charString.toLowerCase())) {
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
                // Runs on the main thread after performFiltering. The whole list is swapped and
                // redrawn, since no per-item change positions are tracked.
                displayedSongs = (List<MusicDataModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public interface ItemClickListener {
        void onItemClick(int pos);
    }

    /**
     * Holds the row's views; populateHolder sets all four status views on every bind so that
     * exactly one state shows per row.
     */
    public class MusicViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rowLayout;
        public ImageView albumImage;
        public TextView nameText;
        public ImageView downloadIcon;
        public TextView usedText;
        public DonutProgress progress;
        public ImageView cancelIcon;

        public MusicViewHolder(View view) {
            super(view);
            rowLayout = (RelativeLayout) view.findViewById(R.id.rl_online_song_main);
            albumImage = (CircleImageView) view.findViewById(R.id.iv_online_album_img);
            nameText = (TextView) view.findViewById(R.id.tv_online_name);
            usedText = (TextView) view.findViewById(R.id.tv_online_use);
            downloadIcon = (ImageView) view.findViewById(R.id.iv_online_download);
            progress = (DonutProgress) view.findViewById(R.id.donut_progress);
            cancelIcon=(ImageView)view.findViewById(R.id.iv_row_cancle);
        }
    }

    @Override
    public int getItemCount() {
        LogUtil.logDebug("SISI","getItemCount() = "+displayedSongs.size());
        return displayedSongs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        populateHolder((MusicViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.online_audio_list_row, parent, false);
        return new MusicViewHolder(itemView);
    }


    /**
     * The cast holds because displayedSongs is either allSongs or a filter result, and both are
     * built as ArrayList.
     */
    public ArrayList<MusicDataModel> getDisplayedSongs() {
        return (ArrayList<MusicDataModel>) displayedSongs;
    }

    public void setSongs(ArrayList<MusicDataModel> songs) {
        // Copies into a fresh list, so later changes to the caller's list don't alter the adapter.
        // This also resets any filter to show everything, without calling notifyDataSetChanged.
        allSongs=new ArrayList<>();
        allSongs.addAll(songs);
        displayedSongs = allSongs;
    }

    public ArrayList<MusicDataModel> getAllSongs() {
        return allSongs;
    }

    /**
     * Replaces an entry by its index in allSongs, which matches the displayed index only while no
     * filter is active. No redraw is triggered here.
     */
    public void updateSong(int pos,MusicDataModel musicDataModel){
        allSongs.set(pos,musicDataModel);
    }

    private void populateHolder(MusicViewHolder holder, int position) {
        LogUtil.logDebug("SISI","populateSimpleHolder("+position+") called");
        // position indexes displayedSongs, so while a filter is active the index passed to the
        // click listener refers to the filtered list.
        final MusicDataModel musicDataModel=displayedSongs.get(position);

        holder.nameText.setText(musicDataModel.getDisplay_music_name());
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.logDebug("PPP", "pos = " + position);
                clickListener.onItemClick(position);
            }
        });

        // Resets only this row's views to the downloadable look. The model's flags stay unchanged,
        // and AppState.cancelDownload takes no row, so a later rebind shows whatever the model
        // then reports.
        holder.cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.logDebug("PPP", "pos = " + position);
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.usedText.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
                holder.cancelIcon.setVisibility(View.GONE);

                AppState.cancelDownload();
            }
        });

        // Ready-to-use is checked first, so a model flagged both ready and downloading shows the
        // used label. Every branch sets all four views, because recycled holders keep the
        // visibility from their previous row.
        if(musicDataModel.isReadyToUse()){
            holder.downloadIcon.setVisibility(View.GONE);
            holder.usedText.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.GONE);
            holder.cancelIcon.setVisibility(View.GONE);
        }else{
            if(musicDataModel.isDownloading()){
                holder.downloadIcon.setVisibility(View.GONE);
                holder.usedText.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
                holder.cancelIcon.setVisibility(View.VISIBLE);
            }else{
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.usedText.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
                holder.cancelIcon.setVisibility(View.GONE);
            }
        }

    }

}
