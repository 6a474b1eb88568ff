/*
 * Shows video categories as cards in a RecyclerView, tints the card at the selected position with
 * the accent color, and reports each tap to a listener together with the list type given at
 * construction. Call setCategories before the adapter is attached, because getItemCount reads the
 * list directly and it starts null. Two indexes, selectedPosition and lastSelectedPosition, let
 * selectItem redraw both the old and the new selected card.
 */
package evrivex.particle.videostatus.mainmenuscreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import evrivex.particle.network.videoTheme.VideoCategoryDataModel;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.NetConstants;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    Context context;
    NetConstants constants;
    private ArrayList<VideoCategoryDataModel> categories;
    CategoryClickListener listener;

    /**
     * -1 means nothing is selected, so bindCategory gives every card the unpressed color.
     */
    int selectedPosition = -1, lastSelectedPosition = -1;
    /**
     * Passed back unchanged with every onCategoryClick, so one listener can tell which list a tap
     * came from.
     */
    private int listType=1;

    public interface CategoryClickListener {
        void onCategoryClick(int i, int listType);
    }

    public CategoryAdapter(final Context context, final CategoryClickListener listener, int listType) {

        this.context = context;
        this.listener = listener;
        this.listType=listType;


        constants= MyApplication.getNetConstants();

        String baseUrl;
        if(!NetConstants.enabled)
            baseUrl=constants.getAdKey()+"JingleBit/ronly/master/VidTheme/";
        else baseUrl=constants.getAdKey();


        context.getDrawable(R.drawable.outer_cat_item_un_press);
        context.getDrawable(R.drawable.outer_cat_item_press);



    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_cat_main_menu, parent, false);

        return new CategoryAdapter.CategoryHolder(rowView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.requestLayout();
        bindCategory((CategoryHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        LogUtil.logDebug("SISI", "getItemCount() = " + categories.size());
        // Throws if setCategories has not run yet, since categories is still null.
        return this.categories.size();
    }

    public void setCategories(ArrayList<VideoCategoryDataModel> items) {
        // Copies into a fresh list, so later changes to the caller's list don't reach the adapter.
        // No change notification is sent, so the caller must refresh the view.
        this.categories = new ArrayList<>();
        this.categories.addAll(items);
    }

    private void bindCategory(CategoryHolder holder, final int position) {
        LogUtil.logDebug("SISI", "populateSimpleHolder(" + position + ") called");
        final VideoCategoryDataModel category = this.categories.get(position);
        // Bind the data to the holder.
        holder.nameView.setText(category.getCategory_name());
        // Resets to the unpressed color first because holders are recycled; without this, a reused
        // card would keep the accent tint from an earlier position.
        holder.card.setCardBackgroundColor(context.getResources().getColor(R.color.main_menu_cat_unpress));

        if (position == selectedPosition){
            holder.card.setCardBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        }
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.logDebug("PPP", "pos = " + position);
                // The position is the one captured at bind time, and the same value goes to the
                // listener.
                selectItem(position);
                listener.onCategoryClick(position,listType);
            }
        });
    }

    /**
     * Tapping 3 first: last is -1, so last becomes 3 and only 3 is refreshed. Tapping 5 next: 3 is
     * refreshed and now draws unpressed, last becomes 5, and 5 is refreshed with the accent.
     */
    private void selectItem(int position) {
        selectedPosition = position;
        if (lastSelectedPosition == -1) {
            lastSelectedPosition = position;
        } else {

            notifyItemChanged(lastSelectedPosition);
            lastSelectedPosition = selectedPosition;
        }
        notifyItemChanged(selectedPosition);
    }


    /**
     * Sets both indexes without notifying, so only cards bound later show the change. A later
     * selectItem refreshes this position as the previous one.
     */
    public void setSelected(int position)
    {
        selectedPosition=position;
        lastSelectedPosition=selectedPosition;
    }

    /**
     * Caches the card and name views of one single_cat_main_menu row.
     */
    public class CategoryHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public TextView nameView;

        public CategoryHolder(View v) {
            super(v);
            this.card = (CardView) v.findViewById(R.id.cardview);
            this.nameView = (TextView) v.findViewById(R.id.nameTextView);
        }
    }

}
