/*
 * A ContentProvider under the calendar authority that keeps calendars and events in an in-memory
 * SQLite database. install grants the calendar permissions and sets the provider up, so the app's
 * resolver calls reach it. query, update and delete all build their selection through where, with
 * the URI's first path segment as the table name. rows gives tests a direct view of the tables.
 */
package nl.brabezo.geon.parrocomlib.jobs;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's calendar provider, which Robolectric lacks: its two tables and what the app asks of
 * them. Deleting a calendar deletes its events, and a sync adapter's calendar calls keep to the
 * account named in the URI, as on a device.
 */
public class PhoneCalendars extends ContentProvider {

    /**
     * Set in onCreate; package-visible so tests can read the tables themselves.
     */
    SQLiteDatabase db;

    /** The provider in place and the app allowed to use it. */
    static PhoneCalendars install() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        return Robolectric.setupContentProvider(PhoneCalendars.class, CalendarContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path gives a database held only in memory.
        db = SQLiteDatabase.create(null);
        // Apart from the ids and times the columns have no type, so SQLite keeps each value as the
        // app sends it.
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + Calendars.NAME + ", " + Calendars.ACCOUNT_NAME
                + ", " + Calendars.ACCOUNT_TYPE + ", " + Calendars.CALENDAR_DISPLAY_NAME + ", " + Calendars.CALENDAR_COLOR + ", "
                + Calendars.VISIBLE + ", " + Calendars.SYNC_EVENTS + ", " + Calendars.CALENDAR_ACCESS_LEVEL + ", " + Calendars.OWNER_ACCOUNT + ")");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + Events.CALENDAR_ID + " INTEGER, " + Events.TITLE + ", "
                + Events.DESCRIPTION + ", " + Events.DTSTART + " INTEGER, " + Events.DTEND + " INTEGER, " + Events.ALL_DAY + ", "
                + Events.EVENT_LOCATION + ", " + Events.EVENT_TIMEZONE + ", " + Events.STATUS + ", " + Events.ORIGINAL_ID + ", "
                + Events.ORIGINAL_SYNC_ID + ", " + Events.LAST_SYNCED + ")");
        // The trigger makes deleting a calendar delete its events, so no event outlives its
        // calendar.
        db.execSQL("CREATE TRIGGER calendar_cleanup DELETE ON calendars BEGIN DELETE FROM events WHERE "
                + Events.CALENDAR_ID + " = old._id; END");
        return true;
    }

    /** The selection with the row id of the URI and, for a sync adapter's calendar call, its account; adds the arguments. */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        List<String> parts = new ArrayList<>();
        // Selection arguments are added only with a selection; with a null selection they are
        // dropped.
        if (selection != null) {
            parts.add("(" + selection + ")");
            args.addAll(List.of(selectionArgs == null ? new String[0] : selectionArgs));
        }
        // A URI with a second segment, such as calendars/5, limits the call to the row with that
        // id.
        if (uri.getPathSegments().size() > 1) {
            parts.add("_id = ?");
            args.add(uri.getLastPathSegment());
        }
        // For calendars only, an account_name parameter adds a match on account name and type. For
        // example, calendars?account_name=a&account_type=b reaches only that account's calendars.
        if ("calendars".equals(uri.getPathSegments().get(0)) && uri.getQueryParameter(Calendars.ACCOUNT_NAME) != null) {
            parts.add(Calendars.ACCOUNT_NAME + " = ? AND " + Calendars.ACCOUNT_TYPE + " = ?");
            args.add(uri.getQueryParameter(Calendars.ACCOUNT_NAME));
            args.add(uri.getQueryParameter(Calendars.ACCOUNT_TYPE));
        }
        // Null when nothing restricts the call, which SQLite takes as every row.
        return parts.isEmpty() ? null : String.join(" AND ", parts);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        return db.query(uri.getPathSegments().get(0), projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The table is the first path segment; the returned URI drops the query and appends the
        // new row id.
        long id = db.insert(uri.getPathSegments().get(0), null, values);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        return db.update(uri.getPathSegments().get(0), values, where, args.toArray(new String[0]));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        return db.delete(uri.getPathSegments().get(0), where, args.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are given.
        return null;
    }

    /** The first column of each row the query gives. */
    List<String> rows(String sql, String... args) {
        List<String> rows = new ArrayList<>();
        // Each first-column value is read as a string; the cursor is closed when done.
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0));
            }
        }
        return rows;
    }
}
