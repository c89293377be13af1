/*
 * Holds the result of placing a tip order. It is built only by build, which parses the JSON the
 * order call returns; callers then read it through the getters.
 */
package com.gensee.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 打赏下单结果
 */
public class PayInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /* 0 下单成功 */
    private int result;

    private String orderId;

    private int amount;

    /* 订单是否已支付 */
    private boolean paid;

    /**
     * 由下单接口返回的json构造，无法解析时返回null
     */
    public static PayInfo build(String json) {
        // Null input returns null at once, the same as unparsable text, so callers have one case
        // to check.
        if (json == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            PayInfo info = new PayInfo();
            // A missing "result" key gives -1, so a reply without it never reads as success (0).
            info.result = obj.optInt("result", -1);
            // The other keys fall back to the optX defaults: "" for orderid, 0 for amount and
            // false for paid.
            info.orderId = obj.optString("orderid");
            info.amount = obj.optInt("amount");
            info.paid = obj.optBoolean("paid");
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    public int getResult() {
        return result;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getAmount() {
        return amount;
    }

    public boolean isPaid() {
        return paid;
    }

    @Override
    public String toString() {
        return "PayInfo [result=" + result + ", orderId=" + orderId + ", amount=" + amount + ", paid=" + paid + "]";
    }
}
