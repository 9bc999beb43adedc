// Stand-in for Google Play in-app billing: the Inventory of the Play billing sample (the products
// the user owns and their details). It stays empty: nothing is owned and no details are known.
package com.mibelor.maid.main.model;

public class Inventory {
    public SkuDetails getSkuDetails(String sku) {
        return null;
    }

    public Purchase getPurchase(String sku) {
        return null;
    }
}
