/*
 * Builds explicit Intents for the app's screens, adds the extras each screen reads, and starts
 * them. Most methods go through launch, which applies an extras block to the new Intent and does
 * nothing when the Activity is null. Some methods take an ActivityResultLauncher: when one is
 * given, the result comes back to its callback; otherwise the screen is started with plain
 * startActivity. Several screens read the same string keys, for example "USER_ID" for the profile,
 * the chat and the live editor.
 */
package com.tellavio.socialfake.tikjoke.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.tellavio.library.play_bot.models.PlayMessage
import com.tellavio.library.play_bot.models.PlayUser
import com.tellavio.socialfake.tikjoke.*
import com.tellavio.socialfake.tikjoke.room.entities.ReelsEntity
import com.tellavio.socialfake.tikjoke.room.entities.UserEntity

/**
 * Starts the app's screens with the extras each of them reads.
 */
object ActivityUtils {

    /**
     * extras runs with the new Intent as receiver, so callers call putExtra directly. A null
     * context skips startActivity through the safe call: nothing starts and nothing is thrown.
     */
    private fun launch(context: Activity?, target: Class<out Activity>, extras: Intent.() -> Unit = {}) {
        context?.startActivity(Intent(context, target).apply(extras))
    }

    fun launchIntroActivity(context: Activity) = launch(context, IntroActivity::class.java)

    fun launchCreateContentActivity(context: Activity) = launch(context, CreateContentActivity::class.java)

    fun launchSettingsActivity(context: Activity) = launch(context, SettingsActivity::class.java)

    fun launchAppInfoActivity(context: Activity) = launch(context, InfoActivity::class.java)

    fun launchLiveActivity(context: Activity) = launch(context, LiveActivity::class.java)

    fun launchUserLiveActivity(context: Activity) = launch(context, UserLiveActivity::class.java)

    fun launchBotUserListActivity(context: Activity) = launch(context, BotUserListActivity::class.java)

    fun launchBotCommentsActivity(context: Activity) = launch(context, BotCommentsActivity::class.java)

    fun launchMessagesActivity(context: Activity?) = launch(context, MessagesActivity::class.java)

    /**
     * The profile-user and contact forms open the same screen and differ only in the CONTACT_TYPE
     * value.
     */
    fun launchCreateProfileUserActivity(context: Activity, user: UserEntity?) =
        launchCreateUserActivity(context, user, CreateUserActivity.CONTACT_TYPE_PROFILE_USER)

    fun launchCreateContactUserActivity(context: Activity, user: UserEntity?) =
        launchCreateUserActivity(context, user, CreateUserActivity.CONTACT_TYPE_CONTACT_USER)

    private fun launchCreateUserActivity(context: Activity, user: UserEntity?, contactType: Int) =
        launch(context, CreateUserActivity::class.java) {
            putExtra(CreateUserActivity.CONTACT_TYPE, contactType)
            // UserEntity is Parcelable, so the whole row goes in as an extra. With a null user,
            // only the type is sent.
            user?.let { putExtra("USER", it) }
        }

    fun launchCreateReelsActivity(context: Activity?, reel: ReelsEntity?) =
        launch(context, CreateReelsActivity::class.java) {
            // Only the reel's id is sent, not the entity.
            reel?.let { putExtra("REEL_ENTITY_ID", it.reelId) }
        }

    /** Ids of 0 or less stand for "none" (a user without a live yet), so they are left out. */
    fun launchCreateUserLiveActivity(
        context: Activity?, userLiveId: Long, userId: Long, launcher: ActivityResultLauncher<Intent>?
    ) {
        // If context is null, `?: return` leaves the whole function before any Intent is built.
        // After this line, context is smart-cast to non-null for the call below.
        val intent = Intent(context ?: return, CreateUserLiveActivity::class.java).apply {
            if (userLiveId > 0) putExtra("USER_LIVE_ENTITY_ID", userLiveId)
            if (userId > 0) putExtra("USER_ID", userId)
        }
        // launch returns Unit, so the elvis branch runs only when launcher is null. That means
        // exactly one of the two starts happens.
        launcher?.launch(intent) ?: context.startActivity(intent)
    }

    fun launchUserListActivity(context: Activity) = launch(context, UserListActivity::class.java)

    /** Select mode: the chosen user comes back in onActivityResult under request code 102. */
    fun launchUserListActivity(context: Activity, selectUser: Boolean) =
        context.startActivityForResult(userListIntent(context, selectUser), 102)

    fun launchUserListActivity(
        context: Activity, selectUser: Boolean, showContacts: Boolean, showProfileUsers: Boolean,
        launcher: ActivityResultLauncher<Intent>
    ) = launcher.launch(userListIntent(context, selectUser))

    /**
     * SELECT_USER is always present, as true or false.
     */
    private fun userListIntent(context: Activity, selectUser: Boolean) =
        Intent(context, UserListActivity::class.java).putExtra("SELECT_USER", selectUser)

    fun launchVideoEditorActivity(context: Activity, videoPath: String?, launcher: ActivityResultLauncher<Intent>) =
        launcher.launch(Intent(context, VideoEditorActivity::class.java))

    /**
     * This overload sends a stored user's id under USER_ID. The PlayUser overload below uses the
     * key PLAY_USER instead.
     */
    fun launchUserProfileActivity(context: Activity?, userId: Long) =
        launch(context, UserProfileActivity::class.java) { putExtra("USER_ID", userId) }

    fun launchUserProfileActivity(context: Activity?, user: PlayUser) =
        launch(context, UserProfileActivity::class.java) { putExtra("PLAY_USER", user) }

    fun launchPrivateChatActivity(
        context: Activity?, userId: Long?, user: PlayUser?, launcher: ActivityResultLauncher<Intent>?
    ) {
        // Same early return on a null context as in launchCreateUserLiveActivity.
        val intent = getPrivateChatIntent(context ?: return, userId, user)
        launcher?.launch(intent) ?: context.startActivity(intent)
    }

    /** The chat with a stored user (USER_ID) or a bot user (PLAY_USER), opening with the bot's [messages]. */
    fun getPrivateChatIntent(context: Context, userId: Long?, user: PlayUser?, messages: List<PlayMessage>? = null) =
        Intent(context, PrivateChatActivity::class.java).apply {
            // Each extra is added only when its argument is non-null, so an Intent may carry both
            // USER_ID and PLAY_USER, or neither.
            userId?.let { putExtra("USER_ID", it) }
            user?.let { putExtra("PLAY_USER", it) }
            // Only each PlayMessage's message field is sent, as an array in list order. The
            // messages' other fields are not sent.
            messages?.let { putExtra("MESSAGES", it.map { m -> m.message }.toTypedArray()) }
        }
}
