/*
 * Holds the order status path, which HttpRequestManager appends to api_host.
 */
package com.solrotra.sdk.oversea.na.framework.model.http;

/**
 * Paths on the SDK's API host (api_host in the SDK settings).
 */
public class ApiUrl {

    public static final String API_QUERY_ORDER_STATUS = "/pay/order/status";
}
