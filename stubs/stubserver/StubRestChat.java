// The chat endpoints of the stand-in server (see StubServer) that StubRest does not serve: room
// members, member suggestions, existing rooms, access requests and their answers, and the people
// a new chat can be started with (the guardians of a group's children).
package stubserver;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.brabezo.cobra.restcontract.model.ErrorReport;
import nl.brabezo.cobra.restcontract.model.Link;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentEntry;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentFileEntry;
import nl.brabezo.geon.restcontract.model.chat.RAbstractChatMessage;
import nl.brabezo.geon.restcontract.model.chat.RChatInteractionEventPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatInteractionEventState;
import nl.brabezo.geon.restcontract.model.chat.RChatInteractionEventType;
import nl.brabezo.geon.restcontract.model.chat.RChatInteractiveMessage;
import nl.brabezo.geon.restcontract.model.chat.RChatInteractiveMessageType;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomChildPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomType;
import nl.brabezo.geon.restcontract.model.chat.RChatTextMessage;
import nl.brabezo.geon.restcontract.model.chat.RExistingChatRooms;
import nl.brabezo.geon.restcontract.model.identity.RChild;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardiansTeachers;
import nl.brabezo.geon.restcontract.model.auth.ROrganisationPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroup;
import nl.brabezo.geon.restcontract.model.identity.RGuardian;
import nl.brabezo.geon.restcontract.model.identity.RGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityLinkedPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacher;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

import org.joda.time.DateTime;

import stubserver.StubServer.Call;
import stubserver.StubServer.Reply;
import stubserver.StubServer.StubError;

public class StubRestChat {

    private static final String REST = StubServer.REST;

    private final StubStore store;
    private final StubServer server;

    StubRestChat(StubStore store, StubServer server) {
        this.store = store;
        this.server = server;
    }

    /** Registered before StubRest, so that chatroom/existingrooms is not taken for chatroom/{id}. */
    void register() {
        server.route("GET", REST + "chatroom/existingrooms", true, this::existingRooms);
        server.route("POST", REST + "chatroom/{id}/requestaccess", true, c -> {
            requestAccess(store, c.id("id"), c.session.role);
            return store.as(store.get(c.id("id"), RChatRoomPrimer.class), RChatRoomPrimer.class);
        });
        server.route("PUT", REST + "chatroom/{id}/chatmessage/{messageId}/approve", true, c -> answer(c, true));
        server.route("PUT", REST + "chatroom/{id}/chatmessage/{messageId}/reject", true, c -> answer(c, false));
        server.route("GET", REST + "chatroom/{id}/chatroommember", true, this::members);
        server.route("POST", REST + "chatroom/{id}/chatroommember", true, this::postMembers);
        server.route("DELETE", REST + "chatroom/{id}/chatroommember/{memberId}", true, this::deleteMember);
        server.route("GET", REST + "chatroom/{id}/membersuggestions", true, this::suggestions);
        server.route("GET", REST + "childguardian", true, this::childGuardians);
        server.route("GET", REST + "teacher", true, this::contactableTeachers);
        server.route("GET", REST + "child/{id}/guardiansteachers", true, this::guardiansTeachers);
    }

    private RChatRoomPrimer room(Call c) throws StubError {
        RChatRoomPrimer room = store.get(c.id("id"), RChatRoomPrimer.class);
        if (room == null || store.memberOf(room, c.session.role) == null) {
            throw new StubError(404, null, "No chat room " + c.path("id") + " for this role");
        }
        return room;
    }

    private static long roleOf(RChatRoomMember member) {
        return StubStore.id(member.getTeacher() != null ? member.getTeacher() : member.getGuardian());
    }

    private static boolean modifiedSince(Call c, RChatRoomMember member) {
        String since = c.param("modifiedSince");
        return since == null || member.getLastModifiedAt() == null || member.getLastModifiedAt().isAfter(DateTime.parse(since));
    }

    /** The persons (identity ids) of the active members other than the caller. */
    private Set<Long> otherIdentities(RChatRoomPrimer room, long role) {
        Set<Long> identities = new LinkedHashSet<>();
        for (RChatRoomMember member : room.getMembers()) {
            if (member.isActive() && roleOf(member) != role) {
                identities.add(store.identityIdOf(roleOf(member)));
            }
        }
        return identities;
    }

    /**
     * GET chatroom/existingrooms?child=&member=..: the caller's rooms with exactly these other
     * members (person ids); when the child has a family room the caller is not in, 403 with its admin's name
     * and the room, so that access can be asked.
     */
    private Object existingRooms(Call c) throws Exception {
        Set<Long> members = new LinkedHashSet<>();
        for (String member : c.params("member")) {
            members.add(Long.valueOf(member));
        }
        Long child = c.longParam("child");
        RExistingChatRooms existing = new RExistingChatRooms();
        existing.setChatRoomType(members.size() == 1 ? RChatRoomType.SINGLE : RChatRoomType.GROUP);
        for (RChatRoomPrimer room : store.all(RChatRoomPrimer.class)) {
            boolean aboutChild = false;
            for (RChatRoomChildPrimer each : room.getChildren()) {
                aboutChild |= child != null && StubStore.id(each) == child;
            }
            if (aboutChild && room.getType() == RChatRoomType.FAMILY && store.memberOf(room, c.session.role) == null) {
                Map<String, Object> parameters = new HashMap<>();
                for (RChatRoomMember member : room.getMembers()) {
                    if (member.isAdmin() && member.isActive()) {
                        RIdentityLinkedPrimer admin = member.getTeacher() != null ? member.getTeacher() : member.getGuardian();
                        parameters.put("admin", admin.getFirstname() + " " + admin.getSurname());
                        parameters.put("adminId", String.valueOf(roleOf(member)));
                    }
                }
                parameters.put("familyRoomId", String.valueOf(StubStore.id(room)));
                ErrorReport report = new ErrorReport();
                report.setMessage("The child has a family conversation");
                report.setApplicationError("CHAT_FAMILY_ROOM_EXISTS");
                report.setApplicationErrorParameters(parameters);
                return new Reply(403).json(store.mapper, report);
            }
            if (store.memberOf(room, c.session.role) != null && room.getType().isManualType()
                    && otherIdentities(room, c.session.role).equals(members)) {
                existing.getExistingRooms().add(store.roomView(room, c.session.role));
            }
        }
        return existing;
    }

    /**
     * An access request to a room (a family room, or one whose teacher decides): an open interaction in the room that its admins approve
     * or reject (POST chatroom/{id}/requestaccess by someone not in it; a test may make one too).
     * Returns the id of the request's message.
     */
    public static long requestAccess(StubStore store, long roomId, long role) throws StubError {
        synchronized (store) {
            RChatRoomPrimer room = store.get(roomId, RChatRoomPrimer.class);
            if (room == null) {
                throw new StubError(404, null, "No conversation " + roomId);
            }
            if (store.memberOf(room, role) != null) {
                throw new StubError(400, "CHAT_ALREADY_MEMBER", "Already a member");
            }
            RIdentityLinkedPrimer requester = store.get(role, RIdentityLinkedPrimer.class);
            RChatInteractionEventPrimer event = new RChatInteractionEventPrimer();
            event.setType(RChatInteractionEventType.ACCESS_REQUEST);
            event.setState(RChatInteractionEventState.OPEN);
            event.setCreatedAt(DateTime.now());
            Class<? extends RIdentityPrimer> primer = requester instanceof RTeacher ? RTeacherPrimer.class : RGuardianPrimer.class;
            event.setRequestedBy(store.as(requester, primer));
            // The event comes embedded in its message, known by its koppeling (the push's notification id).
            store.put(store.nextId(), "chatinteractionevent", event);
            event.setLink(Link.build(StubStore.id(event), Link.KOPPELING, event.self().getHref()));
            RChatInteractiveMessage message = new RChatInteractiveMessage();
            message.setIdentity(store.as(store.identityOf(requester), RIdentityPrimer.class));
            message.setStatus(RChatInteractiveMessageType.ACCESS_REQUEST);
            message.setInteractionEvent(event);
            message.setLastModifiedAt(DateTime.now());
            store.put(store.nextId(), "chatmessage", message);
            store.roomMessages.get(roomId).add(message);
            room.setLastModifiedAt(DateTime.now());
            return StubStore.id(message);
        }
    }

    /** An admin approves (the requester joins) or rejects an open access request. */
    private Object answer(Call c, boolean approve) throws StubError {
        RChatRoomPrimer room = room(c);
        RChatInteractiveMessage message = store.get(c.id("messageId"), RChatInteractiveMessage.class);
        if (message == null || !store.roomMessages.get(StubStore.id(room)).contains(message)) {
            throw new StubError(404, null, "No request " + c.path("messageId"));
        }
        if (!store.memberOf(room, c.session.role).isAdmin()) {
            throw new StubError(403, "CHAT_NOT_ADMIN", "Only admins answer access requests");
        }
        RChatInteractionEventPrimer event = message.getInteractionEvent();
        if (event.getState() != RChatInteractionEventState.OPEN) {
            throw new StubError(400, "CHAT_REQUEST_CLOSED", "The request was answered already");
        }
        event.setState(approve ? RChatInteractionEventState.APPROVED : RChatInteractionEventState.REJECTED);
        event.setInteractedBy(store.as(store.identityOf(store.get(c.session.role, RIdentityLinkedPrimer.class)), RIdentityPrimer.class));
        message.setStatus(approve ? RChatInteractiveMessageType.ACCESS_GRANTED : RChatInteractiveMessageType.ACCESS_DENIED);
        message.setLastModifiedAt(DateTime.now());
        if (approve) {
            store.addMember(room, StubStore.id(event.getRequestedBy()), false, DateTime.now());
        }
        room.setLastModifiedAt(DateTime.now());
        return null;
    }

    /**
     * GET chatroom/{id}/chatroommember?sort=asc-memberbyrole: teachers first, then guardians, each
     * by name; members who left stay in the list, inactive, so that a refresh (modifiedSince) shows them gone.
     */
    private Object members(Call c) throws Exception {
        List<RChatRoomMember> members = new ArrayList<>();
        for (RChatRoomMember member : room(c).getMembers()) {
            if (modifiedSince(c, member)) {
                members.add(store.as(member, RChatRoomMember.class));
            }
        }
        Collections.sort(members, Comparator.comparing((RChatRoomMember m) -> m.getTeacher() == null)
                .thenComparing(m -> (m.getTeacher() != null ? m.getTeacher() : m.getGuardian()).getFirstname()));
        return Reply.page(store.mapper, c, members);
    }

    /** POST chatroom/{id}/chatroommember: an admin adds people who are not active members yet; one who left returns in the old membership. */
    private Object postMembers(Call c) throws Exception {
        RChatRoomPrimer room = room(c);
        if (!store.memberOf(room, c.session.role).isAdmin()) {
            throw new StubError(403, "CHAT_NOT_ADMIN", "Only admins add members");
        }
        LinkableWrapper<RChatRoomMember> posted = c.body(new TypeReference<LinkableWrapper<RChatRoomMember>>() {});
        LinkableWrapper<RChatRoomMember> added = new LinkableWrapper<>();
        for (RChatRoomMember member : posted.getItems()) {
            long role = roleOf(member);
            if (store.get(role, RIdentityLinkedPrimer.class) == null || store.memberOf(room, role) != null) {
                throw new StubError(400, "CHAT_ILLEGAL_NEW_MEMBER", "Cannot add role " + role);
            }
            RChatRoomMember returning = null;
            for (RChatRoomMember each : room.getMembers()) {
                returning = !each.isActive() && roleOf(each) == role ? each : returning;
            }
            if (returning != null) {
                returning.setActive(true);
                returning.setAdmin(member.isAdmin());
                returning.setLastModifiedAt(DateTime.now());
            } else {
                returning = store.addMember(room, role, member.isAdmin(), DateTime.now());
            }
            added.add(store.as(returning, RChatRoomMember.class));
        }
        room.setLastModifiedAt(DateTime.now());
        return added;
    }

    /** DELETE chatroom/{id}/chatroommember/{memberId}: one leaves, or an admin removes someone; the membership stays, inactive. */
    private Object deleteMember(Call c) throws StubError {
        RChatRoomPrimer room = room(c);
        RChatRoomMember caller = store.memberOf(room, c.session.role);
        RChatRoomMember member = store.get(c.id("memberId"), RChatRoomMember.class);
        if (member == null || !room.getMembers().contains(member) || !member.isActive()) {
            throw new StubError(404, null, "No member " + c.path("memberId"));
        }
        if (member != caller && !caller.isAdmin()) {
            throw new StubError(403, "CHAT_NOT_ADMIN", "Only admins remove others");
        }
        member.setActive(false);
        member.setLastModifiedAt(DateTime.now());
        room.setLastModifiedAt(DateTime.now());
        return null;
    }

    /** GET chatroom/{id}/membersuggestions: the guardians of the room's children and their teachers, not yet in it. */
    private Object suggestions(Call c) throws StubError {
        RChatRoomPrimer room = room(c);
        RChildGuardiansTeachers suggestions = new RChildGuardiansTeachers();
        Set<Long> teachers = new LinkedHashSet<>();
        for (RChatRoomChildPrimer child : room.getChildren()) {
            long childId = StubStore.id(child);
            for (Map.Entry<Long, Set<Long>> guardian : store.guardianChildren.entrySet()) {
                if (guardian.getValue().contains(childId) && store.memberOf(room, guardian.getKey()) == null) {
                    suggestions.getGuardians().add(store.as(store.get(guardian.getKey(), RGuardian.class), RGuardianPrimer.class));
                }
            }
            for (Map.Entry<Long, Set<Long>> group : store.groupChildren.entrySet()) {
                if (group.getValue().contains(childId)) {
                    teachers.addAll(store.groupTeachers.get(group.getKey()));
                }
            }
        }
        for (Long teacher : teachers) {
            if (store.memberOf(room, teacher) == null) {
                suggestions.getTeachers().add(store.as(store.get(teacher, RTeacher.class), RTeacherPrimer.class));
            }
        }
        return suggestions;
    }

    /** GET childguardian?group=: each guardian of each child of one of the teacher's groups, with the child. */
    private Object childGuardians(Call c) throws Exception {
        Long group = c.longParam("group");
        List<RChildGuardianPrimer> list = new ArrayList<>();
        for (Long childId : store.groupChildren.get(group)) {
            if (!store.inGroup(c.session.role, group)) {
                throw new StubError(403, null, "Not a group of this role");
            }
            RChild child = store.get(childId, RChild.class);
            for (Map.Entry<Long, Set<Long>> guardian : store.guardianChildren.entrySet()) {
                if (guardian.getValue().contains(childId)) {
                    RChildGuardianPrimer primer = store.as(store.get(guardian.getKey(), RGuardian.class), RChildGuardianPrimer.class);
                    primer.setChildId(childId);
                    primer.setChildName(child.getFirstname() + " " + child.getSurname());
                    list.add(primer);
                }
            }
        }
        return Reply.page(store.mapper, c, list);
    }

    /** Whether a guardian may contact a teacher of the group (the group's setting). */
    private static boolean contactTeacher(RGroup group) {
        return Boolean.TRUE.equals(group.getAllowGuardianContactTeacher());
    }

    /** GET teacher?organisation.code=: the teachers of the caller's children's groups at that school. */
    private Object contactableTeachers(Call c) throws Exception {
        Map<Long, Boolean> teachers = new HashMap<>();
        Set<Long> children = store.guardianChildren.getOrDefault(c.session.role, Collections.emptySet());
        for (RGroup group : store.all(RGroup.class)) {
            ROrganisationPrimer organisation = store.get(StubStore.id(group.getOrganisation()), ROrganisationPrimer.class);
            if (organisation.getCode().equals(c.param("organisation.code"))
                    && !Collections.disjoint(store.groupChildren.get(StubStore.id(group)), children)) {
                for (Long teacher : store.groupTeachers.get(StubStore.id(group))) {
                    teachers.merge(teacher, contactTeacher(group), Boolean::logicalOr);
                }
            }
        }
        List<RTeacher> list = new ArrayList<>();
        for (Map.Entry<Long, Boolean> teacher : teachers.entrySet()) {
            RTeacher view = store.as(store.get(teacher.getKey(), RTeacher.class), RTeacher.class);
            view.getAdditionalObjects().put("allowguardiancontactteacher", teacher.getValue());
            view.getAdditionalObjects().put("accountstatus", store.accountOf(view.identiteit().getId()) != null ? "CREATED" : "NONE");
            list.add(view);
        }
        Collections.sort(list, Comparator.comparing(RTeacher::getFirstname));
        return Reply.page(store.mapper, c, list);
    }

    /** GET child/{id}/guardiansteachers: for one of the child's guardians, its guardians (the caller too) and its groups' teachers. */
    private Object guardiansTeachers(Call c) throws StubError {
        long child = c.id("id");
        if (!store.guardianChildren.getOrDefault(c.session.role, Collections.emptySet()).contains(child)) {
            throw new StubError(404, null, "No child " + child + " of this role");
        }
        RChildGuardiansTeachers result = new RChildGuardiansTeachers();
        for (Map.Entry<Long, Set<Long>> guardian : store.guardianChildren.entrySet()) {
            if (guardian.getValue().contains(child)) {
                result.getGuardians().add(store.as(store.get(guardian.getKey(), RGuardian.class), RGuardianPrimer.class));
            }
        }
        Map<Long, Boolean> teachers = new HashMap<>();
        for (RGroup group : store.all(RGroup.class)) {
            if (store.groupChildren.get(StubStore.id(group)).contains(child)) {
                for (Long teacher : store.groupTeachers.get(StubStore.id(group))) {
                    teachers.merge(teacher, contactTeacher(group), Boolean::logicalOr);
                }
            }
        }
        for (Map.Entry<Long, Boolean> teacher : teachers.entrySet()) {
            RTeacherPrimer view = store.as(store.get(teacher.getKey(), RTeacher.class), RTeacherPrimer.class);
            view.getAdditionalObjects().put("allowguardiancontactteacher", teacher.getValue());
            result.getTeachers().add(view);
        }
        return result;
    }

    /** An uploaded image comes with its upload key as URL (AmazonUploadHelper); the stored message links it where the store serves it. */
    static void linkUpload(StubServer server, RAbstractChatMessage message) {
        if (message instanceof RChatTextMessage && ((RChatTextMessage) message).getAttachment() != null) {
            for (RAttachmentEntry entry : ((RChatTextMessage) message).getAttachment().getEntries()) {
                if (entry instanceof RAttachmentFileEntry && ((RAttachmentFileEntry) entry).getUrl() != null
                        && !((RAttachmentFileEntry) entry).getUrl().contains("://")) {
                    ((RAttachmentFileEntry) entry).setUrl(server.getBaseUrl() + "/upload/" + ((RAttachmentFileEntry) entry).getUrl());
                }
            }
        }
    }

    // ------------------------------------------------------------------------------- for tests

    /** The text of the room's newest message (null when deleted or none), for a test to check. */
    public static String lastText(StubStore store, long room) {
        synchronized (store) {
            List<RAbstractChatMessage> messages = store.roomMessages.get(room);
            RAbstractChatMessage last = null;
            for (RAbstractChatMessage message : messages) {
                last = last == null || !message.getLastModifiedAt().isBefore(last.getLastModifiedAt()) ? message : last;
            }
            return last instanceof RChatTextMessage ? ((RChatTextMessage) last).getText() : null;
        }
    }

    /** The attachment entries of the room's newest message (empty when none), for a test to check. */
    public static List<RAttachmentEntry> lastEntries(StubStore store, long room) {
        synchronized (store) {
            RAbstractChatMessage last = null;
            for (RAbstractChatMessage message : store.roomMessages.get(room)) {
                last = last == null || !message.getLastModifiedAt().isBefore(last.getLastModifiedAt()) ? message : last;
            }
            return last instanceof RChatTextMessage && ((RChatTextMessage) last).getAttachment() != null
                    ? ((RChatTextMessage) last).getAttachment().getEntries() : new ArrayList<>();
        }
    }

    /** The roles of the room's active members, for a test to check. */
    public static Set<Long> memberRoles(StubStore store, long room) {
        synchronized (store) {
            Set<Long> roles = new LinkedHashSet<>();
            for (RChatRoomMember member : store.get(room, RChatRoomPrimer.class).getMembers()) {
                if (member.isActive()) {
                    roles.add(roleOf(member));
                }
            }
            return roles;
        }
    }

    /** The ids of the rooms whose active members are exactly these roles, for a test to check. */
    public static List<Long> roomsWithMembers(StubStore store, Set<Long> roles) {
        synchronized (store) {
            List<Long> rooms = new ArrayList<>();
            for (RChatRoomPrimer room : store.all(RChatRoomPrimer.class)) {
                if (memberRoles(store, StubStore.id(room)).equals(roles)) {
                    rooms.add(StubStore.id(room));
                }
            }
            return rooms;
        }
    }

    /** Whether the role has asked access to the room and no admin has answered yet. */
    public static boolean hasOpenRequest(StubStore store, long room, long role) {
        synchronized (store) {
            for (RAbstractChatMessage message : store.roomMessages.get(room)) {
                if (message instanceof RChatInteractiveMessage) {
                    RChatInteractionEventPrimer event = ((RChatInteractiveMessage) message).getInteractionEvent();
                    if (StubStore.id(event.getRequestedBy()) == role && event.getState() == RChatInteractionEventState.OPEN) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /** Whether the role has hidden (archived) the room. */
    public static boolean isArchivedBy(StubStore store, long room, long role) {
        synchronized (store) {
            return store.memberOf(store.get(room, RChatRoomPrimer.class), role).isArchived();
        }
    }

    /** The id of the room with this title, or -1. */
    public static long roomWithTitle(StubStore store, String title) {
        synchronized (store) {
            for (RChatRoomPrimer room : store.all(RChatRoomPrimer.class)) {
                if (title.equals(room.getTitle())) {
                    return StubStore.id(room);
                }
            }
            return -1;
        }
    }

    /** The room itself (title, replies) as kept, for a test to check under the store's lock. */
    public static RChatRoomPrimer room(StubStore store, long room) {
        return store.get(room, RChatRoomPrimer.class);
    }

    /** Whether the role has silenced the room's notifications. */
    public static boolean isMutedBy(StubStore store, long room, long role) {
        synchronized (store) {
            return store.memberOf(store.get(room, RChatRoomPrimer.class), role).isMuted();
        }
    }

    /** Until when the role has read the room, or null. */
    public static DateTime readUntil(StubStore store, long room, long role) {
        synchronized (store) {
            return store.readUntil.get(StubStore.id(store.memberOf(store.get(room, RChatRoomPrimer.class), role)));
        }
    }

    /** A text the role wrote in the room at this time (a test fills a long conversation). */
    public static void addText(StubStore store, long room, long role, String text, DateTime at) {
        synchronized (store) {
            RChatTextMessage message = new RChatTextMessage();
            message.setIdentity(store.as(store.identityOf(store.get(role, RIdentityLinkedPrimer.class)), RIdentityPrimer.class));
            message.setText(text);
            message.setLastModifiedAt(at);
            store.roomMessages.get(room).add(store.put(store.nextId(), "chatmessage", message));
        }
    }
}
