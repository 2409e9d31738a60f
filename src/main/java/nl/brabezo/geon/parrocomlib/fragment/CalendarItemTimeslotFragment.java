/*
 * Shows one calendar item that has timeslot resources, with a teacher view and a guardian view.
 * The item comes in through the arguments or the saved state, and onCreateParroView posts bus
 * requests: a guardian's children in the recipient groups, or, for the owning teacher, the
 * children with no timeslot yet. It then calls setFields, which redraws every view from the
 * current calendarItemEvent. Otto subscriber methods take the responses and either refresh an
 * adapter or replace calendarItemEvent and call setFields again. User actions go out as bus events
 * (RSVP, mark read, cancel, archive) or through the OnFragmentInteractionListener supplied by the
 * router.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.brabezo.cobra.restcontract.model.AdditionalObjectKey;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.IdentityComparator;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.adapter.CalendarDetailTimeslotResourceAdapter;
import nl.brabezo.geon.parrocomlib.adapter.GuardianChildTimeslotAdapter;
import nl.brabezo.geon.parrocomlib.adapter.IdentityAdapter;
import nl.brabezo.geon.parrocomlib.component.ChipSpanBubble;
import nl.brabezo.geon.parrocomlib.component.DividerItemDecoration;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.component.InfoBar;
import nl.brabezo.geon.parrocomlib.component.ParroTextDialog;
import nl.brabezo.geon.parrocomlib.component.RsvpComponent;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.ArchiveCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.CalendarRefreshEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteCalendarItemResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteTimeslotCommitmentResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetUncommittedChildrenEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetUncommittedChildrenResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGuardianChildEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGuardianChildResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.MarkReadEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.MarkReadResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PopCalendarItemFragmentEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RetrieveSingleCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RetrieveSingleCalendarItemResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveRsvpEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveRsvpResponseEvent;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.util.CalendarItemUtil;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemRSVPPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemRSVPType;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourcePrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResourceCommitment;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;
import nl.brabezo.geon.restcontract.model.event.REventNotificationType;
import nl.brabezo.geon.restcontract.model.event.REventReadCount;
import nl.brabezo.geon.restcontract.model.event.REventRealisationReason;
import nl.brabezo.geon.restcontract.model.event.REventRecipient;
import nl.brabezo.geon.restcontract.model.event.RGroupRecipient;
import nl.brabezo.geon.restcontract.model.identity.RChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGuardianChildPrimer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Implements RsvpComponent.AttendingOptions to get the RSVP button clicks, and
 * OnGlobalLayoutListener so the description can be measured once it is laid out.
 */
public class CalendarItemTimeslotFragment extends ParroBaseFragment implements RsvpComponent.AttendingOptions,
		ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * Key used for the item both in the creation arguments and in the saved instance state, so one
	 * lookup style serves both in onCreate.
	 */
	private static final String CALENDARITEM = "CALENDAR_ITEM";

	/**
	 * Extra key that onActivityResult reads from the result Intent of the edit screen to get the
	 * saved item.
	 */
	public static final String SAVED_CALENDAR_ITEM = "SAVED_CALENDAR_ITEM";

	private RCalendarItemEvent calendarItemEvent;

	private CoordinatorLayout coordinatorLayout;

	private TextView titleTextView;

	private TextView dateTextView;

	private TextView locationTextView;

	private TextView organizerTextView;

	private TextView descriptionTextView;

	private TextView descriptionMoreTextView;

	private InfoBar infoBar;

	private RsvpComponent rsvpComponent;

	private TextView recipientsTextView;

	private TextView calendarItemRead;

	private OnFragmentInteractionListener listener;

	/**
	 * True when the current identity owns the item or the event was realised as Sender; it decides
	 * whether RSVP clicks send an answer or open the RSVP details.
	 */
	private boolean calendarItemCreator;

	/**
	 * Set by onActivityResult or setForceRefresh and cleared in onResume after one refresh
	 * request, so each set causes at most one reload.
	 */
	private boolean forceRefresh;

	private TextView resourceTitletextView;

	/**
	 * RSVP answer held when the fragment was created; onRSVPResponse falls back to it when a save
	 * fails.
	 */
	private RCalendarItemRSVPType initialRsvpState;

	private RecyclerView resourceRecycler;

	/**
	 * Holds the timeslot adapter for teachers or the guardian child adapter otherwise;
	 * onRefreshChildrenEvent only notifies it.
	 */
	private RecyclerView.Adapter calendarAdapter;

	/**
	 * The same list instance goes to LoadGuardianChildEvent and to the child adapter;
	 * onRefreshChildrenEvent never replaces it and only calls notifyDataSetChanged.
	 */
	private List<RGuardianChildPrimer> children = new ArrayList<>();

	private IdentityAdapter<RChildPrimer> identityAdapter;

	/**
	 * Stays null except for a teacher who owns the item; onDeleteTimeslotCommitmentEvent uses
	 * non-null to decide whether to reload this list.
	 */
	private List<RChildPrimer> uncommittedChildren;

	private RecyclerView uncommittedRecycler;

	private TextView uncommittedTitle;

	private TextView sendDateTextView;

	private TextView sendDateMultiTextView;

	private TextView deadlineInfo;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param router
	 *            the router that handles all transitions
	 * @return A fragment containing the detail of the item.
	 */
	public static CalendarItemTimeslotFragment newInstance(final BaseActivityRouter router,
			final RCalendarItemEvent calendarItemEvent) {
		// The router and the arguments go together to setActivityRouter; the item is stored
		// serialized under CALENDARITEM.
		CalendarItemTimeslotFragment fragment = new CalendarItemTimeslotFragment();
		Bundle args = new Bundle();
		args.putSerializable(CALENDARITEM, calendarItemEvent);
		fragment.setActivityRouter(router, args);
		return fragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments are read first and the saved state second, so after a recreate the copy from
		// onSaveInstanceState wins; it may be newer after a refresh or an edit.
		if (getArguments() != null && getArguments().containsKey(CALENDARITEM)) {
			calendarItemEvent = (RCalendarItemEvent) getArguments().getSerializable(CALENDARITEM);
		}
		if (savedInstanceState != null && savedInstanceState.containsKey(CALENDARITEM)) {
			calendarItemEvent = (RCalendarItemEvent) savedInstanceState.getSerializable(CALENDARITEM);
		}
		// Takes the RSVP answer from the "rsvp" additional object, if present, as the state to
		// fall back to later.
		if (calendarItemEvent != null) {
			final RCalendarItemRSVPPrimer rcalendarItemRsvpPrimer = calendarItemEvent
					.getAdditionalObjects(new AdditionalObjectKey<>("rsvp"));
			if (rcalendarItemRsvpPrimer != null) {
				initialRsvpState = rcalendarItemRsvpPrimer.getRsvp();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sends the same refresh request a bus notification would; refreshCalendarOnNotification
		// matches the id, so it always posts a reload for this item.
		if (forceRefresh) {
			refreshCalendarOnNotification(new CalendarRefreshEvent(calendarItemEvent.self().getId()));
			forceRefresh = false;
		}
	}

	@Override
	protected void onCreateParroView(final View view, final Bundle savedInstanceState) {
		coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator);
		titleTextView = (TextView) view.findViewById(R.id.calendar_item_title);
		dateTextView = (TextView) view.findViewById(R.id.calendar_item_date);
		locationTextView = (TextView) view.findViewById(R.id.calendar_item_location);
		organizerTextView = (TextView) view.findViewById(R.id.calendar_item_organizer);
		descriptionTextView = (TextView) view.findViewById(R.id.calendar_item_description);
		// Lets the description scroll inside its view while its lines are limited, until the
		// "more" link removes the limit.
		descriptionTextView.setMovementMethod(new ScrollingMovementMethod());
		descriptionMoreTextView = (TextView) view.findViewById(R.id.calendar_item_description_more);
		infoBar = (InfoBar) view.findViewById(R.id.info_bar);
		rsvpComponent = (RsvpComponent) view.findViewById(R.id.attend_component);
		recipientsTextView = (TextView) view.findViewById(R.id.recipients);
		calendarItemRead = (TextView) view.findViewById(R.id.calendar_read);
		resourceRecycler = (RecyclerView) view.findViewById(R.id.resource_recycler);
		resourceTitletextView = (TextView) view.findViewById(R.id.resource_title);
		uncommittedRecycler = (RecyclerView) view.findViewById(R.id.uncommitted_children_recycler);
		uncommittedTitle = (TextView) view.findViewById(R.id.uncommitted_title);
		sendDateMultiTextView = (TextView) view.findViewById(R.id.send_date_multi_info);
		sendDateTextView = (TextView) view.findViewById(R.id.send_date_info);
		deadlineInfo = (TextView) view.findViewById(R.id.deadline_info);


		// Guardian path: the uncommitted list is hidden, and the children to show are loaded for
		// the groups this item was sent to.
		if (!Constants.isTeacher()) {
			uncommittedTitle.setVisibility(View.GONE);
			final Long authRoleId = Constants.getAuthRoleId();
			// load the guardian's children within the recipient groups
			final List<Long> groupIds = new ArrayList<>();
			// Only group recipients give an id; other recipient types are skipped. Example:
			// recipients [group A, one person] give groupIds [id of A].
			for (REventRecipient recipient : calendarItemEvent.getRecipients()) {
				if (recipient instanceof RGroupRecipient) {
					groupIds.add(((RGroupRecipient) recipient).getGroup().self().getId());
				}
			}
			BusProvider.getInstance().post(new LoadGuardianChildEvent(authRoleId, groupIds, children));
		} else {
			final Long myIdentityId = Constants.getIdentityId();
			// Teacher path: only the item owner loads the uncommitted children; for other teachers
			// uncommittedChildren stays null.
			if (calendarItemEvent.getCalendarItem().getOwner().identiteit().getId().equals(myIdentityId)) {
				uncommittedChildren = new ArrayList<>();
				BusProvider.getInstance().post(new GetUncommittedChildrenEvent(calendarItemEvent));
			}
		}
		// Runs last because it needs every view bound above and, for the owner, the
		// uncommittedChildren list the identity adapter wraps.
		setFields();
	}

	/**
	 * Rebuilds the whole screen from calendarItemEvent; it runs on first display and again after
	 * an RSVP save, a refresh and a delete response.
	 */
	private void setFields() {
		titleTextView.setText(calendarItemEvent.getCalendarItem().getTitle());
		DateTime startDate = calendarItemEvent.getCalendarItem().getStartDate();
		// A start later than midnight of its own day has a time, so the format with time is used.
		// Example: 14:30 uses calendar_item_detail_format and 00:00 uses
		// calendar_item_detail_format_no_time.
		DateTimeFormatter parro = DateTimeFormat.forPattern(Constants.getString(startDate.isAfter(startDate.withTimeAtStartOfDay()) ? R.string.calendar_item_detail_format : R.string.calendar_item_detail_format_no_time));

		if (calendarItemEvent.isCancelled()) {
			dateTextView.setPaintFlags(dateTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			dateTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.parro_grey_dark));
			locationTextView.setPaintFlags(dateTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			locationTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.parro_grey_dark));
		}

		String dateString = parro.print(calendarItemEvent.getCalendarItem().getStartDate());

		// An end on another day is printed with the full start format; an end on the same day uses
		// calendar_item_detail_end. Example: 10:00 to 11:00 on one day gives start text, " - ",
		// and end printed with the end pattern.
		if (calendarItemEvent.getCalendarItem().getEndDate() != null) {
			DateTimeFormatter endFormatter = DateTimeFormat.forPattern(Constants.getString(R.string.calendar_item_detail_end));
			DateTimeFormatter formatToUse = !calendarItemEvent.getCalendarItem().getEndDate().withTimeAtStartOfDay()
					.equals(calendarItemEvent.getCalendarItem().getStartDate().withTimeAtStartOfDay()) ? parro
					: endFormatter;
			dateString += " - "
					+ formatToUse.print(calendarItemEvent.getCalendarItem().getEndDate());
		}
		dateTextView.setText(dateString);

		boolean isTeacher = Constants.isTeacher();
		// With no schedule date, the creation time stands in as the send date.
		DateTime scheduleDate = calendarItemEvent.getCalendarItem().getScheduleDate() != null ? calendarItemEvent.getCalendarItem().getScheduleDate() : calendarItemEvent.getCreatedAt().toDateTime();

		// Send dates appear only to teachers; guardians always get both send views hidden.
		if (scheduleDate != null && isTeacher) {
			sendDateTextView.setText(Constants.getString(R.string.start_assign_info, parro.print(scheduleDate)));
			sendDateTextView.setVisibility(View.VISIBLE);
		} else {
			sendDateTextView.setVisibility(View.GONE);
		}
		DateTime scheduleMultiDate = calendarItemEvent.getCalendarItem().getMultiChildScheduleDate();
		if (scheduleMultiDate != null && isTeacher) {
			sendDateMultiTextView.setText(Constants.getString(R.string.start_assign_multi_info, parro.print(scheduleMultiDate)));
			sendDateMultiTextView.setVisibility(View.VISIBLE);
		} else {
			sendDateMultiTextView.setVisibility(View.GONE);
		}

		// With no deadline set, the start date is shown as the deadline.
		DateTime deadlineDate = calendarItemEvent.getCalendarItem().getDeadlineDate() != null ? calendarItemEvent.getCalendarItem().getDeadlineDate() : calendarItemEvent.getCalendarItem().getStartDate();
		deadlineInfo.setText(Constants.getString(R.string.deadline_info, parro.print(deadlineDate)));

		// Location is hidden when null or only whitespace; the text is still set, so a blank value
		// just stays invisible.
		locationTextView.setVisibility((calendarItemEvent.getCalendarItem().getLocation() != null && calendarItemEvent
				.getCalendarItem().getLocation().trim().length() != 0) ? View.VISIBLE : View.GONE);
		locationTextView.setText(calendarItemEvent.getCalendarItem().getLocation());

		// Organizer

		String organisationText = Constants.getString(R.string.calendar_detail_organiser,
				calendarItemEvent.getCalendarItem().getOwner().getName());
		organizerTextView.setText(organisationText);
		// The "more" click clears the line limit and hides itself; with no description the
		// organizer line is centred instead of left aligned.
		if (calendarItemEvent.getCalendarItem().getDescription() != null
				&& calendarItemEvent.getCalendarItem().getDescription().length() > 0) {
			descriptionTextView.setText(calendarItemEvent.getCalendarItem().getDescription());
			descriptionTextView.setVisibility(View.VISIBLE);
			descriptionMoreTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					descriptionTextView.setMaxLines(Integer.MAX_VALUE);
					descriptionMoreTextView.setVisibility(View.GONE);
				}
			});
			organizerTextView.setGravity(Gravity.LEFT);
		} else {
			descriptionTextView.setVisibility(View.GONE);
			descriptionMoreTextView.setVisibility(View.GONE);
			organizerTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		// Registered on each setFields call; onGlobalLayout removes it after the first layout
		// pass, so each call measures once.
		descriptionTextView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		DateTimeFormatter simpleEdited = DateTimeFormat
				.forPattern(Constants.getString(R.string.calendar_edited_date_format));
		// An edit made today prints only its time; an earlier edit prints with the date pattern.
		if (null != calendarItemEvent.getLastEditedAt()
				&& calendarItemEvent.getLastEditedAt().withTimeAtStartOfDay()
						.equals(DateTime.now().withTimeAtStartOfDay())) {
			simpleEdited = DateTimeFormat.forPattern(Constants.getString(R.string.calendar_edited_time_format));
		}

		// Reset info bar
		infoBar.setVisibility(View.GONE);

		// Cancelled
		if (calendarItemEvent.isCancelled()) {
			infoBar.setVisibility(View.VISIBLE);
			String cancelledText = String.format(Constants.getString(R.string.calendar_item_cancelled_detail),
					simpleEdited.print(calendarItemEvent.getLastEditedAt()));
			infoBar.setText(cancelledText);
			// The enabled flag is set twice; the last call leaves the remove button enabled only
			// while the item is not archived.
			setActionButtonEnabled(false);
			rsvpComponent.setVisibility(View.GONE);
			setActionButtonText(Constants.getString(R.string.remove_calendar_item));
			setActionButtonEnabled(!calendarItemEvent.isArchived());
			setActionButtonVisibility(View.VISIBLE);
		} else {
			// Edited
			if (calendarItemEvent.getLastEditedAt() != null) {
				infoBar.setVisibility(View.VISIBLE);
				String editedText = String.format(Constants.getString(R.string.calendar_item_edited_detail),
						simpleEdited.print(calendarItemEvent.getLastEditedAt()));
				infoBar.setText(editedText);
			}
		}

		// Expired
		if (calendarItemEvent.getCalendarItem().getStartDate().isBeforeNow() && !calendarItemEvent.isCancelled()) {
			infoBar.setVisibility(View.VISIBLE);
			String expiredText = String.format(Constants.getString(R.string.calendar_item_expired_detail));
			infoBar.setText(expiredText);
			setActionButtonEnabled(false);
		}

		// RSVP

		calendarItemCreator = calendarItemEvent.getCalendarItem().getOwner().identiteit().getId().equals(Constants.getIdentityId())
				|| calendarItemEvent.getRealisationReason() == REventRealisationReason.Sender;
		// RSVP items hide the read count; the component is in edit mode only for non-creators.
		if (calendarItemEvent.getCalendarItem().isRsvpRequired()) {
			rsvpComponent.setVisibility(View.VISIBLE);
			calendarItemRead.setVisibility(View.GONE);
			rsvpComponent.setOnAttendingOptionsClicked(this);
			rsvpComponent.setEditMode(!calendarItemCreator, calendarItemEvent.getCalendarItem());
			// Non-creators cannot answer once the start has passed or the item is cancelled;
			// creators keep the component usable to open details.
			if (!calendarItemCreator && (calendarItemEvent.getCalendarItem().getStartDate().isBeforeNow()
					|| calendarItemEvent.isCancelled())) {
				rsvpComponent.setEnabled(false);
			}
			final RCalendarItemRSVPPrimer rcalendarItemRsvpPrimer = calendarItemEvent
					.getAdditionalObjects(new AdditionalObjectKey<>("rsvp"));
			// The stored answer is shown only to non-creators, who gave it.
			if (rcalendarItemRsvpPrimer != null && !calendarItemCreator) {
				rsvpComponent.setRsvpSelection(rcalendarItemRsvpPrimer.getRsvp());
			}
		} else {
			rsvpComponent.setVisibility(View.GONE);
			if (calendarItemCreator && !calendarItemEvent.isCancelled()) {
				// The read count shows only to a creator of a live item that has been sent: no
				// schedule date, or one that is now or past. Example: a schedule date tomorrow
				// hides it.
				if (calendarItemEvent.getCalendarItem().getScheduleDate() == null
						|| !calendarItemEvent.getCalendarItem().getScheduleDate().isAfterNow()) {
					REventReadCount readCount = calendarItemEvent
							.getAdditionalObjects(new AdditionalObjectKey<>("readcount"));
					if (readCount != null) {
						// Fills read and total into the string. Example: read 3 and total 10 give
						// the text for 3 out of 10.
						calendarItemRead.setText(String.format(Constants.getString(R.string.calendar_item_detail_read),
								readCount.getRead(), readCount.getTotal()));
						calendarItemRead.setVisibility(View.VISIBLE);
					} else {
						calendarItemRead.setVisibility(View.GONE);
					}
				} else {
					calendarItemRead.setVisibility(View.GONE);
				}
			} else {
				calendarItemRead.setVisibility(View.GONE);
			}
		}

		setRecipientText();
		// Only with more than one recipient can the list be toggled between the count bubble and
		// the full chips.
		if (calendarItemEvent.getRecipients().size() > 1) {
			recipientsTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					v.setSelected(!v.isSelected());
					setRecipientText();
				}
			});
		}
		// A missing readBy means this viewer has not read it yet; onMarkReadResponse sets it, so
		// later setFields calls post nothing more.
		if (calendarItemEvent.getReadBy() == null) {
			markRead(calendarItemEvent.self().getId());
		}

		if (calendarItemCreator && !calendarItemEvent.isCancelled()) {
			setActionButtonText(Constants.getString(R.string.calendar_item_edit));
		}

		// Sorts the resources in place by index, ascending, so both adapters list them in that
		// order.
		Collections.sort(calendarItemEvent.getCalendarItem().getResources(), new Comparator<RCalendarItemResourcePrimer>() {

			@Override
			public int compare(final RCalendarItemResourcePrimer lhs, final RCalendarItemResourcePrimer rhs) {
				return Integer.valueOf(lhs.getIndex()).compareTo(rhs.getIndex());
			}
		});
		if (Constants.isTeacher()) {
			resourceTitletextView.setText(R.string.resource_timeslot_detail_header);
			calendarAdapter = createTimeslotAdapter();
			// Tapping an uncommitted child sends that child's existing commitment, or a new
			// commitment holding only the child when none exists.
			identityAdapter = new IdentityAdapter<RChildPrimer>(getContext(), uncommittedChildren) {

				@Override
				protected void onItemSelected(final RChildPrimer item) {
					if (listener != null) {
						RCalendarItemTimeslotResourceCommitment timeSlotCommitment = CalendarItemUtil.getTimeslotCommitment(
								calendarItemEvent, item);
						if (timeSlotCommitment == null) {
							timeSlotCommitment = new RCalendarItemTimeslotResourceCommitment();
							timeSlotCommitment.setChild(item);
						}
						listener.onChildForTimeslotClicked(calendarItemEvent, timeSlotCommitment);
					}
				}
			};
			// The uncommitted list is set up only for the owner, matching where onCreateParroView
			// created the list.
			if (calendarItemEvent.getCalendarItem().getOwner().identiteit().getId().equals(Constants.getIdentityId())) {
				LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
				mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
				RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), 1);
				uncommittedRecycler.setNestedScrollingEnabled(false);
				uncommittedRecycler.addItemDecoration(itemDecoration);
				uncommittedRecycler.setLayoutManager(mLayoutManager);
				uncommittedRecycler.setAdapter(identityAdapter);
				uncommittedTitle.setVisibility(View.VISIBLE);
			} else {
				uncommittedTitle.setVisibility(View.GONE);
			}
		} else {
			resourceTitletextView.setText(R.string.resource_child_detail_header);
			calendarAdapter = createChildAdapter();
		}
		resourceTitletextView.setVisibility(View.VISIBLE);
		resourceRecycler.setVisibility(View.VISIBLE);
		resourceRecycler.setNestedScrollingEnabled(false);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), 1);
		resourceRecycler.addItemDecoration(itemDecoration);
		resourceRecycler.setLayoutManager(mLayoutManager);
		resourceRecycler.setAdapter(calendarAdapter);

	}

	/**
	 * Taps do nothing for non-teachers; isChild picks between opening a child's commitment and
	 * opening the whole timeslot.
	 */
	private RecyclerView.Adapter createTimeslotAdapter() {
		return new CalendarDetailTimeslotResourceAdapter(getContext(), calendarItemEvent) {
			@Override
			protected void onItemSelected(final RCalendarItemTimeslotResource item, final RCalendarItemTimeslotResourceCommitment selectedChild, final boolean isChild) {
				if(!Constants.isTeacher()) {
					return;
				}
				if (isChild) {
					listener.onChildForTimeslotClicked(calendarItemEvent, selectedChild);
				} else {
					listener.onTimeslotClicked(calendarItemEvent, item);
				}
			}

			@Override
			protected boolean canAssign() {
				return !isTeacher;
			}
		};
	}

	/**
	 * Guardians can pick a child only before the item starts; with no commitment yet, a new one
	 * holding only that child is passed on.
	 */
	private RecyclerView.Adapter createChildAdapter() {
		return new GuardianChildTimeslotAdapter(getContext(), calendarItemEvent, children, false) {

			@Override
			protected void onBindParroViewHolder(final ViewHolder holder, final RGuardianChildPrimer item, final int position) {
				super.onBindParroViewHolder(holder, item, position);
			}

			@Override
			protected void onItemSelected(final RGuardianChildPrimer item) {
				if(Constants.isTeacher()) {
					return;
				}
				if (calendarItemEvent.getCalendarItem().getStartDate().isBeforeNow()) {
					return;
				}

				RCalendarItemTimeslotResourceCommitment selectedChild = CalendarItemUtil.getTimeslotCommitment(calendarItemEvent, item);
				if (selectedChild == null) {
					selectedChild = new RCalendarItemTimeslotResourceCommitment();
					selectedChild.setChild(item);
				}
				listener.onChildForTimeslotClicked(calendarItemEvent, selectedChild);
			}
		};
	}

	@Subscribe
	public void onDeleteTimeslotCommitmentEvent(DeleteTimeslotCommitmentResponseEvent deleteTimeslotCommitmentResponseEvent){
		// After a commitment is removed, the item is loaded again, and the uncommitted children
		// too when this screen shows them, so both lists stay in step.
		if (deleteTimeslotCommitmentResponseEvent.getRetrofitError() == null) {
			refreshCalendarOnNotification(new CalendarRefreshEvent(calendarItemEvent.self().getId()));
			if (uncommittedChildren != null) {
				BusProvider.getInstance().post(new GetUncommittedChildrenEvent(calendarItemEvent));
			}
		} else {
			ErrorSnackbar.create(coordinatorLayout, deleteTimeslotCommitmentResponseEvent.getRetrofitError());
		}
	}
	
	@Subscribe
	public void onGetUncommittedChildrenResponseEvent(
			GetUncommittedChildrenResponseEvent getUncommittedChildrenResponseEvent) {
		uncommittedChildren.clear();
		uncommittedChildren.addAll(getUncommittedChildrenResponseEvent.getUncommittedChildren());
		Collections.sort(uncommittedChildren, new IdentityComparator());
		identityAdapter.notifyDataSetChanged();
	}

	@Override
	public void onGlobalLayout() {
		ViewTreeObserver viewTreeObserver = descriptionTextView.getViewTreeObserver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			viewTreeObserver.removeOnGlobalLayoutListener(this);
		} else {
			viewTreeObserver.removeGlobalOnLayoutListener(this);
		}
		if (descriptionTextView.getLineCount() > 2) {
			descriptionMoreTextView.setVisibility(View.VISIBLE);
		} else {
			descriptionMoreTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Sorts recipients in place by lower-cased name, then shows a grey count bubble when the view
	 * is not selected and there are two or more recipients; otherwise it shows one coloured chip
	 * per name. Example: 3 groups show the groups_short text with 3, and a tap switches to three
	 * chips.
	 */
	private void setRecipientText() {
		Collections.sort(calendarItemEvent.getRecipients(), new Comparator<REventRecipient>() {
			@Override
			public int compare(final REventRecipient lhs, final REventRecipient rhs) {
				return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
			}
		});
		if (!recipientsTextView.isSelected() && calendarItemEvent.getRecipients().size() >= 2) {
			recipientsTextView
					.setText(Constants.getString(R.string.groups_short, calendarItemEvent.getRecipients().size()));
			recipientsTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.parro_avatar_blue_normal));
			recipientsTextView.setBackgroundResource(R.drawable.bubble_background_grey);
		} else {
			SpannableStringBuilder recipients = new SpannableStringBuilder();
			for (REventRecipient recipient : calendarItemEvent.getRecipients()) {
				// Each chip's colour comes from the name through StaticValues.getTextIndexColor; a
				// space after each chip keeps the chips apart.
				SpannableString string = new SpannableString(recipient.getName());
				string.setSpan(
						new ChipSpanBubble(getContext(), StaticValues.getTextIndexColor(recipient.getName())), 0,
						recipient.getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				recipients.append(string);
				recipients.append(" ");
			}
			recipientsTextView.setText(recipients);
			recipientsTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.parro_black));
			recipientsTextView.setBackgroundDrawable(null);
		}
	}

	private void markRead(final Long id) {
		// The API takes a list, so the single id goes in a list of one.
		BusProvider.getInstance().post(new MarkReadEvent(Arrays.asList(new Long[]{id})));
	}

	@Subscribe
	public void onMarkReadResponse(MarkReadResponseEvent markReadResponseEvent) {
		// Records the read locally only on success; after a failure the next setFields call posts
		// another mark-read.
		if (markReadResponseEvent.getError() == null) {
			calendarItemEvent.setReadBy(REventNotificationType.APP);
		}
	}

	@Override
	protected int getFragmentLayoutId() {
		return R.layout.fragment_calendar_timeslot_item;
	}

	@Override
	public void onYesClicked(final RsvpComponent rsvpComponent) {
		if (!calendarItemCreator) {
			sendRsvpPrimer(RCalendarItemRSVPType.ACCEPT);
		} else {
			listener.onRsvpDetailsClicked(calendarItemEvent);
		}
	}

	@Override
	public void onMaybeClicked(final RsvpComponent rsvpComponent) {
		if (!calendarItemCreator) {
			sendRsvpPrimer(RCalendarItemRSVPType.TENTATIVE);
		} else {
			listener.onRsvpDetailsClicked(calendarItemEvent);
		}
	}

	@Override
	public void onNoClicked(final RsvpComponent rsvpComponent) {
		if (!calendarItemCreator) {
			sendRsvpPrimer(RCalendarItemRSVPType.DECLINE);
		} else {
			listener.onRsvpDetailsClicked(calendarItemEvent);
		}
	}

	@Override
	public void onNoAnswerClicked(final RsvpComponent rsvpComponent) {
		if (calendarItemCreator) {
			listener.onRsvpDetailsClicked(calendarItemEvent);
		}
	}

	/**
	 * Reuses the stored "rsvp" primer and sets the new type on it before the save returns, or
	 * starts a new primer when none is stored.
	 */
	private void sendRsvpPrimer(final RCalendarItemRSVPType type) {
		// We fetch the object or create
		RCalendarItemRSVPPrimer rcalendarItemRsvpPrimer = calendarItemEvent
				.getAdditionalObjects(new AdditionalObjectKey<>("rsvp"));
		if (rcalendarItemRsvpPrimer == null) {
			rcalendarItemRsvpPrimer = new RCalendarItemRSVPPrimer();
		}
		rcalendarItemRsvpPrimer.setRsvp(type);
		BusProvider.getInstance().post(new SaveRsvpEvent(calendarItemEvent, rcalendarItemRsvpPrimer));
	}

	@Subscribe
	public void onRefreshChildrenEvent(LoadGuardianChildResponseEvent loadGuardianChildResponseEvent){
		// The child list was filled under the adapter, so a refresh of the adapter is all that is
		// needed on success.
		if(loadGuardianChildResponseEvent.getRetrofitError() == null){
			calendarAdapter.notifyDataSetChanged();
		}else{
			ErrorSnackbar.create(coordinatorLayout, loadGuardianChildResponseEvent.getRetrofitError());
		}
	}

	/**
	 * Handles the RSVP response.
	 */
	@Subscribe
	public void onRSVPResponse(final SaveRsvpResponseEvent saveRsvpResponseEvent) {
		if (saveRsvpResponseEvent.getRetrofitError() == null) {
			// Put new additional object in there
			calendarItemEvent.getAdditionalObjects().put("rsvp", saveRsvpResponseEvent.getRsvpPrimer());
			setFields();
		} else {
			if (initialRsvpState == null) {
				rsvpComponent.resetState();
			} else {
				rsvpComponent.setRsvpSelection(initialRsvpState);
			}
			ErrorSnackbar.create(coordinatorLayout, saveRsvpResponseEvent.getRetrofitError());
		}
	}

	@Subscribe
	public void refreshCalendarOnNotification(final CalendarRefreshEvent event) {
		if (event.getCalendarItemEventId().equals(calendarItemEvent.self().getId())) {
			BusProvider.getInstance().post(new RetrieveSingleCalendarItemEvent(calendarItemEvent));
		}
	}

	/**
	 * Handles the refreshed calendar item.
	 */
	@Subscribe
	public void onRefreshCalendarResponseEvent(final RetrieveSingleCalendarItemResponseEvent responseEvent) {
		if (responseEvent.getRetrofitError() == null) {
			this.calendarItemEvent = responseEvent.getCalendarItemEvent();
			setFields();
		} else {
			ErrorSnackbar.create(coordinatorLayout, responseEvent.getRetrofitError());

		}
	}

	@Override
	protected void setListener(BaseActivityRouter router) {
		// The router must implement OnFragmentInteractionListener, or the cast throws
		// ClassCastException.
		listener = (OnFragmentInteractionListener) router;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with RESULT_OK counts: with the saved item extra it takes that item
		// and reloads on the next onResume; without it a failure message shows. Other results are
		// ignored.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null
				&& data.getExtras().containsKey(SAVED_CALENDAR_ITEM)) {
			calendarItemEvent = (RCalendarItemEvent) data.getExtras().getSerializable(SAVED_CALENDAR_ITEM);
			forceRefresh = true;
			ErrorSnackbar.create(coordinatorLayout, Constants.getString(R.string.calendar_item_saved));
		} else if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			ErrorSnackbar.create(coordinatorLayout, Constants.getString(R.string.calendar_item_saved_failed));
		}

	}

	/**
	 * Offers edit, which hands the item to the listener, and cancel, which opens the confirm
	 * dialog; both close this dialog.
	 */
	private AlertDialog createDialog(final RCalendarItemEvent calendarItemEvent) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View view = inflater.inflate(R.layout.dialog_edit_schedule, null);
		builder.setView(view);
		final View customTitle = inflater.inflate(R.layout.item_title, null);
		((TextView) customTitle.findViewById(R.id.header)).setText(getResources().getString(R.string.calendar_popup_title));
		builder.setCustomTitle(customTitle);
		final AlertDialog dialog = builder.create();

		final TextView edit = (TextView) view.findViewById(R.id.edit);
		edit.setText(Constants.getString(R.string.calendar_popup_edit));
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				listener.onEditCalendarItem(CalendarItemTimeslotFragment.this, calendarItemEvent);
				dialog.dismiss();
			}
		});

		final TextView delete = (TextView) view.findViewById(R.id.delete);
		delete.setText(Constants.getString(R.string.calendar_popup_cancel));
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				createConfirmDialog();
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * A cancelled item is offered archiving and a live one is offered cancelling; confirming posts
	 * the event and leaves the screen right away, without waiting for the response.
	 */
	private AlertDialog createConfirmDialog() {
		ParroTextDialog builder = new ParroTextDialog(getContext());
		builder.setTitle(Constants.getString(R.string.confirm_cancel_calendar_title));
		if (calendarItemEvent.isCancelled()) {
			builder.setBody(Constants.getString(R.string.confirm_archive_calendar_body));
			builder.setPositiveButton(Constants.getString(R.string.confirm_archive_calendar_positive),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							BusProvider.getInstance().post(new ArchiveCalendarItemEvent(calendarItemEvent));
							dialog.dismiss();
							popThisFragment();
						}
					});
			builder.setNegativeButton(Constants.getString(R.string.confirm_archive_calendar_negative),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
		} else {
			builder.setBody(Constants.getString(R.string.confirm_cancel_calendar_body));
			builder.setPositiveButton(Constants.getString(R.string.confirm_cancel_calendar_positive),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							BusProvider.getInstance().post(new DeleteCalendarItemEvent(calendarItemEvent));
							dialog.dismiss();
							popThisFragment();
						}
					});
			builder.setNegativeButton(Constants.getString(R.string.confirm_cancel_calendar_negative),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
		}

		return builder.show();
	}

	@Subscribe
	public void onCalendarItemDeleted(final DeleteCalendarItemResponseEvent event) {
		// A successful delete of this item marks it cancelled and archived locally and redraws;
		// errors are shown whatever item they are for.
		if (event.getError() == null && calendarItemEvent.equals(event.getCalendarItemEvent())) {
			calendarItemEvent.setCancelled(true);
			calendarItemEvent.setArchived(true);
			setFields();
		} else if (event.getError() != null) {
			ErrorSnackbar.create(coordinatorLayout, event.getError());
		}
	}

	@Subscribe
	public void onPopCalendarItemFragment(PopCalendarItemFragmentEvent event) {
		// Leaves the screen only when the event names this item, compared with equals.
		if (this.calendarItemEvent.equals(event.getPopCalendarEvent())) {
			popThisFragment();
		}
	}

	private void popThisFragment() {
		listener.onCalendarItemRemoved(CalendarItemTimeslotFragment.this);
	}

	@Override
	protected void detachListener() {
		this.listener = null;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// Stores the current item, refreshed or edited, so onCreate restores that copy instead of
		// the original argument.
		outState.putSerializable(CALENDARITEM, calendarItemEvent);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected String getFragmentTitle() {
		// Falls back to the generic title when the item or its title is missing.
		if (calendarItemEvent != null && calendarItemEvent.getCalendarItem().getTitle() != null) {
			return calendarItemEvent.getCalendarItem().getTitle();
		}
		return Constants.getString(R.string.title_calendar_detail);
	}

	/**
	 * Shows the action button only to the owner of the calendar item
	 */
	@Override
	protected void setActionButtonVisibility(final Button actionButton) {
		// Visible only when the current identity owns the item, whatever the earlier
		// setActionButtonVisibility(View.VISIBLE) call in setFields asked for.
		actionButton.setVisibility(calendarItemEvent.getCalendarItem().getOwner().identiteit().getId()
				.equals(Constants.getIdentityId()) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Sets the action button listener
	 */
	@Override
	protected void createButton(final Button actionButton) {
		// The click handler is chosen from the state at creation time: a cancelled item goes
		// straight to the archive confirmation, and any other item opens the edit or cancel
		// dialog.
		if (calendarItemEvent != null && calendarItemEvent.isCancelled()) {
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					createConfirmDialog();
				}
			});
		} else {
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {

					createDialog(calendarItemEvent).show();
				}
			});
		}
	}

	/**
	 * Lets a caller ask for one reload the next time onResume runs.
	 */
	public void setForceRefresh(final boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated to
	 * the activity and potentially other fragments contained in that activity.
	 */
	public interface OnFragmentInteractionListener {

		void onEditCalendarItem(Fragment fragment, RCalendarItemEvent calendarItemEvent);

		void onRsvpDetailsClicked(RCalendarItemEvent calendarItemEvent);

		/**
		 * Called from the teacher timeslot adapter when a whole timeslot is tapped.
		 */
		void onTimeslotClicked(RCalendarItemEvent calendarItemEvent, RCalendarItemTimeslotResource rCalendarItemTimeslotResource);

		/**
		 * The commitment may be a new one that holds only the child, with nothing saved yet, when
		 * the child had no timeslot.
		 */
		void onChildForTimeslotClicked(RCalendarItemEvent calendarItemEvent, RCalendarItemTimeslotResourceCommitment rCalendarItemTimeslotResourceCommitment);

		/**
		 * Called by popThisFragment after cancelling, archiving or a matching pop event, so the
		 * host can remove this fragment.
		 */
		void onCalendarItemRemoved(Fragment fragment);
	}
}
