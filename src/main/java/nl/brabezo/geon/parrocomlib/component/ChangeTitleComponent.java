/*
 * An edit button that inflates its layout in every constructor and, when tapped, posts a
 * ChangeTitleEvent carrying toolbarId on the shared event bus. toolbarId is read at click time, so
 * setToolbarId after construction changes the id that later events carry. With the single-argument
 * and attribute constructors it stays null until it is set.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.ChangeTitleEvent;

public class ChangeTitleComponent extends RelativeLayout {
	/**
	 * Boxed so that it can be null, and an event can then carry no id.
	 */
	private Integer toolbarId;

	public ChangeTitleComponent(Context context) {
		super(context);
		showEditButton();
	}

	public ChangeTitleComponent(Context context, Integer toolbarId) {
		super(context);
		this.toolbarId = toolbarId;

		showEditButton();
	}

	public ChangeTitleComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		showEditButton();
	}

	/**
	 * Called exactly once from each constructor. Every call inflates another copy of the layout
	 * into this view and attaches it.
	 */
	private void showEditButton() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.component_change_title, this, true);


		TextView titleChangeButton = (TextView) findViewById(R.id.title_change_button);
		titleChangeButton.setTypeface(StaticValues.getParroFont());
		// The glyph text is set after the icon typeface so that it is drawn with that font.
		titleChangeButton.setText("\ue654");
		titleChangeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeTitleEvent changeTitleEvent = new ChangeTitleEvent(toolbarId);
				BusProvider.getInstance().post(changeTitleEvent);
			}
		});

	}


	public Integer getToolbarId() {
		return toolbarId;
	}

	public void setToolbarId(Integer toolbarId) {
		this.toolbarId = toolbarId;
	}
}
