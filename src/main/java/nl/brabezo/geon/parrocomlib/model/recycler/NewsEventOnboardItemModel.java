/*
 * Fixed onboarding row with its own layout and no data binding. bindViewHolder is empty and the
 * holder looks up no views, so the wrapped event is never read and may be null. No click listener
 * is attached to its container.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import android.view.View;
import android.widget.TextView;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.restcontract.model.systemnews.RSystemNewsEvent;

public class NewsEventOnboardItemModel extends ItemModel<RSystemNewsEvent, NewsEventOnboardItemModel.OnboardViewHolder> {

    public NewsEventOnboardItemModel(boolean isSelectedMode, boolean selected, RSystemNewsEvent newsEvent) {
        super(isSelectedMode, selected, newsEvent);
    }

    @Override
    public void bindViewHolder(OnboardViewHolder viewHolder, int position) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.item_systemnews_onboard;
    }

    @Override
    public NewsEventOnboardItemModel.OnboardViewHolder createViewHolder(View itemView, ItemConverter itemconverter) {
        View containerView = itemView.findViewById(R.id.item_container);
        return new OnboardViewHolder(containerView);
    }

    @Override
    public int getViewHolderType() {
        // View type 7 keeps this fixed row apart from the event rows, which return 1 in the same
        // list.
        return 7;
    }

    public static class OnboardViewHolder extends ItemModel.DefaultViewHolder {

        public TextView titleTextView;

        public OnboardViewHolder(View containerView) {
            super(containerView);

        }


    }


}
