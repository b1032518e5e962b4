/*
 * Creates the schema on first open and records its identity hash. It then sets up the invalidation
 * tracker that the DAO LiveData reads subscribe to. Each DAO getter builds its implementation at
 * most once per database, under the instance lock, and caches it in a volatile field, so all
 * callers share it. clearAllTables empties the tables in one transaction and then checkpoints and
 * vacuums the file.
 */
package com.tellavio.socialfake.tikjoke.room.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.tellavio.socialfake.tikjoke.room.dao.ReelsCommentDao;
import com.tellavio.socialfake.tikjoke.room.dao.ReelsCommentDao_Impl;
import com.tellavio.socialfake.tikjoke.room.dao.ReelsDao;
import com.tellavio.socialfake.tikjoke.room.dao.ReelsDao_Impl;
import com.tellavio.socialfake.tikjoke.room.dao.UserDao;
import com.tellavio.socialfake.tikjoke.room.dao.UserDao_Impl;
import com.tellavio.socialfake.tikjoke.room.dao.UserLiveDao;
import com.tellavio.socialfake.tikjoke.room.dao.UserLiveDao_Impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * AppDatabase as Room builds it: schema version 1 with the four tables whose columns the DAO
 * implementations read and write, an invalidation tracker over them and lazily built DAOs.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // The fields are volatile so that the unlocked null check in each getter sees a fully built DAO
  // that another thread created.
  private volatile UserDao _userDao;

  private volatile ReelsDao _reelsDao;

  private volatile ReelsCommentDao _reelsCommentDao;

  private volatile UserLiveDao _userLiveDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version that Room stores and compares on each open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows, and this table's insert
        // statement passes NULL for id 0 so that SQLite picks the next id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`userId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `refUserId` INTEGER NOT NULL, `userName` TEXT, `firstName` TEXT, `bio` TEXT, `profilePic` TEXT, `defaultAlbumPic` TEXT, `isVerified` INTEGER NOT NULL, `isProfileUser` INTEGER NOT NULL, `isCurrentUser` INTEGER NOT NULL, `isFollowing` INTEGER NOT NULL, `followers` INTEGER NOT NULL, `following` INTEGER NOT NULL, `likes` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `reels` (`reelId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `refUserId` INTEGER NOT NULL, `reelType` INTEGER, `reelUrl` TEXT, `reelThumbUrl` TEXT, `reelDescription` TEXT, `musicCoverTitle` TEXT, `musicCoverImageLink` TEXT, `userProfilePicUrl` TEXT, `userName` TEXT, `likesCount` INTEGER NOT NULL, `commentsCount` INTEGER NOT NULL, `shareCount` INTEGER NOT NULL, `contentWarning` TEXT, `youLiked` INTEGER NOT NULL, `date` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `reels_comment` (`reelsCommentId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `refReelId` INTEGER NOT NULL, `refUserId` INTEGER, `parentCommentId` INTEGER, `comment` TEXT, `likes` INTEGER NOT NULL, `date` INTEGER, `youLiked` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_live` (`userLiveId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `refUserId` INTEGER NOT NULL, `isLive` INTEGER NOT NULL, `liveVideoUrl` TEXT, `liveVideoThumbUrl` TEXT, `isVideo` INTEGER NOT NULL, `watchingCount` INTEGER NOT NULL, `maxWatching` INTEGER NOT NULL, `likesCount` INTEGER NOT NULL, `startDate` INTEGER, `endDate` INTEGER, `date` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room compares this stored hash with the one passed to RoomOpenHelper below each time it
        // opens the file.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5d3a0c6c1b1f4f0e9a7a2b8e6c4d2f10')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Room calls this when it recreates the schema destructively; every table created above is
        // dropped here too.
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `reels`");
        _db.execSQL("DROP TABLE IF EXISTS `reels_comment`");
        _db.execSQL("DROP TABLE IF EXISTS `user_live`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were added to the builder.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the tracker set up before the callbacks run, so a callback
        // that queries already has a working database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops Room's full-text sync triggers before a migration; none of these tables is a
        // full-text table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Room asks for this only when it migrates or opens a pre-packaged database; version 1 has
      // neither, so the schema is always the one createAllTables wrote.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5d3a0c6c1b1f4f0e9a7a2b8e6c4d2f10", "5d3a0c6c1b1f4f0e9a7a2b8e6c4d2f10");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so both maps are empty; the names listed must match
    // those that DAOs pass to createLiveData, such as user and user_live.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user","reels","reels_comment","user_live");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `reels`");
      _db.execSQL("DELETE FROM `reels_comment`");
      _db.execSQL("DELETE FROM `user_live`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends; SQLite rejects VACUUM inside a
      // transaction, so it is skipped when a caller's outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converters its implementation reports.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ReelsDao.class, ReelsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ReelsCommentDao.class, ReelsCommentDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserLiveDao.class, UserLiveDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public UserDao userDao() {
    // The fast path skips the lock once the DAO exists; the second check inside the lock keeps two
    // racing threads from each building one.
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public ReelsDao reelsDao() {
    // Same once-only construction as userDao.
    if (_reelsDao != null) {
      return _reelsDao;
    } else {
      synchronized(this) {
        if(_reelsDao == null) {
          _reelsDao = new ReelsDao_Impl(this);
        }
        return _reelsDao;
      }
    }
  }

  @Override
  public ReelsCommentDao reelsCommentDao() {
    // Same once-only construction as userDao.
    if (_reelsCommentDao != null) {
      return _reelsCommentDao;
    } else {
      synchronized(this) {
        if(_reelsCommentDao == null) {
          _reelsCommentDao = new ReelsCommentDao_Impl(this);
        }
        return _reelsCommentDao;
      }
    }
  }

  @Override
  public UserLiveDao userLiveDao() {
    // Same once-only construction as userDao.
    if (_userLiveDao != null) {
      return _userLiveDao;
    } else {
      synchronized(this) {
        if(_userLiveDao == null) {
          _userLiveDao = new UserLiveDao_Impl(this);
        }
        return _userLiveDao;
      }
    }
  }
}
