/*
 * Contract for turning source lists into ItemModel rows for a RecyclerView adapter, and for
 * exposing those rows, their count and a shared click listener.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public interface ItemConverter
{
	void setAdapter(RecyclerView.Adapter adapter);

	void convert(List... thingsToConvert);

	View.OnClickListener getOnCLickListener();

	ItemModel getItem(int position);

	int getSize();

	int getActualItemsSize();
}
