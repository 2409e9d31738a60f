/*
 * Base for login screens that manages the soft keyboard: it asks to show it for the focused view
 * on resume and hides it on pause and stop.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public abstract class BaseLoginFragment extends ParroBaseFragment
{
	public BaseLoginFragment()
	{
	}

	/**
	 * The context must be an Activity because of the cast; with no focused view it does nothing.
	 */
	public static void hideKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = ((Activity)context).getCurrentFocus();
		if (view == null) {
			return;
		}
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //hide keyboard
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// An implicit show request is sent only when a view already has focus.
		View view = ((Activity)getContext()).getCurrentFocus();
		if (view != null){
			InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		hideKeyboard(getActivity());
	}

	@Override public void onPause()
	{
		super.onPause();
		hideKeyboard(getActivity());
	}
}
