/*
 * Shows a teacher's start-chat picker as a RecyclerView list whose rows are groups, selectable
 * teachers or nested child–guardian lists. updateItems rebuilds the rows from the group primers
 * alone, and DiffUtil pushes the difference to the view. Each bound row's position is stored as
 * its view tag, and the click listeners read it back. A group click records the selected group id
 * and calls onGroupSelected. A teacher click toggles that row's checked flag, refreshes it and the
 * selected group's row, and calls onTeachterSelected. Subclasses supply selection effects and
 * group member counts through protected hooks that do nothing, or return false or 0, by default.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.parrocomlib.component.ChipSpanBubble;
import nl.brabezo.geon.parrocomlib.util.StartChatTeacherDifUtil;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

public class TeacherStartChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list that every adapter position indexes into. It is replaced in updateItems, and
     * wrapItems also clears and refills it in place.
     */
    private List<ListItem> listItems = new ArrayList<>();
    /**
     * -1L stands for no group clicked yet. The teacher listener looks up the group row by this id
     * and passes it on to onTeachterSelected as is.
     */
    private Long selectedGroupId = -1L;

    private boolean clickedChild = false;

    private int clickedPosition = -1;

    private View.OnClickListener groupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the adapter position that onBindViewHolder stored on this view. The
            // unboxing cast needs that bind to have run first.
            int possition = (int) v.getTag();
            clickedPosition = possition;
            clickedChild = true;
            final RGroupPrimer currentGroup = listItems.get(possition).getGroup();
            // Kept so that later teacher clicks can be tied to this group and can refresh its row.
            selectedGroupId = currentGroup.self().getId();
            onGroupSelected(currentGroup, v);
        }
    };

    private View.OnClickListener teacherClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int possition = (int) v.getTag();
            RTeacherPrimer teacher = listItems.get(possition).getTeacher();
            // Flips the row's own state, so a second click on the same teacher unchecks it.
            listItems.get(possition).setChecked(!listItems.get(possition).isChecked());
            notifyItemChanged(possition);
            // Counts rows until the group whose id equals selectedGroupId. For rows [group A,
            // group B, teacher] with B selected, counter stops at 1. With no matching group, it
            // ends equal to the list size.
            int counter = 0;
            for(ListItem listItem : listItems) {
                if(listItem.getGroup() != null) {
                    if(listItem.getGroup().self().getId().equals(selectedGroupId)) {
                        break;
                    }
                }
                counter++;
            }
            // Rebinds the selected group's row so its count bubble re-reads numberOfMembersInGroup
            // after the toggle.
            notifyItemChanged(counter);
            // Passes the state after the toggle, so isAdding is true exactly when the teacher row
            // is now checked.
            onTeachterSelected(teacher, listItems.get(possition).isChecked(), selectedGroupId);
        }
    };

    // Hooks for subclasses; the defaults do nothing.
    protected void onTeachterSelected(RTeacherPrimer selectedTeacher, boolean isAdding, Long groupID){

    }

    protected void onGroupSelected(RGroupPrimer selectedGroup, View selectedview){

    }

    /**
     * Default reports no identity as selected. Subclasses decide selection from their own state.
     */
    protected boolean isIdentitySelected(Long memberId) {
        return false;
    }

    /**
     * Read while binding each group row. A result above 0 shows it in the count bubble, and 0 or
     * less hides the bubble.
     */
    protected int numberOfMembersInGroup(Long groupId) {
        return 0;
    }

    private static final int HEADERVIEWTYPE = 201;
    private static final int GROUPVIEWTYPE = 301;
    private static final int COLLAPSE_ID_VIEWTYPE = 401;
    private static final int SELECT_ID_VIEWTYPE = 501;
    private static final int CHILD_VIEWTYPE = 601;

    public TeacherStartChatAdapter() {
    }

    @Override
    public int getItemViewType(int position) {
        // A group payload wins over a teacher payload. An item with neither falls back to the base
        // adapter's view type.
        final ListItem li = listItems.get(position);
        if (li.group != null) {
            return GROUPVIEWTYPE;
        } else if (li.getTeacher() != null) {
            return SELECT_ID_VIEWTYPE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == GROUPVIEWTYPE) {

            // The holder is built on the view with this id. RecyclerView rejects holder views that
            // already have a parent, so the id is expected to sit on the layout's root.
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_group_teacher, parent, false);
            View view = v.findViewById(R.id.group_container);
            view.setOnClickListener(groupClickListener);
            return new GroupViewHolder(view);
        } else if (viewType == SELECT_ID_VIEWTYPE) {
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_identity_select, parent, false);
            final View view = v.findViewById(R.id.identity_item_container);
            // Teacher rows share one listener, which tells rows apart by the position tag set
            // during binding.
            view.setOnClickListener(teacherClickListener);
            return new IdentityViewHolder(view);
        } else if (viewType == CHILD_VIEWTYPE) {
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_childguardian_duo, parent, false);
            final View view = v.findViewById(R.id.group_item_container);
            return new ChildGuardiansViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ListItem currentListItem = listItems.get(position);
        final int type = getItemViewType(position);

        // Stores the position that both click listeners cast back to int. It is refreshed on every
        // bind, so it follows the row's current position.
        holder.itemView.setTag(position);

        if (type == GROUPVIEWTYPE) {
            final GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
            // setTransitionName exists only from API 21. Putting the position in the name keeps it
            // unique per row.
            if (Build.VERSION.SDK_INT >= 21) {
                String groupTransactionTag = "title_" + position;
                groupViewHolder.itemView.setTransitionName(groupTransactionTag);
            }

            final SpannableStringBuilder sb = new SpannableStringBuilder();

            groupViewHolder.containerView.setTag(position);

            final String groupName = currentListItem.group.getName();

            final SpannableString spannableString = new SpannableString(groupName);
            // The chip colour is chosen from the group name itself, not from the row position.
            int chipBubbleColor = StaticValues.getTextIndexColor(groupName);

            ChipSpanBubble chipSpanBubble = new ChipSpanBubble(groupViewHolder.chatGroupTextView.getContext(), chipBubbleColor, true);
            // The span covers the whole name, so the name is drawn as a single chip.
            spannableString.setSpan(chipSpanBubble, 0, groupName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(spannableString);

            groupViewHolder.chatGroupTextView.setText(sb);

            // The member count comes from the subclass hook, keyed by the group's id.
            int memberCount = numberOfMembersInGroup(currentListItem.group.self().getId());
            if (memberCount > 0) {
                groupViewHolder.counterTextView.setVisibility(View.VISIBLE);
                groupViewHolder.counterTextView.setText(Integer.toString(memberCount));
            } else {
                groupViewHolder.counterTextView.setVisibility(View.GONE);
            }

            // This glyph only renders correctly with the typeface set on this view in
            // GroupViewHolder.
            groupViewHolder.expandIconTextView.setText("\ue668");

            final ObjectAnimator animatorE = ObjectAnimator.ofFloat(groupViewHolder.expandIconTextView, "rotation", 180f, 0f);
            animatorE.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    clickedChild = false;
                    animator.cancel();
                    groupViewHolder.expandIconTextView.setRotation(0f);
                    groupViewHolder.expandIconTextView.setText("\ue667");
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        } else if (type == SELECT_ID_VIEWTYPE) {

            final IdentityViewHolder identityViewHolder = (IdentityViewHolder) holder;
            identityViewHolder.itemView.setTag(position);

            // Teacher rows here show only avatar and name, so the email field is hidden.
            identityViewHolder.emailAddressTextView.setVisibility(View.GONE);

            // Uses the cached avatar URL when present. Otherwise it clears the avatar and gives
            // AvatarView the teacher's name instead.
            if (currentListItem.getTeacher().getCachedAvatarUrl() != null) {
                identityViewHolder.avatarView.setAvatar(currentListItem.getTeacher().getCachedAvatarUrl());
            } else {
                identityViewHolder.avatarView.setAvatar(null);
                identityViewHolder.avatarView.setName(currentListItem.getTeacher().getName());
            }

            // Forces a redraw after the avatar and name setters above.
            identityViewHolder.avatarView.invalidate();

            identityViewHolder.nameTextView.setText(currentListItem.getTeacher().getName());

            // Undoes the hiding done in the IdentityViewHolder constructor, because teacher rows
            // are selectable.
            identityViewHolder.checkBox.setVisibility(View.VISIBLE);
            identityViewHolder.checkBox.setChecked(currentListItem.isChecked());
        } else if (type == CHILD_VIEWTYPE) {

            ChildGuardiansViewHolder childGuardiansViewHolder = (ChildGuardiansViewHolder) holder;
            // Hands this row's guardian list to the nested adapter, which draws them in its own
            // vertical list.
            childGuardiansViewHolder.childAdapter.updateItems(currentListItem.getGuardianPrimers());
        }
    }

    // Only the groups are wrapped; the guardian and teacher lists are not used here.
    private List<ListItem> wrapItems(List<RGroupPrimer> groupPrimers, List<RChildGuardianPrimer> childGuardianPrimers, List<RTeacherPrimer> teacherPrimers) {
        // Clears the adapter's own list in place and returns that same object. Callers must
        // therefore copy the old contents before calling, as updateItems does.
        listItems.clear();
        for(RGroupPrimer group : groupPrimers) {
            final ListItem li = new ListItem(group, false);
            listItems.add(li);
        }
        return listItems;
    }

    private void showGroupsOnly() {
        final List<ListItem> oldList = new ArrayList<>(this.listItems);
        List<ListItem> groups = new ArrayList<>();
        for(ListItem item : this.listItems) {
            if(item.getGroup() != null) {
                groups.add(item);
            }
        }
        final StartChatTeacherDifUtil startChatDiffTeacher = new StartChatTeacherDifUtil(
                oldList,
                groups
        );
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(startChatDiffTeacher);
        this.listItems = groups;
        diffResult.dispatchUpdatesTo(this);
    }

    public void updateItems(List<RGroupPrimer> groupPrimers, List<RChildGuardianPrimer> childGuardianPrimers, List<RTeacherPrimer> teacherPrimers) {
        // Copied first because wrapItems clears listItems in place, which would otherwise leave
        // DiffUtil comparing the new list with itself.
        final List<ListItem> oldList = new ArrayList<>(this.listItems);
        final List<ListItem> wrappedItems = wrapItems(groupPrimers, childGuardianPrimers, teacherPrimers);
        final StartChatTeacherDifUtil startChatDiff = new StartChatTeacherDifUtil(
                oldList,
                wrappedItems
        );
        // calculateDiff runs synchronously on the calling thread, using StartChatTeacherDifUtil to
        // compare old and new rows.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(startChatDiff);
        // Assigned before dispatching, so the adapter already reports the new rows and count when
        // RecyclerView reacts to the notifications.
        this.listItems = wrappedItems;
        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * Holder for group rows. Its container view is also its itemView, so a tag set on either lands
     * on the same view.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {

        public View containerView;
        public TextView chatGroupTextView;
        public TextView expandIconTextView;
        public TextView counterTextView;

        public GroupViewHolder(View view) {
            super(view);
            containerView = view;
            chatGroupTextView = view.findViewById(R.id.group_name);
            expandIconTextView = view.findViewById(R.id.expand_icon);
            // Sets the icon font needed for the glyph set on this view during binding.
            expandIconTextView.setTypeface(StaticValues.getParroFont());
            counterTextView = view.findViewById(R.id.count_bubble);
        }
    }

    /**
     * Holder for teacher rows. It wraps the avatar, name, email and selection checkbox views.
     */
    public static class IdentityViewHolder extends RecyclerView.ViewHolder {

        public AvatarView avatarView;
        public TextView nameTextView;
        public TextView emailAddressTextView;
        public AppCompatCheckBox checkBox;

        public IdentityViewHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.avatar);
            nameTextView = view.findViewById(R.id.name);
            emailAddressTextView = view.findViewById(R.id.email);
            checkBox = view.findViewById(R.id.default_checkBox);
            // The null check lets layouts without this checkbox be used. The checkbox starts
            // hidden until binding shows it.
            if(checkBox != null) {
                checkBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holder for a row that nests its own vertical RecyclerView of child–guardian pairs.
     */
    public static class ChildGuardiansViewHolder extends RecyclerView.ViewHolder {

        public View containerView;
        public RecyclerView guardiansRecycler;
        public ChildGuardianDuoAdapter childAdapter;

        public List<RChildGuardianPrimer> childGuardianPrimers = new ArrayList<>();

        public ChildGuardiansViewHolder(View view) {
            super(view);
            containerView = view;

            guardiansRecycler = view.findViewById(R.id.child_guardians);
            LinearLayoutManager llm = new LinearLayoutManager(guardiansRecycler.getContext());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            guardiansRecycler.setLayoutManager(llm);

            // The nested adapter starts from an empty list and gets its data in onBindViewHolder.
            // Its overrides report nothing selected and not adding.
            childAdapter = new ChildGuardianDuoAdapter<RChildGuardianPrimer>(guardiansRecycler.getContext(), childGuardianPrimers, false, new ArrayList<>()) {


                @Override
                protected boolean isAdding() {
                    return false;
                }

                @Override
                protected void addOrRemove(RChildGuardianPrimer item, boolean isAdding, List<RChildGuardianPrimer> selectedGroupMembers) {
                    // Finds an entry with the same identity as the clicked guardian, and keeps it
                    // so that entry itself can be removed.
                    RChildGuardianPrimer itemToRemove = null;
                    for(RChildGuardianPrimer temp : selectedGroupMembers) {
                        if(temp.identiteit().equals(item.identiteit())) {
                            itemToRemove = temp;
                            break;
                        }
                    }
                    // Adds only when adding and no match exists. Otherwise it removes the match,
                    // so a call with isAdding true for a guardian already present removes it.
                    if(isAdding && itemToRemove == null) {
                        selectedGroupMembers.add(item);
                    } else {
                        selectedGroupMembers.remove(itemToRemove);
                    }
                    // Refresh the other rows that show the same guardian for a different child.
                    for(AbstractHeaderAdapter<RChildGuardianPrimer, SelectableViewHolder, HeaderViewHolder>.ListItem listItem : getListItems()) {
                        if(listItem.getListItem().identiteit().equals(item.identiteit())) {
                            // Skips the clicked row itself and refreshes only entries of the same
                            // guardian under another child.
                            if(!listItem.getListItem().getChildId().equals(item.getChildId())) {
                                notifyItemChanged(getListItems().indexOf(listItem));
                            }
                        }
                    }
                }

                @Override
                protected boolean isSelected(RChildGuardianPrimer member) {
                    return false;
                }

                @Override
                protected void onGuardianSelectionChanged(List<RChildGuardianPrimer> selectedChildMembers, RChildGuardianPrimer childMember) {

                }

                @Override
                public void onChildSelected(RChildGuardianPrimer childGuardianPrimer) {

                }

            };
            guardiansRecycler.setAdapter(childAdapter);
        }
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    /**
     * Row model that holds one payload: a group, a guardian list or a teacher, depending on the
     * constructor used. The other payloads stay null, which getItemViewType relies on.
     */
    public class ListItem {
        private RGroupPrimer group;
        private List<RChildGuardianPrimer> guardianPrimers;
        private RTeacherPrimer teacher;
        private boolean header;
        /**
         * Selection state for teacher rows. The teacher listener toggles it, and binding copies it
         * into the checkbox.
         */
        private boolean checked;

        public ListItem(RGroupPrimer groupPrimer, boolean header) {
            this.group = groupPrimer;
            this.header = header;
        }

        public ListItem(List<RChildGuardianPrimer> guardianPrimers, boolean header) {
            this.guardianPrimers = guardianPrimers;
            this.header = header;
        }

        public ListItem(RTeacherPrimer teacherPrimer, boolean header) {
            this.teacher = teacherPrimer;
            this.header = header;
        }

        public RGroupPrimer getGroup() {
            return group;
        }

        public List<RChildGuardianPrimer> getGuardianPrimers() { return guardianPrimers; }

        public RTeacherPrimer getTeacher() {
            return teacher;
        }

        public boolean isHeader() {
            return header;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
