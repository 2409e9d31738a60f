/*
 * Popup model for deleting a calendar item that holds a checkbox option, checked by default. The
 * checked flag and the checkbox are kept in step both ways: inflating copies the flag into the
 * checkbox, and every toggle writes back into the flag. Button texts and the title come from
 * string resources.
 */
package nl.brabezo.geon.parrocomlib.model;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;

public class PopupCalendarDeleteModel extends PopupBaseModel {
	/**
	 * Starts true, so the option is selected unless the user clears it.
	 */
	private boolean checked = true;

	@Override
	public int getStubId() {
		return R.layout.stubbed_popup_calendar_delete;
	}

	@Override
	public void onAfterInflate(View view) {
		// The layout must contain a view with id checkbox. Setting the checked state before the
		// listener is attached keeps this initial call from writing back into the flag.
		CheckBox checkBox = view.findViewById(R.id.checkbox);
		checkBox.setChecked(checked);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes every toggle back, so isChecked gives the user's final choice after the
				// popup closes.
				setChecked(isChecked);
			}
		});
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public String getActionButtontext() {
		return Constants.getString(R.string.popup_calendar_action_delete);
	}

	@Override
	public String getCancelButtonText() {
		return Constants.getString(R.string.popup_calendar_action_cancel);
	}

	@Override
	public String getTitle() {
		return Constants.getString(R.string.popup_calendar_action_title);
	}
}
