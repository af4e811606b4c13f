/*
 * Reaches into the billing stubs for tests: deliver calls the activity's purchase listener by
 * reflection, purchase builds a purchased entry, and the other helpers read stored status and
 * logged events.
 */
package com.melrovel.recoveryphoto.photobackup.bill

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import org.robolectric.shadows.ShadowLog

/** Hands purchases to the listener that [activity] registered with its billing client, as Play would. */
fun deliver(activity: Activity, vararg purchases: Purchase) {
    // getDeclaredField looks only at the activity's own class, so the field must be declared
    // there, not inherited.
    val client = activity.javaClass.getDeclaredField("billingClient").apply { isAccessible = true }.get(activity)
    val listener = client.javaClass.getDeclaredField("listener").apply { isAccessible = true }.get(client)
    (listener as PurchasesUpdatedListener).onPurchasesUpdated(BillingResult(0), purchases.toMutableList())
}

fun purchase(sku: String) =
    Purchase("""{"productId":"$sku","purchaseToken":"token-$sku","purchaseState":1}""", "c2lnbmF0dXJl")

/**
 * Mode 0 is MODE_PRIVATE; null means STATUS was never written.
 */
fun status(context: Context): String? = context.getSharedPreferences("billing", 0).getString("STATUS", null)

fun events(): List<String> = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }

fun billingLog(): List<String> = ShadowLog.getLogsForTag("BillingClient").map { it.msg }
