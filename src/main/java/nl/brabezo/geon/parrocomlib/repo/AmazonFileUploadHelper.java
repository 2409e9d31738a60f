/*
 * Uploads a local file to S3 using a pre-signed browser POST described by an RFileUploadInfo, with
 * progress reported through a ProgressRequestBody. The form fields and the file go out as
 * multipart parts in a fixed order. On success the callback builds an RAttachmentDocumentEntry
 * from the upload info, the file's size on disk and a name cut to at most 100 characters, and
 * hands it to onAfterUploadSuccess. Failures go to onAfterUploadFailed; both hooks are empty here
 * for subclasses to override.
 */
package nl.brabezo.geon.parrocomlib.repo;

import android.content.Context;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.brabezo.geon.parrocomlib.AmazonRestApiDispenser;
import nl.brabezo.geon.parrocomlib.eventbus.event.SendImageEvent;
import nl.brabezo.geon.parrocomlib.model.FileAttachment;
import nl.brabezo.geon.parrocomlib.rest.ParroCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.AmazonUploadApi;
import nl.brabezo.geon.parrocomlib.util.ProgressRequestBody;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentDocumentEntry;
import nl.brabezo.geon.restcontract.model.fileupload.RFileUploadInfo;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class AmazonFileUploadHelper<EVENTTYPE extends SendImageEvent>
{
    private static final int MAX_FILENAME_LENGTH = 100;

    public void upload(
        final RFileUploadInfo rFileUploadInfo, FileAttachment fileLocation,
        ProgressRequestBody.ProgressListener progressListener, Context context, EVENTTYPE event)
    {
        // Runs before getRestApi, so the environment is reset to this upload's base URL before the
        // API is obtained.
        AmazonRestApiDispenser.resetEnvironment(rFileUploadInfo.getBaseUrl());
        final FileAttachment fileAttachment = fileLocation;
        ParroCallback<Response<Void>> parroCallback = new ParroCallback<Response<Void>>()
        {
            @Override
            protected void onSuccess(Call call, Response response)
            {
                RAttachmentDocumentEntry rAttachmentDocumentEntry = new RAttachmentDocumentEntry();
                rAttachmentDocumentEntry.setUrl(rFileUploadInfo.getKey());
                rAttachmentDocumentEntry.setBucket(rFileUploadInfo.getBucket());
                // The size is read from disk when the upload succeeds; File.length gives 0 if the
                // file is gone by then.
                rAttachmentDocumentEntry.setSize(new File(fileAttachment.getFileLocation()).length());

                String fileName = fileAttachment.getFileName();
                // Shortens long names to exactly 100 characters, keeping the extension when the
                // part from the last dot is at most 100 long. For example, a 110-character name
                // ending in '.pdf' has diff 10 and extLength 4, so 96 base characters plus '.pdf'
                // remain.
                if (fileName.length() > MAX_FILENAME_LENGTH)
                {
                    int diff = fileName.length() - MAX_FILENAME_LENGTH;
                    if (fileName.lastIndexOf(".") > -1
                        && fileName.length() - fileName.lastIndexOf(".") <= MAX_FILENAME_LENGTH)
                    {
                        int extLength = fileName.length() - fileName.lastIndexOf(".");
                        String extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = fileName.substring(0, fileName.length() - diff - extLength) + extension;
                    }
                    else
                    {
                        // When there is no dot, or the extension is over 100 characters, only the
                        // first 100 characters are kept.
                        fileName = fileName.substring(0, fileName.length() - diff);
                    }
                }
                rAttachmentDocumentEntry.setFilename(fileName);
                // The recorded content type is the one from the upload info, the same value sent
                // in the form.
                rAttachmentDocumentEntry.setContentType(rFileUploadInfo.getContentType());

                onAfterUploadSuccess(rAttachmentDocumentEntry);
            }

            @Override
            protected void onFailed(Call call, RetrofitError error)
            {
                onAfterUploadFailed(error);
            }
        };

        AmazonUploadApi amazonApi =
            AmazonRestApiDispenser.getRestApi(AmazonUploadApi.class, context);

        RequestBody fileToUpload = new ProgressRequestBody(new File(fileAttachment.getFileLocation()), progressListener, event);

        // LinkedHashMap keeps insertion order, so the parts go out as listed with the file last,
        // as S3 POST uploads require because fields after the file are ignored.
        Map<String, RequestBody> map = new LinkedHashMap<String, RequestBody>();
        final MediaType mediaTypePlain = MediaType.parse("text/plain");
        map.put(
            "acl", RequestBody.create(mediaTypePlain, rFileUploadInfo.getAcl()));
        map.put("content-type", RequestBody.create(mediaTypePlain, rFileUploadInfo.getContentType()));
        map.put("key", RequestBody.create(mediaTypePlain, rFileUploadInfo.getKey()));
        // Asks S3 to answer a successful POST with status 200 instead of its default 204.
        map.put("success_action_status",
            RequestBody.create(mediaTypePlain, Integer.toString(200)));
        map.put(
            "x-amz-algorithm", RequestBody.create(mediaTypePlain, rFileUploadInfo.getAlgoritm()));
        map.put("x-amz-credential",
            RequestBody.create(mediaTypePlain, rFileUploadInfo.getCredential()));
        map.put("x-amz-date", RequestBody.create(mediaTypePlain, rFileUploadInfo.getDate()));
        map.put("policy", RequestBody.create(mediaTypePlain, rFileUploadInfo.getPolicy()));
        map.put("x-amz-signature", RequestBody.create(mediaTypePlain, rFileUploadInfo.getSignature()));
        map.put("file", fileToUpload);// Do not specify FileName...

        Call<Response<Void>> responseCall = amazonApi.postAmazon(map);
        // Returns at once; one of the hooks runs from the callback when the POST completes.
        responseCall.enqueue(parroCallback);
    }

    protected void onAfterUploadSuccess(RAttachmentDocumentEntry rAttachmentDocumentEntry)
    {
    }

    protected void onAfterUploadFailed(RetrofitError error)
    {
    }
}
