/*
 * Abstract RecyclerView adapter base that declares no members of its own.
 */
package evrivex.particle.videostatus.adapter;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CategoryAdapter extends RecyclerView.Adapter {

}
