/*
 * Shows one timeslot calendar item for managing it, mainly by its sender, and lets that user
 * change its state, send reminders, edit it, cancel it or archive it. onCreate loads the item into
 * the inherited calendaritemEvent field from CalendarRepo by id, and every render and handler
 * reads that shared field. Drawing always runs as updateViews (texts, read count, send-options
 * progress, infobar) followed by setState (state label, state button, reminder button). Server
 * work goes out as Otto bus events, and the replies arrive in the @Subscribe methods, which update
 * the model and draw again, sometimes on a short timer. Edits open other screens through
 * OnFragmentInteractionListener with request codes; onActivityResult sets flags that the next
 * onResume acts on.
 */
package nl.brabezo.geon.parrocomlib.fragment.gpv3;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;

import nl.brabezo.cobra.restcontract.model.AdditionalObjectKey;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.ChipSpanBubble;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.component.IconTextViewLayout;
import nl.brabezo.geon.parrocomlib.component.InfoBar;
import nl.brabezo.geon.parrocomlib.component.ParroOpenSubscribeDialog;
import nl.brabezo.geon.parrocomlib.component.ParroTextDialog;
import nl.brabezo.geon.parrocomlib.component.SendOptionsFlowView;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.ArchiveCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.CalendarRefreshEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.CalendarStateChangeEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.CalendarStateChangeResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ChangeTitleSuccesEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteCalendarItemResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.MarkReadEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.MarkReadResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PutImmediateRemindEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PutImmediateRemindResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RetrieveSingleCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RetrieveSingleCalendarItemResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UpdateRegistrationsInfobarEvent;
import nl.brabezo.geon.parrocomlib.model.PCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.repo.CalendarRepo;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.util.CalendarItemUtil;
import nl.brabezo.geon.parrocomlib.util.Utils;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemCommitmentStatus;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemCommitmentStatusObject;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResourceCommitment;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;
import nl.brabezo.geon.restcontract.model.event.REventNotificationType;
import nl.brabezo.geon.restcontract.model.event.REventReadCount;
import nl.brabezo.geon.restcontract.model.event.REventRealisationReason;
import nl.brabezo.geon.restcontract.model.event.REventRecipient;
import nl.brabezo.geon.restcontract.model.event.RGroupChildRecipient;
import nl.brabezo.geon.restcontract.model.event.RGroupRecipient;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class GPV3DetailBeheerFragment extends CalendarV3BaseFragment implements SendOptionsFlowView.OnSendOptionsListener {
    /**
     * Request codes passed to the listener when an edit screen opens; onActivityResult compares
     * the returned code with them to choose what to reload, so the three values must stay
     * distinct.
     */
    private static int EDIT_GPV3_ITEM = 6857;
    private static int EDIT_GPV3_RECIPIENTS = 1237;
    private static int EDIT_DATES = 4542;

    /**
     * Bundle key for the item id, used for the arguments written by newInstance and for the saved
     * state written in onSaveInstanceState; onCreate reads it from whichever of the two applies.
     */
    private static final String CALENDAR_ITEM_ID = "calendar_item_id";

    /**
     * Set from the router in setListener and set to null by detachListener; only some click
     * handlers check it for null before use.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Key into CalendarRepo's retained items; onActivityResult uses it again to reload the item
     * after an edit.
     */
    private Long calendarItemId;

    private SendOptionsFlowView sendOptionsFlowView;

    private TextView descriptionTextView;
    private TextView locationTextView;
    private TextView createdByTextView;
    private TextView editedByTextView;
    private TextView readCount;
    private IconTextViewLayout stateSubIconTextView;
    private TextView stateTextView;
    private IconTextViewLayout setStateButton;
    private IconTextViewLayout remindTextView;

    /**
     * Set in onActivityResult and reset in the first onResume that follows; the flag on the next
     * line works the same way but starts a reload from the server instead.
     */
    private boolean updateServerModel = false; // If true, update the infobar
    // in onResume
    private boolean updateSubscriptionState = false;

    /**
     * Single pending timer that redraws when a send date is reached; scheduleUpdateView cancels
     * any earlier one before starting another, and onPause cancels it.
     */
    private CountDownTimer updateViewsTimer;

    @Override
    protected void initProgressBar(ProgressBar progressBar) {
        // The base class's progress bar stays hidden on this screen; the pull-to-refresh indicator
        // is stopped in onRefreshCalendarResponseEvent.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Only the router is set here; this overload puts no item id into the arguments.
     */
    public static GPV3DetailBeheerFragment newInstance(BaseActivityRouter activityRouter) {
        GPV3DetailBeheerFragment fragment = new GPV3DetailBeheerFragment();
        fragment.setActivityRouter(activityRouter);
        return fragment;
    }

    /**
     * putLong unboxes calendarItemId, so it must not be null. The id is stored under
     * CALENDAR_ITEM_ID and handed to the base class together with the router.
     */
    public static GPV3DetailBeheerFragment newInstance(BaseActivityRouter activityRouter, Long calendarItemId) {
        GPV3DetailBeheerFragment fragment = new GPV3DetailBeheerFragment();
        Bundle args = new Bundle();
        args.putLong(CALENDAR_ITEM_ID, calendarItemId);
        fragment.setActivityRouter(activityRouter, args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the fragment is recreated, the id saved in onSaveInstanceState takes precedence
        // over the original arguments.
        if (savedInstanceState == null) {
            Bundle arguments = getArguments();
            calendarItemId = arguments.getLong(CALENDAR_ITEM_ID);
        } else {
            calendarItemId = savedInstanceState.getLong(CALENDAR_ITEM_ID);
        }

        // The rest of the fragment dereferences this object without a null check, except
        // isPullRefreshEnabled, so the item must already be retained in the repo under this id.
        calendaritemEvent = CalendarRepo.getInstance().getRetainedCalendarItemEvent(calendarItemId);
    }

    @Override
    protected void onCreateParroView(View v, Bundle savedInstanceState) {
        super.onCreateParroView(v, savedInstanceState);

        final TextView recipientsTextView = (TextView) v.findViewById(R.id.recipient_group);
        final NestedScrollView scrollView = (NestedScrollView) v.findViewById(R.id.subTree);
        // View.setOnScrollChangeListener needs API 23; on older devices the infobar keeps the
        // elevation createInfoBar gave it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // canScrollVertically(-1) is true once the content has left its top position,
                    // so the infobar casts a 4dp shadow only while the list is scrolled down and
                    // loses it back at the top.
                    if (scrollView.canScrollVertically(-1)) {
                        infoBar.setElevation(Utils.convertDpToPixel(getContext(), 4));
                    } else {
                        infoBar.setElevation(0);
                    }
                }
            });
        }

        // The chip shows the group of the first recipient only, so the item needs at least one
        // recipient; the same name also chooses the chip colour below.
        String recipientName = CalendarItemUtil.getGroupFromEventRecipient(calendaritemEvent.getCalendarItemEvent().getRecipients().get(0)).getName();
        SpannableStringBuilder sb = new SpannableStringBuilder();

        IconTextViewLayout edit = (IconTextViewLayout) v.findViewById(R.id.edit);
        edit.setLabelText(Constants.getString(R.string.gpv3_detail_edit_label));
        edit.setIconText("\ue654");
        // teacherGroup holds a resolved colour value for the chip, while teacherGroupTextColor
        // below holds a colour resource id for edit.setTextColor; the two types are not
        // interchangeable.
        int teacherGroup = StaticValues.getTextIndexColor(recipientName);

        int teacherGroupTextColor = R.color.parro_secundary;
        // A cancelled item is drawn in dark grey and gets no click listeners, so the recipient
        // chip and the edit control do nothing for it.
        if (calendaritemEvent.getCalendarItemEvent().isCancelled()) {
            recipientsTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.parro_grey_dark));
            teacherGroup = ContextCompat.getColor(getContext(), R.color.parro_grey_dark);
            teacherGroupTextColor = R.color.parro_grey_dark;
        } else {

            recipientsTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result comes back to onActivityResult under EDIT_GPV3_RECIPIENTS, where
                    // only the recipient list of the returned item is copied into this one.
                    mListener.onSelectRecipients(GPV3DetailBeheerFragment.this, calendaritemEvent, EDIT_GPV3_RECIPIENTS);
                }
            });

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // A successful edit returns under EDIT_GPV3_ITEM, and onActivityResult
                        // then reloads the whole item from CalendarRepo.
                        mListener.onEditGPV3Item(GPV3DetailBeheerFragment.this, calendaritemEvent, EDIT_GPV3_ITEM);
                    }
                }
            });
        }
        edit.setTextColor(teacherGroupTextColor);
        SpannableString spanText = new SpannableString(recipientName);
        ChipSpanBubble bubble = new ChipSpanBubble(getContext(), teacherGroup);
        bubble.setBackgroundColor(R.color.parro_white);
        // The span covers the full name from 0 to its length, and SPAN_EXCLUSIVE_EXCLUSIVE keeps
        // text inserted at either end from taking the chip styling.
        spanText.setSpan(bubble, 0, recipientName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        sb.append(spanText);
        recipientsTextView.setText(sb);

        descriptionTextView = (TextView) v.findViewById(R.id.description);
        locationTextView = (TextView) v.findViewById(R.id.location);

        setStateButton = (IconTextViewLayout) v.findViewById(R.id.open_close_button);
        setStateButton.setIconText("\ue677");
        setStateButton.getIconTextView().setTextSize(24);
        // Empty click handler; setState installs the real action in each state where the button is
        // shown.
        setStateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        stateTextView = (TextView) v.findViewById(R.id.status);
        stateSubIconTextView = (IconTextViewLayout) v.findViewById(R.id.state_sub);

        createdByTextView = (TextView) v.findViewById(R.id.created_by);
        editedByTextView = (TextView) v.findViewById(R.id.edited_by);
        readCount = (TextView) v.findViewById(R.id.read_count);

        sendOptionsFlowView = (SendOptionsFlowView) v.findViewById(R.id.send_options_view);
        // The flow view's date taps come back through the OnSendOptionsListener methods at the end
        // of this class, each of which opens the date editor.
        sendOptionsFlowView.setOnSendOptionsListener(this);
        sendOptionsFlowView.setShowNonApplicableIconsSmall(true);

        remindTextView = (IconTextViewLayout) v.findViewById(R.id.remind_button);
        remindTextView.setIconText("\ue66c");
        remindTextView.setLabelText(Constants.getString(R.string.reminder_button));
        remindTextView.getIconTextView().setTextSize(24);
        remindTextView.getLabelTextView().setTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_color_green));
        remindTextView.getIconTextView().setTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_color_green));

        // Both calls need the views looked up above. updateViews comes first so texts and the
        // infobar are filled before setState picks the state label and buttons.
        updateViews();
        setState();

        // A null readBy means this user has not opened the item yet, so a read mark goes out.
        // onMarkReadResponse sets readBy only on success, so a failed mark is posted again the
        // next time the view is created.
        if (calendaritemEvent.getCalendarItemEvent().getReadBy() == null) {
            markRead(calendaritemEvent.getCalendarItemEvent().self().getId());
        }
    }


    private void markRead(Long calendarItemId) {
        // The event takes a list of ids; here the list holds only this item's id.
        BusProvider.getInstance().post(new MarkReadEvent(Arrays.asList(calendarItemId)));
    }

    @Subscribe
    public void onMarkReadResponse(MarkReadResponseEvent event) {
        if (event.getError() == null) {
            // Only the local copy changes; REventNotificationType.APP records that the read came
            // from the app.
            calendaritemEvent.getCalendarItemEvent().setReadBy(REventNotificationType.APP);
        }
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        // Refreshing is off while no item is loaded and for cancelled items, which are shown
        // greyed out and only offer archiving.
        return calendaritemEvent != null && !calendaritemEvent.getCalendarItemEvent().isCancelled();
    }

    /**
     * Picks the state text, state button and reminder button from three inputs: whether the item
     * is cancelled, its commitment status, and whether this user is the sender. Cancelled comes
     * first and returns early; a sender's concept gets an open action; OPEN is split into three
     * sub-states; CLOSED gets a reopen action. Any other combination, such as a concept seen by a
     * non-sender, leaves these views as they were last set.
     */
    private void setState() {
        RCalendarItemEvent calendarItemEvent = calendaritemEvent.getCalendarItemEvent();
        // Only the sender gets actions; in the open sub-states a non-sender just sees the state
        // texts and no button.
        boolean isSender = calendarItemEvent.getRealisationReason() == REventRealisationReason.Sender;
        if (calendarItemEvent.isCancelled()) {
            setStateButton.setVisibility(View.GONE);
            setStateButton.setOnClickListener(null);

            // Joda-Time formats with the default locale, so a Tuesday the 5th of March prints as
            // "Tuesday 05-03" in English.
            DateTimeFormatter formatter = DateTimeFormat.forPattern("EEEE dd-MM");
            // The last modification time is shown as the cancel date.
            String date = calendarItemEvent.getLastModifiedAt().toString(formatter);
            String canceledState = Constants.getString(R.string.calendar_item_state_canceled, date);
            stateTextView.setText(Constants.getString(R.string.gp_state, canceledState));
            stateSubIconTextView.setLabelText(Constants.getString(R.string.calendar_item_infobar_canceled));
            stateSubIconTextView.getIconTextView().setVisibility(View.GONE);
            // The early return keeps the status branches below from showing the state button again
            // or giving it a listener.
            return;
        }

        RCalendarItemCommitmentStatus status = calendarItemEvent.getCalendarItem().getCommitmentStatus();
        // A concept reaches this branch only for the sender; for anyone else it falls to the else
        // branch, which handles only OPEN and CLOSED.
        if (status == RCalendarItemCommitmentStatus.CONCEPT && isSender) {
            stateSubIconTextView.setLabelText(Constants.getString(R.string.calendar_item_infobar_concept));
            stateSubIconTextView.setIconText("\ue67a");
            stateSubIconTextView.getIconTextView().setTextColor(ContextCompat.getColor(getContext(), R.color.parro_primary));

            stateSubIconTextView.getIconTextView().setTextSize(18);
            stateSubIconTextView.getIconTextView().setVisibility(View.VISIBLE);
            // The send-options flow is hidden for a concept; the OPEN branch below makes it
            // visible again.
            sendOptionsFlowView.setVisibility(View.GONE);

            String conceptState = Constants.getString(R.string.calendar_item_state_concept);
            stateTextView.setText(Constants.getString(R.string.gp_state, conceptState));
            setStateButton.setLabelText(Constants.getString(R.string.calendar_button_open_action));
            setStateButton.getLabelTextView().setTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_color_primary));
            setStateButton.getIconTextView().setTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_color_primary));
            setStateButton.getIconTextView().setVisibility(View.GONE);
            setStateButton.setBackgroundResource(R.drawable.background_button_calendar);
            // setBackgroundResource can replace a view's padding with the padding of the new
            // drawable, so the padding is set again after every background change.
            restorePadding();

            setStateButton.setVisibility(View.VISIBLE);
            setStateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        // A null date state opens the date editor without a preset step; the
                        // result comes back under EDIT_DATES, and onActivityResult marks the item
                        // for a reload.
                        mListener.onEditSendDates(GPV3DetailBeheerFragment.this, calendaritemEvent.getCalendarItemEvent(), null, EDIT_DATES);
                    }
                }
            });

            remindTextView.setVisibility(View.GONE);

        } else {

            REventReadCount readCount = null;
            if (isSender) {
                readCount = calendarItemEvent.getAdditionalObjects(new AdditionalObjectKey<>("readcount"));
            }
            // Reads the same commitment status as the local variable status above.
            if (calendarItemEvent.getCalendarItem().getCommitmentStatus() == RCalendarItemCommitmentStatus.OPEN) {
                sendOptionsFlowView.setVisibility(View.VISIBLE);
                // The sub-state decides which of the three open views is drawn; any value other
                // than SCHEDULED and MULTI_CHILD_OPEN gets the plain open view.
                CalendarItemUtil.SubscriptionSubState subscriptionState = CalendarItemUtil.getSubscriptionState(calendarItemEvent);
                if (subscriptionState == CalendarItemUtil.SubscriptionSubState.SCHEDULED) {
                    showIngeplandState(calendarItemEvent, isSender);
                } else if (subscriptionState == CalendarItemUtil.SubscriptionSubState.MULTI_CHILD_OPEN) {
                    showMultiChildOpenState(calendarItemEvent, isSender);
                } else {
                    showOpenState(calendarItemEvent, isSender);
                }
            } else if (calendarItemEvent.getCalendarItem().getCommitmentStatus() == RCalendarItemCommitmentStatus.CLOSED) {
                // A closed item shows a notice that only the teacher can still edit, with no icon
                // and no reminder button.
                stateSubIconTextView.setLabelText(Constants.getString(R.string.gpv3_teacher_edit_only));
                stateSubIconTextView.getIconTextView().setVisibility(View.GONE);

                String closedState = Constants.getString(R.string.calendar_item_state_closed);
                stateTextView.setText(Constants.getString(R.string.gp_state, closedState));
                setStateButton.setLabelText(Constants.getString(R.string.gpv3_reopen));
                setStateButton.getLabelTextView().setTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_color_green));
                setStateButton.getIconTextView().setTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_color_green));
                setStateButton.getIconTextView().setVisibility(View.GONE);
                setStateButton.setBackgroundResource(R.drawable.selector_remind_button_outlined);


                remindTextView.setVisibility(View.GONE);

                setStateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // REOPEN starts the date editor at reopening; the result is handled under
                        // EDIT_DATES like the other date edits.
                        mListener.onEditSendDates(GPV3DetailBeheerFragment.this, calendaritemEvent.getCalendarItemEvent(), SendOptionsFlowView.CurrentDateState.REOPEN, EDIT_DATES);
                    }
                });
            }
        }
    }

    /**
     * Draws the open state. The subtitle is the parent-subscribe text by default. For the sender
     * it becomes the multi-child text with the next schedule date, provided that date is still in
     * the future, and the sender also gets a close action behind a confirmation dialog plus an
     * immediate reminder button. A non-sender gets no state button.
     */
    private void showOpenState(RCalendarItemEvent calendarItemEvent, boolean isSender) {
        String openState = Constants.getString(R.string.calendar_item_state_open);
        String openStateSub = Constants.getString(R.string.gpv3_parent_subscribe);
        stateTextView.setText(Constants.getString(R.string.gp_state, openState));
        stateSubIconTextView.getIconTextView().setVisibility(View.GONE);

        if (isSender && calendarItemEvent.getNextScheduleDate() != null && calendarItemEvent.getNextScheduleDate().isAfterNow()) {
            // The date pattern comes from a string resource, so how the next schedule date is
            // written depends on the app's translations.
            DateTimeFormatter formatter = DateTimeFormat.forPattern(Constants.getString(R.string.announcement_datetime_format));
            openStateSub = Constants.getString(R.string.calendar_item_state_multi_child, formatter.print(calendarItemEvent.getNextScheduleDate()));
        }
        if (isSender) {
            setStateButton.setLabelText(Constants.getString(R.string.calendar_button_close_action));
            setStateButton.setVisibility(View.VISIBLE);
            setStateButton.getIconTextView().setVisibility(View.VISIBLE);
            setStateButton.getLabelTextView().setTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_color_secundary));
            setStateButton.getIconTextView().setTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_color_secundary));
            setStateButton.setBackgroundResource(R.drawable.background_button_calendar_secundary);
            restorePadding();
            setStateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog asks for confirmation before a CLOSED status change is posted.
                    createCloseSubscriptionDialog();
                }
            });

            remindTextView.setVisibility(View.VISIBLE);
            remindTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabling the button blocks repeat sends while a request is pending;
                    // onImmediateRemindResponse enables it again whether the send worked or
                    // failed.
                    remindTextView.setEnabled(false);
                    BusProvider.getInstance().post(new PutImmediateRemindEvent(calendaritemEvent.getCalendarItemEvent()));
                }
            });
        } else {
            setStateButton.setVisibility(View.GONE);
        }
        stateSubIconTextView.setLabelText(openStateSub);
    }

    /**
     * Draws the scheduled state, in which the item is not open yet. The sender gets an open-now
     * action behind a confirmation dialog and no reminder button; a non-sender only sees the state
     * texts.
     */
    private void showIngeplandState(RCalendarItemEvent calendarItemEvent, boolean isSender) {
        String openState = Constants.getString(R.string.calendar_item_state_planned);
        String openStateSub = Constants.getString(R.string.calendar_item_state_planned_info);
        stateTextView.setText(Constants.getString(R.string.gp_state, openState));
        stateSubIconTextView.getIconTextView().setVisibility(View.GONE);

        if (isSender) {
            setStateButton.setLabelText(Constants.getString(R.string.calendar_button_open_direct_action));
            setStateButton.setVisibility(View.VISIBLE);
            setStateButton.getIconTextView().setVisibility(View.VISIBLE);
            setStateButton.getLabelTextView().setTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_color_green));
            setStateButton.getIconTextView().setTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_color_green));
            // This later GONE wins over the VISIBLE set a few lines up, so the icon stays hidden
            // in this state.
            setStateButton.getIconTextView().setVisibility(View.GONE);
            setStateButton.setBackgroundResource(R.drawable.selector_remind_button_outlined);
            restorePadding();
            setStateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createOpenDirectlyDialog();
                }
            });

            remindTextView.setVisibility(View.GONE);
        } else {
            setStateButton.setVisibility(View.GONE);
        }
        stateSubIconTextView.setLabelText(openStateSub);
    }

    /**
     * Gives the sender the same open-now button as the scheduled state, but the title reads open.
     * For the sender the subtitle shows the next schedule date while that date is still ahead;
     * otherwise it keeps the planned-info text.
     */
    private void showMultiChildOpenState(RCalendarItemEvent calendarItemEvent, boolean isSender) {
        String openState = Constants.getString(R.string.calendar_item_state_open);
        String openStateSub = Constants.getString(R.string.calendar_item_state_planned_info);
        stateTextView.setText(Constants.getString(R.string.gp_state, openState));

        stateSubIconTextView.getIconTextView().setVisibility(View.GONE);
        if (isSender && calendarItemEvent.getNextScheduleDate() != null && calendarItemEvent.getNextScheduleDate().isAfterNow()) {
            DateTimeFormatter formatter = DateTimeFormat.forPattern(Constants.getString(R.string.announcement_datetime_format));
            openStateSub = Constants.getString(R.string.calendar_item_state_multi_child, formatter.print(calendarItemEvent.getNextScheduleDate()));
        }
        if (isSender) {
            setStateButton.setLabelText(Constants.getString(R.string.calendar_button_open_direct_action));
            setStateButton.setVisibility(View.VISIBLE);
            setStateButton.getIconTextView().setVisibility(View.VISIBLE);
            setStateButton.getLabelTextView().setTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_color_green));
            setStateButton.getIconTextView().setTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_color_green));
            setStateButton.getIconTextView().setVisibility(View.GONE);
            setStateButton.setBackgroundResource(R.drawable.selector_remind_button_outlined);
            restorePadding();
            setStateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createOpenDirectlyDialog();
                }
            });

            remindTextView.setVisibility(View.GONE);
        } else {
            setStateButton.setVisibility(View.GONE);
        }
        stateSubIconTextView.setLabelText(openStateSub);
    }

    /**
     * Horizontal padding is twice the vertical; if 8dp converts to 16 pixels, the button gets 32
     * pixels left and right and 16 pixels top and bottom.
     */
    private void restorePadding() {
        int padding = Utils.convertDpToPixel(getContext(), 8);
        setStateButton.setPadding(padding * 2, padding, padding * 2, padding);
    }

    /**
     * Fills the item's static texts, the read count and the send-options progress from
     * calendaritemEvent, then redraws the infobar. It reads the model every time it runs, so
     * calling it after any model change is enough to redraw.
     */
    private void updateViews() {

        descriptionTextView.setText(calendaritemEvent.getCalendarItemEvent().getCalendarItem().getDescription());
        locationTextView.setText(calendaritemEvent.getCalendarItemEvent().getCalendarItem().getLocation());

        String createdByString = calendaritemEvent.getCalendarItemEvent().getCalendarItem().getOwner().getName();
        // The editor line falls back to the owner when the item has no last editor, so it never
        // stays empty.
        String editedByString = createdByString;
        if (calendaritemEvent.getCalendarItemEvent().getCalendarItem().getLastEditedBy() != null) {
            editedByString = calendaritemEvent.getCalendarItemEvent().getCalendarItem().getLastEditedBy().getName();
        }

        editedByTextView.setText(Constants.getString(R.string.calendar_detail_editor, editedByString));
        // The read count travels as an additional object under the key "readcount". The line is
        // hidden when that object is missing or its total is 0; with 12 of 20 read, the format
        // string receives 12 and 20.
        REventReadCount readCount = calendaritemEvent.getCalendarItemEvent().getAdditionalObjects(new AdditionalObjectKey<>("readcount"));
        if (readCount != null && readCount.getTotal() > 0) {
            this.readCount.setText(String.format(Constants.getString(R.string.calendar_item_detail_read), readCount.getRead(), readCount.getTotal()));
            this.readCount.setVisibility(View.VISIBLE);
        } else {
            this.readCount.setVisibility(View.GONE);
        }

        createdByTextView.setText(Constants.getString(R.string.calendar_detail_creator, calendaritemEvent.getCalendarItemEvent().getCalendarItem().getOwner().getName()));

        RCalendarItemPrimer calendarItemPrimer = calendaritemEvent.getCalendarItemEvent().getCalendarItem();
        // The flow view gets the multi-child schedule date, the schedule date, the reminder date
        // and the deadline, in that order, and shows progress through them.
        sendOptionsFlowView.setOptionsProgress(calendarItemPrimer.getMultiChildScheduleDate(),
                calendarItemPrimer.getScheduleDate(),
                calendarItemPrimer.getReminderScheduleDate(),
                calendarItemPrimer.getDeadlineDate());
        // updateInfoBar also posts UpdateRegistrationsInfobarEvent, so every redraw tells other
        // subscribers as well.
        updateInfoBar(infoBar);
    }

    private void createOpenSubscriptionDialog(boolean allowSchedule) {
        final ParroOpenSubscribeDialog editTextDialog = new ParroOpenSubscribeDialog(getContext(), allowSchedule);
        editTextDialog.setTitle(Constants.getString(R.string.dialog_open_subscription_title));
        editTextDialog.setEditViewHint("0");
        editTextDialog.setPositiveButton(Constants.getString(R.string.dialog_open_subscription_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                RCalendarItemCommitmentStatusObject commitmentStatusObject = new RCalendarItemCommitmentStatusObject();
                commitmentStatusObject.setStatus(RCalendarItemCommitmentStatus.OPEN);
                if (editTextDialog.getEditText().length() > 0) {
                    int delay = Integer.parseInt(editTextDialog.getEditText().toString());
                    if (delay > 0) {
                        commitmentStatusObject.setScheduleDate(DateTime.now().plusHours(delay));
                    }
                }
                BusProvider.getInstance().post(new CalendarStateChangeEvent(calendaritemEvent.getCalendarItemEvent().getCalendarItem(), commitmentStatusObject));
            }
        });
        editTextDialog.setNegativeButton(Constants.getString(R.string.dialog_open_subscription_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        editTextDialog.show();
    }

    /**
     * Confirming posts a CLOSED status change for this item; the reply is handled in
     * onChangeStatusResponse. Cancel only dismisses the dialog.
     */
    private void createCloseSubscriptionDialog() {
        ParroTextDialog editTextDialog = new ParroTextDialog(getContext());
        editTextDialog.setTitle(Constants.getString(R.string.dialog_close_subscription_title));
        editTextDialog.setBody(Constants.getString(R.string.dialog_close_subscription_body));
        editTextDialog.setPositiveButton(Constants.getString(R.string.dialog_close_subscription_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                RCalendarItemCommitmentStatusObject commitmentStatusObject = new RCalendarItemCommitmentStatusObject();
                commitmentStatusObject.setStatus(RCalendarItemCommitmentStatus.CLOSED);
                BusProvider.getInstance().post(new CalendarStateChangeEvent(calendaritemEvent.getCalendarItemEvent().getCalendarItem(), commitmentStatusObject));
                dialogInterface.dismiss();
            }
        });
        editTextDialog.setNegativeButton(Constants.getString(R.string.dialog_close_subscription_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        editTextDialog.show();
    }

    @Subscribe
    public void onImmediateRemindResponse(PutImmediateRemindResponseEvent event) {
        // The snackbar shows either the success text or the request error; in both cases the
        // reminder button is enabled again.
        if (event.getRetrofitError() == null) {
            ErrorSnackbar.create(coordinatorView, Constants.getString(R.string.remind_send_succesfully));
        } else {
            ErrorSnackbar.create(coordinatorView, event.getRetrofitError());
        }
        remindTextView.setEnabled(true);
    }

    @Subscribe
    public void onChangeStatusResponse(CalendarStateChangeResponseEvent event) {
        // Only OPEN and CLOSED have a success message. The new status is written into the local
        // model, and then a reload from the server is requested, whose reply redraws the screen.
        if (event.getRetrofitError() == null) {
            if (event.getCommitmentStatus().getStatus() == RCalendarItemCommitmentStatus.OPEN) {
                ErrorSnackbar.create(coordinatorView, Constants.getString(R.string.calendar_item_state_open));
            } else if (event.getCommitmentStatus().getStatus() == RCalendarItemCommitmentStatus.CLOSED) {
                ErrorSnackbar.create(coordinatorView, Constants.getString(R.string.calendar_item_state_closed));
            }
            calendaritemEvent.getCalendarItemEvent().getCalendarItem().setCommitmentStatus(event.getCommitmentStatus().getStatus());
            onStartPullToRefresh();
        } else {
            ErrorSnackbar.create(coordinatorView, event.getRetrofitError());
        }
    }

    private void refreshCalendarOnNotification() {
        refreshCalendarOnNotification(new CalendarRefreshEvent(calendaritemEvent.getCalendarItemEvent().self().getId()));
    }

    /**
     * Receives refresh events for every item over the bus, so the id check keeps it to this
     * fragment's item before it asks the server for a fresh copy.
     */
    @Subscribe
    public void refreshCalendarOnNotification(CalendarRefreshEvent event) {
        if (event.getCalendarItemEventId().equals(calendaritemEvent.getCalendarItemEvent().self().getId())) {
            BusProvider.getInstance().post(new RetrieveSingleCalendarItemEvent(calendaritemEvent.getCalendarItemEvent()));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // infoBar is still null before the view is built; when the fragment becomes visible after
        // that, the infobar is redrawn.
        if (isVisibleToUser && infoBar != null) {
            updateInfoBar(infoBar);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Shows the open timeslots and the children without a registration in the
     * given infobar, and posts an eventbus event so other infobars update too.
     */
    private void updateInfoBar(InfoBar infoBar) {
        // A cancelled item has no registrations to report, so the infobar is hidden, and this
        // early return also skips the event posted at the end.
        if (calendaritemEvent.getCalendarItemEvent().isCancelled()) {
            infoBar.setVisibility(View.GONE);
            return;
        }

        RCalendarItemPrimer calendarItemPrimer = calendaritemEvent.getCalendarItemEvent().getCalendarItem();
        int openTimeslots = 0;
        int registeredChildren = 0;
        // The double cast only changes the static type; each element is cast to
        // RCalendarItemTimeslotResource as the loop reads it.
        for (RCalendarItemTimeslotResource timeslotResource : (List<RCalendarItemTimeslotResource>) (List) calendarItemPrimer.getResources()) {
            RCalendarItemTimeslotResourceCommitment commitment = timeslotResource.getAdditionalObjects(CalendarItemUtil.KEY_TIMESLOT_COMMITMENT);
            boolean hasCommitment = commitment != null && commitment.getChild() != null;
            // A slot with a child commitment counts as registered, coffee break or not; a slot
            // without one counts as open unless it is a coffee break. For example, 2 free slots, 2
            // booked slots and 1 free coffee break give openTimeslots 2 and registeredChildren 2,
            // and the coffee break counts toward neither.
            if (!timeslotResource.isCoffeeBreak() && !hasCommitment) {
                openTimeslots++;
            } else if (hasCommitment) {
                registeredChildren++;
            }
        }

        List<REventRecipient> recipients = calendaritemEvent.getCalendarItemEvent().getRecipients();
        int totalChildren = 0;
        // A single group recipient supplies its group's child count. Any other list counts only
        // its child recipients, so group recipients inside a longer list add nothing, and an empty
        // list gives 0.
        if (recipients.size() == 1 && recipients.get(0) instanceof RGroupRecipient) {
            RGroupRecipient groupRecipient = (RGroupRecipient) recipients.get(0);
            totalChildren = groupRecipient.getGroup().getNumberOfChildren();
        } else if (recipients.size() >= 1) {
            for (REventRecipient eventRecipient : recipients) {
                if (eventRecipient instanceof RGroupChildRecipient) {
                    totalChildren++;
                }
            }
        }

        // Children still without a slot; with a group of 25 and 2 registrations this is 23.
        int childDiff = totalChildren - registeredChildren;

        infoBar.setCloseVisible(false);
        // Two plural strings joined by a space, one for the open slots and one for the
        // unregistered children, each getting its count for both plural choice and formatting.
        infoBar.setText(Constants.getQuantityString(R.plurals.gp_timeslots_detail, openTimeslots, openTimeslots) + " " +
                Constants.getQuantityString(R.plurals.gp_children_detail, childDiff, childDiff));
        // The secundary colour means there are enough open slots for everyone still unregistered;
        // for example 3 open slots for 2 children. With 1 open slot for 4 children the primary
        // colour and the other icon are used.
        if (openTimeslots >= childDiff) {
            infoBar.setIconColor(R.color.parro_secundary);
            infoBar.setInfoIcon("\ue634");
        } else {
            infoBar.setIconColor(R.color.parro_primary);
            infoBar.setInfoIcon("\ue67a");
        }

        BusProvider.getInstance().post(new UpdateRegistrationsInfobarEvent());
    }

    @Override
    protected void createInfoBar(InfoBar infoBar) {
        // The infobar starts without elevation; the scroll listener in onCreateParroView raises it
        // once the content is scrolled down.
        infoBar.setVisibility(View.VISIBLE);
        // View.setElevation exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            infoBar.setElevation(0);
        }
        infoBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the infobar opens a bottom sheet of this item's children, shown on the
                // activity's fragment manager.
                GPV3BottomSheetChildSelectFragment childSelectFragment = GPV3BottomSheetChildSelectFragment.newInstance(calendaritemEvent.getCalendarItemEvent());
                childSelectFragment.show(getActivity().getSupportFragmentManager(), childSelectFragment.getTag());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The edit screen leaves the changed item in CalendarRepo, so it is reloaded from there by
        // id and then redrawn.
        if (requestCode == EDIT_GPV3_ITEM && resultCode == Activity.RESULT_OK) { // Item has been edited
            calendaritemEvent = CalendarRepo.getInstance().getRetainedCalendarItemEvent(calendarItemId);
            updateViews();
        }

        if (requestCode == EDIT_GPV3_RECIPIENTS && resultCode == Activity.RESULT_OK) { // New recipient has been selected
            // Only the recipient list is taken from the item returned under "EDIT_RECIPIENTS".
            // Both flags are set so the next onResume posts the infobar update and reloads from
            // the server.
            PCalendarItemEvent calendarItemEvent = (PCalendarItemEvent) data.getSerializableExtra("EDIT_RECIPIENTS");
            calendaritemEvent.getCalendarItemEvent().setRecipients(calendarItemEvent.getCalendarItemEvent().getRecipients());
            updateServerModel = true;
            updateSubscriptionState = true;
            updateViews();
        }

        // dates updated
        if (requestCode == EDIT_DATES && resultCode == Activity.RESULT_OK) {
            updateSubscriptionState = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateViews();
        if (updateServerModel) {
            BusProvider.getInstance().post(new UpdateRegistrationsInfobarEvent());
            updateServerModel = false;
        }
        if (updateSubscriptionState) {
            updateSubscriptionState = false;
            onStartPullToRefresh();
        }
        BusProvider.getInstance().post(new ChangeTitleSuccesEvent(calendaritemEvent.getCalendarItemEvent().getCalendarItem().getTitle()));
    }

    @Override
    protected void detachListener() {
        // Clearing the listener here is why several click handlers check mListener for null.
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written so onCreate can recover the id once the fragment is recreated.
        outState.putLong(CALENDAR_ITEM_ID, calendarItemId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getStubbedLayout() {
        return R.layout.stubbed_v3_detail_beheer;
    }

    @Override
    protected void setListener(BaseActivityRouter parent) {
        // The router must implement OnFragmentInteractionListener; otherwise this cast throws a
        // ClassCastException.
        mListener = (OnFragmentInteractionListener) parent;
    }

    @Override
    protected void setActionButtonVisibility(Button actionButton) {
        // The action button is always shown; getActionButtonText picks its glyph and
        // onContainerActionButtonPressed its action.
        actionButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onContainerActionButtonPressed() {
        // An active item asks for confirmation before cancelling, but only while this fragment is
        // the visible page. A cancelled item is archived and closed at once without a dialog; an
        // active item on a hidden page is left alone.
        if (getUserVisibleHint() && !calendaritemEvent.getCalendarItemEvent().isCancelled()) {
            createConfirmDialog();
        } else if (calendaritemEvent.getCalendarItemEvent().isCancelled()) {
            BusProvider.getInstance().post(new ArchiveCalendarItemEvent(calendaritemEvent.getCalendarItemEvent()));
            popThisFragment();
        }
    }

    /**
     * Builds and shows the confirmation dialog with the app's alert theme and returns it.
     */
    private AlertDialog createConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ParroAlertTheme);
        builder.setTitle(Constants.getString(R.string.confirm_cancel_calendar_title));
        if (calendaritemEvent.getCalendarItemEvent().isCancelled()) {
            builder.setMessage(Constants.getString(R.string.confirm_archive_calendar_body));
            builder.setPositiveButton(Constants.getString(R.string.confirm_archive_calendar_positive), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    BusProvider.getInstance().post(new ArchiveCalendarItemEvent(calendaritemEvent.getCalendarItemEvent()));
                    dialogInterface.dismiss();
                    popThisFragment();
                }
            });
            builder.setNegativeButton(Constants.getString(R.string.confirm_archive_calendar_negative), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
        } else {
            // The body string is HTML and is converted to styled text. Confirming posts a delete
            // for this item; the fragment closes only when onDeleteResponse sees a successful
            // reply for this same item.
            builder.setMessage(Html.fromHtml(Constants.getString(R.string.confirm_cancel_calendar_body)));
            builder.setPositiveButton(Constants.getString(R.string.confirm_cancel_calendar_positive), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    BusProvider.getInstance().post(new DeleteCalendarItemEvent(calendaritemEvent.getCalendarItemEvent()));
                    dialogInterface.dismiss();
                }
            });
            builder.setNegativeButton(Constants.getString(R.string.confirm_cancel_calendar_negative), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
        }
        return builder.show();
    }

    /**
     * Confirming opens the item at once with status OPEN; the reply is handled in
     * onChangeStatusResponse like other status changes.
     */
    private AlertDialog createOpenDirectlyDialog() {
        ParroTextDialog editTextDialog = new ParroTextDialog(getContext());
        editTextDialog.setTitle(Constants.getString(R.string.confirm_open_directly_title));
        editTextDialog.setBody(Constants.getString(R.string.confirm_open_directly_body));
        editTextDialog.setPositiveButton(Constants.getString(R.string.confirm_open_directly_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                RCalendarItemCommitmentStatusObject commitmentStatusObject = new RCalendarItemCommitmentStatusObject();
                commitmentStatusObject.setStatus(RCalendarItemCommitmentStatus.OPEN);
                // The item's current deadline and reminder dates are copied into the request so
                // they are sent along with the status change.
                commitmentStatusObject.setDeadlineDate(calendaritemEvent.getCalendarItemEvent().getCalendarItem().getDeadlineDate());
                commitmentStatusObject.setReminderDate(calendaritemEvent.getCalendarItemEvent().getCalendarItem().getReminderScheduleDate());
                BusProvider.getInstance().post(new CalendarStateChangeEvent(calendaritemEvent.getCalendarItemEvent().getCalendarItem(), commitmentStatusObject));
                dialogInterface.dismiss();
            }
        });
        editTextDialog.setNegativeButton(Constants.getString(R.string.confirm_open_directly_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        return editTextDialog.show();
    }

    private void popThisFragment() {
        // Removing the fragment is left to the listener; this class does not pop itself.
        mListener.onCalendarItemRemoved(this);
    }

    @Override
    public CharSequence getActionButtonText() {
        // One glyph for a cancelled item, another for every other item, matching the archive and
        // cancel actions of onContainerActionButtonPressed.
        if (calendaritemEvent.getCalendarItemEvent().isCancelled()) {
            return "\ue61b";
        }
        return "\ue66f";
    }

    @Subscribe
    public void onDeleteResponse(DeleteCalendarItemResponseEvent event) {
        // A successful reply for another item is ignored, but an error is shown whichever item it
        // concerns.
        if (event.getError() == null && calendaritemEvent.getCalendarItemEvent().equals(event.getCalendarItemEvent())) {
            popThisFragment();
        } else if (event.getError() != null) {
            ErrorSnackbar.create(coordinatorView, event.getError());
        }
    }

    @Override
    protected void onStartPullToRefresh() {
        // Posts a fetch of the current item; the reply arrives in onRefreshCalendarResponseEvent.
        BusProvider.getInstance().post(new RetrieveSingleCalendarItemEvent(calendaritemEvent.getCalendarItemEvent()));
    }

    @Subscribe
    public void onRefreshCalendarResponseEvent(RetrieveSingleCalendarItemResponseEvent event) {
        // Stopping the refresh indicator is queued on the view, and it happens for both success
        // and failure.
        pullToRefreshView.post(new Runnable() {
            @Override
            public void run() {
                pullToRefreshView.setRefreshing(false, 1);
            }
        });
        if (event.getRetrofitError() == null) {
            // The fresh server copy replaces the event inside the shared wrapper before the redraw
            // is scheduled.
            calendaritemEvent.setCalendarItemEvent(event.getCalendarItemEvent());
            scheduleUpdateView(calendaritemEvent.getCalendarItemEvent().getCalendarItem());
        } else {
            ErrorSnackbar.create(coordinatorView, event.getRetrofitError());
        }
    }

    /**
     * Checks the multi-child schedule date, the schedule date, the reminder date and the deadline,
     * in that order. The first one that lies in the future and at most 10 whole seconds away sets
     * a one-shot timer, so the screen redraws just as that moment passes and not before. If none
     * qualifies, the screen redraws at once. For example, a schedule date 7.5 s ahead gives
     * secondsBetween 7, a delta of 7500 ms and one redraw when it fires; a date 30 s ahead, or one
     * in the past, redraws immediately.
     */
    private void scheduleUpdateView(RCalendarItemPrimer calendarItemPrimer) {
        DateTime now = DateTime.now();
        Long updateTick = null;
        if (calendarItemPrimer.getMultiChildScheduleDate() != null
                && now.isBefore(calendarItemPrimer.getMultiChildScheduleDate())
                && Seconds.secondsBetween(now, calendarItemPrimer.getMultiChildScheduleDate()).getSeconds() <= 10) {
            updateTick = calendarItemPrimer.getMultiChildScheduleDate().getMillis();
        } else if (calendarItemPrimer.getScheduleDate() != null
                && now.isBefore(calendarItemPrimer.getScheduleDate())
                && Seconds.secondsBetween(now, calendarItemPrimer.getScheduleDate()).getSeconds() <= 10) {
            updateTick = calendarItemPrimer.getScheduleDate().getMillis();
        } else if (calendarItemPrimer.getReminderScheduleDate() != null
                && now.isBefore(calendarItemPrimer.getReminderScheduleDate())
                && Seconds.secondsBetween(now, calendarItemPrimer.getReminderScheduleDate()).getSeconds() <= 10) {
            updateTick = calendarItemPrimer.getReminderScheduleDate().getMillis();
        } else if (calendarItemPrimer.getDeadlineDate() != null
                && now.isBefore(calendarItemPrimer.getDeadlineDate())
                && Seconds.secondsBetween(now, calendarItemPrimer.getDeadlineDate()).getSeconds() <= 10) {
            updateTick = calendarItemPrimer.getDeadlineDate().getMillis();
        }
        if (updateTick != null) {
            Long delta = updateTick - now.getMillis();
            // Only one timer may be pending; replacing it means an earlier target time no longer
            // triggers a redraw.
            if (this.updateViewsTimer != null) {
                updateViewsTimer.cancel();
                updateViewsTimer = null;
            }
            // The tick interval equals the total time, so onTick does no work and only onFinish
            // matters.
            this.updateViewsTimer = new CountDownTimer(delta, delta) {
                @Override
                public void onTick(long millis) {
                }

                @Override
                public void onFinish() {
                    updateViews();
                    setState();
                }

            };
            this.updateViewsTimer.start();
        } else {
            updateViews();
            setState();
        }
    }

    @Override
    protected void onNext() {
        // not used
    }

    @Override
    protected boolean validateForm() {
        return false;
    }

    @Override
    public void onPause() {
        // The pending redraw is dropped while the fragment is paused; onResume calls updateViews
        // anyway.
        if (this.updateViewsTimer != null) {
            updateViewsTimer.cancel();
            updateViewsTimer = null;
        }
        super.onPause();
    }

    @Override
    public void onMultiChildClicked() {
        // Each of the four date taps opens the date editor at the flow view's current step, and
        // the result comes back under EDIT_DATES.
        mListener.onEditSendDates(GPV3DetailBeheerFragment.this, calendaritemEvent.getCalendarItemEvent(), sendOptionsFlowView.getCurrentDateState(), EDIT_DATES);
    }

    @Override
    public boolean onAllParentsClicked() {
        mListener.onEditSendDates(GPV3DetailBeheerFragment.this, calendaritemEvent.getCalendarItemEvent(), sendOptionsFlowView.getCurrentDateState(), EDIT_DATES);
        return true;
    }

    @Override
    public boolean onRemindClicked() {
        mListener.onEditSendDates(GPV3DetailBeheerFragment.this, calendaritemEvent.getCalendarItemEvent(), sendOptionsFlowView.getCurrentDateState(), EDIT_DATES);
        return true;
    }

    @Override
    public void onEndClicked() {
        mListener.onEditSendDates(GPV3DetailBeheerFragment.this, calendaritemEvent.getCalendarItemEvent(), sendOptionsFlowView.getCurrentDateState(), EDIT_DATES);
    }

    @Override
    public boolean isNextStateAllowed(SendOptionsFlowView.CurrentDateState nextState) {
        // Every step change in the flow view is allowed.
        return true;
    }


    /**
     * Implemented by the router that setListener casts. The methods that take a request code are
     * expected to deliver their result to this fragment's onActivityResult under that code;
     * onCalendarItemRemoved asks the router to remove the fragment.
     */
    public interface OnFragmentInteractionListener {
        void onCalendarItemRemoved(Fragment fragment);

        void onEditGPV3Item(Fragment fragment, PCalendarItemEvent calendarItemEvent, int requestCode);

        void onSelectRecipients(Fragment fragment, PCalendarItemEvent calendarItemEvent, int requestCode);

        void onEditSendDates(Fragment fragment, RCalendarItemEvent calendarItemEvent, SendOptionsFlowView.CurrentDateState currentDateState, int requestCode);
    }
}
