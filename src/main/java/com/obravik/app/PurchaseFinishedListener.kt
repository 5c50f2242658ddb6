/*
 * Handles the outcome of an in-app purchase for a BaseActivity. It stops when the activity's
 * helper is null or the result is a failure, and shows an alert when payload verification fails.
 * For the premium SKU it logs an analytics event, and after the user confirms the success dialog
 * it relaunches the app and finishes the activity.
 */
package com.obravik.app

import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import com.obravik.CoreApplication
import com.obravik.utils.Alert
import com.obravik.utils.AnalyticsUtils
import com.obravik.utils.IabHelper
import com.obravik.utils.IabResult
import com.obravik.utils.Purchase

class PurchaseFinishedListener(private val activity: BaseActivity) : IabHelper.OnIabPurchaseFinishedListener {

    override fun onIabPurchaseFinished(result: IabResult?, purchase: Purchase?) {
        Log.d(activity.TAG, "Purchase finished: $result, purchase: $purchase")

        // if we were disposed of in the meantime, quit.
        if (activity.mHelper == null) return

        // The result is asserted non-null, so a null result throws here.
        if (result!!.isFailure) {
            return
        }
        // Verification runs before the purchase is asserted non-null, so it may receive null.
        if (!CoreApplication.instance.verifyDeveloperPayload(purchase)) {
            Alert.show(activity, activity.getString(R.string.purchase_title), activity.getString(R.string.purchase_unsuccess))
            return
        }

        Log.d(activity.TAG, "Purchase successful.")

        // Verified purchases of any other SKU fall through with no further action.
        if (purchase!!.sku == activity.getString(R.string.SKU_PREMIUM)) {
            // bought the premium upgrade!
            AnalyticsUtils.purchaseNoADSEvent()
            Log.d(activity.TAG, "Purchase is premium upgrade. Congratulating user.")
            Alert.showWithOK(activity, activity.getString(R.string.purchase_title), activity.getString(R.string.purchase_success), DialogInterface.OnClickListener { di, i ->
                // relaunch the app from its launch activity
                val intent = activity.baseContext.packageManager
                        .getLaunchIntentForPackage(activity.baseContext.packageName)!!
                // Combined with NEW_TASK, this restarts the app from its launch activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
                activity.finish()//finish activity
            })
        }
    }
}
