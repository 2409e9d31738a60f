/*
 * Turns a list of guardians into a sectioned row list for a RecyclerView and forwards icon taps to
 * an OnParnassysGuardianClickedListener. convert inserts a header wherever the guardian class
 * changes, diffs the new rows against the current ones with GuardianInviteDiffUtil and dispatches
 * the changes to the adapter. The adapter reads rows back through getItem and getSize. setAdapter
 * has to be called before convert or either updateAdapter, and only the listener constructor
 * creates the click listener that the row models attach.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import android.view.View;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import nl.brabezo.cobra.restcontract.model.Link;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.AbstractHeaderAdapter;
import nl.brabezo.geon.parrocomlib.util.GuardianInviteDiffUtil;
import nl.brabezo.geon.restcontract.model.identity.RGroupGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RParnasSysGuardian;
import nl.brabezo.geon.restcontract.model.migration.RMigrationParnassysGuardian;

public class GuardianInviteItemConverter implements ItemConverter {

    /**
     * Rows as the adapter sees them, headers and placeholder included; convert replaces the whole
     * list.
     */
    private List<ItemModel> items = new ArrayList<>();
    private RecyclerView.Adapter adapter;
    private RMigrationParnassysGuardian selectedParnassysGuardian;
    private OnParnassysGuardianClickedListener parnassysGuardianClickedListener = null;
    private View.OnClickListener clickListener;

    public GuardianInviteItemConverter() {

    }

    public GuardianInviteItemConverter(OnParnassysGuardianClickedListener listener) {
        this.parnassysGuardianClickedListener = listener;
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position comes from the row's view holder, so it matches the items list even
                // when rows moved without being rebound.
                int position = AbstractHeaderAdapter.currentAdapterPosition(view);
                if(position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Dispatch depends on the wrapped item's runtime type; items of other types are
                // ignored.
                Object identity = items.get(position).getWrappedItem();
                if(identity instanceof RParnasSysGuardian) {
                    onParnassysGuardianClicked((RParnasSysGuardian) identity);
                } else if(identity instanceof  RGroupGuardianPrimer) {
                    onGroupChildDecouple((RGroupGuardianPrimer) identity);
                }
            }
        };
    }

    private void onGroupChildDecouple(RGroupGuardianPrimer guardian) {
        parnassysGuardianClickedListener.onGuardianDecouple(guardian);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public void onParnassysGuardianClicked(RParnasSysGuardian guardian) {
        parnassysGuardianClickedListener.onParnassysGuardianClicked(guardian);
    }

    public void setSelectedParnassysGuardian(RMigrationParnassysGuardian guardian) {
        this.selectedParnassysGuardian = guardian;
    }

    public void updateAdapter(RParnasSysGuardian guardian) {
        for(int i = 0; i<items.size(); i++) {
            // Every matching row is notified. A section header wraps the same object as its first
            // item row, so that header is refreshed too.
            if(items.get(i).getWrappedItem().equals(guardian)){
                adapter.notifyItemChanged(i);
            }
        }
    }

    public void setParnassysGuardianClickedListener(OnParnassysGuardianClickedListener listener) {
        this.parnassysGuardianClickedListener = listener;
    }

    @Override
    public void convert(List... user) {

        List<ItemModel> newList = new ArrayList<>();
        Class prevClass = null;
        // Only the first list is read. A header is added whenever the exact class differs from the
        // previous one: e.g. P1, P2, Q1 of classes P, P, Q gives header, P1, P2, header, Q1.
        // Classes that alternate get a header each time.
        for(RGuardianPrimer identity: (List<RGuardianPrimer>)user[0]) {
            if(prevClass == null ||  !identity.getClass().equals(prevClass)) {
                // A list starting with unconnected guardians first gets an empty "connected" section
                if(prevClass == null && identity instanceof RParnasSysGuardian) {
                    // The placeholder guardian carries the no-connected-parent text as its first
                    // name and a self link with id -1, and it backs both the extra header and the
                    // placeholder row.
                    RGuardianPrimer placeholderGuardian = new RGuardianPrimer();
                    placeholderGuardian.setFirstname(Constants.getString(R.string.invite_no_connected_parent));
                    placeholderGuardian.setLink(Link.self(-1L, URI.create("https://placeholder.example")));
                    newList.add(new GuardianInviteHeaderItemModel(true, false, placeholderGuardian));
                    newList.add(new GuardianIdentityPlaceholderModel(false, false, placeholderGuardian));
                }
                newList.add(new GuardianInviteHeaderItemModel(true, false, identity));
            }


            newList.add(new GuardianIdentityItemModel(false, false, identity));

            prevClass = identity.getClass();
        }

        // The diff is taken against the old list before items is swapped, and items is swapped
        // before dispatching so the adapter reads the new rows. An empty input removes every row.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new GuardianInviteDiffUtil(items, newList));
        items = newList;
        diffResult.dispatchUpdatesTo(adapter);

    }

    public void updateAdapter() {
        // Redraws every row without computing a diff.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View.OnClickListener getOnCLickListener() {
        return clickListener;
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
        // Same as getSize: header and placeholder rows count as items here.
        return items.size();
    }

    public interface OnParnassysGuardianClickedListener {
        public void onParnassysGuardianClicked(RParnasSysGuardian guardian);
        public void onGuardianDecouple(RGroupGuardianPrimer guardian);
    }
}
