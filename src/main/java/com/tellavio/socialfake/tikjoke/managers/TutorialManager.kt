/*
 * Exposes, for each tutorial alert, a read that is true until its setter has run, both passing the
 * same key to PreferenceManager. Every read goes back to the preferences, so a setter call takes
 * effect on the next read. The intro uses PreferenceManager's intro-complete value with a null
 * argument in place of a key.
 */
package com.tellavio.socialfake.tikjoke.managers

/**
 * One-time tutorial alerts, each stored as an alert flag through PreferenceManager. The intro
 * flag is PreferenceManager's intro-complete value, the one the splash reads.
 */
object TutorialManager {
    /**
     * The singleton is fetched on each use rather than held in a field.
     */
    private val preferences get() = PreferenceManager.getInstance()

    val showIntro: Boolean get() = !preferences.isIntroComplete(null)
    fun setIntroShown() = preferences.setIntroComplete(null, true)

    val showCreatePostAlert: Boolean get() = !preferences.isAlertShown("CreatePost")
    fun setCreatePostAlertShown() = preferences.setAlertShown("CreatePost", true)

    val showCreateUserAlert: Boolean get() = !preferences.isAlertShown("CreateUser")
    fun setCreateUserAlertShown() = preferences.setAlertShown("CreateUser", true)

    val showCreateUserLiveAlert: Boolean get() = !preferences.isAlertShown("CreateUserLive")
    fun setCreateUserLiveAlertShown() = preferences.setAlertShown("CreateUserLive", true)

    /**
     * A function rather than a property, so Kotlin callers write getShowGoLiveAlert().
     */
    fun getShowGoLiveAlert(): Boolean = !preferences.isAlertShown("GoLive")
    fun setGoLiveAlertShown() = preferences.setAlertShown("GoLive", true)

    val showInboxAlert: Boolean get() = !preferences.isAlertShown("Inbox")
    fun setInboxAlertShown() = preferences.setAlertShown("Inbox", true)

    val showDiscoverAlert: Boolean get() = !preferences.isAlertShown("Discover")
    fun setDiscoverAlertShown() = preferences.setAlertShown("Discover", true)

    val showMeAlert: Boolean get() = !preferences.isAlertShown("Me")
    fun setMeAlertShown() = preferences.setAlertShown("Me", true)

    val showAddBotUserAlert: Boolean get() = !preferences.isAlertShown("AddBotUser")
    /**
     * The two bot-user setters drop the "set" prefix; each key string must match its getter's
     * string, or the alert would show every time.
     */
    fun addBotUserAlertShown() = preferences.setAlertShown("AddBotUser", true)

    val showAddBotCommentAlert: Boolean get() = !preferences.isAlertShown("AddBotComment")
    fun addBotCommentAlertShown() = preferences.setAlertShown("AddBotComment", true)
}
