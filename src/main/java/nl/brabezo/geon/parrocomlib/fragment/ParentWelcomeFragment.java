/*
 * Shows a welcome text balloon and a next button that hands the user name given to newInstance to
 * the router's onParentStart. The name travels through the arguments bundle, is read in onCreate,
 * and the click uses the listener that setListener casts from the router.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.ParroTextBalloonView;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;

public class ParentWelcomeFragment extends ParroBaseFragment
{

	/**
	 * Key for the user name in the arguments bundle; if the key is missing, userName stays null
	 * and onParentStart receives null.
	 */
	public static final String USERNAME_KEY = "username_key";
	private OnFragmentInteractionListener mListener;
	private String userName;

	public static ParentWelcomeFragment newInstance(BaseActivityRouter baseActivityRouter, String userName)
	{
		ParentWelcomeFragment fragment = new ParentWelcomeFragment();
		Bundle args = new Bundle();
		args.putString(USERNAME_KEY, userName);
		fragment.setActivityRouter(baseActivityRouter, args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// userName is read from the arguments, which are kept across recreation.
		if(getArguments() != null && getArguments().containsKey(USERNAME_KEY))
		{
			userName = getArguments().getString(USERNAME_KEY);
		}
	}

	@Override
	protected void onCreateParroView(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		ParroTextBalloonView parroTextBalloon = view.findViewById(R.id.parro_text);
		parroTextBalloon.setText(getResources().getString(R.string.parro_create_welcome));

		View nextButton = view.findViewById(R.id.next);
		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Uses the listener set through setListener; detachListener nulls it again.
				mListener.onParentStart(userName);
			}
		});
	}

	@Override
	protected void setListener(BaseActivityRouter baseActivityRouter)
	{
		// A router that does not implement OnFragmentInteractionListener fails here with a
		// ClassCastException.
		mListener = (OnFragmentInteractionListener) baseActivityRouter;
	}

	@Override
	protected void detachListener()
	{
		mListener = null;
	}

	@Override
	protected int getFragmentLayoutId()
	{
		return R.layout.fragment_parent_welcome;
	}

	public interface OnFragmentInteractionListener
	{
		void onParentStart(String userName);
	}
}
