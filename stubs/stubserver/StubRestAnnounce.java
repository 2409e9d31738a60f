// The endpoints of the stand-in server (see StubServer) that the announcement screens call beyond
// StubRest's: who read an announcement (AnnouncementEventApi.readCountDetails), the system news
// (SystemNewsEventApi).
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.cobra.restcontract.model.Link;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.restcontract.model.attachment.RAnnouncementAttachment;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentDocumentEntry;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentEntry;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentFileEntry;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentImageEntry;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentType;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEvent;
import nl.brabezo.geon.restcontract.model.event.RGroupRecipient;
import nl.brabezo.geon.restcontract.model.event.RRecipientTarget;
import nl.brabezo.geon.restcontract.model.identity.RChild;
import nl.brabezo.geon.restcontract.model.identity.RGroup;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupType;
import nl.brabezo.geon.restcontract.model.identity.RGuardianChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityLinkedPrimer;
import nl.brabezo.geon.restcontract.model.identity.RUnreadCount;
import nl.brabezo.geon.restcontract.model.systemnews.RSystemNewsEvent;
import nl.brabezo.geon.restcontract.model.systemnews.RSystemNewsEventAudience;

import org.joda.time.DateTime;

import stubserver.StubServer.Call;
import stubserver.StubServer.Reply;
import stubserver.StubServer.StubError;

public class StubRestAnnounce {

    private static final String REST = StubServer.REST;

    private static final String FILES = "/files/";

    private final StubStore store;
    private final StubServer server;
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> downloads = new ArrayList<>();
    private static final Map<StubServer, StubRestAnnounce> SERVED = new WeakHashMap<>();

    StubRestAnnounce(StubStore store, StubServer server) {
        this.store = store;
        this.server = server;
        SERVED.put(server, this);
    }

    void register() {
        server.route("GET", REST + "event/{id}/readcountdetails", true, this::readCountDetails);
        server.route("GET", REST + "systemnews", true, this::systemNews);
        server.route("GET", FILES + "{key}", false, this::file);
    }

    /** The files of attachments put in place by attach(), as the file store serves them. */
    private Object file(Call c) throws StubError {
        byte[] file = files.get(c.path("key"));
        if (file == null) {
            throw new StubError(404, null, "No file " + c.path("key"));
        }
        downloads.add(c.path("key"));
        Reply reply = new Reply(200).header("Content-Type", "application/octet-stream");
        reply.body = file;
        return reply;
    }

    /**
     * The seed's "systemNews": {"id", "title", "contents", "at", "audience"}; and of the seed's
     * announcements their recipients (the group's parents, or its teachers in a colleagues group)
     * and, with "schedule", the time they are to be sent.
     */
    static void load(StubStore store, JsonNode seed, DateTime now) {
        for (JsonNode n : seed.path("announcements")) {
            RAnnouncementEvent event = store.get(n.path("id").asLong(), RAnnouncementEvent.class);
            RGroup group = store.get(StubStore.id(event.getGroup()), RGroup.class);
            event.getRecipients().add(new RGroupRecipient(store.as(group, RGroupPrimer.class),
                    group.getType() == RGroupType.COLLEAGUES ? RRecipientTarget.TEACHER : RRecipientTarget.GUARDIAN));
            if (n.has("schedule")) {
                event.setScheduleDate(StubStore.time(n.path("schedule").asText(), now));
                event.setSortDate(event.getScheduleDate());
            }
        }
        for (JsonNode n : seed.path("systemNews")) {
            RSystemNewsEvent news = new RSystemNewsEvent();
            news.setTitle(n.path("title").asText());
            news.setContents(n.path("contents").asText());
            news.setAudience(RSystemNewsEventAudience.valueOf(n.path("audience").asText("EVERYONE")));
            news.setScheduleDate(StubStore.time(n.path("at").asText(), now));
            news.setLastModifiedAt(news.getScheduleDate());
            store.put(n.path("id").asLong(), "systemnews", news);
        }
    }

    /**
     * GET event/{id}/readcountdetails?group=: for the group's teachers, one entry per child and
     * guardian of that group of the announcement; "readcountdetails" holds when that guardian read it.
     */
    private Object readCountDetails(Call c) throws StubError {
        RAnnouncementEvent event = store.get(c.id("id"), RAnnouncementEvent.class);
        Long group = c.longParam("group");
        if (event == null || !store.canSee(event, c.session.role) || !store.isTeacher(c.session.role)
                || !store.groupsOf(event).contains(group) || !store.inGroup(c.session.role, group)) {
            throw new StubError(404, null, "No announcement " + c.path("id") + " in this group");
        }
        LinkableWrapper<RGuardianChildPrimer> details = new LinkableWrapper<>();
        for (Long child : store.groupChildren.get(group)) {
            for (Long guardian : store.guardiansOfGroup(group)) {
                if (!store.guardianChildren.get(guardian).contains(child)) {
                    continue;
                }
                RGuardianChildPrimer entry = store.as(store.get(child, RChild.class), RGuardianChildPrimer.class);
                entry.getLinks().add(Link.build(child, Link.IDENTITEIT, URI.create("/identity/" + child)));
                entry.setGuardianName(store.get(guardian, RIdentityLinkedPrimer.class).getName());
                if (store.read.contains(guardian + ":" + c.path("id"))) {
                    entry.getAdditionalObjects().put("readcountdetails", "APP");
                }
                details.add(entry);
            }
        }
        return details;
    }

    /** GET systemnews: the news for the role's kind, newest first, paged; the page served is read by the role. */
    private Object systemNews(Call c) throws Exception {
        List<RSystemNewsEvent> views = new ArrayList<>();
        for (RSystemNewsEvent news : visibleNews(store, c.session.role)) {
            views.add(store.as(news, RSystemNewsEvent.class));
        }
        Collections.sort(views, Comparator.comparing(RSystemNewsEvent::getScheduleDate).reversed());
        RequestRange range = c.range();
        for (int i = range == null ? 0 : (int) range.getStart(); i < views.size() && (range == null || i <= range.getEnd()); i++) {
            store.read.add(c.session.role + ":" + StubStore.id(views.get(i)));
        }
        return Reply.page(store.mapper, c, views);
    }

    static List<RSystemNewsEvent> visibleNews(StubStore store, long role) {
        RSystemNewsEventAudience own = store.isTeacher(role) ? RSystemNewsEventAudience.TEACHERS : RSystemNewsEventAudience.GUARDIANS;
        List<RSystemNewsEvent> visible = new ArrayList<>();
        for (RSystemNewsEvent news : store.all(RSystemNewsEvent.class)) {
            if ((news.getAudience() == RSystemNewsEventAudience.EVERYONE || news.getAudience() == own)
                    && !news.getScheduleDate().isAfterNow()) {
                visible.add(news);
            }
        }
        return visible;
    }

    /**
     * Files the app uploaded to the upload store come with their key as URL (AmazonUploadHelper);
     * the stored announcement links them where the store serves them.
     */
    static void linkUploads(StubServer server, RAnnouncementEvent event) {
        for (RAnnouncementAttachment attachment : event.getAttachments()) {
            for (RAttachmentEntry entry : attachment.getEntries()) {
                if (entry instanceof RAttachmentFileEntry && ((RAttachmentFileEntry) entry).getUrl() != null
                        && !((RAttachmentFileEntry) entry).getUrl().contains("://")) {
                    ((RAttachmentFileEntry) entry).setUrl(server.getBaseUrl() + "/upload/" + ((RAttachmentFileEntry) entry).getUrl());
                }
            }
        }
    }

    /** The role's unread system news, for its unread counters. */
    static int unreadNews(StubStore store, long role) {
        int unread = 0;
        for (RSystemNewsEvent news : visibleNews(store, role)) {
            unread += store.read.contains(role + ":" + StubStore.id(news)) ? 0 : 1;
        }
        return unread;
    }

    // ------------------------------------------------------------------------------- for tests

    /** The unread counters of a role, as the server counts them. */
    public static RUnreadCount unreadCount(StubServer server, long role) {
        synchronized (server.getStore()) {
            return server.getStore().unreadCount(role);
        }
    }

    /** Whether the role has the event (or news) in the given state: "read" or "liked". */
    public static boolean has(StubServer server, String state, long role, long id) {
        StubStore store = server.getStore();
        synchronized (store) {
            return ("liked".equals(state) ? store.liked : store.read).contains(role + ":" + id);
        }
    }

    /** The stored announcements that went to a group, newest last. */
    public static List<RAnnouncementEvent> announcements(StubServer server, long group) {
        StubStore store = server.getStore();
        synchronized (store) {
            List<RAnnouncementEvent> list = new ArrayList<>();
            for (RAnnouncementEvent event : store.all(RAnnouncementEvent.class)) {
                if (store.groupsOf(event).contains(group)) {
                    list.add(event);
                }
            }
            return list;
        }
    }

    /** Adds a file of the given type to a stored announcement, served from the file store; returns its URL. */
    public static String attach(StubServer server, long event, RAttachmentType type, String filename, byte[] content) {
        StubRestAnnounce served = SERVED.get(server);
        synchronized (server.getStore()) {
            String key = "f" + server.getStore().nextId() + "-" + filename;
            served.files.put(key, content);
            RAttachmentFileEntry entry = type == RAttachmentType.IMAGE ? new RAttachmentImageEntry() : new RAttachmentDocumentEntry();
            if (entry instanceof RAttachmentDocumentEntry) {
                ((RAttachmentDocumentEntry) entry).setFilename(filename);
            }
            entry.setUrl(server.getBaseUrl() + FILES + key);
            entry.setSize(content.length);
            RAnnouncementAttachment attachment = new RAnnouncementAttachment();
            attachment.setAttachmentType(type);
            attachment.getEntries().add(entry);
            RAnnouncementEvent announcement = server.getStore().get(event, RAnnouncementEvent.class);
            attachment.setIndex(announcement.getAttachments().size());
            announcement.getAttachments().add(attachment);
            announcement.setLastModifiedAt(DateTime.now());
            return entry.getUrl();
        }
    }

    /** The files of attach() that were downloaded, by key, in order. */
    public static List<String> downloads(StubServer server) {
        synchronized (server.getStore()) {
            return new ArrayList<>(SERVED.get(server).downloads);
        }
    }

    /** How many chat rooms the role is a member of. */
    public static int rooms(StubServer server, long role) {
        synchronized (server.getStore()) {
            return server.getStore().rooms(role).size();
        }
    }

    /** A news item for everyone, published the given number of hours ago. */
    public static void addNews(StubServer server, String title, int hoursAgo) {
        synchronized (server.getStore()) {
            RSystemNewsEvent news = new RSystemNewsEvent();
            news.setTitle(title);
            news.setContents(title);
            news.setAudience(RSystemNewsEventAudience.EVERYONE);
            news.setScheduleDate(DateTime.now().minusHours(hoursAgo));
            news.setLastModifiedAt(news.getScheduleDate());
            server.getStore().put(server.getStore().nextId(), "systemnews", news);
        }
    }
}
