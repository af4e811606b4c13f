/*
 * Shows a subscription offer screen backed by the Play Billing library. onCreate builds a
 * BillingClient and connects it; once setup reports OK, an asynchronous subscription query fills
 * skuDetails. Each trial image picks index 0 or 1 of skuDetails, depending on the stored IS_FREE
 * flag, and starts a purchase flow with it. Purchase results come back through the listener, which
 * passes purchased items to processPurchases to record STATUS and IS_FREE in BillingPrefs, log an
 * analytics event and acknowledge them. The first tap on the background swaps to the VIP layout,
 * and the next tap closes the screen.
 */
package com.melrovel.recoveryphoto.photobackup.bill

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity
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
import com.melrovel.recoveryphoto.photobackup.screens.MainActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DialogSub : AppCompatActivity() {
    // 0 while the first layout is shown, 1 once the VIP layout has been shown
    var vipState = 0
        private set
    /**
     * Built in onCreate; the click handlers, processPurchases and onDestroy all dereference it
     * with !! and rely on onCreate having run first.
     */
    private var billingClient: BillingClient? = null
    var analytics: FirebaseAnalytics? = null
        private set
    /**
     * Replaced by the list from querySkuDetails once setup succeeds, and empty until that query
     * answers; the trial click handlers read indexes 0 and 1.
     */
    private var skuDetails: ArrayList<SkuDetails> = ArrayList()
    val logTag = "DSub"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sub)


        // An OK result with purchases goes to processPurchases, a cancel or error stores STATUS as
        // NOT, and every other code is ignored.
        val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
            when (billingResult!!.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    if (purchases != null) {
                        processPurchases(billingClient!!, purchases.toSet())
                    }
                }
                BillingClient.BillingResponseCode.USER_CANCELED, BillingClient.BillingResponseCode.ERROR -> {
                    BillingPrefs.saveString("STATUS", "NOT", this)
                }
                else -> {

                }
            }
        }

        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener(purchasesUpdatedListener)
            .build()

        // Connects only when the client does not already report ready; skuDetails is filled only
        // after setup returns OK.
        if (!billingClient!!.isReady) {
            billingClient!!.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult?) {
                    if (billingResult!!.responseCode == BillingClient.BillingResponseCode.OK) {
                        skuDetails = querySkuDetails(SubHelper.skus)
                    }
                }
                // If the billing service connection drops, the user is sent to MainActivity.
                override fun onBillingServiceDisconnected() {
                    startActivity(Intent(this@DialogSub, MainActivity::class.java))
                }
            })
        }
        setupClickListeners()
    }
    private fun setupClickListeners() {
        // analytics is set here, so the logEvent calls in the click handlers and in
        // processPurchases see it once onCreate has run.
        analytics = FirebaseAnalytics.getInstance(this)
        val trial = findViewById<ImageView>(R.id.imgTrialDialog)
        trial.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // IS_FREE becomes true after a freeSku purchase, so a user who already took the
                // trial is offered skuDetails[1] instead of skuDetails[0].
                if (!BillingPrefs.getBoolean("IS_FREE", this@DialogSub)) {
                    BillingPrefs.logEvent(analytics, "ClickFree$logTag")
                    SubHelper.launchPurchaseFlow(billingClient!!, this@DialogSub, skuDetails[0])
                } else {
                    BillingPrefs.logEvent(analytics, "ClickFreePaid$logTag")
                    SubHelper.launchPurchaseFlow(billingClient!!, this@DialogSub, skuDetails[1])
                }
            }
        })
        val ctMainD = findViewById<ConstraintLayout>(R.id.ctMainD)
        ctMainD.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // showVipLayout sets vipState to 1, so only the first background tap reveals the
                // VIP layout and any later tap finishes the activity.
                if (vipState == 0) {
                    showVipLayout()
                } else finish()
            }
        })
    }
    /**
     * Swaps ctVip for ctVip2 and loads an animated gift with Glide. txtTrial then makes the same
     * IS_FREE choice as the first trial image, with its own event names.
     */
    private fun showVipLayout() {

        vipState = 1
        val ctVip = findViewById<ConstraintLayout>(R.id.ctVip)
        ctVip.setVisibility(View.GONE)
        val ctVip2 = findViewById<ConstraintLayout>(R.id.ctVip2)
        ctVip2.setVisibility(View.VISIBLE)
        Glide.with(this)
            .asGif()
            .load(R.mipmap.gift)
            .into(findViewById<ImageView>(R.id.gift))
        val txtTrial = findViewById<ImageView>(R.id.txtTrial)
        txtTrial.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!BillingPrefs.getBoolean("IS_FREE", this@DialogSub)) {
                    BillingPrefs.logEvent(analytics, "ClickFree2$logTag")
                    SubHelper.launchPurchaseFlow(billingClient!!, this@DialogSub, skuDetails[0])
                } else {
                    BillingPrefs.logEvent(analytics, "ClickFreePaid2$logTag")
                    SubHelper.launchPurchaseFlow(billingClient!!, this@DialogSub, skuDetails[1])
                }
            }
        })
    }
    // The returned list is filled asynchronously once the query answers
    private fun querySkuDetails(skuList: List<String>): ArrayList<SkuDetails> {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.SUBS)
            .build()
        val skuDetailsList = ArrayList<SkuDetails>()
        val listener = SkuDetailsCollector(skuDetailsList)
        billingClient!!.querySkuDetailsAsync(params, listener)
        return skuDetailsList
    }
    /**
     * Runs in a new main-thread coroutine scope and handles only PURCHASED items. Each one
     * finishes the activity and updates STATUS by sku: freeSku stores TRIAL and sets IS_FREE, and
     * paidSku stores PAID with an event chosen by IS_FREE. The item is then acknowledged if it is
     * not acknowledged yet.
     */
    private fun processPurchases(billingClient: BillingClient, purchases: Set<Purchase>) = CoroutineScope(Job() + Dispatchers.Main).launch {
        val validPurchases = HashSet<Purchase>(purchases.size)
        purchases
            .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            .forEach {
                finish()
                when (it.sku) {
                    SubHelper.freeSku -> {
                        BillingPrefs.logEvent(analytics, "FreeSuccess$logTag")
                        BillingPrefs.saveString("STATUS", "TRIAL", this@DialogSub)
                        BillingPrefs.saveBoolean("IS_FREE", true, this@DialogSub)
                    }
                    SubHelper.paidSku -> {
                        if (!BillingPrefs.getBoolean("IS_FREE", this@DialogSub)) {
                            BillingPrefs.logEvent(analytics, "PaidSuccess$logTag")
                        } else {
                            BillingPrefs.logEvent(analytics, "PaidTrial$logTag")
                        }
                        BillingPrefs.saveString("STATUS", "PAID", this@DialogSub)
                    }
                }
                if (SubHelper.isValidPurchase(it)) {
                    validPurchases += it
                }
                if (!it.isAcknowledged) {
                    val acknowledgePurchaseParams =
                        AcknowledgePurchaseParams
                            .newBuilder().setPurchaseToken(it.purchaseToken).build()
                    // The acknowledgement result is discarded by NoOpAckListener.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, NoOpAckListener)
                }
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the connection opened in onCreate.
        billingClient!!.endConnection()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Leaving with back records STATUS as NOT, the same value stored for a cancelled or failed
        // purchase.
        BillingPrefs.saveString("STATUS", "NOT", this)
        finish()
    }
}
