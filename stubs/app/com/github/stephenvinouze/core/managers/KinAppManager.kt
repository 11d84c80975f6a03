// Stand-in for the KinApp billing library: no billing service, every answer is "unpaid".
// bind answers onBillingReady; every purchase ends in onPurchaseFinished(CANCEL, null); both are
// posted on the main looper. verifyPurchase claims no activity result.
package com.github.stephenvinouze.core.managers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.github.stephenvinouze.core.models.KinAppProductType
import com.github.stephenvinouze.core.models.KinAppPurchase
import com.github.stephenvinouze.core.models.KinAppPurchaseResult

class KinAppManager(context: Context, developerPayload: String) {

    interface KinAppListener {
        fun onBillingReady()

        fun onPurchaseFinished(purchaseResult: KinAppPurchaseResult, purchase: KinAppPurchase?)
    }

    private var listener: KinAppListener? = null

    fun bind(listener: KinAppListener) {
        this.listener = listener
        Handler(Looper.getMainLooper()).post { this.listener?.onBillingReady() }
    }

    fun unbind() {
        listener = null
    }

    fun purchase(activity: Activity, productId: String, productType: KinAppProductType) {
        Log.i(TAG, "No billing service: purchase of $productId ($productType) ends unpaid (CANCEL)")
        Handler(Looper.getMainLooper()).post {
            listener?.onPurchaseFinished(KinAppPurchaseResult.CANCEL, null)
        }
    }

    /** No purchase flow ever returns through onActivityResult, so no result is claimed. */
    fun verifyPurchase(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    private companion object {
        const val TAG = "KinAppManager"
    }
}
