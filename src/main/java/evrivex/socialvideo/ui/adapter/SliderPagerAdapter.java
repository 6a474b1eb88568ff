/*
 * Feeds a ViewPager with one zoomable page per SourceInfo image, each inflated from
 * saved_slider_row and filled by Glide from getFolder. instantiateItem adds the page to the
 * container and returns that same view as the page key. isViewFromObject then compares by
 * identity, and destroyItem removes the view again.
 */
package evrivex.socialvideo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Objects;

import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.ui.view.TouchImageView;
import evrivex.socialvideo.ui.model.SourceInfo;

public class SliderPagerAdapter extends PagerAdapter {

    // Declare Variables
    Context context;
    LayoutInflater inflater;
    private ArrayList<SourceInfo> images;

    public SliderPagerAdapter(Context context, ArrayList<SourceInfo> items) {
        this.context = context;
        this.images = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return images.size();
    }



    /**
     * Returns the same getFolder value that instantiateItem loads as the image source.
     */
    public String getTitle(int position) {
        return images.get(position).getFolder();
    }


    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The cast requires the row layout's root to be a LinearLayout; any other root throws
        // ClassCastException here and in destroyItem.
        return view == ((LinearLayout) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);

    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        View itemView = inflater.inflate(R.layout.saved_slider_row, container, false);

        TouchImageView imageView = (TouchImageView) itemView.findViewById(R.id.imageViewMain);

        Glide.with(context).load(this.images.get(position).getFolder()).into(imageView);

        Objects.requireNonNull(container).addView(itemView);

        return itemView;
    }


}
