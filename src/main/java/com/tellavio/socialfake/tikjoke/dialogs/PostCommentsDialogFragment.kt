/*
 * Shows a reel's comments in a bottom sheet: generated comments are fetched on an IO coroutine,
 * and then the comments saved for this reel in the database are added on the main thread. The
 * header shows the passed-in count plus the number of saved comments. Sending a non-empty message
 * saves it as a comment entity for the reel and user and closes the sheet. Closing notifies the
 * dismiss listener.
 */
package com.tellavio.socialfake.tikjoke.dialogs

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.adapters.PostCommentRecyclerAdapter
import com.tellavio.socialfake.tikjoke.room.db.DBHelper
import com.tellavio.socialfake.tikjoke.room.entities.ReelsCommentsEntity
import com.tellavio.socialfake.tikjoke.utils.Utility
import com.tellavio.socialfake.tikjoke.utils.WrapContentLinearLayoutManager
import com.tellavio.library.play_bot.PlayComments
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("NotifyDataSetChanged")
class PostCommentsDialogFragment() : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Called from onDismiss, before the base class handles the dismissal.
     */
    interface DismissListener {
        fun onDialogDismissed()
    }

    private var adapter: PostCommentRecyclerAdapter? = null

    // Read from the arguments, so a sheet the system recreates (e.g. after a rotation) keeps them.
    private val commentsCount: Long? get() = arguments?.get("COMMENTS_COUNT") as Long?
    private val userId: Long? get() = arguments?.get("USER_ID") as Long?
    private val reelId: Long? get() = arguments?.get("REEL_ID") as Long?
    private var isLoadedFromDB = false

    // A recreated sheet has lost the listener passed in; the fragment that showed it is that listener.
    private var dismissListener: DismissListener? = null
        get() = field ?: parentFragment as? DismissListener

    companion object {
        /**
         * Delegates to the secondary constructor, which stores the values in the arguments bundle.
         */
        fun newInstance(userId: Long?, reelId: Long?, commentsCount: Long?, dismissListener: DismissListener): PostCommentsDialogFragment {
           return PostCommentsDialogFragment(userId, reelId, commentsCount, dismissListener)
        }
    }

    constructor(userId: Long?, reelId: Long?, commentsCount: Long?, dismissListener: DismissListener?) : this() {
        // Null values are stored too, and the getters read them back as null.
        arguments = bundleOf("USER_ID" to userId, "REEL_ID" to reelId, "COMMENTS_COUNT" to commentsCount)
        this.dismissListener = dismissListener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_dialog_post_comment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before loading starts, since both loading steps write into the adapter created
        // here.
        initUI()
        // Comment generation runs off the main thread, and its result is handed back to Main
        // inside loadRandomComments.
        CoroutineScope(Dispatchers.IO).launch {
            loadRandomComments()
        }
    }

    private fun initUI() {
        requireView().findViewById<RecyclerView>(R.id.rvComments).layoutManager = WrapContentLinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.rvComments).context)
        adapter = PostCommentRecyclerAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.rvComments).adapter = adapter
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivSend).setOnClickListener(this)
        // Until saved comments arrive, the header shows only the passed-in count, or 0 when none
        // was given.
        requireView().findViewById<TextView>(R.id.tvCommentsCount).text = "${Utility.formatNumberAsNumberFormat(commentsCount ?: 0L)} ${getString(R.string.comments).lowercase()}"

        requireView().findViewById<EditText>(R.id.etMessage).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The send button stays visible only while the field holds text, so an empty field
                // leaves nothing to tap.
                requireView().findViewById<View>(R.id.ivSend).visibility = if (!TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.etMessage).text)) View.VISIBLE else View.GONE
            }

            override fun afterTextChanged(s: Editable?) { }
        })
    }

    private suspend fun loadRandomComments() {
        // Generated comments are capped at 50
        val comments = PlayComments.getRandomPostComments((commentsCount ?: 50L).coerceAtMost(50L).toInt())
        withContext(Dispatchers.Main){
            view?.findViewById<RecyclerView>(R.id.rvComments)
            adapter?.addComments(comments)
            adapter?.notifyDataSetChanged()
            // Runs on Main because LiveData observation and viewLifecycleOwner must be used on the
            // main thread.
            loadReelCommentsFromDB()
        }
    }

    private fun loadReelCommentsFromDB(){
        // Nothing is observed when the reel id or the context is missing.
        reelId?.let {id->
            context?.let {ctx ->
                val liveComments = DBHelper.ReelComment.getReelCommentsByIdLive(ctx, id)
                liveComments.observe(viewLifecycleOwner) {comments ->
                    if (isAdded && !isRemoving){
                        // Null or empty results leave the observer attached, so it waits for a
                        // later emission.
                        if (comments != null && comments.isNotEmpty()){
                            if (!isLoadedFromDB){
                                isLoadedFromDB = true
                                adapter?.addUserComments(comments)
                                adapter?.notifyDataSetChanged()
                            }else{
                                // Only the last element of the list is added, and position 0 is
                                // reported as inserted. The scroll is posted so it runs after
                                // layout, and the try block swallows any failure if the view is
                                // gone by then.
                                adapter?.addUserComment(comments[comments.size - 1])
                                adapter?.notifyItemInserted(0)
                                view?.findViewById<RecyclerView>(R.id.rvComments)?.post {
                                    try {
                                        requireView().findViewById<RecyclerView>(R.id.rvComments).smoothScrollToPosition(0)
                                    }catch (e: Exception){}
                                }
                            }
                            // For example, a count of 120 with 3 saved comments shows 123.
                            requireView().findViewById<TextView>(R.id.tvCommentsCount).text = "${Utility.formatNumberAsNumberFormat((commentsCount ?: 0L) + comments.size)} ${getString(R.string.comments).lowercase()}"
                            // Detaching after the first non-empty result means comments saved
                            // later do not reach this sheet.
                            liveComments.removeObservers(viewLifecycleOwner)
                        }
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivClose -> {
                dismiss()
            }
            R.id.ctvLiked -> {
                // The adapter routes clicks here because it receives this fragment as its
                // listener. When the view's tag is a Comment, its liked state is kept in step with
                // the check mark.
                val ctv = (v as? CheckedTextView) ?: return
                ctv.isChecked = !ctv.isChecked
                (ctv.tag as? PostCommentRecyclerAdapter.Comment)?.youLiked = ctv.isChecked
            }
            R.id.ivSend -> {
                // Empty text gives null, so the click does nothing.
                val message = if (!TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.etMessage).text)){
                    requireView().findViewById<EditText>(R.id.etMessage).text.toString()
                }else null
                if (message != null){
                    // The field is cleared first, and the sheet closes right after the save is
                    // started.
                    requireView().findViewById<EditText>(R.id.etMessage).setText("")
                    sendMessage(message)
                    dismiss()
                }
            }
        }
    }

    private fun sendMessage(comment: String){
        // Nothing is saved when either id is missing.
        if (reelId != null && userId != null) {
            DBHelper.ReelComment.addReelCommentEntity(context, ReelsCommentsEntity()
                .apply {
                    this.comment = comment
                    // Each read of reelId or userId fetches the value again from the arguments, so
                    // the null check above does not smart-cast them; hence the !!.
                    this.refReelId = reelId!!
                    this.refUserId = userId!!
                    this.youLiked = false
                    this.date = Calendar.getInstance().time
                })
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        dismissListener?.let {
            it.onDialogDismissed()
        }
        super.onDismiss(dialog)
    }
}
