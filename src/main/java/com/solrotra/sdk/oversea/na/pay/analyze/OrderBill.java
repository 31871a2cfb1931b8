/*
 * Tracks one order id with a retry count. The id is fixed at construction, while the count can be
 * changed through setRetryCount.
 */
package com.solrotra.sdk.oversea.na.pay.analyze;

public class OrderBill {

    private String orderId;

    private int retryCount;

    public OrderBill(String orderId, int retryCount) {
        this.orderId = orderId;
        this.retryCount = retryCount;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public String toString() {
        return "OrderBill{orderId='" + orderId + "', retryCount=" + retryCount + "}";
    }
}
