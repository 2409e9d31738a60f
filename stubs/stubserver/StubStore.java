// The stand-in server's state (see StubServer): the contract objects by id, the relations between
// them and what each role has read, liked or archived. It starts from seed.json; everything the
// app posts, puts or deletes changes it, and every answer, count included, is worked out from it.
package stubserver;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.brabezo.cobra.restcontract.model.Link;
import nl.brabezo.cobra.restcontract.model.Linkable;
import nl.brabezo.geon.restcontract.model.auth.RAccount;
import nl.brabezo.geon.restcontract.model.auth.RAccountType;
import nl.brabezo.geon.restcontract.model.auth.ROrganisationPrimer;
import nl.brabezo.geon.restcontract.model.auth.RPricingPlan;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemAmountResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemEquipmentResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemVolunteerResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemType;
import nl.brabezo.geon.restcontract.model.chat.RAbstractChatMessage;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomType;
import nl.brabezo.geon.restcontract.model.chat.RChatTextMessage;
import nl.brabezo.geon.restcontract.model.event.RAbstractEvent;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEvent;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEventPrimer;
import nl.brabezo.geon.restcontract.model.event.REventNotificationType;
import nl.brabezo.geon.restcontract.model.event.REventReadCount;
import nl.brabezo.geon.restcontract.model.event.REventRealisationReason;
import nl.brabezo.geon.restcontract.model.event.REventRecipient;
import nl.brabezo.geon.restcontract.model.event.RGroupRecipient;
import nl.brabezo.geon.restcontract.model.identity.RChild;
import nl.brabezo.geon.restcontract.model.identity.RChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroup;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupType;
import nl.brabezo.geon.restcontract.model.identity.RGuardian;
import nl.brabezo.geon.restcontract.model.identity.RGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentity;
import nl.brabezo.geon.restcontract.model.identity.RIdentityLinkedPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacher;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;
import nl.brabezo.geon.restcontract.model.identity.RUnreadCount;

import org.joda.time.DateTime;

public class StubStore {

    private static final String MODEL_PACKAGE = "nl.brabezo.geon.restcontract.model.";

    /** The largest file, in bytes, that the upload store's forms allow (their content-length-range). */
    public long uploadLimit = 100L * 1024 * 1024;

    /** A sign-in: the account's own fields that RAccount does not carry (password, IdP). */
    static class Account {
        long id;
        String username;
        String password;
        String email;
        String idp;
        long identity;
    }

    final ObjectMapper mapper;
    /** The seed as read, for the parts other files of this package load themselves. */
    JsonNode seed;
    /** Every contract object by its self id; ids are unique over all types. */
    final Map<Long, Linkable> objects = new LinkedHashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<Long, Set<Long>> groupTeachers = new HashMap<>();
    final Map<Long, Set<Long>> groupChildren = new HashMap<>();
    final Map<Long, Set<Long>> guardianChildren = new HashMap<>();
    final Map<Long, List<RAbstractChatMessage>> roomMessages = new HashMap<>();
    /** Per role: "role:event" read, liked or archived; "role:group" muted or archived (left). */
    final Set<String> read = new HashSet<>();
    final Set<String> liked = new HashSet<>();
    final Set<String> archived = new HashSet<>();
    final Set<String> muted = new HashSet<>();
    /**
     * The open invitations, code to {group, child}: the seed's, the administration's and those a
     * teacher's invite handed out. One code serves a new parent and a signed-in one, once.
     */
    final Map<String, long[]> invites = new LinkedHashMap<>();
    /** Per chat room member id: the time up to which the member has read the room. */
    final Map<Long, DateTime> readUntil = new HashMap<>();
    /** The calendar endpoints, which add each role's RSVP and commitments to the items it sees. */
    StubRestCalendar calendar;
    private long lastId;

    StubStore(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    // ------------------------------------------------------------------------------- objects

    long nextId() {
        return ++lastId;
    }

    <T extends Linkable> T put(long id, String resource, T object) {
        object.setLink(Link.self(id, URI.create("/" + resource + "/" + id)));
        objects.put(id, object);
        lastId = Math.max(lastId, id);
        return object;
    }

    <T> T get(Long id, Class<T> type) {
        Object object = id == null ? null : objects.get(id);
        return type.isInstance(object) ? type.cast(object) : null;
    }

    <T> List<T> all(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Object object : objects.values()) {
            if (type.isInstance(object)) {
                result.add(type.cast(object));
            }
        }
        return result;
    }

    static long id(Linkable linkable) {
        return linkable.self().getId();
    }

    /**
     * A copy of the object as the given contract class, mostly its primer: the fields that class
     * does not have are left out and "$type" names it, as the server writes primers in lists.
     */
    <T> T as(Object object, Class<T> type) {
        ObjectNode tree = mapper.valueToTree(object);
        tree.put("$type", type.getName().substring(MODEL_PACKAGE.length()));
        try {
            return mapper.readerFor(type).without(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).readValue(tree);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------------------- seed

    void load(InputStream in) throws IOException {
        JsonNode seed;
        try {
            seed = mapper.readTree(in);
        } finally {
            in.close();
        }
        this.seed = seed;
        // Ids the seed leaves out (members, calendar items) are taken above every id it names.
        for (JsonNode n : seed.findValues("id")) {
            lastId = Math.max(lastId, n.asLong());
        }
        DateTime now = DateTime.now();
        for (JsonNode n : seed.path("organisations")) {
            ROrganisationPrimer organisation = new ROrganisationPrimer();
            organisation.setName(n.path("name").asText());
            organisation.setCode(n.path("code").asText());
            organisation.setPricingPlan(RPricingPlan.valueOf(n.path("pricingPlan").asText("STANDARD")));
            put(n.path("id").asLong(), "organisation", organisation);
        }
        for (JsonNode n : seed.path("identities")) {
            RIdentity identity = new RIdentity();
            identity.setFirstname(n.path("firstname").asText());
            identity.setSurname(n.path("surname").asText());
            identity.setEmail(n.path("email").asText(null));
            put(n.path("id").asLong(), "identity", identity);
        }
        for (JsonNode n : seed.path("accounts")) {
            Account account = new Account();
            account.id = n.path("id").asLong();
            account.username = n.path("username").asText();
            account.password = n.path("password").asText();
            account.idp = n.path("idp").asText("PARRO");
            account.identity = n.path("identity").asLong();
            account.email = get(account.identity, RIdentity.class).getEmail();
            accounts.put(account.username.toLowerCase(), account);
            lastId = Math.max(lastId, account.id);
        }
        for (JsonNode n : seed.path("teachers")) {
            RTeacher teacher = named(new RTeacher(), n.path("identity").asLong());
            teacher.setOrganisation(get(n.path("organisation").asLong(), ROrganisationPrimer.class));
            teacher.setPricingPlan(teacher.getOrganisation().getPricingPlan());
            teacher.setAccountActive(accountOf(n.path("identity").asLong()) != null);
            put(n.path("id").asLong(), "teacher", teacher);
        }
        for (JsonNode n : seed.path("guardians")) {
            RGuardian guardian = named(new RGuardian(), n.path("identity").asLong());
            guardian.setAccountActive(accountOf(n.path("identity").asLong()) != null);
            put(n.path("id").asLong(), "guardian", guardian);
            guardianChildren.put(id(guardian), ids(n.path("children")));
        }
        for (JsonNode n : seed.path("children")) {
            RChild child = new RChild();
            child.setFirstname(n.path("firstname").asText());
            child.setSurname(n.path("surname").asText());
            put(n.path("id").asLong(), "child", child);
        }
        for (JsonNode n : seed.path("groups")) {
            RGroup group = new RGroup();
            group.setName(n.path("name").asText());
            group.setType(RGroupType.valueOf(n.path("type").asText("NORMAL")));
            group.setStamgroep(group.getType() == RGroupType.NORMAL);
            group.setSchooljaar(n.path("schooljaar").asInt(now.getMonthOfYear() >= 8 ? now.getYear() : now.getYear() - 1));
            group.setOrganisation(get(n.path("organisation").asLong(), ROrganisationPrimer.class));
            group.setPricingPlan(group.getOrganisation().getPricingPlan());
            group.setAllowGuardianContactTeacher(n.path("allowGuardianContactTeacher").asBoolean(true));
            put(n.path("id").asLong(), "group", group);
            groupTeachers.put(id(group), ids(n.path("teachers")));
            groupChildren.put(id(group), ids(n.path("children")));
        }
        for (JsonNode n : seed.path("announcements")) {
            RAnnouncementEvent event = new RAnnouncementEvent();
            event.setGroup(as(get(n.path("group").asLong(), RGroup.class), RGroupPrimer.class));
            event.setOwner(as(identityOf(get(n.path("owner").asLong(), RIdentityLinkedPrimer.class)), RIdentityPrimer.class));
            event.setContents(n.path("contents").asText());
            event.setLikeable(n.path("likeable").asBoolean(true));
            stamp(event, time(n.path("at").asText(), now));
            put(n.path("id").asLong(), "event", event);
            seedStates(n, id(event), now);
        }
        for (JsonNode n : seed.path("calendarItems")) {
            RCalendarItemPrimer item = new RCalendarItemPrimer();
            item.setType(RCalendarItemType.valueOf(n.path("type").asText("ACTIVITY")));
            item.setTitle(n.path("title").asText());
            item.setDescription(n.path("description").asText(null));
            item.setLocation(n.path("location").asText(null));
            item.setStartDate(time(n.path("start").asText(), now));
            item.setEndDate(n.has("end") ? time(n.path("end").asText(), now) : null);
            item.setOwner(as(get(n.path("owner").asLong(), RTeacher.class), RTeacherPrimer.class));
            item.setRsvpRequired(n.path("rsvp").asBoolean(false));
            for (JsonNode r : n.path("resources")) {
                RCalendarItemAmountResource resource = "EQUIPMENT".equals(r.path("kind").asText())
                        ? new RCalendarItemEquipmentResource() : new RCalendarItemVolunteerResource();
                resource.setTitle(r.path("title").asText());
                resource.setAmount(r.path("amount").asInt());
                item.getResources().add(put(nextId(), "resource", resource));
            }
            RCalendarItemEvent event = new RCalendarItemEvent();
            event.setGroup(as(get(n.path("group").asLong(), RGroup.class), RGroupPrimer.class));
            event.setCalendarItem(item);
            event.setDayNumber(1);
            event.setNumberOfDays(1);
            stamp(event, time(n.path("created").asText("-1 12:00"), now));
            event.setSortDate(item.getStartDate());
            put(n.path("id").asLong(), "event", event);
            put(n.has("item") ? n.path("item").asLong() : nextId(), "calendaritem", item);
            seedStates(n, id(event), now);
        }
        StubRestAnnounce.load(this, seed, now);
        for (JsonNode n : seed.path("chatRooms")) {
            RChatRoomPrimer room = new RChatRoomPrimer();
            room.setType(RChatRoomType.valueOf(n.path("type").asText("GROUP")));
            room.setTitle(n.path("title").asText(null));
            room.setCreatedAt(time(n.path("created").asText("-7 12:00"), now));
            room.setLastModifiedAt(room.getCreatedAt());
            put(n.path("id").asLong(), "chatroom", room);
            roomMessages.put(id(room), new ArrayList<RAbstractChatMessage>());
            for (JsonNode c : n.path("children")) {
                room.getChildren().add(as(get(c.asLong(), RChild.class), nl.brabezo.geon.restcontract.model.chat.RChatRoomChildPrimer.class));
            }
            for (JsonNode m : n.path("members")) {
                RChatRoomMember member = addMember(room, m.path("role").asLong(), m.path("admin").asBoolean(false),
                        room.getCreatedAt());
                readUntil.put(id(member), m.has("readUntil") ? time(m.path("readUntil").asText(), now) : now);
            }
            for (JsonNode m : n.path("messages")) {
                RChatTextMessage message = new RChatTextMessage();
                message.setIdentity(as(identityOf(get(m.path("from").asLong(), RIdentityLinkedPrimer.class)), RIdentityPrimer.class));
                message.setText(m.path("text").asText());
                message.setLastModifiedAt(time(m.path("at").asText(), now));
                roomMessages.get(id(room)).add(put(m.path("id").asLong(), "chatmessage", message));
            }
        }
    }

    private void seedStates(JsonNode n, long event, DateTime now) {
        for (JsonNode role : n.path("readBy")) {
            read.add(role.asLong() + ":" + event);
        }
        for (JsonNode role : n.path("likedBy")) {
            liked.add(role.asLong() + ":" + event);
        }
    }

    private <T extends RIdentityLinkedPrimer> T named(T role, long identity) {
        RIdentity person = get(identity, RIdentity.class);
        role.setFirstname(person.getFirstname());
        role.setSurname(person.getSurname());
        role.setLink(Link.build(identity, Link.IDENTITEIT, URI.create("/identity/" + identity)));
        return role;
    }

    private static Set<Long> ids(JsonNode array) {
        Set<Long> ids = new LinkedHashSet<>();
        for (JsonNode n : array) {
            ids.add(n.asLong());
        }
        return ids;
    }

    /** "-3 08:30": three days ago at half past eight, local time; seed dates stay near today. */
    static DateTime time(String relative, DateTime now) {
        String[] parts = relative.trim().split("\\s+");
        String[] clock = parts[1].split(":");
        return now.withTimeAtStartOfDay().plusDays(Integer.parseInt(parts[0].replace("+", "")))
                .withTime(Integer.parseInt(clock[0]), Integer.parseInt(clock[1]), 0, 0);
    }

    static void stamp(RAbstractEvent event, DateTime at) {
        event.setCreatedAt(at);
        event.setSortDate(at);
        event.setLastModifiedAt(at);
    }

    RChatRoomMember addMember(RChatRoomPrimer room, long role, boolean admin, DateTime at) {
        RChatRoomMember member = new RChatRoomMember();
        RIdentityLinkedPrimer primer = get(role, RIdentityLinkedPrimer.class);
        if (primer instanceof RTeacher) {
            member.setTeacher(as(primer, RTeacherPrimer.class));
        } else {
            member.setGuardian(as(primer, RGuardianPrimer.class));
        }
        member.setAdmin(admin);
        member.setCreatedAt(at);
        member.setLastModifiedAt(at);
        room.getMembers().add(put(nextId(), "chatroommember", member));
        readUntil.put(id(member), at);
        return member;
    }

    // ------------------------------------------------------------------------------- accounts and roles

    Account account(String username) {
        return username == null ? null : accounts.get(username.toLowerCase());
    }

    Account accountOf(long identity) {
        for (Account account : accounts.values()) {
            if (account.identity == identity) {
                return account;
            }
        }
        return null;
    }

    RIdentity identityOf(Linkable role) {
        return role == null ? null : get(role.identiteit().getId(), RIdentity.class);
    }

    long identityIdOf(long role) {
        return get(role, RIdentityLinkedPrimer.class).identiteit().getId();
    }

    /** The account's roles: its teacher roles first, then its guardian roles. */
    List<RIdentityLinkedPrimer> roles(Account account) {
        List<RIdentityLinkedPrimer> roles = new ArrayList<>();
        for (RTeacher teacher : all(RTeacher.class)) {
            if (teacher.identiteit().getId() == account.identity) {
                roles.add(teacher);
            }
        }
        for (RGuardian guardian : all(RGuardian.class)) {
            if (guardian.identiteit().getId() == account.identity) {
                roles.add(guardian);
            }
        }
        return roles;
    }

    boolean isTeacher(long role) {
        return objects.get(role) instanceof RTeacher;
    }

    /** The account as GET me answers it: its identity with its roles, and the guardians' children. */
    RAccount me(Account account) {
        RIdentity identity = as(get(account.identity, RIdentity.class), RIdentity.class);
        Set<Long> children = new LinkedHashSet<>();
        for (RIdentityLinkedPrimer role : roles(account)) {
            if (role instanceof RTeacher) {
                identity.getTeachers().add(as(role, RTeacher.class));
            } else {
                identity.getGuardians().add(as(role, RGuardianPrimer.class));
                children.addAll(guardianChildren.get(id(role)));
            }
        }
        for (Long child : children) {
            identity.getChildren().add(as(get(child, RChild.class), RChildPrimer.class));
        }
        RAccount me = new RAccount();
        me.setLink(Link.self(account.id, URI.create("/account/" + account.id)));
        me.setUsername(account.username);
        me.setEmail(account.email);
        me.setIdentity(identity);
        me.setAccountType(identity.getTeachers().isEmpty() ? RAccountType.GUARDIAN : RAccountType.TEACHER);
        if (!identity.getTeachers().isEmpty()) {
            me.setOrganisation(identity.getTeachers().get(0).getOrganisation());
        }
        return me;
    }

    // ------------------------------------------------------------------------------- groups

    /** The groups a teacher teaches in, or those of a guardian's children. */
    List<RGroup> groups(long role) {
        List<RGroup> groups = new ArrayList<>();
        for (RGroup group : all(RGroup.class)) {
            if (inGroup(role, id(group))) {
                groups.add(group);
            }
        }
        return groups;
    }

    boolean inGroup(long role, long group) {
        if (isTeacher(role)) {
            return groupTeachers.get(group).contains(role);
        }
        Set<Long> children = guardianChildren.get(role);
        if (children == null) {
            return false;
        }
        for (Long child : groupChildren.get(group)) {
            if (children.contains(child)) {
                return true;
            }
        }
        return false;
    }

    Set<Long> guardiansOfGroup(long group) {
        Set<Long> guardians = new LinkedHashSet<>();
        for (Map.Entry<Long, Set<Long>> entry : guardianChildren.entrySet()) {
            for (Long child : entry.getValue()) {
                if (groupChildren.get(group).contains(child)) {
                    guardians.add(entry.getKey());
                }
            }
        }
        return guardians;
    }

    RGroupPrimer groupView(RGroup group, long role) {
        RGroupPrimer view = as(group, RGroupPrimer.class);
        long groupId = id(group);
        view.setNumberOfTeachers(groupTeachers.get(groupId).size());
        view.setNumberOfChildren(groupChildren.get(groupId).size());
        view.setNumberOfGuardians(guardiansOfGroup(groupId).size());
        view.setMemberMuted(muted.contains(role + ":" + groupId));
        view.setMemberArchived(archived.contains(role + ":" + groupId));
        int unread = 0;
        for (RAnnouncementEvent event : all(RAnnouncementEvent.class)) {
            if (groupsOf(event).contains(groupId) && isUnread(event, role)) {
                unread++;
            }
        }
        view.setUnreadCount(unread);
        return view;
    }

    // ------------------------------------------------------------------------------- events

    boolean isScheduled(RAnnouncementEvent event) {
        return event.getScheduleDate() != null && event.getScheduleDate().isAfterNow();
    }

    /** The groups the event went to: its own group and, of an announcement, each recipient group. */
    Set<Long> groupsOf(RAbstractEvent event) {
        Set<Long> groups = new LinkedHashSet<>();
        if (event.getGroup() != null) {
            groups.add(id(event.getGroup()));
        }
        if (event instanceof RAnnouncementEvent) {
            for (REventRecipient recipient : ((RAnnouncementEvent) event).getRecipients()) {
                if (recipient instanceof RGroupRecipient && ((RGroupRecipient) recipient).getGroup() != null) {
                    groups.add(id(((RGroupRecipient) recipient).getGroup()));
                }
            }
        }
        return groups;
    }

    /** Teachers of its groups see scheduled announcements too; guardians only the sent ones. */
    boolean canSee(RAbstractEvent event, long role) {
        boolean member = false;
        for (Long group : groupsOf(event)) {
            member |= inGroup(role, group);
        }
        if (!member) {
            return false;
        }
        return !(event instanceof RAnnouncementEvent && isScheduled((RAnnouncementEvent) event) && !isTeacher(role));
    }

    boolean isOwn(RAbstractEvent event, long role) {
        long identity = identityIdOf(role);
        if (event instanceof RAnnouncementEvent) {
            RIdentityPrimer owner = ((RAnnouncementEvent) event).getOwner();
            return owner != null && id(owner) == identity;
        }
        RTeacherPrimer owner = ((RCalendarItemEvent) event).getCalendarItem().getOwner();
        return owner != null && id(owner) == role;
    }

    boolean isUnread(RAbstractEvent event, long role) {
        return canSee(event, role) && !event.isDeleted() && !isOwn(event, role)
                && !(event instanceof RAnnouncementEvent && isScheduled((RAnnouncementEvent) event))
                && !read.contains(role + ":" + id(event)) && !archived.contains(role + ":" + id(event));
    }

    <T extends RAbstractEvent> T eventView(RAbstractEvent event, long role, Class<T> type, boolean readCount) {
        return eventView(event, role, type, readCount, null);
    }

    /**
     * The event as the role sees it in the given group (null: the first of its groups the role is
     * in), as the given class: its read, like and archive state, and for teachers who ask
     * (additional=readcount) how many guardians of that group read and liked it.
     */
    <T extends RAbstractEvent> T eventView(RAbstractEvent event, long role, Class<T> type, boolean readCount, Long group) {
        T view = as(event, type);
        for (Long each : groupsOf(event)) {
            group = group == null && inGroup(role, each) ? each : group;
        }
        if (group != null) {
            view.setGroup(as(get(group, RGroup.class), RGroupPrimer.class));
        }
        String key = role + ":" + id(event);
        view.setReadBy(read.contains(key) || isOwn(event, role) ? REventNotificationType.APP : null);
        view.setLiked(liked.contains(key));
        view.setRealisationReason(isOwn(event, role) ? REventRealisationReason.Sender : REventRealisationReason.Recipient);
        view.setArchived(archived.contains(key));
        view.setRealisationReason(isOwn(event, role) ? REventRealisationReason.Sender : REventRealisationReason.Recipient);
        if (view instanceof RCalendarItemEventPrimer && calendar != null) {
            calendar.addTo((RCalendarItemEventPrimer) view, role);
        }
        if (readCount && isTeacher(role)) {
            REventReadCount count = new REventReadCount();
            for (Long guardian : guardiansOfGroup(id(view.getGroup()))) {
                count.setTotal(count.getTotal() + 1);
                count.setRead(count.getRead() + (read.contains(guardian + ":" + id(event)) ? 1 : 0));
                count.setLiked(count.getLiked() + (liked.contains(guardian + ":" + id(event)) ? 1 : 0));
            }
            view.getAdditionalObjects().put("readcount", count);
        }
        return view;
    }

    // ------------------------------------------------------------------------------- chat

    RChatRoomMember memberOf(RChatRoomPrimer room, long role) {
        for (RChatRoomMember member : room.getMembers()) {
            Linkable primer = member.getTeacher() != null ? member.getTeacher() : member.getGuardian();
            if (primer != null && id(primer) == role && member.isActive()) {
                return member;
            }
        }
        return null;
    }

    int unreadMessages(RChatRoomPrimer room, RChatRoomMember member, long role) {
        long identity = identityIdOf(role);
        int unread = 0;
        for (RAbstractChatMessage message : roomMessages.get(id(room))) {
            if (id(message.getIdentity()) != identity && message.getLastModifiedAt().isAfter(readUntil.get(id(member)))) {
                unread++;
            }
        }
        return unread;
    }

    /** The room as one member sees it: the room-wide fields plus that member's own state and counts. */
    RChatRoomPrimer roomView(RChatRoomPrimer room, long role) {
        RChatRoomPrimer view = as(room, RChatRoomPrimer.class);
        RChatRoomMember member = memberOf(room, role);
        List<RAbstractChatMessage> messages = roomMessages.get(id(room));
        int teachers = 0;
        int active = 0;
        for (RChatRoomMember each : room.getMembers()) {
            active += each.isActive() ? 1 : 0;
            teachers += each.isActive() && each.getTeacher() != null ? 1 : 0;
        }
        view.setNumberOfMembers(active);
        view.setNumberOfTeachers(teachers);
        view.setNumberOfChildren(room.getChildren().size());
        view.setNumberOfMessages(messages.size());
        DateTime last = room.getCreatedAt();
        for (RAbstractChatMessage message : messages) {
            last = message.getLastModifiedAt().isAfter(last) ? message.getLastModifiedAt() : last;
        }
        view.setSortDate(last);
        if (member != null) {
            view.setAdmin(member.isAdmin());
            view.setArchived(member.isArchived());
            view.setMuted(member.isMuted());
            view.setMemberLastModifiedAt(member.getLastModifiedAt());
            view.setUnreadCount(unreadMessages(room, member, role));
        }
        return view;
    }

    List<RChatRoomPrimer> rooms(long role) {
        List<RChatRoomPrimer> rooms = new ArrayList<>();
        for (RChatRoomPrimer room : all(RChatRoomPrimer.class)) {
            if (memberOf(room, role) != null) {
                rooms.add(room);
            }
        }
        return rooms;
    }

    // ------------------------------------------------------------------------------- counters

    /** The unread counters of one role, counted from the state. */
    RUnreadCount unreadCount(long role) {
        RUnreadCount count = new RUnreadCount();
        if (isTeacher(role)) {
            count.setTeacher(as(objects.get(role), RTeacherPrimer.class));
        } else {
            count.setGuardian(as(objects.get(role), RGuardianPrimer.class));
        }
        int announcements = 0;
        int calendar = 0;
        for (RAbstractEvent event : all(RAbstractEvent.class)) {
            if (isUnread(event, role)) {
                if (event instanceof RAnnouncementEvent) {
                    announcements++;
                } else {
                    calendar++;
                }
            }
        }
        int rooms = 0;
        for (RChatRoomPrimer room : rooms(role)) {
            RChatRoomMember member = memberOf(room, role);
            rooms += !member.isArchived() && unreadMessages(room, member, role) > 0 ? 1 : 0;
        }
        count.setNumberOfUnreadAnnouncements(announcements);
        count.setNumberOfUnreadCalendarItems(calendar);
        count.setNumberOfUnreadChatRooms(rooms);
        count.setNumberOfUnreadSystemNewsItems(StubRestAnnounce.unreadNews(this, role));
        count.setTotalUnreadCount(announcements + calendar + rooms);
        return count;
    }
}
