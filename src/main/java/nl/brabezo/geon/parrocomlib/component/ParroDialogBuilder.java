/*
 * Base builder for the app's dialogs: it uses ParroDialogTheme by default and keeps the last
 * String title so subclasses can put it into their custom title views.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import nl.brabezo.geon.parrocomlib.R;

public class ParroDialogBuilder extends MaterialAlertDialogBuilder
{
	protected String title;

	public ParroDialogBuilder(Context context)
	{
		super(context, R.style.ParroDialogTheme);
	}

	public ParroDialogBuilder(Context context, int themeResId)
	{
		super(context, themeResId);
	}

	/**
	 * Also passes the title to the builder, while subclasses that use setCustomTitle read the
	 * stored field instead.
	 */
	public void setTitle(String title)
	{
		super.setTitle(title);
		this.title = title;
	}
}
