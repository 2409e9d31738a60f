/*
 * Lets a teacher choose chat recipients, first from a list of groups and then from the members of
 * one opened group. Opening a group swaps a scene into recipientContainer that lists either
 * teachers (for COLLEAGUES groups) or child-guardian rows (for other groups). Each pick is
 * recorded twice: in the flat selectedRecipients list and in selectedGroupIdentitiesMap under the
 * open group's id. Each pick is pushed to SelectedChatMemberListViewModel, whose observer rewrites
 * the flat list, prunes the map and refreshes the name bubbles and the action button. The ready
 * button posts a bus event, and the response is handed to the hosting router. Back first closes an
 * open group scene; a second back clears the selection.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Scene;
import androidx.transition.TransitionManager;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.brabezo.cobra.restcontract.model.ErrorReport;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.adapter.AbstractHeaderAdapter;
import nl.brabezo.geon.parrocomlib.adapter.ChildGuardianDuoTeacherAdapter;
import nl.brabezo.geon.parrocomlib.adapter.HeaderViewHolder;
import nl.brabezo.geon.parrocomlib.adapter.IdentitySelectAdapter;
import nl.brabezo.geon.parrocomlib.adapter.SelectableViewHolder;
import nl.brabezo.geon.parrocomlib.adapter.TeacherStartChatAdapter;
import nl.brabezo.geon.parrocomlib.component.ChipSpanBubble;
import nl.brabezo.geon.parrocomlib.component.Headerable;
import nl.brabezo.geon.parrocomlib.component.InfoPopupBar;
import nl.brabezo.geon.parrocomlib.component.LinearLayoutManagerBottomSnappedWithSmoothScroller;
import nl.brabezo.geon.parrocomlib.component.LinearLayoutManagerWithSmoothScroller;
import nl.brabezo.geon.parrocomlib.component.NameBubbleTextView;
import nl.brabezo.geon.parrocomlib.component.ParroRecyclerView;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetExistingChatroomsWithMembersEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetExistingChatroomsWithMembersResponseEvent;
import nl.brabezo.geon.parrocomlib.model.GroupListViewModel;
import nl.brabezo.geon.parrocomlib.model.viewmodel.TeacherViewModel;
import nl.brabezo.geon.parrocomlib.model.viewmodel.chat.GroupGuardianListViewModel;
import nl.brabezo.geon.parrocomlib.model.viewmodel.chat.SelectedChatMemberListViewModel;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.util.HideDetailsTransitionSet;
import nl.brabezo.geon.parrocomlib.util.ShowDetailsTransitionSet;
import nl.brabezo.geon.parrocomlib.util.Utils;
import nl.brabezo.geon.restcontract.model.auth.RPricingPlan;
import nl.brabezo.geon.restcontract.model.chat.RExistingChatRooms;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupType;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

/**
 * Both type arguments are RGroupPrimer. The inherited selectedItem holds the group whose member
 * scene is open, and it is null while the plain group list is showing.
 */
public class TeacherStartChatOverviewFragment extends AbstractOverviewFragment<RGroupPrimer, RGroupPrimer> {

    /**
     * Bundle keys. ADDING_MEMBER is used both in the creation arguments and in saved state, and
     * RECIPIENT_LIST and SELECTED_GROUP_RECIPIENTS are read back in onCreate.
     */
    private static String SELECTED_POSITION = "SELECTED_POSITION";
    private static String ADDING_MEMBER = "ADDING_MEMBER";
    private static String RECIPIENT_LIST = "RECIPIENT_LIST";
    private static String SELECTED_GROUP_RECIPIENTS = "SELECTED_GROUP_RECIPIENTS";
    /**
     * Created once by createGuardianGroupAdapter and reused for every non-colleague group that is
     * opened later.
     */
    private ChildGuardianDuoTeacherAdapter childAdapter;
    /**
     * Group list adapter, built lazily and cached by createNewAdapter.
     */
    private TeacherStartChatAdapter groupChildGuardianAdapter;
    /**
     * Recycler inside the scene currently shown. It is reassigned each time createTransitionScene
     * inflates a scene and then holds either childAdapter or teacherAdapter.
     */
    private ParroRecyclerView guardiansRecycler;
    /**
     * Latest child-guardian list delivered by groupGuardianListViewModel. A fresh copy is taken
     * per delivery, and the list is emptied in onBackPressed.
     */
    private List<RChildGuardianPrimer> childGuardians;
    private OnFragmentInteractionListener mListener;
    /**
     * Adapter position of the tapped group, read from the clicked view's tag. It builds the shared
     * transition names and locates the group row again on back.
     */
    private int selectedPosition;
    /**
     * Non-null only while a group's member scene is shown; onBackPressed branches on it.
     */
    private Scene currentScene;
    private RelativeLayout recipientContainer;
    private TextView headerTextView;
    /**
     * Every chosen identity across all groups, in pick order. The button handler and the response
     * handler read it.
     */
    private List<RIdentityPrimer> selectedRecipients = new ArrayList<>();
    /**
     * Groups shown in the list after the type and pricing-plan filter in the group observer.
     */
    private List<RGroupPrimer> groups;
    /**
     * Teachers offered for COLLEAGUES groups, without the signed-in teacher.
     */
    private List<RTeacherPrimer> teachers;
    private TextView expandIconTextVIew;
    /**
     * Rotation animation of the expand icon, recreated for each inflated scene.
     */
    private ObjectAnimator rotation;
    private IdentitySelectAdapter<RTeacherPrimer> teacherAdapter;
    private TeacherViewModel teacherListViewModel;
    private GroupGuardianListViewModel groupGuardianListViewModel;
    /**
     * Maps a group id to the identities picked while that group was open. It drives the count
     * bubble, the isSelected checks and numberOfMembersInGroup, and it is serialized into saved
     * state.
     */
    private HashMap<Long, List<RIdentityPrimer>> selectedGroupIdentitiesMap = new HashMap<>();
    /**
     * Read once at construction; used to drop the signed-in teacher from the teacher list.
     */
    private Long currentRoleId = Constants.getAuthRoleId();
    private SelectedChatMemberListViewModel selectedChatMemberListViewModel;
    private boolean addingMember = false;
    private NameBubbleTextView recipientsTextView;
    private InfoPopupBar infoEndedBar;
    private TextView countBubbleTextView;

    /**
     * Builds the fragment without an argument bundle, so addingMember stays false unless saved
     * state sets it.
     */
    public static TeacherStartChatOverviewFragment newInstance(BaseActivityRouter router) {
        TeacherStartChatOverviewFragment fragment = new TeacherStartChatOverviewFragment();
        fragment.setActivityRouter(router);
        return fragment;
    }

    /**
     * Stores both flags in the router bundle; this class reads ADDING_MEMBER back in onCreate.
     */
    public static TeacherStartChatOverviewFragment newInstance(BaseActivityRouter router, Boolean addingMember, Boolean multipleSelect) {
        TeacherStartChatOverviewFragment fragment = new TeacherStartChatOverviewFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(ADDING_MEMBER, addingMember);
        bundle.putBoolean("MULTIPLE_SELECT", multipleSelect);
        fragment.setActivityRouter(router, bundle);

        return fragment;
    }

    /**
     * Stores the id under "ITEM_ID" in the bundle handed to the router.
     */
    public static TeacherStartChatOverviewFragment newInstance(BaseActivityRouter router, Long itemId) {
        TeacherStartChatOverviewFragment fragment = new TeacherStartChatOverviewFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("ITEM_ID", itemId);
        fragment.setActivityRouter(router, bundle);

        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TeacherStartChatOverviewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are applied first and saved state afterwards, so a saved ADDING_MEMBER value
        // overrides the creation argument.
        if (getArguments() != null && getArguments().containsKey(ADDING_MEMBER)) {
            addingMember = getArguments().getBoolean(ADDING_MEMBER);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(ADDING_MEMBER)) {
            addingMember = savedInstanceState.getBoolean(ADDING_MEMBER);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(SELECTED_POSITION)) {
            selectedPosition = savedInstanceState.getInt(SELECTED_POSITION);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(RECIPIENT_LIST)) {
            // Unchecked cast of the serialized list. A missing value leaves null, which the check
            // below replaces with an empty list.
            this.selectedRecipients = (ArrayList) savedInstanceState.getSerializable(RECIPIENT_LIST);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(SELECTED_GROUP_RECIPIENTS)) {
            this.selectedGroupIdentitiesMap = (HashMap) savedInstanceState.getSerializable(SELECTED_GROUP_RECIPIENTS);
        }

        // The observers below call clear and addAll on these lists, so they must exist before any
        // delivery arrives.
        if (groups == null) {
            groups = new ArrayList<>();
        }
        if (teachers == null) {
            teachers = new ArrayList<>();
        }

        if (selectedRecipients == null) {
            selectedRecipients = new ArrayList<>();
        }

        // The view models are scoped to the activity, so the same instances are returned to every
        // fragment of that activity and outlive this fragment.
        GroupListViewModel groupListViewModel = ViewModelProviders.of(getActivity()).get(GroupListViewModel.class);
        teacherListViewModel = ViewModelProviders.of(getActivity()).get(TeacherViewModel.class);
        groupGuardianListViewModel = ViewModelProviders.of(getActivity()).get(GroupGuardianListViewModel.class);
        selectedChatMemberListViewModel = ViewModelProviders.of(getActivity()).get(SelectedChatMemberListViewModel.class);
        // This observer is bound to the fragment's lifecycle, while the three list observers below
        // are bound to the activity and keep receiving until it is destroyed.
        selectedChatMemberListViewModel.getSelectedMemberLiveData().observe(this, new Observer<List<RIdentityPrimer>>() {
            @Override
            public void onChanged(@Nullable List<RIdentityPrimer> rIdentityPrimers) {
                TeacherStartChatOverviewFragment.this.selectedRecipients.clear();
                TeacherStartChatOverviewFragment.this.selectedRecipients.addAll(rIdentityPrimers);

                if (TeacherStartChatOverviewFragment.this.selectedGroupIdentitiesMap != null) {
                    // Prunes every group entry down to identities still present in the published
                    // list. For example, if group 7 holds [A, B] and the list is now [A], group 7
                    // keeps [A]. Matching uses equals.
                    for (Map.Entry<Long, List<RIdentityPrimer>> identityPrimerEntry : TeacherStartChatOverviewFragment.this.selectedGroupIdentitiesMap.entrySet()) {
                        List<RIdentityPrimer> toRemove = new ArrayList<>();
                        for (RIdentityPrimer identityPrimer : identityPrimerEntry.getValue()) {
                            if (!TeacherStartChatOverviewFragment.this.selectedRecipients.contains(identityPrimer)) {
                                toRemove.add(identityPrimer);
                            }
                        }
                        identityPrimerEntry.getValue().removeAll(toRemove);
                    }
                }

                if (TeacherStartChatOverviewFragment.this.selectedRecipients != null && TeacherStartChatOverviewFragment.this.recipientsTextView != null) {
                    TeacherStartChatOverviewFragment.this.recipientsTextView.updateNames(TeacherStartChatOverviewFragment.this.selectedRecipients);
                }

                // The action button is enabled only when at least one recipient exists; otherwise
                // the hint text returns to the bubble view.
                if (TeacherStartChatOverviewFragment.this.selectedRecipients.size() > 0) {
                    TeacherStartChatOverviewFragment.this.setActionButtonEnabled(true);
                    TeacherStartChatOverviewFragment.this.recipientsTextView.setHint(null);
                } else {
                    TeacherStartChatOverviewFragment.this.recipientsTextView.setHint(Constants.getString(R.string.bubble_names_hint));
                    TeacherStartChatOverviewFragment.this.setActionButtonEnabled(false);
                }
            }
        });

        // Each delivery replaces the teacher list, then removes the entry whose own id equals
        // currentRoleId.
        teacherListViewModel.loadTeachers().observe(getActivity(), new Observer<List<RTeacherPrimer>>() {
            @Override
            public void onChanged(@Nullable List<RTeacherPrimer> rTeacherPrimers) {
                TeacherStartChatOverviewFragment.this.teachers.clear();
                TeacherStartChatOverviewFragment.this.teachers.addAll(rTeacherPrimers);
                RTeacherPrimer currentTeacher = null;
                // There is no break, so the last teacher matching the id wins. If none matches,
                // remove(null) leaves the list as it is.
                for (RTeacherPrimer teacher : rTeacherPrimers) {
                    if (teacher.self().getId().equals(TeacherStartChatOverviewFragment.this.currentRoleId)) {
                        currentTeacher = teacher;
                    }
                }
                TeacherStartChatOverviewFragment.this.teachers.remove(currentTeacher);
                // teacherAdapter was built with this same teachers list, so a data-set
                // notification is enough to show the new contents.
                if (TeacherStartChatOverviewFragment.this.teacherAdapter != null) {
                    TeacherStartChatOverviewFragment.this.teacherAdapter.notifyDataSetChanged();
                }
            }
        });

        groupGuardianListViewModel.getTeacherList().observe(getActivity(), new Observer<List<RChildGuardianPrimer>>() {
            @Override
            public void onChanged(@Nullable List<RChildGuardianPrimer> rChildGuardianPrimers) {
                // Copied on each delivery so that later clears in onBackPressed do not touch the
                // view model's list.
                TeacherStartChatOverviewFragment.this.childGuardians = new ArrayList<>(rChildGuardianPrimers);

                if (TeacherStartChatOverviewFragment.this.childAdapter != null) {
                    TeacherStartChatOverviewFragment.this.childAdapter.updateItems(TeacherStartChatOverviewFragment.this.childGuardians);
                    TeacherStartChatOverviewFragment.this.childAdapter.notifyDataSetChanged();
                }

            }
        });

        groupListViewModel.getGroupList().observe(getActivity(), new Observer<List<RGroupPrimer>>() {
            @Override
            public void onChanged(@Nullable List<RGroupPrimer> rGroupPrimers) {
                // The plan is read on each delivery, so the filter follows the current plan value.
                RPricingPlan pricingPlan = Constants.getPricingPlan();

                // Groups are only collected once the group adapter exists. The list is rebuilt on
                // every delivery, so a second delivery does not add the same groups again.
                if (TeacherStartChatOverviewFragment.this.groupChildGuardianAdapter != null) {
                    TeacherStartChatOverviewFragment.this.groups.clear();
                    for (RGroupPrimer group : rGroupPrimers) {
                        // COLLEAGUES groups always pass. NORMAL groups pass only with an unexpired
                        // school year and a plan that is neither ENDED nor PRE_PILOT; for example,
                        // under ENDED only colleague groups remain. Groups of other types never
                        // appear.
                        if (group.getType() == RGroupType.COLLEAGUES) {
                            TeacherStartChatOverviewFragment.this.groups.add(group);
                        } else if (group.getType() == RGroupType.NORMAL &&
                                !Utils.schoolYearExpired(group.getSchooljaar()) &&
                                pricingPlan != RPricingPlan.ENDED &&
                                pricingPlan != RPricingPlan.PRE_PILOT) {
                            TeacherStartChatOverviewFragment.this.groups.add(group);
                        }
                    }

                    // Passes the filtered groups together with two empty lists for the adapter's
                    // other inputs.
                    TeacherStartChatOverviewFragment.this.groupChildGuardianAdapter.updateItems(TeacherStartChatOverviewFragment.this.groups, new ArrayList<>(), new ArrayList<>());
                }
            }
        });
    }

    @Override
    protected void onCreateParroView(View view, @Nullable Bundle savedInstanceState) {
        super.onCreateParroView(view, savedInstanceState);
        recipientContainer = view.findViewById(R.id.recipient_container);
        recipientsTextView = view.findViewById(R.id.recipients);
        // A second tap on a name bubble routes through the fromBubbleView branch, which only
        // removes. The adapter of the open scene is then refreshed, and a removed guardian's row
        // is collapsed.
        recipientsTextView.setSecondClickListener(new NameBubbleTextView.BubbleSecondClickListener() {
            @Override
            public void onClick(@NonNull RIdentityPrimer identityDetails) {
                addOrRemoveToRecipientsList(identityDetails, true);
                if (selectedItem != null && selectedItem.getType() == RGroupType.COLLEAGUES && teacherAdapter != null) {
                    teacherAdapter.notifyDataSetChanged();
                } else if (selectedItem != null && selectedItem.getType() != RGroupType.COLLEAGUES && childAdapter != null) {
                    childAdapter.notifyDataSetChanged();
                    if (identityDetails instanceof RChildGuardianPrimer) {
                        childAdapter.collapse((RChildGuardianPrimer) identityDetails);
                    }
                }
            }
        });

        // The hint is set only when the restored selection is empty; the observer keeps it current
        // afterwards.
        if (selectedRecipients != null && selectedRecipients.size() == 0) {
            recipientsTextView.setHint(Constants.getString(R.string.bubble_names_hint));
        }

        headerTextView = view.findViewById(R.id.members_header);
        // Enables animated size changes on the bubble view's parent and grandparent. Both must
        // have a LayoutTransition in the layout, because getLayoutTransition returns null
        // otherwise.
        if (Build.VERSION.SDK_INT >= 16) {
            ((ViewGroup) recipientsTextView.getParent()).getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
            ((ViewGroup) recipientsTextView.getParent().getParent()).getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        }

        if (selectedRecipients != null) {
            // Posted to the view's queue, so the names are drawn after this setup finishes, not
            // during it.
            recipientsTextView.post(new Runnable() {
                @Override
                public void run() {
                    recipientsTextView.updateNames(selectedRecipients);
                }
            });
        }

        // Initial button state follows the same rule as the selection observer: enabled only with
        // at least one recipient.
        if (selectedRecipients != null && selectedRecipients.size() > 0) {
            setActionButtonEnabled(true);
        } else {
            setActionButtonEnabled(false);
        }

        this.infoEndedBar = view.findViewById(R.id.info_ended_bar);

        // Three cases. ENDED hides the info bar and shows the empty view with a message and a
        // purchase button. FREE for a teacher shows the info bar. Every other plan hides it.
        RPricingPlan pricingPlan = Constants.getPricingPlan();
        if (pricingPlan == RPricingPlan.ENDED) {
            infoEndedBar.setVisibility(View.GONE);
            TextView extraTitle = view.findViewById(R.id.empty_title);
            extraTitle.setText(Constants.getString(R.string.pilot_ended_popup_title));
            TextView extra = view.findViewById(R.id.empty_body);
            extra.setText(Constants.getString(R.string.pilot_ended_teacher) + "\n\n" + Constants.getString(R.string.pilot_ended_teacher_sub));

            view.findViewById(R.id.list_empty).setVisibility(View.VISIBLE);
            View buyButtonTeacher = view.findViewById(R.id.buy_parro_button);
            buyButtonTeacher.setVisibility(View.VISIBLE);
            buyButtonTeacher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the order page in whatever app handles ACTION_VIEW; startActivity
                    // throws if no app can handle it.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://vendor.example/forward/to=orderform"));
                    getContext().startActivity(intent);
                }
            });
        } else if (pricingPlan == RPricingPlan.FREE && Constants.isTeacher()) {
            infoEndedBar.setVisibility(View.VISIBLE);
        } else {
            infoEndedBar.setVisibility(View.GONE);
        }
    }

    /**
     * The inflation must come first, because it assigns guardiansRecycler, which
     * createGuardianGroupAdapter attaches to.
     */
    private ConstraintLayout createScene(Activity activity, ViewGroup viewGroup, String name) {
        ConstraintLayout constraintLayout = createTransitionScene(activity, viewGroup, name);

        createGuardianGroupAdapter();

        return constraintLayout;
    }

    /**
     * The adapter is built only once, but the newly inflated recycler gets it and a new layout
     * manager on every call.
     */
    private void createGuardianGroupAdapter() {
        if (childAdapter == null) {
            // Built with the childGuardians value current at that moment, which may be null before
            // the first delivery; later deliveries reach it through updateItems.
            childAdapter = new ChildGuardianDuoTeacherAdapter(getContext(), childGuardians, true, new ArrayList<Long>()) {
                @Override
                public void onChildSelected(RChildGuardianPrimer child) {

                }

                @Override
                protected void onGuardianSelectionChanged(List<RChildGuardianPrimer> selectedIdentities, RChildGuardianPrimer item) {
                    addOrRemoveToRecipientsList(item, false);
                }

                @Override
                protected void addOrRemove(RChildGuardianPrimer identity, boolean addOrRemove, List<RChildGuardianPrimer> selectedIdentities) {
                    RChildGuardianPrimer removeItem = null;
                    for (RChildGuardianPrimer current : selectedIdentities) {
                        if (current.identiteit().equals(identity.identiteit())) {
                            removeItem = current;
                            break;
                        }
                    }
                    if (addOrRemove && removeItem == null) {
                        selectedIdentities.add(identity);
                    } else {
                        selectedIdentities.remove(removeItem);
                    }
                    for (AbstractHeaderAdapter<RChildGuardianPrimer, SelectableViewHolder, HeaderViewHolder>.ListItem listItem : getListItems()) {
                        if (listItem.getListItem().identiteit().equals(identity.identiteit()) && !listItem.getListItem().getChildId().equals(identity.getChildId())) {
                            notifyItemChanged(getListItems().indexOf(listItem));
                        }
                    }
                }

                @Override
                protected boolean isAdding() {
                    return false;
                }

                @Override
                protected boolean isSelected(RChildGuardianPrimer listItem) {
                    RGroupPrimer group = TeacherStartChatOverviewFragment.this.selectedItem;
                    if (selectedGroupIdentitiesMap.get(group.self().getId()) != null && selectedGroupIdentitiesMap.get(group.self().getId()).contains(listItem)) {
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                protected int getNumberOfSelectedGuardians(RChildGuardianPrimer item) {
                    int count = 0;
                    RGroupPrimer group = TeacherStartChatOverviewFragment.this.selectedItem;
                    if (selectedGroupIdentitiesMap.get(group.self().getId()) != null) {
                        for (RIdentityPrimer identityPrimer : selectedGroupIdentitiesMap.get(group.self().getId())) {
                            if (identityPrimer instanceof RChildGuardianPrimer &&
                                    ((RChildGuardianPrimer)identityPrimer).getChildId().equals(item.getChildId())) {
                                count++;
                            }
                        }
                    }

                    return count;
                }

                @Override
                protected void onIdentityClicked(AbstractHeaderAdapter<RChildGuardianPrimer, SelectableViewHolder, HeaderViewHolder>.ListItem item) {

                    int count = getNumberOfSelectedGuardians(item.getListItem());

                    if (count == 0) {
                        List<RChildGuardianPrimer> emptyList = new ArrayList<>();
                        for (RChildGuardianPrimer guardian : TeacherStartChatOverviewFragment.this.childGuardians) {
                            if (guardian.getChildId().equals(item.getListItem().getChildId())) {
                                onGuardianSelectionChanged(emptyList, guardian);
                            }
                        }

                        item.setSelected(!item.isSelected());
                    } else {
                        super.onIdentityClicked(item);
                    }
                }

                @Override
                protected void scrollIfNeeded(int position) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) guardiansRecycler.getLayoutManager();
                    int lastAbsolutePosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    int adjustedPosition = -1;
                    if (position > -1 && position < getListItems().size()) {
                        long id = getCurrentListItem(position).getListItem().getChildId();
                        if (getCurrentListItem(position).isHeader()) {
                            int positionCount = 0;
                            while (positionCount + position < getListItems().size() && id == getCurrentListItem(positionCount + position).getListItem().getChildId()) {
                                adjustedPosition = position + positionCount;
                                positionCount++;
                            }
                        }

                        if (adjustedPosition > lastAbsolutePosition) {
                            guardiansRecycler.getLayoutManager().smoothScrollToPosition(guardiansRecycler, null, adjustedPosition);
                        }
                    }
                }
            };
        }

        guardiansRecycler.setAdapter(childAdapter);

        // When the adapter implements Headerable, the item count comes from getActualItems instead
        // of the adapter's own count.
        LinearLayoutManager llm = new LinearLayoutManagerBottomSnappedWithSmoothScroller(getContext()) {
            @Override
            public int getItemCount() {
                return guardiansRecycler.getAdapter() instanceof Headerable ? ((Headerable)guardiansRecycler.getAdapter()).getActualItems() : super.getItemCount();
            }
        };
        guardiansRecycler.setLayoutManager(llm);
    }

    /**
     * On API 21 and later, the scene enters with a shared-element transition keyed by
     * sharedTransitionName from the tapped view. Older versions use the default transition.
     */
    private Scene showScene(Activity activity, ViewGroup viewGroup, View view, String sharedTransitionName, String name) {

        ConstraintLayout constraintLayout = createScene(activity, viewGroup, name);

        Scene scene = new Scene(viewGroup, constraintLayout);
        if (Build.VERSION.SDK_INT >= 21) {
            TransitionManager.go(scene, new ShowDetailsTransitionSet(activity, sharedTransitionName, view, constraintLayout));
        } else {
            TransitionManager.go(scene);
        }

        return scene;
    }

    /**
     * Has two modes. A pick made inside an open group toggles membership in that group's entry and
     * the flat list. A bubble removal, or any call with no group open, removes the identity from
     * every group entry and the flat list. Either way, the result is published to the view model
     * at the end.
     */
    private void addOrRemoveToRecipientsList(RIdentityPrimer item, boolean fromBubbleView) {
        RGroupPrimer group = TeacherStartChatOverviewFragment.this.selectedItem;
        if (group != null && !fromBubbleView) {
            boolean add = true;

            // Whether to add is decided by the open group's entry, not the flat list, so the same
            // identity can be picked again under a different group.
            if (selectedGroupIdentitiesMap.get(group.self().getId()) != null && selectedGroupIdentitiesMap.get(group.self().getId()).contains(item)) {
                add = false;
            }
            if (add) {
                selectedRecipients.add(item);
                if (selectedGroupIdentitiesMap.get(group.self().getId()) == null) {
                    selectedGroupIdentitiesMap.put(group.self().getId(), new ArrayList<>());
                }
                selectedGroupIdentitiesMap.get(group.self().getId()).add(item);
            } else {
                // Creates the entry even when removing, so the size read below never meets null.
                if (selectedGroupIdentitiesMap.get(group.self().getId()) == null) {
                    selectedGroupIdentitiesMap.put(group.self().getId(), new ArrayList<>());
                }
                selectedGroupIdentitiesMap.get(group.self().getId()).remove(item);
                selectedRecipients.remove(item);
            }

            // The count bubble shows the entry size; for example, three picks in the open group
            // display "3", and zero hides it.
            if (selectedGroupIdentitiesMap.get(group.self().getId()).size() > 0) {
                countBubbleTextView.setText(Integer.toString(selectedGroupIdentitiesMap.get(group.self().getId()).size()));
                countBubbleTextView.setVisibility(View.VISIBLE);
            } else {
                countBubbleTextView.setVisibility(View.GONE);
            }
        } else {
            RIdentityPrimer removeIdentity = null;
            RGroupPrimer selectedGroup = TeacherStartChatOverviewFragment.this.selectedItem;
            Long selectedGroupId = null;
            // Removes the identity from each group holding it, e.g. groups 2 and 8.
            // selectedGroupId keeps the first such group in the HashMap's unordered iteration.
            for (Long groupId : selectedGroupIdentitiesMap.keySet()) {
                removeIdentity = null;
                for (RIdentityPrimer current : selectedGroupIdentitiesMap.get(groupId)) {
                    if (current.equals(item)) {
                        removeIdentity = current;
                        if (selectedGroupId == null) {
                            selectedGroupId = groupId;
                        }
                    }
                }
                if (removeIdentity != null) {
                    selectedGroupIdentitiesMap.get(groupId).remove(removeIdentity);
                }
                removeIdentity = null;
            }

            selectedRecipients.remove(item);

            // The count bubble belongs to the open scene, so it is updated only when the first
            // group found is the one shown.
            if (selectedGroup != null && selectedGroup.self().getId().equals(selectedGroupId)) {

                if (selectedGroupIdentitiesMap.get(selectedGroup.self().getId()).size() > 0) {
                    countBubbleTextView.setText(Integer.toString(selectedGroupIdentitiesMap.get(selectedGroup.self().getId()).size()));
                    countBubbleTextView.setVisibility(View.VISIBLE);
                } else {
                    countBubbleTextView.setVisibility(View.GONE);
                }
            }

            // The index in groups is used as the adapter position, which relies on the adapter
            // listing groups in this list's order. No refresh happens when the identity was in no
            // group.
            if (groupChildGuardianAdapter != null) {
                int index = -1;
                for (RGroupPrimer current : TeacherStartChatOverviewFragment.this.groups) {
                    if (!current.self().getId().equals(selectedGroupId)) {
                        continue;
                    }
                    index = TeacherStartChatOverviewFragment.this.groups.indexOf(current);
                    break;
                }
                if (index > -1) {
                    groupChildGuardianAdapter.notifyItemChanged(index);
                }
            }
        }
        // The selection observer in onCreate then copies this list back into selectedRecipients,
        // prunes the map and updates the bubbles and button.
        selectedChatMemberListViewModel.update(selectedRecipients);
    }

    /**
     * Rebuilds the open group's scene without an entry animation; selectedItem must be non-null.
     */
    private void setInitialScene(int position) {
        if (selectedItem.getType() == RGroupType.COLLEAGUES) {
            teacherListViewModel.loadTeachers();
            ConstraintLayout constraintLayout = createTeacherScene(getActivity(), recipientContainer, selectedItem.getName());
            currentScene = new Scene(recipientContainer, constraintLayout);
            TransitionManager.go(currentScene);
        } else {
            ConstraintLayout constraintLayout = createScene(getActivity(), recipientContainer, selectedItem.getName());
            groupGuardianListViewModel.fetch(selectedItem);
            currentScene = new Scene(recipientContainer, constraintLayout);
            TransitionManager.go(currentScene);
        }
    }

    /**
     * Teacher counterpart of showScene, with the same version switch for the transition.
     */
    private Scene showTeacherScene(Activity activity, ViewGroup viewGroup, View view, String sharedTransitionName, String name) {

        ConstraintLayout constraintLayout = createTeacherScene(activity, viewGroup, name);

        Scene scene = new Scene(viewGroup, constraintLayout);
        if (Build.VERSION.SDK_INT >= 21) {
            TransitionManager.go(scene, new ShowDetailsTransitionSet(activity, sharedTransitionName, view, constraintLayout));
        } else {
            TransitionManager.go(scene);
        }

        return scene;
    }

    /**
     * As in createScene, inflation assigns guardiansRecycler before the adapter is attached to it.
     */
    private ConstraintLayout createTeacherScene(Activity activity, ViewGroup viewGroup, String name) {
        ConstraintLayout constraintLayout = createTransitionScene(activity, viewGroup, name);

        createTeacherAdapter();

        return constraintLayout;
    }

    /**
     * Inflates a fresh scene layout without attaching it, because the Scene places it into the
     * container. The method also points guardiansRecycler at that scene's recycler.
     */
    private ConstraintLayout createTransitionScene(Activity activity, ViewGroup viewGroup, String name) {
        ConstraintLayout constraintLayout = (ConstraintLayout) activity.getLayoutInflater().inflate(R.layout.scene_group_children, viewGroup, false);
        guardiansRecycler = constraintLayout.findViewById(R.id.child_guardians);

        // The chip color is derived from the group name through StaticValues.
        int color = StaticValues.getTextIndexColor(name);

        SpannableString name_spannable = new SpannableString(name);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The bubble span covers the whole name, from 0 to its length.
        name_spannable.setSpan(new ChipSpanBubble(activity, color, true), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(name_spannable);

        ((TextView) constraintLayout.findViewById(R.id.scene_group)).setText(ssb);

        expandIconTextVIew = constraintLayout.findViewById(R.id.collapse_icon);
        expandIconTextVIew.setTypeface(StaticValues.getParroFont());
        expandIconTextVIew.setText("\ue668");
        // Rotates the icon from 0 to 180 degrees. When the animation ends, the glyph is swapped
        // and the rotation reset to 0, so the final state is the second glyph shown upright.
        rotation = ObjectAnimator.ofFloat(expandIconTextVIew, "rotation", 0f, 180f);
        rotation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                expandIconTextVIew.setText("\ue667");
                expandIconTextVIew.setRotation(0f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        rotation.start();

        // Tapping anywhere on the scene triggers the activity's back handling, but only while a
        // listener is attached.
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        countBubbleTextView = constraintLayout.findViewById(R.id.group_count_bubble);

        // selectedItem must already be set, because the initial count bubble is read from its map
        // entry; onGroupSelected assigns it before building the scene.
        RGroupPrimer group = TeacherStartChatOverviewFragment.this.selectedItem;
        if (selectedGroupIdentitiesMap.get(group.self().getId()) != null && selectedGroupIdentitiesMap.get(group.self().getId()).size() > 0) {
            countBubbleTextView.setText(Integer.toString(selectedGroupIdentitiesMap.get(group.self().getId()).size()));
            countBubbleTextView.setVisibility(View.VISIBLE);
        } else {
            countBubbleTextView.setVisibility(View.GONE);
        }

        return constraintLayout;
    }

    /**
     * Builds a new teacher adapter for each colleagues scene, reading selection from the open
     * group's map entry.
     */
    private void createTeacherAdapter() {
        final List<RTeacherPrimer> currentRecipients = new ArrayList<>();

        if (teachers == null || teachers.isEmpty()) {
            // When no teacher delivery has happened yet, the list is seeded from the LiveData's
            // current value, which is null if nothing was posted.
            List<RTeacherPrimer> loadedTeachers = teacherListViewModel.loadTeachers().getValue();
            if (teachers == null) {
                teachers = new ArrayList<>();
            }
            if (loadedTeachers != null) {
                teachers.addAll(loadedTeachers);
            }
        }
        // Passes only the already-picked teachers as the adapter's initial selection.
        for (RIdentityPrimer identityPrimer : selectedRecipients) {
            if (identityPrimer instanceof RTeacherPrimer) {
                currentRecipients.add((RTeacherPrimer)identityPrimer);
            }
        }

        teacherAdapter = new IdentitySelectAdapter<RTeacherPrimer>(getContext(), this.teachers, currentRecipients) {
            @Override
            protected void onItemSelected(RTeacherPrimer teacher) {
                super.onItemSelected(teacher);
            }

            @Override
            protected void onSelectionChanged(List<RTeacherPrimer> selectedIdentities, RTeacherPrimer item, boolean selected) {
                // Every toggle goes through addOrRemoveToRecipientsList, which decides add or
                // remove from the open group's entry.
                addOrRemoveToRecipientsList(item, false);
            }

            @Override
            protected boolean isSelected(RTeacherPrimer listItem) {
                RGroupPrimer group = TeacherStartChatOverviewFragment.this.selectedItem;
                if (selectedGroupIdentitiesMap.get(group.self().getId()) != null && selectedGroupIdentitiesMap.get(group.self().getId()).contains(listItem)) {
                    return true;
                } else {
                    return false;
                }
            }
        };
        // The load-more listener is attached only to the teacher recycler; onBackPressed detaches
        // it.
        guardiansRecycler.addOnScrollListener(infiniteScrollListener);
        guardiansRecycler.setAdapter(teacherAdapter);

        LinearLayoutManager llm = new LinearLayoutManagerWithSmoothScroller(getContext()) {
            @Override
            public int getItemCount() {
                return guardiansRecycler.getAdapter() instanceof Headerable ? ((Headerable)guardiansRecycler.getAdapter()).getActualItems() : super.getItemCount();
            }
        };

        guardiansRecycler.setLayoutManager(llm);
    }

    /**
     * The cached adapter is returned on later calls, so its group data and overrides are set up
     * only once.
     */
    @Override
    protected RecyclerView.Adapter createNewAdapter() {
        if (groupChildGuardianAdapter != null) {
            return groupChildGuardianAdapter;
        }
        groupChildGuardianAdapter = new TeacherStartChatAdapter() {
            @Override
            protected void onGroupSelected(RGroupPrimer group, View view) {
                // The tapped view's tag must hold an Integer position; the unboxing cast fails
                // otherwise. selectedItem is set before the scene is built because
                // createTransitionScene reads it.
                selectedPosition = (int) view.getTag();
                TeacherStartChatOverviewFragment.this.selectedItem = group;

                if (group.getType() == RGroupType.COLLEAGUES) {
                    currentScene = showTeacherScene(getActivity(), recipientContainer, view, "title_" + selectedPosition, group.getName());
                    teacherListViewModel.loadTeachers();
                } else {
                    currentScene = showScene(getActivity(), recipientContainer, view, "title_" + selectedPosition, group.getName());
                    groupGuardianListViewModel.fetch(group);

                }
            }

            @Override
            protected boolean isIdentitySelected(Long childId) {
                // Compares each recipient's own id with the given id, returning true on the first
                // match.
                for (RIdentityPrimer primer : selectedRecipients) {
                    if (primer.self().getId().equals(childId)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            protected int numberOfMembersInGroup(Long groupId) {
                // Groups that were never opened have no map entry and report 0.
                if (selectedGroupIdentitiesMap.get(groupId) == null) {
                    return 0;
                } else {
                    return selectedGroupIdentitiesMap.get(groupId).size();
                }
            }

            @Override
            protected void onTeachterSelected(RTeacherPrimer identity, boolean selected, Long groupId) {
            }

        };
        return groupChildGuardianAdapter;
    }

    @Override
    protected void setSelectedItem(RGroupPrimer selectedItem) {
        super.setSelectedItem(selectedItem);
    }

    /**
     * Intentionally empty: all lists arrive through the view model observers registered in
     * onCreate.
     */
    @Override
    protected void getItems() {

    }

    @Override
    public void onStartLoadMore(int page) {
        // Passes the requested page to the teacher view model; new teachers arrive through the
        // teacher observer.
        teacherListViewModel.loadMoreTeachers(page);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A group still open on resume has its scene rebuilt through setInitialScene.
        if (selectedItem != null) {
            setInitialScene(0);
        }
    }

    @Override
    public void onStartPullToRefresh() {

    }

    @Override
    protected LinearLayoutManager createLayoutManager() {
        // Counts Headerable adapters by their actual items, like the scene recyclers.
        return new LinearLayoutManagerWithSmoothScroller(getContext()) {
            @Override
            public int getItemCount() {
                return recyclerView.getAdapter() instanceof Headerable ? ((Headerable)recyclerView.getAdapter()).getActualItems() : super.getItemCount();
            }
        };
    }

    @Override
    protected long getServerTotal() {
        return 0;
    }

    @Override
    protected void detachListener() {
        // Once the listener is null, the scene click handler and the ready button do nothing.
        super.detachListener();
        mListener = null;
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flat recipient list is not written here. The group map is, and the selection
        // observer keeps the flat list filled from the activity-scoped view model.
        outState.putBoolean(ADDING_MEMBER, addingMember);
        outState.putInt(SELECTED_POSITION, selectedPosition);
        outState.putSerializable(SELECTED_GROUP_RECIPIENTS, selectedGroupIdentitiesMap);

        // The open group is saved under "ITEM" only when one is shown.
        if (selectedItem != null) {
            outState.putSerializable("ITEM", selectedItem);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_teacher_chat_start;
    }

    @Override
    protected void setListener(BaseActivityRouter activity) {
        // The router must implement OnFragmentInteractionListener, or this cast throws
        // ClassCastException.
        mListener = (OnFragmentInteractionListener) activity;
    }

    @Override
    protected String getFragmentTitle() {
        return Constants.getString(R.string.start_conversation_title);
    }

    @Override
    protected void setActionButtonVisibility(Button button) {
        button.setVisibility(View.VISIBLE);
    }

    @Override
    protected void createButton(Button button) {
        button.setText(R.string.action_ready);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    Long selectedChildId = null;

                    // Collects the distinct child ids of the chosen guardians; teachers add
                    // nothing. Exactly one distinct child yields its id, otherwise the id is null.
                    // For example, two guardians of child 9 give 9, guardians of children 9 and 4
                    // give null, and teachers only give null.
                    Set<Long> selectedChildren = new HashSet<>();
                    for (RIdentityPrimer identityPrimer : selectedRecipients) {
                        if (identityPrimer instanceof RChildGuardianPrimer) {
                            selectedChildren.add(((RChildGuardianPrimer)identityPrimer).getChildId());
                        }
                    }
                    if (selectedChildren.size() == 1) {
                        selectedChildId = selectedChildren.iterator().next();
                    }
                    BusProvider.getInstance().post(new GetExistingChatroomsWithMembersEvent(selectedChildId, TeacherStartChatOverviewFragment.this.selectedRecipients));
                }
            }
        });
    }

    /**
     * Recomputes the single child id the same way as the button. It flags
     * sameChildDifferentGuardians only when the sole recipient is a guardian whose child has more
     * than one guardian in childGuardians. For example, one guardian picked for a child with two
     * listed guardians gives true.
     */
    @Subscribe
    public void onGetExistingChatroomsWithMembersResponseEvent(GetExistingChatroomsWithMembersResponseEvent event) {
        Set<Long> selectedChildren = new HashSet<>();
        for (RIdentityPrimer identityPrimer : selectedRecipients) {
            if (identityPrimer instanceof RChildGuardianPrimer) {
                selectedChildren.add(((RChildGuardianPrimer)identityPrimer).getChildId());
            }
        }
        Long selectedChildId = null;
        if (selectedChildren.size() == 1) {
            selectedChildId = selectedChildren.iterator().next();
        }
        boolean sameChildDifferentGuardians = false;
        if (selectedChildId != null && selectedRecipients.size() == 1) {

            int guardiansCount = 0;
            // Reaching this loop requires childGuardians to be non-null, because it is iterated
            // without a check.
            for (RChildGuardianPrimer childGuardianPrimer : childGuardians) {
                if (childGuardianPrimer.getChildId().equals(selectedChildId)) {
                    guardiansCount++;
                }
            }
            sameChildDifferentGuardians = guardiansCount > 1;
        }

        // On success, the existing rooms are passed with null error parameters. A 403 passes the
        // error report's application parameters instead. Any other error passes nothing to the
        // listener.
        if (event.getRetrofitError() == null) {
            mListener.onChatMemberSelectionReady(event.getExistingChatRooms(), recipientsTextView, this, selectedRecipients, null, sameChildDifferentGuardians);
        } else if (event.getRetrofitError().getStatusCode() == 403) {
            ErrorReport errorReport = event.getRetrofitError().getErrorReport();
            String virtualGroupId = (String) errorReport.getApplicationErrorParameters().get("admin");
            mListener.onChatMemberSelectionReady(event.getExistingChatRooms(), recipientsTextView, this, selectedRecipients, (HashMap)errorReport.getApplicationErrorParameters(), sameChildDifferentGuardians);

        }
    }

    /**
     * Implemented by the router hosting this fragment to receive the chosen chat members.
     */
    public interface OnFragmentInteractionListener {
        void onChildGuardianSelected(RChildGuardianPrimer childGuardian);

        void onMultipleChildGuardiansSelected(List<RChildGuardianPrimer> childGuardians);

        void onBackPressed();

        /**
         * errorParameters is null on success and holds the server's application error parameters
         * after a 403.
         */
        void onChatMemberSelectionReady(RExistingChatRooms existingChatRooms, View recipientsTextView, Fragment fragment, List<RIdentityPrimer> selectedRecipients, HashMap<String, String> errorParameters, boolean sameChildDifferentGuardians);
    }

    /**
     * Works in two stages. With a scene open, it animates back to the group list, restores the
     * list views and returns false. With no scene open, it clears the shared selection and returns
     * true.
     */
    @Override
    public boolean onBackPressed() {
        if (currentScene != null) {
            Scene scene = new Scene(recipientContainer, recipientContainer.findViewById(R.id.scene_container));

            // Redraws the group row so its member count reflects picks made inside the scene.
            groupChildGuardianAdapter.notifyItemChanged(selectedPosition);
            // Finds the on-screen group row for the shared-element return; it is null when the row
            // is not laid out, and then the default transition is used.
            View view = getSharedViewByPosition(selectedPosition);
            if (view != null && Build.VERSION.SDK_INT >= 21) {
                TransitionManager.go(scene, new HideDetailsTransitionSet(getActivity(), selectedItem.getName() + "_" + selectedPosition, view, (ConstraintLayout) recipientContainer.findViewById(R.id.scene_container), selectedItem.getType()));
            } else {
                TransitionManager.go(scene);
            }

            // The header and the main recycler are detached from any current parent before being
            // added back, because a view with a parent cannot be added again.
            recipientContainer.removeAllViews();
            if (headerTextView != null && headerTextView.getParent() != null) {
                ((ViewGroup) headerTextView.getParent()).removeView(headerTextView);
            }
            recipientContainer.addView(headerTextView);

            if (recyclerView != null && recyclerView.getParent() != null) {
                ((ViewGroup) recyclerView.getParent()).removeView(recyclerView);
            }
            recipientContainer.addView(recyclerView);

            // childGuardians is emptied in place and pushed to the adapter, so the next group
            // opens without the previous members. In the teacher case, only the scroll listener is
            // detached.
            if (childGuardians != null && childAdapter != null) {
                childGuardians.clear();
                childAdapter.updateItems(childGuardians);
                childAdapter.notifyDataSetChanged();
            } else if (teacherAdapter != null) {
                if (guardiansRecycler != null) {
                    guardiansRecycler.removeOnScrollListener(infiniteScrollListener);
                }

            }

            // Clearing both fields marks the plain group list as shown, so the next back reaches
            // the selection-clearing branch.
            selectedItem = null;
            currentScene = null;
            return false;
        }

        // Publishing an empty list makes the selection observer clear the flat list, prune every
        // group entry and disable the button.
        selectedChatMemberListViewModel.update(new ArrayList<RIdentityPrimer>());

        return true;
    }

    private View getSharedViewByPosition(int position) {
        // Returns null when the position is not currently laid out.
        return recyclerView.getLayoutManager().findViewByPosition(position);
    }
}
