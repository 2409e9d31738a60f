/*
 * Maps PCalendarMeta objects to PCALENDAR_META rows for greenDAO. Properties fixes each field's
 * ordinal and column, and that same order is used by createTable, by the 1-based bind indexes in
 * both bindValues overloads, and by the cursor reads relative to offset. roleId is the INTEGER
 * PRIMARY KEY, so an insert with a null roleId gets a new id, which updateKeyAfterInsert writes
 * back. modifiedSince passes through DateTimeTypeConverter on every write and read.
 */
package nl.brabezo.geon.parrocomlib.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import nl.brabezo.geon.parrocomlib.entities.converter.DateTimeTypeConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.joda.time.DateTime;

/**
 * DAO for table "PCALENDAR_META".
*/
public class PCalendarMetaDao extends AbstractDao<PCalendarMeta, Long> {

    public static final String TABLENAME = "PCALENDAR_META";

    /**
     * Properties of entity PCalendarMeta.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The true flag marks the primary key; its column _id is the INTEGER PRIMARY KEY created
         * in createTable.
         */
        public final static Property RoleId = new Property(0, Long.class, "roleId", true, "_id");
        public final static Property LocalCalendarId = new Property(1, Long.class, "localCalendarId", false, "LOCAL_CALENDAR_ID");
        /**
         * Typed Long, the column's stored form, rather than the entity's DateTime.
         */
        public final static Property ModifiedSince = new Property(2, Long.class, "modifiedSince", false, "MODIFIED_SINCE");
        public final static Property ServerItems = new Property(3, Integer.class, "serverItems", false, "SERVER_ITEMS");
        public final static Property LocalItems = new Property(4, Integer.class, "localItems", false, "LOCAL_ITEMS");
    }

    /**
     * One converter per DAO instance, used on every write and read of MODIFIED_SINCE.
     */
    private final DateTimeTypeConverter modifiedSinceConverter = new DateTimeTypeConverter();


    public PCalendarMetaDao(DaoConfig config) {
        super(config);
    }
    
    public PCalendarMetaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Shared by the table and index statements so both follow the same flag.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PCALENDAR_META\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: roleId
                "\"LOCAL_CALENDAR_ID\" INTEGER," + // 1: localCalendarId
                "\"MODIFIED_SINCE\" INTEGER," + // 2: modifiedSince
                "\"SERVER_ITEMS\" INTEGER," + // 3: serverItems
                "\"LOCAL_ITEMS\" INTEGER);"); // 4: localItems
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_PCALENDAR_META__id" +
                " ON \"PCALENDAR_META\"" +
                " (\"_id\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PCALENDAR_META\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PCalendarMeta entity) {
        // Clearing first makes every skipped null field bind as SQL NULL rather than keep a value
        // from an earlier bind on the same statement.
        stmt.clearBindings();
 
        Long roleId = entity.getRoleId();
        if (roleId != null) {
            // Bind indexes are 1-based: the property ordinal plus one.
            stmt.bindLong(1, roleId);
        }
 
        Long localCalendarId = entity.getLocalCalendarId();
        if (localCalendarId != null) {
            stmt.bindLong(2, localCalendarId);
        }
 
        DateTime modifiedSince = entity.getModifiedSince();
        if (modifiedSince != null) {
            // The DateTime is bound as the long that the converter returns.
            stmt.bindLong(3, modifiedSinceConverter.convertToDatabaseValue(modifiedSince));
        }
 
        Integer serverItems = entity.getServerItems();
        if (serverItems != null) {
            stmt.bindLong(4, serverItems);
        }
 
        Integer localItems = entity.getLocalItems();
        if (localItems != null) {
            stmt.bindLong(5, localItems);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload but for the raw Android statement type; a
     * change to one must be mirrored in the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PCalendarMeta entity) {
        stmt.clearBindings();
 
        Long roleId = entity.getRoleId();
        if (roleId != null) {
            stmt.bindLong(1, roleId);
        }
 
        Long localCalendarId = entity.getLocalCalendarId();
        if (localCalendarId != null) {
            stmt.bindLong(2, localCalendarId);
        }
 
        DateTime modifiedSince = entity.getModifiedSince();
        if (modifiedSince != null) {
            stmt.bindLong(3, modifiedSinceConverter.convertToDatabaseValue(modifiedSince));
        }
 
        Integer serverItems = entity.getServerItems();
        if (serverItems != null) {
            stmt.bindLong(4, serverItems);
        }
 
        Integer localItems = entity.getLocalItems();
        if (localItems != null) {
            stmt.bindLong(5, localItems);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so one row can hold
        // columns of several entities.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PCalendarMeta readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's column order, and each isNull check keeps a NULL
        // column as null rather than 0.
        PCalendarMeta entity = new PCalendarMeta( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // roleId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // localCalendarId
            cursor.isNull(offset + 2) ? null : modifiedSinceConverter.convertToEntityProperty(cursor.getLong(offset + 2)), // modifiedSince
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // serverItems
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // localItems
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PCalendarMeta entity, int offset) {
        // Refreshes an existing object in place with the same column mapping as the loading
        // variant above.
        entity.setRoleId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocalCalendarId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setModifiedSince(cursor.isNull(offset + 2) ? null : modifiedSinceConverter.convertToEntityProperty(cursor.getLong(offset + 2)));
        entity.setServerItems(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setLocalItems(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PCalendarMeta entity, long rowId) {
        // The row id returned by the insert is the _id value, so it becomes the entity's roleId.
        entity.setRoleId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PCalendarMeta entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getRoleId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(PCalendarMeta entity) {
        // False for an entity that has never been given a roleId.
        return entity.getRoleId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
