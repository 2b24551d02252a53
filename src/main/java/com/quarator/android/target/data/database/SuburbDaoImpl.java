/*
 * Reads rows of the suburb table through Room as observable lists, matching either the postcode or
 * the name column against a SQL LIKE pattern. Each finder binds its argument once into a pooled
 * RoomSQLiteQuery, then gives the database's invalidation tracker a Callable that runs that query
 * and turns every cursor row into a Suburb. The returned LiveData reruns the Callable whenever the
 * suburb table is reported changed, so observers get a fresh list after writes. The constructor
 * also builds insert, delete-by-id, update and delete-all statements against the same
 * RoomDatabase.
 */
package com.quarator.android.target.data.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.quarator.android.target.domain.Suburb;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class SuburbDaoImpl implements SuburbDao {
  /**
   * Shared by both finders: each query Callable runs against it, and its invalidation tracker
   * decides when the Callable runs again.
   */
  private final RoomDatabase database;

  public SuburbDaoImpl(RoomDatabase __db) {
    this.database = __db;
    new EntityInsertionAdapter<Suburb>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a bound id of 0 into NULL, so a Suburb with id 0 writes NULL to id while
        // any other id is written as given; OR REPLACE overwrites an existing row that conflicts
        // on a unique key instead of failing.
        return "INSERT OR REPLACE INTO `suburb` (`id`,`postcode`,`name`,`state`,`longitude`,`latitude`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Suburb value) {
        // Binding positions must follow the column list in createQuery: id 1, postcode 2, name 3,
        // state 4, longitude 5, latitude 6; null strings are bound as SQL NULL because bindString
        // cannot take null.
        statement.bindLong(1, value.getId());
        if (value.getPostcode() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getPostcode());
        }
        if (value.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getName());
        }
        if (value.getState() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getState());
        }
        statement.bindDouble(5, value.getLongitude());
        statement.bindDouble(6, value.getLatitude());
      }
    };
    new EntityDeletionOrUpdateAdapter<Suburb>(__db) {
      @Override
      public String createQuery() {
        // Deletes by id alone, so only the id is bound and the other Suburb fields play no part.
        return "DELETE FROM `suburb` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Suburb value) {
        statement.bindLong(1, value.getId());
      }
    };
    new EntityDeletionOrUpdateAdapter<Suburb>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT stops this statement on a constraint failure; id is bound both as the new value
        // (1) and in the WHERE clause (7), so the row keeps its key.
        return "UPDATE OR ABORT `suburb` SET `id` = ?,`postcode` = ?,`name` = ?,`state` = ?,`longitude` = ?,`latitude` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Suburb value) {
        statement.bindLong(1, value.getId());
        if (value.getPostcode() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getPostcode());
        }
        if (value.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getName());
        }
        if (value.getState() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getState());
        }
        statement.bindDouble(5, value.getLongitude());
        statement.bindDouble(6, value.getLatitude());
        statement.bindLong(7, value.getId());
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Takes no arguments and removes every suburb row.
        final String _query = "DELETE FROM suburb";
        return _query;
      }
    };
  }

  @Override
  public LiveData<List<Suburb>> findSuburbsByPostcode(String query) {
    // The caller's text is the whole LIKE pattern and no wildcards are added, so "30%" matches
    // postcodes starting with 30 while "3000" matches only 3000.
    final String _sql = "SELECT * FROM suburb WHERE postcode LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null query binds NULL, and LIKE NULL is never true, so the list comes back empty.
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    // false means the Callable is not wrapped in a transaction; the tracker reruns it after each
    // change to suburb while the LiveData is active.
    return database.getInvalidationTracker().createLiveData(new String[]{"suburb"}, false, new Callable<List<Suburb>>() {
      @Override
      public List<Suburb> call() throws Exception {
        // The same bound statement serves every rerun, which is why it is released only in
        // finalize below and not after one query.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Columns are found by name, so the row mapping does not depend on the order SELECT *
          // returns them in; a missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPostcode = CursorUtil.getColumnIndexOrThrow(_cursor, "postcode");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          // Sizing the list to the row count avoids regrowth; no matching rows gives an empty
          // list, never null.
          final List<Suburb> _result = new ArrayList<Suburb>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Suburb _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpPostcode;
            _tmpPostcode = _cursor.getString(_cursorIndexOfPostcode);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpState;
            _tmpState = _cursor.getString(_cursorIndexOfState);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            _item = new Suburb(_tmpId,_tmpPostcode,_tmpName,_tmpState,_tmpLongitude,_tmpLatitude);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when reading a row throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement goes back to the pool only once this Callable is collected, since
        // every rerun needs it.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<Suburb>> findSuburbsByName(String query) {
    // Same flow as findSuburbsByPostcode but on the name column; "Rich%" matches names beginning
    // with Rich.
    final String _sql = "SELECT * FROM suburb WHERE name LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    // Both finders watch the same table, so one write to suburb refreshes observers of either
    // list.
    return database.getInvalidationTracker().createLiveData(new String[]{"suburb"}, false, new Callable<List<Suburb>>() {
      @Override
      public List<Suburb> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPostcode = CursorUtil.getColumnIndexOrThrow(_cursor, "postcode");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final List<Suburb> _result = new ArrayList<Suburb>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Suburb _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpPostcode;
            _tmpPostcode = _cursor.getString(_cursorIndexOfPostcode);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpState;
            _tmpState = _cursor.getString(_cursorIndexOfState);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            _item = new Suburb(_tmpId,_tmpPostcode,_tmpName,_tmpState,_tmpLongitude,_tmpLatitude);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released here and not after a query, because each rerun binds nothing new and reuses the
        // statement.
        _statement.release();
      }
    });
  }
}
