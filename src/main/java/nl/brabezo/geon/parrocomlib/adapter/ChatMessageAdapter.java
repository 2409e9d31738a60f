/*
 * Turns a list of chat messages into RecyclerView rows. splitByDate expands the raw messages into
 * ListItem rows, adding day headers, an optional unread marker and per-run grouping flags;
 * getItemViewType maps each row to one of eight layouts, which onCreateViewHolder inflates and
 * onBindViewHolder fills. The constructor builds the first rows and registers an inner
 * AdapterDataObserver, so from then on every notify call, including the ones DiffUtil dispatches
 * from updateItems, rebuilds listItems from the list given to the constructor. Shared click
 * listeners find their row through the position stored as a view tag during binding, then call
 * protected hooks that do nothing unless a subclass overrides them.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.brabezo.cobra.restcontract.model.AdditionalObjectKey;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.ChatAttachmentComponent;
import nl.brabezo.geon.parrocomlib.component.ChatComponent;
import nl.brabezo.geon.parrocomlib.component.ChatPhotoComponent;
import nl.brabezo.geon.parrocomlib.component.ChatVideoComponent;
import nl.brabezo.geon.parrocomlib.component.Headerable;
import nl.brabezo.geon.parrocomlib.component.demo.Demonstrable;
import nl.brabezo.geon.parrocomlib.util.AttachmentUtil;
import nl.brabezo.geon.parrocomlib.util.BitmapUtil;
import nl.brabezo.geon.parrocomlib.util.ChatMessageDifUtil;
import nl.brabezo.geon.parrocomlib.util.SharedElementTransformation;
import nl.brabezo.geon.parrocomlib.util.Utils;
import nl.brabezo.geon.restcontract.model.attachment.RAttachment;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentDocumentEntry;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentEntry;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentImageEntry;
import nl.brabezo.geon.restcontract.model.chat.RAbstractChatMessage;
import nl.brabezo.geon.restcontract.model.chat.RChatInteractionEventState;
import nl.brabezo.geon.restcontract.model.chat.RChatInteractiveMessage;
import nl.brabezo.geon.restcontract.model.chat.RChatInteractiveMessageType;
import nl.brabezo.geon.restcontract.model.chat.RChatStatusMessage;
import nl.brabezo.geon.restcontract.model.chat.RChatTextMessage;
import nl.brabezo.geon.restcontract.model.event.REventReadCount;

import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Implements Headerable through getActualItems, which counts raw messages rather than rows, so
 * headers and the unread marker are left out of that count.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Headerable {

    private Typeface defaultTypeface;
    /**
     * Source list that every observer callback rebuilds the rows from; updateItems never replaces
     * it, so callers change its contents themselves.
     */
    private List<RAbstractChatMessage> rawChatMessages;
    /**
     * Display rows: one per message plus day headers and at most one unread marker. Positions
     * passed to listeners and hooks index this list, not rawChatMessages.
     */
    private List<ListItem> listItems;

    private DateTimeFormatter sdf = DateTimeFormat.forPattern(Constants.getString(R.string.chatmessage_datetime_format));
    private DateTimeFormatter headerFormatter = DateTimeFormat
            .forPattern(Constants.getString(R.string.chatmessage_datetime_header_format));

    private final Context context;
    private final boolean isTeacher;
    /**
     * Upload progress keyed by message id, read only for messages with a negative id: a value
     * above zero is shown as progress, -1 as upload starting, anything else or a missing entry as
     * failed.
     */
    private Map<Long, Integer> progressMap = new HashMap<>();
    private ChatMessageAdapterDataObserver chatMessageAdapterDataObserver;
    private Long identityId = Constants.getIdentityId();
    /**
     * Key under which a message's read count is stored among its additional objects.
     */
    private AdditionalObjectKey<REventReadCount> eventCountKey = new AdditionalObjectKey<>("readcount");
    /**
     * Number of text or interactive messages that come before the unread marker; 0 means no
     * marker. Setting it does not rebuild the rows by itself.
     */
    private int readUntil;
    private boolean uploadFailed = false;
    /**
     * Index just past the marker row, i.e. the row of the message following it; left unchanged by
     * a build that adds no marker.
     */
    private int markReadPosition;
    /**
     * Row index of the first own, non-deleted text message, handed to demonstrate; -1 means none
     * pending.
     */
    private int demoPosition = -1;
    /**
     * Top padding in pixels for the first row of a sender run (8dp) versus the rows that follow it
     * (0dp), converted once in the constructor.
     */
    private int switchSenderPadding;
    private int sameSenderPadding;
    /**
     * Row whose attachment shows a downloading state; -1 for none.
     */
    private int downloadingPosition = -1;

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder; each selects
     * one layout and one view holder class.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_STATUS = 1;
    private static final int TYPE_REGULAR = 2;
    private static final int TYPE_PHOTO = 3;
    private static final int TYPE_MARK_READ = 4;
    private static final int TYPE_ATTACHMENT = 5;
    private static final int TYPE_VIDEO = 6;
    private static final int TYPE_INTERACTIVE = 7;

    /**
     * readUntil is still 0 here, so the first build has no unread marker; a marker set later
     * appears only once a notify call makes the observer rebuild the rows.
     */
    public ChatMessageAdapter(Context context, List<RAbstractChatMessage> rawChatMessages) {
        this.context = context;
        this.isTeacher = Constants.isTeacher();
        switchSenderPadding = Utils.convertDpToPixel(context, 8);
        sameSenderPadding = Utils.convertDpToPixel(context, 0);

        this.identityId = Constants.getIdentityId();
        this.rawChatMessages = rawChatMessages;

        this.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only bound views carry a position tag; the interactive container gets this
                // listener but never a tag in this class, so its clicks end here.
                if (v.getTag() == null) {
                    return;
                }
                int position = (int) v.getTag();
                // Text messages with a positive id mark this row as downloading before the hook
                // runs; negative ids are the pending uploads shown with a mask.
                // setDownloadingAttachment refreshes every row.
                if (listItems.get(position).chatMessage instanceof RChatTextMessage &&
                        listItems.get(position).chatMessage.self().getId() > 0) {
                    setDownloadingAttachment(position, true);
                }
                // Searched inside the clicked view, so it is null for layouts without an attached
                // image.
                View view = v.findViewById(R.id.message_attached_image);
                onMessageClicked((RChatTextMessage) listItems.get(position).chatMessage, view);

            }
        };
        this.deleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row position, not a message id, is what reaches the first parameter of
                // onMessageDeleteClicked.
                int position = (int) v.getTag();
                onMessageDeleteClicked(position, (RChatTextMessage) listItems.get(position).chatMessage);

            }
        };
        this.allowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The allow and reject buttons get their position tags only when the request is
                // OPEN, the one state in which a teacher sees them.
                int position = (int) v.getTag();
                onAllowRequest(position, (RChatInteractiveMessage) listItems.get(position).chatMessage);
            }
        };
        this.rejectClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                onRejectRequest(position, (RChatInteractiveMessage) listItems.get(position).chatMessage);
            }
        };
        // Built before the observer is registered, so this first build does not go through a
        // callback.
        listItems = splitByDate(this.rawChatMessages);

        chatMessageAdapterDataObserver = new ChatMessageAdapterDataObserver();
        registerAdapterDataObserver(chatMessageAdapterDataObserver);
    }

    public void setReadUntil(int readUntil) {
        this.readUntil = readUntil;
    }

    public int getReadUntil() {
        return readUntil;
    }

    /**
     * The diff compares the current rows with rows built from messages. this.listItems itself is
     * only replaced through the observer, which rebuilds from rawChatMessages when the dispatched
     * updates fire insert, change or full-change callbacks. Removals and moves trigger a rebuild
     * as well.
     */
    public void updateItems(List<RAbstractChatMessage> messages) {
        // These rows only serve as the diff target; after dispatch the observer rebuilds from
        // rawChatMessages, so the shown rows match messages only if rawChatMessages already holds
        // the same content.
        List<ListItem> listItems = splitByDate(messages);
        ChatMessageDifUtil diffCallback = new ChatMessageDifUtil(this.listItems, listItems);
        DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(this);
    }

    /**
     * Each callback replaces listItems with a fresh build from rawChatMessages before passing the
     * event on, so a dispatch with several ranges rebuilds once per range. Registered in the
     * constructor, removed by unregisterDataObserver.
     */
    public class ChatMessageAdapterDataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            listItems = splitByDate(rawChatMessages);
            super.onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            listItems = splitByDate(rawChatMessages);
            super.onItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            listItems = splitByDate(rawChatMessages);
            super.onItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            listItems = splitByDate(rawChatMessages);
            super.onItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            listItems = splitByDate(rawChatMessages);
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
        }
    }

    /**
     * Once removed, notify calls and updateItems no longer rebuild listItems; a second call does
     * nothing because the field is set to null.
     */
    public void unregisterDataObserver() {
        if (chatMessageAdapterDataObserver != null) {
            unregisterAdapterDataObserver(chatMessageAdapterDataObserver);
            chatMessageAdapterDataObserver = null;
        }
    }

    /**
     * Walks messages in list order, keeping the previous message (nextChatmessage) and its row.
     * Before each message it may insert the unread marker and a header closing the previous day.
     * The previous row's isFirstMessage is settled only once the current message shows whether a
     * new run starts: sender change, day change, time gap or a status message. Example: me A, me
     * B, other C gives A false, B true, C true. A header for the last message is appended at the
     * end; an empty list gives no rows.
     */
    private List<ListItem> splitByDate(List<RAbstractChatMessage> chatMessages) {
        List<ListItem> listItems = new ArrayList<>();

        RAbstractChatMessage nextChatmessage = null;
        ListItem previousListItem = null;

        int messageCount = 0;
        boolean markReadAdded = false;

        for (RAbstractChatMessage mes : chatMessages) {

            // The marker goes in before the first message met once readUntil counted messages have
            // passed. Example: readUntil 2 over text, status, text, text puts it before the fourth
            // message; that row carries the fourth message but renders as TYPE_MARK_READ.
            if (!markReadAdded && this.readUntil > 0 && this.readUntil == messageCount) {
                listItems.add(new ListItem(mes, false, false, true));
                markReadAdded = true;
                markReadPosition = listItems.size();
            }

            boolean dayChanged = false;
            // A day change adds a header row built from the previous message, so each day's header
            // follows its messages in list order. Both timestamps must be present; a null
            // timestamp on either side never starts a new day.
            if (nextChatmessage != null && mes.getLastModifiedAt() != null
                    && nextChatmessage.getLastModifiedAt() != null
                    && !mes.getLastModifiedAt().dayOfYear().equals(nextChatmessage.getLastModifiedAt().dayOfYear())) {
                listItems.add(new ListItem(nextChatmessage, true, true, false));
                dayChanged = true;
            }

            // minutesBetween(current, previous) is positive only when the previous message is
            // later, so a gap of more than 5 minutes is found when the list runs from newer to
            // older. Example: previous 10:20 and current 10:10 give 10, which starts a new run.
            boolean gap = nextChatmessage != null && mes.getLastModifiedAt() != null
                    && nextChatmessage.getLastModifiedAt() != null
                    && Minutes.minutesBetween(mes.getLastModifiedAt(), nextChatmessage.getLastModifiedAt())
                    .isGreaterThan(Minutes.minutes(5));

            // Created as first of a run; the flag is lowered only when the next message continues
            // the same run, so the final row keeps true.
            ListItem e = new ListItem(mes, false, true, false);

            if (nextChatmessage != null &&
                    (!nextChatmessage.getIdentity().self().getId().equals(mes.getIdentity().self().getId()) || dayChanged
                            || gap || mes instanceof RChatStatusMessage)) {
                // previousListItem is non-null whenever nextChatmessage is, since both are set at
                // the end of every iteration.
                previousListItem.setFirstMessage(true);

            } else if (previousListItem != null) {
                previousListItem.setFirstMessage(false);
            }

            // Set only while no demo is pending; listItems.size() here equals the index this
            // message's row is about to take.
            if (demoPosition == -1 && identityId.equals(mes.getIdentity().self().getId())
                    && mes instanceof RChatTextMessage && !((RChatTextMessage) mes).isDeleted()) {
                demoPosition = listItems.size();
            }

            listItems.add(e);
            previousListItem = e;

            // Only text and interactive messages count toward readUntil; status messages do not.
            if (mes instanceof RChatTextMessage || mes instanceof RChatInteractiveMessage) {
                messageCount += 1;
            }

            nextChatmessage = mes;

        }
        // Closing header for the day of the last message, skipped for an empty list.
        if (previousListItem != null) {
            listItems.add(new ListItem(nextChatmessage, true, true, false));
        }
        return listItems;
    }

    @Override
    public int getItemViewType(int position) {
        // Empty rows make getItemCount return 0, so this fallback type is not normally requested.
        if (listItems == null || listItems.isEmpty()) {
            return TYPE_REGULAR;
        }
        ListItem e = listItems.get(position);
        // Header and marker rows carry a real message, so their flags must be checked before the
        // message type.
        if (e.isHeader) {
            return TYPE_HEADER;
        } else if(e.isMarkReadItem) {
            return TYPE_MARK_READ;
        } else if (e.chatMessage instanceof RChatStatusMessage) {
            return TYPE_STATUS;
        } else if (e.chatMessage instanceof RChatInteractiveMessage) {
            return TYPE_INTERACTIVE;
        } else {
            // Any message that is neither status nor interactive is treated as a text message; the
            // cast fails for other types.
            RChatTextMessage message = (RChatTextMessage) e.chatMessage;
            RAttachment attachment = message.getAttachment();
            if (attachment != null && attachment.getEntries() != null && attachment.getEntries().size() > 0) {
                // The first entry decides: an image entry gives a photo row, otherwise the video
                // check on the whole attachment, otherwise a generic attachment row. No entries
                // means a plain text row.
                if (attachment.getEntries().get(0) instanceof RAttachmentImageEntry) {
                    return TYPE_PHOTO;
                } else if (AttachmentUtil.isAttachmentVideoCompatible(attachment)) {
                    return TYPE_VIDEO;
                } else {
                    return TYPE_ATTACHMENT;
                }
            }
            return TYPE_REGULAR;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type not listed below.
        RecyclerView.ViewHolder vh = null;
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_chatmessage_header, parent, false);
            vh = new DateViewHolder(v.findViewById(R.id.chatmessage_header_container));
        } else if (viewType == TYPE_STATUS) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chatmessage_status, parent, false);
            vh = new StatusViewHolder(v.findViewById(R.id.chatmessage_item_container));
        } else if (viewType == TYPE_REGULAR) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chatmessage_text, parent, false);
            // Plain text rows listen on the mask, whose tag this class sets only while the message
            // has a negative id; the other message types listen on their content container.
            v.findViewById(R.id.message_mask).setOnClickListener(this.onClickListener);
            ChatComponent c = (ChatComponent) v;
            c.getDeleteChatTextView().setOnClickListener(this.deleteClickListener);
            vh = new MessageViewHolder(v.findViewById(R.id.chatmessage_item_container));
        } else if (viewType == TYPE_PHOTO) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chatmessage_photo, parent, false);
            v.findViewById(R.id.content_container).setOnClickListener(this.onClickListener);
            ChatComponent c = (ChatComponent) v;
            c.getDeleteChatTextView().setOnClickListener(this.deleteClickListener);
            vh = new PhotoViewHolder(v.findViewById(R.id.chatmessage_item_container));
        } else if (viewType == TYPE_MARK_READ) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chatmessage_markread, parent, false);
            vh = new MarkReadViewHolder(v.findViewById(R.id.chatmessage_item_container));
        } else if (viewType == TYPE_ATTACHMENT) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chatmessage_attachment, parent, false);
            v.findViewById(R.id.content_container).setOnClickListener(this.onClickListener);
            ChatComponent c = (ChatComponent) v;
            c.getDeleteChatTextView().setOnClickListener(this.deleteClickListener);
            vh = new AttachmentViewHolder(v.findViewById(R.id.chatmessage_item_container));
        } else if (viewType == TYPE_VIDEO) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chatmessage_video, parent, false);
            v.findViewById(R.id.content_container).setOnClickListener(this.onClickListener);
            ChatComponent c = (ChatComponent) v;
            c.getDeleteChatTextView().setOnClickListener(this.deleteClickListener);
            vh = new VideoViewHolder(v.findViewById(R.id.chatmessage_item_container));
        } else if (viewType == TYPE_INTERACTIVE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chatstatus_interactive, parent, false);
            View view = v.findViewById(R.id.chat_interactive_item_container);
            view.findViewById(R.id.allow).setOnClickListener(allowClickListener);
            view.findViewById(R.id.reject).setOnClickListener(rejectClickListener);
            view.setOnClickListener(onClickListener);
            // Unlike the other holders, this one wraps the inflated root; the allow, reject and
            // container listeners sit on views inside it.
            vh = new InteractiveViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ListItem listItem = listItems.get(position);
        if (holder instanceof DateViewHolder) {
            ((DateViewHolder) holder).dateTextView.setText(headerFormatter.print(listItems.get(position).chatMessage.getLastModifiedAt()));
            return;
        } else if (holder instanceof MarkReadViewHolder) {
            ((MarkReadViewHolder) holder).messageTextView.setText(Constants.getQuantityString(R.plurals.chat_message_unread, this.readUntil, this.readUntil));
            return;
        }

        final RAbstractChatMessage chatMessage = listItem.chatMessage;
        // Video, photo and attachment holders all extend MessageViewHolder, so after their own
        // setup they also run the shared message branch below.
        if (holder instanceof VideoViewHolder) {
            createVideoViewholder((VideoViewHolder) holder, position, (RChatTextMessage) chatMessage);
        } else if (holder instanceof PhotoViewHolder) {
            createPhotoView((PhotoViewHolder) holder, position, chatMessage);
        } else if (holder instanceof AttachmentViewHolder) {
            createAttachmentView((AttachmentViewHolder) holder, position, (RChatTextMessage) chatMessage);
        } else if (holder instanceof MessageViewHolder) {

        }
        if (holder instanceof StatusViewHolder) {
            setStatus((RChatStatusMessage) chatMessage, (StatusViewHolder) holder);
        } else if (holder instanceof MessageViewHolder) {
            MessageViewHolder messageViewHolder = (MessageViewHolder) holder;

            // The shared click listeners read these tags back; they are set again on every bind
            // because holders are reused for other positions.
            messageViewHolder.chatComponent.setTag(position);
            messageViewHolder.chatComponent.getDeleteChatTextView().setTag(position);
            messageViewHolder.contentContainer.setTag(position);

            // Runs demonstrate for the pending demo row and clears demoPosition; a later rebuild
            // can set it again.
            if (position == demoPosition) {
                demoPosition = -1;
                demonstrate(messageViewHolder.chatComponent, position);
            }
            // A negative id marks a message that has not finished uploading: the mask is shown and
            // the state comes from progressMap. Example: {-3: 40} shows message -3 uploading at
            // 40, {-3: -1} as starting, and a missing entry or 0 as failed.
            if (chatMessage.self().getId() < 0) {
                messageViewHolder.maskView.setVisibility(View.VISIBLE);
                messageViewHolder.maskView.setTag(position);

                Integer progress = progressMap.get(chatMessage.self().getId());
                if (progress != null && progress > 0) {
                    messageViewHolder.chatComponent.setStateUploading(progress);
                } else if (progress != null && progress == -1) {
                    messageViewHolder.chatComponent.setStateStartUploading();
                } else {
                    messageViewHolder.chatComponent.setStateFailed();
                }
            } else {
                messageViewHolder.chatComponent.setStateNormal((RChatTextMessage) chatMessage);
            }
            setContents((RChatTextMessage) chatMessage, (MessageViewHolder) holder, listItem, false);
        } else if (holder instanceof InteractiveViewHolder) {
            setInteractiveViewHolder(position, (InteractiveViewHolder) holder, (RChatInteractiveMessage) chatMessage);
        }


    }

    /**
     * ACCESS_REQUEST_DONE on the message takes precedence over the event state. Only an OPEN event
     * seen by a teacher shows the allow and reject buttons; every other handled case hides them,
     * and any other event state leaves text and buttons untouched.
     */
    private void setInteractiveViewHolder(int position, InteractiveViewHolder viewHolder,
                                          RChatInteractiveMessage message) {
        if (message.getStatus() == RChatInteractiveMessageType.ACCESS_REQUEST_DONE) {
            String name = message.getInteractionEvent().getRequestedBy().getName();
            String message2 = isTeacher? Constants.getString(R.string.chat_interactive_open, name)
                    : Constants.getString(R.string.chat_interactive_open_parent, name);
            viewHolder.messageTextView.setText(message2);
            viewHolder.allowButton.setVisibility(View.GONE);
            viewHolder.rejectButton.setVisibility(View.GONE);
        } else if (message.getInteractionEvent().getState() == RChatInteractionEventState.OPEN) {
            // Overwritten just below by the role-specific text.
            viewHolder.messageTextView.setText(Constants.getString(R.string.chat_interactive_open,
                    message.getInteractionEvent().getRequestedBy().getName()));
            viewHolder.allowButton.setTag(position);
            viewHolder.rejectButton.setTag(position);

            if (isTeacher) {
                viewHolder.messageTextView.setText(Constants.getString(R.string.chat_interactive_open,
                        message.getInteractionEvent().getRequestedBy().getName()));
                viewHolder.allowButton.setVisibility(View.VISIBLE);
                viewHolder.rejectButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.messageTextView.setText(Constants.getString(R.string.chat_interactive_open_parent,
                        message.getInteractionEvent().getRequestedBy().getName()));
                viewHolder.allowButton.setVisibility(View.GONE);
                viewHolder.rejectButton.setVisibility(View.GONE);
            }
        } else if (message.getInteractionEvent().getState() == RChatInteractionEventState.APPROVED) {
            viewHolder.messageTextView.setText(Constants.getString(R.string.chat_interactive_approved,
                    message.getInteractionEvent().getRequestedBy().getName(),
                    message.getInteractionEvent().getInteractedBy().getName()));
            viewHolder.allowButton.setVisibility(View.GONE);
            viewHolder.rejectButton.setVisibility(View.GONE);
        } else if (message.getInteractionEvent().getState() == RChatInteractionEventState.REJECTED) {
            viewHolder.messageTextView.setText(Constants.getString(R.string.chat_interactive_rejected,
                    message.getInteractionEvent().getRequestedBy().getName(),
                    message.getInteractionEvent().getInteractedBy().getName()));
            viewHolder.allowButton.setVisibility(View.GONE);
            viewHolder.rejectButton.setVisibility(View.GONE);
        }
    }

    private void createVideoViewholder(VideoViewHolder videoViewHolder, int position,
                                       RChatTextMessage message) {

        // getAttachment is non-null for video rows because getItemViewType required entries; the
        // first entry is cast to a document entry and its filename mapped to a local preview
        // image, loaded as a file URL.
        if (message.getAttachment().getEntries() != null && message.getAttachment().getEntries().size() > 0) {
            String filename =
                    ((RAttachmentDocumentEntry) message.getAttachment().getEntries().get(0)).getFilename();
            if (filename != null) {
                String previewFilename = BitmapUtil.getFilenameForAttachmentPreview(filename);
                // The position in the transition name keeps each row's image distinct for
                // shared-element transitions.
                ViewCompat.setTransitionName(videoViewHolder.videoViewer, "VIDEO_" + position);
                Picasso.with(context).load("file://" + previewFilename)
                        .transform(new SharedElementTransformation())
                        .placeholder(R.drawable.placeholder_background)
                        .into(videoViewHolder.videoViewer);
            } else {
                loadErrorImage(videoViewHolder);
            }
        } else {
            loadErrorImage(videoViewHolder);
        }
    }

    /**
     * Fallback image used when the attachment has no entries or the first entry has no filename.
     */
    private void loadErrorImage(VideoViewHolder videoViewHolder) {
        Picasso.with(context).load(R.drawable.intro_logo)
                .placeholder(R.drawable.placeholder_background)
                .into(videoViewHolder.videoViewer);
    }

    /**
     * Only the row equal to downloadingPosition shows the downloading state; the explicit false
     * resets reused holders.
     */
    private void createAttachmentView(AttachmentViewHolder attachmentViewHolder, int position, RChatTextMessage chatMessage) {
        attachmentViewHolder.chatAttachmentComponent.setAttachmentText(chatMessage.getAttachment(), attachmentViewHolder.contentContainer);
        if (position == this.downloadingPosition) {
            attachmentViewHolder.chatAttachmentComponent.setDownloading(true);
        } else {
            attachmentViewHolder.chatAttachmentComponent.setDownloading(false);
        }
    }
    /**
     * Loads the smallest image entry as the preview; hides the image when there is no attachment,
     * no entries or no image entry, and does nothing for non-text messages.
     */
    public void createPhotoView(PhotoViewHolder photoViewHolder, int position,
                                RAbstractChatMessage chatMessage) {

        if (chatMessage instanceof RChatTextMessage) {
            RChatTextMessage message = (RChatTextMessage) chatMessage;
            if (message.getAttachment() != null && message.getAttachment().getEntries() != null) {
                List<RAttachmentEntry> entries = message.getAttachment().getEntries();
                RAttachmentImageEntry info = null;
                for (RAttachmentEntry e : entries) {
                    if (e instanceof RAttachmentImageEntry) {
                        RAttachmentImageEntry imageEntry = (RAttachmentImageEntry) e;
                        info = getPreviewEntry(imageEntry, info);
                    }
                }
                if (info != null) {
                    photoViewHolder.imageView.setTag(position);
                    photoViewHolder.imageView.setVisibility(View.VISIBLE);
                    ViewCompat.setTransitionName(photoViewHolder.imageView, "chat_" + position);

                    Picasso.with(context).load(info.getUrl())
                            .transform(new SharedElementTransformation())
                            .placeholder(R.drawable.placeholder_background)
                            .into(photoViewHolder.imageView);
                } else {
                    photoViewHolder.imageView.setVisibility(View.GONE);
                }
            } else {
                photoViewHolder.imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps the smaller of the candidate and the current choice; on equal size the earlier entry
     * stays. Example: sizes 800, 200, 400 select 200.
     */
    private static RAttachmentImageEntry getPreviewEntry(RAttachmentImageEntry e, RAttachmentImageEntry info) {
        if (info == null) {
            return e;
        } else {
            if (e != null && e.getSize() < info.getSize()) {
                return e;
            }
            return info;
        }
    }

    private void setStatus(RChatStatusMessage statusMessage, StatusViewHolder statusViewHolder) {
        // Default text for a null status or any status without a case below; most cases insert the
        // author's first name.
        String preview = Constants.getString(R.string.chat_status_unknown);
        if (statusMessage.getStatus() != null) {
            switch (statusMessage.getStatus()) {
                case START:
                    preview = Constants.getString(R.string.chat_status_start, statusMessage.getIdentity().getFirstname());
                    break;
                case ENTER:
                    preview = Constants.getString(R.string.chat_status_enter, statusMessage.getIdentity().getFirstname());
                    break;
                case LEAVE:
                    preview = Constants.getString(R.string.chat_status_leave, statusMessage.getIdentity().getFirstname());
                    break;
                case REPLIES_DISABLED:
                    preview = Constants.getString(R.string.chat_status_replies_disabled, statusMessage.getIdentity().getFirstname());
                    break;
                case REPLIES_ENABLED:
                    preview = Constants.getString(R.string.chat_status_replies_enabled, statusMessage.getIdentity().getFirstname());
                    break;
                case TITLE_CHANGED:
                    preview = Constants.getString(R.string.chat_status_title_changed, statusMessage.getIdentity().getFirstname());
                    break;
                case ADMIN_ADD:
                    preview = Constants.getString(R.string.chat_status_admin_add, statusMessage.getIdentity().getFirstname());
                    break;
                case ADMIN_REMOVE:
                    preview = Constants.getString(R.string.chat_status_admin_remove, statusMessage.getIdentity().getFirstname());
                    break;
                case ACC_REQ_NEEDS_UPDATE:
                    preview = Constants.getString(R.string.chat_status_update);
                    break;
                case MESSAGE_NEEDS_UPDATE:
                    preview = Constants.getString(R.string.generic_status_update);
                    break;
                default:
                    break;
            }
        }
        statusViewHolder.messageTextView.setText(preview);
    }

    private void setContents(RChatTextMessage chatMessage, MessageViewHolder messageViewHolder,
                             ListItem listItem, final boolean notify) {

        // Null when the message carries no read count under eventCountKey.
        REventReadCount eventCount = chatMessage.getAdditionalObjects(eventCountKey);

        // Messages still being uploaded (negative id) are always shown as sent by me
        if (!identityId.equals(chatMessage.getIdentity().self().getId()) && chatMessage.self().getId() >= 0) {
            messageViewHolder.chatComponent
                    .alignBalloonSendByOthers(listItem.isFirstMessage, chatMessage, notify);
            messageViewHolder.chatComponent.setSwipeEnabled(false);
        } else {
            messageViewHolder.chatComponent
                    .alignBalloonSendByMe(listItem.isFirstMessage, chatMessage, notify);
            messageViewHolder.chatComponent.setSwipeEnabled(!chatMessage.isDeleted());
        }

        int paddingLeft = messageViewHolder.itemView.getPaddingLeft();
        int paddingRight = messageViewHolder.itemView.getPaddingRight();
        int paddingBottom = messageViewHolder.itemView.getPaddingBottom();
        // The first row of a sender run gets the 8dp top padding and following rows get 0dp, which
        // groups a run visually; side and bottom padding are kept as they were.
        int paddingTop = listItem.isFirstMessage ? switchSenderPadding : sameSenderPadding;
        messageViewHolder.itemView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // Read counts appear only on the user's own, non-deleted messages that carry a count;
        // otherwise the count view is hidden so reused holders drop an old one.
        if (eventCount != null && chatMessage.getIdentity().self().getId().equals(identityId) && !chatMessage.isDeleted()) {
            messageViewHolder.chatComponent.setReadCount(eventCount);
        } else {
            messageViewHolder.chatComponent.hideReadCount();
        }

    }

    @Override
    public int getItemCount() {
        // Counts every row, including headers and the marker, so for a non-empty list it exceeds
        // getActualItems by at least one closing header.
        return listItems.size();
    }

    @Override
    public int getActualItems() {
        if (rawChatMessages != null) {
            return rawChatMessages.size();
        }
        return 0;
    }
    private View.OnClickListener onClickListener;

    /**
     * One display row. Headers reuse the previous day's last message for their date, and the
     * unread marker reuses the message that follows it; isFirstMessage is settled only after
     * splitByDate has seen the next message.
     */
    public static class ListItem {
        public RAbstractChatMessage chatMessage;
        public boolean isHeader;
        public boolean isFirstMessage;
        public boolean isMarkReadItem;
        public boolean isDownloading = false;
        public boolean shouldDemo = false;

        public void setFirstMessage(boolean firstMessage) {
            isFirstMessage = firstMessage;
        }

        public ListItem(RAbstractChatMessage chatMessage, boolean isHeader, boolean isFirstMessage,
                        boolean isMarkReadItem) {
            this.chatMessage = chatMessage;
            this.isHeader = isHeader;
            this.isFirstMessage = isFirstMessage;
            this.isMarkReadItem = isMarkReadItem;
        }

        public boolean isShouldDemo() {
            return shouldDemo;
        }

        public void setShouldDemo(boolean shouldDemo) {
            this.shouldDemo = shouldDemo;
        }

        public boolean isDownloading() {
            return isDownloading;
        }

        public void setDownloading(boolean downloading) {
            isDownloading = downloading;
        }
    }

    /**
     * Called from onBindViewHolder for the demo row with its ChatComponent; empty here.
     */
    protected void demonstrate(Demonstrable demo, int position) {
    }

    /**
     * Replaces the progress map and asks for a rebind of rows whose message has a negative id, so
     * their upload state is recomputed; each notify also makes the observer rebuild listItems.
     */
    public void setProgress(Map<Long, Integer> progressMap) {
        this.progressMap = progressMap;
        for (ListItem e : listItems) {
            if (e.chatMessage.self().getId() < 0) {
                notifyItemChanged(listItems.indexOf(e));
            }
        }
    }

    /**
     * notifyDataSetChanged also makes the observer rebuild every row from rawChatMessages.
     */
    public void uploadFailed(int messageid) {
        this.uploadFailed = true;
        notifyDataSetChanged();
    }

    public void startUploading() {
        this.uploadFailed = false;
    }

    /**
     * Called for taps on message rows with the image view found in the tapped view, which may be
     * null; empty here.
     */
    protected void onMessageClicked(RChatTextMessage v, View imageView) {
    }

    /**
     * Receives the row position read from the delete view's tag; empty here.
     */
    protected void onMessageDeleteClicked(int messageId, RChatTextMessage v) {
    }

    private View.OnClickListener deleteClickListener;
    private final View.OnClickListener allowClickListener;
    private final View.OnClickListener rejectClickListener;

    /**
     * Called with the interactive row's position and message when allow is tapped; empty here.
     */
    protected void onAllowRequest(int position, RChatInteractiveMessage chatMessage) {

    }

    /**
     * Called with the interactive row's position and message when reject is tapped; empty here.
     */
    protected void onRejectRequest(int position, RChatInteractiveMessage chatMessage) {

    }

    /**
     * Base holder for all message layouts; the item view must be a ChatComponent or the cast in
     * the constructor fails, and views missing from a layout stay null.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        public ChatComponent chatComponent;
        public TextView dateTextView;
        public View contentContainer;
        public View maskView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            this.chatComponent = (ChatComponent) itemView;
            this.maskView = itemView.findViewById(R.id.message_mask);
            this.dateTextView = (TextView) itemView.findViewById(R.id.date);
            this.contentContainer = itemView.findViewById(R.id.content_container);
        }
    }

    public static class DateViewHolder extends RecyclerView.ViewHolder {

        public TextView dateTextView;

        public DateViewHolder(View itemView) {
            super(itemView);
            this.dateTextView = (TextView) itemView.findViewById(R.id.date_header);
        }
    }

    public static class StatusViewHolder extends RecyclerView.ViewHolder {
        public TextView messageTextView;

        public StatusViewHolder(View itemView) {
            super(itemView);
            this.messageTextView = (TextView) itemView.findViewById(R.id.status_message);
        }
    }

    public static class InteractiveViewHolder extends RecyclerView.ViewHolder {
        public TextView messageTextView;
        public Button allowButton;
        public Button rejectButton;

        public InteractiveViewHolder(View v) {
            super(v);
            this.messageTextView = (TextView) v.findViewById(R.id.status_message);
            this.allowButton = (Button) v.findViewById(R.id.allow);
            this.rejectButton = (Button) v.findViewById(R.id.reject);
        }
    }

    public static class MarkReadViewHolder extends RecyclerView.ViewHolder {

        public TextView messageTextView;

        public MarkReadViewHolder(View itemView) {
            super(itemView);
            this.messageTextView = (TextView) itemView.findViewById(R.id.no_item_today);
        }
    }

    /**
     * Index past the marker row from the latest build that added one.
     */
    public int getMarkReadPosition() {
        return this.markReadPosition;
    }

    /**
     * The item view must be a ChatPhotoComponent; the attached image view is the one
     * createPhotoView loads into.
     */
    public static class PhotoViewHolder extends MessageViewHolder {

        public ImageView imageView;
        public ChatPhotoComponent photoComponent;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            this.photoComponent = (ChatPhotoComponent) itemView;
            this.imageView = (ImageView) itemView.findViewById(R.id.message_attached_image);
        }
    }

    /**
     * The item view must be a ChatVideoComponent; the play icon is a glyph drawn with the icon
     * font from StaticValues.
     */
    public static class VideoViewHolder extends MessageViewHolder {

        public ImageView videoViewer;
        public ChatVideoComponent photoComponent;
        public TextView playIconTextView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.photoComponent = (ChatVideoComponent) itemView;
            this.videoViewer = (ImageView) itemView.findViewById(R.id.message_attached_image);
            this.playIconTextView = (TextView) itemView.findViewById(R.id.play_icon);
            playIconTextView.setTypeface(StaticValues.getParroFont());
            this.playIconTextView.setText("\ue6d0");
        }
    }

    /**
     * The item view must be a ChatAttachmentComponent, which createAttachmentView fills and
     * switches into the downloading state.
     */
    public static class AttachmentViewHolder extends MessageViewHolder {

        public ChatAttachmentComponent chatAttachmentComponent;

        public AttachmentViewHolder(View itemView) {
            super(itemView);
            this.chatAttachmentComponent = (ChatAttachmentComponent) itemView;
        }
    }

    /**
     * Starting a download stores the row and refreshes all rows so createAttachmentView shows the
     * state there. Stopping clears the position after the notify, which only schedules the rebind,
     * so rows still see -1 when they are bound; both paths also rebuild listItems through the
     * observer.
     */
    public void setDownloadingAttachment(int position, boolean downloadingAttachment) {
        if (!downloadingAttachment && this.downloadingPosition > 0) {
            notifyDataSetChanged();
            this.downloadingPosition = -1;
        } else {
            this.downloadingPosition = position;
            notifyDataSetChanged();
        }
    }

}
