/*
 * Stores reel comments in the reels_comment table and reads them back, either alone or joined with
 * userName and profilePic from the user table. The constructor builds reusable insert, update and
 * delete adapters plus a shared clear-all statement, and each write method runs its adapter inside
 * a transaction on the shared RoomDatabase. Reads return LiveData from the database's invalidation
 * tracker, which reruns the query callable whenever a listed table changes. Each callable maps
 * cursor columns to entities through the shared DateConverter. A query's RoomSQLiteQuery is
 * released only in its callable's finalize, so it stays bound for every rerun.
 */
package com.tellavio.socialfake.tikjoke.room.dao;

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

import com.tellavio.socialfake.tikjoke.converters.DateConverter;
import com.tellavio.socialfake.tikjoke.model.ReelComment;
import com.tellavio.socialfake.tikjoke.room.entities.ReelsCommentsEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class ReelsCommentDao_Impl implements ReelsCommentDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ReelsCommentsEntity> __insertionAdapterOfReelsCommentsEntity;

  /**
   * Shared by every bind and read: dateToLong on write and longToDate on read, with null passed
   * straight through in both directions.
   */
  private final DateConverter __dateConverter = new DateConverter();

  /**
   * Binds only the id, so a delete matches on reelsCommentId and ignores every other field of the
   * entity.
   */
  private final EntityDeletionOrUpdateAdapter<ReelsCommentsEntity> __deletionAdapterOfReelsCommentsEntity;

  private final EntityDeletionOrUpdateAdapter<ReelsCommentsEntity> __updateAdapterOfReelsCommentsEntity;

  private final SharedSQLiteStatement __preparedStmtOfClearAllReelComments;

  public ReelsCommentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR IGNORE skips a row that breaks a constraint instead of failing or replacing it.
    // nullif(?, 0) turns an id of 0 into NULL, while any other id, such as 7, is inserted as
    // given.
    this.__insertionAdapterOfReelsCommentsEntity = new EntityInsertionAdapter<ReelsCommentsEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `reels_comment` (`reelsCommentId`,`refReelId`,`refUserId`,`parentCommentId`,`comment`,`likes`,`date`,`youLiked`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReelsCommentsEntity value) {
        // Parameter positions follow the column list: 1 id, 2 reel, 3 user, 4 parent comment, 5
        // text, 6 likes, 7 date, 8 youLiked. The id, refReelId and likes are bound with no null
        // check, while the nullable wrapper fields are bound as SQL NULL.
        stmt.bindLong(1, value.getReelsCommentId());
        stmt.bindLong(2, value.getRefReelId());
        if (value.getRefUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getRefUserId());
        }
        if (value.getParentCommentId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getParentCommentId());
        }
        if (value.getComment() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getComment());
        }
        stmt.bindLong(6, value.getLikes());
        final Long _tmp;
        // A null Date becomes a null Long, which is bound as NULL.
        _tmp = __dateConverter.dateToLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
        final int _tmp_1;
        // SQLite has no boolean type, so youLiked is stored as 1 or 0 and read back as true for
        // any non-zero value.
        _tmp_1 = value.getYouLiked() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
      }
    };
    this.__deletionAdapterOfReelsCommentsEntity = new EntityDeletionOrUpdateAdapter<ReelsCommentsEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `reels_comment` WHERE `reelsCommentId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReelsCommentsEntity value) {
        stmt.bindLong(1, value.getReelsCommentId());
      }
    };
    // UPDATE OR IGNORE skips an update that would break a constraint. Parameter 9 repeats the id
    // for the WHERE clause, so the row with the entity's current id is rewritten with the same id.
    // If no row has that id, nothing changes.
    this.__updateAdapterOfReelsCommentsEntity = new EntityDeletionOrUpdateAdapter<ReelsCommentsEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR IGNORE `reels_comment` SET `reelsCommentId` = ?,`refReelId` = ?,`refUserId` = ?,`parentCommentId` = ?,`comment` = ?,`likes` = ?,`date` = ?,`youLiked` = ? WHERE `reelsCommentId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReelsCommentsEntity value) {
        stmt.bindLong(1, value.getReelsCommentId());
        stmt.bindLong(2, value.getRefReelId());
        if (value.getRefUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getRefUserId());
        }
        if (value.getParentCommentId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getParentCommentId());
        }
        if (value.getComment() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getComment());
        }
        stmt.bindLong(6, value.getLikes());
        final Long _tmp;
        _tmp = __dateConverter.dateToLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
        final int _tmp_1;
        _tmp_1 = value.getYouLiked() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        stmt.bindLong(9, value.getReelsCommentId());
      }
    };
    // A single compiled statement is reused across calls. Every acquire must be paired with a
    // release. WHERE 1 is always true, so every row is deleted.
    this.__preparedStmtOfClearAllReelComments = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM reels_comment WHERE 1";
        return _query;
      }
    };
  }

  @Override
  public void addReelCommentEntity(final ReelsCommentsEntity postEntity) {
    // Runs the insert in a transaction: if it throws before setTransactionSuccessful,
    // endTransaction in the finally block ends the transaction without committing.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfReelsCommentsEntity.insert(postEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeReelCommentEntity(final ReelsCommentsEntity postEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes the row whose id matches the entity's id. An id that is not in the table removes
      // nothing and does not throw.
      __deletionAdapterOfReelsCommentsEntity.handle(postEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateReelCommentEntity(final ReelsCommentsEntity postEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same transaction pattern as the insert; the update is committed only if handle returns
      // normally.
      __updateAdapterOfReelsCommentsEntity.handle(postEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearAllReelComments() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released in finally after
    // endTransaction, so it goes back to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllReelComments.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAllReelComments.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ReelComment>> getPostCommentsLive() {
    // The LEFT JOIN keeps a comment whose refUserId is null or matches no user, with userName and
    // profilePic left null. There is no WHERE clause, so comments of every reel are returned.
    final String _sql = "SELECT reels_comment.*, user.userName as userName, user.profilePic as profilePic FROM reels_comment LEFT JOIN user ON reels_comment.refUserId=user.userId ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Both tables are tracked, so a change to a user's name or picture also re-emits the list. The
    // true flag asks the tracker to run the callable in a transaction, which is why call opens and
    // closes one itself.
    return __db.getInvalidationTracker().createLiveData(new String[]{"reels_comment","user"}, true, new Callable<List<ReelComment>>() {
      @Override
      public List<ReelComment> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // Column indexes are looked up by name once per run. A missing column throws rather
            // than reading the wrong position.
            final int _cursorIndexOfReelsCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "reelsCommentId");
            final int _cursorIndexOfRefReelId = CursorUtil.getColumnIndexOrThrow(_cursor, "refReelId");
            final int _cursorIndexOfRefUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "refUserId");
            final int _cursorIndexOfParentCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentCommentId");
            final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
            final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfYouLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "youLiked");
            final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
            final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
            // The list is presized to the row count, so an empty table yields an empty list rather
            // than null.
            final List<ReelComment> _result = new ArrayList<ReelComment>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final ReelsCommentsEntity _tmpReelCommentsEntity;
              // The entity is built only if at least one of the eight comment columns is non-null.
              // If all eight are null, the item keeps only the joined user fields and its comment
              // entity is null.
              if (! (_cursor.isNull(_cursorIndexOfReelsCommentId) && _cursor.isNull(_cursorIndexOfRefReelId) && _cursor.isNull(_cursorIndexOfRefUserId) && _cursor.isNull(_cursorIndexOfParentCommentId) && _cursor.isNull(_cursorIndexOfComment) && _cursor.isNull(_cursorIndexOfLikes) && _cursor.isNull(_cursorIndexOfDate) && _cursor.isNull(_cursorIndexOfYouLiked))) {
                _tmpReelCommentsEntity = new ReelsCommentsEntity();
                _tmpReelCommentsEntity.setReelsCommentId(_cursor.getLong(_cursorIndexOfReelsCommentId));
                _tmpReelCommentsEntity.setRefReelId(_cursor.getLong(_cursorIndexOfRefReelId));
                final Long _tmpRefUserId;
                if (_cursor.isNull(_cursorIndexOfRefUserId)) {
                  _tmpRefUserId = null;
                } else {
                  _tmpRefUserId = _cursor.getLong(_cursorIndexOfRefUserId);
                }
                _tmpReelCommentsEntity.setRefUserId(_tmpRefUserId);
                final Long _tmpParentCommentId;
                if (_cursor.isNull(_cursorIndexOfParentCommentId)) {
                  _tmpParentCommentId = null;
                } else {
                  _tmpParentCommentId = _cursor.getLong(_cursorIndexOfParentCommentId);
                }
                _tmpReelCommentsEntity.setParentCommentId(_tmpParentCommentId);
                final String _tmpComment;
                if (_cursor.isNull(_cursorIndexOfComment)) {
                  _tmpComment = null;
                } else {
                  _tmpComment = _cursor.getString(_cursorIndexOfComment);
                }
                _tmpReelCommentsEntity.setComment(_tmpComment);
                // likes and youLiked are read without a null check, unlike the nullable columns
                // around them.
                _tmpReelCommentsEntity.setLikes(_cursor.getLong(_cursorIndexOfLikes));
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfDate)) {
                  _tmp = null;
                } else {
                  _tmp = _cursor.getLong(_cursorIndexOfDate);
                }
                // A NULL date column reaches longToDate as null.
                _tmpReelCommentsEntity.setDate(__dateConverter.longToDate(_tmp));
                final boolean _tmpYouLiked;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfYouLiked);
                _tmpYouLiked = _tmp_1 != 0;
                _tmpReelCommentsEntity.setYouLiked(_tmpYouLiked);
              }  else  {
                _tmpReelCommentsEntity = null;
              }
              // Each row becomes one ReelComment that wraps the comment entity plus the user's
              // display fields from the join.
              final ReelComment _item = new ReelComment();
              final String _tmpUserName;
              if (_cursor.isNull(_cursorIndexOfUserName)) {
                _tmpUserName = null;
              } else {
                _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
              }
              _item.setUserName(_tmpUserName);
              final String _tmpProfilePic;
              if (_cursor.isNull(_cursorIndexOfProfilePic)) {
                _tmpProfilePic = null;
              } else {
                _tmpProfilePic = _cursor.getString(_cursorIndexOfProfilePic);
              }
              _item.setProfilePic(_tmpProfilePic);
              _item.setReelCommentsEntity(_tmpReelCommentsEntity);
              _result.add(_item);
            }
            // The transaction is marked successful only after every row is mapped, so an exception
            // during mapping leaves endTransaction to close it as failed.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // The pooled query must stay bound for every rerun of the callable. It is therefore released
      // only when the callable is garbage collected, not after the first call.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<ReelComment>> getReelCommentsByIdLive(final long reelId) {
    // Same join as getPostCommentsLive, filtered by reel. The reel id is bound once at position 1,
    // so another reel needs a new LiveData.
    final String _sql = "SELECT reels_comment.*, user.userName as userName, user.profilePic as profilePic FROM reels_comment LEFT JOIN user ON reels_comment.refUserId=user.userId WHERE reels_comment.refReelId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, reelId);
    // The false flag runs this query without a transaction, unlike getPostCommentsLive, so call
    // has no begin or end.
    return __db.getInvalidationTracker().createLiveData(new String[]{"reels_comment","user"}, false, new Callable<List<ReelComment>>() {
      @Override
      public List<ReelComment> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfReelsCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "reelsCommentId");
          final int _cursorIndexOfRefReelId = CursorUtil.getColumnIndexOrThrow(_cursor, "refReelId");
          final int _cursorIndexOfRefUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "refUserId");
          final int _cursorIndexOfParentCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentCommentId");
          final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
          final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfYouLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "youLiked");
          final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
          final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
          final List<ReelComment> _result = new ArrayList<ReelComment>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ReelsCommentsEntity _tmpReelCommentsEntity;
            // The same all-null check as in getPostCommentsLive decides whether the comment entity
            // is built or left null.
            if (! (_cursor.isNull(_cursorIndexOfReelsCommentId) && _cursor.isNull(_cursorIndexOfRefReelId) && _cursor.isNull(_cursorIndexOfRefUserId) && _cursor.isNull(_cursorIndexOfParentCommentId) && _cursor.isNull(_cursorIndexOfComment) && _cursor.isNull(_cursorIndexOfLikes) && _cursor.isNull(_cursorIndexOfDate) && _cursor.isNull(_cursorIndexOfYouLiked))) {
              _tmpReelCommentsEntity = new ReelsCommentsEntity();
              _tmpReelCommentsEntity.setReelsCommentId(_cursor.getLong(_cursorIndexOfReelsCommentId));
              _tmpReelCommentsEntity.setRefReelId(_cursor.getLong(_cursorIndexOfRefReelId));
              final Long _tmpRefUserId;
              if (_cursor.isNull(_cursorIndexOfRefUserId)) {
                _tmpRefUserId = null;
              } else {
                _tmpRefUserId = _cursor.getLong(_cursorIndexOfRefUserId);
              }
              _tmpReelCommentsEntity.setRefUserId(_tmpRefUserId);
              final Long _tmpParentCommentId;
              if (_cursor.isNull(_cursorIndexOfParentCommentId)) {
                _tmpParentCommentId = null;
              } else {
                _tmpParentCommentId = _cursor.getLong(_cursorIndexOfParentCommentId);
              }
              _tmpReelCommentsEntity.setParentCommentId(_tmpParentCommentId);
              final String _tmpComment;
              if (_cursor.isNull(_cursorIndexOfComment)) {
                _tmpComment = null;
              } else {
                _tmpComment = _cursor.getString(_cursorIndexOfComment);
              }
              _tmpReelCommentsEntity.setComment(_tmpComment);
              _tmpReelCommentsEntity.setLikes(_cursor.getLong(_cursorIndexOfLikes));
              final Long _tmp;
              if (_cursor.isNull(_cursorIndexOfDate)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getLong(_cursorIndexOfDate);
              }
              _tmpReelCommentsEntity.setDate(__dateConverter.longToDate(_tmp));
              final boolean _tmpYouLiked;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfYouLiked);
              _tmpYouLiked = _tmp_1 != 0;
              _tmpReelCommentsEntity.setYouLiked(_tmpYouLiked);
            }  else  {
              _tmpReelCommentsEntity = null;
            }
            final ReelComment _item = new ReelComment();
            final String _tmpUserName;
            if (_cursor.isNull(_cursorIndexOfUserName)) {
              _tmpUserName = null;
            } else {
              _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
            }
            _item.setUserName(_tmpUserName);
            final String _tmpProfilePic;
            if (_cursor.isNull(_cursorIndexOfProfilePic)) {
              _tmpProfilePic = null;
            } else {
              _tmpProfilePic = _cursor.getString(_cursorIndexOfProfilePic);
            }
            _item.setProfilePic(_tmpProfilePic);
            _item.setReelCommentsEntity(_tmpReelCommentsEntity);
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
  public LiveData<List<ReelsCommentsEntity>> getReelCommentEntitiesLive() {
    // Only reels_comment is tracked here, since no user columns are read; user changes therefore
    // do not re-emit this list.
    final String _sql = "SELECT * FROM reels_comment";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"reels_comment"}, false, new Callable<List<ReelsCommentsEntity>>() {
      @Override
      public List<ReelsCommentsEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfReelsCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "reelsCommentId");
          final int _cursorIndexOfRefReelId = CursorUtil.getColumnIndexOrThrow(_cursor, "refReelId");
          final int _cursorIndexOfRefUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "refUserId");
          final int _cursorIndexOfParentCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentCommentId");
          final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
          final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfYouLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "youLiked");
          final List<ReelsCommentsEntity> _result = new ArrayList<ReelsCommentsEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ReelsCommentsEntity _item;
            // There is no all-null check here because there is no join: every row maps straight to
            // an entity.
            _item = new ReelsCommentsEntity();
            _item.setReelsCommentId(_cursor.getLong(_cursorIndexOfReelsCommentId));
            _item.setRefReelId(_cursor.getLong(_cursorIndexOfRefReelId));
            final Long _tmpRefUserId;
            if (_cursor.isNull(_cursorIndexOfRefUserId)) {
              _tmpRefUserId = null;
            } else {
              _tmpRefUserId = _cursor.getLong(_cursorIndexOfRefUserId);
            }
            _item.setRefUserId(_tmpRefUserId);
            final Long _tmpParentCommentId;
            if (_cursor.isNull(_cursorIndexOfParentCommentId)) {
              _tmpParentCommentId = null;
            } else {
              _tmpParentCommentId = _cursor.getLong(_cursorIndexOfParentCommentId);
            }
            _item.setParentCommentId(_tmpParentCommentId);
            final String _tmpComment;
            if (_cursor.isNull(_cursorIndexOfComment)) {
              _tmpComment = null;
            } else {
              _tmpComment = _cursor.getString(_cursorIndexOfComment);
            }
            _item.setComment(_tmpComment);
            // likes and youLiked are read directly, and the nullable columns are mapped to null
            // just as in the joined queries.
            _item.setLikes(_cursor.getLong(_cursorIndexOfLikes));
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDate);
            }
            _item.setDate(__dateConverter.longToDate(_tmp));
            final boolean _tmpYouLiked;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfYouLiked);
            _tmpYouLiked = _tmp_1 != 0;
            _item.setYouLiked(_tmpYouLiked);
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

  /**
   * Returns an empty list because the only converter used, DateConverter, is created here as a
   * field rather than supplied by the database.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
