package com.mibelor.maid.main.model;

class ShopInfo {
    int shopId;
    String name;
    int amount;
    double price;
    String currency;

    @Override
    public String toString() {
        return "\n====ShopInfo:====" +
                "\n\tshopId:" + shopId +
                "\n\tname:" + name +
                "\n\tamount:" + amount +
                "\n\tprice:" + price +
                "\n\tcurrency:" + currency;
    }
}
