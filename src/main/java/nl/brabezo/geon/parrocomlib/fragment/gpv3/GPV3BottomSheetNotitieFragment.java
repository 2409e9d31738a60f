/*
 * Shows one child's booked timeslot (child name, time range and who assigned it) in a bottom sheet
 * and lets the user edit the note stored on that timeslot's commitment. The calendar item and
 * timeslot resource come from the fragment arguments on first creation and from the saved-state
 * bundle after recreation. Saving posts a SaveTimeslotCommitmentEvent on the bus, and the
 * SaveResourceCommitmentResponseEvent handler then either dismisses the sheet or reports the error
 * and asks for the calendar item to be reloaded. After the first edit, the sheet can no longer be
 * cancelled, and any collapse or hide is turned back into expanded. The text watcher is attached
 * in onResume and removed in onPause, so it only reacts while the sheet is in the foreground.
 */
package nl.brabezo.geon.parrocomlib.fragment.gpv3;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.IdentitySelectAdapter;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.RetrieveSingleCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveResourceCommitmentResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveTimeslotCommitmentEvent;
import nl.brabezo.geon.parrocomlib.util.CalendarItemUtil;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResourceCommitment;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;
import nl.brabezo.geon.restcontract.model.identity.RChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

public class GPV3BottomSheetNotitieFragment extends GPV3BottomSheetBaseFragment
{

	private static String CALENDAR_ITEM = "calendar_item";
	private static String TIMESLOT_RESOURCE = "timeslot_resource";

	private IdentitySelectAdapter<RChildPrimer> identityAdapter;
	private List<RChildPrimer> selectedChildren;
	private List<RChildPrimer> uncommitedChildPrimers;
	private RecyclerView identityRecycler;
	private ProgressBar progressBar;
	private RCalendarItemTimeslotResource timeslotResource;

	private RCalendarItemEvent calendarItemEvent;

	private boolean madeChanges = false;

	private EditText notitieEditText;
	private TextWatcher textWatcher;
	private ViewGroup viewGroup;

	public static GPV3BottomSheetNotitieFragment newInstance(
		RCalendarItemEvent calendarItem, RCalendarItemTimeslotResource timeslotResource)
	{
		GPV3BottomSheetNotitieFragment fragment = new GPV3BottomSheetNotitieFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable(CALENDAR_ITEM, calendarItem);
		arguments.putSerializable(TIMESLOT_RESOURCE, timeslotResource);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// After a recreation, the values come from the bundle written by onSaveInstanceState under
		// the same keys. If there are neither arguments nor saved state, both fields stay null.
		if (savedInstanceState == null && getArguments() != null)
		{
			this.calendarItemEvent = (RCalendarItemEvent) getArguments()
				.getSerializable(CALENDAR_ITEM);
			this.timeslotResource = (RCalendarItemTimeslotResource) getArguments()
				.getSerializable(TIMESLOT_RESOURCE);

		}
		else if (savedInstanceState != null)
		{
			this.calendarItemEvent = (RCalendarItemEvent) savedInstanceState
				.getSerializable(CALENDAR_ITEM);
			this.timeslotResource = (RCalendarItemTimeslotResource) savedInstanceState
				.getSerializable(TIMESLOT_RESOURCE);
		}
		this.uncommitedChildPrimers = new ArrayList<>();
		this.selectedChildren = new ArrayList<>();

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return super.onCreateDialog(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
		Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);

		viewGroup = view.findViewById(R.id.subTree);

		toolbarTitle.setText(Constants.getString(R.string.gpv3_information));
		// The commitment is read from the resource's additional objects under
		// KEY_TIMESLOT_COMMITMENT. The view and the save handler both rely on it being present.
		RCalendarItemTimeslotResourceCommitment timeslotResourceCommitment = timeslotResource
			.getAdditionalObjects(CalendarItemUtil.KEY_TIMESLOT_COMMITMENT);

		String childName = timeslotResourceCommitment.getChild().getName();

		TextView txtChildName = (TextView) view.findViewById(R.id.child_name);
		txtChildName.setText(childName);

		TextView txtTimeslotTime = (TextView) view.findViewById(R.id.time_slot_time);

		// Both ends use the "HH:mm" pattern, giving text such as "15:00 - 15:15".
		txtTimeslotTime.setText((timeslotResource.getStartTime().toString("HH:mm")) + " - "
			+ timeslotResource.getEndTime().toString("HH:mm"));

		TextView txtAssignedBy = (TextView) view.findViewById(R.id.assigned_by);

		// The guardian takes precedence, and the teacher is shown only when the commitment has no
		// guardian.
		RIdentityPrimer timeslotCreator = timeslotResourceCommitment.getGuardian() == null
			? timeslotResourceCommitment.getTeacher()
			: timeslotResourceCommitment.getGuardian();

		txtAssignedBy.setText(Constants.getString(R.string.timeslot_assigned_teacher,
			timeslotCreator.getName()));

		notitieEditText = (EditText) view.findViewById(R.id.notitie);
		// The stored comment is filled in before onResume registers the text watcher, so loading
		// it does not set madeChanges.
		notitieEditText.setText(timeslotResourceCommitment.getComment());

		textWatcher = new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				madeChanges = true;

				// bepalen of er op 't kruisje geklikt kan worden om te sluiten
				if (madeChanges)
				{
					getDialog().setCancelable(false);
					getDialog().setCanceledOnTouchOutside(false);
				}
				else
				{
					getDialog().setCancelable(true);
					getDialog().setCanceledOnTouchOutside(true);
				}

				// Every keystroke forces the sheet open, so the field being typed in stays
				// visible.
				bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
			}
		};

		notitieEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean b)
			{
				// bottomSheetBehavior is checked for null because focus can change before the base
				// class has set it up.
				if (b && bottomSheetBehavior != null)
				{
					bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
				}
			}
		});

		return view;
	}

	/**
	 * After an edit, collapsing or hiding is undone by expanding again, and the other states are
	 * ignored. Without edits, the base class handles the change as usual.
	 */
	@Override
	protected void onStateChange(View bottomSheet, int newState)
	{
		if (madeChanges)
		{
			switch (newState)
			{
				case BottomSheetBehavior.STATE_COLLAPSED:
					bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
					break;
				case BottomSheetBehavior.STATE_HIDDEN:
					bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
					break;
			}
		}
		else
			super.onStateChange(bottomSheet, newState);
	}

	@Override
	protected void initActionButton(Button btnAction)
	{
		btnAction.setText(Constants.getString(R.string.wizard_hint_button_save));
		btnAction.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				RCalendarItemTimeslotResourceCommitment timeslotResourceCommitment = timeslotResource
					.getAdditionalObjects(CalendarItemUtil.KEY_TIMESLOT_COMMITMENT);

				// Empty text is stored as null, not as an empty string, so clearing the field
				// removes the comment.
				if (notitieEditText.getText().length() > 0)
				{
					timeslotResourceCommitment.setComment(notitieEditText.getText().toString());
				}
				else
				{
					timeslotResourceCommitment.setComment(null);
				}

				// The outcome of the save arrives asynchronously in onTimeslotSaved.
				BusProvider.getInstance().post(new SaveTimeslotCommitmentEvent(
					calendarItemEvent.getCalendarItem(), timeslotResource,
					timeslotResourceCommitment));
			}
		});
		btnAction.setVisibility(View.VISIBLE);
	}

	@Subscribe
	public void onTimeslotSaved(SaveResourceCommitmentResponseEvent saveTimeslotResponseEvent)
	{
		// A null error means success, and the sheet closes. On failure, the sheet stays open with
		// the user's text, the error is shown as both a toast and a snackbar, and the calendar
		// item is requested again.
		if (saveTimeslotResponseEvent.getRetrofitError() == null)
		{
			dismiss();
		}
		else
		{
			Toast.makeText(getContext(),
				saveTimeslotResponseEvent.getRetrofitError().getMessage(), Toast.LENGTH_SHORT)
				.show();
			ErrorSnackbar.create(viewGroup, saveTimeslotResponseEvent.getRetrofitError());
			BusProvider.getInstance()
				.post(new RetrieveSingleCalendarItemEvent(calendarItemEvent));
		}
	}

	@Override
	protected int getStubbedLayout()
	{
		return R.layout.fragment_bottom_gpv3_notitie;
	}

	@Override
	public void onPause()
	{
		// The watcher is removed here and added again in onResume, so the add and remove calls
		// stay balanced and only one watcher is ever attached.
		notitieEditText.removeTextChangedListener(textWatcher);
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		notitieEditText.addTextChangedListener(textWatcher);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// The values are stored under the same keys that onCreate reads on recreation.
		outState.putSerializable(TIMESLOT_RESOURCE, timeslotResource);
		outState.putSerializable(CALENDAR_ITEM, calendarItemEvent);
		super.onSaveInstanceState(outState);
	}
}
