/*
 * Keeps all of ParroEndedDialog and changes only its sub text. createSub first lets the parent
 * fill the view, and then overwrites the text of the view with id sub, so the new text wins.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;

/**
 * Ended dialog for a teacher whose free plan has run out: it tells what the free plan no longer
 * offers and keeps the teacher's buttons of the ended dialog.
 */
public class ParroFreeEndsDialog extends ParroEndedDialog
{

	public ParroFreeEndsDialog(Context context)
	{
		super(context);
	}

	@Override
	protected void createSub(View view)
	{
		super.createSub(view);
		((TextView) view.findViewById(R.id.sub)).setText(Constants.getString(R.string.free_ends_teacher_sub));
	}
}
