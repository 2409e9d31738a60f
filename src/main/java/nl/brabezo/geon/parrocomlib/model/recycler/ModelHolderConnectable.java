/*
 * Contract for filling a view holder of a given type with the data for one adapter position.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import androidx.recyclerview.widget.RecyclerView;

public interface ModelHolderConnectable<VIEWHOLDERTYPE extends RecyclerView.ViewHolder> {
    void bindViewHolder(VIEWHOLDERTYPE holder, int position);
}
