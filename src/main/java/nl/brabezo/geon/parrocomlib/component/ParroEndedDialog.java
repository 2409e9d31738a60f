/*
 * Shows a dialog with a title, a body and a sub text that depends on the user's role. For teachers
 * it also adds a positive button that opens a web page in the browser and a negative button that
 * closes the dialog; other users get only the parent sub text. show builds the view through
 * overridable steps: layout id, view listeners, body text and sub text.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;

public class ParroEndedDialog extends ParroDialogBuilder
{

	private String body;

	public ParroEndedDialog(Context context)
	{
		super(context);
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	@Override
	public AlertDialog show()
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(getLayoutId(), null);
		// Subclasses receive the inflated view here, before it is set, to attach listeners.
		addListenerToView(view);
		setView(view);
		View titleView = inflater.inflate(R.layout.item_title, null);
		setCustomTitle(titleView);
		TextView titelTextView = (TextView) titleView.findViewById(R.id.header);
		titelTextView.setText(title);
		// The body is read through getBody, so a subclass can supply it without calling setBody.
		setBodyText((TextView) view.findViewById(R.id.body), getBody());
		// Must run before super.show, because the buttons it adds have to be on the builder before
		// the dialog is created.
		createSub(view);
		return super.show();
	}

	protected void createSub(View view)
	{
		TextView subText = (TextView) view.findViewById(R.id.sub);
		if (Constants.isTeacher())
		{
			subText.setText(Constants.getString(R.string.pilot_ended_teacher_sub));
			setPositiveButton(Constants.getString(R.string.choose_parro), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Opens a fixed web address with ACTION_VIEW, started from the builder's
					// context, and then closes the dialog.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://orders.example/forward/to=orderform"));
					getContext().startActivity(browserIntent);
					dialog.dismiss();
				}

			});

			setNegativeButton(Constants.getString(R.string.pilot_dialog1_negative), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
		} else subText.setText(Constants.getString(R.string.pilot_ended_parent_sub));
	}

	protected void addListenerToView(View view)
	{

	}

	protected void setBodyText(TextView textView, String text)
	{
		textView.setText(text);
	}

	protected int getLayoutId()
	{
		return R.layout.dialog_ended;
	}

	protected String getBody()
	{
		return body;
	}
}
