/*
 * A compound view that switches between four states: hidden, a tappable action label, a success
 * label with an icon, and a progress spinner. The children are taken by position from the inflated
 * layout, so the layout's child order is part of how this view works. A tap on the action label is
 * forwarded to the OnPerformActionListener registered through setActionListener.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;

public class ActionStateButton extends ConstraintLayout {
	private TextView iconTextView;
	private TextView actionTextView;
	private TextView succeedTextView;
	private ProgressBar progressBar;
	private View.OnClickListener actionButtonClickListener;
	private OnPerformActionListener onPerformActionListener;

	/**
	 * Each state makes a fixed set of children visible and sets every other child to GONE, so two
	 * states never show at the same time.
	 */
	public enum ACTION_STATE {
		INVISIBLE,
		SHOW_ACTION,
		SHOW_SUCCESS,
		LOADING
	}

	/**
	 * This constructor and the two-argument one delegate to the three-argument one, which inflates
	 * the layout and finds the children.
	 */
	public ActionStateButton(Context context) {
		this(context, null);
	}

	/**
	 * Children are read by index, not by id: 0 is the action text, 1 the success text, 2 the icon
	 * and 3 the progress bar. Reordering the children of the layout's root would make these casts
	 * fail or pick the wrong view.
	 */
	public ActionStateButton(final Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.component_action_state_button, this, true);

		ConstraintLayout v = (ConstraintLayout) getChildAt(0);
		actionTextView = (TextView) (v.getChildAt(0));
		succeedTextView = (TextView) (v.getChildAt(1));
		iconTextView = (TextView) (v.getChildAt(2));
		progressBar = (ProgressBar) (v.getChildAt(3));
		// The glyph text is set after the icon typeface so that it is drawn with that font.
		iconTextView.setTypeface(StaticValues.getParroFont());
		iconTextView.setText("\ue634");

		// Created once and reused. It reads onPerformActionListener when clicked, so it is
		// attached only while a non-null listener is set.
		actionButtonClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPerformActionListener.onPerformAction();
			}
		};
	}

	public ActionStateButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * For example, LOADING hides both labels and the icon and shows only the progress bar. Until
	 * this is first called, visibility is whatever the layout declares.
	 */
	public void setState(ACTION_STATE state) {
		switch (state) {
			case INVISIBLE:
				actionTextView.setVisibility(GONE);
				iconTextView.setVisibility(GONE);
				progressBar.setVisibility(GONE);
				succeedTextView.setVisibility(GONE);
				break;
			case SHOW_ACTION:
				actionTextView.setVisibility(VISIBLE);
				iconTextView.setVisibility(GONE);
				progressBar.setVisibility(GONE);
				succeedTextView.setVisibility(GONE);
				break;
			case SHOW_SUCCESS:
				actionTextView.setVisibility(GONE);
				iconTextView.setVisibility(VISIBLE);
				progressBar.setVisibility(GONE);
				succeedTextView.setVisibility(VISIBLE);
				break;
			case LOADING:
				actionTextView.setVisibility(GONE);
				iconTextView.setVisibility(GONE);
				progressBar.setVisibility(VISIBLE);
				succeedTextView.setVisibility(GONE);
				break;
		}
	}

	/**
	 * A null listener also removes the click handler, so actionButtonClickListener is never
	 * invoked with no listener to call.
	 */
	public void setActionListener(OnPerformActionListener onPerformActionListener) {
		this.onPerformActionListener = onPerformActionListener;
		if (onPerformActionListener == null) {
			actionTextView.setOnClickListener(null);
		} else {
			actionTextView.setOnClickListener(actionButtonClickListener);
		}
	}

	public void setText(String text) {
		actionTextView.setText(text);
	}

	public void setSuccessText(String text) {
		succeedTextView.setText(text);
	}

	public interface OnPerformActionListener {
		void onPerformAction();
	}
}
