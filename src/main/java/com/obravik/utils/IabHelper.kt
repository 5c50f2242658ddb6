/*
 * Runs in-app billing through the store's bound billing service. startSetup binds the service and
 * keeps it in service only when isBillingSupported returns OK. queryInventoryAsync and
 * launchPurchaseFlow need that service and report NOT_SET_UP without it. Only one of those two
 * operations may run at a time. The query frees that lock on the main thread when it posts its
 * result; the purchase flow frees it in endPurchaseFlow or when the activity forwards its result
 * to handleActivityResult. disposeWhenFinished unbinds the service and stops later callbacks.
 */
package com.obravik.utils

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.android.vending.billing.IInAppBillingService
import org.json.JSONException
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Helper for Google Play in-app billing (version 3): binds the store's billing service,
 * queries the owned purchases and runs the purchase flow.
 * Every purchase is checked against its signature with the app's public key;
 * a purchase that does not verify is rejected.
 */
class IabHelper(context: Context, private val base64PublicKey: String) {

    /**
     * Binding and unbinding both use this one stored context.
     */
    private val context: Context = context.applicationContext ?: context
    /**
     * Posts inventory results from the query thread back to the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private var debugLog = false
    /**
     * Checked when each public operation starts, on service connect, and in the posted query
     * result, so nothing runs after disposal.
     */
    private var disposed = false
    /**
     * Set by flagStartAsync and cleared by flagEndAsync. The operation name appears only in the
     * exception message.
     */
    private var asyncInProgress = false
    private var asyncOperation = ""

    /**
     * Non-null only after a successful setup, and set back to null on disconnect or unbind.
     */
    private var service: IInAppBillingService? = null
    private var serviceConnection: ServiceConnection? = null
    private var setupListener: OnIabSetupFinishedListener? = null
    private var purchaseListener: OnIabPurchaseFinishedListener? = null
    /**
     * Together with a non-null purchaseListener, this marks a purchase flow that is waiting for
     * its activity result.
     */
    private var purchaseRequestCode = 0

    companion object {
        private const val TAG = "IabHelper"
        private const val API_VERSION = 3
        private const val ITEM_TYPE_INAPP = "inapp"
        private const val BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND"
        private const val VENDING_PACKAGE = "com.android.vending"

        // store response codes
        private const val BILLING_RESPONSE_RESULT_OK = 0
        private const val BILLING_RESPONSE_RESULT_USER_CANCELED = 1
        private const val BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3

        // the helper's own codes
        private const val IABHELPER_REMOTE_EXCEPTION = -1001
        /**
         * These codes are negative so they never clash with store codes. Only 0 counts as success
         * in IabResult.
         */
        private const val IABHELPER_BAD_RESPONSE = -1002
        private const val IABHELPER_VERIFICATION_FAILED = -1003
        private const val IABHELPER_SEND_INTENT_FAILED = -1004
        private const val IABHELPER_NOT_SET_UP = -1005
        private const val IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006

        // keys of the store's bundles and intents
        private const val RESPONSE_CODE = "RESPONSE_CODE"
        private const val RESPONSE_BUY_INTENT = "BUY_INTENT"
        private const val RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA"
        private const val RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE"
        private const val RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST"
        private const val RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST"
        private const val INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN"
    }

    fun interface OnIabSetupFinishedListener {
        fun onIabSetupFinished(result: IabResult?)
    }

    fun interface QueryInventoryFinishedListener {
        fun onQueryInventoryFinished(result: IabResult?, inventory: Inventory?)
    }

    fun interface OnIabPurchaseFinishedListener {
        fun onIabPurchaseFinished(result: IabResult?, purchase: Purchase?)
    }

    /**
     * Thrown when an async operation starts while another one is in progress.
     */
    class IabAsyncInProgressException(message: String) : Exception(message)

    fun enableDebugLogging(enable: Boolean) {
        debugLog = enable
    }

    /**
     * Binds the billing service and checks that it supports in-app billing v3.
     * The listener is called on the main thread.
     */
    fun startSetup(listener: OnIabSetupFinishedListener) {
        // After disposal, setup does nothing and the listener is never called.
        if (disposed) return
        setupListener = listener
        val intent = Intent(BIND_ACTION)
        intent.setPackage(VENDING_PACKAGE)
        val services = context.packageManager.queryIntentServices(intent, 0)
        // When no installed service answers the bind action, setup fails at once without binding.
        if (services.isEmpty()) {
            finishSetup(billingUnavailable())
            return
        }
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                if (disposed) return
                logDebug("Billing service connected.")
                val billing: IInAppBillingService? = IInAppBillingService.Stub.asInterface(binder)
                // asInterface gives null when the binder does not provide the billing interface
                // locally.
                if (billing == null) {
                    finishSetup(billingUnavailable())
                    return
                }
                val result = try {
                    val response = billing.isBillingSupported(API_VERSION, context.packageName, ITEM_TYPE_INAPP)
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
                    } else {
                        IabResult(response, "Error checking for billing v3 support.")
                    }
                } catch (e: RemoteException) {
                    IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.")
                }
                // The service is kept only on success. On failure, finishSetup unbinds it again.
                if (result.isSuccess) service = billing
                finishSetup(result)
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                logDebug("Billing service disconnected.")
                // Until the service reconnects, queries and purchases report NOT_SET_UP. If the
                // system reconnects it, onServiceConnected runs again and stores the service on
                // success.
                service = null
            }
        }
        // The connection is stored before bindService so unbind can release it even when binding
        // fails.
        serviceConnection = connection
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            finishSetup(billingUnavailable())
        }
    }

    /**
     * Queries the owned in-app purchases on a background thread;
     * the listener is called on the main thread.
     */
    @Throws(IabAsyncInProgressException::class)
    fun queryInventoryAsync(listener: QueryInventoryFinishedListener) {
        // A disposed helper returns here without calling the listener.
        if (disposed) return
        val billing = service
        if (billing == null) {
            listener.onQueryInventoryFinished(IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."), null)
            return
        }
        // This can throw IabAsyncInProgressException to the caller before any thread starts. A
        // NOT_SET_UP answer above never takes the lock.
        flagStartAsync("refresh inventory")
        val packageName = context.packageName
        // The inventory fills on this worker thread and is handed over only inside the main-thread
        // post.
        Thread {
            val inventory = Inventory()
            val result = try {
                queryPurchases(billing, packageName, inventory)
            } catch (e: RemoteException) {
                IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.")
            } catch (e: JSONException) {
                IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.")
            }
            mainHandler.post {
                // After disposal the listener is skipped; disposeWhenFinished has already cleared
                // the lock.
                if (!disposed) {
                    flagEndAsync()
                    // The inventory is passed only on success, so items gathered from earlier
                    // pages of a failed query are dropped.
                    listener.onQueryInventoryFinished(result, if (result.isSuccess) inventory else null)
                }
            }
        }.start()
    }

    /**
     * Starts the store's purchase screen for [sku]; the result comes back through
     * [handleActivityResult] and is given to [listener].
     */
    @Throws(IabAsyncInProgressException::class)
    fun launchPurchaseFlow(
        activity: Activity,
        sku: String,
        requestCode: Int,
        listener: OnIabPurchaseFinishedListener,
        payload: String
    ) {
        if (disposed) return
        val billing = service
        if (billing == null) {
            listener.onIabPurchaseFinished(IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."), null)
            return
        }
        // The lock stays held after the purchase screen starts. Only a matching
        // handleActivityResult or endPurchaseFlow frees it.
        flagStartAsync("launchPurchaseFlow")
        try {
            val buyIntentBundle: Bundle? =
                billing.getBuyIntent(API_VERSION, context.packageName, sku, ITEM_TYPE_INAPP, payload)
            if (buyIntentBundle == null) {
                endPurchaseFlow(listener, IabResult(IABHELPER_BAD_RESPONSE, "No answer from getBuyIntent."))
                return
            }
            // A bundle with no RESPONSE_CODE is read as OK. Example: code 7 ends the flow with
            // IabResult(7), which is described as "Item already owned".
            val response = buyIntentBundle.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK)
            if (response != BILLING_RESPONSE_RESULT_OK) {
                endPurchaseFlow(listener, IabResult(response, "Unable to buy item."))
                return
            }
            @Suppress("DEPRECATION")
            val pendingIntent: PendingIntent? = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT)
            if (pendingIntent == null) {
                endPurchaseFlow(listener, IabResult(IABHELPER_BAD_RESPONSE, "No buy intent from getBuyIntent."))
                return
            }
            logDebug("Launching buy intent for $sku. Request code: $requestCode")
            // These are stored before the screen starts so handleActivityResult can match the
            // reply. If sending fails, endPurchaseFlow clears them again.
            purchaseRequestCode = requestCode
            purchaseListener = listener
            activity.startIntentSenderForResult(pendingIntent.intentSender, requestCode, Intent(), 0, 0, 0)
        } catch (e: IntentSender.SendIntentException) {
            endPurchaseFlow(listener, IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."))
        } catch (e: RemoteException) {
            endPurchaseFlow(listener, IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."))
        }
    }

    /**
     * Frees the single-operation lock. Every path that ends a query or purchase flow calls it.
     */
    fun flagEndAsync() {
        asyncInProgress = false
        asyncOperation = ""
    }

    /**
     * Hands the purchase screen's result to the purchase flow in progress.
     * Returns false when [requestCode] is not the one of that flow.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val listener = purchaseListener
        // For other request codes, or when no flow is waiting, state is left untouched and false
        // lets the caller handle the result.
        if (listener == null || requestCode != purchaseRequestCode) return false
        // The listener is cleared first, so a second delivery of the same result returns false.
        purchaseListener = null
        flagEndAsync()

        var purchase: Purchase? = null
        val result: IabResult
        // The checks run in this order: cancel, any other activity result, missing data, store
        // response, missing purchase data, signature, then parse. Only the last step can set
        // purchase.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.")
        } else if (resultCode != Activity.RESULT_OK) {
            result = IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response ($resultCode).")
        } else if (data == null) {
            result = IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB activity result.")
        } else {
            val response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK)
            val purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA)
            val signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE)
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = IabResult(response, "Problem purchasing item.")
            } else if (purchaseData == null) {
                result = IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchase data.")
            } else if (signature == null || !verifyPurchase(purchaseData, signature)) {
                result = IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.")
            } else {
                result = try {
                    // If the JSON is malformed, the constructor throws before the assignment, so
                    // purchase stays null.
                    purchase = Purchase(purchaseData, signature)
                    IabResult(BILLING_RESPONSE_RESULT_OK, "Success.")
                } catch (e: JSONException) {
                    IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.")
                }
            }
        }
        logDebug("Purchase result: $result")
        // The listener is called on whatever thread delivers the activity result, with no extra
        // post.
        listener.onIabPurchaseFinished(result, purchase)
        return true
    }

    /**
     * Unbinds the billing service and drops the listeners; no listener is called afterwards.
     */
    fun disposeWhenFinished() {
        logDebug("Disposing.")
        // disposed is set before unbinding so that callbacks already on their way see it.
        disposed = true
        unbind()
        setupListener = null
        purchaseListener = null
        flagEndAsync()
    }

    private fun billingUnavailable() =
        IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.")

    private fun finishSetup(result: IabResult) {
        logDebug("Setup finished: $result")
        // A failed setup leaves no binding behind, while a successful one stays bound.
        if (result.isFailure) unbind()
        val listener = setupListener
        // The listener is cleared before it is called, so it runs at most once per startSetup. A
        // later reconnect reaches no listener.
        setupListener = null
        listener?.onIabSetupFinished(result)
    }

    private fun unbind() {
        val connection = serviceConnection
        // The fields are reset before unbindService, so the state is cleared even if unbinding
        // throws.
        serviceConnection = null
        service = null
        if (connection != null) {
            try {
                // unbindService throws IllegalArgumentException for a connection that was never
                // registered, for example after bindService returned false.
                context.unbindService(connection)
            } catch (e: IllegalArgumentException) {
                // was not bound
            }
        }
    }

    @Throws(IabAsyncInProgressException::class)
    private fun flagStartAsync(operation: String) {
        // The check and the set are not synchronized. Every path shown calls this from the
        // caller's thread.
        if (asyncInProgress) {
            throw IabAsyncInProgressException(
                "Can't start async operation ($operation) because another async operation ($asyncOperation) is in progress."
            )
        }
        asyncInProgress = true
        asyncOperation = operation
    }

    private fun endPurchaseFlow(listener: OnIabPurchaseFinishedListener, result: IabResult) {
        purchaseListener = null
        flagEndAsync()
        logDebug("Purchase flow ended: $result")
        listener.onIabPurchaseFinished(result, null)
    }

    /**
     * Runs on the query thread: fills [inventory] with the owned purchases whose signature verifies.
     */
    @Throws(RemoteException::class, JSONException::class)
    private fun queryPurchases(billing: IInAppBillingService, packageName: String, inventory: Inventory): IabResult {
        var continuationToken: String? = null
        // Pages through the owned items: each non-empty continuation token leads to one more
        // getPurchases call with that token.
        do {
            val owned: Bundle = billing.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continuationToken)
                ?: return IabResult(IABHELPER_BAD_RESPONSE, "No answer from getPurchases.")
            val response = owned.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK)
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return IabResult(response, "Error refreshing inventory (querying owned items).")
            }
            val dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST)
            val signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST)
            if (dataList == null || signatureList == null) {
                return IabResult(IABHELPER_BAD_RESPONSE, "getPurchases answer lacks the purchase lists.")
            }
            for (i in dataList.indices) {
                // Null data entries are skipped. Signatures pair with data by index, and a missing
                // signature skips the item.
                val purchaseData = dataList[i] ?: continue
                val signature = signatureList.getOrNull(i)
                if (signature != null && verifyPurchase(purchaseData, signature)) {
                    // Inventory is keyed by sku, so a later purchase of the same sku replaces the
                    // earlier one.
                    inventory.addPurchase(Purchase(purchaseData, signature))
                } else {
                    logDebug("Purchase signature verification failed; owned item skipped.")
                }
            }
            // getString gives null when the key is absent, and TextUtils.isEmpty(null) is true,
            // which ends the loop.
            continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN)
        } while (!TextUtils.isEmpty(continuationToken))
        return IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.")
    }

    /**
     * True only when [signature] is a valid SHA1withRSA signature of [signedData]
     * under the app's public key. A key that does not decode means false.
     */
    private fun verifyPurchase(signedData: String, signature: String): Boolean {
        // Empty input returns false without decoding the key.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) return false
        return try {
            // The key is decoded again on every call. Any failure while decoding or verifying
            // falls into the catch.
            val keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT)
            val publicKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(keyBytes))
            val verifier = Signature.getInstance("SHA1withRSA")
            verifier.initVerify(publicKey)
            verifier.update(signedData.toByteArray(Charsets.UTF_8))
            // The signature is checked against the UTF-8 bytes of signedData.
            verifier.verify(Base64.decode(signature, Base64.DEFAULT))
        } catch (e: Exception) {
            false
        }
    }

    private fun logDebug(msg: String) {
        // Logging is off until enableDebugLogging(true) is called.
        if (debugLog) Log.d(TAG, msg)
    }
}
