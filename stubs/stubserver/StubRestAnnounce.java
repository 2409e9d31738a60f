// The endpoints of the stand-in server (see StubServer) that the announcement screens call beyond
// StubRest's: who read an announcement (AnnouncementEventApi.readCountDetails), the system news
// (SystemNewsEventApi) and the photo privacy of groups (PrivacyApi.getForGroups).
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.brabezo.cobra.restcontract.model.Link;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEvent;
import nl.brabezo.geon.restcontract.model.identity.RChild;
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

    private static final String R = StubServer.REST;

    private final StubStore store;
    private final StubServer server;

    StubRestAnnounce(StubStore store, StubServer server) {
        this.store = store;
        this.server = server;
    }

    void register() {
        server.route("GET", R + "event/{id}/readcountdetails", true, this::readCountDetails);
        server.route("GET", R + "systemnews", true, this::systemNews);
    }

    /** The seed's "systemNews": {"id", "title", "contents", "at", "audience"}. */
    static void load(StubStore store, JsonNode seed, DateTime now) {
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
     * guardian of the group; "readcountdetails" holds when that guardian read it.
     */
    private Object readCountDetails(Call c) throws StubError {
        RAnnouncementEvent event = store.get(c.id("id"), RAnnouncementEvent.class);
        if (event == null || !store.canSee(event, c.session.role) || !store.isTeacher(c.session.role)
                || StubStore.id(event.getGroup()) != c.longParam("group")) {
            throw new StubError(404, null, "No announcement " + c.path("id") + " in this group");
        }
        LinkableWrapper<RGuardianChildPrimer> details = new LinkableWrapper<>();
        for (Long child : store.groupChildren.get(StubStore.id(event.getGroup()))) {
            for (Long guardian : store.guardiansOfGroup(StubStore.id(event.getGroup()))) {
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

    /** GET systemnews: the news for the role's kind, newest first, paged; what is listed is read by the role. */
    private Object systemNews(Call c) throws Exception {
        List<RSystemNewsEvent> views = new ArrayList<>();
        for (RSystemNewsEvent news : visibleNews(store, c.session.role)) {
            views.add(store.as(news, RSystemNewsEvent.class));
            store.read.add(c.session.role + ":" + StubStore.id(news));
        }
        Collections.sort(views, Comparator.comparing(RSystemNewsEvent::getScheduleDate).reversed());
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

    /** The stored announcements of a group, as its teacher sees them, newest last. */
    public static List<RAnnouncementEvent> announcements(StubServer server, long group) {
        StubStore store = server.getStore();
        synchronized (store) {
            List<RAnnouncementEvent> list = new ArrayList<>();
            for (RAnnouncementEvent event : store.all(RAnnouncementEvent.class)) {
                if (StubStore.id(event.getGroup()) == group) {
                    list.add(event);
                }
            }
            return list;
        }
    }
}
