/*
 * Defines the greenDAO schema at version 5 for the DownloadTaskBean and User tables. The
 * constructor registers both DAO classes so their configs land in the inherited daoConfigMap, and
 * each newSession builds a DaoSession over the same database and that map. The static helpers
 * create or drop both tables, download tasks first. DevOpenHelper creates all tables when the
 * database file is first made; being abstract, it has to be subclassed before use.
 */
package com.teldetor.sdk.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Given to both the open helper and the base master; raising it makes the helper's upgrade
     * callback run on databases created at a lower version.
     */
    public static final int SCHEMA_VERSION = 5;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Passing ifNotExists as true lets this run against a database that already holds these
        // tables without failing.
        DownloadTaskBeanDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        DownloadTaskBeanDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
    }
    
    public static abstract class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough here because onCreate only runs for a brand-new database file, where
            // the tables cannot exist yet.
            createAllTables(db, false);
        }
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration puts a DaoConfig into daoConfigMap; DaoSession looks up and clones
        // these configs, so a DAO left out here would have no config to find.
        registerDaoClass(DownloadTaskBeanDao.class);
        registerDaoClass(UserDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session scope caches entities per session, so loading the same row twice in one session
        // gives back the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
