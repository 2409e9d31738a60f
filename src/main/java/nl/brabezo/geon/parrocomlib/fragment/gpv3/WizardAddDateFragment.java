/*
 * Wizard step where the user builds a list of schedule dates, each holding one or more time
 * ranges, that will be turned into timeslots. The list comes from the calendar item and is edited
 * in place, and onNext hands it back to the router through OnFragmentInteractionListener. Adapter
 * callbacks open a time-range picker or a date picker and remember which date and range they were
 * opened for. The results come back as FinishTimeFromToEvent and CalendarDateSetResponseEvent bus
 * events and are written to those remembered positions. Every change calls validateForm, which
 * recounts the available slots in the info bar and enables Next only when at least one slot
 * exists.
 */
package nl.brabezo.geon.parrocomlib.fragment.gpv3;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.SchedulerDateAdapter;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.component.InfoBar;
import nl.brabezo.geon.parrocomlib.component.LinearLayoutManagerWithSmoothScroller;
import nl.brabezo.geon.parrocomlib.eventbus.event.CalendarDateSetResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.FinishTimeFromToEvent;
import nl.brabezo.geon.parrocomlib.fragment.DatePickerDialogFragment;
import nl.brabezo.geon.parrocomlib.fragment.TimeFromToDialogFragment;
import nl.brabezo.geon.parrocomlib.model.PCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.model.ScheduleDate;
import nl.brabezo.geon.parrocomlib.model.ScheduleTimeRange;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Days;
import org.joda.time.LocalTime;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class WizardAddDateFragment extends CalendarV3BaseFragment
{
	/**
	 * These defaults are computed once, when the class is initialised: seven days ahead at 15:00
	 * and 17:00. Every instance created later in the same process shares them.
	 */
	private static DateTime defaultScheduleStartTime = DateTime.now().plusDays(7)
			.withTime(LocalTime.parse("15:00"));
	private static DateTime defaultScheduleEndTime = DateTime.now().plusDays(7)
			.withTime(LocalTime.parse("17:00"));
	private static final String SAVED_DATE = "saved_date";

	private LinearLayoutManager linearLayoutManager;
	private SchedulerDateAdapter schedulerDateAdapter;
	private List<ScheduleDate> scheduleDateList;
	private int changeDateposition;
	private RecyclerView dateRecycler;
	private OnFragmentInteractionListener mListener;

	private int editRangePosition;
	private int editDatePosition;
	private boolean nextAllowed = false;

	private DateTimeFormatter dayFormatter = DateTimeFormat
			.forPattern(Constants.getString(R.string.appendix_ttl_format));
	private DateTimeFormatter timeFormatter = DateTimeFormat
			.forPattern(Constants.getString(R.string.calendar_time_format));

	/**
	 * The router passed to newInstance must implement this interface, because setListener casts
	 * it.
	 */
	public interface OnFragmentInteractionListener
	{
		void onTimeslotResourcesAdded(
			PCalendarItemEvent pCalendarItemEvent);
	}

	public static WizardAddDateFragment newInstance(BaseActivityRouter activityRouter)
	{
		WizardAddDateFragment fragment = new WizardAddDateFragment();
		fragment.setActivityRouter(activityRouter);

		return fragment;
	}

	public static WizardAddDateFragment newInstance(BaseActivityRouter activityRouter,
		PCalendarItemEvent pCalendarItemEvent)
	{
		WizardAddDateFragment fragment = new WizardAddDateFragment();

		Bundle arguments = new Bundle();
		arguments.putSerializable("CALENDAR_ITEM", pCalendarItemEvent);

		fragment.setActivityRouter(activityRouter, arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// All edits on this screen go to this list, and onNext writes it back with setDateList.
		scheduleDateList = calendaritemEvent.getDateList();
	}

	@Override
	protected void onCreateParroView(View view, Bundle savedInstanceState)
	{
		super.onCreateParroView(view, savedInstanceState);

		dateRecycler = (RecyclerView) view.findViewById(R.id.dates_recycler);

		// The screen never starts empty: a default date with a 15:00–17:00 range is added when the
		// list has no dates.
		if (scheduleDateList.isEmpty())
		{
			scheduleDateList.add(createNewItem());
		}

		schedulerDateAdapter = new SchedulerDateAdapter(getContext(), scheduleDateList)
		{
			@Override
			protected void onEditTimeRange(int position, int datePosition)
			{
				// These positions are kept so that onTimeChanged knows which range the picker
				// result belongs to.
				editRangePosition = position;
				editDatePosition = datePosition;

				if (scheduleDateList.get(datePosition).getTimeRangeList().size() > position)
				{
					ScheduleTimeRange timeRange = scheduleDateList.get(datePosition)
							.getTimeRangeList().get(position);

					// bepaal begin en einde voor de tijdkiezer
					DateTime from;
					DateTime until;

					List<ScheduleTimeRange> timeRangeList = scheduleDateList.get(datePosition)
							.getTimeRangeList();

					// The picker's lower bound is the end of the previous range, or midnight for
					// the first range. The upper bound is the start of the next range, or the next
					// midnight for the last range.
					if (position > 0)
					{
						from = timeRangeList.get(position - 1).getUntil();
					}
					else
					{
						from = scheduleDateList.get(datePosition).getScheduleDate()
								.withTimeAtStartOfDay();
					}

					if ((timeRangeList.size() - 1) > position)
					{
						until = timeRangeList.get(position + 1).getFrom();
					}
					else
					{
						until = scheduleDateList.get(datePosition).getScheduleDate().plusDays(1)
								.withTimeAtStartOfDay();
					}

					TimeFromToDialogFragment fragment =
						TimeFromToDialogFragment.newInstance(timeRange.getFrom(),
							timeRange.getUntil());

					// Example: with ranges 09:00–10:00, 13:00–14:00 and 16:00–17:00, editing the
					// middle range limits the picker to 10:00–16:00. Editing the first range
					// limits it to midnight–13:00.
					fragment.setInBetween(from, until);

					fragment.show(getFragmentManager(), "fragment_edit_name");
				}
			}

			@Override
			protected void onChangeDate(int datePosition)
			{
				changeDateposition = datePosition;

				DatePickerDialogFragment fragment =
					DatePickerDialogFragment.newInstance(scheduleDateList.get(datePosition)
						.getScheduleDate());
				// The picker is given a CalendarDateSetResponseEvent, and this fragment handles
				// that event type in onStartDateSet using changeDateposition.
				fragment
						.setResponseEvent(new CalendarDateSetResponseEvent(DateTime.now()));
				fragment.show(getActivity().getSupportFragmentManager(), "datePicker");
			}

			@Override
			protected void dateRangeAdded()
			{
				validateForm();
			}
		};

		linearLayoutManager = new LinearLayoutManagerWithSmoothScroller(getContext(),
				LinearLayoutManagerWithSmoothScroller.VERTICAL, false);
		dateRecycler.setLayoutManager(linearLayoutManager);
		dateRecycler.setAdapter(schedulerDateAdapter);

		addDayFab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A new date is appended after the last one. The Next state is re-checked, the
				// adapter is told about the insert at the end, and the list scrolls to it.
				scheduleDateList.add(createNewItem());
				validateForm();
				schedulerDateAdapter.notifyItemInserted(scheduleDateList.size() - 1);

				linearLayoutManager
						.smoothScrollToPosition(dateRecycler, null, scheduleDateList.size() - 1);

			}
		});

		validateForm();
	}


	@Override
	protected void createInfoBar(InfoBar infoBar)
	{
		updateInfoBar(infoBar);
		infoBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Adds up the minutes of every range and divides by the calendar item's slot length, dropping
	 * any remainder. It then subtracts one slot per coffee break and compares the total with one
	 * less than the number of recipients. Example: ranges of 120 and 60 minutes with a length of
	 * 15 give 12 slots, and one coffee break leaves 11. getGpLength() must not be zero, because
	 * the integer division would throw.
	 */
	private void updateInfoBar(InfoBar infoBar)
	{
		int childCount;
		int timeslotCount = 0;

		int countableSlotMinutes = 0;
		for (ScheduleDate scheduleDate : scheduleDateList)
		{
			for (ScheduleTimeRange timeRange : scheduleDate.getTimeRangeList())
			{
				countableSlotMinutes +=
					Math.abs(Minutes.minutesBetween(timeRange.getFrom(), timeRange.getUntil())
						.getMinutes());
			}
		}

		timeslotCount = countableSlotMinutes / calendaritemEvent.getGpLength();

		for (RCalendarItemTimeslotResource timeslotResource : calendaritemEvent.getSlotList())
		{
			if (timeslotResource.isCoffeeBreak())
			{
				timeslotCount--;
			}
		}

		childCount = calendaritemEvent.getCalendarItemEvent().getRecipients().size()
				- 1;

		infoBar.setCloseVisible(false);

		infoBar.setText(
			Constants.getQuantityString(R.plurals.gp_children, childCount, childCount) + " "
				+ Constants.getQuantityString(R.plurals.gp_timeslots, timeslotCount,
					timeslotCount));

		// The icon colour shows whether there are at least as many slots as counted children.
		if (timeslotCount >= childCount)
		{
			infoBar.setIconColor(R.color.parro_secundary);
			infoBar.setInfoIcon("\ue634");
		}
		else
		{
			infoBar.setIconColor(R.color.parro_primary);
			infoBar.setInfoIcon("\ue67a");
		}

		// This flag is the only input validateForm uses, so updateInfoBar must run before it is
		// read.
		if (timeslotCount > 0)
		{
			nextAllowed = true;
		}
		else
		{
			nextAllowed = false;
		}
	}

	@Override
	protected int getStubbedLayout()
	{
		return R.layout.stubbed_v3_dates;
	}

	@Override
	protected boolean validateForm()
	{
		updateInfoBar(infoBar);

		if (!nextAllowed)
		{
			setNextButtonEnabled(false);
			return false;
		}

		setNextButtonEnabled(true);
		return true;
	}

	@Subscribe
	public void onStartDateSet(CalendarDateSetResponseEvent calendarDateSetResponseEvent)
	{
		if (calendarDateSetResponseEvent.getDateTimeSet().isBefore(DateTime.now()))
		{
			ErrorSnackbar.create(coordinatorView,
				Constants.getString(R.string.gpv3_error_date_future));
		}
		else
		{
			// Every entry is checked, including the one being changed, so picking the date it
			// already has is also rejected.
			for (ScheduleDate scheduleDate : scheduleDateList)
			{
				// The calendar dates are compared, so a date that is already in the list is
				// rejected.
				if (Days.daysBetween(scheduleDate.getScheduleDate().toLocalDate(),
					calendarDateSetResponseEvent
					.getDateTimeSet().toLocalDate()).getDays() == 0)
				{
					ErrorSnackbar.create(coordinatorView,
						Constants.getString(R.string.gpv3_error_date_exists));
					return;
				}
			}

			DateTime newDate = calendarDateSetResponseEvent.getDateTimeSet();
			// The date is changed in place and the list is re-sorted, and indexOf then finds where
			// the entry moved. Example: moving position 0 past two later dates gives newPosition
			// 2, so the adapter is told about a move from 0 to 2 and a change to 3 items starting
			// at 0.
			ScheduleDate scheduleDate = scheduleDateList.get(changeDateposition);
			scheduleDate.setScheduleDate(newDate);

			Collections.sort(scheduleDateList, new Comparator<ScheduleDate>()
			{
				@Override
				public int compare(ScheduleDate o1, ScheduleDate o2)
				{
					return o1.getScheduleDate().compareTo(o2.getScheduleDate());
				}
			});

			int newPosition = scheduleDateList.indexOf(scheduleDate);

			schedulerDateAdapter.notifyItemMoved(changeDateposition, newPosition);
			schedulerDateAdapter.notifyItemRangeChanged(Math.min(changeDateposition, newPosition),
					Math.abs(newPosition - changeDateposition) + 1);
			validateForm();

		}
	}

	@Subscribe
	public void onTimeChanged(FinishTimeFromToEvent finishTimeFromToEvent)
	{
		// The picker result overwrites the range at the positions saved in onEditTimeRange. The
		// whole date row is then refreshed, because the ranges are drawn inside it.
		scheduleDateList.get(editDatePosition).getTimeRangeList().get(editRangePosition)
				.setFrom(finishTimeFromToEvent.getFromTime());

		scheduleDateList.get(editDatePosition).getTimeRangeList().get(editRangePosition)
				.setUntil(finishTimeFromToEvent.getToTime());

		schedulerDateAdapter.notifyItemChanged(editDatePosition);
		validateForm();
	}

	@Override
	protected void onNext()
	{
		calendaritemEvent.setDateList(scheduleDateList);
		mListener.onTimeslotResourcesAdded(calendaritemEvent);
	}

	/**
	 * When dates already exist, the new date is the day after the last one, moved past a weekend,
	 * and it copies the last date's ranges. Example: last date Friday, so Saturday is moved on to
	 * Monday. When the list is empty, the new date is the default start date with a single default
	 * range.
	 */
	private ScheduleDate createNewItem()
	{
		List<ScheduleTimeRange> timeRangeList = new ArrayList<>();
		DateTime scheduleDate = defaultScheduleStartTime;

		if (!scheduleDateList.isEmpty())
		{
			// if possible add new item with next date and identical timeslots
			int lastDateItem = scheduleDateList.size() - 1;

			scheduleDate = scheduleDateList.get(lastDateItem).getScheduleDate().plusDays(1);

			scheduleDate = getNextWeekDay(scheduleDate);

			for (ScheduleTimeRange scheduleTimeRange : scheduleDateList.get(lastDateItem)
					.getTimeRangeList())
			{
				// The copied ranges keep their original DateTime values here; the ScheduleDate
				// made below moves them onto its own date and keeps only their times.
				timeRangeList
						.add(new ScheduleTimeRange(
							scheduleTimeRange.getFrom(), scheduleTimeRange.getUntil()));
			}
		}
		else
		{
			timeRangeList.add(new ScheduleTimeRange(
				getNextWeekDay(defaultScheduleStartTime), getNextWeekDay(defaultScheduleEndTime)));
		}
		// Calling getNextWeekDay again does nothing on a weekday, so the dates from both branches
		// end up on a weekday.
		return new ScheduleDate(getNextWeekDay(scheduleDate), timeRangeList);
	}

	private DateTime getNextWeekDay(DateTime date)
	{
		// Joda numbers the days Monday 1 to Sunday 7, so 8 minus the day gives Monday: Saturday
		// (6) moves 2 days and Sunday (7) moves 1.
		if (date.getDayOfWeek() == DateTimeConstants.SUNDAY
				|| date.getDayOfWeek() == DateTimeConstants.SATURDAY)
		{
			date = date.plusDays(8 - date.getDayOfWeek());
		}
		return date;
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	protected void setListener(BaseActivityRouter activityRouter)
	{
		// The cast throws ClassCastException if the router does not implement
		// OnFragmentInteractionListener.
		mListener = (OnFragmentInteractionListener) activityRouter;
	}

	@Override
	protected void detachListener()
	{
		mListener = null;
	}

	@Override
	protected int getNavigationButtonText()
	{
		return R.string.wizard_hint_button_next;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{

		super.onSaveInstanceState(outState);
	}

	@Override
	protected boolean hasFloatingActionButton()
	{
		return true;
	}

	@Override
	protected boolean initialEnabledState()
	{
		// Next starts out enabled, and the validateForm call at the end of onCreateParroView then
		// sets its actual state.
		return true;
	}
}
