/*
 * Base holder for rows with a FlipCheckbox, which each subclass locates through
 * getFlipCheckboxView.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import nl.brabezo.geon.parrocomlib.component.FlipCheckbox;

public abstract class SelectableViewHolder extends RecyclerView.ViewHolder {
	
	public View containerView;
	public FlipCheckbox flipCheckbox;

	public SelectableViewHolder(View itemView) {
		super(itemView);
		containerView = itemView;
		flipCheckbox = getFlipCheckboxView(containerView);
	}
	
	/**
	 * This is called from the constructor before subclass fields are set, so implementations may
	 * use only the view passed in.
	 */
	protected abstract FlipCheckbox getFlipCheckboxView(View containerView);

}
