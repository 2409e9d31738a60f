/*
 * Shows one calendar item event in full and lets the user respond to it: RSVP answers, volunteer
 * amount commitments, a group conversation, and edit, cancel or archive actions through the action
 * button. The event arrives as a serialized RCalendarItemEvent from the arguments or saved state.
 * setFields renders every view from that single field and runs again whenever a newer copy
 * arrives, whether from an RSVP save, a refresh or an edit result. All server work goes over the
 * Otto bus: the fragment posts request events and reacts to the matching response events in its
 * @Subscribe methods, then re-renders or asks the router listener to remove it. Deleting is split
 * in two: a bottom sheet writes to an activity-scoped PopupContentViewModel, and the observer
 * registered in onCreate posts the delete.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import nl.brabezo.cobra.restcontract.model.AdditionalObjectKey;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.adapter.CalendarDetailAmountResourceAdapter;
import nl.brabezo.geon.parrocomlib.component.ChipSpanBubble;
import nl.brabezo.geon.parrocomlib.component.DividerItemDecoration;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.component.InfoBar;
import nl.brabezo.geon.parrocomlib.component.InfoPopupBar;
import nl.brabezo.geon.parrocomlib.component.RsvpComponent;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.ArchiveCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ArchiveCalendarItemResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.CalendarRefreshEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteCalendarItemResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetVolunteerConversationEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.MarkReadEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.MarkReadResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.OnNumberSelectedEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PopCalendarItemFragmentEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostVolunteerConversationEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostVolunteerConversationResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RetrieveSingleCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RetrieveSingleCalendarItemResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveResourceCommitmentEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveResourceCommitmentResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveRsvpEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveRsvpResponseEvent;
import nl.brabezo.geon.parrocomlib.fragment.bottomsheetpopup.BottomSheetPopup;
import nl.brabezo.geon.parrocomlib.model.PopupCalendarDeleteModel;
import nl.brabezo.geon.parrocomlib.model.PopupContentViewModel;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.util.CalendarItemUtil;
import nl.brabezo.geon.restcontract.model.auth.RPricingPlan;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemAmountResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemAmountResourceCommitment;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemRSVPPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemRSVPType;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourcePrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemType;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;
import nl.brabezo.geon.restcontract.model.event.REventNotificationType;
import nl.brabezo.geon.restcontract.model.event.REventReadCount;
import nl.brabezo.geon.restcontract.model.event.REventRealisationReason;
import nl.brabezo.geon.restcontract.model.event.REventRecipient;
import nl.brabezo.geon.restcontract.model.event.RGroupRecipient;
import nl.brabezo.geon.restcontract.model.event.RRecipientTarget;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Shows the details of a calendar item;
 */
public class CalendarItemFragment extends ParroBaseFragment implements RsvpComponent.AttendingOptions,
    ViewTreeObserver.OnGlobalLayoutListener
{

    /**
     * Public extra key that onActivityResult looks for in the returned Intent; when present, its
     * value replaces the shown event.
     */
    public final static String SAVED_CALENDAR_ITEM = "SAVED_CALENDAR_ITEM";
    /**
     * One key used twice: for the argument written by newInstance and for the saved-state entry
     * written in onSaveInstanceState.
     */
    private final static String CALENDARITEM = "CALENDAR_ITEM";
    /**
     * Saved-state key for the resource whose amount is being picked, so a number chosen after
     * recreation still finds its resource.
     */
    private final static String SETAMOUNTITEM = "SET_AMOUNT_ITEM";

    /**
     * Computed in setFields: true when the current identity owns the item or the event's
     * realisation reason is Sender. It switches the RSVP buttons from answering to opening the
     * RSVP details.
     */
    private boolean calendarItemCreator;
    /**
     * Set by casting the router in setListener and cleared to null in detachListener.
     */
    private OnFragmentInteractionListener listener;

    /**
     * The event being displayed; refresh responses and edit results replace it outright, and a
     * successful RSVP save changes its "rsvp" additional object in place.
     */
    private RCalendarItemEvent calendarItemEvent;
    private InfoBar infoBar;
    private TextView locationTextView,
        organizerTextView,
        descriptionTextView,
        descriptionMoreTextView,
        recipientsTextView,
        calendarItemRead,
        resourceTitletextView,
        startGroupConversationTextView,
        groupConversationInfoTextView;
    private TextView titleTextView;
    private TextView dateTextView;
    private RsvpComponent rsvpComponent;
    private RecyclerView resourceRecycler;
    private View volunteerConversationContainer;
    private RecyclerView.Adapter calendarResourceAdapter;
    /**
     * Shared with the delete bottom sheet through PopupContentViewModel; the observer built in
     * onCreate reacts when the sheet updates it.
     */
    private PopupCalendarDeleteModel popupCalendarEditModel;
    /**
     * Written by onSetResourceAmount just before the number picker opens and read by
     * onNumberSelectedEvent when the picked value comes back.
     */
    private RCalendarItemAmountResource resourceItemSetAmount;
    /**
     * Banner for plan-ended cases; the edit menu also calls it to show the ended dialog.
     */
    private InfoPopupBar infoEndedBar;
    private CoordinatorLayout coordinatorLayout;
    /**
     * The RSVP answer the event held when this fragment was created. A failed save restores the
     * component to it, and null means the component is reset instead.
     */
    private RCalendarItemRSVPType initialRsvpState;

    /**
     * Android recreates fragments through this no-argument constructor, so everything the fragment
     * needs must travel in the arguments bundle built by newInstance.
     */
    public CalendarItemFragment()
    {
        // Required empty public constructor
    }

    /**
     * Stores the event under CALENDARITEM and hands the router and bundle to setActivityRouter, so
     * onCreate can read the event back after the fragment is restored.
     */
    public static CalendarItemFragment newInstance(BaseActivityRouter router,
        RCalendarItemEvent calendarItem)
    {
        CalendarItemFragment fragment = new CalendarItemFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable(CALENDARITEM, calendarItem);
        fragment.setActivityRouter(router, arguments);

        return fragment;
    }

    /**
     * Loads the event from the arguments first, then from saved state, captures the initial RSVP
     * answer, and wires the delete popup model to an activity-scoped view model.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey(CALENDARITEM))
        {
            calendarItemEvent =
                (RCalendarItemEvent) getArguments().getSerializable(CALENDARITEM);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(SETAMOUNTITEM))
        {
            resourceItemSetAmount =
                (RCalendarItemAmountResource) savedInstanceState.getSerializable(SETAMOUNTITEM);
        }

        // Checked after the arguments, so the saved copy wins; it may be newer, for example after
        // a refresh or an edit result.
        if (savedInstanceState != null && savedInstanceState.containsKey(CALENDARITEM))
        {
            calendarItemEvent =
                (RCalendarItemEvent) savedInstanceState.getSerializable(CALENDARITEM);
        }

        // Reads the "rsvp" additional object only once, here, so later re-renders do not move the
        // restore point used by onRSVPResponse.
        if (calendarItemEvent != null)
        {
            RCalendarItemRSVPPrimer rsvpPrimer =
                calendarItemEvent.getAdditionalObjects(new AdditionalObjectKey<>("rsvp"));
            if (rsvpPrimer != null)
            {
                initialRsvpState = rsvpPrimer.getRsvp();
            }
        }

        // A fresh model on every onCreate; the delete option in createDialog passes this same
        // instance to the bottom sheet.
        popupCalendarEditModel = new PopupCalendarDeleteModel();
        final Observer<PopupCalendarDeleteModel> popupContentObserver =
            new Observer<PopupCalendarDeleteModel>()
            {
                @Override
                public void onChanged(@Nullable final PopupCalendarDeleteModel newModel)
                {
                    // A cancelled popup just clears the checkbox. A confirmed one posts
                    // DeleteCalendarItemEvent with the inverse of the checkbox state as its second
                    // argument. Either way the action button is enabled again.
                    if (newModel.isCancelled())
                    {
                        newModel.setChecked(false);
                    }
                    else if (newModel.isPerformAction())
                    {
                        BusProvider.getInstance().post(
                            new DeleteCalendarItemEvent(calendarItemEvent, !newModel.isChecked()));
                    }
                    setActionButtonEnabled(true);
                }
            };

        // Scoped to the activity, so the bottom sheet, which is another fragment in that activity,
        // gets the same view model instance. Observing with this fragment as owner ties the
        // observer to this fragment's lifecycle.
        PopupContentViewModel model =
            ViewModelProviders.of(getActivity()).get(PopupContentViewModel.class);
        model.setPopupData(popupCalendarEditModel);
        model.getPopupContent().observe(this, popupContentObserver);

    }

    /**
     * Adds nothing beyond the superclass.
     */
    @Override
    public void onResume()
    {
        super.onResume();

    }

    /**
     * Binds every view before calling setFields, which dereferences these fields without null
     * checks, so the order matters.
     */
    @Override
    protected void onCreateParroView(View parroView, Bundle savedInstanceState)
    {
        coordinatorLayout = parroView.findViewById(R.id.coordinator);
        titleTextView = parroView.findViewById(R.id.calendar_item_title);
        dateTextView = parroView.findViewById(R.id.calendar_item_date);
        locationTextView = parroView.findViewById(R.id.calendar_item_location);
        organizerTextView = parroView.findViewById(R.id.calendar_item_organizer);
        descriptionTextView = parroView.findViewById(R.id.calendar_item_description);
        // Lets the description scroll inside its own box while its line count is capped.
        descriptionTextView.setMovementMethod(new ScrollingMovementMethod());
        descriptionMoreTextView = parroView.findViewById(R.id.calendar_item_description_more);
        infoBar = parroView.findViewById(R.id.info_bar);
        rsvpComponent = parroView.findViewById(R.id.attend_component);
        recipientsTextView = parroView.findViewById(R.id.recipients);
        calendarItemRead = parroView.findViewById(R.id.calendar_read);
        resourceRecycler = parroView.findViewById(R.id.resource_recycler);
        // The resource header is a nested layout, so its inner header view is looked up in two
        // steps.
        resourceTitletextView = parroView.findViewById(R.id.resource_title).findViewById(R.id.header);
        startGroupConversationTextView = parroView.findViewById(R.id.start_conversation_button);
        groupConversationInfoTextView = parroView.findViewById(R.id.conversation_info);
        volunteerConversationContainer = parroView.findViewById(R.id.volunteer_conversation_container);
        infoEndedBar = parroView.findViewById(R.id.info_ended_bar);

        setFields();
    }

    /**
     * Renders every part of the screen from calendarItemEvent. It is called again after RSVP
     * saves, refreshes and edit results, so each branch sets visibility and text both ways rather
     * than relying on the defaults from the layout.
     */
    private void setFields()
    {

        titleTextView.setText(calendarItemEvent.getCalendarItem().getTitle());
        showInfoEndedBar();

        // Build the date and time string
        DateTime startDate = calendarItemEvent.getCalendarItem().getStartDate();
        // A start after midnight of its own day counts as timed and uses the pattern with time; a
        // start exactly at 00:00 is treated as all-day. For example, 09:30 prints with its time,
        // while 00:00 uses the no-time pattern.
        DateTimeFormatter dateTimeFormat =
            DateTimeFormat.forPattern(Constants.getString(startDate.isAfter(startDate
                .withTimeAtStartOfDay()) ? R.string.calendar_item_detail_format
                : R.string.calendar_item_detail_format_no_time));

        // A cancelled item keeps its date and location visible but struck through and greyed.
        if (calendarItemEvent.isCancelled())
        {
            dateTextView.setPaintFlags(dateTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            dateTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.parro_grey_dark));
            locationTextView.setPaintFlags(dateTextView.getPaintFlags()
                | Paint.STRIKE_THRU_TEXT_FLAG);
            locationTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.parro_grey_dark));
        }

        // Always printed with the format chosen from the start; the end is appended only in the
        // cases below.
        String dateTimeString = dateTimeFormat.print(calendarItemEvent.getCalendarItem().getStartDate());

        if (calendarItemEvent.getCalendarItem().getEndDate() != null)
        {
            // Same-day end dates use the shorter end format
            dateTimeFormat =
                (calendarItemEvent.getCalendarItem().getEndDate().withTimeAtStartOfDay()
                    .equals(calendarItemEvent.getCalendarItem().getStartDate()
                        .withTimeAtStartOfDay()) ? DateTimeFormat
                    .forPattern(Constants
                        .getString(R.string.calendar_item_detail_end)) : dateTimeFormat);

            // Appends the end when it falls on another whole-day distance or carries a time of
            // day. For example, 10:00 to 12:00 on the same day gives 0 days but an end that is not
            // midnight, so " - " plus the end in the short end format is added. Midnight to
            // midnight on the same day appends nothing. Days.daysBetween counts whole days, so Mon
            // 10:00 to Tue 09:00 is 0 days, yet the end still appears in the full format because
            // the dates differ.
            if (Days.daysBetween(calendarItemEvent.getCalendarItem().getStartDate(),
                calendarItemEvent.getCalendarItem().getEndDate()).getDays() != 0
                || !calendarItemEvent.getCalendarItem().getEndDate()
                    .withTimeAtStartOfDay()
                    .equals(calendarItemEvent.getCalendarItem().getEndDate()))
            {
                dateTimeString += " - " + dateTimeFormat.print(calendarItemEvent.getCalendarItem()
                    .getEndDate());
            }
        }

        dateTextView.setText(dateTimeString);
        // Hidden when the location is null or only whitespace; setText runs either way.
        locationTextView
            .setVisibility(calendarItemEvent.getCalendarItem().getLocation() != null
                && calendarItemEvent.getCalendarItem().getLocation().trim()
                    .length() != 0 ? View.VISIBLE : View.GONE);
        locationTextView.setText(calendarItemEvent.getCalendarItem().getLocation());
        // Fills the owner's name into the organiser string resource.
        String organizerText = Constants.getString(
            R.string.calendar_detail_organiser, calendarItemEvent.getCalendarItem().getOwner()
                .getName());
        organizerTextView.setText(organizerText);

        // With a description present, the "more" link lifts the line cap and hides itself. Whether
        // that link is shown at all is decided later in onGlobalLayout, after the text has been
        // laid out.
        if (calendarItemEvent.getCalendarItem().getDescription() != null &&
            calendarItemEvent.getCalendarItem().getDescription().length() > 0)
        {
            descriptionTextView.setText(calendarItemEvent.getCalendarItem().getDescription());
            descriptionTextView.setVisibility(View.VISIBLE);
            descriptionMoreTextView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    descriptionTextView.setMaxLines(Integer.MAX_VALUE);
                    descriptionMoreTextView.setVisibility(View.GONE);
                }
            });
            // Left-aligned when it sits above a description, centred when it stands alone.
            organizerTextView.setGravity(Gravity.LEFT);
        }
        else
        {
            descriptionTextView.setVisibility(View.GONE);
            descriptionMoreTextView.setVisibility(View.GONE);
            organizerTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        // Line count is only known after layout, so this fragment measures the description in
        // onGlobalLayout, which unregisters itself after the first call.
        descriptionTextView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // Edit stamps default to the date pattern; an edit made today switches to the time-only
        // pattern.
        DateTimeFormatter dateTimeFormater =
            DateTimeFormat.forPattern(Constants
                .getString(R.string.calendar_edited_date_format));
        if (calendarItemEvent.getLastEditedAt() != null)
        {
            DateTime editDate =
                calendarItemEvent.getLastEditedAt();
            if (editDate.withTimeAtStartOfDay().equals(DateTime.now().withTimeAtStartOfDay()))
            {
                dateTimeFormater =
                    DateTimeFormat.forPattern(Constants
                        .getString(R.string.calendar_edited_time_format));
            }
        }
        // The info bar is reset first, then filled by precedence: cancelled text, else edited
        // text. The expired check below runs last and overwrites both. For example, an item edited
        // yesterday whose start has passed shows the expired text.
        infoBar.setVisibility(View.GONE);
        if (calendarItemEvent.isCancelled())
        {
            infoBar.setVisibility(View.VISIBLE);
            String canceledText =
                String.format(
                    Constants.getString(R.string.calendar_item_cancelled_detail),
                    dateTimeFormater.print(calendarItemEvent.getLastEditedAt()));
            infoBar.setText(canceledText);
            // On a cancelled item the action button becomes "remove"; it is disabled once
            // archived, and answering is hidden.
            setActionButtonText(Constants.getString(R.string.remove_calendar_item));
            setActionButtonEnabled(!calendarItemEvent.isArchived());
            setActionButtonVisibility(View.VISIBLE);
            rsvpComponent.setVisibility(View.GONE);
        }
        else if (calendarItemEvent.getLastEditedAt() != null)
        {
            infoBar.setVisibility(View.VISIBLE);
            String editedText =
                String.format(
                    Constants.getString(R.string.calendar_item_edited_detail),
                    dateTimeFormater.print(calendarItemEvent.getLastEditedAt()));
            infoBar.setText(editedText);
        }

        // The later assignment wins over the edited text set above; cancelled items are excluded,
        // so their cancellation notice stays.
        if (calendarItemEvent.getCalendarItem().getStartDate().isBeforeNow()
            && !calendarItemEvent.isCancelled())
        {
            infoBar.setVisibility(View.VISIBLE);
            String expiredText =
                String.format(Constants.getString(R.string.calendar_item_expired_detail));
            infoBar.setText(expiredText);
            setActionButtonEnabled(true);
        }

        // Ownership is compared by identity id; being the Sender also counts as creator.
        calendarItemCreator =
            calendarItemEvent.getCalendarItem().getOwner().identiteit().getId()
                .equals(Constants.getIdentityId())
                || calendarItemEvent.getRealisationReason() == REventRealisationReason.Sender;

        // When answers are required, the read counter gives way to the RSVP component.
        // Non-creators cannot answer once the start has passed or the item is cancelled.
        if (calendarItemEvent.getCalendarItem().isRsvpRequired())
        {
            rsvpComponent.setVisibility(View.VISIBLE);
            calendarItemRead.setVisibility(View.GONE);
            rsvpComponent.setOnAttendingOptionsClicked(this);
            rsvpComponent.setEditMode(!calendarItemCreator, calendarItemEvent.getCalendarItem());

            if (!calendarItemCreator &&
                (calendarItemEvent.getCalendarItem().getStartDate().isBeforeNow()
                    || calendarItemEvent.isCancelled()))
            {
                rsvpComponent.setEnabled(false);
            }

            // Only non-creators see their own stored answer; creators use the component to reach
            // the overview.
            RCalendarItemRSVPPrimer rsvpPrimer =
                calendarItemEvent.getAdditionalObjects(new AdditionalObjectKey<>("rsvp"));
            if (null != rsvpPrimer && !calendarItemCreator)
            {
                rsvpComponent.setRsvpSelection((rsvpPrimer.getRsvp()));
            }
        }
        else
        {
            rsvpComponent.setVisibility(View.GONE);
            // Without RSVP, only the creator of a non-cancelled item sees the read counter. When
            // the "readcount" object is missing, the view is shown with whatever text it already
            // holds.
            if (!calendarItemCreator || calendarItemEvent.isCancelled())
            {
                calendarItemRead.setVisibility(View.GONE);
            }
            else
            {
                REventReadCount readcount =
                    calendarItemEvent.getAdditionalObjects(new AdditionalObjectKey<>("readcount"));

                if (readcount != null)
                {
                    calendarItemRead.setText(String.format(
                        Constants.getString(R.string.calendar_item_detail_read),
                        readcount.getRead(), readcount.getTotal()));
                }
                calendarItemRead.setVisibility(View.VISIBLE);
            }
        }

        // Renders in summary or chip mode depending on the view's selected state, which survives
        // re-renders.
        setRecipientText();

        // With two or more recipients, a tap toggles the selected state and re-renders, switching
        // between the count bubble and the full chip list.
        if (calendarItemEvent.getRecipients().size() > 1)
        {
            recipientsTextView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    v.setSelected(!v.isSelected());
                    setRecipientText();
                }
            });
        }

        // Posts a mark-read request while getReadBy is null; a successful response sets it to APP,
        // so later renders skip this.
        if (calendarItemEvent.getReadBy() == null)
            markRead(calendarItemEvent.self().getId());

        //Volunteer part
        if (calendarItemCreator && !calendarItemEvent.isCancelled())
        {
            setActionButtonText(Constants.getString(R.string.calendar_item_edit));
        }

        final RCalendarItemPrimer calendarItemPrimer =
            calendarItemEvent.getCalendarItem();

        if (calendarItemPrimer.getResources() != null
            && calendarItemPrimer.getResources().size() > 0)
        {
            // Sorts the event's own resource list in place by index, so the adapter and later
            // renders see the same order.
            Collections.sort(calendarItemPrimer.getResources(), new Comparator<RCalendarItemResourcePrimer>()
            {
                @Override
                public int compare(RCalendarItemResourcePrimer o1, RCalendarItemResourcePrimer o2)
                {
                    return Integer.valueOf(o1.getIndex()).compareTo(o2.getIndex());
                }
            });
            resourceTitletextView.setVisibility(View.VISIBLE);
            resourceTitletextView.setText(Constants.getString(R.string.resource_detail_header));
            resourceRecycler.setVisibility(View.VISIBLE);
            // Disables the list's own scrolling so it scrolls together with the surrounding page.
            resourceRecycler.setNestedScrollingEnabled(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            DividerItemDecoration itemDecor = new DividerItemDecoration(getActivity(),
                LinearLayoutManager.VERTICAL);
            resourceRecycler.addItemDecoration(itemDecor);
            resourceRecycler.setLayoutManager(layoutManager);
            calendarResourceAdapter = createVolunteerAdapter();
            resourceRecycler.setAdapter(calendarResourceAdapter);
        }
        else
        {
            resourceTitletextView.setVisibility(View.GONE);
            resourceRecycler.setVisibility(View.GONE);
        }

        // hasCommits looks at commitments by anyone, while hasCommitted only counts the current
        // user's own commitment.
        final boolean hasResources = calendarItemPrimer.getResources() != null
            && calendarItemPrimer.getResources().size() > 0;
        final boolean hasCommits = hasCommits(calendarItemPrimer);
        final boolean didCommitAnything = hasCommitted(calendarItemPrimer);
        final boolean itsMine = calendarItemPrimer.getOwner().identiteit().getId()
            .equals(Constants.getIdentityId());

        // Defaults to visible only for VOLUNTEER items that have resources; the parent branch
        // below overrides it.
        volunteerConversationContainer.setVisibility(hasResources
            && RCalendarItemType.VOLUNTEER.equals(calendarItemPrimer.getType())?
            View.VISIBLE : View.GONE);

        groupConversationInfoTextView.setVisibility(View.VISIBLE);

        // Three roles: the teacher who owns the item, any other teacher, and everyone else. Each
        // sets the conversation button label, enabled state and hint.
        if (Constants.isTeacher() && itsMine)
        {
            // The owner can start a conversation only once somebody has committed. An existing
            // room switches the label to "open"; with no commits yet, the hint asks to wait for
            // commitments.
            startGroupConversationTextView.setEnabled(hasCommits);
            if (hasCommits && calendarItemPrimer.getChatRoomId() == null)
            {
                startGroupConversationTextView
                    .setText(Constants.getString(R.string.volunteer_button_teacher_start));
                groupConversationInfoTextView
                    .setText(Constants.getString(R.string.volunteer_create_conversation_info_start));
            }
            else if (calendarItemPrimer.getChatRoomId() != null)
            {
                startGroupConversationTextView
                    .setText(Constants.getString(R.string.volunteer_button_teacher_open));
                groupConversationInfoTextView
                    .setText(Constants.getString(R.string.volunteer_create_conversation_info_open));
            }
            else
            {
                startGroupConversationTextView
                    .setText(Constants.getString(R.string.volunteer_button_teacher_start));
                groupConversationInfoTextView
                    .setText(Constants.getString(R.string.volunteer_create_conversation_info_commit));
            }
        }
        else if (Constants.isTeacher())
        {
            // Other teachers can only open an existing room they have committed to; otherwise the
            // button stays disabled with a waiting hint.
            if (!didCommitAnything || calendarItemPrimer.getChatRoomId() == null)
            {
                startGroupConversationTextView
                    .setText(Constants.getString(R.string.volunteer_button_teacher_start));
                startGroupConversationTextView.setEnabled(false);
                groupConversationInfoTextView
                    .setText(Constants.getString(R.string.volunteer_create_conversation_info_wait));
            }
            else if (calendarItemPrimer.getChatRoomId() != null)
            {
                startGroupConversationTextView
                    .setText(Constants.getString(R.string.volunteer_button_teacher_open));
                startGroupConversationTextView.setEnabled(true);
                groupConversationInfoTextView
                    .setText(Constants.getString(R.string.volunteer_create_conversation_info_open));
            }
        }
        else // parent or child
        {
            // Parents and children see the container only when they committed something
            // themselves. They get an open button that stays disabled with a waiting hint until
            // the room exists.
            volunteerConversationContainer.setVisibility(didCommitAnything ? View.VISIBLE : View.GONE);
            startGroupConversationTextView
                .setText(Constants.getString(R.string.volunteer_button_parent_open));
            if (!didCommitAnything || calendarItemPrimer.getChatRoomId() == null)
            {
                if (didCommitAnything)
                {
                    groupConversationInfoTextView
                        .setText(Constants.getString(R.string.volunteer_create_conversation_info_wait));
                    groupConversationInfoTextView.setVisibility(View.VISIBLE);
                    startGroupConversationTextView.setEnabled(false);
                }
            }
            else
            {
                // Once both a commitment and a room exist, the hint is hidden and the button is
                // enabled.
                groupConversationInfoTextView.setVisibility(View.GONE);
                startGroupConversationTextView.setEnabled(true);
            }

        }

        // Creates the room when none exists, otherwise fetches the existing one. The create result
        // is handled in onVolunteerConversationStarted.
        startGroupConversationTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (calendarItemPrimer.getChatRoomId() == null)
                {
                    BusProvider.getInstance().post(
                        new PostVolunteerConversationEvent(calendarItemPrimer));
                }
                else
                {
                    BusProvider.getInstance().post(
                        new GetVolunteerConversationEvent(calendarItemPrimer));
                }
            }
        });
    }

    /**
     * Shows the ended banner in either of two cases. First, any recipient is a guardian-targeted
     * group whose group plan has ENDED; the loop stops at the first match. Second, the user is a
     * teacher on a FREE or ENDED plan and the item is not aimed only at a teacher group. Because
     * && binds tighter than ||, the guardian case alone is enough.
     */
    private void showInfoEndedBar()
    {
        boolean notifyParentsAfterInfo = false;
        for (REventRecipient recipient : calendarItemEvent.getRecipients())
        {
            if (recipient instanceof RGroupRecipient)
            {
                RGroupRecipient groupRecipient = (RGroupRecipient) recipient;
                if (groupRecipient.getTarget() == RRecipientTarget.GUARDIAN &&
                    groupRecipient.getGroup().getPricingPlan() == RPricingPlan.ENDED)
                {
                    notifyParentsAfterInfo = true;
                    break;
                }
            }
        }
        RPricingPlan pricingPlan = Constants.getPricingPlan();
        if ((pricingPlan == RPricingPlan.FREE || pricingPlan == RPricingPlan.ENDED)
            && Constants.isTeacher() && !calendarEventTeacherGroupOnly(calendarItemEvent)
            || notifyParentsAfterInfo)
        {
            infoEndedBar.setVisibility(View.VISIBLE);
        }
        else
        {
            infoEndedBar.setVisibility(View.GONE);
        }
    }

    /**
     * Subclasses the amount adapter to hook two callbacks: picking a commitment amount and opening
     * the volunteer details.
     */
    private RecyclerView.Adapter createVolunteerAdapter()
    {
        return new CalendarDetailAmountResourceAdapter(calendarItemEvent)
        {
            @Override
            protected void onSetResourceAmount(RCalendarItemAmountResource resourceItem)
            {
                // The maximum is what is still free plus the user's own share. For example, amount
                // 10 with 7 committed, 3 of them the user's, gives 10-7+3=6. If the resource is
                // over-committed, such as 5 with 8 committed and 3 own, the sum is 0 and Math.max
                // keeps 3 so the current value stays pickable. The picker starts at the current
                // commitment and reports back through OnNumberSelectedEvent.
                RCalendarItemAmountResourceCommitment commitment =
                    resourceItem.getAdditionalObjects(CalendarItemUtil.KEY_VOLUNTEER_COMMITMENT);
                resourceItemSetAmount = resourceItem;

                int commitmentAmount = commitment != null ? commitment.getAmount() : 0;
                int maxAmount = Math.max(commitmentAmount, resourceItemSetAmount.getAmount()
                    - resourceItemSetAmount.getAmountCommitted() + commitmentAmount);

                NumberPickerDialogFragment numberPickerDialogFragment =
                    NumberPickerDialogFragment.newInstance(0, maxAmount, commitmentAmount);
                numberPickerDialogFragment.show(getFragmentManager(), "fragment_edit_name");
            }

            @Override
            protected void onResourceClicked()
            {
                // Only teachers and the sender reach the details, and only while a router listener
                // is attached.
                if (listener != null && (Constants.isTeacher()
                    || calendarItemEvent.getRealisationReason() == REventRealisationReason.Sender))
                {
                    listener.onVolunteerDetailsClicked(calendarItemEvent);
                }
            }
        };
    }

    /**
     * Runs once per registration: it removes itself first, using the method name that exists on
     * the running API level. It then shows the "more" link only when the description wraps past
     * two lines.
     */
    @Override
    public void onGlobalLayout()
    {
        final ViewTreeObserver observer = descriptionTextView.getViewTreeObserver();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            observer.removeOnGlobalLayoutListener(this);
        }
        else
        {
            observer.removeGlobalOnLayoutListener(this);
        }

        if (descriptionTextView.getLineCount() > 2)
        {
            descriptionMoreTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            descriptionMoreTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Sorts recipients in place by lower-cased name, so chip order ignores case. A selected view,
     * or a list with fewer than two entries, shows one chip per name. Otherwise the view shows a
     * grey bubble with a count; three unselected recipients, for example, read as the groups_short
     * string for 3.
     */
    private void setRecipientText()
    {
        Collections.sort(calendarItemEvent.getRecipients(), new Comparator<REventRecipient>()
        {
            @Override
            public int compare(REventRecipient o1, REventRecipient o2)
            {
                return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
            }
        });

        if (recipientsTextView.isSelected() || calendarItemEvent.getRecipients().size() < 2)
        {
            // Show as spans
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            for (REventRecipient recipient : calendarItemEvent.getRecipients())
            {
                SpannableString spannableName = new SpannableString(recipient.getName());
                // Each chip's colour comes from the recipient's name; the trailing space separates
                // adjacent chips.
                spannableName.setSpan(new ChipSpanBubble(getContext(),
                        StaticValues.getTextIndexColor(recipient.getName())),
                    0, recipient.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(spannableName);
                ssb.append(" ");
            }

            recipientsTextView.setText(ssb);
            recipientsTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.parro_black));
            // Clears the grey bubble that the summary branch may have set on an earlier render.
            recipientsTextView.setBackgroundDrawable(null);
        }
        else
        {
            String groupText =
                Constants.getString(R.string.groups_short, calendarItemEvent.getRecipients().size());
            recipientsTextView.setText(groupText);
            recipientsTextView
                .setTextColor(ContextCompat.getColor(getContext(), R.color.parro_avatar_blue_normal));
            recipientsTextView.setBackgroundResource(R.drawable.bubble_background_grey);
        }
    }

    /**
     * True as soon as any amount resource has a committed total above zero from anyone; other
     * resource kinds and a null list count as no commits.
     */
    private boolean hasCommits(RCalendarItemPrimer calendarItemPrimer)
    {
        if (calendarItemPrimer.getResources() == null)
        {
            return false;
        }
        for (RCalendarItemResourcePrimer resource : calendarItemPrimer.getResources())
        {
            if (resource instanceof RCalendarItemAmountResource
                && ((RCalendarItemAmountResource) resource).getAmountCommitted() > 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the current user's own commitment on some amount resource is above zero; a
     * missing commitment object counts as none.
     */
    private boolean hasCommitted(RCalendarItemPrimer calendarItemPrimer)
    {
        if (calendarItemPrimer.getResources() == null)
        {
            return false;
        }
        for (RCalendarItemResourcePrimer resource : calendarItemPrimer.getResources())
        {
            if (resource instanceof RCalendarItemAmountResource)
            {
                RCalendarItemAmountResourceCommitment resourceCommitment =
                    resource.getAdditionalObjects(CalendarItemUtil.KEY_VOLUNTEER_COMMITMENT);
                if (resourceCommitment != null && resourceCommitment.getAmount() > 0)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * On success hands the new chat room to the router to open; on failure shows the error in the
     * coordinator snackbar.
     */
    @Subscribe
    public void onVolunteerConversationStarted(PostVolunteerConversationResponseEvent event)
    {
        if (event.getRetrofitError() == null)
        {
            listener.onCalendarChatRoomSelected(event.getChatRoomPrimer());
        }
        else
        {
            ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
        }
    }

    /**
     * Reuses the user's existing commitment object when there is one, otherwise creates one, then
     * sets the picked amount. Picking 0 still sends a save with amount 0. It relies on
     * resourceItemSetAmount, which saved state restores after recreation.
     */
    @Subscribe
    public void onNumberSelectedEvent(OnNumberSelectedEvent event)
    {
        RCalendarItemAmountResourceCommitment commitment =
            resourceItemSetAmount.getAdditionalObjects(CalendarItemUtil.KEY_VOLUNTEER_COMMITMENT);

        commitment = commitment != null ? commitment : new RCalendarItemAmountResourceCommitment();
        commitment.setAmount(event.getSelectedNumber());

        BusProvider.getInstance().post(
            new SaveResourceCommitmentEvent(calendarItemEvent.getCalendarItem(),
                resourceItemSetAmount, commitment));
    }

    /**
     * A successful save posts CalendarRefreshEvent for this item. refreshCalendarOnNotification
     * turns that into a fetch, and onRefreshCalendarResponseEvent re-renders with the new totals.
     */
    @Subscribe
    public void onSaveResouceCommitment(SaveResourceCommitmentResponseEvent saveCommitmentEvent)
    {
        if (saveCommitmentEvent.getRetrofitError() == null)
        {
            ErrorSnackbar.create(coordinatorLayout,
                Constants.getString(R.string.resource_amount_saved));
            BusProvider.getInstance().post(
                new CalendarRefreshEvent(calendarItemEvent.self().getId()));
        }
        else
        {
            ErrorSnackbar.create(coordinatorLayout, saveCommitmentEvent.getRetrofitError());
        }
    }

    /**
     * Wraps the single id in a list because the mark-read event takes a batch.
     */
    private void markRead(Long calendarItemId)
    {
        BusProvider.getInstance().post(new MarkReadEvent(Arrays.asList(calendarItemId)));
    }

    /**
     * On success records APP as the read channel, so later runs of setFields do not post the
     * request again.
     */
    @Subscribe
    public void onMarkReadResponse(MarkReadResponseEvent response)
    {
        if (null == response.getError())
        {
            calendarItemEvent.setReadBy(REventNotificationType.APP);
        }
    }

    /**
     * Layout used by the base class, which calls onCreateParroView after inflating it.
     */
    @Override
    protected int getFragmentLayoutId()
    {
        return R.layout.fragment_calendar_item;
    }

    /**
     * Non-creators send their answer; creators use the same buttons to open the RSVP overview.
     */
    @Override
    public void onYesClicked(RsvpComponent component)
    {
        if (!calendarItemCreator)
        {
            sendRsvpPrimer(RCalendarItemRSVPType.ACCEPT);
        }
        else
        {
            listener.onRsvpDetailsClicked(calendarItemEvent);
        }
    }

    /**
     * Same split as onYesClicked, answering TENTATIVE.
     */
    @Override
    public void onMaybeClicked(RsvpComponent component)
    {
        if (!calendarItemCreator)
        {
            sendRsvpPrimer(RCalendarItemRSVPType.TENTATIVE);
        }
        else
        {
            listener.onRsvpDetailsClicked(calendarItemEvent);
        }
    }

    /**
     * Same split as onYesClicked, answering DECLINE.
     */
    @Override
    public void onNoClicked(RsvpComponent component)
    {
        if (!calendarItemCreator)
        {
            sendRsvpPrimer(RCalendarItemRSVPType.DECLINE);
        }
        else
        {
            listener.onRsvpDetailsClicked(calendarItemEvent);
        }
    }

    /**
     * "No answer" sends nothing; it only opens the overview for creators.
     */
    @Override
    public void onNoAnswerClicked(RsvpComponent component)
    {
        if (calendarItemCreator)
        {
            listener.onRsvpDetailsClicked(calendarItemEvent);
        }
    }

    /**
     * Keeps the existing "rsvp" primer when present so its other fields are sent back unchanged,
     * and changes only the answer type.
     */
    private void sendRsvpPrimer(RCalendarItemRSVPType rsvp)
    {
        RCalendarItemRSVPPrimer rsvpPrimer =
            calendarItemEvent.getAdditionalObjects(new AdditionalObjectKey<>("rsvp"));

        rsvpPrimer = rsvpPrimer != null ? rsvpPrimer : new RCalendarItemRSVPPrimer();
        rsvpPrimer.setRsvp(rsvp);

        BusProvider.getInstance().post(
            new SaveRsvpEvent(calendarItemEvent, rsvpPrimer));
    }

    /**
     * Success stores the returned primer under "rsvp" and re-renders. Failure puts the component
     * back to the answer held at creation, or resets it when there was none, then shows the error.
     */
    @Subscribe
    public void onRSVPResponse(SaveRsvpResponseEvent saveRsvpResponseEvent)
    {
        if (saveRsvpResponseEvent.getRetrofitError() == null)
        {
            calendarItemEvent.getAdditionalObjects().put("rsvp",
                saveRsvpResponseEvent.getRsvpPrimer());
            setFields();
        }
        else
        {
            if (initialRsvpState == null)
            {
                rsvpComponent.resetState();
            }
            else
            {
                rsvpComponent.setRsvpSelection(initialRsvpState);
            }
            ErrorSnackbar.create(coordinatorLayout, saveRsvpResponseEvent.getRetrofitError());
        }
    }

    /**
     * Ignores refreshes for other items; for this one it asks for a fresh copy, which arrives in
     * onRefreshCalendarResponseEvent.
     */
    @Subscribe
    public void refreshCalendarOnNotification(CalendarRefreshEvent calendarRefreshEvent)
    {
        if (calendarRefreshEvent.getCalendarItemEventId().equals(calendarItemEvent.self().getId()))
        {
            BusProvider.getInstance().post(new RetrieveSingleCalendarItemEvent(calendarItemEvent));
        }
    }

    /**
     * Replaces the whole event with the server copy and re-renders; an error leaves the old copy
     * on screen.
     */
    @Subscribe
    public void onRefreshCalendarResponseEvent(
        RetrieveSingleCalendarItemResponseEvent refreshCalendarResponseEvent)
    {
        if (refreshCalendarResponseEvent.getRetrofitError() == null)
        {
            calendarItemEvent = refreshCalendarResponseEvent.getCalendarItemEvent();
            setFields();
        }
        else
        {
            ErrorSnackbar.create(coordinatorLayout, refreshCalendarResponseEvent.getRetrofitError());
        }
    }

    /**
     * The router must implement OnFragmentInteractionListener, otherwise this cast throws
     * ClassCastException.
     */
    @Override
    protected void setListener(BaseActivityRouter router)
    {
        listener = (OnFragmentInteractionListener) router;
    }

    /**
     * Reacts only to request code 0 with RESULT_OK. With the SAVED_CALENDAR_ITEM extra, the
     * returned event replaces the shown one and a saved message appears; without it, a save-failed
     * message is shown instead. Other codes and results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null &&
            data.getExtras() != null && data.getExtras().containsKey(SAVED_CALENDAR_ITEM))
        {
            calendarItemEvent = (RCalendarItemEvent) data.getExtras().getSerializable(SAVED_CALENDAR_ITEM);
            setFields();
            ErrorSnackbar.create(coordinatorLayout, Constants.getString(R.string.calendar_item_saved));
        }
        else if (requestCode == 0 && resultCode == Activity.RESULT_OK)
        {
            ErrorSnackbar.create(coordinatorLayout,
                Constants.getString(R.string.calendar_item_saved_failed));
        }
    }

    /**
     * Builds, without showing, the owner's action menu with a custom title and two options. Edit
     * is blocked with the ended dialog only for teachers on an ENDED plan whose item is not aimed
     * solely at a teacher group. Both options dismiss the menu.
     */
    private AlertDialog createDialog(final RCalendarItemEvent calendarItemEvent)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        String title = null;

        View alertView = inflater.inflate(R.layout.dialog_edit_schedule, null);
        builder.setView(alertView);
        View titleView = inflater.inflate(R.layout.item_title, null);

        TextView dialogTitleTextView = titleView.findViewById(R.id.header);
        dialogTitleTextView.setText(getResources().getString(R.string.calendar_popup_title));
        builder.setCustomTitle(titleView);
        final AlertDialog dialog = builder.create();

        final TextView editTextView = alertView.findViewById(R.id.edit);
        editTextView.setText(Constants.getString(R.string.calendar_popup_edit));
        editTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (Constants.getPricingPlan() == RPricingPlan.ENDED && Constants.isTeacher())
                {
                    if (!calendarEventTeacherGroupOnly(calendarItemEvent))
                    {
                        infoEndedBar.showEndedDialog();
                    }
                    else
                    {
                        listener.onEditCalendarItem(CalendarItemFragment.this, calendarItemEvent);
                    }
                }
                else
                {
                    listener.onEditCalendarItem(CalendarItemFragment.this, calendarItemEvent);
                }

                dialog.dismiss();
            }
        });

        final TextView deleteTextView = alertView.findViewById(R.id.delete);

        if (calendarItemEvent.getCalendarItem().getEndDate() != null)
        {

            // Adds one to the whole-day distance, so the range label appears only when the end is
            // at least one full day after the start. For example, Mon 10:00 to Wed 09:00 is 1 day,
            // plus 1 gives 2, so the range label is used. Mon 10:00 to Tue 09:00 gives 0+1=1, so
            // the single label is used.
            if (Days.daysBetween(calendarItemEvent.getCalendarItem().getStartDate(),
                calendarItemEvent.getCalendarItem().getEndDate()).plus(1).getDays() > 1)
            {
                title = Constants.getString(R.string.calendar_popup_cancel_range);
            }
            else
            {
                title = Constants.getString(R.string.calendar_popup_cancel);
            }
        }
        else
        {
            title = Constants.getString(R.string.calendar_popup_cancel);
        }

        deleteTextView.setText(title);

        deleteTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens the bottom sheet on the activity's fragment manager with the shared model;
                // the user's choice comes back through the observer set up in onCreate.
                BottomSheetPopup popup = BottomSheetPopup.newInstance(popupCalendarEditModel);
                popup.show(getActivity().getSupportFragmentManager(), popup.getTag());
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * True only for exactly one recipient that is a group targeted at TEACHER; a null list or any
     * other count gives false.
     */
    private boolean calendarEventTeacherGroupOnly(RCalendarItemEvent calendarItemEvent)
    {
        if (calendarItemEvent.getRecipients() != null
            && calendarItemEvent.getRecipients().size() == 1)
        {
            REventRecipient recipient = calendarItemEvent.getRecipients().get(0);
            return (recipient instanceof RGroupRecipient
                && ((RGroupRecipient)recipient).getTarget() == RRecipientTarget.TEACHER);
        }
        return false;
    }

    /**
     * For a cancelled item, asks to archive it and posts ArchiveCalendarItemEvent; otherwise asks
     * to cancel it and posts DeleteCalendarItemEvent with only the event. The bodies go through
     * Html.fromHtml, so the string resources may contain markup. show() both builds and displays
     * the dialog.
     */
    private AlertDialog createConfirmDialog()
    {
        AlertDialog.Builder alertDialog =
            new AlertDialog.Builder(getActivity(), R.style.ParroAlertTheme);

        alertDialog.setTitle(Constants.getString(R.string.confirm_cancel_calendar_title));

        if (calendarItemEvent.isCancelled())
        {
            alertDialog.setMessage(Html.fromHtml(Constants
                .getString(R.string.confirm_archive_calendar_body)));

            alertDialog.setPositiveButton(Constants.getString(R.string.confirm_archive_calendar_positive),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        BusProvider.getInstance().post(
                            new ArchiveCalendarItemEvent(calendarItemEvent));
                        dialog.dismiss();
                    }
                });

            // Setting Negative "NO" Button
            alertDialog.setNegativeButton(Constants.getString(R.string.confirm_archive_calendar_negative),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
        }
        else
        {
            alertDialog.setMessage(Html.fromHtml(Constants
                .getString(R.string.confirm_cancel_calendar_body)));

            alertDialog.setPositiveButton(Constants.getString(R.string.confirm_cancel_calendar_positive),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        BusProvider.getInstance().post(
                            new DeleteCalendarItemEvent(calendarItemEvent));
                        dialog.dismiss();
                    }
                });

            // Setting Negative "NO" Button
            alertDialog.setNegativeButton(Constants.getString(R.string.confirm_cancel_calendar_negative),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
        }

        // Showing Alert Message
        return alertDialog.show();
    }

    /**
     * Another part of the app can close this screen by posting the matching event; other items are
     * ignored.
     */
    @Subscribe
    public void onPopCalendarItemFragment(PopCalendarItemFragmentEvent event)
    {
        if (calendarItemEvent.equals(event.getPopCalendarEvent()))
        {
            popThisFragment();
        }
    }

    /**
     * Removal is left to the router.
     */
    private void popThisFragment()
    {
        listener.onCalendarItemRemoved(this);
    }

    /**
     * Pops only for a successful delete of this same item; an error is shown whichever item it
     * concerns.
     */
    @Subscribe
    public void onCalendarItemDeleted(DeleteCalendarItemResponseEvent deleteCalendarResponseEvent)
    {
        if (deleteCalendarResponseEvent.getError() == null && calendarItemEvent.equals(deleteCalendarResponseEvent.getCalendarItemEvent()))
        {
            popThisFragment();
        }
        else if (deleteCalendarResponseEvent.getError() != null)
        {
            ErrorSnackbar.create(coordinatorLayout, deleteCalendarResponseEvent.getError());
        }
    }

    /**
     * On success the item is gone from this view, so the fragment removes itself; otherwise the
     * error is shown.
     */
    @Subscribe
    public void onArchiveCalendarItemResponseEvent(
        ArchiveCalendarItemResponseEvent archiveCalendarResponseEvent)
    {
        if (archiveCalendarResponseEvent.getError() == null)
        {
            popThisFragment();
        }
        else
        {
            ErrorSnackbar.create(coordinatorLayout, archiveCalendarResponseEvent.getError());
        }
    }

    /**
     * After this, listener is null until setListener runs again.
     */
    @Override
    protected void detachListener()
    {
        listener = null;
    }

    /**
     * Saves the current event, which may be newer than the arguments, together with any resource
     * whose amount is still being picked; onCreate restores both.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        savedInstanceState.putSerializable(CALENDARITEM, calendarItemEvent);
        if (resourceItemSetAmount != null)
        {
            savedInstanceState.putSerializable(SETAMOUNTITEM, resourceItemSetAmount);
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Title shown by the base class for this screen.
     */
    @Override
    protected String getFragmentTitle()
    {
        return Constants.getString(R.string.title_calendar_detail);
    }

    /**
     * Uses the same owner-or-Sender test as calendarItemCreator, but evaluated against the current
     * event each time it runs.
     */
    @Override
    protected void setActionButtonVisibility(Button actionButton)
    {
        actionButton.setVisibility(calendarItemEvent.getCalendarItem().getOwner().identiteit()
            .getId().equals(Constants.getIdentityId())
            || calendarItemEvent.getRealisationReason() == REventRealisationReason.Sender
            ? View.VISIBLE : View.GONE);
    }

    /**
     * For a cancelled item the button opens the archive confirmation; otherwise, including a null
     * event, it opens the edit/cancel menu.
     */
    @Override
    protected void createButton(Button actionButton)
    {
        if (calendarItemEvent != null && calendarItemEvent.isCancelled())
        {
            actionButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    createConfirmDialog();
                }
            });
        }
        else
        {
            actionButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    createDialog(calendarItemEvent).show();
                }
            });
        }
    }

    /**
     * Callbacks to the router that hosts this fragment.
     */
    public interface OnFragmentInteractionListener
    {
        /**
         * Called from the action menu's edit option with this fragment and the current event.
         */
        void onEditCalendarItem(Fragment calendarItemFragment,
            RCalendarItemEvent calendarItemEvent);

        /**
         * Called when this fragment should go away: after a delete or archive succeeds, or on a
         * matching pop event.
         */
        void onCalendarItemRemoved(Fragment calendarItemFragment);

        /**
         * Called when a teacher or the sender taps a resource row.
         */
        void onVolunteerDetailsClicked(RCalendarItemEvent calendarItemEvent);

        /**
         * Called when the creator taps any RSVP button.
         */
        void onRsvpDetailsClicked(RCalendarItemEvent calendarItemEvent);

        /**
         * Called with the chat room returned after a volunteer conversation is created.
         */
        void onCalendarChatRoomSelected(RChatRoomPrimer chatRoom);
    }
}
