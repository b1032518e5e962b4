/*
 * Persists and reads rows of the `user_live` table for the UserLiveDao interface through Room.
 * Writes go through an insert-or-replace adapter, a delete-by-id adapter, an update-by-id adapter
 * and two reusable single-statement updates. Each write runs in its own database transaction,
 * which commits only if the statement finishes without throwing. Reads return LiveData whose query
 * reruns whenever a watched table changes, and each cursor row is mapped column by column into a
 * UserLiveEntity or, for the joined queries, into a LiveItem that adds the matching user's id,
 * name, verification flag and picture. One DateConverter turns the three Date columns into Long
 * values and back on every write and read.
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
import com.tellavio.socialfake.tikjoke.model.LiveItem;
import com.tellavio.socialfake.tikjoke.room.entities.UserLiveEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserLiveDao_Impl implements UserLiveDao {
  // Database that every adapter, shared statement and query in this class runs against; it also
  // supplies the transactions and the invalidation tracker that drives the LiveData results.
  private final RoomDatabase __db;

  // Writes a whole UserLiveEntity with INSERT OR REPLACE; used by both the single and the list
  // insert methods.
  private final EntityInsertionAdapter<UserLiveEntity> __insertionAdapterOfUserLiveEntity;

  // Deletes a row matched only by the entity's userLiveId; the other fields of the passed entity
  // are ignored.
  private final EntityDeletionOrUpdateAdapter<UserLiveEntity> __deletionAdapterOfUserLiveEntity;

  // Rewrites every column of the row whose userLiveId equals the entity's id; used by both the
  // single and the list update methods.
  private final EntityDeletionOrUpdateAdapter<UserLiveEntity> __updateAdapterOfUserLiveEntity;

  // Reusable compiled statement that sets only the isLive column; it is acquired and released
  // around each call, so it is not held between calls.
  private final SharedSQLiteStatement __preparedStmtOfUpdateUserIsLive;

  // Reusable compiled statement that deletes one row by id without needing a full entity.
  private final SharedSQLiteStatement __preparedStmtOfDeleteUserLive;

  // Single converter instance shared by all three adapters' binds and by every read callable, so
  // dates are encoded and decoded the same way everywhere.
  private final DateConverter __dateConverter = new DateConverter();

  // Builds all adapters and shared statements once, up front; their SQL strings are only compiled
  // later, when a write first uses them.
  public UserLiveDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserLiveEntity = new EntityInsertionAdapter<UserLiveEntity>(__db) {
      public String createQuery() {
        // Placeholders are bound in column order 1 to 12. nullif(?, 0) turns an id of 0 into NULL,
        // so an entity whose id is still 0 is not stored with 0 as its key, while any other id is
        // written as given. OR REPLACE means a row that conflicts on a unique constraint, such as
        // an existing row with the same non-zero id, is removed and replaced rather than failing
        // the insert.
        return "INSERT OR REPLACE INTO `user_live` (`userLiveId`,`refUserId`,`isLive`,`liveVideoUrl`,`liveVideoThumbUrl`,`isVideo`,`watchingCount`,`maxWatching`,`likesCount`,`startDate`,`endDate`,`date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, UserLiveEntity value) {
        // Bound as a plain long, so a 0 here is what the nullif in the SQL acts on.
        stmt.bindLong(1, value.getUserLiveId());
        stmt.bindLong(2, value.getRefUserId());
        final int _tmp;
        // Booleans are stored as 1 or 0; readers below turn any non-zero integer back into true.
        _tmp = value.isLive() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        // Each nullable String is bound as SQL NULL when absent, because a null String cannot be
        // passed to bindString.
        if (value.getLiveVideoUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLiveVideoUrl());
        }
        if (value.getLiveVideoThumbUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLiveVideoThumbUrl());
        }
        final int _tmp_1;
        _tmp_1 = value.isVideo() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        stmt.bindLong(7, value.getWatchingCount());
        stmt.bindLong(8, value.getMaxWatching());
        stmt.bindLong(9, value.getLikesCount());
        // The converter may return null, so each of the three dates is checked and bound as SQL
        // NULL in that case instead of unboxing a null Long.
        final Long _tmp_2 = __dateConverter.dateToLong(value.getStartDate());
        if (_tmp_2 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_2);
        }
        final Long _tmp_3 = __dateConverter.dateToLong(value.getEndDate());
        if (_tmp_3 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_3);
        }
        final Long _tmp_4 = __dateConverter.dateToLong(value.getDate());
        if (_tmp_4 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_4);
        }
      }
    };
    // Only the id is bound; deleting an entity whose id matches no row changes nothing and raises
    // no error.
    this.__deletionAdapterOfUserLiveEntity = new EntityDeletionOrUpdateAdapter<UserLiveEntity>(__db) {
      public String createQuery() {
        return "DELETE FROM `user_live` WHERE `userLiveId` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, UserLiveEntity value) {
        stmt.bindLong(1, value.getUserLiveId());
      }
    };
    // The bind below mirrors the insert bind for positions 1 to 12 and adds the id again at
    // position 13 for the WHERE clause.
    this.__updateAdapterOfUserLiveEntity = new EntityDeletionOrUpdateAdapter<UserLiveEntity>(__db) {
      public String createQuery() {
        // OR ABORT makes a constraint violation throw; the statement's own changes are undone and
        // the exception leaves the caller's transaction uncommitted. If no row has the given id,
        // nothing is updated and no row is added.
        return "UPDATE OR ABORT `user_live` SET `userLiveId` = ?,`refUserId` = ?,`isLive` = ?,`liveVideoUrl` = ?,`liveVideoThumbUrl` = ?,`isVideo` = ?,`watchingCount` = ?,`maxWatching` = ?,`likesCount` = ?,`startDate` = ?,`endDate` = ?,`date` = ? WHERE `userLiveId` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, UserLiveEntity value) {
        stmt.bindLong(1, value.getUserLiveId());
        stmt.bindLong(2, value.getRefUserId());
        final int _tmp;
        _tmp = value.isLive() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.getLiveVideoUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLiveVideoUrl());
        }
        if (value.getLiveVideoThumbUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLiveVideoThumbUrl());
        }
        final int _tmp_1;
        _tmp_1 = value.isVideo() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        stmt.bindLong(7, value.getWatchingCount());
        stmt.bindLong(8, value.getMaxWatching());
        stmt.bindLong(9, value.getLikesCount());
        final Long _tmp_2 = __dateConverter.dateToLong(value.getStartDate());
        if (_tmp_2 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_2);
        }
        final Long _tmp_3 = __dateConverter.dateToLong(value.getEndDate());
        if (_tmp_3 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_3);
        }
        final Long _tmp_4 = __dateConverter.dateToLong(value.getDate());
        if (_tmp_4 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_4);
        }
        // The same id feeds both SET and WHERE, so the key itself never changes through this
        // update; to move a row to another id it must be deleted and reinserted.
        stmt.bindLong(13, value.getUserLiveId());
      }
    };
    this.__preparedStmtOfUpdateUserIsLive = new SharedSQLiteStatement(__db) {
      public String createQuery() {
        // Placeholder 1 is the new isLive value and placeholder 2 the row id, which is the reverse
        // of the parameter order of updateUserIsLive.
        final String _query = "UPDATE user_live SET isLive=? WHERE userLiveId=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteUserLive = new SharedSQLiteStatement(__db) {
      public String createQuery() {
        // Same effect as the entity delete adapter, but keyed directly by a long id.
        final String _query = "DELETE FROM user_live where userLiveId = ?";
        return _query;
      }
    };
  }

  // Inserts one entity inside its own transaction and returns the row id reported by the insert.
  // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
  // block rolls the write back.
  @Override
  public long addUserLive(final UserLiveEntity userLiveEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The result comes from the insert itself, so for an entity with id 0 it is the key the
      // database chose, which callers need because the passed object still holds 0.
      long _result = __insertionAdapterOfUserLiveEntity.insertAndReturnId(userLiveEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Always ends the transaction, on success or exception, so the connection is not left inside
      // an open transaction.
      __db.endTransaction();
    }
  }

  // Inserts the whole list in one transaction, so either every entity is written or, if any insert
  // throws, none are. An empty list opens and commits a transaction that writes nothing.
  @Override
  public void addUserLives(final List<UserLiveEntity> userLiveEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Entities are inserted in list order; with OR REPLACE, a later entity carrying the same id
      // as an earlier one overwrites it.
      __insertionAdapterOfUserLiveEntity.insert(userLiveEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the row whose id equals the entity's userLiveId, inside its own transaction.
  @Override
  public void deleteUserLive(final UserLiveEntity userLiveEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE for this one entity; a missing row is not an error.
      __deletionAdapterOfUserLiveEntity.handle(userLiveEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Rewrites the stored row that has the entity's id with all of the entity's current field
  // values.
  @Override
  public void updateUserLive(final UserLiveEntity userLiveEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the UPDATE OR ABORT built above; a constraint failure throws out of this method and
      // rolls back the transaction.
      __updateAdapterOfUserLiveEntity.handle(userLiveEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates every entity in the list inside one transaction, so one failing update also undoes the
  // updates of the entities before it in the list.
  @Override
  public void updateUserLives(final List<UserLiveEntity> userLiveEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the same UPDATE once per list element in list order.
      __updateAdapterOfUserLiveEntity.handleMultiple(userLiveEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Sets only the isLive column of one row. Any int is stored as given: readers map non-zero to
  // true, but the isLive = 1 filters used by the live-only queries match exactly 1. For example,
  // updateUserIsLive(7, 1) runs UPDATE user_live SET isLive=1 WHERE userLiveId=7.
  @Override
  public void updateUserIsLive(final long liveId, final int isLive) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement; it must be released in the finally block so the next
    // call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserIsLive.acquire();
    int _argIndex = 1;
    // isLive goes to placeholder 1 and liveId to placeholder 2 to match the SQL order, not the
    // parameter order.
    _stmt.bindLong(_argIndex, isLive);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, liveId);
    // Values are bound before the transaction starts; only the execution itself is inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction and even if the update threw, so the shared statement is
      // never left acquired.
      __preparedStmtOfUpdateUserIsLive.release(_stmt);
    }
  }

  // Deletes one row by id with the shared statement; an id that matches no row deletes nothing.
  @Override
  public void deleteUserLive(final long userLiveId) {
    __db.assertNotSuspendingTransaction();
    // Acquire, bind, execute in a transaction and release in the finally block, following the same
    // steps as updateUserIsLive.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUserLive.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userLiveId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUserLive.release(_stmt);
    }
  }

  // Returns every stored row joined with its user, newest date first, as LiveData that re-queries
  // on each change to either table.
  @Override
  public LiveData<List<LiveItem>> getAllUserLiveDataLive() {
    // LEFT JOIN keeps user_live rows that have no matching user; for those rows the four aliased
    // user columns come back NULL. Rows with a NULL date sort after dated rows under DESC, since
    // SQLite orders NULL as the smallest value.
    final String _sql = "SELECT user_live.*, user.userId as userId, user.userName as userDisplayName, user.isVerified as isUserVerified, user.profilePic as userDisplayImage FROM user_live LEFT JOIN user ON user_live.refUserId = user.userId ORDER BY user_live.date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Both tables are watched, so an edit to a user's name or picture also re-emits the list. The
    // query is bound once here and the same statement object is reused on every rerun of the
    // callable.
    return __db.getInvalidationTracker().createLiveData(new String[]{"user_live","user"}, false, new Callable<List<LiveItem>>() {
      @Override
      public List<LiveItem> call() throws Exception {
        // Runs on each invalidation and builds a fresh list from a new cursor, closed in the
        // finally block even when mapping throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, so a missing column fails fast
          // with an exception instead of reading the wrong data; the aliases in the SELECT must
          // match these names.
          final int _cursorIndexOfUserLiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "userLiveId");
          final int _cursorIndexOfRefUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "refUserId");
          final int _cursorIndexOfIsLive = CursorUtil.getColumnIndexOrThrow(_cursor, "isLive");
          final int _cursorIndexOfLiveVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "liveVideoUrl");
          final int _cursorIndexOfLiveVideoThumbUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "liveVideoThumbUrl");
          final int _cursorIndexOfIsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "isVideo");
          final int _cursorIndexOfWatchingCount = CursorUtil.getColumnIndexOrThrow(_cursor, "watchingCount");
          final int _cursorIndexOfMaxWatching = CursorUtil.getColumnIndexOrThrow(_cursor, "maxWatching");
          final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likesCount");
          final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
          final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfUserDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "userDisplayName");
          final int _cursorIndexOfIsUserVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "isUserVerified");
          final int _cursorIndexOfUserDisplayImage = CursorUtil.getColumnIndexOrThrow(_cursor, "userDisplayImage");
          // Pre-sized to the row count, since exactly one LiveItem is added per row.
          final List<LiveItem> _result = new ArrayList<LiveItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final UserLiveEntity _tmpUserLiveEntity;
            // The entity is left null only when all twelve user_live columns are NULL; if even one
            // is present, a full entity is built and the NULL columns are read without checks.
            if (_cursor.isNull(_cursorIndexOfUserLiveId) && _cursor.isNull(_cursorIndexOfRefUserId) && _cursor.isNull(_cursorIndexOfIsLive) && _cursor.isNull(_cursorIndexOfLiveVideoUrl) && _cursor.isNull(_cursorIndexOfLiveVideoThumbUrl) && _cursor.isNull(_cursorIndexOfIsVideo) && _cursor.isNull(_cursorIndexOfWatchingCount) && _cursor.isNull(_cursorIndexOfMaxWatching) && _cursor.isNull(_cursorIndexOfLikesCount) && _cursor.isNull(_cursorIndexOfStartDate) && _cursor.isNull(_cursorIndexOfEndDate) && _cursor.isNull(_cursorIndexOfDate)) {
              _tmpUserLiveEntity = null;
            } else {
              final long _tmpUserLiveId;
              // Primitive columns are read with getLong or getInt without a null check, unlike the
              // String and date columns, which are checked first.
              _tmpUserLiveId = _cursor.getLong(_cursorIndexOfUserLiveId);
              final long _tmpRefUserId;
              _tmpRefUserId = _cursor.getLong(_cursorIndexOfRefUserId);
              final boolean _tmpIsLive;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsLive);
              // A stored 0 gives false and any other integer gives true; for example a stored 2
              // maps to true.
              _tmpIsLive = _tmp != 0;
              final String _tmpLiveVideoUrl;
              if (_cursor.isNull(_cursorIndexOfLiveVideoUrl)) {
                _tmpLiveVideoUrl = null;
              } else {
                _tmpLiveVideoUrl = _cursor.getString(_cursorIndexOfLiveVideoUrl);
              }
              final String _tmpLiveVideoThumbUrl;
              if (_cursor.isNull(_cursorIndexOfLiveVideoThumbUrl)) {
                _tmpLiveVideoThumbUrl = null;
              } else {
                _tmpLiveVideoThumbUrl = _cursor.getString(_cursorIndexOfLiveVideoThumbUrl);
              }
              final boolean _tmpIsVideo;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsVideo);
              _tmpIsVideo = _tmp_1 != 0;
              final long _tmpWatchingCount;
              _tmpWatchingCount = _cursor.getLong(_cursorIndexOfWatchingCount);
              final long _tmpMaxWatching;
              _tmpMaxWatching = _cursor.getLong(_cursorIndexOfMaxWatching);
              final long _tmpLikesCount;
              _tmpLikesCount = _cursor.getLong(_cursorIndexOfLikesCount);
              final Long _tmp_2;
              if (_cursor.isNull(_cursorIndexOfStartDate)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getLong(_cursorIndexOfStartDate);
              }
              final Date _tmpStartDate;
              // A NULL column was turned into a null Long above, and the converter receives that
              // null; what it returns for it is up to the converter.
              _tmpStartDate = __dateConverter.longToDate(_tmp_2);
              final Long _tmp_3;
              if (_cursor.isNull(_cursorIndexOfEndDate)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getLong(_cursorIndexOfEndDate);
              }
              final Date _tmpEndDate;
              _tmpEndDate = __dateConverter.longToDate(_tmp_3);
              final Long _tmp_4;
              if (_cursor.isNull(_cursorIndexOfDate)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getLong(_cursorIndexOfDate);
              }
              final Date _tmpDate;
              _tmpDate = __dateConverter.longToDate(_tmp_4);
              _tmpUserLiveEntity = new UserLiveEntity(_tmpUserLiveId,_tmpRefUserId,_tmpIsLive,_tmpLiveVideoUrl,_tmpLiveVideoThumbUrl,_tmpIsVideo,_tmpWatchingCount,_tmpMaxWatching,_tmpLikesCount,_tmpStartDate,_tmpEndDate,_tmpDate);
            }
            final long _tmpUserId;
            // userId comes from the user table alias, not from refUserId, and is read without a
            // null check, although it is NULL when the LEFT JOIN found no user.
            _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            final String _tmpUserDisplayName;
            if (_cursor.isNull(_cursorIndexOfUserDisplayName)) {
              _tmpUserDisplayName = null;
            } else {
              _tmpUserDisplayName = _cursor.getString(_cursorIndexOfUserDisplayName);
            }
            final boolean _tmpIsUserVerified;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsUserVerified);
            // isUserVerified is also read without a null check; a non-zero stored value maps to
            // true.
            _tmpIsUserVerified = _tmp_5 != 0;
            final String _tmpUserDisplayImage;
            if (_cursor.isNull(_cursorIndexOfUserDisplayImage)) {
              _tmpUserDisplayImage = null;
            } else {
              _tmpUserDisplayImage = _cursor.getString(_cursorIndexOfUserDisplayImage);
            }
            final LiveItem _item;
            // Pairs the (possibly null) entity with the joined user fields; display name and image
            // stay null when absent.
            _item = new LiveItem(_tmpUserLiveEntity,_tmpUserId,_tmpUserDisplayName,_tmpUserDisplayImage,_tmpIsUserVerified);
            _result.add(_item);
          }
          // An empty table yields an empty list, not null.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the bound statement to Room's pool once the callable is garbage collected, so it
      // remains usable for as long as the LiveData can rerun the query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Same join, mapping and ordering as getAllUserLiveDataLive, limited to rows whose isLive column
  // is exactly 1.
  @Override
  public LiveData<List<LiveItem>> getLiveEnabledUserLiveDataLive() {
    // Rows storing isLive 0, NULL or any value other than 1 are left out, even though such a value
    // other than 0 would map to true once read.
    final String _sql = "SELECT user_live.*, user.userId as userId, user.userName as userDisplayName, user.isVerified as isUserVerified, user.profilePic as userDisplayImage FROM user_live LEFT JOIN user ON user_live.refUserId = user.userId WHERE isLive = 1 ORDER BY user_live.date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Still watches both tables, so both going live or ending a live and a user profile change
    // refresh this list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"user_live","user"}, false, new Callable<List<LiveItem>>() {
      @Override
      public List<LiveItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUserLiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "userLiveId");
          final int _cursorIndexOfRefUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "refUserId");
          final int _cursorIndexOfIsLive = CursorUtil.getColumnIndexOrThrow(_cursor, "isLive");
          final int _cursorIndexOfLiveVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "liveVideoUrl");
          final int _cursorIndexOfLiveVideoThumbUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "liveVideoThumbUrl");
          final int _cursorIndexOfIsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "isVideo");
          final int _cursorIndexOfWatchingCount = CursorUtil.getColumnIndexOrThrow(_cursor, "watchingCount");
          final int _cursorIndexOfMaxWatching = CursorUtil.getColumnIndexOrThrow(_cursor, "maxWatching");
          final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likesCount");
          final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
          final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfUserDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "userDisplayName");
          final int _cursorIndexOfIsUserVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "isUserVerified");
          final int _cursorIndexOfUserDisplayImage = CursorUtil.getColumnIndexOrThrow(_cursor, "userDisplayImage");
          final List<LiveItem> _result = new ArrayList<LiveItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final UserLiveEntity _tmpUserLiveEntity;
            // Same all-null rule as the full list: the entity is null only if every user_live
            // column in the row is NULL.
            if (_cursor.isNull(_cursorIndexOfUserLiveId) && _cursor.isNull(_cursorIndexOfRefUserId) && _cursor.isNull(_cursorIndexOfIsLive) && _cursor.isNull(_cursorIndexOfLiveVideoUrl) && _cursor.isNull(_cursorIndexOfLiveVideoThumbUrl) && _cursor.isNull(_cursorIndexOfIsVideo) && _cursor.isNull(_cursorIndexOfWatchingCount) && _cursor.isNull(_cursorIndexOfMaxWatching) && _cursor.isNull(_cursorIndexOfLikesCount) && _cursor.isNull(_cursorIndexOfStartDate) && _cursor.isNull(_cursorIndexOfEndDate) && _cursor.isNull(_cursorIndexOfDate)) {
              _tmpUserLiveEntity = null;
            } else {
              final long _tmpUserLiveId;
              _tmpUserLiveId = _cursor.getLong(_cursorIndexOfUserLiveId);
              final long _tmpRefUserId;
              _tmpRefUserId = _cursor.getLong(_cursorIndexOfRefUserId);
              final boolean _tmpIsLive;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsLive);
              _tmpIsLive = _tmp != 0;
              final String _tmpLiveVideoUrl;
              if (_cursor.isNull(_cursorIndexOfLiveVideoUrl)) {
                _tmpLiveVideoUrl = null;
              } else {
                _tmpLiveVideoUrl = _cursor.getString(_cursorIndexOfLiveVideoUrl);
              }
              final String _tmpLiveVideoThumbUrl;
              if (_cursor.isNull(_cursorIndexOfLiveVideoThumbUrl)) {
                _tmpLiveVideoThumbUrl = null;
              } else {
                _tmpLiveVideoThumbUrl = _cursor.getString(_cursorIndexOfLiveVideoThumbUrl);
              }
              final boolean _tmpIsVideo;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsVideo);
              _tmpIsVideo = _tmp_1 != 0;
              final long _tmpWatchingCount;
              _tmpWatchingCount = _cursor.getLong(_cursorIndexOfWatchingCount);
              final long _tmpMaxWatching;
              _tmpMaxWatching = _cursor.getLong(_cursorIndexOfMaxWatching);
              final long _tmpLikesCount;
              _tmpLikesCount = _cursor.getLong(_cursorIndexOfLikesCount);
              final Long _tmp_2;
              if (_cursor.isNull(_cursorIndexOfStartDate)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getLong(_cursorIndexOfStartDate);
              }
              final Date _tmpStartDate;
              _tmpStartDate = __dateConverter.longToDate(_tmp_2);
              final Long _tmp_3;
              if (_cursor.isNull(_cursorIndexOfEndDate)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getLong(_cursorIndexOfEndDate);
              }
              final Date _tmpEndDate;
              _tmpEndDate = __dateConverter.longToDate(_tmp_3);
              final Long _tmp_4;
              if (_cursor.isNull(_cursorIndexOfDate)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getLong(_cursorIndexOfDate);
              }
              final Date _tmpDate;
              _tmpDate = __dateConverter.longToDate(_tmp_4);
              _tmpUserLiveEntity = new UserLiveEntity(_tmpUserLiveId,_tmpRefUserId,_tmpIsLive,_tmpLiveVideoUrl,_tmpLiveVideoThumbUrl,_tmpIsVideo,_tmpWatchingCount,_tmpMaxWatching,_tmpLikesCount,_tmpStartDate,_tmpEndDate,_tmpDate);
            }
            final long _tmpUserId;
            _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            final String _tmpUserDisplayName;
            if (_cursor.isNull(_cursorIndexOfUserDisplayName)) {
              _tmpUserDisplayName = null;
            } else {
              _tmpUserDisplayName = _cursor.getString(_cursorIndexOfUserDisplayName);
            }
            final boolean _tmpIsUserVerified;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsUserVerified);
            _tmpIsUserVerified = _tmp_5 != 0;
            final String _tmpUserDisplayImage;
            if (_cursor.isNull(_cursorIndexOfUserDisplayImage)) {
              _tmpUserDisplayImage = null;
            } else {
              _tmpUserDisplayImage = _cursor.getString(_cursorIndexOfUserDisplayImage);
            }
            final LiveItem _item;
            // One LiveItem per live row, in date-descending order.
            _item = new LiveItem(_tmpUserLiveEntity,_tmpUserId,_tmpUserDisplayName,_tmpUserDisplayImage,_tmpIsUserVerified);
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

  // Emits the joined LiveItem for one userLiveId, or null when no row has that id.
  @Override
  public LiveData<LiveItem> getUserLiveDataLive(final long userLiveId) {
    // The ORDER BY has no effect on which row is returned when at most one row carries the id;
    // only the first cursor row is read below.
    final String _sql = "SELECT user_live.*, user.userId as userId, user.userName as userDisplayName, user.isVerified as isUserVerified, user.profilePic as userDisplayImage FROM user_live LEFT JOIN user ON user_live.refUserId = user.userId WHERE user_live.userLiveId=?  ORDER BY user_live.date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound once at creation; later reruns reuse the same bound value, so a different id
    // needs a new call.
    _statement.bindLong(_argIndex, userLiveId);
    // Watching the user table as well means a rename of the owning user re-emits this item.
    return __db.getInvalidationTracker().createLiveData(new String[]{"user_live","user"}, false, new Callable<LiveItem>() {
      @Override
      public LiveItem call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUserLiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "userLiveId");
          final int _cursorIndexOfRefUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "refUserId");
          final int _cursorIndexOfIsLive = CursorUtil.getColumnIndexOrThrow(_cursor, "isLive");
          final int _cursorIndexOfLiveVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "liveVideoUrl");
          final int _cursorIndexOfLiveVideoThumbUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "liveVideoThumbUrl");
          final int _cursorIndexOfIsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "isVideo");
          final int _cursorIndexOfWatchingCount = CursorUtil.getColumnIndexOrThrow(_cursor, "watchingCount");
          final int _cursorIndexOfMaxWatching = CursorUtil.getColumnIndexOrThrow(_cursor, "maxWatching");
          final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likesCount");
          final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
          final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfUserDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "userDisplayName");
          final int _cursorIndexOfIsUserVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "isUserVerified");
          final int _cursorIndexOfUserDisplayImage = CursorUtil.getColumnIndexOrThrow(_cursor, "userDisplayImage");
          final LiveItem _result;
          // moveToFirst is false for an empty result, which leads to the null branch below.
          if(_cursor.moveToFirst()) {
            final UserLiveEntity _tmpUserLiveEntity;
            if (_cursor.isNull(_cursorIndexOfUserLiveId) && _cursor.isNull(_cursorIndexOfRefUserId) && _cursor.isNull(_cursorIndexOfIsLive) && _cursor.isNull(_cursorIndexOfLiveVideoUrl) && _cursor.isNull(_cursorIndexOfLiveVideoThumbUrl) && _cursor.isNull(_cursorIndexOfIsVideo) && _cursor.isNull(_cursorIndexOfWatchingCount) && _cursor.isNull(_cursorIndexOfMaxWatching) && _cursor.isNull(_cursorIndexOfLikesCount) && _cursor.isNull(_cursorIndexOfStartDate) && _cursor.isNull(_cursorIndexOfEndDate) && _cursor.isNull(_cursorIndexOfDate)) {
              _tmpUserLiveEntity = null;
            } else {
              final long _tmpUserLiveId;
              _tmpUserLiveId = _cursor.getLong(_cursorIndexOfUserLiveId);
              final long _tmpRefUserId;
              _tmpRefUserId = _cursor.getLong(_cursorIndexOfRefUserId);
              final boolean _tmpIsLive;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsLive);
              _tmpIsLive = _tmp != 0;
              final String _tmpLiveVideoUrl;
              if (_cursor.isNull(_cursorIndexOfLiveVideoUrl)) {
                _tmpLiveVideoUrl = null;
              } else {
                _tmpLiveVideoUrl = _cursor.getString(_cursorIndexOfLiveVideoUrl);
              }
              final String _tmpLiveVideoThumbUrl;
              if (_cursor.isNull(_cursorIndexOfLiveVideoThumbUrl)) {
                _tmpLiveVideoThumbUrl = null;
              } else {
                _tmpLiveVideoThumbUrl = _cursor.getString(_cursorIndexOfLiveVideoThumbUrl);
              }
              final boolean _tmpIsVideo;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsVideo);
              _tmpIsVideo = _tmp_1 != 0;
              final long _tmpWatchingCount;
              _tmpWatchingCount = _cursor.getLong(_cursorIndexOfWatchingCount);
              final long _tmpMaxWatching;
              _tmpMaxWatching = _cursor.getLong(_cursorIndexOfMaxWatching);
              final long _tmpLikesCount;
              _tmpLikesCount = _cursor.getLong(_cursorIndexOfLikesCount);
              final Long _tmp_2;
              if (_cursor.isNull(_cursorIndexOfStartDate)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getLong(_cursorIndexOfStartDate);
              }
              final Date _tmpStartDate;
              _tmpStartDate = __dateConverter.longToDate(_tmp_2);
              final Long _tmp_3;
              if (_cursor.isNull(_cursorIndexOfEndDate)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getLong(_cursorIndexOfEndDate);
              }
              final Date _tmpEndDate;
              _tmpEndDate = __dateConverter.longToDate(_tmp_3);
              final Long _tmp_4;
              if (_cursor.isNull(_cursorIndexOfDate)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getLong(_cursorIndexOfDate);
              }
              final Date _tmpDate;
              _tmpDate = __dateConverter.longToDate(_tmp_4);
              _tmpUserLiveEntity = new UserLiveEntity(_tmpUserLiveId,_tmpRefUserId,_tmpIsLive,_tmpLiveVideoUrl,_tmpLiveVideoThumbUrl,_tmpIsVideo,_tmpWatchingCount,_tmpMaxWatching,_tmpLikesCount,_tmpStartDate,_tmpEndDate,_tmpDate);
            }
            final long _tmpUserId;
            _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            final String _tmpUserDisplayName;
            if (_cursor.isNull(_cursorIndexOfUserDisplayName)) {
              _tmpUserDisplayName = null;
            } else {
              _tmpUserDisplayName = _cursor.getString(_cursorIndexOfUserDisplayName);
            }
            final boolean _tmpIsUserVerified;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsUserVerified);
            _tmpIsUserVerified = _tmp_5 != 0;
            final String _tmpUserDisplayImage;
            if (_cursor.isNull(_cursorIndexOfUserDisplayImage)) {
              _tmpUserDisplayImage = null;
            } else {
              _tmpUserDisplayImage = _cursor.getString(_cursorIndexOfUserDisplayImage);
            }
            _result = new LiveItem(_tmpUserLiveEntity,_tmpUserId,_tmpUserDisplayName,_tmpUserDisplayImage,_tmpIsUserVerified);
          } else {
            // A missing or deleted row emits null, so observers must handle null rather than
            // expect an item.
            _result = null;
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

  // Emits how many rows currently have isLive exactly 1 and a non-null refUserId. For example,
  // rows with isLive 1, 1 and 0 give 2.
  @Override
  public LiveData<Integer> getLiveCount() {
    // COUNT(refUserId) skips rows whose refUserId is NULL; rows written by this class always bind
    // a refUserId, since it is bound as a long.
    final String _sql = "SELECT COUNT(refUserId) FROM user_live WHERE isLive = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only user_live is watched, because the count does not touch the user table.
    return __db.getInvalidationTracker().createLiveData(new String[]{"user_live"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            // The null checks mirror the Integer return type; the count result is a single row
            // with one column.
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            // Reached only if the cursor has no row at all.
            _result = null;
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

  // Emits every user_live row as a plain entity, highest id first, without user details.
  @Override
  public LiveData<List<UserLiveEntity>> getUsersLiveLiveData() {
    // Ordered by id rather than by date, unlike the joined queries.
    final String _sql = "SELECT * FROM user_live ORDER BY userLiveId DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches only user_live; user table changes do not re-emit this list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"user_live"}, false, new Callable<List<UserLiveEntity>>() {
      @Override
      public List<UserLiveEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUserLiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "userLiveId");
          final int _cursorIndexOfRefUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "refUserId");
          final int _cursorIndexOfIsLive = CursorUtil.getColumnIndexOrThrow(_cursor, "isLive");
          final int _cursorIndexOfLiveVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "liveVideoUrl");
          final int _cursorIndexOfLiveVideoThumbUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "liveVideoThumbUrl");
          final int _cursorIndexOfIsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "isVideo");
          final int _cursorIndexOfWatchingCount = CursorUtil.getColumnIndexOrThrow(_cursor, "watchingCount");
          final int _cursorIndexOfMaxWatching = CursorUtil.getColumnIndexOrThrow(_cursor, "maxWatching");
          final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likesCount");
          final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
          final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final List<UserLiveEntity> _result = new ArrayList<UserLiveEntity>(_cursor.getCount());
          // Each row always becomes a full entity; there is no all-null check here because the
          // query has no join, so userLiveId is read directly.
          while(_cursor.moveToNext()) {
            final UserLiveEntity _item;
            final long _tmpUserLiveId;
            _tmpUserLiveId = _cursor.getLong(_cursorIndexOfUserLiveId);
            final long _tmpRefUserId;
            _tmpRefUserId = _cursor.getLong(_cursorIndexOfRefUserId);
            final boolean _tmpIsLive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsLive);
            _tmpIsLive = _tmp != 0;
            final String _tmpLiveVideoUrl;
            if (_cursor.isNull(_cursorIndexOfLiveVideoUrl)) {
              _tmpLiveVideoUrl = null;
            } else {
              _tmpLiveVideoUrl = _cursor.getString(_cursorIndexOfLiveVideoUrl);
            }
            final String _tmpLiveVideoThumbUrl;
            if (_cursor.isNull(_cursorIndexOfLiveVideoThumbUrl)) {
              _tmpLiveVideoThumbUrl = null;
            } else {
              _tmpLiveVideoThumbUrl = _cursor.getString(_cursorIndexOfLiveVideoThumbUrl);
            }
            final boolean _tmpIsVideo;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsVideo);
            _tmpIsVideo = _tmp_1 != 0;
            final long _tmpWatchingCount;
            _tmpWatchingCount = _cursor.getLong(_cursorIndexOfWatchingCount);
            final long _tmpMaxWatching;
            _tmpMaxWatching = _cursor.getLong(_cursorIndexOfMaxWatching);
            final long _tmpLikesCount;
            _tmpLikesCount = _cursor.getLong(_cursorIndexOfLikesCount);
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfStartDate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfStartDate);
            }
            final Date _tmpStartDate;
            _tmpStartDate = __dateConverter.longToDate(_tmp_2);
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfEndDate)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfEndDate);
            }
            final Date _tmpEndDate;
            _tmpEndDate = __dateConverter.longToDate(_tmp_3);
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfDate);
            }
            final Date _tmpDate;
            _tmpDate = __dateConverter.longToDate(_tmp_4);
            _item = new UserLiveEntity(_tmpUserLiveId,_tmpRefUserId,_tmpIsLive,_tmpLiveVideoUrl,_tmpLiveVideoThumbUrl,_tmpIsVideo,_tmpWatchingCount,_tmpMaxWatching,_tmpLikesCount,_tmpStartDate,_tmpEndDate,_tmpDate);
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

  // Emits all rows that belong to one user, highest id first; a user with no rows gives an empty
  // list.
  @Override
  public LiveData<List<UserLiveEntity>> getUserLiveByUser(final long userId) {
    // Filters on refUserId, the stored link to the user, not on the user table itself.
    final String _sql = "SELECT * FROM user_live where refUserId = ? ORDER BY userLiveId DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    // The bound userId stays fixed for the life of this LiveData; only user_live is watched.
    return __db.getInvalidationTracker().createLiveData(new String[]{"user_live"}, false, new Callable<List<UserLiveEntity>>() {
      @Override
      public List<UserLiveEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUserLiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "userLiveId");
          final int _cursorIndexOfRefUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "refUserId");
          final int _cursorIndexOfIsLive = CursorUtil.getColumnIndexOrThrow(_cursor, "isLive");
          final int _cursorIndexOfLiveVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "liveVideoUrl");
          final int _cursorIndexOfLiveVideoThumbUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "liveVideoThumbUrl");
          final int _cursorIndexOfIsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "isVideo");
          final int _cursorIndexOfWatchingCount = CursorUtil.getColumnIndexOrThrow(_cursor, "watchingCount");
          final int _cursorIndexOfMaxWatching = CursorUtil.getColumnIndexOrThrow(_cursor, "maxWatching");
          final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likesCount");
          final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
          final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final List<UserLiveEntity> _result = new ArrayList<UserLiveEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final UserLiveEntity _item;
            final long _tmpUserLiveId;
            _tmpUserLiveId = _cursor.getLong(_cursorIndexOfUserLiveId);
            final long _tmpRefUserId;
            _tmpRefUserId = _cursor.getLong(_cursorIndexOfRefUserId);
            final boolean _tmpIsLive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsLive);
            _tmpIsLive = _tmp != 0;
            final String _tmpLiveVideoUrl;
            if (_cursor.isNull(_cursorIndexOfLiveVideoUrl)) {
              _tmpLiveVideoUrl = null;
            } else {
              _tmpLiveVideoUrl = _cursor.getString(_cursorIndexOfLiveVideoUrl);
            }
            final String _tmpLiveVideoThumbUrl;
            if (_cursor.isNull(_cursorIndexOfLiveVideoThumbUrl)) {
              _tmpLiveVideoThumbUrl = null;
            } else {
              _tmpLiveVideoThumbUrl = _cursor.getString(_cursorIndexOfLiveVideoThumbUrl);
            }
            final boolean _tmpIsVideo;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsVideo);
            _tmpIsVideo = _tmp_1 != 0;
            final long _tmpWatchingCount;
            _tmpWatchingCount = _cursor.getLong(_cursorIndexOfWatchingCount);
            final long _tmpMaxWatching;
            _tmpMaxWatching = _cursor.getLong(_cursorIndexOfMaxWatching);
            final long _tmpLikesCount;
            _tmpLikesCount = _cursor.getLong(_cursorIndexOfLikesCount);
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfStartDate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfStartDate);
            }
            final Date _tmpStartDate;
            _tmpStartDate = __dateConverter.longToDate(_tmp_2);
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfEndDate)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfEndDate);
            }
            final Date _tmpEndDate;
            _tmpEndDate = __dateConverter.longToDate(_tmp_3);
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfDate);
            }
            final Date _tmpDate;
            _tmpDate = __dateConverter.longToDate(_tmp_4);
            _item = new UserLiveEntity(_tmpUserLiveId,_tmpRefUserId,_tmpIsLive,_tmpLiveVideoUrl,_tmpLiveVideoThumbUrl,_tmpIsVideo,_tmpWatchingCount,_tmpMaxWatching,_tmpLikesCount,_tmpStartDate,_tmpEndDate,_tmpDate);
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

  // Emits the single entity with the given id, or null when it does not exist, updating whenever
  // user_live changes.
  @Override
  public LiveData<UserLiveEntity> getUserLiveLiveData(final long userLiveId) {
    // LIMIT 1 caps the result at one row, which the moveToFirst below then reads.
    final String _sql = "SELECT * FROM user_live where userLiveId = ? ORDER BY userLiveId DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userLiveId);
    // Reruns on any user_live change, including changes to other rows, and re-emits the same
    // entity each time.
    return __db.getInvalidationTracker().createLiveData(new String[]{"user_live"}, false, new Callable<UserLiveEntity>() {
      @Override
      public UserLiveEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUserLiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "userLiveId");
          final int _cursorIndexOfRefUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "refUserId");
          final int _cursorIndexOfIsLive = CursorUtil.getColumnIndexOrThrow(_cursor, "isLive");
          final int _cursorIndexOfLiveVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "liveVideoUrl");
          final int _cursorIndexOfLiveVideoThumbUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "liveVideoThumbUrl");
          final int _cursorIndexOfIsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "isVideo");
          final int _cursorIndexOfWatchingCount = CursorUtil.getColumnIndexOrThrow(_cursor, "watchingCount");
          final int _cursorIndexOfMaxWatching = CursorUtil.getColumnIndexOrThrow(_cursor, "maxWatching");
          final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likesCount");
          final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
          final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final UserLiveEntity _result;
          // An empty cursor skips mapping entirely and leads to the null result.
          if(_cursor.moveToFirst()) {
            final long _tmpUserLiveId;
            _tmpUserLiveId = _cursor.getLong(_cursorIndexOfUserLiveId);
            final long _tmpRefUserId;
            _tmpRefUserId = _cursor.getLong(_cursorIndexOfRefUserId);
            final boolean _tmpIsLive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsLive);
            _tmpIsLive = _tmp != 0;
            final String _tmpLiveVideoUrl;
            if (_cursor.isNull(_cursorIndexOfLiveVideoUrl)) {
              _tmpLiveVideoUrl = null;
            } else {
              _tmpLiveVideoUrl = _cursor.getString(_cursorIndexOfLiveVideoUrl);
            }
            final String _tmpLiveVideoThumbUrl;
            if (_cursor.isNull(_cursorIndexOfLiveVideoThumbUrl)) {
              _tmpLiveVideoThumbUrl = null;
            } else {
              _tmpLiveVideoThumbUrl = _cursor.getString(_cursorIndexOfLiveVideoThumbUrl);
            }
            final boolean _tmpIsVideo;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsVideo);
            _tmpIsVideo = _tmp_1 != 0;
            final long _tmpWatchingCount;
            _tmpWatchingCount = _cursor.getLong(_cursorIndexOfWatchingCount);
            final long _tmpMaxWatching;
            _tmpMaxWatching = _cursor.getLong(_cursorIndexOfMaxWatching);
            final long _tmpLikesCount;
            _tmpLikesCount = _cursor.getLong(_cursorIndexOfLikesCount);
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfStartDate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfStartDate);
            }
            final Date _tmpStartDate;
            _tmpStartDate = __dateConverter.longToDate(_tmp_2);
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfEndDate)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfEndDate);
            }
            final Date _tmpEndDate;
            _tmpEndDate = __dateConverter.longToDate(_tmp_3);
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfDate);
            }
            final Date _tmpDate;
            _tmpDate = __dateConverter.longToDate(_tmp_4);
            _result = new UserLiveEntity(_tmpUserLiveId,_tmpRefUserId,_tmpIsLive,_tmpLiveVideoUrl,_tmpLiveVideoThumbUrl,_tmpIsVideo,_tmpWatchingCount,_tmpMaxWatching,_tmpLikesCount,_tmpStartDate,_tmpEndDate,_tmpDate);
          } else {
            // Null is emitted when the id is absent, for example after deleteUserLive removes the
            // row.
            _result = null;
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

  // Returns an empty list: no converter instance has to be supplied from outside, since the one
  // DateConverter used here is created in this class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
