/*
 * Shows guardian privacy settings for one chatroom by overriding the hooks of
 * PrivacySettingsGroupFragment. The chatroom id comes from the arguments or the saved state.
 * Members and gallery items are read from activity-scoped view models in getViewModel, and
 * onCreateParroView then narrows the members to those with a guardian, showing a placeholder when
 * none remain. getPrivacySettings posts a request on the Otto bus only when members remain, and
 * the response handler hides the progress bar and then shows either the settings or an error
 * snackbar. Image clicks and deletions are forwarded to the activity router, cast to the listener
 * interface.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetPrivacySettingsForGuardiansEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetPrivacySettingsForGuardiansResponseEvent;
import nl.brabezo.geon.parrocomlib.model.ChatroomMembersViewModel;
import nl.brabezo.geon.parrocomlib.model.GalleryViewableViewModel;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.util.GalleryViewable;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;

public class PrivacySettingsGuardianFragment extends PrivacySettingsGroupFragment {

    /**
     * One key serves both the arguments bundle and the saved state, so onCreate can read the id
     * from either place.
     */
    private static final String CHATROOM_ID = "chatroomID";
    private OnFragmentInteractionListener mListener;
    private List<RChatRoomMember> members;
    /**
     * Boxed, and stays null when neither the arguments nor the saved state carry CHATROOM_ID.
     */
    private Long chatroomId;

    /**
     * chatroomId must be non-null, because putLong unboxes it.
     */
    public static PrivacySettingsGuardianFragment newInstance(BaseActivityRouter activityRouter, Long chatroomId) {
        Bundle bundle = new Bundle();
        bundle.putLong(CHATROOM_ID, chatroomId);

        PrivacySettingsGuardianFragment fragment = new PrivacySettingsGuardianFragment();
        fragment.setActivityRouter(activityRouter, bundle);
        return fragment;
    }

    @Override
    public void onImageClicked(View v, int position) {
        // mListener is null after detachListener, so clicks are ignored from then on.
        if (mListener != null) {
            // The gallery items go out in a fresh ArrayList, with canSelect set to true.
            mListener.onShowPhotos(PrivacySettingsGuardianFragment.this, 
                    new ArrayList<GalleryViewable>(idBitmaps), true, v, position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh creation reads the id from the arguments, while a recreation takes the copy
        // stored by onSaveInstanceState.
        if (savedInstanceState == null) {
            if (getArguments().containsKey(CHATROOM_ID)) {
                chatroomId = getArguments().getLong(CHATROOM_ID);
            }
        } else {
            if (savedInstanceState.containsKey(CHATROOM_ID)) {
                chatroomId = savedInstanceState.getLong(CHATROOM_ID);
            }
        }
    }

    @Override
    protected void generateSubTitle() {
        // not applicable for Guardian
    }

    @Override
    protected void getViewModel() {

        ChatroomMembersViewModel chatModel = ViewModelProviders.of(getActivity()).get(ChatroomMembersViewModel.class);
        // Members and gallery items come from activity-scoped view models, so they are the same
        // lists other screens of the activity hold; filtering below works on a copy of the members.
        members = chatModel.getChatroomMembers().getValue();
        GalleryViewableViewModel handler = ViewModelProviders.of(getActivity()).get(GalleryViewableViewModel.class);
        idBitmaps = handler.getGalleryItemsViewModel().getValue();
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        super.onCreateParroView(view, savedInstanceState);
        List<RChatRoomMember> memberToRemove = new ArrayList<>();
        // members is only filtered when the view model has a value, so a null value falls
        // through to the placeholder below.
        if (members != null) {
            // Guardian-less members are collected first and removed after the loop, because
            // removing inside the for-each would throw ConcurrentModificationException.
            members = new ArrayList<>(members);
            for (RChatRoomMember member:members) {
                if (member.getGuardian() == null){
                    memberToRemove.add(member);
                }
            }
            // For example, members A (with a guardian), B (no guardian) and C (with a guardian)
            // leave A and C.
            members.removeAll(memberToRemove);
        }
        // With no guardian members, the placeholder shows the no-guardian header and body, and the
        // progress bar and spinner are hidden.
        if (members == null || members.isEmpty()){
            placeHolderView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            settingSpinner.setVisibility(View.GONE);
            TextView title = (TextView) view.findViewById(R.id.sync_head);
            TextView body = (TextView) view.findViewById(R.id.sync_body);
            title.setText(Constants.getString(R.string.placeholder_noguardian_header));
            body.setText(Constants.getString(R.string.privacy_no_children_placeholder_body));
        } else {
            placeHolderView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onImageDeleted() {
        if (mListener != null) {
            mListener.onImageDeleted();
        }
    }

    @Override
    public void onImageLoaded() {
        startPostponedEnterTransition();
        getActivity().supportStartPostponedEnterTransition();
    }

    @Override
    protected void setActionButtonVisibility(Button actionButton) {
        actionButton.setVisibility(View.GONE);
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_privacy_setting_child;
    }

    @Override
    protected void setListener(BaseActivityRouter activityRouter) {
        mListener = (PrivacySettingsGuardianFragment.OnFragmentInteractionListener) activityRouter;
    }

    @Override
    protected void getPrivacySettings() {
        // The request is skipped when no guardian members remain, so the progress bar stays hidden
        // as onCreateParroView left it.
        if (members != null && !members.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
            BusProvider.getInstance().post(new GetPrivacySettingsForGuardiansEvent(chatroomId));
        }
    }

    @Subscribe
    public void onGetPrivacySettingsGuardianResponseEvent(GetPrivacySettingsForGuardiansResponseEvent event) {
        // The progress bar is hidden for both success and error responses.
        progressBar.setVisibility(View.GONE);
        if (event.getRetrofitError() == null) {
            showPrivacySettings(event);
        } else {
            ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
        }
    }

    @Override
    protected String getPlaceHolderBodyString() {
        return Constants.getString(R.string.privacy_no_children_placeholder_body);
    }

    @Override
    protected void detachListener() {
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When members exist but the gallery list is null or empty, the listener is told an image
        // was deleted.
        if (members != null && members.size() > 0 && (idBitmaps==null || idBitmaps.size()==0) && mListener!=null) {
            mListener.onImageDeleted();
        }
    }

    @Override
    protected PlaceHolderStyle determinePlaceHolderStyle() {
        PlaceHolderStyle placeholderStyle = PlaceHolderStyle.NONE;
        // The style depends only on the filtered member list: NO_GUARDIAN when it is null or
        // empty, otherwise NONE.
        if (members == null || members.isEmpty()) {
            placeholderStyle = PlaceHolderStyle.NO_GUARDIAN;
        } 
        return placeholderStyle;
    }

    @Override
    protected int getNoChildrenBodyString() {
        return R.string.privacy_no_children_placeholder_body;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // This stored id is what onCreate restores when savedInstanceState is non-null.
        outState.putLong(CHATROOM_ID,chatroomId);
        super.onSaveInstanceState(outState);
    }

    /**
     * The activity router must implement this, since setListener casts it and a router without it
     * throws ClassCastException.
     */
    public interface OnFragmentInteractionListener {
        void onImageDeleted();

        void onShowPhotos(Fragment fragment,
                                     ArrayList<GalleryViewable> idBitmaps, boolean canSelect,
                                     View sharedView, int currentPosition);
    }

}
