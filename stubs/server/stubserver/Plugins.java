/*
 * Stub server: stands in for the magazine service's pluginAction.php, the page plugins' calls
 * (POST function, ID = the element's id, uID = its link, params = comma-separated values).
 * Ratings are stored per element and voter and averaged; comments are stored per element; the
 * callback, feedback and subscribe forms are checked.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Plugins {

    private final Catalog mCatalog;
    private final Accounts mAccounts;
    /** Element id to voter to {vote, time}. */
    private final Map<String, Map<String, long[]>> mVotes = new HashMap<>();
    /** Element id to "nickname: text" lines, oldest first. */
    private final Map<String, List<String>> mComments = new HashMap<>();

    Plugins(Catalog catalog, Accounts accounts) {
        mCatalog = catalog;
        mAccounts = accounts;
    }

    void handle(StubServer.Call c) throws IOException {
        String function = c.need("function");
        String id = c.need("ID");
        String params = c.need("params");
        JsonObject element = mCatalog.plugins.get(id);
        String kind = element == null ? null : element.get("kind").getAsString();
        switch (function) {
            case "getRating":
                if ("rating".equals(kind)) {
                    c.json(200, Catalog.map("success", true, "data", rating(id, element, voter(c))));
                    return;
                }
                break;
            case "rate":
                if ("rating".equals(kind)) {
                    c.json(200, result(rate(id, element, voter(c), field(params, 1)), ""));
                    return;
                }
                break;
            case "getLastComments":
                if ("shout_box".equals(kind)) {
                    c.json(200, result(true, comments(id, number(field(params, 1), 0))));
                    return;
                }
                break;
            case "sendComment":
                if ("shout_box".equals(kind)) {
                    // pid,nickname,text,offset: the text may itself hold commas
                    String[] f = params.split(",", -1);
                    boolean sent = f.length >= 4 && sendComment(id, f[1].trim(),
                            String.join(",", Arrays.asList(f).subList(2, f.length - 1)).trim());
                    c.json(200, result(sent, comments(id, number(f[f.length - 1], 0))));
                    return;
                }
                break;
            case "callback":
                if ("callback".equals(kind)) {
                    // pid,magID,phone digits,owner e-mail
                    c.json(200, result(field(params, 2).matches("\\+?\\d{3,}"), ""));
                    return;
                }
                break;
            case "postFeecback":
                if ("feedback".equals(kind)) {
                    // pid,owner e-mail,magID,name,e-mail,text (the text may hold commas)
                    String[] f = params.split(",", 6);
                    boolean valid = f.length == 6 && !f[3].trim().isEmpty() && f[4].trim().matches(Accounts.EMAIL)
                            && !f[5].trim().isEmpty();
                    c.json(200, result(valid, ""));
                    return;
                }
                break;
            case "subscribe":
                if ("subscribe".equals(kind)) {
                    // pid, magID, user e-mail, owner e-mail
                    c.json(200, result(field(params, 2).matches(Accounts.EMAIL), ""));
                    return;
                }
                break;
            default:
                throw new StubServer.Fail(400, "Unknown function " + function);
        }
        c.json(200, result(false, "No " + function + " element " + id));
    }

    private static Map<String, Object> result(boolean success, String data) {
        return Catalog.map("success", success, "data", data);
    }

    private static String field(String params, int index) {
        String[] f = params.split(",", -1);
        return index < f.length ? f[index].trim() : "";
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The account's id, or else the caller's address. */
    private String voter(StubServer.Call c) {
        Accounts.Account a = mAccounts.of(c);
        return a != null ? "account " + a.id : "address " + c.ex.getRemoteAddress().getAddress().getHostAddress();
    }

    private static JsonObject settings(JsonObject element) {
        return StubServer.GSON.fromJson(element.get("plugin_data").getAsString(), JsonObject.class);
    }

    private static int setting(JsonObject settings, String key) {
        return settings.has(key) ? settings.get(key).getAsInt() : 0;
    }

    private synchronized Map<String, Object> rating(String id, JsonObject element, String voter) {
        Map<String, long[]> votes = mVotes.computeIfAbsent(id, k -> new LinkedHashMap<>());
        String average = "";
        if (!votes.isEmpty()) {
            double sum = 0;
            for (long[] vote : votes.values()) {
                sum += vote[0];
            }
            average = String.format(Locale.ROOT, "%.1f", sum / votes.size());
        }
        return Catalog.map("average", average, "can_be_voted", canVote(settings(element), votes.get(voter)));
    }

    /**
     * Voting is open between stDate and endDate (seconds; 0 leaves that end open). A voter votes
     * once, or again after voteInterval hours when it is set.
     */
    private static boolean canVote(JsonObject settings, long[] previous) {
        long now = System.currentTimeMillis() / 1000;
        int start = setting(settings, "stDate");
        int end = setting(settings, "endDate");
        if ((start != 0 && now < start) || (end != 0 && now > end)) {
            return false;
        }
        int interval = setting(settings, "voteInterval");
        return previous == null || (interval > 0 && now - previous[1] >= interval * 3600L);
    }

    private synchronized boolean rate(String id, JsonObject element, String voter, String value) {
        JsonObject settings = settings(element);
        Map<String, long[]> votes = mVotes.computeIfAbsent(id, k -> new LinkedHashMap<>());
        int vote = number(value, -1);
        int min = Math.max(1, setting(settings, "minValue"));
        if (vote < min || vote > setting(settings, "maxValue") || !canVote(settings, votes.get(voter))) {
            return false;
        }
        votes.put(voter, new long[]{vote, System.currentTimeMillis() / 1000});
        return true;
    }

    private synchronized boolean sendComment(String id, String nickname, String text) {
        if (nickname.isEmpty() || text.isEmpty()) {
            return false;
        }
        mComments.computeIfAbsent(id, k -> new ArrayList<>()).add(nickname + ": " + text.replace('\n', ' '));
        return true;
    }

    private synchronized String comments(String id, int offset) {
        List<String> all = mComments.containsKey(id) ? mComments.get(id) : new ArrayList<String>();
        return String.join("\n", Catalog.page(all, offset, all.size()));
    }
}
