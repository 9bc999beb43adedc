package com.mibelor.maid.main;

import java.util.ArrayList;
import java.util.List;

/**
 * Parsed reply of the coupon list request (times in seconds, server clock).
 */
public class TicketListResponse {
    private long activityDueTime;
    private String activityUrl;
    private long serverCurrentTime;
    private List<Ticket> tickets = new ArrayList<Ticket>();

    public TicketListResponse() {
    }

    public long getActivityDueTime() {
        return activityDueTime;
    }

    public void setActivityDueTime(long activityDueTime) {
        this.activityDueTime = activityDueTime;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public long getServerCurrentTime() {
        return serverCurrentTime;
    }

    public void setServerCurrentTime(long serverCurrentTime) {
        this.serverCurrentTime = serverCurrentTime;
    }

    public List<Ticket> getTickets() {
        return tickets;
    }

    public void setTickets(List<Ticket> tickets) {
        this.tickets = tickets;
    }

    // the user centre's names: the activity runs from the server's "now" to its due time
    public long getStartTime() {
        return serverCurrentTime;
    }

    public long getEndTime() {
        return activityDueTime;
    }

    public List<Ticket> getTicketList() {
        return tickets;
    }
}
