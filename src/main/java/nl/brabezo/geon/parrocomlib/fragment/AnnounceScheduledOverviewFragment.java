/*
 * Lists a group's scheduled announcements, reusing the announcement overview machinery with its
 * own adapter and no add button or scroll listeners. onCreate copies the scheduled items from
 * AnnounceEventRepo. loadAnnouncements posts a LoadAnnouncementEvent on the bus, and the
 * subscribed response handler refills the copy from the repo. Tapping an item opens a dialog whose
 * edit button routes to the activity listener. Its delete button posts a
 * DeleteScheduledAnnouncementEvent, whose response removes the item from both lists. The activity
 * router must implement OnFragmentInteractionListener.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.AnnouncementScheduledAdapter;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteScheduledAnnouncementEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteScheduledAnnouncementResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadAnnouncementEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadAnnouncementResponseEvent;
import nl.brabezo.geon.parrocomlib.repo.AnnounceEventRepo;
import nl.brabezo.geon.parrocomlib.rest.RestCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.attachment.RAnnouncementAttachment;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEvent;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEventPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

public class AnnounceScheduledOverviewFragment extends AnnounceOverviewFragment implements RestCallback<RAnnouncementEvent>
{
    private static final String SCHEDULED_ANNOUNCEMENTS = "SCHEDULED_ANNOUNCEMENTS";
    /**
     * Set from the router in setListener and cleared in detachListener; the adapter's gallery
     * callback and the dialog's edit button call through it.
     */
    private OnFragmentInteractionListener mListener;
    private static final String MESSAGE_LIST = "MESSAGE_LIST";

    private AnnouncementScheduledAdapter announcementScheduledAdapter;

    /**
     * A separate copy, so that the clear and addAll calls in the load handler never change the
     * repo's own collection.
     */
    protected List<RAnnouncementEventPrimer> scheduledAnnouncements;

    public static AnnounceScheduledOverviewFragment newInstance(BaseActivityRouter callback)
    {
        AnnounceScheduledOverviewFragment fragment = new AnnounceScheduledOverviewFragment();
        fragment.setActivityRouter(callback);
        return fragment;
    }

    /**
     * The group travels as a serializable argument under the "GROUP" key.
     */
    public static AnnounceScheduledOverviewFragment newInstance(BaseActivityRouter callback, RGroupPrimer group)
    {
        AnnounceScheduledOverviewFragment fragment = new AnnounceScheduledOverviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("GROUP", group);
        fragment.setActivityRouter(callback, args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Wrapped in a new ArrayList, so this fragment owns the list it later clears and refills.
        scheduledAnnouncements = new ArrayList<>(AnnounceEventRepo.getInstance().getCurrentScheduledItems(selectedGroup));
        announcements = AnnounceEventRepo.getInstance().getCurrentItems(selectedGroup);
    }

    @Override
    protected void onCreateParroView(View rootView, @Nullable Bundle savedInstanceState)
    {
        super.onCreateParroView(rootView, savedInstanceState);
    }

    /**
     * No add button on the scheduled list.
     */
    @Override
    protected boolean fabButtonVisible()
    {
        return false;
    }

    @Override
    protected void loadAnnouncements()
    {
        // The request carries the group and the current announcements list; the result arrives in
        // onAnnouncementEventsLoaded.
        BusProvider.getInstance().post(new LoadAnnouncementEvent(selectedGroup, announcements, false));
    }

    @Override
    protected RecyclerView.Adapter createAdaper()
    {
        // The handlers below mutate scheduledAnnouncements, the same object passed here, and then
        // notify this adapter.
        announcementScheduledAdapter = new AnnouncementScheduledAdapter(getContext(), scheduledAnnouncements)
        {
            @Override
            protected void onEditScheduledAnnouncement(RAnnouncementEventPrimer scheduledAnnouncement)
            {
                // Editing an item first asks, through a dialog, whether to edit or delete it.
                AlertDialog dialog = createDialog(scheduledAnnouncement);
                dialog.show();
            }

            @Override
            protected void showInGallery(ArrayList<RAnnouncementAttachment> announcement_images, View view)
            {
                mListener.onImageSelected(announcement_images, view);
            }

            // Selecting an attachment does nothing on this screen.
            @Override
            protected void onAttachmentSelected(RAnnouncementAttachment announcementAttachment)
            {

            }
        };
        return announcementScheduledAdapter;
    }

    @Override
    protected void setEmptyViewText(TextView emptyText)
    {
        emptyText.setText(getString(R.string.empty_overview_scheduled_announce));
    }

    @Subscribe
    @Override
    public void onAnnouncementEventsLoaded(LoadAnnouncementResponseEvent loadScheduledAnnouncementsResponseEvent) {
        // The event payload is ignored; the list is refilled from the repo's scheduled items for
        // the group.
        scheduledAnnouncements.clear();
        scheduledAnnouncements.addAll(AnnounceEventRepo.getInstance().getCurrentScheduledItems(selectedGroup));
        announcementScheduledAdapter.notifyDataSetChanged();
        // Posted, as onStartRestCall posts the refresh on: it runs after it, however soon the answer comes.
        pullRefresh.post(() -> pullRefresh.setRefreshing(false, 1));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Left empty, so this screen adds no scroll listeners and removes none.
     */
    @Override
    protected void removeScrollListeners()
    {

    }

    @Override
    protected void setSrollListeners() {

    }

    @Override
    protected int getFragmentLayoutId()
    {
        return R.layout.fragment_announce_overview;
    }

    @Override
    protected void setListener(BaseActivityRouter activityListener)
    {
        super.setListener(activityListener);
        // The cast throws a ClassCastException unless the router implements
        // OnFragmentInteractionListener.
        mListener = (OnFragmentInteractionListener) activityListener;
    }

    @Override
    protected void detachListener()
    {
        mListener = null;
    }

    @Override
    protected String getFragmentTitle() {
        // Requires selectedGroup to be set, since its name is appended to the title.
        return getResources().getString(R.string.title_announcement_scheduled) + " " + selectedGroup.getName();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * Only turns the indicator on, posted to the view's queue; the response handler turns it off.
     */
    @Override
    public void onStartRestCall()
    {
        pullRefresh.post(new Runnable()
        {
            @Override
            public void run()
            {
                pullRefresh.setRefreshing(true);
            }
        });
    }

    @Override
    public void onFailure(RetrofitError error)
    {
        pullRefresh.setRefreshing(false);
        ErrorSnackbar.create(coordinatorLayout, error);
    }

    @Subscribe
    public void onScheduledAnnouncementDeleted(DeleteScheduledAnnouncementResponseEvent event)
    {
        // On success the event object is removed from both lists, matched by equals, before the
        // adapter is notified and a confirmation is shown.
        if (event.getRetrofitError() == null)
        {
            announcements.remove(event.getAnnouncementEvent());
            scheduledAnnouncements.remove(event.getAnnouncementEvent());
            announcementScheduledAdapter.notifyDataSetChanged();
            ErrorSnackbar.create(coordinatorLayout, getString(R.string.schedule_announcement_deleted));
        }
        else
        {
            ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
        }
    }

    /**
     * Builds, but does not show, a dialog with a custom body and title. Both buttons dismiss it
     * after acting.
     */
    private AlertDialog createDialog(final RAnnouncementEventPrimer scheduledAnnouncement)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_edit_schedule, null);
        builder.setView(view);
        View titleView = inflater.inflate(R.layout.item_title, null);
        TextView title = (TextView) titleView.findViewById(R.id.header);
        title.setText(getResources().getString(R.string.schedule_title_edit));
        builder.setCustomTitle(titleView);
        final AlertDialog dialog = builder.create();

        view.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passes this fragment, the group and the item to the activity listener.
                mListener.onEditScheduledAnnouncement(AnnounceScheduledOverviewFragment.this, selectedGroup, scheduledAnnouncement);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Deletion goes through the bus; the result arrives in
                // onScheduledAnnouncementDeleted.
                BusProvider.getInstance().post(new DeleteScheduledAnnouncementEvent(scheduledAnnouncement));
                dialog.dismiss();
            }
        });


        return dialog;
    }

    /**
     * Callbacks the hosting router must implement to create, view and edit announcements.
     */
    public interface OnFragmentInteractionListener
    {
        void onCreateNewAnnouncement(Fragment fragment, RGroupPrimer selectedGroup);

        void onImageSelected(ArrayList<RAnnouncementAttachment> announcement_images, View view);

        void onEditScheduledAnnouncement(Fragment fragment, RGroupPrimer selectedGroup, RAnnouncementEventPrimer scheduledAnnouncement);
    }
}
