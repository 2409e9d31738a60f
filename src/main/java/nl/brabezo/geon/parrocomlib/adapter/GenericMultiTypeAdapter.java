/*
 * Shows rows described by ItemConverter models. The adapter keeps no data of its own: the row
 * count, view types, holder creation and binding are all asked of the converter for each call. The
 * converter is handed this adapter at construction, so it can notify the list of changes.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import nl.brabezo.geon.parrocomlib.component.Headerable;
import nl.brabezo.geon.parrocomlib.model.recycler.ItemConverter;
import nl.brabezo.geon.parrocomlib.model.recycler.ItemModel;

/**
 * Adapter whose rows all come from an ItemConverter. Each row model supplies its own layout, view
 * holder type and binding, so one adapter serves any mix of row kinds.
 */
public class GenericMultiTypeAdapter extends RecyclerView.Adapter<ItemModel.DefaultViewHolder> implements Headerable {

    private Context context;
    private ItemConverter itemConverter;

    /**
     * Hands itself to the converter, which notifies this adapter after each convert.
     */
    public GenericMultiTypeAdapter(Context context, ItemConverter itemConverter) {
        this.context = context;
        this.itemConverter = itemConverter;
        // Done in the constructor, so the converter can notify from the moment the adapter exists.
        itemConverter.setAdapter(this);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the model's holder type, so rows of equal type share recycled holders.
        return itemConverter.getItem(position).getViewHolderType();
    }

    /**
     * The layout and holder come from the first row model of the asked type.
     */
    @Override
    public ItemModel.DefaultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemModel model = null;
        // Scans in order and stops at the first match, so any model of a type is taken to give the
        // same layout and holder. Example: types 1, 2, 2 and viewType 2 pick the model at index 1.
        for (int i = 0; i < itemConverter.getSize() && model == null; i++) {
            if (itemConverter.getItem(i).getViewHolderType() == viewType) {
                model = itemConverter.getItem(i);
            }
        }

        View view = LayoutInflater.from(context).inflate(model.getLayoutId(), parent, false);
        // The converter is handed to the holder as well as the inflated view.
        return model.createViewHolder(view, itemConverter);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(ItemModel.DefaultViewHolder holder, int position) {
        // bindViewHolder is used on the raw model type, hence the unchecked warning being
        // suppressed.
        itemConverter.getItem(position).bindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return itemConverter.getSize();
    }

    @Override
    public int getActualItems() {
        // Reports the converter's actual item count, which is kept apart from getSize, the number
        // of rows shown.
        return itemConverter.getActualItemsSize();
    }
}
