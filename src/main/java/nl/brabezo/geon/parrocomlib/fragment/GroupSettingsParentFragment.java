/*
 * Reads the group from the arguments in onCreate and shows its member counts, a notification
 * switch and a leave button. Both changes are posted as a PutGroupSettingsEvent carrying a full
 * RGroupSettings built from the group. settingsPending marks that this screen waits for an answer,
 * and leavingGroup marks which kind of change it was. On an error, onPutGroupSettingsResponse
 * resets the switch; after a successful leave, it marks the group archived and tells the listener.
 * The two static helpers depend only on their arguments.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.component.ParroTextDialog;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.PutGroupSettingsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PutGroupSettingsResponseEvent;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupSettings;

/**
 * A parent's settings for one group: the group's notifications can be muted, and the parent can
 * leave the group, which archives it for this member.
 */
public class GroupSettingsParentFragment extends ParroBaseFragment {

    /**
     * Argument key under which newInstance stores the group.
     */
    private static final String SELECTED_GROUP = "GROUP";

    private OnFragmentInteractionListener mListener;

    /**
     * Read in onCreate. onCreateParroView uses it without a null check, so the fragment must be
     * made through newInstance with a group.
     */
    private RGroupPrimer selectedGroup;

    private CoordinatorLayout coordinatorLayout;
    private SwitchCompat muteSwitch;

    /**
     * Set while a settings change of this screen waits for the server, so responses to changes
     * made elsewhere are ignored.
     */
    private boolean settingsPending = false;
    /**
     * Tells the shared response handler that the pending change was a leave and not a mute.
     */
    private boolean leavingGroup = false;

    public GroupSettingsParentFragment() { }

    public static GroupSettingsParentFragment newInstance(BaseActivityRouter router, RGroupPrimer group) {
        GroupSettingsParentFragment fragment = new GroupSettingsParentFragment();
        Bundle args = new Bundle();
        args.putSerializable(SELECTED_GROUP, group);
        fragment.setActivityRouter(router, args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selectedGroup = (RGroupPrimer) getArguments().getSerializable(SELECTED_GROUP);
        }
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator);

        TextView groupInfo = (TextView) view.findViewById(R.id.group_info);
        groupInfo.setText(Constants.getString(R.string.group_settings_parent_info,
                selectedGroup.getNumberOfChildren(), selectedGroup.getNumberOfTeachers()));

        muteSwitch = (SwitchCompat) view.findViewById(R.id.mute_switch);
        muteSwitch.setText(Constants.getString(R.string.group_setting_switch_mute));
        // On while the group's notifications are on, as in the teacher's group settings.
        muteSwitch.setChecked(!selectedGroup.isMemberMuted());
        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // The switch is checked when the group is not muted. So checked equal to
                // isMemberMuted means the switch differs from the stored setting. Example: muted
                // false, and the user turns the switch off, so checked is false and mute true is
                // sent. When the error path sets the switch back to true, true differs from false
                // and nothing is sent.
                if (checked != selectedGroup.isMemberMuted()) {
                    return;
                }
                RGroupSettings groupSettings = createGroupSettings(selectedGroup);
                groupSettings.setMuted(!checked);
                // Set before posting so the answer is not ignored.
                settingsPending = true;
                BusProvider.getInstance().post(new PutGroupSettingsEvent(selectedGroup, groupSettings));
            }
        });

        Button leaveGroupButton = (Button) view.findViewById(R.id.leave_group);
        leaveGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs only when the user confirms, and it sets both flags before the
                // request is posted.
                createLeaveGroupDialog(getContext(), selectedGroup, () -> {
                    settingsPending = true;
                    leavingGroup = true;
                });
            }
        });
    }

    /**
     * The server replaces all settings of the member, so the current values of the group are sent
     * along with the change.
     */
    static RGroupSettings createGroupSettings(RGroupPrimer group) {
        RGroupSettings groupSettings = new RGroupSettings();
        groupSettings.setAllowGuardianContactGuardians(group.isAllowGuardianContactGuardians());
        // A null teacher-contact setting is sent as false.
        groupSettings.setAllowGuardianContactTeacher(group.getAllowGuardianContactTeacher() == null ? false : group.getAllowGuardianContactTeacher());
        // The current mute value is sent along, so leaving the group does not change it.
        groupSettings.setMuted(group.isMemberMuted());
        return groupSettings;
    }

    /**
     * Asks whether the parent leaves the group; on yes, runs onLeave and asks the server to archive
     * the group for the member.
     */
    static void createLeaveGroupDialog(Context context, final RGroupPrimer group, final Runnable onLeave) {
        ParroTextDialog confirmDialog = new ParroTextDialog(context);
        confirmDialog.setTitle(Constants.getString(R.string.leave_group_title));
        confirmDialog.setBody(Constants.getString(R.string.leave_group_body, group.getName()));
        confirmDialog.setPositiveButton(Constants.getString(R.string.leave_group_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                RGroupSettings groupSettings = createGroupSettings(group);
                groupSettings.setArchived(true);
                // Run before posting, so a caller's flags are set before any answer can arrive.
                onLeave.run();
                BusProvider.getInstance().post(new PutGroupSettingsEvent(group, groupSettings));
                dialogInterface.dismiss();
            }
        });
        confirmDialog.setNegativeButton(Constants.getString(R.string.leave_group_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        confirmDialog.show();
    }

    @Subscribe
    public void onPutGroupSettingsResponse(PutGroupSettingsResponseEvent event) {
        if (!settingsPending) {
            return;
        }
        // Only one answer is taken per pending change. The flag is cleared before the result is
        // looked at.
        settingsPending = false;

        if (event.getRetrofitError() != null) {
            leavingGroup = false;
            // The switch goes back to the stored value. Its listener then sees a match and sends
            // nothing.
            muteSwitch.setChecked(!selectedGroup.isMemberMuted());
            ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
            return;
        }

        if (leavingGroup) {
            leavingGroup = false;
            // Marks the shared group object archived. The group overview leaves archived groups
            // out when it loads.
            selectedGroup.setMemberArchived(true);
            if (mListener != null) {
                // Inside the group tabs the whole tab screen is closed, not only this page.
                Fragment callingFragment = getParentFragment() != null ? getParentFragment() : this;
                mListener.onLeftGroup(callingFragment, selectedGroup);
            }
        }
    }

    @Override
    protected void setActionButtonVisibility(Button actionButton) {
        // This screen has no action button.
        actionButton.setVisibility(View.GONE);
    }

    @Override
    protected String getFragmentTitle() {
        // An empty title is used when no group was given.
        return selectedGroup != null ? selectedGroup.getName() : "";
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_group_settings_parent;
    }

    @Override
    protected View getErrorView() {
        return coordinatorLayout != null ? coordinatorLayout : super.getErrorView();
    }

    @Override
    protected void setListener(BaseActivityRouter activityRouter) {
        mListener = (OnFragmentInteractionListener) activityRouter;
    }

    @Override
    protected void detachListener() {
        mListener = null;
    }

    /**
     * This interface must be implemented by the activity router of this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * The parent left the group.
         */
        void onLeftGroup(Fragment callingFragment, RGroupPrimer groupPrimer);
    }
}
