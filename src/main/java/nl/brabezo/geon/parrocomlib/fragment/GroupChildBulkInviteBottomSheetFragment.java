/*
 * Shows a bottom sheet where a teacher picks guardians to invite for the children of one group,
 * then sends the invites over an event bus. Each resume calls getItems, which posts
 * LoadBulkInviteesEvent; onLoadGroupChildResponseEvent refills and sorts the shared item list,
 * seeds the adapter's invitee map from per-child guardian suggestions and calls
 * checkUnconnectedParents. That method picks the button state or an all-connected confetti view.
 * The action button turns the selections into an RInvitableGuardians request and posts it, and the
 * response handlers go through callsFinished to tell the listener. Selections survive pauses in
 * the GroupChildRepo singleton, keyed by group.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.zendesk.sdk.model.helpcenter.SimpleArticle;
import com.zendesk.sdk.support.ViewArticleActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;
import nl.brabezo.cobra.restcontract.model.AdditionalObjectKey;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.BulkInviteAdapter;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.AutoInviteAmountResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.AutoInviteResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadBulkInviteesEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadBulkInviteesResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostBulkInviteesEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostBulkInviteesResponseEvent;
import nl.brabezo.geon.parrocomlib.fragment.bottomsheetpopup.BottomSheetPopup;
import nl.brabezo.geon.parrocomlib.model.BulkInviteInfo;
import nl.brabezo.geon.parrocomlib.model.PopupContentViewModel;
import nl.brabezo.geon.parrocomlib.model.PopupInviteFeatureDisabledModel;
import nl.brabezo.geon.parrocomlib.repo.GroupChildRepo;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.util.Utils;
import nl.brabezo.geon.restcontract.model.GeonError;
import nl.brabezo.geon.restcontract.model.identity.RGroupChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;
import nl.brabezo.geon.restcontract.model.identity.RInvitableGuardians;
import nl.brabezo.geon.restcontract.model.identity.RParnasSysGuardian;

/**
 * The group (RGroupPrimer) is the selected context, and each list row is one RGroupChildPrimer.
 */
public class GroupChildBulkInviteBottomSheetFragment extends AbstractOverviewFragment<RGroupPrimer, RGroupChildPrimer> {

    /**
     * The same list instance is handed to the adapter in createNewAdapter, and load responses
     * clear and refill it in place. Assigning a new list after the adapter exists would leave the
     * adapter showing the old one.
     */
    protected ArrayList<RGroupChildPrimer> currentItems;

    private BulkInviteAdapter<RGroupChildPrimer> identityAdapter;

    private View emptyView;

    private ProgressBar progressBar;

    private ImageView superParentsPlaceholder;

    private OnFragmentInteractionListener mListener;

    private View allConnectedView;
    private static final String CONNECTED_PERCENTAGE = "connected_percentage";

    private static final String GROUP_PRIMER = "group_primer";

    /**
     * Comes from the arguments on first creation and from the saved state after recreation. Only
     * the exact value 100 can trigger the all-connected view.
     */
    private int connectedPercentage;
    /**
     * A value of -1 means nothing has loaded yet, so the zero checks in checkUnconnectedParents
     * cannot match before the first response.
     */
    private int totalParents = -1;
    private int totalAutoParents = -1;
    private int totalSuggestions = 0;

    /**
     * Counts suggested guardians that have a non-empty email and may be invited. It becomes the
     * new-parent count in BulkInviteInfo.
     */
    private int newInvitableParents = 0;

    /**
     * Taken from the last load response and sent back unchanged with every bulk invite post.
     */
    private List<String> autoInviteGuardianIds;

    /**
     * While either wait flag is true, callsFinished does nothing. The response handlers set their
     * own flag back to false.
     */
    private boolean shouldWaitForExistingParentsCall = false;

    private boolean shouldWaitForNewParentsCall = false;

    private KonfettiView konfettiView;

    /**
     * Under this key, each child's additional objects hold the guardian suggestions used to seed
     * the invitee map.
     */
    private static final AdditionalObjectKey<LinkableWrapper<RParnasSysGuardian>> KEY_PARNASSYS_SUGGESTIONS =
            new AdditionalObjectKey<>("parnassysguardians");

    /**
     * Clears any stored selections for this group first, so a new sheet starts from the server's
     * suggestions. The group travels under the "CONTEXT" argument key, which the base class
     * presumably reads into selectedContext.
     */
    public static GroupChildBulkInviteBottomSheetFragment newInstance(BaseActivityRouter activityRouter, RGroupPrimer group, int connectedPercentage) {
        GroupChildRepo repository  = GroupChildRepo.getInstance();
        repository.setInviteeMap(group, null);
        GroupChildBulkInviteBottomSheetFragment fragment = new GroupChildBulkInviteBottomSheetFragment();
        Bundle args = new Bundle();
        args.putSerializable("CONTEXT", group);
        args.putInt(CONNECTED_PERCENTAGE, connectedPercentage);
        fragment.setActivityRouter(activityRouter, args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores selections that onPause saved for this group. The map stays unset when nothing
        // was stored or the stored map is empty.
        Map<RGroupChildPrimer, List<RParnasSysGuardian>> inviteeMap = GroupChildRepo.getInstance().getInviteeMap(selectedContext);
        if (inviteeMap != null && inviteeMap.size() > 0) {
            identityAdapter.setInviteeMap(inviteeMap);
        }

        // On first creation the percentage comes from the newInstance arguments. After recreation
        // onSaveInstanceState supplies it.
        if (savedInstanceState == null) {
            // This is a brand new instance of this bottom sheet. Retrieve arguments
            if (getArguments().containsKey(CONNECTED_PERCENTAGE)) {
                this.connectedPercentage = getArguments().getInt(CONNECTED_PERCENTAGE);
            }
        }

        // Else initialize again with stored fields
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(CONNECTED_PERCENTAGE)) {
                this.connectedPercentage = savedInstanceState.getInt(CONNECTED_PERCENTAGE);
            }
        }
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        super.onCreateParroView(view, savedInstanceState);
        // Hide load more view
        loadMoreView.setVisibility(View.GONE);
        // This container is the all-connected view. checkUnconnectedParents shows it together with
        // the confetti.
        emptyView = view.findViewById(R.id.all_connected_container);
        emptyView.setVisibility(View.GONE);
        superParentsPlaceholder = view.findViewById(R.id.super_parents);
        konfettiView = view.findViewById(R.id.viewKonfetti);
        konfettiView.setVisibility(View.GONE);

        // Don't show the empty view
        recyclerView.setReplacementView(null);
    }

    /**
     * Left empty because onResume calls getItems, so a load at creation would run twice.
     */
    @Override
    protected void getItemsOnCreate() {

    }

    @Override
    protected ArrayList<RGroupChildPrimer> getListFromRepo() {
        // A fresh empty list is created here, and the load response later fills it.
        this.currentItems = new ArrayList<>();
        return this.currentItems;
    }

    @Override
    protected RecyclerView.Adapter createNewAdapter() {
        // The anonymous subclass connects the adapter's callbacks to the fragment: the help
        // article, the action button state, and the popup for guardians that cannot be invited.
        this.identityAdapter = new BulkInviteAdapter<RGroupChildPrimer>(getContext(), currentItems, false, selectedContext) {
            @Override
            protected void onOpenArticle() {
                Constants.initZendesk();
                ViewArticleActivity.startActivity(getActivity(), new SimpleArticle(360009607352L, null));
            }

            @Override
            protected void setActionButtonState(boolean enabled) {
                setActionButtonEnabled(enabled);
            }

            @Override
            protected void showAddEmailParnassysPopup(TextView autoCloseWarning, RParnasSysGuardian parnasSysGuardian, RIdentityPrimer identiteit) {
                // A guardian who may not be invited gets the no-permission text, which names both
                // the guardian and the child. Any other guardian reaching this callback gets the
                // no-email text.
                if (!parnasSysGuardian.isInviteAllowed()) {
                    String messageNoPermission = Constants.getString(
                            R.string.invite_no_permission_explanation,
                            parnasSysGuardian.getName(),
                            identiteit.getFirstname());
                    showInfoPopup(autoCloseWarning, messageNoPermission);
                } else {
                    String messageNoMail = Constants.getString(R.string.invite_no_mail_explanation, parnasSysGuardian.getName());
                    showInfoPopup(autoCloseWarning, messageNoMail);
                }
            }
        };
        return this.identityAdapter;
    }

    /**
     * Builds a focusable popup that closes on outside touches and places it next to the anchor.
     * The transparent background lets the layout draw its own shape and triangle.
     */
    private void showInfoPopup(View anchorView, String info) {
        // Inflate the pop-up layout
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View popupView = inflater.inflate(R.layout.highlight_calendar_popup, null);
        final PopupWindow popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

        // Measure the popup without size constraints
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(popupView.getContext(), android.R.color.transparent)));

        popupWindow.setOutsideTouchable(true);

        // Determine the anchor view x offset
        View triangle = popupView.findViewById(R.id.triangle);
        int triangleOffset = Math.round(triangle.getMeasuredWidth() / 2);
        triangleOffset = triangleOffset + Utils.convertDpToPixel(getContext(), 17);
        int popupOffsetCenter = -popupView.getMeasuredWidth() / 2;
        int anchorOffsetCenter = -anchorView.getMeasuredWidth() / 2;

        // Worked example: triangle width 20px gives 10, and 17dp at density 2 adds 34, so
        // triangleOffset is 44. A popup 300px wide gives -150 and an anchor 40px wide gives -20.
        // The popup is therefore shifted 126px to the left.
        int xOffset = popupOffsetCenter + anchorOffsetCenter + triangleOffset;

        TextView info_tv = (TextView) popupView.findViewById(R.id.tv);
        info_tv.setText(info);

        // The showAsDropDown overload that takes a gravity exists only from KitKat on. Older
        // devices use the same offsets without it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            popupWindow.showAsDropDown(anchorView, xOffset, -anchorView.getHeight() / 2, Gravity.CENTER);
        } else {
            popupWindow.showAsDropDown(anchorView, xOffset, -anchorView.getHeight() / 2);
        }
    }

    @Override
    protected String getFragmentTitle() {
        return Constants.getString(R.string.bulk_invite_fragment_title);
    }

    @Override
    protected long getServerTotal() {
        // Zero because this list has no server-side paging total.
        return 0;
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_bottom_bulk_invite;
    }

    @Override
    protected void getItems() {
        // The placeholder fades in over 800 ms as a loading image, and the load response hides it.
        // The button stays disabled until checkUnconnectedParents runs.
        super.getItems();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            superParentsPlaceholder.setVisibility(View.VISIBLE);
            superParentsPlaceholder.setAlpha(0.0f);
            superParentsPlaceholder.animate().setDuration(800).alpha(1.0f).start();
        }
        setActionButtonEnabled(false);
        BusProvider.getInstance().post(new LoadBulkInviteesEvent(this.selectedContext));
    }

    @Override
    public void onStartLoadMore(int page) {

    }

    @Override
    public void onPause() {
        super.onPause();

        // Store info
        GroupChildRepo repository  = GroupChildRepo.getInstance();
        // Saves the current selections so that onCreate can restore them when the fragment comes
        // back.
        repository.setInviteeMap(this.selectedContext, this.identityAdapter.getInviteeMap());
    }

    @Override
    protected void setListener(BaseActivityRouter activityRouter) {
        // The router passed to newInstance must implement OnFragmentInteractionListener, or this
        // cast throws ClassCastException.
        mListener = (OnFragmentInteractionListener) activityRouter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list on every resume.
        getItems();
    }

    public interface OnFragmentInteractionListener {

        public void onBulkInviteSuccess();
    }

    @Override
    protected void createButton(Button button) {
        button.setText(Constants.getString(R.string.bulk_invite_action));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables the button right away so a second tap cannot post the invite again
                // while the request is running.
                setActionButtonEnabled(false);
                pullRefreshView.post(new Runnable() {
                    @Override
                    public void run() {
                        pullRefreshView.setRefreshing(true);
                    }
                });
                BulkInviteInfo info = identityAdapter.getInviteInfo();
                RInvitableGuardians invitableGuardians = new RInvitableGuardians();
                // Invite entries are built only when the adapter reports new parents. Otherwise
                // only the auto-invite IDs are sent.
                if (info.getNewParentsToInvite() > 0) {
                    Map<RGroupChildPrimer, List<RParnasSysGuardian>> toBeInvitedList = identityAdapter.getInviteeMap();
                    List<RGroupChildPrimer> parentsToInvite = new ArrayList<>();
                    for (Map.Entry<RGroupChildPrimer, List<RParnasSysGuardian>> entry : toBeInvitedList.entrySet()) {
                        RGroupChildPrimer parent = entry.getKey();
                        // Each child is sent as a fresh primer that carries the copied display
                        // fields and links plus the chosen guardian IDs, not as the adapter's own
                        // object.
                        RGroupChildPrimer newChild = new RGroupChildPrimer();
                        newChild.setFirstname(parent.getFirstname());
                        newChild.setSurname(parent.getSurname());
                        newChild.setArchived(parent.isGroupArchived());
                        newChild.setEnrolledSince(parent.getEnrolledSince());
                        newChild.setGroupArchived(parent.isGroupArchived());
                        newChild.setGroupName(parent.getGroupName());
                        newChild.setNumberOfGuardians(parent.getNumberOfGuardians());
                        // Copy the links
                        newChild.setLink(parent.koppeling());
                        newChild.setLink(parent.identiteit());
                        newChild.setLink(parent.self());
                        List<Long> newGuardiansToInvite = new ArrayList<>();
                        boolean guardianToInvite = false;
                        for (RParnasSysGuardian guardian : entry.getValue()) {
                            // A guardian is sent only with a non-empty email and invite
                            // permission. Example: a child with three selected guardians, one of
                            // them without an email, sends two IDs. A child whose guardians all
                            // fail this check is left out of the request.
                            if (guardian.getEmail() != null && !guardian.getEmail().isEmpty() && guardian.isInviteAllowed()) {
                                newGuardiansToInvite.add(guardian.self().getId());
                                guardianToInvite = true;
                            }
                        }

                        if (guardianToInvite) {
                            newChild.setInviteGuardians(newGuardiansToInvite);
                            parentsToInvite.add(newChild);
                        }
                    }
                    invitableGuardians.setInvitableGuardians(parentsToInvite);
                }
                invitableGuardians.setAutoInviteGuardianIds(autoInviteGuardianIds);
                // The request is addressed by the group's self-link ID. Its response arrives in
                // onBulkInviteResponseEvent.
                BusProvider.getInstance().post(new PostBulkInviteesEvent(selectedContext.self().getId(), invitableGuardians));
            }
        });
        button.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onLoadGroupChildResponseEvent(LoadBulkInviteesResponseEvent event) {
        this.pullRefreshView.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the view so the refresh indicator is stopped on its message queue.
                // This happens on success and on error alike.
                pullRefreshView.setRefreshing(false, 1);
            }
        });
        loadMoreView.setVisibility(View.GONE);
        if (event.getRetrofitError() == null) {
            superParentsPlaceholder.setVisibility(View.GONE);
            this.currentItems.clear();
            this.currentItems.addAll(event.getInvitableGuardians().getInvitableGuardians());
            // Sorts children by name, ignoring case, so the list order stays stable between loads.
            Collections.sort(currentItems, new Comparator<RGroupChildPrimer>() {
                @Override
                public int compare(RGroupChildPrimer o1, RGroupChildPrimer o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });

            // Only fill the map if there are no previous results
            if (identityAdapter.getInviteeMap() != null && identityAdapter.getInviteeMap().size() == 0) {
                for (RGroupChildPrimer identiteit : this.currentItems) {
                    LinkableWrapper<RParnasSysGuardian> suggestions =
                            identiteit.getAdditionalObjects(KEY_PARNASSYS_SUGGESTIONS);
                    if (suggestions != null) {
                        identityAdapter.getInviteeMap().put(identiteit, new ArrayList<>(suggestions.getItems()));
                        for (RParnasSysGuardian guardian : suggestions.getItems()) {
                            if (guardian.getEmail() != null && !guardian.getEmail().isEmpty() && guardian.isInviteAllowed()) {
                                totalSuggestions += suggestions.getItems().size();
                                newInvitableParents++;
                            }
                        }
                    }
                }
            }
            autoInviteGuardianIds = event.getInvitableGuardians().getAutoInviteGuardianIds();
            this.totalParents = this.currentItems.size();
            // The first count is the server's auto-invite total and the second is the locally
            // counted invitable guardians. The adapter reads this to describe and size the invite.
            BulkInviteInfo info = new BulkInviteInfo((int) event.getInvitableGuardians().getNumberOfAutoInvites(), newInvitableParents);
            this.identityAdapter.setInviteInfo(info);
            this.totalAutoParents = info.getExistingParentsToConnect();
            this.identityAdapter.notifyDataSetChanged();
            // Must run after the totals above are updated, because it decides the button and view
            // state from them.
            checkUnconnectedParents();
        } else {
            ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
        }
    }

    @Subscribe
    public void onAmountResponse(AutoInviteAmountResponseEvent event) {
        loadMoreView.setVisibility(View.GONE);
        if (event.getError() == null) {
            // Replaces the invite info with the server's auto-invite amount and zero new parents.
            // This drops any locally counted new invitees from the info.
            BulkInviteInfo info = new BulkInviteInfo((int) event.getAutoInviteCount().getAmount(), 0);
            this.identityAdapter.setInviteInfo(info);
            this.totalAutoParents = info.getExistingParentsToConnect();
            checkUnconnectedParents();
        } else if (event.getError().getErrorReport() != null
                && event.getError().getErrorReport().getApplicationError().equals(GeonError.FEATURE_DISABLED.name())) {
            /*
            If the invite feature is disabled, show popup
            */
            setActionButtonEnabled(false);
            PopupInviteFeatureDisabledModel model = new PopupInviteFeatureDisabledModel();
            // The popup data goes into the fragment-scoped view model before the popup is shown,
            // so the popup can read it when it opens.
            ViewModelProviders.of(this).get(PopupContentViewModel.class).setPopupData(model);
            BottomSheetPopup popup = BottomSheetPopup.newInstance(model);
            popup.show(getActivity().getSupportFragmentManager(), popup.getTag());

        } else {
            ErrorSnackbar.create(coordinatorLayout, event.getError());
        }
    }

    @Subscribe
    public void onAutoInviteResponse(AutoInviteResponseEvent event) {
        // Marks the auto-invite call as done before checking for an error. A failure stops the
        // spinner but does not notify the listener.
        shouldWaitForExistingParentsCall = false;
        if (event.getError() == null) {
            callsFinished();
        } else {
            this.pullRefreshView.post(new Runnable() {
                @Override
                public void run() {
                    pullRefreshView.setRefreshing(false, 1);
                }
            });
            ErrorSnackbar.create(coordinatorLayout, event.getError());
        }
    }

    /**
     * Finishes the invite flow once neither wait flag is set: it stops the spinner, enables the
     * button and reports success to the router.
     */
    private void callsFinished() {
        if (!shouldWaitForNewParentsCall && !shouldWaitForExistingParentsCall) {
            this.pullRefreshView.post(new Runnable() {
                @Override
                public void run() {
                    pullRefreshView.setRefreshing(false, 1);
                }
            });
            setActionButtonEnabled(true);
            mListener.onBulkInviteSuccess();
        }
    }

    private void checkUnconnectedParents() {
        // The all-connected view needs a percentage of exactly 100 and both totals at zero after a
        // load. Example: 100% with 0 children and 0 auto invites shows confetti, while 100% with 2
        // listed children does not.
        if (connectedPercentage == 100 && totalParents == 0 && totalAutoParents == 0) {
            // Show all connected
            emptyView.setVisibility(View.VISIBLE);
            pullRefreshView.setVisibility(View.GONE);
            setActionButtonEnabled(false);
            konfettiView.setVisibility(View.VISIBLE);
            konfettiView.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so the view has been laid out; the emitter spans its width plus 50px
                    // on each side. It streams 30 particles per second for 5 seconds, and each
                    // lives for 2 seconds.
                    konfettiView.build()
                            .addColors(ContextCompat.getColor(getActivity(), R.color.parro_primary),
                                    ContextCompat.getColor(getActivity(), R.color.parro_secundary),
                                    ContextCompat.getColor(getActivity(), R.color.parro_avatar_orange_normal))
                            .setDirection(0.0, 359.0)
                            .setSpeed(1f, 5f)
                            .setFadeOutEnabled(true)
                            .setTimeToLive(2000L)
                            .addShapes(Shape.RECT, Shape.CIRCLE)
                            .addSizes(new Size(12, 5f))
                            .setPosition(-50f, konfettiView.getWidth() + 50f, -50f, -50f)
                            .streamFor(30, 5000L);
                }
            });
        } else if (totalParents > 0 && totalSuggestions == 0 && totalAutoParents == 0) {
            // Disable the action button
            setActionButtonEnabled(false);
        } else {
            setActionButtonEnabled(true);
        }
    }

    @Subscribe
    public void onBulkInviteResponseEvent(PostBulkInviteesResponseEvent event) {
        // Marks the bulk-invite call as done. Success can finish the flow only if the auto-invite
        // flag is also clear.
        shouldWaitForNewParentsCall = false;
        if (event.getRetrofitError() == null) {
            callsFinished();
        } else {
            this.pullRefreshView.post(new Runnable() {
                @Override
                public void run() {
                    pullRefreshView.setRefreshing(false, 1);
                }
            });
            ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
            // The button is enabled again after a failure so the user can retry with the same
            // selections.
            setActionButtonEnabled(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before the superclass call so that onCreate can restore the percentage after
        // recreation.
        outState.putInt(CONNECTED_PERCENTAGE, this.connectedPercentage);
        super.onSaveInstanceState(outState);
    }
}
