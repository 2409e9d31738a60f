/*
 * Turns a list of child-guardian records into the rows of a selectable list: a header row for each
 * child, followed by rows for that child's guardians. transfromList starts a new header only when
 * the child id differs from the previous record, so records of the same child must arrive next to
 * each other. When Constants.isTeacher() is true every guardian row is shown. Otherwise only the
 * guardians of the child whose header was last tapped are shown; the header click listener stores
 * that child's id and then calls notifyDataSetChanged. Selection events from the base adapter are
 * passed on to empty protected hooks that subclasses fill in.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.brabezo.cobra.restcontract.model.AdditionalObjectKey;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.parrocomlib.component.FitTextPaint;
import nl.brabezo.geon.parrocomlib.component.FlipCheckbox;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardianPrimer;

import org.joda.time.DateTime;

public class ChildGuardianAdapter<IDENTITYTYPE extends RChildGuardianPrimer> extends AbstractHeaderAdapter<IDENTITYTYPE, ChildGuardianAdapter.ViewHolder, ChildGuardianAdapter.MyHeaderViewHolder> {
    private FitTextPaint             fitTextPaint;
    private Map<Integer, Integer>    positionColorMap;
    private boolean                  teacher;
    /**
     * Child id whose guardian rows are shown to non-teachers; -1 means none, which transfromList
     * rules out with its >= 0 check.
     */
    private Long                     selectedChildId             = -1L;
    private View.OnClickListener     childClickedListener;
    /**
     * Key of a Boolean flag read from each guardian record; for non-teachers only a true value
     * hides the no-conversation indicator.
     */
    private AdditionalObjectKey<Boolean> allowGuardianContactKey = new AdditionalObjectKey<>("allowguardiancontactguardians");

    public ChildGuardianAdapter(Context context, List<IDENTITYTYPE> items, boolean isSelectable, List<IDENTITYTYPE> defaultSelectedItems) {
        super(context, isSelectable, items, defaultSelectedItems);

        teacher = Constants.isTeacher();

        childClickedListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the adapter position that onBindHeaderViewHolder stores on the
                // header's root view, which is the same view finishHeaderViewHolder attaches this
                // listener to.
                int pos = (int) view.getTag();
                RChildGuardianPrimer identity = getCurrentItem(pos);
                selectedChildId = identity.getChildId();
                notifyDataSetChanged();
            }
        };
    }

    public ChildGuardianAdapter(Context context, List<IDENTITYTYPE> items, boolean isSelectable) {
        super(context, isSelectable, items);
        this.context = context;

        teacher = Constants.isTeacher();

        childClickedListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = (int) view.getTag();
                RChildGuardianPrimer identity = getCurrentItem(pos);
                selectedChildId = identity.getChildId();
                notifyDataSetChanged();
            }
        };
    }

    @Override
    protected List<ListItem> transfromList(List<IDENTITYTYPE> items) {
        List<ListItem> newItems = new ArrayList<>();

        IDENTITYTYPE previousItem = null;
        for (IDENTITYTYPE item : items) {
            // A header is emitted whenever the child id changes from the previous record. For
            // example, records A-g1, A-g2, B-g3 with A selected and a non-teacher user become
            // header A, g1, g2, header B.
            if (previousItem == null || !previousItem.getChildId().equals(item.getChildId()))
                newItems.add(new ListItem(item, true));

            // The key is newItems.size() taken before the guardian row is appended, which is the
            // index that row gets; in the example above g1 maps to 1 and g2 to 2. The map is
            // created only in initSetup, so that must have run first.
            positionColorMap.put(newItems.size(), StaticValues.getTextIndexColor(item.getName()));

            // A guardian row is added for every record when the user is a teacher, otherwise only
            // for records of the selected child.
            if (teacher || (selectedChildId >= 0 && selectedChildId.equals(item.getChildId())))
                newItems.add(new ListItem(item, false));

            previousItem = item;
        }

        return newItems;
    }

    public ChildGuardianAdapter(Context context, List<IDENTITYTYPE> items) {
        this(context, items, false);
    }

    /**
     * Creates the colour map and resets the selection to none, so that transfromList works from a
     * known state.
     */
    @Override
    protected void initSetup() {
        positionColorMap = new HashMap<>();
        selectedChildId = -1L;
        teacher = Constants.isTeacher();
    }

    @Override
    protected int getItemViewId() {
        return R.layout.item_child_parent;
    }

    @Override
    protected int getHeaderItemViewId() {
        return R.layout.item_child_header;
    }

    @Override
    protected int getHeaderContainerViewId() {
        return R.id.header_item_container;
    }

    @Override
    protected int getContainerViewId() {
        return R.id.child_item_container;
    }

    protected int getSelectedColor() {
        return ContextCompat.getColor(context, R.color.parro_secundary);
    }

    @Override
    protected void onBindHeaderViewHolder(final ChildGuardianAdapter.MyHeaderViewHolder holder, final ListItem item, final int position) {
        holder.containerView.setTag(position);
        holder.textView.setText(item.getListItem().getChildName());
        holder.avatarView.setName(item.getListItem().getChildName());

        DateTime date = item.getListItem().getChildEnrolledSince();
        // The enrolment line is shown only to teachers and only while the enrolment date is still
        // in the future. Otherwise it is set to GONE, so a recycled holder does not keep an old
        // line.
        if (date != null && date.isAfterNow() && teacher) {
            holder.subTextView.setText(Constants.getString(R.string.enrolled_starting, date.toString("dd-MM-YYYY")));

            holder.subTextView.setVisibility(View.VISIBLE);
        } else holder.subTextView.setVisibility(View.GONE);

        holder.avatarView.setAvatar(item.getListItem().getChildCachedAvatarUrl());

        holder.avatarView.invalidate();
    }

    @Override
    protected void onBindParroViewHolder(final ChildGuardianAdapter.ViewHolder holder, final IDENTITYTYPE item, final int position) {
        holder.textView.setText(item.getName());
        holder.avatarView.setName(item.getName());
        holder.avatarView.setAvatar(item.getCachedAvatarUrl());
        holder.avatarView.invalidate();

        // A missing flag yields null and counts as not allowed, so for non-teachers the indicator
        // then stays visible.
        Boolean allowGuardianContact = item.getAdditionalObjects(allowGuardianContactKey);

        if (Constants.isTeacher() || (allowGuardianContact != null && allowGuardianContact))
            holder.noConverstationIndicator.setVisibility(View.GONE);
        else
            holder.noConverstationIndicator.setVisibility(View.VISIBLE);

    }

    @Override
    protected ChildGuardianAdapter.MyHeaderViewHolder finishHeaderViewHolder(View view, int viewType) {
        // Only header rows get the child click listener, which reads the position tag set in
        // onBindHeaderViewHolder.
        view.setOnClickListener(childClickedListener);

        return new ChildGuardianAdapter.MyHeaderViewHolder(view);
    }

    @Override
    protected ChildGuardianAdapter.ViewHolder finishViewHolder(View view, int viewType) {
        return new ChildGuardianAdapter.ViewHolder(view);
    }

    @Override
    protected void onItemSelected(IDENTITYTYPE id) {
        onChildSelected(id);
    }

    protected void onChildSelected(IDENTITYTYPE id) {

    }

    /**
     * fromHeader is not used; the guardian hook runs before the add-child hook, and both receive
     * the same selected list.
     */
    @Override
    protected void onSelectionChanged(List<IDENTITYTYPE> selected, IDENTITYTYPE id, boolean fromHeader) {
        onGuardianSelectionChanged(selected, id);

        onAddChildSelected(selected);
    }

    protected void onGuardianSelectionChanged(List<IDENTITYTYPE> selected, IDENTITYTYPE id) {

    }

    protected void onAddChildSelected(List<IDENTITYTYPE> selected) {

    }

    protected boolean isAdding() {
        return false;
    }

    /**
     * Holder for a guardian row; the indicator is a TextView that draws a single glyph, so it
     * needs the Parro font to render.
     */
    public static class ViewHolder extends SelectableViewHolder {
        public AvatarView avatarView;
        public TextView   textView;
        public TextView   subTextView;
        public TextView   noConverstationIndicator;

        public ViewHolder(View v) {
            super(v);

            avatarView = (AvatarView) v.findViewById(R.id.avatar);
            textView = (TextView) v.findViewById(R.id.name);
            subTextView = (TextView) v.findViewById(R.id.subtext);
            noConverstationIndicator = (TextView) v.findViewById(R.id.no_conversation_indicator);
            noConverstationIndicator.setTypeface(StaticValues.getParroFont());
            // icon glyph from the Parro font
            noConverstationIndicator.setText("\ue681");
        }

        @Override
        protected FlipCheckbox getFlipCheckboxView(View v) {
            return (FlipCheckbox) v.findViewById(R.id.checkBox);
        }
    }

    /**
     * Holder for a child header; containerView is the root view, which carries the position tag
     * and the click listener.
     */
    public static class MyHeaderViewHolder extends HeaderViewHolder {
        public View       containerView;
        public AvatarView avatarView;
        public TextView   textView;
        public TextView   subTextView;

        public MyHeaderViewHolder(View v) {
            super(v);

            containerView = v;
            avatarView = (AvatarView) v.findViewById(R.id.avatar);
            textView = (TextView) v.findViewById(R.id.name);
            subTextView = (TextView) v.findViewById(R.id.child_sub_text);
        }
    }
}
