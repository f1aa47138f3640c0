/*
 * Stub server: stands in for the magazine service's accounts. Users come from
 * stubs/server/data/accounts.json; registrations, guests, social logins, sessions, purchases,
 * subscriptions and devices are kept in memory.
 *
 * A login answers with the cookie "session" (Set-Cookie); a guest account's id is a JWT (HS256,
 * signed with a key made at start) that the app sends back as the Authorization header or as the
 * gateway envelope's TOKEN. Social logins check secStr = hex MD5 of the provider's salt and the
 * user id, as the app's RemoteApiManager makes it.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Accounts {

    static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    static final class Account {
        final String id;
        String email;
        String password;
        String name;
        /** "jaltetix", "facebook", "twitter" or "guest". */
        String provider;
        String socialId;
        /** A guest account bound to this user account. */
        String boundTo;
        final Set<String> owned = new LinkedHashSet<>();
        final List<Map<String, Object>> subscriptions = new ArrayList<>();

        Account(String id) {
            this.id = id;
        }
    }

    static final class Device {
        String accountId;
        final Map<String, Object> settings = new LinkedHashMap<>();
    }

    private final Catalog mCatalog;
    private final SecureRandom mRandom = new SecureRandom();
    private final byte[] mKey = new byte[32];
    private final Map<String, Account> mAccounts = new LinkedHashMap<>();
    private final Map<String, String> mSessions = new HashMap<>();
    private final List<Map<String, String>> mPurchases = new ArrayList<>();
    private final Map<String, Device> mDevices = new HashMap<>();
    private int mNextId = 5000;

    Accounts(Catalog catalog, JsonObject data) {
        mCatalog = catalog;
        mRandom.nextBytes(mKey);
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            Account a = new Account(u.get("id").getAsString());
            a.email = u.get("email").getAsString();
            a.password = u.get("password").getAsString();
            a.name = u.get("full_name").getAsString();
            a.provider = "jaltetix";
            for (JsonElement owned : u.getAsJsonArray("owned")) {
                a.owned.add(owned.getAsString());
            }
            mAccounts.put(a.id, a);
        }
    }

    String random() {
        byte[] bytes = new byte[16];
        mRandom.nextBytes(bytes);
        return hex(bytes);
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        return hex.toString();
    }

    // ---- who is asking

    /** The account of the session cookie, else of the guest JWT in Authorization; null if none. */
    synchronized Account of(StubServer.Call c) {
        String session = c.cookie("session");
        if (session != null && mSessions.containsKey(session)) {
            return mAccounts.get(mSessions.get(session));
        }
        return ofToken(c.header("Authorization"));
    }

    /** The account a guest JWT stands for (its user once it is bound), or null. */
    synchronized Account ofToken(String jwt) {
        Account guest = guestOf(jwt);
        return guest != null && guest.boundTo != null ? mAccounts.get(guest.boundTo) : guest;
    }

    Account need(StubServer.Call c) {
        return need(of(c));
    }

    static Account need(Account a) {
        if (a == null) {
            throw new StubServer.Fail(401, "Log in or register a guest account first");
        }
        return a;
    }

    private Account guestOf(String jwt) {
        if (jwt == null) {
            return null;
        }
        String[] parts = jwt.trim().split("\\.");
        if (parts.length != 3 || !parts[2].equals(sign(parts[0] + "." + parts[1]))) {
            return null;
        }
        JsonObject claims = StubServer.GSON.fromJson(new String(Base64.getUrlDecoder().decode(parts[1]),
                StandardCharsets.UTF_8), JsonObject.class);
        return mAccounts.get(claims.get("sub").getAsString());
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(mKey, "HmacSHA256"));
            return b64(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    // ---- guests (JCSIP user/guest/*)

    /** A new guest account; its id as the app keeps it (a JWT). */
    synchronized String registerGuest() {
        Account guest = new Account(String.valueOf(mNextId++));
        guest.provider = "guest";
        mAccounts.put(guest.id, guest);
        String head = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String claims = b64(StubServer.GSON.toJson(Catalog.map("sub", guest.id, "guest", true,
                "iat", System.currentTimeMillis() / 1000)).getBytes(StandardCharsets.UTF_8));
        return head + "." + claims + "." + sign(head + "." + claims);
    }

    /** Binds the guest to the logged-in user: the guest's issues and subscriptions become the user's. */
    synchronized void bindGuest(StubServer.Call c, String guestJwt) {
        String session = c.cookie("session");
        Account user = session == null ? null : mAccounts.get(mSessions.get(session));
        if (user == null) {
            throw new StubServer.Fail(401, "Log in to bind a guest account");
        }
        Account guest = guestOf(guestJwt);
        if (guest == null || !"guest".equals(guest.provider)) {
            throw new StubServer.Fail(404, "No such guest account");
        }
        if (guest.boundTo != null && !guest.boundTo.equals(user.id)) {
            throw new StubServer.Fail(409, "The guest account is bound to another account");
        }
        guest.boundTo = user.id;
        user.owned.addAll(guest.owned);
        user.subscriptions.addAll(guest.subscriptions);
        guest.owned.clear();
        guest.subscriptions.clear();
        for (Map<String, String> purchase : mPurchases) {
            if (purchase.get("account").equals(guest.id)) {
                purchase.put("account", user.id);
            }
        }
    }

    // ---- what an account owns

    /** Ids of the issues the account bought, or may read through a running subscription. */
    synchronized Set<String> owned(Account a) {
        Set<String> ids = new LinkedHashSet<>(a.owned);
        long now = System.currentTimeMillis();
        for (Map<String, Object> s : a.subscriptions) {
            if ((Long) s.get("end_time") > now) {
                for (JsonObject m : mCatalog.ofSet((String) s.get("set_id"))) {
                    ids.add(m.get("id").getAsString());
                }
            }
        }
        return ids;
    }

    synchronized List<Map<String, Object>> subscriptions(Account a) {
        return new ArrayList<>(a.subscriptions);
    }

    /**
     * Registers a Play purchase for the account: an issue (item id or the product id) or a
     * subscription package (package id or its product id). Returns false for an unknown item or an
     * order already registered to another account.
     */
    synchronized boolean registerPurchase(Account a, Map<String, String> p) {
        String order = p.get("order_id");
        for (Map<String, String> known : mPurchases) {
            if (order != null && order.equals(known.get("order_id"))) {
                return known.get("account").equals(a.id);
            }
        }
        if (!grant(a, p)) {
            return false;
        }
        Map<String, String> stored = new LinkedHashMap<>(p);
        stored.put("account", a.id);
        mPurchases.add(stored);
        return true;
    }

    private boolean grant(Account a, Map<String, String> p) {
        String pack = firstOf(p.get("subscription_package"), p.get("product_id"));
        JsonObject set = pack == null ? null : mCatalog.setOfPackage(pack);
        if (set == null && p.get("product_id") != null) {
            set = mCatalog.setOfPackage(p.get("product_id"));
            pack = p.get("product_id");
        }
        if (set != null) {
            JsonObject packObject = Catalog.packageOf(set, pack);
            long start = parseLong(p.get("purchase_time"), System.currentTimeMillis());
            long end = start + packObject.get("months").getAsLong() * 31L * 24 * 3600 * 1000;
            for (Map<String, Object> s : a.subscriptions) {
                if (s.get("package_id").equals(packObject.get("id").getAsString()) && s.get("start_time").equals(start)) {
                    return true;
                }
            }
            a.subscriptions.add(Catalog.map("set_id", set.get("id").getAsString(),
                    "package_id", packObject.get("id").getAsString(),
                    "iap_product_id", packObject.get("iap_product_id").getAsString(),
                    "start_time", start, "end_time", end));
            return true;
        }
        JsonObject m = mCatalog.magazineOfItem(firstOf(p.get("item_id"), p.get("product_id")));
        if (m == null && p.get("product_id") != null) {
            m = mCatalog.magazineOfItem(p.get("product_id"));
        }
        if (m == null || Catalog.isFree(m)) {
            return false;
        }
        a.owned.add(m.get("id").getAsString());
        return true;
    }

    /** Gives the account again each purchase it knows (same order id, or same token). */
    synchronized int restore(Account a, List<Map<String, String>> products) {
        int restored = 0;
        for (Map<String, String> product : products) {
            for (Map<String, String> known : mPurchases) {
                boolean sameOrder = product.get("order_id") != null && product.get("order_id").equals(known.get("order_id"))
                        && (product.get("product_id") == null || product.get("product_id").equals(known.get("product_id")));
                boolean sameToken = product.get("purchase_token") != null
                        && product.get("purchase_token").equals(known.get("purchase_token"));
                if (sameOrder || sameToken) {
                    known.put("account", a.id);
                    grant(a, known);
                    restored++;
                    break;
                }
            }
        }
        return restored;
    }

    private static String firstOf(String a, String b) {
        return a != null && !a.isEmpty() ? a : b;
    }

    private static long parseLong(String s, long fallback) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    // ---- devices (push token and notification settings)

    /**
     * The device of the push token, bound to the account if one is given, as described after
     * each notification setting that setting gives is set (null leaves it).
     */
    synchronized Map<String, Object> device(String token, Account a, Function<String, Boolean> setting) {
        if (token == null || token.trim().isEmpty()) {
            throw new StubServer.Fail(400, "Missing device token");
        }
        Device d = mDevices.computeIfAbsent(token, k -> new Device());
        if (a != null) {
            d.accountId = a.id;
        }
        for (String key : new String[]{"NEW_ISSUE", "SUBSCRIPTION_EXPIRE", "APP_UPDATE"}) {
            Boolean on = setting.apply(key);
            if (on != null) {
                d.settings.put(key, on);
            }
        }
        return Catalog.map("device_token", token, "account_id", d.accountId, "settings", new LinkedHashMap<>(d.settings));
    }

    // ---- website: login, registration, password, social logins

    void handleWeb(StubServer.Call c, String path) throws java.io.IOException {
        switch (path) {
            case "/Frontend/WebService/WebsiteGateway/Login.php":
                login(c, c.need("psName"), c.need("psPassword"));
                break;
            case "/Frontend/WebService/WebsiteGateway/registration.php":
                register(c.need("FullName").trim(), c.need("E_Mail").trim(), c.need("Password"));
                c.json(200, Catalog.map("status", "ok"));
                break;
            case "/Frontend/WebService/WebsiteGateway/requirepass.php":
                requirePassword(c.need("E_Mail").trim());
                c.json(200, Catalog.map("status", "ok", "message", "We sent a link to set a new password."));
                break;
            case "/Frontend/WebService/update-settings.php":
                changePassword(c);
                c.json(200, Catalog.map("status", "ok"));
                break;
            case "/auth/facebook/authorize_ios.php":
                social(c, "facebook", "FACEBOOK_LOGIN_SALT");
                break;
            case "/auth/twitter/authorize_ios.php":
                social(c, "twitter", "TWITTER_LOGIN_SALT");
                break;
            default:
                throw new StubServer.Fail(404, "No such page: " + path);
        }
    }

    private void login(StubServer.Call c, String email, String password) throws java.io.IOException {
        Account a = byEmail(email.trim());
        if (a == null || !a.password.equals(password)) {
            c.json(200, Catalog.map("error", 1, "message", "Wrong e-mail or password"));
            return;
        }
        startSession(c, a);
    }

    private void startSession(StubServer.Call c, Account a) throws java.io.IOException {
        String token = random();
        synchronized (this) {
            mSessions.put(token, a.id);
        }
        c.setCookie("session", token);
        c.json(200, Catalog.map("error", 0, "user_id", a.id, "full_name", a.name, "email", a.email));
    }

    private synchronized Account byEmail(String email) {
        for (Account a : mAccounts.values()) {
            if ("jaltetix".equals(a.provider) && a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    private synchronized void register(String name, String email, String password) {
        if (name.isEmpty() || password.isEmpty() || !email.matches(EMAIL)) {
            throw new StubServer.Fail(400, "Name, a valid e-mail and a password are needed");
        }
        if (byEmail(email) != null) {
            throw new StubServer.Fail(409, "This e-mail is already registered");
        }
        Account a = new Account(String.valueOf(mNextId++));
        a.provider = "jaltetix";
        a.name = name;
        a.email = email;
        a.password = password;
        mAccounts.put(a.id, a);
    }

    private void requirePassword(String email) {
        if (byEmail(email) == null) {
            throw new StubServer.Fail(404, "No account with this e-mail");
        }
    }

    private synchronized void changePassword(StubServer.Call c) {
        if (!"password".equals(c.query.get("section"))) {
            throw new StubServer.Fail(400, "Unknown section");
        }
        Account a = of(c);
        if (a == null || !"jaltetix".equals(a.provider)) {
            throw new StubServer.Fail(401, "Log in first");
        }
        String next = c.need("new_password");
        if (!a.password.equals(c.need("current_password"))) {
            throw new StubServer.Fail(403, "The current password is wrong");
        }
        if (next.isEmpty() || !next.equals(c.need("confirm_password"))) {
            throw new StubServer.Fail(400, "The new password and its confirmation differ");
        }
        a.password = next;
    }

    private void social(StubServer.Call c, String provider, String salt) throws java.io.IOException {
        String userId = c.need("userID");
        if (userId.isEmpty() || !md5(salt + userId).equals(c.need("secStr"))) {
            c.json(200, Catalog.map("error", 1, "message", "The login could not be verified"));
            return;
        }
        Account account = null;
        synchronized (this) {
            for (Account a : mAccounts.values()) {
                if (provider.equals(a.provider) && userId.equals(a.socialId)) {
                    account = a;
                }
            }
            if (account == null) {
                account = new Account(String.valueOf(mNextId++));
                account.provider = provider;
                account.socialId = userId;
                account.email = "";
                account.password = "";
                mAccounts.put(account.id, account);
            }
            String name = c.param("name");
            if (name != null && !name.isEmpty()) {
                account.name = name;
            }
        }
        startSession(c, account);
    }

    static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
