/*
 * Stores and reads Favourite records in the favourites table through Room, with blocking calls on
 * the caller's thread. The insert adapter and the two delete statements are built once in the
 * constructor and reused. Each write opens a transaction, runs, marks success and ends the
 * transaction in finally, so an exception rolls the write back. Reads acquire a pooled
 * RoomSQLiteQuery, map cursor rows to Favourite objects by column name, and close the cursor and
 * release the query in finally. Every method asserts it is not inside a suspending transaction
 * before touching the database.
 */
package com.quarator.android.target.data.repo;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.quarator.android.target.domain.Favourite;

import java.util.ArrayList;
import java.util.List;

public final class FavouriteDaoImpl implements FavouriteDao {
  private final RoomDatabase database;

  /**
   * Built once and shared by insert and insertAll; it binds all ten columns in the order of its
   * column list.
   */
  private final EntityInsertionAdapter<Favourite> favouriteInsertAdapter;

  /**
   * Reused delete statement: each call acquires it, binds both codes, executes, and must release
   * it afterwards.
   */
  private final SharedSQLiteStatement deleteByCodesStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  public FavouriteDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.favouriteInsertAdapter = new EntityInsertionAdapter<Favourite>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a favourite whose primary key, baseProductCode, already exists
        // overwrite the stored row, so favouriting the same base product again replaces it, for
        // example with a newer timestamp.
        return "INSERT OR REPLACE INTO `favourites` (`productCode`,`baseProductCode`,`favouritedTimeStamp`,`name`,`largeImageUrl`,`formattedPrice`,`formattedWasPrice`,`url`,`isStock`,`isLowOnlineStock`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Favourite value) {
        if (value.getProductCode() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getProductCode());
        }
        if (value.getBaseProductCode() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getBaseProductCode());
        }
        statement.bindLong(3, value.getFavouritedTimeStamp());
        if (value.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getName());
        }
        if (value.getLargeImageUrl() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getLargeImageUrl());
        }
        if (value.getFormattedPrice() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getFormattedPrice());
        }
        if (value.getFormattedWasPrice() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getFormattedWasPrice());
        }
        if (value.getUrl() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getUrl());
        }
        final Integer _tmp;
        // A Boolean is stored as 1 or 0 and a null Boolean as NULL, so all three states survive a
        // round trip: TRUE becomes 1, FALSE 0, null NULL.
        _tmp = value.isStock() == null ? null : (value.isStock() ? 1 : 0);
        if (_tmp == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, _tmp);
        }
        final Integer _tmp_1;
        _tmp_1 = value.isLowOnlineStock() == null ? null : (value.isLowOnlineStock() ? 1 : 0);
        if (_tmp_1 == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, _tmp_1);
        }
      }
    };
    this.deleteByCodesStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row matching either code, so one call can delete several rows, such as one
        // matching the product code and another matching the base code.
        final String _query = "DELETE from favourites WHERE productCode = ? OR baseProductCode = ?";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM favourites";
        return _query;
      }
    };
  }

  @Override
  public void insert(Favourite favourite) {
    // The single insert runs in its own transaction; the finally block ends it whether or not the
    // insert throws.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      favouriteInsertAdapter.insert(favourite);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteByCodes(String baseProductCode, String productCode) {
    database.assertNotSuspendingTransaction();
    // The SQL's first placeholder is productCode and the second baseProductCode, the reverse of
    // the parameter order, so the bindings below follow the SQL rather than the signature.
    final SupportSQLiteStatement _stmt = deleteByCodesStatement.acquire();
    int _argIndex = 1;
    // A null code binds NULL, and = NULL is never true, so that half of the OR matches no row.
    if (productCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, productCode);
    }
    _argIndex = 2;
    if (baseProductCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, baseProductCode);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // Releasing after the transaction ends lets the shared statement be acquired again; it runs
      // even when the delete throws.
      deleteByCodesStatement.release(_stmt);
    }
  }

  @Override
  public Favourite getOldest() {
    // Ascending order with LIMIT 1 keeps the smallest favouritedTimeStamp, so stored timestamps
    // 100, 50 and 75 return the row with 50.
    final String _sql = "SELECT * FROM favourites ORDER BY favouritedTimeStamp LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Favourite _result;
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfProductCode = CursorUtil.getColumnIndexOrThrow(_cursor, "productCode");
      final int _cursorIndexOfBaseProductCode = CursorUtil.getColumnIndexOrThrow(_cursor, "baseProductCode");
      final int _cursorIndexOfFavouritedTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "favouritedTimeStamp");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLargeImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "largeImageUrl");
      final int _cursorIndexOfFormattedPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "formattedPrice");
      final int _cursorIndexOfFormattedWasPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "formattedWasPrice");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfStock = CursorUtil.getColumnIndexOrThrow(_cursor, "isStock");
      final int _cursorIndexOfLowOnlineStock = CursorUtil.getColumnIndexOrThrow(_cursor, "isLowOnlineStock");
      // An empty table gives the cursor no first row, so the method returns null rather than
      // throwing.
      if (_cursor.moveToFirst()) {
        final String _tmpProductCode;
        _tmpProductCode = _cursor.getString(_cursorIndexOfProductCode);
        final String _tmpBaseProductCode;
        _tmpBaseProductCode = _cursor.getString(_cursorIndexOfBaseProductCode);
        final long _tmpFavouritedTimeStamp;
        _tmpFavouritedTimeStamp = _cursor.getLong(_cursorIndexOfFavouritedTimeStamp);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpLargeImageUrl;
        _tmpLargeImageUrl = _cursor.getString(_cursorIndexOfLargeImageUrl);
        final String _tmpFormattedPrice;
        _tmpFormattedPrice = _cursor.getString(_cursorIndexOfFormattedPrice);
        final String _tmpFormattedWasPrice;
        _tmpFormattedWasPrice = _cursor.getString(_cursorIndexOfFormattedWasPrice);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final Boolean _tmpStock;
        final Integer _tmp;
        // isNull is checked before getInt so that a stored NULL keeps its null state instead of
        // being read as a number.
        if (_cursor.isNull(_cursorIndexOfStock)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfStock);
        }
        // Any non-zero value reads as true: 1 or 2 gives TRUE, 0 gives FALSE.
        _tmpStock = _tmp == null ? null : _tmp != 0;
        final Boolean _tmpLowOnlineStock;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLowOnlineStock)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfLowOnlineStock);
        }
        _tmpLowOnlineStock = _tmp_1 == null ? null : _tmp_1 != 0;
        _result = new Favourite(_tmpProductCode,_tmpBaseProductCode,_tmpFavouritedTimeStamp,_tmpName,_tmpLargeImageUrl,_tmpFormattedPrice,_tmpFormattedWasPrice,_tmpUrl,_tmpStock,_tmpLowOnlineStock);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both the cursor and the pooled query are given back in finally, so a mapping error leaks
      // neither.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    // No arguments to bind; the shared statement is acquired, executed in a transaction and
    // released.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public List<Favourite> getAll() {
    // DESC puts the newest favouritedTimeStamp first, the opposite order to getOldest.
    final String _sql = "SELECT *  FROM favourites ORDER BY favouritedTimeStamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfProductCode = CursorUtil.getColumnIndexOrThrow(_cursor, "productCode");
      final int _cursorIndexOfBaseProductCode = CursorUtil.getColumnIndexOrThrow(_cursor, "baseProductCode");
      final int _cursorIndexOfFavouritedTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "favouritedTimeStamp");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLargeImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "largeImageUrl");
      final int _cursorIndexOfFormattedPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "formattedPrice");
      final int _cursorIndexOfFormattedWasPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "formattedWasPrice");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfStock = CursorUtil.getColumnIndexOrThrow(_cursor, "isStock");
      final int _cursorIndexOfLowOnlineStock = CursorUtil.getColumnIndexOrThrow(_cursor, "isLowOnlineStock");
      // An empty table yields an empty list, not null.
      final List<Favourite> _result = new ArrayList<Favourite>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Favourite _item;
        final String _tmpProductCode;
        _tmpProductCode = _cursor.getString(_cursorIndexOfProductCode);
        final String _tmpBaseProductCode;
        _tmpBaseProductCode = _cursor.getString(_cursorIndexOfBaseProductCode);
        final long _tmpFavouritedTimeStamp;
        _tmpFavouritedTimeStamp = _cursor.getLong(_cursorIndexOfFavouritedTimeStamp);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpLargeImageUrl;
        _tmpLargeImageUrl = _cursor.getString(_cursorIndexOfLargeImageUrl);
        final String _tmpFormattedPrice;
        _tmpFormattedPrice = _cursor.getString(_cursorIndexOfFormattedPrice);
        final String _tmpFormattedWasPrice;
        _tmpFormattedWasPrice = _cursor.getString(_cursorIndexOfFormattedWasPrice);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final Boolean _tmpStock;
        final Integer _tmp;
        // Same null-preserving read as in getOldest: NULL stays null, 0 is FALSE, any other value
        // is TRUE.
        if (_cursor.isNull(_cursorIndexOfStock)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfStock);
        }
        _tmpStock = _tmp == null ? null : _tmp != 0;
        final Boolean _tmpLowOnlineStock;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLowOnlineStock)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfLowOnlineStock);
        }
        _tmpLowOnlineStock = _tmp_1 == null ? null : _tmp_1 != 0;
        _item = new Favourite(_tmpProductCode,_tmpBaseProductCode,_tmpFavouritedTimeStamp,_tmpName,_tmpLargeImageUrl,_tmpFormattedPrice,_tmpFormattedWasPrice,_tmpUrl,_tmpStock,_tmpLowOnlineStock);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) from favourites";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final int _result;
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // COUNT(*) returns one row even for an empty table, so the else branch yielding 0 is only a
      // fallback.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(List<Favourite> favourites) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The whole list goes in one transaction: if any row throws, setTransactionSuccessful is
      // skipped and endTransaction rolls back every row already inserted.
      favouriteInsertAdapter.insert(favourites);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
