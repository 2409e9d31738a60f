/*
 * Turns a list of migration groups into GroupMigrateItemModel rows for a RecyclerView adapter and
 * sends row clicks back to a listener. convert replaces the whole item list and then notifies the
 * adapter, so setAdapter must be called before convert. The single click listener built in the
 * constructor maps a tapped view's Integer tag to a position in the current list and forwards the
 * group that row wraps.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.restcontract.model.migration.RMigrationGroup;

public class MigrateGroupItemConverter implements ItemConverter {


    private RecyclerView.Adapter adapter;
    private OnMigrateGroupClickedListener migrateGroupClickedListener;
    private List<ItemModel> items = new ArrayList<>();
    private View.OnClickListener clickListener;

    public MigrateGroupItemConverter(OnMigrateGroupClickedListener migrateGroupClickedListener) {
        this.migrateGroupClickedListener = migrateGroupClickedListener;
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag must be an Integer position set during binding; it is looked up in
                // whatever list the latest convert produced.
                int position = (int) v.getTag();
                ItemModel model = items.get(position);
                Object object = model.getWrappedItem();
                // Rows that do not wrap an RMigrationGroup are ignored.
                if (object instanceof RMigrationGroup) {
                    onMigrateGroupClicked((RMigrationGroup) object);
                }
            }
        };
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public void onMigrateGroupClicked(RMigrationGroup guardian) {
        this.migrateGroupClickedListener.onMigrateGroupClicked(guardian);
    }
    //Setters

    public void setMigrateGroupClickedListener(OnMigrateGroupClickedListener migrateGroupClickedListener) {
        this.migrateGroupClickedListener = migrateGroupClickedListener;
    }

    @Override
    public void convert(List... objects) {
        items = new ArrayList<>();
        // Only the first list argument is read, and any further lists are ignored. Every row
        // starts unselected and outside selection mode.
        List<RMigrationGroup> groupModels = objects[0];
        for (RMigrationGroup groupModel : groupModels) {
            GroupMigrateItemModel groupItemModel = new GroupMigrateItemModel(false, false, groupModel);
            items.add(groupItemModel);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public View.OnClickListener getOnCLickListener() {
        return this.clickListener;
    }


    @Override
    public ItemModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public int getActualItemsSize() {
        // There are no header or placeholder rows here, so both sizes are the same.
        return items.size();
    }

    public interface OnMigrateGroupClickedListener {
        void onMigrateGroupClicked(RMigrationGroup group);
    }

}
