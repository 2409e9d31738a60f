/*
 * Tests the shared Jackson mapper from JacksonObjectMapperFactory against contract models: a
 * write-then-read round trip of an event with a nested calendar item, owner, timeslot and
 * additional objects; reading a teacher list in the shape the server sends; and reading an error
 * report while rejecting values the contract cannot name. Everything asserted, such as "$type"
 * ids, Joda date formats and the enum fallback, comes from how that factory sets up the mapper, so
 * changes there show up here.
 */
package nl.brabezo.cobra.marshalling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.exc.InvalidTypeIdException;

import java.net.URI;

import nl.brabezo.cobra.restcontract.model.AdditionalObjectKey;
import nl.brabezo.cobra.restcontract.model.ErrorReport;
import nl.brabezo.cobra.restcontract.model.Link;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.rest.JacksonObjectMapperFactory;
import nl.brabezo.geon.restcontract.model.GeonError;
import nl.brabezo.geon.restcontract.model.auth.RPricingPlan;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemRSVPPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemRSVPType;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemType;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomState;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEventPrimer;
import nl.brabezo.geon.restcontract.model.event.REventPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacher;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;
import org.junit.Test;

/**
 * JSON through the app's own mapper (JacksonObjectMapperFactory with the Cobra modules).
 */
public class CobraObjectMapperTest
{
	private final ObjectMapper mapper = JacksonObjectMapperFactory.getMapper();

	@Test
	public void roundTripKeepsTypesDatesLinksAndAdditionalObjects() throws Exception
	{
		// A +01:00 offset makes the written string keep that offset rather than convert to UTC,
		// which the createdAt assertion below checks.
		DateTime createdAt = new DateTime(2021, 3, 4, 10, 15, DateTimeZone.forOffsetHours(1));
		RTeacherPrimer owner = new RTeacherPrimer();
		owner.setFirstname("Jan");
		// The owner carries only an identiteit link, read back later through identiteit() to show
		// links survive nesting.
		owner.setLink(Link.build(3, Link.IDENTITEIT, URI.create("/identity/3")));
		RCalendarItemTimeslotResource slot = new RCalendarItemTimeslotResource();
		slot.setStartTime(createdAt.plusDays(6));
		slot.setEndTime(createdAt.plusDays(6).plusMinutes(10));
		RCalendarItemPrimer item = new RCalendarItemPrimer();
		item.setType(RCalendarItemType.TIMESLOT);
		item.setTitle("Ouderavond");
		item.setStartDate(slot.getStartTime());
		item.setReminderIntervalTime(new LocalTime(8, 30));
		item.setOwner(owner);
		// Added through the getter's list, so getResources must return a live list for the slot to
		// reach the JSON.
		item.getResources().add(slot);
		RCalendarItemRSVPPrimer rsvp = new RCalendarItemRSVPPrimer();
		rsvp.setRsvp(RCalendarItemRSVPType.ACCEPT);
		RCalendarItemEventPrimer event = new RCalendarItemEventPrimer();
		event.setLink(Link.self(7, URI.create("/event/7")));
		event.setCreatedAt(createdAt);
		event.setSortDate(createdAt);
		event.setCalendarItem(item);
		event.getAdditionalObjects().put("rsvp", rsvp);
		// Two extra objects of different kinds, a model object and a plain Integer, check that
		// each keeps its own type on read.
		event.getAdditionalObjects().put("progress", 40);

		String json = mapper.writeValueAsString(event);
		// The type id is the package tail plus class name, never the full class name.
		assertTrue(json, json.contains("\"$type\":\"event.RCalendarItemEventPrimer\""));
		assertTrue(json, json.contains("\"createdAt\":\"2021-03-04T10:15:00.000+01:00\""));
		// LocalTime is written with seconds and millis, so 8:30 becomes 08:30:00.000.
		assertTrue(json, json.contains("\"reminderIntervalTime\":\"08:30:00.000\""));

		// Read through the base type, so only the "$type" id can pick the subclass; the cast below
		// fails if it does not.
		REventPrimer read = mapper.readValue(json, REventPrimer.class);
		RCalendarItemEventPrimer back = (RCalendarItemEventPrimer) read;
		assertEquals(event.self(), back.self());
		// Compares millis, not DateTime objects, because Joda equality also compares the zone
		// while the instant is what must match.
		assertEquals(createdAt.getMillis(), back.getCreatedAt().getMillis());
		assertEquals(new LocalTime(8, 30), back.getCalendarItem().getReminderIntervalTime());
		assertEquals(3L, (long) back.getCalendarItem().getOwner().identiteit().getId());
		RCalendarItemTimeslotResource backSlot =
			(RCalendarItemTimeslotResource) back.getCalendarItem().getResources().get(0);
		assertEquals(slot.getEndTime().getMillis(), backSlot.getEndTime().getMillis());
		RCalendarItemRSVPPrimer backRsvp = back.getAdditionalObjects(new AdditionalObjectKey<RCalendarItemRSVPPrimer>("rsvp"));
		assertEquals(RCalendarItemRSVPType.ACCEPT, backRsvp.getRsvp());
		// 40 must come back as an Integer, not a Long or other number, for equals to pass.
		assertEquals(Integer.valueOf(40), back.getAdditionalObjects(new AdditionalObjectKey<Integer>("progress")));
	}

	@Test
	public void readsServerShapedTeacherList() throws Exception
	{
		// Server-shaped JSON with an items wrapper, links, permissions, additional objects, an
		// offset date string, an epoch-millis date, an unknown pricing plan and a time without
		// seconds.
		String json = "{\"items\":[{\"$type\":\"identity.RTeacher\","
			+ "\"links\":[{\"id\":12,\"rel\":\"self\",\"href\":\"/teacher/12\"},"
			+ "{\"id\":4,\"rel\":\"identiteit\",\"href\":\"/identity/4\"}],"
			+ "\"permissions\":[{\"full\":\"RTeacher:READ:INSTANCE(12)\",\"type\":\"RTeacher\",\"operations\":[\"READ\"],\"instances\":[\"INSTANCE(12)\"]}],"
			+ "\"additionalObjects\":{\"accountstatus\":\"CREATED\",\"allowguardiancontactteacher\":true},"
			+ "\"lastModifiedAt\":\"2021-03-04T10:15:30.000+01:00\","
			+ "\"firstname\":\"Anna\",\"surname\":\"de Vries\",\"active\":true,\"accountActive\":true,"
			+ "\"pricingPlan\":\"SOMETHING_NEWER\","
			+ "\"doNotDisturb\":{\"$type\":\"identity.RDoNotDisturbPrimer\",\"mondayStart\":\"08:00:00.000\",\"mondayEnd\":\"17:00\"},"
			+ "\"organisation\":{\"$type\":\"auth.ROrganisationPrimer\",\"lastModifiedAt\":1614849330000,"
			+ "\"links\":[{\"id\":1,\"rel\":\"self\",\"href\":\"/organisation/1\"}],\"name\":\"De Regenboog\",\"code\":\"12AB\"}}]}";

		// An anonymous TypeReference keeps the generic RTeacher argument, which a plain class
		// literal would lose to erasure.
		LinkableWrapper<RTeacher> wrapper = mapper.readValue(json, new TypeReference<LinkableWrapper<RTeacher>>()
		{
		});

		RTeacher teacher = wrapper.getFirstAs(RTeacher.class);
		assertEquals("Anna de Vries", teacher.getName());
		// Self id 12 and the identiteit href come from the two links entries, told apart by rel.
		assertEquals(12L, (long) teacher.self().getId());
		assertEquals(URI.create("/identity/4"), teacher.identiteit().getHref());
		assertEquals("RTeacher", teacher.getPermissions().get(0).getType());
		// 10:15:30 at +01:00 is 09:15:30 in UTC; comparing millis checks the instant, not the
		// zone.
		assertEquals(new DateTime(2021, 3, 4, 9, 15, 30, DateTimeZone.UTC).getMillis(), teacher.getLastModifiedAt().getMillis());
		// This date arrives as a bare number, so the mapper must also accept epoch millis for a
		// DateTime.
		assertEquals(1614849330000L, teacher.getOrganisation().getLastModifiedAt().getMillis());
		assertEquals("12AB", teacher.getOrganisation().getCode());
		assertEquals(new LocalTime(8, 0), teacher.getDoNotDisturb().getMondayStart());
		assertEquals(new LocalTime(17, 0), teacher.getDoNotDisturb().getMondayEnd());
		assertNull(teacher.getDoNotDisturb().getTuesdayStart());
		// An enum value this contract does not know becomes UNKNOWN.
		assertEquals(RPricingPlan.UNKNOWN, teacher.getPricingPlan());
		assertEquals("CREATED", teacher.getAdditionalObjects(new AdditionalObjectKey<String>("accountstatus")));
		assertTrue(teacher.getAdditionalObjects(new AdditionalObjectKey<Boolean>("allowguardiancontactteacher")));
	}

	@Test
	public void readsErrorReportsAndRejectsWhatTheContractCannotName() throws Exception
	{
		ErrorReport report = mapper.readValue("{\"message\":\"Te oude versie\",\"applicationError\":\"VERSIONING_TOO_OLD\","
			+ "\"applicationErrorParameters\":{\"admin\":\"12\"}}", ErrorReport.class);
		assertEquals(GeonError.VERSIONING_TOO_OLD, GeonError.resolve(report));
		assertEquals("12", report.getApplicationErrorParameters().get("admin"));

		// Without an UNKNOWN constant an unknown value still fails.
		try
		{
			mapper.readValue("\"SOMETHING_NEWER\"", RChatRoomState.class);
			fail("unknown enum value accepted");
		}
		catch (InvalidFormatException expected)
		{
		}
		// Type ids are contract model names only, not arbitrary class names.
		try
		{
			// Catching InvalidTypeIdException means the failure must come from type-id resolution,
			// not from ArrayList having the wrong shape.
			mapper.readValue("{\"$type\":\"java.util.ArrayList\"}", REventPrimer.class);
			fail("class name accepted as type id");
		}
		catch (InvalidTypeIdException expected)
		{
		}
		// The written JSON must not contain the package prefix, so type ids never leak full class
		// names.
		assertFalse(mapper.writeValueAsString(new RTeacherPrimer()).contains("nl.brabezo"));
	}
}
