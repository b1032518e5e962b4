/*
 * Stores and reads rows of the SQLite `reels` table through Room, and builds reel views that join
 * each reel to its author row in `user` and attach its rows from `reels_comment`. Writes go either
 * through entity adapters, whose bind methods map an entity's getters to 1-based statement slots,
 * or through two shared statements that take only ids and a flag. Each write opens and closes its
 * own transaction. Reads return LiveData whose Callable re-runs the query whenever the
 * invalidation tracker reports a change to a watched table. The two joined reads scan the cursor
 * once for reel ids, load the matching comments through the private relationship helper, rewind
 * the cursor, and then build their results.
 */
package com.tellavio.socialfake.tikjoke.room.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tellavio.socialfake.tikjoke.converters.DateConverter;
import com.tellavio.socialfake.tikjoke.converters.EnumConverter;
import com.tellavio.socialfake.tikjoke.model.Reels;
import com.tellavio.socialfake.tikjoke.room.entities.ReelsCommentsEntity;
import com.tellavio.socialfake.tikjoke.room.entities.ReelsEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements ReelsDao over the RoomDatabase passed to the constructor. The adapters and shared
 * statements are built once there and reused by every call, so each call keeps its own state only
 * in locals and in the statement it acquires.
 */
public final class ReelsDao_Impl implements ReelsDao {
  /**
   * Database behind every statement, transaction and LiveData in this class. The same instance is
   * handed to each adapter and shared statement, so they all run against it.
   */
  private final RoomDatabase __db;

  /**
   * Inserts whole entities with INSERT OR REPLACE, so writing a reel whose reelId already exists
   * overwrites that row instead of failing. Both addReel and addReels use it, so they share the
   * same conflict rule.
   */
  private final EntityInsertionAdapter<ReelsEntity> __insertionAdapterOfReelsEntity;

  /**
   * Deletes by reelId alone. Every other field of the passed entity is ignored, so a stale copy
   * that still holds the right id removes the row.
   */
  private final EntityDeletionOrUpdateAdapter<ReelsEntity> __deletionAdapterOfReelsEntity;

  /**
   * Rewrites all sixteen columns of the row whose reelId matches. With OR ABORT, a constraint
   * failure cancels the statement and the exception reaches the caller, whose transaction then
   * rolls back.
   */
  private final EntityDeletionOrUpdateAdapter<ReelsEntity> __updateAdapterOfReelsEntity;

  /**
   * Changes only the youLiked flag of one reel, so toggling a like needs neither a full entity nor
   * a read beforehand.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateYouLiked;

  /**
   * Deletes by a bare id, for callers that hold the reelId but not the entity.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteReel;

  /**
   * Turns ReelsEntity.ReelType into the Integer stored in the reelType column and back. The boxed
   * Integer form lets a null type be written as SQL NULL.
   */
  private final EnumConverter __enumConverter = new EnumConverter();

  /**
   * Turns a Date into the Long stored in date columns and back. It is used for reels on write and
   * on read, and for comments on read.
   */
  private final DateConverter __dateConverter = new DateConverter();

  /**
   * Only stores the database and builds the adapters and statements. Each anonymous subclass
   * supplies its SQL through createQuery. The adapters also supply a bind method that fills the
   * statement's 1-based slots from the entity.
   */
  public ReelsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReelsEntity = new EntityInsertionAdapter<ReelsEntity>(__db) {
      @Override
      public String createQuery() {
        // The order of the column list sets the slot numbers used by bind below: reelId is slot 1
        // and date is slot 16, so adding a column means changing both together. nullif(?, 0) sends
        // a reelId of 0 as NULL, so a fresh entity whose id is still 0 does not store 0 as its
        // key; any other id, such as 7, is kept as given.
        return "INSERT OR REPLACE INTO `reels` (`reelId`,`refUserId`,`reelType`,`reelUrl`,`reelThumbUrl`,`reelDescription`,`musicCoverTitle`,`musicCoverImageLink`,`userProfilePicUrl`,`userName`,`likesCount`,`commentsCount`,`shareCount`,`contentWarning`,`youLiked`,`date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReelsEntity value) {
        // reelId and refUserId are primitive longs and are always bound. An unset reelId goes in
        // as 0, which nullif then turns into NULL; refUserId has no such mapping and is stored as
        // 0.
        stmt.bindLong(1, value.getReelId());
        stmt.bindLong(2, value.getRefUserId());
        // The converter's Integer is tested for null before bindLong, because unboxing a null
        // Integer would throw a NullPointerException.
        final Integer _tmp = __enumConverter.reelTypeToInt(value.getReelType());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        // Every nullable text column follows the same rule: a null value is bound with bindNull,
        // and any other value is bound as a string.
        if (value.getReelUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getReelUrl());
        }
        if (value.getReelThumbUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getReelThumbUrl());
        }
        if (value.getReelDescription() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getReelDescription());
        }
        if (value.getMusicCoverTitle() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMusicCoverTitle());
        }
        if (value.getMusicCoverImageLink() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMusicCoverImageLink());
        }
        if (value.getUserProfilePicUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUserProfilePicUrl());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUserName());
        }
        // The three counters are primitive longs, so they are always written as numbers and never
        // as NULL.
        stmt.bindLong(11, value.getLikesCount());
        stmt.bindLong(12, value.getCommentsCount());
        stmt.bindLong(13, value.getShareCount());
        if (value.getContentWarning() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getContentWarning());
        }
        // SQLite has no boolean type, so youLiked is stored as 1 for true and 0 for false. The
        // readers turn it back with a nonzero test.
        final int _tmp_1 = value.getYouLiked() ? 1 : 0;
        stmt.bindLong(15, _tmp_1);
        // Dates go through the converter to a Long. The null check covers both a null date and a
        // converter that returns null.
        final Long _tmp_2 = __dateConverter.dateToLong(value.getDate());
        if (_tmp_2 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_2);
        }
      }
    };
    this.__deletionAdapterOfReelsEntity = new EntityDeletionOrUpdateAdapter<ReelsEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `reels` WHERE `reelId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReelsEntity value) {
        // The DELETE has a single placeholder, so the reelId is the whole match key.
        stmt.bindLong(1, value.getReelId());
      }
    };
    this.__updateAdapterOfReelsEntity = new EntityDeletionOrUpdateAdapter<ReelsEntity>(__db) {
      @Override
      public String createQuery() {
        // reelId appears both in SET and in WHERE. Binding the same id to slot 1 and slot 17
        // leaves the key unchanged, so this adapter cannot move a row to a new id.
        return "UPDATE OR ABORT `reels` SET `reelId` = ?,`refUserId` = ?,`reelType` = ?,`reelUrl` = ?,`reelThumbUrl` = ?,`reelDescription` = ?,`musicCoverTitle` = ?,`musicCoverImageLink` = ?,`userProfilePicUrl` = ?,`userName` = ?,`likesCount` = ?,`commentsCount` = ?,`shareCount` = ?,`contentWarning` = ?,`youLiked` = ?,`date` = ? WHERE `reelId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReelsEntity value) {
        // Slots 1 to 16 follow the same order and null rules as the insertion adapter. Keep the
        // two bind methods in step whenever columns change.
        stmt.bindLong(1, value.getReelId());
        stmt.bindLong(2, value.getRefUserId());
        final Integer _tmp = __enumConverter.reelTypeToInt(value.getReelType());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        if (value.getReelUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getReelUrl());
        }
        if (value.getReelThumbUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getReelThumbUrl());
        }
        if (value.getReelDescription() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getReelDescription());
        }
        if (value.getMusicCoverTitle() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMusicCoverTitle());
        }
        if (value.getMusicCoverImageLink() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMusicCoverImageLink());
        }
        if (value.getUserProfilePicUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUserProfilePicUrl());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUserName());
        }
        stmt.bindLong(11, value.getLikesCount());
        stmt.bindLong(12, value.getCommentsCount());
        stmt.bindLong(13, value.getShareCount());
        if (value.getContentWarning() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getContentWarning());
        }
        final int _tmp_1 = value.getYouLiked() ? 1 : 0;
        stmt.bindLong(15, _tmp_1);
        final Long _tmp_2 = __dateConverter.dateToLong(value.getDate());
        if (_tmp_2 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_2);
        }
        // Slot 17 fills the WHERE clause and picks the row to update. An entity whose reelId
        // matches no row changes nothing and raises no error.
        stmt.bindLong(17, value.getReelId());
      }
    };
    this.__preparedStmtOfUpdateYouLiked = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Slot 1 is the flag as 0 or 1 and slot 2 is the reel id, matching the bind order in
        // updateYouLiked.
        final String _query = "UPDATE reels SET youLiked = ? where reelId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteReel = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The only slot is the reel id, bound by deleteReel(long).
        final String _query = "DELETE FROM reels where reelId = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts one entity inside its own transaction and returns the row id that insertAndReturnId
   * reports for it. Because the SQL is INSERT OR REPLACE, saving an existing reelId replaces that
   * row instead of throwing. assertNotSuspendingTransaction is Room's check against running this
   * blocking call inside a suspending transaction.
   */
  @Override
  public long addReel(final ReelsEntity reelEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // setTransactionSuccessful runs only after the insert returns. If the insert throws,
      // endTransaction in the finally block rolls it back and the exception passes to the caller.
      final long _result = __insertionAdapterOfReelsEntity.insertAndReturnId(reelEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts the whole list in one transaction, so either every entity is written or, if any insert
   * throws, none of them are. Each element gets the same replace-on-conflict handling as in
   * addReel.
   */
  @Override
  public void addReels(final List<ReelsEntity> reelEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfReelsEntity.insert(reelEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the row whose reelId equals the entity's id. The count of deleted rows is not
   * returned, so a missing row passes silently.
   */
  @Override
  public void deleteReel(final ReelsEntity reelEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfReelsEntity.handle(reelEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites the stored row with every field of the entity, matched by reelId. A field left null
   * in the entity becomes NULL in the database; the old value is not kept.
   */
  @Override
  public void updateReel(final ReelsEntity reelEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfReelsEntity.handle(reelEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Applies the update adapter to each entity in one transaction, so a failure on any element
   * undoes the earlier updates made in the same call.
   */
  @Override
  public void updateReels(final List<ReelsEntity> reelEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfReelsEntity.handleMultiple(reelEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sets youLiked for one reel without touching its other columns. The shared statement is
   * acquired, bound, run inside a transaction and released in finally. For example,
   * updateYouLiked(42, true) runs UPDATE reels SET youLiked = 1 where reelId = 42. An id with no
   * row updates nothing and raises no error.
   */
  @Override
  public void updateYouLiked(final long reelid, final boolean liked) {
    __db.assertNotSuspendingTransaction();
    // Binding happens before beginTransaction, and release comes after endTransaction in the
    // finally block. The statement therefore goes back to the shared slot even when the update
    // throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateYouLiked.acquire();
    int _argIndex = 1;
    final int _tmp = liked ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, reelid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateYouLiked.release(_stmt);
    }
  }

  /**
   * Overload of deleteReel that takes a bare id. deleteReel(42) runs DELETE FROM reels where
   * reelId = 42 in its own transaction, and a missing id deletes nothing.
   */
  @Override
  public void deleteReel(final long reelId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteReel.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, reelId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteReel.release(_stmt);
    }
  }

  /**
   * Returns every reel with its author's columns and its comments, newest date first, as LiveData.
   * The Callable runs again whenever reels, user or reels_comment change, so a comment edit on its
   * own also refreshes the list.
   */
  @Override
  public LiveData<List<Reels>> getReelsLive() {
    // LEFT JOIN keeps reels whose refUserId has no user row; their user columns come back NULL.
    // user.userName is aliased to userDisplayName because reels.* already carries its own userName
    // column. Two columns with the same name would clash in the name-based index lookup below.
    final String _sql = "SELECT reels.*, user.userId as userId, user.userName as userDisplayName, user.isVerified as isUserVerified, user.profilePic as userDisplayImage, user.isProfileUser as isProfileUser, user.isCurrentUser as isCurrentUser, user.isFollowing as isFollowingThisUser FROM reels LEFT JOIN user ON reels.refUserId=user.userId ORDER BY reels.date DESC";
    // There are no placeholders, so the statement is acquired with zero arguments and reused by
    // every re-run of the Callable.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The true flag marks the computation as transactional. call() opens its own transaction, so
    // the reel query and the comment query in the helper read one consistent state of the
    // database.
    return __db.getInvalidationTracker().createLiveData(new String[]{"reels_comment","reels","user"}, true, new Callable<List<Reels>>() {
      @Override
      public List<Reels> call() throws Exception {
        __db.beginTransaction();
        try {
          // The cursor is closed in the inner finally, before the transaction ends in the outer
          // one, on both the normal and the exception path.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Column positions are looked up by name once per run: sixteen from reels.* and seven
            // user aliases. A missing name throws instead of reading the wrong column.
            final int _cursorIndexOfReelId = CursorUtil.getColumnIndexOrThrow(_cursor, "reelId");
            final int _cursorIndexOfRefUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "refUserId");
            final int _cursorIndexOfReelType = CursorUtil.getColumnIndexOrThrow(_cursor, "reelType");
            final int _cursorIndexOfReelUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "reelUrl");
            final int _cursorIndexOfReelThumbUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "reelThumbUrl");
            final int _cursorIndexOfReelDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "reelDescription");
            final int _cursorIndexOfMusicCoverTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "musicCoverTitle");
            final int _cursorIndexOfMusicCoverImageLink = CursorUtil.getColumnIndexOrThrow(_cursor, "musicCoverImageLink");
            final int _cursorIndexOfUserProfilePicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfilePicUrl");
            final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
            final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likesCount");
            final int _cursorIndexOfCommentsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "commentsCount");
            final int _cursorIndexOfShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "shareCount");
            final int _cursorIndexOfContentWarning = CursorUtil.getColumnIndexOrThrow(_cursor, "contentWarning");
            final int _cursorIndexOfYouLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "youLiked");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfUserDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "userDisplayName");
            final int _cursorIndexOfIsUserVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "isUserVerified");
            final int _cursorIndexOfUserDisplayImage = CursorUtil.getColumnIndexOrThrow(_cursor, "userDisplayImage");
            final int _cursorIndexOfIsProfileUser = CursorUtil.getColumnIndexOrThrow(_cursor, "isProfileUser");
            final int _cursorIndexOfIsCurrentUser = CursorUtil.getColumnIndexOrThrow(_cursor, "isCurrentUser");
            final int _cursorIndexOfIsFollowingThisUser = CursorUtil.getColumnIndexOrThrow(_cursor, "isFollowingThisUser");
            // First pass: one empty list per distinct non-null reelId. Rows that share a reelId
            // share one list, so its comments are loaded once and attached to each such row.
            final LongSparseArray<ArrayList<ReelsCommentsEntity>> _collectionreelsComments = new LongSparseArray<ArrayList<ReelsCommentsEntity>>();
            while (_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfReelId)) {
                final long _tmpKey = _cursor.getLong(_cursorIndexOfReelId);
                ArrayList<ReelsCommentsEntity> _tmpRelation = _collectionreelsComments.get(_tmpKey);
                if (_tmpRelation == null) {
                  _tmpRelation = new ArrayList<ReelsCommentsEntity>();
                  _collectionreelsComments.put(_tmpKey, _tmpRelation);
                }
              }
            }
            // Rewinds to before the first row so the second pass with moveToNext starts again at
            // row 0. Without this, the build loop would see no rows at all.
            _cursor.moveToPosition(-1);
            // Fills the lists in the map from reels_comment before any row is built, so each Reels
            // below receives its full list.
            __fetchRelationshipreelsCommentAscomTellavioSocialfakeTikjokeRoomEntitiesReelsCommentsEntity(_collectionreelsComments);
            // The capacity is the row count, since each row yields exactly one Reels.
            final List<Reels> _result = new ArrayList<Reels>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final long _tmpId;
              final String _tmpDisplayName;
              final boolean _tmpVerified;
              final String _tmpDisplayImage;
              final boolean _tmpIsProfileUser;
              final boolean _tmpIsCurrentUser;
              final boolean _tmpIsFollowing;
              final ReelsEntity _tmpReelInfo;
              // The reel part is left null only when all sixteen reels columns are NULL. A single
              // non-null column is enough to build a ReelsEntity.
              if (_cursor.isNull(_cursorIndexOfReelId) && _cursor.isNull(_cursorIndexOfRefUserId) && _cursor.isNull(_cursorIndexOfReelType) && _cursor.isNull(_cursorIndexOfReelUrl) && _cursor.isNull(_cursorIndexOfReelThumbUrl) && _cursor.isNull(_cursorIndexOfReelDescription) && _cursor.isNull(_cursorIndexOfMusicCoverTitle) && _cursor.isNull(_cursorIndexOfMusicCoverImageLink) && _cursor.isNull(_cursorIndexOfUserProfilePicUrl) && _cursor.isNull(_cursorIndexOfUserName) && _cursor.isNull(_cursorIndexOfLikesCount) && _cursor.isNull(_cursorIndexOfCommentsCount) && _cursor.isNull(_cursorIndexOfShareCount) && _cursor.isNull(_cursorIndexOfContentWarning) && _cursor.isNull(_cursorIndexOfYouLiked) && _cursor.isNull(_cursorIndexOfDate)) {
                _tmpReelInfo = null;
              } else {
                final long _tmpReelId;
                // Primitive fields such as reelId, refUserId, the counters and youLiked are read
                // with no null check. Only the text, type and date columns are tested first.
                _tmpReelId = _cursor.getLong(_cursorIndexOfReelId);
                final long _tmpRefUserId;
                _tmpRefUserId = _cursor.getLong(_cursorIndexOfRefUserId);
                final ReelsEntity.ReelType _tmpReelType;
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfReelType)) {
                  _tmp = null;
                } else {
                  _tmp = _cursor.getInt(_cursorIndexOfReelType);
                }
                // The Integer, which may be null, goes to the converter, which decides the
                // ReelType for a stored number or for a NULL.
                _tmpReelType = __enumConverter.intToReelType(_tmp);
                final String _tmpReelUrl;
                if (_cursor.isNull(_cursorIndexOfReelUrl)) {
                  _tmpReelUrl = null;
                } else {
                  _tmpReelUrl = _cursor.getString(_cursorIndexOfReelUrl);
                }
                final String _tmpReelThumbUrl;
                if (_cursor.isNull(_cursorIndexOfReelThumbUrl)) {
                  _tmpReelThumbUrl = null;
                } else {
                  _tmpReelThumbUrl = _cursor.getString(_cursorIndexOfReelThumbUrl);
                }
                final String _tmpReelDescription;
                if (_cursor.isNull(_cursorIndexOfReelDescription)) {
                  _tmpReelDescription = null;
                } else {
                  _tmpReelDescription = _cursor.getString(_cursorIndexOfReelDescription);
                }
                final String _tmpMusicCoverTitle;
                if (_cursor.isNull(_cursorIndexOfMusicCoverTitle)) {
                  _tmpMusicCoverTitle = null;
                } else {
                  _tmpMusicCoverTitle = _cursor.getString(_cursorIndexOfMusicCoverTitle);
                }
                final String _tmpMusicCoverImageLink;
                if (_cursor.isNull(_cursorIndexOfMusicCoverImageLink)) {
                  _tmpMusicCoverImageLink = null;
                } else {
                  _tmpMusicCoverImageLink = _cursor.getString(_cursorIndexOfMusicCoverImageLink);
                }
                final String _tmpUserProfilePicUrl;
                if (_cursor.isNull(_cursorIndexOfUserProfilePicUrl)) {
                  _tmpUserProfilePicUrl = null;
                } else {
                  _tmpUserProfilePicUrl = _cursor.getString(_cursorIndexOfUserProfilePicUrl);
                }
                final String _tmpUserName;
                if (_cursor.isNull(_cursorIndexOfUserName)) {
                  _tmpUserName = null;
                } else {
                  _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
                }
                final long _tmpLikesCount;
                _tmpLikesCount = _cursor.getLong(_cursorIndexOfLikesCount);
                final long _tmpCommentsCount;
                _tmpCommentsCount = _cursor.getLong(_cursorIndexOfCommentsCount);
                final long _tmpShareCount;
                _tmpShareCount = _cursor.getLong(_cursorIndexOfShareCount);
                final String _tmpContentWarning;
                if (_cursor.isNull(_cursorIndexOfContentWarning)) {
                  _tmpContentWarning = null;
                } else {
                  _tmpContentWarning = _cursor.getString(_cursorIndexOfContentWarning);
                }
                final boolean _tmpYouLiked;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfYouLiked);
                _tmpYouLiked = _tmp_1 != 0;
                final Date _tmpDate;
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfDate)) {
                  _tmp_2 = null;
                } else {
                  _tmp_2 = _cursor.getLong(_cursorIndexOfDate);
                }
                // A NULL date reaches the converter as a null Long.
                _tmpDate = __dateConverter.longToDate(_tmp_2);
                // Arguments are passed in the same order as the columns of the insert statement,
                // from reelId through date.
                _tmpReelInfo = new ReelsEntity(_tmpReelId,_tmpRefUserId,_tmpReelType,_tmpReelUrl,_tmpReelThumbUrl,_tmpReelDescription,_tmpMusicCoverTitle,_tmpMusicCoverImageLink,_tmpUserProfilePicUrl,_tmpUserName,_tmpLikesCount,_tmpCommentsCount,_tmpShareCount,_tmpContentWarning,_tmpYouLiked,_tmpDate);
              }
              // The author fields come from the joined user row. Only the two text aliases get a
              // null check, so the id and the three flags are read directly even for a reel
              // without a user row.
              _tmpId = _cursor.getLong(_cursorIndexOfUserId);
              if (_cursor.isNull(_cursorIndexOfUserDisplayName)) {
                _tmpDisplayName = null;
              } else {
                _tmpDisplayName = _cursor.getString(_cursorIndexOfUserDisplayName);
              }
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsUserVerified);
              _tmpVerified = _tmp_3 != 0;
              if (_cursor.isNull(_cursorIndexOfUserDisplayImage)) {
                _tmpDisplayImage = null;
              } else {
                _tmpDisplayImage = _cursor.getString(_cursorIndexOfUserDisplayImage);
              }
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsProfileUser);
              _tmpIsProfileUser = _tmp_4 != 0;
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfIsCurrentUser);
              _tmpIsCurrentUser = _tmp_5 != 0;
              final int _tmp_6;
              _tmp_6 = _cursor.getInt(_cursorIndexOfIsFollowingThisUser);
              _tmpIsFollowing = _tmp_6 != 0;
              // Looks up the reel's list from the first pass. A row without a reelId, or without
              // an entry in the map, gets a new empty list, so Reels never receives a null comment
              // list.
              ArrayList<ReelsCommentsEntity> _tmpReelComment_1 = null;
              if (!_cursor.isNull(_cursorIndexOfReelId)) {
                final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfReelId);
                _tmpReelComment_1 = _collectionreelsComments.get(_tmpKey_1);
              }
              if (_tmpReelComment_1 == null) {
                _tmpReelComment_1 = new ArrayList<ReelsCommentsEntity>();
              }
              // One Reels is built per cursor row, holding the reel, its comments and the author
              // fields. The ninth constructor slot is passed null here.
              final Reels _item = new Reels(_tmpReelInfo,_tmpReelComment_1,_tmpId,_tmpDisplayName,_tmpVerified,_tmpIsProfileUser,_tmpIsCurrentUser,_tmpIsFollowing,null,_tmpDisplayImage);
              _result.add(_item);
            }
            // Marking the read-only transaction successful commits it. The return inside try still
            // runs both finally blocks: first the cursor is closed, then the transaction ends.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // The acquired query is released only when this Callable is finalized, so the statement
      // lives as long as the LiveData that holds it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns one reel by id, with author and comments, as LiveData, or null when no reel has that
   * id. Unlike the list query, inTransaction is false and call() opens no transaction, so the reel
   * query and the comment query run as separate reads.
   */
  @Override
  public LiveData<Reels> getReelDataLive(final long reelId) {
    final String _sql = "SELECT reels.*, user.userId as userId, user.userName as userDisplayName, user.isVerified as isUserVerified, user.profilePic as userDisplayImage, user.isProfileUser as isProfileUser, user.isCurrentUser as isCurrentUser, user.isFollowing as isFollowingThisUser FROM reels LEFT JOIN user ON reels.refUserId=user.userId WHERE reels.reelId=? ORDER BY reels.date DESC";
    // One placeholder, bound once here to reelId and reused by every re-run of the Callable.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, reelId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"reels_comment","reels","user"}, false, new Callable<Reels>() {
      @Override
      public Reels call() throws Exception {
        // The cursor is closed in finally on every path, including the null result and a thrown
        // exception.
        final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
        try {
          final int _cursorIndexOfReelId = CursorUtil.getColumnIndexOrThrow(_cursor, "reelId");
          final int _cursorIndexOfRefUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "refUserId");
          final int _cursorIndexOfReelType = CursorUtil.getColumnIndexOrThrow(_cursor, "reelType");
          final int _cursorIndexOfReelUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "reelUrl");
          final int _cursorIndexOfReelThumbUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "reelThumbUrl");
          final int _cursorIndexOfReelDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "reelDescription");
          final int _cursorIndexOfMusicCoverTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "musicCoverTitle");
          final int _cursorIndexOfMusicCoverImageLink = CursorUtil.getColumnIndexOrThrow(_cursor, "musicCoverImageLink");
          final int _cursorIndexOfUserProfilePicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfilePicUrl");
          final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
          final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likesCount");
          final int _cursorIndexOfCommentsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "commentsCount");
          final int _cursorIndexOfShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "shareCount");
          final int _cursorIndexOfContentWarning = CursorUtil.getColumnIndexOrThrow(_cursor, "contentWarning");
          final int _cursorIndexOfYouLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "youLiked");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfUserDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "userDisplayName");
          final int _cursorIndexOfIsUserVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "isUserVerified");
          final int _cursorIndexOfUserDisplayImage = CursorUtil.getColumnIndexOrThrow(_cursor, "userDisplayImage");
          final int _cursorIndexOfIsProfileUser = CursorUtil.getColumnIndexOrThrow(_cursor, "isProfileUser");
          final int _cursorIndexOfIsCurrentUser = CursorUtil.getColumnIndexOrThrow(_cursor, "isCurrentUser");
          final int _cursorIndexOfIsFollowingThisUser = CursorUtil.getColumnIndexOrThrow(_cursor, "isFollowingThisUser");
          // Same first pass as in the list query. The map gets one key when a row matched; it
          // stays empty when none did, and the helper then returns at once.
          final LongSparseArray<ArrayList<ReelsCommentsEntity>> _collectionreelsComments = new LongSparseArray<ArrayList<ReelsCommentsEntity>>();
          while (_cursor.moveToNext()) {
            if (!_cursor.isNull(_cursorIndexOfReelId)) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfReelId);
              ArrayList<ReelsCommentsEntity> _tmpRelation = _collectionreelsComments.get(_tmpKey);
              if (_tmpRelation == null) {
                _tmpRelation = new ArrayList<ReelsCommentsEntity>();
                _collectionreelsComments.put(_tmpKey, _tmpRelation);
              }
            }
          }
          _cursor.moveToPosition(-1);
          __fetchRelationshipreelsCommentAscomTellavioSocialfakeTikjokeRoomEntitiesReelsCommentsEntity(_collectionreelsComments);
          final Reels _result;
          // Only the first row is turned into a Reels; any further rows are ignored.
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            final String _tmpDisplayName;
            final boolean _tmpVerified;
            final String _tmpDisplayImage;
            final boolean _tmpIsProfileUser;
            final boolean _tmpIsCurrentUser;
            final boolean _tmpIsFollowing;
            final ReelsEntity _tmpReelInfo;
            // Same rule as in the list query: the reel part is null only when all sixteen reels
            // columns are NULL.
            if (_cursor.isNull(_cursorIndexOfReelId) && _cursor.isNull(_cursorIndexOfRefUserId) && _cursor.isNull(_cursorIndexOfReelType) && _cursor.isNull(_cursorIndexOfReelUrl) && _cursor.isNull(_cursorIndexOfReelThumbUrl) && _cursor.isNull(_cursorIndexOfReelDescription) && _cursor.isNull(_cursorIndexOfMusicCoverTitle) && _cursor.isNull(_cursorIndexOfMusicCoverImageLink) && _cursor.isNull(_cursorIndexOfUserProfilePicUrl) && _cursor.isNull(_cursorIndexOfUserName) && _cursor.isNull(_cursorIndexOfLikesCount) && _cursor.isNull(_cursorIndexOfCommentsCount) && _cursor.isNull(_cursorIndexOfShareCount) && _cursor.isNull(_cursorIndexOfContentWarning) && _cursor.isNull(_cursorIndexOfYouLiked) && _cursor.isNull(_cursorIndexOfDate)) {
              _tmpReelInfo = null;
            } else {
              final long _tmpReelId;
              _tmpReelId = _cursor.getLong(_cursorIndexOfReelId);
              final long _tmpRefUserId;
              _tmpRefUserId = _cursor.getLong(_cursorIndexOfRefUserId);
              final ReelsEntity.ReelType _tmpReelType;
              final Integer _tmp;
              if (_cursor.isNull(_cursorIndexOfReelType)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getInt(_cursorIndexOfReelType);
              }
              _tmpReelType = __enumConverter.intToReelType(_tmp);
              final String _tmpReelUrl;
              if (_cursor.isNull(_cursorIndexOfReelUrl)) {
                _tmpReelUrl = null;
              } else {
                _tmpReelUrl = _cursor.getString(_cursorIndexOfReelUrl);
              }
              final String _tmpReelThumbUrl;
              if (_cursor.isNull(_cursorIndexOfReelThumbUrl)) {
                _tmpReelThumbUrl = null;
              } else {
                _tmpReelThumbUrl = _cursor.getString(_cursorIndexOfReelThumbUrl);
              }
              final String _tmpReelDescription;
              if (_cursor.isNull(_cursorIndexOfReelDescription)) {
                _tmpReelDescription = null;
              } else {
                _tmpReelDescription = _cursor.getString(_cursorIndexOfReelDescription);
              }
              final String _tmpMusicCoverTitle;
              if (_cursor.isNull(_cursorIndexOfMusicCoverTitle)) {
                _tmpMusicCoverTitle = null;
              } else {
                _tmpMusicCoverTitle = _cursor.getString(_cursorIndexOfMusicCoverTitle);
              }
              final String _tmpMusicCoverImageLink;
              if (_cursor.isNull(_cursorIndexOfMusicCoverImageLink)) {
                _tmpMusicCoverImageLink = null;
              } else {
                _tmpMusicCoverImageLink = _cursor.getString(_cursorIndexOfMusicCoverImageLink);
              }
              final String _tmpUserProfilePicUrl;
              if (_cursor.isNull(_cursorIndexOfUserProfilePicUrl)) {
                _tmpUserProfilePicUrl = null;
              } else {
                _tmpUserProfilePicUrl = _cursor.getString(_cursorIndexOfUserProfilePicUrl);
              }
              final String _tmpUserName;
              if (_cursor.isNull(_cursorIndexOfUserName)) {
                _tmpUserName = null;
              } else {
                _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
              }
              final long _tmpLikesCount;
              _tmpLikesCount = _cursor.getLong(_cursorIndexOfLikesCount);
              final long _tmpCommentsCount;
              _tmpCommentsCount = _cursor.getLong(_cursorIndexOfCommentsCount);
              final long _tmpShareCount;
              _tmpShareCount = _cursor.getLong(_cursorIndexOfShareCount);
              final String _tmpContentWarning;
              if (_cursor.isNull(_cursorIndexOfContentWarning)) {
                _tmpContentWarning = null;
              } else {
                _tmpContentWarning = _cursor.getString(_cursorIndexOfContentWarning);
              }
              final boolean _tmpYouLiked;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfYouLiked);
              _tmpYouLiked = _tmp_1 != 0;
              final Date _tmpDate;
              final Long _tmp_2;
              if (_cursor.isNull(_cursorIndexOfDate)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getLong(_cursorIndexOfDate);
              }
              _tmpDate = __dateConverter.longToDate(_tmp_2);
              _tmpReelInfo = new ReelsEntity(_tmpReelId,_tmpRefUserId,_tmpReelType,_tmpReelUrl,_tmpReelThumbUrl,_tmpReelDescription,_tmpMusicCoverTitle,_tmpMusicCoverImageLink,_tmpUserProfilePicUrl,_tmpUserName,_tmpLikesCount,_tmpCommentsCount,_tmpShareCount,_tmpContentWarning,_tmpYouLiked,_tmpDate);
            }
            // Author fields are read as in the list query; the two text aliases are the only ones
            // checked for NULL.
            _tmpId = _cursor.getLong(_cursorIndexOfUserId);
            if (_cursor.isNull(_cursorIndexOfUserDisplayName)) {
              _tmpDisplayName = null;
            } else {
              _tmpDisplayName = _cursor.getString(_cursorIndexOfUserDisplayName);
            }
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsUserVerified);
            _tmpVerified = _tmp_3 != 0;
            if (_cursor.isNull(_cursorIndexOfUserDisplayImage)) {
              _tmpDisplayImage = null;
            } else {
              _tmpDisplayImage = _cursor.getString(_cursorIndexOfUserDisplayImage);
            }
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsProfileUser);
            _tmpIsProfileUser = _tmp_4 != 0;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsCurrentUser);
            _tmpIsCurrentUser = _tmp_5 != 0;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsFollowingThisUser);
            _tmpIsFollowing = _tmp_6 != 0;
            // Same lookup as in the list query, with an empty list when the reel has no comments.
            ArrayList<ReelsCommentsEntity> _tmpReelComment_1 = null;
            if (!_cursor.isNull(_cursorIndexOfReelId)) {
              final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfReelId);
              _tmpReelComment_1 = _collectionreelsComments.get(_tmpKey_1);
            }
            if (_tmpReelComment_1 == null) {
              _tmpReelComment_1 = new ArrayList<ReelsCommentsEntity>();
            }
            _result = new Reels(_tmpReelInfo,_tmpReelComment_1,_tmpId,_tmpDisplayName,_tmpVerified,_tmpIsProfileUser,_tmpIsCurrentUser,_tmpIsFollowing,null,_tmpDisplayImage);
          } else {
            // No matching row yields null, which the LiveData passes on to its observers.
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

  /**
   * Returns the plain ReelsEntity rows whose refUserId equals userId, highest reelId first, with
   * no join and no comments. It watches only the reels table, so changes to users or comments do
   * not re-run it. No matches give an empty list, not null.
   */
  @Override
  public LiveData<List<ReelsEntity>> getReelsLive(final long userId) {
    final String _sql = "SELECT * FROM reels where refUserId = ? ORDER BY reelId DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"reels"}, false, new Callable<List<ReelsEntity>>() {
      @Override
      public List<ReelsEntity> call() throws Exception {
        // No transaction is opened here, since this single query has no second read to keep
        // consistent with it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfReelId = CursorUtil.getColumnIndexOrThrow(_cursor, "reelId");
          final int _cursorIndexOfRefUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "refUserId");
          final int _cursorIndexOfReelType = CursorUtil.getColumnIndexOrThrow(_cursor, "reelType");
          final int _cursorIndexOfReelUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "reelUrl");
          final int _cursorIndexOfReelThumbUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "reelThumbUrl");
          final int _cursorIndexOfReelDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "reelDescription");
          final int _cursorIndexOfMusicCoverTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "musicCoverTitle");
          final int _cursorIndexOfMusicCoverImageLink = CursorUtil.getColumnIndexOrThrow(_cursor, "musicCoverImageLink");
          final int _cursorIndexOfUserProfilePicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfilePicUrl");
          final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
          final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likesCount");
          final int _cursorIndexOfCommentsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "commentsCount");
          final int _cursorIndexOfShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "shareCount");
          final int _cursorIndexOfContentWarning = CursorUtil.getColumnIndexOrThrow(_cursor, "contentWarning");
          final int _cursorIndexOfYouLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "youLiked");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          // One ReelsEntity per row. The field mapping matches the joined reads and the bind order
          // of the insertion adapter.
          final List<ReelsEntity> _result = new ArrayList<ReelsEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ReelsEntity _item;
            final long _tmpReelId;
            _tmpReelId = _cursor.getLong(_cursorIndexOfReelId);
            final long _tmpRefUserId;
            _tmpRefUserId = _cursor.getLong(_cursorIndexOfRefUserId);
            final ReelsEntity.ReelType _tmpReelType;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfReelType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfReelType);
            }
            // The converter maps the stored Integer, or NULL, back to a ReelType.
            _tmpReelType = __enumConverter.intToReelType(_tmp);
            final String _tmpReelUrl;
            if (_cursor.isNull(_cursorIndexOfReelUrl)) {
              _tmpReelUrl = null;
            } else {
              _tmpReelUrl = _cursor.getString(_cursorIndexOfReelUrl);
            }
            final String _tmpReelThumbUrl;
            if (_cursor.isNull(_cursorIndexOfReelThumbUrl)) {
              _tmpReelThumbUrl = null;
            } else {
              _tmpReelThumbUrl = _cursor.getString(_cursorIndexOfReelThumbUrl);
            }
            final String _tmpReelDescription;
            if (_cursor.isNull(_cursorIndexOfReelDescription)) {
              _tmpReelDescription = null;
            } else {
              _tmpReelDescription = _cursor.getString(_cursorIndexOfReelDescription);
            }
            final String _tmpMusicCoverTitle;
            if (_cursor.isNull(_cursorIndexOfMusicCoverTitle)) {
              _tmpMusicCoverTitle = null;
            } else {
              _tmpMusicCoverTitle = _cursor.getString(_cursorIndexOfMusicCoverTitle);
            }
            final String _tmpMusicCoverImageLink;
            if (_cursor.isNull(_cursorIndexOfMusicCoverImageLink)) {
              _tmpMusicCoverImageLink = null;
            } else {
              _tmpMusicCoverImageLink = _cursor.getString(_cursorIndexOfMusicCoverImageLink);
            }
            final String _tmpUserProfilePicUrl;
            if (_cursor.isNull(_cursorIndexOfUserProfilePicUrl)) {
              _tmpUserProfilePicUrl = null;
            } else {
              _tmpUserProfilePicUrl = _cursor.getString(_cursorIndexOfUserProfilePicUrl);
            }
            final String _tmpUserName;
            if (_cursor.isNull(_cursorIndexOfUserName)) {
              _tmpUserName = null;
            } else {
              _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
            }
            final long _tmpLikesCount;
            _tmpLikesCount = _cursor.getLong(_cursorIndexOfLikesCount);
            final long _tmpCommentsCount;
            _tmpCommentsCount = _cursor.getLong(_cursorIndexOfCommentsCount);
            final long _tmpShareCount;
            _tmpShareCount = _cursor.getLong(_cursorIndexOfShareCount);
            final String _tmpContentWarning;
            if (_cursor.isNull(_cursorIndexOfContentWarning)) {
              _tmpContentWarning = null;
            } else {
              _tmpContentWarning = _cursor.getString(_cursorIndexOfContentWarning);
            }
            final boolean _tmpYouLiked;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfYouLiked);
            _tmpYouLiked = _tmp_1 != 0;
            final Date _tmpDate;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfDate);
            }
            _tmpDate = __dateConverter.longToDate(_tmp_2);
            _item = new ReelsEntity(_tmpReelId,_tmpRefUserId,_tmpReelType,_tmpReelUrl,_tmpReelThumbUrl,_tmpReelDescription,_tmpMusicCoverTitle,_tmpMusicCoverImageLink,_tmpUserProfilePicUrl,_tmpUserName,_tmpLikesCount,_tmpCommentsCount,_tmpShareCount,_tmpContentWarning,_tmpYouLiked,_tmpDate);
            _result.add(_item);
          }
          // The returned list may be empty but is never null.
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
   * Returns the single reel with this id as LiveData, or null when it does not exist. LIMIT 1
   * keeps the result to one row, and ORDER BY reelId DESC would matter only if several rows shared
   * the id.
   */
  @Override
  public LiveData<ReelsEntity> getReelLive(final long reelId) {
    final String _sql = "SELECT * FROM reels where reelId = ? ORDER BY reelId DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, reelId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"reels"}, false, new Callable<ReelsEntity>() {
      @Override
      public ReelsEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfReelId = CursorUtil.getColumnIndexOrThrow(_cursor, "reelId");
          final int _cursorIndexOfRefUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "refUserId");
          final int _cursorIndexOfReelType = CursorUtil.getColumnIndexOrThrow(_cursor, "reelType");
          final int _cursorIndexOfReelUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "reelUrl");
          final int _cursorIndexOfReelThumbUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "reelThumbUrl");
          final int _cursorIndexOfReelDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "reelDescription");
          final int _cursorIndexOfMusicCoverTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "musicCoverTitle");
          final int _cursorIndexOfMusicCoverImageLink = CursorUtil.getColumnIndexOrThrow(_cursor, "musicCoverImageLink");
          final int _cursorIndexOfUserProfilePicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfilePicUrl");
          final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
          final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likesCount");
          final int _cursorIndexOfCommentsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "commentsCount");
          final int _cursorIndexOfShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "shareCount");
          final int _cursorIndexOfContentWarning = CursorUtil.getColumnIndexOrThrow(_cursor, "contentWarning");
          final int _cursorIndexOfYouLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "youLiked");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final ReelsEntity _result;
          // moveToFirst is false on an empty cursor, which leads to the null result.
          if(_cursor.moveToFirst()) {
            final long _tmpReelId;
            _tmpReelId = _cursor.getLong(_cursorIndexOfReelId);
            final long _tmpRefUserId;
            _tmpRefUserId = _cursor.getLong(_cursorIndexOfRefUserId);
            final ReelsEntity.ReelType _tmpReelType;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfReelType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfReelType);
            }
            _tmpReelType = __enumConverter.intToReelType(_tmp);
            final String _tmpReelUrl;
            if (_cursor.isNull(_cursorIndexOfReelUrl)) {
              _tmpReelUrl = null;
            } else {
              _tmpReelUrl = _cursor.getString(_cursorIndexOfReelUrl);
            }
            final String _tmpReelThumbUrl;
            if (_cursor.isNull(_cursorIndexOfReelThumbUrl)) {
              _tmpReelThumbUrl = null;
            } else {
              _tmpReelThumbUrl = _cursor.getString(_cursorIndexOfReelThumbUrl);
            }
            final String _tmpReelDescription;
            if (_cursor.isNull(_cursorIndexOfReelDescription)) {
              _tmpReelDescription = null;
            } else {
              _tmpReelDescription = _cursor.getString(_cursorIndexOfReelDescription);
            }
            final String _tmpMusicCoverTitle;
            if (_cursor.isNull(_cursorIndexOfMusicCoverTitle)) {
              _tmpMusicCoverTitle = null;
            } else {
              _tmpMusicCoverTitle = _cursor.getString(_cursorIndexOfMusicCoverTitle);
            }
            final String _tmpMusicCoverImageLink;
            if (_cursor.isNull(_cursorIndexOfMusicCoverImageLink)) {
              _tmpMusicCoverImageLink = null;
            } else {
              _tmpMusicCoverImageLink = _cursor.getString(_cursorIndexOfMusicCoverImageLink);
            }
            final String _tmpUserProfilePicUrl;
            if (_cursor.isNull(_cursorIndexOfUserProfilePicUrl)) {
              _tmpUserProfilePicUrl = null;
            } else {
              _tmpUserProfilePicUrl = _cursor.getString(_cursorIndexOfUserProfilePicUrl);
            }
            final String _tmpUserName;
            if (_cursor.isNull(_cursorIndexOfUserName)) {
              _tmpUserName = null;
            } else {
              _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
            }
            final long _tmpLikesCount;
            _tmpLikesCount = _cursor.getLong(_cursorIndexOfLikesCount);
            final long _tmpCommentsCount;
            _tmpCommentsCount = _cursor.getLong(_cursorIndexOfCommentsCount);
            final long _tmpShareCount;
            _tmpShareCount = _cursor.getLong(_cursorIndexOfShareCount);
            final String _tmpContentWarning;
            if (_cursor.isNull(_cursorIndexOfContentWarning)) {
              _tmpContentWarning = null;
            } else {
              _tmpContentWarning = _cursor.getString(_cursorIndexOfContentWarning);
            }
            final boolean _tmpYouLiked;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfYouLiked);
            _tmpYouLiked = _tmp_1 != 0;
            final Date _tmpDate;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfDate);
            }
            _tmpDate = __dateConverter.longToDate(_tmp_2);
            // Built with the same argument order as in the other readers.
            _result = new ReelsEntity(_tmpReelId,_tmpRefUserId,_tmpReelType,_tmpReelUrl,_tmpReelThumbUrl,_tmpReelDescription,_tmpMusicCoverTitle,_tmpMusicCoverImageLink,_tmpUserProfilePicUrl,_tmpUserName,_tmpLikesCount,_tmpCommentsCount,_tmpShareCount,_tmpContentWarning,_tmpYouLiked,_tmpDate);
          } else {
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

  /**
   * Reports no converters for the database to supply from outside, because both converters used
   * here are created as fields of this class.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Fills each list in _map, which is keyed by reelId, with the reels_comment rows whose refReelId
   * equals that key, using IN queries. It adds to the lists the caller already holds and returns
   * nothing. An empty map returns before any query is run. It opens no transaction, so it runs
   * inside whatever transaction the caller has open.
   */
  private void __fetchRelationshipreelsCommentAscomTellavioSocialfakeTikjokeRoomEntitiesReelsCommentsEntity(
      final LongSparseArray<ArrayList<ReelsCommentsEntity>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // A map with more keys than the bind-parameter limit is split into chunks of that size, and a
    // recursive call fetches each chunk. With a limit of 999 and 2100 keys, the calls cover 999,
    // 999 and then 102 keys.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Split into chunks that fit the SQLite bind-parameter limit
      LongSparseArray<ArrayList<ReelsCommentsEntity>> _tmpInnerMap = new LongSparseArray<ArrayList<ReelsCommentsEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // The chunk holds the caller's own list objects, so filling a chunk also fills the lists
        // in _map.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full chunk is fetched at once and replaced with a fresh map, and the count restarts at
        // zero.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipreelsCommentAscomTellavioSocialfakeTikjokeRoomEntitiesReelsCommentsEntity(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<ReelsCommentsEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Fetches the last partial chunk. It is skipped when the key count is an exact multiple of
      // the limit, as with 1998 keys and a limit of 999.
      if (_tmpIndex > 0) {
        __fetchRelationshipreelsCommentAscomTellavioSocialfakeTikjokeRoomEntitiesReelsCommentsEntity(_tmpInnerMap);
      }
      // Returning here stops the oversized map from also being sent as one query.
      return;
    }
    // Builds the SQL with one ? per key, so three keys give WHERE `refReelId` IN (?,?,?).
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `reelsCommentId`,`refReelId`,`refUserId`,`parentCommentId`,`comment`,`likes`,`date`,`youLiked` FROM `reels_comment` WHERE `refReelId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the map's index order, filling slots 1 to n to match the placeholders.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // If the result has no refReelId column, the helper returns and every list stays empty.
      // CursorUtil.getColumnIndex reports a missing column as -1 instead of throwing.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "refReelId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfReelsCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "reelsCommentId");
      final int _cursorIndexOfRefReelId = CursorUtil.getColumnIndexOrThrow(_cursor, "refReelId");
      final int _cursorIndexOfRefUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "refUserId");
      final int _cursorIndexOfParentCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentCommentId");
      final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
      final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfYouLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "youLiked");
      //noinspection WhileLoopReplaceableByForEach
      while (_cursor.moveToNext()) {
        // Rows whose refReelId is NULL cannot belong to any reel and are skipped.
        if (_cursor.isNull(_itemKeyIndex)) {
          continue;
        }
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Each comment row is appended to the list of its reel; a key that is not in the map
        // leaves the row out.
        final ArrayList<ReelsCommentsEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final ReelsCommentsEntity _item_1;
          // Comment entities are built through setters rather than a constructor, with each field
          // read from its own column.
          _item_1 = new ReelsCommentsEntity();
          final long _tmpReelsCommentId;
          _tmpReelsCommentId = _cursor.getLong(_cursorIndexOfReelsCommentId);
          _item_1.setReelsCommentId(_tmpReelsCommentId);
          final long _tmpRefReelId;
          _tmpRefReelId = _cursor.getLong(_cursorIndexOfRefReelId);
          _item_1.setRefReelId(_tmpRefReelId);
          // refUserId and parentCommentId are nullable Longs, so a NULL in either column stays
          // null instead of becoming 0.
          final Long _tmpRefUserId;
          if (_cursor.isNull(_cursorIndexOfRefUserId)) {
            _tmpRefUserId = null;
          } else {
            _tmpRefUserId = _cursor.getLong(_cursorIndexOfRefUserId);
          }
          _item_1.setRefUserId(_tmpRefUserId);
          final Long _tmpParentCommentId;
          if (_cursor.isNull(_cursorIndexOfParentCommentId)) {
            _tmpParentCommentId = null;
          } else {
            _tmpParentCommentId = _cursor.getLong(_cursorIndexOfParentCommentId);
          }
          _item_1.setParentCommentId(_tmpParentCommentId);
          final String _tmpComment;
          if (_cursor.isNull(_cursorIndexOfComment)) {
            _tmpComment = null;
          } else {
            _tmpComment = _cursor.getString(_cursorIndexOfComment);
          }
          _item_1.setComment(_tmpComment);
          final long _tmpLikes;
          _tmpLikes = _cursor.getLong(_cursorIndexOfLikes);
          _item_1.setLikes(_tmpLikes);
          final Date _tmpDate;
          final Long _tmp;
          if (_cursor.isNull(_cursorIndexOfDate)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getLong(_cursorIndexOfDate);
          }
          // The comment date uses the same converter as the reel date.
          _tmpDate = __dateConverter.longToDate(_tmp);
          _item_1.setDate(_tmpDate);
          final boolean _tmpYouLiked;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfYouLiked);
          _tmpYouLiked = _tmp_1 != 0;
          _item_1.setYouLiked(_tmpYouLiked);
          // The query has no ORDER BY, so comments are appended in the order SQLite returns them.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // The cursor is closed even when reading a row throws.
      _cursor.close();
    }
  }
}
