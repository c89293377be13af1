/*
 * Describes a tip the user wants to pay: the amount in cents, a comment, how long the order stays
 * valid, a description and a payment method. Every field is set through setters, and payType
 * starts as ALIPAY.
 */
package com.gensee.entity;

import java.io.Serializable;

/**
 * 打赏信息
 */
public class Reward implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 支付方式
     */
    public enum PayType {
        /**
         * Each constant carries a fixed int, 1 or 2, returned by getValue. Reordering the
         * constants leaves these values unchanged, unlike ordinal().
         */
        ALIPAY(1), WXPAY(2);

        private final int value;

        PayType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /* 金额（分） */
    private int money;

    /* 留言 */
    private String comment;

    /* 订单有效时长 */
    private int expire;

    /* 描述 */
    private String desc;

    /**
     * Defaults to ALIPAY, so payType is only null if setPayType(null) is called.
     */
    private PayType payType = PayType.ALIPAY;

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public PayType getPayType() {
        return payType;
    }

    public void setPayType(PayType payType) {
        this.payType = payType;
    }

    @Override
    public String toString() {
        return "Reward [money=" + money + ", comment=" + comment + ", expire=" + expire + ", desc="
                + desc + ", payType=" + payType + "]";
    }
}
