/*
 * Shows a four-step send timeline (multi-child, all parents, remind and end) as icons with dates
 * under them, three progress bars between them, and a pointer that slides under the chosen icon.
 * Clicking an icon asks the OnSendOptionsListener whether the current step may be left, updates
 * currentDateState, moves the pointer and then reports the click. Outside wizard mode,
 * setOptionsProgress derives icon looks and bar fill from the four dates compared with now. In
 * wizard mode it only redraws the icons for the current step. Set the listener, wizard mode and
 * dates before setInitialState or any click, since the click handlers use the listener without a
 * null check.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.transition.TransitionManager;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.util.Utils;

import org.joda.time.DateTime;

public class SendOptionsFlowView extends ConstraintLayout
{
	/**
	 * Step of the timeline the user is on. REOPEN is drawn like DEADLINE but is kept as its own
	 * value through end-icon clicks.
	 */
	public enum CurrentDateState
	{
		MULTI_CHILD(0), ALL_PARENTS(1), REMIND(2), DEADLINE(3), REOPEN(4);

		/**
		 * Rank of the step, from 0 for MULTI_CHILD up to 4 for REOPEN, following declaration
		 * order.
		 */
		private int hierarchy;

		CurrentDateState(int hierarchy)
		{
			this.hierarchy = hierarchy;
		}

		public int getHierarchy()
		{
			return hierarchy;
		}
	}

	/**
	 * Inner layout from the inflated XML; constraintSet is cloned from it and reapplied to it to
	 * move the pointer.
	 */
	private ConstraintLayout sendOptionsConstraintLayout;
	/**
	 * Marker placed under the selected icon. It is hidden until
	 * setSelectedPointerVisibility(true), and while hidden setPointerToState does nothing.
	 */
	private View selectedPointer;

	private TextView multiParentsIcon;
	private TextView allParentsIcon;
	private TextView remindIcon;
	private TextView endIcon;

	private TextView multiDateTextView;
	private TextView allDateTextView;
	private TextView remindDateTextView;
	private TextView endDateTextView;

	/**
	 * Bars between consecutive icons (multi to all, all to remind, remind to end), each filled
	 * from 0 to 100 by setOptionsProgress.
	 */
	private ProgressBar multiProgress;
	private ProgressBar allProgress;
	private ProgressBar remindProgress;

	private OnSendOptionsListener onSendOptionsListener;

	/**
	 * Step last chosen. It starts at MULTI_CHILD and is passed to isNextStateAllowed before a
	 * click on any of the first three icons takes effect.
	 */
	private CurrentDateState currentDateState;

	/**
	 * Working copy of the layout constraints, edited in place on every pointer move, so earlier
	 * edits persist unless resetElevation undoes them.
	 */
	private ConstraintSet constraintSet;

	/**
	 * When true and at least one date is set, icons whose date is null are scaled to 0.7 outside
	 * wizard mode.
	 */
	private boolean showNonApplicableIconsSmall = false;
	/**
	 * Chooses between the date-driven progress display and the step-by-step wizard display; read
	 * on every click and in setOptionsProgress.
	 */
	private boolean wizardMode = false;

	/**
	 * Last dates given to setOptionsProgress. The single-date setters reuse the other three, and
	 * the wizard visual states read them.
	 */
	private DateTime multiDateTime;
	private DateTime allDateTime;
	private DateTime remindDateTime;
	private DateTime closeDateTime;

	public SendOptionsFlowView(Context context)
	{
		this(context, null, 0);
	}

	public SendOptionsFlowView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public SendOptionsFlowView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.component_send_options_view, this, true);

		sendOptionsConstraintLayout = findViewById(R.id.send_options_constraint);
		selectedPointer = findViewById(R.id.state_pointer);
		currentDateState = CurrentDateState.MULTI_CHILD;
		constraintSet = new ConstraintSet();
		// The clone must follow inflation because it copies the constraints of the just-inflated
		// child layout.
		constraintSet.clone(sendOptionsConstraintLayout);
		selectedPointer.setVisibility(View.GONE);

		multiParentsIcon = findViewById(R.id.send_multi_icon);
		allParentsIcon = findViewById(R.id.send_all_icon);
		remindIcon = findViewById(R.id.remind_icon);
		endIcon = findViewById(R.id.end_icon);

		multiParentsIcon.setSaveEnabled(true);
		allParentsIcon.setSaveEnabled(true);
		remindIcon.setSaveEnabled(true);
		endIcon.setSaveEnabled(true);

		this.setSaveEnabled(true);

		multiDateTextView = findViewById(R.id.multi_date);
		allDateTextView = findViewById(R.id.all_date);
		remindDateTextView = findViewById(R.id.remind_date);
		endDateTextView = findViewById(R.id.close_date);

		multiParentsIcon.setTypeface(StaticValues.getParroFont());
		allParentsIcon.setTypeface(StaticValues.getParroFont());
		remindIcon.setTypeface(StaticValues.getParroFont());
		endIcon.setTypeface(StaticValues.getParroFont());

		// The icon glyphs are characters of the typeface applied just above.
		multiParentsIcon.setText("\uE679");
		allParentsIcon.setText("\uE678");
		remindIcon.setText("\uE66C");
		endIcon.setText("\uE677");
		// Marks the first step as selected before any dates or state arrive.
		multiParentsIcon.setSelected(true);

		multiParentsIcon.setOnClickListener(new OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// The listener gets the step being left, not the one clicked. If it refuses,
				// state, pointer and visuals all stay unchanged.
				if (onSendOptionsListener.isNextStateAllowed(currentDateState))
				{
					currentDateState = CurrentDateState.MULTI_CHILD;
					setPointerToState(multiParentsIcon);
					if (wizardMode)
					{
						setMultiChildVisualState();
					}
					onSendOptionsListener.onMultiChildClicked();
				}
			}
		});

		allParentsIcon.setOnClickListener(new OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (onSendOptionsListener.isNextStateAllowed(currentDateState))
				{
					currentDateState = CurrentDateState.ALL_PARENTS;
					setPointerToState(allParentsIcon);
					if (wizardMode)
					{
						setAllParentVisualState();
					}
					onSendOptionsListener.onAllParentsClicked();
				}
			}
		});

		remindIcon.setOnClickListener(new OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (onSendOptionsListener.isNextStateAllowed(currentDateState))
				{
					currentDateState = CurrentDateState.REMIND;
					setPointerToState(remindIcon);
					if (wizardMode)
					{
						setRemindVisualState();
					}
					onSendOptionsListener.onRemindClicked();
				}
			}
		});

		endIcon.setOnClickListener(new OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// The end icon is not gated by the listener. A REOPEN state is kept, so
				// setInitialState(REOPEN) survives its own performClick; any other state becomes
				// DEADLINE.
				if (currentDateState != CurrentDateState.REOPEN)
				{
					currentDateState = CurrentDateState.DEADLINE;
				}
				setPointerToState(endIcon);
				if (wizardMode)
				{
					setDeadlineVisualState();
				}
				onSendOptionsListener.onEndClicked();
			}
		});

		multiProgress = findViewById(R.id.send_multi_progress);
		allProgress = findViewById(R.id.all_parents_progress);
		remindProgress = findViewById(R.id.remind_progress);

	}

	/**
	 * Moves the pointer under the given icon and enlarges that icon, but only while the pointer is
	 * visible.
	 */
	public void setPointerToState(View view)
	{
		if (selectedPointer.getVisibility() == View.VISIBLE)
		{
			// Resetting all four icons first means that applying the set returns the previously
			// chosen icon to scale 1 and elevation 0, so only one icon stands out.
			resetElevation(constraintSet);
			constraintSet.setElevation(view.getId(), Utils.convertDpToPixel(getContext(), 6));

			// Pinning the pointer's start and end to the icon's start and end centres the pointer
			// under that icon whatever the icon's width.
			constraintSet.connect(selectedPointer.getId(), ConstraintSet.START, view.getId(), ConstraintSet.START, 0);
			constraintSet.connect(selectedPointer.getId(), ConstraintSet.END, view.getId(), ConstraintSet.END, 0);
			// Must come before applyTo so the constraint change animates instead of jumping.
			TransitionManager.beginDelayedTransition(sendOptionsConstraintLayout);
			constraintSet.applyTo(sendOptionsConstraintLayout);

			// Runs after applyTo and animates the icon from the scale of 1 set there up to 1.3.
			// Only the Y animator is given an explicit 300 ms duration.
			ObjectAnimator scaleDown1 = ObjectAnimator.ofFloat(view, "scaleX", 1.3f);
			ObjectAnimator scaleDown2 = ObjectAnimator.ofFloat(view, "scaleY", 1.3f);
			scaleDown2.setDuration(300);
			AnimatorSet scaleDowns = new AnimatorSet();
			scaleDowns.play(scaleDown1).with(scaleDown2);
			scaleDowns.start();
		}
	}

	/**
	 * Changes only the given set; the views take the zero elevation and unit scale when the set is
	 * applied.
	 */
	private void resetElevation(ConstraintSet set)
	{
		set.setElevation(multiParentsIcon.getId(), 0);
		set.setElevation(allParentsIcon.getId(), 0);
		set.setElevation(remindIcon.getId(), 0);
		set.setElevation(endIcon.getId(), 0);

		set.setScaleX(multiParentsIcon.getId(), 1f);
		set.setScaleY(multiParentsIcon.getId(), 1f);
		set.setScaleX(allParentsIcon.getId(), 1f);
		set.setScaleY(allParentsIcon.getId(), 1f);
		set.setScaleX(remindIcon.getId(), 1f);
		set.setScaleY(remindIcon.getId(), 1f);
		set.setScaleX(endIcon.getId(), 1f);
		set.setScaleY(endIcon.getId(), 1f);
	}

	/**
	 * Stores the four dates, then either recolours icons and fills bars by comparing the dates
	 * with now, or in wizard mode redraws the current step. Each bar's fill is elapsed time over
	 * span: multi at 10:00, all at 12:00 and now 11:00 give 1 h × 100 / 2 h = 50.
	 */
	public void setOptionsProgress(DateTime multiDateTime, DateTime allDateTime, DateTime remindDateTime,
			DateTime closeDateTime)
	{
		this.multiDateTime = multiDateTime;
		this.allDateTime = allDateTime;
		this.remindDateTime = remindDateTime;
		this.closeDateTime = closeDateTime;

		// The fields are assigned before this check so that allDatesAreNull, called from
		// setEnabled, sees the new dates.
		if (!wizardMode)
		{
			setEnabled(multiParentsIcon, multiDateTextView, multiDateTime);
			setEnabled(allParentsIcon, allDateTextView, allDateTime);
			setEnabled(remindIcon, remindDateTextView, remindDateTime);
			setEnabled(endIcon, endDateTextView, closeDateTime);

			// With no multi date but a passed all date, the multi step counts as done and its bar
			// is full.
			if (multiDateTime == null && allDateTime != null && allDateTime.isBeforeNow())
			{
				multiParentsIcon.setActivated(true);
				multiParentsIcon.setSelected(true);
				setProgress(multiProgress, 100);
			}

			if (multiDateTime != null && multiDateTime.isBeforeNow() && allDateTime != null && allDateTime.isAfterNow())
			{
				//Calculate progress for multidate until alldate
				float progress =
						(DateTime.now().getMillis() - multiDateTime.getMillis()) * 100.0f / (allDateTime.getMillis()
								- multiDateTime.getMillis());
				setProgress(multiProgress, (int) progress);
			}
            else if (allDateTime != null && allDateTime.isBeforeNow() && multiDateTime != null && multiDateTime
                    .isBeforeNow())
            {
                setProgress(multiProgress, 100);
            }

            // Fills the all-to-remind bar only when the all date has passed and the remind date is
            // still ahead; in that case the remind-to-end bar is reset to 0.
            if (remindDateTime != null && remindDateTime.isAfterNow() && allDateTime != null && allDateTime
					.isBeforeNow())
			{
				float progress =
						(DateTime.now().getMillis() - allDateTime.getMillis()) * 100.0f / (remindDateTime.getMillis()
								- allDateTime.getMillis());
				setProgress(allProgress, (int) progress);
				setProgress(remindProgress, 0);
			}
            else if (remindDateTime != null && remindDateTime.isBeforeNow() && allDateTime != null && allDateTime
                    .isBeforeNow())
            {
                setProgress(allProgress, 100);
            }

            // Runs after the blocks above and may overwrite the all bar they set. A passed close
            // date fills both later bars, filling the remind bar only if the remind date is absent
            // or past.
            if (closeDateTime != null && closeDateTime.isBeforeNow())
			{
				setProgress(allProgress, 100);
				if (remindDateTime == null || remindDateTime.isBeforeNow())
				{
					setProgress(remindProgress, 100);
				}

				// Without a remind date, the remind icon is marked done once the close date has
				// passed.
				if (remindDateTime == null)
				{
					remindIcon.setActivated(true);
					remindIcon.setSelected(true);
				}
			}
            else if (closeDateTime != null && remindDateTime == null && allDateTime != null)
            {
                // Without a remind date, the span from all date to close date covers both progress bars
                float progress = (DateTime.now().getMillis() - allDateTime.getMillis()) * 200.0f / (closeDateTime.getMillis()
                        - allDateTime.getMillis());
                // Example: all at 0 h, close at 4 h and now 3 h give 3 × 200 / 4 = 150, so the all
                // bar gets 100 and the remind bar 150 − 100 = 50. These locals shadow the bar
                // fields, hence this. below.
                int allProgress = 0;
                int remindProgress = 0;
                if (progress > 100.0f)
                {
                    remindProgress = (int) (progress - 100.0f);
                    allProgress = 100;
                }
                else
                {
                    allProgress = (int) progress;
                }
                setProgress(this.allProgress, allProgress);
                setProgress(this.remindProgress, remindProgress);
            }
            else if (remindDateTime != null && remindDateTime.isBeforeNow() && closeDateTime != null && closeDateTime.isAfterNow())
            {
                // Fills the remind-to-end bar by the time elapsed between a passed remind date and
                // a future close date.
                float progress =
                        (DateTime.now().getMillis() - remindDateTime.getMillis()) * 100.0f / (closeDateTime.getMillis()
                                - remindDateTime.getMillis());
                setProgress(remindProgress, (int) progress);
            }
        }
		else
		{
			// In wizard mode the dates do not drive the bars; only the icon pattern for the
			// current step is redrawn, with REOPEN drawn like DEADLINE.
			if (currentDateState == CurrentDateState.MULTI_CHILD)
			{
				setMultiChildVisualState();
			}
			else if (currentDateState == CurrentDateState.ALL_PARENTS)
			{
				setAllParentVisualState();
			}
			else if (currentDateState == CurrentDateState.REMIND)
			{
				setRemindVisualState();
			}
			else if (currentDateState == CurrentDateState.DEADLINE || currentDateState == CurrentDateState.REOPEN)
			{
				setDeadlineVisualState();
			}
		}
	}

	/**
	 * Each single-date setter keeps the other three stored dates and reruns the full update.
	 */
	public void setMultiDate(DateTime dateTime)
	{
		setOptionsProgress(dateTime, allDateTime, remindDateTime, closeDateTime);
	}

	public void setAllDate(DateTime dateTime)
	{
		setOptionsProgress(multiDateTime, dateTime, remindDateTime, closeDateTime);
	}

	public void setRemindDate(DateTime dateTime)
	{
		setOptionsProgress(multiDateTime, allDateTime, dateTime, closeDateTime);
	}

	public void setCloseDate(DateTime dateTime)
	{
		setOptionsProgress(multiDateTime, allDateTime, remindDateTime, dateTime);
	}

	/**
	 * Outside wizard mode, shows the status of one date. Null means unselected with "not
	 * applicable" text, a past or present date means selected and activated, and a future date
	 * means selected only. Dates appear as day and short month, such as "5 Mar".
	 */
	private void setEnabled(TextView textView, TextView dateTextView, DateTime dateTime)
	{
		if (!wizardMode)
		{
			if (dateTime == null)
			{
				textView.setSelected(false);
				textView.setActivated(false);
				// Shrinking is skipped when no date is set at all, so a fresh view keeps full-size
				// icons.
				if (showNonApplicableIconsSmall && !allDatesAreNull())
				{
					textView.setScaleX(0.7f);
					textView.setScaleY(0.7f);
				}
				dateTextView.setText(Constants.getString(R.string.not_applicable));
			}
			else
			{
				if (dateTime.isBeforeNow() || dateTime.isEqualNow())
				{
					textView.setActivated(true);
					textView.setSelected(true);
				}
				else
				{
					textView.setActivated(false);
					textView.setSelected(true);
					// A future date restores normal size after any earlier shrink.
					textView.setScaleX(1.0f);
					textView.setScaleY(1.0f);
				}
				dateTextView.setText(dateTime.toString("d MMM"));
			}
		}
	}

	/**
	 * Animates the change on API 24 (N) and above, where the two-argument setProgress exists.
	 */
	private void setProgress(ProgressBar progressBar, int progress)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			progressBar.setProgress(progress, true);
		}
		else
		{
			progressBar.setProgress(progress);
		}
	}

	/**
	 * Sets the wizard-mode look for one icon. The current step is selected but not activated,
	 * other enabled steps are selected and activated, and disabled ones are neither. A null date
	 * shows "*" when hideWhenEnabled is set, "not applicable" for an enabled non-current step, and
	 * blank otherwise.
	 */
	private void setEnabledInWizard(TextView textView, TextView dateTextView, DateTime dateTime, boolean isCurrent,
			boolean hideWhenEnabled)
	{
		if (isCurrent)
		{
			textView.setActivated(false);
			textView.setSelected(true);
		}
		else
		{
			if (textView.isEnabled())
			{
				textView.setActivated(true);
				textView.setSelected(true);
			}
			else
			{
				textView.setActivated(false);
				textView.setSelected(false);
			}
		}

		if (dateTime == null)
		{
			if (hideWhenEnabled)
			{
				dateTextView.setText("*");
			}
			else if (textView.isEnabled() && !isCurrent)
			{
				dateTextView.setText(Constants.getString(R.string.not_applicable));
			}
			else
			{
				dateTextView.setText("");
			}
		}
		else
		{
			dateTextView.setText(dateTime.toString("d MMM"));
		}
	}

	public void setOnSendOptionsListener(OnSendOptionsListener onSendOptionsListener)
	{
		this.onSendOptionsListener = onSendOptionsListener;
	}

	/**
	 * Showing the pointer is what lets setPointerToState act; hiding it turns pointer moves into
	 * no-ops.
	 */
	public void setSelectedPointerVisibility(boolean isVisible)
	{
		selectedPointer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Advances one step by enabling the next icon and clicking it, so the listener still gates the
	 * move. DEADLINE and REOPEN have no case and do nothing.
	 */
	public void setPointerToNextIcon()
	{
		switch (currentDateState)
		{
		case ALL_PARENTS:
			setRemindVisualState();
			remindIcon.setEnabled(true);
			remindIcon.performClick();
			break;
		case MULTI_CHILD:
			setAllParentVisualState();
			allParentsIcon.setEnabled(true);
			allParentsIcon.performClick();
			break;
		case REMIND:
			setDeadlineVisualState();
			endIcon.setEnabled(true);
			endIcon.performClick();
			break;
		}
	}

	/**
	 * Steps back by clicking the previous icon. It returns true only at MULTI_CHILD, where nothing
	 * is clicked; REOPEN matches no case, returns false and changes nothing.
	 */
	public boolean gotoPreviousState()
	{
		boolean atFirstState = false;

		switch (currentDateState)
		{
		case ALL_PARENTS:
			multiParentsIcon.performClick();
			break;
		case DEADLINE:
			remindIcon.performClick();
			break;
		case REMIND:
			allParentsIcon.performClick();
			break;
		case MULTI_CHILD:
			atFirstState = true;
			break;
		}

		return atFirstState;
	}

	/**
	 * The four visual-state methods differ only in which icon is passed as current. The all and
	 * end icons always use hideWhenEnabled true.
	 */
	private void setMultiChildVisualState()
	{
		setEnabledInWizard(multiParentsIcon, multiDateTextView, multiDateTime, true, false);
		setEnabledInWizard(allParentsIcon, allDateTextView, allDateTime, false, true);
		setEnabledInWizard(remindIcon, remindDateTextView, remindDateTime, false, false);
		setEnabledInWizard(endIcon, endDateTextView, closeDateTime, false, true);
	}

	private void setDeadlineVisualState()
	{
		setEnabledInWizard(multiParentsIcon, multiDateTextView, multiDateTime, false, false);
		setEnabledInWizard(allParentsIcon, allDateTextView, allDateTime, false, true);
		setEnabledInWizard(remindIcon, remindDateTextView, remindDateTime, false, false);
		setEnabledInWizard(endIcon, endDateTextView, closeDateTime, true, true);
	}

	private void setRemindVisualState()
	{
		setEnabledInWizard(multiParentsIcon, multiDateTextView, multiDateTime, false, false);
		setEnabledInWizard(allParentsIcon, allDateTextView, allDateTime, false, true);
		setEnabledInWizard(remindIcon, remindDateTextView, remindDateTime, true, false);
		setEnabledInWizard(endIcon, endDateTextView, closeDateTime, false, true);
	}

	private void setAllParentVisualState()
	{
		setEnabledInWizard(multiParentsIcon, multiDateTextView, multiDateTime, false, false);
		setEnabledInWizard(allParentsIcon, allDateTextView, allDateTime, true, true);
		setEnabledInWizard(remindIcon, remindDateTextView, remindDateTime, false, false);
		setEnabledInWizard(endIcon, endDateTextView, closeDateTime, false, true);
	}

	/**
	 * Receives the icon clicks. isNextStateAllowed is called with the step being left and is
	 * consulted for the first three icons only. The boolean results of onAllParentsClicked and
	 * onRemindClicked are not used here.
	 */
	public interface OnSendOptionsListener
	{
		boolean isNextStateAllowed(CurrentDateState currentState);

		void onMultiChildClicked();

		boolean onAllParentsClicked();

		boolean onRemindClicked();

		void onEndClicked();
	}

	/**
	 * Gets the currently activated icon
	 */
	public CurrentDateState getCurrentDateState()
	{
		return currentDateState;
	}

	/**
	 * Sets the multi/all/remind/close state icon. In wizard mode, the icons after firstEnabledState are disabled.
	 */
	public void setInitialState(CurrentDateState state, CurrentDateState firstEnabledState)
	{
		// A null state selects the first step through a normal click, which the listener can still
		// refuse.
		if (state == null)
		{
			multiParentsIcon.performClick();
		}
		else
		{

			switch (state)
			{
			case MULTI_CHILD:
				if (wizardMode)
				{
					// Later icons are disabled before the click so that the click handler's wizard
					// redraw shows them as disabled.
					setIconViewsEnabled(firstEnabledState);
				}
				multiParentsIcon.performClick();
				break;
			case ALL_PARENTS:
				if (wizardMode)
				{
					setIconViewsEnabled(firstEnabledState);
				}
				allParentsIcon.performClick();
				break;
			case REMIND:
				if (wizardMode)
				{
					setIconViewsEnabled(firstEnabledState);
				}
				remindIcon.performClick();
				break;

			case DEADLINE:
				//Just use the default end date selection..
				endIcon.performClick();
				break;

			case REOPEN:
				// Set before the click so the end-icon handler keeps REOPEN instead of switching
				// to DEADLINE.
				currentDateState = CurrentDateState.REOPEN;
				endIcon.performClick();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Sets the currently activated icon.
	 */
	public void setInitialState(CurrentDateState state)
	{
		setInitialState(state, null);
	}

	/**
	 * Enables/disables the behaviour where icons without a date are shown smaller,
	 * as long as at least one date is set.
	 * @param showIconsSmall true to show non applicable icons smaller
	 */
	public void setShowNonApplicableIconsSmall(boolean showIconsSmall)
	{
		this.showNonApplicableIconsSmall = showIconsSmall;
	}

	/**
	 * Enables/disables wizard mode. Wizard mode shows a missing multi/all/remind/close date as *, not applicable or empty.
	 * @param wizardModeEnabled true to set wizard mode
	 * @param disableAllLaterStates true to disable all icons after the first one in wizard mode
	 */
	public void setWizardMode(boolean wizardModeEnabled, boolean disableAllLaterStates)
	{
		// Disabling here does not redraw anything; the wizard visuals pick up the enabled flags on
		// the next click or setOptionsProgress. Set wizard mode before the dates, since
		// setOptionsProgress branches on it.
		this.wizardMode = wizardModeEnabled;
		if (wizardMode && disableAllLaterStates)
		{
			allParentsIcon.setEnabled(false);
			remindIcon.setEnabled(false);
			endIcon.setEnabled(false);
		}
	}

	/**
	 * Reads the stored fields, so it reflects only dates already passed to setOptionsProgress.
	 */
	private boolean allDatesAreNull()
	{
		return multiDateTime == null && allDateTime == null && remindDateTime == null && closeDateTime == null;
	}

	@Override protected Parcelable onSaveInstanceState()
	{
		// Only delegates; saving of the icons' own state is enabled in the constructor.
		return super.onSaveInstanceState();
	}

	/**
	 * Disables the icons after firstEnabledState, and null disables all three after the first.
	 * DEADLINE and REOPEN match no case and change nothing.
	 */
	private void setIconViewsEnabled(CurrentDateState firstEnabledState)
	{
		if (firstEnabledState != null)
		{
			// Each case falls through to disable all later icons as well
			switch (firstEnabledState)
			{
			// For MULTI_CHILD all three statements run, leaving only the multi icon enabled;
			// REMIND disables just the end icon.
			case MULTI_CHILD:
				allParentsIcon.setEnabled(false);
			case ALL_PARENTS:
				remindIcon.setEnabled(false);
			case REMIND:
				endIcon.setEnabled(false);
			}
		}
		else
		{
			allParentsIcon.setEnabled(false);
			remindIcon.setEnabled(false);
			endIcon.setEnabled(false);
		}
	}
}
