/*
 * Builds a dialog whose body is the add-date layout and whose custom title view shows the title
 * stored by setTitle.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.SchedulerDateAdapter;

public class ParroAddDayDialog extends ParroDialogBuilder
{
	private String additionalText;
	private RecyclerView addDatePartRecycler;
	private SchedulerDateAdapter schedulerDateAdapter;
	private AlertDialog alertDialog;
	private int editRangePosition;
	private int editDatePosition;

	public ParroAddDayDialog(Context context)
	{
		super(context);

	}

	@Override
	public AlertDialog show()
	{
		// The layout and title view are inflated anew on each show call, and the shown AlertDialog
		// is kept and returned.
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.dialog_add_date, null);
		addDatePartRecycler = (RecyclerView) view.findViewById(R.id.add_date_part);
		setView(view);
		View titelView = inflater.inflate(R.layout.item_title, null);
		setCustomTitle(titelView);
		TextView titelTextView = (TextView) titelView.findViewById(R.id.header);
		// The title is null unless setTitle(String) was called before show.
		titelTextView.setText(title);
		alertDialog = super.show();
		return alertDialog;
	}


}
