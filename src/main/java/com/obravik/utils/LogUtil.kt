/*
 * Writes debug messages to logcat under the fixed tag "ShakeMusic".
 */
package com.obravik.utils

import android.util.Log

object LogUtil {
    private const val TAG = "ShakeMusic"

    @JvmStatic
    fun d(message: String) {
        Log.d(TAG, message)
    }
}
