/*
 * Creates and opens the Room SQLite database holding the favourites table, and hands out its
 * data-access object. createOpenHelper plugs a RoomOpenHelper delegate into the platform open
 * helper: the delegate creates the tables on first open, checks on later opens that the stored
 * table has the expected columns, and notifies registered callbacks on create, open and
 * destructive migration. The invalidation tracker watches favourites so observers can learn of
 * writes, and favouriteDao lazily builds one FavouriteDaoImpl bound to this database.
 */
package com.quarator.android.target.data.repo;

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

public final class FavouritesDatabase_Impl extends com.quarator.android.target.data.repo.FavouritesDatabase {
  /**
   * volatile so that a DAO published under the lock in favouriteDao is seen fully built by threads
   * reading it without the lock.
   */
  private volatile com.quarator.android.target.data.repo.FavouriteDao _favouriteDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 1 given to the delegate is the schema version; the first hash string passed below is the
    // same one createAllTables writes into room_master_table.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // baseProductCode is the NOT NULL primary key, which is what INSERT OR REPLACE in
        // FavouriteDaoImpl conflicts on, while productCode may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favourites` (`productCode` TEXT, `baseProductCode` TEXT NOT NULL, `favouritedTimeStamp` INTEGER NOT NULL, `name` TEXT, `largeImageUrl` TEXT, `formattedPrice` TEXT, `formattedWasPrice` TEXT, `url` TEXT, `isStock` INTEGER, `isLowOnlineStock` INTEGER, PRIMARY KEY(`baseProductCode`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2b38bafea79d9be9848aeb40fefafd5a')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `favourites`");
        // Callbacks are optional; with none registered the table is dropped without notification.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened database is stored and the invalidation tracker set up before registered
        // callbacks run.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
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
        // The expected description must mirror createAllTables exactly: in each Column the boolean
        // marks NOT NULL and the number is the primary-key position, so baseProductCode alone is
        // key column 1.
        final HashMap<String, TableInfo.Column> _columnsFavourites = new HashMap<String, TableInfo.Column>(10);
        _columnsFavourites.put("productCode", new TableInfo.Column("productCode", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("baseProductCode", new TableInfo.Column("baseProductCode", "TEXT", true, 1, null, 1));
        _columnsFavourites.put("favouritedTimeStamp", new TableInfo.Column("favouritedTimeStamp", "INTEGER", true, 0, null, 1));
        _columnsFavourites.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("largeImageUrl", new TableInfo.Column("largeImageUrl", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("formattedPrice", new TableInfo.Column("formattedPrice", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("formattedWasPrice", new TableInfo.Column("formattedWasPrice", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("isStock", new TableInfo.Column("isStock", "INTEGER", false, 0, null, 1));
        _columnsFavourites.put("isLowOnlineStock", new TableInfo.Column("isLowOnlineStock", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavourites = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavourites = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavourites = new TableInfo("favourites", _columnsFavourites, _foreignKeysFavourites, _indicesFavourites);
        final TableInfo _existingFavourites = TableInfo.read(_db, "favourites");
        // Any difference, such as a changed column type or nullability, fails validation with a
        // message showing the expected and found table shapes.
        if (!_infoFavourites.equals(_existingFavourites)) {
          return new RoomOpenHelper.ValidationResult(false, "favourites(com.quarator.android.target.domain.Favourite).\n"
                  + " Expected:\n" + _infoFavourites + "\n"
                  + " Found:\n" + _existingFavourites);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "2b38bafea79d9be9848aeb40fefafd5a", "602cb6a68b9e5feec1a83cae3cb63325");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openHelper);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The platform helper is created from the configured factory with the Room helper as its
    // callback, so the delegate methods above run on create, open and migrate.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only favourites is tracked; there are no shadow tables or views to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "favourites");
  }

  @Override
  public void clearAllTables() {
    // Clearing does blocking disk work, so it is refused on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `favourites`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete commits, a full WAL checkpoint writes the log back into the main file;
      // VACUUM then compacts the file, but only when no outer transaction is open, since SQLite
      // cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public com.quarator.android.target.data.repo.FavouriteDao favouriteDao() {
    // Double-checked locking: the unlocked read skips synchronizing once the DAO exists, and the
    // second check inside the lock stops two threads from each building one.
    if (_favouriteDao != null) {
      return _favouriteDao;
    } else {
      synchronized(this) {
        if(_favouriteDao == null) {
          _favouriteDao = new com.quarator.android.target.data.repo.FavouriteDaoImpl(this);
        }
        return _favouriteDao;
      }
    }
  }
}
