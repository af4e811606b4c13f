/*
 * Shows a subscription offer and drives Google Play Billing purchases from it. onCreate builds a
 * BillingClient and connects it; only after a successful setup does it query SKU details, query
 * existing purchases through SubHelper and inflate the layout. Click handlers pick an entry of
 * skuDetails by the IS_FREE flag and launch the purchase flow. The purchase listener either hands
 * finished purchases to handleBill or, after a cancel or error, switches once to a second offer
 * screen. handleBill logs an event chosen by which screen is showing, records STATUS and IS_FREE
 * in BillingPrefs, acknowledges new purchases and goes to StartActivity.
 */
package com.melrovel.recoveryphoto.photobackup.bill

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics
import com.melrovel.recoveryphoto.photobackup.R
import com.melrovel.recoveryphoto.photobackup.screens.StartActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SubActivity : AppCompatActivity() {
    /**
     * Records which row on the main screen is chosen; it starts true, so tapping btnStart without
     * choosing takes the freeSelected branch.
     */
    var freeSelected: Boolean = true
    /**
     * Only the purchase listener sets this, to 1, and nothing resets it, so it stays 1 for the
     * rest of this activity's life.
     */
    private var state = 0
    /**
     * subScreenShown and trialScreenShown record which screen is in view, and handleBill reads
     * them to name its analytics event. Each show method sets one and clears the other, so at most
     * one is true.
     */
    var subScreenShown: Boolean = false
        private set
    var trialScreenShown: Boolean = false
        private set
    /**
     * Appended to each event name logged here, e.g. ClickFree plus MSub gives ClickFreeMSub.
     */
    val tag = "MSub"
    private lateinit var billingClient: BillingClient
    private lateinit var analytics: FirebaseAnalytics
    /**
     * Empty until onBillingSetupFinished replaces it with the list from querySkuDetails.
     */
    private var skuDetails = arrayListOf<SkuDetails>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analytics = FirebaseAnalytics.getInstance(this)
        // The listener set here receives the result of every purchase flow launched through this
        // client.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases()
            .setListener(object : PurchasesUpdatedListener {
                override fun onPurchasesUpdated(
                    billingResult: BillingResult?,
                    list: MutableList<Purchase>?
                ) {
                    // Response codes other than these three fall through and change nothing.
                    when (billingResult!!.responseCode) {
                        BillingClient.BillingResponseCode.OK -> {
                            if (list != null) {
                                // The list becomes a Set before handleBill, which filters it
                                // further.
                                handleBill(billingClient, list.toSet())
                            }
                        }
                        BillingClient.BillingResponseCode.USER_CANCELED, BillingClient.BillingResponseCode.ERROR -> {
                            // A cancel or error writes STATUS NOT, the same value written when the
                            // user closes the offer or presses back.
                            BillingPrefs.saveString("STATUS", "NOT", this@SubActivity)
                            // The second subscription screen is offered only once
                            if (state == 0) {
                                state = 1
                                showSubScreen()
                            }
                        }
                    }


                }
            })
            .build()

        // A client just built above is not yet connected, so this branch starts the connection.
        if (!billingClient.isReady) {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingServiceDisconnected() {
                    // A lost connection opens StartActivity without finishing this activity.
                    startActivity(Intent(this@SubActivity, StartActivity::class.java))
                }

                override fun onBillingSetupFinished(billingResult: BillingResult?) {
                    // Any other code leaves the activity without a layout.
                    if (billingResult!!.responseCode == BillingClient.BillingResponseCode.OK) {
                        // The list is assigned at once but filled later by SkuDetailsListener, so
                        // click handlers read whatever entries exist when they are tapped.
                        skuDetails = querySkuDetails(SubHelper.skus)
                        SubHelper.queryPurchasesAsync(this@SubActivity, billingClient)
                        // Views are inflated only after setup succeeds, so no button can start a
                        // purchase before the client is connected.
                        setupViews()
                    }
                }
            })
        }
    }

    /**
     * Inflates the main offer layout and wires its controls.
     */
    @SuppressLint("ResourceAsColor")
    private fun setupViews() {
        setContentView(R.layout.activity_main_sub)
        // The close icon keeps its layout visibility for 8000 ms. Only then is it shown and given
        // its handler, which opens the trial screen and writes STATUS NOT.
        Handler().postDelayed({
            findViewById<AppCompatImageView>(R.id.imgCancel).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.imgCancel).setOnClickListener {
                showTrialScreen()
                BillingPrefs.saveString("STATUS", "NOT", this@SubActivity)
            }
        }, 8000L
        )
        // The two rows act as a radio pair: each click sets freeSelected and moves the check icon
        // and the ct_btn_preminum background to the clicked row.
        findViewById<LinearLayout>(R.id.lnFree3DayTrue).setOnClickListener {
            freeSelected = true
            findViewById<AppCompatImageView>(R.id.imgFreeCheck).setImageResource(R.drawable.ic_radio_on)
            findViewById<AppCompatImageView>(R.id.imgSubCheck).setImageResource(R.drawable.ic_radio_off)
            findViewById<LinearLayout>(R.id.lnFree3DayTrue).background =
                resources.getDrawable(R.drawable.ct_btn_preminum)
            findViewById<LinearLayout>(R.id.lnSubFalse).setBackgroundColor(android.R.color.white)
        }

        findViewById<LinearLayout>(R.id.lnSubFalse).setOnClickListener {
            freeSelected = false

            findViewById<AppCompatImageView>(R.id.imgFreeCheck).setImageResource(R.drawable.ic_radio_off)
            findViewById<AppCompatImageView>(R.id.imgSubCheck).setImageResource(R.drawable.ic_radio_on)
            findViewById<LinearLayout>(R.id.lnFree3DayTrue).setBackgroundColor(android.R.color.white)
            findViewById<LinearLayout>(R.id.lnSubFalse).background =
                resources.getDrawable(R.drawable.ct_btn_preminum)

        }

        // Picks the SKU. When freeSelected is true and IS_FREE is unset it buys skuDetails[0]; in
        // all other cases it buys skuDetails[1]. Example: with IS_FREE true and freeSelected true
        // it uses index 1 and logs ClickFreePaidMSub.
        findViewById<TextView>(R.id.btnStart).setOnClickListener {
            if (freeSelected) {
                if (!BillingPrefs.getBoolean("IS_FREE", this@SubActivity)) {
                    BillingPrefs.logEvent(analytics, "ClickFree$tag")
                    SubHelper.launchPurchaseFlow(billingClient, this@SubActivity, skuDetails[0])
                } else {
                    BillingPrefs.logEvent(analytics, "ClickFreePaid$tag")
                    SubHelper.launchPurchaseFlow(billingClient, this@SubActivity, skuDetails[1])
                }
            } else {
                SubHelper.launchPurchaseFlow(billingClient, this@SubActivity, skuDetails[1])
                BillingPrefs.logEvent(analytics, "ClickPaid$tag")
            }
        }

    }

    /**
     * Overlays the ctD panel on the main layout, disables btnStart and plays the bling GIF through
     * Glide. ctFree chooses the SKU by the same IS_FREE rule as btnStart, and btnExit opens
     * StartActivity and finishes.
     */
    private fun showTrialScreen() {
        subScreenShown = false
        trialScreenShown = true
        findViewById<TextView>(R.id.btnStart).isEnabled = false
        findViewById<ConstraintLayout>(R.id.ctD).visibility = View.VISIBLE
        Glide.with(this)
            .asGif()
            .load(R.mipmap.bling)
            .into(findViewById<ImageView>(R.id.diamond))
        findViewById<ConstraintLayout>(R.id.ctFree).setOnClickListener {
            if (!BillingPrefs.getBoolean("IS_FREE", this@SubActivity)) {
                BillingPrefs.logEvent(analytics, "ClickFreeD$tag")
                SubHelper.launchPurchaseFlow(billingClient, this@SubActivity, skuDetails[0])
            } else {
                BillingPrefs.logEvent(analytics, "ClickFreePaidD$tag")
                SubHelper.launchPurchaseFlow(billingClient, this@SubActivity, skuDetails[1])
            }

        }
        findViewById<TextView>(R.id.btnExit).setOnClickListener {
            startActivity(Intent(this@SubActivity, StartActivity::class.java))
            finish()
        }
    }

    /**
     * Hides the main offer and shows ctMainSub2. The underline flag is ORed into txtLink's
     * existing paint flags, so its other flags are kept. imgTrialMain2 uses the same IS_FREE rule
     * as the other buttons, with event names ending in 2.
     */
    private fun showSubScreen() {
        trialScreenShown = false
        subScreenShown = true
        findViewById<ConstraintLayout>(R.id.ctMainSub).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.ctMainSub2).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.txtLink).paintFlags =
            findViewById<AppCompatTextView>(R.id.txtLink).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        findViewById<AppCompatTextView>(R.id.txtLink).setOnClickListener {
            finish()
            startActivity(Intent(this@SubActivity, StartActivity::class.java))
        }
        findViewById<ImageView>(R.id.imgTrialMain2).setOnClickListener {
            if (!BillingPrefs.getBoolean("IS_FREE", this@SubActivity)) {
                BillingPrefs.logEvent(analytics, "ClickFree2$tag")
                SubHelper.launchPurchaseFlow(billingClient, this@SubActivity, skuDetails[0])
            } else {
                BillingPrefs.logEvent(analytics, "ClickFreePaid2$tag")
                SubHelper.launchPurchaseFlow(billingClient, this@SubActivity, skuDetails[1])
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the billing connection whether or not setup succeeded.
        billingClient.endConnection()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        startActivity(Intent(this, StartActivity::class.java))
        // Back also writes STATUS NOT after opening StartActivity.
        BillingPrefs.saveString("STATUS", "NOT", this)
    }

    // The returned list is filled asynchronously by the listener.
    private fun querySkuDetails(skuList: List<String>): ArrayList<SkuDetails> {
        // SKUs are queried as the SUBS type; the list stays empty if the response is not OK.
        val result = arrayListOf<SkuDetails>()
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.SUBS)
            .build(), SkuDetailsListener(result))
        return result
    }

    /**
     * Handles each purchase that is PURCHASED and passes SubHelper.isValidPurchase: it opens
     * StartActivity, logs and stores the status by SKU, and acknowledges the purchase if needed.
     * Pending or invalid purchases are skipped. The work runs on the main dispatcher, so activity
     * and pref calls happen on the UI thread.
     */
    private fun handleBill(
        billingClient: BillingClient,
        purchases: Set<Purchase>
    ) = CoroutineScope(Job() + Dispatchers.Main).launch {
        val uniquePurchases = HashSet<Purchase>(purchases.size)
        purchases.forEach {
            if (it.purchaseState == Purchase.PurchaseState.PURCHASED && SubHelper.isValidPurchase(it)) {
                // finish only schedules the end of the activity, so the bookkeeping below still
                // runs for this purchase and for the ones after it.
                startActivity(Intent(this@SubActivity, StartActivity::class.java))
                finish()
                val key = it.sku
                // The event follows the screen in view: the second offer screen gives
                // Free2Success, the trial screen FreeDSuccess, and otherwise FreeSuccess, each
                // ending in MSub.
                if (key == SubHelper.freeSku) {
                    if (subScreenShown) {
                        BillingPrefs.logEvent(analytics, "Free2Success$tag")
                    } else if (trialScreenShown) {
                        BillingPrefs.logEvent(analytics, "FreeDSuccess$tag")
                    } else
                        BillingPrefs.logEvent(analytics, "FreeSuccess$tag")

                    BillingPrefs.saveString("STATUS", "TRIAL", this@SubActivity)
                    // Once IS_FREE is set, later offers send the user to skuDetails[1].
                    BillingPrefs.saveBoolean("IS_FREE", true, this@SubActivity)

                } else if (key == SubHelper.paidSku) {
                    // IS_FREE is read before STATUS is written. With IS_FREE already true, a paid
                    // purchase from the trial screen logs PaidDTrialMSub instead of
                    // PaidDSuccessMSub.
                    if (trialScreenShown) {
                        if (!BillingPrefs.getBoolean("IS_FREE", this@SubActivity))
                            BillingPrefs.logEvent(analytics, "PaidDSuccess$tag")
                        else
                            BillingPrefs.logEvent(analytics, "PaidDTrial$tag")
                    } else if (subScreenShown) {
                        if (!BillingPrefs.getBoolean("IS_FREE", this@SubActivity))
                            BillingPrefs.logEvent(analytics, "PaidSuccess2$tag")
                        else
                            BillingPrefs.logEvent(analytics, "PaidTrial2$tag")
                    } else {
                        if (!BillingPrefs.getBoolean("IS_FREE", this@SubActivity))
                            BillingPrefs.logEvent(analytics, "PaidSuccess$tag")
                        else
                            BillingPrefs.logEvent(analytics, "PaidTrial$tag")
                    }
                    // Only the free and paid SKUs change prefs. A purchase with any other SKU is
                    // still acknowledged but leaves STATUS as it was.
                    BillingPrefs.saveString("STATUS", "PAID", this@SubActivity)
                }
                uniquePurchases.add(it)

                // Only purchases not yet acknowledged are acknowledged, by their purchase token.
                // AcknowledgeListener takes no action on the result.
                if (!it.isAcknowledged) {
                    val acknowledgePurchaseParams =
                        AcknowledgePurchaseParams
                            .newBuilder()
                            .setPurchaseToken(it.purchaseToken)
                            .build()
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, AcknowledgeListener)
                }
            }
        }
    }
}
