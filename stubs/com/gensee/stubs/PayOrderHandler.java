/*
 * Stand-in for the site's payment service (the pay notify URL that login hands out): it takes
 * the reward order Player.reward sends (GET {payNotifyUrl}/newOrder) and answers it as a new,
 * unpaid order. Nothing here ever marks an order paid.
 */
package com.gensee.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/** Registered on the site stand-in as the "/pay" context. */
public class PayOrderHandler implements HttpHandler {
    private static final AtomicLong NEXT_ORDER = new AtomicLong(1);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            if (!exchange.getRequestURI().getPath().endsWith("/newOrder")) {
                status = 404;
                body = "";
            } else {
                body = newOrder(query(exchange.getRequestURI().getRawQuery())).toString();
            }
        } catch (JSONException e) {
            status = 500;
            body = "";
        }
        SiteServer.send(exchange, status, body);
    }

    /** result 0 = order created (unpaid), 1 = unknown room, 2 = invalid amount. */
    private static JSONObject newOrder(Map<String, String> q) throws JSONException {
        JSONObject res = new JSONObject();
        JSONObject room = Rooms.byWebcastId(q.get("confid"));
        int amount;
        try {
            amount = Integer.parseInt(q.get("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (room == null) {
            return res.put("result", 1);
        }
        if (amount <= 0) {
            return res.put("result", 2);
        }
        String orderId = q.get("confid") + "-" + NEXT_ORDER.getAndIncrement();
        res.put("result", 0);
        res.put("orderid", orderId);
        res.put("amount", amount);
        res.put("paid", false);
        return res;
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }
}
