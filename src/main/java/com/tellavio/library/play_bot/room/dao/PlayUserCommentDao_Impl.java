/*
 * Stores PlayUserComment objects as rows of the play_user_comment table in a Room database and
 * reads them back, either once on the calling thread or as LiveData that runs its query again
 * whenever that table changes. The constructor builds four reusable statement holders on the same
 * database: insert, delete, update and clear-all. Each write method runs one of them inside a
 * transaction. The comment's type enum is stored as an integer through one EnumConverter instance,
 * and every read maps cursor rows to new PlayUserComment objects using the same three columns.
 */
package com.tellavio.library.play_bot.room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tellavio.library.play_bot.models.PlayUserComment;
import com.tellavio.library.play_bot.room.converters.EnumConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class PlayUserCommentDao_Impl implements PlayUserCommentDao {
  /**
   * Database that every adapter, shared statement and query in this class runs against.
   */
  private final RoomDatabase db;

  private final EntityInsertionAdapter<PlayUserComment> __insertionAdapterOfPlayUserComment;

  private final EntityDeletionOrUpdateAdapter<PlayUserComment> __deletionAdapterOfPlayUserComment;

  private final EntityDeletionOrUpdateAdapter<PlayUserComment> __updateAdapterOfPlayUserComment;

  private final SharedSQLiteStatement __preparedStmtOfClearAllPlayUserComments;

  /**
   * A single converter is used both when binding writes and when mapping rows, so the integer
   * written for a type is the one read back for it.
   */
  private final EnumConverter enumConverter = new EnumConverter();

  public PlayUserCommentDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfPlayUserComment = new EntityInsertionAdapter<PlayUserComment>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL instead of 0 when the entity's commentId is 0. OR IGNORE makes
        // SQLite skip a row that breaks a constraint, such as an existing commentId, instead of
        // raising an error.
        return "INSERT OR IGNORE INTO `play_user_comment` (`commentId`,`comment`,`type`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlayUserComment value) {
        // Bind positions 1 to 3 follow the column order in the INSERT text above.
        stmt.bindLong(1, value.getCommentId());
        if (value.getComment() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getComment());
        }
        final Integer _tmp;
        // The converter may return null for the type, and that case is bound as SQL NULL instead
        // of being unboxed.
        _tmp = enumConverter.userCommentTypeToInt(value.getType());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
      }
    };
    this.__deletionAdapterOfPlayUserComment = new EntityDeletionOrUpdateAdapter<PlayUserComment>(__db) {
      @Override
      public String createQuery() {
        // Only commentId is used to find the row, so the comment text and type of the passed
        // entity do not matter for deletion.
        return "DELETE FROM `play_user_comment` WHERE `commentId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlayUserComment value) {
        stmt.bindLong(1, value.getCommentId());
      }
    };
    this.__updateAdapterOfPlayUserComment = new EntityDeletionOrUpdateAdapter<PlayUserComment>(__db) {
      @Override
      public String createQuery() {
        // All three columns are rewritten for the row found by its current commentId. With OR
        // IGNORE, a constraint conflict leaves the row unchanged and raises no error.
        return "UPDATE OR IGNORE `play_user_comment` SET `commentId` = ?,`comment` = ?,`type` = ? WHERE `commentId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlayUserComment value) {
        stmt.bindLong(1, value.getCommentId());
        if (value.getComment() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getComment());
        }
        final Integer _tmp;
        _tmp = enumConverter.userCommentTypeToInt(value.getType());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        // Parameter 4 is the WHERE key. It is the same id as parameter 1, so an update never
        // changes which key the row has.
        stmt.bindLong(4, value.getCommentId());
      }
    };
    this.__preparedStmtOfClearAllPlayUserComments = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // WHERE 1 is always true, so every row in the table is deleted.
        final String _query = "DELETE FROM play_user_comment WHERE 1";
        return _query;
      }
    };
  }

  @Override
  public void addPlayUserCommentEntity(final PlayUserComment postEntity) {
    // Room check that this blocking call is not made from inside a suspending transaction.
    db.assertNotSuspendingTransaction();
    // setTransactionSuccessful is reached only if the insert does not throw. endTransaction in the
    // finally block then commits, or rolls back after an exception.
    db.beginTransaction();
    try {
      __insertionAdapterOfPlayUserComment.insert(postEntity);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void removePlayUserCommentEntity(final PlayUserComment postEntity) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // handle runs the DELETE for this entity's id. An id with no matching row deletes nothing
      // and is not an error.
      __deletionAdapterOfPlayUserComment.handle(postEntity);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void updatePlayUserCommentEntity(final PlayUserComment postEntity) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __updateAdapterOfPlayUserComment.handle(postEntity);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void clearAllPlayUserComments() {
    db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction and released in the finally block after
    // endTransaction, so it returns for reuse even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllPlayUserComments.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfClearAllPlayUserComments.release(_stmt);
    }
  }

  @Override
  public LiveData<List<PlayUserComment>> getPlayUserCommentsLive() {
    final String _sql = "SELECT * FROM play_user_comment";
    // The query has no arguments, so the statement is acquired with a count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The invalidation tracker watches play_user_comment. false means the query does not run in a
    // transaction. The Callable runs again each time the table is invalidated while the LiveData
    // is active.
    return db.getInvalidationTracker().createLiveData(new String[]{"play_user_comment"}, false, new Callable<List<PlayUserComment>>() {
      @Override
      public List<PlayUserComment> call() throws Exception {
        // A new cursor is opened on each run, but the statement itself is kept, because later
        // invalidations reuse it.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "commentId");
          final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          // The list is sized from the cursor's row count, so filling it never grows the backing
          // array.
          final List<PlayUserComment> _result = new ArrayList<PlayUserComment>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PlayUserComment _item;
            final long _tmpCommentId;
            _tmpCommentId = _cursor.getLong(_cursorIndexOfCommentId);
            final String _tmpComment;
            // A NULL comment column becomes a null String rather than whatever getString would
            // return.
            if (_cursor.isNull(_cursorIndexOfComment)) {
              _tmpComment = null;
            } else {
              _tmpComment = _cursor.getString(_cursorIndexOfComment);
            }
            final Integer _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getInt(_cursorIndexOfType);
            }
            final PlayUserComment.CommentType _tmpType_1;
            // The converter receives the boxed Integer, which is null when the type column is
            // NULL.
            _tmpType_1 = enumConverter.intToUserCommentType(_tmpType);
            _item = new PlayUserComment(_tmpCommentId,_tmpComment,_tmpType_1);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement must outlive every run of call(), so it is released only when this Callable
      // object is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<PlayUserComment> getPlayUserComments() {
    final String _sql = "SELECT * FROM play_user_comment";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This variant blocks the calling thread until all rows are read.
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "commentId");
      final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<PlayUserComment> _result = new ArrayList<PlayUserComment>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PlayUserComment _item;
        final long _tmpCommentId;
        _tmpCommentId = _cursor.getLong(_cursorIndexOfCommentId);
        final String _tmpComment;
        if (_cursor.isNull(_cursorIndexOfComment)) {
          _tmpComment = null;
        } else {
          _tmpComment = _cursor.getString(_cursorIndexOfComment);
        }
        final Integer _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getInt(_cursorIndexOfType);
        }
        final PlayUserComment.CommentType _tmpType_1;
        _tmpType_1 = enumConverter.intToUserCommentType(_tmpType);
        _item = new PlayUserComment(_tmpCommentId,_tmpComment,_tmpType_1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before its statement is released, and both happen even if mapping
      // throws.
      _statement.release();
    }
  }

  @Override
  public List<PlayUserComment> getPlayUserCommentsByType(final int commentType) {
    // commentType is compared with the stored integer directly, without enumConverter. The caller
    // must therefore pass the integer the converter writes for the wanted type.
    final String _sql = "SELECT * FROM play_user_comment WHERE type=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, commentType);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "commentId");
      final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<PlayUserComment> _result = new ArrayList<PlayUserComment>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PlayUserComment _item;
        final long _tmpCommentId;
        _tmpCommentId = _cursor.getLong(_cursorIndexOfCommentId);
        final String _tmpComment;
        if (_cursor.isNull(_cursorIndexOfComment)) {
          _tmpComment = null;
        } else {
          _tmpComment = _cursor.getString(_cursorIndexOfComment);
        }
        final Integer _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getInt(_cursorIndexOfType);
        }
        final PlayUserComment.CommentType _tmpType_1;
        _tmpType_1 = enumConverter.intToUserCommentType(_tmpType);
        _item = new PlayUserComment(_tmpCommentId,_tmpComment,_tmpType_1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<PlayUserComment>> getPlayUserCommentsByIdLive(final long cId) {
    final String _sql = "SELECT * FROM play_user_comment WHERE commentId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound once when the LiveData is created. Every later re-run queries that same cId.
    _statement.bindLong(_argIndex, cId);
    return db.getInvalidationTracker().createLiveData(new String[]{"play_user_comment"}, false, new Callable<List<PlayUserComment>>() {
      @Override
      public List<PlayUserComment> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "commentId");
          final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final List<PlayUserComment> _result = new ArrayList<PlayUserComment>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PlayUserComment _item;
            final long _tmpCommentId;
            _tmpCommentId = _cursor.getLong(_cursorIndexOfCommentId);
            final String _tmpComment;
            if (_cursor.isNull(_cursorIndexOfComment)) {
              _tmpComment = null;
            } else {
              _tmpComment = _cursor.getString(_cursorIndexOfComment);
            }
            final Integer _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getInt(_cursorIndexOfType);
            }
            final PlayUserComment.CommentType _tmpType_1;
            _tmpType_1 = enumConverter.intToUserCommentType(_tmpType);
            _item = new PlayUserComment(_tmpCommentId,_tmpComment,_tmpType_1);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<PlayUserComment> getPlayUserCommentsById(final long cId) {
    final String _sql = "SELECT * FROM play_user_comment WHERE commentId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The result is a list, and it is empty when no row has this commentId.
    _statement.bindLong(_argIndex, cId);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "commentId");
      final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<PlayUserComment> _result = new ArrayList<PlayUserComment>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PlayUserComment _item;
        final long _tmpCommentId;
        _tmpCommentId = _cursor.getLong(_cursorIndexOfCommentId);
        final String _tmpComment;
        if (_cursor.isNull(_cursorIndexOfComment)) {
          _tmpComment = null;
        } else {
          _tmpComment = _cursor.getString(_cursorIndexOfComment);
        }
        final Integer _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getInt(_cursorIndexOfType);
        }
        final PlayUserComment.CommentType _tmpType_1;
        _tmpType_1 = enumConverter.intToUserCommentType(_tmpType);
        _item = new PlayUserComment(_tmpCommentId,_tmpComment,_tmpType_1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Room asks for type converters supplied from outside. This class reports none and instead
   * creates its EnumConverter itself.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
