package com.tellavio.socialfake.tikjoke.dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.tellavio.socialfake.tikjoke.R

/** An AlertDialog builder with the app's dialog theme. */
class CustomAlertDialogBuilder(context: Context) : AlertDialog.Builder(context, R.style.CustomAlertDialog)
