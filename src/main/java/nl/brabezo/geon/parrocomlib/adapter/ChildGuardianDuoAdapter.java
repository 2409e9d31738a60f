/*
 * Shows children as expandable headers, each followed by its guardian rows while that child's id
 * is in selectedChildId. Tapping a header toggles the id, rebuilds the rows with wrapItems and
 * hands the old and new lists to DiffUtil, so only the changed rows are updated. transfromList
 * returns an empty list, so listItems is filled through updateItems instead. clickedPosition and
 * clickedChild mark the tapped header so that its next bind rotates the arrow, and the animation's
 * end listener clears them. A guardian row matching the current identity is labelled as the user's
 * own and disabled.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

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
import nl.brabezo.geon.parrocomlib.util.StartChatChildGuardianDifUtil;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardianPrimer;

import org.joda.time.DateTime;

public class ChildGuardianDuoAdapter<IDENTITYTYPE extends RChildGuardianPrimer> extends AbstractHeaderAdapter<IDENTITYTYPE, SelectableViewHolder, HeaderViewHolder> {
    // glyphs from the Parro font for the expand arrow
    private static final String ICON_EXPANDED  = "\ue667";
    private static final String ICON_COLLAPSED = "\ue668";

    private FitTextPaint             fitTextPaint;
    private Map<Integer, Integer>    positionColorMap;
    private boolean                  teacher;
    /**
     * Ids of expanded children. onIdentityClicked toggles them, so clicking an expanded child
     * removes its id rather than adding it twice; wrapItems reads the list to mark headers
     * selected and to add guardian rows.
     */
    protected List<Long>                 selectedChildId             = new ArrayList<>();
    /**
     * Set by onChildClicked together with clickedPosition. The header bound at clickedPosition
     * animates only while this is true, and the animation end resets it so later rebinds don't
     * replay the animation.
     */
    private boolean                  clickedChild                = false;
    /**
     * Adapter position of the last tapped header, or -1. Only the collapse animation resets it to
     * -1; the expand animation leaves it set.
     */
    private int                      clickedPosition             = -1;
    private View.OnClickListener     childClickedListener;
    private AdditionalObjectKey<Boolean> allowGuardianContactKey = new AdditionalObjectKey<>("allowguardiancontactguardians");
    /**
     * Identity id of the current user, set only by the four-argument constructor. It stays null
     * for the other constructors, so no row is marked as the user's own there.
     */
    private Long                         meId;

    public ChildGuardianDuoAdapter(Context context, List<IDENTITYTYPE> items, boolean isSelectable, List<IDENTITYTYPE> defaultSelectedItems) {
        super(context, isSelectable, items, defaultSelectedItems);

        teacher = Constants.isTeacher();

        // Keeps the source records that onChildClicked passes back to updateItems when it rebuilds
        // the rows.
        this.items = items;

        childClickedListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChildClicked(view);
            }
        };

        meId = Constants.getIdentityId();
    }

    public ChildGuardianDuoAdapter(Context context, List<IDENTITYTYPE> items, boolean isSelectable) {
        super(context, isSelectable, items);
        this.context = context;

        teacher = Constants.isTeacher();

        // Headers built through this constructor, or the two-argument one that delegates to it,
        // only trigger a full rebind on tap; they neither toggle selectedChildId nor call
        // onChildClicked.
        childClickedListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = (int) view.getTag();
                RChildGuardianPrimer identity = getCurrentItem(pos);
                notifyDataSetChanged();
            }
        };
    }

    /**
     * The click state is recorded before the rebuild so the rebind of the tapped header can
     * animate. onIdentityClicked also toggles the id before updateItems builds the new rows from
     * it. scrollIfNeeded runs here and again inside updateItems, so an override is called twice
     * per tap.
     */
    protected void onChildClicked(View view) {
        int pos = currentAdapterPosition(view);
        // NO_POSITION means the view currently has no adapter position, so there is no row to
        // toggle.
        if (pos == RecyclerView.NO_POSITION) return;
        clickedPosition = pos;
        clickedChild = true;

        onIdentityClicked(getCurrentListItem(pos));
        updateItems(items);
        scrollIfNeeded(clickedPosition);
    }

    /**
     * Returns no rows; wrapItems builds the rows and updateItems installs them instead.
     */
    @Override
    protected List<ListItem> transfromList(List<IDENTITYTYPE> items) {
        List<ListItem> newItems = new ArrayList<>();

        return newItems;
    }

    /**
     * Works like wrapItems(List) but reads the records back out of the current listItems; the
     * private updateItems() is its only caller.
     */
    private List<ListItem> wrapItems() {
        List<ListItem> newItems = new ArrayList<>();
        RChildGuardianPrimer previousItem = null;

        for (ListItem item : listItems) {
            RChildGuardianPrimer current = (RChildGuardianPrimer) item.getListItem();

            if (previousItem == null || !previousItem.getChildId().equals(current.getChildId())) {
                ListItem listItem = new ListItem(current, true);
                if (selectedChildId.contains(current.getChildId())) {
                    listItem.setSelected(true);
                } else {
                    listItem.setSelected(false);
                }
                newItems.add(listItem);
            }

            positionColorMap.put(newItems.size(), StaticValues.getTextIndexColor(current.getName()));

            if (selectedChildId.contains(current.getChildId())) {
                newItems.add(new ListItem(current, false));
            }

            previousItem = current;
        }

        return newItems;
    }

    /**
     * Example: records A-g1, A-g2, B-g3 with selectedChildId [A] give header A (selected, 2
     * guardians), A-g1, A-g2, header B (not selected, 1 guardian). A header starts whenever the
     * child id differs from the previous record, so records of one child must be adjacent.
     */
    private List<ListItem> wrapItems(List<IDENTITYTYPE> items) {
        List<ListItem> newItems = new ArrayList<>();
        RChildGuardianPrimer previousItem = null;

        for (IDENTITYTYPE item : items) {

            if (previousItem == null || !previousItem.getChildId().equals(item.getChildId())) {
                // The header wraps the child's first guardian record, from which
                // onBindHeaderViewHolder reads the child name, avatar and enrolment date.
                ListItem listItem = new ChildGuardianListItem(item, true);
                if (selectedChildId.contains(item.getChildId())) {
                    listItem.setSelected(true);
                } else {
                    listItem.setSelected(false);
                }

                int guardianCount = 0;
                // Counts over the whole list, not just the adjacent run, to get the number of
                // guardian records for this child; the scan is repeated for each header.
                for (IDENTITYTYPE it : items) {
                    if (it.getChildId().equals(item.getChildId())) guardianCount++;
                }
                ((ChildGuardianListItem) listItem).setGuardians(guardianCount);
                newItems.add(listItem);
            }

            // Keyed by the index the guardian row gets if it is appended next.
            positionColorMap.put(newItems.size(), StaticValues.getTextIndexColor(item.getName()));

            if (selectedChildId.contains(item.getChildId())) {
                newItems.add(new ListItem(item, false));
            }

            previousItem = item;
        }

        return newItems;
    }

    /**
     * Stores the records, builds the new rows, then diffs them against the previous rows.
     * listItems is swapped in before dispatchUpdatesTo, so the adapter already reports the new
     * count when RecyclerView applies the changes.
     */
    public void updateItems(List<IDENTITYTYPE> items) {
        this.items = items;
        List<ListItem> old = listItems;
        List<ListItem> newList = wrapItems(items);

        DiffUtil.DiffResult diffs = DiffUtil.calculateDiff(new StartChatChildGuardianDifUtil(old, newList));
        listItems = newList;
        diffs.dispatchUpdatesTo(this);

        // An empty result additionally triggers a full refresh.
        if (listItems != null && listItems.isEmpty()) notifyDataSetChanged();

        scrollIfNeeded(clickedPosition);


    }

    private void updateItems() {
        List<ListItem> old = listItems;
        List<ListItem> newList = wrapItems();

        DiffUtil.DiffResult diffs = DiffUtil.calculateDiff(new StartChatChildGuardianDifUtil(old, newList));
        listItems = newList;
        diffs.dispatchUpdatesTo(this);

    }

    /**
     * Empty hook for subclasses. It receives clickedPosition, which can be -1 when no header is
     * marked.
     */
    protected void scrollIfNeeded(int clickedPosition) {

    }

    public ChildGuardianDuoAdapter(Context context, List<IDENTITYTYPE> items) {
        this(context, items, false);
    }

    @Override
    protected void initSetup() {
        positionColorMap = new HashMap<>();
    }

    @Override
    protected int getItemViewId() {
        return R.layout.item_child_duo_parent;
    }

    @Override
    protected int getHeaderItemViewId() {
        return R.layout.item_child_duo_header;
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
    protected void onBindHeaderViewHolder(final HeaderViewHolder headerHolder, final ListItem item, final int position) {
        // The header holders come from wrapContainerView, so an override of it must return a
        // MyHeaderViewHolder or this cast fails.
        MyHeaderViewHolder holder = (MyHeaderViewHolder) headerHolder;

        holder.containerView.setTag(position);
        holder.textView.setText(item.getListItem().getChildName());
        holder.avatarView.setName(item.getListItem().getChildName());

        DateTime date = item.getListItem().getChildEnrolledSince();
        if (date != null && date.isAfterNow() && teacher) {
            holder.subTextView.setText(Constants.getString(R.string.enrolled_starting, date.toString("dd-MM-YYYY")));

            holder.subTextView.setVisibility(View.VISIBLE);
        } else holder.subTextView.setVisibility(View.GONE);

        holder.avatarView.setAvatar(item.getListItem().getChildCachedAvatarUrl());
        holder.avatarView.invalidate();

        // wrapItems set isSelected from selectedChildId, so it tells whether this child is
        // expanded.
        if (item.isSelected()) {
            // Only the header that was just tapped animates. After 100 ms the arrow turns from 0
            // to 180 degrees; at the end the rotation is reset to 0 and the expanded glyph is
            // shown, so the final look does not depend on the rotation.
            if (clickedPosition == position && clickedChild && selectedChildId.contains(item.getListItem().getChildId())) {
                ObjectAnimator
                        arrowRotationAnim = ObjectAnimator.ofFloat(holder.expandIconTextView, "rotation", 0, 180);

                arrowRotationAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        clickedChild = false;
                        holder.expandIconTextView.setRotation(0);
                        holder.expandIconTextView.setText(ICON_EXPANDED);

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                arrowRotationAnim.setStartDelay(100);
                arrowRotationAnim.start();

            } else holder.expandIconTextView.setText(ICON_EXPANDED);
        } else {
            // For a collapsed header the collapsed glyph is set first. If this header was just
            // tapped, the arrow then turns from 180 back to 0 degrees, and the end listener also
            // clears clickedPosition.
            holder.expandIconTextView.setText(ICON_COLLAPSED);

            if (clickedPosition == position && clickedChild) {

                ObjectAnimator
                        arrowRotationAnim = ObjectAnimator.ofFloat(holder.expandIconTextView, "rotation", 180, 0);

                arrowRotationAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        clickedChild = false;
                        clickedPosition = -1;
                        holder.expandIconTextView.setRotation(0);
                        holder.expandIconTextView.setText(ICON_COLLAPSED);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                arrowRotationAnim.setStartDelay(100);
                arrowRotationAnim.start();
            } else holder.expandIconTextView.setText(ICON_COLLAPSED);
        }
    }

    @Override
    protected void onBindParroViewHolder(final SelectableViewHolder holderItem, final IDENTITYTYPE item, final int position) {
        ViewHolder holder = (ViewHolder) holderItem;
        holder.textView.setText(item.getName());
        holder.avatarView.setName(item.getName());
        holder.avatarView.setAvatar(item.getCachedAvatarUrl());
        holder.avatarView.invalidate();

        Boolean allowGuardianContact = item.getAdditionalObjects(allowGuardianContactKey);

        if (Constants.isTeacher() || (allowGuardianContact != null && allowGuardianContact))
            holder.noConverstationIndicator.setVisibility(View.GONE);
        else
            holder.noConverstationIndicator.setVisibility(View.VISIBLE);

        holder.subTextView.setVisibility(View.VISIBLE);

        // The meId null check short-circuits, so the guardian's "identiteit" link is read only
        // when the current user's id is known. A match labels the row as the user's own and
        // disables its view; any other guardian gets the duo-chat subtitle and an enabled view.
        if (this.meId != null && this.meId.equals(item.getLink("identiteit").getId())) {
            holder.subTextView.setText(Constants.getString(R.string.you));
            holder.itemView.setEnabled(false);
        } else {
            holder.subTextView.setText(Constants.getString(R.string.duo_chat_sub_parent));
            holder.itemView.setEnabled(true);
        }

    }

    @Override
    protected HeaderViewHolder finishHeaderViewHolder(View view, int viewType) {
        view.setOnClickListener(childClickedListener);
        return wrapContainerView(view);
    }

    /**
     * Override point for the header holder; onBindHeaderViewHolder casts the result to
     * MyHeaderViewHolder.
     */
    protected HeaderViewHolder wrapContainerView(View view) {
        return new MyHeaderViewHolder(view);
    }

    @Override
    protected SelectableViewHolder finishViewHolder(View view, int viewType) {
        return new ViewHolder(view);
    }

    @Override
    protected void onItemSelected(IDENTITYTYPE id) {
        onChildSelected(id);
    }

    protected void onChildSelected(IDENTITYTYPE id) {

    }

    protected void selectGuardiansForChild(IDENTITYTYPE id) {

    }

    @Override
    protected void onSelectionChanged(List<IDENTITYTYPE> selected, IDENTITYTYPE id, boolean fromHeader) {
        onGuardianSelectionChanged(selected, id);

        onAddChildSelected(selected);
    }

    /**
     * Both counts come from listItems and are 0 while it is null.
     */
    @Override
    public int getActualItems() {
        if (listItems != null) return listItems.size();

        return 0;
    }

    @Override
    public int getItemCount() {
        if (listItems != null) return listItems.size();

        return 0;
    }

    protected boolean selectionContainsChild(RChildGuardianPrimer primer) {
        return selectedChildId.contains(primer.getChildId());
    }

    /**
     * getChildId returns a Long, so remove picks the remove(Object) overload and drops the id by
     * value, not by index.
     */
    protected void onIdentityClicked(ListItem id) {
        if (selectedChildId.contains(id.getListItem().getChildId()))
            selectedChildId.remove(id.getListItem().getChildId());
        else selectedChildId.add(id.getListItem().getChildId());
    }

    protected boolean isAdding() {
        return false;
    }

    protected void onGuardianSelectionChanged(List<IDENTITYTYPE> selected, IDENTITYTYPE id) {

    }

    protected void onAddChildSelected(List<IDENTITYTYPE> selected) {

    }

    /**
     * Guardian row holder; onBindParroViewHolder shows the no-conversation glyph when contact is
     * not allowed.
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
            subTextView = (TextView) v.findViewById(R.id.sub_text);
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

    public static class MyHeaderViewHolder extends HeaderViewHolder {
        public View       containerView;
        public AvatarView avatarView;
        public TextView   textView;
        public TextView   subTextView;
        public TextView   expandIconTextView;

        /**
         * The Parro font is set before the glyph so the arrow renders; a new header starts
         * collapsed until onBindHeaderViewHolder sets its glyph.
         */
        public MyHeaderViewHolder(View v) {
            super(v);

            containerView = v;
            avatarView = (AvatarView) v.findViewById(R.id.avatar);
            textView = (TextView) v.findViewById(R.id.name);
            subTextView = (TextView) v.findViewById(R.id.child_sub_text);
            expandIconTextView = (TextView) v.findViewById(R.id.expand_icon);
            expandIconTextView.setTypeface(StaticValues.getParroFont());
            expandIconTextView.setText(ICON_COLLAPSED);
        }
    }

    /**
     * Header row type that also carries the guardian count. It is an inner class because it uses
     * the adapter's IDENTITYTYPE parameter, and guardians stays null until wrapItems(List) sets
     * it.
     */
    public class ChildGuardianListItem extends ListItem {

        private Integer guardians;

        public ChildGuardianListItem(IDENTITYTYPE item, boolean isChild) {
            super(item, isChild);
        }

        public Integer getGuardians() {
            return guardians;
        }

        public void setGuardians(Integer guardians) {
            this.guardians = guardians;
        }
    }

    /**
     * Overridden with an empty body, so the base implementation does not run for this adapter.
     */
    @Override
    public void registerObserver() {

    }
}
