/*
 * Builds the system news rows from one or more event lists. One NewsEventOnboardItemModel row
 * comes first, then one NewsEventItemModel for each event, in list order. With no events the list
 * holds only the onboard row, which wraps null. actualItemCount counts event rows only. convert
 * notifies the adapter, so setAdapter must be called first.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.restcontract.model.systemnews.RSystemNewsEvent;

public class SystemNewsConverter implements ItemConverter {

    private RecyclerView.Adapter adapter;

    private List<ItemModel> items = new ArrayList<>();
    private View.OnClickListener clickListener;

    private int actualItemCount = 0;

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void convert(List... objects) {
        items = new ArrayList<>();
        // The list and the count are reset together, so each convert starts from nothing.
        actualItemCount = 0;
        RSystemNewsEvent featuredEvent = null;
        for (int i = 0; i < objects.length; i++) {
            List<RSystemNewsEvent> newsEvents = objects[i];
            for (RSystemNewsEvent event : newsEvents) {

                // featuredEvent only marks that the onboard row has been added, once, before the
                // first event across all lists. Example: the lists [a,b] and [c] give onboard, a,
                // b, c with actualItemCount 3.
                if (featuredEvent == null) {
                    items.add(new NewsEventOnboardItemModel(true, false, event));
                    featuredEvent = event;
                }

                items.add(new NewsEventItemModel(false, false, event));
                actualItemCount++;
            }
        }

        if (items.size() == 0) {
            // Empty input still yields one onboard row wrapping null, so the list is never empty
            // after convert.
            items.add(new NewsEventOnboardItemModel(true, false, null));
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
        // Example: with no events, items holds one row and the count is 0, so 1 is returned. With
        // two events the result is 2, not counting the onboard row.
        if (actualItemCount == 0 && items.size() == 1)
            return items.size();

        return this.actualItemCount;
    }


}
