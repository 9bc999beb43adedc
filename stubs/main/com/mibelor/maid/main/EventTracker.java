// Stand-in for the analytics SDK's event builder (statistics upload). Every fluent call records a
// field on the event and returns it; send/report and the other enders log the event and drop it.
package com.mibelor.maid.main;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class EventTracker {

    private static final String TAG = "EventTracker";
    private static EventTracker instance;

    private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    // A new, empty event.
    public static EventTracker builder() {
        return new EventTracker();
    }

    public static EventTracker newBuilder() {
        return new EventTracker();
    }

    public static EventTracker create() {
        return new EventTracker();
    }

    public EventTracker newEvent() {
        return new EventTracker();
    }

    public EventTracker newEntry() {
        return new EventTracker();
    }

    public EventTracker prepare() {
        return new EventTracker();
    }

    public void init(Context context) {
    }

    private EventTracker set(String name, Object value) {
        synchronized (fields) {
            fields.put(name, value);
        }
        return this;
    }

    // Enders: the event is complete.
    public EventTracker build() {
        return this;
    }

    public EventTracker buildEvent() {
        return this;
    }

    public EventTracker buildNow() {
        return this;
    }

    public void send(Context context) {
        record();
    }

    public void sendNow(Context context) {
        record();
    }

    public void submit(Context context) {
        record();
    }

    public void report(Context context) {
        record();
    }

    public void report(Context context, int code) {
        set("code", code).record();
    }

    public void reportAsync(Context context) {
        record();
    }

    public void reportNow(Context context) {
        record();
    }

    // One-call events.
    public void track(Context context, int step) {
        newEvent().set("track", step).record();
    }

    public void trackTicketStep(Context context, int step) {
        newEvent().set("ticketStep", step).record();
    }

    public void setSourceType(Context context, int type) {
        newEvent().set("sourceType", type).record();
    }

    public void setTargetType(Context context, Object type) {
        newEvent().set("targetType", type).record();
    }

    private void record() {
        synchronized (fields) {
            Log.d(TAG, "event " + fields);
        }
    }

    public EventTracker adClicked() {
        return set("adClicked", Boolean.TRUE);
    }

    public EventTracker adRequest() {
        return set("adRequest", Boolean.TRUE);
    }

    public EventTracker adShown() {
        return set("adShown", Boolean.TRUE);
    }

    public EventTracker asActivity() {
        return set("asActivity", Boolean.TRUE);
    }

    public EventTracker asClick() {
        return set("asClick", Boolean.TRUE);
    }

    public EventTracker asCountEvent() {
        return set("asCountEvent", Boolean.TRUE);
    }

    public EventTracker asCustom() {
        return set("asCustom", Boolean.TRUE);
    }

    public EventTracker asEnter() {
        return set("asEnter", Boolean.TRUE);
    }

    public EventTracker asFunction() {
        return set("asFunction", Boolean.TRUE);
    }

    public EventTracker asNotice() {
        return set("asNotice", Boolean.TRUE);
    }

    public EventTracker asPromotion() {
        return set("asPromotion", Boolean.TRUE);
    }

    public EventTracker asRecommend() {
        return set("asRecommend", Boolean.TRUE);
    }

    public EventTracker buildAd() {
        return set("buildAd", Boolean.TRUE);
    }

    public EventTracker buildAdClick() {
        return set("buildAdClick", Boolean.TRUE);
    }

    public EventTracker buildDetail() {
        return set("buildDetail", Boolean.TRUE);
    }

    public EventTracker buildExtra() {
        return set("buildExtra", Boolean.TRUE);
    }

    public EventTracker buildFlag() {
        return set("buildFlag", Boolean.TRUE);
    }

    public EventTracker buildHint() {
        return set("buildHint", Boolean.TRUE);
    }

    public EventTracker buildInfo() {
        return set("buildInfo", Boolean.TRUE);
    }

    public EventTracker buildJump() {
        return set("buildJump", Boolean.TRUE);
    }

    public EventTracker buildKey() {
        return set("buildKey", Boolean.TRUE);
    }

    public EventTracker buildStat() {
        return set("buildStat", Boolean.TRUE);
    }

    public EventTracker click() {
        return set("click", Boolean.TRUE);
    }

    public EventTracker errorEvent() {
        return set("errorEvent", Boolean.TRUE);
    }

    public EventTracker exposed() {
        return set("exposed", Boolean.TRUE);
    }

    public EventTracker feedbackClick() {
        return set("feedbackClick", Boolean.TRUE);
    }

    public EventTracker gradeClick() {
        return set("gradeClick", Boolean.TRUE);
    }

    public EventTracker listEvent() {
        return set("listEvent", Boolean.TRUE);
    }

    public EventTracker markClick() {
        return set("markClick", Boolean.TRUE);
    }

    public EventTracker markShow() {
        return set("markShow", Boolean.TRUE);
    }

    public EventTracker noAdEvent() {
        return set("noAdEvent", Boolean.TRUE);
    }

    public EventTracker noClick() {
        return set("noClick", Boolean.TRUE);
    }

    public EventTracker privateModeClick() {
        return set("privateModeClick", Boolean.TRUE);
    }

    public EventTracker requestEvent() {
        return set("requestEvent", Boolean.TRUE);
    }

    public EventTracker setSlotC() {
        return set("setSlotC", Boolean.TRUE);
    }

    public EventTracker setSlotD() {
        return set("setSlotD", Boolean.TRUE);
    }

    public EventTracker setSlotE() {
        return set("setSlotE", Boolean.TRUE);
    }

    public EventTracker setSlotF() {
        return set("setSlotF", Boolean.TRUE);
    }

    public EventTracker setSlotH() {
        return set("setSlotH", Boolean.TRUE);
    }

    public EventTracker setSlotI() {
        return set("setSlotI", Boolean.TRUE);
    }

    public EventTracker setSlotJ() {
        return set("setSlotJ", Boolean.TRUE);
    }

    public EventTracker setSlotK() {
        return set("setSlotK", Boolean.TRUE);
    }

    public EventTracker setTarget() {
        return set("setTarget", Boolean.TRUE);
    }

    public EventTracker speedModeClick() {
        return set("speedModeClick", Boolean.TRUE);
    }

    public EventTracker unexposed() {
        return set("unexposed", Boolean.TRUE);
    }

    public EventTracker uninstallProtectionClick() {
        return set("uninstallProtectionClick", Boolean.TRUE);
    }

    public EventTracker content(Object value) {
        return set("content", value);
    }

    public EventTracker desc(Object value) {
        return set("desc", value);
    }

    public EventTracker eventId(Object value) {
        return set("eventId", value);
    }

    public EventTracker id(Object value) {
        return set("id", value);
    }

    public EventTracker platform(Object value) {
        return set("platform", value);
    }

    public EventTracker priority(Object value) {
        return set("priority", value);
    }

    public EventTracker setAction(Object value) {
        return set("setAction", value);
    }

    public EventTracker setCategory(Object value) {
        return set("setCategory", value);
    }

    public EventTracker setChannel(Object value) {
        return set("setChannel", value);
    }

    public EventTracker setCode(Object value) {
        return set("setCode", value);
    }

    public EventTracker setDescription(Object value) {
        return set("setDescription", value);
    }

    public EventTracker setEventId(Object value) {
        return set("setEventId", value);
    }

    public EventTracker setEventName(Object value) {
        return set("setEventName", value);
    }

    public EventTracker setEventType(Object value) {
        return set("setEventType", value);
    }

    public EventTracker setExtra(Object value) {
        return set("setExtra", value);
    }

    public EventTracker setIntKey0(Object value) {
        return set("setIntKey0", value);
    }

    public EventTracker setLevel(Object value) {
        return set("setLevel", value);
    }

    public EventTracker setMessage(Object value) {
        return set("setMessage", value);
    }

    public EventTracker setName(Object value) {
        return set("setName", value);
    }

    public EventTracker setPage(Object value) {
        return set("setPage", value);
    }

    public EventTracker setPageId(Object value) {
        return set("setPageId", value);
    }

    public EventTracker setParams(Object value) {
        return set("setParams", value);
    }

    public EventTracker setPlat(Object value) {
        return set("setPlat", value);
    }

    public EventTracker setPosition(Object value) {
        return set("setPosition", value);
    }

    public EventTracker setPriKey(Object value) {
        return set("setPriKey", value);
    }

    public EventTracker setPriKey1(Object value) {
        return set("setPriKey1", value);
    }

    public EventTracker setPriKey2(Object value) {
        return set("setPriKey2", value);
    }

    public EventTracker setPrimaryKey(Object value) {
        return set("setPrimaryKey", value);
    }

    public EventTracker setSecKey(Object value) {
        return set("setSecKey", value);
    }

    public EventTracker setSecondaryKey(Object value) {
        return set("setSecondaryKey", value);
    }

    public EventTracker setSource(Object value) {
        return set("setSource", value);
    }

    public EventTracker setStatus(Object value) {
        return set("setStatus", value);
    }

    public EventTracker setStyleCode(Object value) {
        return set("setStyleCode", value);
    }

    public EventTracker setSubId(Object value) {
        return set("setSubId", value);
    }

    public EventTracker setSubType(Object value) {
        return set("setSubType", value);
    }

    public EventTracker setTargetId(Object value) {
        return set("setTargetId", value);
    }

    public EventTracker setType(Object value) {
        return set("setType", value);
    }

    public EventTracker setValue(Object value) {
        return set("setValue", value);
    }

    public EventTracker type(Object value) {
        return set("type", value);
    }

    public EventTracker value(Object value) {
        return set("value", value);
    }

    public EventTracker withCode(Object value) {
        return set("withCode", value);
    }

    public EventTracker withMessage(Object value) {
        return set("withMessage", value);
    }

    public EventTracker withParams(Object value) {
        return set("withParams", value);
    }

    public EventTracker withSubCode(Object value) {
        return set("withSubCode", value);
    }

    public EventTracker withValue(Object value) {
        return set("withValue", value);
    }

    public EventTracker params(Object value) {
        return set("params", value);
    }

    public EventTracker type(Object value, boolean flag) {
        return set("type", value).set("typeFlag", flag);
    }

    public EventTracker withCode(Object value, boolean flag) {
        return set("withCode", value).set("withCodeFlag", flag);
    }

    public EventTracker setFlag(Object value, boolean flag) {
        return set("setFlag", value).set("setFlagFlag", flag);
    }

    public EventTracker setEventIdWithFlag(Object value, boolean flag) {
        return set("setEventIdWithFlag", value).set("setEventIdWithFlagFlag", flag);
    }

    public EventTracker put(Object value, boolean flag) {
        return set("put", value).set("putFlag", flag);
    }
}
