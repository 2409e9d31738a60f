/*
 * Prepares and uploads a send event's images, file attachments and videos to cloud storage in
 * stages, and also handles avatar upload and avatar removal requested over the event bus. `start`
 * resets the shared counters and launches background tasks: a thumbnail and a large image task per
 * id, and a compression task per video. Each finished task calls `checkPreperationFinished`, which
 * asks the server for upload slots once everything is ready. `prepareUploadImagesToAmazon` then
 * hands each slot, in request order, to an upload helper, and `checkUploadToAmazonReady` finishes
 * the send once the sent count reaches `totalAttachments`. Because every run of `start` replaces
 * these counters, they always describe the most recent send, and subclasses supply the attachment
 * objects, state posts and final event.
 */
package nl.brabezo.geon.parrocomlib.repo;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.PreparedImage;
import nl.brabezo.geon.parrocomlib.RestApiDispenser;
import nl.brabezo.geon.parrocomlib.enums.ProgressState;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteAvatarEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteAvatarResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SendImageEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UploadAvatarEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UploadAvatarResponseEvent;
import nl.brabezo.geon.parrocomlib.model.FileAttachment;
import nl.brabezo.geon.parrocomlib.rest.ParroCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.FileUploadApi;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.MeApi;
import nl.brabezo.geon.parrocomlib.util.ProgressRequestBody;
import nl.brabezo.geon.parrocomlib.util.SaveAvatarImageAsyncTask;
import nl.brabezo.geon.parrocomlib.util.SaveLargeImageAsyncTask;
import nl.brabezo.geon.parrocomlib.util.SaveThumbAsyncTask;
import nl.brabezo.geon.parrocomlib.util.VideoCompressAsyncTask;
import nl.brabezo.geon.restcontract.model.attachment.RAttachment;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentDocumentEntry;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentImageEntry;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentType;
import nl.brabezo.geon.restcontract.model.auth.RAccount;
import nl.brabezo.geon.restcontract.model.fileupload.RFileUploadInfo;

import retrofit2.Call;
import retrofit2.Response;

/**
 * EVENTTYPE is the send event that carries ids and attachment uris. ATTACHMENTTYPE is the
 * attachment model that subclasses build through `createAttachment` and `createFileAttachment` and
 * store back on the event.
 */
public abstract class FileUploadRepo<EVENTTYPE extends SendImageEvent, ATTACHMENTTYPE extends RAttachment> implements ProgressRequestBody.ProgressListener<EVENTTYPE> {

    private Context context;
    private Bus bus;
    private List<PreparedImage> preparedImages;
    /**
     * Maps an id's position in the id list to the prepared images for that id, filled with both
     * its thumbnail and its large version as they arrive.
     */
    private Map<Integer, List<PreparedImage>> bitmapHashmap;
    /**
     * The number of prepared images expected, which is two per id. The failure paths reset it to
     * 0, or to `sentFiles` when an upload fails.
     */
    private AtomicInteger totalImages;
    /**
     * The number of uploads expected: two per id plus one per attachment uri. It is compared
     * against `sentFiles` to detect completion.
     */
    private AtomicInteger totalAttachments;
    private AtomicInteger sentFiles;
    /**
     * Once set, stops `transferred` from posting further upload progress.
     */
    private boolean uploadFailed;
    /**
     * Byte total used as the progress denominator: prepared image sizes plus attachment file
     * lengths. It is an int, so the sizes must fit in an int.
     */
    private int totalSize;
    private AtomicLong bytesSent;
    /**
     * `totalVideo` and `videosCompressed` split the first half of the progress bar between videos
     * during compression.
     */
    private int totalVideo = 0;
    protected ProgressState currentState;
    private int videosCompressed = 0;

    public FileUploadRepo(Context context, Bus bus) {
        this.context = context;
        this.bus = bus;
        totalImages = new AtomicInteger();
        totalAttachments = new AtomicInteger();
    }

    protected void start(final EVENTTYPE sendImageEvent) {
        currentState = ProgressState.STARTED;
        postState(ProgressState.STARTED, 0, 0, sendImageEvent);
        // The temporary image folder is emptied only when external storage is mounted.
        // `isDirectory` guards `list()`, which returns null for a path that is not a directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File imageSaveTempLocation = Constants.getImageSaveTempLocation();
            imageSaveTempLocation.mkdirs();
            if (imageSaveTempLocation.isDirectory()) {
                String[] children = imageSaveTempLocation.list();
                for (int i = 0; i < children.length; i++) {
                    new File(imageSaveTempLocation, children[i]).delete();
                }
            }
        }
        // Fresh atomic objects are created per run, so callbacks still holding the old objects
        // cannot affect the new counts.
        sentFiles = new AtomicInteger();
        bytesSent = new AtomicLong();
        totalImages.set(0);
        totalAttachments.set(0);
        sentFiles.set(0);
        bytesSent.set(0);

        totalVideo = 0;
        videosCompressed = 0;


        totalSize = 0;
        uploadFailed = false;
        preparedImages = new ArrayList<PreparedImage>();
        bitmapHashmap = new HashMap<>();

        // Each list is keyed by an id's position in the id list. Later,
        // prepareUploadImagesToAmazon reads these lists by position 0..size-1.
        if (sendImageEvent.getIdList() != null && !sendImageEvent.getIdList().isEmpty()) {
            for (int position = 0; position < sendImageEvent.getIdList().size(); position++) {
                bitmapHashmap.put(position, new ArrayList<PreparedImage>());
            }
            // Each id produces a thumbnail and a large image, so 3 ids give 6 expected images.
            totalImages.set(sendImageEvent.getIdList().size() * 2);
        }
        if (totalImages.get() > 0) {  // Images exist
            int activeImages = 0;
            if (sendImageEvent.getAttachmentUriList() != null) {
                activeImages = sendImageEvent.getAttachmentUriList().size();
            }
            // For example, 3 ids and 2 attachment uris give 6 + 2 = 8 uploads expected.
            totalAttachments.set(totalImages.get() + activeImages);
            prepareImages(sendImageEvent.getIdList(), sendImageEvent);

            if (sendImageEvent.getAttachmentUriList() != null) {
                for (FileAttachment a : sendImageEvent.getAttachmentUriList()) {
                    if (a.getAttachmentType() == RAttachmentType.VIDEO) totalVideo++;
                }
                compressVideoAttachments(sendImageEvent.getAttachmentUriList(), sendImageEvent);
            }

        }
        else { // No Images, check others
            // Without ids, only the attachment uris are counted.
            totalAttachments.set(sendImageEvent.getAttachmentUriList().size());
            totalVideo = 0;
            for (FileAttachment a : sendImageEvent.getAttachmentUriList()) {
                if (a.getAttachmentType() == RAttachmentType.VIDEO) totalVideo++;
            }

            // With videos present, the slot request happens later from `checkPreperationFinished`
            // after the last compression; it passes there because `totalImages` is 0 and
            // `preparedImages` is empty.
            if (sendImageEvent.getAttachmentUriList() != null && totalVideo > 0) { //Compress videos
                compressVideoAttachments(sendImageEvent.getAttachmentUriList(), sendImageEvent);
            }
            else { //no images, no videos, just files
                // Plain files need no preparation, so the upload slots are requested immediately.
                getFileUploadInfo(sendImageEvent);
            }

        }

    }

    /**
     * Send all videofiles to be compressed
     */
    private void compressVideoAttachments(ArrayList<FileAttachment> uriList, EVENTTYPE task) {
        for (FileAttachment a : uriList) {
            if (a.getAttachmentType() == RAttachmentType.VIDEO) {
                startVideoCompressTask(a, task);
            }
        }
    }

    /**
     * Send single video for compression
     */
    private void startVideoCompressTask(final FileAttachment anAttachment, final EVENTTYPE aTaskEvent) {

        VideoCompressAsyncTask bitmapWorker = new VideoCompressAsyncTask(context) {
            @Override
            protected void onProgressUpdate(Integer... values) {
                int compressProgress = values[0];
                int videoExpectedShare = 50;
                // Compression fills progress 0..50, split evenly by integer division. With 3
                // videos each share is 50 / 3 = 16.
                if (totalVideo > 0) videoExpectedShare = 50 / totalVideo;

                // Example with 2 videos: the share is 25, so the second video at 40% gives 1*25 +
                // 0.4*25 = 35 of 100.
                int cumulativeCompressedAmount = Math.round((videosCompressed * videoExpectedShare) + ((compressProgress / 100f) * videoExpectedShare));
                postState(ProgressState.COMPRESSING, cumulativeCompressedAmount, 100, aTaskEvent);
                Log.d("COMPRESS", "progress: " + compressProgress);
                Log.d("COMPRESS", "progress, cum: " + cumulativeCompressedAmount);

            }

            @Override
            protected void onPostExecute(FileAttachment fileAttachment) {
                videosCompressed++;
                //old attachment can now be thrown away, should be done automatically since there is no reference
                anAttachment.setFileLocation(fileAttachment.getFileLocation());
                // Marking the attachment compressed is what lets `checkPreperationFinished` count
                // this video as done.
                anAttachment.setCompressed(true);
                checkPreperationFinished(aTaskEvent);

            }
        };
        bitmapWorker.execute(anAttachment);

    }

    private void prepareImages(List<Integer> images, final EVENTTYPE sendImageEvent) {
        currentState = ProgressState.PREPARING;
        postState(ProgressState.PREPARING, 0, 0, sendImageEvent);
        // Both tasks receive the same id and position. The resulting `PreparedImage` carries that
        // position as its index, which selects its list in `bitmapHashmap`.
        for (int position = 0; position < images.size(); position++) {
            Integer imageId = images.get(position);
            SaveThumbAsyncTask bitmapWorker = new SaveThumbAsyncTask(context) {
                @Override
                protected void onPostExecute(PreparedImage image) {
                    FileUploadRepo.this.onPreparedBitmapResult(image, sendImageEvent);
                }

                @Override
                protected void onCancelled() {
                    // A cancelled task sets the expected image count to zero.
                    totalImages.set(0);
                }
            };
            bitmapWorker.execute(imageId, position);

            SaveLargeImageAsyncTask largeBitmapWorker = new SaveLargeImageAsyncTask(context) {
                @Override
                protected void onPostExecute(PreparedImage image) {
                    FileUploadRepo.this.onPreparedBitmapResult(image, sendImageEvent);
                }

                @Override
                protected void onCancelled() {
                    totalImages.set(0);
                }
            };
            largeBitmapWorker.execute(imageId, position);
        }

    }

    private void onPreparedBitmapResult(PreparedImage image, EVENTTYPE task) {
        if (image == null) {
            // A null image fails the whole send. Later results then skip the else branch because
            // the state is FAILED.
            onUploadingFailed(task, new RetrofitError("Could not save image"));
        }
        else if (currentState != ProgressState.FAILED) {
            preparedImages.add(image);
            // Both the flat list, used for counting and sizes, and the per-position list, used for
            // ordered upload, receive the image.
            bitmapHashmap.get(image.getIndex()).add(image);
            checkPreperationFinished(task);
        }
    }

    /**
     * Check if both prepping all images and compressing all videos is done
     */
    private void checkPreperationFinished(EVENTTYPE aTaskEvent) {
        // This local shadows the `videosCompressed` field; here it only means that no video is
        // still uncompressed.
        boolean videosCompressed = true;
        if (aTaskEvent.getAttachmentUriList() != null)
        {
            for (FileAttachment a : aTaskEvent.getAttachmentUriList()) {
                if (a.getAttachmentType() == RAttachmentType.VIDEO && !a.isCompressed()) {
                    videosCompressed = false;
                    Log.d("COMPRESS", "Compressed finished: false");
                    break;
                }
            }
        }
        Log.d("COMPRESS", "Compressed finished: " + videosCompressed);
        // Ready only when every expected image has arrived and no video is pending. With 2 ids
        // this first passes on the fourth image result. Image sizes are added to `totalSize` at
        // that point.
        if (preparedImages != null && preparedImages.size() == totalImages.get() && videosCompressed) {
            for (PreparedImage image : preparedImages) {
                totalSize += image.getSize();
            }
            getFileUploadInfo(aTaskEvent);
        }
    }

    private void getFileUploadInfo(final EVENTTYPE sendImageEvent) {
         ParroCallback<LinkableWrapper<RFileUploadInfo>> callback = new ParroCallback<LinkableWrapper<RFileUploadInfo>>() {
             @Override
             public void onSuccess(Call<LinkableWrapper<RFileUploadInfo>> call,
                                      Response<LinkableWrapper<RFileUploadInfo>> response) {
                prepareUploadImagesToAmazon(sendImageEvent, response.body().getItems());
             }

             @Override
             protected void onFailed(Call<LinkableWrapper<RFileUploadInfo>> call, RetrofitError retrofitError) {
                 totalImages.set(0);
                 onUploadingFailed(sendImageEvent, retrofitError);
             }
         };

        FileUploadApi restApi = RestApiDispenser.getRestApi(FileUploadApi.class);
        List<String> contentTypeList = new ArrayList<>();
        // One JPEG entry per expected image comes first, followed by each attachment's mime type.
        // The server's slot list is consumed in this same order by index.
        for (int i = 0; i < totalImages.get(); i++) {
            contentTypeList.add("image/jpeg");
        }
        if (sendImageEvent.getAttachmentUriList() != null && !sendImageEvent.getAttachmentUriList().isEmpty()) {
            for (int i = 0; i < sendImageEvent.getAttachmentUriList().size(); i++) {
                String mimeType = sendImageEvent.getAttachmentUriList().get(i).getMimeType();
                // Attachment lengths are added when the slots are requested, so `totalSize` is
                // complete before uploading starts.
                totalSize += new File(sendImageEvent.getAttachmentUriList().get(i).getFileLocation()).length();
                contentTypeList.add(mimeType);
            }
        }
        restApi.prepare(contentTypeList).enqueue(callback);
    }

    private void prepareUploadImagesToAmazon(EVENTTYPE sendImageEvent, List<RFileUploadInfo> fileUploadInfos) {
        currentState = ProgressState.UPLOADING;
        // When videos were compressed, the first half of the bar is already used, so uploading
        // starts at 50 of 100.
        if (totalVideo > 0) {
            postState(ProgressState.UPLOADING, 50, 100, sendImageEvent);
        }
        else {
            postState(ProgressState.UPLOADING, 0, 0, sendImageEvent);
        }
        List<ATTACHMENTTYPE> attachments = getAttachmentsFromEvent(sendImageEvent);
        if (attachments == null) {
            attachments = new ArrayList<ATTACHMENTTYPE>();
        }
        // New attachment ids continue after any attachments already on the event. For example, 2
        // existing attachments and 3 ids give ids 2, 3 and 4.
        int offset = attachments.size();
        int index = 0;
        if (sendImageEvent.getIdList() != null) {
            // prepared images are keyed by their position in the id list
            for (int position = 0; position < sendImageEvent.getIdList().size(); position++) {
                ATTACHMENTTYPE rAnnouncementAttachment = createAttachment(position + offset);
                attachments.add(rAnnouncementAttachment);
                // Each position's two images each take the next upload slot, in the order they
                // finished preparing.
                for (PreparedImage preparedImage : bitmapHashmap.get(position)) {
                    uploadImageToAmazon(fileUploadInfos.get(index), preparedImage, sendImageEvent, rAnnouncementAttachment);
                    index++;
                }
            }
        }

        if (sendImageEvent.getAttachmentUriList() != null) {
            // File attachments are numbered after all image attachments, and they use the slots
            // that follow the image slots.
            offset = attachments.size();
            for (int i = 0; i < sendImageEvent.getAttachmentUriList().size(); i++) {
                ATTACHMENTTYPE rAnnouncementAttachment = createFileAttachment(i + offset, sendImageEvent.getAttachmentUriList().get(i).getAttachmentType());
                attachments.add(rAnnouncementAttachment);
                FileAttachment uploadFile = sendImageEvent.getAttachmentUriList().get(i);
                uploadFileToAmazon(fileUploadInfos.get(index), uploadFile, sendImageEvent, rAnnouncementAttachment);
                index++;
            }
        }
        // The attachment list is stored while uploads are still running; success callbacks later
        // add entries to these same attachment objects.
        setAttachments(sendImageEvent, attachments);
    }

    private void uploadImageToAmazon(RFileUploadInfo fileUploadInfo, PreparedImage preparedImage, final EVENTTYPE sendImageEvent, final ATTACHMENTTYPE rAnnouncementAttachment) {
        AmazonUploadHelper<EVENTTYPE> amazonUploadHelper = new AmazonUploadHelper<EVENTTYPE>() {
            @Override
            protected void onAfterUploadSuccess(RAttachmentImageEntry rAttachmentImageEntry) {
                // Image entries are appended in completion order, while document entries are
                // inserted at the front.
                rAnnouncementAttachment.getEntries().add(rAttachmentImageEntry);
                sentFiles.getAndIncrement();
                checkUploadToAmazonReady(sendImageEvent);
            }

            @Override
            protected void onAfterUploadFailed(RetrofitError e) {
                uploadFailed = true;
                // On failure the expected image count drops to the number already sent.
                totalImages.set(sentFiles.get());
                onUploadingFailed(sendImageEvent, e);
            }

        };
        amazonUploadHelper.upload(fileUploadInfo, preparedImage, this, context, sendImageEvent);
    }

    private void uploadFileToAmazon(RFileUploadInfo fileUploadInfo, FileAttachment uploadFile, final EVENTTYPE sendImageEvent, final ATTACHMENTTYPE rAnnouncementAttachment) {
        AmazonFileUploadHelper<EVENTTYPE> amazonUploadHelper = new AmazonFileUploadHelper<EVENTTYPE>() {
            @Override
            protected void onAfterUploadSuccess(RAttachmentDocumentEntry rAttachmentDocumentEntry) {
                rAnnouncementAttachment.getEntries().add(0, rAttachmentDocumentEntry);
                sentFiles.getAndIncrement();
                checkUploadToAmazonReady(sendImageEvent);
            }

            @Override
            protected void onAfterUploadFailed(RetrofitError e) {
                uploadFailed = true;
                totalImages.set(sentFiles.get());
                onUploadingFailed(sendImageEvent, e);
            }

        };
        amazonUploadHelper.upload(fileUploadInfo, uploadFile, this, context, sendImageEvent);
    }

    private void checkUploadToAmazonReady(EVENTTYPE sendImageEvent) {
        // Completion happens when every upload has succeeded. For example, with 3 ids and 2 files
        // this fires on the eighth success.
        if (sentFiles.get() == totalAttachments.get()) {
            // A subclass can reject the event at the last moment; the send is then treated as
            // failed instead of finished.
            if (!checkCurrentEventType(sendImageEvent))
            {
                uploadFailed = true;
                totalImages.set(0);
                onUploadingFailed(sendImageEvent, new RetrofitError("Upload failed, try again"));
                return;
            }

            // The order is: state FINISHED, then its progress post, then the subclass's send
            // event, then the optional hook.
            currentState = ProgressState.FINISHED;
            postState(ProgressState.FINISHED, 0, 0, sendImageEvent);
            postSendEvent(sendImageEvent);
            onAfterUploadSuccess();
        }
    }


    protected abstract ATTACHMENTTYPE createAttachment(int id);
    /**
     * Returns null by default, so the attachment created for each file is null unless a subclass
     * overrides this method.
     */
    protected ATTACHMENTTYPE createFileAttachment(int id, RAttachmentType rAttachmentType)
    {
        return null;
    }
    protected abstract void postSendEvent(EVENTTYPE sendImageEvent);
    protected abstract void setAttachments(EVENTTYPE sendImageEvent, List<ATTACHMENTTYPE> attachments);
    protected abstract List<ATTACHMENTTYPE> getAttachmentsFromEvent(EVENTTYPE sendImageEvent);
    protected abstract void postState(ProgressState stage, long progress, long total, EVENTTYPE event);


    protected void onAfterUploadSuccess() {
        //use this method to do aditional stuff after channel is uploaded
    }

    /**
     * The default accepts every event, letting completion proceed.
     */
    protected boolean checkCurrentEventType(EVENTTYPE event)
    {
        return true;
    }

    @Override
    public void transferred(long num, final EVENTTYPE sendImageEvent) {
        bytesSent.getAndAdd(num);
        if (!uploadFailed) {
            currentState = ProgressState.UPLOADING;
            postState(ProgressState.UPLOADING, (totalSize/2) + bytesSent.get()/2, totalSize, sendImageEvent);
        }
    }

    /**
     * Clearing `preparedImages` and setting FAILED makes later image results from
     * `onPreparedBitmapResult` be ignored. Subclasses may extend this to report the error.
     */
    protected void onUploadingFailed(EVENTTYPE event, RetrofitError retrofitError) {
        preparedImages = null;
        currentState = ProgressState.FAILED;
    }

    @Subscribe
    public void UploadAvatar(UploadAvatarEvent event) {
        totalSize = 0;
        SaveAvatarImageAsyncTask avatarImageAsyncTask = new SaveAvatarImageAsyncTask(context) {
            @Override
            protected void onPostExecute(PreparedImage image) {
                totalSize += image.getSize();
                getAvatarFileUploadInfo(image);
            }

            @Override
            protected void onCancelled() {
                totalImages.set(0);
            }
        };
        avatarImageAsyncTask.execute(event.getAvatarUri());
    }

    private void getAvatarFileUploadInfo(final PreparedImage preparedImage) {
        ParroCallback<LinkableWrapper<RFileUploadInfo>> callback = new ParroCallback<LinkableWrapper<RFileUploadInfo>>() {
            @Override
            protected void onSuccess(Call<LinkableWrapper<RFileUploadInfo>> call,
                                     Response<LinkableWrapper<RFileUploadInfo>> response) {
                // A fresh byte counter makes the avatar's transfer progress start from zero and
                // not from an earlier send.
                bytesSent = new AtomicLong();
                uploadAvatarToAmazon(response.body().getItems().get(0), preparedImage);
            }

            @Override
            protected void onFailed(Call<LinkableWrapper<RFileUploadInfo>> call, RetrofitError retrofitError) {
                totalImages.set(0);
                // This failure posts through `BusProvider`, while the upload results below post
                // through the injected `bus`.
                BusProvider.getInstance().post(new UploadAvatarResponseEvent(retrofitError));
            }
        };

        FileUploadApi restApi = RestApiDispenser.getRestApi(FileUploadApi.class);
        // A single content type means the server returns one slot, which is why only item 0 is
        // used.
        List<String> contentTypeList = Arrays.asList("image/jpeg");
        restApi.prepare(contentTypeList).enqueue(callback);
    }

    private void uploadAvatarToAmazon(RFileUploadInfo fileUploadInfo, PreparedImage preparedImage) {
        AmazonUploadHelper<EVENTTYPE> amazonUploadHelper = new AmazonUploadHelper<EVENTTYPE>() {
            @Override
            protected void onAfterUploadSuccess(RAttachmentImageEntry rAttachmentImageEntry) {
                bus.post(new UploadAvatarResponseEvent(rAttachmentImageEntry));
            }

            @Override
            protected void onAfterUploadFailed(RetrofitError retrofitError) {
                uploadFailed = true;
                totalImages.set(0);
                bus.post(new UploadAvatarResponseEvent(retrofitError));
            }

        };
        // The listener is this repo, so `transferred` runs with a null event and passes that null
        // on to `postState`.
        amazonUploadHelper.upload(fileUploadInfo, preparedImage, this, context, null); //no SendImageEvent for Avatar
    }

    @Subscribe
    public void deleteAvatar(DeleteAvatarEvent anEvent) {
        ParroCallback<RAccount> callback = new ParroCallback<RAccount>() {
            @Override
            protected void onSuccess(Call<RAccount> call, Response<RAccount> response) {
                deleteAvatarFromAccount(response.body());
            }

            @Override
            protected void onFailed(Call<RAccount> call, RetrofitError retrofitError) {
                BusProvider.getInstance().post(new DeleteAvatarResponseEvent(retrofitError));
            }
        };

        // The account is fetched first because its identity id and its avatar id form the delete
        // request.
        RestApiDispenser.getRestApi(MeApi.class).loginParent(null, null).enqueue(callback);

    }

    private void deleteAvatarFromAccount(RAccount aMyAccount) {

        ParroCallback<Void> callback = new ParroCallback<Void>() {
            @Override
            protected void onSuccess(Call<Void> call, Response<Void> response) {
                // The stored avatar link is cleared only after the server confirms the delete, and
                // then an empty response event signals success.
                Constants.setAvatarLink(null,null);
                BusProvider.getInstance().post(new DeleteAvatarResponseEvent());
            }

            @Override
            protected void onFailed(Call<Void> call, RetrofitError retrofitError) {
                BusProvider.getInstance().post(new DeleteAvatarResponseEvent(retrofitError));
            }
        };

        MeApi meApi = RestApiDispenser.getRestApi(MeApi.class);
        meApi.deleteAvatar(aMyAccount.getIdentity().self().getId(),
                aMyAccount.getIdentity().getAvatar().self().getId())
                .enqueue(callback);
    }

}
