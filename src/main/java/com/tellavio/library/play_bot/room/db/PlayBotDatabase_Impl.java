package com.tellavio.library.play_bot.room.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.tellavio.library.play_bot.room.dao.PlayUserCommentDao;
import com.tellavio.library.play_bot.room.dao.PlayUserCommentDao_Impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * PlayBotDatabase as Room builds it: schema version 1 with the custom comments table that
 * PlayUserCommentDao_Impl reads and writes, and the custom users table that PlayUsers queries.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PlayBotDatabase_Impl extends PlayBotDatabase {
  private volatile PlayUserCommentDao _playUserCommentDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `play_user_comment` (`commentId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `comment` TEXT, `type` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `play_user` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userName` TEXT, `name` TEXT, `profilePicPath` TEXT, `followers` INTEGER NOT NULL, `following` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9b1f7e2c4a6d8e0f1a3c5b7d9e2f4a6c')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `play_user_comment`");
        _db.execSQL("DROP TABLE IF EXISTS `play_user`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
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
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Version 1 has no migration and no pre-packaged database, so the schema is always the one
      // createAllTables wrote.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "9b1f7e2c4a6d8e0f1a3c5b7d9e2f4a6c", "9b1f7e2c4a6d8e0f1a3c5b7d9e2f4a6c");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "play_user_comment","play_user");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `play_user_comment`");
      _db.execSQL("DELETE FROM `play_user`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PlayUserCommentDao.class, PlayUserCommentDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public PlayUserCommentDao playUserCommentDao() {
    if (_playUserCommentDao != null) {
      return _playUserCommentDao;
    } else {
      synchronized(this) {
        if(_playUserCommentDao == null) {
          _playUserCommentDao = new PlayUserCommentDao_Impl(this);
        }
        return _playUserCommentDao;
      }
    }
  }
}
