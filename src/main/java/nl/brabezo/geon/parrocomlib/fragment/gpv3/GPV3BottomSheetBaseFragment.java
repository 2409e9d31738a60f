/*
 * Base for bottom-sheet dialogs that host a subclass layout under a toolbar with a close button
 * and an optional action button. onCreateView inflates the shared frame, styles the toolbar,
 * builds a slide callback and inflates the layout from getStubbedLayout into a ViewStub. The
 * BottomSheetBehavior is looked up only when the dialog is shown, so bottomSheetBehavior is null
 * before that. From then on the callback lifts the toolbar and shows the close button at full
 * expansion, tilts the two handle views while the sheet is dragged, and dismisses the dialog when
 * the sheet is hidden. onResume caps the dialog width and registers with the event bus, and
 * onPause unregisters.
 */
package nl.brabezo.geon.parrocomlib.fragment.gpv3;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.transition.TransitionManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.util.Utils;

public abstract class GPV3BottomSheetBaseFragment extends BottomSheetDialogFragment {
    /**
     * Null until the dialog's show listener runs.
     */
    protected BottomSheetBehavior bottomSheetBehavior;

    protected Toolbar toolbar;
    protected TextView toolbarTitle;
    protected Button closeButton;
    protected Button actionButton;

    protected CoordinatorLayout coordinator;
    private TextView handleTextView;
    private TextView handleTextView2;

    private int parroColor;
    private int whiteColor;

    /**
     * -1 marks that no slide offset has been reported yet.
     */
    private float previousOffset = -1;
    /**
     * Holds the last non-NaN slide offset; onSlide derives the handle tilt from the change since
     * that callback.
     */
    private float previousAngle = 0;
    /**
     * Tilt limit in degrees for both handles.
     */
    private static final float MAX_ANGLE = 20;

    private AppCompatSpinner spinner;

    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback;

    private int currentState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_gpv3_move, container, false);

        handleTextView = view.findViewById(R.id.handle);
        // The first handle pivots at (16dp, 2dp) and the second at (0, 2dp); because onSlide gives
        // them opposite angles, they tilt in mirrored directions about these points.
        handleTextView.setPivotX(Utils.convertDpToPixel(getContext(), 16));
        handleTextView.setPivotY(Utils.convertDpToPixel(getContext(), 2));
        handleTextView2 = view.findViewById(R.id.handle2);
        handleTextView2.setPivotX(0);
        handleTextView2.setPivotY(Utils.convertDpToPixel(getContext(), 2));

        coordinator = view.findViewById(R.id.coordinator);
        whiteColor = ContextCompat.getColor(getContext(), R.color.parro_white);
        parroColor = ContextCompat.getColor(getContext(), R.color.parro_primary);

        toolbar = view.findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        // Elevation needs API 21; the toolbar starts flat and the animator below raises it on full
        // expansion.
        if (Build.VERSION.SDK_INT >= 21)
            toolbar.setElevation(0);
        toolbar.setTitle(null);
        closeButton = toolbar.findViewById(R.id.close_button);
        closeButton.setTypeface(StaticValues.getParroFont());
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        actionButton = toolbar.findViewById(R.id.action_button);
        actionButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(),
                R.drawable.selector_action_button_popup));

        // The default hook hides the action button; subclasses override initActionButton to show
        // and configure it.
        initActionButton(actionButton);

        restorePadding();

        toolbar.setVisibility(View.VISIBLE);

        // The glyph is drawn with the typeface set above. The button stays hidden until the sheet
        // is fully expanded.
        closeButton.setText("\ue68b");
        closeButton.setVisibility(View.GONE);

        // Initialize to collapsed state
        toolbarTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.parro_black));
        closeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.parro_black));


        // Animates toolbar elevation between 0 and 4dp over 300 ms. It is started on reaching full
        // expansion and reversed on leaving it.
        final ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setFloatValues(0, Utils.convertDpToPixel(getContext(), 4));
        if (Build.VERSION.SDK_INT >= 21)
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    toolbar.setElevation((float) animation.getAnimatedValue());
                }
            });
        valueAnimator.setDuration(300);


        bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The subclass hook runs before currentState is updated, so inside onStateChange
                // the field still holds the previous state.
                onStateChange(bottomSheet, newState);
                currentState = newState;
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Entering full expansion: the offset reaches 1 from below while the sheet sits at
                // the top of its parent.
                if (slideOffset == 1 && previousOffset < 1 && bottomSheet.getTop() == 0) {
                    if (Build.VERSION.SDK_INT >= 21)
                        valueAnimator.start();
                    TransitionManager.beginDelayedTransition(toolbar);
                    closeButton.setVisibility(View.VISIBLE);
                    handleTextView.setRotation(0);
                    handleTextView2.setRotation(0);
                    toolbarExpanded();
                } else if (previousOffset == 1 && slideOffset < 1) {
                    if (Build.VERSION.SDK_INT >= 21)
                        valueAnimator.reverse();
                    TransitionManager.beginDelayedTransition(toolbar);
                    closeButton.setVisibility(View.GONE);

                    toolbarSettling();
                }

                if (!Float.isNaN(slideOffset)) {
                    // The tilt comes from the change since the last callback, scaled by 720 and
                    // clamped to plus or minus 20 degrees. Dragging from 0.50 to 0.48 gives (0.50
                    // - 0.48) * 720 = 14.4, and from 0.50 to 0.45 gives 36, which is clamped to
                    // 20. An unchanged offset gives 0, so the handles lie flat.
                    float angle = (previousAngle - slideOffset) * 2 * 360;
                    if (angle > 0)
                        angle = Math.min(angle, MAX_ANGLE);
                    else if (angle < 0)
                        angle = Math.max(angle, -MAX_ANGLE);
                    float angle2 = -angle;
                    if (!Float.isNaN(angle)) {
                        handleTextView.setRotation(angle);
                        handleTextView2.setRotation(angle2);
                    } else {
                        handleTextView.setRotation(0);
                        handleTextView2.setRotation(0);
                    }
                    previousAngle = slideOffset;
                }
                // A NaN offset resets previousOffset to 0 and flattens both handles just below.
                if (!Float.isNaN(slideOffset))
                    previousOffset = slideOffset;
                else
                    previousOffset = 0;

                if (Float.isNaN(slideOffset)) {
                    handleTextView.setRotation(0);
                    handleTextView2.setRotation(0);
                }
            }
        };

        // The design_bottom_sheet container belongs to the BottomSheetDialog, so the behavior is
        // looked up once the dialog is shown. Subclasses can replace it through
        // getBottomSheetBehavior and choose the starting state in setInititalBottomSheetState.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(
                        R.id.design_bottom_sheet);
                bottomSheetBehavior = getBottomSheetBehavior(bottomSheet);
                bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);
                setInititalBottomSheetState(bottomSheetBehavior);
            }
        });

        // Forwards dismissal of the dialog to the fragment's own onDismiss.
        getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GPV3BottomSheetBaseFragment.this.onDismiss(dialog);
            }
        });

        ViewStub stub = view.findViewById(R.id.stub);
        stub.setLayoutResource(getStubbedLayout());
        stub.inflate();

        view.setFitsSystemWindows(true);
        return view;
    }

    protected void setInititalBottomSheetState(BottomSheetBehavior bottomSheetBehavior) {

    }

    protected BottomSheetBehavior getBottomSheetBehavior(ViewGroup bottomSheet) {
        return BottomSheetBehavior.from(bottomSheet);
    }

    protected abstract int getStubbedLayout();

    /**
     * Called once the sheet reaches full expansion: resets the text colors, the action button
     * background and its padding.
     */
    protected void toolbarExpanded() {
        toolbarTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.parro_black));
        closeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.parro_black));
        setActionButtonOnStatusChange();
        restorePadding();
    }

    /**
     * Called when the sheet drops out of full expansion; it does the same reset as
     * toolbarExpanded, and subclasses may override either one on its own.
     */
    protected void toolbarSettling() {
        toolbarTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.parro_black));
        closeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.parro_black));
        setActionButtonOnStatusChange();
        restorePadding();
    }

    protected void setActionButtonOnStatusChange() {
        actionButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(),
                R.drawable.selector_action_button_popup));
    }

    private void restorePadding() {
        // With 8dp as the unit, the action button gets 16dp of horizontal and 8dp of vertical
        // padding.
        int padding = Utils.convertDpToPixel(getContext(), 8);

        actionButton.setPadding(2 * padding, padding, 2 * padding, padding);
    }

    protected void initActionButton(Button button) {
        button.setVisibility(View.GONE);
    }

    protected void onStateChange(View view, int state) {
        // Hiding the sheet by swiping dismisses the dialog; subclasses that override this must
        // call super to keep that.
        if (state == BottomSheetBehavior.STATE_HIDDEN) {
            dismiss();
        }
    }

    @Override
    public void onPause() {
        // Pairs with the register call in onResume, so bus events reach this fragment only while
        // it is resumed.
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        int maxWidthInDP = 600;
        int maxWidth = Utils.convertDpToPixel(getActivity(), maxWidthInDP);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int displayWidth = size.x;

        // Limit the sheet width on wide screens
        if (maxWidth > 0 && displayWidth > maxWidth) {
            getDialog().getWindow().setLayout(maxWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        BusProvider.getInstance().register(this);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
