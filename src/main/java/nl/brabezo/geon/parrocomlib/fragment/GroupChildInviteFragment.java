/*
 * Shows one group child's connected guardians and lets the user invite another guardian by email
 * or unlink an existing one. The three-argument factory stores the group and child as arguments,
 * and onCreate reads them back; onCreateParroView then builds the views and callbacks, loads the
 * guardians through GroupChildApi and, depending on the pricing plan, wires the invite controls.
 * An invite goes through AccountInviteApi, and its result goes to the attached listener or is held
 * until onResume. An unlink is posted on the event bus, and the reply event reloads the guardians
 * and notifies the listener. The selected group's self id and the child's koppeling id form the
 * path of every REST call here.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.RestApiDispenser;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.adapter.DialogIdentityAdapter;
import nl.brabezo.geon.parrocomlib.adapter.IdentityAdapter;
import nl.brabezo.geon.parrocomlib.component.AnimationRepeater;
import nl.brabezo.geon.parrocomlib.component.DividerItemDecoration;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.component.IconTextViewConditionalLayout;
import nl.brabezo.geon.parrocomlib.component.InfoPopupBar;
import nl.brabezo.geon.parrocomlib.component.ParroListDialog;
import nl.brabezo.geon.parrocomlib.component.ParroTextDialog;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteGroupGuardianEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteGroupGuardianResponseEvent;
import nl.brabezo.geon.parrocomlib.fragment.bottomsheetpopup.BottomSheetPopup;
import nl.brabezo.geon.parrocomlib.model.PopupContentViewModel;
import nl.brabezo.geon.parrocomlib.model.PopupInviteFeatureDisabledModel;
import nl.brabezo.geon.parrocomlib.rest.ParroCallback;
import nl.brabezo.geon.parrocomlib.rest.RestCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.AccountInviteApi;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.GroupChildApi;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.GeonError;
import nl.brabezo.geon.restcontract.model.auth.RPricingPlan;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEvent;
import nl.brabezo.geon.restcontract.model.identity.RGroupChild;
import nl.brabezo.geon.restcontract.model.identity.RGroupChildGuardians;
import nl.brabezo.geon.restcontract.model.identity.RGroupChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RInviteStatus;
import nl.brabezo.geon.restcontract.model.identity.RParnasSysGuardian;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Through RestCallback, onStartRestCall and onFailure drive the pull-to-refresh indicator and the
 * error snackbar.
 */
public class GroupChildInviteFragment extends ParroBaseFragment implements RestCallback<RAnnouncementEvent> {

    /**
     * Bundle keys shared by the three-argument factory and onCreate, so both must stay in step.
     */
    private static final String SELECTED_GROUP = "GROUP";
    private static final String SELECTED_GROUPCHILD = "GROUPCHILD";
    private RGroupChildPrimer selectedGroupChild;
    private RGroupPrimer selectedGroup;
    private LinearLayoutManager linearLayoutManager;
    private IdentityAdapter<RGroupGuardianPrimer> identityAdapter;
    private RecyclerView guardianRecycler;
    private IconTextViewConditionalLayout connectionState;
    private GroupChildApi groupChildApi;
    /**
     * The same list instance is handed to identityAdapter. refreshGuardians clears and refills it
     * in place and then notifies the adapter, so replacing the field with a new list would leave
     * the adapter showing stale rows.
     */
    private ArrayList<RGroupGuardianPrimer> guardianPrimers;
    private SwipeRefreshLayout pullRefresh;
    /**
     * Holds only the suggested guardians that have an email. The suggestions click listener reads
     * this field at click time, so the dialog always shows the most recently loaded list.
     */
    private ArrayList<RParnasSysGuardian> suggestionList;
    private View coupledSectionView;
    private View.OnClickListener suggestionsClickListener;
    private InfoPopupBar infoPopupBar;
    private TextView emailTextView;
    private View progressView;
    /**
     * Built once in onCreateParroView and reused by every click on the invite button.
     */
    private Callback<RGroupChildPrimer> sendInviteCallback;
    private OnFragmentInteractionListener mListener;
    /**
     * Keeps an invite result that arrived while no listener was attached. onResume hands it over
     * and clears it, so it is delivered once.
     */
    private RGroupChildPrimer changedGroupChild;
    private DateTimeFormatter sdf = DateTimeFormat.forPattern(Constants.getString(R.string.invite_datetime_format));
    private AccountInviteApi accountInviteApi;
    private CoordinatorLayout coordinatorLayout;
    private Callback<RGroupChildPrimer> groupChildCallback;
    private TextView enrolledStarting;

    /**
     * Stores only the router and no arguments, so onCreate leaves selectedGroup and
     * selectedGroupChild null.
     */
    public static GroupChildInviteFragment newInstance(BaseActivityRouter router) {
        GroupChildInviteFragment fragment = new GroupChildInviteFragment();
        fragment.setActivityRouter(router);
        return fragment;
    }

    /**
     * Both primers go into a Bundle as Serializable under the keys above, and onCreate reads them
     * back from getArguments.
     */
    public static GroupChildInviteFragment newInstance(BaseActivityRouter router, RGroupPrimer selectedGroup, RGroupChildPrimer selectedGroupChild) {
        GroupChildInviteFragment fragment = new GroupChildInviteFragment();
        Bundle b = new Bundle();
        b.putSerializable(SELECTED_GROUP, selectedGroup);
        b.putSerializable(SELECTED_GROUPCHILD, selectedGroupChild);
        fragment.setActivityRouter(router, b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields are read only when the child key is present, and the group key is taken to
        // be present along with it.
        if (getArguments() != null && getArguments().containsKey(SELECTED_GROUPCHILD)) {
            selectedGroup = (RGroupPrimer) getArguments().getSerializable(SELECTED_GROUP);
            selectedGroupChild = (RGroupChildPrimer) getArguments().getSerializable(SELECTED_GROUPCHILD);
        }
        // Created here and attached to the guardian list in onCreateParroView.
        linearLayoutManager = new LinearLayoutManager(getContext());
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        coordinatorLayout = view.findViewById(R.id.coordinator);
        progressView = view.findViewById(R.id.progress);

        connectionState = view.findViewById(R.id.connection_state);
        connectionState.setLandScape(true);
        connectionState.getIconTextView().setTextSize(24);
        connectionState.getLabelTextView().setTextSize(16);

        // The cast to RGroupChild gives access to the invite fields. Status INVITED shows the
        // invited state; any other status shows the count from getInviteNumberOfGuardians, for
        // example 2 connected parents.
        if (((RGroupChild) selectedGroupChild).getInviteStatus() == RInviteStatus.INVITED) {
            connectionState.setInvited();
        } else {
            connectionState.setConnectedParents(((RGroupChild) selectedGroupChild).getInviteNumberOfGuardians());
        }

        enrolledStarting = view.findViewById(R.id.enrolled_starting);
        // The notice appears only for an enrollment date that is still in the future. A null date
        // or one already passed hides the label.
        if (selectedGroupChild.getEnrolledSince() != null && selectedGroupChild.getEnrolledSince().isAfterNow()) {
            enrolledStarting.setVisibility(View.VISIBLE);
            enrolledStarting.setText(Constants.getString(R.string.enrolled_starting, selectedGroupChild.getEnrolledSince().toString("dd-MM-YYYY")));
        } else {
            enrolledStarting.setVisibility(View.GONE);
        }

        coupledSectionView = view.findViewById(R.id.coupled_section);
        {
            TextView coupledSectionHeader = coupledSectionView.findViewById(R.id.header);
            coupledSectionHeader.setText(Constants.getString(R.string.invite_header_coupled));
        }


        //Section invite guardians for groupchild
        final TextView showSuggestionsView = view.findViewById(R.id.add);
        showSuggestionsView.setTypeface(StaticValues.getParroFont());

        showSuggestionsView.setText("\ue69c");
        // The pulse runs only while animation for this view id is still enabled. The click
        // listener below calls setAnimationDisabled for the same id and clears the running
        // animation, so it stops after the first tap.
        if(Constants.animationEnabled(R.id.add)) {
            Animation grow_shrink = AnimationUtils.loadAnimation(getContext(), R.anim.grow_shrink);
            AnimationRepeater animation = new AnimationRepeater(showSuggestionsView, grow_shrink);
            animation.start();
        }

        // Created here, but attached to the button only by retrieveEmailSuggestions, and only when
        // at least one suggestion has an email.
        suggestionsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.setAnimationDisabled(R.id.add);
                showSuggestionsView.clearAnimation();
                createDialog(suggestionList);
            }
        };

        accountInviteApi = RestApiDispenser.getRestApi(AccountInviteApi.class);

        final View inviteButton = view.findViewById(R.id.invite_button);
        emailTextView = view.findViewById(R.id.invite_mail);

        // On success this hides the progress view, empties the email field and passes the returned
        // child on. The isAdded check comes first because every later step touches views or shows
        // a dialog.
        sendInviteCallback = new ParroCallback<RGroupChildPrimer>() {
            @Override
            public void onSuccess(Call<RGroupChildPrimer> call, Response<RGroupChildPrimer> response) {
                // The screen was left for good; there is no one left to tell or to show a dialog.
                if (!isAdded()) {
                    return;
                }
                progressView.setVisibility(View.GONE);
                emailTextView.setText("");
                // While paused the listener is detached; the change is handed over on resume.
                if (mListener != null) {
                    mListener.onSelectedGroupChildChanged(response.body());
                } else {
                    changedGroupChild = response.body();
                }
                // This reads the child passed in as an argument, not the response. The invited
                // state replaces the header only when that child had zero connected guardians;
                // otherwise the guardian count stays on screen.
                if (((RGroupChild) selectedGroupChild).getInviteNumberOfGuardians() == 0) {
                    connectionState.setInvited();
                }
                createInviteSentDialog(response.body());
            }

            @Override
            public void onFailed(Call<RGroupChildPrimer> call, RetrofitError retrofitError) {
                progressView.setVisibility(View.GONE);
                // A FEATURE_DISABLED application error disables the action button and opens a
                // bottom sheet. The same popup model is stored in this fragment's
                // PopupContentViewModel and passed to the sheet's factory. Any other failure,
                // including one without an error report, only shows the error snackbar.
                if (retrofitError.getErrorReport() != null && retrofitError.getErrorReport().getApplicationError().equals(GeonError.FEATURE_DISABLED.name())) {
                    setActionButtonEnabled(false);

                    PopupInviteFeatureDisabledModel popupModel = new PopupInviteFeatureDisabledModel();
                    PopupContentViewModel popupContentViewModel = ViewModelProviders.of(GroupChildInviteFragment.this).get(PopupContentViewModel.class);
                    popupContentViewModel.setPopupData(popupModel);
                    BottomSheetPopup bottomSheetPopup = BottomSheetPopup.newInstance(popupModel);
                    bottomSheetPopup.show(getActivity().getSupportFragmentManager(), bottomSheetPopup.getTag());
                } else {
                    //Something went wrong. Display error snackbar
                    ErrorSnackbar.create(coordinatorLayout, retrofitError);
                }
            }
        };

        guardianRecycler = view.findViewById(R.id.guardians_recycler);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), 1);

        guardianRecycler.addItemDecoration(dividerItemDecoration);
        // With nested scrolling off, the list scrolls together with its parent and not on its own.
        guardianRecycler.setNestedScrollingEnabled(false);
        guardianRecycler.setLayoutManager(linearLayoutManager);
        pullRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        groupChildApi = RestApiDispenser.getRestApi(GroupChildApi.class);
        // Must exist before the adapter is built, because the adapter receives this list.
        guardianPrimers = new ArrayList<RGroupGuardianPrimer>();

        // Rows take their active state from the guardian's account flag. A delete tap opens the
        // confirmation dialog. The email line is hidden for active accounts and shows the
        // inactive-parent text for inactive ones.
        identityAdapter = new IdentityAdapter<RGroupGuardianPrimer>(getContext(), guardianPrimers, true) {
            @Override
            protected boolean isActive(RGroupGuardianPrimer rGroupGuardianPrimer) {
                return rGroupGuardianPrimer.getAccountActive();
            }

            @Override
            protected void onDeleteGuardianLink(RGroupGuardianPrimer contentPrimer, int position) {
                createRemoveGuardianDialog(contentPrimer);
            }

            @Override
            protected void setEmailAddress(ViewHolder holder, RGroupGuardianPrimer item) {
                if (item.getAccountActive()) {
                    holder.emailAddressTextView.setVisibility(View.GONE);
                } else {
                    holder.emailAddressTextView.setText(Constants.getString(R.string.parent_inactive));
                    holder.emailAddressTextView.setVisibility(View.VISIBLE);

                }
            }
        };

        guardianRecycler.setAdapter(identityAdapter);
        // The first load passes false, so the listener is not told about a change, since none
        // happened.
        refreshGuardians(false);

        infoPopupBar = view.findViewById(R.id.info_ended_bar);
        // With the ENDED plan the info bar shows, the suggestions button is greyed and
        // unclickable, and the email field is disabled; neither initInviteButton nor the
        // suggestions call runs. FREE shows the bar and enables inviting. Any other plan hides the
        // bar and enables inviting.
        RPricingPlan pricingPlan = Constants.getPricingPlan();
        if (pricingPlan == RPricingPlan.ENDED) {
            infoPopupBar.setVisibility(View.VISIBLE);
            showSuggestionsView.setTextColor(ContextCompat.getColor(getContext(), R.color.parro_grey));
            showSuggestionsView.setOnClickListener(null);
            emailTextView.setEnabled(false);
        } else if (pricingPlan == RPricingPlan.FREE) {
            infoPopupBar.setVisibility(View.VISIBLE);
            initInviteButton(showSuggestionsView, inviteButton);
        } else {
            infoPopupBar.setVisibility(View.GONE);
            initInviteButton(showSuggestionsView, inviteButton);
        }
    }

    /**
     * Loads the suggestions, wires the invite click, focuses the email field and keeps the
     * button's enabled state tied to email validation. Until the first text change, the button
     * keeps whatever state it already had.
     */
    private void initInviteButton(final TextView showSuggestionsView, final View inviteButton) {
        retrieveEmailSuggestions(showSuggestionsView);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressView.setVisibility(View.VISIBLE);
                // The request carries the group's self id, the child's koppeling id and the typed
                // address, and its answer goes to the shared sendInviteCallback.
                accountInviteApi.getInvitationCodeWithMail("",selectedGroup.self().getId(), selectedGroupChild.koppeling().getId(), emailTextView.getText().toString()).
                        enqueue(sendInviteCallback);
            }
        });

        emailTextView.requestFocus();
        emailTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The whole current text is matched on every change, so the button turns off again
                // as soon as an edit makes the address invalid.
                inviteButton.setEnabled(Constants.EMAILVALIDATION.matcher(s.toString()).matches());

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    private void retrieveEmailSuggestions(final TextView showSuggestionsView) {
        // A fresh list on each call. The click listener reads the field, not a captured list, so
        // it always sees this one.
        suggestionList = new ArrayList<>();
        ParroCallback<LinkableWrapper<RParnasSysGuardian>> onSuccess = new ParroCallback<LinkableWrapper<RParnasSysGuardian>>() {
            @Override
            public void onSuccess(Call<LinkableWrapper<RParnasSysGuardian>> call, Response<LinkableWrapper<RParnasSysGuardian>> response) {
                // The list is rebuilt from scratch and keeps only guardians with a non-null email.
                // For example, three returned guardians with one lacking an email give two
                // suggestions.
                suggestionList.clear();
                for (RParnasSysGuardian guardian : response.body().getItems()) {
                    if (guardian.getEmail() != null) {
                        suggestionList.add(guardian);
                    }
                }
                // The list is already updated at this point. Only the colour lookup needs a
                // context, so a detached fragment stops here.
                if (getContext() == null)
                    return;
                // No usable suggestions leaves the button grey with no click handler; at least one
                // turns it to the primary colour and attaches the dialog listener.
                if (suggestionList.isEmpty()) {
                    showSuggestionsView.setTextColor(ContextCompat.getColor(getContext(), R.color.parro_grey));
                    showSuggestionsView.setOnClickListener(null);
                } else {
                    showSuggestionsView.setTextColor(ContextCompat.getColor(getContext(), R.color.parro_primary));
                    showSuggestionsView.setOnClickListener(suggestionsClickListener);
                }
            }

            @Override
            public void onFailed(Call<LinkableWrapper<RParnasSysGuardian>> call, RetrofitError retrofitError) {

                ErrorSnackbar.create(coordinatorLayout, retrofitError);

            }
        };
        Call<LinkableWrapper<RParnasSysGuardian>> call = accountInviteApi.getEmailSuggestions(selectedGroup.self().getId(), selectedGroupChild.koppeling().getId());
        call.enqueue(onSuccess);
    }


    /**
     * Reloads the child with its guardians into the shared list. alterGroupChild is true only
     * after an unlink, so that the listener receives the updated child.
     */
    private void refreshGuardians(final boolean alterGroupChild) {
        GroupChildApi groupChildApi = RestApiDispenser.getRestApi(GroupChildApi.class);
        ParroCallback<RGroupChildPrimer> callback = new ParroCallback<RGroupChildPrimer>() {
            @Override
            public void onSuccess(Call<RGroupChildPrimer> call, Response<RGroupChildPrimer> response) {
                RGroupChildPrimer groupChildPrimer = response.body();
                // Only an RGroupChildGuardians response carries a guardian list; any other
                // response is ignored.
                if (groupChildPrimer instanceof RGroupChildGuardians) {
                    RGroupChildGuardians groupChild = (RGroupChildGuardians) groupChildPrimer;
                    // The count is rewritten only when the new list is shorter than the one shown.
                    // For example, 3 shown and 2 returned after an unlink displays 2; a list of
                    // equal or greater length leaves the header as it was set in
                    // onCreateParroView.
                    if (guardianPrimers.size() > groupChild.getGuardians().size()) {
                        connectionState.setConnectedParents(groupChild.getGuardians().size());
                    }
                    guardianPrimers.clear();
                    guardianPrimers.addAll(groupChild.getGuardians());
                    // The section header and the list are shown or hidden together, so an empty
                    // result leaves no bare header.
                    if (groupChild.getGuardians().size() > 0) {
                        coupledSectionView.setVisibility(View.VISIBLE);
                        guardianRecycler.setVisibility(View.VISIBLE);
                    } else {
                        coupledSectionView.setVisibility(View.GONE);
                        guardianRecycler.setVisibility(View.GONE);
                    }
                    identityAdapter.notifyDataSetChanged();
                    // Without an attached listener the update is dropped here. Unlike
                    // sendInviteCallback, this path keeps no pending copy for onResume.
                    if (alterGroupChild && mListener != null) {
                        mListener.onSelectedGroupChildChanged(response.body());
                    }
                }
            }

            @Override
            public void onFailed(Call<RGroupChildPrimer> call, RetrofitError retrofitError) {
                ErrorSnackbar.create(coordinatorLayout, retrofitError);
            }
        };
        Call<RGroupChildPrimer> getGroupChild = groupChildApi.getGroupChild(selectedGroup.self().getId(), selectedGroupChild.koppeling().getId());
        getGroupChild.enqueue(callback);
    }

    /**
     * The clicked position indexes guardianSuggestions, the same list given to the dialog's
     * adapter, so row and email line up. The email is copied into the field before the base class
     * handles the click.
     */
    private AlertDialog createDialog(final List<RParnasSysGuardian> guardianSuggestions) {
        {
            ParroListDialog suggestionsDialog = new ParroListDialog<DialogIdentityAdapter<RParnasSysGuardian>>(getContext()) {
                @Override
                public void onItemClick(AdapterView parent, View v, int position, long id) {
                    emailTextView.setText(guardianSuggestions.get(position).getEmail());
                    super.onItemClick(parent, v, position, id);
                }
            };
            suggestionsDialog.setTitle(Constants.getString(R.string.invite_choose_parent));
            suggestionsDialog.setListAdapter(new DialogIdentityAdapter<RParnasSysGuardian>(getContext(), guardianSuggestions, true));
            return suggestionsDialog.show();
        }
    }

    /**
     * Only an RGroupChild response gets a dialog; any other type returns null without showing
     * anything.
     */
    private AlertDialog createInviteSentDialog(RGroupChildPrimer rGroupChildPrimer) {
        if (rGroupChildPrimer instanceof RGroupChild) {
            RGroupChild inviteResponse = (RGroupChild) rGroupChildPrimer;
            ParroTextDialog alertDialog = new ParroTextDialog(getContext());
            alertDialog.setTitle(Constants.getString(R.string.invite_title_invited));

            String body = "Hallo";
            alertDialog.setBody(body);

            alertDialog.setPositiveButton(Constants.getString(R.string.dialog_close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            return alertDialog.show();
        }
        return null;
    }

    /**
     * The body fills the format string with the guardian's name and then the group's name.
     * Confirming shows progress and posts a DeleteGroupGuardianEvent on the bus; the result comes
     * back as a DeleteGroupGuardianResponseEvent to onDeletedGuardianLink.
     */
    private AlertDialog createRemoveGuardianDialog(final RGroupGuardianPrimer guardian)
    {
        String body = String.format(Constants.getString(R.string.invite_decouple), guardian.getName(), selectedGroup.getName());
        ParroTextDialog confirmDeleteDialog = new ParroTextDialog(getContext());
        confirmDeleteDialog.setTitle(Constants.getString(R.string.invite_decouple_title));
        confirmDeleteDialog.setBody(body);
        confirmDeleteDialog.setPositiveButton(Constants.getString(R.string.invite_decouple_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                progressView.setVisibility(View.VISIBLE);
                BusProvider.getInstance().post(new DeleteGroupGuardianEvent(guardian, selectedGroup));
                dialogInterface.dismiss();
            }
        });
        confirmDeleteDialog.setNegativeButton(Constants.getString(R.string.invite_decouple_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        return confirmDeleteDialog.show();
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_groupchild_invite;
    }

    /**
     * Otto subscriber for the unlink reply. Both branches hide the progress view. Success shows a
     * confirmation and reloads with true so the listener gets the changed child; failure shows the
     * error.
     */
    @Subscribe
    public void onDeletedGuardianLink(DeleteGroupGuardianResponseEvent event) {
        if (event.getRetrofitError() == null) {
            progressView.setVisibility(View.GONE);
            ErrorSnackbar.create(coordinatorLayout, Constants.getString(R.string.removed_guardian_link));
            refreshGuardians(true);
        } else {
            progressView.setVisibility(View.GONE);
            ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
        }
    }

    /**
     * The router must implement OnFragmentInteractionListener, otherwise this cast throws
     * ClassCastException.
     */
    @Override
    protected void setListener(BaseActivityRouter activityRouter) {
        mListener = (OnFragmentInteractionListener) activityRouter;
    }

    /**
     * While this is null, sendInviteCallback stores its result in changedGroupChild instead of
     * delivering it.
     */
    @Override
    protected void detachListener() {
        mListener = null;
    }

    /**
     * Delivers an invite result that arrived while detached, then clears it so it is not sent
     * twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (changedGroupChild != null && mListener != null) {
            mListener.onSelectedGroupChildChanged(changedGroupChild);
            changedGroupChild = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The post queues setRefreshing on the view's message queue instead of calling it at once.
     */
    @Override
    public void onStartRestCall() {
        pullRefresh.post(new Runnable() {
            @Override
            public void run() {
                pullRefresh.setRefreshing(true);
            }
        });
    }

    /**
     * Stops the refresh spinner before showing the error.
     */
    @Override
    public void onFailure(RetrofitError retrofitError) {
        pullRefresh.setRefreshing(false);
        ErrorSnackbar.create(coordinatorLayout, retrofitError);
    }

    /**
     * This screen never shows the shared action button.
     */
    @Override
    protected void setActionButtonVisibility(Button actionButton) {
        actionButton.setVisibility(View.GONE);
    }

    /**
     * The title is the selected child's name.
     */
    @Override
    protected String getFragmentTitle() {
        return selectedGroupChild.getName();
    }

    /**
     * Receives the updated child after a successful invite or an unlink.
     */
    public interface OnFragmentInteractionListener {
        void onSelectedGroupChildChanged(RGroupChildPrimer contentPrimer);
    }

}
