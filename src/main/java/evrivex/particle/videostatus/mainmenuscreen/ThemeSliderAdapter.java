package evrivex.particle.videostatus.mainmenuscreen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.support.model.ShareThumbInfo;

/**
 * Shows ShareThumbInfo thumbnails in an image slider, and tapping one opens its source link with
 * ACTION_VIEW.
 */
public class ThemeSliderAdapter extends SliderViewAdapter<ThemeSliderAdapter.SliderViewHolder> {

    // Items shown in the slider.
    private List<ShareThumbInfo> items = new ArrayList<>();

    public ThemeSliderAdapter(Context context) {
    }

    @Override
    public SliderViewHolder onCreateViewHolder(ViewGroup parent) {
        // With a null parent the inflater does not apply the parent's layout params to the item
        // root.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
        return new SliderViewHolder(inflate);
    }

    // Inside on bind view holder we will
    // set data to item of Slider View.
    @Override
    public void onBindViewHolder(SliderViewHolder viewHolder, int position) {

        // position is below getCount(), so it always indexes the current items list.
        final ShareThumbInfo item = items.get(position);


        // loading the image from the url using Glide.
        Glide.with(viewHolder.root)
                .load(item.getMy_thumb())
                .into(viewHolder.thumbnail);

        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(item.getSource_link()));
                viewHolder.root.getContext().startActivity(intent);
            }
        });

    }

    @Override
    public int getCount() {
        // in this method we are returning the
        // size of our slider list.
        return items.size();
    }

    public class SliderViewHolder extends SliderViewAdapter.ViewHolder {

        View root;
        ImageView thumbnail;

        public SliderViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_item_thumb);
            root = itemView;
        }
    }


    // Replaces the slider items and refreshes the slider.
    public void setItems(List<ShareThumbInfo> items) {
        // The given list is kept by reference, not copied, so later changes by the caller show up
        // on the next refresh.
        this.items = items;
        notifyDataSetChanged();
    }
}
