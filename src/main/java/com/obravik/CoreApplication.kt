/*
 * Application subclass that sets up app-wide services when the process starts, then serves as a
 * shared helper reached through the static instance. onCreate stores the instance, retry policy
 * and channel id in the companion. It then opens TinyDB, configures Remote Config and, unless
 * isProVersion is true, ads, and finally applies first-run shake defaults. Later callers use it
 * for Volley requests that all share one retry policy, for objects stored as files through TinyDB,
 * and for clipboard, notification, premium and package-info helpers. Members that read lateinit
 * state must run after onCreate.
 */
package com.obravik

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.RetryPolicy
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.obravik.app.MainActivity
import com.obravik.app.R
import com.obravik.constance.KEY
import com.obravik.constance.SHAKE_ACTION.NEXT
import com.obravik.constance.SHAKE_ACTION.PLAY_PAUSE
import com.obravik.constance.SHAKE_ACTION.PREVIOUS
import com.obravik.utils.Purchase
import com.obravik.utils.TinyDB

import java.io.File

class CoreApplication : MultiDexApplication() {
    var NON_PERSONALIZED = false
    /**
     * Fixed id, so each showSimpleNotification call replaces the previous notification instead of
     * adding another.
     */
    private val NOTIFICATION_ID = 9999
    /**
     * Request timeout in milliseconds given to the retry policy: 30000 ms is 30 seconds.
     */
    private val socketTimeout = 30000
    lateinit var firebaseAnalytics: FirebaseAnalytics

    private var notificationManager: NotificationManager? = null
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Loads the secondary dex files right after the base context is attached, before onCreate
        // runs.
        MultiDex.install(this)
    }

    lateinit var tinyDB: TinyDB
    /**
     * Null until assigned elsewhere; while it is null, isPremium and verifyDeveloperPayload return
     * false.
     */
    var premiumPurchase: Purchase? = null
    lateinit var inflater: LayoutInflater
    @SuppressLint("ServiceCast")
    override fun onCreate() {
        super.onCreate()
        // The channel id equals the package name and must be set before showSimpleNotification
        // reads the lateinit field.
        CHANNEL_ID = packageName
        instance = this@CoreApplication
        firebaseAnalytics = FirebaseAnalytics.getInstance(this@CoreApplication)
        tinyDB = TinyDB(this@CoreApplication)
        // In Volley terms this is a 30 s timeout, zero retries and a backoff multiplier of 1,
        // shared by every request added through addToRequestQueue.
        policy = DefaultRetryPolicy(socketTimeout, 0, 1f)
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Firebase Remote Config Init
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // Cached values are refetched at most once per hour (3600 s), and a fetch gives up after 5
        // s; neither async call below is awaited.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .setFetchTimeoutInSeconds(5)
                .build()
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        // isProVersion always returns false, so this block runs on every launch.
        if (!isProVersion()) {
            // Ids from the string array are registered as test devices; the !! throws if the
            // resources lookup yields null.
            val IDs = this.applicationContext?.resources?.getStringArray(R.array.id)!!.toList()
            val requestConfiguration = RequestConfiguration.Builder()
                    .setTestDeviceIds(IDs)
                    .build()
            MobileAds.setRequestConfiguration(requestConfiguration)
            MobileAds.initialize(this.applicationContext)
        }

        firstLaunch()
    }

    private fun firstLaunch() {
        // Defaults are written once, guarded by KEY.STARTED, so later launches keep the user's
        // stored values.
        if (!tinyDB.getBoolean(KEY.STARTED)) {
            tinyDB.putInt(KEY.SHAKE_SENSITIVE, 2)
            tinyDB.putBoolean(KEY.VIBRATE, true)
            tinyDB.putString(KEY.SHAKE_ACTION, NEXT.name)
            tinyDB.putBoolean(KEY.IS_ON, false)
            tinyDB.putBoolean(KEY.STARTED, true)
        }
        // Stored level plus one, as a float: the first-run level 2 gives 3.0.
        KEY.SENSITIVE_VALUE = tinyDB.getInt(KEY.SHAKE_SENSITIVE) + 1f
        // Maps the stored action name back to the enum; a missing or unrecognised name falls back
        // to NEXT.
        when (tinyDB.getString(KEY.SHAKE_ACTION)) {
            NEXT.name -> KEY.ACTION = NEXT
            PREVIOUS.name -> KEY.ACTION = PREVIOUS
            PLAY_PAUSE.name -> KEY.ACTION = PLAY_PAUSE
            else -> KEY.ACTION = NEXT
        }
    }

    /**
     * Builds a folder under the shared external storage root from a fixed folder name and the
     * package name, creates it with its parents if absent, and logs the path on every read.
     */
    val appDir: File
        get() {
            val appDir = File(Environment.getExternalStorageDirectory().absolutePath +
                    File.separator + "TheObraVik" + File.separator +
                    applicationContext.packageName)
            if (!appDir.exists()) {
                appDir.mkdirs()
            }
            Log.d("App Dir", appDir.absolutePath)
            return appDir
        }

    /**
     * Serialises ob through TinyDB into the app-specific external files directory. A null ob
     * writes nothing, and a null fileName makes the File constructor throw NullPointerException.
     */
    fun saveFileToExternal(fileName: String?, ob: Any?) {
        if (ob != null) {
            val file = File(getExternalFilesDir(null), fileName)
            tinyDB.saveBinary(file.absolutePath, ob)
        }
    }

    /**
     * Same as saveFileToExternal, but the target is the internal files directory.
     */
    fun saveFileToInternal(fileName: String?, ob: Any?) {
        if (ob != null) {
            val file = File(filesDir, fileName)
            tinyDB.saveBinary(file.absolutePath, ob)
        }
    }

    /**
     * Reads back what saveFileToExternal wrote under the same name, and returns null when that
     * file does not exist.
     */
    fun getFileFromExternal(fileName: String?): Any? {
        val file = File(getExternalFilesDir(null), fileName)
        return if (file.exists()) {
            tinyDB.loadBinary(file.absolutePath)
        } else null
    }

    /**
     * Counterpart of saveFileToInternal; returns null when the file is absent.
     */
    fun getFileFromInternal(fileName: String?): Any? {
        val file = File(filesDir, fileName)
        return if (file.exists()) {
            tinyDB.loadBinary(file.absolutePath)
        } else null
    }

    //RequestQueue of volley
    private var mRequestQueue: RequestQueue? = null
    /**
     * @return The Volley Request queue, the queue will be created if it is null
     */
    val requestQueue: RequestQueue?
        get() {
            // Created on first access and reused afterwards, so all requests go through one queue.
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(applicationContext)
            }
            return mRequestQueue
        }

    /**
     * Adds the specified request to the global queue, if tag is specified
     * then it is used else Default TAG is used.
     *
     * @param req
     * @param tag
     */
    fun <T> addToRequestQueue(req: Request<T>, tag: String?) {
        // A null or empty tag falls back to TAG, the class's simple name.
        req.tag = if (TextUtils.isEmpty(tag)) CoreApplication.TAG else tag
        // policy is null only if onCreate has not run yet.
        req.retryPolicy = policy
        requestQueue!!.add(req)
    }

    /**
     * Adds the specified request to the global queue using the Default TAG.
     *
     * @param req
     */
    fun <T> addToRequestQueue(req: Request<T>) {
        req.tag = CoreApplication.TAG
        req.retryPolicy = policy
        requestQueue!!.add(req)
    }

    /* *
     * Cancels all pending requests by the specified TAG, it is important
     * to specify a TAG so that the pending/ongoing requests can be cancelled.
     *
     * @param tag
     */
    fun cancelPendingRequests(tag: Any?) {
        // If no request was ever queued, the queue was never created and this call does nothing.
        if (mRequestQueue != null) {
            mRequestQueue!!.cancelAll(tag)
        }
    }

    fun verifyDeveloperPayload(premiumPurchase: Purchase?): Boolean {
        // False for a null purchase; otherwise the payload must match the string resource,
        // ignoring case.
        return premiumPurchase != null && premiumPurchase.developerPayload.equals(this.getString(R.string.PAYLOAD), ignoreCase = true)
    }

    fun isProVersion(): Boolean {
        // Compares two different fixed literals, so this always returns false, and isGodMode then
        // equals isPremium.
        return "Pro".equals("Ads", ignoreCase = true)
    }

    val isPremium: Boolean
        get() = verifyDeveloperPayload(premiumPurchase)
    val isGodMode: Boolean
        get() = isPremium || isProVersion()

    fun copyText(text: String?) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("text", text)
        clipboard.setPrimaryClip(clip)
    }

    /**
     * isLock makes the notification ongoing so it cannot be swiped away, and isAutoHide removes it
     * when tapped. The channel is registered first because on API 26+ a notification posted to an
     * unregistered channel is not shown.
     */
    fun showSimpleNotification(title: String?, message: String?, isLock: Boolean, isAutoHide: Boolean) {
        // Step 1: Create NotificationChannel
        createNotificationChannel()
        // Step 2: Notification Builder
        val notificationBuilder = NotificationCompat.Builder(this@CoreApplication, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setAutoCancel(isAutoHide)
                .setOngoing(isLock)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentText(message)
        // Step 3: Pending Intent
        val intent = Intent(this@CoreApplication, MainActivity::class.java)
        // Tapping the notification starts MainActivity in a fresh task and clears any activities
        // already in it.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        notificationBuilder.setContentIntent(PendingIntent.getActivity(this@CoreApplication, 0, intent, 0))
        // Step 4: notificationManagerCompat
        val notificationManager = NotificationManagerCompat.from(this@CoreApplication)
        // Step 5: show notification
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build())
    }

    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The name and description are what the user sees for this channel in system settings.
            val name = getString(R.string.app_name)
            val description = getString(R.string.app_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID, name, importance)
            channel.description = description
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
    }

    val versionName: String?
        get() {
            var pInfo: PackageInfo? = null
            try {
                // On NameNotFoundException pInfo stays null, so the getter returns null.
                pInfo = packageManager.getPackageInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return pInfo?.versionName
        }
    val versionCode: Int
        get() {
            var pInfo: PackageInfo? = null
            try {
                pInfo = packageManager.getPackageInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            // Returns -1 when the package info could not be read.
            return if (pInfo == null) -1 else pInfo.versionCode
        }

    fun getMetadata(name: String?): String? {
        try {
            // GET_META_DATA is needed for metaData to be filled. Null comes back when there is no
            // meta-data, the key is missing, the value is not a string, or any exception occurs.
            val applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            if (applicationInfo.metaData != null) {
                return applicationInfo.metaData.getString(name)
            }
        } catch (ignored: Exception) {
        }
        return null
    }

    companion object {
        /**
         * Log or request TAG
         */
        private val TAG: String = CoreApplication::class.java.simpleName
        /**
         * @return Instance of this application
         */
        lateinit var instance: CoreApplication
        /**
         * Set in onCreate and null before then.
         */
        var policy: RetryPolicy? = null
        /**
         * Reading it before onCreate throws UninitializedPropertyAccessException.
         */
        private lateinit var CHANNEL_ID: String
    }
}
