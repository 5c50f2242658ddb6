/*
 * Base activity that subclasses extend for shared ad handling, in-app purchase setup, slide
 * transitions and app exit. Ad unit ids and timing values come from Firebase Remote Config: the
 * given key is looked up there to get the actual unit id. Native ad loaders are only built by the
 * load methods; the actual requests are made by a Timer that onResume starts and onPause cancels,
 * so native ads refresh on a fixed period only while the activity is in the foreground. Billing
 * goes through IabHelper, which initPurchase creates, buyPremium uses, onActivityResult feeds and
 * onDestroy disposes.
 */
package com.obravik.app

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.obravik.CoreApplication
import com.obravik.utils.AdmobUtils
import com.obravik.utils.Alert
import com.obravik.utils.IabHelper
import com.obravik.utils.InitPurchaseListener
import java.util.Timer
import java.util.TimerTask

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Holds only the most recently built native loader, so calling both native load methods leaves
     * only the last one refreshed by the timer.
     */
    private var mAdLoaderNative: AdLoader? = null
    private var adView: AdView? = null

    /**
     * The helper object
     */
    @JvmField
    var mHelper: IabHelper? = null

    /**
     * The instance created here is cancelled and replaced on the first onResume, because a
     * cancelled Timer cannot be scheduled again.
     */
    private var mTimer: Timer? = Timer()

    // tag to log
    @JvmField
    val TAG = BaseActivity::class.java.simpleName

    private var mInterstitialAdmob: InterstitialAd? = null
    private var mLoadingDialog: LoadingDialog? = null
    private var mListener: OnAdCloseListener? = null
    val RC_PURCHASE_REQUEST: Int = 10001

    interface OnAdCloseListener {
        fun gotoNextScreen()
    }

    /**
     * Counts navigations since the last shown interstitial; starting at Int.MAX_VALUE makes the
     * first showInterstitial call show an ad if one is loaded.
     */
    private var mCurrentAds: Long = Integer.MAX_VALUE.toLong()

    /**
     * The loading dialog exists only from here on, so showLoading and hideLoading do nothing if
     * called earlier.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mLoadingDialog = LoadingDialog(this)
        mLoadingDialog!!.setColor(resources.getColor(R.color.accent))
    }

    protected fun setAdListener(listener: OnAdCloseListener?) {
        mListener = listener
    }

    /**
     * Example with INTERSTITIAL = 3: first call shows the ad and resets the counter to 1; the next
     * two calls raise it to 2 and 3 and go straight on; the fourth shows again. When an ad is
     * shown, gotoNextScreen runs later from onAdClosed instead of here.
     */
    protected fun showInterstitial() {
        val interstitialInterval = FirebaseRemoteConfig.getInstance().getLong("INTERSTITIAL")
        if (mCurrentAds >= interstitialInterval) {
            if (mInterstitialAdmob != null && mInterstitialAdmob!!.isLoaded) {
                mCurrentAds = 1
                mInterstitialAdmob!!.show()
            } else if (mListener != null) {
                mListener!!.gotoNextScreen()
            }
        } else if (mListener != null) {
            this.mCurrentAds += 1
            mListener!!.gotoNextScreen()
        }
    }

    //show loading dialog
    protected fun showLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog!!.show()
        }
    }

    // hide loading dialog
    protected fun hideLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog!!.hide()
        }
    }

    //load interstitial ads from admob
    protected fun loadInterstitial(admob_uid: String?) {
        // A null or empty key skips loading entirely, leaving any earlier interstitial in place.
        if (!TextUtils.isEmpty(admob_uid)) {
            mInterstitialAdmob = InterstitialAd(this)
            mInterstitialAdmob!!.adUnitId = FirebaseRemoteConfig.getInstance().getString(admob_uid!!)
            val adRequest = AdmobUtils.createAdRequest()
            mInterstitialAdmob!!.adListener = object : AdListener() {
                override fun onAdClosed() {
                    super.onAdClosed()

                    // Requests the next interstitial as soon as one closes, so a loaded ad is
                    // usually ready for the following threshold.
                    mInterstitialAdmob!!.loadAd(adRequest)
                    if (mListener != null) {
                        mListener!!.gotoNextScreen()
                    }
                }

                override fun onAdFailedToLoad(i: Int) {
                    super.onAdFailedToLoad(i)
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                }
            }
            mInterstitialAdmob!!.loadAd(adRequest)
        }
    }

    /**
     * admob_uid must not be null; the !! below throws otherwise. Any previous banner in the
     * container is removed first, but the old AdView field is simply replaced.
     */
    protected fun loadBannerADMOB(adViewContainer: RelativeLayout?, admob_uid: String?) {
        if (adViewContainer == null) return
        adViewContainer.removeAllViews()
        adView = AdView(this)
        adView!!.adSize = adSize
        adView!!.adUnitId = FirebaseRemoteConfig.getInstance().getString(admob_uid!!)
        adViewContainer.addView(adView)
        adView!!.adListener = object : AdListener() {
            override fun onAdFailedToLoad(i: Int) {
                super.onAdFailedToLoad(i)
                // On failure the banner is destroyed and removed so the container takes no space.
                adView!!.destroy()
                adViewContainer.removeAllViews()
            }
        }
        adView!!.loadAd(AdmobUtils.createAdRequest())
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner, e.g. 1080 px at density
     * 2.75 gives 392 dp.
     */
    private val adSize: AdSize
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            val adWidthPixels = outMetrics.widthPixels.toFloat()
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }

    /**
     * Builds the loader only; no request is sent until UpdateNativeTask runs. The small layout
     * binds only media, headline, body and call to action, so the optional views stay null and are
     * skipped in populateNativeAdView.
     */
    protected fun loadNativeADMOBSmall(adNativeContainer: RelativeLayout?, admob_uid: String?) {
        if (adNativeContainer == null) return
        adNativeContainer.removeAllViews()
        mAdLoaderNative = AdLoader.Builder(this,
            FirebaseRemoteConfig.getInstance().getString(admob_uid!!)
        )
            .forUnifiedNativeAd { unifiedNativeAd ->
                val adView = layoutInflater
                    .inflate(R.layout.ad_unified_small, null) as UnifiedNativeAdView
                adView.setMediaView(adView.findViewById<MediaView>(R.id.ad_media))
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline))
                adView.setBodyView(adView.findViewById(R.id.ad_body))
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action))
                populateNativeAdView(unifiedNativeAd, adView)
                // Clearing again before adding keeps only one ad view in the container when the
                // timer delivers a refreshed ad.
                adNativeContainer.removeAllViews()
                adNativeContainer.addView(adView)
            }.withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(i: Int) {
                    super.onAdFailedToLoad(i)
                    adNativeContainer.removeAllViews()
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder().build()).build()
    }

    /**
     * Same flow as the small variant but binds every optional view of the full layout, so
     * populateNativeAdView fills icon, price, stars, store and advertiser too.
     */
    protected fun loadNativeADMOB(adNativeContainer: RelativeLayout?, admob_uid: String?) {
        if (adNativeContainer == null) return
        adNativeContainer.removeAllViews()
        mAdLoaderNative = AdLoader.Builder(this,
                FirebaseRemoteConfig.getInstance().getString(admob_uid!!)
            )
            .forUnifiedNativeAd { unifiedNativeAd ->
                val adView = layoutInflater
                    .inflate(R.layout.ad_unified, null) as UnifiedNativeAdView
                adView.setMediaView(adView.findViewById<MediaView>(R.id.ad_media))
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline))
                adView.setBodyView(adView.findViewById(R.id.ad_body))
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action))
                adView.setIconView(adView.findViewById(R.id.ad_icon))
                adView.setPriceView(adView.findViewById(R.id.ad_price))
                adView.setStarRatingView(adView.findViewById(R.id.ad_stars))
                adView.setStoreView(adView.findViewById(R.id.ad_store))
                adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser))
                populateNativeAdView(unifiedNativeAd, adView)
                adNativeContainer.removeAllViews()
                adNativeContainer.addView(adView)
            }.withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(i: Int) {
                    super.onAdFailedToLoad(i)
                    adNativeContainer.removeAllViews()
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder().build()).build()
    }

    /**
     * Runs on the Timer's background thread each period and sends a new request through the
     * current native loader, if any.
     */
    private inner class UpdateNativeTask : TimerTask() {
        override fun run() {
            if (mAdLoaderNative != null) mAdLoaderNative!!.loadAd(AdmobUtils.createAdRequest())
        }
    }

    /**
     * The first request fires immediately (delay 0), then every NATIVE_RATE milliseconds;
     * Timer.scheduleAtFixedRate throws if that value is zero or negative.
     */
    protected fun runTimerNativeADS() {
        if (mTimer != null) mTimer!!.cancel()
        mTimer = Timer()
        mTimer!!.scheduleAtFixedRate(
            UpdateNativeTask(), 0,
            FirebaseRemoteConfig.getInstance().getLong("NATIVE_RATE")
        )
    }

    /**
     * Headline, body and call to action are cast without a null check, so every layout used must
     * provide them; optional assets hide their view when the ad lacks them.
     */
    private fun populateNativeAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        (adView.headlineView as TextView).text = nativeAd.headline
        (adView.bodyView as TextView).text = nativeAd.body
        (adView.callToActionView as Button).text = nativeAd.callToAction
        val icon = nativeAd.icon
        if (icon == null) {
            if (adView.iconView != null) {
                // INVISIBLE rather than GONE keeps the layout size fixed whether or not the asset
                // exists.
                adView.iconView!!.visibility = View.INVISIBLE
            }
        } else {
            if (adView.iconView != null) {
                (adView.iconView as ImageView).setImageDrawable(icon.drawable)
                adView.iconView!!.visibility = View.VISIBLE
            }
        }
        if (nativeAd.price == null) {
            if (adView.priceView != null) {
                adView.priceView!!.visibility = View.INVISIBLE
            }
        } else {
            if (adView.priceView != null) {
                adView.priceView!!.visibility = View.VISIBLE
                (adView.priceView as TextView).text = nativeAd.price
            }
        }
        if (nativeAd.store == null) {
            if (adView.storeView != null) {
                adView.storeView!!.visibility = View.INVISIBLE
            }
        } else {
            if (adView.storeView != null) {
                adView.storeView!!.visibility = View.VISIBLE
                (adView.storeView as TextView).text = nativeAd.store
            }
        }
        if (nativeAd.starRating == null) {
            if (adView.starRatingView != null) {
                adView.starRatingView!!.visibility = View.INVISIBLE
            }
        } else {
            if (adView.starRatingView != null) {
                (adView.starRatingView as RatingBar).rating =
                    nativeAd.starRating!!.toFloat()
                adView.starRatingView!!.visibility = View.VISIBLE
            }
        }
        if (nativeAd.advertiser == null) {
            if (adView.advertiserView != null) {
                adView.advertiserView!!.visibility = View.INVISIBLE
            }
        } else {
            if (adView.advertiserView != null) {
                (adView.advertiserView as TextView).text = nativeAd.advertiser
                adView.advertiserView!!.visibility = View.VISIBLE
            }
        }
        // Registering the ad comes last, after all asset views are bound and filled.
        adView.setNativeAd(nativeAd)
    }

    /**
     * initListener.onDone is called once in every path that reaches a result: setup failure,
     * inventory failure or success. When initListener is null the inventory is never queried.
     */
    protected fun initPurchase(initListener: InitPurchaseListener?) {
        val mGotInventoryListener: IabHelper.QueryInventoryFinishedListener =
            IabHelper.QueryInventoryFinishedListener { result, inventory ->
                Log.d(TAG, "Query inventory finished.")

                if (result!!.isFailure) {
                    Log.d(TAG, "Query inventory was failed.")
                } else {
                    // Stores the premium purchase from the inventory on the application object;
                    // the following log reports CoreApplication's isPremium value.
                    CoreApplication.instance.premiumPurchase =
                        inventory!!
                            .getPurchase(getString(R.string.SKU_PREMIUM))
                    Log.d(
                        TAG,
                        "User is ${if (CoreApplication.instance.isPremium) "PREMIUM" else "NOT PREMIUM"}"
                    )
                }
                if (initListener != null) initListener.onDone()
            }

        Log.d(TAG, "Creating IAB helper.")
        mHelper = IabHelper(this, getString(R.string.PURCHASE_KEY))
        mHelper!!.enableDebugLogging(false)
        Log.d(TAG, "Starting setup.")
        mHelper!!.startSetup(IabHelper.OnIabSetupFinishedListener { result ->
            Log.d(
                TAG,
                "Setup finished."
            )
            if (!result!!.isSuccess) {
                // A failed setup clears the helper so buyPremium and onActivityResult later see no
                // helper and do nothing.
                mHelper = null
            }
            if (mHelper == null) {
                if (initListener != null) initListener.onDone()
                return@OnIabSetupFinishedListener
            }
            if (initListener != null) {
                Log.d(TAG, "Setup successful. Querying inventory.")
                try {
                    mHelper!!.queryInventoryAsync(mGotInventoryListener)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Does nothing when the helper is missing, i.e. when initPurchase was not called, setup failed
     * or the activity was destroyed.
     */
    fun buyPremium() {
        val mPurchaseFinishedListener: IabHelper.OnIabPurchaseFinishedListener =
            IabHelper.OnIabPurchaseFinishedListener { result, purchase ->
                Log.d(TAG, "Purchase finished.")
                if (mHelper == null || result == null || result.isFailure) {
                    return@OnIabPurchaseFinishedListener
                }
                CoreApplication.instance.premiumPurchase = purchase
            }
        if (mHelper != null) {
            try {
                // flagEndAsync is called right before launching; if the helper still throws
                // IabAsyncInProgressException, a toast reports the failure instead.
                mHelper!!.flagEndAsync()
                mHelper!!.launchPurchaseFlow(
                    this,
                    getString(R.string.SKU_PREMIUM),
                    RC_PURCHASE_REQUEST,
                    PurchaseFinishedListener(this),
                    getString(R.string.PAYLOAD)
                )
            } catch (e: IabHelper.IabAsyncInProgressException) {
                Alert.toast(this, getString(R.string.purchase_load_failed));
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only purchase results are offered to the helper; anything else, or a result the helper
        // does not handle, goes to the default handling.
        if (requestCode == RC_PURCHASE_REQUEST && mHelper?.handleActivityResult(requestCode, resultCode, data) == true) {
            Log.d(TAG, "onActivityResult handled by IABUtil.")
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onPause() {
        if (adView != null) {
            adView!!.pause()
        }
        // Stops native refreshes while the activity is not visible; onResume starts a new timer.
        if (mTimer != null) mTimer!!.cancel()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (adView != null) {
            adView!!.resume()
        }
        // Starts native ad refresh; loaders built before or after this point are both picked up by
        // later ticks.
        runTimerNativeADS()
    }

    override fun onDestroy() {
        if (adView != null) {
            adView!!.destroy()
        }
        Log.d(TAG, "Destroying helper.")
        if (mHelper != null) {
            // Clearing the field afterwards makes any late purchase callback see a null helper and
            // return early.
            mHelper!!.disposeWhenFinished()
            mHelper = null
        }
        super.onDestroy()
    }

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        // Applies the slide animation to every startActivity(Intent) call from subclasses.
        overridePendingTransition(R.anim.slide_in_activity, R.anim.slide_out_activity)
    }

    protected fun exit() {
        // finishAffinity closes this task's activities on API 16 and above; older versions finish
        // this activity and end the process with System.exit(0).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity()
        } else {
            finish()
            System.exit(0)
        }
    }
}
