package com.quarator.android.target.data.database;

import androidx.room.g_2;
import androidx.room.l_2;
import androidx.room.t.e_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room-built database holding the `suburb` table and one index on (name, postcode). The creation
 * SQL, the validation map in g and the hash literals must change together.
 */
public final class TargetDb_Impl extends TargetDb {
  /**
   * Volatile so the unlocked first check in suburbDao never sees a partly built DAO.
   */
  private volatile SuburbDao suburbDao;

  @Override
  protected g_2 e() {
    HashMap<String, String> shadowTablesMap = new HashMap<>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
    return new g_2(this, shadowTablesMap, _viewTables, "suburb");
  }

  @Override
  protected e.j.a.c f(androidx.room.a configuration) {
    final l_2 _openCallback = new l_2(configuration, new l_2.a(3) {
      @Override
      public void a(e.j.a.b _db) {
        // With AUTOINCREMENT, SQLite never reuses the id of a deleted row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `suburb` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `postcode` TEXT NOT NULL, `name` TEXT NOT NULL, `state` TEXT NOT NULL, `longitude` REAL NOT NULL, `latitude` REAL NOT NULL)");
        // The index name and its column order must match the index entry added in g.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_suburb_name_postcode` ON `suburb` (`name`, `postcode`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Must equal the first hash passed to the l_2 constructor below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '85668ce8d71719c632d896ca33dfa59d')");
      }

      @Override
      public void b(e.j.a.b _db) {
        // Drops all suburb rows; nothing is carried over.
        _db.execSQL("DROP TABLE IF EXISTS `suburb`");
        if (TargetDb_Impl.this.h != null) {
          for (int _i = 0, _size = TargetDb_Impl.this.h.size(); _i < _size; _i++) {
            TargetDb_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(e.j.a.b _db) {
        if (TargetDb_Impl.this.h != null) {
          for (int _i = 0, _size = TargetDb_Impl.this.h.size(); _i < _size; _i++) {
            TargetDb_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(e.j.a.b _db) {
        TargetDb_Impl.this.a_4 = _db;
        TargetDb_Impl.this.o(_db);
        if (TargetDb_Impl.this.h != null) {
          for (int _i = 0, _size = TargetDb_Impl.this.h.size(); _i < _size; _i++) {
            TargetDb_Impl.this.h.get(_i).c(_db);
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
        final HashMap<String, e_2.a> _columnsSuburb = new HashMap<String, e_2.a>(6);
        _columnsSuburb.put("id", new e_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsSuburb.put("postcode", new e_2.a("postcode", "TEXT", true, 0, null, 1));
        _columnsSuburb.put("name", new e_2.a("name", "TEXT", true, 0, null, 1));
        _columnsSuburb.put("state", new e_2.a("state", "TEXT", true, 0, null, 1));
        _columnsSuburb.put("longitude", new e_2.a("longitude", "REAL", true, 0, null, 1));
        _columnsSuburb.put("latitude", new e_2.a("latitude", "REAL", true, 0, null, 1));
        final HashSet<e_2.b> _foreignKeysSuburb = new HashSet<e_2.b>(0);
        final HashSet<e_2.d_2> _indicesSuburb = new HashSet<e_2.d_2>(1);
        // false matches the non-unique CREATE INDEX above. Keep the column order as name, then
        // postcode.
        _indicesSuburb.add(new e_2.d_2("index_suburb_name_postcode", false, Arrays.asList("name", "postcode")));
        final e_2 _infoSuburb = new e_2("suburb", _columnsSuburb, _foreignKeysSuburb, _indicesSuburb);
        final e_2 _existingSuburb = e_2.a(_db, "suburb");
        if (! _infoSuburb.equals(_existingSuburb)) {
          return new l_2.b(false, "suburb(com.quarator.android.target.domain.Suburb).\n"
                  + " Expected:\n" + _infoSuburb + "\n"
                  + " Found:\n" + _existingSuburb);
        }
        return new l_2.b(true, null);
      }
    }, "85668ce8d71719c632d896ca33dfa59d", "b93c565de35186dc08c08ef5d1a6c3e7");
    final e.j.a.c.b.a _sqliteConfigBuilder = e.j.a.c.b.a(configuration.b);
    _sqliteConfigBuilder.c(configuration.c);
    _sqliteConfigBuilder.b(_openCallback);
    final e.j.a.c _helper = configuration.a.a(_sqliteConfigBuilder.a());
    return _helper;
  }

  @Override
  public SuburbDao suburbDao() {
    if (suburbDao != null) {
      return suburbDao;
    } else {
      // Re-checked under the lock so only one SuburbDaoImpl is ever created.
      synchronized(this) {
        if(suburbDao == null) {
          suburbDao = new SuburbDaoImpl(this);
        }
        return suburbDao;
      }
    }
  }
}
