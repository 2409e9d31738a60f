/*
 * Lists floating action button choices, one row per menu item with its label and a round icon, and
 * reports a tap through an overridable hook. One listener serves every row. It finds the item
 * through the position that binding stores as the row's tag. The icon text uses the Parro font,
 * which is set once per holder.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.enums.MenuItem;

/**
 * The choices that open above a floating action button: per menu item its label and a small round
 * button with its icon. A tap on either reports the item.
 */
public class FloatingActionButtonMenuAdapter extends RecyclerView.Adapter<FloatingActionButtonMenuAdapter.ViewHolder> {

    /**
     * Used for inflating rows instead of the parent's context.
     */
    private Context context;
    private List<MenuItem> menuItems;

    /**
     * The tag is the adapter position that onBindViewHolder puts on the row.
     */
    private View.OnClickListener menuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onMenuItemSelected(menuItems.get((int) v.getTag()));
        }
    };

    public FloatingActionButtonMenuAdapter(Context context, List<MenuItem> menuItems) {
        this.context = context;
        this.menuItems = menuItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_fab_menu, parent, false);
        View containerView = view.findViewById(R.id.fab_menu_item_container);
        // The listener sits on the container, the same view the holder gets as itemView.
        containerView.setOnClickListener(menuItemClickListener);
        return new ViewHolder(containerView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MenuItem menuItem = menuItems.get(position);
        // itemView is the container that carries the listener, so the tag lands on the view whose
        // click is read.
        holder.itemView.setTag(position);
        holder.labelTextView.setText(menuItem.getLabel());
        // The icon is shown as text, drawn in the font the holder set.
        holder.iconTextView.setText(menuItem.getIcon());
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    /**
     * Hook for the screen; a tap on a menu item.
     */
    protected void onMenuItemSelected(MenuItem menuItem) {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView labelTextView;
        public TextView iconTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            labelTextView = itemView.findViewById(R.id.fab_menu_label);
            iconTextView = itemView.findViewById(R.id.fab_menu_icon);
            // Set once when the holder is made, because the font is the same for every item.
            iconTextView.setTypeface(StaticValues.getParroFont());
        }
    }
}
