package com.mibelor.maid.main;

public class OrderItemBean {
    private String orderId = "";//订单ID
    private String payTest = "";//支付测试数据
    private String currentPrice = "";//当前价格
    private String oldPrice = "";//原价格
    private String time = "";//时间
    private String title = "";//购买商品名称
    private String type = "";//类型
    private String unit = "";//购买单位
    private String content = "";//具体描述
    private boolean checked = false;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
    public void setPayTest(String payTest) {
        this.payTest = payTest;
    }

    public boolean isChecked(){
        return checked;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(String currentPrice) {
        this.currentPrice = currentPrice;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "OrderItemNewBean{" +
                "orderId='" + orderId + '\'' +
                ", isPayTest='" + payTest + '\'' +
                ", orderCurrentPrice='" + currentPrice + '\'' +
                ", orderOldPrice='" + oldPrice + '\'' +
                ", orderTime='" + time + '\'' +
                ", orderTitle='" + title + '\'' +
                ", orderType='" + type + '\'' +
                ", orderUnit='" + unit + '\'' +
                ", orderContent='" + content + '\'' +
                ", isChecked=" + checked +
                '}';
    }
}
