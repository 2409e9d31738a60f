/*
 * A collapsible header panel that switches between a minimized state, showing only a title, and an
 * expanded state that adds a button and explanatory text. Tapping the panel toggles between expand
 * and setMinimized. Each first starts an AutoTransition on an ancestor CoordinatorLayout and then
 * changes texts, visibility and margins, so those changes animate while the closer glyph rotates
 * to 180 degrees and back. The maximized flag records which of the two was last applied. A
 * registered GroupSelectListener hears button presses, and setShowNewGroupSelector shows or hides
 * the whole panel.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.util.Utils;

public class GroupSelectLayout extends ConstraintLayout {

    private boolean maximized = false;
    private GroupSelectListener groupSelectListener;
    private TextView selectTextView;
    private View backgroundView;
    private ObjectAnimator rotation;
    private TextView closer;
    private TextView selectButton;
    private TextView extraTextView;
    private RelativeLayout syncBar;
    private ConstraintSet constraintSet;
    private ConstraintLayout parentLayout;

    public GroupSelectLayout(Context context) {
        this(context, null);
    }

    public GroupSelectLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupSelectLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below can reach them.
        inflater.inflate(R.layout.component_group_select_layout, this, true);

        parentLayout = findViewById(R.id.group_select_layout);
        syncBar = findViewById(R.id.sync_bar);
        backgroundView = findViewById(R.id.view4);
        selectTextView = findViewById(R.id.select_text);
        selectButton = findViewById(R.id.button);
        // The button and extra text start hidden, and only expand shows them.
        selectButton.setVisibility(GONE);
        extraTextView = findViewById(R.id.extra_info);
        extraTextView.setText(Constants.getString(R.string.new_year_info));
        extraTextView.setVisibility(GONE);
        closer = findViewById(R.id.closer);
        closer.setTypeface(StaticValues.getParroFont());
        closer.setText("\ue617");

        selectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses made before a listener is registered are dropped.
                if (groupSelectListener != null) {
                    groupSelectListener.onGroupButtonClicked();
                }
            }
        });

        // Only an end angle is given, so the start angle is the closer's rotation when the
        // animator first runs. reverse() in setMinimized turns it back.
        rotation = ObjectAnimator.ofFloat(closer, "rotation", 180f);

        ConstraintLayout view = findViewById(R.id.group_select_layout);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on the panel toggles the state: an expanded panel minimizes, and any
                // other panel expands.
                if (maximized) {
                    setMinimized();
                } else {
                    expand();
                }
            }
        });

        constraintSet = new ConstraintSet();
        constraintSet.clone(parentLayout);

    }

    /**
     * Collapses the panel. It hides the button and extra text, restores the default title, clears
     * the background margins, gives the title an 8dp bottom margin and clears maximized. Only
     * changes made after beginDelayedTransition are animated, so the order of steps below matters.
     */
    public void setMinimized() {
        selectButton.setVisibility(GONE);
        extraTextView.setVisibility(GONE);

        Transition transition = new AutoTransition();
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(@NonNull Transition transition) {
                rotation.reverse();
            }

            @Override
            public void onTransitionEnd(@NonNull Transition transition) {
                // The background is deactivated right away further down and again here, once the
                // transition ends.
                backgroundView.setActivated(false);
            }

            @Override
            public void onTransitionCancel(@NonNull Transition transition) {

            }

            @Override
            public void onTransitionPause(@NonNull Transition transition) {

            }

            @Override
            public void onTransitionResume(@NonNull Transition transition) {

            }
        });
        // Keep the list contents out of the transition
        transition.excludeChildren(R.id.recyclerView, true);
        transition.excludeChildren(R.id.swipeRefreshLayout, true);
        // The transition root is the third ancestor of the inner layout and must be a
        // CoordinatorLayout, or the cast throws. Rooting it that high lets other views in that
        // hierarchy that shift with the panel animate as well.
        TransitionManager.beginDelayedTransition((CoordinatorLayout) parentLayout.getParent().getParent().getParent(), transition);
        selectTextView.setText(Constants.getString(R.string.no_new_groups_title));

        ConstraintLayout.LayoutParams lp = (LayoutParams) backgroundView.getLayoutParams();
        lp.setMargins(0, 0, 0, 0);
        lp = (LayoutParams) selectTextView.getLayoutParams();
        lp.setMargins(0, 0, 0, Utils.convertDpToPixel(selectTextView.getContext(), 8));
        backgroundView.setActivated(false);

        maximized = false;
    }

    public boolean isMaximixed() {
        return maximized;
    }

    public void expand() {
        // The flag is set before the transition starts, so isMaximixed reports true at once.
        maximized = true;
        Transition transition = new AutoTransition();
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(@NonNull Transition transition) {
                rotation.start();
            }

            @Override
            public void onTransitionEnd(@NonNull Transition transition) {

            }

            @Override
            public void onTransitionCancel(@NonNull Transition transition) {

            }

            @Override
            public void onTransitionPause(@NonNull Transition transition) {

            }

            @Override
            public void onTransitionResume(@NonNull Transition transition) {

            }
        });
        transition.excludeChildren(R.id.recyclerView, true);
        transition.excludeChildren(R.id.swipeRefreshLayout, true);
        // As in setMinimized, everything after this call becomes part of the animated change.
        TransitionManager.beginDelayedTransition((CoordinatorLayout) parentLayout.getParent().getParent().getParent(), transition);
        selectButton.setVisibility(VISIBLE);
        extraTextView.setVisibility(VISIBLE);

        selectTextView.setText(Constants.getString(R.string.new_year_title));
        backgroundView.setActivated(true);
        // The background gets 8dp on the left, top, right and bottom, where minimizing sets all
        // four to zero. The title gets 8dp above and below.
        ConstraintLayout.LayoutParams lp = (LayoutParams) backgroundView.getLayoutParams();
        int top = Utils.convertDpToPixel(selectTextView.getContext(), 8);
        int side = Utils.convertDpToPixel(selectTextView.getContext(), 8);
        lp.setMargins(top, top, side, top);
        lp = (LayoutParams) selectTextView.getLayoutParams();
        lp.setMargins(0, top, 0, top);


    }

    public void setGroupSelectListener(GroupSelectListener groupSelectListener) {
        this.groupSelectListener = groupSelectListener;
    }

    /**
     * Both branches minimize first, which collapses any expanded state and turns the closer back.
     * A true value shows the background, title and closer but keeps the button and extra text
     * hidden, and it leaves the sync bar's visibility unchanged. A false value hides all of those
     * and shows the sync bar.
     */
    public void setShowNewGroupSelector(boolean selector) {
        if (selector) {
            setMinimized();
            backgroundView.setVisibility(VISIBLE);
            selectTextView.setVisibility(VISIBLE);
            selectButton.setVisibility(GONE);
            closer.setVisibility(VISIBLE);
            extraTextView.setVisibility(GONE);
        } else {
            setMinimized();
            backgroundView.setVisibility(GONE);
            selectTextView.setVisibility(GONE);
            selectButton.setVisibility(GONE);
            closer.setVisibility(GONE);
            extraTextView.setVisibility(GONE);
            syncBar.setVisibility(VISIBLE);
        }

    }


    /**
     * Callback for the expanded panel's button.
     */
    public interface GroupSelectListener {
        void onGroupButtonClicked();
    }
}
