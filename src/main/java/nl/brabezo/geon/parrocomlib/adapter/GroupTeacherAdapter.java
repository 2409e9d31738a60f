/*
 * Builds the rows of a teacher list for a group, each showing the teacher's name, avatar, an
 * account status line and an indicator of whether a guardian may start a conversation. The account
 * status string stored in the teacher's additional objects drives both the row's look and, through
 * isSelectable, whether it can be picked; only CREATED accounts are shown in black and can be
 * selected. The base adapter's selection callbacks go to two empty hooks, onTeacherSelected and
 * onAddTeacherSelected, and getSubtitleContext can be overridden to change or hide the status
 * line. The row of the signed-in identity also shows an extra info view.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import nl.brabezo.cobra.restcontract.model.AdditionalObjectKey;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.parrocomlib.component.FlipCheckbox;
import nl.brabezo.geon.restcontract.model.auth.RAccountStatus;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

public class GroupTeacherAdapter extends AbstractAdapter<RTeacherPrimer, GroupTeacherAdapter.ViewHolder> {

    /**
     * Main constructor; preSelectedItems may be null, which is what the three-argument constructor
     * passes. The super call takes the multi-select flag before the item list.
     */
    public GroupTeacherAdapter(Context context, List<RTeacherPrimer> groupClassItems, boolean isMultiSelect, List<RTeacherPrimer> preSelectedItems) {
        super(context, isMultiSelect, groupClassItems, preSelectedItems);
    }

    /**
     * Single-select list with no preselected teachers.
     */
    public GroupTeacherAdapter(Context context, List<RTeacherPrimer> items) {
        this(context, items, false);
    }

    public GroupTeacherAdapter(Context context, List<RTeacherPrimer> items, boolean isMultiSelect) {
        this(context, items, isMultiSelect, null);
    }

    @Override
    protected void onItemSelected(RTeacherPrimer teacher){
        onTeacherSelected(teacher);
    }

    @Override
    protected void onSelectionChanged(List<RTeacherPrimer> selectedTeachers, RTeacherPrimer groupClassTeacher, boolean selected) {
        onAddTeacherSelected(selectedTeachers);
    }

    @Override
    protected int getItemViewId() {
        return R.layout.item_groupteacher;
    }

    @Override
    protected int getContainerViewId() {
        return R.id.groupteacher_item_container;
    }

    @Override
    protected GroupTeacherAdapter.ViewHolder finishViewHolder(View v, int viewType) {
        return new ViewHolder(v);
    }

    /**
     * Key for the Boolean that says whether guardians may contact this teacher, built once per
     * adapter and reused for every bound row.
     */
    private AdditionalObjectKey<Boolean> allowGuardianTeacherKey = new AdditionalObjectKey<Boolean>("allowguardiancontactteacher");
    @Override
    protected void onBindParroViewHolder(final ViewHolder viewHolder, RTeacherPrimer teacher, int position) {

        viewHolder.containerView.setTag(position);

        viewHolder.groupTeacherTextView.setText(teacher.getName());
        final String avatarUrl = teacher.getCachedAvatarUrl();
        viewHolder.avatarView.setName(teacher.getName());
        viewHolder.avatarView.setAvatar(avatarUrl);
        // Redraw the avatar after both its name and its image source have been set.
        viewHolder.avatarView.invalidate();

        // The status comes from the string stored under "accountstatus" and is parsed the same way
        // as in isSelectable, so how a row looks and whether it can be selected always agree.
        RAccountStatus accountStatus = RAccountStatus.valueOf(teacher.getAdditionalObjects(new AdditionalObjectKey<String>("accountstatus")));
        if(RAccountStatus.CREATED.equals(accountStatus)) {
            viewHolder.groupTeacherTextView.setTextColor(ContextCompat.getColor(context, R.color.parro_black));
            viewHolder.statusTeacherTextView.setTextColor(ContextCompat.getColor(context, R.color.parro_grey_dark));

            // An empty subtitle hides the status line instead of leaving a blank gap; subclasses
            // can return "" to get this.
            String subtitleContext = getSubtitleContext();
            if("".equals(subtitleContext)) {
                viewHolder.statusTeacherTextView.setVisibility(View.GONE);
            }else {
                viewHolder.statusTeacherTextView.setText(subtitleContext);
                viewHolder.statusTeacherTextView.setVisibility(View.VISIBLE);
            }
            // For a non-teacher user the indicator is hidden only when the flag is present and
            // true; a missing key (null) or false shows it.
            if(!Constants.isTeacher()) {
                Boolean allowContact = teacher.getAdditionalObjects(allowGuardianTeacherKey);
                viewHolder.noConversationIndicator.setVisibility(allowContact != null && allowContact ? View.GONE : View.VISIBLE);
            } else {
                // Teacher contacting teacher always allowed
                viewHolder.noConversationIndicator.setVisibility(View.GONE);
            }
        } else {
            // Any status other than CREATED: purple name and status text, a fixed no-account
            // label, and the conversation indicator is always hidden.
            viewHolder.groupTeacherTextView.setTextColor(ContextCompat.getColor(context, R.color.parro_purple));
            viewHolder.statusTeacherTextView.setTextColor(ContextCompat.getColor(context, R.color.parro_purple));
            viewHolder.statusTeacherTextView.setVisibility(View.VISIBLE);
            viewHolder.statusTeacherTextView.setText(Constants.getString(R.string.teacher_account_no_account));
            viewHolder.noConversationIndicator.setVisibility(View.GONE);
        }
        // Marks the signed-in user's own row. Both branches set visibility because holders are
        // recycled between rows.
        if(teacher.identiteit().getId().equals(Constants.getIdentityId())) {
            viewHolder.subExtraInfo.setVisibility(View.VISIBLE);
        }else{
            viewHolder.subExtraInfo.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getCheckBoxId() {
        return R.id.checkBox;
    }

    /**
     * Default status text for connected teachers; override to change it, or return "" to hide the
     * line.
     */
    protected String getSubtitleContext(){
        return Constants.getString(R.string.teacher_account_connected);
    }

    /**
     * Same status check as in binding, so teachers without a CREATED account cannot be selected.
     */
    @Override
    protected boolean isSelectable(RTeacherPrimer teacher){
        RAccountStatus accountStatus = RAccountStatus.valueOf(teacher.getAdditionalObjects(new AdditionalObjectKey<String>("accountstatus")));
        return RAccountStatus.CREATED.equals(accountStatus);
    }


    protected int getSelectedColor() {
        return ContextCompat.getColor(context, R.color.parro_secundary);
    }

    /**
     * Empty hooks that subclasses override to react to a single pick or to a change in the
     * multi-select selection.
     */
    protected void onTeacherSelected(RTeacherPrimer teacher){}
    protected void onAddTeacherSelected(List<RTeacherPrimer> allTeachers){}

    /**
     * Looks up the row views once per inflated row; the conversation indicator gets the icon font
     * and a fixed glyph here, so binding only switches its visibility.
     */
    public static class ViewHolder extends SelectableViewHolder {
        public AvatarView avatarView;
        public TextView groupTeacherTextView;
        public TextView statusTeacherTextView;
        public TextView subExtraInfo;
        public TextView noConversationIndicator;

        public ViewHolder(View v) {
            super(v);
            avatarView = v.findViewById(R.id.avatar);
            groupTeacherTextView = v.findViewById(R.id.groupteacher);
            statusTeacherTextView = v.findViewById(R.id.groupteacher_status);
            subExtraInfo = v.findViewById(R.id.sub_extra_info);

            noConversationIndicator = v.findViewById(R.id.no_conversation_indicator);
            noConversationIndicator.setTypeface(StaticValues.getParroFont());
            noConversationIndicator.setText("\ue681");
        }

        /**
         * Uses the same view id that getCheckBoxId returns.
         */
        @Override
        protected FlipCheckbox getFlipCheckboxView(View v) {
            return v.findViewById(R.id.checkBox);
        }

    }
}
