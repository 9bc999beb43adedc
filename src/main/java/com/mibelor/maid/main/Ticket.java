package com.mibelor.maid.main;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One coupon: type 1 discount, 2 fixed amount, 3 full-reduce, 4 trial days.
 * Times are in seconds. TicketAdapter reads the same data under its own getter names.
 */
public class Ticket implements Comparable<Ticket>, Serializable {
    private static final long serialVersionUID = 1L;
    private static final long EXPIRING_SECONDS = 3 * 24 * 60 * 60;

    private int ticketType;
    private String ticketId;
    private int ticketDiscount;
    private int orderType;
    private float fixedPrice;
    private float fullPrice;
    private float reducePrice;
    private int experienceDays;
    private long ticketStartTime;
    private long ticketEndTime;
    private String ticketText;
    private int rid;
    private boolean canUse = true;
    private List<String> orderIdList = new ArrayList<String>();

    public Ticket() {
    }

    public static boolean isCouponOrTrial(int type) {
        return type >= 1 && type <= 4;
    }

    public int getTicketType() {
        return ticketType;
    }

    public void setTicketType(int ticketType) {
        this.ticketType = ticketType;
    }

    public int getType() {
        return ticketType;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getTrackingValue() {
        return ticketId;
    }

    public int getDiscount() {
        return ticketDiscount;
    }

    public void setTicketDiscount(int ticketDiscount) {
        this.ticketDiscount = ticketDiscount;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public float getFixedValue() {
        return fixedPrice;
    }

    public void setFixedPrice(float fixedPrice) {
        this.fixedPrice = fixedPrice;
    }

    public float getFullPrice() {
        return fullPrice;
    }

    public void setFullPrice(float fullPrice) {
        this.fullPrice = fullPrice;
    }

    public float getReduceValue() {
        return reducePrice;
    }

    public void setReducePrice(float reducePrice) {
        this.reducePrice = reducePrice;
    }

    public int getExperienceDays() {
        return experienceDays;
    }

    public void setExperienceDays(int experienceDays) {
        this.experienceDays = experienceDays;
    }

    public void setTicketStartTime(long ticketStartTime) {
        this.ticketStartTime = ticketStartTime;
    }

    public long getTicketEndTime() {
        return ticketEndTime;
    }

    public long getEndTime() {
        return ticketEndTime;
    }

    public void setTicketEndTime(long ticketEndTime) {
        this.ticketEndTime = ticketEndTime;
    }

    public String getDescription() {
        return ticketText;
    }

    public void setTicketText(String ticketText) {
        this.ticketText = ticketText;
    }

    public int getRid() {
        return rid;
    }

    public int getBindAppId() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public boolean isCanUse() {
        return canUse;
    }

    public boolean isAvailable() {
        return canUse;
    }

    public void setCanUse(boolean canUse) {
        this.canUse = canUse;
    }

    public List<String> getOrderIdList() {
        return orderIdList;
    }

    // usable and ending within three days (device clock)
    public boolean isExpiring() {
        long left = ticketEndTime - System.currentTimeMillis() / 1000;
        return canUse && left > 0 && left <= EXPIRING_SECONDS;
    }

    // usable tickets first, then the one that ends first
    @Override
    public int compareTo(Ticket other) {
        if (canUse != other.canUse) {
            return canUse ? -1 : 1;
        }
        return ticketEndTime < other.ticketEndTime ? -1 : (ticketEndTime == other.ticketEndTime ? 0 : 1);
    }
}
