/*
 * Shows a bottom sheet that cannot be dragged, where the user picks an image or video reel type or
 * closes the sheet. A tap on either option container passes the matching ReelsEntity.ReelType to
 * the listener given at construction and then dismisses the sheet. The close icon only dismisses.
 */
package com.tellavio.socialfake.tikjoke.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.room.entities.ReelsEntity

class ReelTypeChooserDialogFragment(private val optionSelectedListener: OptionSelectedListener?) : BottomSheetDialogFragment(),
    View.OnClickListener {

    /**
     * An instance built through this no-argument constructor has a null listener, so picking an
     * option only dismisses the sheet.
     */
    constructor() : this(null)

    companion object {
        fun newInstance(optionSelectedListener: OptionSelectedListener) = ReelTypeChooserDialogFragment(
            optionSelectedListener
        )
    }

    interface OptionSelectedListener {
        fun onOptionSelected(reelType: ReelsEntity.ReelType)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_reel_type_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        // The safe cast leaves dragging as it was if the dialog is not a BottomSheetDialog;
        // otherwise turning drag off stops the sheet from being swiped down.
        val bottomSheetDialog = dialog as? BottomSheetDialog
        bottomSheetDialog?.behavior?.isDraggable = false
    }

    private fun initUI() {
        // view is non-null here only because initUI runs from onViewCreated; calling it before the
        // view exists would throw.
        view!!.findViewById<ConstraintLayout>(R.id.clImagePostContainer)
            .setOnClickListener(this)
        view!!.findViewById<ConstraintLayout>(R.id.clVideoPostContainer)
            .setOnClickListener(this)
        view!!.findViewById<View>(R.id.ivClose).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // A null view or any other id matches no branch, so nothing happens.
        when (view?.id) {
            R.id.clImagePostContainer ->{
                optionSelectedListener?.onOptionSelected(ReelsEntity.ReelType.IMAGE)
                dismiss()
            }
            R.id.clVideoPostContainer ->{
                optionSelectedListener?.onOptionSelected(ReelsEntity.ReelType.VIDEO)
                dismiss()
            }
            R.id.ivClose ->{
                dismiss()
            }
        }
    }
}
