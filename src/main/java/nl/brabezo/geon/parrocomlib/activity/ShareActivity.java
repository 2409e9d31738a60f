/*
 * Collects the content URIs shared into the app from a single or multiple send intent and sorts
 * each one by MIME type: images become media store ids, a video becomes a video attachment, and
 * anything else becomes a file attachment. All three go into a share router, which becomes the
 * activity's default router. Items whose id or local path cannot be resolved are skipped and
 * reported with one toast for the whole share.
 */
package nl.brabezo.geon.parrocomlib.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.Toast;

import java.util.ArrayList;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.model.FileAttachment;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.router.ShareWithParroRouter;
import nl.brabezo.geon.parrocomlib.util.BitmapUtil;
import nl.brabezo.geon.parrocomlib.util.FilePath;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentType;

/**
 * Target of the system share sheet: photos, a video or files shared from another app go into a
 * {@link ShareWithParroRouter}, which lets the user pick a group or a conversation for them.
 * Photos and videos are passed by their media store id, as the app's own picker does.
 */
public class ShareActivity extends ParroBaseActivity {

    @Override
    protected BaseActivityRouter getDefaultActivityRouter() {
        // Without an account the login comes first.
        if (Constants.getAccount() == null) {
            return null;
        }

        ShareWithParroRouter shareWithParroRouter = new ShareWithParroRouter(this);
        ArrayList<Integer> bitmapIds = new ArrayList<>();
        ArrayList<Integer> videoIds = new ArrayList<>();
        ArrayList<FileAttachment> attachmentUris = new ArrayList<>();
        // Set by any item that cannot be resolved, so a share with several such items still shows
        // only one toast.
        boolean notUsable = false;

        for (Uri uri : getSharedUris(getIntent())) {
            // The shared type holds for every item unless it is a wildcard, as in a mixed share.
            String mimeType = getIntent().getType();
            if (mimeType == null || mimeType.contains("*")) {
                mimeType = getContentResolver().getType(uri);
            }

            if (mimeType != null && mimeType.startsWith("image/")) {
                Integer id = BitmapUtil.getIdFromUri(this, uri);
                // An image is passed only by its media store id, and an id of -1 means the URI
                // matched no media store entry, so the image is dropped.
                if (id > -1) {
                    bitmapIds.add(id);
                } else {
                    notUsable = true;
                }
            } else {
                // Videos and other files need a local file path, and without one the item is
                // dropped, even if it is a video.
                String path = FilePath.getPath(this, uri);
                if (path == null) {
                    notUsable = true;
                } else if (mimeType != null && mimeType.startsWith("video/")) {
                    FileAttachment video = new FileAttachment(path, mimeType);
                    video.setAttachmentType(RAttachmentType.VIDEO);
                    // The media store id is optional for a video: without it the video is still
                    // shared, by its path only.
                    Integer id = BitmapUtil.getIdFromUri(this, uri);
                    if (id > -1) {
                        video.setOriginalUriId(id);
                        videoIds.add(id);
                    }
                    // The router holds one video, so each further video in a share replaces the
                    // previous one, while all their ids stay in videoIds.
                    shareWithParroRouter.setVideoUri(video);
                } else {
                    attachmentUris.add(new FileAttachment(path, mimeType));
                }
            }
        }

        if (notUsable) {
            Toast.makeText(this, Constants.getString(R.string.attachment_not_local), Toast.LENGTH_LONG).show();
        }

        // The lists are set even when empty, so the router never gets a null list from here.
        shareWithParroRouter.setBitmapIds(bitmapIds);
        shareWithParroRouter.setVideoIds(videoIds);
        shareWithParroRouter.setAttachmentUris(attachmentUris);
        return shareWithParroRouter;
    }

    /**
     * Reads EXTRA_STREAM as one URI for ACTION_SEND and as a list for ACTION_SEND_MULTIPLE. Any
     * other action or a missing extra gives an empty list, and the router then gets nothing to
     * share.
     */
    private ArrayList<Uri> getSharedUris(Intent intent) {
        ArrayList<Uri> uris = new ArrayList<>();
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                uris.add(uri);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            ArrayList<Parcelable> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (streams != null) {
                for (Parcelable stream : streams) {
                    uris.add((Uri) stream);
                }
            }
        }
        return uris;
    }

    @Override
    protected int getLayoutId() {
        // Uses the same single pane layout as SinglePaneActivity.
        return R.layout.activity_single_pane;
    }
}
