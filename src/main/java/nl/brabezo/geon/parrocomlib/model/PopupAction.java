package nl.brabezo.geon.parrocomlib.model;

import android.view.View;

import java.io.Serializable;

/**
 * Contract between a popup UI and its model. It is Serializable so a model can be stored in saved
 * state.
 */
public interface PopupAction extends Serializable {

	/**
	 * With this method, the implementing class is able to add custom actions when a popup button is clicked
	 */
	void onAction();

	/**
	 * With this method, the implementing class is able to add custom actions when a cancel button is clicked
	 */
	void onCancel();

	/**
	 * With this method, the implementing class is able to set values or connect actions when the popup is opened
	 * and the specified view is inflated
	 * @param view the inflated view
	 */
	void onAfterInflate(View view);

	/**
	 * @return boolean to specify if the Action has been canceled
	 */
	boolean isCancelled();

	/**
	 * @return specify what popup ui needs to be drawn
	 */
	int getStubId();

	/**
	 *
	 * @return Get the text, specified in the implementing class for the positive action of this popup
	 */
	String getActionButtontext();

	/**
	 *
	 * @return Get the text ,specified in the implementing class for the negative action of this popup
	 */
	String getCancelButtonText();

	/**
	 *
	 * @return specifies whether or not the ui needs to perform the action
	 */
	boolean isPerformAction();

	/**
	 *
	 * @return specifies the title of the popup
	 */
	String getTitle();

	/**
	 * Whether the positive action button may be used.
	 */
	boolean actionEnabled();
}
