/*
 * Implements NotificationDao with SQL against the `notification` table of a RoomDatabase. Each
 * write method (insertAll, update, deleteAll, markAllAsRead) runs inside a transaction. That
 * transaction commits only when the statement returns without throwing, and rolls back otherwise.
 * getAll queries synchronously on the calling thread. getUnreadCount and getNotDeleted return
 * LiveData whose query reruns through the database's invalidation tracker whenever the
 * `notification` table changes. The booleans read and deleted are stored as the integers 1 and 0
 * and read back as nonzero/zero.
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

import com.quarator.android.target.domain.Notification;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NotificationDaoImpl implements NotificationDao {
  private final RoomDatabase database;

  // Uses INSERT OR REPLACE, so inserting a notification whose id is already stored replaces that
  // whole row rather than failing.
  private final EntityInsertionAdapter<Notification> insertionAdapter;

  // Updates by id. Parameters 1 to 8 are the new column values and parameter 9 is the id in the
  // WHERE clause. A notification whose id is not stored matches no row and changes nothing.
  private final EntityDeletionOrUpdateAdapter<Notification> updateAdapter;

  // Shared statements are compiled once and reused; each call acquires the statement and must
  // release it when done.
  private final SharedSQLiteStatement deleteAllAdapter;

  private final SharedSQLiteStatement markAllReadAdapter;

  public NotificationDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Notification>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `notification` (`id`,`name`,`startTime`,`endTime`,`imageUrl`,`linkUrl`,`read`,`deleted`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Notification value) {
        // Parameter positions 1 to 8 follow the column order in the INSERT text. Null strings bind
        // SQL NULL, which the table's NOT NULL id and name columns reject.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getStartTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStartTime());
        }
        if (value.getEndTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEndTime());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImageUrl());
        }
        if (value.getLinkUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLinkUrl());
        }
        // true binds 1 and false binds 0; the read paths map any nonzero value back to true.
        final int _tmp;
        _tmp = value.getRead() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getDeleted() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Notification>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `notification` SET `id` = ?,`name` = ?,`startTime` = ?,`endTime` = ?,`imageUrl` = ?,`linkUrl` = ?,`read` = ?,`deleted` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Notification value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getStartTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStartTime());
        }
        if (value.getEndTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEndTime());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImageUrl());
        }
        if (value.getLinkUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLinkUrl());
        }
        final int _tmp;
        _tmp = value.getRead() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getDeleted() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        // The same id fills both the SET and WHERE positions, so the row's key never changes
        // through this update.
        if (value.getId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getId());
        }
      }
    };
    this.deleteAllAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM notification";
        return _query;
      }
    };
    this.markAllReadAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Touches only unread rows, including rows flagged deleted, since no deleted condition is
        // applied.
        final String _query = "UPDATE  notification SET read=1 WHERE read = 0";
        return _query;
      }
    };
  }

  @Override
  public void deleteAll() {
    this.database.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction opens. The finally block ends the
    // transaction first and then releases the statement, so the shared statement is returned even
    // when the delete throws.
    final SupportSQLiteStatement stmt = deleteAllAdapter.acquire();
    this.database.beginTransaction();
    try {
      stmt.executeUpdateDelete();
      // Reached only if the delete succeeded; without this call endTransaction rolls the delete
      // back.
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      deleteAllAdapter.release(stmt);
    }
  }

  @Override
  public void update(final Notification notification) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // If the update throws, setTransactionSuccessful is skipped and endTransaction rolls back.
      updateAdapter.handle(notification);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void markAllAsRead() {
    this.database.assertNotSuspendingTransaction();
    // Same acquire, transaction and release order as deleteAll, for the shared mark-read
    // statement.
    final SupportSQLiteStatement stmt = markAllReadAdapter.acquire();
    this.database.beginTransaction();
    try {
      stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      markAllReadAdapter.release(stmt);
    }
  }

  @Override
  public List<Notification> getAll() {
    final String _sql = "SELECT * FROM notification";
    // The query has no bound arguments, hence a count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      // Column positions are looked up once by name before iterating; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfLinkUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "linkUrl");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      // Sized from the row count; an empty table yields an empty list, not null.
      final List<Notification> _result = new ArrayList<Notification>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Notification _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpStartTime;
        _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
        final String _tmpEndTime;
        _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpLinkUrl;
        _tmpLinkUrl = _cursor.getString(_cursorIndexOfLinkUrl);
        final boolean _tmpRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRead);
        // Any nonzero stored value counts as read, for example 1 becomes true and 0 becomes false.
        _tmpRead = _tmp != 0;
        final boolean _tmpDeleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
        _tmpDeleted = _tmp_1 != 0;
        _item = new Notification(_tmpId,_tmpName,_tmpStartTime,_tmpEndTime,_tmpImageUrl,_tmpLinkUrl,_tmpRead,_tmpDeleted);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement happen in finally, so both occur even if
      // building a Notification throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(final List<Notification> notifications) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // The whole list is written inside one transaction, so a failure on any element rolls back
      // every row from this call. An empty list writes nothing and still commits.
      insertionAdapter.insert(notifications);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public LiveData<Integer> getUnreadCount() {
    // Counts rows that are both unread and not deleted. A row with read = 0 but deleted = 1 is not
    // counted.
    final String _sql = "SELECT COUNT(id) FROM notification WHERE read = 0 AND deleted = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData watches only the `notification` table and reruns the callable after any write
    // to it. false means the query is not wrapped in a transaction.
    return database.getInvalidationTracker().createLiveData(new String[]{"notification"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Integer _result;
          // An aggregate query without GROUP BY returns a single row. The null branches would only
          // leave the LiveData value null.
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is reused for every rerun of this callable, so it cannot be released after
      // one call. It is released only when the callable itself is garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<Notification>> getNotDeleted() {
    // Returns read and unread rows alike, filtered only on the deleted flag.
    final String _sql = "SELECT * FROM notification WHERE deleted = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return database.getInvalidationTracker().createLiveData(new String[]{"notification"}, false, new Callable<List<Notification>>() {
      @Override
      public List<Notification> call() throws Exception {
        // Each invalidation opens a fresh cursor and builds a new list.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfLinkUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "linkUrl");
          final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          // Mapping is the same as getAll: column indexes are resolved once, and integer flags are
          // read as nonzero true.
          final List<Notification> _result = new ArrayList<Notification>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Notification _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpStartTime;
            _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
            final String _tmpEndTime;
            _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            final String _tmpLinkUrl;
            _tmpLinkUrl = _cursor.getString(_cursorIndexOfLinkUrl);
            final boolean _tmpRead;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfRead);
            _tmpRead = _tmp != 0;
            final boolean _tmpDeleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_1 != 0;
            _item = new Notification(_tmpId,_tmpName,_tmpStartTime,_tmpEndTime,_tmpImageUrl,_tmpLinkUrl,_tmpRead,_tmpDeleted);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the shared statement only once the callable is collected, as in getUnreadCount.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
