/*
 * Starts the admin flow with the group overview fragment as master, and in a two-pane layout also
 * adds an announcement overview with no group as the detail. Its one acting callback,
 * onImportStarted, hands the started background process back to the calling activity and then
 * closes it. The announcement callbacks have empty bodies.
 */
package nl.brabezo.geon.parrocomlib.router;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.fragment.AnnounceOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.GroupParnasSysOverviewFragment;
import nl.brabezo.geon.parrocomlib.model.FileAttachment;
import nl.brabezo.geon.restcontract.model.attachment.RAnnouncementAttachment;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEvent;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEventPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.process.RBackgroundProcess;

public class AdminActivityRouter extends BaseActivityRouter<ParroBaseActivity> implements
        GroupParnasSysOverviewFragment.OnFragmentInteractionListener,
        AnnounceOverviewFragment.OnFragmentInteractionListener {
    /**
     * Pins the serialization version of this Serializable router; changing it makes instances
     * serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = -3351184698138094029L;

    public AdminActivityRouter(ParroBaseActivity activity) {
        super(activity);
    }

    @Override
    public void start() {
        // isTwoPane stays false until setTwoPane is called, so a router never told about the
        // layout takes the single-pane branch. Both branches put the same master fragment in
        // place.
        if (isTwoPane()) {
            getContainerActivity().replaceMasterFragmentWithoutBackstack(
                    GroupParnasSysOverviewFragment.newInstance(this));
            getContainerActivity().replaceDetailFragment(AnnounceOverviewFragment.newInstance(this, null));
        } else {
            getContainerActivity().replaceMasterFragmentWithoutBackstack(
                    GroupParnasSysOverviewFragment.newInstance(this));
        }
    }

    @Override
    public void onImportStarted(RBackgroundProcess backgroundProcess) {
        Intent returnIntent = new Intent();
        // "background_process" is the key the starting activity must read from the result intent.
        // setResult has to run before finish so the result is delivered when the activity closes.
        returnIntent.putExtra("background_process", backgroundProcess);
        getContainerActivity().setResult(Activity.RESULT_OK, returnIntent);
        getContainerActivity().finish();
    }

    @Override public String getFlowTitle() {
        return null;
    }

    // The two-pane detail overview has no group, so it offers none of these actions.
    @Override public void onCreateNewAnnouncement(Fragment fragment, RGroupPrimer selectedGroup) { }
    @Override public void onImageSelected(ArrayList<RAnnouncementAttachment> announcementImages, View view) { }
    @Override public void onScheduledAnnouncementsSelected(RGroupPrimer groupPrimer) { }
    @Override public void onReadCountDetailsClicked(RAnnouncementEventPrimer announcementPrimer, RGroupPrimer groupPrimer) { }
    @Override public void onEditAnnouncement(Fragment fragment, RGroupPrimer groupPrimer, RAnnouncementEventPrimer announcementPrimer) { }
    @Override public void onEditFailedAnnouncement(Fragment fragment, RGroupPrimer groupPrimer, RAnnouncementEvent announcementEvent, ArrayList<Integer> bitmapIds, ArrayList<FileAttachment> attachmentUris) { }
    @Override public void onLeftGroup(Fragment fragment, RGroupPrimer groupPrimer) { }
    @Override public void startVideo(String videoUri, String videoFilename, View sharedVideoView) { }

}
