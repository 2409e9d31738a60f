/*
 * Copies calendar items for each role of an account into the device calendar provider and, on
 * request, removes a calendar's synced events. onPerformSync announces start and end through
 * SyncingBroadcastReceiver. In between it either runs deleteCalendar, when the extras carry a
 * positive DELETE_CALENDAR_ID, or calls processSync once per role and then removeDuplicates. Every
 * synced event's description ends with HTTPS_OPEN_PARRO_COM, an id and a "?syncid=…" marker, and
 * lookups, updates and deletes find events by matching that text with LIKE. processSync sets the
 * shared fields calID and authRoleId, and the helpers it triggers read them, so a role's items
 * must be written before the next role is processed.
 */
package nl.brabezo.geon.parrocomlib.service;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.brabezo.cobra.restcontract.model.AdditionalObjectKey;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.broadcast.SceduleDeleteSyncReceiver;
import nl.brabezo.geon.parrocomlib.broadcast.SyncingBroadcastReceiver;
import nl.brabezo.geon.parrocomlib.entities.PCalendarMeta;
import nl.brabezo.geon.parrocomlib.entities.PRole;
import nl.brabezo.geon.parrocomlib.repo.AccountRepo;
import nl.brabezo.geon.parrocomlib.repo.CalendarRepo;
import nl.brabezo.geon.parrocomlib.util.CalendarItemUtil;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemAmountResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemAmountResourceCommitment;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourcePrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResourceCommitment;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEventPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityType;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
	/**
	 * Base address from the current environment plus "/calendar/"; it is written into every synced
	 * event description and then used as a LIKE pattern to find those events again.
	 */
	public static final String HTTPS_OPEN_PARRO_COM = Constants
			.getCurrentEnvironment().getTalk() + "/calendar/";
	/**
	 * Local calendar id of the role being processed, read by getContentValues, exists,
	 * removeCalendarItem and removeDuplicates; it keeps its previous value when a role has no
	 * calendar metadata.
	 */
	private Long calID;
	/**
	 * Role id of the role being processed; processVolunteerItem appends it as taskowner to the
	 * sync marker.
	 */
	private Long authRoleId;

	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);

	}

	public SyncAdapter(Context context, boolean autoInitialize,
			boolean allowParallelSyncs) {
		super(context, autoInitialize, allowParallelSyncs);

	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult) {
		SyncingBroadcastReceiver.sendBroadcast(getContext(), true);

		// A positive DELETE_CALENDAR_ID switches this run from syncing to deletion; zero or a
		// missing key means a normal sync.
		if (extras != null && extras.containsKey("DELETE_CALENDAR_ID")
				&& extras.getLong("DELETE_CALENDAR_ID") > 0) {
			deleteCalendar(extras, provider, syncResult);
		} else {
			for (PRole r : AccountRepo.getInstance().getRolesForAccount(
					account.name)) {
				processSync(account, provider, r);
			}

			// calID now holds the calendar of the last role that had metadata, so only that
			// calendar is checked for duplicates.
			if (calID != null) {
				removeDuplicates(account, provider);
			}
		}

		SyncingBroadcastReceiver.sendBroadcast(getContext(), false);
	}

	/**
	 * Reads every synced event in calID and keeps the first row the provider returns for each sync
	 * key, deleting later rows with the same key.
	 */
	private void removeDuplicates(Account account,
			ContentProviderClient provider) {
		Uri eventUri;
		// The sync-adapter URI needs the calendar's account name and type, so nothing is done when
		// that calendar row cannot be read.
		if ((eventUri = asSyncDeleteAdapter(CalendarContract.Events.CONTENT_URI,
				provider, calID)) == null) {
			return;
		}
		String[] projection = new String[] { CalendarContract.Events._ID,
				CalendarContract.Events.TITLE,
				CalendarContract.Events.DESCRIPTION,
				CalendarContract.Events.ORIGINAL_ID,
				CalendarContract.Events.ORIGINAL_SYNC_ID,
				CalendarContract.Events.LAST_SYNCED };

		String[] arguments = new String[2];
		arguments[0] = "%" + HTTPS_OPEN_PARRO_COM + "%";
		arguments[1] = Long.toString(calID);
		Cursor cur 		= null;

		Map<String, Long> hits = new HashMap<>();
		try {
			cur = provider.query(eventUri, projection,
					CalendarContract.Events.DESCRIPTION + " like ? AND "
							+ CalendarContract.Events.CALENDAR_ID + " = ?",
					arguments, null);

			if (cur != null && cur.moveToFirst()) {
				// For a description ending in "?syncid=42&taskowner=7", group 0 is that whole
				// suffix; for one ending in "?syncid=42" it is "?syncid=42", so a task event and
				// its main event get different keys.
				Pattern pattern = Pattern
						.compile("(?:|[?&])(syncid)=([^&]*).(?:taskowner?=([^&]*))?");

				do {
					String desc = cur.getString(cur
							.getColumnIndex(CalendarContract.Events.DESCRIPTION));
					Matcher matcher = pattern.matcher(desc);
					// Events whose description has no sync marker are neither kept nor deleted.
					if (matcher.find() && !matcher.group(0).isEmpty()) {
						// A key seen before marks this row as a duplicate of an earlier one.
						if (hits.containsKey(matcher.group(0))) {
							String id = cur.getString(cur
									.getColumnIndex(CalendarContract.Events._ID));
							removeCalendarItem(provider, Long.parseLong(id));
						} else {
							String id = cur.getString(cur
									.getColumnIndex(CalendarContract.Events._ID));
							hits.put(matcher.group(0), Long.parseLong(id));
						}
					}
				} while (cur.moveToNext());

				cur.close();
				cur = null;
			}

		}catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * After a batched delete, checks whether synced events remain in the calendar and, if so, sets
	 * an alarm one minute ahead that broadcasts to SceduleDeleteSyncReceiver with
	 * DELETE_CALENDAR_ID. The alarm is only set on Android M and later.
	 */
	private void showRemainders(Long id, ContentProviderClient provider) {
		Uri eventUri = asSyncDeleteAdapter(CalendarContract.Events.CONTENT_URI,
				provider, id);
		String[] projection = new String[] { CalendarContract.Events._ID,
				CalendarContract.Events.CALENDAR_ID,
				CalendarContract.Events.TITLE,
				CalendarContract.Events.DESCRIPTION,
				CalendarContract.Events.ORIGINAL_ID,
				CalendarContract.Events.ORIGINAL_SYNC_ID,
				CalendarContract.Events.LAST_SYNCED };

		String[] arguments = new String[2];
		arguments[0] = "%" + HTTPS_OPEN_PARRO_COM + "%";
		arguments[1] = Long.toString(id);

		Cursor cur 		= null;
		try {
			cur = provider.query(eventUri, projection,
					CalendarContract.Events.DESCRIPTION + " like ? AND "
							+ CalendarContract.Events.CALENDAR_ID + " =?",
					arguments, null);

			if (cur != null && cur.moveToFirst()) {
				if (cur.getCount() > 0) {
					AlarmManager am = (AlarmManager) getContext()
							.getSystemService(Context.ALARM_SERVICE);
					if (am != null) {
						Intent intent = new Intent(getContext(),
								SceduleDeleteSyncReceiver.class);
						intent.putExtra("DELETE_CALENDAR_ID", id);
						PendingIntent pendingIntent = PendingIntent
								.getBroadcast(getContext(), 764528, intent, 0);

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							am.setExactAndAllowWhileIdle(
									AlarmManager.RTC_WAKEUP, DateTime.now()
											.plusMinutes(1).getMillis(),
									pendingIntent);
						}

					}
				}

				cur.close();
				cur = null;
			}
		} catch (
				RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets calID and authRoleId for this role before fetching and writing its items; the helpers
	 * called from here depend on both.
	 */
	private void processSync(Account account, ContentProviderClient provider,
			PRole r) {
		RIdentityType type = r.getIdentityType();

		authRoleId = r.getRoleId();

		PCalendarMeta meta = AccountRepo.getInstance().getCalendarMeta(
				authRoleId);

		// Roles with no calendar metadata, or with no local calendar id, are skipped.
		if (meta != null) {
			this.calID = meta.getLocalCalendarId();

			if (this.calID != null) {
				List<RCalendarItemEventPrimer> primers = CalendarRepo
						.getInstance().getCalendarItems(account, r);

				if (primers != null && primers.size() > 0) {
					addItemToDeviceCalendar(provider, primers, account, type);
				}
			}
		}
	}

	/**
	 * Clears the stored link to the local calendar before removing its events.
	 */
	private void deleteCalendar(Bundle extras,
			ContentProviderClient provider, SyncResult syncResult) {

		Long localID = extras.getLong("DELETE_CALENDAR_ID");
		AccountRepo.getInstance().resetLocalCalendar(localID);
		removeCalendarItems(localID, provider);
	}

	/**
	 * Column 2 is ACCOUNT_TYPE in the getCalendarCursor projection. Calendars whose account type
	 * contains "google" are emptied in batches of up to 50 with a follow-up alarm. Other calendars
	 * get one bulk delete matching the description pattern and calendar id.
	 */
	private void removeCalendarItems(Long localID,
			ContentProviderClient provider) {
		Cursor cur = getCalendarCursor(provider, localID);
		if (cur != null && cur.moveToFirst()) {
			if (cur.getString(2) != null && cur.getString(2).contains("google")) {
				deleteGoogleCalendarItemsBatched(localID, provider);
				showRemainders(localID, provider);
			} else {
				if (localID != null) {
					Uri eventUri;
					eventUri = CalendarContract.Events.CONTENT_URI;
					String[] arguments = new String[2];
					arguments[0] = "%" + HTTPS_OPEN_PARRO_COM + "%";
					arguments[1] = Long.toString(localID);

					try {
						provider.delete(eventUri,
								CalendarContract.Events.DESCRIPTION
										+ " like ? AND "
										+ CalendarContract.Events.CALENDAR_ID
										+ " =?", arguments);
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			cur.close();
		}
	}

	/**
	 * Deletes at most 50 synced events of the calendar one at a time by id; showRemainders handles
	 * what is left. With 120 events, passes delete 50, 50 and 20, and only the first two passes
	 * leave events behind and schedule another pass.
	 */
	private void deleteGoogleCalendarItemsBatched(Long localID,
			ContentProviderClient provider) {
		Uri eventUri;
		eventUri = asSyncUpdateAdapter(CalendarContract.Events.CONTENT_URI);
		String[] projection = new String[] { CalendarContract.Events._ID };

		String[] arguments = new String[2];
		arguments[0] = "%" + HTTPS_OPEN_PARRO_COM + "%";
		arguments[1] = Long.toString(localID);

		try {
			Cursor cur = provider
					.query(eventUri,
							projection,
							CalendarContract.Events.DESCRIPTION
									+ " like ? AND "
									+ CalendarContract.Events.CALENDAR_ID
									+ " = ?", arguments, null);

			if (cur != null) {
				int i = 0;
				while (cur.moveToNext() && i < 50) {
					i++;
					removeRemoteCalendarItem(provider,
							Long.parseLong(cur.getString(0)));

				}
			}

			cur.close();

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Deletes one event by id through the plain events URI and returns the number of rows deleted,
	 * or 0 after a RemoteException.
	 */
	private int removeRemoteCalendarItem(ContentProviderClient provider,
			Long id) {
		Uri eventUri = asSyncUpdateAdapter(Uri
				.parse("content://com.android.calendar/events"));
		eventUri = ContentUris.withAppendedId(eventUri, id);
		int deleteResult = 0;

		try {
			deleteResult = provider.delete(eventUri, null, null);

		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return deleteResult;
	}

	/**
	 * Deletes one event by id through a sync-adapter URI built for calID's account, as
	 * removeDuplicates needs.
	 */
	private int removeCalendarItem(ContentProviderClient provider,
			Long id) {
		Uri eventUri = asSyncDeleteAdapter(Uri
				.parse("content://com.android.calendar/events"), provider, calID);

		eventUri = ContentUris.withAppendedId(eventUri, id);
		int deleteResult = 0;

		try {
			deleteResult = provider.delete(eventUri, null, null);

		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return deleteResult;
	}

	/**
	 * Marks the caller as not being a sync adapter; addItemToDeviceCalendar writes events through
	 * this URI.
	 */
	private static Uri asSyncAdapter(Uri uri) {
		return uri.buildUpon()
				.appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "false")
				.build();
	}

	/**
	 * Rebuilds the URI with no query parameters added.
	 */
	private static Uri asSyncUpdateAdapter(Uri uri) {
		return uri.buildUpon()
				.build();
	}

	/**
	 * With CALLER_IS_SYNCADAPTER set to true, the calendar provider expects ACCOUNT_NAME and
	 * ACCOUNT_TYPE parameters, so both are copied from the calendar's row. The result is null when
	 * that row cannot be read, and the cursor is always closed here.
	 */
	private Uri asSyncDeleteAdapter(Uri uri, ContentProviderClient provider, Long calid) {
		Cursor calendarCursor 	= getCalendarCursor(provider, calid);
		Uri result 				= null;

		if (calendarCursor != null && calendarCursor.moveToFirst()) {
			String accountName = calendarCursor.getString(1);
			String accountType = calendarCursor.getString(2);
			result = uri.buildUpon()
					.appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
					.appendQueryParameter(Calendars.ACCOUNT_NAME, accountName)
					.appendQueryParameter(Calendars.ACCOUNT_TYPE, accountType)
					.build();
		}
		if (calendarCursor != null) {
			calendarCursor.close();
			calendarCursor = null;
		}
		return result;
	}

	/**
	 * Column order is id, account name, account type, and callers read the columns by these
	 * indexes. Returns null after a RemoteException, and the caller must close the cursor.
	 */
	private Cursor getCalendarCursor(ContentProviderClient provider, Long id) {
		String[] projection = new String[] {
				Calendars._ID,
				Calendars.ACCOUNT_NAME,
				Calendars.ACCOUNT_TYPE};
		Cursor calendarCursor = null;
		try{
			calendarCursor = provider.query(
					ContentUris.withAppendedId(Calendars.CONTENT_URI, id),
					projection, null, null, Calendars._ID + " ASC");
		}catch(RemoteException e) {
			e.printStackTrace();
		}

		return calendarCursor;
	}

	/**
	 * For each primer, works out start, end, title, comment and sync marker according to the item
	 * kind and identity type, then inserts a new event or updates the matching one. Progress is
	 * broadcast as items are processed and set to 100 at the end.
	 */
	private void addItemToDeviceCalendar(
			ContentProviderClient provider,
			List<RCalendarItemEventPrimer> primers, Account account,
			RIdentityType type) {
		Uri eventUri;

		eventUri = asSyncAdapter(CalendarContract.Events.CONTENT_URI);

		int i = 0;
		int max = primers.size();

		long end = 0;
		long start = 0;

		for (RCalendarItemEventPrimer primer : primers) {
			// Progress is reported for the number of items done before this one, so the first item
			// reports 0 percent.
			i = sendProgress(max, i);

			boolean allDay = false;

			String title = primer.getCalendarItem().getTitle();
			String syncString = "?syncid="
					+ Long.toString(primer.getCalendarItem().self().getId());
			String comment = "";

			if (primer.getCalendarItem().isTimeslot()) {
				if (type == RIdentityType.GUARDIAN) {
					RCalendarItemTimeslotResourceCommitment commitment = CalendarItemUtil
							.getTimeslotCommitmentChildOfMine(primer);

					// A guardian with no commitment of their own child in this timeslot item loses
					// any event previously written for it.
					if (commitment == null) {
						deleteItem(provider, primer, syncString);
						continue;
					}

					RCalendarItemTimeslotResource resource = (RCalendarItemTimeslotResource) commitment
							.getCalendarItemResource();
					start = resource.getStartTime().getMillis();
					end = resource.getEndTime().getMillis();
					title += ": " + commitment.getChild().getFirstname();

					if (commitment.getComment() != null
							&& !commitment.getComment().isEmpty()) {
						comment = Constants.getString(R.string.comment_calendar)
								+ commitment.getComment() + "\n";
					}

				} else if (type == RIdentityType.TEACHER) {
					// For a teacher, the event runs from the sort date to the latest timeslot end
					// on that same day. With a sort date of 08:00 and slots ending at 10:00, at
					// 12:30 and on the next day, the end is 12:30. With no such slot, end equals
					// start.
					start = primer.getSortDate().getMillis();

					// zoek in alle tijdslots van het resource het tijdslot dat
					// het langst duurt op deze datum. Gebruik de sortdate als
					// startdatum en het einde
					// van het tijdslot als einddatum.
					List<RCalendarItemResourcePrimer> resourcePrimers = primer
							.getCalendarItem().getResources();
					DateTime startDate = primer.getSortDate();
					LocalDate sortDate = startDate.toLocalDate();
					DateTime endDate = startDate;
					for (RCalendarItemResourcePrimer resourcePrimer : resourcePrimers) {
						if (resourcePrimer instanceof RCalendarItemTimeslotResource) {
							RCalendarItemTimeslotResource resource = (RCalendarItemTimeslotResource) resourcePrimer;

							DateTime timeSlotEnd = resource.getEndTime();
							if (timeSlotEnd.toLocalDate().equals(sortDate)) {
								if (timeSlotEnd.isAfter(endDate)) {
									endDate = timeSlotEnd;
								}
							}
						}
					}
					end = endDate.getMillis();
					// Teacher events are keyed on the primer's own id instead of the calendar
					// item's id.
					syncString = "?syncid="
							+ Long.toString(primer.self().getId());
					// For example, "Meeting (2/3)" for the second of three days.
					title += " (" + primer.getDayNumber() + "/"
							+ primer.getNumberOfDays() + ")";
				}
			} else {
				// An end date exactly at midnight makes the event all-day. The calendar provider
				// expects all-day events to start at UTC midnight, so start is rebuilt from the
				// start date's year, month and day in UTC, and end adds whole days. With two days,
				// end = start + 172800000 ms.
				start = primer.getCalendarItem().getStartDate().getMillis();
				DateTime endDay = primer.getCalendarItem().getEndDate()
						.withTimeAtStartOfDay();
				if (endDay.equals(primer.getCalendarItem().getEndDate())) {
					DateTime startDay = primer.getCalendarItem().getStartDate();
					Calendar calendar = Calendar
							.getInstance(TimeZone.getTimeZone("UTC"));
					// clear() zeroes the hour, minute, second and millisecond fields so only the
					// date set below remains.
					calendar.clear();
					// Calendar months count from 0 while Joda months count from 1.
					calendar.set(startDay.getYear(),
							startDay.getMonthOfYear() - 1,
							startDay.getDayOfMonth());
					start = calendar.getTimeInMillis();

					long numberOfDays = primer.getNumberOfDays();
					end = TimeUnit.DAYS.toMillis(numberOfDays) + start;
					allDay = true;
				} else {
					end = primer.getCalendarItem().getEndDate().getMillis();
				}

				// A volunteer item gets an extra task event keyed with taskowner; the regular
				// event below is still written.
				if (primer.getCalendarItem().isVolunteer()) {
					processVolunteerItem(provider, start, end, eventUri,
							primer, allDay);
				}
			}

			String description = "";
			if(primer.getCalendarItem().getDescription() != null) {
				description = primer.getCalendarItem().getDescription();
			}

			ContentValues values = getContentValues(start, end, primer, title,
					comment, allDay, syncString, description);
			insertOrUpdateCalendarItem(provider, eventUri, primer, syncString,
					values);
		}
		SyncingBroadcastReceiver.showProgress(getContext(), 100);
	}

	/**
	 * The description is the item's description, a newline, the comment, the base address, the
	 * primer id and finally syncString. Because syncString comes last, exists and deleteItem can
	 * match it as a suffix. Cancelled primers get STATUS_CANCELED.
	 */
	private ContentValues getContentValues(long start, long end,
			RCalendarItemEventPrimer primer, String title, String comment,
			boolean allDay, String syncString, String description) {

		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.DTSTART, start);
		values.put(CalendarContract.Events.DTEND, end);
		values.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
		values.put(CalendarContract.Events.TITLE, title);
		values.put(CalendarContract.Events.CALENDAR_ID, calID);
		values.put(CalendarContract.Events.DESCRIPTION,
				description + "\n" + comment + HTTPS_OPEN_PARRO_COM
						+ Long.toString(primer.self().getId()) + syncString);
		values.put(CalendarContract.Events.EVENT_LOCATION, primer
				.getCalendarItem().getLocation());
		values.put(CalendarContract.Events.EVENT_TIMEZONE, primer
				.getCalendarItem().getStartDate().getZone().toString());

		if (primer.isCancelled()) {
			values.put(CalendarContract.Events.STATUS,
					CalendarContract.Events.STATUS_CANCELED);
		}

		values.put(CalendarContract.Events.EVENT_TIMEZONE, primer
				.getCalendarItem().getStartDate().getZone().toString());
		return values;
	}

	/**
	 * Builds a task summary from the amount resources that have a commitment with a positive
	 * amount. The first line is the title plus the first name of the guardian, or else of the
	 * teacher. Each resource then adds its title, the amount label and the amount. With no such
	 * commitments, the task event for this role is deleted instead.
	 */
	private void processVolunteerItem(ContentProviderClient provider,
			long start, long end, Uri eventUri, RCalendarItemEventPrimer primer,
			boolean allDay) {
		String title = primer.getCalendarItem().getTitle()
				+ Constants.getString(R.string.calendar_tasks);
		String resourceString = "";
		for (RCalendarItemResourcePrimer resourcePrimer : primer
				.getCalendarItem().getResources()) {
			if (resourcePrimer instanceof RCalendarItemAmountResource) {
				RCalendarItemAmountResourceCommitment resourceCommitment = resourcePrimer
						.getAdditionalObjects(new AdditionalObjectKey<>("commitment"));
				if (resourceCommitment != null
						&& resourceCommitment.getAmount() > 0) {
					if (resourceString.isEmpty()) {
						resourceString += title;
						resourceString += (resourceCommitment.getGuardian() != null) ? resourceCommitment
								.getGuardian().getFirstname()
								: resourceCommitment.getTeacher().getFirstname();
						resourceString += ": ";
						resourceString += "\n";
					}
					resourceString += resourceCommitment.getCalendarItemResource()
							.getTitle()
							+ Constants.getString(R.string.calendar_amount)
							+ resourceCommitment.getAmount();
					resourceString += "\n";
				}
			}
		}
		String syncString = "?syncid="
				+ Long.toString(primer.getCalendarItem().self().getId())
				+ "&taskowner=" + authRoleId;

		if (!resourceString.isEmpty()) {
			insertOrUpdateCalendarItem(
					provider,
					eventUri,
					primer,
					syncString,
					getContentValues(
							start,
							end,
							primer,
							resourceString,
							"",
							allDay,
							syncString,
							primer.getCalendarItem().getDescription() != null ? primer
									.getCalendarItem().getDescription() : ""));
		} else {
			deleteItem(provider, primer, syncString);
		}

	}

	/**
	 * exists both finds and updates matching events, so a new row is inserted only when none
	 * matched. A cancelled primer can update an existing event's status but never creates an
	 * event.
	 */
	private void insertOrUpdateCalendarItem(
			ContentProviderClient provider, Uri eventUri,
			RCalendarItemEventPrimer primer, String syncString, ContentValues values) {
		try {
			if (!exists(provider, primer, values, syncString)
					&& !primer.isCancelled()) {
				provider.insert(eventUri, values);
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Broadcasts only when the whole percentage rises. With max 200, i=0 and i=1 send nothing, and
	 * i=2 sends 1 because (1/200)*100 truncates to 0. Returns i + 1 for the caller's counter.
	 */
	private int sendProgress(int max, int i) {
		int percent = (int) (i / (float) max * 100);

		if (percent > (int) ((i - 1) / (float) (max) * 100)) {
			SyncingBroadcastReceiver.showProgress(getContext(), percent);

		}

		return ++i;
	}

	/**
	 * Looks for events in calID whose description ends with syncString; the pattern has no
	 * trailing "%", so "?syncid=4" does not match "?syncid=42". Every matching row is overwritten
	 * with contentValues, and the result tells the caller whether an insert is still needed.
	 */
	private boolean exists(ContentProviderClient provider,
			RCalendarItemEventPrimer primer, ContentValues contentValues,
			String syncString) {
		Uri eventUri;

		eventUri = asSyncUpdateAdapter(CalendarContract.Events.CONTENT_URI);
		String[] projection = new String[] { CalendarContract.Events.TITLE };
		boolean exists = false;

		String[] arguments = new String[2];
		arguments[0] = "%" + syncString;

		arguments[1] = Long.toString(calID);

		try {
			Cursor cur = provider.query(eventUri, projection,
					CalendarContract.Events.DESCRIPTION + " like ? AND "
							+ CalendarContract.Events.CALENDAR_ID + " = ?",
					arguments, null);

			if (cur != null && cur.moveToFirst()) {
				exists = true;
			}

			cur.close();

		} catch (RemoteException e) {
			e.printStackTrace();
		}

		if (exists) {
			try {
				provider.update(eventUri, contentValues,
						CalendarContract.Events.DESCRIPTION + " like ? AND "
								+ CalendarContract.Events.CALENDAR_ID + " = ?",
						arguments);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return exists;
	}

	/**
	 * Deletes events whose description ends with syncString in any calendar, since no calendar id
	 * condition is applied.
	 */
	private void deleteItem(ContentProviderClient provider,
			RCalendarItemEventPrimer primer, String syncString) {
		Uri eventUri;

		eventUri = asSyncUpdateAdapter(CalendarContract.Events.CONTENT_URI);

		String[] arguments = new String[1];
		arguments[0] = "%" + syncString;

		try {
			provider.delete(eventUri, CalendarContract.Events.DESCRIPTION
					+ " like ?", arguments);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSyncCanceled() {
		super.onSyncCanceled();
	}

	@Override
	public boolean onUnsyncableAccount() {
		return super.onUnsyncableAccount();
	}

	@Override
	public void onSyncCanceled(Thread thread) {
		super.onSyncCanceled(thread);
	}
}
