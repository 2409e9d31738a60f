/*
 * Shows and changes the teacher's yearbook setting through three transition scenes built in the
 * same scene root: inactive with an offer button, active with an inactivate link, and a
 * confirmation with a bottom button. The setting comes from an activity-scoped view model; only
 * the first element of the first non-empty list is taken, and the matching scene is shown once the
 * view exists. When the view is built before any setting has arrived, the active scene is shown.
 * The offer button is forwarded to the activity router. Confirming the inactivation posts a
 * disabled setting on the event bus, and load errors reported on the bus show an error snackbar.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.transition.Scene;
import androidx.transition.TransitionManager;

import com.squareup.otto.Subscribe;

import java.util.List;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.component.InfoBar;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetYearbookSettingsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostYearbookSettingsEvent;
import nl.brabezo.geon.parrocomlib.model.viewmodel.YearbookSettingViewModel;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.yearbook.RYearbookSetting;

public class TeacherYearbookFragment extends ParroBaseFragment
{

	private OnFragmentInteractionListener mListener;
	private CoordinatorLayout coordinatorLayout;
	private InfoBar infoBar;
	private Button bottomButton;
	private View buttonContainer;
	/**
	 * Shared root that all three scenes replace their content in.
	 */
	private ViewGroup sceneRoot;
	private ImageView yearbookImage;
	private Scene inactiveScene;
	private Scene activeScene;
	/**
	 * Confirmation scene whose confirm action is the bottom button, which lives outside the scene
	 * root.
	 */
	private Scene confirmInactivate;
	private Button yearbookOfferButton;
    /**
     * Set only once, from the first non-empty list the view model delivers; it decides which scene
     * the observer shows.
     */
    private RYearbookSetting yearbookSetting;
    private YearbookSettingViewModel yearbookSettingsViewModel;

    public static TeacherYearbookFragment newInstance(BaseActivityRouter activityRouter) {
		TeacherYearbookFragment homeFragment = new TeacherYearbookFragment();
		homeFragment.setActivityRouter(activityRouter);
		return homeFragment;
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so the setting list is shared with other fragments of the same
        // activity.
        yearbookSettingsViewModel =  ViewModelProviders.of(getActivity()).get(YearbookSettingViewModel.class);
        yearbookSettingsViewModel.getYearbookSettingMutableLiveData().observe(this, new Observer<List<RYearbookSetting>>()
        {
            @Override
            public void onChanged(List<RYearbookSetting> yearbookSettingList)
            {
                // Only the first delivery with a non-empty list is taken; later lists are ignored
                // once yearbookSetting is set.
                if(yearbookSetting==null && yearbookSettingList != null && yearbookSettingList.size()>0) {
                    yearbookSetting = yearbookSettingList.get(0);
                    // Before the view exists there is nothing to transition, so onCreateParroView
                    // picks the scene later using the stored setting.
                    if (coordinatorLayout == null) {
                        return;
                    }
                    // A null first element reaches the inactive branch here, while
                    // onCreateParroView treats a missing setting as active.
                    if (yearbookSetting != null && yearbookSetting.isEnabled()) {
                        showSceneActive();
                    } else {
                        showSceneInactive();
                    }
                }
            }
        });

    }

	@Override
	protected void onCreateParroView(
	    View view,
	    Bundle savedInstanceState)
	{

		coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator);
		infoBar = (InfoBar) view.findViewById(R.id.info_bar);

		infoBar.setVisibility(View.GONE);
		sceneRoot = view.findViewById(R.id.state_scene_root);

		inactiveScene = Scene.getSceneForLayout(sceneRoot, R.layout.scene_yearbook_inactive, getContext());
		activeScene = Scene.getSceneForLayout(sceneRoot, R.layout.scene_yearbook_active, getContext());
		confirmInactivate = Scene.getSceneForLayout(sceneRoot, R.layout.scene_yearbook_confirm_inactivate, getContext());
		bottomButton = (Button) view.findViewById(R.id.bottom_button);
		buttonContainer = view.findViewById(R.id.frameLayout);
		buttonContainer.setVisibility(View.GONE);

		// The inactive scene is shown only for a known, disabled setting; an unknown setting, or
		// one that is enabled, shows the active scene.
		if (yearbookSetting != null && !yearbookSetting.isEnabled()) {
			showSceneInactive();
		} else {
			showSceneActive();
		}
	}

	private void showSceneInactive()
	{
		// beginDelayedTransition is called before go, so the scene switch is animated.
		TransitionManager.beginDelayedTransition(coordinatorLayout);
		TransitionManager.go(inactiveScene, null);
		// Views are looked up after go, because only then is the scene's layout inflated into the
		// root.
		ViewGroup rootView = inactiveScene.getSceneRoot();
		yearbookOfferButton = (Button) rootView.findViewById(R.id.yearbook_offer);
		yearbookOfferButton.setSelected(true);
		yearbookOfferButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(
			    View v)
			{
				if (mListener != null) {
					mListener.onOfferYearbook(TeacherYearbookFragment.this, yearbookOfferButton);
				}
			}
		});
		yearbookImage = (ImageView) rootView.findViewById(R.id.yearbook_image);
		// Scales the image from 0 to full size around its centre over 600 ms; fillAfter keeps it
		// at full size when the animation ends.
		android.view.animation.ScaleAnimation anim = new android.view.animation.ScaleAnimation(0, 1, 0, 1, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(600);
		anim.setFillAfter(true);
		yearbookImage.startAnimation(anim);

	}

	private void showSceneActive()
	{
		TransitionManager.beginDelayedTransition(coordinatorLayout);
		TransitionManager.go(activeScene, null);
		ViewGroup root = activeScene.getSceneRoot();

		TextView yearbookInactivateButton = root.findViewById(R.id.inactivate);
		yearbookInactivateButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(
			    View v)
			{
				showSceneInactivate();
			}
		});
	}

	private void showSceneInactivate()
	{
		TransitionManager.beginDelayedTransition(coordinatorLayout);
		TransitionManager.go(confirmInactivate, null);
		// The bottom button sits outside the scene root, so its listener survives scene changes
		// and is set again each time this scene is shown.
		bottomButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(
			    View v)
			{
				// Only the enabled flag is set on the posted setting; a listener elsewhere on the
				// bus sends it.
				RYearbookSetting setting = new RYearbookSetting();
				setting.setEnabled(false);

				BusProvider.getInstance().post(new PostYearbookSettingsEvent(setting));
			}
		});
		buttonContainer.setVisibility(View.VISIBLE);
	}

	@Override
	protected int getFragmentLayoutId()
	{
		return R.layout.fragment_teacher_yearbook;
	}

	@Override
	protected void setListener(BaseActivityRouter activityRouter) {
		mListener = (OnFragmentInteractionListener) activityRouter;
	}

	@Override
	protected String getFragmentTitle() {
		return this.getResources().getString(R.string.title_yearbook);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

    @Subscribe
    public void onGetYearbookResponseEvent(GetYearbookSettingsResponseEvent event)
    {
        // Only failures are handled here; a successful load arrives through the view model
        // observer.
        if (event.getRetrofitError() != null)
        {
            ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
        }
    }

	/**
	 * This interface must be implemented by the activity router of this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity.
	 */
	public interface OnFragmentInteractionListener
	{
		void onOfferYearbook(Fragment callingFragment, View sourceView);
	}

	@Override
	protected void detachListener() {
		mListener = null;
	}

}
