package com.quarator.android.target.data.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.j_2;
import androidx.room.m_2;
import androidx.room.q;

import com.quarator.android.target.domain.Notification;

import e.j.a.f_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps Notification to the `notification` table. Booleans are stored as 1 and 0 and read back as
 * true for any non-zero value.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NotificationDaoImpl implements NotificationDao {
  private final j_2 database;

  private final androidx.room.c<Notification> insertionAdapter;

  private final androidx.room.b<Notification> updateAdapter;

  private final q deleteAllAdapter;

  private final q markAllReadAdapter;

  public NotificationDaoImpl(j_2 database) {
    this.database = database;
    this.insertionAdapter = new androidx.room.c<Notification>(database) {
      @Override
      public String d() {
        // REPLACE makes inserting an existing id overwrite that entire row.
        return "INSERT OR REPLACE INTO `notification` (`id`,`name`,`startTime`,`endTime`,`imageUrl`,`linkUrl`,`read`,`deleted`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void g(f_2 stmt, Notification value) {
        // The id and name columns are NOT NULL, so a null id or name makes the statement fail.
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
      }
    };
    this.updateAdapter = new androidx.room.b<Notification>(database) {
      @Override
      public String d() {
        // The id is both set and matched (parameter 9), so the row keeps its id. An id with no
        // stored row changes nothing.
        return "UPDATE OR ABORT `notification` SET `id` = ?,`name` = ?,`startTime` = ?,`endTime` = ?,`imageUrl` = ?,`linkUrl` = ?,`read` = ?,`deleted` = ? WHERE `id` = ?";
      }

      @Override
      public void g(f_2 stmt, Notification value) {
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
        if (value.getId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getId());
        }
      }
    };
    this.deleteAllAdapter = new q(database) {
      @Override
      public String d() {
        // Removes every row, including rows whose deleted flag is 0.
        final String _query = "DELETE FROM notification";
        return _query;
      }
    };
    this.markAllReadAdapter = new q(database) {
      @Override
      public String d() {
        // Touches only unread rows and leaves the deleted flag as it is.
        final String _query = "UPDATE  notification SET read=1 WHERE read = 0";
        return _query;
      }
    };
  }

  @Override
  public void deleteAll() {
    this.database.b();
    // The statement is taken before the try, so the finally block always has it. g() and f(stmt)
    // run even when execution throws.
    final f_2 stmt = deleteAllAdapter.a();
    this.database.c();
    try {
      stmt.executeUpdateDelete();
      this.database.t();
    } finally {
      this.database.g();
      deleteAllAdapter.f(stmt);
    }
  }

  @Override
  public void update(final Notification notification) {
    this.database.b();
    this.database.c();
    try {
      updateAdapter.h(notification);
      this.database.t();
    } finally {
      this.database.g();
    }
  }

  @Override
  public void markAllAsRead() {
    this.database.b();
    // Same ordering as deleteAll: the statement is taken first, and f(stmt) runs after g() on
    // every path.
    final f_2 stmt = markAllReadAdapter.a();
    this.database.c();
    try {
      stmt.executeUpdateDelete();
      this.database.t();
    } finally {
      this.database.g();
      markAllReadAdapter.f(stmt);
    }
  }

  @Override
  public List<Notification> getAll() {
    final String _sql = "SELECT * FROM notification";
    final m_2 _statement = m_2.e(_sql, 0);
    this.database.b();
    final Cursor _cursor = androidx.room.t.c.b(this.database, _statement, false, null);
    try {
      // Indexes are looked up by name once, so the column order returned by SELECT * does not
      // matter.
      final int _cursorIndexOfId = androidx.room.t.b.b(_cursor, "id");
      final int _cursorIndexOfName = androidx.room.t.b.b(_cursor, "name");
      final int _cursorIndexOfStartTime = androidx.room.t.b.b(_cursor, "startTime");
      final int _cursorIndexOfEndTime = androidx.room.t.b.b(_cursor, "endTime");
      final int _cursorIndexOfImageUrl = androidx.room.t.b.b(_cursor, "imageUrl");
      final int _cursorIndexOfLinkUrl = androidx.room.t.b.b(_cursor, "linkUrl");
      final int _cursorIndexOfRead = androidx.room.t.b.b(_cursor, "read");
      final int _cursorIndexOfDeleted = androidx.room.t.b.b(_cursor, "deleted");
      // Presized to the row count. An empty table gives an empty list, never null.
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
      // The cursor and the statement are released on every path, including when building a row
      // throws.
      _cursor.close();
      _statement.i();
    }
  }

  @Override
  public void insertAll(final List<Notification> notifications) {
    this.database.b();
    this.database.c();
    try {
      insertionAdapter.h(notifications);
      this.database.t();
    } finally {
      this.database.g();
    }
  }

  @Override
  public LiveData<Integer> getUnreadCount() {
    final String _sql = "SELECT COUNT(id) FROM notification WHERE read = 0 AND deleted = 0";
    final m_2 _statement = m_2.e(_sql, 0);
    return database.i().d(new String[]{"notification"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = androidx.room.t.c.b(database, _statement, false, null);
        try {
          final Integer _result;
          // COUNT returns one non-null row. The null branches only leave the result null if no row
          // or a null value comes back.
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

      // call only closes its cursor. The statement it reuses on each run is released here, once
      // this callable is collected.
      @Override
      protected void finalize() {
        _statement.i();
      }
    });
  }

  @Override
  public LiveData<List<Notification>> getNotDeleted() {
    // Rows with the deleted flag set are excluded; read state is not filtered.
    final String _sql = "SELECT * FROM notification WHERE deleted = 0";
    final m_2 _statement = m_2.e(_sql, 0);
    return database.i().d(new String[]{"notification"}, false, new Callable<List<Notification>>() {
      @Override
      public List<Notification> call() throws Exception {
        final Cursor _cursor = androidx.room.t.c.b(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.t.b.b(_cursor, "id");
          final int _cursorIndexOfName = androidx.room.t.b.b(_cursor, "name");
          final int _cursorIndexOfStartTime = androidx.room.t.b.b(_cursor, "startTime");
          final int _cursorIndexOfEndTime = androidx.room.t.b.b(_cursor, "endTime");
          final int _cursorIndexOfImageUrl = androidx.room.t.b.b(_cursor, "imageUrl");
          final int _cursorIndexOfLinkUrl = androidx.room.t.b.b(_cursor, "linkUrl");
          final int _cursorIndexOfRead = androidx.room.t.b.b(_cursor, "read");
          final int _cursorIndexOfDeleted = androidx.room.t.b.b(_cursor, "deleted");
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

      @Override
      protected void finalize() {
        // As in getUnreadCount, the statement outlives each call and is released only here.
        _statement.i();
      }
    });
  }
}
