/*
 * Shows a dialog with an optional list, an optional body and an optional additional text, each
 * revealed only when it was set before show. The title goes into a custom title view. Tapping any
 * list item dismisses the dialog and does nothing else with the tapped item.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import nl.brabezo.geon.parrocomlib.R;

public class ParroListDialog<LISTADAPTERTYPE> extends ParroDialogBuilder implements AdapterView.OnItemClickListener
{

	private String bodyText;
	private String additionalText;
	private ListAdapter listAdapter;
	private AlertDialog alertDialog;

	public ParroListDialog(Context context)
	{
		super(context);
	}

	public void setListAdapter(ListAdapter listAdapter)
	{
		this.listAdapter = listAdapter;
	}

	@Override
	public AlertDialog show()
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.suggestion_layout, null);
		setView(view);
		// The additional text and body views are made visible only when their text was set;
		// otherwise they keep the visibility from the layout.
		if (additionalText != null)
		{
			TextView additionalTV = (TextView) view.findViewById(R.id.additional_text);
			additionalTV.setText(additionalText);
			additionalTV.setVisibility(View.VISIBLE);
		}
		if (bodyText != null)
		{
			TextView body = (TextView) view.findViewById(R.id.body);
			body.setText(bodyText);
			body.setVisibility(View.VISIBLE);
		}
		View titelView = inflater.inflate(R.layout.item_title, null);
		setCustomTitle(titelView);
		TextView titelTextView = (TextView) titelView.findViewById(R.id.header);
		titelTextView.setText(title);
		ListView listView = (ListView) view.findViewById(R.id.lv);
		// The list gets an adapter, item listener and line dividers only when an adapter was set;
		// without one, the list is hidden.
		if (listAdapter != null)
		{
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(listAdapter);
			listView.setOnItemClickListener(this);
			listView.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.line_divider));
			// Dividers use the line_divider drawable at a height of one pixel.
			listView.setDividerHeight(1);
		} else
		{
			listView.setVisibility(View.GONE);
		}

		// Kept so that onItemClick can dismiss the dialog.
		alertDialog = super.show();
		return alertDialog;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
	{

		// This relies on show having stored the dialog; any item tap just closes it.
		alertDialog.dismiss();
	}

	public void setAdditionalText(String additionalText)
	{
		this.additionalText = additionalText;
	}

	public void setBodyText(String bodyText)
	{
		this.bodyText = bodyText;
	}
}
