/*
 * Runs as a foreground service that turns phone shakes into media-button presses. onCreate takes a
 * partial wake lock and registers a ShakeDetector on the default accelerometer. It then installs a
 * listener that picks next, previous or play/pause from KEY.ACTION on each shake, and finally
 * posts the ongoing notification through startForeground. Each media action sends a key down and
 * key up pair through AudioManager to the app that handles media buttons, then vibrates if the
 * stored VIBRATE flag is set. onDestroy undoes the sensor registration and releases the wake lock
 * taken in onCreate.
 */
package com.obravik.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.AudioManager
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.KeyEvent
import androidx.core.app.NotificationCompat
import com.obravik.CoreApplication
import com.obravik.app.LogoActivity
import com.obravik.app.R
import com.obravik.constance.KEY
import com.obravik.constance.SHAKE_ACTION
import com.obravik.utils.LogUtil

class ShakeMusicService : Service() {
    private val TAG = ShakeMusicService::class.java.simpleName
    /**
     * The same id names the channel in createNotificationChannel and the builder's target channel.
     * On API 26 and later they must match for the notification to be shown.
     */
    private val CHANNEL_ID = "NextMusicService"
    private val NOTIFICATION_ID = 451523

    private lateinit var sensorMgr: SensorManager
    private lateinit var accSensor: Sensor
    private lateinit var mShakeDetector: ShakeDetector
    private lateinit var mAudioManager: AudioManager
    private lateinit var mNotification: Notification
    private lateinit var mWakeLock: PowerManager.WakeLock
    private lateinit var mBuilder: NotificationCompat.Builder

    override fun onCreate() {
        super.onCreate()
        val pwr = getSystemService(POWER_SERVICE) as PowerManager
        /* Keep the CPU running while the service is active */
        mWakeLock = pwr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, packageName)
        // Acquired with no timeout, so the lock is held until onDestroy releases it.
        mWakeLock.acquire()
        /* Registering sensor */
        sensorMgr = getSystemService(SENSOR_SERVICE) as SensorManager
        accSensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        mShakeDetector = ShakeDetector()
        sensorMgr.registerListener(mShakeDetector, accSensor, SensorManager.SENSOR_DELAY_NORMAL)
        mAudioManager = getSystemService(AUDIO_SERVICE) as AudioManager

        /* Implement shake event */
        mShakeDetector.setOnShakeListener(object : ShakeDetector.OnShakeListener {
            // count comes from ShakeDetector and is not used. KEY.ACTION is read at each shake, so
            // changing it takes effect on the next shake without restarting the service.
            override fun onShake(count: Int) {
                LogUtil.d("Shake detected")
                /* Get shake action from setting */
                when (KEY.ACTION) {
                    SHAKE_ACTION.NEXT -> nextMusic()
                    SHAKE_ACTION.PREVIOUS -> previousMusic()
                    SHAKE_ACTION.PLAY_PAUSE -> playPauseMusic()
                    else -> {

                    }
                }
            }

        })

        // Runs last in onCreate so the service enters the foreground soon after
        // startForegroundService, as Android O and later require.
        createNotification()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops sensor callbacks so that no shake can trigger a media key after the service is
        // destroyed.
        sensorMgr.unregisterListener(mShakeDetector)
        mWakeLock.release()
    }

    private fun createNotification() {
        Log.d(TAG, "#createNotification")
        // On API 26 and later the channel must exist before a notification is posted to it.
        // Creating a channel whose id already exists only updates its name and description.
        createNotificationChannel()
        mBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Shake Music Controller")
            .setContentText("is running")
            .setOngoing(true)
            .setAutoCancel(false)
            .setOnlyAlertOnce(true)
            .setSmallIcon(R.drawable.ic_shake_service)

        val contentIntent = Intent(this, LogoActivity::class.java)
        // The request code is the current time truncated to Int. FLAG_UPDATE_CURRENT updates any
        // matching PendingIntent rather than adding another. Tapping the notification opens
        // LogoActivity.
        val pendingIntent = PendingIntent.getActivity(
            this, System.currentTimeMillis().toInt(),
            contentIntent, PendingIntent.FLAG_UPDATE_CURRENT
        )
        mBuilder.setContentIntent(pendingIntent)
        mNotification = mBuilder.build()
        // Promotes the service to the foreground with the ongoing notification, which ties its
        // lifetime to a visible notification.
        startForeground(NOTIFICATION_ID, mNotification)
    }

    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.app_name)
            val description = getString(R.string.app_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID, name, importance)
            channel.description = description
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }
    }

    private fun vibrate(context: Context) {
        // VibrationEffect exists from API 26, so older devices use the millisecond overload
        // instead. Both branches vibrate for 150 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (context.getSystemService(VIBRATOR_SERVICE) as Vibrator).vibrate(
                VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE)
            )
        } else {
            (context.getSystemService(VIBRATOR_SERVICE) as Vibrator).vibrate(150)
        }
    }

    fun nextMusic() {
        // A down followed by an up with the same timestamp forms one complete press for whichever
        // media session receives it.
        val eventTime = SystemClock.uptimeMillis()
        val downEvent =
            KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 0)
        mAudioManager.dispatchMediaKeyEvent(downEvent)
        val upEvent =
            KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT, 0)
        mAudioManager.dispatchMediaKeyEvent(upEvent)

        // Vibration comes only after both key events are dispatched, so it confirms that the
        // command was sent.
        if (CoreApplication.instance.tinyDB.getBoolean(KEY.VIBRATE)) {
            vibrate(this)
        }
    }

    /**
     * Sends two complete previous presses. A player that restarts the current track on the first
     * press then moves to the earlier track on the second.
     */
    fun previousMusic() {
        val eventTime = SystemClock.uptimeMillis()
        val downEvent =
            KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0)
        mAudioManager.dispatchMediaKeyEvent(downEvent)
        val upEvent =
            KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0)
        mAudioManager.dispatchMediaKeyEvent(upEvent)

        /* Press previous a second time */
        val downEventTemp = KeyEvent(
            eventTime,
            eventTime,
            KeyEvent.ACTION_DOWN,
            KeyEvent.KEYCODE_MEDIA_PREVIOUS,
            0
        )
        mAudioManager.dispatchMediaKeyEvent(downEventTemp)
        val upEventTemp =
            KeyEvent(
                eventTime,
                eventTime,
                KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS,
                0
            )
        mAudioManager.dispatchMediaKeyEvent(upEventTemp)

        if (CoreApplication.instance.tinyDB.getBoolean(KEY.VIBRATE)) {
            vibrate(this)
        }
    }

    fun playPauseMusic() {
        val eventTime = SystemClock.uptimeMillis()
        val downEvent =
            KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0)
        // PLAY_PAUSE toggles, so the same shake pauses while playing and resumes while paused.
        mAudioManager.dispatchMediaKeyEvent(downEvent)
        val upEvent =
            KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0)
        mAudioManager.dispatchMediaKeyEvent(upEvent)

        if (CoreApplication.instance.tinyDB.getBoolean(KEY.VIBRATE)) {
            vibrate(this)
        }
    }

    /**
     * The service is only started and never bound, so returning null refuses binding.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * START_STICKY has the system recreate the service after killing it and call this again with a
     * null intent. The intent is ignored here, so a null intent changes nothing.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        /* Service started */
        return START_STICKY
    }
}
