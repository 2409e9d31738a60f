/*
 * Ties the three greenDAO tables together at schema version 6. The static helpers create or drop
 * every table in a fixed order, the constructor registers each DAO class so its config lands in
 * the inherited daoConfigMap, and newSession hands that map to a DaoSession. OpenHelper builds the
 * tables on a fresh database, while DevOpenHelper rebuilds them on any version change.
 * newDevSession chains these steps: it opens a writable database through DevOpenHelper, wraps it
 * in a DaoMaster and returns a session-scoped session.
 */
package nl.brabezo.geon.parrocomlib.entities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 6): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper as the database version; raising it makes the helper call
     * onUpgrade with the version stored on the device as oldVersion.
     */
    public static final int SCHEMA_VERSION = 6;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // The flag is forwarded to each DAO; for PCalendarMetaDao it adds IF NOT EXISTS to both
        // the table and its index, so existing tables are left alone instead of causing an error.
        PCalendarMetaDao.createTable(db, ifNotExists);
        PPushIdentifierDao.createTable(db, ifNotExists);
        PRoleDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true, a table that is already missing does not make the DROP fail;
        // DevOpenHelper relies on this during upgrade.
        PCalendarMetaDao.dropTable(db, ifExists);
        PPushIdentifierDao.dropTable(db, ifExists);
        PRoleDao.dropTable(db, ifExists);
    }
    
    /**
     * Each call builds a new helper and DaoMaster, and because DevOpenHelper is used, an older
     * on-disk schema is wiped rather than migrated.
     */
    public static DaoSession newDevSession(Context context, String name) {
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
    
    /**
     * Wraps the raw Android database in greenDAO's Database abstraction so the other constructor
     * can do the work.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }
    
    /**
     * All three DAO classes must be registered before newSession, because DaoSession looks up each
     * one in daoConfigMap and calling clone on a missing entry would throw NullPointerException.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(PCalendarMetaDao.class);
        registerDaoClass(PPushIdentifierDao.class);
        registerDaoClass(PRoleDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session scope makes repeated loads of one key within this session return the same cached
        // object until DaoSession.clear is called.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller pick the caching mode, for example IdentityScopeType.None to get a new
        // object on every load.
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }
    
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }
    
        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false because a brand-new database cannot already hold these tables, so a plain
            // CREATE TABLE is used.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }
    
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }
    
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drop must come before onCreate, which creates without IF NOT EXISTS; every row is
            // lost whatever oldVersion was.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
