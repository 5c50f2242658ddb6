/*
 * Asks for those of KEY.PERMISSIONS that are not granted yet, then opens MainActivity and finishes
 * itself, so back does not return here.
 */
package com.obravik.app

import android.content.Intent
import android.os.Bundle
import androidx.core.app.ActivityCompat
import com.obravik.constance.KEY
import com.obravik.utils.PermissionUtils

class CheckPermissionActivity : BaseActivity() {
    /**
     * This code ties the permission answer in onRequestPermissionsResult to this request.
     */
    private val RC_PERMISSIONS = 1001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val missing = PermissionUtils.checkPermissions(KEY.PERMISSIONS)
        // When every permission is already granted, no dialog appears and MainActivity opens at
        // once.
        if (missing.isEmpty()) {
            gotoMain()
        } else {
            ActivityCompat.requestPermissions(this, missing.toTypedArray(), RC_PERMISSIONS)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // grantResults is not read here, so MainActivity opens whether the user granted or denied.
        if (requestCode == RC_PERMISSIONS) gotoMain()
    }

    private fun gotoMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
