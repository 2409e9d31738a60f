// The stand-in server's endpoints behind the settings tab (see StubRest): the account's own
// settings and avatar, do-not-disturb hours, the privacy centre, the yearbook setting, the pilot
// (trial plan) and deactivating the account. State that the seed does not hold is kept here, per
// account, role or organisation.
package stubserver;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.UUID;

import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.restcontract.model.auth.RAccountDeleteToken;
import nl.brabezo.geon.restcontract.model.auth.RAccountSettings;
import nl.brabezo.geon.restcontract.model.auth.ROrganisationPrimer;
import nl.brabezo.geon.restcontract.model.auth.RPricingPlan;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.event.RAbstractEvent;
import nl.brabezo.geon.restcontract.model.identity.RChild;
import nl.brabezo.geon.restcontract.model.identity.RChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RDigestSetting;
import nl.brabezo.geon.restcontract.model.identity.RDoNotDisturbPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroup;
import nl.brabezo.geon.restcontract.model.identity.RGuardianChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityLinkedPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentity;
import nl.brabezo.geon.restcontract.model.identity.RPrivacySettings;
import nl.brabezo.geon.restcontract.model.identity.RTeacher;
import nl.brabezo.geon.restcontract.model.privacy.RChildPrivacy;
import nl.brabezo.geon.restcontract.model.privacy.RPrivacyCentreSetting;
import nl.brabezo.geon.restcontract.model.privacy.RPrivacyCentreSettingState;
import nl.brabezo.geon.restcontract.model.privacy.RPrivacySetting;
import nl.brabezo.geon.restcontract.model.yearbook.RYearbookSetting;
import nl.brabezo.geon.restcontract.model.yearbook.RYearbookSettingState;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import stubserver.StubServer.Call;
import stubserver.StubServer.StubError;

public class StubRestSettings {

    private static final String REST = StubServer.REST;

    private final StubStore store;
    private final StubServer server;

    /** Per account: the digest setting and hour; accounts deactivated, and their delete tokens. */
    final Map<Long, RDigestSetting> digest = new HashMap<>();
    final Map<Long, Integer> digestHour = new HashMap<>();
    final Map<Long, Boolean> deactivated = new HashMap<>();
    final Map<Long, String> deleteTokens = new HashMap<>();
    /** Per role: the id of its do-not-disturb hours. Per organisation: its privacy centre and yearbook setting. */
    final Map<Long, Long> doNotDisturb = new HashMap<>();
    final Map<Long, Long> privacyCentre = new HashMap<>();
    final Map<Long, Long> yearbook = new HashMap<>();
    /** Per child: whether its photos may be shared; unknown until a guardian says. */
    final Map<Long, Boolean> consent = new HashMap<>();

    StubRestSettings(StubStore store, StubServer server) {
        this.store = store;
        this.server = server;
    }

    void register() {
        server.route("GET", REST + "accountsettings", true, this::accountSettings);
        server.route("PUT", REST + "accountsettings", true, this::putAccountSettings);
        server.route("DELETE", REST + "me/identity/{identityId}/avatar/{avatarId}", true, this::deleteAvatar);
        server.route("PUT", REST + "me/deactivate", true, this::deactivate);
        server.route("GET", REST + "me/deletetoken", true, this::deleteToken);
        server.route("GET", StubServer.LOGIN + "account/delete", false, this::deletePage);
        server.route("POST", StubServer.LOGIN + "account/delete", false, this::deleteAccount);

        server.route("GET", REST + "me/role/{roleId}/donotdisturb", true, this::doNotDisturb);
        server.route("POST", REST + "me/role/{roleId}/donotdisturb", true, this::postDoNotDisturb);
        server.route("PUT", REST + "me/role/{roleId}/donotdisturb/{id}", true, this::putDoNotDisturb);
        server.route("DELETE", REST + "me/role/{roleId}/donotdisturb/{id}", true, this::deleteDoNotDisturb);

        server.route("GET", REST + "me/privacycentresetting", true, this::privacyCentre);
        server.route("POST", REST + "me/privacycentresetting", true, this::postPrivacyCentre);
        server.route("GET", REST + "guardian/{guardianId}/guardianchild", true, this::guardianChildren);
        server.route("GET", REST + "child/{childId}/privacy", true, this::childPrivacy);
        server.route("GET", StubServer.TALK + "/privacy/child/{childId}", false, this::consentPage);
        server.route("POST", StubServer.TALK + "/privacy/child/{childId}", false, this::saveConsent);
        server.route("GET", REST + "privacy/group", true, this::groupPrivacy);
        server.route("GET", REST + "privacy/chatroom", true, this::roomPrivacy);
        server.route("GET", REST + "yearbook/setting", true, this::yearbook);
        server.route("POST", REST + "yearbook/setting", true, this::postYearbook);
        server.route("PUT", REST + "me/organisation/{organisationId}/pilot", true, this::startPilot);
    }

    /** The settings object of the running server, for tests that look at its state. */
    public static StubRestSettings of(StubServer server) {
        return server.settings;
    }

    // ------------------------------------------------------------------------------- account

    private RAccountSettings accountSettings(Call c) {
        RIdentity identity = store.get(c.session.account.identity, RIdentity.class);
        RAccountSettings settings = new RAccountSettings();
        settings.setFirstname(identity.getFirstname());
        settings.setSurname(identity.getSurname());
        settings.setEmail(c.session.account.email);
        settings.setAvatar(identity.getAvatar());
        settings.setDigestSetting(digest.getOrDefault(c.session.account.id, RDigestSetting.HOURLY));
        settings.setDigestHour(digestHour.get(c.session.account.id));
        return settings;
    }

    /** Only the fields sent change; a new password must be given twice and the old one must match. */
    private Object putAccountSettings(Call c) throws Exception {
        RAccountSettings settings = c.body(RAccountSettings.class);
        StubStore.Account account = c.session.account;
        if (settings.getNewPassword() != null) {
            if (!account.password.equals(settings.getOldPassword()) || !settings.getNewPassword().equals(settings.getRepeatPassword())) {
                throw new StubError(400, "INVALID_PASSWORD", "Password not changed");
            }
            account.password = settings.getNewPassword();
        }
        RIdentity identity = store.get(account.identity, RIdentity.class);
        if (settings.getFirstname() != null) {
            identity.setFirstname(settings.getFirstname());
        }
        if (settings.getSurname() != null) {
            identity.setSurname(settings.getSurname());
        }
        if (settings.getEmail() != null) {
            account.email = settings.getEmail();
            identity.setEmail(settings.getEmail());
        }
        if (settings.getAvatar() != null) {
            identity.setAvatar(store.put(store.nextId(), "attachment", settings.getAvatar()));
        }
        if (settings.getDigestSetting() != null) {
            digest.put(account.id, settings.getDigestSetting());
        }
        if (settings.getDigestHour() != null) {
            digestHour.put(account.id, settings.getDigestHour());
        }
        return null;
    }

    private Object deleteAvatar(Call c) throws StubError {
        RIdentity identity = store.get(c.session.account.identity, RIdentity.class);
        if (c.id("identityId") != c.session.account.identity || identity.getAvatar() == null
                || StubStore.id(identity.getAvatar()) != c.id("avatarId")) {
            throw new StubError(404, null, "No such avatar");
        }
        store.objects.remove(c.id("avatarId"));
        identity.setAvatar(null);
        return null;
    }

    /** With forget=true the account is to be deleted; the sessions of the account end either way. */
    private Object deactivate(Call c) {
        deactivated.put(c.session.account.id, "true".equals(c.param("forget")));
        return null;
    }

    private Object deleteToken(Call c) {
        return new RAccountDeleteToken(deleteTokens.computeIfAbsent(c.session.account.id, id -> UUID.randomUUID().toString()));
    }

    private StubStore.Account accountOfToken(Call c) throws StubError {
        for (Map.Entry<Long, String> token : deleteTokens.entrySet()) {
            if (token.getValue().equals(c.param("token"))) {
                for (StubStore.Account account : store.accounts.values()) {
                    if (account.id == token.getKey()) {
                        return account;
                    }
                }
            }
        }
        throw new StubError(404, null, "Unknown or used delete token");
    }

    /** The login host's page that asks to confirm the deletion the token stands for. */
    private Object deletePage(Call c) throws StubError {
        StubStore.Account account = accountOfToken(c);
        return new StubServer.Reply(200).text("text/html;charset=UTF-8", "<html><body><form method=\"post\">"
                + "<p>" + account.username + "</p><input type=\"hidden\" name=\"token\" value=\"" + c.param("token")
                + "\"><button type=\"submit\">Verwijderen</button></form></body></html>");
    }

    /** Confirmed: the account is gone and can no longer sign in. */
    private Object deleteAccount(Call c) throws StubError {
        StubStore.Account account = accountOfToken(c);
        deleteTokens.remove(account.id);
        store.accounts.remove(account.username.toLowerCase());
        return new StubServer.Reply(200).text("text/html;charset=UTF-8", "<html><body><p>Verwijderd</p></body></html>");
    }

    public String deleteToken(String username) {
        return deleteTokens.get(store.account(username).id);
    }

    /** Whether the account was deactivated, and if so whether it is to be forgotten; null if active. */
    public synchronized Boolean deactivated(String username) {
        return deactivated.get(store.account(username).id);
    }

    public String email(String username) {
        return store.account(username).email;
    }

    public Long avatarId(String username) {
        RIdentity identity = store.get(store.account(username).identity, RIdentity.class);
        return identity.getAvatar() == null ? null : StubStore.id(identity.getAvatar());
    }

    public Integer digestHour(String username) {
        return digestHour.get(store.account(username).id);
    }

    public RDigestSetting digest(String username) {
        return digest.get(store.account(username).id);
    }

    // ------------------------------------------------------------------------------- do not disturb

    private long ownRole(Call c) throws StubError {
        if (c.id("roleId") != c.session.role) {
            throw new StubError(403, null, "Not your role");
        }
        return c.session.role;
    }

    private Object doNotDisturb(Call c) throws StubError {
        LinkableWrapper<RDoNotDisturbPrimer> hours = new LinkableWrapper<>();
        RDoNotDisturbPrimer primer = store.get(doNotDisturb.get(ownRole(c)), RDoNotDisturbPrimer.class);
        if (primer != null) {
            hours.add(primer);
        }
        return hours;
    }

    /** A role has one set of hours: posting again replaces it under the same id. */
    private Object postDoNotDisturb(Call c) throws Exception {
        long role = ownRole(c);
        RDoNotDisturbPrimer primer = c.body(new TypeReference<LinkableWrapper<RDoNotDisturbPrimer>>() {}).getItems().get(0);
        Long id = doNotDisturb.get(role);
        doNotDisturb.put(role, StubStore.id(store.put(id == null ? store.nextId() : id, "donotdisturb", primer)));
        return new LinkableWrapper<>(primer);
    }

    private Object putDoNotDisturb(Call c) throws Exception {
        long role = ownRole(c);
        if (!Long.valueOf(c.id("id")).equals(doNotDisturb.get(role))) {
            throw new StubError(404, null, "No do-not-disturb " + c.path("id"));
        }
        return store.put(c.id("id"), "donotdisturb", c.body(RDoNotDisturbPrimer.class));
    }

    private Object deleteDoNotDisturb(Call c) throws StubError {
        long role = ownRole(c);
        if (!Long.valueOf(c.id("id")).equals(doNotDisturb.get(role))) {
            throw new StubError(404, null, "No do-not-disturb " + c.path("id"));
        }
        store.objects.remove(doNotDisturb.remove(role));
        return null;
    }

    public RDoNotDisturbPrimer doNotDisturb(long role) {
        return store.get(doNotDisturb.get(role), RDoNotDisturbPrimer.class);
    }

    // ------------------------------------------------------------------------------- school settings

    private ROrganisationPrimer organisation(Call c) throws StubError {
        RTeacher teacher = store.get(c.session.role, RTeacher.class);
        if (teacher == null) {
            throw new StubError(403, null, "Only teachers have a school");
        }
        return teacher.getOrganisation();
    }

    /**
     * The children of the caller's guardian role, by first name; group= and event= keep those in
     * the groups named or in the event's groups. With additional=privacycentresetting each carries
     * the privacy centre setting of its school.
     */
    private Object guardianChildren(Call c) throws Exception {
        if (c.id("guardianId") != c.session.role || store.isTeacher(c.session.role)) {
            throw new StubError(403, null, "Not your guardian role");
        }
        Set<Long> groups = new HashSet<>();
        for (String group : c.query.getOrDefault("group", new ArrayList<String>())) {
            groups.add(Long.valueOf(group));
        }
        if (c.param("event") != null) {
            RAbstractEvent event = store.get(Long.valueOf(c.param("event")), RAbstractEvent.class);
            if (event == null) {
                throw new StubError(404, null, "No event " + c.param("event"));
            }
            groups.addAll(store.groupsOf(event));
        }
        List<RGuardianChildPrimer> children = new ArrayList<>();
        for (Long id : store.guardianChildren.get(c.session.role)) {
            RGroup group = groupOf(id);
            if (!groups.isEmpty() && (group == null || !groups.contains(StubStore.id(group)))) {
                continue;
            }
            RGuardianChildPrimer child = store.as(store.get(id, RChild.class), RGuardianChildPrimer.class);
            child.setGuardianName(store.identityOf(store.get(c.session.role, RIdentityLinkedPrimer.class)).getFirstname());
            if (c.query.getOrDefault("additional", new ArrayList<String>()).contains("privacycentresetting") && group != null) {
                RPrivacyCentreSetting setting = privacyCentreOf(StubStore.id(group.getOrganisation()));
                child.getAdditionalObjects().put("privacycentresetting", setting);
            }
            children.add(child);
        }
        children.sort(Comparator.comparing(RGuardianChildPrimer::getFirstname));
        return StubServer.Reply.page(store.mapper, c, children);
    }

    private RGroup groupOf(long child) {
        for (RGroup group : store.all(RGroup.class)) {
            if (store.groupChildren.get(StubStore.id(group)).contains(child)) {
                return group;
            }
        }
        return null;
    }

    /** Where a guardian gives or withdraws photo consent for one of their children: a page on the talk host. */
    private Object childPrivacy(Call c) throws StubError {
        Set<Long> children = store.guardianChildren.get(c.session.role);
        if (children == null || !children.contains(c.id("childId"))) {
            throw new StubError(403, null, "Not your child");
        }
        RPrivacySettings settings = new RPrivacySettings();
        settings.setUrl(server.getBaseUrl() + StubServer.TALK + "/privacy/child/" + c.id("childId"));
        return settings;
    }

    /**
     * The talk host's consent page of a child, which the privacy centre shows in a web view: the
     * child's name, the two answers of its consent (none checked while it is not known) and a form
     * whose button (class "button", which the app's save button clicks) sends the answer.
     */
    private Object consentPage(Call c) throws StubError {
        RChild child = store.get(c.id("childId"), RChild.class);
        if (child == null) {
            throw new StubError(404, null, "No child " + c.path("childId"));
        }
        Boolean given = consent.get(c.id("childId"));
        return new StubServer.Reply(200).text("text/html;charset=UTF-8", "<html><body><form method=\"post\">"
                + "<p>" + child.getFirstname() + " " + child.getSurname() + "</p>"
                + answer("true", "Wel toestemming", Boolean.TRUE.equals(given))
                + answer("false", "Geen toestemming", Boolean.FALSE.equals(given))
                + "<button type=\"submit\" class=\"button\">Opslaan</button></form></body></html>");
    }

    private static String answer(String value, String label, boolean checked) {
        return "<label><input type=\"radio\" name=\"consent\" value=\"" + value + "\"" + (checked ? " checked" : "")
                + ">" + label + "</label>";
    }

    /** The page's form: the child's consent is the answer sent (none sent leaves it); the page shows it. */
    private Object saveConsent(Call c) throws StubError {
        if (store.get(c.id("childId"), RChild.class) != null && c.param("consent") != null) {
            consent.put(c.id("childId"), Boolean.valueOf(c.param("consent")));
        }
        return consentPage(c);
    }

    /** Per group the caller teaches (id=, repeated): the photo consent of its children. */
    private Object groupPrivacy(Call c) throws StubError {
        LinkableWrapper<RPrivacySetting> settings = new LinkableWrapper<>();
        for (String id : c.query.getOrDefault("id", new ArrayList<String>())) {
            RGroup group = store.get(Long.valueOf(id), RGroup.class);
            if (group == null || !store.isTeacher(c.session.role) || !store.inGroup(c.session.role, StubStore.id(group))) {
                throw new StubError(403, null, "Not your group " + id);
            }
            settings.add(privacy(group.getName(), store.groupChildren.get(StubStore.id(group))));
        }
        return settings;
    }

    /** The photo consent of the children of the chat room's guardians. */
    private Object roomPrivacy(Call c) throws StubError {
        RChatRoomPrimer room = store.get(Long.valueOf(c.param("id")), RChatRoomPrimer.class);
        if (room == null || store.memberOf(room, c.session.role) == null) {
            throw new StubError(403, null, "Not your chat room " + c.param("id"));
        }
        Set<Long> children = new LinkedHashSet<>();
        for (RChatRoomMember member : room.getMembers()) {
            if (member.isActive() && member.getGuardian() != null) {
                children.addAll(store.guardianChildren.get(StubStore.id(member.getGuardian())));
            }
        }
        return new LinkableWrapper<>(privacy(room.getTitle(), children));
    }

    private RPrivacySetting privacy(String name, Set<Long> children) {
        RPrivacySetting setting = new RPrivacySetting();
        setting.setName(name);
        for (Long id : children) {
            RChildPrivacy child = new RChildPrivacy();
            child.setChild(store.as(store.get(id, RChild.class), RChildPrimer.class));
            child.setConsent(consent.get(id));
            setting.getChildren().add(child);
        }
        return setting;
    }

    /** Until a teacher sets it, guardians may change their consent at any time. */
    private Object privacyCentre(Call c) throws StubError {
        return new LinkableWrapper<>(privacyCentreOf(StubStore.id(organisation(c))));
    }

    private RPrivacyCentreSetting privacyCentreOf(long organisation) {
        RPrivacyCentreSetting setting = store.get(privacyCentre.get(organisation), RPrivacyCentreSetting.class);
        if (setting == null) {
            setting = new RPrivacyCentreSetting();
            setting.setEditableForGuardians(true);
        }
        setting.setState(stateOf(setting));
        return setting;
    }

    private Object postPrivacyCentre(Call c) throws Exception {
        long organisation = StubStore.id(organisation(c));
        RPrivacyCentreSetting setting = c.body(new TypeReference<LinkableWrapper<RPrivacyCentreSetting>>() {}).getItems().get(0);
        if (setting.isEditableInPeriod() && (setting.getEditableFrom() == null || setting.getEditableTill() == null
                || setting.getEditableTill().isBefore(setting.getEditableFrom()))) {
            throw new StubError(400, "INVALID_PERIOD", "The period needs a start before its end");
        }
        setting.setLastEditedBy(store.get(c.session.account.identity, RIdentity.class).getFirstname());
        setting.setState(stateOf(setting));
        Long id = privacyCentre.get(organisation);
        privacyCentre.put(organisation, StubStore.id(store.put(id == null ? store.nextId() : id, "privacycentresetting", setting)));
        return new LinkableWrapper<>(setting);
    }

    /** In a period guardians may change their consent between its dates; otherwise always or never. */
    private static RPrivacyCentreSettingState stateOf(RPrivacyCentreSetting setting) {
        if (setting.isEditableInPeriod()) {
            DateTime now = DateTime.now();
            return now.isBefore(setting.getEditableFrom()) || now.isAfter(setting.getEditableTill())
                    ? RPrivacyCentreSettingState.PERIOD_CLOSED : RPrivacyCentreSettingState.PERIOD_OPEN;
        }
        return setting.isEditableForGuardians() ? RPrivacyCentreSettingState.OPEN : RPrivacyCentreSettingState.CLOSED;
    }

    public RPrivacyCentreSetting privacyCentre(long organisation) {
        return store.get(privacyCentre.get(organisation), RPrivacyCentreSetting.class);
    }

    /** The school's yearbook setting; none until a teacher offers the yearbook. */
    private Object yearbook(Call c) throws StubError {
        LinkableWrapper<RYearbookSetting> settings = new LinkableWrapper<>();
        RYearbookSetting setting = store.get(yearbook.get(StubStore.id(organisation(c))), RYearbookSetting.class);
        if (setting != null) {
            settings.add(setting);
        }
        return settings;
    }

    private Object postYearbook(Call c) throws Exception {
        ROrganisationPrimer organisation = organisation(c);
        RYearbookSetting setting = c.body(RYearbookSetting.class);
        setting.setOrganisation(organisation);
        setting.setLastEditedBy(store.get(c.session.account.identity, RIdentity.class).getFirstname());
        setting.setState(setting.isEnabled() ? RYearbookSettingState.ENABLED : RYearbookSettingState.DISABLED);
        if (setting.isEnabled() && setting.getEnabledFrom() == null) {
            setting.setEnabledFrom(LocalDate.now());
        }
        Long id = yearbook.get(StubStore.id(organisation));
        yearbook.put(StubStore.id(organisation), StubStore.id(store.put(id == null ? store.nextId() : id, "yearbooksetting", setting)));
        return setting;
    }

    public RYearbookSetting yearbook(long organisation) {
        return store.get(yearbook.get(organisation), RYearbookSetting.class);
    }

    // ------------------------------------------------------------------------------- pilot

    /**
     * A teacher of a school on the pre-pilot plan starts its pilot; any other plan is refused. The
     * school, its teachers and its groups are on the pilot plan afterwards.
     */
    private Object startPilot(Call c) throws StubError {
        ROrganisationPrimer organisation = organisation(c);
        if (StubStore.id(organisation) != c.id("organisationId")) {
            throw new StubError(403, null, "Not your school");
        }
        if (organisation.getPricingPlan() != RPricingPlan.PRE_PILOT) {
            throw new StubError(409, "PILOT_NOT_ALLOWED", "No pilot for plan " + organisation.getPricingPlan());
        }
        setPricingPlan(StubStore.id(organisation), RPricingPlan.PILOT);
        return null;
    }

    /** Puts the school, and the copies its teachers and groups hold, on the plan. */
    public synchronized void setPricingPlan(long organisation, RPricingPlan plan) {
        synchronized (store) {
            store.get(organisation, ROrganisationPrimer.class).setPricingPlan(plan);
            for (RTeacher teacher : store.all(RTeacher.class)) {
                if (StubStore.id(teacher.getOrganisation()) == organisation) {
                    teacher.getOrganisation().setPricingPlan(plan);
                    teacher.setPricingPlan(plan);
                }
            }
            for (RGroup group : store.all(RGroup.class)) {
                if (StubStore.id(group.getOrganisation()) == organisation) {
                    group.getOrganisation().setPricingPlan(plan);
                    group.setPricingPlan(plan);
                }
            }
        }
    }

    public int unreadTotal(long role) {
        return store.unreadCount(role).getTotalUnreadCount();
    }

    public RPricingPlan pricingPlan(long organisation) {
        return store.get(organisation, ROrganisationPrimer.class).getPricingPlan();
    }
}
