/*
 * Holds the adapter, layout manager and recycler view that ThemeListController sets and shares
 * across its methods.
 */
package evrivex.particle.videostatus.mainmenuscreen;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ThemeListHolder {
    public ThemeAdapter adapter;
    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;
}
