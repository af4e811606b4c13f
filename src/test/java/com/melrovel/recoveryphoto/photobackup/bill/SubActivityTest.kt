/*
 * Drives SubActivity under Robolectric against the stub billing client, which cancels every flow
 * and holds no purchases, so most tests follow the cancel path. Clicks run synchronously, idle
 * advances the main looper's clock to run delayed tasks, and events and billingLog read what the
 * analytics and billing stubs logged.
 */
package com.melrovel.recoveryphoto.photobackup.bill

import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import com.melrovel.recoveryphoto.photobackup.R
import com.melrovel.recoveryphoto.photobackup.screens.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SubActivityTest {
    /**
     * JUnit makes a new instance per test, so each test starts with a fresh, set-up activity.
     */
    private val activity = Robolectric.buildActivity(SubActivity::class.java).setup().get()
    private val free = SubHelper.freeSku
    private val paid = SubHelper.paidSku

    private fun view(id: Int): View = activity.findViewById(id)
    private fun click(id: Int) = view(id).performClick()
    /**
     * Robolectric's shadow drawable tells which resource id the image was loaded from.
     */
    private fun radio(id: Int) = shadowOf((view(id) as ImageView).drawable).createdFromResId
    private fun idle(millis: Long) = shadowOf(activity.mainLooper).idleFor(Duration.ofMillis(millis))
    /**
     * Pops the next recorded start intent, or gives null when nothing was started.
     */
    private fun started() = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun opensPlansScreenOnceBillingIsReadyAndRestoresNothingWhenNothingIsHeld() {
        assertEquals(View.VISIBLE, view(R.id.ctMainSub).visibility)
        assertEquals(View.GONE, view(R.id.ctMainSub2).visibility)
        idle(0)
        // The stub client holds no purchases, so nothing is restored and STATUS stays unwritten.
        assertNull(status(activity))
    }

    @Test
    fun rowsActAsRadioPair() {
        click(R.id.lnSubFalse)
        assertFalse(activity.freeSelected)
        assertEquals(R.drawable.ic_radio_on, radio(R.id.imgSubCheck))
        assertEquals(R.drawable.ic_radio_off, radio(R.id.imgFreeCheck))
        click(R.id.lnFree3DayTrue)
        assertTrue(activity.freeSelected)
        assertEquals(R.drawable.ic_radio_on, radio(R.id.imgFreeCheck))
        assertEquals(R.drawable.ic_radio_off, radio(R.id.imgSubCheck))
    }

    @Test
    fun startLaunchesFreeOrPaidSkuByPlanAndIsFree() {
        click(R.id.btnStart)
        click(R.id.lnSubFalse)
        click(R.id.btnStart)
        BillingPrefs.saveBoolean("IS_FREE", true, activity)
        click(R.id.lnFree3DayTrue)
        click(R.id.btnStart)
        // The third click picks the free row but, with IS_FREE already stored, the paid SKU is
        // launched under its own event.
        assertEquals(listOf("ClickFreeMSub", "ClickPaidMSub", "ClickFreePaidMSub"), events())
        assertEquals(listOf(free, paid, paid).map { "launchBillingFlow $it" }, billingLog())
    }

    @Test
    fun cancelSetsStatusNotAndShowsSecondScreenOnlyOnce() {
        click(R.id.btnStart)
        assertEquals("NOT", status(activity))
        assertEquals(View.GONE, view(R.id.ctMainSub).visibility)
        assertEquals(View.VISIBLE, view(R.id.ctMainSub2).visibility)
        assertTrue(activity.subScreenShown)
        click(R.id.imgTrialMain2)
        assertEquals("ClickFree2MSub", events().last())
        // Eight seconds of looper time lets the delayed showing of the close button run before it
        // is tapped.
        idle(8_000)
        click(R.id.imgCancel)
        click(R.id.ctFree)
        assertTrue(activity.trialScreenShown)
        // After the trial screen opens, subScreenShown is expected to be cleared.
        assertFalse(activity.subScreenShown)
    }

    @Test
    fun purchaseThatDoesNotVerifyGrantsNothing() {
        // Neither purchase may set a status, close the screen or reach acknowledgePurchase.
        deliver(activity, purchase(free), purchase(paid))
        idle(0)
        assertNull(status(activity))
        assertFalse(activity.isFinishing)
        assertEquals(emptyList<String>(), billingLog())
    }

    @Test
    fun closeButtonAfterEightSecondsOpensTrialScreen() {
        idle(0)
        // Right after start the close button is laid out but hidden.
        assertEquals(View.INVISIBLE, view(R.id.imgCancel).visibility)
        idle(8_000)
        click(R.id.imgCancel)
        assertEquals(View.VISIBLE, view(R.id.ctD).visibility)
        // While the trial screen is open the start button is expected to be disabled.
        assertFalse(view(R.id.btnStart).isEnabled)
        assertEquals("NOT", status(activity))
        click(R.id.ctFree)
        assertEquals("ClickFreeDMSub", events().last())
        click(R.id.btnExit)
        assertEquals(StartActivity::class.java.name, started())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun linkOnSecondScreenIsUnderlinedAndOpensStart() {
        click(R.id.btnStart)
        val link = activity.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.txtLink)
        // Bitwise and isolates the underline bit of the paint flags.
        assertTrue(link.paintFlags and Paint.UNDERLINE_TEXT_FLAG != 0)
        link.performClick()
        assertEquals(StartActivity::class.java.name, started())
    }

    @Test
    fun backSetsStatusNotAndOpensStart() {
        activity.onBackPressed()
        assertEquals("NOT", status(activity))
        assertEquals(StartActivity::class.java.name, started())
    }
}
