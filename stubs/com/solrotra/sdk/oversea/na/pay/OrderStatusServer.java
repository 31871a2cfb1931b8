/*
 * Stand-in for the payment server's order status endpoint, on loopback at the api_host of the SDK
 * settings. Every order is unpaid (code 400001 with the order number as data) until the host's
 * own call to markPaid.
 */
package com.solrotra.sdk.oversea.na.pay;

import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OrderStatusServer {

    private final HttpServer server;

    private final Map<String, String[]> paidOrders = new ConcurrentHashMap<>();

    private OrderStatusServer(URI apiHost) throws IOException {
        server = HttpServer.create(new InetSocketAddress(apiHost.getHost(), apiHost.getPort()), 0);
        server.createContext(ApiUrl.API_QUERY_ORDER_STATUS, this::handle);
    }

    public static OrderStatusServer start(String apiHost) throws IOException {
        OrderStatusServer orderStatusServer = new OrderStatusServer(URI.create(apiHost));
        orderStatusServer.server.start();
        return orderStatusServer;
    }

    public void stop() {
        server.stop(0);
    }

    public void markPaid(String orderNo, String amount, String currency) {
        paidOrders.put(orderNo, new String[]{amount, currency});
    }

    private void handle(HttpExchange exchange) throws IOException {
        String orderNo = readForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("order_no");
        JSONObject body = new JSONObject();
        try {
            String[] paid = orderNo == null ? null : paidOrders.get(orderNo);
            if (paid != null) {
                body.put("code", 200).put("msg", "ok").put("data", new JSONObject()
                        .put("order_amt", paid[0]).put("currency", paid[1]).put("order_no", orderNo).toString());
            } else {
                body.put("code", 400001).put("msg", "[400001]order not paid").put("data", orderNo);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> readForm(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
