package nl.brabezo.geon.parrocomlib.repo;

import android.content.Context;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.cobra.restcontract.http.ResponseRange;
import nl.brabezo.cobra.restcontract.model.AdditionalObjectKey;
import nl.brabezo.cobra.restcontract.model.Link;
import nl.brabezo.cobra.restcontract.model.Linkable;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.ParroApplication;
import nl.brabezo.geon.parrocomlib.RChatMessageComparator;
import nl.brabezo.geon.parrocomlib.RestApiDispenser;
import nl.brabezo.geon.parrocomlib.RestApiDispenserNoAuth;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.ChatUploadFailedEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteChatMessageEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteChatMessageResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DummyChatItemAddedEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DummyChatItemRemovedEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ImageUploadFailedEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadChatMessageEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadChatMessageResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadMoreChatMessageEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostChatMessageResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RefreshChatroomOverviewEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RejectChatmemberEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RejectChatmemberResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RemoveFailedChatEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RetryFailedChatEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SendChatImageEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SendChatWithImageEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UploadImageSuccesEvent;
import nl.brabezo.geon.parrocomlib.model.FileAttachment;
import nl.brabezo.geon.parrocomlib.rest.ParroCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.ChatMessageApi;
import nl.brabezo.geon.parrocomlib.service.GCMListenerService;
import nl.brabezo.geon.parrocomlib.util.AttachmentUtil;
import nl.brabezo.geon.parrocomlib.util.BitmapUtil;
import nl.brabezo.geon.parrocomlib.util.ChatRoomUtil;
import nl.brabezo.geon.parrocomlib.util.GalleryIdGalleryWrapper;
import nl.brabezo.geon.parrocomlib.util.Utils;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentDocumentEntry;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentEntry;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentFileEntry;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentImageEntry;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentType;
import nl.brabezo.geon.restcontract.model.attachment.RChatMessageAttachment;
import nl.brabezo.geon.restcontract.model.chat.RAbstractChatMessage;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatTextMessage;
import nl.brabezo.geon.restcontract.model.event.REventReadCount;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Response;

public class ChatMessageRepo extends AbstractBatchRepo<RAbstractChatMessage, LoadChatMessageEvent, LoadMoreChatMessageEvent, LoadChatMessageResponseEvent> {

    private int dummyIndex = -1;
    private RChatRoomPrimer domainContext;

    private AdditionalObjectKey<REventReadCount> eventCountKey = new AdditionalObjectKey<>("readcount");

    private boolean shouldDeleteImages = false;

    private Map<RChatRoomPrimer, List<RAbstractChatMessage>> currentItemsForContext;

// Used for notifications
    private RChatRoomPrimer notificationChatroom;
// List of failed messages kept, so they can be retried
    private Map<Long, SendChatWithImageEvent> failedMessages = new HashMap<>();

// Instance of the ChatMessageRepo
    private static ChatMessageRepo chatMessageRepo;

    private ChatMessageRepo(Context context) {
        super(context);
    }

    /**
     * Gets the Instance of the ChatMessageRepo. The init have to be called first, else it will
     * throw an AssertionError
     * @return Instance of ChatMessageRepo
     */
    public static ChatMessageRepo getInstance() {
        // init must run before this is used; otherwise an AssertionError is thrown.
        if(chatMessageRepo != null) return chatMessageRepo;
        throw new AssertionError("You have to call init first");
    }

    /**
     * Init of the ChatMessageRepo
     * @return Instance of ChatMessageRepo
     */
    public synchronized static ChatMessageRepo init(ParroApplication app){
        // A second init without reset throws an AssertionError, so at most one instance exists.
        if (chatMessageRepo == null) {
            chatMessageRepo = new ChatMessageRepo(app);
        } else throw new AssertionError("You already initialized me");
        return chatMessageRepo;
    }

    public synchronized static void reset(){
        // After reset, init may be called again to create a new instance.
        if(chatMessageRepo != null){
            chatMessageRepo = null;
        } else throw new AssertionError("You have to call init first to reset");
    }

    @Override
    protected HashMap<String, String> createParameterMap() {
        return new HashMap<>();
    }

    @Override
    protected void sortItems(List<RAbstractChatMessage> currentItems) {
        Collections.sort(currentItems, new RChatMessageComparator());
    }

    @Override
    protected void retrieve(LoadChatMessageEvent event, RequestRange range, HashMap<String, String> parameterMap, ParroCallback<LinkableWrapper<RAbstractChatMessage>> callback) {
        setDomainContext(event.getChatRoomPrimer());
        ChatMessageApi api = RestApiDispenser.getRestApi(ChatMessageApi.class);
        //Additional Read Counts activation
        if(Constants.isTeacher()) {
            parameterMap.put("additional", "readcount");
        } else {
            parameterMap.remove("additional");
        }
        //Only changes since last modified are loaded newest first
        if(event.isLastModifiedSinceOnly()){
            parameterMap.put("sort", "desc-stream");
        } else {
            parameterMap.put("sort", "asc-stream");
        }

        // The chatroom is attached to the callback so the response can be checked against the
        // domain context when it arrives.
        callback.setRequestContext(event.getChatRoomPrimer());
        api.retrieve(event.getChatRoomPrimer().self().getId(), range, parameterMap).enqueue(callback);
    }

    @Override
    protected boolean responseInDomainContext(Linkable requestContext) {
        // Responses whose request context is not the current chatroom fall outside the domain
        // context. This guards against a slow response for a room the user has already left.
        return (requestContext.equals(domainContext));
    }

    @Override
    protected void retrieveMore(LoadMoreChatMessageEvent event, RequestRange range, HashMap<String, String> parameterMap, ParroCallback<LinkableWrapper<RAbstractChatMessage>> callback) {
        setDomainContext(event.getChatRoomPrimer());
        ChatMessageApi api = RestApiDispenser.getRestApi(ChatMessageApi.class);
        //Additional Read Counts activation
        if(Constants.isTeacher()) {
            parameterMap.put("additional", "readcount");
        } else {
            parameterMap.remove("additional");
        }
        // Loading more always uses ascending stream order, whatever the earlier load used.
        parameterMap.put("sort", "asc-stream");
        api.retrieve(event.getChatRoomPrimer().self().getId(), range, parameterMap).enqueue(callback);
    }

    @Override
    protected LoadChatMessageResponseEvent newResponseEvent(List<RAbstractChatMessage> items, ResponseRange range) {
        return new LoadChatMessageResponseEvent(items, range);
    }

    @Override
    protected LoadChatMessageResponseEvent newResponseEvent(RetrofitError retrofitError) {
        return new LoadChatMessageResponseEvent(retrofitError);
    }
    /**
     * Responds to the event posted when entering an ChatRoom
     * Failed messages of this ChatRoom that are not in the loaded list are added to it
     *
     * @param loadChatEvent The event that contains the ChatRoom that is loaded
     */
    @Override
    @Subscribe
    public void loadItems(LoadChatMessageEvent loadChatEvent){
        super.loadItems(loadChatEvent);
        // Failed messages are added back after a reload, so they stay visible and can still be
        // retried. They are only added for the chatroom they belong to, and only when no loaded
        // message has the same id.
        if(!failedMessages.isEmpty()) {
            List<RAbstractChatMessage> currentMessages = getCurrentItems();
            //Checks if the current unsent/failed messages are displayed for the ChatRoom
            for (SendChatWithImageEvent event : failedMessages.values()) {
                boolean add = true;
                for (RAbstractChatMessage message : currentMessages) {
                    if (message.self() != null && event.getPostChatmessageEvent().getChatMessage().self() != null) {
                        if (message.self().getId().intValue() == event.getPostChatmessageEvent().getChatMessage().self().getId().intValue()) {
                            add = false;
                        }
                    }
                }
                // If they are not displayed yet and belong to this ChatRoom, add them
                if (add && loadChatEvent.getChatRoomPrimer().equals(event.getPostChatmessageEvent().getChatRoom())) {
                    // A new event wraps the stored one, so building the dummy does not replace the
                    // stored entry.
                    RAbstractChatMessage message = createDummyMessage(new SendChatWithImageEvent(event.getPostChatmessageEvent(), event.getIdList()));
                    getCurrentItems().add(message);
                }
            }
        }
    }

    @Override
    @Subscribe
    public void loadMoreItems(LoadMoreChatMessageEvent loadMoreChatMessageEvent){
        super.loadMoreItems(loadMoreChatMessageEvent);
    }

    /**
     * Post the current dummy chat message to the server
     * @param event Holds the message information
     */
    private void postChatMessage(SendChatWithImageEvent event){
        //So we have the id from the original Message
        final Long selfId = ((RChatTextMessage) event.getPostChatmessageEvent().getChatMessage()).self() != null ? ((RChatTextMessage) event.getPostChatmessageEvent().getChatMessage()).self().getId() : null;
        // A negative id marks a temporary self link set by createDummyMessage; it is removed so
        // the server receives the message without it. selfId is read first, so the callbacks can
        // still find the dummy.
        if(((RChatTextMessage) event.getPostChatmessageEvent().getChatMessage()).self() != null && ((RChatTextMessage) event.getPostChatmessageEvent().getChatMessage()).self().getId() < 0){
            event.getPostChatmessageEvent().getChatMessage().getLinks().remove(((RChatTextMessage) event.getPostChatmessageEvent().getChatMessage()).self());
        }
        ChatMessageApi api = RestApiDispenser.getRestApi(ChatMessageApi.class);
        ParroCallback<LinkableWrapper<RAbstractChatMessage>> callback = new ParroCallback<LinkableWrapper<RAbstractChatMessage>>() {
            @Override
            public void onSuccess(Call<LinkableWrapper<RAbstractChatMessage>> call, Response<LinkableWrapper<RAbstractChatMessage>> response) {
                //Remove the dummy chat message and add the added message
                removeDummyChat(selfId);
                mergeItems(response.body().getItems(), true);
                sortItems(getCurrentItems());
                //Posts the message has been posted
                getBus().post(new PostChatMessageResponseEvent(response.body().getItems().get(0)));
            }

            @Override
            public void onFailed(Call<LinkableWrapper<RAbstractChatMessage>> call, RetrofitError error) {
                //Make a new link for the failed chat
                event.getPostChatmessageEvent().getChatMessage().setLink(Link.self(selfId, null));
                SendChatImageEvent sendChatImageEvent = new SendChatImageEvent(event.getPostChatmessageEvent(), event.getIdList());
                ChatUploadFailedEvent chatUploadFailedEvent = new ChatUploadFailedEvent(sendChatImageEvent, error);
                //Notify that the chat upload has failed
                onChatUploadFailedEvent(chatUploadFailedEvent);
            }
        };
        Map<String, String> params = new HashMap<>();
        if(Constants.isTeacher()){
            params.put("additional", "readcount");
        }
        //Call post the chat to the server
        api.post(event.getPostChatmessageEvent().getChatRoom().self().getId(), new LinkableWrapper<>(event.getPostChatmessageEvent().getChatMessage()), params).enqueue(callback);
    }

    /**
     * Removes the dummy chat with a certain id from the current items
     *
     * @param dummyId The id of the dummy chat
     */
    private void removeDummyChat(Long dummyId){
        RAbstractChatMessage toBeRem = null;
        if(getCurrentItems() != null) {
            for (RAbstractChatMessage rAbstractChatMessage : getCurrentItems()) {
                if (rAbstractChatMessage.self() != null) {
                    if (rAbstractChatMessage.self().getId().equals(dummyId)) {
                        toBeRem = rAbstractChatMessage;
                    }
                }
            }
            // When no dummy has the given id, toBeRem stays null and nothing is removed from the
            // list.
            getCurrentItems().remove(toBeRem);
        }
        // The failed entry is dropped as well, so a removed or sent message is not added back on
        // the next load.
        failedMessages.remove(dummyId);
    }

    /**
     * Start of the workflow for posting a new chat message
     *
     * @param event The event contains all information the message holds
     */
    @Subscribe
    public void sendImageWithAttachmentEvent(SendChatWithImageEvent event) {
        RChatTextMessage dummyChatMessage = (RChatTextMessage) createDummyMessage(event);
        // With no list yet, mergeItems adopts tempList as the current items.
        if(getCurrentItems() == null) {
            List<RAbstractChatMessage> tempList = new ArrayList<>();
            tempList.add(dummyChatMessage);
            mergeItems(tempList);

            sortItems(getCurrentItems());
        } else if (!getCurrentItems().contains(dummyChatMessage)) {
            // The dummy is added at index 0 first. mergeItems then finds it there and keeps that
            // position, and sortItems puts it in its final place.
            getCurrentItems().add(0, dummyChatMessage);
            List<RAbstractChatMessage> tempList = new ArrayList<>();
            tempList.add(dummyChatMessage);
            mergeItems(tempList);
            sortItems(getCurrentItems());
        }
        // Gives the original message the dummy's self link. postChatMessage reads this id to
        // remove the dummy on success, and a retry of this event reuses the id.
        event.getPostChatmessageEvent().getChatMessage().setLink(dummyChatMessage.self());
        /*** Events that are posted when message has been added succesfully ***/
        BusProvider.getInstance().post(new DummyChatItemAddedEvent(dummyChatMessage.self().getId()));
        //If the id list has a size greater than 0
        if(event.getIdList() != null && !event.getIdList().isEmpty() && (event.getAttachmentUriList() == null || event.getAttachmentUriList().isEmpty())){
            BusProvider.getInstance().post(new SendChatImageEvent(event.getPostChatmessageEvent(), event.getIdList()));
        }
        //If the Uris list has a size greater than 0
        else if(event.getAttachmentUriList() != null && !event.getAttachmentUriList().isEmpty()){
            BusProvider.getInstance().post(new SendChatImageEvent(event.getIdList(), event.getAttachmentUriList(), event.getPostChatmessageEvent()));
        }
        //No attachments, post the message directly
        else {
            postChatMessage(event);
        }

    }

    /**
     * Response for the UploadImageSuccesEvent.
     * When this is posted, the attachments have been uploaded succesfully
     * Now the message needs to be posted
     *
     * @param event Holds information about the message
     */
    @Subscribe
    public void onUploadImageSuccesEvent(UploadImageSuccesEvent event){
        postChatMessage(event.getEvent());
    }

    /**
     * Responds when a ChatUploadFailedEvent has been called
     *
     * @param failedEvent Holds information about the message and reason for failure
     */
    @Subscribe
    public void onChatUploadFailedEvent(ChatUploadFailedEvent failedEvent){

        // The id and attachment lists are copied, so the stored retry event does not share list
        // instances with the failed event.
        ArrayList<Integer> ids = failedEvent.getSendChatImageEvent().getIdList();
        if(ids != null) {
            ids = new ArrayList<>(ids);
        }

        ArrayList<FileAttachment> attachments = failedEvent.getSendChatImageEvent().getAttachmentUriList();
        if(attachments != null){
            attachments = new ArrayList<>(attachments);
        }
        SendChatWithImageEvent sendChatWithImageEvent = new SendChatWithImageEvent(ids, attachments, failedEvent.getSendChatImageEvent().getPostChatmessageEvent());
        //Store the original event so it can be retried later
        failedMessages.put(failedEvent.getSendChatImageEvent().getPostChatmessageEvent().getChatMessage().self().getId(), sendChatWithImageEvent);

        //Post that the image upload failed, passes the original event
        BusProvider.getInstance().post(new ImageUploadFailedEvent<>(failedEvent.getRetrofitError(), failedEvent.getSendChatImageEvent()));
    }

    /**
     * Resend the chat message event that failed previously
     *
     * @param event The event that contains the original message
     */
    @Subscribe
    public void onRetryFailedChatEvent(RetryFailedChatEvent event) {
        // An unknown id means nothing is stored to retry, so the chatroom overview is refreshed
        // instead.
        SendChatWithImageEvent retryEvent = failedMessages.get(event.getRetryChatId());
        if(retryEvent != null) {
            sendImageWithAttachmentEvent(retryEvent);
        } else {
            BusProvider.getInstance().post(new RefreshChatroomOverviewEvent());
        }
    }

    /**
     * Event that is called when the failed or loading message should be removed
     *
     * @param event The information about the chat item that should be removed
     */
    @Subscribe
    public void onRemoveFailedChatEvent(RemoveFailedChatEvent event) {
        removeDummyChat(event.getRetryChatId());
        BusProvider.getInstance().post(new DummyChatItemRemovedEvent(event.getRetryChatId()));
    }

    /**
     * Creates a loading message, before it is posted on the server
     * @param event the information about the message
     * @return the message of the type RChatTextMessage
     */
    private RAbstractChatMessage createDummyMessage(SendChatWithImageEvent event){
        RChatTextMessage dummyChatMessage = new RChatTextMessage();
        dummyChatMessage.setIdentity(ChatRoomUtil.getMyIdentityPrimer(event.getPostChatmessageEvent().getChatRoom()));
        dummyChatMessage.setLastModifiedAt(DateTime.now());
        dummyChatMessage.setText(((RChatTextMessage)event.getPostChatmessageEvent().getChatMessage()).getText());
        if(event.getIdList() != null && !event.getIdList().isEmpty()){
            RChatMessageAttachment messageAttachment = new RChatMessageAttachment();
            messageAttachment.setAttachmentType(RAttachmentType.IMAGE);
            RAttachmentImageEntry rAttachmentImageEntry = new RAttachmentImageEntry();
            // The dummy only shows the first gallery image as a local preview.
            rAttachmentImageEntry.setUrl(new GalleryIdGalleryWrapper(event.getIdList().get(0)).getUri().toString());
            messageAttachment.setEntries(Arrays.asList(new RAttachmentEntry[]{rAttachmentImageEntry}));
            dummyChatMessage.setAttachment(messageAttachment);
        } else if(event.getAttachmentUriList() != null && !event.getAttachmentUriList().isEmpty()) {
         // The dummy only shows the first file attachment, by its type and filename.
         RChatMessageAttachment messageAttachment = new RChatMessageAttachment();
            messageAttachment.setAttachmentType(event.getAttachmentUriList().get(0).getAttachmentType());
            RAttachmentDocumentEntry documentEntry = new RAttachmentDocumentEntry();
            documentEntry.setFilename(event.getAttachmentUriList().get(0).getFileName());
            messageAttachment.setEntries(Arrays.asList(new RAttachmentEntry[]{documentEntry}));
            dummyChatMessage.setAttachment(messageAttachment);
        }
        //Self of the dummy chat message is null so insert a negative id
        Link chatMessageLink = event.getPostChatmessageEvent().getChatMessage().self() == null ? Link.self(dummyIndex--, null) : event.getPostChatmessageEvent().getChatMessage().self();
        dummyChatMessage.setLink(chatMessageLink);
        return dummyChatMessage;
    }
    /**
     * Gets the current items list for a certain ChatRoom
     * Returns the current list, if the ChatRoom is currently loaded
     * Otherwise an empty list is returned
     *
     * @param chatRoomPrimer the ChatRoomPrimer containing information about which ChatRoom is currently displayed
     * @return The list of ChatMessages for the current ChatRoomPrimer
     */
    public List<RAbstractChatMessage> getCurrentItems(RChatRoomPrimer chatRoomPrimer) {
        //If the ChatRoom that is the current domain context, use the current list, else make a new one
        boolean changed = setDomainContext(chatRoomPrimer);
        // Calling this with another chatroom resets the cache. The empty list returned then is not
        // stored as the current items.
        if(!changed){
            return getCurrentItems();
        }
        // Use a new list, since no items are downloaded for the current ChatRoom yet
        return new ArrayList<>();
    }

    /**
     * Sets the domain context (=chatroom).
     *
     * @param chatRoomPrimer The chatroon that is opened
     * @return Whether the chat context has changed or not.
     */
    private boolean setDomainContext(RChatRoomPrimer chatRoomPrimer){
        // Set on every call, even when the chatroom is unchanged, so getOpenChatroom reports the
        // room used most recently.
        this.notificationChatroom = chatRoomPrimer;
        // The local cache is reset before domainContext is replaced, so messages of the previous
        // chatroom never stay in the list of the new one.
        if (!chatRoomPrimer.equals(domainContext)) {
            onResetLocalCache();
            domainContext = chatRoomPrimer;
            return true;
        }
        return false;
    }


    @Subscribe
    public void onDeleteChatMessage(final DeleteChatMessageEvent deleteChatMessageEvent){
        ParroCallback<Void> deleteChatMessageCallback = new ParroCallback<Void>() {
            @Override
            protected void onSuccess(Call<Void> call, Response<Void> response) {
                BusProvider.getInstance().post(new DeleteChatMessageResponseEvent());

            }

            @Override
            protected void onFailed(Call<Void> call, RetrofitError error) {
                BusProvider.getInstance().post(new DeleteChatMessageResponseEvent(error, deleteChatMessageEvent.getChatMessage(), deleteChatMessageEvent.getOriginalMessage()));
            }
        };

        ChatMessageApi restApi = RestApiDispenser.getRestApi(ChatMessageApi.class);
        restApi.delete(deleteChatMessageEvent.getChatRoomPrimer().self().getId(), deleteChatMessageEvent.getChatMessage().self().getId()).enqueue(deleteChatMessageCallback);
    }

    public boolean isShouldDeleteImages() {
        return shouldDeleteImages;
    }

    public void setShouldDeleteImages(boolean shouldDeleteImages) {
        this.shouldDeleteImages = shouldDeleteImages;
    }

    /**
     * Merges the items into the current items; video attachments without a cached preview
     * are added to the uploadPreviewlist.
     */
    @Override
    protected void mergeItems(List<RAbstractChatMessage> items, boolean sameOrigin) {

        // The first merge adopts the given list itself as the current items, so later additions
        // change that list.
        if (this.currentItems == null) {
            this.currentItems = items;
        } else {
            for (RAbstractChatMessage item : items) {
                // An item that is already present is removed and then put back at its old index,
                // which replaces the old copy in place. An item that shouldAddToItems rejects is
                // still removed from the list.
                int originalIndex = this.currentItems.indexOf(item);
                this.currentItems.remove(item);
                if (!shouldAddToItems(item))
                    continue;
                if (originalIndex > -1) {
                    this.currentItems.add(originalIndex, item);
                } else if (sameOrigin) {
                    // New items from the same origin go to the front; other new items are appended
                    // at the end.
                    this.currentItems.add(0, item);
                } else {
                    this.currentItems.add(item);
                }
            }
        }
        // After every merge, video attachments without a cached preview file are collected and
        // handed to AnnounceEventRepo to get their previews.
        ArrayList<RAttachmentDocumentEntry> uploadPreviewList = new ArrayList<>();
        createAttachmentPreviewLocationList(uploadPreviewList);
        AnnounceEventRepo.getVideoPreview(uploadPreviewList);

    }

    /**
     * Collects the video attachments of the current messages whose preview is not in the cache
     */
    private void createAttachmentPreviewLocationList(List<RAttachmentDocumentEntry> uploadPreviewList) {

        for(RAbstractChatMessage message : getCurrentItems()) {
            if(message instanceof RChatTextMessage) {
                RChatTextMessage chatMessage = (RChatTextMessage) message;
                if(chatMessage.getAttachment() != null){
                    extractFilenameFromAttachmentEntries(uploadPreviewList, chatMessage.getAttachment());
                }
            }
        }
    }

    /**
     * Add the filename of the attachment to the list if the it is a video attachment and
     * if the filename is not in the cache.
     *
     * @param uploadPreviewList of attachments to upload
     * @param attachment for which to get the filename
     */
    private void extractFilenameFromAttachmentEntries(List<RAttachmentDocumentEntry> uploadPreviewList, RChatMessageAttachment attachment) {
        for (RAttachmentEntry entry : attachment.getEntries()) {
            // Only file entries that AttachmentUtil accepts as video are checked; those are then
            // cast to document entries.
            if (entry instanceof RAttachmentFileEntry && AttachmentUtil.isEntryTypeVideoCompatible((RAttachmentFileEntry) entry)) {
                RAttachmentDocumentEntry documentEntry = (RAttachmentDocumentEntry) entry;
                String previewFilepath = BitmapUtil.getFilenameForAttachmentPreview(documentEntry.getFilename());
                File previewCacheFile = new File(previewFilepath);
                // The preview counts as cached only if its file already exists at the path
                // BitmapUtil derives from the filename.
                if (!previewCacheFile.exists())
                    uploadPreviewList.add(documentEntry);
            }
        }
    }


    /**
     * Getter for the notification room, to open the notification room when clicked.
     * @return the link between a notification and a specific room.
     */
    public Long getOpenChatroom() {
        // Returns null when no room is set or the room has no self link.
        return notificationChatroom != null && notificationChatroom.self() != null ? notificationChatroom.self().getId() : null;
    }

    @Subscribe
    public void onRejectChatMemberEvent(final RejectChatmemberEvent rejectChatmemberEvent) {
        ParroCallback<Response<Void>> rejectChatmemberCallback = new ParroCallback<Response<Void>>() {
            @Override
            protected void onSuccess(Call<Response<Void>> call, Response<Response<Void>> response) {
                BusProvider.getInstance().post(new RejectChatmemberResponseEvent());
            }

            @Override
            protected void onFailed(Call<Response<Void>> call, RetrofitError error) {
                BusProvider.getInstance().post(new RejectChatmemberResponseEvent(error));
                // When the request came from a notification, the notification is shown again after
                // a failure.
                if (rejectChatmemberEvent.isInitiatedByNotification()){
                    GCMListenerService.createFailedAccessRequestNotification(getContext(), rejectChatmemberEvent.getChatRoomPrimer(), rejectChatmemberEvent.getMessageId(),rejectChatmemberEvent.getRoleId(), rejectChatmemberEvent.getEventId());
                }
            }
        };

        // Get API instance without authentication
        ChatMessageApi restApi = RestApiDispenserNoAuth.getRestApi(ChatMessageApi.class, getContext());

        // Create auth header for the account of the role
        String authHeader = Utils.createAuthHeader(Constants.getAccount(AccountRepo.getInstance().getRoleForId(rejectChatmemberEvent.getRoleId()).getAccountName()));

        Call<Response<Void>> rejectCall = null;

        // Reject or approve the request in the chatroom for the role
        if(rejectChatmemberEvent.getAction() == RejectChatmemberEvent.Action.REJECT){
            rejectCall = restApi.reject(rejectChatmemberEvent.getChatRoomPrimer().self().getId(), rejectChatmemberEvent.getMessageId(), authHeader, String.valueOf(rejectChatmemberEvent.getRoleId()));
        } else if (rejectChatmemberEvent.getAction() == RejectChatmemberEvent.Action.APPROVE){
            rejectCall = restApi.approve(rejectChatmemberEvent.getChatRoomPrimer().self().getId(), rejectChatmemberEvent.getMessageId(), authHeader, String.valueOf(rejectChatmemberEvent.getRoleId()));
        }

        rejectCall.enqueue(rejectChatmemberCallback);
    }

    /**
     * Clears the notification room.
     */
    public void clearNotificationRoom() {
        // After this, getOpenChatroom returns null until a chatroom is set again.
        notificationChatroom = null;
    }
}
