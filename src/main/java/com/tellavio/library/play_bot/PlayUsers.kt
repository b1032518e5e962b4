/*
 * Generates fake social-network profiles and keeps a table of profiles added by hand. init loads
 * the name, prefix and suffix string arrays from resources and, for each gender, picks the
 * gendered array or the shared one. getRandomUser and getRandomUsers then draw a gender, a full
 * name, a username and an image from PlayImages, plus follower, following and like counts when
 * PlayBotEngine.generateFollowersAndFollowing is set. addUserToDB, getCustomUsers and removeUser
 * write, read and delete rows of the play_user table through PlayBotDatabase.instance. init must
 * run before any generator, because the name fields are lateinit.
 */
package com.tellavio.library.play_bot

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.tellavio.library.play_bot.models.PlayUser
import com.tellavio.library.play_bot.room.db.PlayBotDatabase

internal object PlayUsers : PlayBase() {
    /**
     * Upper bounds for follower counts, drawn evenly from 45 entries. getRandomUser then picks a
     * count between half the bound and the bound, so the bound 1000000 yields 500000 to 1000000.
     */
    private val followersCountMax =
        arrayOf(
            50L, 100L, 120L, 150L, 180L, 200L, 230L, 250L, 270L, 300L,
            320L, 350L, 400L, 450L, 480L, 500L, 550L, 580L, 600L, 630L,
            650L, 700L, 750L, 800L, 850L, 900L, 950L, 1000L, 1100L, 1200L,
            1300L, 1500L, 1700L, 2000L, 2500L, 3000L, 4000L, 5000L, 6000L, 7000L,
            8000L, 10000L, 20000L, 50000L, 1000000L
        )
    /**
     * Upper bounds for following counts: 38 entries, the largest 5000, used the same way as
     * followersCountMax.
     */
    private val followingCountMax =
        arrayOf(
            50L, 100L, 120L, 150L, 180L, 200L, 230L, 250L, 270L, 300L,
            320L, 350L, 400L, 450L, 480L, 500L, 550L, 580L, 600L, 630L,
            650L, 700L, 750L, 800L, 850L, 900L, 950L, 1000L, 1100L, 1200L,
            1300L, 1500L, 1700L, 2000L, 2500L, 3000L, 4000L, 5000L
        )
    /**
     * Separator between the two name parts of a username. Repeated entries weight the draw, so "."
     * comes up 5 times in 14 and "_" 4 times in 14.
     */
    private val usernameCenterJoin =
        arrayListOf(
            ".", ".", ".", ".", ".",
            "_", "_", "_", "_",
            "._", "_.", "_._", "._.",
            "__"
        )
    /**
     * Optional text put before and after a username. Nine of the 13 entries are empty, so most
     * draws add nothing; "_" comes up 3 times in 13 and "__" once in 13.
     */
    private val usernameStartEnd =
        arrayListOf(
            "", "", "", "", "",
            "_", "_", "_", "__",
            "", "", "", ""
        )
    private lateinit var mUsers1: Array<String>
    private lateinit var firstName: Array<String>
    private lateinit var femaleFirstName: Array<String>
    private lateinit var maleFirstName: Array<String>
    private lateinit var lastName: Array<String>
    private lateinit var femaleLastName: Array<String>
    private lateinit var maleLastName: Array<String>
    private lateinit var prefix: Array<String>
    private lateinit var malePrefix: Array<String>
    private lateinit var femalePrefix: Array<String>
    private lateinit var suffix: Array<String>
    private lateinit var maleSuffix: Array<String>
    private lateinit var femaleSuffix: Array<String>

    /**
     * These are the lists the generators actually read. init sets each one to the gendered array
     * or, when that array is empty, to the shared one.
     */
    private lateinit var femaleFirstNameList: Array<String>
    private lateinit var maleFirstNameList: Array<String>
    private lateinit var femaleLastNameList: Array<String>
    private lateinit var maleLastNameList: Array<String>
    private lateinit var malePrefixList: Array<String>
    private lateinit var maleSuffixList: Array<String>
    private lateinit var femalePrefixList: Array<String>
    private lateinit var femaleSuffixList: Array<String>

    /**
     * Must run before any generator, because reading a lateinit field first throws
     * UninitializedPropertyAccessException. The shared arrays are loaded before the fallback
     * assignments below, which read them.
     */
    override fun init(context: Context) {
        mUsers1 = context.resources.getStringArray(R.array.users1)

        maleFirstName = context.resources.getStringArray(R.array.male_first_name)
        femaleFirstName = context.resources.getStringArray(R.array.female_first_name)
        firstName = context.resources.getStringArray(R.array.first_name)

        maleLastName = context.resources.getStringArray(R.array.male_last_name)
        femaleLastName = context.resources.getStringArray(R.array.female_last_name)
        lastName = context.resources.getStringArray(R.array.last_name)

        malePrefix = context.resources.getStringArray(R.array.male_prefix)
        femalePrefix = context.resources.getStringArray(R.array.female_prefix)
        prefix = context.resources.getStringArray(R.array.prefix)

        maleSuffix = context.resources.getStringArray(R.array.male_suffix)
        femaleSuffix = context.resources.getStringArray(R.array.female_suffix)
        suffix = context.resources.getStringArray(R.array.suffix)

        // Gendered lists fall back to the shared lists when empty
        maleFirstNameList = if (maleFirstName.isNotEmpty()) maleFirstName else firstName
        maleLastNameList = if (maleLastName.isNotEmpty()) maleLastName else lastName
        femaleFirstNameList = if (femaleFirstName.isNotEmpty()) femaleFirstName else firstName
        femaleLastNameList = if (femaleLastName.isNotEmpty()) femaleLastName else lastName

        malePrefixList = if (malePrefix.isNotEmpty()) malePrefix else prefix
        maleSuffixList = if (maleSuffix.isNotEmpty()) maleSuffix else suffix
        femalePrefixList = if (femalePrefix.isNotEmpty()) femalePrefix else prefix
        femaleSuffixList = if (femaleSuffix.isNotEmpty()) femaleSuffix else suffix
    }

    fun getRandomUser(): PlayUser {
        // Either gender is equally likely. The flag chooses the name lists, the prefix and suffix
        // lists and the image.
        val isMale = (0..1).random() == 1
        val fullname = if (isMale) getMaleFullName() else getFemaleFullName()
        // Splits on single spaces. "Anna Smith" gives first "Anna" and last "Smith". A one-word
        // name leaves last empty, and for a three-word name only the second word becomes last.
        val nameParts = fullname.split(" ")
        var first = fullname
        var last = ""
        try {
            first = nameParts[0]
            if (nameParts.isNotEmpty() && nameParts.size > 1) {
                last = nameParts[1]
            }
        } catch (ignored: Exception) {

        }
        // The username is built from the bare first and last parts, while the display name may
        // gain a prefix or suffix.
        val user =
            PlayUser(
                username(first, last),
                getPrefixSuffixAddedFullName(fullname, isMale),
                PlayImages.getRandomUserImage(isMale),
                isMale
            )
        if (PlayBotEngine.generateFollowersAndFollowing) {
            val followers = followersCountMax[followersCountMax.indices.random()]
            val following = followingCountMax[followingCountMax.indices.random()]
            // Each count is drawn between half its bound and the bound. For example, bounds 300
            // and 200 may give 240 followers and 150 following, so likes = (240 + 150) * 2 = 780.
            val followersRand = (followers / 2..followers).random()
            val followingRand = (following / 2..following).random()
            val likesRand = (followersRand + followingRand) * 2
            user.followers = followersRand
            user.following = followingRand
            user.likes = likesRand
        }
        return user
    }

    private fun getPrefixSuffixAddedFullName(
        fullname: String,
        isMale: Boolean
    ): String {
        val prefix = if (isMale) malePrefixList else femalePrefixList
        val suffix = if (isMale) maleSuffixList else femaleSuffixList
        var fullName = fullname
        var addPrefix = false
        var addSuffix = false
        // Prefix and suffix are each added independently with a chance of 1 in 11, since (0..10)
        // has 11 values. An empty list skips the addition even when it is drawn.
        if ((0..10).random() == 0) {
            addPrefix = true
        }
        if ((0..10).random() == 0) {
            addSuffix = true
        }
        if (addPrefix && prefix.isNotEmpty()) {
            fullName = prefix[prefix.indices.random()] + " " + fullName
        }
        if (addSuffix && suffix.isNotEmpty()) {
            fullName += " " + suffix[suffix.indices.random()]
        }
        return fullName
    }

    /**
     * An empty first-name list yields just the last name. When the last-name list is empty, trim
     * removes the trailing space; when both lists are empty, the result is an empty string.
     */
    private fun getMaleFullName(): String {
        var mFirstName = ""
        var mLastName = ""
        if (maleFirstNameList.isNotEmpty()) {
            mFirstName = maleFirstNameList[maleFirstNameList.indices.random()] + " "
        }
        if (maleLastNameList.isNotEmpty()) {
            mLastName = maleLastNameList[maleLastNameList.indices.random()]
        }
        return "$mFirstName$mLastName".trim()
    }

    /**
     * Works the same way as getMaleFullName, but over the female lists.
     */
    private fun getFemaleFullName(): String {
        var mFirstName = ""
        var mLastName = ""
        if (femaleFirstNameList.isNotEmpty()) {
            mFirstName = femaleFirstNameList[femaleFirstNameList.indices.random()] + " "
        }
        if (femaleLastNameList.isNotEmpty()) {
            mLastName = femaleLastNameList[femaleLastNameList.indices.random()]
        }
        return "$mFirstName$mLastName".trim()
    }

    /**
     * Stores one of the user's own bot users in table play_user of PlayBotDatabase.
     */
    fun addUserToDB(context: Context, user: PlayUser) {
        // Writes only userName, name, profilePicPath and the two counts; likes and an id are not
        // supplied here, and getCustomUsers reads the id column back.
        PlayBotDatabase.instance.openHelper.writableDatabase.insert(
            "play_user", SQLiteDatabase.CONFLICT_NONE, ContentValues().apply {
                put("userName", user.userName)
                put("name", user.name)
                put("profilePicPath", user.profilePicPath)
                put("followers", user.followers)
                put("following", user.following)
            })
    }

    fun getCustomUsers(): List<PlayUser> {
        val users = ArrayList<PlayUser>()
        // Column indices 0 to 5 follow the SELECT order, so changing the column list means
        // changing the getters too. use closes the cursor, and an empty table gives an empty list.
        PlayBotDatabase.instance.query(
            "SELECT id, userName, name, profilePicPath, followers, following FROM play_user", null
        ).use { c ->
            while (c.moveToNext()) {
                users.add(
                    PlayUser(
                        c.getLong(0),
                        userName = c.getString(1),
                        name = c.getString(2),
                        dob = null,
                        pic = c.getString(3),
                        isActive = true,
                        followCount = c.getLong(4),
                        followingCount = c.getLong(5)
                    )
                )
            }
        }
        return users
    }

    /**
     * Removes a stored bot user, found by its id.
     */
    fun removeUser(context: Context, user: PlayUser) {
        // Matches on the id column, which getCustomUsers reads into each user. A user with no
        // matching row deletes nothing.
        PlayBotDatabase.instance.openHelper.writableDatabase
            .delete("play_user", "id = ?", arrayOf(user.id))
    }

    /**
     * A count of zero or less returns an empty list. Each user is drawn independently, so
     * duplicates can occur.
     */
    fun getRandomUsers(count: Int): List<PlayUser> {
        val list = ArrayList<PlayUser>()
        var i = 1
        while (i <= count) {
            list.add(getRandomUser())
            i++
        }
        return list
    }

    private fun username(
        fn: String,
        ln: String
    ): String {
        var first: String
        var last: String
        // With a chance of 1 in 9 the parts are swapped, putting the last name first. Apostrophes
        // are removed and the text is lowercased, so "O'Neil" becomes "oneil".
        if ((0..8).random() == 0) {
            last = fn.replace("'".toRegex(), "").lowercase()
            first = ln.replace("'".toRegex(), "").lowercase()
        } else {
            first = fn.replace("'".toRegex(), "").lowercase()
            last = ln.replace("'".toRegex(), "").lowercase()
        }
        var id = 0
        // A number from 1 to 9999 is appended with a chance of 1 in 11; otherwise idText is empty.
        if ((0..10).random() == 0) {
            id = (1..9999).random()
        }
        val idText = if (id == 0) "" else "$id"
        var name =
            usernameCenterJoin[usernameCenterJoin.indices.random()]
        val start =
            usernameStartEnd[usernameStartEnd.indices.random()]
        val end =
            usernameStartEnd[usernameStartEnd.indices.random()]
        // Example: start "", first "anna", join "_", last "smith", end "_" and id 42 give
        // "anna_smith_42". With an empty last part the join still appears, as in "anna.".
        name = "$start$first$name$last$end$idText"
        return name.trim()
    }
}
