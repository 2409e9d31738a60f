/*
 * Routes navigation for the main tabbed screen. The fragments it hosts call back into it through
 * their listener interfaces, and most callbacks do one of four things: swap fragments inside the
 * container activity, start another activity with a purpose-built router in the "router" extra,
 * show a bottom sheet or dialog, or post a bus event. Where a fragment swap is used, isTwoPane()
 * chooses between the detail pane and the master pane. Selection state (group, chat room, calendar
 * item event) is stored here and read later by the TabLayoutFragment pager adapters, tab labels
 * and titles, so a selection callback has to set it before the tab fragment builds its pages.
 * Deep-link ids and destination flags start as -1L and false, decide which bottom tab opens
 * through getCurrentItem, and are consumed by onBottomBarClicked.
 */
package nl.brabezo.geon.parrocomlib.router;

import android.accounts.Account;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.tabs.TabLayout;
import com.zendesk.logger.Logger;
import com.zendesk.sdk.support.SupportActivity;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.activity.FullscreenActivity;
import nl.brabezo.geon.parrocomlib.activity.GalleryActivity;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.activity.SinglePaneActivity;
import nl.brabezo.geon.parrocomlib.activity.VideoActivity;
import nl.brabezo.geon.parrocomlib.activity.WebViewActivity;
import nl.brabezo.geon.parrocomlib.adapter.SmartFragmentStatePagerAdapter;
import nl.brabezo.geon.parrocomlib.component.SendOptionsFlowView;
import nl.brabezo.geon.parrocomlib.entities.PRole;
import nl.brabezo.geon.parrocomlib.enums.MenuItem;
import nl.brabezo.geon.parrocomlib.enums.ToolbarAction;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.EmploymentSelectEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetMigrationGroupsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGroupEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.OnParnassysSyncEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PutChatroomMessagesReadEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.TabCounterUpdateEvent;
import nl.brabezo.geon.parrocomlib.fragment.AbstractOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.AnnounceOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.AnnounceScheduledOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.CalendarItemFragment;
import nl.brabezo.geon.parrocomlib.fragment.CalendarItemOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.CalendarItemTimeslotFragment;
import nl.brabezo.geon.parrocomlib.fragment.CalendarItemTimeslotV2Fragment;
import nl.brabezo.geon.parrocomlib.fragment.CalendarRsvpIdentityOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.CalendarTimeslotGuardianEditFragment;
import nl.brabezo.geon.parrocomlib.fragment.CalendarTimeslotTeacherDetailFragment;
import nl.brabezo.geon.parrocomlib.fragment.ChatMessageOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.ChatRoomMemberOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.ChatRoomOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.FeedbackBottomSheetFragment;
import nl.brabezo.geon.parrocomlib.fragment.GroupChildOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.GroupOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.GroupSettingsParentFragment;
import nl.brabezo.geon.parrocomlib.fragment.ImageSourceSelectDialogFragment;
import nl.brabezo.geon.parrocomlib.fragment.MigrateParentBottomSheetFragment;
import nl.brabezo.geon.parrocomlib.fragment.MyAccountFragment;
import nl.brabezo.geon.parrocomlib.fragment.ParentsReadOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.ParroBaseFragment;
import nl.brabezo.geon.parrocomlib.fragment.PhoneCalendarSelectFragment;
import nl.brabezo.geon.parrocomlib.fragment.PilotFragment;
import nl.brabezo.geon.parrocomlib.fragment.PilotOngoingFragment;
import nl.brabezo.geon.parrocomlib.fragment.PilotStartFragment;
import nl.brabezo.geon.parrocomlib.fragment.PrivacyCenterFragment;
import nl.brabezo.geon.parrocomlib.fragment.PrivacyCenterParentFragment;
import nl.brabezo.geon.parrocomlib.fragment.RecipientSelectFragment;
import nl.brabezo.geon.parrocomlib.fragment.SettingsFragment;
import nl.brabezo.geon.parrocomlib.fragment.SilentModeFragment;
import nl.brabezo.geon.parrocomlib.fragment.SwitchAccountBottomSheetFragment;
import nl.brabezo.geon.parrocomlib.fragment.SwitchAccountFragment;
import nl.brabezo.geon.parrocomlib.fragment.TabLayoutBottomFragment;
import nl.brabezo.geon.parrocomlib.fragment.TabLayoutBottomFragment.BarTab;
import nl.brabezo.geon.parrocomlib.fragment.TabLayoutFragment;
import nl.brabezo.geon.parrocomlib.fragment.TeacherGroupOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.TeacherYearbookFragment;
import nl.brabezo.geon.parrocomlib.fragment.TeacherYearbookTermsFragment;
import nl.brabezo.geon.parrocomlib.fragment.VolunteerOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.GPV3DetailBeheerFragment;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.GPV3DetailFragment;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.GPV3DetailTimeSlotsFragment;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.WizardTimeSlotsFragment;
import nl.brabezo.geon.parrocomlib.model.Endpoint;
import nl.brabezo.geon.parrocomlib.model.FileAttachment;
import nl.brabezo.geon.parrocomlib.model.PCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.model.viewmodel.CalendarItemEventViewModel;
import nl.brabezo.geon.parrocomlib.repo.AccountRepo;
import nl.brabezo.geon.parrocomlib.repo.CalendarRepo;
import nl.brabezo.geon.parrocomlib.repo.GroupRepo;
import nl.brabezo.geon.parrocomlib.util.AnnouncementImageAttachmentGalleryWrapper;
import nl.brabezo.geon.parrocomlib.util.ChatImageAttachmentGalleryWrapper;
import nl.brabezo.geon.parrocomlib.util.ChatRoomUtil;
import nl.brabezo.geon.parrocomlib.util.GalleryViewable;
import nl.brabezo.geon.restcontract.model.attachment.RAnnouncementAttachment;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentType;
import nl.brabezo.geon.restcontract.model.attachment.RChatMessageAttachment;
import nl.brabezo.geon.restcontract.model.auth.RAccountType;
import nl.brabezo.geon.restcontract.model.auth.RPricingPlan;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResourceCommitment;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemVersionType;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomType;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEvent;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEventPrimer;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEventPrimer;
import nl.brabezo.geon.restcontract.model.event.REventRecipient;
import nl.brabezo.geon.restcontract.model.event.RGroupRecipient;
import nl.brabezo.geon.restcontract.model.identity.RGroupChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupType;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;
import nl.brabezo.geon.restcontract.model.migration.RMigrationGroup;

import org.joda.time.DateTime;

/**
 * Receives callbacks from each fragment named in the implements clause; the fragments created here
 * get this instance through their newInstance factories. The container activity is reached through
 * getContainerActivity() from BaseActivityRouter.
 */
public class ApplicationActivityRouter
        extends BaseActivityRouter<ParroBaseActivity>
        implements AnnounceOverviewFragment.OnFragmentInteractionListener,
        ChatRoomOverviewFragment.OnFragmentInteractionListener,
        ChatMessageOverviewFragment.OnFragmentInteractionListener,
        AnnounceScheduledOverviewFragment.OnFragmentInteractionListener,
        GroupChildOverviewFragment.OnFragmentInteractionListener,
        GroupOverviewFragment.OnFragmentInteractionListener,
        GroupSettingsParentFragment.OnFragmentInteractionListener,
        RecipientSelectFragment.OnFragmentInteractionListener,
        SettingsFragment.OnFragmentInteractionListener,
        TeacherGroupOverviewFragment.OnFragmentInteractionListener,
        TabLayoutBottomFragment.OnFragmentInteractionListener,
        TabLayoutFragment.OnFragmentInteractionListener,
        ChatRoomMemberOverviewFragment.OnFragmentInteractionListener,
        ParentsReadOverviewFragment.OnFragmentInteractionListener,
        CalendarItemOverviewFragment.OnFragmentInteractionListener,
        CalendarItemFragment.OnFragmentInteractionListener,
        CalendarItemTimeslotFragment.OnFragmentInteractionListener,
        CalendarItemTimeslotV2Fragment.OnFragmentInteractionListener,
        CalendarTimeslotGuardianEditFragment.OnFragmentInteractionListener,
        CalendarRsvpIdentityOverviewFragment.OnFragmentInteractionListener,
        VolunteerOverviewFragment.OnFragmentInteractionListener,
        SilentModeFragment.OnFragmentInteractionListener,
        MyAccountFragment.OnFragmentInteractionListener,
        SwitchAccountFragment.OnFragmentInteractionListener,
        CalendarTimeslotTeacherDetailFragment.OnFragmentInteractionListener,
        PilotFragment.OnFragmentInteractionListener,
        PilotStartFragment.OnFragmentInteractionListener,
        PilotOngoingFragment.OnFragmentInteractionListener,
        WizardTimeSlotsFragment.OnFragmentInteractionListener,
        GPV3DetailFragment.OnFragmentInteractionListener,
        GPV3DetailTimeSlotsFragment.OnFragmentInteractionListener,
        GPV3DetailBeheerFragment.OnFragmentInteractionListener,
        PrivacyCenterFragment.OnFragmentInteractionListener,
        PrivacyCenterParentFragment.OnFragmentInteractionListener,
        TeacherYearbookFragment.OnFragmentInteractionListener,
        TeacherYearbookTermsFragment.OnFragmentInteractionListener {

    // Back stack entry name used when a guardian commitment edit screen is pushed.
    // onCommitmentSaved and onCommitmentDeleted pop inclusively to it, which returns to the screen
    // shown before the edit in one step.
    private static final String COMMITMENT_EDIT_STACK = "commitment_edit_stack";
    // Back stack name that onRecipientsSelected pops inclusively, discarding the entry with this
    // name and everything above it.
    private static final String RECIPIENT_SELECT_STACK = "recipient_select";
    // Back stack name pushed by onPlanPilot and popped inclusively by onPilotStarted, so the pilot
    // start screen leaves no entry behind once the pilot has begun.
    private static final String PILOT_STACK = "pilot_stack";
    // Needed because instances of this router are placed in intent extras, for example
    // afterActionActivityRouter in onSwitchToOtherRole, and so go through Java serialization.
    private static final long serialVersionUID = 3937765643945977899L;
    // Set by getChatMessageOverviewFragment and setSelectedChatRoom. It is read by the chat pager
    // variant and by getTabLayoutTitle, which checks it before the calendar title.
    private RChatRoomPrimer selectedChatRoom;
    // Set by onGroupSelected and cleared when a chat room is opened. The group pager variant,
    // setTabs and getTabLayoutTitle read it, so it must be assigned before TabLayoutFragment
    // position 0 builds its pages.
    private RGroupPrimer selectedGroup;
    // Assigned in onCalendarItemSelected only for teacher timeslot items that are not V2. The
    // position 1 pager adapter dereferences it without a null check, so that variant must not be
    // built before the assignment.
    private RCalendarItemEvent selectedCalendarItemEvent;
    // Pending deep-link target for the groups tab; -1L means none. onBottomBarClicked consumes it,
    // and getCurrentItem uses values above zero to pick the tab.
    private Long deepSelectedGroupId;
    private Long deepSelectedCalendarItemId;
    private Long deepSelectedChatRoomId;
    // One-shot flag: getCurrentItem selects the calendar tab once and then clears it. It is boxed,
    // so the constructor gives it false to keep the unboxing in getCurrentItem from failing.
    private Boolean destinationCalendarOverview;
    private Boolean destinationChatroomOverview;
    // When non-null, start() opens the account screen instead of the tabs and clears the field
    // first, so only that one start is redirected.
    private Account profileAccount;
    // Router prepared by onSwitchAccount carrying a calendar item id. It is handed on by
    // onSwitchToAcountWithSplashScreen or onSwitchToOtherRole so the restarted screen can open
    // that item.
    private ApplicationActivityRouter afterActionActivityRouter;
    // Bottom tab index returned by getCurrentItem. Deep links and destination flags overwrite it,
    // and resetCurrentItem puts it back to 0.
    private int currentItem = 0;
    private RCalendarItemEvent changedCalendarItemEvent;
    private long roleId = -1L;
    // One-shot request to show the feedback sheet. onBottomBarClicked honours it the first time
    // the calendar tab opens without a deep-linked item, then clears it.
    private boolean showFeedbackOnStart = false;

    // Sets the -1L sentinels that onBottomBarClicked compares against. It also sets the boxed
    // destination flags to false, because getCurrentItem unboxes them inside its conditions.
    public ApplicationActivityRouter(ParroBaseActivity containerActivity) {
        super(containerActivity);
        this.deepSelectedGroupId = -1L;
        this.deepSelectedCalendarItemId = -1L;
        this.deepSelectedChatRoomId = -1L;
        this.destinationCalendarOverview = false;
        this.destinationChatroomOverview = false;
    }

    // Any value other than -1L makes the next groups tab build open this group. getCurrentItem
    // switches to tab 0 only when the id is above zero.
    public void setDeepLinkedGroupId(Long groupId) {
        this.deepSelectedGroupId = groupId;
    }

    // Same contract as the group deep link, but for the chat tab (index 2).
    public void setDeepSelectedChatRoomId(Long chatRoomId) {
        this.deepSelectedChatRoomId = chatRoomId;
    }

    // Same contract for the calendar tab (index 1). onSwitchAccount uses it to make a fresh router
    // open a given item after the restart.
    public void setStartCalendarItemId(Long itemId) {
        this.deepSelectedCalendarItemId = itemId;
    }

    // These getters still report the pending ids until onBottomBarClicked runs; after that they
    // read -1L.
    public Long getDeepSelectedGroupId() {
        return deepSelectedGroupId;
    }

    public Long getDeepSelectedCalendarItemId() {
        return deepSelectedCalendarItemId;
    }

    public Long getDeepSelectedChatRoomId() {
        return deepSelectedChatRoomId;
    }

    // The flag is consumed by onBottomBarClicked, so it has to be set before the calendar tab is
    // first built.
    public void setShowFeedbackOnStart(boolean showFeedback) {
        this.showFeedbackOnStart = showFeedback;
    }

    // Chooses the first screen in fixed priority: the pending profile account, then an
    // OAUTH_ADD_ACCOUNT extra on the launching intent, then a stored group invite code, and
    // otherwise the plain bottom-tab screen.
    @Override
    public void start() {
        // The field is cleared before the fragment is shown, so a later start() falls through to
        // the normal tab setup.
        if (this.profileAccount != null) {
            this.profileAccount = null;
            MyAccountFragment profileFragment = MyAccountFragment.newInstance(this);
            getContainerActivity().replaceMasterFragmentWithoutBackstackNow(profileFragment);
            return;
        }

        TabLayoutBottomFragment fragment = TabLayoutBottomFragment.newInstance(this);

        // Each step is checked because getIntent() and getExtras() can return null. Only the
        // presence of the key matters; its value is never read.
        if (getContainerActivity().getIntent() != null
                && getContainerActivity().getIntent().getExtras() != null
                && getContainerActivity().getIntent().getExtras().containsKey("OAUTH_ADD_ACCOUNT")) {
            // Index 3 is the fourth bar tab built in setBottomTabs, which onBottomBarClicked maps
            // to SettingsFragment. The immediate replace puts the tab fragment in place before the
            // switch-account screen is layered over it.
            fragment.setInitialPosition(3);
            getContainerActivity().replaceMasterFragmentWithoutBackstackNow(fragment);

            onSwitchAccountClicked();
            return;
        }

        // With no invite pending, the normal (not immediate) replace is enough, because nothing
        // else is stacked on top in this call.
        if (Constants.getGroupInviteCode() == null) {
            getContainerActivity().replaceMasterFragmentWithoutBackstack(fragment);
        } else {
            // Captured here because the guardian branch clears the stored code before handing it
            // to the router.
            String inviteCode = Constants.getGroupInviteCode();

            // A guardian account can accept the invite directly. The tab fragment is committed
            // immediately because it is used at once as the result target for the add-group
            // activity.
            if (AccountRepo.getInstance().hasAccountOfType(RAccountType.GUARDIAN)) {
                getContainerActivity().replaceMasterFragmentWithoutBackstackNow(fragment);

                // Cleared before launching, so returning to this activity and calling start()
                // again does not reopen the invite flow.
                Constants.setGroupInviteCode(null);
                Intent intent = new Intent(getContainerActivity(), SinglePaneActivity.class);
                // FLAG_ACTIVITY_PREVIOUS_IS_TOP is combined with the fragment-targeted
                // startActivityForResult and request code 0.
                intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                AddGroupRouter addGroupRouter = new AddGroupRouter(getContainerActivity());
                addGroupRouter.setInviteCode(inviteCode);
                intent.putExtra("router", addGroupRouter);
                startActivityForResult(fragment, intent, 0);
            } else {
                // Without a guardian account, the settings tab is opened, the switch-account
                // screen is shown and account creation begins. The invite code is not cleared in
                // this branch, so a later start() finds it again.
                fragment.setInitialPosition(3);
                getContainerActivity().replaceMasterFragmentWithoutBackstackNow(fragment);

                onSwitchAccountClicked();
                onAddAccount();
            }
        }
    }

    // Read and reset by getCurrentItem, so it affects only the next tab selection.
    public void setDestinationCalendarOverview(Boolean destinationCalendarOverview) {
        this.destinationCalendarOverview = destinationCalendarOverview;
    }

    public void setDestinationChatroomOverview(Boolean destinationChatroomOverview) {
        this.destinationChatroomOverview = destinationChatroomOverview;
    }

    // Launches the compose flow in a SinglePaneActivity with the group preset. The calling
    // fragment and request code 0 are passed to the base router's startActivityForResult.
    @Override
    public void onCreateNewAnnouncement(Fragment callingFragment, RGroupPrimer groupPrimer) {
        Intent intent = new Intent(getContainerActivity(), SinglePaneActivity.class);
        ComposeAnnouncementRouter router = new ComposeAnnouncementRouter(getContainerActivity());
        router.setContextGroup(groupPrimer);
        intent.putExtra("router", router);
        startActivityForResult(callingFragment, intent, 0);
    }

    // Uses the same compose router as a new announcement; the scheduled primer added to it is what
    // makes this an edit.
    @Override
    public void onEditScheduledAnnouncement(Fragment callingFragment, RGroupPrimer groupPrimer,
                                            RAnnouncementEventPrimer announcementPrimer) {
        Intent intent = new Intent(getContainerActivity(), SinglePaneActivity.class);
        ComposeAnnouncementRouter router = new ComposeAnnouncementRouter(getContainerActivity());
        router.setContextGroup(groupPrimer);
        router.setScheduledAnnouncement(announcementPrimer);
        intent.putExtra("router", router);
        startActivityForResult(callingFragment, intent, 0);
    }

    // In two-pane mode the list goes into the detail pane with a back stack entry, so back returns
    // to the previous detail. In single-pane mode it replaces the master pane.
    @Override
    public void onScheduledAnnouncementsSelected(RGroupPrimer groupPrimer) {
        if (isTwoPane()) {
            getContainerActivity().replaceDetailFragmentWithBackstack(
                    AnnounceScheduledOverviewFragment.newInstance(this, groupPrimer));
        } else {
            getContainerActivity().replaceMasterFragment(
                    AnnounceScheduledOverviewFragment.newInstance(this, groupPrimer));
        }
    }

    // The recipients argument is not used here. The immediate inclusive pop removes the recipient
    // selection screen synchronously, before this callback returns.
    @Override
    public void onRecipientsSelected(ArrayList<REventRecipient> recipients) {
        getContainerActivity().getSupportFragmentManager().popBackStackImmediate(
                RECIPIENT_SELECT_STACK, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    // Teachers get TabLayoutFragment variant 0, whose pages and tab labels read selectedGroup, so
    // the field is set first. Other users get the announcement list alone. Clearing
    // selectedChatRoom keeps getTabLayoutTitle from falling back to an earlier chat title.
    @Override
    public void onGroupSelected(RGroupPrimer selectedGroup) {
        this.selectedGroup = selectedGroup;
        this.selectedChatRoom = null;
        ParroBaseFragment targetFragment =
                (Constants.isTeacher()) ?
                        TabLayoutFragment.newInstance(this, 0) :
                        AnnounceOverviewFragment.newInstance(this, selectedGroup);
        // Plain replaces are used here, so in two-pane mode selecting another group swaps the
        // detail without stacking entries.
        if (isTwoPane()) {
            getContainerActivity().replaceDetailFragment(targetFragment);
        } else {
            getContainerActivity().replaceMasterFragment(targetFragment);
        }
    }

    @Override
    public void onMultipleTeachersSelected(List<RTeacherPrimer> teachers) { }

    // Opens the admin flow in its own SinglePaneActivity, with the result going back to
    // callingFragment under request code 0.
    @Override
    public void onImportSelected(Fragment callingFragment) {
        Intent intent = new Intent(getContainerActivity(), SinglePaneActivity.class);
        intent.putExtra("router", new AdminActivityRouter(
                getContainerActivity()));
        startActivityForResult(callingFragment, intent, 0);
    }

    // The invite router receives both the group and the child so the invite screen has its full
    // context.
    @Override
    public void onGroupChildSelected(Fragment callingFragment, RGroupPrimer groupPrimer,
                                     RGroupChildPrimer childPrimer) {
        Intent intent = new Intent(getContainerActivity(), SinglePaneActivity.class);
        intent.putExtra("router", new InviteActivityRouter(
                getContainerActivity(), groupPrimer, childPrimer));
        startActivityForResult(callingFragment, intent, 0);
    }

    @Override
    public void onTeacherSelected(RTeacherPrimer teacherPrimer) { }

    // The position argument is the variant chosen when TabLayoutFragment.newInstance(this, n) was
    // called: 0 for a group (onGroupSelected), 1 for a teacher timeslot item
    // (onCalendarItemSelected), and anything else for a chat room. Each adapter declares two pages
    // on the calling fragment's child FragmentManager.
    @Override
    public SmartFragmentStatePagerAdapter getPagerAdapter(final TabLayoutFragment callingFragment,
                                                          int position) {
        if (position == 0) {
            return new SmartFragmentStatePagerAdapter(callingFragment.getChildFragmentManager(), 2) {
                @Override
                public Fragment getItem(int position) {
                    switch (position) {
                        case 0:
                            return AnnounceOverviewFragment.newInstance(
                                    ApplicationActivityRouter.this, selectedGroup);

                        case 1:
                            // Page 1 is chosen in three ways. A teacher viewing a COLLEAGUES group
                            // gets TeacherGroupOverviewFragment, a teacher viewing any other group
                            // (or with no group set) gets GroupChildOverviewFragment, and
                            // non-teachers get GroupSettingsParentFragment. setTabs uses the same
                            // colleagues test for this tab's label.
                            return Constants.isTeacher() ?
                                    selectedGroup != null && selectedGroup.getType()
                                            .equals(RGroupType.COLLEAGUES) ?
                                            TeacherGroupOverviewFragment.newInstance(
                                                    ApplicationActivityRouter.this) :
                                            GroupChildOverviewFragment.newInstance(
                                                    ApplicationActivityRouter.this, selectedGroup) :
                                    GroupSettingsParentFragment.newInstance(
                                            ApplicationActivityRouter.this, selectedGroup);

                        default:
                            return null;
                    }
                }
            };
        } else if (position == 1) {
            return new SmartFragmentStatePagerAdapter(callingFragment.getChildFragmentManager(), 2) {
                @Override
                public Fragment getItem(int position) {
                    switch (position) {
                        case 0:
                            // Each page creation stores a new PCalendarItemEvent wrapping
                            // selectedCalendarItemEvent in CalendarRepo's retained slot just
                            // before the fragment is made. The fragment itself receives only the
                            // event id.
                            CalendarRepo.getInstance().setRetainedCalendarItemEvent(
                                    new PCalendarItemEvent(selectedCalendarItemEvent));
                            return GPV3DetailBeheerFragment.newInstance(
                                    ApplicationActivityRouter.this,
                                    selectedCalendarItemEvent.self().getId());

                        case 1:
                            CalendarRepo.getInstance().setRetainedCalendarItemEvent(
                                    new PCalendarItemEvent(selectedCalendarItemEvent));
                            return GPV3DetailFragment.newInstance(
                                    ApplicationActivityRouter.this,
                                    selectedCalendarItemEvent.self().getId());

                        default:
                            return null;
                    }
                }

                // Runs when a page is first created and copies that page's action button text to
                // the tab container's shared button; showTabActionButton enables that button for
                // this variant only.
                @Override
                public void onAfterFragmentInstantiatedForTheFirstTime(ParroBaseFragment fragment) {
                    callingFragment.setActionButtonText(fragment.getActionButtonText().toString());
                }
            };
        } else {
            // Both chat pages receive selectedChatRoom as it is at the moment the page is created,
            // so the field must be set before the pager is first attached.
            return new SmartFragmentStatePagerAdapter(callingFragment.getChildFragmentManager(), 2) {
                @Override
                public Fragment getItem(int position) {
                    switch (position) {
                        case 0:
                            return ChatMessageOverviewFragment.newInstance(
                                    ApplicationActivityRouter.this, selectedChatRoom);

                        case 1:
                            return ChatRoomMemberOverviewFragment.newInstance(
                                    ApplicationActivityRouter.this, selectedChatRoom);

                        default:
                            return null;
                    }
                }
            };
        }
    }

    // Tabs must be added in the same order as the pages in getPagerAdapter for the same variant,
    // because the tab index and page index line up.
    @Override
    public void setTabs(TabLayout tabLayout, int position) {
        if (position == 0) {
            tabLayout.addTab(tabLayout.newTab().setText(Constants.getString(R.string
                    .tab_announcements_header)));
            // The tab is added before its custom view is set. Since getCustomView() is non-null
            // once setCustomView has run, the findViewById call after it is safe.
            TabLayout.Tab tab = tabLayout.newTab();
            tabLayout.addTab(tab);
            tab.setCustomView(R.layout.component_title_count_header);
            TextView title = (TextView) tab.getCustomView().findViewById(R.id.header);
            if (selectedGroup != null && selectedGroup.getType().equals(RGroupType.COLLEAGUES)) {
                title.setText(Constants.getString(R.string.tab_colleague_group));
            } else {
                title.setText(Constants.getString(R.string.tab_contacts_header));
            }
        } else if (position == 1) {
            tabLayout.addTab(tabLayout.newTab().setText(Constants.getString(R.string
                    .tab_gpv3_overview)));
            tabLayout.addTab(tabLayout.newTab().setText(Constants.getString(R.string
                    .tab_gpv3_timeslots)));
        } else {
            // Chat variant: messages, then participants. The participants tab uses the no-back
            // header layout, and its items count field gets the app font so anything later written
            // into it renders in that typeface.
            tabLayout.addTab(tabLayout.newTab().setText(Constants.getString(R.string
                    .tab_messages_header)));
            TabLayout.Tab tab = tabLayout.newTab();
            tabLayout.addTab(tab);
            tab.setCustomView(R.layout.component_title_count_header_noback);
            TextView headerTitle = tab.getCustomView().findViewById(R.id.header);
            headerTitle.setText(Constants.getString(R.string.tab_participants_header));
            TextView itemCount = tab.getCustomView().findViewById(R.id.items);
            itemCount.setTypeface(StaticValues.getParroFont());
        }
    }

    // Only variant 1 gets an icon glyph in the app font at size 24; the buttons of the other
    // variants keep their default look.
    @Override
    public void createTabButton(int position, Button tabButton) {
        if (position == 1) {
            tabButton.setTypeface(StaticValues.getParroFont());
            tabButton.setText("\ue66f");
            tabButton.setTextSize(24);
        }
    }

    // Matches createTabButton: the action button is visible only for the timeslot variant.
    @Override
    public boolean showTabActionButton(int position) {
        return position == 1;
    }

    // Forwards the press to each page fragment that is a ParroBaseFragment; other entries,
    // including null slots, are skipped.
    @Override
    public void onTabActionButtonClicked(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment instanceof ParroBaseFragment) {
                ((ParroBaseFragment) fragment).onContainerActionButtonPressed();
            }
        }
    }

    // Builds the four bottom tabs in index order 0..3. The same indices are used by
    // onBottomBarClicked itemId, getCountForTab, getCurrentItem and the start() position 3, so
    // reordering here means changing all of those.
    @Override
    public void setBottomTabs(TabLayoutBottomFragment fragment) {
        BarTab barTab = fragment.newBarTab(0);
        barTab.setCustomView(R.layout.component_tab_bottom);
        TextView text = barTab.getCustomView().findViewById(R.id.tab_header);
        // Each tab label is a single glyph drawn in the app font, so the font must be set for the
        // text to show as an icon.
        text.setTypeface(StaticValues.getParroFont(), Typeface.NORMAL);
        text.setText("\ue9ff");
        fragment.addBarTab(barTab);

        // The calendar tab uses its own layout with an overlay text view that shows today's day of
        // the month.
        BarTab calendarTab = fragment.newBarTab(1);
        calendarTab.setCustomView(R.layout.component_tab_bottom_calendar);
        TextView calendarText = calendarTab.getCustomView().findViewById(R.id.tab_header);
        calendarText.setTypeface(StaticValues.getParroFont(), Typeface.NORMAL);
        calendarText.setText("\ue5ff");
        TextView calendarTextLayer = calendarTab.getCustomView().findViewById(R.id
                .tab_layer_text);
        calendarTextLayer.setTextSize(8);
        DateTime now = DateTime.now();
        // The Joda pattern "d" gives the day of the month without padding, for example "7" on the
        // seventh and "23" on the twenty-third. It is computed once when the tabs are built.
        calendarTextLayer.setText(now.toString("d"));
        fragment.addBarTab(calendarTab);

        BarTab barTab3 = fragment.newBarTab(2);
        barTab3.setCustomView(R.layout.component_tab_bottom);
        TextView tab3Text = barTab3.getCustomView().findViewById(R.id.tab_header);
        tab3Text.setTypeface(StaticValues.getParroFont(), Typeface.NORMAL);
        tab3Text.setText("\ue69b");
        fragment.addBarTab(barTab3);

        // The settings tab shows a ribbon for the PRE_PILOT and PILOT pricing plans. It uses GONE
        // rather than INVISIBLE for other plans, so the ribbon takes no space.
        BarTab barTab4 = fragment.newBarTab(3);
        barTab4.setCustomView(R.layout.component_tab_bottom);
        TextView text4 = barTab4.getCustomView().findViewById(R.id.tab_header);
        text4.setTypeface(StaticValues.getParroFont(), Typeface.NORMAL);
        text4.setText("\ue60c");
        TextView ribbonView = barTab4.getCustomView().findViewById(R.id.dummy_ribbon);
        RPricingPlan plan = Constants.getPricingPlan();
        if (plan == RPricingPlan.PRE_PILOT || plan == RPricingPlan.PILOT) {
            ribbonView.setVisibility(View.VISIBLE);
        } else {
            ribbonView.setVisibility(View.GONE);
        }

        fragment.addBarTab(barTab4);
    }

    // A null role yields 0 for every tab. Otherwise each index asks the matching overview's static
    // counter, the settings counter ignores the role, and indices beyond 3 give 0.
    @Override
    public int getCountForTab(int position, PRole role) {
        if (role == null) {
            return 0;
        }
        switch (position) {
            case 0:
                return GroupOverviewFragment.getUnreadCount(role);
            case 1:
                return CalendarItemOverviewFragment.getUnreadCount(role);
            case 2:
                return ChatRoomOverviewFragment.getUnreadCount(role);

            case 3:
                return SettingsFragment.getUnreadCount();
        }
        return 0;
    }

    // Builds the fragment for the tapped bottom tab, passing along any pending deep-link id for
    // that tab, and places it in the inner container of the calling tab fragment.
    @Override
    public void onBottomBarClicked(Fragment fragment, int itemId) {
        ParroBaseFragment groupFragment = null;

        switch (itemId) {
            case 0:
                groupFragment = deepSelectedGroupId == -1L ?
                        GroupOverviewFragment.newInstance(this) :
                        GroupOverviewFragment.newInstance(this, deepSelectedGroupId);
                break;

            case 1:
                // The feedback sheet is offered only on a plain calendar open, not when a
                // deep-linked item is being shown. The flag is cleared before showing, so it
                // appears once.
                if (deepSelectedCalendarItemId == -1L) {
                    groupFragment = CalendarItemOverviewFragment.newInstance(this);
                    if (showFeedbackOnStart) {
                        showFeedbackOnStart = false;
                        onShowFeedbackForm();
                    }
                } else {
                    groupFragment = CalendarItemOverviewFragment.newInstance(this, deepSelectedCalendarItemId);
                }
                break;

            case 2:
                groupFragment = deepSelectedChatRoomId == -1L ?
                        ChatRoomOverviewFragment.newInstance(this) :
                        ChatRoomOverviewFragment.newInstance(this, deepSelectedChatRoomId);
                break;

            case 3:
                groupFragment = SettingsFragment.newInstance(this);
                break;

            default:
                GroupOverviewFragment.newInstance(this);
                break;
        }
        // All three deep links are reset whichever tab was tapped. For example, with chat room 42
        // pending, tapping the groups tab first means a later tap on the chat tab opens the plain
        // overview instead of room 42.
        deepSelectedGroupId = -1L;
        deepSelectedCalendarItemId = -1L;
        deepSelectedChatRoomId = -1L;
        getContainerActivity().replaceInnerFragment(fragment, groupFragment, R.id.inner_fragment);
        // isTeacher() is tested first, so for other users shouldShowMigrationPopup never runs and
        // posts none of its sync or fetch events. The shown time is recorded before the sheet
        // opens, so the popup interval check counts from this moment.
        if (Constants.isTeacher() && shouldShowMigrationPopup()) {
            Constants.setMigratePopupLastShown(DateTime.now());
            MigrateParentBottomSheetFragment migrateParentSheet = new
                    MigrateParentBottomSheetFragment();
            migrateParentSheet.show(getContainerActivity().getSupportFragmentManager(),
                    migrateParentSheet.getTag());
        }
    }

    // Returns true only when migration is active, no forced sync is due, the popup interval has
    // passed, and migration groups are already cached. The two side-effect branches post a bus
    // event and return false, so the popup can appear on a later tab tap once the sync or fetch
    // has happened.
    private boolean shouldShowMigrationPopup() {
        if (!GroupRepo.getInstance().isMigrationActive()) {
            return false;
        }

        DateTime lastSync = Constants.getSynchronizedBefore();
        // The day intervals are cast to int because Joda's plusDays takes an int.
        int minLatestSync = (int) GroupRepo.getInstance().getMigrateSyncIntervalDays();
        int popupInterval = (int) GroupRepo.getInstance().getMigratePopupIntervalDays();
        // Example: with a sync interval of 7, a last sync 10 days ago, one earlier failure and a
        // last failure 2 days ago, all three conditions hold, so a sync event is posted and no
        // popup is shown on this tap.
        if ((lastSync == null || lastSync.plusDays(minLatestSync).isBeforeNow())
                && Constants.getSyncFailedAmount() < 3
                && Constants.getLatesSyncFailed().plusDays(1).isBeforeNow()) { // Als de laatste sync te lang geleden is en de sync niet te vaak mislukt is
            // manuele synchronisatie afdwingen
            BusProvider.getInstance().post(new OnParnassysSyncEvent());
            return false;
        }

        DateTime lastMigrateDate = Constants.getMigratePopupLastShown();
        // Example: with a popup interval of 3 and a popup shown 1 day ago, the cutoff is still 2
        // days ahead, so isBeforeNow() is false and the method returns false.
        if (lastMigrateDate != null && !lastMigrateDate.plusDays(popupInterval).isBeforeNow()) { // Laatste popup is te recent geweest
            return false;
        }

        List<RMigrationGroup> migrateGroups = GroupRepo.getInstance().getMigrateGroups(); // Haal
        // de migratie groepen op
        if (migrateGroups != null && migrateGroups.size() > 0) {
            return true;
        }

        // When no groups are cached, a fetch is requested and false is returned. The sheet can
        // then only appear on a later tap, once GroupRepo holds a non-empty list.
        BusProvider.getInstance().post(new GetMigrationGroupsEvent());
        return false;
    }

    // Opens the same migration sheet on demand, skipping the checks in shouldShowMigrationPopup
    // and not updating the last-shown time.
    @Override
    public void onPremigrateParentsClicked() {
        MigrateParentBottomSheetFragment premigrateParentBottomSheetFragment = new
                MigrateParentBottomSheetFragment();
        premigrateParentBottomSheetFragment.show(
                        getContainerActivity().getSupportFragmentManager(),
                        premigrateParentBottomSheetFragment.getTag());
    }

    @Override
    public void setUncoupledItems(int unMatchedItemCount) {
        // A positive count becomes its decimal text, for example 5 gives "5", while zero or below
        // gives null. The event uses the same first argument 1 as showDndIndicator.
        String counter = unMatchedItemCount > 0 ? Integer.toString(unMatchedItemCount) : null;
        BusProvider.getInstance().post(new TabCounterUpdateEvent(1, counter));
    }

    // Request code 4453 is also used by onPilotClicked in single-pane mode, so the result handler
    // cannot tell these two launches apart by code.
    @Override
    public void showPilotInfo(Fragment callingFragment) {
        Intent intent = new Intent(getContainerActivity(), SinglePaneActivity.class);
        intent.putExtra("router", new PilotActivityRouter(
                getContainerActivity()));
        startActivityForResult(callingFragment, intent, 4453);
    }

    // Started with plain startActivity, so no result comes back to any fragment.
    @Override
    public void onShowSystemNews() {
        Intent intent = new Intent(getContainerActivity(), SinglePaneActivity.class);
        intent.putExtra("router", new SystemNewsRouter(
                getContainerActivity()));
        getContainerActivity().startActivity(intent);
    }

    // The router receives the group and the count; the result goes to the given fragment under
    // request code 23542.
    @Override
    public void onAutoCouplingClicked(Fragment fragment, RGroupPrimer groupPrimer, int count) {
        Intent intent = new Intent(getContainerActivity(), SinglePaneActivity.class);
        intent.putExtra("router", new BulkInviteActivityRouter(
                getContainerActivity(), groupPrimer, count));
        startActivityForResult(fragment, intent, 23542);
    }

    // Wraps the single group in a one-element recipient list, because the privacy router takes a
    // list of event recipients.
    @Override
    public void showPrivacySettings(Fragment fragment, RGroupPrimer groupPrimer) {
        Intent intent = new Intent(getContainerActivity(), SinglePaneActivity.class);
        PrivacyActivityRouter router = new PrivacyActivityRouter(getContainerActivity());
        List<REventRecipient> eventRecipients = new ArrayList<>();
        RGroupRecipient groupRecipient = new RGroupRecipient();
        groupRecipient.setGroup(groupPrimer);
        eventRecipients.add(groupRecipient);
        router.setEventRecipients(eventRecipients);
        intent.putExtra("router", router);
        getContainerActivity().startActivity(intent);
    }

    // Checks run in order: group name for variant 0, then any selected chat room whatever the
    // position, then the calendar item title for variant 1, and finally an empty string.
    @Override
    public String getTabLayoutTitle(int position) {
        if (position == 0 && selectedGroup != null) {
            return selectedGroup.getName();
        } else if (selectedChatRoom != null) {
            return ChatRoomUtil.getTitle(selectedChatRoom, Constants.isTeacher());
        } else if (position == 1 && selectedCalendarItemEvent != null) {
            return selectedCalendarItemEvent.getCalendarItem().getTitle();
        }
        return "";
    }

    @Override
    public String getFlowTitle() {
        return null;
    }

    // Same add-group router as the invite path in start(), but without an invite code.
    @Override
    public void onCreateNewGroup(Fragment fragment) {
        Intent intent = new Intent(getContainerActivity(), SinglePaneActivity.class);
        intent.putExtra("router", new AddGroupRouter(
                getContainerActivity()));
        startActivityForResult(fragment, intent, 0);
    }

    // Priority is group, then calendar, then chat, and deep-link ids count only when above zero.
    // Destination flags are cleared here once used, while the ids wait for onBottomBarClicked. If
    // nothing matches, the last value is returned, for example 2 after an earlier chat selection.
    @Override
    public int getCurrentItem() {
        if (deepSelectedGroupId > 0) {
            currentItem = 0;
        } else if (deepSelectedCalendarItemId > 0 || destinationCalendarOverview) {
            currentItem = 1;
            destinationCalendarOverview = false;
        } else if (deepSelectedChatRoomId > 0 || destinationChatroomOverview) {
            currentItem = 2;
            destinationChatroomOverview = false;
        }
        return currentItem;
    }

    // Makes the next getCurrentItem without deep links return the groups tab.
    @Override
    public void resetCurrentItem() {
        currentItem = 0;
    }

    // Uses a plain detail replace; onCalendarChatRoomSelected and onStartConversation push with a
    // back stack instead, so back returns to the screen they came from.
    @Override
    public void onChatRoomSelected(RChatRoomPrimer chatRoomPrimer) {
        ChatMessageOverviewFragment targetFragment =
                getChatMessageOverviewFragment(chatRoomPrimer);
        if (isTwoPane()) {
            getContainerActivity().replaceDetailFragment(targetFragment);
        } else {
            getContainerActivity().replaceMasterFragment(targetFragment);
        }
    }

    // Public so that other code can build the chat screen while keeping the selection state
    // consistent: the chat room becomes selected and the group is cleared, which controls the
    // pager variant and getTabLayoutTitle.
    public ChatMessageOverviewFragment getChatMessageOverviewFragment(
            RChatRoomPrimer chatRoomPrimer) {
        this.selectedChatRoom = chatRoomPrimer;
        this.selectedGroup = null;
        ChatMessageOverviewFragment fragment = ChatMessageOverviewFragment.newInstance(this,
                chatRoomPrimer);
        // Admins of GROUP chat rooms are given the change-title toolbar action; CHAT_PAUSED is
        // applied to every chat room afterwards.
        if (chatRoomPrimer.getType() == RChatRoomType.GROUP && chatRoomPrimer.isAdmin()) {
            fragment.setToolbarAction(ToolbarAction.CHANGE_TITLE);
        }
        fragment.setToolbarAction(ToolbarAction.CHAT_PAUSED);
        return fragment;
    }

    @Override
    public void onCalendarChatRoomSelected(RChatRoomPrimer chatRoomPrimer) {
        ChatMessageOverviewFragment targetFragment =
                getChatMessageOverviewFragment(chatRoomPrimer);
        if (isTwoPane()) {
            getContainerActivity().replaceDetailFragmentWithBackstack(targetFragment);
        } else {
            getContainerActivity().replaceMasterFragment(targetFragment);
        }
    }

    // In two-pane mode the detail fragment is removed directly with an asynchronous commit. In
    // single-pane mode the latest back stack entry is popped.
    @Override
    public void onCalendarItemRemoved(Fragment fragment) {
        if (isTwoPane()) {
            getContainerActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commit();
        } else {
            getContainerActivity().getSupportFragmentManager().popBackStack();
        }
    }

    // The caller's request code and current date state are passed through unchanged, so the result
    // reaches callingFragment under its own code.
    @Override
    public void onEditSendDates(Fragment callingFragment, RCalendarItemEvent calendarItemEvent,
                                SendOptionsFlowView.CurrentDateState currentDateState,
                                int requestCode) {
        Intent intent = new Intent(getContainerActivity(), SinglePaneActivity.class);

        EditSendDatesRouter router = new EditSendDatesRouter(
                getContainerActivity());
        router.setContextCalendarItem(calendarItemEvent);
        router.setState(currentDateState);
        intent.putExtra("router", router);
        startActivityForResult(callingFragment, intent, requestCode);
    }

    @Override
    public void onCreateNewChatRoom(Fragment callingFragment, MenuItem type) {
        Intent intent = new Intent(getContainerActivity(), SinglePaneActivity.class);

        // Calling equals on the enum constant means a null type gives false, which is a
        // non-conversation chat room.
        boolean isConversation = MenuItem.GROUP_CONVERSATION.equals(type);
        AddChatRoomRouter router =
                new AddChatRoomRouter(getContainerActivity(), isConversation);
        intent.putExtra("router", router);
        startActivityForResult(callingFragment, intent, 0);
    }

    @Override
    public void onCreateNewChatRoomFromChat(Fragment callingFragment) {
        // The immediate pop removes the current chat screen first, so getFragments() already
        // reflects the state after the pop when the first fragment is read.
        getContainerActivity().getSupportFragmentManager().popBackStackImmediate();
        List<Fragment> fragmentList = getContainerActivity().getSupportFragmentManager()
                .getFragments();
        if (fragmentList != null && fragmentList.size() > 0) {
            ParroBaseFragment parent = (ParroBaseFragment) fragmentList.get(0);
            // The launch happens only when the remaining first fragment is the bottom-tab
            // container. That container, not the popped callingFragment, becomes the result
            // target.
            if (parent instanceof TabLayoutBottomFragment) {
                Intent intent = new Intent(getContainerActivity(), SinglePaneActivity.class);
                boolean isConversation = false;
                AddChatRoomRouter router =
                        new AddChatRoomRouter(getContainerActivity(), isConversation);
                intent.putExtra("router", router);
                startActivityForResult(parent, intent, 0);
            }
        }

    }

    @Override
    public void onCreateNewChatMessage(Fragment callingFragment, RChatRoomPrimer chatRoomPrimer) {
        Intent intent = new Intent(getContainerActivity(), SinglePaneActivity.class);
        AddChatMessageRouter router = new AddChatMessageRouter(getContainerActivity());
        router.setContextChatRoom(chatRoomPrimer);
        intent.putExtra("router", router);
        startActivityForResult(callingFragment, intent, 0);
    }

    // Marking as read happens through the event bus; this router sends no request itself.
    @Override
    public void onMarkRead(RChatRoomPrimer chatRoom) {
        BusProvider.getInstance().post(new PutChatroomMessagesReadEvent(chatRoom));
    }

    @Override
    public void onTotalCountUpdated(int unreadCount) {
        // Sets the launcher icon badge through ShortcutBadger; onLogOff clears it again with
        // removeCount.
        ShortcutBadger.applyCount(getContainerActivity(), unreadCount);
    }

    // Builds the member list for selectedChatRoom and grants the change-title action to admins of
    // group chats. In two-pane mode it is pushed with a back stack entry so back returns to the
    // messages.
    @Override
    public void onSettingsClicked(RChatRoomPrimer chatRoomPrimer) {
        ChatRoomMemberOverviewFragment fragment = ChatRoomMemberOverviewFragment
                .newInstance(this, selectedChatRoom);
        if (chatRoomPrimer.getType() == RChatRoomType.GROUP && chatRoomPrimer.isAdmin()) {
            fragment.setToolbarAction(ToolbarAction.CHANGE_TITLE);
        }
        if (isTwoPane()) {
            getContainerActivity().replaceDetailFragmentWithBackstack(fragment);
        } else {
            getContainerActivity().replaceMasterFragment(fragment);
        }
    }

    // The gallery receives a one-item list under "photo_uris". On Lollipop and later, the view's
    // transition name is also passed as SHARED_ELEMENT_NAME and used for the scene transition,
    // because makeSceneTransitionAnimation needs API 21.
    @Override
    public void onShowInGallery(RChatMessageAttachment attachment, View sharedImageView) {
        Intent intent = new Intent(getContainerActivity(), GalleryActivity.class);
        ArrayList<GalleryViewable> imageUris = new ArrayList<>();
        imageUris.add(new ChatImageAttachmentGalleryWrapper(attachment));
        intent.putExtra("photo_uris", imageUris);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.putExtra("SHARED_ELEMENT_NAME", sharedImageView
                    .getTransitionName());
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(
                    getContainerActivity(),
                    sharedImageView,
                    sharedImageView.getTransitionName());
            getContainerActivity().startActivity(intent, options.toBundle());

        } else {
            getContainerActivity().startActivity(intent);
        }
    }

    // Returns early when the router has no activity, which can happen if the callback arrives
    // after the screen is gone.
    @Override
    public void onShowInGallery(GalleryViewable item, View sharedImageView) {
        if (getContainerActivity() == null) {
            return;
        }

        Intent intent = new Intent(getContainerActivity(), GalleryActivity.class);
        ArrayList<GalleryViewable> imageUris = new ArrayList<>();
        imageUris.add(item);
        intent.putExtra("photo_uris", imageUris);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Unlike the attachment overload, this one sends no SHARED_ELEMENT_NAME extra and uses
            // the fixed shared element name "image_test_0", so the gallery's view has to carry
            // that name for the transition to match.
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(
                    getContainerActivity(),
                    sharedImageView,
                    "image_test_0");
            getContainerActivity().startActivity(intent, options.toBundle());

        } else {
            getContainerActivity().startActivity(intent);
        }
    }

    @Override
    public void onImageSelected(ArrayList<RAnnouncementAttachment> attachments, View sharedImage) {
        Intent intent = new Intent(getContainerActivity(), GalleryActivity.class);
        ArrayList<GalleryViewable> imageUris = new ArrayList<>();

        // Only IMAGE attachments are passed on. For example, image, PDF, image gives a two-item
        // gallery, and a list without images gives an empty one.
        for (RAnnouncementAttachment attachment : attachments) {
            if (attachment.getAttachmentType() == RAttachmentType.IMAGE) {
                imageUris.add(new AnnouncementImageAttachmentGalleryWrapper(attachment));
            }
        }
        intent.putExtra("photo_uris", imageUris);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // These two view ids are registered through Constants.setAnimationDisabled before the
            // transition starts, and only on the Lollipop path that animates.
            Constants.setAnimationDisabled(R.id.read_count);
            Constants.setAnimationDisabled(R.id.add_recipient_button);
            intent.putExtra("SHARED_ELEMENT_NAME", sharedImage.getTransitionName());
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation
                    (getContainerActivity(), sharedImage, sharedImage.getTransitionName());
            getContainerActivity().startActivity(intent, options.toBundle());

        } else {
            getContainerActivity().startActivity(intent);
        }

    }

    // Reopens the compose flow with the failed event, plus its bitmap ids and attachment uris, so
    // the announcement's content and attachments are handed back to the composer.
    @Override
    public void onEditFailedAnnouncement(Fragment callingFragment,
                                         RGroupPrimer groupPrimer,
                                         RAnnouncementEvent announcementEvent,
                                         ArrayList<Integer> bitmapIds,
                                         ArrayList<FileAttachment> attachmentUris) {

        Intent intent = new Intent(getContainerActivity(), SinglePaneActivity.class);
        ComposeAnnouncementRouter router = new ComposeAnnouncementRouter(
                getContainerActivity());
        router.setContextGroup(groupPrimer);
        router.setScheduledAnnouncement(announcementEvent);
        router.setBitmapIds(bitmapIds);
        router.setAttachmentUris(attachmentUris);
        intent.putExtra("router", router);
        startActivityForResult(callingFragment, intent, 0);
    }

    @Override
    public void onAddChatroomMember(Fragment callingFragment, RChatRoomPrimer chatRoomPrimer) {
        Intent intent = new Intent(getContainerActivity(), SinglePaneActivity.class);
        // The router is built with true and the chat room primer; the result returns to
        // callingFragment under request code 1.
        AddChatMemberRouter router = new AddChatMemberRouter(getContainerActivity(),
                true,
                chatRoomPrimer);
        intent.putExtra("router", router);
        startActivityForResult(callingFragment, intent, 1);
    }


    @Override
    public void onReadCountDetailsClicked(RAnnouncementEventPrimer announcementPrimer,
                                          RGroupPrimer groupPrimer) {
        // The read overview is built from the announcement primer; in two-pane mode it is pushed
        // with a back stack entry so back returns to the announcement.
        ParentsReadOverviewFragment targetFragment =
                ParentsReadOverviewFragment.newInstance(this, announcementPrimer);

        if (isTwoPane()) {
            getContainerActivity().replaceDetailFragmentWithBackstack(targetFragment);
        } else {
            getContainerActivity().replaceMasterFragment(targetFragment);
        }
    }

    @Override
    public void onEditAnnouncement(Fragment callingFragment, RGroupPrimer groupPrimer,
                                   RAnnouncementEventPrimer announcementPrimer) {

        // Same construction as onEditScheduledAnnouncement: the compose router with the group and
        // the announcement primer.
        Intent intent = new Intent(getContainerActivity(), SinglePaneActivity.class);
        ComposeAnnouncementRouter router = new ComposeAnnouncementRouter(
                getContainerActivity());
        router.setContextGroup(groupPrimer);
        router.setScheduledAnnouncement(announcementPrimer);
        intent.putExtra("router", router);
        startActivityForResult(callingFragment, intent, 0);
    }

    @Override
    public void onLeftGroup(Fragment callingFragment, RGroupPrimer groupPrimer) {
        // The refresh flag is set before any navigation so the next group load refetches. In
        // two-pane mode the master list stays visible, so a LoadGroupEvent is posted as well; in
        // single-pane mode popping back leads to the list.
        GroupRepo.getInstance().setShouldRefresh(true);
        if (isTwoPane()) {
            getContainerActivity().getSupportFragmentManager().beginTransaction().remove(
                    callingFragment).commit();
            BusProvider.getInstance().post(new LoadGroupEvent());

        } else {
            getContainerActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onStartConversation(RChatRoomPrimer chatRoomPrimer) {
        // Pushes with a back stack entry in two-pane mode so back returns to the screen where the
        // conversation was started.
        ChatMessageOverviewFragment targetFragment =
                getChatMessageOverviewFragment(chatRoomPrimer);
        if (isTwoPane()) {
            getContainerActivity().replaceDetailFragmentWithBackstack(targetFragment);
        } else {
            getContainerActivity().replaceMasterFragment(targetFragment);
        }
    }

    @Override
    public void onCreateNewAgendatItem(Fragment callingFragment) {
        // Without an event argument the router creates a new item; onEditCalendarItem passes one
        // to edit it.
        Intent intent = new Intent(getContainerActivity(), SinglePaneActivity.class);
        intent.putExtra("router", new AddCalendarItemRouter(
                getContainerActivity()));
        startActivityForResult(callingFragment, intent, 0);
    }

    // Loads the event asynchronously through a ViewModel scoped to the fragment. The observer is
    // registered before getAnnouncementForPrimer triggers the load, and it uses the fragment as
    // lifecycle owner so it stops when that fragment is destroyed.
    @Override
    public void onCalendarItemSelected(final Fragment fragment, RCalendarItemEventPrimer primer) {
        final CalendarItemEventViewModel calendarItemEventViewModel =
                ViewModelProviders.of(fragment).get(CalendarItemEventViewModel.class);
        calendarItemEventViewModel.getCalendarEventMutableLiveData().observe(fragment,
                new Observer<RCalendarItemEvent>() {
                    @Override
                    public void onChanged(RCalendarItemEvent calendarItemEvent) {
                        // Null values are ignored and the observer stays registered, so it waits
                        // for a real event.
                        if (calendarItemEvent == null) {
                            return;
                        }
                        ParroBaseFragment targetFragment;

                        // TIMESLOT items open the V2 screen when they are version V2 or the user
                        // is not a teacher. Teachers with older timeslot items get
                        // TabLayoutFragment variant 1, which reads selectedCalendarItemEvent, so
                        // that field is set first. All other types open CalendarItemFragment.
                        switch (calendarItemEvent.getCalendarItem().getType()) {
                            case TIMESLOT:
                                if (calendarItemEvent.getCalendarItem().getVersionType() == RCalendarItemVersionType.V2
                                        || !Constants.isTeacher()) {
                                    targetFragment = CalendarItemTimeslotV2Fragment
                                            .newInstance(
                                                    ApplicationActivityRouter.this,
                                                    calendarItemEvent);
                                } else {
                                    selectedCalendarItemEvent = calendarItemEvent;
                                    targetFragment = TabLayoutFragment.newInstance(
                                            ApplicationActivityRouter.this, 1);
                                    // The title can be changed from the toolbar action, but the
                                    // edit icon is hidden for this tab container.
                                    targetFragment.setToolbarAction(ToolbarAction.CHANGE_TITLE);
                                    targetFragment.setShowEditTitleIcon(false);
                                }
                                break;

                            default:
                                targetFragment = CalendarItemFragment.newInstance(
                                        ApplicationActivityRouter.this, calendarItemEvent);
                        }
                        // Here this is the anonymous Observer. Removing it makes navigation happen
                        // once per selection even if the LiveData emits again.
                        calendarItemEventViewModel.getCalendarEventMutableLiveData()
                                .removeObserver(this);
                        // Checked because the callback runs after an asynchronous load, by which
                        // time the router may no longer have an activity.
                        if (getContainerActivity() != null) {
                            if (isTwoPane()) {
                                getContainerActivity().replaceDetailFragment(targetFragment);
                            } else {
                                getContainerActivity().replaceMasterFragment(targetFragment);
                            }
                        }
                    }
                });
        calendarItemEventViewModel.getAnnouncementForPrimer(primer);
    }

    @Override
    public void onSelectPhoneCalendar() {
        PhoneCalendarSelectFragment phoneCalendarSelectFragment =
                PhoneCalendarSelectFragment.newInstance();
        phoneCalendarSelectFragment.show(getContainerActivity().getSupportFragmentManager(),
                phoneCalendarSelectFragment.getTag());
    }

    @Override
    public void onShowFeedbackForm() {
        // Also reached from onBottomBarClicked when showFeedbackOnStart is set.
        FeedbackBottomSheetFragment feedbackSheet = FeedbackBottomSheetFragment.newInstance();
        feedbackSheet.show(getContainerActivity().getSupportFragmentManager(),
                feedbackSheet.getTag());
    }

    @Override
    public void onSwitchAccount(Long calendarItemId) {
        // A fresh router is prepared with the item as its start calendar item, and is used later
        // only if the user goes through onSwitchToAcountWithSplashScreen or onSwitchToOtherRole.
        afterActionActivityRouter = new ApplicationActivityRouter(getContainerActivity());
        afterActionActivityRouter.setStartCalendarItemId(calendarItemId);
        SwitchAccountBottomSheetFragment switchAccountBottomSheetFragment =
                SwitchAccountBottomSheetFragment.newInstance(calendarItemId);
        switchAccountBottomSheetFragment.show(getContainerActivity().getSupportFragmentManager(),
                switchAccountBottomSheetFragment.getTag());
    }

    @Override
    public void onEditCalendarItem(Fragment callingFragment, RCalendarItemEvent calendarItemEvent) {
        Intent intent = new Intent(getContainerActivity(), SinglePaneActivity.class);
        intent.putExtra("router", new AddCalendarItemRouter(
                getContainerActivity(), calendarItemEvent));
        startActivityForResult(callingFragment, intent, 0);
    }

    @Override
    public void onRsvpDetailsClicked(RCalendarItemEvent calendarItemEvent) {
        // Pushed with a back stack entry in two-pane mode so back returns to the calendar item.
        CalendarRsvpIdentityOverviewFragment targetFragment =
                CalendarRsvpIdentityOverviewFragment.newInstance(this, calendarItemEvent);

        if (isTwoPane()) {
            getContainerActivity().replaceDetailFragmentWithBackstack(targetFragment);
        } else {
            getContainerActivity().replaceMasterFragment(targetFragment);
        }
    }

    @Override
    public void onVolunteerDetailsClicked(RCalendarItemEvent calendarItemEvent) {
        // Same navigation pattern as the RSVP overview, built for the volunteer list.
        VolunteerOverviewFragment targetFragment =
                VolunteerOverviewFragment.newInstance(this, calendarItemEvent);

        if (isTwoPane()) {
            getContainerActivity().replaceDetailFragmentWithBackstack(targetFragment);
        } else {
            getContainerActivity().replaceMasterFragment(targetFragment);
        }
    }

    @Override
    public void onTimeslotClicked(RCalendarItemEvent calendarItemEvent,
                                  RCalendarItemTimeslotResource timeslotResource) {
        // Clicks on timeslots that are not committed do nothing; only committed ones open the
        // teacher detail.
        if (timeslotResource.isCommitted()) {
            CalendarTimeslotTeacherDetailFragment targetFragment =
                    CalendarTimeslotTeacherDetailFragment.newInstance(this, calendarItemEvent,
                            timeslotResource);

            if (isTwoPane()) {
                getContainerActivity().replaceDetailFragmentWithBackstack(targetFragment);
            } else {
                getContainerActivity().replaceMasterFragment(targetFragment);
            }
        }
    }

    @Override
    public void onChildForTimeslotClicked(final RCalendarItemEvent calendarItemEvent,
                                          RCalendarItemTimeslotResourceCommitment commitment) {
        // Pushed under COMMITMENT_EDIT_STACK in both layouts, so the save and delete callbacks can
        // pop straight back past it.
        CalendarTimeslotGuardianEditFragment targetFragment =
                CalendarTimeslotGuardianEditFragment.newInstance(this, calendarItemEvent,
                        commitment);

        if (isTwoPane()) {
            getContainerActivity().replaceDetailFragmentWithBackstack(targetFragment,
                    COMMITMENT_EDIT_STACK);
        } else {
            getContainerActivity().replaceMasterFragment(targetFragment, COMMITMENT_EDIT_STACK);
        }
    }

    @Override
    public void onCommitmentSaved() {
        // Flags the first timeslot screen found (V1 or V2) for a forced refresh, stopping at the
        // first match. Only fragments directly in the activity's FragmentManager are searched. The
        // flag is set before the pop, so it is already there when that screen comes back.
        for (Fragment fragment : getContainerActivity().getSupportFragmentManager()
                .getFragments()) {
            if (fragment != null && fragment instanceof CalendarItemTimeslotFragment) {
                ((CalendarItemTimeslotFragment) fragment).setForceRefresh(true);
                break;

            } else if (fragment != null && fragment instanceof CalendarItemTimeslotV2Fragment) {
                ((CalendarItemTimeslotV2Fragment) fragment).setForceRefresh(true);
                break;
            }
        }

        // The immediate inclusive pop removes the edit screen and anything stacked above it under
        // that name.
        getContainerActivity().getSupportFragmentManager().popBackStackImmediate(
                COMMITMENT_EDIT_STACK, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onCommitmentDeleted() {
        // Same refresh-then-pop sequence as onCommitmentSaved, so the list is refreshed after a
        // deletion as well.
        for (Fragment fragment : getContainerActivity().getSupportFragmentManager()
                .getFragments()) {
            if (fragment != null && fragment instanceof CalendarItemTimeslotFragment) {
                ((CalendarItemTimeslotFragment) fragment).setForceRefresh(true);
                break;

            } else if (fragment != null && fragment instanceof CalendarItemTimeslotV2Fragment) {
                ((CalendarItemTimeslotV2Fragment) fragment).setForceRefresh(true);
                break;
            }
        }

        getContainerActivity().getSupportFragmentManager().popBackStackImmediate(
                COMMITMENT_EDIT_STACK, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onSilentModeClicked() {
        // Settings subpages use plain replaces; in two-pane mode the detail is swapped without a
        // back stack entry.
        SilentModeFragment fragment = SilentModeFragment.newInstance(this);
        if (isTwoPane()) {
            getContainerActivity().replaceDetailFragment(fragment);
        } else {
            getContainerActivity().replaceMasterFragment(fragment);
        }
    }

    @Override
    public void onProfileClicked() {
        MyAccountFragment fragment = MyAccountFragment.newInstance(this);
        if (isTwoPane()) {
            getContainerActivity().replaceDetailFragment(fragment);
        } else {
            getContainerActivity().replaceMasterFragment(fragment);
        }
    }

    @Override
    public void onSwitchAccountClicked() {
        // Also called from start() after the settings tab is placed, so in that flow this screen
        // opens over the settings tab.
        SwitchAccountFragment fragment = SwitchAccountFragment.newInstance(this);
        if (isTwoPane()) {
            getContainerActivity().replaceDetailFragment(fragment);
        } else {
            getContainerActivity().replaceMasterFragment(fragment);
        }
    }

    @Override
    public void onSupportClicked() {
        // Logging and Zendesk initialisation happen here, just before the help centre opens,
        // rather than at app start.
        Logger.setLoggable(true);
        Constants.initZendesk();

        // The category shown besides the promoted one depends on the teacher role; the promoted
        // category id is passed first.
        long roleArticlesId = Constants.isTeacher() ?
                115000062569L :
                115000062149L;
        long promotedArticlesId = 115000065745L;
        new SupportActivity.Builder()
                .withArticlesForCategoryIds(promotedArticlesId, roleArticlesId)
                .show(getContainerActivity());
    }

    @Override
    public void showDndIndicator(boolean dndActive) {
        // A glyph is shown while do-not-disturb is active and null otherwise. It travels through
        // the same TabCounterUpdateEvent with first argument 1 as setUncoupledItems.
        String indicator = dndActive ? "\ue620" : null;
        BusProvider.getInstance().post(new TabCounterUpdateEvent(1, indicator));

    }

    @Override
    public void onEditPerson(MyAccountFragment callingFragment,
                             EditMyAccountRouter.MyAccountEditType type,
                             int requestCode) {
        // Both edit types open a Custom Tab with the primary colour toolbar; types other than
        // PASSWORD and EMAIL open nothing.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(
                getContainerActivity().getResources().getColor(R.color.parro_primary));
        CustomTabsIntent customTabsIntent = builder.build();

        if (type == EditMyAccountRouter.MyAccountEditType.PASSWORD) {
            customTabsIntent.launchUrl(getContainerActivity(),
                    Uri.parse(Constants.getCurrentEnvironment().getParnassysLoginUrl()
                            + "/wachtwoordreset"));
        } else if (type == EditMyAccountRouter.MyAccountEditType.EMAIL) {
            String envName = Constants.getCurrentEnvironment().getName();
            String url;
            // The environment name is compared without case, so "productie" and "PRODUCTIE" both
            // pick the first base URL, and every other environment name uses the second.
            if (envName.equalsIgnoreCase("Productie") || envName.equalsIgnoreCase("Acceptatie")) {
                url = "https://parents.portal.example";
            } else {
                url = "https://parents-test.portal.example";
            }
            customTabsIntent.launchUrl(getContainerActivity(),
                    Uri.parse(url
                            + "/ouderportaal"));
        }
    }

    @Override
    public void onCameraClicked(MyAccountFragment callingFragment, int requestCode) {
        // Only shows the source chooser; the chosen source comes back through onGallerySource or
        // onCameraSource.
        ImageSourceSelectDialogFragment imageSourceSelectDialogFragment =
                ImageSourceSelectDialogFragment.newInstance();
        imageSourceSelectDialogFragment.show(getContainerActivity().getSupportFragmentManager(),
                imageSourceSelectDialogFragment.getTag());
    }

    @Override
    public void onGallerySource(MyAccountFragment callingFragment, int requestCode) {
        // Implicit GET_CONTENT for any image type, wrapped in a chooser so the picker app is asked
        // every time. The result goes to callingFragment with the caller's request code.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(callingFragment,
                Intent.createChooser(intent, "Select Picture"),
                requestCode);
    }

    @Override
    public void onCameraSource(MyAccountFragment callingFragment, int requestCode,
                               Uri cameraPictureUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        /* Aanroepen van resolveActivity is een voorbehoedsmiddel, zodat startActivityForResult
         * alleen wordt aangeroepen als er een geschikte activity is.
         */
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPictureUri);
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        if (intent.resolveActivity(getContainerActivity().getPackageManager()) != null) {
            startActivityForResult(callingFragment, intent, requestCode);
        }
    }

    @Override
    public void onAddAccount() {
        // Asks Constants to start adding an account of the given type and label, with this
        // activity as context.
        Constants.addAcount(
                "nl.brabezo.geon.parrocom",
                "Full access",
                getContainerActivity(),
                null);
    }

    @Override
    public void onSwitchToAcountWithSplashScreen() {
            // The splash activity starts in a new task that clears the old one, so back does not
            // return to screens of the previous account. A router prepared by onSwitchAccount is
            // attached when one exists.
            Intent intent = new Intent(getContainerActivity(), FullscreenActivity.class);
            SplashScreenRouter router = new SplashScreenRouter(getContainerActivity());
            if (afterActionActivityRouter != null) {
                router.setActionRouterAfterSplashScreen(afterActionActivityRouter);
            }
            intent.putExtra("router", router);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getContainerActivity().startActivity(intent);
    }

    @Override
    public void onSwitchToOtherRole() {
        // Restarts the base activity directly without a splash. Without a prepared router no
        // "router" extra is set, and the new activity starts without one.
        Intent intent = new Intent(getContainerActivity(), ParroBaseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (afterActionActivityRouter != null) {
            intent.putExtra("router", afterActionActivityRouter);
        }
        getContainerActivity().startActivity(intent);
    }

    @Override
    public void onSwitchToNextAccount(
            MyAccountFragment callingFragment, PRole employment, String calendarIdToLoad) {
        // The selected employment is posted before the restart, so the event goes out before the
        // splash screen starts loading.
        BusProvider.getInstance().post(new EmploymentSelectEvent(employment));

        Intent intent = new Intent(getContainerActivity(), FullscreenActivity.class);
        intent.putExtra(
                "router",
                new SplashScreenRouter(getContainerActivity(), calendarIdToLoad));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getContainerActivity().startActivity(intent);
    }

    @Override
    public void onLogOff(MyAccountFragment callingFragment) {
        // Clears the launcher badge, then removes the account fragment synchronously with
        // commitNow so it is gone before the new cleared task starts.
        ShortcutBadger.removeCount(getContainerActivity());

        getContainerActivity().getSupportFragmentManager().beginTransaction().remove(
                callingFragment).commitNow();

        Intent intent = new Intent(getContainerActivity(), ParroBaseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getContainerActivity().startActivity(intent);

    }

    @Override
    public void onDeactivateLinkClicked() {
        // Opens deactivation in a separate SinglePaneActivity with no result expected.
        Intent intent = new Intent(getContainerActivity(), SinglePaneActivity.class);
        intent.putExtra("router",
                new DeactivateAccountRouter(getContainerActivity()));
        getContainerActivity().startActivity(intent);
    }

    @Override
    public void onPilotClicked(RPricingPlan pricingPlan, Fragment callingFragment) {
        // PRE_PILOT shows the pilot intro: in the detail pane when two-pane, otherwise as an
        // activity with request code 4453. Any other plan shows the ongoing pilot screen.
        if (pricingPlan == RPricingPlan.PRE_PILOT) {
            if (isTwoPane()) {
                PilotFragment pilotFragment = PilotFragment.newInstance(this);
                getContainerActivity().replaceDetailFragment(pilotFragment);
            } else {
                Intent intent = new Intent(getContainerActivity(), SinglePaneActivity.class);
                intent.putExtra("router",
                        new PilotActivityRouter(getContainerActivity()));
                startActivityForResult(callingFragment, intent,
                        4453);
            }
        } else {
            PilotOngoingFragment pilotOngoingFragment = PilotOngoingFragment.newInstance(this);
            if (isTwoPane()) {
                getContainerActivity().replaceDetailFragment(pilotOngoingFragment);
            } else {
                getContainerActivity().replaceMasterFragment(pilotOngoingFragment);
            }
        }
    }

    @Override
    public void onPrivacySettingsClicked() {
        ParroBaseFragment privacyFragment;
        // Teachers and other users get different privacy centre screens, placed with the usual
        // detail-or-master choice.
        if (Constants.isTeacher()) {
            privacyFragment = PrivacyCenterFragment.newInstance(this);
        } else {
            privacyFragment = PrivacyCenterParentFragment.newInstance(this);
        }
        if (isTwoPane()) {
            getContainerActivity().replaceDetailFragment(privacyFragment);
        } else {
            getContainerActivity().replaceMasterFragment(privacyFragment);
        }
    }

    @Override
    public void onYearbookClicked() {
        // Teachers get the yearbook page in a Custom Tab. Others get WebViewActivity on the
        // environment's talk URL, or a fixed fallback when it is null, with "/yearbook" appended.
        // The "?idp=" parameter is added only when isParnasSysGuardian(null) is false.
        if (Constants.isTeacher()) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(
                    getContainerActivity().getResources().getColor(R.color.parro_primary));
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(
                    getContainerActivity(),
                    Uri.parse("https://www.schoolsuite.example/products/modules/yearbook"));
        } else {
            Intent intent = new Intent(getContainerActivity(), WebViewActivity.class);
            String talkUrl = Constants.getCurrentEnvironment().getTalk();
            if (talkUrl == null) {
                talkUrl = "https://talk-master.messaging.example";
            }
            talkUrl += "/yearbook";
            if (!Constants.isParnasSysGuardian(null)) {
                talkUrl += "?idp=" + Endpoint.Idp.PARRO;
            }

            intent.putExtra("url", talkUrl);
            getContainerActivity().startActivity(intent);
        }
    }

    @Override
    public void onPlanPilot() {
        // Only two-pane layouts react; in single-pane mode this callback does nothing. The push
        // uses PILOT_STACK so onPilotStarted can remove it.
        if (isTwoPane()) {
            PilotStartFragment pilotStartFragment = PilotStartFragment.newInstance(this);
            getContainerActivity().replaceDetailFragmentWithBackstack(pilotStartFragment,
                    PILOT_STACK);
        }
    }

    @Override
    public void onPilotStarted() {
        // Removes the pilot start entry inclusively (asynchronously), then in two-pane mode places
        // the ongoing pilot screen in the detail pane.
        getContainerActivity().getSupportFragmentManager().popBackStack(PILOT_STACK,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (isTwoPane()) {
            PilotOngoingFragment pilotOngoingFragment = PilotOngoingFragment.newInstance(this);
            getContainerActivity().replaceDetailFragment(pilotOngoingFragment);
        }
    }

    @Override
    public void onEditGPV3Item(Fragment callingFragment, PCalendarItemEvent calendarItemEvent,
                               int requestCode) {
        // The full event is stored in CalendarRepo's retained slot before launch, and the router
        // carries only its id.
        CalendarRepo.getInstance().setRetainedCalendarItemEvent(calendarItemEvent);
        Intent intent = new Intent(getContainerActivity(), SinglePaneActivity.class);
        intent.putExtra("router",
                new EditGPV3Router(getContainerActivity(),
                        calendarItemEvent.getCalendarItemEvent().self().getId()));
        startActivityForResult(callingFragment, intent, requestCode);
    }

    @Override
    public void onSelectRecipients(Fragment callingFragment, PCalendarItemEvent calendarItemEvent,
                                   int requestCode) {
        Intent intent = new Intent(getContainerActivity(), SinglePaneActivity.class);
        // Unlike onEditGPV3Item, the recipients router receives the whole PCalendarItemEvent.
        intent.putExtra("router",
                new EditGPV3RecipientsRouter(getContainerActivity(), calendarItemEvent));
        startActivityForResult(callingFragment, intent, requestCode);
    }

    @Override
    public void onSelectFromGallery(Fragment callingFragment, Integer alreadySelectedCount,
                                    Integer maxSelectCount) {
        Intent intent = new Intent(getContainerActivity(), SinglePaneActivity.class);
        // The router gets the count already chosen and the maximum allowed; the result returns
        // under request code 104.
        GallerySelectRouter router = new GallerySelectRouter(getContainerActivity());
        router.setSelectedThumbs(alreadySelectedCount);
        router.setMaxSelect(maxSelectCount);
        intent.putExtra("router", router);
        startActivityForResult(callingFragment, intent,
                104);
    }

    @Override
    public void onShowPrivacySettings(Fragment callingFragment, List<RChatRoomMember> members,
                                      ArrayList<GalleryViewable> galleryItems, View sharedImage,
                                      RChatRoomPrimer chatRoomPrimer) {
        // Returns early when the router has no activity, which can happen if the callback arrives
        // late.
        if (getContainerActivity() == null) {
            return;
        }
        Intent intent = new Intent(getContainerActivity(), SinglePaneActivity.class);
        PrivacyActivityRouter router = new PrivacyActivityRouter(getContainerActivity());
        router.setChatroomMembers(members);
        // Members that are not teachers exist when the member count exceeds the teacher count, for
        // example 5 members and 2 teachers. Only then are the gallery items and the shared-image
        // transition passed; otherwise just the members and chat room id are sent, without
        // animation. Both paths use request code 4553.
        boolean hasNonTeacherMembers = chatRoomPrimer.getNumberOfMembers() >
                chatRoomPrimer.getNumberOfTeachers();
        if (hasNonTeacherMembers) {
            router.setGalleryItems(galleryItems);
            router.setChatroomId(chatRoomPrimer.self().getId());
            intent.putExtra("router", router);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation
                        (getContainerActivity(), sharedImage, "image_test_0");
                startActivityForResult(callingFragment, intent,
                        4553, options.toBundle());
            } else {
                startActivityForResult(callingFragment, intent,
                        4553);
            }
        } else {
            router.setChatroomId(chatRoomPrimer.self().getId());
            intent.putExtra("router", router);
            startActivityForResult(callingFragment, intent,
                    4553);
        }

    }

    @Override
    public void onOfferYearbook(Fragment callingFragment, View optInViewShared) {
        TeacherYearbookTermsFragment targetFragment =
                TeacherYearbookTermsFragment.newInstance(this);

        // On Lollipop and later, transitions are set on both fragments before the replace: the
        // target gets the shared enter transition, the image transform for its shared element and
        // a fade on return. The caller gets the shared exit, a fade on reenter and the image
        // transform for the shared element return.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition changeDynamicImageTransform =
                    TransitionInflater.from(getContainerActivity())
                            .inflateTransition(R.transition.change_image_transform);
            Transition enterShared =
                    TransitionInflater.from(getContainerActivity())
                            .inflateTransition(R.transition.shared_transition);
            targetFragment.setEnterTransition(enterShared);
            targetFragment.setSharedElementEnterTransition(changeDynamicImageTransform);
            targetFragment.setReturnTransition(new Fade());
            callingFragment.setReenterTransition(new Fade());
            callingFragment.setExitTransition(enterShared);
            callingFragment.setSharedElementReturnTransition(changeDynamicImageTransform);
            // The opt-in view is shared under the name "shared_button", so the target fragment's
            // matching view must use that transition name.
            getContainerActivity().replaceMasterFragment(targetFragment, optInViewShared,
                    "shared_button");
        } else {
            getContainerActivity().replaceMasterFragment(targetFragment);
        }
    }

    @Override
    public void startVideo(String videoUri, String videoFilename, View sharedVideoView) {
        // Returns early when the router has no activity.
        if (getContainerActivity() == null) {
            return;
        }
        Intent intent = new Intent(getContainerActivity(), VideoActivity.class);
        intent.putExtra("video_uri", videoUri);
        intent.putExtra("video_filename", videoFilename);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The preview's transition name is passed as VIDEO_PREVIEW_TRANSITION and also used
            // for the scene transition, so the video activity can match the shared view.
            intent.putExtra("VIDEO_PREVIEW_TRANSITION", ViewCompat
                    .getTransitionName(sharedVideoView));
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(
                    getContainerActivity(),
                    sharedVideoView,
                    ViewCompat.getTransitionName(sharedVideoView));
            getContainerActivity().startActivity(intent, options.toBundle());

        } else {
            getContainerActivity().startActivity(intent);
        }
    }

    // Setting this makes the next start() open the account screen once instead of the tabs.
    public void setProfileAccount(Account profileAccount) {
        this.profileAccount = profileAccount;
    }

    public Account getProfileAccount() {
        return this.profileAccount;
    }

    // Unlike getChatMessageOverviewFragment, this sets the chat room without clearing
    // selectedGroup.
    public void setSelectedChatRoom(RChatRoomPrimer chatRoom) {
        this.selectedChatRoom = chatRoom;
    }

    @Override
    public void onChatroomMemberDeleted(RChatRoomPrimer chatRoomPrimer, RChatRoomMember member) { }

    @Override
    public void onSendAgendaItem(RCalendarItemEvent calendarItemEvent) { }
}
