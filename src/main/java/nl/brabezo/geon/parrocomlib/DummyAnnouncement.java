/*
 * Builds one of four placeholder announcements, chosen by index, each with localized text,
 * timestamps set back from the current time, a sender and a read marker. Only index 2 carries an
 * image attachment, and it points at a bundled drawable. Teachers get different wording in the
 * first message and see their own account name as sender; other users see a placeholder teacher
 * name.
 */
package nl.brabezo.geon.parrocomlib;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.restcontract.model.attachment.RAnnouncementAttachment;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentEntry;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentImageEntry;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentType;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEvent;
import nl.brabezo.geon.restcontract.model.event.REventNotificationType;
import nl.brabezo.geon.restcontract.model.event.REventRecipient;
import nl.brabezo.geon.restcontract.model.event.RGroupRecipient;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

import org.joda.time.DateTime;

public class DummyAnnouncement extends RAnnouncementEvent{

    /**
     * i picks the message. Values 0 to 3 each set text and dates; any other value leaves those
     * unset but still gets the sender and read marker. A null i throws on unboxing in the switch.
     */
    public DummyAnnouncement(Context context, Integer i) {



                switch(i) {
                    case 0 :
                        String bericht = Constants.isTeacher() ?
                                Constants.getString(R.string.dummy_announcement_1_teacher) :
                                Constants.getString(R.string.dummy_announcement_1);
                        setContents(bericht);
                        // Created, modified and sort dates all get the same instant, so every
                        // ordering of the placeholders agrees.
                        DateTime dummydate = DateTime.now();
                        setCreatedAt(dummydate);
                        setSortDate(dummydate);
                        setLastModifiedAt(dummydate);
                        setSortDate(dummydate);
                        break;

                    case 1 :

                        setContents(Constants.getString(R.string.dummy_announcement_2));
                        // Dates step further back with each index, so sorting newest first yields
                        // 0, 1, 2, 3; this one is one day, one hour and thirty minutes ago.
                        DateTime dummydate1 = DateTime.now().minusDays(1).minusHours(1).minusMinutes(30);
                        setCreatedAt(dummydate1);
                        setSortDate(dummydate1);
                        setLastModifiedAt(dummydate1);
                        setSortDate(dummydate1);
                        break;

                    case 2 :

                        setContents(Constants.getString(R.string.dummy_announcement_3));
                        DateTime dummydate2 = DateTime.now().minusDays(2).minusHours(2).minusMinutes(13);
                        setCreatedAt(dummydate2);
                        setSortDate(dummydate2);
                        setLastModifiedAt(dummydate2);
                        setSortDate(dummydate2);
                        RAttachmentImageEntry attachmentImageEntry = new RAttachmentImageEntry();
                        attachmentImageEntry.setUrl("android.resource://" + context.getResources().getResourcePackageName(R.drawable.dummy_attachment) + '/' + context.getResources().getResourceTypeName(R.drawable.dummy_attachment) + '/' +context.getResources().getResourceEntryName(R.drawable.dummy_attachment));
                        // The image becomes a single entry in one IMAGE attachment, wrapped in a
                        // one-element attachment list.
                        RAnnouncementAttachment attachmentForgetsAnnouncement =new RAnnouncementAttachment();
                        attachmentForgetsAnnouncement.setAttachmentType(RAttachmentType.IMAGE);
                        List<RAttachmentEntry> attachmentImageEntries = new ArrayList<>();
                        attachmentImageEntries.add(attachmentImageEntry);
                        attachmentForgetsAnnouncement.setEntries(attachmentImageEntries);
                        List<RAnnouncementAttachment> listAttachmentsForgetsAnnouncement = new ArrayList<>();
                        listAttachmentsForgetsAnnouncement.add(attachmentForgetsAnnouncement);
                        setAttachments(listAttachmentsForgetsAnnouncement);
                        break;

                    case 3 :

                        setContents(Constants.getString(R.string.dummy_announcement_4));
                        // Minus three days, plus two hours, minus 26 minutes nets to 2 days, 22
                        // hours and 26 minutes ago. That is still older than index 2, which is 2
                        // days, 2 hours and 13 minutes ago.
                        DateTime dummydate3 = DateTime.now().minusDays(3).plusHours(2).minusMinutes(26);
                        setCreatedAt(dummydate3);
                        setSortDate(dummydate3);
                        setLastModifiedAt(dummydate3);
                        setSortDate(dummydate3);
                        break;

                }

                // The sender is one group recipient whose identity has only a first name set.
                List<REventRecipient> senders = new ArrayList<>();
                RGroupRecipient sender = new RGroupRecipient();
                RIdentityPrimer distributionlist = new RIdentityPrimer();
                if (Constants.isTeacher()) {
                    distributionlist.setFirstname(Constants.getAccountName());
                } else {
                    distributionlist.setFirstname( Constants.getString(R.string.dummy_leerkracht));
                }
                sender.setIdentity(distributionlist);
                senders.add(sender);
                setSenders(senders);


                // Every placeholder gets readBy APP, whatever the index.
                this.setReadBy(REventNotificationType.APP);

    }

}
