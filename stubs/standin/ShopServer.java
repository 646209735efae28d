/*
 * Stand-in for the game's shop and billing server, on this machine (not part of the app). It serves
 * the feed from its own data file (shop.json) with an ETag, validates limits by counting the paid
 * purchases it holds, lists hashed hack-service names and the managed items bought on a device, and
 * keeps purchases: each is unpaid until a test's own call to markPaid(); verification reports the
 * state and delivery is accepted for a paid purchase only. It answers a request's x-app-nonce with
 * x-inapp-hash, the nonce's SHA-256.
 */
package standin;

import com.solsatra.android2d.iap.utils.SUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopServer extends StandInServer {
    private final JSONObject data;
    private final String feed;
    private final String etag;
    public final Map<String, JSONObject> purchases = new ConcurrentHashMap<>();

    public ShopServer(int port, String dataFile) throws Exception {
        super(HttpServer.create(new InetSocketAddress("localhost", port), 0));
        data = new JSONObject(Files.readString(Path.of(dataFile)));
        feed = data.getJSONObject("feed").toString();
        etag = "\"" + SUtils.SHA256(feed) + "\"";
        handle("/iap/feed", exchange -> {
            if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                send(exchange, 304, "");
                return;
            }
            exchange.getResponseHeaders().add("ETag", etag);
            send(exchange, 200, feed);
        });
        handle("/iap/limit", exchange -> limit(exchange, Double.parseDouble(fields(exchange)[2])));
        handle("/iap/checklimit/", exchange -> limit(exchange, 0));
        handle("/iap/hkservices", exchange -> {
            JSONArray hashed = new JSONArray();
            JSONArray names = data.getJSONArray("hk_services");
            for (int i = 0; i < names.length(); i++) {
                hashed.put(SUtils.SHA256(names.getString(i) + data.getString("hk_salt")));
            }
            send(exchange, 200, new JSONObject().put("services", hashed).toString());
        });
        handle("/iap/managed", exchange -> {
            JSONArray items = new JSONArray();
            String device = exchange.getRequestHeaders().getFirst("x-hdidfv");
            for (JSONObject purchase : purchases.values()) {
                if (!purchase.getString("status").equals("unpaid") && purchase.getString("device").equals(device)) {
                    items.put(purchase.getString("item"));
                }
            }
            send(exchange, 200, new JSONObject().put("items", items).toString());
        });
        handle("/iap/billing/purchase", exchange -> {
            String[] fields = fields(exchange);
            String item = itemId(fields[1]);
            if (item == null) {
                send(exchange, 404, "{\"code\":\"UNKNOWN_ITEM\"}");
                return;
            }
            String id = "T" + (purchases.size() + 1);
            String device = exchange.getRequestHeaders().getFirst("x-hdidfv");
            purchases.put(id, new JSONObject().put("item", item).put("price", fields[2]).put("billing", fields[4])
                    .put("device", device == null ? "" : device).put("status", "unpaid"));
            JSONObject answer = new JSONObject().put("transaction_id", id).put("status", "unpaid");
            if (fields[4].startsWith("WAP") || fields[4].equals("CC")) {
                answer.put("payment_url", "http://localhost:" + port + "/iap/billing/pay?transaction=" + id);
            }
            send(exchange, 200, answer.toString());
        });
        handle("/iap/billing/verify", exchange -> {
            String id = fields(exchange)[1];
            JSONObject purchase = purchases.get(id);
            send(exchange, purchase == null ? 404 : 200, purchase == null ? "{\"code\":\"UNKNOWN_TRANSACTION\"}"
                    : new JSONObject().put("transaction_id", id).put("status", purchase.getString("status")).toString());
        });
        handle("/iap/billing/deliver", exchange -> {
            JSONObject purchase = purchases.get(fields(exchange)[1]);
            if (purchase == null || purchase.getString("status").equals("unpaid")) {
                send(exchange, 409, "{\"code\":\"NOT_PAID\"}");
                return;
            }
            purchase.put("status", "delivered");
            send(exchange, 200, "{\"status\":\"delivered\"}");
        });
        handle("/iap/billing/pay", exchange -> send(exchange, 200,
                "<html><body>Payment page for " + exchange.getRequestURI().getQuery() + "</body></html>"));
    }

    /** The test's own call: the player paid for this purchase. */
    public void markPaid(String transactionId) throws Exception {
        purchases.get(transactionId).put("status", "paid");
    }

    private interface Answer {
        void handle(HttpExchange exchange) throws Exception;
    }

    private void handle(String path, Answer handler) {
        server.createContext(path, exchange -> {
            String nonce = exchange.getRequestHeaders().getFirst("x-app-nonce");
            if (nonce != null) {
                exchange.getResponseHeaders().add("x-inapp-hash", SUtils.SHA256(nonce));
            }
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                send(exchange, 400, "{\"code\":\"BAD_REQUEST\"}");
            }
        });
    }

    /** The fields of a "b=|a|b|..." body; field 0 is empty. The body can be read once only. */
    private static String[] fields(HttpExchange exchange) throws IOException {
        return (params(exchange).getOrDefault("b", "") + "|").split("\\|", -1);
    }

    private String itemId(String contentId) throws Exception {
        JSONObject categories = data.getJSONObject("feed").getJSONObject("categories");
        for (Iterator<String> names = categories.keys(); names.hasNext(); ) {
            JSONArray items = categories.getJSONArray(names.next());
            for (int i = 0; i < items.length(); i++) {
                if (items.getJSONObject(i).getString("content_id").equals(contentId)) {
                    return items.getJSONObject(i).getString("id");
                }
            }
        }
        return null;
    }

    /** 429 once the paid purchases reach the count limit, 403 when this price would pass the spend limit. */
    private void limit(HttpExchange exchange, double price) throws Exception {
        JSONObject limits = data.getJSONObject("limits");
        int paid = 0;
        double spent = 0;
        for (JSONObject purchase : purchases.values()) {
            if (!purchase.getString("status").equals("unpaid")) {
                paid++;
                spent += Double.parseDouble(purchase.getString("price"));
            }
        }
        int status = paid >= limits.getInt("max_purchases") ? 429 : spent + price > limits.getDouble("max_spend") ? 403 : 200;
        if (status == 200) {
            send(exchange, 200, "{\"code\":\"OK\"}");
            return;
        }
        int wait = limits.getInt("wait_seconds");
        send(exchange, status, new JSONObject().put("code", status == 429 ? "LIMIT_COUNT" : "LIMIT_SPEND")
                .put("message", status == 429 ? "Too many purchases" : "Spending limit reached")
                .put("next_transaction_time", String.valueOf(System.currentTimeMillis() / 1000 + wait))
                .put("seconds_before_next_transaction", String.valueOf(wait)).toString());
    }
}
