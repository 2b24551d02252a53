/*
 * Builds the suburb database at schema version 3. The invalidation tracker watches the `suburb`
 * table. The open helper creates the table with an autoincrement key and a composite index on name
 * and postcode, then validates the existing schema, including that index, on open. clearAllTables
 * empties the table, then checkpoints and vacuums. suburbDao() lazily creates one SuburbDaoImpl,
 * shared by all callers through double-checked locking on a volatile field.
 */
package com.quarator.android.target.data.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class TargetDb_Impl extends TargetDb {
  /**
   * volatile so that the unlocked first read in suburbDao() sees a fully constructed instance.
   */
  private volatile SuburbDao suburbDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    HashMap<String, String> shadowTablesMap = new HashMap<>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
    // No shadow tables or views; `suburb` is the only tracked table.
    return new InvalidationTracker(this, shadowTablesMap, _viewTables, "suburb");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(3) declares schema version 3, which is compared with the stored database version to
    // decide whether migration is needed.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is an AUTOINCREMENT integer key, so SQLite assigns it on insert. Every other column
        // is NOT NULL, with coordinates stored as REAL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `suburb` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `postcode` TEXT NOT NULL, `name` TEXT NOT NULL, `state` TEXT NOT NULL, `longitude` REAL NOT NULL, `latitude` REAL NOT NULL)");
        // A non-unique index over (name, postcode), in that column order.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_suburb_name_postcode` ON `suburb` (`name`, `postcode`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Must equal the first hash passed to the RoomOpenHelper constructor below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '85668ce8d71719c632d896ca33dfa59d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `suburb`");
        // Registered callbacks hear of the destructive migration only after the table is dropped;
        // a null callback list is skipped.
        if (TargetDb_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = TargetDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            TargetDb_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (TargetDb_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = TargetDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            TargetDb_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open database and starts the tracker before user callbacks run, so they see a
        // tracked database.
        TargetDb_Impl.this.mDatabase = _db;
        TargetDb_Impl.this.internalInitInvalidationTracker(_db);
        if (TargetDb_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = TargetDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            TargetDb_Impl.this.mCallbacks.get(_i).onOpen(_db);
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
        final HashMap<String, TableInfo.Column> _columnsSuburb = new HashMap<String, TableInfo.Column>(6);
        // true marks NOT NULL and the number is the primary-key position: id is 1, the sole key
        // column, and the rest are 0.
        _columnsSuburb.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSuburb.put("postcode", new TableInfo.Column("postcode", "TEXT", true, 0, null, 1));
        _columnsSuburb.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsSuburb.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, 1));
        _columnsSuburb.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
        _columnsSuburb.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSuburb = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSuburb = new HashSet<TableInfo.Index>(1);
        // Must match the created index exactly: same name, non-unique, and columns name then
        // postcode. Otherwise validation fails.
        _indicesSuburb.add(new TableInfo.Index("index_suburb_name_postcode", false, Arrays.asList("name", "postcode")));
        final TableInfo _infoSuburb = new TableInfo("suburb", _columnsSuburb, _foreignKeysSuburb, _indicesSuburb);
        final TableInfo _existingSuburb = TableInfo.read(_db, "suburb");
        // A mismatch fails validation with a message showing the expected and found table layouts.
        if (! _infoSuburb.equals(_existingSuburb)) {
          return new RoomOpenHelper.ValidationResult(false, "suburb(com.quarator.android.target.domain.Suburb).\n"
                  + " Expected:\n" + _infoSuburb + "\n"
                  + " Found:\n" + _existingSuburb);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "85668ce8d71719c632d896ca33dfa59d", "b93c565de35186dc08c08ef5d1a6c3e7");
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
      // Deletes rows but keeps the table and index. The AUTOINCREMENT counter is left as is,
      // because only the rows are removed.
      _db.execSQL("DELETE FROM `suburb`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Checkpoint and VACUUM run after the transaction ends; VACUUM is skipped if an outer
      // transaction is still open, since SQLite forbids it there.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SuburbDao suburbDao() {
    // Fast path without locking once the DAO exists; the synchronized second check ensures only
    // one instance is ever created.
    if (suburbDao != null) {
      return suburbDao;
    } else {
      synchronized(this) {
        if(suburbDao == null) {
          suburbDao = new SuburbDaoImpl(this);
        }
        return suburbDao;
      }
    }
  }
}
