/*
 * Uploads a prepared image to S3 through the same pre-signed browser POST form, with progress
 * reported through a ProgressRequestBody. On success it builds an RAttachmentImageEntry from the
 * upload info's key and bucket plus the PreparedImage's dimensions and size, then passes it to
 * onAfterUploadSuccess. Failures go to onAfterUploadFailed.
 */
package nl.brabezo.geon.parrocomlib.repo;

import android.content.Context;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.brabezo.geon.parrocomlib.AmazonRestApiDispenser;
import nl.brabezo.geon.parrocomlib.PreparedImage;
import nl.brabezo.geon.parrocomlib.eventbus.event.SendImageEvent;
import nl.brabezo.geon.parrocomlib.rest.ParroCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.AmazonUploadApi;
import nl.brabezo.geon.parrocomlib.util.ProgressRequestBody;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentImageEntry;
import nl.brabezo.geon.restcontract.model.fileupload.RFileUploadInfo;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class AmazonUploadHelper<EVENTTYPE extends SendImageEvent>
{
    public void upload(
        final RFileUploadInfo rFileUploadInfo, final PreparedImage preparedImage,
        ProgressRequestBody.ProgressListener progressListener, Context context, EVENTTYPE event)
    {
        // Reset to this upload's base URL before getRestApi is called below.
        AmazonRestApiDispenser.resetEnvironment(rFileUploadInfo.getBaseUrl());

        final PreparedImage image = preparedImage;
        ParroCallback<Response<Void>> parroCallback = new ParroCallback<Response<Void>>()
        {
            @Override
            protected void onSuccess(Call call, Response response)
            {
                RAttachmentImageEntry rAttachmentImageEntry = new RAttachmentImageEntry();
                rAttachmentImageEntry.setUrl(rFileUploadInfo.getKey());
                rAttachmentImageEntry.setBucket(rFileUploadInfo.getBucket());
                rAttachmentImageEntry.setHeight(image.getHeight());
                rAttachmentImageEntry.setWidth(image.getWidth());
                // Dimensions and size come from the PreparedImage, not from the file on disk.
                rAttachmentImageEntry.setSize(image.getSize());
                // The entry always records image/jpeg, whatever content type the upload info sent
                // in the form.
                rAttachmentImageEntry.setContentType("image/jpeg");
                onAfterUploadSuccess(rAttachmentImageEntry);
            }

            @Override
            protected void onFailed(Call call, RetrofitError error)
            {
                onAfterUploadFailed(error);
            }
        };

        AmazonUploadApi amazonApi =
            AmazonRestApiDispenser.getRestApi(AmazonUploadApi.class, context);

        // Streams the file at the image's location, with progress reported through the listener
        // for this event.
        RequestBody fileToUpload = new ProgressRequestBody(new File(preparedImage.getLocation()), progressListener, event);

        final MediaType mediaTypePlain = MediaType.parse("text/plain");
        // Insertion order is the multipart order; the file part must stay last for the S3 POST.
        Map<String, RequestBody> map = new LinkedHashMap<String, RequestBody>();

        map.put("acl", RequestBody.create(mediaTypePlain, rFileUploadInfo.getAcl()));
        map.put("content-type", RequestBody.create(mediaTypePlain, rFileUploadInfo.getContentType()));
        map.put("key", RequestBody.create(mediaTypePlain, rFileUploadInfo.getKey()));
        // Makes S3 reply 200 rather than 204 on success.
        map.put("success_action_status", RequestBody.create(mediaTypePlain, Integer.toString(200)));
        map.put("x-amz-algorithm", RequestBody.create(mediaTypePlain, rFileUploadInfo.getAlgoritm()));
        map.put("x-amz-credential", RequestBody.create(mediaTypePlain, rFileUploadInfo.getCredential()));
        map.put("x-amz-date", RequestBody.create(mediaTypePlain, rFileUploadInfo.getDate()));
        map.put("policy", RequestBody.create(mediaTypePlain, rFileUploadInfo.getPolicy()));
        map.put("x-amz-signature", RequestBody.create(mediaTypePlain, rFileUploadInfo.getSignature()));
        map.put("file", fileToUpload);// Do not specify FileName...

        Call<Response<Void>> responseCall = amazonApi.postAmazon(map);
        // Returns at once; the callback later calls one of the hooks below.
        responseCall.enqueue(parroCallback);
    }

    /**
     * Called from the ParroCallback after a successful upload.
     * @param rAttachmentImageEntry entry with bucket, size, etc
     */
    protected void onAfterUploadSuccess(RAttachmentImageEntry rAttachmentImageEntry)
    {
    }

    /**
     * Called from the ParroCallback after an upload has failed.
     * @param error upload error
     */
    protected void onAfterUploadFailed(RetrofitError error)
    {
    }
}
