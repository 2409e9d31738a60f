/*
 * Turns one or more lists of identity primers into a flat list of item models for a RecyclerView
 * adapter, with a header item before each run of primers of the same class. convert rebuilds the
 * shared items list and then notifies the adapter, so setAdapter must be called before convert.
 * getItem, getSize and the click listener all read that same list. The click listener maps a
 * clicked view back to its item through the view's tag and forwards identity items to the chatroom
 * listener.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

public class TeacherGuardianConverter implements ItemConverter, IdentityClickable {

    /**
     * Must be non-null by the time a row is clicked, because onIdentityClicked calls it without a
     * check.
     */
    private OnChatroomClickedListener chatroomClickedListener;
    private RecyclerView.Adapter adapter;
    private List<ItemModel> items;

    private View.OnClickListener clickListener;

    public interface OnChatroomClickedListener {
        void onChatroomClicked(RIdentityPrimer groupPrimer);
    }

    public TeacherGuardianConverter(OnChatroomClickedListener chatroomClickedListener) {
        items = new ArrayList<>();
        this.chatroomClickedListener = chatroomClickedListener;

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag must hold an Integer position into items, set when the row is bound; a
                // missing tag fails on unboxing.
                int position = (int) v.getTag();
                Object wrappedItem = items.get(position).getWrappedItem();
                if (wrappedItem instanceof RIdentityPrimer) {
                    onIdentityClicked((RIdentityPrimer) wrappedItem);
                }
            }
        };
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;

    }

    @Override
    public void onIdentityClicked(RIdentityPrimer primer) {
        chatroomClickedListener.onChatroomClicked(primer);
    }

    public void setChatroomClickedListener(OnChatroomClickedListener chatroomClickedListener) {
        this.chatroomClickedListener = chatroomClickedListener;
    }

    @Override
    public void convert(List... lists) {
        // A new list replaces the old one, so each call rebuilds everything from the given lists.
        items = new ArrayList<>();
        RIdentityPrimer last = null;
        // last carries over between lists, so a list starting with the same class as the previous
        // list's end gets no new header.
        for (int i = 0; i < lists.length; i++) {
            List child =  lists[i];
            for (Object r :  child) {
                // Every element must be an RIdentityPrimer; anything else fails this cast.
                RIdentityPrimer newObj = (RIdentityPrimer) r;
                // start a new section whenever the identity type changes
                if (last == null || !last.getClass().equals(newObj.getClass())) {
                    items.add(new IdentityHeaderItemModel(true, false, newObj));
                }
                items.add(new IdentityItemModel(false, false, newObj));
                last = newObj;
            }
        }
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
        // Header items are counted too, so this equals getSize.
        return items.size();
    }
}
