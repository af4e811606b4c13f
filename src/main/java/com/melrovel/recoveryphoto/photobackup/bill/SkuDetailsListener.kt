/*
 * Collects SKU details from an asynchronous query into a list that the caller already holds.
 * Results are appended only when the response code is OK. On any other code, or on an empty list,
 * the target stays unchanged.
 */
package com.melrovel.recoveryphoto.photobackup.bill

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

internal class SkuDetailsListener(private val target: ArrayList<SkuDetails>) :
    SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            if (skuDetailsList.isNotEmpty()) {
                skuDetailsList.forEach {
                    target.add(it)
                }
            }
        }
    }
}
