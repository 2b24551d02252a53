/*
 * Builds the notification database at schema version 1. It supplies an invalidation tracker that
 * watches the `notification` table. It also supplies an open helper whose delegate creates, drops,
 * validates and opens the schema, plus a method that empties the table. notificationDao() lazily
 * creates one NotificationDaoImpl and hands the same instance to every caller. When the database
 * opens, onOpen stores the database and starts the tracker before running registered callbacks.
 */
package com.quarator.android.target.data.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class NotificationDatabase_Impl extends NotificationDatabase {
  /**
   * volatile so that the unsynchronized first check in notificationDao() sees a fully constructed
   * instance.
   */
  private volatile NotificationDao notificationDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty maps mean no shadow tables or views; `notification` is the only tracked table.
    HashMap<String, String> shadowTablesMap = new HashMap<>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
    return new InvalidationTracker(this, shadowTablesMap, _viewTables, "notification");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1. The first hash string passed after the delegate must
    // equal the value stored in room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is the TEXT primary key and name is required. The times and URLs may be null, and
        // read and deleted are required integers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notification` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `startTime` TEXT, `endTime` TEXT, `imageUrl` TEXT, `linkUrl` TEXT, `read` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash literal must equal the first hash passed to the RoomOpenHelper constructor below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ed371e9545d8cc5de7f85ee5ecf15534')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `notification`");
        // Callbacks are notified after the table is dropped; mCallbacks may be null when none were
        // registered.
        if (NotificationDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = NotificationDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            NotificationDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (NotificationDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = NotificationDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            NotificationDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker initialised before callbacks run, so
        // callbacks already see a usable, tracked database.
        NotificationDatabase_Impl.this.mDatabase = _db;
        NotificationDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (NotificationDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = NotificationDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            NotificationDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected schema. In each Column, true marks NOT NULL, and the next number is the
        // primary-key position: id is 1, the only key column, and every other column is 0.
        final HashMap<String, TableInfo.Column> _columnsNotification = new HashMap<String, TableInfo.Column>(8);
        _columnsNotification.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsNotification.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsNotification.put("startTime", new TableInfo.Column("startTime", "TEXT", false, 0, null, 1));
        _columnsNotification.put("endTime", new TableInfo.Column("endTime", "TEXT", false, 0, null, 1));
        _columnsNotification.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0, null, 1));
        _columnsNotification.put("linkUrl", new TableInfo.Column("linkUrl", "TEXT", false, 0, null, 1));
        _columnsNotification.put("read", new TableInfo.Column("read", "INTEGER", true, 0, null, 1));
        _columnsNotification.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotification = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotification = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotification = new TableInfo("notification", _columnsNotification, _foreignKeysNotification, _indicesNotification);
        final TableInfo _existingNotification = TableInfo.read(_db, "notification");
        // A mismatch returns a failed result whose message lists the expected and found table
        // layouts side by side.
        if (! _infoNotification.equals(_existingNotification)) {
          return new RoomOpenHelper.ValidationResult(false, "notification(com.quarator.android.target.domain.Notification).\n"
                  + " Expected:\n" + _infoNotification + "\n"
                  + " Found:\n" + _existingNotification);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ed371e9545d8cc5de7f85ee5ecf15534", "f6be3c4059129a8a8ac543b46ee0a47a");
    // The helper is created through the configured factory, using the configured file name and the
    // RoomOpenHelper above as its callback.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfigBuilder.build());
    return _helper;
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `notification`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally after the transaction ends. VACUUM is skipped while an outer transaction
      // is still open, because SQLite cannot vacuum inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public NotificationDao notificationDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check stops two threads from each creating one.
    if (notificationDao != null) {
      return notificationDao;
    } else {
      synchronized(this) {
        if(notificationDao == null) {
          notificationDao = new NotificationDaoImpl(this);
        }
        return notificationDao;
      }
    }
  }
}
