/*
 * Lists resource commitments for a calendar event context as a specialisation of the shared
 * overview fragment. Items come first from VolunteerRepo for the selected context, and a
 * LoadResourceCommitmentEvent then asks for fresh data. That response goes back through the base
 * class's onItemsLoaded. Tapping a contact in the adapter builds a chat room with one member and
 * posts it. The resulting chat room goes to the router-supplied listener to start the
 * conversation, and a failure in either request shows an error snackbar.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.ResourceCommitmentAdapter;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadResourceCommitmentEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadResourceCommitmentResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostCalendarChatRoomEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostCalendarChatRoomResponseEvent;
import nl.brabezo.geon.parrocomlib.repo.VolunteerRepo;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourceCommitmentPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;
import nl.brabezo.geon.restcontract.model.identity.RGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityLinkedPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

public class VolunteerOverviewFragment extends AbstractOverviewFragment<RCalendarItemEvent, RCalendarItemResourceCommitmentPrimer> {

    private OnFragmentInteractionListener mListener;
    private ResourceCommitmentAdapter resourceCommitmentAdapter;

    /**
     * This variant sets no CONTEXT argument.
     */
    public static VolunteerOverviewFragment newInstance(BaseActivityRouter router) {
        VolunteerOverviewFragment fragment = new VolunteerOverviewFragment();
        fragment.setActivityRouter(router);
        return fragment;
    }

    /**
     * The parent event is stored under the CONTEXT key together with the router.
     */
    public static VolunteerOverviewFragment newInstance(BaseActivityRouter router, RCalendarItemEvent parentEvent) {
        VolunteerOverviewFragment fragment = new VolunteerOverviewFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("CONTEXT", parentEvent);
        fragment.setActivityRouter(router, arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateParroView(View rootView, Bundle savedInstanceState) {
        super.onCreateParroView(rootView, savedInstanceState);
    }

    /**
     * Loading more does nothing on this screen.
     */
    @Override
    public void onStartLoadMore(int count) {

    }

    @Override
    protected RecyclerView.Adapter createNewAdapter() {
        // The adapter is built over the currentItems list that exists when it is created.
        resourceCommitmentAdapter = new ResourceCommitmentAdapter(getContext(), currentItems) {
            @Override
            protected void onStartConversation(RIdentityLinkedPrimer contact) {
                RChatRoomPrimer chatRoomPrimer = new RChatRoomPrimer();
                RChatRoomMember chatRoomMember = new RChatRoomMember();
                // Only guardians and teachers are set on the member. Any other contact type gives
                // a member with neither field set, and it is still posted.
                if (contact instanceof RGuardianPrimer) {
                    chatRoomMember.setGuardian((RGuardianPrimer) contact);
                } else if (contact instanceof RTeacherPrimer) {
                    chatRoomMember.setTeacher((RTeacherPrimer) contact);
                }
                chatRoomPrimer.getMembers().add(chatRoomMember);
                BusProvider.getInstance().post(new PostCalendarChatRoomEvent(chatRoomPrimer));
            }
        };
        return resourceCommitmentAdapter;
    }

    /**
     * The server total is always reported as zero.
     */
    @Override
    protected long getServerTotal() {
        return 0;
    }

    @Subscribe
    public void onPostChatRoomResponseEvent(PostCalendarChatRoomResponseEvent event) {
        // On error only the snackbar is shown. On success the created chat room is passed to the
        // listener.
        if (event.getRetrofitError() != null) {
            ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
        } else {
            mListener.onStartConversation(event.getChatRoomPrimer());
        }
    }

    @Override
    protected void setSelectedItem(RCalendarItemResourceCommitmentPrimer o) {
        super.setSelectedItem(o);
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        // Pull-to-refresh is turned off for this list.
        return false;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_child_overview;
    }

    public interface OnFragmentInteractionListener {
        void onStartConversation(RChatRoomPrimer chatRoomPrimer);
    }

    @Override
    protected ArrayList<RCalendarItemResourceCommitmentPrimer> getListFromRepo() {
        // currentItems is replaced by a new list on every call, and the repo entries are copied
        // into it. A null or empty repo result gives an empty list rather than null.
        currentItems = new ArrayList<>();
        List<RCalendarItemResourceCommitmentPrimer> repoList = VolunteerRepo.getInstance().getCurrentItems(selectedContext);
        if (repoList != null && !repoList.isEmpty()) {
            currentItems.addAll(repoList);
        }
        return currentItems;
    }

    @Override
    protected void getItems() {
        // After the base class's loading step, the selected context and the current items are
        // posted to request fresh commitments.
        super.getItems();
        BusProvider.getInstance().post(new LoadResourceCommitmentEvent(selectedContext, currentItems));
    }

    @Subscribe
    public void onGetDetailsResponse(LoadResourceCommitmentResponseEvent responseEvent) {
        // Only a response without an error reaches the base class's onItemsLoaded. A failed
        // response only shows a snackbar.
        if (responseEvent.getRetrofitError() == null) {
            super.onItemsLoaded(responseEvent);
        } else {
            ErrorSnackbar.create(coordinatorLayout, responseEvent.getRetrofitError());
        }
    }

    @Override
    protected void detachListener() {
        super.detachListener();
        // The router reference is cleared after the base class has detached.
        mListener = null;
    }

    @Override
    protected void setListener(BaseActivityRouter router) {
        // The router must implement OnFragmentInteractionListener, otherwise this cast throws
        // ClassCastException.
        mListener = (OnFragmentInteractionListener) router;
    }

    @Override
    protected String getFragmentTitle() {
        return Constants.getString(R.string.title_volunteers);
    }

    @Override
    protected void setActionButtonVisibility(Button actionButton) {
        // The action button is visible only in multiple-select mode.
        if (isMultipleSelect) {
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }
}
