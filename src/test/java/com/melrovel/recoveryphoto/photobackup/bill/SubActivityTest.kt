package com.melrovel.recoveryphoto.photobackup.bill

import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import com.melrovel.recoveryphoto.photobackup.R
import com.melrovel.recoveryphoto.photobackup.ids.ViewIds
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
    private val activity = Robolectric.buildActivity(SubActivity::class.java).setup().get()
    private val free = SubHelper.freeSku
    private val paid = SubHelper.paidSku

    private fun view(id: Int): View = activity.findViewById(id)
    private fun click(id: Int) = view(id).performClick()
    private fun radio(id: Int) = shadowOf((view(id) as ImageView).drawable).createdFromResId
    private fun idle(millis: Long) = shadowOf(activity.mainLooper).idleFor(Duration.ofMillis(millis))
    private fun started() = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun opensPlansScreenOnceBillingIsReadyAndRestoresNothingWhenNothingIsHeld() {
        assertEquals(View.VISIBLE, view(ViewIds.ctMainSub).visibility)
        assertEquals(View.GONE, view(ViewIds.ctMainSub2).visibility)
        idle(0)
        assertNull(status(activity))
    }

    @Test
    fun rowsActAsRadioPair() {
        click(ViewIds.lnSubFalse)
        assertFalse(activity.freeSelected)
        assertEquals(R.drawable.ic_radio_on, radio(ViewIds.imgSubCheck))
        assertEquals(R.drawable.ic_radio_off, radio(ViewIds.imgFreeCheck))
        click(ViewIds.lnFree3DayTrue)
        assertTrue(activity.freeSelected)
        assertEquals(R.drawable.ic_radio_on, radio(ViewIds.imgFreeCheck))
        assertEquals(R.drawable.ic_radio_off, radio(ViewIds.imgSubCheck))
    }

    @Test
    fun startLaunchesFreeOrPaidSkuByPlanAndIsFree() {
        click(ViewIds.btnStart)
        click(ViewIds.lnSubFalse)
        click(ViewIds.btnStart)
        BillingPrefs.saveBoolean("IS_FREE", true, activity)
        click(ViewIds.lnFree3DayTrue)
        click(ViewIds.btnStart)
        assertEquals(listOf("ClickFreeMSub", "ClickPaidMSub", "ClickFreePaidMSub"), events())
        assertEquals(listOf(free, paid, paid).map { "launchBillingFlow $it" }, billingLog())
    }

    @Test
    fun cancelSetsStatusNotAndShowsSecondScreenOnlyOnce() {
        click(ViewIds.btnStart)
        assertEquals("NOT", status(activity))
        assertEquals(View.GONE, view(ViewIds.ctMainSub).visibility)
        assertEquals(View.VISIBLE, view(ViewIds.ctMainSub2).visibility)
        assertTrue(activity.subScreenShown)
        click(ViewIds.imgTrialMain2)
        assertEquals("ClickFree2MSub", events().last())
        idle(8_000)
        click(ViewIds.imgCancel)
        click(ViewIds.ctFree)
        assertTrue(activity.trialScreenShown)
        assertFalse(activity.subScreenShown)
    }

    @Test
    fun purchaseThatDoesNotVerifyGrantsNothing() {
        deliver(activity, purchase(free), purchase(paid))
        idle(0)
        assertNull(status(activity))
        assertFalse(activity.isFinishing)
        assertEquals(emptyList<String>(), billingLog())
    }

    @Test
    fun closeButtonAfterEightSecondsOpensTrialScreen() {
        idle(0)
        assertEquals(View.INVISIBLE, view(ViewIds.imgCancel).visibility)
        idle(8_000)
        click(ViewIds.imgCancel)
        assertEquals(View.VISIBLE, view(ViewIds.ctD).visibility)
        assertFalse(view(ViewIds.btnStart).isEnabled)
        assertEquals("NOT", status(activity))
        click(ViewIds.ctFree)
        assertEquals("ClickFreeDMSub", events().last())
        click(ViewIds.btnExit)
        assertEquals(StartActivity::class.java.name, started())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun linkOnSecondScreenIsUnderlinedAndOpensStart() {
        click(ViewIds.btnStart)
        val link = activity.findViewById<androidx.appcompat.widget.AppCompatTextView>(ViewIds.txtLink)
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
