/*
 * Shows the stored users in a list split into profile users and other users, with each group
 * headed by a placeholder entry. A live query observed for the activity's lifetime keeps the list
 * in step with the database. When the activity is started with the SELECT_USER extra set, tapping
 * a row returns that user as the USER_ENTITY result and closes the screen; otherwise rows only
 * offer edit and delete. The toolbar icon opens contact creation, and deletes go straight to the
 * database after a confirmation dialog.
 */
package com.tellavio.socialfake.tikjoke

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.socialfake.tikjoke.adapters.UserListAdapter
import com.tellavio.socialfake.tikjoke.dialogs.CustomAlertDialogBuilder
import com.tellavio.socialfake.tikjoke.room.db.DBHelper
import com.tellavio.socialfake.tikjoke.room.entities.UserEntity
import com.tellavio.socialfake.tikjoke.utils.ActivityUtils
import com.tellavio.socialfake.tikjoke.utils.WrapContentLinearLayoutManager
import com.tellavio.socialfake.tikjoke.utils.setIconWithTintAndShow

class UserListActivity : AdActivity(), View.OnClickListener {

    /**
     * Read once from the launching intent in onCreate; it decides the title and whether row taps
     * return a result.
     */
    private var selectUser: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_selection)

        // Failures while colouring the system bars are ignored so the screen still opens.
        try {
            changeStatusBarColor(R.color.white)
            changeNavigationBarColor(R.color.white)
            updateSystemUIForDark(statusBar = false, navigationBar = true, excludeMargins = true)
        } catch (e: Exception) {
        }

        selectUser = intent.getBooleanExtra("SELECT_USER", false)

        // initUI must run first because it creates the adapter that loadUsers later notifies.
        initUI()
        loadUsers()
    }

    /**
     * Handed to the adapter when the adapter is built, and refilled in place on each emission
     * rather than replaced.
     */
    private val userEntities = mutableListOf<UserEntity>()
    private var adapter: UserListAdapter? = null

    private fun initUI() {
        findViewById<TextView>(R.id.tvTitle).text = if (selectUser) {
            getString(R.string.select_user)
        } else {
            getString(R.string.users)

        }
        findViewById<RecyclerView>(R.id.rvUsers).layoutManager = WrapContentLinearLayoutManager(this)
        adapter = UserListAdapter(userEntities, this)
        findViewById<RecyclerView>(R.id.rvUsers).adapter = adapter
        val ivAdd = findViewById<ImageView>(R.id.ivToolbarIcon1)
        ivAdd.setIconWithTintAndShow(
            R.drawable.add_user_png,
            ContextCompat.getColor(this, R.color.black)
        )
        findViewById<ImageView>(R.id.ivToolbarIcon1).setOnClickListener(this)
    }

    private fun loadUsers() {
        // Every emission rebuilds the whole list. For example, two profile users and three others
        // give seven entries: -1, the two profile users, -2, then the three others. With no
        // others, the -2 header is left out and only three entries remain.
        DBHelper.User.getUsersLive(applicationContext).observe(this) {
            synchronized(userEntities) {
                userEntities.clear()
                it?.let { users ->
                    // Placeholder entries with ids -1 and -2 mark the section headers in the list
                    userEntities.add(UserEntity(-1L))
                    userEntities.addAll(users.filter { user ->
                        user.isProfileUser
                    })
                    val contactUsers = users.filter { user ->
                        user.isProfileUser.not()
                    }
                    if (contactUsers.isNotEmpty()) {
                        userEntities.add(UserEntity(-2L))
                        userEntities.addAll(contactUsers)
                    }
                notifyAdapter()
                }
            }
        }
    }

    /**
     * Posting to the RecyclerView queues the full refresh behind any layout pass already pending
     * on the main thread.
     */
    private fun notifyAdapter(){
        runOnUiThread {
            findViewById<RecyclerView>(R.id.rvUsers).post {
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Row views are expected to carry their UserEntity as the tag; a missing or different tag
     * makes that branch do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.clUserItemRoot -> {
                if (selectUser) {
                    userSelected(v.tag as? UserEntity ?: return)
                }
            }

            R.id.ivToolbarIcon1 -> {
                // A null user opens the screen for creating a new contact, while the edit branch
                // below passes the tapped user.
                ActivityUtils.launchCreateContactUserActivity(this, null)
            }

            R.id.ivEdit -> {
                (v.tag as? UserEntity)?.let { selectedUser ->
                    ActivityUtils.launchCreateContactUserActivity(this, selectedUser)
                }
            }
            // The list is not changed here; it changes only when the observed users emit again.
            R.id.ivDelete -> {
                (v.tag as? UserEntity)?.let { selectedUser ->
                    CustomAlertDialogBuilder(this).setTitle(getString(R.string.delete))
                        .setMessage(getString(R.string.are_you_sure)).setCancelable(true)
                        .setPositiveButton(getString(R.string.delete)) { _, _ ->
                            DBHelper.User.deleteUser(applicationContext, selectedUser)
                        }.setNegativeButton(getString(R.string.cancel), null).show()
                }
            }
        }
    }

    private fun userSelected(user: UserEntity) {
        setResult(RESULT_OK, Intent().apply {
            putExtra("USER_ENTITY", user)
        })
        finish()
    }
}
