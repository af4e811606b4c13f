/*
 * Appends the subscription details from a query response to the list it was given, so the holder
 * of that list sees them once the callback runs.
 */
package com.melrovel.recoveryphoto.photobackup.bill

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

import java.util.ArrayList

internal class SkuDetailsCollector(private val results: ArrayList<SkuDetails>) : SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // A failed response, or a null or empty details list, leaves the list unchanged.
            if (!skuDetailsList.isNullOrEmpty()) {
                results.addAll(skuDetailsList)
            }
        }
    }
}
