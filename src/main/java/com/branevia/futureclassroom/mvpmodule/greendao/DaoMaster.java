/*
 * Central greenDAO schema for five entity tables at schema version 11. It creates or drops all of
 * them, registers their DAO classes so that sessions can build DAOs from the shared config map,
 * and opens sessions. OpenHelper builds the tables when the database file is first created, while
 * DevOpenHelper handles any version change by dropping every table and creating them again.
 */
package com.branevia.futureclassroom.mvpmodule.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.branevia.futureclassroom.mvpmodule.resource.openfile.PhotoDaoDao;
import com.branevia.futureclassroom.net.retrofit.download.DownloadDaoDao;
import com.branevia.futureclassroom.net.retrofit.upload.UploadDaoDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 11): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper; when a stored database has a lower version, onUpgrade runs, and
     * in DevOpenHelper that wipes all data.
     */
    public static final int SCHEMA_VERSION = 11;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true each statement gets IF NOT EXISTS, so calls on an existing schema
        // do not fail; onCreate passes false because the file is new.
        UserIdInfoDaoDao.createTable(db, ifNotExists);
        VideoRecordDaoDao.createTable(db, ifNotExists);
        PhotoDaoDao.createTable(db, ifNotExists);
        DownloadDaoDao.createTable(db, ifNotExists);
        UploadDaoDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        UserIdInfoDaoDao.dropTable(db, ifExists);
        VideoRecordDaoDao.dropTable(db, ifExists);
        PhotoDaoDao.dropTable(db, ifExists);
        DownloadDaoDao.dropTable(db, ifExists);
        UploadDaoDao.dropTable(db, ifExists);
    }
    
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
            // Tables are dropped before onCreate rebuilds them with ifNotExists false, so running
            // the create step first would fail on tables that still exist.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // A raw SQLiteDatabase is wrapped in StandardDatabase so that both constructors end in the
        // same Database-based setup.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds a DaoConfig in daoConfigMap; DaoSession looks these up by DAO
        // class and clones them, so a DAO left out here makes session construction fail.
        registerDaoClass(UserIdInfoDaoDao.class);
        registerDaoClass(VideoRecordDaoDao.class);
        registerDaoClass(PhotoDaoDao.class);
        registerDaoClass(DownloadDaoDao.class);
        registerDaoClass(UploadDaoDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The Session identity scope caches entities per session, so repeated loads of one key
        // return the same object until the scope is cleared.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Opens the database through a {@link DevOpenHelper} and returns a new session on it.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // Each call builds its own helper and master, unlike DaoManager, which reuses a single
        // one.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

}
