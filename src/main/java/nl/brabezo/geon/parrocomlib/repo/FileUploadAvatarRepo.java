/*
 * Uploads and deletes the user's avatar in response to bus events. An upload is a chain of
 * asynchronous steps: SaveAvatarImageAsyncTask prepares the picked image in the background,
 * getAvatarFileUploadInfo requests upload info for one JPEG from FileUploadApi, and
 * uploadAvatarToAmazon sends the prepared image with that info through AmazonUploadHelper. Each
 * step starts only from the previous step's success callback, and a failure at any step ends the
 * chain with an UploadAvatarResponseEvent carrying the error. Deletion works the same way: it
 * first fetches an account from MeApi, then deletes the avatar using ids taken from that account,
 * posting a DeleteAvatarResponseEvent on both success and failure.
 */
package nl.brabezo.geon.parrocomlib.repo;

import android.content.Context;
import android.net.Uri;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Arrays;

import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.PreparedImage;
import nl.brabezo.geon.parrocomlib.RestApiDispenser;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteAvatarEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteAvatarResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UploadAvatarEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UploadAvatarResponseEvent;
import nl.brabezo.geon.parrocomlib.rest.ParroCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.FileUploadApi;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.MeApi;
import nl.brabezo.geon.parrocomlib.util.SaveAvatarImageAsyncTask;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentImageEntry;
import nl.brabezo.geon.restcontract.model.auth.RAccount;
import nl.brabezo.geon.restcontract.model.fileupload.RFileUploadInfo;

import retrofit2.Call;
import retrofit2.Response;

public class FileUploadAvatarRepo {

    /**
     * This bus is used only to post the upload success event. Every other response goes through
     * BusProvider.
     */
    private Bus bus;
    private Context context;

    public FileUploadAvatarRepo(Context context, Bus bus) {
        this.context = context;
        this.bus = bus;
    }

    @Subscribe
    public void UploadAvatar(UploadAvatarEvent event) {
        // onPostExecute receives the result of the background save. A null PreparedImage means the
        // save failed, so an error response is posted and the chain stops there.
        new SaveAvatarImageAsyncTask(context) {
            @Override
            protected void onPostExecute(PreparedImage preparedImage) {
                if (preparedImage == null) {
                    BusProvider.getInstance().post(new UploadAvatarResponseEvent(new RetrofitError("Could not save image")));
                    return;
                }
                getAvatarFileUploadInfo(preparedImage);
            }

            // Cancelling posts no response event, so listeners hear nothing about a cancelled
            // upload.
            @Override
            protected void onCancelled() {

            }
        }.execute(new Uri[]{event.getAvatarUri()});
    }


    private void getAvatarFileUploadInfo(final PreparedImage preparedImage) {
        ParroCallback<LinkableWrapper<RFileUploadInfo>> callback =
                new ParroCallback<LinkableWrapper<RFileUploadInfo>>() {
                    @Override
                    protected void onSuccess(Call<LinkableWrapper<RFileUploadInfo>> call, Response<LinkableWrapper<RFileUploadInfo>> response) {
                        // Only the first returned upload-info item is used, matching the single
                        // content type requested. An empty item list would throw here.
                        uploadAvatarToAmazon(response.body().getItems().get(0), preparedImage);
                    }

                    @Override
                    protected void onFailed(Call<LinkableWrapper<RFileUploadInfo>> call, RetrofitError error) {
                        BusProvider.getInstance().post(new UploadAvatarResponseEvent(error));
                    }
                };
        // Requests upload info for exactly one file, with content type image/jpeg.
        RestApiDispenser.getRestApi(FileUploadApi.class)
                .prepare(Arrays.asList("image/jpeg"))
                .enqueue(callback);
    }

    private void uploadAvatarToAmazon(RFileUploadInfo info, PreparedImage preparedImage) {
        // A successful upload posts the resulting image entry, and a failed upload posts the
        // error.
        AmazonUploadHelper amazonUploadHelper = new AmazonUploadHelper() {
            @Override
            protected void onAfterUploadSuccess(RAttachmentImageEntry rAttachmentImageEntry) {
                bus.post(new UploadAvatarResponseEvent(rAttachmentImageEntry));
            }

            @Override
            protected void onAfterUploadFailed(RetrofitError uploadFailed) {
                BusProvider.getInstance().post(new UploadAvatarResponseEvent(uploadFailed));
            }
        };
        amazonUploadHelper.upload(info, preparedImage, null, context, null);
    }

    @Subscribe
    public void deleteAvatar(DeleteAvatarEvent event) {
        ParroCallback<RAccount> callback = new ParroCallback<RAccount>() {
            @Override
            protected void onSuccess(Call<RAccount> call, Response<RAccount> response) {
                deleteAvatarFromAccount(response.body());
            }

            @Override
            protected void onFailed(Call<RAccount> call, RetrofitError error) {
                BusProvider.getInstance().post(new DeleteAvatarResponseEvent(error));
            }
        };
        // The account returned by loginParent(null, null) supplies the ids that the delete call
        // needs.
        RestApiDispenser.getRestApi(MeApi.class).loginParent(null,null).enqueue(callback);

    }

    private void deleteAvatarFromAccount(RAccount rAccount) {
        ParroCallback<Void> callback = new ParroCallback<Void>() {
            @Override
            protected void onSuccess(Call<Void> call, Response<Void> response) {
                // The stored avatar link is cleared before the success event is posted, so
                // listeners handling the event already see it cleared.
                Constants.setAvatarLink(null, null);
                BusProvider.getInstance().post(new DeleteAvatarResponseEvent());
            }

            @Override
            protected void onFailed(Call<Void> call, RetrofitError error) {
                BusProvider.getInstance().post(new DeleteAvatarResponseEvent(error));
            }
        };
        // The account's identity and its avatar must both have self links, because the two ids are
        // read from them. A missing avatar or link would throw before the request is sent.
        RestApiDispenser.getRestApi(MeApi.class).deleteAvatar(
                rAccount.getIdentity().self().getId(), rAccount.getIdentity().getAvatar().self().getId()).enqueue(callback);
    }
}
