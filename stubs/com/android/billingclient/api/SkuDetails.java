// Stand-in for the Play billing client (com.android.billingclient.api), which is not served here.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String type;

    public SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }
}
