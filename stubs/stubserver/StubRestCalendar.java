// The calendar endpoints of the stand-in server (see StubServer), as CalendarApi calls them: new and
// changed calendar items, cancel, RSVPs, resources (volunteers, equipment, timeslots) with their
// commitments, the volunteers' chat room, subscription state and reminders. Answers are worked out
// from the StubStore's state; what each role sees of an item is added in addTo.
package stubserver;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemAmountResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemAmountResourceCommitment;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemCommitmentStatus;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemCommitmentStatusObject;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemRSVPPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemRSVPType;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemReminder;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourceCommitmentPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourcePrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResourceCommitment;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemType;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomType;
import nl.brabezo.geon.restcontract.model.event.RAbstractEvent;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEventPrimer;
import nl.brabezo.geon.restcontract.model.event.REventRecipient;
import nl.brabezo.geon.restcontract.model.event.RGroupRecipient;
import nl.brabezo.geon.restcontract.model.event.RRecipientTarget;
import nl.brabezo.geon.restcontract.model.identity.RChild;
import nl.brabezo.geon.restcontract.model.identity.RChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroup;
import nl.brabezo.geon.restcontract.model.identity.RGuardianChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityLinkedPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacher;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

import org.joda.time.DateTime;

import stubserver.StubServer.Call;
import stubserver.StubServer.StubError;

class StubRestCalendar {

    private static final String REST = StubServer.REST;

    private final StubStore store;
    private final StubServer server;
    /** Per calendar item: the RSVPs given; per resource: its commitments. */
    private final Map<Long, List<RCalendarItemRSVPPrimer>> rsvps = new HashMap<>();
    private final Map<Long, List<RCalendarItemResourceCommitmentPrimer>> commitments = new HashMap<>();

    StubRestCalendar(StubStore store, StubServer server) {
        this.store = store;
        this.server = server;
    }

    void register() {
        store.calendar = this;
        server.route("PUT", REST + "event/{id}/cancel", true, this::cancel);
        server.route("POST", REST + "calendaritem/{id}/calendaritemrsvp", true, this::postRsvps);
        server.route("PUT", REST + "calendaritem/{id}/calendaritemrsvp/{rsvpId}", true, this::putRsvp);
        server.route("GET", REST + "calendaritem/{id}/rsvpdetails", true, this::rsvpDetails);
        server.route("GET", REST + "calendaritem/{id}/commitmentdetails", true, this::commitmentDetails);
        server.route("POST", REST + "calendaritem/{id}/resource/{resourceId}/commitment", true, this::postCommitments);
        server.route("PUT", REST + "calendaritem/{id}/resource/{resourceId}/commitment/{commitmentId}", true, this::putCommitment);
        server.route("DELETE", REST + "calendaritem/{id}/resource/{resourceId}/commitment/{commitmentId}", true, this::deleteCommitment);
        server.route("POST", REST + "calendaritem/{id}/chatroom", true, this::volunteerRoom);
        server.route("POST", REST + "calendaritem/{id}/resource", true, this::postResources);
        server.route("PUT", REST + "calendaritem/{id}/resource/{resourceId}", true, this::putResource);
        server.route("DELETE", REST + "calendaritem/{id}/resource/{resourceId}", true, c -> deleteResources(c, List.of(c.path("resourceId"))));
        server.route("DELETE", REST + "calendaritem/{id}/resource", true, c -> deleteResources(c, c.params("id")));
        server.route("PUT", REST + "calendaritem/{id}/commitmentstatus", true, this::commitmentStatus);
        server.route("PUT", REST + "calendaritem/{id}/reminder", true, this::reminder);
        server.route("GET", REST + "calendaritem/{id}/uncommittedchildren", true, this::uncommittedChildren);
    }

    // ------------------------------------------------------------------------------- what a role sees

    /** The role's own RSVP and commitments, the counts and what is committed, on the item's view. */
    void addTo(RCalendarItemEventPrimer view, long role) {
        RCalendarItemPrimer item = view.getCalendarItem();
        boolean owner = isOwner(item, role);
        // The item's group as it stands now, with its counts.
        RGroup group = view.getGroup() == null ? null : store.get(StubStore.id(view.getGroup()), RGroup.class);
        if (group != null) {
            view.setGroup(store.groupView(group, role));
        }
        // The item went to the groups of its events, for their parents.
        if (view instanceof RCalendarItemEvent && ((RCalendarItemEvent) view).getRecipients().isEmpty()) {
            for (RCalendarItemEvent event : store.all(RCalendarItemEvent.class)) {
                if (StubStore.id(event.getCalendarItem()) == StubStore.id(item)) {
                    ((RCalendarItemEvent) view).getRecipients().add(new RGroupRecipient(store.groupView(store.get(StubStore.id(event.getGroup()), RGroup.class), role), RRecipientTarget.GUARDIAN));
                }
            }
        }
        // Asked are the parents of the item's groups, and whoever else answered.
        java.util.Set<Long> asked = new java.util.HashSet<>();
        for (RCalendarItemEvent event : store.all(RCalendarItemEvent.class)) {
            if (StubStore.id(event.getCalendarItem()) == StubStore.id(item)) {
                asked.addAll(store.guardiansOfGroup(StubStore.id(event.getGroup())));
            }
        }
        int accepted = 0;
        int declined = 0;
        int tentative = 0;
        for (RCalendarItemRSVPPrimer rsvp : rsvps.getOrDefault(StubStore.id(item), List.of())) {
            accepted += rsvp.getRsvp() == RCalendarItemRSVPType.ACCEPT ? 1 : 0;
            declined += rsvp.getRsvp() == RCalendarItemRSVPType.DECLINE ? 1 : 0;
            tentative += rsvp.getRsvp() == RCalendarItemRSVPType.TENTATIVE ? 1 : 0;
            asked.add(StubStore.id(rsvp.getTeacher() != null ? rsvp.getTeacher() : rsvp.getGuardian()));
            if (isOf(rsvp.getTeacher(), rsvp.getGuardian(), role)) {
                view.getAdditionalObjects().put("rsvp", store.as(rsvp, RCalendarItemRSVPPrimer.class));
            }
        }
        item.setNumberReceived(asked.size());
        item.setNumberAccepted(accepted);
        item.setNumberDeclined(declined);
        item.setNumberTentative(tentative);
        item.setNumberOfResources(item.getResources().size());
        for (RCalendarItemResourcePrimer resource : item.getResources()) {
            List<RCalendarItemResourceCommitmentPrimer> list = commitments.getOrDefault(StubStore.id(resource), List.of());
            int committed = 0;
            for (RCalendarItemResourceCommitmentPrimer commitment : list) {
                committed += commitment instanceof RCalendarItemAmountResourceCommitment ? ((RCalendarItemAmountResourceCommitment) commitment).getAmount() : 1;
                if (owner && resource instanceof RCalendarItemTimeslotResource || isOf(commitment.getTeacher(), commitment.getGuardian(), role)) {
                    resource.getAdditionalObjects().put("commitment", store.as(commitment, commitment.getClass()));
                }
            }
            if (resource instanceof RCalendarItemAmountResource) {
                ((RCalendarItemAmountResource) resource).setAmountCommitted(committed);
            } else if (resource instanceof RCalendarItemTimeslotResource) {
                ((RCalendarItemTimeslotResource) resource).setCommitted(committed > 0);
            }
        }
    }

    private boolean isOf(RTeacherPrimer teacher, RGuardianPrimer guardian, long role) {
        return teacher != null && StubStore.id(teacher) == role || guardian != null && StubStore.id(guardian) == role;
    }

    private boolean isOwner(RCalendarItemPrimer item, long role) {
        return item.getOwner() != null && StubStore.id(item.getOwner()) == role;
    }

    // ------------------------------------------------------------------------------- items

    /** The events of a calendar item the role can see; 404 when it sees none. */
    private List<RCalendarItemEvent> events(Call c) throws StubError {
        List<RCalendarItemEvent> events = new ArrayList<>();
        for (RCalendarItemEvent event : store.all(RCalendarItemEvent.class)) {
            if (StubStore.id(event.getCalendarItem()) == c.id("id") && store.canSee(event, c.session.role)) {
                events.add(event);
            }
        }
        if (events.isEmpty()) {
            throw new StubError(404, null, "No calendar item " + c.path("id"));
        }
        return events;
    }

    private RCalendarItemPrimer item(Call c) throws StubError {
        return events(c).get(0).getCalendarItem();
    }

    private RCalendarItemPrimer ownItem(Call c) throws StubError {
        RCalendarItemPrimer item = item(c);
        if (!isOwner(item, c.session.role)) {
            throw new StubError(403, null, "Only the item's teacher changes it");
        }
        return item;
    }

    /** POST event with calendar items: one event per recipient group, all on the one new item. */
    Object postItems(Call c, LinkableWrapper<RAbstractEvent> posted) throws Exception {
        if (!store.isTeacher(c.session.role)) {
            throw new StubError(403, null, "Only teachers post calendar items");
        }
        LinkableWrapper<RCalendarItemEvent> created = new LinkableWrapper<>();
        for (RAbstractEvent each : posted.getItems()) {
            RCalendarItemEvent posting = (RCalendarItemEvent) each;
            RCalendarItemPrimer item = posting.getCalendarItem();
            if (item != null && item.getStartDate() == null) {
                spanSlots(item);
            }
            if (item == null || item.getTitle() == null || item.getStartDate() == null) {
                throw new StubError(400, null, "A calendar item needs a title and a start date");
            }
            item.getLinks().clear();
            // Parent meetings start as a concept: their teacher opens the subscriptions later.
            item.setCommitmentStatus(item.getType() == RCalendarItemType.TIMESLOT && item.getCommitmentStatus() == null ? RCalendarItemCommitmentStatus.CONCEPT : item.getCommitmentStatus());
            item.setOwner(store.as(store.get(c.session.role, RTeacher.class), RTeacherPrimer.class));
            List<RCalendarItemResourcePrimer> resources = new ArrayList<>(item.getResources());
            item.getResources().clear();
            store.put(store.nextId(), "calendaritem", item);
            addResources(item, resources);
            for (REventRecipient recipient : posting.getRecipients()) {
                if (!(recipient instanceof RGroupRecipient) || ((RGroupRecipient) recipient).getGroup() == null) {
                    continue;
                }
                RGroup group = store.get(StubStore.id(((RGroupRecipient) recipient).getGroup()), RGroup.class);
                if (group == null || !store.inGroup(c.session.role, StubStore.id(group))) {
                    throw new StubError(403, null, "Not a group of this teacher");
                }
                RCalendarItemEvent event = new RCalendarItemEvent();
                event.setGroup(store.as(group, RGroupPrimer.class));
                event.setCalendarItem(item);
                event.setDayNumber(1);
                event.setNumberOfDays(1);
                StubStore.stamp(event, DateTime.now());
                event.setSortDate(item.getStartDate());
                store.put(store.nextId(), "event", event);
                created.add(store.eventView(event, c.session.role, RCalendarItemEvent.class, true));
            }
        }
        return created;
    }

    /** A timeslot item sent without dates runs from its first slot to its last. */
    private static void spanSlots(RCalendarItemPrimer item) {
        for (RCalendarItemResourcePrimer resource : item.getResources()) {
            if (resource instanceof RCalendarItemTimeslotResource) {
                RCalendarItemTimeslotResource slot = (RCalendarItemTimeslotResource) resource;
                if (item.getStartDate() == null || slot.getStartTime().isBefore(item.getStartDate())) {
                    item.setStartDate(slot.getStartTime());
                }
                if (item.getEndDate() == null || slot.getEndTime().isAfter(item.getEndDate())) {
                    item.setEndDate(slot.getEndTime());
                }
            }
        }
    }

    /** PUT event/{id} of a calendar item: its teacher changes the item's own fields. */
    Object putItem(Call c, RCalendarItemEvent event) throws Exception {
        RCalendarItemPrimer item = event.getCalendarItem();
        if (!isOwner(item, c.session.role)) {
            throw new StubError(403, null, "Only the item's teacher changes it");
        }
        RCalendarItemEvent body = c.body(RCalendarItemEvent.class);
        RCalendarItemPrimer update = body.getCalendarItem();
        event.setRecipients(body.getRecipients());
        item.setTitle(update.getTitle());
        item.setDescription(update.getDescription());
        item.setLocation(update.getLocation());
        item.setStartDate(update.getStartDate());
        item.setEndDate(update.getEndDate());
        item.setRsvpRequired(update.isRsvpRequired());
        item.setDeadlineDate(update.getDeadlineDate());
        item.setLastEditedBy(item.getOwner());
        touch(item);
        return store.eventView(event, c.session.role, RCalendarItemEvent.class, true);
    }

    /** The item changed: each of its events sorts by its start and shows up as modified. */
    private void touch(RCalendarItemPrimer item) {
        for (RCalendarItemEvent event : store.all(RCalendarItemEvent.class)) {
            if (event.getCalendarItem() == item) {
                event.setSortDate(item.getStartDate());
                event.setLastModifiedAt(DateTime.now());
            }
        }
    }

    private Object cancel(Call c) throws StubError {
        RCalendarItemEvent event = store.get(c.id("id"), RCalendarItemEvent.class);
        if (event == null || !store.canSee(event, c.session.role) || !isOwner(event.getCalendarItem(), c.session.role)) {
            throw new StubError(event == null ? 404 : 403, null, "Only the item's teacher cancels it");
        }
        for (RCalendarItemEvent each : store.all(RCalendarItemEvent.class)) {
            if (each.getCalendarItem() == event.getCalendarItem()) {
                each.setCancelled(true);
            }
        }
        touch(event.getCalendarItem());
        return null;
    }

    // ------------------------------------------------------------------------------- RSVP

    /** The caller's role on an RSVP or commitment. */
    private void setRole(Call c, RCalendarItemRSVPPrimer rsvp, RCalendarItemResourceCommitmentPrimer commitment) {
        RIdentityLinkedPrimer role = store.get(c.session.role, RIdentityLinkedPrimer.class);
        RTeacherPrimer teacher = role instanceof RTeacher ? store.as(role, RTeacherPrimer.class) : null;
        RGuardianPrimer guardian = teacher == null ? store.as(role, RGuardianPrimer.class) : null;
        if (rsvp != null) {
            rsvp.setTeacher(teacher);
            rsvp.setGuardian(guardian);
        } else {
            commitment.setTeacher(teacher);
            commitment.setGuardian(guardian);
        }
    }

    /** POST: the role's answer; one per role, so a second one replaces the first. */
    private Object postRsvps(Call c) throws Exception {
        RCalendarItemPrimer item = item(c);
        LinkableWrapper<RCalendarItemRSVPPrimer> posted = c.body(new TypeReference<LinkableWrapper<RCalendarItemRSVPPrimer>>() {});
        LinkableWrapper<RCalendarItemRSVPPrimer> created = new LinkableWrapper<>();
        List<RCalendarItemRSVPPrimer> list = rsvps.computeIfAbsent(StubStore.id(item), k -> new ArrayList<>());
        for (RCalendarItemRSVPPrimer rsvp : posted.getItems()) {
            list.removeIf(old -> isOf(old.getTeacher(), old.getGuardian(), c.session.role));
            rsvp.getLinks().clear();
            setRole(c, rsvp, null);
            list.add(store.put(store.nextId(), "calendaritemrsvp", rsvp));
            created.add(store.as(rsvp, RCalendarItemRSVPPrimer.class));
        }
        touch(item);
        return created;
    }

    private Object putRsvp(Call c) throws Exception {
        RCalendarItemPrimer item = item(c);
        for (RCalendarItemRSVPPrimer rsvp : rsvps.getOrDefault(StubStore.id(item), List.of())) {
            if (StubStore.id(rsvp) == c.id("rsvpId") && isOf(rsvp.getTeacher(), rsvp.getGuardian(), c.session.role)) {
                rsvp.setRsvp(c.body(RCalendarItemRSVPPrimer.class).getRsvp());
                touch(item);
                return store.as(rsvp, RCalendarItemRSVPPrimer.class);
            }
        }
        throw new StubError(404, null, "No RSVP " + c.path("rsvpId") + " of this role");
    }

    /**
     * Who answered, with the answer as "rsvpdetails" (the key RsvpIdentityAdapter reads): a teacher as such, a guardian once per child of theirs
     * in the item's groups (only children asked for with child=); the teacher of the item sees all,
     * others their own answer.
     */
    private Object rsvpDetails(Call c) throws StubError {
        List<RCalendarItemEvent> events = events(c);
        RCalendarItemPrimer item = events.get(0).getCalendarItem();
        LinkableWrapper<RIdentityPrimer> people = new LinkableWrapper<>();
        for (RCalendarItemRSVPPrimer rsvp : rsvps.getOrDefault(StubStore.id(item), List.of())) {
            if (!isOwner(item, c.session.role) && !isOf(rsvp.getTeacher(), rsvp.getGuardian(), c.session.role)) {
                continue;
            }
            RIdentityPrimer person = rsvp.getTeacher();
            if (person != null) {
                person = store.as(person, RTeacherPrimer.class);
                person.getAdditionalObjects().put("rsvpdetails", store.as(rsvp, RCalendarItemRSVPPrimer.class));
                people.add(person);
                continue;
            }
            for (Long child : store.guardianChildren.get(StubStore.id(rsvp.getGuardian()))) {
                boolean inItem = false;
                for (RCalendarItemEvent event : events) {
                    inItem |= store.groupChildren.get(StubStore.id(event.getGroup())).contains(child);
                }
                if (inItem && (c.param("child") == null || c.param("child").equals(String.valueOf(child)))) {
                    RGuardianChildPrimer guardianChild = store.as(store.get(child, RChild.class), RGuardianChildPrimer.class);
                    guardianChild.setGuardianName(rsvp.getGuardian().getName());
                    guardianChild.getAdditionalObjects().put("rsvpdetails", store.as(rsvp, RCalendarItemRSVPPrimer.class));
                    people.add(guardianChild);
                }
            }
        }
        return people;
    }

    // ------------------------------------------------------------------------------- resources and commitments

    private RCalendarItemResourcePrimer resource(RCalendarItemPrimer item, long id) throws StubError {
        for (RCalendarItemResourcePrimer resource : item.getResources()) {
            if (StubStore.id(resource) == id) {
                return resource;
            }
        }
        throw new StubError(404, null, "No resource " + id);
    }

    private void addResources(RCalendarItemPrimer item, List<? extends RCalendarItemResourcePrimer> resources) {
        for (RCalendarItemResourcePrimer resource : resources) {
            resource.getLinks().clear();
            resource.getAdditionalObjects().clear();
            item.getResources().add(store.put(store.nextId(), "resource", resource));
        }
        item.setNumberOfResources(item.getResources().size());
    }

    private Object commitmentDetails(Call c) throws StubError {
        RCalendarItemPrimer item = item(c);
        LinkableWrapper<RCalendarItemResourceCommitmentPrimer> all = new LinkableWrapper<>();
        for (RCalendarItemResourcePrimer resource : item.getResources()) {
            for (RCalendarItemResourceCommitmentPrimer commitment : commitments.getOrDefault(StubStore.id(resource), List.of())) {
                all.add(store.as(commitment, commitment.getClass()));
            }
        }
        return all;
    }

    /** POST: the role commits (an amount, or a child in a timeslot); a timeslot takes one commitment. */
    private Object postCommitments(Call c) throws Exception {
        RCalendarItemPrimer item = item(c);
        RCalendarItemResourcePrimer resource = resource(item, c.id("resourceId"));
        LinkableWrapper<RCalendarItemResourceCommitmentPrimer> posted =
                c.body(new TypeReference<LinkableWrapper<RCalendarItemResourceCommitmentPrimer>>() {});
        LinkableWrapper<RCalendarItemResourceCommitmentPrimer> created = new LinkableWrapper<>();
        List<RCalendarItemResourceCommitmentPrimer> list = commitments.computeIfAbsent(StubStore.id(resource), k -> new ArrayList<>());
        for (RCalendarItemResourceCommitmentPrimer commitment : posted.getItems()) {
            if (resource instanceof RCalendarItemTimeslotResource && !list.isEmpty()) {
                throw new StubError(409, null, "This timeslot is taken");
            }
            commitment.getLinks().clear();
            commitment.setCalendarItemResource(store.as(resource, resource.getClass()));
            setRole(c, null, commitment);
            list.add(store.put(store.nextId(), "commitment", commitment));
            created.add(store.as(commitment, commitment.getClass()));
        }
        touch(item);
        return created;
    }

    private RCalendarItemResourceCommitmentPrimer ownCommitment(Call c, RCalendarItemPrimer item) throws StubError {
        for (RCalendarItemResourceCommitmentPrimer commitment : commitments.getOrDefault(c.id("resourceId"), List.of())) {
            if (StubStore.id(commitment) == c.id("commitmentId")
                    && (isOf(commitment.getTeacher(), commitment.getGuardian(), c.session.role) || isOwner(item, c.session.role))) {
                return commitment;
            }
        }
        throw new StubError(404, null, "No commitment " + c.path("commitmentId") + " for this role");
    }

    private Object putCommitment(Call c) throws Exception {
        RCalendarItemPrimer item = item(c);
        RCalendarItemResourceCommitmentPrimer commitment = ownCommitment(c, item);
        RCalendarItemResourceCommitmentPrimer update = c.body(RCalendarItemResourceCommitmentPrimer.class);
        if (commitment instanceof RCalendarItemAmountResourceCommitment && update instanceof RCalendarItemAmountResourceCommitment) {
            ((RCalendarItemAmountResourceCommitment) commitment).setAmount(((RCalendarItemAmountResourceCommitment) update).getAmount());
        } else if (commitment instanceof RCalendarItemTimeslotResourceCommitment && update instanceof RCalendarItemTimeslotResourceCommitment) {
            ((RCalendarItemTimeslotResourceCommitment) commitment).setComment(((RCalendarItemTimeslotResourceCommitment) update).getComment());
        }
        touch(item);
        return store.as(commitment, commitment.getClass());
    }

    private Object deleteCommitment(Call c) throws StubError {
        RCalendarItemPrimer item = item(c);
        commitments.get(c.id("resourceId")).remove(ownCommitment(c, item));
        store.objects.remove(c.id("commitmentId"));
        touch(item);
        return null;
    }

    private Object postResources(Call c) throws Exception {
        RCalendarItemPrimer item = ownItem(c);
        LinkableWrapper<RCalendarItemTimeslotResource> posted = c.body(new TypeReference<LinkableWrapper<RCalendarItemTimeslotResource>>() {});
        addResources(item, posted.getItems());
        touch(item);
        LinkableWrapper<RCalendarItemTimeslotResource> created = new LinkableWrapper<>();
        for (RCalendarItemTimeslotResource resource : posted.getItems()) {
            created.add(store.as(resource, RCalendarItemTimeslotResource.class));
        }
        return created;
    }

    private Object putResource(Call c) throws Exception {
        RCalendarItemPrimer item = ownItem(c);
        RCalendarItemResourcePrimer resource = resource(item, c.id("resourceId"));
        RCalendarItemTimeslotResource update = c.body(RCalendarItemTimeslotResource.class);
        if (!(resource instanceof RCalendarItemTimeslotResource)) {
            throw new StubError(400, null, "Not a timeslot");
        }
        RCalendarItemTimeslotResource timeslot = (RCalendarItemTimeslotResource) resource;
        timeslot.setStartTime(update.getStartTime());
        timeslot.setEndTime(update.getEndTime());
        timeslot.setCoffeeBreak(update.isCoffeeBreak());
        touch(item);
        return store.as(timeslot, RCalendarItemTimeslotResource.class);
    }

    private Object deleteResources(Call c, List<String> ids) throws StubError {
        RCalendarItemPrimer item = ownItem(c);
        for (String id : ids) {
            RCalendarItemResourcePrimer resource = resource(item, Long.parseLong(id));
            item.getResources().remove(resource);
            commitments.remove(StubStore.id(resource));
            store.objects.remove(StubStore.id(resource));
        }
        item.setNumberOfResources(item.getResources().size());
        touch(item);
        return null;
    }

    // ------------------------------------------------------------------------------- chat, status, reminder

    /** The volunteers' chat room: the item's teacher and everyone who volunteered. */
    private Object volunteerRoom(Call c) throws StubError {
        RCalendarItemPrimer item = ownItem(c);
        if (item.getChatRoomId() != null && store.get(item.getChatRoomId(), RChatRoomPrimer.class) != null) {
            return store.roomView(store.get(item.getChatRoomId(), RChatRoomPrimer.class), c.session.role);
        }
        RChatRoomPrimer room = new RChatRoomPrimer();
        room.setType(RChatRoomType.GROUP);
        room.setTitle(item.getTitle());
        room.setCreatedAt(DateTime.now());
        room.setLastModifiedAt(room.getCreatedAt());
        store.put(store.nextId(), "chatroom", room);
        store.roomMessages.put(StubStore.id(room), new ArrayList<>());
        store.addMember(room, c.session.role, true, room.getCreatedAt());
        for (RCalendarItemResourcePrimer resource : item.getResources()) {
            for (RCalendarItemResourceCommitmentPrimer commitment : commitments.getOrDefault(StubStore.id(resource), List.of())) {
                long role = StubStore.id(commitment.getGuardian() != null ? commitment.getGuardian() : commitment.getTeacher());
                if (store.memberOf(room, role) == null) {
                    store.addMember(room, role, false, room.getCreatedAt());
                }
            }
        }
        item.setChatRoomId(StubStore.id(room));
        touch(item);
        return store.roomView(room, c.session.role);
    }

    private Object commitmentStatus(Call c) throws Exception {
        RCalendarItemPrimer item = ownItem(c);
        RCalendarItemCommitmentStatusObject status = c.body(RCalendarItemCommitmentStatusObject.class);
        item.setCommitmentStatus(status.getStatus());
        // The date the item went to all parents stays when none is given; one still to come, or none, means now.
        item.setScheduleDate(status.getScheduleDate() != null ? status.getScheduleDate()
                : item.getScheduleDate() != null && !item.getScheduleDate().isAfterNow() ? item.getScheduleDate() : DateTime.now());
        item.setMultiChildScheduleDate(status.getMultiChildScheduleDate());
        item.setDeadlineDate(status.getDeadlineDate());
        item.setReminderScheduleDate(status.getReminderDate());
        touch(item);
        return null;
    }

    /** An immediate reminder goes out now; otherwise it is planned for the given date. */
    private Object reminder(Call c) throws Exception {
        RCalendarItemPrimer item = ownItem(c);
        RCalendarItemReminder reminder = c.body(RCalendarItemReminder.class);
        if (Boolean.TRUE.equals(reminder.getImmediate())) {
            reminder.setScheduleDate(DateTime.now());
        }
        item.setReminderScheduleDate(reminder.getScheduleDate());
        touch(item);
        return reminder;
    }

    /** The children of the item's groups that have no timeslot yet, for the item's teacher. */
    private Object uncommittedChildren(Call c) throws StubError {
        RCalendarItemPrimer item = ownItem(c);
        java.util.Set<Long> committed = new java.util.HashSet<>();
        for (RCalendarItemResourcePrimer resource : item.getResources()) {
            for (RCalendarItemResourceCommitmentPrimer commitment : commitments.getOrDefault(StubStore.id(resource), List.of())) {
                if (commitment instanceof RCalendarItemTimeslotResourceCommitment && ((RCalendarItemTimeslotResourceCommitment) commitment).getChild() != null) {
                    committed.add(StubStore.id(((RCalendarItemTimeslotResourceCommitment) commitment).getChild()));
                }
            }
        }
        LinkableWrapper<RChildPrimer> children = new LinkableWrapper<>();
        for (RCalendarItemEvent event : events(c)) {
            for (Long child : store.groupChildren.get(StubStore.id(event.getGroup()))) {
                if (committed.add(child)) {
                    children.add(store.as(store.get(child, RChild.class), RChildPrimer.class));
                }
            }
        }
        return children;
    }
}
