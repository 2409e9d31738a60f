/*
 * A horizontal row of yes, maybe and no RSVP options plus a no-answer option, built by inflating a
 * layout into itself and reading its children by position. In edit mode a click on an option
 * selects it locally and then notifies the AttendingOptions listener. In read-only mode it shows
 * per-answer counts from a primer, adds the no-answer count, and clicks only notify the listener.
 * A custom colour drawable state, grey by default, is merged into the view's drawable state. Each
 * click handler calls the listener without a null check, so setOnAttendingOptionsClicked must be
 * called before the user can click.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemRSVPType;

public class RsvpComponent extends LinearLayout {
    /**
     * Each constant maps to one custom drawable state attribute; TRANSPARENT is reached through
     * the default branch of onCreateDrawableState.
     */
    public enum ColorState {GREY, WHITE, TRANSPARENT }
    /**
     * One-element state sets, merged into the drawable state so that state-list drawables can
     * match on the colour attribute.
     */
    private static final int[] COLOR_STATE_WHITE = { R.attr.color_state_white };
    private static final int[] COLOR_STATE_GREY = { R.attr.color_state_grey };
    private static final int[] COLOR_STATE_TRANSPARENT = { R.attr.color_state_transparent };
    private LinearLayout yes;
    private TextView yesText;
    private LinearLayout maybe;
    private TextView maybeText;
    private LinearLayout no;
    private TextView noText;
    private View noAnswerDivider;
    private LinearLayout noAnswer;
    private TextView noAnswerText;

    /**
     * Starts true, so the constructor hides the no-answer option and its divider until
     * setEditMode(false, ...) is called.
     */
    private boolean editable = true;
    private ColorState colorState = ColorState.GREY;

    private AttendingOptions attendingOptionsInterface;

    public RsvpComponent(Context context) {
        this(context, null);
    }

    /**
     * Builds the content; the single-argument constructor delegates here.
     */
    public RsvpComponent(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(HORIZONTAL);

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout's views become direct children of this component, so
        // the indices below follow layout order: 0 yes, 2 maybe, 4 no, 5 divider, 6 no answer.
        inflater.inflate(R.layout.component_attend, this, true);

        yes = (LinearLayout) getChildAt(0);
        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the option that is already selected is ignored, and the listener gets
                // no callback.
                if(yes.isSelected()) {
                    return;
                }

                // When not editable the selection stays as it is, but the listener is still told
                // about the click.
                if(editable) {
                    setYesSelected();
                }

                attendingOptionsInterface.onYesClicked(RsvpComponent.this);
            }
        });
        // Each option holds an icon TextView at child 0, drawn in the app's glyph font, and a
        // label or count TextView at child 1.
        TextView yesIcon = (TextView) this.yes.getChildAt(0);
        yesIcon.setTypeface(StaticValues.getParroFont());
        yesIcon.setText("\uE634");
        this.yesText = (TextView) this.yes.getChildAt(1);

        maybe = (LinearLayout) getChildAt(2);
        maybe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(maybe.isSelected()) {
                    return;
                }

                if(editable) {
                    setMaybeSelected();
                }

                attendingOptionsInterface.onMaybeClicked(RsvpComponent.this);
            }
        });
        TextView maybeIcon = (TextView) this.maybe.getChildAt(0);
        maybeIcon.setTypeface(StaticValues.getParroFont());
        maybeIcon.setText("\uE9D2");
        this.maybeText = (TextView) this.maybe.getChildAt(1);

        no = (LinearLayout) getChildAt(4);
        no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(no.isSelected()) {
                    return;
                }

                if(editable) {
                    setNoSelected();
                }

                attendingOptionsInterface.onNoClicked(RsvpComponent.this);
            }
        });
        TextView noIcon = (TextView) this.no.getChildAt(0);
        noIcon.setTypeface(StaticValues.getParroFont());
        noIcon.setText("\uE9D3");
        this.noText = (TextView) this.no.getChildAt(1);

        noAnswerDivider = getChildAt(5);
        // Uses the initial editable value, which is true, so the divider and the no-answer option
        // both start hidden.
        noAnswerDivider.setVisibility(editable ? GONE : VISIBLE);

        noAnswer = (LinearLayout) getChildAt(6);
        TextView noAnswerIcon = (TextView) this.noAnswer.getChildAt(0);
        noAnswerIcon.setTypeface(StaticValues.getParroFont());
        noAnswerIcon.setText("\uE9D4");
        // Unlike the other options, this handler never changes the selection; it only notifies the
        // listener.
        noAnswer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(noAnswer.isSelected()) {
                    return;
                }

                attendingOptionsInterface.onNoAnswerClicked(RsvpComponent.this);
            }
        });
        noAnswer.setVisibility(editable ? GONE : VISIBLE);
        this.noAnswerText = (TextView) this.noAnswer.getChildAt(1);

        // Makes onCreateDrawableState run so the initial GREY colour state is applied.
        this.refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Allocate extra space for your additional colors
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        switch (colorState){
            case GREY:
                mergeDrawableStates(drawableState, COLOR_STATE_GREY);
                break;
            case WHITE:
                mergeDrawableStates(drawableState, COLOR_STATE_WHITE);
                break;
            default:
                mergeDrawableStates(drawableState, COLOR_STATE_TRANSPARENT);
                break;
        }

        return drawableState;
    }

    /**
     * Refreshing makes onCreateDrawableState run again, so backgrounds switch to the new colour
     * state.
     */
    public void setColorState(ColorState colorState){
        this.colorState = colorState;
        refreshDrawableState();
    }

    /**
     * The chosen option is selected and not activated; the other two are activated and not
     * selected. After resetState all flags are false. Together these give three visual states:
     * chosen, not chosen, and no answer yet.
     */
    public void setYesSelected() {
        this.yes.setSelected(true);
        this.no.setSelected(false);
        this.maybe.setSelected(false);

        this.maybe.setActivated(true);
        this.no.setActivated(true);
        this.yes.setActivated(false);
    }

    public void setMaybeSelected() {
        this.maybe.setSelected(true);
        this.no.setSelected(false);
        this.yes.setSelected(false);

        this.yes.setActivated(true);
        this.no.setActivated(true);
        this.maybe.setActivated(false);
    }

    public void setNoSelected() {
        this.no.setSelected(true);
        this.maybe.setSelected(false);
        this.yes.setSelected(false);

        this.yes.setActivated(true);
        this.maybe.setActivated(true);
        this.no.setActivated(false);
    }

    public void setOnAttendingOptionsClicked(AttendingOptions attendingOptionsInterface) {
        this.attendingOptionsInterface = attendingOptionsInterface;
    }

    /**
     * Any constant not listed here leaves the current selection unchanged.
     */
    public void setRsvpSelection(RCalendarItemRSVPType rsvpType) {
        switch (rsvpType) {
            case ACCEPT:
                setYesSelected();
                break;
            case TENTATIVE:
                setMaybeSelected();
                break;
            case DECLINE:
                setNoSelected();
                break;
        }
    }

    /**
     * The primer is only read when editable is false, so with true it is never touched. The
     * no-answer count is received minus the three answer counts; for example 10 received, 4
     * accepted, 2 tentative and 1 declined gives 3.
     */
    public void setEditMode(boolean editable, RCalendarItemPrimer primer) {
        this.editable = editable;
        this.noAnswer.setVisibility(editable ? GONE : VISIBLE);
        this.noAnswerDivider.setVisibility(!editable ? VISIBLE : GONE);

        if(!editable) {
            this.yesText.setText(Integer.toString(primer.getNumberAccepted()));
            this.maybeText.setText(Integer.toString(primer.getNumberTentative()));
            this.noText.setText(Integer.toString(primer.getNumberDeclined()));
            this.noAnswerText.setText(Integer.toString(primer.getNumberReceived() - primer.getNumberAccepted() - primer.getNumberDeclined() - primer.getNumberTentative()));
        }
    }

    /**
     * Clears both flags on all three options, so none looks chosen; the no-answer option is not
     * touched.
     */
    public void resetState() {
        this.yes.setSelected(false);
        this.maybe.setSelected(false);
        this.no.setSelected(false);

        this.yes.setActivated(false);
        this.maybe.setActivated(false);
        this.no.setActivated(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        for (int i = 0; i < getChildCount(); i++) {
            setViewAndChildrenEnabled(getChildAt(i), enabled);
        }
    }

    /**
     * Disabled views get background alpha 125 of 255, about half opacity.
     */
    private static void setViewAndChildrenEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);

        if(view.getBackground() != null) {
            int newAlpha = enabled ? 255 : 125;
            // mutate() gives this view its own drawable state, so the alpha change does not spread
            // to other views that share the same background resource.
            view.getBackground().mutate().setAlpha(newAlpha);
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;

            for (int idx = 0; idx < viewGroup.getChildCount(); idx++) {
                setViewAndChildrenEnabled(viewGroup.getChildAt(idx), enabled);
            }
        }
    }

    /**
     * Each callback receives the component, so one listener can serve several RSVP rows.
     */
    public interface AttendingOptions {
        public void onYesClicked(RsvpComponent rsvp);
        public void onMaybeClicked(RsvpComponent rsvp);
        public void onNoClicked(RsvpComponent rsvp);
        public void onNoAnswerClicked(RsvpComponent rsvp);
    }
}
