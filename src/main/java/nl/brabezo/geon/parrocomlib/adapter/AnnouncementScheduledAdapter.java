/*
 * Lists scheduled announcements; each row shows the send time, the text, a preview of the first
 * photo and one line per other attachment. The click listeners are created once per adapter and
 * set when a holder is created. onBindViewHolder refreshes the tags they read: the position on the
 * edit and photo views, and the attachment itself on each attachment line. A tap resolves its tag
 * against scheduledAnnouncements and goes to one of three hooks, which do nothing until a subclass
 * overrides them.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.model.FileAttachment;
import nl.brabezo.geon.parrocomlib.util.AnnouncementImageAttachmentGalleryWrapper;
import nl.brabezo.geon.parrocomlib.util.AttachmentUtil;
import nl.brabezo.geon.restcontract.model.attachment.RAnnouncementAttachment;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentType;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEventPrimer;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * The announcements of a group that are planned for later: when each goes out, its text, its
 * photos and its other attachments, and a button to change or delete it.
 */
public class AnnouncementScheduledAdapter extends RecyclerView.Adapter<AnnouncementScheduledAdapter.ViewHolder> {

    private Context context;
    private List<RAnnouncementEventPrimer> scheduledAnnouncements;
    /**
     * Built once from the pattern in the string resources and used for every row's schedule date.
     */
    private DateTimeFormatter scheduleFormatter = DateTimeFormat.forPattern(Constants.getString(R.string.calendar_item_detail_format));

    /**
     * The tags are the adapter position that onBindViewHolder puts on the views.
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the position from the last bind, so it indexes scheduledAnnouncements as
            // the list was at that time.
            onEditScheduledAnnouncement(scheduledAnnouncements.get((int) v.getTag()));
        }
    };

    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The photo list is built again from the announcement at tap time, the same way the
            // preview's list was built.
            showInGallery(getImages(scheduledAnnouncements.get((int) v.getTag())), v);
        }
    };

    private View.OnClickListener attachmentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Attachment lines carry the attachment itself as their tag, set in
            // createAttachmentView.
            onAttachmentSelected((RAnnouncementAttachment) v.getTag());
        }
    };

    public AnnouncementScheduledAdapter(Context context, List<RAnnouncementEventPrimer> scheduledAnnouncements) {
        this.context = context;
        this.scheduledAnnouncements = scheduledAnnouncements;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_announcement_scheduled, parent, false);
        ViewHolder holder = new ViewHolder(view.findViewById(R.id.announcement_scheduled_item_container));
        // Listeners are set only here; each bind changes just the tags.
        holder.editTextView.setOnClickListener(editClickListener);
        holder.photoImageView.setOnClickListener(photoClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RAnnouncementEventPrimer announcement = scheduledAnnouncements.get(position);
        holder.editTextView.setTag(position);
        holder.photoImageView.setTag(position);

        if (announcement.getScheduleDate() != null) {
            holder.scheduleDateTextView.setText(Constants.getString(R.string.announcement_scheduled_for,
                    scheduleFormatter.print(announcement.getScheduleDate())));
        }
        else {
            // Cleared because holders are reused and would otherwise keep another announcement's
            // date.
            holder.scheduleDateTextView.setText("");
        }
        holder.contentsTextView.setText(announcement.getContents());

        // The first photo stands for all of them; a tap shows them all.
        ArrayList<RAnnouncementAttachment> images = getImages(announcement);
        if (images.isEmpty()) {
            holder.photoImageView.setVisibility(View.GONE);
        }
        else {
            holder.photoImageView.setVisibility(View.VISIBLE);
            Uri previewUri = new AnnouncementImageAttachmentGalleryWrapper(images.get(0)).getPreviewUri();
            // Picasso's fit waits for the view's size and centerCrop fills it; loading into a
            // reused ImageView replaces the earlier request for that view.
            Picasso.with(context).load(previewUri).fit().centerCrop().into(holder.photoImageView);
        }

        // One line per other attachment, with the icon of its type and its file name.
        holder.attachmentsContainer.removeAllViews();
        if (announcement.getAttachments() != null) {
            for (RAnnouncementAttachment attachment : announcement.getAttachments()) {
                // Photos are left out because the preview stands for them; two photos and one
                // other attachment give one preview and one line.
                if (attachment.getAttachmentType() != RAttachmentType.IMAGE) {
                    holder.attachmentsContainer.addView(createAttachmentView(attachment));
                }
            }
        }
        // The container is hidden when no line was added, which includes a null attachment list.
        holder.attachmentsContainer.setVisibility(holder.attachmentsContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private View createAttachmentView(RAnnouncementAttachment attachment) {
        // A new view is inflated for each attachment, so there is no earlier text to clear.
        View view = LayoutInflater.from(context).inflate(R.layout.item_announcement_scheduled_attachment, null, false);
        TextView iconTextView = view.findViewById(R.id.attachment_icon);
        iconTextView.setTypeface(StaticValues.getParroFont());
        iconTextView.setText(AttachmentUtil.getAttachmentIcon(attachment.getAttachmentType()));
        TextView nameTextView = view.findViewById(R.id.attachment_name);
        // The name comes from the attachment's entries, so an attachment without entries keeps the
        // name text from the layout.
        if (attachment.getEntries() != null && !attachment.getEntries().isEmpty()) {
            nameTextView.setText(new FileAttachment(attachment).getFileName());
        }
        view.setTag(attachment);
        view.setOnClickListener(attachmentClickListener);
        return view;
    }

    private ArrayList<RAnnouncementAttachment> getImages(RAnnouncementEventPrimer announcement) {
        // Keeps the attachments in their order and returns a new list on each call, empty when
        // there are none; its first element is the preview.
        ArrayList<RAnnouncementAttachment> images = new ArrayList<>();
        if (announcement.getAttachments() != null) {
            for (RAnnouncementAttachment attachment : announcement.getAttachments()) {
                if (attachment.getAttachmentType() == RAttachmentType.IMAGE) {
                    images.add(attachment);
                }
            }
        }
        return images;
    }

    @Override
    public int getItemCount() {
        return scheduledAnnouncements.size();
    }

    /**
     * Hook for the screen; the change button of an announcement was tapped.
     */
    protected void onEditScheduledAnnouncement(RAnnouncementEventPrimer scheduledAnnouncement) {
    }

    /**
     * Hook for the screen; the photos of an announcement should be shown, starting from the view.
     */
    protected void showInGallery(ArrayList<RAnnouncementAttachment> images, View view) {
    }

    /**
     * Hook for the screen; an attachment that is not a photo was tapped.
     */
    protected void onAttachmentSelected(RAnnouncementAttachment announcementAttachment) {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView scheduleDateTextView;
        public TextView editTextView;
        public TextView contentsTextView;
        public ImageView photoImageView;
        public LinearLayout attachmentsContainer;

        /**
         * Receives the container view from onCreateViewHolder and looks up every child view in it
         * once.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            scheduleDateTextView = itemView.findViewById(R.id.schedule_date);
            editTextView = itemView.findViewById(R.id.edit_scheduled);
            // The font is set once here, because the glyph text is never changed by a bind.
            editTextView.setTypeface(StaticValues.getParroFont());
            // options glyph from the Parro font
            editTextView.setText("\ue654");
            contentsTextView = itemView.findViewById(R.id.contents);
            photoImageView = itemView.findViewById(R.id.photo);
            attachmentsContainer = itemView.findViewById(R.id.attachments);
        }
    }
}
