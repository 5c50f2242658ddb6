/*
 * Starts and stops the shake-detection service through a lazily created shared instance. Each call
 * first asks ActivityManager whether a service of that class is running, so start does nothing if
 * it is already up and stop does nothing if it is down. Both write the requested on/off state to
 * tinyDB under KEY.IS_ON before asking the system. If starting throws, the exception is only
 * printed and IS_ON stays true.
 */
package com.obravik.service

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import com.obravik.CoreApplication
import com.obravik.constance.KEY

class ServiceController {
    
    companion object {
        private var serviceController: ServiceController? = null
        val instance: ServiceController
            get() {
                // Created on first read of instance and reused on every later read.
                if (serviceController == null) serviceController = ServiceController()
                return serviceController!!
            }
    }

    /**
     * Start service
     */
    fun start() {
        if (!isMyServiceRunning(ShakeMusicService::class.java)) {
            CoreApplication.instance.tinyDB.putBoolean(KEY.IS_ON, true)
            try {
                // On Android O and later, a service started from the background must be started as
                // a foreground service. ShakeMusicService calls startForeground in onCreate to
                // meet this.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CoreApplication.instance.applicationContext.startForegroundService(
                        Intent(
                            CoreApplication.instance.applicationContext, ShakeMusicService::class.java
                        )
                    )
                } else {
                    CoreApplication.instance.applicationContext.startService(
                        Intent(
                            CoreApplication.instance.applicationContext, ShakeMusicService::class.java
                        )
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Stop service
     */
    fun stop() {
        if (isMyServiceRunning(ShakeMusicService::class.java)) {
            CoreApplication.instance.tinyDB.putBoolean(KEY.IS_ON, false)
            CoreApplication.instance.applicationContext.stopService(
                Intent(
                    CoreApplication.instance.applicationContext, ShakeMusicService::class.java
                )
            )
        }
    }


    /**
     * @param serviceClass
     * @return boolean status Check current service is running or not
     */
    fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager =
            CoreApplication.instance.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Int.MAX_VALUE asks for every running service. Matching compares only the fully qualified
        // class name.
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }
}
