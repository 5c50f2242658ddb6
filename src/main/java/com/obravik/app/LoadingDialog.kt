package com.obravik.app

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.pnikosis.materialishprogress.ProgressWheel

class LoadingDialog(private val mActivity: Activity) {
    val dialog: Dialog
    val progressWheel: ProgressWheel

    fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean) {
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
    }

    fun setColor(color: Int) {
        progressWheel.setBarColor(color)
    }

    fun setDim(dim: Float) {
        val window = dialog.window!!
        window.setGravity(Gravity.CENTER)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val lp: WindowManager.LayoutParams = window.attributes
        lp.dimAmount = dim
    }

    fun show() {
        try {
            if (!mActivity.isFinishing)
                dialog.show()
        } catch (e: Exception) {
        }
    }

    val isShowing: Boolean
        get() = dialog.isShowing

    fun hide() {
        dialog.dismiss()
    }

    fun cancel() {
        if (dialog.isShowing) {
            try {
                dialog.cancel()
            } catch (e: Exception) {
            }
        }
    }

    init {
        val inflater: LayoutInflater = LayoutInflater.from(mActivity)
        val layout: View =
            inflater.inflate(R.layout.custom_progress_dialog, null)

        progressWheel = layout.findViewById(R.id.pwProgress)
        dialog = Dialog(mActivity, R.style.LoadingTheme)

        setDim(0.8f)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(layout)
    }
}
