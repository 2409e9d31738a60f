/*
 * Shared base for popup models. It records whether the popup ended through its action or through
 * cancel, forwards each outcome to an optional listener, and supplies default button texts, a
 * default title and an action that is enabled. Subclasses still have to provide getStubId and
 * onAfterInflate.
 */
package nl.brabezo.geon.parrocomlib.model;

import java.io.Serializable;

public abstract class PopupBaseModel implements PopupAction {

	private boolean cancelled = false;
	private boolean performAction = false;

	/**
	 * Optional. When it is null, only the two flags record the outcome.
	 */
	private popupButtonListener popupButtonListener;

	/**
	 * The flags are set before the listener runs, so the listener already sees isCancelled true
	 * and isPerformAction false.
	 */
	@Override
	public void onCancel() {
		cancelled = true;
		performAction = false;
		if (this.popupButtonListener != null) {
			this.popupButtonListener.onCancel();
		}
	}

	@Override
	public void onAction() {
		// Each outcome clears the other's flag, so a popup that is cancelled and then confirmed
		// ends in the confirmed state.
		cancelled = false;
		performAction = true;
		if (this.popupButtonListener != null) {
			this.popupButtonListener.onAction();
		}
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public boolean isPerformAction() {
		return performAction;
	}

	public void setPopupButtonListener(popupButtonListener popupButtonListener) {
		this.popupButtonListener = popupButtonListener;
	}

	/**
	 * Default is true. PopupChatExistsModel overrides it to allow a disabled action.
	 */
	@Override
	public boolean actionEnabled() {
		return true;
	}

	@Override
	public String getActionButtontext() {
		return "Opslaan";
	}

	@Override
	public String getCancelButtonText() {
		return "Annuleer";
	}

	@Override
	public String getTitle() {
		return "Opslaan";
	}

	public interface popupButtonListener extends Serializable {
		void onAction();
		void onCancel();
	}
}
