// The stand-in server's endpoints for a group's children and parents (see StubServer): the
// children with their invite state, the reachable percentage, invites of the guardians the school
// administration (ParnasSys) knows, bulk and automatic invites, invite codes, the colleagues list,
// the import and sync of the administration's groups as background processes, and the matching of
// parents to the administration's guardians. The administration's state comes from seed.json
// ("parnassys"); everything else from the StubStore.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.brabezo.cobra.restcontract.model.Link;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.restcontract.model.identity.RAutoInviteCount;
import nl.brabezo.geon.restcontract.model.identity.RChild;
import nl.brabezo.geon.restcontract.model.identity.RChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroup;
import nl.brabezo.geon.restcontract.model.identity.RGroupChild;
import nl.brabezo.geon.restcontract.model.identity.RGroupChildGuardians;
import nl.brabezo.geon.restcontract.model.identity.RGroupChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupType;
import nl.brabezo.geon.restcontract.model.identity.RGuardian;
import nl.brabezo.geon.restcontract.model.identity.RInvitableGuardians;
import nl.brabezo.geon.restcontract.model.identity.RInviteStatus;
import nl.brabezo.geon.restcontract.model.identity.RParnasSysGroup;
import nl.brabezo.geon.restcontract.model.identity.RParnasSysGuardian;
import nl.brabezo.geon.restcontract.model.identity.RPercentageReachableChildren;
import nl.brabezo.geon.restcontract.model.identity.RTeacher;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;
import nl.brabezo.geon.restcontract.model.migration.RMigrationGroup;
import nl.brabezo.geon.restcontract.model.migration.RMigrationGuardian;
import nl.brabezo.geon.restcontract.model.migration.RMigrationParnassysGuardian;
import nl.brabezo.geon.restcontract.model.process.RBackgroundProcess;
import nl.brabezo.geon.restcontract.model.process.RBackgroundProcessStatus;

import org.joda.time.DateTime;

import stubserver.StubServer.Call;
import stubserver.StubServer.Reply;
import stubserver.StubServer.StubError;

class StubRestGroups {

    private static final String REST = StubServer.REST;
    /** The parnassys id under which a parent is matched as "other" (not a guardian in the administration). */
    private static final long OTHER = -1;

    private final StubStore store;
    private final StubServer server;
    /** The administration's guardians (in store.objects) with the children they are a guardian of. */
    private final Map<Long, Set<Long>> childrenOf = new HashMap<>();
    /** Per Parro guardian: the administration's guardian it is matched to, or OTHER. */
    private final Map<Long, Long> matches = new HashMap<>();
    /** The administration's groups (in store.objects) with their children, and the Parro group each became. */
    private final Map<Long, Set<Long>> adminChildren = new LinkedHashMap<>();
    private final Map<Long, Long> imported = new HashMap<>();
    /** The ids of the group-child and group-guardian links ("group:child"). */
    private final Map<String, Long> links = new HashMap<>();
    /** Background processes and what they do when they complete. */
    private final Map<Long, Runnable> work = new HashMap<>();
    private final java.security.SecureRandom random = new java.security.SecureRandom();

    StubRestGroups(StubStore store, StubServer server) {
        this.store = store;
        this.server = server;
    }

    void register() {
        load(store.seed.path("parnassys"));
        server.route("GET", REST + "group/{id}/percentagereachablechildren", true, this::percentage);
        server.route("GET", REST + "group/{id}/invite", true, c -> count(autoInvitees(teacherGroup(c))));
        server.route("PUT", REST + "group/{id}/invite", true, this::autoInvite);
        server.route("GET", REST + "group/{id}/groupchild", true, this::groupChildren);
        server.route("GET", REST + "group/{id}/groupchild/invitableguardians", true, this::invitable);
        server.route("POST", REST + "group/{id}/groupchild/bulkinvite", true, this::bulkInvite);
        server.route("GET", REST + "group/{id}/groupchild/{gc}", true, this::groupChild);
        server.route("POST", REST + "group/{id}/groupchild/{gc}/guardianinvite", true, this::invite);
        server.route("DELETE", REST + "group/{id}/groupguardian/{gg}", true, this::decouple);
        server.route("GET", REST + "account/invite/accept/{code}", true, this::accept);
        server.route("GET", REST + "teacher/allowguardiancontactteacher", true, this::teachers);

        server.route("GET", REST + "parnassys/group", true, this::adminGroups);
        server.route("GET", REST + "parnassys/import", true, this::importGroups);
        server.route("GET", REST + "parnassys/update", true, this::sync);
        server.route("GET", REST + "process/{id}", true, this::process);

        server.route("GET", REST + "migration/group", true, this::migrationGroups);
        server.route("GET", REST + "me/migration/group/{id}", true, c -> migrationGroup(teacherGroup(c)));
        server.route("GET", REST + "migration/group/{id}/guardian", true, c -> migrationGuardians(teacherGroup(c), null));
        server.route("GET", REST + "me/migration/group/{id}/child/{child}/guardian", true,
                c -> migrationGuardians(teacherGroup(c), c.id("child")));
        server.route("POST", REST + "migration/group/{id}/guardian/{guardian}/match/oma", true, c -> match(c, OTHER));
        server.route("POST", REST + "migration/group/{id}/guardian/{guardian}/match/{parnassys}", true,
                c -> match(c, c.id("parnassys")));
    }

    /** seed "parnassys": {"guardians": [{id, children, firstname, surname, email, inviteAllowed, matches}], "groups": [{id, name, children, group}], "invites": [{code, group, child}]}. */
    private void load(JsonNode seed) {
        for (JsonNode n : seed.path("guardians")) {
            RParnasSysGuardian guardian = new RParnasSysGuardian();
            guardian.setFirstname(n.path("firstname").asText());
            guardian.setSurname(n.path("surname").asText());
            guardian.setEmail(n.path("email").asText(null));
            guardian.setInviteAllowed(n.path("inviteAllowed").asBoolean(true));
            store.put(n.path("id").asLong(), "parnassysguardian", guardian);
            Set<Long> children = new LinkedHashSet<>();
            n.path("children").forEach(child -> children.add(child.asLong()));
            childrenOf.put(n.path("id").asLong(), children);
            if (n.has("matches")) {
                matches.put(n.path("matches").asLong(), n.path("id").asLong());
            }
        }
        for (JsonNode n : seed.path("groups")) {
            RParnasSysGroup group = new RParnasSysGroup();
            group.setName(n.path("name").asText());
            store.put(n.path("id").asLong(), "parnassysgroup", group);
            Set<Long> children = new LinkedHashSet<>();
            n.path("children").forEach(child -> children.add(child.asLong()));
            adminChildren.put(n.path("id").asLong(), children);
            if (n.has("group")) {
                imported.put(n.path("id").asLong(), n.path("group").asLong());
            }
        }
        for (JsonNode n : seed.path("invites")) {
            store.invites.put(n.path("code").asText(), new long[] {n.path("group").asLong(), n.path("child").asLong()});
        }
    }

    // ------------------------------------------------------------------------------- helpers

    private RGroup teacherGroup(Call c) throws StubError {
        RGroup group = store.get(c.id("id"), RGroup.class);
        if (group == null || !store.isTeacher(c.session.role) || !store.inGroup(c.session.role, c.id("id"))) {
            throw new StubError(group == null ? 404 : 403, null, "No group " + c.path("id") + " for this teacher");
        }
        return group;
    }

    private long link(String kind, long group, long member) {
        return links.computeIfAbsent(kind + ":" + group + ":" + member, k -> store.nextId());
    }

    private long childOfLink(long group, long link) throws StubError {
        for (Long child : store.groupChildren.get(group)) {
            if (link("groupchild", group, child) == link) {
                return child;
            }
        }
        throw new StubError(404, null, "No group child " + link);
    }

    /** The Parro guardians of a child. */
    private List<RGuardian> guardians(long child) {
        List<RGuardian> guardians = new ArrayList<>();
        for (Map.Entry<Long, Set<Long>> entry : store.guardianChildren.entrySet()) {
            if (entry.getValue().contains(child)) {
                guardians.add(store.get(entry.getKey(), RGuardian.class));
            }
        }
        return guardians;
    }

    /** The administration's guardians of a child. */
    private List<RParnasSysGuardian> adminGuardians(long child) {
        List<RParnasSysGuardian> guardians = new ArrayList<>();
        for (Map.Entry<Long, Set<Long>> entry : childrenOf.entrySet()) {
            if (entry.getValue().contains(child)) {
                guardians.add(store.get(entry.getKey(), RParnasSysGuardian.class));
            }
        }
        return guardians;
    }

    /** ACCEPTED once a parent with an account is connected, INVITED once an administration guardian is invited. */
    private RInviteStatus status(long child) {
        for (RGuardian guardian : guardians(child)) {
            if (Boolean.TRUE.equals(guardian.getAccountActive())) {
                return RInviteStatus.ACCEPTED;
            }
        }
        for (RParnasSysGuardian guardian : adminGuardians(child)) {
            if (guardian.isInvited()) {
                return RInviteStatus.INVITED;
            }
        }
        return RInviteStatus.NONE;
    }

    private <T extends RGroupChildPrimer> T groupChildView(RGroup group, long child, Class<T> type) {
        T view = store.as(store.get(child, RChild.class), type);
        view.setLink(Link.build(link("groupchild", StubStore.id(group), child), Link.KOPPELING,
                URI.create("/group/" + StubStore.id(group) + "/groupchild/" + link("groupchild", StubStore.id(group), child))));
        view.setLink(Link.build(child, Link.IDENTITEIT, URI.create("/identity/" + child)));
        view.setGroupName(group.getName());
        view.setNumberOfGuardians(guardians(child).size());
        if (view instanceof RGroupChild) {
            ((RGroupChild) view).setInviteStatus(status(child));
            int invited = 0;
            for (RParnasSysGuardian guardian : adminGuardians(child)) {
                invited += guardian.isInvited() ? 1 : 0;
            }
            ((RGroupChild) view).setInviteNumberOfGuardians(invited);
        }
        return view;
    }

    /** The administration's guardians of the child who may still be invited, as a list for additionalObjects. */
    private LinkableWrapper<RParnasSysGuardian> suggestions(long child) {
        LinkableWrapper<RParnasSysGuardian> suggestions = new LinkableWrapper<>();
        for (RParnasSysGuardian guardian : adminGuardians(child)) {
            if (!isConnected(guardian, child)) {
                suggestions.add(store.as(guardian, RParnasSysGuardian.class));
            }
        }
        return suggestions;
    }

    private boolean isConnected(RParnasSysGuardian admin, long child) {
        for (RGuardian guardian : guardians(child)) {
            Long match = matches.get(StubStore.id(guardian));
            if (match != null && match == StubStore.id(admin)) {
                return true;
            }
        }
        return false;
    }

    /** A list inside additionalObjects carries no "wrapped" alias either (see StubServer.withoutAlias). */
    private Reply json(Object value) throws Exception {
        JsonNode tree = store.mapper.valueToTree(value);
        for (JsonNode wrapper : tree.findParents("items")) {
            ((ObjectNode) wrapper).remove("wrapped");
        }
        return new Reply(200).json(store.mapper, tree);
    }

    private static RAutoInviteCount count(Map<RParnasSysGuardian, Long> guardians) {
        RAutoInviteCount count = new RAutoInviteCount();
        count.setAmount(guardians.size());
        return count;
    }

    // ------------------------------------------------------------------------------- children and invites

    private Object groupChildren(Call c) throws Exception {
        RGroup group = teacherGroup(c);
        List<RGroupChildPrimer> children = new ArrayList<>();
        for (Long child : store.groupChildren.get(StubStore.id(group))) {
            if (!"FALSE".equals(c.param("connectedGuardians")) || status(child) != RInviteStatus.ACCEPTED) {
                RGroupChild view = groupChildView(group, child, RGroupChild.class);
                if (c.hasParam("additional", "emailsuggestions")) {
                    view.getAdditionalObjects().put("parnassysguardians", suggestions(child));
                }
                children.add(view);
            }
        }
        Collections.sort(children, Comparator.comparing(RGroupChildPrimer::getName, String.CASE_INSENSITIVE_ORDER));
        LinkableWrapper<RGroupChildPrimer> wrapper = new LinkableWrapper<>(children);
        Reply reply = json(wrapper);
        return children.isEmpty() ? reply : reply.header(nl.brabezo.cobra.restcontract.http.ResponseRange.STR_KEY, "items 0-" + (children.size() - 1) + "/" + children.size());
    }

    private Object percentage(Call c) throws StubError {
        RGroup group = teacherGroup(c);
        Set<Long> children = store.groupChildren.get(StubStore.id(group));
        int reachable = 0;
        for (Long child : children) {
            reachable += status(child) == RInviteStatus.ACCEPTED ? 1 : 0;
        }
        RPercentageReachableChildren percentage = new RPercentageReachableChildren();
        percentage.setPercentage(children.isEmpty() ? 0 : reachable * 100L / children.size());
        return percentage;
    }

    /** GET group/{id}/groupchild/{gc}[?additional=parnassysguardians]: the child, its parents and the administration's guardians. */
    private Object groupChild(Call c) throws Exception {
        RGroup group = teacherGroup(c);
        long child = childOfLink(StubStore.id(group), c.id("gc"));
        if (!c.hasParam("additional", "parnassysguardians")) {
            return json(groupChildView(group, child, RGroupChild.class));
        }
        RGroupChildGuardians view = groupChildView(group, child, RGroupChildGuardians.class);
        for (RGuardian guardian : guardians(child)) {
            RGroupGuardianPrimer primer = store.as(guardian, RGroupGuardianPrimer.class);
            primer.setLink(Link.build(link("groupguardian", StubStore.id(group), StubStore.id(guardian)), Link.KOPPELING, null));
            view.getGuardians().add(primer);
        }
        view.getAdditionalObjects().put("parnassysguardians", suggestions(child));
        return json(view);
    }

    /** POST …/guardianinvite?guardian=: an invite code for the child, mailed to the administration's guardian. */
    private Object invite(Call c) throws StubError {
        RGroup group = teacherGroup(c);
        long child = childOfLink(StubStore.id(group), c.id("gc"));
        Long id = c.longParam("guardian");
        RParnasSysGuardian guardian = store.get(id, RParnasSysGuardian.class);
        if (guardian == null || !childrenOf.get(id).contains(child)) {
            throw new StubError(404, null, "No guardian " + id + " of this child");
        }
        if (!guardian.isInviteAllowed() || guardian.getEmail() == null) {
            throw new StubError(403, null, "This guardian may not be invited");
        }
        inviteGuardian(group, child, guardian);
        return null;
    }

    private void inviteGuardian(RGroup group, long child, RParnasSysGuardian guardian) {
        String code;
        do {
            StringBuilder letters = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                letters.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
            }
            code = letters.toString();
        } while (store.invites.containsKey(code));
        store.invites.put(code, new long[] {StubStore.id(group), child});
        guardian.setInvited(true);
    }

    /** DELETE group/{id}/groupguardian/{gg}: the parent is no longer connected to the group's children. */
    private Object decouple(Call c) throws StubError {
        RGroup group = teacherGroup(c);
        for (Map.Entry<Long, Set<Long>> entry : store.guardianChildren.entrySet()) {
            if (link("groupguardian", StubStore.id(group), entry.getKey()) == c.id("gg")) {
                entry.getValue().removeAll(store.groupChildren.get(StubStore.id(group)));
                return null;
            }
        }
        throw new StubError(404, null, "No group guardian " + c.path("gg"));
    }

    /** The administration's guardians of the group's unconnected children who already have an account here, by child. */
    private Map<RParnasSysGuardian, Long> autoInvitees(RGroup group) {
        Map<RParnasSysGuardian, Long> auto = new LinkedHashMap<>();
        for (Long child : store.groupChildren.get(StubStore.id(group))) {
            for (RParnasSysGuardian guardian : adminGuardians(child)) {
                if (status(child) != RInviteStatus.ACCEPTED && guardian.isInviteAllowed() && guardianWithAccount(guardian) != null) {
                    auto.put(guardian, child);
                }
            }
        }
        return auto;
    }

    private RGuardian guardianWithAccount(RParnasSysGuardian admin) {
        StubStore.Account account = admin.getEmail() == null ? null : store.account(admin.getEmail());
        if (account == null) {
            return null;
        }
        for (RGuardian guardian : store.all(RGuardian.class)) {
            if (guardian.identiteit().getId() == account.identity) {
                return guardian;
            }
        }
        return null;
    }

    /** Connects the guardian's Parro role with the child, matched to the administration's guardian. */
    private void connect(RParnasSysGuardian admin, long child) {
        RGuardian guardian = guardianWithAccount(admin);
        store.guardianChildren.get(StubStore.id(guardian)).add(child);
        matches.put(StubStore.id(guardian), StubStore.id(admin));
    }

    /** PUT group/{id}/invite: connects every guardian who already has an account; the answer counts them. */
    private Object autoInvite(Call c) throws StubError {
        Map<RParnasSysGuardian, Long> auto = autoInvitees(teacherGroup(c));
        for (Map.Entry<RParnasSysGuardian, Long> entry : auto.entrySet()) {
            connect(entry.getKey(), entry.getValue());
        }
        return count(auto);
    }

    /** GET …/invitableguardians: the unconnected children with the guardians to invite, and who can be connected at once. */
    private Object invitable(Call c) throws Exception {
        RGroup group = teacherGroup(c);
        RInvitableGuardians invitable = new RInvitableGuardians();
        for (Long child : store.groupChildren.get(StubStore.id(group))) {
            if (status(child) != RInviteStatus.ACCEPTED) {
                RGroupChild view = groupChildView(group, child, RGroupChild.class);
                view.getAdditionalObjects().put("parnassysguardians", suggestions(child));
                invitable.getInvitableGuardians().add(view);
            }
        }
        for (RParnasSysGuardian guardian : autoInvitees(group).keySet()) {
            invitable.getAutoInviteGuardianIds().add(String.valueOf(StubStore.id(guardian)));
        }
        invitable.setNumberOfAutoInvites(invitable.getAutoInviteGuardianIds().size());
        return json(invitable);
    }

    /** POST …/bulkinvite: invites the listed guardians of each child and connects the auto-invite ones. */
    private Object bulkInvite(Call c) throws Exception {
        RGroup group = teacherGroup(c);
        RInvitableGuardians posted = c.body(RInvitableGuardians.class);
        LinkableWrapper<RGroupChildPrimer> invited = new LinkableWrapper<>();
        for (RGroupChildPrimer item : posted.getInvitableGuardians()) {
            long child = childOfLink(StubStore.id(group), item.koppeling().getId());
            for (Long id : item.getInviteGuardians()) {
                RParnasSysGuardian guardian = store.get(id, RParnasSysGuardian.class);
                if (guardian != null && childrenOf.get(id).contains(child) && guardian.isInviteAllowed() && guardian.getEmail() != null) {
                    inviteGuardian(group, child, guardian);
                }
            }
            invited.add(groupChildView(group, child, RGroupChild.class));
        }
        for (Map.Entry<RParnasSysGuardian, Long> entry : autoInvitees(group).entrySet()) {
            if (posted.getAutoInviteGuardianIds().contains(String.valueOf(StubStore.id(entry.getKey())))) {
                connect(entry.getKey(), entry.getValue());
            }
        }
        return json(invited);
    }

    /** GET account/invite/accept/{code}: the signed-in guardian becomes a parent of the invited child. */
    private Object accept(Call c) throws StubError {
        long[] invite = store.invites.get(c.path("code").toUpperCase());
        if (invite == null) {
            throw new StubError(404, null, "No invite " + c.path("code"));
        }
        if (store.isTeacher(c.session.role) || store.guardianChildren.get(c.session.role) == null) {
            throw new StubError(403, null, "Only guardians accept invites");
        }
        store.guardianChildren.get(c.session.role).add(invite[1]);
        store.invites.remove(c.path("code").toUpperCase());
        for (RParnasSysGuardian guardian : adminGuardians(invite[1])) {
            if (guardian.getEmail() != null && guardian.getEmail().equalsIgnoreCase(c.session.account.email)) {
                matches.put(c.session.role, StubStore.id(guardian));
            }
        }
        return null;
    }

    /** GET teacher/allowguardiancontactteacher(?organisation=): the school's teachers, sorted and paged as asked. */
    private Object teachers(Call c) throws Exception {
        Long organisation = c.longParam("organisation") != null ? c.longParam("organisation")
                : Long.valueOf(StubStore.id(store.get(c.session.role, RTeacher.class).getOrganisation()));
        List<RTeacherPrimer> teachers = new ArrayList<>();
        for (RTeacher teacher : store.all(RTeacher.class)) {
            if (StubStore.id(teacher.getOrganisation()) == organisation.longValue()) {
                RTeacherPrimer view = store.as(teacher, RTeacherPrimer.class);
                boolean contactTeacher = false;
                boolean contactGuardians = false;
                for (RGroup group : store.groups(StubStore.id(teacher))) {
                    contactTeacher |= Boolean.TRUE.equals(group.getAllowGuardianContactTeacher());
                    contactGuardians |= group.isAllowGuardianContactGuardians();
                }
                if (c.hasParam("additional", "accountstatus")) {
                    view.getAdditionalObjects().put("accountstatus", store.accountOf(teacher.identiteit().getId()) != null ? "CREATED" : "NONE");
                }
                if (c.hasParam("additional", "allowguardiancontactteacher")) {
                    view.getAdditionalObjects().put("allowguardiancontactteacher", contactTeacher);
                }
                if (c.hasParam("additional", "allowguardiancontactguardians")) {
                    view.getAdditionalObjects().put("allowguardiancontactguardians", contactGuardians);
                }
                teachers.add(view);
            }
        }
        Comparator<RTeacherPrimer> order = Comparator.comparing(RTeacherPrimer::getFirstname, String.CASE_INSENSITIVE_ORDER);
        Collections.sort(teachers, String.valueOf(c.param("sort")).startsWith("desc") ? order.reversed() : order);
        return Reply.page(store.mapper, c, teachers);
    }

    // ------------------------------------------------------------------------------- import and sync

    private Object adminGroups(Call c) throws StubError {
        if (!store.isTeacher(c.session.role)) {
            throw new StubError(403, null, "Only teachers import groups");
        }
        LinkableWrapper<RParnasSysGroup> groups = new LinkableWrapper<>();
        for (Long id : adminChildren.keySet()) {
            if (!imported.containsKey(id)) {
                groups.add(store.get(id, RParnasSysGroup.class));
            }
        }
        return groups;
    }

    /** GET parnassys/import?group=..: a process that, once done, makes each group a group of the teacher's. */
    private Object importGroups(Call c) throws StubError {
        final long teacher = c.session.role;
        final List<Long> ids = new ArrayList<>();
        for (String id : c.params("group")) {
            if (store.get(Long.valueOf(id), RParnasSysGroup.class) == null || imported.containsKey(Long.valueOf(id))) {
                throw new StubError(404, null, "No group " + id + " to import");
            }
            ids.add(Long.valueOf(id));
        }
        return start(() -> {
            for (Long id : ids) {
                RTeacher role = store.get(teacher, RTeacher.class);
                RGroup group = new RGroup();
                group.setName(store.get(id, RParnasSysGroup.class).getName());
                group.setType(RGroupType.NORMAL);
                group.setStamgroep(true);
                group.setOrganisation(role.getOrganisation());
                group.setPricingPlan(role.getPricingPlan());
                group.setAllowGuardianContactTeacher(true);
                group.setLastModifiedAt(DateTime.now());
                store.put(store.nextId(), "group", group);
                store.groupTeachers.put(StubStore.id(group), new LinkedHashSet<>(Collections.singleton(teacher)));
                store.groupChildren.put(StubStore.id(group), new LinkedHashSet<>(adminChildren.get(id)));
                imported.put(id, StubStore.id(group));
            }
        });
    }

    /** GET parnassys/update: a process that, once done, gives the imported groups the administration's children. */
    private Object sync(Call c) {
        return start(() -> {
            for (Map.Entry<Long, Long> entry : imported.entrySet()) {
                store.groupChildren.put(entry.getValue(), new LinkedHashSet<>(adminChildren.get(entry.getKey())));
            }
        });
    }

    private RBackgroundProcess start(Runnable job) {
        RBackgroundProcess process = new RBackgroundProcess();
        process.setBatchStatus(RBackgroundProcessStatus.STARTING);
        store.put(store.nextId(), "process", process);
        work.put(StubStore.id(process), job);
        return process;
    }

    /** GET process/{id}: each look moves the process one step on, STARTING, STARTED, COMPLETED. */
    private Object process(Call c) throws StubError {
        RBackgroundProcess process = store.get(c.id("id"), RBackgroundProcess.class);
        if (process == null) {
            throw new StubError(404, null, "No process " + c.path("id"));
        }
        if (process.getBatchStatus() == RBackgroundProcessStatus.STARTING) {
            process.setBatchStatus(RBackgroundProcessStatus.STARTED);
        } else if (process.getBatchStatus() == RBackgroundProcessStatus.STARTED) {
            work.remove(c.id("id")).run();
            process.setBatchStatus(RBackgroundProcessStatus.COMPLETED);
            process.setEndTime(DateTime.now());
        }
        return process;
    }

    // ------------------------------------------------------------------------------- migration

    private Object migrationGroups(Call c) throws StubError {
        if (!store.isTeacher(c.session.role)) {
            throw new StubError(403, null, "Only teachers migrate parents");
        }
        LinkableWrapper<RMigrationGroup> groups = new LinkableWrapper<>();
        for (RGroup group : store.groups(c.session.role)) {
            if (group.getType() == RGroupType.NORMAL) {
                groups.add(migrationGroup(group));
            }
        }
        return groups;
    }

    private RMigrationGroup migrationGroup(RGroup group) {
        RMigrationGroup view = store.as(store.groupView(group, 0), RMigrationGroup.class);
        view.setUnmatchedGuardianCount(unmatched(group, null).size());
        return view;
    }

    /** The group's parents (of one child, or of all) not yet matched to the administration, with the candidates. */
    private List<RMigrationGuardian> unmatched(RGroup group, Long onlyChild) {
        List<RMigrationGuardian> unmatched = new ArrayList<>();
        for (Long child : store.groupChildren.get(StubStore.id(group))) {
            if (onlyChild != null && !onlyChild.equals(child)) {
                continue;
            }
            for (RGuardian guardian : guardians(child)) {
                if (matches.containsKey(StubStore.id(guardian))) {
                    continue;
                }
                RMigrationGuardian view = store.as(guardian, RMigrationGuardian.class);
                view.setChild(store.as(store.get(child, RChild.class), RChildPrimer.class));
                view.setEmail(store.identityOf(guardian).getEmail());
                view.setParnassysGuardians(new ArrayList<RMigrationParnassysGuardian>());
                for (RParnasSysGuardian admin : adminGuardians(child)) {
                    RMigrationParnassysGuardian candidate = new RMigrationParnassysGuardian();
                    candidate.setLink(Link.self(StubStore.id(admin), URI.create("/migration/" + StubStore.id(admin))));
                    candidate.setParnassysGuardianId(StubStore.id(admin));
                    candidate.setVoornaam(admin.getFirstname());
                    candidate.setAchternaam(admin.getSurname());
                    candidate.setFullname(admin.getFirstname() + " " + admin.getSurname());
                    candidate.setEmail(admin.getEmail());
                    view.getParnassysGuardians().add(candidate);
                }
                unmatched.add(view);
            }
        }
        return unmatched;
    }

    private Object migrationGuardians(RGroup group, Long child) {
        return new LinkableWrapper<>(unmatched(group, child));
    }

    /** POST …/match/{parnassys} or …/match/oma: the parent is that guardian of the administration, or someone else. */
    private Object match(Call c, long parnassys) throws StubError {
        RGroup group = teacherGroup(c);
        long guardian = c.id("guardian");
        boolean ofGroup = false;
        for (RMigrationGuardian each : unmatched(group, null)) {
            ofGroup |= StubStore.id(each) == guardian;
        }
        if (!ofGroup) {
            throw new StubError(404, null, "No unmatched parent " + guardian + " in this group");
        }
        if (parnassys != OTHER && store.get(parnassys, RParnasSysGuardian.class) == null) {
            throw new StubError(404, null, "No guardian " + parnassys + " in the administration");
        }
        matches.put(guardian, parnassys);
        return null;
    }
}
