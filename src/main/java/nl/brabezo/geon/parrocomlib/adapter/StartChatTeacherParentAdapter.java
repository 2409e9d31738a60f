/*
 * Builds a RecyclerView list for picking chat participants, split into a teachers section and a
 * guardians section, each led by a header row with a check-all box. wrapItems turns the two lists
 * into ChatMemberListItem rows and seeds their checked states from selectedIds and each teacher's
 * allow flag. updateItems diffs the new rows against the current ones before swapping listItems. A
 * tap on a row is forwarded to the row's checkbox, and itemChangeListener then recomputes that
 * section's header state; onCheckedChangeListener on a header pushes its state down to the rows of
 * its section. Subclasses hook in through onTeachersCheckedChanged, onTeacherContactNotAllowed,
 * isSelectAllowed, isSelectable and getTeacherHeaderName.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.cobra.restcontract.model.AdditionalObjectKey;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.parrocomlib.component.FlipCheckbox;
import nl.brabezo.geon.parrocomlib.util.StartChatTeacherParentDifUtil;
import nl.brabezo.geon.restcontract.model.identity.RGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

/**
 * <p>This class is for teachers that can be selected to start chat with.
 * {@link nl.brabezo.cobra.restcontract.model.AdditionalObjectKey} allowguardiancontactteacher
 * determined if selection is allowed. Parents can simply be checked in to chat with.
 * Also a parent is pre-selected, you.</p>
 */

public class StartChatTeacherParentAdapter extends AbstractMultiTypeHeaderAdapter<RTeacherPrimer, RGuardianPrimer, StartChatTeacherParentAdapter.ViewHolder, StartChatTeacherParentAdapter.GroupViewHolder, StartChatTeacherParentAdapter.GroupHeaderViewHolder> {

    private static final int TYPE_PLACEHOLDER = 300;

    /**
     * Reads the boolean extra on a teacher that gates contact; every read here treats a missing
     * (null) value the same as false.
     */
    private AdditionalObjectKey<Boolean> allowGuardianTeacherKey = new AdditionalObjectKey<>("allowguardiancontactteacher");

    //Indicates whether any teacher can be selected
    private boolean hasAvailableTeachers = false;
    //indicates whether multiple parents (including me) are found which can be selectable
    private boolean hasOtherParents = false;

    /**
     * Ids that wrapItems uses to preselect rows, so it must be set before updateItems(contentList,
     * otherList) to have an effect. When null, no teacher is preselected and every guardian is.
     */
    private List<Long> selectedIds;

    /**
     * Identity of the current user, read once at construction; the guardian row with this id is
     * always shown checked and disabled.
     */
    private final Long meId;

    public StartChatTeacherParentAdapter(Context context, List<RGuardianPrimer> selectedChildren, List<RTeacherPrimer> selectedTeachers) {
        // Teachers are passed as the base class's content list and guardians as its other list,
        // the reverse of this constructor's parameter order.
        super(context, selectedTeachers, selectedChildren);
        this.meId = Constants.getIdentityId();
    }

    /**
     * Only rows built by a later wrapItems call use these ids; rows already built keep their
     * checked state.
     */
    public void setSelectedIds(ArrayList<Long> selectedIds) {
        this.selectedIds = selectedIds;
    }

    @Override
    protected GroupHeaderViewHolder finishHeaderViewHolder(View view, int headerItemViewType) {
        // The check-all listener is attached once when the holder is created;
        // onBindHeaderViewHolder refreshes the position tag it reads.
        CheckBox checkAll = (CheckBox) view.findViewById(R.id.checkall);
        checkAll.setOnCheckedChangeListener(onCheckedChangeListener);
        return new GroupHeaderViewHolder(view);
    }

    @Override
    protected ViewHolder finishContentViewHolder(View view, int contentItemViewType) {
        // Row taps go to childClickListener, which finds the row through the position tag set at
        // bind time.
        view.findViewById(R.id.chatmember_item_container).setOnClickListener(childClickListener);
        return new ViewHolder(view);
    }

    @Override
    protected GroupViewHolder finishOtherViewHolder(View view, int otherItemViewType) {
        // Guardian rows get itemChangeListener at creation, while teacher rows get it only at bind
        // time, and only when contact is allowed.
        view.findViewById(R.id.chatmember_item_container).setOnClickListener(childClickListener);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.participate);
        checkBox.setOnCheckedChangeListener(itemChangeListener);
        return new GroupViewHolder(view);
    }

    @Override
    protected int getOtherItemViewId() {
        return R.layout.item_chat_member;
    }

    @Override
    protected int getContainerViewId() {
        return R.id.chatmember_item_container;
    }

    @Override
    protected int getHeaderItemViewId() {
        return R.layout.item_header_checkall;
    }

    @Override
    protected int getHeaderContainerViewId() {
        return R.id.header_item_container;
    }

    @Override
    protected int getContentItemViewId() {
        return R.layout.item_chat_member;
    }

    @Override
    protected int getOtherContainerViewId() {
        return R.id.chatmember_item_container;
    }

    @Override
    protected List<ListItem> transformList(List<RTeacherPrimer> teachers, List<ListItem> chatListItems) {
        // Returns the given list, or an empty one when it is null; the real rows come from
        // wrapItems.
        if (chatListItems == null) {
            chatListItems = new ArrayList<>();
        }
        return chatListItems;
    }

    @Override
    protected List<ListItem> transformOtherList(List<RGuardianPrimer> guardians, List<ListItem> chatMemberListItems) {
        if (chatMemberListItems == null) {
            chatMemberListItems = new ArrayList<>();
        }
        return chatMemberListItems;
    }

    @Override
    protected void onBindContentViewHolder(ViewHolder holder, final RTeacherPrimer item, final int position) {
        // The tag is how the click listener finds the row, so it is reset on every bind because
        // holders are recycled.
        holder.containerView.setTag(Integer.valueOf(position));

        boolean allow = false;
        // Contact is allowed only when the extra is present and true.
        if (item.getAdditionalObjects(allowGuardianTeacherKey) != null && item.getAdditionalObjects(allowGuardianTeacherKey)) {
            allow = true;
        }

        holder.childNameTextView.setText(item.getName());
        holder.subTextView.setVisibility(View.GONE);

        //avatar
        if (item.getCachedAvatarUrl() != null) {
            holder.avatarView.setAvatar(item.getCachedAvatarUrl(), !allow);
        } else {
            holder.avatarView.setName(item.getName(), allow);
        }
        holder.avatarView.invalidate();

        // Teachers that may not be contacted show the allow indicator and a grey name. Their
        // checkbox is made INVISIBLE rather than GONE so it keeps its space and the row layout
        // does not shift. In this branch the checkbox tag and checked state are not refreshed.
        if (!allow) {

            holder.allowTextView.setVisibility(View.VISIBLE);
            holder.participateCheckBox.setVisibility(View.INVISIBLE);

            holder.childNameTextView.setTextColor(ContextCompat.getColor(holder.childNameTextView.getContext(), R.color.parro_grey_disabled));

        } else {
            holder.childNameTextView.setTextColor(ContextCompat.getColor(holder.childNameTextView.getContext(), R.color.parro_black));
            holder.allowTextView.setVisibility(View.GONE);

            // isSelectable returns true by default; a subclass returning false hides the checkbox,
            // and childClickListener then skips the click because it only forwards to visible
            // checkboxes.
            boolean isCheckable = isSelectable(item);
            holder.participateCheckBox.setVisibility(isCheckable ? View.VISIBLE : View.INVISIBLE);

            holder.participateCheckBox.setTag(Integer.valueOf(position));
            // The listener is detached before setChecked. Otherwise, restoring the state of a
            // recycled checkbox would fire itemChangeListener and rewrite the model and the
            // header.
            holder.participateCheckBox.setOnCheckedChangeListener(null);
            // The cast relies on every row being a ChatMemberListItem, which holds for lists built
            // by wrapItems.
            holder.participateCheckBox.setChecked(((ChatMemberListItem) listItems.get(position)).isChecked());
            holder.participateCheckBox.setOnCheckedChangeListener(itemChangeListener);
        }
    }

    @Override
    protected void onBindOtherViewHolder(GroupViewHolder holder, final RGuardianPrimer item, final int position) {
        holder.containerView.setTag(Integer.valueOf(position));
        // Compares by equals on the boxed id, so identiteit() must not return null here.
        boolean isMe = item.identiteit().getId().equals(meId);
        holder.childNameTextView.setText(isMe ? Constants.getString(R.string.you) : item.getName());
        holder.subTextView.setVisibility(View.GONE);

        //avatar
        if (item.getCachedAvatarUrl() != null) {
            holder.avatarView.setAvatar(item.getCachedAvatarUrl());
        } else {
            holder.avatarView.setName(item.getName());
        }
        holder.avatarView.invalidate();

        //allowtext always gone for parents
        holder.allowTextView.setVisibility(View.GONE);
        //always selectable
        holder.participateCheckBox.setVisibility(View.VISIBLE);

        holder.participateCheckBox.setTag(Integer.valueOf(position));
        holder.participateCheckBox.setOnCheckedChangeListener(null);
        // The current user's checkbox shows checked whatever the model says, and it is disabled so
        // it cannot be toggled. getSelectedGuardians reads the model, not this view.
        holder.participateCheckBox.setChecked(((ChatMemberListItem) listItems.get(position)).isChecked() || isMe);
        holder.participateCheckBox.setEnabled(!isMe);
        holder.participateCheckBox.setOnCheckedChangeListener(itemChangeListener);

        // Disabling the row itself as well stops the current user's row from reacting as an
        // enabled item.
        holder.itemView.setEnabled(!isMe);
    }

    @Override
    protected void onBindHeaderViewHolder(GroupHeaderViewHolder holder, final ListItem item, final int position) {
        // The header at the top of the list has no separator above it; later headers do.
        if (position == 0) {
            holder.separator.setVisibility(View.GONE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }

        holder.checkBox.setTag(Integer.valueOf(position));
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(((ChatMemberListItem) item).isChecked());
        holder.checkBox.setOnCheckedChangeListener(onCheckedChangeListener);


        // A header's section is known from the object it carries: the teacher header holds the
        // first teacher as content, and the guardian header holds the first guardian as other.
        if (item.getContentObject() != null) {
            holder.headerTextView.setText(getTeacherHeaderName());

            // The teacher check-all box is shown only when at least one teacher passes
            // isSelectAllowed and the header's teacher, which is the first one in the list, passes
            // isSelectable.
            if (hasAvailableTeachers && isSelectable(item.getContentObject())) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        } else if (item.getOtherObject() != null) {
            holder.headerTextView.setText(Constants.getString(R.string.header_parent));

            // The guardian check-all box is always shown but is enabled only when more than one
            // guardian is listed; with only the current user there is nothing to toggle.
            holder.checkBox.setVisibility(View.VISIBLE);
            if (hasOtherParents) {
                holder.checkBox.setEnabled(true);
            } else {
                holder.checkBox.setEnabled(false);
            }
        }
    }

    /**
     * Overridable title for the teacher section header.
     */
    protected String getTeacherHeaderName() {
        return Constants.getString(R.string.header_teacher);
    }

    public void updateItems(List<RTeacherPrimer> contentList, List<RGuardianPrimer> otherList) {
        List<ListItem> oldItems = listItems;
        // wrapItems also recomputes hasAvailableTeachers and may set hasOtherParents, so both
        // flags are current before any rebind that the dispatch below causes.
        List<ListItem> newItems = wrapItems(contentList, otherList);

        // The diff is calculated against the old list before listItems is replaced, then
        // dispatched so RecyclerView receives granular insert, remove and change events.
        final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new StartChatTeacherParentDifUtil(oldItems, newItems));
        listItems = newItems;
        result.dispatchUpdatesTo(this);
        // An empty new list also triggers a full refresh on top of the dispatched diff.
        if (listItems != null && listItems.isEmpty()) {
            notifyDataSetChanged();
        }

        // no teacher can be selected, so report that no teacher is checked
        if (!hasAvailableTeachers) {
            // When no teacher may be selected, listeners are told that no teacher is checked,
            // because no teacher row can carry a check.
            onTeachersCheckedChanged(false);
        }
    }

    /**
     * This overload takes rows that are already built, so it does not recompute
     * hasAvailableTeachers or hasOtherParents and does not call onTeachersCheckedChanged.
     */
    public void updateItems(List<ListItem> newItems) {
        List<ListItem> oldItems = listItems;

        final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new StartChatTeacherParentDifUtil(oldItems, newItems));
        listItems = newItems;
        result.dispatchUpdatesTo(this);
    }


    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Position of the header whose check-all box changed, taken from the tag set in
            // onBindHeaderViewHolder.
            int pos = (Integer) buttonView.getTag();
            // Despite its name, this counts every row of the toggled section, header included, in
            // either branch; it becomes the count for the range notification below.
            int visibleTeacherPos = 0;

            // Only the teacher header carries a teacher as content; the guardian header has null
            // content and falls through to the guardian branch.
            if (listItems.get(pos).getContentObject() instanceof RTeacherPrimer) {
                boolean hasTeacherSelection = false;

                for (ListItem item : listItems) {
                    if (item instanceof ChatMemberListItem && item.getContentObject() != null) {
                        boolean allow = false;
                        if (item.getContentObject().getAdditionalObjects(allowGuardianTeacherKey) != null &&
                                item.getContentObject().getAdditionalObjects(allowGuardianTeacherKey)) {
                            allow = true;
                        }

                        ChatMemberListItem memberListItem = (ChatMemberListItem) item;
                        // Only teachers whose allow flag is true become checked, besides the
                        // header itself; checking all leaves teachers without permission unchecked.
                        memberListItem.setChecked(isChecked && (allow || item.isHeader()));
                        // Counts every teacher item, whether or not it became checked.
                        visibleTeacherPos++;

                        //if at least 1 teacher is selected, notify caller
                        if (isChecked) {
                            // hasTeacherSelection ends up equal to isChecked as soon as the loop
                            // reaches any teacher item, the header included.
                            hasTeacherSelection = isChecked;
                        }
                    }
                }

                onTeachersCheckedChanged(hasTeacherSelection);
            } else {
                for (ListItem item : listItems) {
                    if (item instanceof ChatMemberListItem && item.getOtherObject() != null) {
                        ChatMemberListItem memberListItem = (ChatMemberListItem) item;
                        // Unchecking all guardians keeps the current user's row checked, while the
                        // header follows isChecked. Example: with the rows me, A and B, unchecking
                        // gives header false, me true, A false and B false.
                        memberListItem.setChecked(isChecked || (!item.isHeader() && item.getOtherObject().identiteit().getId().equals(meId)));
                        visibleTeacherPos++;

                    }
                }
            }

            // The range starts at the header and spans the counted rows, which relies on a
            // section's rows following its header directly, as wrapItems lays them out. Example: a
            // teacher header at 0 with three teachers calls notifyItemRangeChanged(0, 4).
            notifyItemRangeChanged(pos, visibleTeacherPos);
        }
    };

    /**
     * Called whether the teachers are checked or not.
     *
     * @param isChecked Is indicating if any teacher is checked.
     */
    protected void onTeachersCheckedChanged(boolean isChecked) {

    }

    private View.OnClickListener childClickListener = new View.OnClickListener() {
                @Override
        public void onClick(View v) {
            // Row position, from the tag set at bind time.
            int pos = (Integer) v.getTag();

            ListItem item = getListItems().get(pos);
            // Every teacher tap reports the allow flag to onTeacherContactNotAllowed, including
            // when contact is allowed, so the subclass decides what to show.
            if (item.getContentObject() != null) {
                boolean allow = item.getContentObject().getAdditionalObjects(allowGuardianTeacherKey) != null &&
                        item.getContentObject().getAdditionalObjects(allowGuardianTeacherKey);

                onTeacherContactNotAllowed(item.getContentObject(), allow);
            }

            View checkbox = v.findViewById(R.id.participate);
            // A tap on the row is forwarded to the row's checkbox when it is shown, so both paths
            // run through itemChangeListener.
            if (checkbox.getVisibility() == View.VISIBLE) {
                checkbox.performClick();
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener itemChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Position of the row whose checkbox changed, from its tag.
            int pos = (Integer) buttonView.getTag();

            ChatMemberListItem item = (ChatMemberListItem) listItems.get(pos);
            // The model is updated first so that the header scan below sees the new value.
            item.setChecked(isChecked);
            if (listItems.get(pos).getContentObject() != null) {

                // checkAllCheck starts true and latches to false at the first unchecked allowed
                // teacher, and teachers without permission are skipped. Example: allowed A
                // checked, allowed B unchecked and disallowed C give a header of false and
                // hasTeacherSelection true.
                boolean checkAllCheck = true;
                boolean hasTeacherSelection = false;
                // headerPos stays 0 if no teacher header is found.
                int headerPos = 0;
                int currentPos = 0;

                for (ListItem teacher : listItems) {
                    // Guardian rows, headers included, reach the else branch but fail its content
                    // check, so they affect neither flag.
                    if (teacher.getContentObject() != null && teacher.isHeader()) {
                        headerPos = currentPos;
                    } else {
                        if (teacher.getContentObject() != null && teacher.getContentObject().getAdditionalObjects(allowGuardianTeacherKey) != null &&
                                teacher.getContentObject().getAdditionalObjects(allowGuardianTeacherKey)) {
                            if (checkAllCheck) {
                                checkAllCheck = ((ChatMemberListItem) teacher).isChecked() ? true : false;
                            }
                            if (((ChatMemberListItem) teacher).isChecked()) {
                                hasTeacherSelection = true;
                            }
                        }
                    }

                    currentPos++;
                }

                //update header checkbox
                ChatMemberListItem headerItem = (ChatMemberListItem) listItems.get(headerPos);
                headerItem.setChecked(checkAllCheck);

                // Only the header is refreshed; the tapped row's checkbox already shows its new
                // state.
                notifyItemChanged(headerPos);

                onTeachersCheckedChanged(hasTeacherSelection);
            } else if (listItems.get(pos).getOtherObject() != null) {

                // In the guardian section every non-header guardian row counts toward check-all,
                // the current user included.
                boolean checkAllCheck = true;
                int headerPos = 0;
                int currentPos = 0;

                for (ListItem otherItem : listItems) {
                    if (otherItem.getOtherObject() != null && otherItem.isHeader()) {
                        headerPos = currentPos;
                    } else if (otherItem.getOtherObject() != null) {
                        if (checkAllCheck) {
                            checkAllCheck = ((ChatMemberListItem) otherItem).isChecked() ? true : false;
                        }
                    }

                    currentPos++;
                }

                //update header checkbox
                ChatMemberListItem headerItem = (ChatMemberListItem) listItems.get(headerPos);
                headerItem.setChecked(checkAllCheck);

                notifyItemChanged(headerPos);
            }
        }
    };

    /**
     * Method called when user taps on a teacher, telling whether contact with that teacher is allowed.
     *
     * @param item  teacher
     * @param allow whether contact with the teacher is allowed
     */
    protected void onTeacherContactNotAllowed(RTeacherPrimer item, boolean allow) {

    }

    /**
     * Wraps teachers and parents into chat list items
     *
     * @param contentList teachers
     * @param otherList   parents
     * @return wrapped teachers and parents
     */
    private List<ListItem> wrapItems(List<RTeacherPrimer> contentList, List<RGuardianPrimer> otherList) {
        // Rows are laid out as: teacher header, teachers, guardian header, guardians; a header is
        // added only when its list is non-empty.
        List<ListItem> chatListItems = new ArrayList<>();

        ChatMemberListItem contentHeader = null;

        if (contentList != null && !contentList.isEmpty()) {
            // The header carries the first teacher as content so that the bind and listener code
            // classify it as part of the teacher section.
            contentHeader = new ChatMemberListItem(contentList.get(0), null, true);
            contentHeader.setChecked(false);
            chatListItems.add(contentHeader);
        }
        // Recomputed on every rebuild from isSelectAllowed.
        hasAvailableTeachers = false;
        boolean checkAllGuardianCheck = true;
        if (contentList != null) {
            for (RTeacherPrimer child : contentList) {
                ChatMemberListItem item = new ChatMemberListItem(child, null, false);

                // A teacher is preselected only when its id is in selectedIds; when selectedIds is
                // null, no teacher is preselected.
                boolean hasSelectedId = selectedIds != null && selectedIds.contains(item.getContentObject().self().getId());

                // The teacher must also pass isSelectAllowed, so a listed teacher without
                // permission stays unchecked.
                boolean addSelected = hasSelectedId && isSelectAllowed(child);
                item.setChecked(addSelected);

                // Check-all is cleared when any teacher whose raw allow flag is true is missing
                // from selectedIds. Example: allowed A selected and allowed B not selected leaves
                // the header unchecked.
                if (!hasSelectedId &&
                        child.getAdditionalObjects(allowGuardianTeacherKey) != null &&
                        child.getAdditionalObjects(allowGuardianTeacherKey)) {
                    checkAllGuardianCheck = false;
                }

                chatListItems.add(item);
                hasAvailableTeachers = hasAvailableTeachers || isSelectAllowed(child);
            }
        }
        // The header is checked only when no allowed teacher was left out and at least one teacher
        // passes isSelectAllowed; if every teacher is disallowed, it stays unchecked.
        if (checkAllGuardianCheck && hasAvailableTeachers && contentHeader != null) {
            contentHeader.setChecked(true);
        }

        ChatMemberListItem otherHeader = null;

        if (otherList != null && !otherList.isEmpty()) {
            otherHeader = new ChatMemberListItem(null, otherList.get(0), true);
            // The guardian header starts checked and is cleared below if any guardian is not
            // preselected.
            otherHeader.setChecked(true);
            chatListItems.add(otherHeader);
        }

        boolean checkGuardianCheck = true;

        if (otherList != null) {
            for (RGuardianPrimer other : otherList) {
                ChatMemberListItem item = new ChatMemberListItem(null, other, false);

                // When selectedIds is null every guardian is preselected, the opposite of the
                // teacher default.
                boolean hasSelectedId = selectedIds == null || selectedIds.contains(item.getOtherObject().self().getId());
                if (!hasSelectedId) {
                    checkGuardianCheck = false;
                }

                item.setChecked(hasSelectedId);

                chatListItems.add(item);
            }
        }
        // More than one guardian means someone besides the current user can be toggled; this
        // enables the guardian check-all box.
        if (otherList != null && otherList.size() > 1) {
            hasOtherParents = true;
        }
        if (!checkGuardianCheck && otherHeader != null) {
            otherHeader.setChecked(false);
        }

        return chatListItems;
    }

    @Override
    public void registerObserver() {
        //do nothing
    }

    /**
     * Can be overridden by subclass to decide whether a teacher may be selected
     *
     * @param item teacher
     * @return whether the teacher may be selected
     */
    protected boolean isSelectAllowed(RTeacherPrimer item) {
        // Default rule: the allow extra is present and true; subclasses may override it.
        return item.getAdditionalObjects(allowGuardianTeacherKey) != null &&
                item.getAdditionalObjects(allowGuardianTeacherKey);
    }

    /**
     * Filters and returns parents
     *
     * @return list of parents
     */
    public List<RGuardianPrimer> getSelectedGuardians() {
        // Reads the checked flags in the model and skips headers; the current user is included
        // only if their model item is checked.
        List<RGuardianPrimer> others = new ArrayList<>();
        for (ListItem item : listItems) {
            if (!item.isHeader() && item instanceof ChatMemberListItem) {
                if (item.getOtherObject() != null && ((ChatMemberListItem) item).isChecked()) {

                    others.add(item.getOtherObject());
                }
            }
        }
        return others;
    }

    /**
     * Filters the teachers and return them
     *
     * @return list of teachers
     */
    public List<RTeacherPrimer> getSelectedTeachers() {
        // Collects teacher rows whose model item is checked, skipping the header.
        List<RTeacherPrimer> content = new ArrayList<>();
        for (ListItem item : listItems) {
            if (!item.isHeader() && item instanceof ChatMemberListItem) {
                if (item.getContentObject() != null && ((ChatMemberListItem) item).isChecked()) {

                    content.add(item.getContentObject());
                }
            }

        }
        return content;
    }

    /**
     * Can be overriden to check whether a teacher can participate in the chat
     *
     * @param item teacher
     * @return always true by default
     */
    protected boolean isSelectable(RTeacherPrimer item) {
        // Default: every teacher may show a checkbox.
        return true;
    }

    /**
     * Row model that adds a mutable checked flag; on header rows the flag holds the section's
     * check-all state.
     */
    public class ChatMemberListItem extends ListItem {

        private boolean checked;

        public ChatMemberListItem(RTeacherPrimer contentObject, RGuardianPrimer otherObject, boolean isHeader) {
            // Rows start unchecked unless set otherwise.
            this(contentObject, otherObject, isHeader, false);
        }

        public ChatMemberListItem(RTeacherPrimer contentObject, RGuardianPrimer otherObject, boolean isHeader, boolean checked) {
            super(contentObject, otherObject, isHeader);
            this.checked = checked;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    /**
     * Holder for guardian rows; it inflates the same item_chat_member layout that ViewHolder uses
     * for teacher rows.
     */
    public static class GroupViewHolder extends SelectableViewHolder {

        public AvatarView avatarView;
        public TextView childNameTextView;
        public TextView subTextView;
        public TextView allowTextView;
        public CheckBox participateCheckBox;

        public GroupViewHolder(View itemView) {
            super(itemView);

            avatarView = (AvatarView) itemView.findViewById(R.id.avatar);
            childNameTextView = (TextView) itemView.findViewById(R.id.groupchild);
            subTextView = (TextView) itemView.findViewById(R.id.groupchild_status);
            allowTextView = (TextView) itemView.findViewById(R.id.allow_chat);
            // The allow indicator is a single glyph drawn with the font from StaticValues.
            allowTextView.setTypeface(StaticValues.getParroFont());
            allowTextView.setText("\ue681");
            participateCheckBox = (CheckBox) itemView.findViewById(R.id.participate);
        }

        @Nullable
        @Override
        protected FlipCheckbox getFlipCheckboxView(View itemView) {
            // No flip checkbox is provided, so the plain participate CheckBox is used instead.
            return null;
        }
    }

    public static class ViewHolder extends SelectableViewHolder {

        public AvatarView avatarView;
        public TextView childNameTextView;
        public TextView subTextView;
        public TextView allowTextView;
        public CheckBox participateCheckBox;

        /**
         * Holder for teacher rows, with the same views as GroupViewHolder.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            avatarView = (AvatarView) itemView.findViewById(R.id.avatar);
            childNameTextView = (TextView) itemView.findViewById(R.id.groupchild);
            subTextView = (TextView) itemView.findViewById(R.id.groupchild_status);

            allowTextView = (TextView) itemView.findViewById(R.id.allow_chat);
            allowTextView.setTypeface(StaticValues.getParroFont());
            allowTextView.setText("\ue681");

            participateCheckBox = (CheckBox) itemView.findViewById(R.id.participate);
        }

        @Nullable
        @Override
        protected FlipCheckbox getFlipCheckboxView(View itemView) {
            return null;
        }
    }

    /**
     * Holder for both section headers; the bind code fills in the title and the check-all
     * visibility for each section.
     */
    public static class GroupHeaderViewHolder extends HeaderViewHolder {

        public TextView headerTextView;
        public CheckBox checkBox;
        public View separator;

        public GroupHeaderViewHolder(View itemView) {
            super(itemView);
            headerTextView = (TextView) itemView.findViewById(R.id.header);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkall);
            separator = itemView.findViewById(R.id.separator);
        }
    }
}
