/*
 * Stub server: stands in for the magazine service's gateway.php. The app sends an XML envelope in
 * "req" (<Envelope><Header>[<TOKEN>guest JWT</TOKEN>]</Header><Request><NAME>..</NAME></Request>..)
 * and reads JSON back. Each request element gets {"response": {"<name in snake case>": ...}},
 * except RESTOREPURCHASES: {"restore_purchase": "1"} when a known purchase was restored, else "0".
 */
package stubserver;

import com.google.gson.JsonObject;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

final class Gateway {

    private final Catalog mCatalog;
    private final Accounts mAccounts;

    Gateway(Catalog catalog, Accounts accounts) {
        mCatalog = catalog;
        mAccounts = accounts;
    }

    void handle(StubServer.Call c) throws IOException {
        Element envelope = parse(c.need("req"));
        Element header = child(envelope, "Header");
        Element request = first(child(envelope, "Request"));
        if (request == null) {
            throw new StubServer.Fail(400, "The envelope holds no request");
        }
        Accounts.Account account = mAccounts.of(c);
        String token = text(header, "TOKEN");
        if (account == null && token != null) {
            account = mAccounts.ofToken(token);
        }
        String name = request.getTagName();
        if (name.equalsIgnoreCase("RESTOREPURCHASES")) {
            List<Map<String, String>> products = new ArrayList<>();
            for (Element product : children(request, "PRODUCT")) {
                products.add(fields(product));
            }
            int restored = mAccounts.restore(Accounts.need(account), products);
            c.json(200, Catalog.map("restore_purchase", restored > 0 ? "1" : "0"));
            return;
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put(snake(name), answer(name.toUpperCase(Locale.ROOT), request, account));
        c.json(200, Catalog.map("response", response));
    }

    private Object answer(String name, Element r, Accounts.Account account) {
        switch (name) {
            case "GETLOGINSECSTR":
                return Catalog.map("secstr", mAccounts.random());
            case "GETSUBSCRIPTIONS":
                return Catalog.map("subscriptions", mAccounts.subscriptions(Accounts.need(account)));
            case "GETMAGAZINEMOBILEFULL":
                return mCatalog.full(mCatalog.need(text(r, "ID")));
            case "GETMAGAZINEMETADATA":
                return mCatalog.metadata(mCatalog.need(text(r, "ID")));
            case "GETMAGAZINELIST":
                return Catalog.map("magazines", mCatalog.metadata(magazineList(r)));
            case "GETBANNERS":
                return banners(r);
            case "REGINAPPPURCHASEBULK": {
                Accounts.Account a = Accounts.need(account);
                List<String> registered = new ArrayList<>();
                for (Element purchase : children(r, "PURCHASE")) {
                    Map<String, String> p = fields(purchase);
                    p.putAll(fields(child(purchase, "ORDER_DATA")));
                    if (mAccounts.registerPurchase(a, p)) {
                        registered.add(p.get("order_id"));
                    }
                }
                return Catalog.map("registered", registered);
            }
            case "CHECKMAGAZINEPASSWORD": {
                JsonObject m = mCatalog.need(text(r, "ID"));
                String password = text(r, "MPASSWORD");
                if (!m.has("password") || !m.get("password").getAsString().equals(password)) {
                    throw new StubServer.Fail(403, "Wrong password for this issue");
                }
                return Catalog.map("id", m.get("id").getAsString(), "access", 1);
            }
            case "SETNOTIFICATIONSETTINGS":
                return mAccounts.device(text(r, "APPLE_ID"), account, key -> "1".equals(text(r, key)));
            default:
                throw new StubServer.Fail(400, "Unknown request " + r.getTagName());
        }
    }

    /** GetMagazineList of a category (none: all issues), from OFFSET, COUNT issues. */
    private List<JsonObject> magazineList(Element r) {
        String category = text(r, "cat_ID");
        List<JsonObject> list = category == null || category.isEmpty() ? mCatalog.magazines : mCatalog.ofCategory(category);
        return Catalog.page(list, StubServer.number(text(r, "OFFSET"), 0), StubServer.number(text(r, "COUNT"), 20));
    }

    /** A banner per featured issue: its cover at the device's width and scale. */
    private Map<String, Object> banners(Element r) {
        String size = text(r, "SIZE");
        int scale = "3x".equals(size) ? 3 : "2x".equals(size) ? 2 : 1;
        int width = ("iPad".equals(text(r, "DEVICE_TYPE")) ? 768 : 320) * scale;
        List<Object> banners = new ArrayList<>();
        for (JsonObject m : mCatalog.featured()) {
            banners.add(Catalog.map("magazine_id", m.get("id").getAsString(), "title", m.get("title").getAsString(),
                    "image_url", StubServer.ORIGIN + "/covers/" + m.get("id").getAsString() + "_" + width + ".png"));
        }
        return Catalog.map("app", text(r, "APP"), "banners", banners);
    }

    /** GetLoginSecStr to get_login_sec_str, GETIPADTABS to getipadtabs. */
    static String snake(String name) {
        return name.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT);
    }

    private static Element parse(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                    .getDocumentElement();
        } catch (Exception e) {
            throw new StubServer.Fail(400, "Not an XML envelope: " + e.getMessage());
        }
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> out = new ArrayList<>();
        if (parent != null) {
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && (name == null || ((Element) n).getTagName().equals(name))) {
                    out.add((Element) n);
                }
            }
        }
        return out;
    }

    private static Element child(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    private static Element first(Element parent) {
        return child(parent, null);
    }

    private static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? null : e.getTextContent().trim();
    }

    /** The element's leaf children as lower-case keys: PRODUCT_ID to product_id. */
    private static Map<String, String> fields(Element parent) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Element e : children(parent, null)) {
            if (children(e, null).isEmpty()) {
                out.put(e.getTagName().toLowerCase(Locale.ROOT), e.getTextContent().trim());
            }
        }
        return out;
    }
}
