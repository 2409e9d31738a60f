/*
 * Shows each child's privacy consent for the group recipients of an event, with a pager of
 * attached photos above a spinner of privacy settings. Recipients and photos are read from
 * activity-scoped view models in onCreate. onResume either shows a placeholder or posts a
 * GetPrivacySettingsForGroupsEvent on the bus, and the response fills the spinner. Picking a
 * spinner entry sorts that setting's children and hands them to the grid adapter. The chosen
 * spinner position lives in Constants, so it outlasts this instance, and hasGuardians with
 * sharedElementTransitionReady decide when the pager and spinner are hidden relative to the shared
 * element enter transition.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.transition.Transition;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ChangeTransform;
import androidx.transition.TransitionManager;
import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Subscribe;
import com.zendesk.sdk.model.helpcenter.SimpleArticle;
import com.zendesk.sdk.support.ViewArticleActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.adapter.ChildPrivacyAdapter;
import nl.brabezo.geon.parrocomlib.adapter.PhotoViewPagerAdapter;
import nl.brabezo.geon.parrocomlib.adapter.PrivacySpinnerAdapter;
import nl.brabezo.geon.parrocomlib.component.ChipSpanBubble;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetPrivacySettingsForGroupsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetPrivacySettingsForGroupsResponseEvent;
import nl.brabezo.geon.parrocomlib.model.EvenrecipientViewModel;
import nl.brabezo.geon.parrocomlib.model.GalleryViewableViewModel;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.util.GalleryViewable;
import nl.brabezo.geon.restcontract.model.event.REventRecipient;
import nl.brabezo.geon.restcontract.model.event.RGroupRecipient;
import nl.brabezo.geon.restcontract.model.identity.RGroupType;
import nl.brabezo.geon.restcontract.model.privacy.RChildPrivacy;
import nl.brabezo.geon.restcontract.model.privacy.RPrivacySetting;

public class PrivacySettingsGroupFragment extends ParroBaseFragment implements PhotoViewPagerAdapter.OnImageClickListener, PrivacySpinnerAdapter.PlaceHolderSetter
{
    private static final String PARRO_PRIVACY_TITLE = "parro_privacy_title";
    private static final String PARRO_PRIVACY_ONLY = "parro_privacy_only";

    /**
     * NONE means a fetch is allowed. determinePlaceHolderStyle only returns TEACHER_GROUP,
     * NO_CHILDREN or NONE; EMPTY_LIST and NO_SELECTION are set later from the response and the
     * spinner.
     */
    protected enum PlaceHolderStyle {NO_CHILDREN, NO_GUARDIAN, TEACHER_GROUP, EMPTY_LIST, NO_SELECTION, NONE }

    private OnFragmentInteractionListener mListener;

    protected CoordinatorLayout coordinatorLayout;

    protected RecyclerView recyclerView;

    private View spinnerWrapper;
    protected AppCompatSpinner settingSpinner;
    protected PrivacySpinnerAdapter privacySpinnerAdapter;

    protected ProgressBar progressBar;

    /**
     * The grid adapter is built from this same list object, and updateChildren clears and refills
     * it in place. A non-empty list also tells onResume that settings were already loaded.
     */
    protected List<RChildPrivacy> childPrivacies = new ArrayList<>();
    protected ChildPrivacyAdapter childPrivacyAdapter;

    protected FrameLayout placeHolderView;

    private TextView conscentTextView;
    private TextView noConscentTextView;
    private TextView unknowConscentTextView;

    private ViewPager photoViewPager;
    private PhotoViewPagerAdapter photoViewPagerAdapter;
    private TextView indexIndicatorTextView;
    private TextView deleteImageTextView;

    /**
     * Snapshot of the activity view model's value taken in getViewModel. It may be null, which
     * every reader here treats as no recipients.
     */
    private List<REventRecipient> eventRecipientList;

    private String title;
    /**
     * Set to false once the response holds no privacy settings. The transition listener reads it
     * to hide the pager and spinner after the transition ends.
     */
    private boolean hasGuardians = true;
    /**
     * True once it is safe to hide shared views: when the enter transition ends, or at once if
     * there is no transition or the platform predates Lollipop.
     */
    private boolean sharedElementTransitionReady = false;
    /**
     * Index of the pager page taken as current; the delete button removes this page.
     */
    private int positionInPager;

    /**
     * Photos shared through the activity view model. The same list is given to the pager adapter
     * and trimmed in onActivityReenter, so changes show up in both places.
     */
    protected List<GalleryViewable> idBitmaps;

    /**
     * Factory that stores a custom title in the arguments. onCreate falls back to the default
     * privacy title when the stored title is null or empty.
     */
    public static PrivacySettingsGroupFragment newInstance(BaseActivityRouter router, String title)
    {
        PrivacySettingsGroupFragment privacySettingsTeacherFragment = new PrivacySettingsGroupFragment();

        Bundle args = new Bundle();
        args.putString(PARRO_PRIVACY_TITLE, title);

        privacySettingsTeacherFragment.setActivityRouter(router, args);

        return privacySettingsTeacherFragment;
    }

    /**
     * Factory that stores only the privacy-only flag. With no title in the arguments, onCreate
     * uses the default title.
     */
    public static PrivacySettingsGroupFragment newInstance(BaseActivityRouter router, boolean privacyOnly)
    {
        PrivacySettingsGroupFragment privacySettingsTeacherFragment = new PrivacySettingsGroupFragment();

        Bundle args = new Bundle();
        args.putBoolean(PARRO_PRIVACY_ONLY, privacyOnly);

        privacySettingsTeacherFragment.setActivityRouter(router, args);

        return privacySettingsTeacherFragment;
    }

    @Override
    public void onImageClicked(View sharedView, int index){
        if (mListener != null) {
            mListener.onShowPhotos(this, new ArrayList<>(idBitmaps), true, sharedView, index);
        }
    }

    @Override
    public boolean showPlaceHolder(int position, TextView view){
        if (position == 0){
            view.setText(Constants.getString(R.string.choose_privacy_setting_hint));
            view.setSingleLine(false);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are read only on a fresh creation. After recreation the title comes from
        // onSaveInstanceState instead, so it survives even if the arguments change.
        if(savedInstanceState == null && getArguments() != null && getArguments().containsKey(PARRO_PRIVACY_TITLE)){
            this.title = getArguments().getString(PARRO_PRIVACY_TITLE);
        }
        else if (savedInstanceState != null){
            this.title = savedInstanceState.getString(PARRO_PRIVACY_TITLE);
        }

        if(title == null || title.isEmpty()){
            this.title = Constants.getString(R.string.privacy_foto_title);
        }

        // Hide the photo pager and spinner only once the shared element transition has ended
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The fragment's own enter transition is tried first and the window's second; if
            // neither exists, nothing will end, so the flag is set at once.
            Transition sharedTransition = (Transition) getSharedElementEnterTransition();
            if (sharedTransition == null){
                sharedTransition = getActivity().getWindow().getSharedElementEnterTransition();
            }

            if (sharedTransition != null){
                sharedTransition.addListener(new Transition.TransitionListener() {
                    @Override
                    public void onTransitionStart(Transition transition) {}

                    @Override
                    public void onTransitionEnd(Transition transition) {
                        // If the response arrived first and found no settings, the hiding it
                        // skipped is done here. It is posted to the pager so it runs after the
                        // transition's final frame.
                        sharedElementTransitionReady = true;

                        if (!hasGuardians) {
                            photoViewPager.post(new Runnable() {
                                @Override
                                public void run() {
                                    photoViewPager.setVisibility(View.GONE);
                                    spinnerWrapper.setVisibility(View.GONE);
                                }
                            });
                        }
                    }

                    @Override
                    public void onTransitionCancel(Transition transition) {}

                    @Override
                    public void onTransitionPause(Transition transition) {}

                    @Override
                    public void onTransitionResume(Transition transition) {}
                });
            } else {
                sharedElementTransitionReady = true;
            }
        } else {
            sharedElementTransitionReady = true;
        }

        // Must run before onCreateParroView, which reads idBitmaps to decide whether to postpone
        // the enter transition.
        getViewModel();
    }

    protected void getViewModel() {
        // Both view models are scoped to the activity, so this fragment sees the values another
        // screen stored there. getValue only reads the current value; later changes are not
        // observed.
        EvenrecipientViewModel eventRecipientViewModel = ViewModelProviders.of(getActivity()).get(EvenrecipientViewModel.class);
        eventRecipientList = eventRecipientViewModel.getEventRecipients().getValue();

        GalleryViewableViewModel galleryViewableViewModel = ViewModelProviders.of(getActivity()).get(GalleryViewableViewModel.class);
        idBitmaps = galleryViewableViewModel.getGalleryItemsViewModel().getValue();
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState){
        // The enter transition waits for the first photo to load and resumes in onImageLoaded.
        // With no photos there is nothing to wait for.
        if (idBitmaps != null && !idBitmaps.isEmpty()) {
            postponeEnterTransition();
        }
        setActionButtonVisibility(View.VISIBLE);

        coordinatorLayout = view.findViewById(R.id.coordinator);

        progressBar = view.findViewById(R.id.progress);
        progressBar.setVisibility(View.INVISIBLE);

        spinnerWrapper = view.findViewById(R.id.spinner_wrapper);
        settingSpinner = view.findViewById(R.id.setting_spinner);
        photoViewPager = view.findViewById(R.id.photo_viewpager);
        indexIndicatorTextView = view.findViewById(R.id.index_indicator);
        deleteImageTextView = view.findViewById(R.id.delete_image);
        deleteImageTextView.setTypeface(StaticValues.getParroFont());
        deleteImageTextView.setText("\ue61b");
        // Removes the current page. If that empties the list, the photo views are hidden and the
        // spinner goes back to the stored selection. Otherwise the pager moves one page back; from
        // page 0 the target is -1, which ViewPager clamps to the first page. onImageDeleted is
        // called either way, as a hook for subclasses.
        deleteImageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (idBitmaps.size() > 0 && idBitmaps.size() > positionInPager) {
                    photoViewPagerAdapter.removeImage(positionInPager);
                    if (idBitmaps.size() == 0) {
                        photoViewPager.setVisibility(View.GONE);
                        deleteImageTextView.setVisibility(View.GONE);
                        indexIndicatorTextView.setVisibility(View.GONE);
                        settingSpinner.setSelection(Constants.getSelectedPrivacySettingPosition());
                        if (privacySpinnerAdapter != null){
                            privacySpinnerAdapter.notifyDataSetChanged();
                        }
                    } else {
                    photoViewPager.setCurrentItem(positionInPager -1, true);
                    }
                }

                onImageDeleted();
            }
        });
        if (idBitmaps != null) {
            photoViewPagerAdapter = new PhotoViewPagerAdapter(getContext(), idBitmaps, photoViewPager, this, null);
            photoViewPagerAdapter.setSwipeToDismissEnabled(false);
            // The pager starts on the first photo, so the indicator begins at "1 / n".
            indexIndicatorTextView.setText("1 / " + Integer.toString(idBitmaps.size()));
            photoViewPagerAdapter.setInitialPosition(0);
        }

        // With no photos, the pager, delete button and indicator are hidden straight away.
        // onResume repeats this, posting the pager change to run after layout.
        if (idBitmaps == null
                || idBitmaps.size() == 0) {
            photoViewPager.setVisibility(View.GONE);
            deleteImageTextView.setVisibility(View.GONE);
            indexIndicatorTextView.setVisibility(View.GONE);
        }

        placeHolderView = view.findViewById(R.id.placeholder);
        placeHolderView.setVisibility(View.GONE);

        photoViewPager.setAdapter(photoViewPagerAdapter);
        photoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // onPageScrolled gives the index of the leftmost visible page, so while dragging
                // from page 0 towards 1 this stays 0 until the scroll settles. The indicator shows
                // it one-based, e.g. "2 / 3" for index 1.
                positionInPager = i;
                indexIndicatorTextView.setText(Integer.toString(i + 1) + " / " + idBitmaps.size());
            }

            @Override
            public void onPageSelected(int i) {
                positionInPager = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        recyclerView = view.findViewById(R.id.privacy_recycler);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        // The grid has two columns. Item view type 2 takes the full row and every other type takes
        // one column, so ordinary items pair up side by side.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (childPrivacyAdapter.getItemViewType(position)){
                    case 1:
                        return 1;
                    case 2:
                        return 2;
                    default:
                        return 1;
                }
            }
        });

        // Created after the span lookup that refers to it; the lookup only runs during layout,
        // after the adapter is set below.
        childPrivacyAdapter = new ChildPrivacyAdapter(childPrivacies);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(childPrivacyAdapter);
    }

    @Override
    public void onImageLoaded(){
        startPostponedEnterTransition();
        if (getActivity() != null) {
            getActivity().supportStartPostponedEnterTransition();
        }
    }

    @Override
    protected void setActionButtonVisibility(Button button) {
        // Hides the button handed in, whatever the base class decides.
        button.setVisibility(View.GONE);
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_privacy_setting_child;
    }

    @Override
    protected void setListener(BaseActivityRouter router){
        // The router must implement OnFragmentInteractionListener, or this cast throws
        // ClassCastException.
        mListener = (OnFragmentInteractionListener) router;
    }

    @Override
    protected String getFragmentTitle(){
        return title;
    }

    /**
     * Empty hook, called after each press of the delete button, whether or not a photo was
     * removed.
     */
    protected void onImageDeleted(){

    }

    @Override
    public void onResume(){
        super.onResume();

        if (privacySpinnerAdapter != null){
            // Registered again on each resume because onPause clears it.
            privacySpinnerAdapter.setPlaceHolderSetter(this);
        }

        generateSubTitle();

        // Any negative stored position becomes -2, so showPrivacySettings, which only restores
        // positions above -1, leaves the spinner on its hint.
        if (Constants.getSelectedPrivacySettingPosition() < 0){
            Constants.setSelectedPrivacySettingPosition(-2);
        }

        PlaceHolderStyle style = determinePlaceHolderStyle();

        if (style == PlaceHolderStyle.TEACHER_GROUP){
            setPlaceHolderView(PlaceHolderStyle.TEACHER_GROUP);
        } else if (style == PlaceHolderStyle.NO_CHILDREN){
            setPlaceHolderView(PlaceHolderStyle.NO_CHILDREN);
        } else if (style == PlaceHolderStyle.NONE){
            // Settings are fetched only when no placeholder applies and no children are loaded
            // yet, so coming back to a filled screen does not fetch again.
            if (childPrivacies == null || childPrivacies.isEmpty()){
                getPrivacySettings();
            }
        }
        if (idBitmaps == null
                || idBitmaps.size() == 0) {
            deleteImageTextView.setVisibility(View.GONE);
            indexIndicatorTextView.setVisibility(View.GONE);
            photoViewPager.post(new Runnable() {
                @Override
                public void run() {
                    photoViewPager.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void dismiss(){

    }

    @Override
    public void onDown(float progress){

    }

    protected PlaceHolderStyle determinePlaceHolderStyle(){
        // Example: two group recipients with 0 and 12 children give NONE; a single COLLEAGUES
        // group gives TEACHER_GROUP whatever its child count; a null or empty list gives
        // NO_CHILDREN.
        int numberOfChildren = 0;
        boolean shouldGiveTeacherPlaceholder = false;
        if (eventRecipientList != null) {
            for (REventRecipient eventRecipient : eventRecipientList) {
                if (eventRecipient instanceof RGroupRecipient) {
                    RGroupRecipient groupRecipient = (RGroupRecipient) eventRecipient;
                    numberOfChildren += groupRecipient.getGroup().getNumberOfChildren();

                    if (groupRecipient.getGroup().getType() == RGroupType.COLLEAGUES){
                        // The teacher placeholder applies only when the colleagues group is the
                        // sole recipient. Mixed with other recipients, the children are summed as
                        // usual.
                        if (eventRecipientList.size() == 1) {
                            shouldGiveTeacherPlaceholder = true;
                        }
                    }
                }
            }
        }

        if (shouldGiveTeacherPlaceholder){
            return PlaceHolderStyle.TEACHER_GROUP;
        }

        if (numberOfChildren == 0){
            return PlaceHolderStyle.NO_CHILDREN;
        }

        return PlaceHolderStyle.NONE;
    }

    protected void generateSubTitle(){
        String subTitle = "";
        // A null recipient list gives an empty subtitle, as in determinePlaceHolderStyle. Names of
        // group recipients are joined with ", ", e.g. "A, B".
        if (eventRecipientList != null) {
            for (REventRecipient eventRecipient: eventRecipientList){
                if (eventRecipient instanceof RGroupRecipient){
                    if (subTitle.length() == 0){
                        subTitle = eventRecipient.getName();
                    } else {
                        subTitle += ", " + eventRecipient.getName();
                    }
                }
            }
        }
        setSubTitle(subTitle);
    }

    protected void getPrivacySettings(){
        // The spinner stays visible until onGetPrivacySettingsResponseEvent hides it, whether the
        // request succeeded or failed.
        progressBar.setVisibility(View.VISIBLE);
        BusProvider.getInstance().post(new GetPrivacySettingsForGroupsEvent(eventRecipientList));
    }

    @Override
    public void onPause(){
        if (privacySpinnerAdapter != null){
            // Cleared before the base pause so the adapter keeps no reference to this fragment
            // while it is paused.
            privacySpinnerAdapter.setPlaceHolderSetter(null);
        }
        super.onPause();
    }
    /**
     * Otto calls this with the response to the event posted in getPrivacySettings. An error shows
     * a snackbar and leaves the current views as they are.
     */
    @Subscribe
    public void onGetPrivacySettingsResponseEvent(final GetPrivacySettingsForGroupsResponseEvent event){
        progressBar.setVisibility(View.GONE);

        if(event.getRetrofitError() == null) {
            showPrivacySettings(event);
        } else {
            ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
        }
    }

    protected void showPrivacySettings(final GetPrivacySettingsForGroupsResponseEvent event){
        // A null or empty result means nobody can give consent. The pager and spinner are hidden
        // now if the transition has ended; otherwise the transition listener hides them once it
        // does.
        if (event.getPrivacySettings() == null || event.getPrivacySettings().isEmpty()){
            setPlaceHolderView(PlaceHolderStyle.EMPTY_LIST);
            hasGuardians = false;

            if (sharedElementTransitionReady) {
                photoViewPager.setVisibility(View.GONE);
                spinnerWrapper.setVisibility(View.GONE);
            }

            return;
        }

        recyclerView.setVisibility(View.VISIBLE);

        if (privacySpinnerAdapter != null){
            // Detaches this fragment from the adapter being replaced before a new adapter is
            // built.
            privacySpinnerAdapter.setPlaceHolderSetter(null);
        }

        List<RPrivacySetting> privacySettings = event.getPrivacySettings();
        // The first spinner entry is shown as a placeholder hint
        privacySettings.add(0, privacySettings.get(0));
        privacySpinnerAdapter = new PrivacySpinnerAdapter(getContext(), R.layout.item_privacy_spinner, R.layout.item_privacy_textview, event.getPrivacySettings());
        privacySpinnerAdapter.setPlaceHolderSetter(this);

        settingSpinner.setAdapter(privacySpinnerAdapter);
        settingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long l) {

                if (position > 0) {
                    Constants.setSelectedPrivacySettingPosition(position);

                    placeHolderView.setVisibility(View.GONE);
                    // Fades the grid out over 300 ms and back in over 300 ms. The children are
                    // swapped at the repeat point, when the grid is fully transparent.
                    AlphaAnimation a = new AlphaAnimation(1.0f, 0.0f);
                    a.setDuration(300L);
                    a.setRepeatCount(1);
                    a.setRepeatMode(Animation.REVERSE);
                    a.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            RPrivacySetting setting = event.getPrivacySettings().get(position);
                            updateChildren(setting);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            RPrivacySetting setting = event.getPrivacySettings().get(position);
                            updateChildren(setting);
                        }
                    });

                    // On the first selection there is nothing to fade, so the children are filled
                    // in at once.
                    if (childPrivacies == null || childPrivacies.isEmpty()) {
                        RPrivacySetting setting = event.getPrivacySettings().get(position);
                        updateChildren(setting);
                    } else {
                        recyclerView.startAnimation(a);
                    }
                } else {
                    // Position 0 is the hint entry, so the grid is hidden and the no-selection
                    // placeholder shown instead.
                    recyclerView.setVisibility(View.GONE);

                    setPlaceHolderView(PlaceHolderStyle.NO_SELECTION);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        int currentPosition = Constants.getSelectedPrivacySettingPosition();

        // Example: a stored position of 5 with three settings (list size 4 including the hint) is
        // clamped to 3, the last setting. Setting the selection fires onItemSelected, which loads
        // that setting's children.
        if (currentPosition > -1) {
            recyclerView.setVisibility(View.VISIBLE);
            if (currentPosition >= privacySettings.size()) {
                currentPosition = privacySettings.size() - 1;
            }
            settingSpinner.setSelection(currentPosition);
        }
    }

    protected String getPlaceHolderBodyString(){
        return Constants.getString(R.string.privacy_no_children_placeholder_body_group);
    }

    /**
     * Replaces the shown children with those of the given setting. Sort order: refused consent
     * first, then given, then unknown, each group by child name. Example: Bo true, Ann unknown,
     * Cas false, Al true sort to Cas, Al, Bo, Ann.
     */
    protected void updateChildren(RPrivacySetting setting){
        childPrivacies.clear();
        childPrivacies.addAll(setting.getChildren());
        Collections.sort(childPrivacies, new Comparator<RChildPrivacy>() {
            @Override
            public int compare(RChildPrivacy lhs, RChildPrivacy rhs) {
                int compare = 0;
                if (lhs.getConsent() != null && rhs.getConsent() != null) {
                    // Boolean ordering puts false before true.
                    compare = lhs.getConsent().compareTo(rhs.getConsent());
                }
                else if (lhs.getConsent() != null) {
                    // Only lhs has a value, so it sorts before the unknown rhs.
                    return -1;
                }
                else if (rhs.getConsent() != null) {
                    return 1;
                }

                if (compare == 0) {
                    return lhs.getChild().getName().compareTo(rhs.getChild().getName());
                } else {
                    return compare;
                }
            }
        });

        // The adapter update is posted so it is applied within the delayed ChangeTransform
        // transition started just before.
        TransitionManager.beginDelayedTransition(recyclerView, new ChangeTransform());
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                childPrivacyAdapter.update(childPrivacies);
                childPrivacyAdapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Sorts the setting's children into three chip lists by consent: true, false, or null. Each
     * name becomes a chip coloured by StaticValues from that name and followed by a space.
     */
    protected void setSelectedRecipients(RPrivacySetting privacySetting){
        SpannableStringBuilder unknownChildrenBuilder = new SpannableStringBuilder();

        SpannableStringBuilder noConscentListBuilder = new SpannableStringBuilder();

        SpannableStringBuilder conscentListBuilder = new SpannableStringBuilder();

        for (RChildPrivacy childPrivacy: privacySetting.getChildren()){

            SpannableString childName = new SpannableString(childPrivacy.getChild().getName());

            ChipSpanBubble chipSpanBubble = new ChipSpanBubble(getContext(), StaticValues.getTextIndexColor(childPrivacy.getChild().getName()));
            chipSpanBubble.setBackgroundColor(R.color.parro_grey);

            childName.setSpan(chipSpanBubble, 0, childPrivacy.getChild().getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            if (childPrivacy.getConsent() != null && childPrivacy.getConsent()){
                conscentListBuilder.append(childName);
                conscentListBuilder.append(" ");
            } else if (childPrivacy.getConsent() != null && !childPrivacy.getConsent()){
                noConscentListBuilder.append(childName);
                noConscentListBuilder.append(" ");
            } else if (childPrivacy.getConsent() == null){
                unknownChildrenBuilder.append(childName);
                unknownChildrenBuilder.append(" ");
            }
        }

        noConscentTextView.setText(noConscentListBuilder);
        conscentTextView.setText(conscentListBuilder);
        unknowConscentTextView.setText(unknownChildrenBuilder);
    }

    @Override
    protected void detachListener(){
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards results with request code 100 to the reenter handling, but only on platforms
        // before Lollipop.
        if (requestCode == 100 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            onActivityReenter(resultCode, data);
        }
    }

    /**
     * Some app specific details to store across recreation.
     */
    @Override
    public void onSaveInstanceState (Bundle outState){
        outState.putString(PARRO_PRIVACY_TITLE, title);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {

        // Reads the photos left after the gallery screen closed, and the page to show, which
        // defaults to 0.
        ArrayList<GalleryViewable> galleryImages = (ArrayList<GalleryViewable>) data.getSerializableExtra("gallery_images");
        int currentIndex = data.getIntExtra("current_position", 0);

        if (idBitmaps != null && galleryImages != null && idBitmaps.size() != galleryImages.size()){
            // re-attach the adapter so the pager picks up the removed images
            idBitmaps.retainAll(galleryImages);

            photoViewPager.setAdapter(null);
            photoViewPagerAdapter.notifyDataSetChanged();

            photoViewPager.setAdapter(photoViewPagerAdapter);

        }
        photoViewPager.setCurrentItem(currentIndex);
        super.onActivityReenter(resultCode, data);
    }

    private void setPlaceHolderView(PlaceHolderStyle style){
        // The generic header and body are set first; styles that have their own text overwrite
        // them, and NONE keeps the generic text.
        placeHolderView.setVisibility(View.VISIBLE);

        ImageView logo = placeHolderView.findViewById(R.id.group_parro);
        TextView header = placeHolderView.findViewById(R.id.sync_head);
        TextView body = placeHolderView.findViewById(R.id.sync_body);

        header.setText(Constants.getString(R.string.privacy_no_children_placeholder));
        body.setText(getPlaceHolderBodyString());

        switch (style){
            case NO_CHILDREN:
                // Styles that leave nothing to show also hide the photo pager and spinner, just as
                // the no-settings response does.
                photoViewPager.setVisibility(View.GONE);
                spinnerWrapper.setVisibility(View.GONE);
                logo.setVisibility(View.VISIBLE);
                header.setText(Constants.getString(R.string.placeholder_nochildren_header));
                body.setText(Constants.getString(getNoChildrenBodyString()));
                break;
            case NO_GUARDIAN:
                logo.setVisibility(View.VISIBLE);
                header.setText(Constants.getString(R.string.placeholder_noguardian_header));
                body.setText(getPlaceHolderBodyString());
                break;
            case TEACHER_GROUP:
                photoViewPager.setVisibility(View.GONE);
                spinnerWrapper.setVisibility(View.GONE);
                logo.setVisibility(View.VISIBLE);
                header.setText(Constants.getString(R.string.placeholder_teacher_header));
                body.setText(Constants.getString(R.string.placeholder_teacher_body));
                break;
            case NO_SELECTION:
                logo.setVisibility(View.GONE);
                header.setText(Constants.getString(R.string.placeholder_noselection_header));
                body.setText(Constants.getString(R.string.placeholder_noselection_body));
                break;
            case EMPTY_LIST:
                logo.setVisibility(View.VISIBLE);
                header.setText(Constants.getString(R.string.placeholder_noprivacy_header));
                body.setText(Constants.getString(R.string.placeholder_noprivacy_body));
                break;
            default:
                break;
        }

    }

    @Override
    protected void createButton(Button button){
        button.setTypeface(StaticValues.getParroFont());
        button.setText("\ue63c");
        button.setTextSize(24f);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Zendesk support setup is called before a help article is opened by its
                // numeric id.
                Constants.initZendesk();
                ViewArticleActivity.startActivity(getActivity(), new SimpleArticle(360007286191L, null));
            }
        });
    }

    /**
     * Like getPlaceHolderBodyString, a protected hook that returns the group wording. Subclasses
     * can override it to show other text.
     */
    protected int getNoChildrenBodyString(){
        return R.string.placeholder_nochildren_body_group;
    }

    @Override
    protected boolean canChangeSubtitle(){
        return true;
    }

    public interface OnFragmentInteractionListener {
        void onShowPhotos(Fragment fragment, ArrayList<GalleryViewable> galleryViewables, boolean shouldShowShare, View sharedView, int positionForAnimation);
        void onReady();
    }
}
