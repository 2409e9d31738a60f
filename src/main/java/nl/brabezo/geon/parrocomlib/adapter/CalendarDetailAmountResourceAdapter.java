/*
 * Lists the amount-type resources of one calendar event in a RecyclerView, one row per resource.
 * Each row shows the title, an optional description, the committed-versus-needed count and the
 * current user's own commitment. The constructor takes the resource list from the event's calendar
 * item and builds two shared click listeners. A row click calls onResourceClicked, and a click on
 * the change button reads the row position from the button tag and calls onSetResourceAmount. Both
 * hooks are empty here, so a subclass supplies the behaviour, and the change listener depends on
 * onBindViewHolder having written that tag first.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.IconTextViewLayout;
import nl.brabezo.geon.parrocomlib.util.CalendarItemUtil;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemAmountResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemAmountResourceCommitment;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourceType;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;

public class CalendarDetailAmountResourceAdapter extends RecyclerView.Adapter<CalendarDetailAmountResourceAdapter.ResourceViewHolder> {

    private View.OnClickListener onClickListener;
    private View.OnClickListener detailClickListener;

    private RCalendarItemEvent calendarItemEvent;
    private RCalendarItemPrimer calendarItemPrimer;
    private List<RCalendarItemAmountResource> resourceItems;

    public CalendarDetailAmountResourceAdapter(RCalendarItemEvent calendarItemEvent) {
        this.calendarItemEvent = calendarItemEvent;
        calendarItemPrimer = calendarItemEvent.getCalendarItem();
        // The double cast through the raw List only satisfies the compiler; no element is
        // converted, so the event's resources are used as amount resources as they are.
        resourceItems = (List<RCalendarItemAmountResource>) (List) calendarItemPrimer.getResources();

        detailClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResourceClicked();
            }
        };

        // One listener serves every row's change button; it finds the row through the position
        // that onBindViewHolder stores as the button tag, so it keeps working on recycled rows.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                RCalendarItemAmountResource item = resourceItems.get(position);
                onSetResourceAmount(item);
            }
        };
    }

    @Override
    public ResourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself;
        // listeners are set here once per holder rather than on every bind.
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resource, parent, false);
        View containerView = listItem.findViewById(R.id.resource_item_container);
        if (onClickListener != null) {
            containerView.findViewById(R.id.change_resource_count).setOnClickListener(onClickListener);
        }
        if (detailClickListener != null) {
            containerView.setOnClickListener(detailClickListener);
        }
        ResourceViewHolder holder = new ResourceViewHolder(containerView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ResourceViewHolder holder, int position) {
        RCalendarItemAmountResource resource = resourceItems.get(position);
        holder.titleTextView.setText(resource.getTitle());
        // Read back by onClickListener, which unboxes it into an index into resourceItems.
        holder.changeResourceButton.setTag(position);

        // Rows are recycled, so a null or empty description hides the view explicitly instead of
        // leaving an earlier row's text visible.
        if (resource.getDescription() != null && resource.getDescription().length() > 0) {
            holder.descriptionTextView.setText(resource.getDescription());
            holder.descriptionTextView.setVisibility(View.VISIBLE);
        } else {
            holder.descriptionTextView.setVisibility(View.GONE);
        }

        // Picks the icon text by resource type; only these two types set it.
        if (RCalendarItemResourceType.EQUIPMENT.equals(resource.getType())) {
            holder.amountTextView.setIconText("\ue8be");
        } else if (RCalendarItemResourceType.VOLUNTEER.equals(resource.getType())) {
            holder.amountTextView.setIconText("\ue62a");
        }

        boolean givenByYou = false;
        // The current user's own commitment is kept among the resource's additional objects; a
        // missing entry counts as zero.
        RCalendarItemAmountResourceCommitment youResource = resource.getAdditionalObjects(CalendarItemUtil.KEY_VOLUNTEER_COMMITMENT);
        int yourCount = youResource == null ? 0 : youResource.getAmount();
        if (yourCount > 0) {
            givenByYou = true;
            holder.resourceCommitmentTextView.setText(
                    Constants.getString(R.string.resource_commitment, yourCount));
            holder.resourceCommitmentTextView.setVisibility(View.VISIBLE);
        } else {
            holder.resourceCommitmentTextView.setVisibility(View.GONE);
        }
        // Editing needs free capacity or an existing own commitment, a start date still in the
        // future, and an event that is not cancelled. Example: amount 5, committed 5 and own count
        // 2 give notFull false but givenByYou true, so the button is enabled if the item starts
        // later and is not cancelled.
        boolean notFull = resource.getAmount() > resource.getAmountCommitted();
        boolean notLate = calendarItemPrimer.getStartDate().isAfterNow();
        boolean canEdit = (notFull || givenByYou) && notLate;
        holder.changeResourceButton.setEnabled(canEdit && !calendarItemEvent.isCancelled());

        // Shown as committed over total, so 3 committed of 5 reads "3/5".
        holder.amountTextView.setLabelText(Integer.toString(resource.getAmountCommitted()) + "/" + Integer.toString(resource.getAmount()));
    }

    /**
     * Empty hooks for subclasses: a row click, and a change-button click that receives the row's
     * resource.
     */
    protected void onResourceClicked() {
    }

    protected void onSetResourceAmount(RCalendarItemAmountResource item) {
    }

    @Override
    public int getItemCount() {
        return resourceItems.size();
    }

    /**
     * Looks up the row's views once; the change button gets the app font so its icon text renders
     * as a glyph.
     */
    public static class ResourceViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView;
        public TextView descriptionTextView;
        public TextView changeResourceButton;
        public TextView resourceCommitmentTextView;
        public NumberPicker numberPicker;
        public IconTextViewLayout amountTextView;

        public ResourceViewHolder(View v) {
            super(v);
            titleTextView = (TextView) v.findViewById(R.id.title);
            descriptionTextView = (TextView) v.findViewById(R.id.description);
            amountTextView = (IconTextViewLayout) v.findViewById(R.id.amount);
            changeResourceButton = (TextView) v.findViewById(R.id.change_resource_count);
            resourceCommitmentTextView = (TextView) v.findViewById(R.id.commit_ammount);
            changeResourceButton.setTypeface(StaticValues.getParroFont());
            changeResourceButton.setText("\ue69c");
        }
    }
}
