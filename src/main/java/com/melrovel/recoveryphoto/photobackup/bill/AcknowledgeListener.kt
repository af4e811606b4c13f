/*
 * Singleton callback passed to acknowledgePurchase in SubActivity.handleBill; it takes no action
 * on the result.
 */
package com.melrovel.recoveryphoto.photobackup.bill

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult

internal object AcknowledgeListener : AcknowledgePurchaseResponseListener {
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult?) {
    }
}
