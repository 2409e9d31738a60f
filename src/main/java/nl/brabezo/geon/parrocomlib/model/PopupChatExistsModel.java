/*
 * Popup model shown when a conversation about a child already exists. Its title is formatted with
 * the child's name, its text comes from string resources, and the action button can be disabled
 * through a constructor flag. The checked flag is stored for callers but is not touched by this
 * class's view code.
 */
package nl.brabezo.geon.parrocomlib.model;

import android.view.View;
import android.widget.TextView;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;

public class PopupChatExistsModel extends PopupBaseModel {

	private boolean checked = false;
	private boolean actionEnabled = true;
	private String teacherName;
	private String childName;


	/**
	 * actionEnabled is fixed at construction, and no setter exists to change it later.
	 */
	public PopupChatExistsModel(String teacherName, String childName, boolean actionEnabled) {
		this.teacherName = teacherName;
		this.childName = childName;
		this.actionEnabled = actionEnabled;
	}

	/**
	 * Delegates with the action enabled.
	 */
	public PopupChatExistsModel(String teacherName, String childName) {
		this(teacherName, childName, true);
	}

	@Override
	public int getStubId() {
		return R.layout.stubbed_popup_chat_exists;
	}

	@Override
	public void onAfterInflate(View view) {
		// Requires a TextView with id chat_exists in the inflated layout.
		TextView title = view.findViewById(R.id.chat_exists);
		title.setText(Constants.getString(R.string.ask_admittance));
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public String getActionButtontext() {
		return Constants.getString(R.string.request_access);
	}

	@Override
	public String getCancelButtonText() {
		return Constants.getString(R.string.popup_action_negative);
	}

	@Override
	public String getTitle() {
		// childName is inserted into the resource string's format placeholder. A null name is
		// formatted by String.format as "null".
		return Constants.getString(R.string.child_conversation_exists, childName);
	}

	/**
	 * Replaces the base class's default of true with the constructor's value.
	 */
	@Override
	public boolean actionEnabled() {
		return actionEnabled;
	}
}
