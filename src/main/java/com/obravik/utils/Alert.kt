/*
 * Shows short toasts and alert dialogs that have a single OK button. show is showWithOK with no
 * handler, so OK only closes the dialog.
 */
package com.obravik.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import androidx.appcompat.app.AlertDialog

object Alert {
    @JvmStatic
    fun toast(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun show(activity: Activity, title: String, message: String) {
        showWithOK(activity, title, message, null)
    }

    @JvmStatic
    fun showWithOK(activity: Activity, title: String, message: String, onClick: DialogInterface.OnClickListener?) {
        // The builder takes an Activity because a dialog needs an activity window to show in.
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, onClick)
            .show()
    }
}
