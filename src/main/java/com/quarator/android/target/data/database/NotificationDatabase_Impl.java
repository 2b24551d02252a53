package com.quarator.android.target.data.database;

import androidx.room.g_2;
import androidx.room.l_2;
import androidx.room.t.e_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room-built database holding the single `notification` table. The CREATE statement in a, the
 * column map in g and the two hash literals must change together.
 */
public final class NotificationDatabase_Impl extends NotificationDatabase {
  /**
   * Volatile so the unlocked first check in getNotificationDao never sees a partly built DAO.
   */
  private volatile NotificationDao notificationDao;

  @Override
  protected g_2 e() {
    HashMap<String, String> shadowTablesMap = new HashMap<>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
    return new g_2(this, shadowTablesMap, _viewTables, "notification");
  }

  @Override
  protected e.j.a.c f(androidx.room.a configuration) {
    final l_2 _openCallback = new l_2(configuration, new l_2.a(1) {
      @Override
      public void a(e.j.a.b _db) {
        // Column types and NOT NULL flags here must match the map built in g, or validation
        // reports a mismatch when the database opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notification` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `startTime` TEXT, `endTime` TEXT, `imageUrl` TEXT, `linkUrl` TEXT, `read` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash literal must equal the first hash passed to the l_2 constructor below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ed371e9545d8cc5de7f85ee5ecf15534')");
      }

      @Override
      public void b(e.j.a.b _db) {
        // Drops every stored notification; no rows are carried over.
        _db.execSQL("DROP TABLE IF EXISTS `notification`");
        if (NotificationDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = NotificationDatabase_Impl.this.h.size(); _i < _size; _i++) {
            NotificationDatabase_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(e.j.a.b _db) {
        if (NotificationDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = NotificationDatabase_Impl.this.h.size(); _i < _size; _i++) {
            NotificationDatabase_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(e.j.a.b _db) {
        NotificationDatabase_Impl.this.a_4 = _db;
        NotificationDatabase_Impl.this.o(_db);
        if (NotificationDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = NotificationDatabase_Impl.this.h.size(); _i < _size; _i++) {
            NotificationDatabase_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(e.j.a.b _db) {
      }

      @Override
      public void f(e.j.a.b _db) {
        androidx.room.t.c.a(_db);
      }

      @Override
      protected l_2.b g(e.j.a.b _db) {
        final HashMap<String, e_2.a> _columnsNotification = new HashMap<String, e_2.a>(8);
        // Primary-key position is 1 for id and 0 for every other column, matching PRIMARY
        // KEY(`id`).
        _columnsNotification.put("id", new e_2.a("id", "TEXT", true, 1, null, 1));
        _columnsNotification.put("name", new e_2.a("name", "TEXT", true, 0, null, 1));
        _columnsNotification.put("startTime", new e_2.a("startTime", "TEXT", false, 0, null, 1));
        _columnsNotification.put("endTime", new e_2.a("endTime", "TEXT", false, 0, null, 1));
        _columnsNotification.put("imageUrl", new e_2.a("imageUrl", "TEXT", false, 0, null, 1));
        _columnsNotification.put("linkUrl", new e_2.a("linkUrl", "TEXT", false, 0, null, 1));
        _columnsNotification.put("read", new e_2.a("read", "INTEGER", true, 0, null, 1));
        _columnsNotification.put("deleted", new e_2.a("deleted", "INTEGER", true, 0, null, 1));
        final HashSet<e_2.b> _foreignKeysNotification = new HashSet<e_2.b>(0);
        final HashSet<e_2.d_2> _indicesNotification = new HashSet<e_2.d_2>(0);
        final e_2 _infoNotification = new e_2("notification", _columnsNotification, _foreignKeysNotification, _indicesNotification);
        final e_2 _existingNotification = e_2.a(_db, "notification");
        // Any difference in column type, nullability, key position, foreign keys or indices fails
        // this check. The message lists both the expected and the found schema.
        if (! _infoNotification.equals(_existingNotification)) {
          return new l_2.b(false, "notification(com.quarator.android.target.domain.Notification).\n"
                  + " Expected:\n" + _infoNotification + "\n"
                  + " Found:\n" + _existingNotification);
        }
        return new l_2.b(true, null);
      }
    }, "ed371e9545d8cc5de7f85ee5ecf15534", "f6be3c4059129a8a8ac543b46ee0a47a");
    final e.j.a.c.b.a _sqliteConfigBuilder = e.j.a.c.b.a(configuration.b);
    _sqliteConfigBuilder.c(configuration.c);
    _sqliteConfigBuilder.b(_openCallback);
    final e.j.a.c _helper = configuration.a.a(_sqliteConfigBuilder.a());
    return _helper;
  }

  @Override
  public NotificationDao getNotificationDao() {
    if (notificationDao != null) {
      return notificationDao;
    } else {
      // The second null check under the lock ensures only one NotificationDaoImpl is created, even
      // when threads race past the first check.
      synchronized(this) {
        if(notificationDao == null) {
          notificationDao = new NotificationDaoImpl(this);
        }
        return notificationDao;
      }
    }
  }
}
