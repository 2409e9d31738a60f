/*
 * Shows a dialog with an editable field whose text, hint and input type are set before show.
 * Subclasses can change the layout, adjust the inflated view, pick the input class and hide the
 * field. After show, getEditText reads the current text back.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import nl.brabezo.geon.parrocomlib.R;

public class ParroEditTextDialog extends ParroDialogBuilder implements TextWatcher
{

	private String body;
	private EditText bodyTextView;
	private String hint;
	/**
	 * The initializer calls the overridable getInputType, so a subclass override that returns a
	 * constant already takes effect here.
	 */
	private int inputType = getInputType();

	public ParroEditTextDialog(Context context)
	{
		super(context);
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	public void setEditViewHint(String hint)
	{
		this.hint = hint;
	}

	/**
	 * ORs the password variation onto the class from getInputType; for example, TYPE_CLASS_TEXT
	 * gives masked text. It must be called before show.
	 */
	public void setMaskedInputType(boolean masked)
	{
		if (masked)
			inputType = getInputType() | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		else
			inputType = getInputType();
	}

	@Override
	public AlertDialog show()
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(getLayout(), null);
		// changeView runs before setView so subclasses can alter the inflated layout first.
		changeView(view);
		setView(view);
		View titelView = inflater.inflate(R.layout.item_title, null);
		setCustomTitle(titelView);
		TextView titelTextView = (TextView) titelView.findViewById(R.id.header);
		titelTextView.setText(title);
		bodyTextView = (EditText) view.findViewById(R.id.body);
		// The text, hint and input type are applied only when the field is shown; a null hint
		// keeps the layout's hint.
		if (showEditText())
		{
			bodyTextView.setText(body);
			if (hint != null) bodyTextView.setHint(hint);
			bodyTextView.setInputType(inputType);
			// The dialog watches its own field; the watcher methods here do nothing and are meant
			// for overriding.
			bodyTextView.addTextChangedListener(this);
		} else
		{
			bodyTextView.setVisibility(View.GONE);
		}
		return super.show();
	}

	protected boolean showEditText()
	{
		return true;
	}

	protected void changeView(View view)
	{
	}

	protected int getLayout()
	{
		return R.layout.dialog_edit_textview;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

	}

	@Override
	public void afterTextChanged(Editable s)
	{

	}

	/**
	 * Valid only after show, because the field is looked up there.
	 */
	public String getEditText()
	{
		return bodyTextView.getText().toString();
	}

	protected int getInputType()
	{
		return InputType.TYPE_CLASS_TEXT;
	}
}
