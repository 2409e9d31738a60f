/*
 * Reuses the edit-text dialog with its own layout and a numeric field. Constructed with showHours
 * false, it hides the field and replaces the info text with the reopen explanation.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;

public class ParroOpenSubscribeDialog extends ParroEditTextDialog implements TextWatcher
{

	private boolean showHours = true;

	public ParroOpenSubscribeDialog(Context context)
	{
		super(context);
	}

	public ParroOpenSubscribeDialog(Context context, boolean showHours)
	{
		super(context);
		this.showHours = showHours;
	}

	@Override
	public AlertDialog show()
	{
		return super.show();
	}

	@Override
	protected int getLayout()
	{
		return R.layout.dialog_open_subscibe;
	}

	@Override
	protected boolean showEditText()
	{
		return this.showHours;
	}

	@Override
	protected void changeView(View view)
	{
		// Runs from show before setView, so the new text is in place when the dialog appears.
		if (!this.showHours)
		{
			TextView explanationText = (TextView) view.findViewById(R.id.info_text);
			explanationText.setText(Constants.getString(R.string.dialog_open_subscription_body_reopen));
		}
	}

	@Override
	public void afterTextChanged(Editable s)
	{

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public int getInputType()
	{
		// Because the base class reads this in its field initializer, the input field starts as a
		// number field.
		return InputType.TYPE_CLASS_NUMBER;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

	}


}
