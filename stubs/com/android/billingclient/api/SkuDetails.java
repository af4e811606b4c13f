// Stand-in for the Play billing client (com.android.billingclient.api), which is not served here.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;

    public SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
