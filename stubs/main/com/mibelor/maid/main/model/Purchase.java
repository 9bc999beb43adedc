// Stand-in for Google Play in-app billing: the Purchase of the Play billing sample (one owned
// product). Nothing here ever buys; only a test builds one.
package com.mibelor.maid.main.model;

public class Purchase {
    private final String sku;
    private final String purchaseData;
    private final boolean autoRenewing;

    public Purchase(String sku, String purchaseData, boolean autoRenewing) {
        this.sku = sku;
        this.purchaseData = purchaseData;
        this.autoRenewing = autoRenewing;
    }

    public String getSku() {
        return sku;
    }

    /** The purchase JSON Play signed. */
    public String getPurchaseData() {
        return purchaseData;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }
}
