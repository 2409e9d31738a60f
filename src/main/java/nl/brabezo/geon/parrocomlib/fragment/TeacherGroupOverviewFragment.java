/*
 * Lists teachers from an activity-scoped TeacherViewModel in a GroupTeacherAdapter, in a mode
 * chosen by AdapterListOption. Each LiveData update replaces the inherited currentItems. Outside
 * ACCOUNT_STATE_OVERVIEW, teachers whose "identiteit" link id equals Constants.getIdentityId() are
 * removed. Single and multiple selections go to the router through OnFragmentInteractionListener,
 * and in MULTI_SELECT the selectedTeachers list survives recreation and is reported again once the
 * view exists. Loading more pages is delegated to the view model, whose results come back through
 * the same observer.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.GroupTeacherAdapter;
import nl.brabezo.geon.parrocomlib.component.pull2refresh.PullToRefreshView;
import nl.brabezo.geon.parrocomlib.enums.AdapterListOption;
import nl.brabezo.geon.parrocomlib.model.viewmodel.TeacherViewModel;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

public class TeacherGroupOverviewFragment extends AbstractOverviewFragment<RGroupPrimer, RTeacherPrimer> {
    private static final String SELECTED_TEACHERS = "SELECTED_TEACHERS";
    private static final String ADAPTER_LIST_OPTION = "ADAPTER_LIST_OPTION";
    private static final String GROUPTEACHER_LIST = "GROUPTEACHER_LIST";
    /**
     * Stays null when neither the arguments nor the saved state contain it, and that null is not a
     * multi-select mode.
     */
    private AdapterListOption adapterListOption;
    private CoordinatorLayout coordinatorLayout;
    private PullToRefreshView pullRefresh;
    private GroupTeacherAdapter groupTeacherAdapter;

    private OnFragmentInteractionListener mListener;

    private ArrayList<RTeacherPrimer> rGroupTeachers;
    /**
     * Always created in MULTI_SELECT and given to the adapter as its selection list; in other
     * modes it stays null unless saved state held one.
     */
    private ArrayList<RTeacherPrimer> selectedTeachers;

    private TeacherViewModel teacherViewModel;

    public static TeacherGroupOverviewFragment newInstance(BaseActivityRouter router) {
        // Defaults to the account-state overview mode.
        return newInstance(router, AdapterListOption.ACCOUNT_STATE_OVERVIEW);
    }

    public static TeacherGroupOverviewFragment newInstance(BaseActivityRouter router, AdapterListOption adapterListOption) {
        TeacherGroupOverviewFragment fragment = new TeacherGroupOverviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ADAPTER_LIST_OPTION, adapterListOption);
        fragment.setActivityRouter(router, bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the selection and mode from saved state first; the arguments below override the
        // restored mode.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SELECTED_TEACHERS)) {
                selectedTeachers = (ArrayList<RTeacherPrimer>) savedInstanceState.getSerializable(SELECTED_TEACHERS);
            }
            if (savedInstanceState.containsKey(ADAPTER_LIST_OPTION)) {
                adapterListOption = (AdapterListOption) savedInstanceState.getSerializable(ADAPTER_LIST_OPTION);
            }
        }
        rGroupTeachers = new ArrayList<>();

        if(getArguments() != null && getArguments().containsKey(ADAPTER_LIST_OPTION)) {
            adapterListOption = (AdapterListOption) getArguments().getSerializable(ADAPTER_LIST_OPTION);
        }

        // Only multi-select mode guarantees a non-null selection list for the adapter.
        if (adapterListOption == AdapterListOption.MULTI_SELECT) {
            if(selectedTeachers == null) {
                selectedTeachers = new ArrayList<>();
            }
        }

        // The view model is scoped to the activity, so it is shared with other fragments of that
        // activity. It is observed for this fragment's lifecycle, not the activity's.
        teacherViewModel = ViewModelProviders.of(getActivity()).get(TeacherViewModel.class);

        teacherViewModel.loadTeachers().observe(this, new Observer<List<RTeacherPrimer>>() {
            @Override
            public void onChanged(List<RTeacherPrimer> rTeacherPrimers) {
                // Updates that arrive before the adapter exists are dropped; the items are copied
                // into currentItems so the adapter, which holds that same list, sees them.
                if (groupTeacherAdapter != null) {
                    currentItems.clear();
                    currentItems.addAll(rTeacherPrimers);
                    // For example, in MULTI_SELECT a list of five teachers, one of whose identity
                    // id matches, shows four rows.
                    if (adapterListOption != AdapterListOption.ACCOUNT_STATE_OVERVIEW) {
                        filterTeacherList(currentItems);
                    }
                    groupTeacherAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        super.onCreateParroView(view, savedInstanceState);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator);

        // Reports a restored selection to the router again; the view must exist and the listener
        // must already be attached.
        if (mListener != null && selectedTeachers != null) {
            mListener.onMultipleTeachersSelected(selectedTeachers);
        }

    }

    @Override
    public void onStartLoadMore(int skip) {
        // The skip offset is passed straight to the view model, and the new teachers arrive
        // through the observer set up in onCreate.
        teacherViewModel.loadMoreTeachers(skip);
    }

    @Override
    protected RecyclerView.Adapter createNewAdapter() {
        // The adapter gets currentItems and selectedTeachers, and multi-select behaviour only when
        // the mode is MULTI_SELECT.
        groupTeacherAdapter = new GroupTeacherAdapter(getContext(), currentItems, adapterListOption ==
                AdapterListOption.MULTI_SELECT, selectedTeachers) {
            @Override
            protected void onTeacherSelected(RTeacherPrimer rTeacherPrimer) {
                if (mListener != null) {
                    mListener.onTeacherSelected(rTeacherPrimer);
                }
            }

            @Override
            protected void onAddTeacherSelected(List<RTeacherPrimer> rTeacherPrimers) {
                // Passes the adapter's chosen list on to the router unchanged.
                mListener.onMultipleTeachersSelected(rTeacherPrimers);
            }

            @Override
            protected String getSubtitleContext() {
                // The subtitle is shown only in the account-state overview; the other modes use an
                // empty string.
                if(adapterListOption == AdapterListOption.ACCOUNT_STATE_OVERVIEW) {
                    return super.getSubtitleContext();
                }
                return "";
            }
        };

        return groupTeacherAdapter;
    }

    /**
     * Matches are collected first and removed afterwards, so the list is not changed while it is
     * being iterated. Each teacher must carry an "identiteit" link. The list is changed in place.
     */
    private static void filterTeacherList(List<RTeacherPrimer> rTeacherPrimers) {
        List<RTeacherPrimer> toRemove = new ArrayList<>();
        for (RTeacherPrimer teacher : rTeacherPrimers) {
            if (teacher.getLink("identiteit").getId().equals(Constants.getIdentityId())) {
                toRemove.add(teacher);
            }
        }
        if (toRemove.size() > 0) {
            rTeacherPrimers.removeAll(toRemove);
        }
    }

    @Override
    protected long getServerTotal() {
        return 0;
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        // Pull-to-refresh is turned off for this list.
        return false;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_groupteacher_overview;
    }

    @Override
    protected void setListener(BaseActivityRouter context) {
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    protected void detachListener() {
        mListener = null;
    }

    @Override
    protected void setActionButtonVisibility(Button actionButton) {
        // This screen never shows the shared action button.
        actionButton.setVisibility(View.GONE);
    }

    @Override
    protected void getItems() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(ADAPTER_LIST_OPTION, this.adapterListOption);
        outState.putSerializable(GROUPTEACHER_LIST, rGroupTeachers);

        // The selection is saved only when it exists, which matches the containsKey check on
        // restore.
        if(selectedTeachers != null) {
            outState.putSerializable(SELECTED_TEACHERS, selectedTeachers);
        }
        super.onSaveInstanceState(outState);
    }


    /**
     * The router implements this; setListener casts it.
     */
    public interface OnFragmentInteractionListener {
        void onTeacherSelected(RTeacherPrimer rTeacherPrimer);
        void onMultipleTeachersSelected(List<RTeacherPrimer> rTeacherPrimer);
    }
}
