package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.ActionStateButton;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.parrocomlib.component.FlipCheckbox;
import nl.brabezo.geon.restcontract.model.auth.RPricingPlan;
import nl.brabezo.geon.restcontract.model.identity.RGroupChild;
import nl.brabezo.geon.restcontract.model.identity.RGroupChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupSettings;

/**
 * Base adapter for a group-settings list that mixes three row kinds: content rows of type
 * ITEMTYPE2, settings rows backed by RGroupSettings, and header rows. Subclasses supply the
 * content layout and binding and override the empty hooks.
 */
public abstract class GroupSettingsBaseAdapter<T extends SelectableViewHolder, ITEMTYPE2> extends AbstractMultiTypeHeaderAdapter<ITEMTYPE2, RGroupSettings, T, GroupSettingsBaseAdapter.SettingsViewHolder, GroupSettingsBaseAdapter.GroupHeaderViewHolder> implements ActionStateButton.OnPerformActionListener {
    private boolean isExpanded = false;
    protected List<RGroupChild> invited;
    protected List<RGroupChild> notInvited;
    protected List<RGroupChild> coupled;
    protected List<RGroupChild> expired;
    private View.OnClickListener onClickListener;

    /**
     * The three auto-invite values use -1 to mean unset. setAutoInviteAmount and collapse each
     * reset the others, so at most one of autoInviteAmount and autoInvited is set at a time.
     */
    private int autoInvitePosition = -1;
    private int autoInviteAmount = -1;
    private int autoInvited = -1;
    private boolean showSpinner = false;
    /**
     * Role and pricing plan are read once, when the adapter is built. A change in Constants after
     * that does not reach this adapter until a new one is made.
     */
    private boolean teacher = Constants.isTeacher();
    private RPricingPlan pricingPlan = Constants.getPricingPlan();
    private long percentage = 0l;

    public GroupSettingsBaseAdapter(Context context, List<RGroupSettings> otherItems, List<ITEMTYPE2> protoItems) {
        super(context, protoItems, otherItems);
    }

    /**
     * Records the amount and clears the spinner, then redraws only the row last tagged by the
     * auto-amount click. If no click has happened yet, autoInvitePosition is still -1 and the
     * position passed to notifyItemChanged is -1.
     */
    public void setAutoInviteAmount(int autoInviteAmount) {
        this.autoInviteAmount = autoInviteAmount;
        autoInvited = -1;
        showSpinner = false;
        notifyItemChanged(autoInvitePosition);
    }

    /**
     * Only updates state and does not notify the view. The caller must trigger a redraw before the
     * change shows.
     */
    public void collapse(int autoInvited) {
        autoInviteAmount = -1;
        this.autoInvited = autoInvited;
        showSpinner = false;
    }

    @Override
    protected int getHeaderItemViewId() {
        return R.layout.item_header_progress;
    }

    @Override
    protected int getHeaderContainerViewId() {
        return R.id.header_item_container;
    }

    @Override
    protected int getOtherItemViewId() {
        return R.layout.item_group_setting;
    }

    @Override
    protected int getOtherContainerViewId() {
        return R.id.settings_container;
    }

    @Override
    protected GroupHeaderViewHolder finishHeaderViewHolder(View view, int type) {
        // The listeners are attached once per created view, not per bind. Rows find their data
        // through the position tag that is set during binding.
        view.findViewById(R.id.action_button).setOnClickListener(getAutoAmountClickListener);
        view.findViewById(R.id.pilot_info_button).setOnClickListener(pilotShowMoreClickListener);
        return new GroupHeaderViewHolder(view);
    }

    @Override
    protected SettingsViewHolder finishOtherViewHolder(View view, int type) {
        ((SwitchCompat) view.findViewById(R.id.parent_parent_switch)).setOnCheckedChangeListener(onParentParentCheckedChangeListener);
        ((SwitchCompat) view.findViewById(R.id.parent_teacher_switch)).setOnCheckedChangeListener(onParentTeacherCheckedChangeListener);
        ((SwitchCompat) view.findViewById(R.id.mute_group_switch)).setOnCheckedChangeListener(onMuteGroupCheckedChangeListener);
        view.findViewById(R.id.privacy_container).setOnClickListener(privacySettingClickListener);
        return new SettingsViewHolder(view);
    }

    @Override
    protected void onBindHeaderViewHolder(GroupHeaderViewHolder headerViewHolder, AbstractMultiTypeHeaderAdapter<ITEMTYPE2, RGroupSettings, T, SettingsViewHolder, GroupHeaderViewHolder>.ListItem listItem, int position) {
        // Users who are not teachers see no header content at all. Every part is hidden here
        // because a recycled holder may have been made visible for an earlier row.
        if (!teacher) {
            headerViewHolder.containerView.setVisibility(View.GONE);
            headerViewHolder.pilotInfoTextView.setVisibility(View.GONE);
            headerViewHolder.showMoreInfoTextView.setVisibility(View.GONE);
            headerViewHolder.progressBar.setVisibility(View.GONE);
            headerViewHolder.progressText.setVisibility(View.GONE);
            headerViewHolder.headerText.setVisibility(View.GONE);
            headerViewHolder.autoCouplingContainerView.setVisibility(View.GONE);
            return;
        }
        // Only headers after the first row show coupling progress. The button's position tag is
        // set here, so the auto-amount click listener can read it back.
        if (position > 0) {
            headerViewHolder.actionStateButton.setTag(position);
            headerViewHolder.pilotInfoTextView.setVisibility(View.GONE);
            headerViewHolder.showMoreInfoTextView.setVisibility(View.GONE);
            headerViewHolder.headerText.setText(listItem.getHeaderText());
            headerViewHolder.headerText.setVisibility(View.VISIBLE);
            // The bar's max is the actual item count and its progress is the coupled count. For
            // example, 20 items with 5 coupled fills the bar to a quarter. The text shows the
            // separately stored percentage, which the bar does not compute.
            headerViewHolder.progressBar.setMax(getActualItems());
            headerViewHolder.progressBar.setProgress(coupled.size());
            headerViewHolder.progressText.setText(Constants.getString(R.string.coupling_progress, percentage));
            headerViewHolder.progressText.setVisibility(View.VISIBLE);
            headerViewHolder.progressBar.setVisibility(View.VISIBLE);
            // The auto-coupling controls are hidden when the pricing plan has ended.
            headerViewHolder.autoCouplingContainerView.setVisibility(pricingPlan == RPricingPlan.ENDED ? View.GONE : View.VISIBLE);
        } else {
            headerViewHolder.progressBar.setVisibility(View.GONE);
            headerViewHolder.progressText.setVisibility(View.GONE);
            headerViewHolder.pilotInfoTextView.setVisibility(View.GONE);
            headerViewHolder.showMoreInfoTextView.setVisibility(View.GONE);
            headerViewHolder.headerText.setText(listItem.getHeaderText());
            headerViewHolder.headerText.setVisibility(View.VISIBLE);
            headerViewHolder.autoCouplingContainerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onBindOtherViewHolder(SettingsViewHolder settingsViewHolder, RGroupSettings item, int position) {
        // The position tag tells the shared listeners which settings item a switch belongs to. It
        // must be set before the listeners are reattached below.
        settingsViewHolder.parentParentSwitch.setTag(position);
        settingsViewHolder.parentTeacherSwitch.setTag(position);
        settingsViewHolder.muteGroupSwitch.setTag(position);

        // Disconnect listeners before (re)binding state; otherwise setChecked() below will
        // cause unwanted onSettingChanged calls.
        settingsViewHolder.parentParentSwitch.setOnCheckedChangeListener(null);
        settingsViewHolder.parentTeacherSwitch.setOnCheckedChangeListener(null);
        settingsViewHolder.muteGroupSwitch.setOnCheckedChangeListener(null);

        settingsViewHolder.parentParentSwitch.setChecked(item.getAllowGuardianContactGuardians());
        settingsViewHolder.parentTeacherSwitch.setChecked(item.getAllowGuardianContactTeacher());
        // The mute switch is inverted: on means the group is not muted. The mute listener inverts
        // it back the same way.
        settingsViewHolder.muteGroupSwitch.setChecked(!item.getMuted());

        // reconnect the listeners again after the state has been bound
        settingsViewHolder.parentParentSwitch.setOnCheckedChangeListener(onParentParentCheckedChangeListener);
        settingsViewHolder.parentTeacherSwitch.setOnCheckedChangeListener(onParentTeacherCheckedChangeListener);
        settingsViewHolder.muteGroupSwitch.setOnCheckedChangeListener(onMuteGroupCheckedChangeListener);
    }

    private CompoundButton.OnCheckedChangeListener onParentParentCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Relies on the tag set in onBindOtherViewHolder. If a switch toggles before any bind,
            // getTag returns null and the unboxing throws.
            int pos = (int) buttonView.getTag();
            RGroupSettings item = getCurrentOtherItem(pos);
            // The shared item is changed in place before the hook is told about the change, so the
            // list already holds the new value.
            item.setAllowGuardianContactGuardians(isChecked);
            onSettingChanged(item);
        }
    };
    private CompoundButton.OnCheckedChangeListener onParentTeacherCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int pos = (int) buttonView.getTag();
            RGroupSettings item = getCurrentOtherItem(pos);
            item.setAllowGuardianContactTeacher(isChecked);
            onSettingChanged(item);
        }
    };
    private CompoundButton.OnCheckedChangeListener onMuteGroupCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int pos = (int) buttonView.getTag();
            RGroupSettings item = getCurrentOtherItem(pos);
            // Inverted to match the binding: a checked switch stores muted as false.
            item.setMuted(!isChecked);
            onSettingChanged(item);
        }
    };

    /**
     * Hook that does nothing by default; subclasses may override it.
     */
    protected void setUncoupledItems(int actualItems) {

    }

    public void setPercentage(long percentage) {
        this.percentage = percentage;
    }

    /**
     * Called after a switch has already changed the item. Subclasses save or send the change; the
     * base does nothing.
     */
    protected void onSettingChanged(RGroupSettings item) {
    }

    protected void showPilotInfo() {
    }

    protected void onShowPrivacySettings() {
    }

    private View.OnClickListener getAutoAmountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Relies on the tag that onBindHeaderViewHolder sets only for headers at positions
            // above 0. That stored position is what setAutoInviteAmount later redraws.
            final int pos = (int) view.getTag();
            autoInvitePosition = pos;
            // showSpinner is set without a notify call, so it only shows on the next bind.
            showSpinner = true;
            onAutoCouplingClicked(percentage);
        }
    };
    /**
     * This is never assigned here, so the pilot info button gets a null listener unless set
     * elsewhere. The subclass declares its own field of the same name, which hides this one rather
     * than replacing it.
     */
    private View.OnClickListener pilotShowMoreClickListener;
    private View.OnClickListener privacySettingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onShowPrivacySettings();
        }
    };

    @Override
    public void onPerformAction() {
        // The spinner is shown and the whole list redrawn before the confirm hook runs, so
        // feedback appears while that work happens.
        showSpinner = true;
        notifyDataSetChanged();
        onAutoCouplingConfirmClicked();
    }

    protected void onAutoCouplingClicked(long percentage) {

    }

    protected void onAutoCouplingConfirmClicked() {

    }

    protected void onGroupChildSelected(RGroupChildPrimer item) {
    }

    /**
     * Holder for a single group-child row with avatar, name and status. Selection handling comes
     * from SelectableViewHolder through the checkbox view.
     */
    public static class ContentViewHolder extends SelectableViewHolder {
        public View containerView;
        public AvatarView avatarView;
        public TextView groupChildTextView;
        public TextView statusTextView;

        public ContentViewHolder(View view) {
            super(view);
            containerView = view;

            avatarView = (AvatarView) view.findViewById(R.id.avatar);
            groupChildTextView = (TextView) view.findViewById(R.id.groupchild);
            statusTextView = (TextView) view.findViewById(R.id.groupchild_status);
        }

        @Override
        protected FlipCheckbox getFlipCheckboxView(View view) {
            return (FlipCheckbox) view.findViewById(R.id.checkBox);
        }
    }

    /**
     * Holds the switches for one settings row. Labels and the icon are set once, at creation,
     * because they do not depend on the item.
     */
    public static class SettingsViewHolder extends RecyclerView.ViewHolder {
        public TextView headerTextView;
        public SwitchCompat parentParentSwitch;
        public SwitchCompat parentTeacherSwitch;
        public SwitchCompat muteGroupSwitch;
        public TextView infoView;
        public View parentParentSwitchContainer;
        public View parentTeacherSwitchContainer;
        public TextView muteTextView;
        public TextView privacyIconTextView;
        public TextView privacyHeaderTextView;

        public SettingsViewHolder(View view) {
            super(view);

            privacyHeaderTextView = view.findViewById(R.id.header_privacy).findViewById(R.id.header);
            parentParentSwitch = (SwitchCompat) view.findViewById(R.id.parent_parent_switch);
            parentTeacherSwitch = (SwitchCompat) view.findViewById(R.id.parent_teacher_switch);
            muteGroupSwitch = (SwitchCompat) view.findViewById(R.id.mute_group_switch);
            infoView = (TextView) view.findViewById(R.id.extra_info);
            parentParentSwitchContainer = view.findViewById(R.id.parent_parent_container);
            parentTeacherSwitchContainer = view.findViewById(R.id.parent_teacher_container);
            muteTextView = (TextView) view.findViewById(R.id.mute_setting_text);
            privacyIconTextView = (TextView) view.findViewById(R.id.privacy_icon);
            privacyIconTextView.setTypeface(StaticValues.getParroFont());
            // A glyph from the app's icon font. It only renders correctly with the typeface set on
            // the line above.
            privacyIconTextView.setText("\ue669");

            // The two contact switches are hidden for users who are not teachers. This is checked
            // when the holder is created, not when it is bound.
            if (!Constants.isTeacher()) {
                parentParentSwitchContainer.setVisibility(View.GONE);
                parentTeacherSwitchContainer.setVisibility(View.GONE);
            }
            privacyHeaderTextView.setText(Constants.getString(R.string.setting_header_privacy));

            headerTextView = view.findViewById(R.id.header_allow_parents).findViewById(R.id.header);
            headerTextView.setText(Constants.getString(R.string.group_setting_parents_header));
            muteTextView.setText(Constants.getString(R.string.group_setting_switch_mute));
        }
    }

    public static class GroupHeaderViewHolder extends HeaderViewHolder {
        public View containerView;
        public ProgressBar progressBar;
        public TextView progressText;
        public TextView headerText;
        public View autoCouplingContainerView;
        public TextView actionStateButton;
        public TextView pilotInfoTextView;
        public TextView showMoreInfoTextView;

        public GroupHeaderViewHolder(View view) {
            super(view);
            containerView = view;
            progressBar = (ProgressBar) view.findViewById(R.id.coupling_progress_bar);
            progressText = (TextView) view.findViewById(R.id.progress_text);
            // The listener consumes every touch, so the progress bar only displays progress and
            // cannot be interacted with.
            progressBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            headerText = view.findViewById(R.id.normal_header).findViewById(R.id.header);
            // Hides the header at creation for users who are not teachers. onBindHeaderViewHolder
            // hides it again on each bind.
            if (!Constants.isTeacher()) {
                containerView.setVisibility(View.GONE);
                headerText.setVisibility(View.GONE);
            }
            autoCouplingContainerView = view.findViewById(R.id.auto_coupling_container);
            actionStateButton = view.findViewById(R.id.action_button);
            pilotInfoTextView = view.findViewById(R.id.pilot_info);
            showMoreInfoTextView = view.findViewById(R.id.pilot_info_button);
        }
    }
}
