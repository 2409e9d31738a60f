/*
 * Shows the yearbook terms in a WebView and lets the teacher accept them. The WebView stays
 * invisible until the page has finished loading, so a partly loaded page is never shown. On API 21
 * and up the terms load as soon as the view is built; on older versions nothing loads until
 * loadTermsUrl is called. The offer button posts an enabled yearbook setting on the event bus. The
 * router interface declares no methods.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.InfoBar;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostYearbookSettingsEvent;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.yearbook.RYearbookSetting;

public class TeacherYearbookTermsFragment extends ParroBaseFragment
{
	private OnFragmentInteractionListener mListener;
	private CoordinatorLayout coordinatorLayout;
	private InfoBar infoBar;
	private Button yearbookOfferButton;
	private WebView termsWebview;

	public static TeacherYearbookTermsFragment newInstance(BaseActivityRouter activityRouter) {
		TeacherYearbookTermsFragment homeFragment = new TeacherYearbookTermsFragment();
		homeFragment.setActivityRouter(activityRouter);
		return homeFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onCreateParroView(
	    View view,
	    Bundle savedInstanceState)
	{
		coordinatorLayout = view.findViewById(R.id.coordinator);
		infoBar = view.findViewById(R.id.info_bar);
		infoBar.setVisibility(View.GONE);

		yearbookOfferButton = view.findViewById(R.id.yearbook_offer);
		// Marked selected as soon as it is bound.
		yearbookOfferButton.setSelected(true);
		yearbookOfferButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(
			    View v)
			{
				RYearbookSetting setting = new RYearbookSetting();
				// Posts a setting with only the enabled flag set; a listener elsewhere on the bus
				// handles it.
				setting.setEnabled(true);

				BusProvider.getInstance().post(new PostYearbookSettingsEvent(setting));
			}
		});
		termsWebview = view.findViewById(R.id.terms_webview);
		termsWebview.setVisibility(View.INVISIBLE);
		termsWebview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(
			    WebView view,
			    String url)
			{
				super.onPageFinished(view, url);
				// Reveals the WebView only after loading ends; each later page load calls this
				// again.
				termsWebview.setVisibility(View.VISIBLE);
			}
		});
		// Below API 21 the page is not loaded here and must be started through loadTermsUrl.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			termsWebview.loadUrl("https://terms.example/diversen/verwerkersovereenkomst");
		}

	}

	@Override
	protected int getFragmentLayoutId()
	{
		return R.layout.fragment_teacher_yearbook_terms;
	}

	/**
	 * Loads the same terms page as onCreateParroView; it must be called after the view is built,
	 * because termsWebview is only bound there.
	 */
	public void loadTermsUrl()
	{
		termsWebview.loadUrl("https://terms.example/diversen/verwerkersovereenkomst");
	}

	@Override
	protected void setListener(BaseActivityRouter activityRouter) {
		mListener = (OnFragmentInteractionListener) activityRouter;
	}

	@Override
	protected String getFragmentTitle() {
		return this.getResources().getString(R.string.title_yearbook_terms);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * This interface must be implemented by the activity router of this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity.
	 */
	public interface OnFragmentInteractionListener
	{
	}

	@Override
	protected void detachListener() {
		mListener = null;
	}

}
