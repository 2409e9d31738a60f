/*
 * Lets the user accept the terms and start the pilot, animating a plane image along the way.
 * Ticking the terms box enables the start button and sets the plane bobbing; pressing the button
 * nudges the plane, and clicking flies it to the right, after which a StartPilotEvent is posted on
 * the Otto bus and the button is disabled. The reply arrives as a StartPilotResponseEvent, which
 * re-enables the button and either tells the router the pilot started or shows an error snackbar.
 * The press and fly animators are built only after the first layout pass, since they need measured
 * widths.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.squareup.otto.Subscribe;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.StartPilotEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.StartPilotResponseEvent;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.util.Utils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Fragment to select and start the pilot.
 */
public class PilotStartFragment extends ParroBaseFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Router callback, cast in setListener and reset to null in detachListener.
     */
    private OnFragmentInteractionListener mListener;

    private CoordinatorLayout coordinatorLayout;
    private EditText startDateEditText;
    /**
     * Built once in the constructor from the date-format string resource; only onDateSet prints
     * with it.
     */
    private DateTimeFormatter startDateFormatter;
    private TextView pilotStartButton;
    /**
     * Root view width captured after layout; it becomes the x target of the fly-away animation.
     */
    private int width;
    /**
     * Press animation; it stays null until the first layout pass runs createFlyAnimation.
     */
    private ObjectAnimator animX;
    /**
     * Fly-away animation, also created in createFlyAnimation; its single listener is replaced on
     * every click.
     */
    private ObjectAnimator animStart;
    /**
     * Kept on the fragment so the start button's enabled state at view creation follows the last
     * checkbox value; false on a new instance.
     */
    private boolean termsAccepted = false;

    public PilotStartFragment() {
        // The pattern is resolved through Constants when the fragment is constructed, before any
        // view exists.
        startDateFormatter = DateTimeFormat.forPattern(Constants.getString(R.string.calendar_send_date_format));
    }

    public static PilotStartFragment newInstance(BaseActivityRouter parentActivityRouter) {
        PilotStartFragment fragment = new PilotStartFragment();
        fragment.setActivityRouter(parentActivityRouter);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator);
        startDateEditText = (EditText) view.findViewById(R.id.start_date_pilot);
        pilotStartButton = (TextView) view.findViewById(R.id.pilot_start_accept);
        // The start button stays disabled until the terms checkbox is ticked.
        pilotStartButton.setEnabled(termsAccepted);

        TextView termsBodyTextView = (TextView) view.findViewById(R.id.terms_body);
        termsBodyTextView.setText(Utils.getHighlightedString(getContext(),
                Constants.getString(R.string.terms_info), R.color.parro_avatar_blue_normal));
        termsBodyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://vendor.example/forward/to=terms"));
                startActivity(i);
            }
        });

        final ImageView plane = (ImageView) view.findViewById(R.id.plane);

        // Created once per view; the checkbox listener starts and cancels this same animator
        // instance.
        final ObjectAnimator planeHoverAnim = createHoverAnimation(plane);

        final CheckBox termsAcceptCheckBox = (CheckBox) view.findViewById(R.id.terms_accept);
        termsAcceptCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Stores the checkbox state and mirrors it on the button, so the start button can
                // be used only while the terms are accepted.
                termsAccepted = b;
                pilotStartButton.setEnabled(b);
                if (b) {
                    planeHoverAnim.start();
                } else {
                    // Cancelling leaves the plane at its current offset instead of snapping it
                    // back.
                    planeHoverAnim.cancel();
                }
            }
        });

        // Defers building animX and animStart until the layout has been measured.
        createFlyAnimation(view, plane);

        pilotStartButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press starts the nudge; while it is running, further presses do not restart
                // it.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!animX.isStarted()) {
                        animX.start();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // A cancelled gesture plays the nudge backwards, moving the plane toward where
                    // it began.
                    animX.reverse();
                } else if (event.getAction() == MotionEvent.ACTION_BUTTON_RELEASE) {
                    animStart.start();
                }
                // Returning false leaves the event unconsumed, so the click listener below still
                // fires.
                return false;
            }
        });
        pilotStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animStart.start();

                // only one listener, so the pilot start is posted once per click
                animStart.removeAllListeners();
                // Adding the listener right after start still works, because the end callback
                // fires only after the 500 ms run.
                animStart.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Posts the start request; the reply returns through
                        // onPilotStartedResponse.
                        BusProvider.getInstance().post(new StartPilotEvent());
                        // Disabling the button blocks a second request until the response
                        // re-enables it.
                        pilotStartButton.setEnabled(false);
                        // INVISIBLE keeps the plane's layout space, so the screen does not shift
                        // after the fly-away.
                        plane.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
        });

        TextView planDateBody = (TextView) view.findViewById(R.id.plan_date_body);
        planDateBody.setText(Utils.getHighlightedString(getContext(),
                Constants.getString(R.string.pilot_date_school), R.color.parro_avatar_blue_normal));
        planDateBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://vendor.example/forward/to=pilotform"));
                startActivity(i);
            }
        });

        // The start date field is not used here, so hide it
        startDateEditText.setVisibility(View.GONE);
    }

    /**
     * Waits for a global layout pass so the root view and the plane have real widths, then builds
     * both x animators from them.
     */
    private void createFlyAnimation(View view, final ImageView plane) {
        final View rootView = view;

        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // Removing the listener makes the setup run once instead of rebuilding the
                        // animators on every layout; the older method name covers versions before
                        // Jelly Bean.
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    width = rootView.getWidth();

                    // fly the plane horizontally to the right edge of the view
                    animStart = ObjectAnimator.ofFloat(plane, "x", width);
                    // Over 500 ms the plane speeds up until its x equals the root width, e.g. x
                    // reaches 1080 for a root 1080 pixels wide.
                    animStart.setInterpolator(new AccelerateInterpolator());
                    animStart.setDuration(500);

                    // move the plane with an overshoot while the button is pressed
                    animX = ObjectAnimator.ofFloat(plane, "x", plane.getWidth());
                    animX.setInterpolator(new DecelerateInterpolator());
                    animX.setInterpolator(new AnticipateOvershootInterpolator());
                    animX.setDuration(1000);
                }
            });
        }
    }

    /**
     * Builds an endless bob that moves translationY to 6 dp, converted to pixels, and back again,
     * reversing on each cycle; it is returned unstarted.
     */
    private ObjectAnimator createHoverAnimation(ImageView plane) {
        ObjectAnimator planeHoverAnim = ObjectAnimator.ofPropertyValuesHolder(plane,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, Utils.convertDpToPixel(getContext(), 6)));

        planeHoverAnim.setRepeatCount(ObjectAnimator.INFINITE);
        planeHoverAnim.setRepeatMode(ObjectAnimator.REVERSE);
        return planeHoverAnim;
    }

    @Subscribe
    public void onPilotStartedResponse(StartPilotResponseEvent event) {
        // Re-enabled before the error check, so the user can retry after a failure.
        pilotStartButton.setEnabled(true);
        if (event.getError() == null) {
            // A null error means the start succeeded, and the router decides what follows.
            mListener.onPilotStarted();
        } else {
            // The error is shown in a snackbar anchored on the coordinator layout.
            ErrorSnackbar.create(coordinatorLayout, event.getError());
        }
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_pilot_start;
    }

    @Override
    protected void setListener(BaseActivityRouter parentActivityRouter) {
        // The cast throws ClassCastException if the router does not implement this fragment's
        // interface.
        mListener = (OnFragmentInteractionListener) parentActivityRouter;
    }

    @Override
    protected void setActionButtonVisibility(Button button) {
        // Hides the base fragment's action button; pilotStartButton starts the pilot instead.
        button.setVisibility(View.GONE);
    }

    @Override
    protected String getFragmentTitle() {
        return getResources().getString(R.string.title_pilot_start);
    }

    @Override
    protected void detachListener() {
        mListener = null;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months are zero-based, Joda months start at 1
        startDateEditText.setText(startDateFormatter.print(new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0, 0)));
    }

    /**
     * This interface must be implemented by the router that contains this
     * fragment to allow an interaction in this fragment to be communicated
     * to it.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called when the start response arrives without an error.
         */
        void onPilotStarted();
    }

}
