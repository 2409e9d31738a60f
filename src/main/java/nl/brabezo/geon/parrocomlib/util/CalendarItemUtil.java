/*
 * Static helpers that read a calendar event's resource list and recipients and turn them into
 * display state. Commitments are not fields of the resources but extra objects attached to them,
 * so every lookup goes through getAdditionalObjects with one of the keys declared at the top.
 * getViewStateForCalendarItem builds a CalendarItemView in a fixed order: it sets the RSVP icons,
 * then the commitment status, then walks the resources once to total the amounts and find
 * commitments, and finally chooses one text or icon branch. hasResources and getSubscriptionState
 * decide whether that resource walk happens at all. The recipient helpers collapse RGroupRecipient
 * and RGroupChildRecipient entries or collect the groups they point to.
 */
package nl.brabezo.geon.parrocomlib.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.brabezo.cobra.restcontract.model.AdditionalObjectKey;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.model.CalendarItemView;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemAmountResourceCommitment;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemCommitmentStatus;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemEquipmentResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemRSVPPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourcePrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResourceCommitment;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemVolunteerResource;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEventPrimer;
import nl.brabezo.geon.restcontract.model.event.REventRealisationReason;
import nl.brabezo.geon.restcontract.model.event.REventRecipient;
import nl.brabezo.geon.restcontract.model.event.RGroupChildRecipient;
import nl.brabezo.geon.restcontract.model.event.RGroupRecipient;
import nl.brabezo.geon.restcontract.model.identity.RChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

import org.joda.time.DateTime;

/**
 * Utility methods for handling calendarItems.
 */
public class CalendarItemUtil {

    /**
     * Key for the commitment attached to a volunteer resource; the view-state code also reads
     * equipment commitments with it. It has the same name, "commitment", as
     * KEY_TIMESLOT_COMMITMENT and differs only in its declared value type.
     */
    public static final AdditionalObjectKey<RCalendarItemAmountResourceCommitment> KEY_VOLUNTEER_COMMITMENT = new AdditionalObjectKey<RCalendarItemAmountResourceCommitment>(
            "commitment");
    public static final AdditionalObjectKey<RCalendarItemTimeslotResourceCommitment> KEY_TIMESLOT_COMMITMENT = new AdditionalObjectKey<RCalendarItemTimeslotResourceCommitment>(
            "commitment");
    /**
     * Key for an Integer progress value attached to the event itself rather than to a resource;
     * negative values are not shown.
     */
    public static final AdditionalObjectKey<Integer> PROGRESSKEY = new AdditionalObjectKey<Integer>(
            "progress");

    /**
     * Get only the timeslotcommitments from eventCalendarItem
     *
     * @param eventCalendarItem to retrieve timeslot commitments from
     * @return List of timeslotCommitments
     */
    public static List<RCalendarItemTimeslotResourceCommitment> getTimeslotCommitments(
            RCalendarItemEvent eventCalendarItem) {
        // Only timeslot resources are checked, so volunteer and equipment resources are skipped
        // even though they carry objects under a key with the same name. Resources without a
        // commitment add nothing, so the result may be empty but is never null.
        List<RCalendarItemTimeslotResourceCommitment> commitments = new ArrayList<RCalendarItemTimeslotResourceCommitment>();
        for (RCalendarItemResourcePrimer resourcePrimer : eventCalendarItem.getCalendarItem()
                                                                           .getResources()) {
            if (resourcePrimer instanceof RCalendarItemTimeslotResource) {
                RCalendarItemTimeslotResourceCommitment commitment =
                        resourcePrimer.getAdditionalObjects(KEY_TIMESLOT_COMMITMENT);
                if (commitment != null) {
                    commitments.add(commitment);
                }
            }
        }
        return commitments;
    }

    /**
     * Returns the first timeslot commitment whose child id equals the given child's id, compared
     * with equals, or null when none matches.
     */
    public static RCalendarItemTimeslotResourceCommitment getTimeslotCommitment(
            RCalendarItemEvent calendarItemEvent, RChildPrimer forChild) {
        for (RCalendarItemResourcePrimer resourcePrimer : calendarItemEvent.getCalendarItem()
                                                                           .getResources()) {
            if (resourcePrimer instanceof RCalendarItemTimeslotResource) {
                RCalendarItemTimeslotResourceCommitment commitment =
                        resourcePrimer.getAdditionalObjects(KEY_TIMESLOT_COMMITMENT);
                if (commitment != null && commitment.getChild().self().getId()
                                                    .equals(forChild.self().getId())) {
                    return commitment;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first timeslot commitment that has a child with a non-null id, without checking
     * which child it is, or null if there is none. Unlike getTimeslotCommitment, it skips
     * commitments that have no child.
     */
    public static RCalendarItemTimeslotResourceCommitment getTimeslotCommitmentChildOfMine(
            RCalendarItemEventPrimer calendarItemEvent) {
        for (RCalendarItemResourcePrimer resourcePrimer : calendarItemEvent.getCalendarItem()
                                                                           .getResources()) {
            if (resourcePrimer instanceof RCalendarItemTimeslotResource) {
                RCalendarItemTimeslotResourceCommitment commitment =
                        resourcePrimer.getAdditionalObjects(KEY_TIMESLOT_COMMITMENT);
                if (commitment != null && commitment.getChild() != null &&
                        commitment.getChild().self().getId() != null) {
                    return commitment;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same search as getTimeslotCommitment, but returns the timeslot resource that holds
     * the matching commitment instead of the commitment.
     */
    public static RCalendarItemTimeslotResource getTimeslot(RCalendarItemEvent calendarItemEvent,
        RChildPrimer forChild) {
        for (RCalendarItemResourcePrimer resourcePrimer : calendarItemEvent.getCalendarItem()
                                                                           .getResources()) {
            if (resourcePrimer instanceof RCalendarItemTimeslotResource) {
                RCalendarItemTimeslotResourceCommitment commitment =
                        resourcePrimer.getAdditionalObjects(KEY_TIMESLOT_COMMITMENT);
                if (commitment != null && commitment.getChild().self().getId()
                                                    .equals(forChild.self().getId())) {
                    return (RCalendarItemTimeslotResource) resourcePrimer;
                }
            }
        }
        return null;
    }

    /**
     * Returns ViewState for a given event.
     * Indicates what icons to show and what secundary text to show
     *
     * @param calendarItemEvent to show
     * @param ownIdentityId     id of the current identity
     * @return CalendarItemView state to show.
     */
    public static CalendarItemView getViewStateForCalendarItem(
            RCalendarItemEventPrimer calendarItemEvent, Long ownIdentityId) {
        RCalendarItemPrimer eventCalendarItem = calendarItemEvent.getCalendarItem();
        // The user counts as sender when they own the calendar item or when the event's
        // realisation reason is Sender. Later branches show RSVP and sign-up prompts only to
        // non-senders, and show progress only to senders.
        final boolean isSender =
                eventCalendarItem.getOwner().identiteit().getId().equals(ownIdentityId) || calendarItemEvent.getRealisationReason().equals(REventRealisationReason.Sender);

        CalendarItemView calendarItemView = new CalendarItemView();
        // Icons are set before any early return, so the RSVP state still shows for concept items
        // and for events without resources.
        setIcons(calendarItemView, calendarItemEvent, isSender);

        // For timeslot items the sender always sees the status, while other users see it only once
        // it is CLOSED. A sender's CONCEPT item returns here with no resource summary.
        if (calendarItemEvent.getCalendarItem().isTimeslot() &&
                eventCalendarItem.getCommitmentStatus() != null) {
            if (isSender) {
                calendarItemView.setCalendarItemCommitmentStatus(eventCalendarItem.getCommitmentStatus());
                if (eventCalendarItem.getCommitmentStatus() == RCalendarItemCommitmentStatus.CONCEPT) {
                    return calendarItemView;
                }
            } else if (eventCalendarItem.getCommitmentStatus() == RCalendarItemCommitmentStatus.CLOSED) {
                calendarItemView.setCalendarItemCommitmentStatus(eventCalendarItem.getCommitmentStatus());
            }
        }

        /**
         * If there are no resources, then we stop early!
         */
        if (!hasResources(calendarItemEvent)) {
            // Cancelled events, empty or null resource lists and events still in the SCHEDULED
            // sub-state stop here, with only the icons and the status set.
            return calendarItemView;
        }

        // Running totals over all resources. The volunteer and equipment amounts are summed
        // alongside their committed amounts so that a shortfall can be detected. The
        // has...Commitment flags turn true once any commitment with an amount above zero is found.
        int volunteerAmount = 0;
        int volunteerAmountCommitted = 0;
        boolean hasVolunteerCommitment = false;

        int equipmentAmount = 0;
        int equipmentAmountCommitted = 0;
        boolean hasEquipmentCommitment = false;

        int timeslotCount = 0;
        boolean isTimeslotCommitted = false;

        // Filled only for a committed timeslot that starts on the same day as the event's sort
        // date. It stays empty otherwise, which the last branch checks.
        String timeslotCommitedDescription = "";

        for (RCalendarItemResourcePrimer resourcePrimer : eventCalendarItem.getResources()) {
            if (resourcePrimer instanceof RCalendarItemVolunteerResource) {
                RCalendarItemVolunteerResource volunteerResource =
                        (RCalendarItemVolunteerResource) resourcePrimer;
                volunteerAmount += volunteerResource.getAmount();
                volunteerAmountCommitted += volunteerResource.getAmountCommitted();
                RCalendarItemAmountResourceCommitment commitment =
                        volunteerResource.getAdditionalObjects(KEY_VOLUNTEER_COMMITMENT);
                // Once true, the flag stays true; for example, commitments of 0, 2 and 0 across
                // three resources give true.
                hasVolunteerCommitment =
                        (hasVolunteerCommitment || (commitment != null && commitment.getAmount() > 0));
            } else if (resourcePrimer instanceof RCalendarItemEquipmentResource) {
                RCalendarItemEquipmentResource equipmentResource =
                        (RCalendarItemEquipmentResource) resourcePrimer;
                equipmentAmount += equipmentResource.getAmount();
                equipmentAmountCommitted += equipmentResource.getAmountCommitted();
                // Equipment commitments are read with KEY_VOLUNTEER_COMMITMENT, the key typed for
                // amount commitments.
                RCalendarItemAmountResourceCommitment commitment =
                        equipmentResource.getAdditionalObjects(KEY_VOLUNTEER_COMMITMENT);
                hasEquipmentCommitment =
                        (hasEquipmentCommitment || (commitment != null && commitment.getAmount() > 0));
            } else if (resourcePrimer instanceof RCalendarItemTimeslotResource) {
                RCalendarItemTimeslotResource timeslotResource =
                        (RCalendarItemTimeslotResource) resourcePrimer;
                timeslotCount++;
                timeslotResource.isCommitted();
                RCalendarItemTimeslotResourceCommitment commitment =
                        timeslotResource.getAdditionalObjects(KEY_TIMESLOT_COMMITMENT);
                if (commitment != null) {
                    // Each timeslot that carries a commitment overwrites the flag, so the last
                    // such timeslot in the list decides it; timeslots without a commitment leave
                    // it unchanged.
                    isTimeslotCommitted = commitment.getChild() != null;
                    // Both times are cut to the start of their day, so a slot at 14:30 on the
                    // event's date matches a sort date of 09:00 on that day. That gives the
                    // assigned-at text followed by "14:30 - " and the child's first name.
                    if (isTimeslotCommitted && timeslotResource.getStartTime().withTimeAtStartOfDay()
                                                               .equals(calendarItemEvent.getSortDate()
                                                                                        .withTimeAtStartOfDay())) {
                        timeslotCommitedDescription = Constants.getString(R.string.timeslot_assigned_at) + " " +
                                timeslotResource.getStartTime().toString("HH:mm") + " - " +
                                commitment.getChild().getFirstname();
                    }
                }
            }
        }
        Integer progress = calendarItemEvent.getAdditionalObjects(PROGRESSKEY);
        // Progress is shown only to the sender, and only when it is present and zero or more; -1
        // or any other negative value hides it.
        if (isSender && progress != null && progress > -1) {
            calendarItemView.setResourceProgress(progress);
        }

        // Only one of these branches applies, and volunteer or equipment demand takes priority
        // over timeslots. An own volunteer commitment wins over an equipment one. A non-sender is
        // asked for help only for a future event with at least one amount not yet met, for example
        // 3 committed of 5 volunteers.
        if (volunteerAmount > 0 || equipmentAmount > 0) {
            // Event has volunteer or equipment resources
            // First show icons of commitments of identities
            if (hasVolunteerCommitment) {
                calendarItemView
                        .setSecundaryText(Constants.getString(R.string.calendar_item_volunteer_help));
                calendarItemView.setVolunteerIcon("\ue62a");
            } else if (hasEquipmentCommitment) {
                calendarItemView.setSecundaryText(Constants.getString(R.string.calendar_item_equipment_help));
                calendarItemView.setVolunteerIcon("\ue8be");
            } else if (!isSender && calendarItemEvent.getSortDate().isAfterNow() &&
                    (volunteerAmountCommitted < volunteerAmount || equipmentAmountCommitted < equipmentAmount)) {
                calendarItemView.setOrAddActionText(Constants.getString(R.string.calendar_item_ask_help));
            }
        } else if (!isSender && timeslotCount > 0 && !isTimeslotCommitted) {
            // Event has timeslots and you aren't the sender.
            if (eventCalendarItem.getCommitmentStatus() == RCalendarItemCommitmentStatus.UNKNOWN) {
                // Because && binds tighter than ||, sign-up is still open when there is no
                // deadline and the start lies in the future, or when a deadline exists and lies in
                // the future; otherwise it has expired. With a deadline yesterday and a start next
                // week, the expired text is shown.
                if (eventCalendarItem.getDeadlineDate() == null && eventCalendarItem.getStartDate()
                                                                                    .isAfterNow() ||
                        (eventCalendarItem.getDeadlineDate() != null &&
                                eventCalendarItem.getDeadlineDate().isAfterNow())) {
                    calendarItemView.setActionText(Constants.getString(R.string.calendar_item_assign));
                } else {
                    calendarItemView
                            .setSecundaryText(Constants.getString(R.string.calendar_item_signup_expired));
                }
            } else if (eventCalendarItem.getCommitmentStatus() == RCalendarItemCommitmentStatus.OPEN) {
                // An OPEN status offers sign-up regardless of the dates, and CLOSED shows the
                // expired text; any other status leaves the view unchanged here.
                calendarItemView.setActionText(Constants.getString(R.string.calendar_item_assign));
            } else if (eventCalendarItem.getCommitmentStatus() == RCalendarItemCommitmentStatus.CLOSED) {
                calendarItemView
                        .setSecundaryText(Constants.getString(R.string.calendar_item_signup_expired));
            }

        } else if (!isSender && isTimeslotCommitted && !timeslotCommitedDescription.isEmpty()) {
            // Reached only by a non-sender whose committed timeslot produced a description, that
            // is, a slot on the same day as the sort date.
            calendarItemView.setSecundaryText(timeslotCommitedDescription);
            calendarItemView.setVolunteerIcon("\ue998");
        }

        return calendarItemView;
    }

    /**
     * True only for an event that is not cancelled, has a non-null and non-empty resource list,
     * and whose subscription is not SCHEDULED.
     */
    private static boolean hasResources(RCalendarItemEventPrimer calendarItemEvent) {
        RCalendarItemPrimer eventCalendarItem = calendarItemEvent.getCalendarItem();

        // We'll show the resources of this event
        if (!calendarItemEvent.isCancelled() &&
                eventCalendarItem.getResources() != null && eventCalendarItem.getResources().size() > 0 &&
                getSubscriptionState(calendarItemEvent) != SubscriptionSubState.SCHEDULED) {
            return true;
        }

        return false;
    }

    /**
     * Sets the proper RSVP icons for a calendarItem
     *
     * @param calendarItemView to set icons on
     * @param calendarItem     to retrieve data to fill in calendarItemView
     * @param isSender         if the identity is the sender of the calendarItem
     */
    private static void
            setIcons(CalendarItemView calendarItemView, RCalendarItemEventPrimer calendarItem, boolean isSender) {
        // The RSVP answer is read under the key "rsvp", with a new key object built on each call.
        RCalendarItemRSVPPrimer rsvpItem = calendarItem
                .getAdditionalObjects(new AdditionalObjectKey<RCalendarItemRSVPPrimer>("rsvp"));
        if (!isSender && rsvpItem != null) {
            // Only ACCEPT, DECLINE and TENTATIVE get an icon; for any other value no icon is set,
            // but its type is still stored.
            switch (rsvpItem.getRsvp()) {
                case ACCEPT:
                    calendarItemView.setRsvpIcon("\ue634");
                    break;
                case DECLINE:
                    calendarItemView.setRsvpIcon("\ue9d3");
                    break;
                case TENTATIVE:
                    calendarItemView.setRsvpIcon("\ue9d2");
                    break;
            }
            calendarItemView.setRsvpType(rsvpItem.getRsvp());
        } else if (!isSender && calendarItem.getCalendarItem().isRsvpRequired() &&
                calendarItem.getSortDate().isAfterNow()) {
            // Without an answer, a non-sender is prompted to RSVP only when the item requires it
            // and the sort date lies in the future.
            calendarItemView.setActionText(Constants.getString(R.string.calendar_item_ask_rsvp));
        }
    }

    /**
     * Determines if the group is complete. A group is complete if all children of that group are
     * there.
     *
     * @param groupChildPrimers list of children of group
     * @param recipients        list of recipients of event
     * @return true if size of group == group.numberOfChildren
     */
    public static boolean isGroupComplete(List<RGroupChildPrimer> groupChildPrimers,
            List<REventRecipient> recipients) {

        // groupSize is the number of children passed in, and sizeGroup is the group's declared
        // child count, taken from the first recipient only. The list must not be empty, because
        // get(0) throws on an empty list.
        int groupSize = groupChildPrimers.size();
        int sizeGroup = 0;
        REventRecipient recipient = recipients.get(0);

        if (recipient instanceof RGroupRecipient) {
            sizeGroup = ((RGroupRecipient) recipient).getGroup().getNumberOfChildren();
        } else if (recipient instanceof RGroupChildRecipient) {
            sizeGroup = ((RGroupChildRecipient) recipient).getGroup().getNumberOfChildren();
        }

        // A first recipient that is neither group kind leaves sizeGroup at 0, so the result is
        // false. For example, 12 children passed for a group of 12 give true, and 11 give false.
        return sizeGroup == groupSize && sizeGroup > 0;
    }

    /**
     * Merge the recipients into one field when they are all of the same group.
     * If all children of a group are included, it will remove the child recipients and keep
     * only the group; otherwise, when child recipients are present, the group recipients are removed.
     *
     * @param rCalendarItemEvent event to merge recipients for
     */
    public static void mergeRecipients(RCalendarItemEvent rCalendarItemEvent) {
        // Works on the event's own recipient list, so removals change the event in place.
        // Recipients of other kinds go into neither list and are kept.
        List<REventRecipient> recipients = rCalendarItemEvent.getRecipients();
        List<RGroupChildRecipient> rGroupChildRecipients = new ArrayList<RGroupChildRecipient>();
        List<RGroupRecipient> rGroupRecipients = new ArrayList<RGroupRecipient>();

        for (REventRecipient rEventRecipient : recipients) {
            if (rEventRecipient instanceof RGroupChildRecipient) {
                rGroupChildRecipients.add((RGroupChildRecipient) rEventRecipient);
            } else if (rEventRecipient instanceof RGroupRecipient) {
                rGroupRecipients.add((RGroupRecipient) rEventRecipient);
            }
        }

        // Without a group recipient, nothing is merged.
        if (rGroupRecipients.isEmpty())
            return;
        // Only the first group recipient's child count is compared with the number of child
        // recipients. For a group of 4, four child recipients leave just the group entries, and
        // three leave just the children. With no child recipients and a non-empty group, nothing
        // changes.
        if (rGroupRecipients.get(0).getGroup().getNumberOfChildren() ==
                rGroupChildRecipients.size()) {
            recipients.removeAll(rGroupChildRecipients);
        } else if (rGroupChildRecipients.size() > 0) {
            recipients.removeAll(rGroupRecipients);
        }

    }

    /**
     * Both recipient kinds carry a group; any other kind, including null, gives null.
     */
    public static RGroupPrimer getGroupFromEventRecipient(REventRecipient recipient) {
        RGroupPrimer rGroupPrimer;
        if (recipient instanceof RGroupRecipient) {
            rGroupPrimer = ((RGroupRecipient) recipient).getGroup();
        } else if (recipient instanceof RGroupChildRecipient) {
            rGroupPrimer = ((RGroupChildRecipient) recipient).getGroup();
        } else {
            return null;
        }
        return rGroupPrimer;
    }

    /**
     * Duplicates are dropped by the HashSet, which relies on RGroupPrimer's equals and hashCode;
     * recipients without a group are skipped.
     */
    public static Set<RGroupPrimer> getUniqueGroupsFromCalendarEvent(RCalendarItemEvent selectedCalendarItem) {
        RGroupPrimer rGroupPrimer;
        Set<RGroupPrimer> groups = new HashSet<RGroupPrimer>();
        for (REventRecipient recipient : selectedCalendarItem.getRecipients()) {
            rGroupPrimer = getGroupFromEventRecipient(recipient);
            if (rGroupPrimer != null) {
                groups.add(rGroupPrimer);
            }
        }
        return groups;
    }

    /**
     * The item is SCHEDULED while its governing schedule date is still ahead: the multi-child date
     * when it is set, otherwise the plain schedule date. It is MULTI_CHILD_OPEN once the
     * multi-child date has passed but the schedule date is still ahead. Everything else, including
     * both dates null or both past, is ALL_OPEN; for example, a multi-child date of yesterday and
     * a schedule date of tomorrow give MULTI_CHILD_OPEN.
     */
    public static SubscriptionSubState getSubscriptionState(RCalendarItemEventPrimer event) {
        DateTime multiChildScheduleDate = event.getCalendarItem().getMultiChildScheduleDate();
        DateTime scheduleDate = event.getCalendarItem().getScheduleDate();

        if ((multiChildScheduleDate == null && scheduleDate != null && scheduleDate.isAfterNow()) ||
                multiChildScheduleDate != null && multiChildScheduleDate.isAfterNow()) {
            return SubscriptionSubState.SCHEDULED;
        } else if (multiChildScheduleDate != null && multiChildScheduleDate.isBeforeNow() &&
                scheduleDate != null && scheduleDate.isAfterNow()) {
            return SubscriptionSubState.MULTI_CHILD_OPEN;
        }

        return SubscriptionSubState.ALL_OPEN;
    }

    /**
     * Sub-states of the sign-up period as derived by getSubscriptionState; hasResources hides the
     * resources only for SCHEDULED.
     */
    public enum SubscriptionSubState {
        SCHEDULED, MULTI_CHILD_OPEN, ALL_OPEN
    }
}
