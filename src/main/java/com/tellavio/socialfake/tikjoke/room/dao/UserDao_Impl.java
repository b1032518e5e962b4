/*
 * Implements the user DAO over Room with three kinds of helpers. Entity adapters for insert,
 * update and delete share one binder, __bindUserEntity, so both statements get the same column
 * order. Shared prepared statements handle delete by id, clearing the current flag and setting the
 * follow flag. Each of these is acquired, bound, run and then released around one call. Reads
 * build a RoomSQLiteQuery and hand it to the invalidation tracker, which reruns it whenever a
 * watched table changes. The cursor converter at the end turns every row into a UserEntity.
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

import com.tellavio.socialfake.tikjoke.model.UserLive;
import com.tellavio.socialfake.tikjoke.room.entities.UserEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * UserDao on top of a RoomDatabase, in the shape Room generates: each write runs in its own
 * transaction, each read is LiveData that reruns when the tables it reads change.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl implements UserDao {
  // Every statement, transaction and tracker in this class goes through this one database.
  private final RoomDatabase __db;

  // INSERT OR REPLACE means an entity whose userId already exists overwrites that row instead of
  // failing; adding a user with id 5 when row 5 exists replaces row 5.
  private final EntityInsertionAdapter<UserEntity> __insertionAdapterOfUserEntity;

  // Binds only userId, so the other fields of the entity passed in play no part in which row is
  // deleted.
  private final EntityDeletionOrUpdateAdapter<UserEntity> __deletionAdapterOfUserEntity;

  // UPDATE OR ABORT stops the statement on a constraint conflict; the row is matched by the userId
  // bound at position 15.
  private final EntityDeletionOrUpdateAdapter<UserEntity> __updateAdapterOfUserEntity;

  // Each shared statement is compiled once and reused; callers must acquire it before binding and
  // release it when done.
  private final SharedSQLiteStatement __preparedStmtOfDeleteUser;

  private final SharedSQLiteStatement __preparedStmtOfUpdateAllUsersAsNonCurrent;

  private final SharedSQLiteStatement __preparedStmtOfFollowUser;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserEntity = new EntityInsertionAdapter<UserEntity>(__db) {
      @Override
      public String createQuery() {
        // A userId of 0 is written as NULL, so the database picks the id.
        return "INSERT OR REPLACE INTO `user` (`userId`,`refUserId`,`userName`,`firstName`,`bio`,`profilePic`,`defaultAlbumPic`,`isVerified`,`isProfileUser`,`isCurrentUser`,`isFollowing`,`followers`,`following`,`likes`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Reuses the shared binder, so the insert and the update put the same value at each
      // position.
      @Override
      public void bind(SupportSQLiteStatement stmt, UserEntity value) {
        __bindUserEntity(stmt, value);
      }
    };
    this.__deletionAdapterOfUserEntity = new EntityDeletionOrUpdateAdapter<UserEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `user` WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserEntity value) {
        stmt.bindLong(1, value.getUserId());
      }
    };
    this.__updateAdapterOfUserEntity = new EntityDeletionOrUpdateAdapter<UserEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `user` SET `userId` = ?,`refUserId` = ?,`userName` = ?,`firstName` = ?,`bio` = ?,`profilePic` = ?,`defaultAlbumPic` = ?,`isVerified` = ?,`isProfileUser` = ?,`isCurrentUser` = ?,`isFollowing` = ?,`followers` = ?,`following` = ?,`likes` = ? WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserEntity value) {
        __bindUserEntity(stmt, value);
        // Position 15 is the WHERE key; because it is the entity's own id, SET userId rewrites the
        // same value, and an id with no row changes nothing and raises no error.
        stmt.bindLong(15, value.getUserId());
      }
    };
    this.__preparedStmtOfDeleteUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user WHERE userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAllUsersAsNonCurrent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every user row is touched.
        final String _query = "UPDATE user SET isCurrentUser = 0";
        return _query;
      }
    };
    this.__preparedStmtOfFollowUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 is the flag and parameter 2 the id, the order followUser binds them in.
        final String _query = "UPDATE user SET isFollowing = ? WHERE userId = ?";
        return _query;
      }
    };
  }

  // Binds the 14 columns in the order of the insert and update statements above.
  private static void __bindUserEntity(SupportSQLiteStatement stmt, UserEntity value) {
    stmt.bindLong(1, value.getUserId());
    stmt.bindLong(2, value.getRefUserId());
    // The five text columns may be null; the position is 3 plus the array index, so bio at index 2
    // binds at 5.
    final String[] _strings = {value.getUserName(), value.getFirstName(), value.getBio(), value.getProfilePic(), value.getDefaultAlbumPic()};
    for (int _i = 0; _i < _strings.length; _i++) {
      if (_strings[_i] == null) {
        stmt.bindNull(3 + _i);
      } else {
        stmt.bindString(3 + _i, _strings[_i]);
      }
    }
    // Booleans are stored as 1 or 0 and read back by the converter as nonzero means true.
    stmt.bindLong(8, value.isVerified() ? 1 : 0);
    stmt.bindLong(9, value.isProfileUser() ? 1 : 0);
    stmt.bindLong(10, value.isCurrentUser() ? 1 : 0);
    stmt.bindLong(11, value.isFollowing() ? 1 : 0);
    stmt.bindLong(12, value.getFollowers());
    stmt.bindLong(13, value.getFollowing());
    stmt.bindLong(14, value.getLikes());
  }

  @Override
  public long addUser(final UserEntity userEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // With a userId of 0, nullif lets SQLite assign the id, and that id is what the caller gets
      // back.
      final long _result = __insertionAdapterOfUserEntity.insertAndReturnId(userEntity);
      // If the insert throws, this line is skipped and endTransaction rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void addUsers(final List<UserEntity> userEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in under one transaction, so a failure partway through rolls back the
      // rows already inserted.
      __insertionAdapterOfUserEntity.insert(userEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateUser(final UserEntity userEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is ignored here; an entity with no
      // matching row is a silent no-op.
      __updateAdapterOfUserEntity.handle(userEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateUsers(final List<UserEntity> userEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities are updated in one transaction, so they commit together or not at all.
      __updateAdapterOfUserEntity.handleMultiple(userEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUser(final UserEntity userEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Only the entity's userId decides which row goes.
      __deletionAdapterOfUserEntity.handle(userEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUser(final long userId) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction; the finally releases it even
    // when the delete throws, so the shared slot is freed.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUser.acquire();
    _stmt.bindLong(1, userId);
    __db.beginTransaction();
    try {
      // An id with no row affects zero rows and does not throw.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUser.release(_stmt);
    }
  }

  @Override
  public void updateAllUsersAsNonCurrent() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAllUsersAsNonCurrent.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAllUsersAsNonCurrent.release(_stmt);
    }
  }

  @Override
  public void followUser(final long userId, final boolean following) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfFollowUser.acquire();
    // The boolean becomes 1 or 0 to match the INTEGER column.
    _stmt.bindLong(1, following ? 1 : 0);
    _stmt.bindLong(2, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfFollowUser.release(_stmt);
    }
  }

  @Override
  public LiveData<List<UserEntity>> getUsersLive() {
    // The 0 is the number of bind arguments; the rows come in ascending userId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user ORDER BY userId", 0);
    return __usersLive(_statement);
  }

  @Override
  public LiveData<List<UserEntity>> getUsersLive(final boolean isProfileUser) {
    // The flag is bound as 1 or 0 and compared with the stored integer.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user WHERE isProfileUser = ? ORDER BY userId", 1);
    _statement.bindLong(1, isProfileUser ? 1 : 0);
    return __usersLive(_statement);
  }

  @Override
  public LiveData<UserEntity> getUserLive(final long userId) {
    // userId is the primary key, so LIMIT 1 only stops the scan early.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user WHERE userId = ? LIMIT 1", 1);
    _statement.bindLong(1, userId);
    return __userLive(_statement);
  }

  @Override
  public LiveData<UserEntity> getCurrentUserLive() {
    // Without ORDER BY, if several rows have isCurrentUser = 1, SQLite does not guarantee which of
    // them LIMIT 1 returns.
    return __userLive(RoomSQLiteQuery.acquire("SELECT * FROM user WHERE isCurrentUser = 1 LIMIT 1", 0));
  }

  @Override
  public LiveData<List<UserLive>> getUserDataWithLive() {
    // Every user, once per live it has; a user without a live comes once with NULL live columns,
    // which read as liveId 0.
    final String _sql = "SELECT user.*, user_live.userLiveId as liveId, user_live.isLive as isLiveEnabled, user_live.watchingCount as liveWatchingCount, user_live.likesCount as liveLikesCount FROM user LEFT JOIN user_live ON user_live.refUserId = user.userId ORDER BY user.userId, user_live.userLiveId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Both tables are watched, so starting or deleting a live also reruns this list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"user","user_live"}, false, new Callable<List<UserLive>>() {
      @Override
      public List<UserLive> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up once, before the loop, instead of once per row.
          final int _cursorIndexOfLiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "liveId");
          final int _cursorIndexOfIsLiveEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isLiveEnabled");
          final int _cursorIndexOfLiveWatchingCount = CursorUtil.getColumnIndexOrThrow(_cursor, "liveWatchingCount");
          final int _cursorIndexOfLiveLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "liveLikesCount");
          final List<UserLive> _result = new ArrayList<UserLive>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            // Only aliased user_live columns are selected, so names such as refUserId resolve to
            // the user table when the converter looks them up. For example, user 3 with lives 7
            // and 9 gives two items, while user 4 with no live gives (4, 0, false, 0, 0).
            final UserLive _item = new UserLive(__entityCursorConverter_comTellavioSocialfakeTikjokeRoomEntitiesUserEntity(_cursor),
                _cursor.getLong(_cursorIndexOfLiveId), _cursor.getInt(_cursorIndexOfIsLiveEnabled) != 0,
                _cursor.getLong(_cursorIndexOfLiveWatchingCount), _cursor.getLong(_cursorIndexOfLiveLikesCount));
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even if converting a row throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query is rerun on each invalidation, so it is released only when the callable itself
        // is collected.
        _statement.release();
      }
    });
  }

  // Shared by both list reads; it watches only the user table.
  private LiveData<List<UserEntity>> __usersLive(final RoomSQLiteQuery _statement) {
    return __db.getInvalidationTracker().createLiveData(new String[]{"user"}, false, new Callable<List<UserEntity>>() {
      @Override
      public List<UserEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<UserEntity> _result = new ArrayList<UserEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_comTellavioSocialfakeTikjokeRoomEntitiesUserEntity(_cursor));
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

  // No matching row gives null.
  private LiveData<UserEntity> __userLive(final RoomSQLiteQuery _statement) {
    return __db.getInvalidationTracker().createLiveData(new String[]{"user"}, false, new Callable<UserEntity>() {
      @Override
      public UserEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // An empty cursor makes moveToFirst false.
          return _cursor.moveToFirst() ? __entityCursorConverter_comTellavioSocialfakeTikjokeRoomEntitiesUserEntity(_cursor) : null;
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

  // This DAO needs no type converters; AppDatabase_Impl collects this list for each DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Columns are found by name, so this works on SELECT * and on the wider join in
  // getUserDataWithLive alike.
  private UserEntity __entityCursorConverter_comTellavioSocialfakeTikjokeRoomEntitiesUserEntity(Cursor cursor) {
    final UserEntity _entity = new UserEntity();
    _entity.setUserId(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "userId")));
    _entity.setRefUserId(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "refUserId")));
    _entity.setUserName(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "userName")));
    _entity.setFirstName(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "firstName")));
    _entity.setBio(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "bio")));
    _entity.setProfilePic(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "profilePic")));
    _entity.setDefaultAlbumPic(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "defaultAlbumPic")));
    _entity.setVerified(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isVerified")) != 0);
    _entity.setProfileUser(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isProfileUser")) != 0);
    _entity.setCurrentUser(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isCurrentUser")) != 0);
    // isFollowing and following both map to setFollowing; the boolean here and the long two lines
    // down pick different overloads.
    _entity.setFollowing(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isFollowing")) != 0);
    _entity.setFollowers(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "followers")));
    _entity.setFollowing(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "following")));
    _entity.setLikes(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "likes")));
    return _entity;
  }
}
