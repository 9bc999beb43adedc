package com.mibelor.maid.main.model;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Map;

/**
 * Two pay results: an Alipay app-pay answer (the SDK's map of resultStatus, result, memo; the
 * result JSON carries the trade numbers, amount, time and sign), and the server's record of an
 * Alipay payment (type = VIP type, status > 0 once the server has it).
 */
public class PayResult2 {
    private String resultStatus;
    private String result;
    private String sign;
    private String timestamp;
    private String aliTrade;
    private String ourTrade;
    private String totalAmount;
    private int type;
    private int status;

    public PayResult2() {
    }

    public PayResult2(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            sign = json.optString("sign");
            JSONObject response = json.optJSONObject("alipay_trade_app_pay_response");
            if (response != null) {
                aliTrade = response.optString("trade_no");
                ourTrade = response.optString("out_trade_no");
                totalAmount = response.optString("total_amount");
                timestamp = response.optString("timestamp");
            }
        } catch (Exception e) {
            // a result that is not JSON leaves the details empty
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getAliTrade() {
        return aliTrade;
    }

    public String getOurTrade() {
        return ourTrade;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVipType() {
        return type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The server's register status: above 0 once it has recorded the payment. */
    public int getId() {
        return status;
    }
}
