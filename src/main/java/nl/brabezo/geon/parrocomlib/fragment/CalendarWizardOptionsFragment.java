/*
 * The first step of a calendar wizard: the user picks whether the new calendar item is a scheduled
 * activity, an organised item or a timeslot. One RCalendarItemEvent is created in onCreate, or
 * restored from saved state, and kept across recreation by onSaveInstanceState. Each option's
 * click handler sets the type on that event's calendar item and hands the event to the listener
 * obtained from the activity router. When the pricing plan is ENDED, an info bar is shown and the
 * timeslot option is disabled.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.InfoPopupBar;
import nl.brabezo.geon.parrocomlib.model.PCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.auth.RPricingPlan;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemType;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;

public class CalendarWizardOptionsFragment extends ParroBaseFragment {

	/**
	 * Bundle key under which onSaveInstanceState writes the event and onCreate reads it back; both
	 * must use this same key or restoration yields null.
	 */
	private static final String CALENDAR_ITEM_EVENT = "CALENDAR_ITEM_EVENT";

	private OnFragmentInteractionListener mListener;
	private TextView creditsHeader;
	private TextView creditsBody;
	private TextView creditsExpand;
	private InfoPopupBar endedPopupBar;
	/**
	 * Set in onCreate, before the view is built, and shared by all option handlers; each handler
	 * changes the type on this same calendar item object.
	 */
	private RCalendarItemEvent calendarItemEvent;

	public static CalendarWizardOptionsFragment newInstance(BaseActivityRouter activityRouter) {
		CalendarWizardOptionsFragment fragment = new CalendarWizardOptionsFragment();
		fragment.setActivityRouter(activityRouter);
		return fragment;
	}

	/** Maakt een nieuw, leeg agenda-event aan, of herstelt het opgeslagen event. **/
	@Override
	public void onCreate(@Nullable Bundle state) {
		super.onCreate(state);
		// A fresh event starts with a primer whose resources are null;
		// CalendarWizardOrganiseFragment.onCreate replaces a null list with an empty one.
		if (state == null) {
			calendarItemEvent = new RCalendarItemEvent();
			RCalendarItemPrimer calendarItem = new RCalendarItemPrimer();
			calendarItem.setResources(null);
			calendarItemEvent.setCalendarItem(calendarItem);
		} else {
			// Restoring the saved event keeps any type already chosen when the fragment is
			// recreated.
			calendarItemEvent = (RCalendarItemEvent) state.getSerializable(CALENDAR_ITEM_EVENT);
		}
	}

	@Override
	protected void onCreateParroView(View rootView, @Nullable Bundle savedInstanceState) {
		creditsHeader = (TextView) rootView.findViewById(R.id.option_credits_header);
		creditsBody = (TextView) rootView.findViewById(R.id.option_credits_body);

		endedPopupBar = (InfoPopupBar) rootView.findViewById(R.id.info_ended_bar);

		// The plan is read once here to drive both the ended bar and the timeslot option; the
		// credits click handler below reads it again at click time.
		RPricingPlan pricingPlan = Constants.getPricingPlan();
		if (pricingPlan == RPricingPlan.ENDED) {
			endedPopupBar.setText(Constants.getString(R.string.ended_calendar_teacher));
			endedPopupBar.setVisibility(View.VISIBLE);
		} else {
			endedPopupBar.setVisibility(View.GONE);
		}

		// The credits container is hidden at once; the body and expand wiring below is still set
		// up.
		rootView.findViewById(R.id.option_credits_container).setVisibility(View.GONE);

		creditsBody.setText(null);
		creditsBody.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// PRE_PILOT plans go to the listener's pilot info, and every other plan opens the
				// prices page with an ACTION_VIEW intent.
				if (Constants.getPricingPlan() == RPricingPlan.PRE_PILOT) {
					mListener.onShowPilotInfo();
				} else {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/forward/to=prices"));
					startActivity(browserIntent);
				}
			}
		});
		creditsExpand = (TextView) rootView.findViewById(R.id.option_credits_expand);
		creditsExpand.setTypeface(StaticValues.getParroFont());
		creditsExpand.setText("\uea10");
		creditsExpand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the body is hidden, showing it also hides the expand control itself;
				// otherwise the body is hidden and the glyph is reset.
				if (creditsBody.getVisibility() == View.GONE) {
					creditsBody.setVisibility(View.VISIBLE);
					creditsExpand.setVisibility(View.GONE);
				} else {
					creditsBody.setVisibility(View.GONE);
					creditsExpand.setText("\uea10");
				}

			}
		});

		rootView.findViewById(R.id.option_schedule_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The type is set on the shared primer in place, and the raw event is passed on.
				calendarItemEvent.getCalendarItem().setType(RCalendarItemType.ACTIVITY);
				mListener.onCreateCalendarActivity(calendarItemEvent);
			}
		});

		rootView.findViewById(R.id.option_organise_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RCalendarItemPrimer calendarItem = calendarItemEvent.getCalendarItem();
				calendarItem.setType(RCalendarItemType.VOLUNTEER);
				// This stores back the same primer object that was just read, so only the type
				// change matters.
				calendarItemEvent.setCalendarItem(calendarItem);
				mListener.onCreateOrganiseActivity(calendarItemEvent);
			}
		});

		View timeslotContainer = rootView.findViewById(R.id.option_timeslot_container);
		// Only plans other than ENDED get a click listener; in that case the event is wrapped in a
		// PCalendarItemEvent for the timeslot callback.
		if (pricingPlan != RPricingPlan.ENDED) {
			timeslotContainer.setEnabled(true);
			timeslotContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RCalendarItemPrimer calendarItem = calendarItemEvent.getCalendarItem();
					calendarItem.setType(RCalendarItemType.TIMESLOT);
					calendarItemEvent.setCalendarItem(calendarItem);
					mListener.onCreateTimeSlotActivity(new PCalendarItemEvent(calendarItemEvent));
				}
			});
		} else {
			// With an ENDED plan, no listener is attached, and the container, header and body are
			// all disabled.
			timeslotContainer.setEnabled(false);
			rootView.findViewById(R.id.option_timeslot_header).setEnabled(false);
			rootView.findViewById(R.id.option_timeslot_body).setEnabled(false);
		}
	}

	/** Deze methode highlight alleen dat wat binnen de []-haken staat **/
	private SpannableString getHighlightedString(String text) {
		// The text must contain '[' before ']'; if either is missing, indexOf returns -1 and
		// substring throws.
		int start = text.indexOf("[");
		int end = text.indexOf("]");
		String displayText = text.substring(0, start) + text.substring(start + 1, end) + text.substring(end + 1);
		SpannableString spannableString = new SpannableString(displayText);
		spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.parro_avatar_blue_normal)), start, end, 0);
		return spannableString;
	}

	@Override
	protected int getFragmentLayoutId() {
		return R.layout.fragment_agenda_options;
	}

	@Override
	protected void setListener(BaseActivityRouter activityRouter) {
		// The router must implement OnFragmentInteractionListener, or this cast throws
		// ClassCastException.
		mListener = (OnFragmentInteractionListener)activityRouter;
	}

	@Override
	protected void detachListener() {
		// Verwijder de verbinding met de listener als deze niet meer wordt gebruikt.
		mListener = null;
	}

	@Override
	protected void setActionButtonVisibility(Button button) {
		// The action button is always hidden because the options themselves are the way to move
		// on.
		super.setActionButtonVisibility(View.GONE);
	}

	@Override
	protected String getFragmentTitle() {
		return Constants.getString(R.string.calendar_wizard_one_title);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The event is written before super so the state is in the bundle whatever the base class
		// does with it.
		outState.putSerializable(CALENDAR_ITEM_EVENT, calendarItemEvent);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Each callback receives the shared event after its calendar item type has been set to the
	 * matching type.
	 */
	public interface OnFragmentInteractionListener {
		void onCreateTimeSlotActivity(PCalendarItemEvent calendarItemEvent);
		void onCreateCalendarActivity(RCalendarItemEvent calendarItemEvent);
		void onCreateOrganiseActivity(RCalendarItemEvent calendarItemEvent);
		void onShowPilotInfo();
	}

	/** Animeert de uitklapperige tekst box met een transitie van 200 milliseconden **/
	private void expandTextView(TextView textView) {
		ObjectAnimator animation = ObjectAnimator.ofInt(textView, "maxLines", textView.getLineCount());
		animation.setDuration(200).start();
	}

	/** Klapt de tekst view in tot het opgegeven aantal regels. **/
	private void collapseTextView(TextView textView, int numLines) {
		ObjectAnimator animation = ObjectAnimator.ofInt(textView, "maxLines", numLines);
		animation.setDuration(200).start();
	}


}
