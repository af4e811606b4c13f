// Stand-in for the Play billing client (com.android.billingclient.api), which is not served here.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
