/*
 * Turns accelerometer readings into a running shake count that goes to the listener. Each reading
 * is scaled to g units. A reading above KEY.SENSITIVE_VALUE counts unless it comes within 500 ms
 * of the last counted shake. When more than 3000 ms have passed since the last counted shake, the
 * count starts again at 1. With no listener set, readings are ignored.
 */
package com.obravik.service

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.SystemClock
import com.obravik.constance.KEY
import kotlin.math.sqrt

class ShakeDetector : SensorEventListener {
    private var mListener: OnShakeListener? = null
    private var mShakeTimestamp: Long = 0
    private var mShakeCount = 0

    interface OnShakeListener {
        fun onShake(count: Int)
    }

    fun setOnShakeListener(listener: OnShakeListener?) {
        mListener = listener
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    override fun onSensorChanged(event: SensorEvent) {
        val listener = mListener ?: return
        // Example: the values (19.62, 0, 9.81) scale to (2, 0, 1), which gives a gForce of
        // sqrt(5), about 2.24.
        val gX = event.values[0] / SensorManager.GRAVITY_EARTH
        val gY = event.values[1] / SensorManager.GRAVITY_EARTH
        val gZ = event.values[2] / SensorManager.GRAVITY_EARTH
        /* gForce is about 1 when there is no movement */
        val gForce = sqrt(gX * gX + gY * gY + gZ * gZ)
        if (gForce > KEY.SENSITIVE_VALUE) {
            // Trace: counted shakes at 10000 ms and 10800 ms give counts 1 and 2. A reading at
            // 10300 ms is dropped because it falls in the slop window. A reading at 14000 ms is
            // more than 13800 ms, so the count resets and becomes 1.
            val now = SystemClock.elapsedRealtime()
            /* Readings close together are one shake */
            if (mShakeTimestamp > 0 && now < mShakeTimestamp + SHAKE_SLOP_TIME_MS) return
            /* Count again after some quiet */
            if (now > mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS) mShakeCount = 0
            // Only counted shakes move the timestamp, so the 500 ms window is measured from the
            // last counted shake, not from the last strong reading.
            mShakeTimestamp = now
            mShakeCount++
            listener.onShake(mShakeCount)
        }
    }

    companion object {
        private const val SHAKE_SLOP_TIME_MS = 500
        private const val SHAKE_COUNT_RESET_TIME_MS = 3000
    }
}
