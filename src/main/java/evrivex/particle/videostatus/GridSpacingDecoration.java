/*
 * Item decoration that gives a three-column RecyclerView grid horizontal gaps between its cells.
 */
package evrivex.particle.videostatus;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        // Adding 1 shifts the column index, and the column count is fixed at 3 here. Position 0
        // gives 1 (left column, right gap only), 1 gives 2 (middle, a quarter gap on each side),
        // and 2 gives 0 (right column, left gap only). With spacing 16, that is 8, then 4 and 4,
        // then 8.
        int position = (parent.getChildLayoutPosition(view) + 1) % 3;
        if (position == 1) {
            outRect.right = spacing / 2;
        } else if (position == 2) {
            outRect.left = spacing / 4;
            outRect.right = spacing / 4;
        } else {
            outRect.left = spacing / 2;
        }
    }
}
