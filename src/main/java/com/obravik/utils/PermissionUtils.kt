package com.obravik.utils

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.obravik.CoreApplication

object PermissionUtils {
    /**
     * @return those of the given permissions that are not granted
     */
    @JvmStatic
    fun checkPermissions(permissions: Array<String>): List<String> {
        return permissions.filter {
            ContextCompat.checkSelfPermission(CoreApplication.instance, it) != PackageManager.PERMISSION_GRANTED
        }
    }
}
