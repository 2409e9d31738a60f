/*
 * Plain RecyclerView holder used as the base type for header rows, such as MyHeaderViewHolder.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HeaderViewHolder extends RecyclerView.ViewHolder{

    public HeaderViewHolder(View itemView) {
        super(itemView);
    }

}
