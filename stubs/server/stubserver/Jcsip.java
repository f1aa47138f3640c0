/*
 * Stub server: stands in for the magazine service's JSON API under /jcsip/mobile/v1/, every call
 * the app makes of its JCSIPEndpoints. Answers are {"data": ...} as the app's Response* models read them.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
                c.json(200, StubServer.ok(mCatalog.metadata(Catalog.page(owned, StubServer.number(c.param("offset"), 0), StubServer.number(c.param("limit"), 100)))));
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
            case "POST device/linkDevice":
                c.json(200, StubServer.ok(mAccounts.device(c.need("device_token"), mAccounts.of(c), key -> null)));
                return;
            case "POST device/notificationSettings": {
                JsonObject settings = StubServer.GSON.fromJson(c.need("settings"), JsonObject.class);
                c.json(200, StubServer.ok(mAccounts.device(c.need("device_token"), mAccounts.of(c),
                        key -> settings.has(key) ? settings.get(key).getAsBoolean() : null)));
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
        int offset = StubServer.number(c.param("offset"), 0);
        int limit = StubServer.number(c.param("limit"), 20);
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
}
