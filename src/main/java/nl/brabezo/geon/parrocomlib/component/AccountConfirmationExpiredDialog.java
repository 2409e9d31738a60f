/*
 * Builds and shows an alert dialog saying the account verification has expired, with a custom
 * title view and an HTML-rendered body that contains the given email. All builder setup happens
 * inside show(), so each call configures the builder again before the dialog is created. The
 * resend button posts a ResendVerificationMailEvent on the shared bus with the address from
 * Constants.getParentMail(). The email field is used only in the message text.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.ResendVerificationMailEvent;

public class AccountConfirmationExpiredDialog extends ParroDialogBuilder {
	private String email;
	public AccountConfirmationExpiredDialog(Context context, String email) {
		super(context);
		this.email = email;
	}

	@Override
	public AlertDialog show() {


		// The formatted string is parsed with Html.fromHtml below, so markup in the resource text
		// is rendered rather than shown literally.
		String messageText = Constants.getString(R.string.verification_expired_message, email);



		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated with a null parent because the view is handed to setCustomTitle and attached by
		// the dialog.
		View title = inflater.inflate(R.layout.item_title, null);

		TextView titleTextView = (TextView) title.findViewById(R.id.header);
		titleTextView.setText(Constants.getString(R.string.verification_expired_title));


		View textView=inflater.inflate(R.layout.dialog_textview, null);
		((TextView)textView.findViewById(R.id.body)).setText(Html.fromHtml(messageText));


		/* Forward action */
		setPositiveButton(Constants.getString(R.string.verification_expired_resend), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				ResendVerificationMailEvent mailEvent = new ResendVerificationMailEvent(Constants.getParentMail());
				BusProvider.getInstance().post(mailEvent);
			}
		});

		// An empty listener still gives the button a label, and AlertDialog buttons close the
		// dialog when clicked.
		setNegativeButton(Constants.getString(R.string.verification_expired_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		setView(textView);
		setCustomTitle(title);
		// setView and setCustomTitle must run before super.show(), which creates the dialog from
		// the builder's settings at that moment.
		return super.show();
	}
}
