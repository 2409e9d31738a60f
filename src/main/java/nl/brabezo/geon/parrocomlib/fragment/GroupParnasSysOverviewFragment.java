/*
 * Loads the ParnasSys groups of the school each time the view is created, shows them as checkable
 * rows, and keeps the checked ones in selectedGroups. The action button is enabled only while at
 * least one group is checked and no import request is running. startImport sends the ids of the
 * checked groups and passes the returned background process to the listener. The group-loading
 * callbacks check getView before touching views, because an answer can come after the view is
 * gone.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.RestApiDispenser;
import nl.brabezo.geon.parrocomlib.component.DividerItemDecoration;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.rest.ParroCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.GroupApi;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.identity.RParnasSysGroup;
import nl.brabezo.geon.restcontract.model.process.RBackgroundProcess;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Lists the groups of the teacher's school in ParnasSys so the teacher can choose which ones to
 * import. Starting the import hands the background process to the router, which returns it to
 * the screen that asked for the import; that screen follows the process.
 */
public class GroupParnasSysOverviewFragment extends ParroBaseFragment {

    private OnFragmentInteractionListener mListener;

    private CoordinatorLayout coordinatorLayout;
    private ProgressBar progressBar;
    private TextView emptyView;

    /**
     * parnasSysGroups backs the adapter by position. selectedGroups is matched with contains and
     * remove, so it relies on RParnasSysGroup's equals.
     */
    private final List<RParnasSysGroup> parnasSysGroups = new ArrayList<>();
    private final List<RParnasSysGroup> selectedGroups = new ArrayList<>();
    private ParnasSysGroupAdapter groupAdapter;
    /**
     * Blocks a second import request while one is on its way. It is cleared on both outcomes.
     */
    private boolean importRunning = false;

    public GroupParnasSysOverviewFragment() { }

    public static GroupParnasSysOverviewFragment newInstance(BaseActivityRouter activityRouter) {
        GroupParnasSysOverviewFragment fragment = new GroupParnasSysOverviewFragment();
        fragment.setActivityRouter(activityRouter);
        return fragment;
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator);
        progressBar = (ProgressBar) view.findViewById(R.id.import_progress);
        emptyView = (TextView) view.findViewById(R.id.list_empty);

        groupAdapter = new ParnasSysGroupAdapter();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(groupAdapter);

        // Runs on every view creation, so coming back to the screen loads the list again and
        // clears the selection.
        loadParnasSysGroups();
    }

    @Override
    protected void createButton(Button actionButton) {
        actionButton.setText(Constants.getString(R.string.parnassys_import_action));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startImport();
            }
        });
        // Nothing can be imported until a group is chosen.
        setActionButtonEnabled(false);
    }

    private void loadParnasSysGroups() {
        progressBar.setVisibility(View.VISIBLE);
        // The empty text is hidden during loading so it does not show together with the spinner.
        emptyView.setVisibility(View.GONE);

        GroupApi groupApi = RestApiDispenser.getRestApi(GroupApi.class);
        groupApi.retrieveParnasSys(Constants.getParnassysToken()).enqueue(new ParroCallback<LinkableWrapper<RParnasSysGroup>>() {
            @Override
            public void onSuccess(Call<LinkableWrapper<RParnasSysGroup>> call, Response<LinkableWrapper<RParnasSysGroup>> response) {
                if (getView() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                parnasSysGroups.clear();
                selectedGroups.clear();
                // A null body or null items gives an empty list, which shows the empty text.
                if (response.body() != null && response.body().getItems() != null) {
                    parnasSysGroups.addAll(response.body().getItems());
                }
                emptyView.setVisibility(parnasSysGroups.isEmpty() ? View.VISIBLE : View.GONE);
                groupAdapter.notifyDataSetChanged();
                setActionButtonEnabled(false);
            }

            @Override
            public void onFailed(Call<LinkableWrapper<RParnasSysGroup>> call, RetrofitError retrofitError) {
                if (getView() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // On failure the old list stays and the empty text stays hidden.
                ErrorSnackbar.create(coordinatorLayout, retrofitError);
            }
        });
    }

    private void startImport() {
        // A second tap during an import, or a tap with nothing checked, does nothing.
        if (importRunning || selectedGroups.isEmpty()) {
            return;
        }
        importRunning = true;
        // The button stays disabled after success. On failure it is enabled again while groups are
        // still checked, so the user can retry.
        setActionButtonEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        List<Long> groupIds = new ArrayList<>();
        for (RParnasSysGroup group : selectedGroups) {
            // The ids are collected in the order in which the groups were checked.
            groupIds.add(group.self().getId());
        }

        GroupApi groupApi = RestApiDispenser.getRestApi(GroupApi.class);
        groupApi.importparnassysGroups(Constants.getParnassysToken(), groupIds).enqueue(new ParroCallback<RBackgroundProcess>() {
            @Override
            public void onSuccess(Call<RBackgroundProcess> call, Response<RBackgroundProcess> response) {
                // The flag is reset even if the view is gone. The body is passed on even when
                // null; GroupOverviewFragment treats a null process as "reload now".
                importRunning = false;
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (mListener != null) {
                    mListener.onImportStarted(response.body());
                }
            }

            @Override
            public void onFailed(Call<RBackgroundProcess> call, RetrofitError retrofitError) {
                importRunning = false;
                if (getView() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                setActionButtonEnabled(!selectedGroups.isEmpty());
                ErrorSnackbar.create(coordinatorLayout, retrofitError);
            }
        });
    }

    @Override
    protected String getFragmentTitle() {
        return getResources().getString(R.string.title_parnassys_import);
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_group_parnassys_overview;
    }

    @Override
    protected View getErrorView() {
        // Errors are anchored to this screen's coordinator once it exists, and to the base view
        // before that.
        return coordinatorLayout != null ? coordinatorLayout : super.getErrorView();
    }

    @Override
    protected void setListener(BaseActivityRouter activityRouter) {
        mListener = (OnFragmentInteractionListener) activityRouter;
    }

    @Override
    protected void detachListener() {
        // Once cleared, a late import answer is not passed on.
        mListener = null;
    }

    /**
     * One checkable row per ParnasSys group; tapping a row toggles it in the selection.
     */
    private class ParnasSysGroupAdapter extends RecyclerView.Adapter<ParnasSysGroupAdapter.GroupViewHolder> {

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // This platform row holds a CheckedTextView with the id text1, which GroupViewHolder
            // looks up.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
            return new GroupViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final GroupViewHolder holder, int position) {
            final RParnasSysGroup group = parnasSysGroups.get(position);
            holder.groupView.setText(group.getName());
            holder.groupView.setChecked(selectedGroups.contains(group));
            // The listener is set on every bind because holders are reused. It captures the group
            // at this position.
            holder.groupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap toggles the group: the first tap adds it, the second removes it
                    // again.
                    if (selectedGroups.contains(group)) {
                        selectedGroups.remove(group);
                    } else {
                        selectedGroups.add(group);
                    }
                    holder.groupView.setChecked(selectedGroups.contains(group));
                    // While an import runs, the button stays disabled even if the selection
                    // changes.
                    setActionButtonEnabled(!selectedGroups.isEmpty() && !importRunning);
                }
            });
        }

        @Override
        public int getItemCount() {
            return parnasSysGroups.size();
        }

        class GroupViewHolder extends RecyclerView.ViewHolder {
            CheckedTextView groupView;

            GroupViewHolder(View itemView) {
                super(itemView);
                groupView = (CheckedTextView) itemView.findViewById(android.R.id.text1);
            }
        }
    }

    /**
     * This interface must be implemented by the activity router of this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * The import of the chosen groups has started on the server.
         */
        void onImportStarted(RBackgroundProcess backgroundProcess);
    }
}
