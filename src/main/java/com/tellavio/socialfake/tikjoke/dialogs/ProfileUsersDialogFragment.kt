/*
 * Lists the users returned by a live database query in a bottom sheet, refreshing whenever the
 * query emits. Tapping a user row closes the sheet and passes that row's user to the listener. The
 * listener is kept in a plain field that only newInstance sets, so it is not part of the
 * fragment's arguments.
 */
package com.tellavio.socialfake.tikjoke.dialogs

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.adapters.ProfileUserRecyclerAdapter
import com.tellavio.socialfake.tikjoke.room.db.DBHelper
import com.tellavio.socialfake.tikjoke.room.entities.UserEntity
import com.tellavio.socialfake.tikjoke.utils.WrapContentLinearLayoutManager

@SuppressLint("NotifyDataSetChanged")
class ProfileUsersDialogFragment : BottomSheetDialogFragment(), View.OnClickListener {

    interface UserSelectedListener{
        fun onUserSelected(userEntity: UserEntity?)
    }

    private var adapter: ProfileUserRecyclerAdapter? = null
    /**
     * An instance recreated by the system, rather than built through newInstance, has no listener,
     * so selections go nowhere.
     */
    private var userSelectedListener: UserSelectedListener? = null

    companion object{
        fun newInstance(userSelectedListener: UserSelectedListener?): ProfileUsersDialogFragment {
            return ProfileUsersDialogFragment().apply {
                setUp(userSelectedListener)
            }
        }
    }

    private fun setUp(userSelectedListener: UserSelectedListener?){
        this.userSelectedListener = userSelectedListener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_dialog_profile_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        // Must follow initUI, since the observer writes into the adapter created there.
        loadProfileUsers()
    }

    private fun initUI() {
        requireView().findViewById<RecyclerView>(R.id.rvUsers).layoutManager = WrapContentLinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.rvUsers).context)
        adapter = ProfileUserRecyclerAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.rvUsers).adapter = adapter
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
    }

    private fun loadProfileUsers() {
        // The observer is bound to the view lifecycle, so it stops when the view is destroyed.
        // Each emission passes the whole list to addUsers.
        DBHelper.User.getUsersLive(requireView().findViewById<ImageView>(R.id.ivClose).context, true).observe(viewLifecycleOwner) {
            adapter?.addUsers(it)
            // The refresh is posted to the list's message queue rather than run during the
            // emission.
            requireView().findViewById<RecyclerView>(R.id.rvUsers).post {
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivClose -> {
                dismiss()
            }
            // Rows route their clicks here because the adapter receives this fragment as its
            // listener. The sheet is dismissed first. A tag that is not a UserEntity reaches the
            // listener as null, since let also runs on null.
            R.id.clUserItemRoot -> {
                dismiss()
                (v?.tag as? UserEntity).let {
                    userSelectedListener?.onUserSelected(it)
                }
            }
        }
    }
}
