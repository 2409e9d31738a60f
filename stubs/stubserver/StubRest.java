// The REST endpoints of the stand-in server (see StubServer), as the app's Retrofit interfaces in
// rest/retrofitapi call them: the environment list, the IdP lookup, the account (MeApi), push
// identifiers, groups, announcements, calendar items and chat. Bodies are the app's contract classes; lists filter,
// sort and page on the StubStore's state.
package stubserver;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import nl.brabezo.cobra.restcontract.model.Link;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.model.Endpoint;
import nl.brabezo.geon.restcontract.model.GeonLinkable;
import nl.brabezo.geon.restcontract.model.auth.RAccount;
import nl.brabezo.geon.restcontract.model.auth.ROrganisationPrimer;
import nl.brabezo.geon.restcontract.model.auth.RPushIdentifier;
import nl.brabezo.geon.restcontract.model.auth.RPushIdentifierAccount;
import nl.brabezo.geon.restcontract.model.chat.RAbstractChatMessage;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomChildPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomSettings;
import nl.brabezo.geon.restcontract.model.chat.RChatTextMessage;
import nl.brabezo.geon.restcontract.model.event.RAbstractEvent;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEvent;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEventPrimer;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEventPrimer;
import nl.brabezo.geon.restcontract.model.event.REventPrimer;
import nl.brabezo.geon.restcontract.model.event.REventRecipient;
import nl.brabezo.geon.restcontract.model.event.RGroupRecipient;
import nl.brabezo.geon.restcontract.model.identity.RChild;
import nl.brabezo.geon.restcontract.model.identity.RGroup;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupSettings;
import nl.brabezo.geon.restcontract.model.identity.RIdentityLinkedPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacher;
import nl.brabezo.geon.restcontract.model.identity.RUnreadCount;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

import stubserver.StubServer.Call;
import stubserver.StubServer.Reply;
import stubserver.StubServer.StubError;

class StubRest {

    private static final String REST = StubServer.REST;

    private final StubStore store;
    private final StubServer server;
    private final StubRestCalendar calendar;

    StubRest(StubStore store, StubServer server) {
        this.store = store;
        this.server = server;
        this.calendar = new StubRestCalendar(store, server);
    }

    /** Fixed paths come before the {id} paths they would also match. */
    void addRoutes() {
        calendar.register();
        server.route("GET", REST + "restendpoints", false, c -> Collections.singletonList(server.environment()));
        server.route("GET", REST + "migration/idp", false, this::idp);

        server.route("GET", REST + "me", true, this::me);
        server.route("GET", REST + "me/login", true, this::me);
        server.route("PUT", REST + "me/openapp", true, c -> StubRestHost.openedApp(store, c) ? me(c) : null);
        server.route("PUT", REST + "me/notifyparnassys", true, c -> null);
        server.route("GET", REST + "me/unreadcount", true, c -> store.unreadCount(c.session.role));
        server.route("GET", REST + "me/unreadcount/all", true, this::allUnreadCounts);
        server.route("GET", REST + "me/teacher/{teacherId}", true, this::teacher);
        server.route("GET", REST + "me/organisation", true, this::organisations);
        server.route("GET", REST + "organisation", true, this::organisations);
        server.route("PUT", REST + "me/markallasread", true, this::markAllRead);

        server.route("POST", REST + "pushidentifier", true, this::postPushIdentifiers);
        server.route("DELETE", REST + "pushidentifier", true, c -> deletePushIdentifier(c, findPushIdentifier(c.param("identifier"))));
        server.route("PUT", REST + "pushidentifier/{id}", true, this::putPushIdentifier);
        server.route("DELETE", REST + "pushidentifier/{id}", true, c -> deletePushIdentifier(c, store.get(c.id("id"), RPushIdentifier.class)));

        server.route("GET", REST + "group", true, this::groups);
        server.route("PUT", REST + "group/{id}/settings", true, this::groupSettings);

        server.route("GET", REST + "event", true, this::events);
        server.route("POST", REST + "event", true, this::postAnnouncements);
        server.route("PUT", REST + "event/read", true, this::readAnnouncements);
        server.route("PUT", REST + "event/markcalendarasread", true, this::readCalendar);
        server.route("GET", REST + "event/{id}", true, this::event);
        server.route("PUT", REST + "event/{id}", true, this::putAnnouncement);
        server.route("DELETE", REST + "event/{id}", true, this::deleteAnnouncement);
        server.route("PUT", REST + "event/{id}/like", true, c -> like(c, true));
        server.route("PUT", REST + "event/{id}/unlike", true, c -> like(c, false));
        server.route("PUT", REST + "event/{id}/repeat", true, this::remind);
        server.route("PUT", REST + "event/{id}/read", true, c -> mark(c, store.read));
        server.route("PUT", REST + "event/{id}/archive", true, c -> mark(c, store.archived));

        server.route("GET", REST + "chatroom", true, this::rooms);
        server.route("POST", REST + "chatroom", true, this::postRoom);
        server.route("GET", REST + "chatroom/{id}", true, c -> store.roomView(room(c), c.session.role));
        server.route("PUT", REST + "chatroom/{id}/settings", true, this::roomSettings);
        server.route("PUT", REST + "chatroom/{id}/read", true, this::readRoom);
        server.route("GET", REST + "chatroom/{id}/chatmessage", true, this::messages);
        server.route("POST", REST + "chatroom/{id}/chatmessage", true, this::postMessages);
        server.route("DELETE", REST + "chatroom/{id}/chatmessage/{messageId}", true, this::deleteMessage);
    }

    // ------------------------------------------------------------------------------- account

    /** Which IdP a user signs in at (GET migration/idp?username=); unknown users sign up at Parro's own. */
    private Object idp(Call c) {
        StubStore.Account account = store.account(c.param("username"));
        String idp = account == null ? "PARRO" : account.idp;
        return store.mapper.convertValue(Collections.singletonMap("idp", idp), Endpoint.class);
    }

    /** GET me (also me/login, PUT me/openapp): the account, and in parro-used-idp where it signed in. */
    private Object me(Call c) throws Exception {
        RAccount me = store.me(c.session.account);
        return new Reply(200).header("parro-used-idp", c.session.idp).json(store.mapper, me);
    }

    private Object allUnreadCounts(Call c) {
        LinkableWrapper<RUnreadCount> counts = new LinkableWrapper<>();
        for (RIdentityLinkedPrimer role : store.roles(c.session.account)) {
            counts.add(store.unreadCount(StubStore.id(role)));
        }
        return counts;
    }

    private Object teacher(Call c) throws StubError {
        for (RIdentityLinkedPrimer role : store.roles(c.session.account)) {
            if (role instanceof RTeacher && StubStore.id(role) == c.id("teacherId")) {
                return store.as(role, RTeacher.class);
            }
        }
        throw new StubError(404, null, "No such teacher role");
    }

    /** The school of a teacher role, or the schools of a guardian's children's groups. */
    private Object organisations(Call c) {
        Set<Long> ids = new LinkedHashSet<>();
        for (RGroup group : store.groups(c.session.role)) {
            ids.add(StubStore.id(group.getOrganisation()));
        }
        if (store.isTeacher(c.session.role)) {
            ids.clear();
            ids.add(StubStore.id(store.get(c.session.role, RTeacher.class).getOrganisation()));
        }
        LinkableWrapper<ROrganisationPrimer> organisations = new LinkableWrapper<>();
        for (Long id : ids) {
            organisations.add(store.get(id, ROrganisationPrimer.class));
        }
        return organisations;
    }

    private Object markAllRead(Call c) {
        for (RAbstractEvent event : store.all(RAbstractEvent.class)) {
            if (store.canSee(event, c.session.role)) {
                store.read.add(c.session.role + ":" + StubStore.id(event));
            }
        }
        for (RChatRoomPrimer room : store.rooms(c.session.role)) {
            store.readUntil.put(StubStore.id(store.memberOf(room, c.session.role)), DateTime.now());
        }
        return null;
    }

    // ------------------------------------------------------------------------------- push identifiers

    /**
     * POST pushidentifier: the device's token with the accounts that receive pushes on it, the
     * caller's account among them; a token already known is replaced and keeps its id.
     */
    private Object postPushIdentifiers(Call c) throws Exception {
        LinkableWrapper<RPushIdentifier> posted = c.body(new TypeReference<LinkableWrapper<RPushIdentifier>>() {});
        LinkableWrapper<RPushIdentifier> stored = new LinkableWrapper<>();
        for (RPushIdentifier identifier : posted.getItems()) {
            RPushIdentifier existing = findPushIdentifier(identifier.getIdentifier());
            stored.add(storePushIdentifier(c, identifier, existing == null ? store.nextId() : StubStore.id(existing)));
        }
        return stored;
    }

    private Object putPushIdentifier(Call c) throws Exception {
        if (store.get(c.id("id"), RPushIdentifier.class) == null) {
            throw new StubError(404, null, "No push identifier " + c.path("id"));
        }
        return storePushIdentifier(c, c.body(RPushIdentifier.class), c.id("id"));
    }

    private RPushIdentifier storePushIdentifier(Call c, RPushIdentifier identifier, long id) {
        if (identifier.getAccounts() == null) {
            identifier.setAccounts(new ArrayList<RPushIdentifierAccount>());
        }
        boolean caller = false;
        for (RPushIdentifierAccount account : identifier.getAccounts()) {
            caller |= account.self() != null && account.self().getId() == c.session.account.id;
        }
        if (!caller) {
            RPushIdentifierAccount account = new RPushIdentifierAccount();
            account.setLink(Link.self(c.session.account.id, null));
            account.setEmail(c.session.account.username);
            account.setIdentifier(identifier.getIdentifier());
            identifier.getAccounts().add(account);
        }
        StubRestHost.nameAccounts(store, identifier);
        identifier.getLinks().clear();
        identifier.setLastModifiedAt(DateTime.now());
        return store.as(store.put(id, "pushidentifier", identifier), RPushIdentifier.class);
    }

    private RPushIdentifier findPushIdentifier(String value) {
        for (RPushIdentifier identifier : store.all(RPushIdentifier.class)) {
            if (identifier.getIdentifier() != null && identifier.getIdentifier().equals(value)) {
                return identifier;
            }
        }
        return null;
    }

    private Object deletePushIdentifier(Call c, RPushIdentifier identifier) throws StubError {
        if (identifier == null) {
            throw new StubError(404, null, "No such push identifier");
        }
        store.objects.remove(StubStore.id(identifier));
        return null;
    }

    // ------------------------------------------------------------------------------- groups

    private Object groups(Call c) throws Exception {
        List<RGroup> groups = store.groups(c.session.role);
        Collections.sort(groups, Comparator.comparing(RGroup::getType).thenComparing(RGroup::getName));
        LinkableWrapper<RGroupPrimer> views = new LinkableWrapper<>();
        for (RGroup group : groups) {
            views.add(store.groupView(group, c.session.role));
        }
        return views;
    }

    private Object groupSettings(Call c) throws Exception {
        RGroup group = group(c, c.id("id"));
        RGroupSettings settings = c.body(RGroupSettings.class);
        String key = c.session.role + ":" + c.id("id");
        if (settings.getMuted() != null) {
            if (settings.getMuted()) {
                store.muted.add(key);
            } else {
                store.muted.remove(key);
            }
        }
        if (settings.getArchived() != null && !store.isTeacher(c.session.role)) {
            if (settings.getArchived()) {
                store.archived.add(key);
            } else {
                store.archived.remove(key);
            }
        }
        if (store.isTeacher(c.session.role)) {
            if (settings.getAllowGuardianContactTeacher() != null) {
                group.setAllowGuardianContactTeacher(settings.getAllowGuardianContactTeacher());
            }
            if (settings.getAllowGuardianContactGuardians() != null) {
                group.setAllowGuardianContactGuardians(settings.getAllowGuardianContactGuardians());
            }
        }
        group.setLastModifiedAt(DateTime.now());
        return null;
    }

    private RGroup group(Call c, Long id) throws StubError {
        RGroup group = store.get(id, RGroup.class);
        if (group == null || !store.inGroup(c.session.role, id)) {
            throw new StubError(group == null ? 404 : 403, null, "No group " + id + " for this role");
        }
        return group;
    }

    // ------------------------------------------------------------------------------- events

    /** GET event: announcements of one group (dtype) or the role's calendar items (type). */
    private Object events(Call c) throws Exception {
        boolean readCount = c.hasParam("additional", "readcount");
        List<REventPrimer> views = new ArrayList<>();
        if (c.hasParam("dtype", "event.RAnnouncementEventPrimer")) {
            long group = StubStore.id(group(c, c.longParam("group")));
            for (RAnnouncementEvent event : store.all(RAnnouncementEvent.class)) {
                if (store.groupsOf(event).contains(group) && store.canSee(event, c.session.role) && modifiedSince(c, event)) {
                    views.add(store.eventView(event, c.session.role, RAnnouncementEventPrimer.class, readCount, group));
                }
            }
        } else if (c.hasParam("type", "event.RCalendarItemEvent")) {
            DateTime since = localDateTime(c.param("sortDateSince"));
            boolean withArchived = "BOTH".equals(c.param("archived"));
            for (RCalendarItemEvent event : store.all(RCalendarItemEvent.class)) {
                if (store.canSee(event, c.session.role) && modifiedSince(c, event)
                        && (since == null || !event.getSortDate().isBefore(since))
                        && (withArchived || !store.archived.contains(c.session.role + ":" + StubStore.id(event)))) {
                    views.add(store.eventView(event, c.session.role, RCalendarItemEventPrimer.class, readCount));
                }
            }
        } else {
            throw new StubError(400, null, "Unknown event type");
        }
        // The stream is newest first (REventPrimer's order): "asc-stream" as the announcement list
        // and chat pages ask, "desc-stream" the other way round, as the calendar asks.
        Collections.sort(views);
        if ("desc-stream".equals(c.param("sort"))) {
            Collections.reverse(views);
        }
        return Reply.page(store.mapper, c, views);
    }

    private boolean modifiedSince(Call c, GeonLinkable item) {
        String since = c.param("modifiedSince");
        return since == null || item.getLastModifiedAt() == null || item.getLastModifiedAt().isAfter(DateTime.parse(since));
    }

    /**
     * sortDateSince comes as local time followed by a literal 'Z' (CalendarRepo's pattern), so it is
     * read as local time.
     */
    private static DateTime localDateTime(String value) {
        return value == null ? null : LocalDateTime.parse(value.replace("Z", "")).toDateTime();
    }

    private RAbstractEvent visibleEvent(Call c) throws StubError {
        RAbstractEvent event = store.get(c.id("id"), RAbstractEvent.class);
        if (event == null || !store.canSee(event, c.session.role)) {
            throw new StubError(404, null, "No event " + c.path("id"));
        }
        return event;
    }

    private RAnnouncementEvent ownAnnouncement(Call c) throws StubError {
        RAbstractEvent event = visibleEvent(c);
        if (!(event instanceof RAnnouncementEvent) || !store.isTeacher(c.session.role)) {
            throw new StubError(403, "ANNOUNCEMENT_OPERATION_FORBIDDEN", "Only the group's teachers change announcements");
        }
        return (RAnnouncementEvent) event;
    }

    private Object event(Call c) throws StubError {
        RAbstractEvent event = visibleEvent(c);
        Class<? extends RAbstractEvent> type = event instanceof RAnnouncementEvent ? RAnnouncementEvent.class : RCalendarItemEvent.class;
        return store.eventView(event, c.session.role, type, true);
    }

    /** POST event: new announcements by a teacher of each group they go to; the sender has read them. */
    private Object postAnnouncements(Call c) throws Exception {
        LinkableWrapper<RAbstractEvent> posted = c.body(new TypeReference<LinkableWrapper<RAbstractEvent>>() {});
        if (!posted.getItems().isEmpty() && posted.getItems().get(0) instanceof RCalendarItemEvent) {
            return calendar.postItems(c, posted);
        }
        LinkableWrapper<RAnnouncementEvent> created = new LinkableWrapper<>();
        for (RAbstractEvent item : posted.getItems()) {
            if (!(item instanceof RAnnouncementEvent)) {
                throw new StubError(400, null, "Only announcements are served here");
            }
            RAnnouncementEvent event = (RAnnouncementEvent) item;
            for (REventRecipient recipient : event.getRecipients()) {
                RGroupPrimer to = recipient instanceof RGroupRecipient ? ((RGroupRecipient) recipient).getGroup() : null;
                if (to != null) {
                    group(c, StubStore.id(to));
                    event.setGroup(event.getGroup() == null ? to : event.getGroup());
                }
            }
            RGroup group = group(c, event.getGroup() == null ? null : StubStore.id(event.getGroup()));
            if (!store.isTeacher(c.session.role)) {
                throw new StubError(403, "ANNOUNCEMENT_OPERATION_FORBIDDEN", "Only teachers post announcements");
            }
            event.getLinks().clear();
            event.setGroup(store.as(group, RGroupPrimer.class));
            event.setOwner(store.as(store.identityOf(store.get(c.session.role, RTeacher.class)), RIdentityPrimer.class));
            StubStore.stamp(event, DateTime.now());
            if (event.getScheduleDate() != null) {
                event.setSortDate(event.getScheduleDate());
            }
            StubRestAnnounce.linkUploads(server, event);
            store.put(store.nextId(), "event", event);
            created.add(store.eventView(event, c.session.role, RAnnouncementEvent.class, true));
        }
        return created;
    }

    private Object putAnnouncement(Call c) throws Exception {
        if (visibleEvent(c) instanceof RCalendarItemEvent) {
            return calendar.putItem(c, (RCalendarItemEvent) visibleEvent(c));
        }
        RAnnouncementEvent event = ownAnnouncement(c);
        RAnnouncementEvent update = c.body(RAnnouncementEvent.class);
        event.setContents(update.getContents());
        event.setAttachments(update.getAttachments());
        StubRestAnnounce.linkUploads(server, event);
        event.setLikeable(update.isLikeable());
        if (store.isScheduled(event)) {
            event.setScheduleDate(update.getScheduleDate());
            event.setSortDate(update.getScheduleDate() != null ? update.getScheduleDate() : DateTime.now());
        }
        event.setLastEditedAt(DateTime.now());
        event.setLastModifiedAt(DateTime.now());
        return store.eventView(event, c.session.role, RAnnouncementEvent.class, true);
    }

    /** A scheduled announcement goes; a sent one stays as a deleted, empty item, so lists show where it was. */
    private Object deleteAnnouncement(Call c) throws StubError {
        RAnnouncementEvent event = ownAnnouncement(c);
        if (store.isScheduled(event)) {
            store.objects.remove(StubStore.id(event));
        } else {
            event.setDeleted(true);
            event.setContents(null);
            event.getAttachments().clear();
            event.setLastModifiedAt(DateTime.now());
        }
        return null;
    }

    /** PUT event/read?group=&event=..: the listed announcements of the group are read by the role. */
    private Object readAnnouncements(Call c) throws StubError {
        long group = StubStore.id(group(c, c.longParam("group")));
        for (String id : c.params("event")) {
            RAnnouncementEvent event = store.get(Long.valueOf(id), RAnnouncementEvent.class);
            if (event != null && store.groupsOf(event).contains(group) && store.canSee(event, c.session.role)) {
                store.read.add(c.session.role + ":" + id);
            }
        }
        return null;
    }

    private Object readCalendar(Call c) {
        for (RCalendarItemEvent event : store.all(RCalendarItemEvent.class)) {
            if (store.canSee(event, c.session.role)) {
                store.read.add(c.session.role + ":" + StubStore.id(event));
            }
        }
        return null;
    }

    /** Read or archived by the role; the event counts as changed, so refreshes since then bring it. */
    private Object mark(Call c, Set<String> state) throws StubError {
        state.add(c.session.role + ":" + StubStore.id(visibleEvent(c)));
        visibleEvent(c).setLastModifiedAt(DateTime.now());
        return null;
    }

    private Object like(Call c, boolean like) throws StubError {
        RAbstractEvent event = visibleEvent(c);
        if (!(event instanceof RAnnouncementEvent) || !((RAnnouncementEvent) event).isLikeable()) {
            throw new StubError(403, null, "This event cannot be liked");
        }
        String key = c.session.role + ":" + StubStore.id(event);
        if (like) {
            store.liked.add(key);
        } else {
            store.liked.remove(key);
        }
        return null;
    }

    /** PUT event/{id}/repeat: the teacher reminds the guardians who have not read it yet. */
    private Object remind(Call c) throws StubError {
        RAnnouncementEvent event = ownAnnouncement(c);
        event.setRepeatedFromDate(DateTime.now());
        event.setLastModifiedAt(DateTime.now());
        return store.eventView(event, c.session.role, RAnnouncementEventPrimer.class, c.hasParam("additional", "readcount"));
    }

    // ------------------------------------------------------------------------------- chat

    private RChatRoomPrimer room(Call c) throws StubError {
        RChatRoomPrimer room = store.get(c.id("id"), RChatRoomPrimer.class);
        if (room == null || store.memberOf(room, c.session.role) == null) {
            throw new StubError(404, null, "No chat room " + c.path("id") + " for this role");
        }
        return room;
    }

    /** GET chatroom: the role's rooms, latest message first; archived ones only with archived=BOTH. */
    private Object rooms(Call c) throws Exception {
        List<RChatRoomPrimer> views = new ArrayList<>();
        for (RChatRoomPrimer room : store.rooms(c.session.role)) {
            RChatRoomPrimer view = store.roomView(room, c.session.role);
            if ((!view.isArchived() || "BOTH".equals(c.param("archived"))) && modifiedSince(c, room)) {
                views.add(view);
            }
        }
        Collections.sort(views, Comparator.comparing(RChatRoomPrimer::getSortDate).reversed());
        return Reply.page(store.mapper, c, views);
    }

    /** POST chatroom: a new room with the posted members; its creator is an admin member. */
    private Object postRoom(Call c) throws Exception {
        LinkableWrapper<RChatRoomPrimer> posted = c.body(new TypeReference<LinkableWrapper<RChatRoomPrimer>>() {});
        LinkableWrapper<RChatRoomPrimer> created = new LinkableWrapper<>();
        for (RChatRoomPrimer item : posted.getItems()) {
            RChatRoomPrimer room = new RChatRoomPrimer();
            room.setTitle(item.getTitle());
            room.setType(item.getType());
            room.setCreatedAt(DateTime.now());
            room.setLastModifiedAt(room.getCreatedAt());
            for (RChatRoomChildPrimer child : item.getChildren()) {
                RChild stored = store.get(StubStore.id(child), RChild.class);
                if (stored != null) {
                    room.getChildren().add(store.as(stored, RChatRoomChildPrimer.class));
                }
            }
            store.put(store.nextId(), "chatroom", room);
            store.roomMessages.put(StubStore.id(room), new ArrayList<RAbstractChatMessage>());
            store.addMember(room, c.session.role, true, room.getCreatedAt());
            for (RChatRoomMember member : item.getMembers()) {
                long role = StubStore.id(member.getTeacher() != null ? member.getTeacher() : member.getGuardian());
                if (store.get(role, RIdentityLinkedPrimer.class) == null) {
                    throw new StubError(400, "CHAT_ILLEGAL_NEW_MEMBER", "No role " + role);
                }
                if (store.memberOf(room, role) == null) {
                    store.addMember(room, role, member.isAdmin(), room.getCreatedAt());
                }
            }
            created.add(store.roomView(room, c.session.role));
        }
        return created;
    }

    /** Title and replies are the room's (admins only); archived and muted are the member's own. */
    private Object roomSettings(Call c) throws Exception {
        RChatRoomPrimer room = room(c);
        RChatRoomMember member = store.memberOf(room, c.session.role);
        RChatRoomSettings settings = c.body(RChatRoomSettings.class);
        if ((settings.getTitle() != null || settings.getRepliesEnabled() != null) && !member.isAdmin()) {
            throw new StubError(403, "CHAT_NOT_ADMIN", "Only admins change the room");
        }
        if (settings.getTitle() != null) {
            room.setTitle(settings.getTitle());
        }
        if (settings.getRepliesEnabled() != null) {
            room.setRepliesEnabled(settings.getRepliesEnabled());
        }
        if (settings.getArchived() != null) {
            member.setArchived(settings.getArchived());
        }
        if (settings.getMuted() != null) {
            member.setMuted(settings.getMuted());
        }
        room.setLastModifiedAt(DateTime.now());
        member.setLastModifiedAt(DateTime.now());
        return settings;
    }

    /** PUT chatroom/{id}/read: the member has read up to the last message, which is the answer. */
    private Object readRoom(Call c) throws StubError {
        RChatRoomPrimer room = room(c);
        List<RAbstractChatMessage> messages = store.roomMessages.get(StubStore.id(room));
        DateTime until = DateTime.now();
        RAbstractChatMessage last = null;
        for (RAbstractChatMessage message : messages) {
            if (last == null || message.getLastModifiedAt().isAfter(last.getLastModifiedAt())) {
                last = message;
            }
        }
        if (last != null && last.getLastModifiedAt().isAfter(until)) {
            until = last.getLastModifiedAt();
        }
        store.readUntil.put(StubStore.id(store.memberOf(room, c.session.role)), until);
        return last == null ? null : store.as(last, last.getClass());
    }

    /** GET chatroom/{id}/chatmessage: "asc-stream" newest first, "desc-stream" oldest first. */
    private Object messages(Call c) throws Exception {
        List<RAbstractChatMessage> views = new ArrayList<>();
        for (RAbstractChatMessage message : store.roomMessages.get(StubStore.id(room(c)))) {
            if (modifiedSince(c, message)) {
                views.add(store.as(message, message.getClass()));
            }
        }
        Comparator<RAbstractChatMessage> oldestFirst = Comparator.comparing(RAbstractChatMessage::getLastModifiedAt);
        Collections.sort(views, "desc-stream".equals(c.param("sort")) ? oldestFirst : oldestFirst.reversed());
        return Reply.page(store.mapper, c, views);
    }

    /** POST chatroom/{id}/chatmessage: sent now by the role's person, who has read the room up to it. */
    private Object postMessages(Call c) throws Exception {
        RChatRoomPrimer room = room(c);
        RChatRoomMember member = store.memberOf(room, c.session.role);
        if (!room.isRepliesEnabled() && !member.isAdmin()) {
            throw new StubError(403, "CHAT_CHATROOM_PAUSED", "Replies are paused in this room");
        }
        LinkableWrapper<RAbstractChatMessage> posted = c.body(new TypeReference<LinkableWrapper<RAbstractChatMessage>>() {});
        LinkableWrapper<RAbstractChatMessage> created = new LinkableWrapper<>();
        for (RAbstractChatMessage message : posted.getItems()) {
            message.getLinks().clear();
            message.setIdentity(store.as(store.identityOf(store.get(c.session.role, RIdentityLinkedPrimer.class)),
                    RIdentityPrimer.class));
            message.setLastModifiedAt(DateTime.now());
            StubRestChat.linkUpload(server, message);
            store.put(store.nextId(), "chatmessage", message);
            store.roomMessages.get(StubStore.id(room)).add(message);
            store.readUntil.put(StubStore.id(member), message.getLastModifiedAt());
            created.add(store.as(message, message.getClass()));
        }
        room.setLastModifiedAt(DateTime.now());
        return created;
    }

    /** Only the sender (or an admin) deletes a message; it stays in the room, emptied and marked deleted. */
    private Object deleteMessage(Call c) throws StubError {
        RChatRoomPrimer room = room(c);
        RChatTextMessage message = store.get(c.id("messageId"), RChatTextMessage.class);
        if (message == null || !store.roomMessages.get(StubStore.id(room)).contains(message)) {
            throw new StubError(404, null, "No message " + c.path("messageId"));
        }
        boolean own = StubStore.id(message.getIdentity()) == store.identityIdOf(c.session.role);
        if (!own && !store.memberOf(room, c.session.role).isAdmin()) {
            throw new StubError(403, "CHAT_NOT_ADMIN", "Only the sender or an admin deletes a message");
        }
        message.setDeleted(true);
        message.setText(null);
        message.setAttachment(null);
        return null;
    }
}
