/*
 * A RecyclerView adapter that lists children, each row holding a nested list of guardian
 * suggestions that can be ticked for an invite. A summary header sits above the rows.
 * transfromList puts the header row first, sets up missing state and counts the ticked guardians
 * who can be invited. Each child row builds an inner IdentitySelectAdapter whose selection
 * callbacks write into the shared inviteeMap, keyed by the child bound to that row. They then
 * enable or disable the action button and redraw the header. inviteInfo holds the two counts that
 * onBindHeaderViewHolder turns into plural texts.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.brabezo.cobra.restcontract.model.AdditionalObjectKey;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.parrocomlib.component.ChipSpanBubble;
import nl.brabezo.geon.parrocomlib.component.FlipCheckbox;
import nl.brabezo.geon.parrocomlib.model.BulkInviteInfo;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;
import nl.brabezo.geon.restcontract.model.identity.RParnasSysGuardian;

/**
 * Generic over the child type, so inviteeMap keys and the items are the caller's own subtype of
 * RGroupChildPrimer.
 */
public class BulkInviteAdapter<IDENTITYTYPE extends RGroupChildPrimer>
        extends
        AbstractHeaderAdapter<IDENTITYTYPE, BulkInviteAdapter<IDENTITYTYPE>.ViewHolder, BulkInviteAdapter.SchooljaarViewHolder> {

    /**
     * Key looked up in each child's additional objects to read the guardian suggestions shown in
     * that child's nested list.
     */
    private static final AdditionalObjectKey<LinkableWrapper<RParnasSysGuardian>> KEY_PARNASSYS_SUGGESTIONS =
            new AdditionalObjectKey<LinkableWrapper<RParnasSysGuardian>>("parnassysguardians");

    /**
     * Set only by the constructors that take a group; with the first constructor it stays null and
     * the header falls back to a fixed phrase.
     */
    private RGroupPrimer currentGroup;
    private List<RParnasSysGuardian> selectedChildGuardians = new ArrayList<>();
    private List<RChildGuardianPrimer> childGuardianPrimers;
    /**
     * Holds a child only while at least one guardian is ticked for it, because onSelectionChanged
     * drops the key when the child's list empties.
     */
    private Map<IDENTITYTYPE, List<RParnasSysGuardian>> inviteeMap = new HashMap<>();
    /**
     * Holds both counts. The existing-parents count comes from setInviteInfo and the new-parents
     * count is recomputed in transfromList.
     */
    private BulkInviteInfo inviteInfo = new BulkInviteInfo();

    protected int getItemViewId() {
        return R.layout.item_bulk_invite;
    }

    /**
     * Hooks here do nothing; subclasses may override them.
     */
    protected void onItemSelected(IDENTITYTYPE item) {
    }

    protected void onItemSelected(int position) {
    }

    protected boolean isMultipleSelectForInnerAdapter() {
        return false;
    }

    protected boolean isAdding() {
        return false;
    }

    /**
     * Called with false when nothing is ticked and no existing parents are to be connected,
     * otherwise with true.
     */
    protected void setActionButtonState(boolean isSelected) {

    }

    private int currentPosition = -1;

    /**
     * Called from the inner isSelectable when a guardian who cannot be invited is tapped, anchored
     * on that guardian's email line.
     */
    protected void showAddEmailParnassysPopup(TextView anchorView, RParnasSysGuardian identity, RIdentityPrimer child) {

    }

    /**
     * Set only by the constructor taking a group, so with the first constructor the explanation
     * view gets a null listener.
     */
    private View.OnClickListener articleOnClickListener;

    protected void onOpenArticle() {
    }

    /**
     * Returns the adapter's own row count when there is any row, and asks the superclass only when
     * there are none.
     */
    public int getActualItems() {
        if (getItemCount() > 0) {
            return getItemCount();
        } else {
            return super.getActualItems();
        }
    }

    /**
     * Passes the initial selection to the superclass and leaves currentGroup and
     * articleOnClickListener null.
     */
    public BulkInviteAdapter(Context context,
                             List<IDENTITYTYPE> baseIdentities,
                             boolean isMultipleSelect,
                             List<IDENTITYTYPE> initialSelectedGroups) {
        super(context, isMultipleSelect, baseIdentities, initialSelectedGroups);
    }

    public BulkInviteAdapter(Context context,
                             List<IDENTITYTYPE> baseIdentities,
                             boolean isMultipleSelect,
                             RGroupPrimer currentGroup) {
        super(context, isMultipleSelect, baseIdentities);
        this.currentGroup = currentGroup;
        articleOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOpenArticle();
            }
        };
    }

    /**
     * Convenience form that turns multiple selection off for the outer list.
     */
    public BulkInviteAdapter(Context context,
                             List<IDENTITYTYPE> baseIdentities,
                             RGroupPrimer currentGroup) {
        this(context, baseIdentities, false, currentGroup);
    }

    protected int getHeaderItemViewId() {
        return R.layout.item_bulk_header;
    }

    protected int getHeaderContainerViewId() {
        return R.id.header_item_container;
    }

    @Override
    protected int getContainerViewId() {
        return R.id.group_item_container;
    }

    protected void onGuardianSelected(RChildGuardianPrimer guardianPrimer) {
    }

    @Override
    protected void onSelectionChanged(List<IDENTITYTYPE> selectedGroups,
                                      IDENTITYTYPE changedItem,
                                      boolean added) {
    }

    /**
     * The whole body is skipped if inviteInfo is null.
     */
    @Override
    protected void onBindHeaderViewHolder(SchooljaarViewHolder holder, final ListItem item, int position) {
        if (inviteInfo != null) {
            // A zero count hides the line. For 2 existing parents the plural resource gets 2 both
            // as quantity and as format argument.
            if (inviteInfo.getExistingParentsToConnect() == 0) {
                holder.existingParentsInfo.setVisibility(View.GONE);
            } else {
                holder.existingParentsInfo.setVisibility(View.VISIBLE);
                String parentText=Constants.getQuantityString(R.plurals.existing_parents_invite_number,
                        inviteInfo.getExistingParentsToConnect(),inviteInfo.getExistingParentsToConnect());
                holder.existingParentsInfo.setText(parentText);
            }
            String newParents = Constants.getQuantityString(R.plurals.new_parents_invite_number, inviteInfo.getNewParentsToInvite(), inviteInfo.getNewParentsToInvite());
            holder.newParentsInfo.setText(newParents);

            String currentGroupName;
            // Without a group the chip shows a built-in phrase in place of a name.
            if (currentGroup == null) {
                currentGroupName = " deze groep";
            } else {
                currentGroupName = currentGroup.getName();
            }
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            SpannableString normalTekst = new SpannableString(Constants.getString(R.string.bulk_invite_info_header) + " ");
            ssb.append(normalTekst);
            SpannableString chipText = new SpannableString(currentGroupName);
            // The chip colour comes from the group name, so the same name always gets the same
            // colour.
            ChipSpanBubble ChipSpanBubblechips = new ChipSpanBubble(context, StaticValues.getTextIndexColor(currentGroupName));
            chipText.setSpan(ChipSpanBubblechips, 0, currentGroupName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(chipText);
            holder.infoHeader.setText(ssb);

            // Tapping the explanation text calls onOpenArticle through the listener built in the
            // constructor.
            holder.explanationTextView.setOnClickListener(articleOnClickListener);

            if (inviteInfo.getNewParentsToInvite() == 0) {
                holder.newParentsInfo.setVisibility(View.GONE);
            } else {
                holder.newParentsInfo.setVisibility(View.VISIBLE);
            }

            // More than one row means at least one child row follows the header. With only the
            // header row, for example an empty list with existing parents, the email heading is
            // hidden.
            if (getItemCount() > 1) {
                holder.sendEmailHeaderTextView.setVisibility(View.VISIBLE);
            } else {
                holder.sendEmailHeaderTextView.setVisibility(View.GONE);
            }


        }
    }

    /**
     * Rows are recycled, so every view this touches is set on each branch, and the per-child state
     * is reloaded from inviteeMap.
     */
    @Override
    protected void onBindParroViewHolder(ViewHolder holder, final IDENTITYTYPE item, final int position) {
        // The inner isSelectable reads this tag back to find the child for this row.
        holder.itemView.setTag(position);
        // Without a cached URL the avatar is cleared and given the name to draw from.
        if (item.getCachedAvatarUrl() != null) {
            holder.avatarView.setAvatar(item.getCachedAvatarUrl());
        } else {
            holder.avatarView.setAvatar(null);
            holder.avatarView.setName(item.getName());
        }
        holder.avatarView.invalidate();
        // The holder's suggestion list is refilled in place on each bind. When the key is absent
        // it stays empty and noContentTextView keeps its earlier visibility.
        holder.childGuardianPrimers.clear();
        LinkableWrapper<RParnasSysGuardian> parnasGuardianSuggestions =
                item.getAdditionalObjects(
                        KEY_PARNASSYS_SUGGESTIONS);
        if (parnasGuardianSuggestions != null) {
            for (RParnasSysGuardian suggestion : parnasGuardianSuggestions.getItems()) {
                holder.childGuardianPrimers.add(suggestion);
            }
            // An empty suggestion wrapper shows the no-email message in place of the list.
            if (parnasGuardianSuggestions.getItems().size() == 0) {
                holder.noContentTextView.setVisibility(View.VISIBLE);
            } else {
                holder.noContentTextView.setVisibility(View.GONE);
            }

        }

        // The enrolment date is shown only when it lies in the future. A past date, or no date,
        // hides the line.
        if (item.getEnrolledSince() != null) {

            if (item.getEnrolledSince().isAfterNow()) {
                String content = Constants.getString(R.string.enrolled_starting, item.getEnrolledSince().toString("dd-MM-YYYY"));
                holder.enrolledSinceTextView.setText(content);
                holder.enrolledSinceTextView.setVisibility(View.VISIBLE);
            } else {
                holder.enrolledSinceTextView.setVisibility(View.GONE);
            }
        } else {
            holder.enrolledSinceTextView.setVisibility(View.GONE);
        }
        // A child with nothing ticked gets a fresh empty list that is not put into the map, so
        // binding alone never adds keys.
        List<RParnasSysGuardian> list = inviteeMap.get(item);
        if (list == null) {
            list = new ArrayList<>();
        }
        holder.childAdapter.setSelectedItems(list);
        // Inner selection callbacks write under contextChild, so it must be updated on each bind
        // before the inner list redraws.
        holder.contextChild = item;
        holder.childAdapter.notifyDataSetChanged();

        holder.mTextView.setText(item.getName());
    }

    @Override
    protected ViewHolder finishViewHolder(View v,
                                          int colorIndex) {
        return new ViewHolder(v);
    }

    @Override
    protected SchooljaarViewHolder finishHeaderViewHolder(View
                                                                  v, int colorIndex) {
        return new SchooljaarViewHolder(v);
    }

    /**
     * The colour is derived from the child's name, as for the header chip.
     */
    @Override
    protected int getUnselectedColor(IDENTITYTYPE item) {
        return StaticValues.getTextIndexColor(item.getName());
    }

    /**
     * Inner class so that the nested adapter can reach inviteeMap, context, items and the outer
     * hooks.
     */
    public class ViewHolder extends SelectableViewHolder {
        public View containerView;
        public TextView mTextView;
        /**
         * The same list instance is given to childAdapter and refilled by onBindParroViewHolder.
         */
        public List<RParnasSysGuardian> childGuardianPrimers = new ArrayList<>();
        public RecyclerView childGuardianRecycler;
        public AvatarView avatarView;
        public TextView noContentTextView;
        public TextView enrolledSinceTextView;
        public IdentitySelectAdapter<RParnasSysGuardian> childAdapter;
        /**
         * The child currently bound to this holder. The nested callbacks use it as the inviteeMap
         * key.
         */
        public IDENTITYTYPE contextChild;

        public ViewHolder(View v) {
            super(v);
            containerView = v;
            mTextView = (TextView) v.findViewById(R.id.groupTextView);
            avatarView = (AvatarView) v.findViewById(R.id.avatarView2);
            noContentTextView = (TextView) v.findViewById(R.id.no_email_content);
            enrolledSinceTextView = (TextView) v.findViewById(R.id.enrolled_since);

            // contextChild is still unset while this runs, so the initial selection is whatever
            // inviteeMap holds for that key. Each bind replaces it through setSelectedItems.
            childAdapter = new IdentitySelectAdapter<RParnasSysGuardian>(containerView.getContext(), childGuardianPrimers, inviteeMap.get(contextChild)) {
                @Override
                protected boolean isSelectable(RParnasSysGuardian item) {
                    if (isInvitable(item)) {
                        return true;
                    } else {
                        // The inner row is found by the guardian's index in the suggestion list,
                        // which matches its adapter position.
                        IdentitySelectAdapter.ViewHolder parnasHolder = (IdentitySelectAdapter.ViewHolder) childGuardianRecycler.findViewHolderForAdapterPosition(BulkInviteAdapter.ViewHolder.this.childGuardianPrimers.indexOf(item));
                        // Subtracts one from the row's tagged position for the header row that
                        // transfromList places before the first child.
                        BulkInviteAdapter.this.showAddEmailParnassysPopup(parnasHolder.emailAddressTextView, item, BulkInviteAdapter.this.items.get((int) itemView.getTag() - 1));
                        return false;
                    }
                }

                @Override
                protected void setEmailAddress(IdentitySelectAdapter.ViewHolder parnasHolder, RParnasSysGuardian identity) {
                    if (isInvitable(identity)) {
                        parnasHolder.emailAddressTextView.setText(identity.getEmail());
                        parnasHolder.emailAddressTextView.setTextColor(ContextCompat.getColor(BulkInviteAdapter.this.context, R.color.parro_grey_disabled_new));
                    } else if (!identity.isInviteAllowed()) {
                        parnasHolder.emailAddressTextView.setText(Constants.getString(R.string.invite_no_permission));
                        parnasHolder.emailAddressTextView.setTextColor(ContextCompat.getColor(BulkInviteAdapter.this.context, R.color.parro_red));
                    } else {
                        parnasHolder.emailAddressTextView.setText(Constants.getString(R.string.invite_unknown_email));
                        parnasHolder.emailAddressTextView.setTextColor(ContextCompat.getColor(BulkInviteAdapter.this.context, R.color.parro_red));
                    }
                    parnasHolder.emailAddressTextView.setVisibility(View.VISIBLE);
                }

                // Invitable means a non-null, non-empty email and isInviteAllowed true. A guardian
                // with an email but no permission is not invitable.
                private boolean isInvitable(RParnasSysGuardian identity) {
                    return !(identity.getEmail() == null || identity.getEmail().isEmpty()) && identity.isInviteAllowed();
                }

                @Override
                protected void onBindParroViewHolder(ViewHolder holder, final RParnasSysGuardian item, int position) {
                    super.onBindParroViewHolder(holder, item, position);
                    if (isInvitable(item)) {
                        holder.nameTextView.setTextColor(ContextCompat.getColor(BulkInviteAdapter.this.context, R.color.parro_black));
                        holder.flipCheckbox.setCustumUnselectedIcon(null);
                    } else {
                        holder.nameTextView.setTextColor(ContextCompat.getColor(BulkInviteAdapter.this.context, R.color.parro_red));
                        holder.flipCheckbox.setCustumUnselectedIcon("\ue6b8");
                    }
                }

                @Override
                protected int getItemViewId() {
                    return R.layout.item_identity_select_no_avatar;
                }

                @Override
                protected void setAvatar(ViewHolder holder, RParnasSysGuardian identity, String avatarUrl) {
                    holder.avatarView.setVisibility(View.INVISIBLE);
                }

                @Override
                protected void checkSelected(RParnasSysGuardian item, ViewHolder holder, List<RParnasSysGuardian> selectedItems) {
                    if (holder.flipCheckbox != null) {
                        boolean isSelected;
                        if (selectedItems == null) {
                            isSelected = false;
                        } else {
                            isSelected = isInvitable(item) && isSelected(item);
                        }
                        holder.flipCheckbox.setChecked(isSelected, getSelectedColor(item), getUnselectedColor(item));
                    }
                }

                @Override
                protected int getUnselectedColor(RParnasSysGuardian identity) {
                    if (isInvitable(identity))
                        return ContextCompat.getColor(BulkInviteAdapter.this.context, R.color.parro_grey);
                    else
                        return ContextCompat.getColor(BulkInviteAdapter.this.context, R.color.parro_red);
                }


                @Override
                protected int getCheckBoxId() {
                    return R.id.checkBox;
                }

                @Override
                protected void onSelectionChanged(List<RParnasSysGuardian> selectedGuardians, RParnasSysGuardian changedItem, boolean added) {
                    if (added) {
                        // The contains check stops a guardian from being added twice under the
                        // same child. The same guardian under two children is stored, and counted,
                        // once for each.
                        if (inviteeMap.get(contextChild) != null) {
                            if (!inviteeMap.get(contextChild).contains(changedItem)) {
                                inviteeMap.get(contextChild).add(changedItem);
                            }
                        } else {
                            // The first tick for a child creates its list.
                            ArrayList<RParnasSysGuardian> list = new ArrayList<RParnasSysGuardian>();
                            list.add(changedItem);
                            inviteeMap.put(contextChild, list);
                        }
                    } else {
                        if (inviteeMap.get(contextChild) != null) {
                            inviteeMap.get(contextChild).remove(changedItem);
                            // Removing the key when the list empties keeps inviteeMap.size() equal
                            // to the number of children with at least one tick, which the button
                            // check below relies on.
                            if (inviteeMap.get(contextChild).size() == 0) {
                                inviteeMap.remove(contextChild);
                            }
                        } else {
                            inviteeMap.remove(changedItem);
                        }
                    }
                    // With existing parents to connect the button stays enabled even after every
                    // tick is cleared. For example, 0 map entries and 3 existing parents still
                    // gives true.
                    if (inviteeMap.size() == 0 && inviteInfo.getExistingParentsToConnect() == 0) {
                        BulkInviteAdapter.this.setActionButtonState(false);
                    } else {
                        BulkInviteAdapter.this.setActionButtonState(true);
                    }
                    // Row 0 is the header, redrawn so its counts and texts follow the change.
                    BulkInviteAdapter.this.notifyItemChanged(0);

                }

            };

            // The nested list scrolls vertically and shows the adapter built above.
            childGuardianRecycler = (RecyclerView) v.findViewById(R.id.suggestions);
            LinearLayoutManager childGuardianManager = new LinearLayoutManager(childGuardianRecycler.getContext());
            childGuardianManager.setOrientation(LinearLayoutManager.VERTICAL);
            childGuardianRecycler.setLayoutManager(childGuardianManager);
            childGuardianRecycler.setAdapter(childAdapter);
        }

        @Override
        protected FlipCheckbox getFlipCheckboxView(View v) {
            return (FlipCheckbox) v.findViewById(R.id.checkBox);
        }
    }

    /**
     * Static because the header reads no adapter state. Its texts set here are fixed, while the
     * counts are set when the row is bound.
     */
    public static class SchooljaarViewHolder extends HeaderViewHolder {
        public View containerView;
        public TextView infoHeader;
        public TextView existingParentsInfo;
        public TextView newParentsInfo;
        public TextView explanationTextView;
        public TextView sendEmailHeaderTextView;


        public SchooljaarViewHolder(View v) {
            super(v);
            containerView = v;

            infoHeader = v.findViewById(R.id.info_header);
            existingParentsInfo = v.findViewById(R.id.existing_parents_info);
            newParentsInfo = v.findViewById(R.id.new_parent_info);
            explanationTextView = v.findViewById(R.id.explanation);
            explanationTextView.setText(Constants.getString(R.string.bulk_invite_more_info));
            // The email heading lives inside an included layout, so it is looked up within that
            // container.
            sendEmailHeaderTextView = v.findViewById(R.id.email_invite_header).findViewById(R.id.header);
            sendEmailHeaderTextView.setText(Constants.getString(R.string.send_bulk_invite_header));

        }
    }

    /**
     * Only the existing-parents count is copied from the argument. The new-parents count is always
     * derived from inviteeMap, so the argument's value for it is ignored.
     */
    public void setInviteInfo(BulkInviteInfo inviteInfo) {
        // The argument itself is not kept, only its count is copied. Row 0 is then redrawn to show
        // it.
        this.inviteInfo.setExistingParentsToConnect(inviteInfo.getExistingParentsToConnect());
        notifyItemChanged(0);
    }

    /**
     * Returns the field itself, so callers see the live selections and changes they make reach the
     * adapter.
     */
    public Map<IDENTITYTYPE, List<RParnasSysGuardian>> getInviteeMap() {
        return inviteeMap;
    }

    /**
     * Replaces the map used by every later bind and selection callback. A null map is replaced
     * with an empty one on the next transfromList.
     */
    public void setInviteeMap(Map<IDENTITYTYPE, List<RParnasSysGuardian>> inviteeMap) {
        this.inviteeMap = inviteeMap;
    }

    /**
     * Transform list to layout friendly list to make header visible
     */
    @Override
    protected List<? extends ListItem> transfromList(List<IDENTITYTYPE> originalList) {

        // Recreates inviteInfo and inviteeMap when null, so the header binding and the counting
        // loop below have objects to use.
        List<ListItem> transformedList = new ArrayList<>();
        if (this.inviteInfo == null) {
            this.inviteInfo = new BulkInviteInfo();
        }
        if (this.inviteeMap == null) {
            this.inviteeMap = new HashMap<>();
        }

        // A single header row is added, carrying the first child with the header flag. For [A, B]
        // the result is header(A), A, B.
        ListItem headerChild = null;
        for (IDENTITYTYPE weekInfo : originalList) {
            if (headerChild == null) {
                headerChild = new ListItem(weekInfo, true);
                transformedList.add(headerChild);
            }
            ListItem moreChild = new ListItem(weekInfo, false);
            transformedList.add(moreChild);
        }
        // With no children, a header with no item is added only when there are existing parents to
        // connect, otherwise the list is empty.
        if (originalList.size() == 0) {
            if (inviteInfo.getExistingParentsToConnect() > 0) {
                transformedList.add(new ListItem(null, true));
            }
        }
        int newParentsAdded = 0;

        // Counts every ticked guardian who can be invited, across all children. Child A with one
        // guardian who has an email and permission and one without an email adds 1.
        for (Map.Entry<IDENTITYTYPE, List<RParnasSysGuardian>> entry : inviteeMap.entrySet()) {
            List<RParnasSysGuardian> currentValue = entry.getValue();
            for (RParnasSysGuardian currentIdentity : currentValue) {
                // Same test as the nested isInvitable: a non-empty email and invite permission.
                if (!(currentIdentity.getEmail() == null || currentIdentity.getEmail().isEmpty()) && currentIdentity.isInviteAllowed()) {
                    newParentsAdded++;
                }
            }
        }
        // The new-parent count is refreshed when the list is transformed and on each tick.
        inviteInfo.setNewParentsToInvite(newParentsAdded);

        // Returns the header-plus-children list. The count set just above is what the header
        // binding reads next.
        return transformedList;
    }

    /**
     * Returns the live object, whose new-parents count is only as fresh as the last transfromList
     * call.
     */
    public BulkInviteInfo getInviteInfo() {
        return inviteInfo;
    }
}
