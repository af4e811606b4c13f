/*
 * Acknowledgement callback that ignores its result, for purchases acknowledged without further
 * handling.
 */
package com.melrovel.recoveryphoto.photobackup.bill

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult

internal object NoOpAckListener : AcknowledgePurchaseResponseListener {
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult?) {}
}
