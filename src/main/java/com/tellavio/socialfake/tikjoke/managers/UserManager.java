package com.tellavio.socialfake.tikjoke.managers;

import android.content.Context;

import com.tellavio.socialfake.tikjoke.room.db.DBHelper;
import com.tellavio.socialfake.tikjoke.room.entities.UserEntity;

import java.util.List;

/**
 * Holds the current profile user and the list of profile users in memory. The stored user table
 * marks the same user current (DBManager keeps the two in step).
 */
public class UserManager {
    public static final UserManager instance = new UserManager();

    private volatile UserEntity currentUser;

    private List<UserEntity> users;

    public static UserManager getInstance() {
        return instance;
    }

    public UserEntity getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(UserEntity currentUser) {
        this.currentUser = currentUser;
    }

    /**
     * Makes the user current here and, if it is not marked so yet, in the database.
     */
    public void setCurrentUser(Context context, UserEntity user) {
        if (!user.isCurrentUser()) {
            user.setCurrentUser(true);
            DBHelper.User.INSTANCE.updateUser(context, user);
        }
        currentUser = user;
    }

    public List<UserEntity> getUsers() {
        return users;
    }

    /**
     * Keeps the profile users; the one stored as current becomes the current user.
     */
    public void setUsers(List<UserEntity> users) {
        this.users = users;
        for (UserEntity user : users) {
            if (user.isCurrentUser()) {
                currentUser = user;
            }
        }
    }
}
