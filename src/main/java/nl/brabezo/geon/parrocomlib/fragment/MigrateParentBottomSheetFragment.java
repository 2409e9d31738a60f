/*
 * Runs a bottom-sheet wizard that matches each migration guardian to one of that guardian's
 * Parnassys guardian candidates. Scenes follow the order intro, group list, one guardian at a
 * time, then confetti. Moves between scenes are driven by bus events: GetMigrationGroupsEvent and
 * GetMigrationGuardiansEvent go out, and the matching response handlers below switch the scene.
 * currentIndex, migrationGuardianList, migrationParnassysGuardianMap and currentScene are shared
 * by the click handlers, the back handler, state saving and the finished check in onDismiss. On
 * restore, only the scene, group id and index come back from the Bundle; groups, guardians and the
 * match map are read back from GroupRepo.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Scene;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;
import androidx.transition.TransitionManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.otto.Subscribe;
import com.zendesk.sdk.model.helpcenter.SimpleArticle;
import com.zendesk.sdk.support.ViewArticleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.adapter.GenericMultiTypeAdapter;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.parrocomlib.component.DividerItemDecoration;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.component.FlipCheckbox;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetMigrationGroupsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetMigrationGroupsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetMigrationGuardiansEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetMigrationGuardiansResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.MatchGuardianEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.MatchGuardianResponseEvent;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.GPV3BottomSheetBaseFragment;
import nl.brabezo.geon.parrocomlib.model.recycler.IdentityItemConverter;
import nl.brabezo.geon.parrocomlib.model.recycler.MigrateGroupItemConverter;
import nl.brabezo.geon.parrocomlib.repo.GroupRepo;
import nl.brabezo.geon.restcontract.model.migration.RMigrationGroup;
import nl.brabezo.geon.restcontract.model.migration.RMigrationGuardian;
import nl.brabezo.geon.restcontract.model.migration.RMigrationParnassysGuardian;

public class MigrateParentBottomSheetFragment extends GPV3BottomSheetBaseFragment {

    /**
     * Bundle keys: the first two for fragment arguments, the last three for saved instance state.
     */
    private static final String SELECTED_SINGLE_GUARDIANS = "SELECTED_SINGLE_GUARDIANS";
    private static final String SELECTED_GROUP = "SELECTED_GROUP";
    private static final String SAVED_SCENE = "SAVED_SCENE";
    private static final String SAVED_GUARDIAN_INDEX = "SAVED_GUARDIAN_INDEX";
    private static final String SAVED_GROUP_ID = "SAVED_GROUP_ID";
    /**
     * Set on the dialog in onCreateDialog and also called from onDismiss, so a listener set before
     * the dialog is built is called from both places.
     */
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * All four scenes are built on this one root, so getSceneRoot() on any of them returns this
     * same view; that is why methods below look up views through sceneShowGroups.getSceneRoot()
     * whichever scene they show.
     */
    private ViewGroup sceneRoot;
    private Scene sceneShowIntro;
    private Scene sceneShowGroups;
    private Scene sceneShowGuardians;
    /**
     * Compared by identity in the back handler, in onGroupsLoaded and in onSaveInstanceState to
     * decide which scene is on screen.
     */
    private Scene currentScene;

    private ProgressBar migrateProgress;

    private TextView groupTodoTextView;
    private RecyclerView groupRecycler;

    private MigrateGroupItemConverter itemConverter;
    private IdentityItemConverter identityItemConverter;
    private GenericMultiTypeAdapter genericAdapter;
    private GenericMultiTypeAdapter guardianAdapter;

    private TextView migrateParentName;
    private TextView migrateChildName;
    private TextView migrateParentMail;
    private AvatarView migrateParentAvatar;
    private AvatarView migrateChildAvatar;
    private RecyclerView guardianRecycler;
    private TextView groupTextView;
    private ViewGroup groupContainer;
    private FlipCheckbox groupColorBox;
    private Button nextGroupButton;
    private Scene sceneConfetti;
    private KonfettiView konfettiView;

    private List<RMigrationGroup> migrationGroupList;

    /**
     * Position in migrationGuardianList of the guardian shown; it equals the list size once the
     * last guardian has been matched or skipped.
     */
    private int currentIndex;
    /**
     * When present, the wizard goes straight to these guardians and skips loading groups and
     * guardians.
     */
    private List<RMigrationGuardian> singleGuardians;
    /**
     * Group passed in through the arguments; currentMigrationGroup below is the group being worked
     * on now, and it is the one sent with each MatchGuardianEvent.
     */
    private RMigrationGroup selectedMigrationGroup;
    private RMigrationGroup currentMigrationGroup;
    private List<RMigrationGuardian> migrationGuardianList;
    /**
     * Restored scene and group id, read only by onCreateView to rebuild the screen that was
     * showing.
     */
    private SceneEnum savedEnum;
    private Long savedGroupId;
    private RMigrationGuardian currentMigrationGuardian;
    /**
     * Picked candidate per guardian; only picks land here, skips do not, so its size against the
     * guardian list tells checkFinished whether every guardian was matched.
     */
    private Map<RMigrationGuardian, RMigrationParnassysGuardian> migrationParnassysGuardianMap = new HashMap<>();
    private OnFinishedListener onFinishedListener;

    /**
     * Copies singleGuardians into an ArrayList so it can go into the Bundle as a Serializable; the
     * list must not be null, because the ArrayList copy constructor throws on null.
     */
    public static MigrateParentBottomSheetFragment newInstance(RMigrationGroup selectedMigrationGroup, List<RMigrationGuardian> singleGuardians) {
        MigrateParentBottomSheetFragment fragment = new MigrateParentBottomSheetFragment();
        Bundle args = new Bundle();
        args.putSerializable(SELECTED_SINGLE_GUARDIANS, new ArrayList<>(singleGuardians));
        args.putSerializable(SELECTED_GROUP, selectedMigrationGroup);
        fragment.setArguments(args);
        return fragment;
    }

    public DialogInterface.OnDismissListener getDismissListener() {
        return dismissListener;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setFinishedListener(OnFinishedListener onFinishedListener) {
        this.onFinishedListener = onFinishedListener;
    }

    /**
     * Scene objects cannot be put in a Bundle, so the current scene is saved as one of these
     * values and mapped back in onCreateView.
     */
    private enum SceneEnum {
        INTRO,
        GROUPS,
        GUARDIAN,
        KONFETTI
    }

    /**
     * With no arguments both selections stay null, so the start button loads the full group list.
     */
    public static MigrateParentBottomSheetFragment newInstance() {
        return new MigrateParentBottomSheetFragment();
    }

    /**
     * Starts with just this one group; the start button then requests its guardians directly.
     */
    public static MigrateParentBottomSheetFragment newInstance(RMigrationGroup rMigrationGroup) {
        MigrateParentBottomSheetFragment fragment = new MigrateParentBottomSheetFragment();
        Bundle args = new Bundle();
        args.putSerializable(SELECTED_GROUP, rMigrationGroup);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Left empty, so no initial sheet state is set here.
     */
    @Override
    protected void setInititalBottomSheetState(BottomSheetBehavior sheetBehavior) {

    }

    /**
     * The lists are created before any view exists, because the click handlers and the response
     * handlers add to them and read their sizes.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        migrationGuardianList = new ArrayList<>();
        migrationGroupList = new ArrayList<>();
        currentIndex = 0;

        if (getArguments() != null) {
            if(getArguments().containsKey(SELECTED_GROUP)){
                selectedMigrationGroup = (RMigrationGroup) getArguments().getSerializable(SELECTED_GROUP);
            }
            if(getArguments().containsKey(SELECTED_SINGLE_GUARDIANS)){
                singleGuardians = (List<RMigrationGuardian>) getArguments().getSerializable(SELECTED_SINGLE_GUARDIANS);
            }
        }
        if (savedInstanceState != null) {
            // The selected group and single guardians are read from the arguments above, also
            // after a restore.
            savedEnum = (SceneEnum)savedInstanceState.get(SAVED_SCENE);
            // getInt returns 0 when the key is absent, which matches onSaveInstanceState writing
            // the index only when it is above 0.
            currentIndex = savedInstanceState.getInt(SAVED_GUARDIAN_INDEX);
            savedGroupId = savedInstanceState.getLong(SAVED_GROUP_ID);
            // The match map is not stored in the Bundle; it comes back from GroupRepo, where
            // onSaveInstanceState and showSceneMigrateGroups put it.
            migrationParnassysGuardianMap = GroupRepo.getInstance().getSavedMigrationMap();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back steps to the previous guardian instead of closing the sheet. Example with 3
        // guardians on index 2: the index becomes 1, the progress bar gets round(1 * 100 / 3) =
        // 33, and guardian 1 is shown with the backward transition.
        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), getTheme()) {

            @Override
            public void onBackPressed() {
                // An index equal to the list size means every guardian has been passed; the
                // default back handling runs here and the steps below still follow.
                if(currentIndex == migrationGuardianList.size()){
                    super.onBackPressed();
                }

                // Re-enables the skip button, which showNextParent disables on the last guardian.
                actionButton.setEnabled(true);

                currentIndex--;

                // Going back past the first guardian returns to the group selection
                boolean doGroupSelection = false;

                // On the first guardian the index drops to -1; it is reset to 0 and the group list
                // is requested again. onGroupsLoaded then shows the groups scene, because
                // currentScene is still the guardians scene.
                if(currentScene == sceneShowGuardians && currentIndex < 0){
                    currentIndex = 0;
                    doGroupSelection = true;
                }

                // Same progress formula as in showNextParent, so going back and going forward land
                // on the same percentage for a given index.
                int percentage = Math.round(currentIndex * 100f / migrationGuardianList.size());
                // The animated setProgress overload only exists from API 24, so older devices get
                // the plain call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    migrateProgress.setProgress(percentage, true);
                } else {
                    migrateProgress.setProgress(percentage);
                }

                if(!doGroupSelection && currentIndex >= 0 && currentIndex < migrationGuardianList.size()){
                    showSceneMigrateGuardians(migrationGuardianList.get(currentIndex), true);
                } else if(doGroupSelection){
                    BusProvider.getInstance().post(new GetMigrationGroupsEvent());
                } else {
                    super.onBackPressed();
                }
            }
            // Only forwards to the superclass and adds no behaviour.
            @Override
            public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
                super.setOnDismissListener(listener);
            }
        };
        if(dismissListener != null){
            dialog.setOnDismissListener(dismissListener);
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // toolbarTitle, actionButton and coordinator are not declared in this class; they are
        // inherited and ready once the super call has returned the view.
        View fragment = super.onCreateView(inflater, container, savedInstanceState);


        toolbarTitle.setText(R.string.migrate_bottomsheet_header);

        migrateProgress = fragment.findViewById(R.id.migrate_progress);
        migrateProgress.setVisibility(View.GONE);

        groupContainer = fragment.findViewById(R.id.group_container);
        groupContainer.setVisibility(View.GONE);

        groupTextView = fragment.findViewById(R.id.groupTextView);
        groupColorBox = (FlipCheckbox) fragment.findViewById(R.id.checkBox);

        sceneRoot = (ViewGroup) fragment.findViewById(R.id.migrate_scene_root);
        sceneShowIntro = Scene.getSceneForLayout(sceneRoot, R.layout.scene_migrate_intro, getContext());
        sceneShowGroups = Scene.getSceneForLayout(sceneRoot, R.layout.scene_migrate_groups, getContext());
        sceneShowGuardians = Scene.getSceneForLayout(sceneRoot, R.layout.scene_migrate_guardians, getContext());
        sceneConfetti = Scene.getSceneForLayout(sceneRoot, R.layout.scene_migrate_confetti, getContext());

        // A missing scene value, from a first start or an unknown scene, is treated like the
        // intro.
        if (savedEnum == null || savedEnum == SceneEnum.INTRO) {
            showSceneIntro();
        } else if (savedEnum == SceneEnum.GROUPS) {

            // The group list comes from GroupRepo rather than the network. convert must follow
            // showSceneMigrateGroups, because that method is what creates itemConverter.
            migrationGroupList = GroupRepo.getInstance().getMigrateGroups();
            showSceneMigrateGroups();
            itemConverter.convert(migrationGroupList);
        } else if (savedEnum == SceneEnum.GUARDIAN) {

            // The group is found again by id among the groups GroupRepo still holds. If none
            // matches, or GroupRepo holds no groups, the intro is shown again.
            if (GroupRepo.getInstance().getMigrateGroups() != null) {
                for (RMigrationGroup group : GroupRepo.getInstance().getMigrateGroups()) {
                    if (group.self().getId().equals(savedGroupId)) {
                        currentMigrationGroup = group;
                    }
                }
            }
            if (currentMigrationGroup == null) {
                showSceneIntro();
                return fragment;
            }
            groupTextView.setText(currentMigrationGroup.getName());

            // Guardians are read from GroupRepo for the restored group, and the restored
            // currentIndex picks the one to show.
            migrationGuardianList = GroupRepo.getInstance().getMigrationGuardians(currentMigrationGroup);

            // goBack is false; currentMigrationGuardian is still null after a restore, so the
            // scene is entered without a custom transition anyway.
            showSceneMigrateGuardians(migrationGuardianList.get(currentIndex), false);

        } else if (savedEnum == SceneEnum.KONFETTI) {

            // Unlike the GUARDIAN branch, this loop does not check GroupRepo's group list for null
            // first.
            for (RMigrationGroup group : GroupRepo.getInstance().getMigrateGroups()) {
                if (group.self().getId().equals(savedGroupId)) {
                    currentMigrationGroup = group;
                }
            }
            groupTextView.setText(currentMigrationGroup.getName());


            showSceneConfetti();
        }

        return fragment;
    }

    /**
     * enter() swaps in the intro layout without an animation; later scene changes go through
     * TransitionManager.
     */
    private void showSceneIntro() {
        sceneShowIntro.enter();
        currentScene = sceneShowIntro;
        // Same root as sceneShowIntro, as every scene shares sceneRoot.
        ViewGroup viewGroup = sceneShowGroups.getSceneRoot();

        viewGroup.findViewById(R.id.migrate_more_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.initZendesk();
                // Opens one fixed help-center article by its numeric id after setting up the help
                // SDK.
                ViewArticleActivity.startActivity(getActivity(), new SimpleArticle(360014340560l, null));
            }
        });

        Button additionButton = viewGroup.findViewById(R.id.start_migrate);
        additionButton.setSelected(true);
        additionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three start paths. With nothing passed in, all groups are requested. With single
                // guardians, their list is shown at once. With only a group, the list holds just
                // that group, so the non-empty group check in onMigrateGuardiansLoaded passes, and
                // then that group's guardians are requested.
                if(selectedMigrationGroup == null && singleGuardians == null){
                    BusProvider.getInstance().post(new GetMigrationGroupsEvent());
                } else if(singleGuardians != null){
                    // With single guardians, selectedMigrationGroup may be null; it becomes the
                    // group sent along with each match.
                    currentMigrationGroup = selectedMigrationGroup;
                    migrationGuardianList.addAll(singleGuardians);
                    showSceneMigrateGuardians(migrationGuardianList.get(0), false);
                } else {
                    migrationGroupList.clear();
                    migrationGroupList.add(selectedMigrationGroup);
                    groupTextView.setText(selectedMigrationGroup.getName());
                    currentMigrationGroup = selectedMigrationGroup;
                    BusProvider.getInstance().post(new GetMigrationGuardiansEvent(selectedMigrationGroup));
                }
            }
        });

        Button cancel = viewGroup.findViewById(R.id.migrate_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    /**
     * Entering the group list clears every earlier pick and stores the empty map in GroupRepo, so
     * a restore made from here does not bring back matches from a previous group.
     */
    private void showSceneMigrateGroups() {
        hideMetaData();

        if (migrationParnassysGuardianMap != null) {
            migrationParnassysGuardianMap.clear();
        }

        GroupRepo.getInstance().setSavedStateMigration(migrationParnassysGuardianMap);

        // A scene made from a layout inflates a fresh view tree each time it is entered, so the
        // recycler, its decoration and its adapter have to be set up again after every go().
        TransitionManager.go(sceneShowGroups);
        currentScene = sceneShowGroups;
        ViewGroup viewGroup = sceneShowGroups.getSceneRoot();
        groupTodoTextView = viewGroup.findViewById(R.id.migrate_groups_indo);

        groupRecycler = viewGroup.findViewById(R.id.migrate_groups_recycler);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        groupRecycler.addItemDecoration(dividerItemDecoration);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        groupRecycler.setLayoutManager(layoutManager);
        genericAdapter = createGroupAdapter();
        groupRecycler.setAdapter(genericAdapter);
    }

    /**
     * Hides the progress bar, the skip button and the group header, none of which belong on the
     * group list.
     */
    private void hideMetaData() {
        migrateProgress.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        groupContainer.setVisibility(View.GONE);
    }

    /**
     * Shows one guardian. goBack only picks the transition direction. Every call rebuilds the
     * recycler and the candidate converter, because the scene's views are inflated anew on each
     * go().
     */
    private void showSceneMigrateGuardians(RMigrationGuardian migrationGuardian, boolean goBack) {
        actionButton.setVisibility(View.VISIBLE);

        // With a single guardian there is nothing to skip to, so the skip button is disabled from
        // the start.
        if(migrationGuardianList != null && migrationGuardianList.size() == 1){
            actionButton.setEnabled(false);
        }

        groupContainer.setVisibility(View.VISIBLE);

        // The header shows the first single guardian's child name when that path is active, or the
        // current group otherwise; both colour the checkbox from the name through
        // StaticValues.getTextIndexColor.
        if (singleGuardians != null && singleGuardians.size() > 0) {
            String name = singleGuardians.get(0).getChild().getName();
            groupTextView.setText(name);
            groupColorBox.setChecked(false, StaticValues.getTextIndexColor(name), StaticValues.getTextIndexColor(name));
        } else if (currentMigrationGroup != null){
            groupColorBox.setChecked(false, StaticValues.getTextIndexColor(currentMigrationGroup.getName()), StaticValues.getTextIndexColor(currentMigrationGroup.getName()));

        }
        migrateProgress.setVisibility(View.VISIBLE);

        // currentMigrationGuardian is null on the first guardian of a group, and again after
        // clearGroupProgress, so that entry has no sliding transition; later guardians slide
        // forward or backward.
        if (currentMigrationGuardian == null) {
            TransitionManager.go(sceneShowGuardians);
        } else {
            Transition transition;
            if (goBack) {
                transition = TransitionInflater.from(getContext()).inflateTransition(R.transition.migrate_transition_backward);
            } else {
                transition = TransitionInflater.from(getContext()).inflateTransition(R.transition.migrate_transition);
            }
            TransitionManager.go(sceneShowGuardians, transition);
        }
        currentScene = sceneShowGuardians;

        ViewGroup viewGroup = sceneShowGuardians.getSceneRoot();
        migrateParentName = viewGroup.findViewById(R.id.migrate_parent_name);
        migrateParentMail = viewGroup.findViewById(R.id.migrate_parent_mail);
        migrateChildName = viewGroup.findViewById(R.id.migrate_child_name);
        migrateParentAvatar = viewGroup.findViewById(R.id.avatar);
        migrateChildAvatar = viewGroup.findViewById(R.id.avatar_child);
        guardianRecycler = viewGroup.findViewById(R.id.migrate_guardians_recycler);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        guardianRecycler.addItemDecoration(dividerItemDecoration);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        guardianRecycler.setLayoutManager(layoutManager);
        // On a pick, MatchGuardianEvent is posted first. If this guardian already had a pick, the
        // highlight is moved to the new candidate and the list is redrawn. The pick is recorded
        // and the wizard moves on in a posted Runnable, after the current frame.
        identityItemConverter = new IdentityItemConverter(new IdentityItemConverter.OnParnassysGuardianClickedListener() {
            @Override
            public void onParnassysGuardianClicked(final RMigrationParnassysGuardian rMigrationParnassysGuardian) {

                // currentMigrationGuardian is read when the click happens; showNextGuardian sets
                // it, so it is the guardian on screen.
                BusProvider.getInstance().post(new MatchGuardianEvent(currentMigrationGroup, currentMigrationGuardian, rMigrationParnassysGuardian));

                RMigrationParnassysGuardian rMigrationParnassysGuardian1 = (migrationParnassysGuardianMap.get(currentMigrationGuardian));
                if (rMigrationParnassysGuardian1 != null) {
                    identityItemConverter.setSelectedParnassysGuardian(rMigrationParnassysGuardian);
                    identityItemConverter.convert(currentMigrationGuardian.getParnassysGuardians());
                }

                guardianRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The map entry is written whatever the server answers; a failed save only
                        // shows the toast in onMatchResponseEvent.
                        migrationParnassysGuardianMap.put(currentMigrationGuardian, rMigrationParnassysGuardian);
                        showNextParent();
                    }
                });
            }
        });


        guardianAdapter = new GenericMultiTypeAdapter(getContext(), identityItemConverter);
        guardianRecycler.setAdapter(guardianAdapter);

        // Must run after identityItemConverter is created above, since it selects and converts the
        // candidates through it.
        showNextGuardian(migrationGuardian);
    }

    /**
     * Advances one guardian. Example with 4 guardians: moving from index 2 to 3 sets progress to
     * round(3 * 100 / 4) = 75; since 4 - 3 = 1, this is the last guardian and skip is disabled.
     * From index 3 the index becomes 4, which is not below the size, so confetti follows.
     */
    private void showNextParent() {
        currentIndex++;

        int percentage = Math.round(currentIndex * 100f / migrationGuardianList.size());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            migrateProgress.setProgress(percentage, true);
        } else {
            migrateProgress.setProgress(percentage);
        }

        if (migrationGuardianList.size() > currentIndex) {
            if(migrationGuardianList.size() - currentIndex == 1){
                actionButton.setEnabled(false);
            }
            showSceneMigrateGuardians(migrationGuardianList.get(currentIndex), false);
        } else {
            showSceneConfetti();

        }
    }

    /**
     * The skip button stays hidden until the guardians scene shows it. A skip advances without
     * adding a map entry, so checkFinished then returns false.
     */
    @Override
    protected void initActionButton(Button actionButton) {
        actionButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selector_action_button_outlined));
        actionButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_action_button));
        actionButton.setVisibility(View.GONE);
        actionButton.setText("Overslaan");

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextParent();
            }
        });
    }

    /**
     * Reapplies the outlined style each time the base class reports a status change.
     */
    @Override
    protected void setActionButtonOnStatusChange() {
        actionButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selector_action_button_outlined));
        actionButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_action_button));
    }

    /**
     * Sets currentMigrationGuardian, which the pick listener and onSaveInstanceState depend on.
     * When the guardian already has a pick, as after going back, that candidate is selected before
     * the list is converted.
     */
    private void showNextGuardian(RMigrationGuardian migrationGuardian) {
        currentMigrationGuardian = migrationGuardian;
        migrateParentName.setText(migrationGuardian.getName());
        migrateParentMail.setText(migrationGuardian.getEmail());
        migrateChildName.setText(migrationGuardian.getChild().getName());

        RMigrationParnassysGuardian rMigrationParnassysGuardian = migrationParnassysGuardianMap.get(currentMigrationGuardian);
        if (rMigrationParnassysGuardian != null) {
            identityItemConverter.setSelectedParnassysGuardian(rMigrationParnassysGuardian);
        }

        identityItemConverter.convert(migrationGuardian.getParnassysGuardians());

        // Falls back to drawing the avatar from the name when no cached image URL exists; the
        // child avatar follows the same rule.
        if (migrationGuardian.getCachedAvatarUrl() != null) {
            migrateParentAvatar.setAvatar(migrationGuardian.getCachedAvatarUrl());
        } else {
            migrateParentAvatar.setName(migrationGuardian.getName());
        }
        migrateParentAvatar.invalidate();

        if (migrationGuardian.getChild().getCachedAvatarUrl() != null) {
            migrateChildAvatar.setAvatar(migrationGuardian.getChild().getCachedAvatarUrl());
        } else {
            migrateChildAvatar.setName(migrationGuardian.getChild().getName());
        }
        migrateChildAvatar.invalidate();
    }

    /**
     * The confetti layout is looked up through sceneShowGroups' root, which is the shared
     * sceneRoot. The next-group button starts hidden in every case.
     */
    private void showSceneConfetti() {
        TransitionManager.go(sceneConfetti);
        currentScene = sceneConfetti;
        ViewGroup viewGroup = sceneShowGroups.getSceneRoot();
        actionButton.setVisibility(View.GONE);
        nextGroupButton = viewGroup.findViewById(R.id.next_group);
        nextGroupButton.setVisibility(View.GONE);
        konfettiView = viewGroup.findViewById(R.id.migrate_konfetti);

        konfettiView.build()
                .addColors(ContextCompat.getColor(getActivity(), R.color.parro_primary), ContextCompat.getColor(getActivity(), R.color.parro_secundary),
                        ContextCompat.getColor(getActivity(), R.color.parro_avatar_orange_normal))
                .setDirection(0.0, 359.0)
                .setSpeed(1f, 5f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2000L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(12, 5f))
                .setPosition(-50f, coordinator.getWidth() + 50f, -50f, -50f)
                .streamFor(30, 5000L);

        // In the full flow the groups are requested again; onGroupsLoaded shows the next-group
        // button only if groups remain, and pressing it resets progress and returns to the group
        // list. Any path started with a group or single guardians gets a button that just closes
        // the sheet.
        if(selectedMigrationGroup == null && singleGuardians == null){
            nextGroupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearGroupProgress();
                    migrateProgress.setVisibility(View.GONE);
                    groupContainer.setVisibility(View.GONE);
                    showSceneMigrateGroups();
                    itemConverter.convert(migrationGroupList);
                }
            });
            BusProvider.getInstance().post(new GetMigrationGroupsEvent());
        } else {
            nextGroupButton.setText("Klaar");
            nextGroupButton.setVisibility(View.VISIBLE);
            nextGroupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Resets the per-group state, so the next group starts at index 0 with no guardian and
     * therefore enters its guardians scene without a directional transition.
     */
    private void clearGroupProgress() {
        currentIndex = 0;
        currentMigrationGuardian = null;
        currentMigrationGroup = null;
        actionButton.setEnabled(true);
        if (migrateProgress != null) {
            migrateProgress.setProgress(0);
        }
    }

    /**
     * Also stores the converter in itemConverter, which onGroupsLoaded and the restore path use to
     * refill the group list. A click records the group and requests its guardians.
     */
    private GenericMultiTypeAdapter createGroupAdapter() {
        itemConverter = new MigrateGroupItemConverter(new MigrateGroupItemConverter.OnMigrateGroupClickedListener() {
            @Override
            public void onMigrateGroupClicked(RMigrationGroup rMigrationGroup) {
                groupTextView.setText(rMigrationGroup.getName());
                currentMigrationGroup = rMigrationGroup;
                BusProvider.getInstance().post(new GetMigrationGuardiansEvent(rMigrationGroup));
            }
        });
        genericAdapter = new GenericMultiTypeAdapter(getContext(), itemConverter);
        return genericAdapter;
    }

    @Override
    protected int getStubbedLayout() {
        return R.layout.fragment_bottom_migrate_group;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The first branch runs when no confetti scene has been built yet, as nextGroupButton is still
     * null, or when back was pressed on the first guardian. An empty result shows the done text.
     * The second branch runs on the confetti scene and only reveals the next-group button if
     * groups remain.
     */
    @Subscribe
    public void onGroupsLoaded(GetMigrationGroupsResponseEvent event) {
        if (event.getRetrofitError() == null) {

            if(nextGroupButton == null || currentScene == sceneShowGuardians){
                showSceneMigrateGroups();
                migrationGroupList.clear();
                migrationGroupList.addAll(event.getMigrationGroups());
                if(migrationGroupList.size() == 0){
                    groupTodoTextView.setText("Jouw groepen en ouders zijn er helemaal klaar voor. Je bent klaar!");
                } else {
                    itemConverter.convert(migrationGroupList);
                }
            } else if(nextGroupButton != null){
                if(event.getMigrationGroups().size() > 0 ){
                    nextGroupButton.setVisibility(View.VISIBLE);
                }
            }

            // Whenever a converter exists, the list is refilled and redrawn again from the same
            // response.
            if(itemConverter != null) {
                migrationGroupList.clear();
                migrationGroupList.addAll(event.getMigrationGroups());
                itemConverter.convert(migrationGroupList);
            }
        } else {
            // Errors are shown in a snackbar on the coordinator, and the scene stays as it is.
            ErrorSnackbar.create(coordinator, event.getRetrofitError());
        }
    }

    /**
     * Only an answer without an error is handled. The guardian list is replaced by the response's
     * list.
     */
    @Subscribe
    public void onMigrateGuardiansLoaded(GetMigrationGuardiansResponseEvent event) {
        if (event.getRetrofitError() == null) {
            migrationGuardianList = event.getMigrationGuardians();
            TransitionManager.beginDelayedTransition(coordinator);

            // The guardians are shown only if at least one group is known and the response list
            // is non-empty.
            if (migrationGroupList != null && migrationGroupList.size() > 0 && migrationGuardianList.size() > 0) {
                showSceneMigrateGuardians(migrationGuardianList.get(0), false);
            } else {
                showSceneConfetti();
            }

        }
    }

    /**
     * A failed match save only shows a toast; the pick already stored in
     * migrationParnassysGuardianMap stays.
     */
    @Subscribe
    public void onMatchResponseEvent(MatchGuardianResponseEvent matchGuardianEvent) {
        if (matchGuardianEvent.getRetrofitError() != null) {
            Toast.makeText(getActivity(), "Opslaan mislukt", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps currentScene back to its enum; any scene not listed saves null, which onCreateView
     * treats like the intro.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable(SAVED_SCENE,
                currentScene == sceneShowIntro ? SceneEnum.INTRO :
                        (currentScene == sceneShowGroups ? SceneEnum.GROUPS :
                        (currentScene == sceneShowGuardians ? SceneEnum.GUARDIAN :
                                (currentScene == sceneConfetti ? SceneEnum.KONFETTI : null))));

        // Without a current group no id is written, and getLong restores it as 0. A GUARDIAN
        // restore then finds no group with that id and shows the intro; a KONFETTI restore leaves
        // currentMigrationGroup null when its name is read.
        if (currentMigrationGroup != null) {
            outState.putLong(SAVED_GROUP_ID, currentMigrationGroup.self().getId());
        }

        // Index 0 is not written; on restore getInt returns 0 for the missing key, which gives the
        // same result.
        if (currentIndex > 0) {
            outState.putInt(SAVED_GUARDIAN_INDEX, currentIndex);
        }

        // The match map holds model objects and is not written to the Bundle; GroupRepo keeps it
        // until onCreate reads it back.
        GroupRepo.getInstance().setSavedStateMigration(migrationParnassysGuardianMap);

        super.onSaveInstanceState(outState);
    }

    /**
     * The dismiss listener is called first; onFinished follows only when every guardian in the
     * current list has a pick.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if(getDismissListener() != null){
            getDismissListener().onDismiss(dialogInterface);
        }

        if(onFinishedListener != null && checkFinished()){
            onFinishedListener.onFinished();
        }
        super.onDismiss(dialogInterface);
    }

    /**
     * Example: 3 guardians with 3 picks gives true; if one was skipped, the map holds 2 and the
     * result is false. An empty list always gives false.
     */
    private boolean checkFinished(){
        return migrationParnassysGuardianMap != null && migrationGuardianList != null && migrationGuardianList.size() == migrationParnassysGuardianMap.size() && migrationGuardianList.size() > 0;
    }

    /**
     * Called from onDismiss once every guardian of the last list has been matched.
     */
    public interface OnFinishedListener {
        public void onFinished();
    }

}
