/*
 * Reads two subscription product ids from remote config and opens the Play Billing purchase screen
 * for a chosen product. Later, queryPurchasesAsync gathers the owned subscriptions on the calling
 * thread. It then checks each one in a background coroutine, stores a STATUS value in
 * BillingPrefs, and moves the user to StartActivity when it finds a verified purchase.
 */
package com.melrovel.recoveryphoto.photobackup.bill

import android.app.Activity
import android.content.Intent
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.melrovel.recoveryphoto.photobackup.screens.StartActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object SubHelper {
    /**
     * Both ids are read once, when the object is first used, so later config changes are not seen
     * while the process lives.
     */
    val freeSku = RemoteFirebaseHelpers.getInstance().config.getString("free")
    val paidSku = RemoteFirebaseHelpers.getInstance().config.getString("paid")
    val skus = listOf(freeSku, paidSku)

    fun isValidPurchase(purchase: Purchase): Boolean {
        // Returns true only when PurchaseVerifier accepts the raw purchase JSON and its signature
        // under the key from getKey.
        return PurchaseVerifier.verify(
            base64Key = PurchaseVerifier.getKey(),
            signedData = purchase.originalJson,
            signature = purchase.signature
        )
    }

    fun launchPurchaseFlow(
        playStoreBillingClient: BillingClient,
        activity: Activity,
        skuDetails: SkuDetails
    ) {
        val flowParams: BillingFlowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()

        playStoreBillingClient.launchBillingFlow(activity, flowParams)
    }

    fun queryPurchasesAsync(activity: Activity, playStoreBillingClient: BillingClient) {
        // A set drops a purchase reported twice, and its iteration order is not fixed.
        val purchases = HashSet<Purchase>()
        val purchasesResult = playStoreBillingClient.queryPurchases(BillingClient.SkuType.SUBS)
        purchasesResult?.purchasesList?.let {
            purchases.addAll(it)
        }

        // With a null or empty purchase list, the loop does nothing and STATUS keeps its old
        // value.
        CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
            purchases.forEach { purchase ->

                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && isValidPurchase(purchase)) {
                    activity.finish()
                    activity.startActivity(
                        Intent(
                            activity,
                            StartActivity::class.java
                        )
                    )
                    // Remember which subscription the user holds
                    when (purchase.sku) {
                        // If freeSku and paidSku are equal, this first branch wins and TRIAL is
                        // stored; a SKU matching neither stores nothing.
                        freeSku -> {
                            BillingPrefs.saveString("STATUS", "TRIAL", activity)
                        }
                        paidSku -> {
                            BillingPrefs.saveString("STATUS", "PAID", activity)
                        }
                    }
                } else {
                    // Each purchase writes STATUS in turn, so the last one handled decides the
                    // stored value: a PAID purchase followed by a pending one leaves NOT.
                    BillingPrefs.saveString("STATUS", "NOT", activity)
                }
            }
        }
    }
}
