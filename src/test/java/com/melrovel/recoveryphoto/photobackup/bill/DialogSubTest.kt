/*
 * Drives DialogSub under Robolectric: taps go through performClick, and purchases reach the
 * activity's own billing listener through deliver, with the main looper idled after each delivery
 * so tasks queued there have run before the asserts.
 */
package com.melrovel.recoveryphoto.photobackup.bill

import android.view.View
import com.melrovel.recoveryphoto.photobackup.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogSubTest {
    private val activity = Robolectric.buildActivity(DialogSub::class.java).setup().get()

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    private fun deliverAndIdle(sku: String) {
        deliver(activity, purchase(sku))
        shadowOf(activity.mainLooper).idle()
    }

    @Test
    fun firstTapShowsGiftOfferSecondCloses() {
        click(R.id.ctMainD)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ctVip).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ctVip2).visibility)
        assertFalse(activity.isFinishing)
        click(R.id.ctMainD)
        // The second tap on the same view is expected to close the dialog instead of showing the
        // offer again.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun purchasedFreeSkuSetsTrialAndIsFreeThenPaidSkuSetsPaid() {
        deliverAndIdle(SubHelper.freeSku)
        assertEquals("TRIAL", status(activity))
        assertTrue(BillingPrefs.getBoolean("IS_FREE", activity))
        // The token is the one purchase builds from the SKU, and the stub client logs each
        // acknowledgement.
        assertEquals(listOf("acknowledgePurchase token-${SubHelper.freeSku}"), billingLog())
        assertTrue(activity.isFinishing)
        deliverAndIdle(SubHelper.paidSku)
        assertEquals("PAID", status(activity))
        assertEquals(listOf("FreeSuccessDSub", "PaidTrialDSub"), events())
    }

    @Test
    fun cancelAndBackSetStatusNot() {
        click(R.id.imgTrialDialog)
        // With the stub client the flow is cancelled at once, so NOT is already stored when the
        // click returns.
        assertEquals(listOf("ClickFreeDSub", "launchBillingFlow ${SubHelper.freeSku}"), events() + billingLog())
        assertEquals("NOT", status(activity))
        // PAID is stored first so the next check shows that back writes NOT over it.
        BillingPrefs.saveString("STATUS", "PAID", activity)
        activity.onBackPressed()
        assertEquals("NOT", status(activity))
    }
}
