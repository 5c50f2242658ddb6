/*
 * Settings screen for a shake-driven service. On creation it restores the on/off switch, vibrate
 * checkbox, shake action and sensitivity from tinyDB, copies the action and sensitivity into KEY's
 * shared fields, and starts or stops ServiceController to match the stored switch. Listeners then
 * write each later change back to both tinyDB and KEY. The About and Guide menu items record their
 * target in mScreen before calling showInterstitial, and gotoNextScreen reads that field to pick
 * the activity. Back press either shows a rate dialog controlled by remote config or needs a
 * second press within two seconds to exit.
 */
package com.obravik.app

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.obravik.CoreApplication
import com.obravik.constance.KEY
import com.obravik.constance.SHAKE_ACTION
import com.obravik.service.ServiceController
import com.obravik.utils.Alert
import com.obravik.utils.AnalyticsUtils
import com.obravik.utils.GooglePlay
import com.obravik.utils.LogUtil
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(), View.OnClickListener, BaseActivity.OnAdCloseListener {

    private val IS_RATE = "click_rate"

    // Set only in onOptionsItemSelected, just before showInterstitial. While null, gotoNextScreen
    // opens nothing. It is never cleared, so a later call reopens the last chosen screen.
    private var mScreen: SCREEN? = null
    // Time of the last back press that showed the toast. Starting at 0, the first press can never
    // exit, because 0 + 2000 is far below the current time.
    private var back_pressed: Long = 0

    enum class SCREEN {
        ABOUT, GUIDE
    }

    override fun gotoNextScreen() {
        if (mScreen == SCREEN.ABOUT) {
            startActivity(Intent(this, AboutActivity::class.java))
        } else if (mScreen == SCREEN.GUIDE) {
            startActivity(Intent(this, GuideActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        if (supportActionBar != null) {
            supportActionBar!!.title = getString(R.string.app_name)
        }

        initPurchase(null)

        setAdListener(this)

        // God mode skips all ad loading here, and onPrepareOptionsMenu also hides the purchase
        // item.
        if (CoreApplication.instance.isGodMode) {
            LogUtil.d("Run in god mode")
        } else {
            loadADS()
        }

        loadData()
    }

    private fun loadData() {
        // Load is on
        switchService.isChecked = CoreApplication.instance.tinyDB.getBoolean(KEY.IS_ON)

        // Load vibrate
        cbVibrate.isChecked = CoreApplication.instance.tinyDB.getBoolean(KEY.VIBRATE)

        // Load action
        val actionValue = CoreApplication.instance.tinyDB.getString(KEY.SHAKE_ACTION)
        // A missing or unknown stored action falls back to NEXT, the same result as a stored NEXT.
        if (actionValue == SHAKE_ACTION.NEXT.name) {
            rbNext.isChecked = true
            KEY.ACTION = SHAKE_ACTION.NEXT
        } else if (actionValue == SHAKE_ACTION.PREVIOUS.name) {
            rbPrevious.isChecked = true
            KEY.ACTION = SHAKE_ACTION.PREVIOUS
        } else if (actionValue == SHAKE_ACTION.PLAY_PAUSE.name) {
            rbPlayPause.isChecked = true
            KEY.ACTION = SHAKE_ACTION.PLAY_PAUSE
        } else {
            rbNext.isChecked = true
            KEY.ACTION = SHAKE_ACTION.NEXT
        }

        // Load sensitive
        seekBar.max = 9
        // With max 9, progress runs from 0 to 9 and maps to sensitivity 1 to 10. For example, a
        // stored 4 shows "Shake sensitive (5)" and sets KEY.SENSITIVE_VALUE to 5.0.
        seekBar.incrementProgressBy(1)
        val sensitiveValue = CoreApplication.instance.tinyDB.getInt(KEY.SHAKE_SENSITIVE)
        // Progress is restored before the seek bar listener is attached further down, so restoring
        // it does not write back to tinyDB.
        seekBar.progress = sensitiveValue
        tvSensitiveTitle.text = "Shake sensitive (${(sensitiveValue + 1)})"
        KEY.SENSITIVE_VALUE = (sensitiveValue + 1).toFloat()

        //Check service to run
        if (switchService.isChecked) {
            // The service follows the stored flag on every onCreate. The switch listener is
            // attached only afterwards, so restoring the checked state shows no toast.
            ServiceController.instance.start()
        } else {
            ServiceController.instance.stop()
        }

        // Listen is on
        switchService.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                ServiceController.instance.start()
                Alert.toast(this@MainActivity, "Started")
            } else {
                ServiceController.instance.stop()
                Alert.toast(this@MainActivity, "Stopped")
            }
        }

        // Listen shake navigation changed
        rgShakeAction.setOnCheckedChangeListener { _, checkedId ->
            KEY.ACTION = when (checkedId) {
                rbNext.id -> {
                    SHAKE_ACTION.NEXT
                }
                rbPrevious.id -> {
                    SHAKE_ACTION.PREVIOUS
                }
                rbPlayPause.id -> {
                    SHAKE_ACTION.PLAY_PAUSE
                }
                else -> {
                    SHAKE_ACTION.NEXT
                }
            }

            // The enum name is stored because the restore code compares the stored string against
            // each .name.
            CoreApplication.instance.tinyDB.putString(KEY.SHAKE_ACTION, KEY.ACTION.name)
        }

        // Listen vibrate changed
        cbVibrate.setOnCheckedChangeListener { _, isChecked ->
            CoreApplication.instance.tinyDB.putBoolean(KEY.VIBRATE, isChecked)
        }

        // Listen sensitive value changed
        seekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Runs for programmatic and user changes alike, since fromUser is ignored. The
                // stored progress stays 0 to 9, while the +1 value goes to KEY and the label.
                CoreApplication.instance.tinyDB.putInt(KEY.SHAKE_SENSITIVE, progress)
                KEY.SENSITIVE_VALUE = (progress + 1).toFloat()

                tvSensitiveTitle.text = "Shake sensitive (${(progress + 1)})"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

        })
    }

    private fun loadADS() {
        loadInterstitial("INTERSTITIAL_ADMOB")

        loadBannerADMOB(adViewContainer, "BANNER_ADMOB")
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {

        val mPurchase = menu.findItem(R.id.action_purchase)
        val mGuide = menu.findItem(R.id.action_guide)
        val mPro = menu.findItem(R.id.action_pro)

        // The items are null-checked because findItem returns null when the inflated menu lacks
        // that id.
        mPurchase?.isVisible = !CoreApplication.instance.isGodMode

        mGuide?.isVisible = true

        if (mPro != null && mGuide != null) {
            // A non-empty MENU_PRO value shows the Pro item and moves Guide into the overflow
            // menu. An empty value hides Pro and leaves Guide's action setting unchanged.
            val url = FirebaseRemoteConfig.getInstance().getString("MENU_PRO")
            if (!TextUtils.isEmpty(url)) {
                mGuide.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
                mPro.isVisible = true
            } else {
                mPro.isVisible = false
            }
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == R.id.action_about) {
            mScreen = SCREEN.ABOUT
            showInterstitial()
            return true
        } else if (id == R.id.action_purchase) {
            // Purchase opens no screen, so mScreen is left as it was.
            buyPremium()
            return true
        } else if (id == R.id.action_guide) {
            mScreen = SCREEN.GUIDE
            showInterstitial()
            return true
        } else if (id == R.id.action_pro) {
            // The same MENU_PRO remote config value that made this item visible is passed to
            // GooglePlay.open.
            GooglePlay.open(this, FirebaseRemoteConfig.getInstance().getString("MENU_PRO"))
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // The dialog appears only while IS_RATE is false and remote config RATE is true.
        // Cancelling it sets nothing, so it appears again on the next back press.
        val showRate = (!CoreApplication.instance.tinyDB.getBoolean(IS_RATE) && FirebaseRemoteConfig.getInstance().getBoolean("RATE"))

        if (showRate) {
            val dialog = AlertDialog.Builder(this)
                .setMessage(getString(R.string.do_you_like))
                .setCancelable(true)
                .setNegativeButton(getString(R.string.rate) + " 4* 5*") { dialog, which ->
                    run {
                        AnalyticsUtils.rateEvent(false)
                        // Both buttons set IS_RATE before exiting, so the dialog is never offered
                        // again.
                        CoreApplication.instance.tinyDB.putBoolean(IS_RATE, true)
                        GooglePlay.open(
                            this,
                            applicationContext.packageName
                        )
                        exit()
                    }
                }
                .setPositiveButton(R.string.exit) { dialog, which ->
                    CoreApplication.instance.tinyDB.putBoolean(IS_RATE, true)
                    exit()
                }
                .create()
            dialog.show()
        } else {
            // A second press within 2000 ms exits. For example, presses at t and t+1500 exit,
            // while a press at t+2500 shows the toast again and restarts the window.
            if (back_pressed + 2000 > System.currentTimeMillis()) exit() else {
                Toast.makeText(
                    baseContext,
                    R.string.msg_press_one_again,
                    Toast.LENGTH_SHORT
                ).show()
                back_pressed = System.currentTimeMillis()
            }
        }
    }

    override fun onClick(view: View) {
        // The when has no branches, so clicks reach this listener but cause no action.
        when (view.id) {
        }
    }
}
