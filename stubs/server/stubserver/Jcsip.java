/*
 * Stub server: stands in for the magazine service's JSON API under /jcsip/mobile/v1/, every call
 * of the app's JCSIPEndpoints. Answers are {"data": ...} as the app's Response* models read them.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Jcsip {

    private final Catalog mCatalog;
    private final Accounts mAccounts;

    Jcsip(Catalog catalog, Accounts accounts) {
        mCatalog = catalog;
        mAccounts = accounts;
    }

    void handle(StubServer.Call c, String path) throws IOException {
        String[] s = path.split("/");
        String route = c.method + " " + s[0] + (s.length > 1 ? "/" + s[1] : "");
        switch (route) {
            case "GET user/authToken":
                c.json(200, StubServer.ok(Catalog.map("secure_string", mAccounts.random())));
                return;
            case "POST user/guest":
                if (s.length == 3 && s[2].equals("reg")) {
                    c.json(200, StubServer.ok(Catalog.map("account_id", mAccounts.registerGuest())));
                } else if (s.length == 4 && s[2].equals("bind")) {
                    mAccounts.bindGuest(c, s[3]);
                    c.json(200, "OK");
                } else {
                    break;
                }
                return;
            case "GET magazine":
                c.json(200, StubServer.ok(list(c)));
                return;
            case "GET magazine/typesWithTransCategories":
                c.json(200, StubServer.ok(mCatalog.categories));
                return;
            case "GET magazine/bought":
                c.json(200, StubServer.ok(mAccounts.owned(mAccounts.need(c))));
                return;
            case "GET magazine/library": {
                List<JsonObject> owned = new ArrayList<>();
                for (String id : mAccounts.owned(mAccounts.need(c))) {
                    owned.add(mCatalog.magazine(id));
                }
                c.json(200, StubServer.ok(mCatalog.metadata(Catalog.page(owned, integer(c, "offset", 0), integer(c, "limit", 100)))));
                return;
            }
            case "GET magazine/count":
                c.json(200, StubServer.ok(mCatalog.ofSet(c.need("set_id")).size()));
                return;
            case "GET magazine/list":
                c.json(200, StubServer.ok(mCatalog.setList()));
                return;
            case "GET magazine/explore":
                if (s.length == 4) {
                    c.json(200, StubServer.ok(explore(Integer.parseInt(s[3]))));
                    return;
                }
                break;
            case "POST device/linkDevice": {
                String token = c.need("device_token");
                c.json(200, StubServer.ok(mAccounts.describe(token, mAccounts.device(token, mAccounts.of(c)))));
                return;
            }
            case "POST device/notificationSettings": {
                String token = c.need("device_token");
                Accounts.Device device = mAccounts.device(token, mAccounts.of(c));
                JsonObject settings = StubServer.GSON.fromJson(c.need("settings"), JsonObject.class);
                synchronized (mAccounts) {
                    for (String key : new String[]{"NEW_ISSUE", "SUBSCRIPTION_EXPIRE", "APP_UPDATE"}) {
                        if (settings.has(key)) {
                            device.settings.put(key, settings.get(key).getAsBoolean());
                        }
                    }
                }
                c.json(200, StubServer.ok(mAccounts.describe(token, device)));
                return;
            }
            case "POST payment/reg-purchases": {
                Accounts.Account a = mAccounts.need(c);
                List<Object> registered = new ArrayList<>();
                for (String part : c.all("purchases")) {
                    Map<String, String> p = purchase(StubServer.GSON.fromJson(part, JsonObject.class));
                    if (mAccounts.registerPurchase(a, p)) {
                        registered.add(p.get("order_id"));
                    }
                }
                c.json(200, StubServer.ok(Catalog.map("registered", registered)));
                return;
            }
            case "GET subscription":
                c.json(200, StubServer.ok(mAccounts.subscriptions(mAccounts.need(c))));
                return;
            default:
                if (c.method.equals("GET") && s[0].equals("magazine") && s.length == 2) {
                    c.json(200, StubServer.ok(mCatalog.full(mCatalog.need(s[1]))));
                    return;
                }
                if (c.method.equals("GET") && s[0].equals("magazine") && s.length == 3 && s[2].equals("metadata")) {
                    c.json(200, StubServer.ok(mCatalog.metadata(mCatalog.need(s[1]))));
                    return;
                }
        }
        throw new StubServer.Fail(404, "No such call: " + c.method + " " + path);
    }

    /** GET magazine/ by its query: featured, a set, or keywords. */
    private JsonArray list(StubServer.Call c) {
        int offset = integer(c, "offset", 0);
        int limit = integer(c, "limit", 20);
        if (c.param("keywords") != null) {
            return mCatalog.metadata(Catalog.page(mCatalog.search(c.param("keywords")), 0, limit));
        }
        if (c.param("set_id") != null) {
            return mCatalog.metadata(Catalog.page(mCatalog.ofSet(c.param("set_id")), offset, limit));
        }
        if ("true".equals(c.param("featured"))) {
            return mCatalog.metadata(Catalog.page(mCatalog.featured(), offset, limit));
        }
        return mCatalog.metadata(Catalog.page(mCatalog.magazines, offset, limit));
    }

    /** Explore tabs, each named by a string resource of the app: the newest issues and the free ones. */
    private JsonArray explore(int count) {
        List<JsonObject> free = new ArrayList<>();
        for (JsonObject m : mCatalog.magazines) {
            if (Catalog.isFree(m)) {
                free.add(m);
            }
        }
        JsonArray tabs = new JsonArray();
        tabs.add(tab("explore_latest", Catalog.page(mCatalog.magazines, 0, count)));
        tabs.add(tab("explore_free", Catalog.page(free, 0, count)));
        return tabs;
    }

    private JsonObject tab(String key, List<JsonObject> magazines) {
        JsonObject tab = new JsonObject();
        tab.addProperty("key", key);
        JsonArray list = new JsonArray();
        for (JsonObject m : magazines) {
            JsonObject full = mCatalog.full(m);
            full.remove("pages");
            list.add(full);
        }
        tab.add("magazines", list);
        return tab;
    }

    /** A purchase map as the app sends it, with keys in any case and with or without "_". */
    static Map<String, String> purchase(JsonObject json) {
        Map<String, String> normal = new LinkedHashMap<>();
        for (Map.Entry<String, com.google.gson.JsonElement> e : json.entrySet()) {
            normal.put(e.getKey().replace("_", "").toLowerCase(java.util.Locale.ROOT),
                    e.getValue().isJsonNull() ? null : e.getValue().getAsString());
        }
        Map<String, String> p = new LinkedHashMap<>();
        p.put("item_id", normal.get("itemid"));
        p.put("item_type", normal.get("itemtype"));
        p.put("subscription_package", normal.get("subscriptionpackage"));
        p.put("product_id", normal.containsKey("productid") ? normal.get("productid") : normal.get("sku"));
        p.put("order_id", normal.get("orderid"));
        p.put("purchase_time", normal.get("purchasetime"));
        p.put("purchase_token", normal.containsKey("purchasetoken") ? normal.get("purchasetoken") : normal.get("token"));
        return p;
    }

    private static int integer(StubServer.Call c, String name, int fallback) {
        String value = c.param(name);
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new StubServer.Fail(400, "Not a number: " + name);
        }
    }
}
