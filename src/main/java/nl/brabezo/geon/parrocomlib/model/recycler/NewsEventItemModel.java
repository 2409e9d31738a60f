/*
 * Renders one system news event into a row: its title, its schedule date in a pattern read from
 * string resources, and an HTML body with tappable links. The row container gets the converter's
 * shared click listener, and the position tag set during binding tells that listener which row was
 * tapped.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.restcontract.model.systemnews.RSystemNewsEvent;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class NewsEventItemModel extends ItemModel<RSystemNewsEvent, NewsEventItemModel.IdentityViewHolder> {

    /**
     * The date pattern is read from resources once, when each model instance is constructed.
     */
    private DateTimeFormatter sdf = DateTimeFormat.forPattern(Constants.getString(R.string.announcement_datetime_format));

    public NewsEventItemModel(boolean isSelectedMode, boolean selected, RSystemNewsEvent newsEvent) {
        super(isSelectedMode, selected, newsEvent);
    }

    @Override
    public void bindViewHolder(IdentityViewHolder viewHolder, int position) {
        viewHolder.itemView.setTag(position);

        RSystemNewsEvent newsEvent = getWrappedItem();

        viewHolder.titleTextView.setText(newsEvent.getTitle());


        // Formats the schedule date with the resource pattern.
        viewHolder.dateTextView.setText(sdf.print(newsEvent.getScheduleDate()));

        // LinkMovementMethod lets the links inside the HTML body react to taps instead of acting
        // as plain styled text.
        viewHolder.bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Html.fromHtml turns the event's markup into styled spans before it is shown.
        Spanned html = Html.fromHtml(newsEvent.getContents());
        viewHolder.bodyTextView.setText(html);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_newsevent;
    }

    @Override
    public NewsEventItemModel.IdentityViewHolder createViewHolder(View itemView, ItemConverter itemconverter) {
        View containerView = itemView.findViewById(R.id.news_item_container);

        containerView.setOnClickListener(itemconverter.getOnCLickListener());

        // The holder wraps the news_item_container view, not the inflated root.
        return new IdentityViewHolder(containerView);
    }

    @Override
    public int getViewHolderType() {
        return 1;
    }

    public static class IdentityViewHolder extends ItemModel.DefaultViewHolder {

        public View containerView;
        public TextView titleTextView;
        public TextView dateTextView;
        public TextView bodyTextView;

        public IdentityViewHolder(View containerView) {
            super(containerView);
            this.containerView = containerView;
            this.titleTextView = (TextView) containerView.findViewById(R.id.news_title);
            this.dateTextView = (TextView) containerView.findViewById(R.id.news_date);
            this.bodyTextView = (TextView) containerView.findViewById(R.id.news_body);
        }
    }


}
