// Stand-in for Google Play in-app billing: the SkuDetails of the Play billing sample (one
// product's price as Play reports it). Only a test builds one.
package com.mibelor.maid.main.model;

public class SkuDetails {
    private final String sku;
    private final String price;
    private final long priceAmountMicros;

    public SkuDetails(String sku, String price, long priceAmountMicros) {
        this.sku = sku;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getSku() {
        return sku;
    }

    /** The formatted price with its currency, e.g. "US$3.99". */
    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }
}
