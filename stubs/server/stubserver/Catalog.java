/*
 * Stub server: stands in for the magazine service's catalog (issues, their pages and active data,
 * sets, categories), read from stubs/server/data/catalog.json.
 *
 * The data is written close to what the app reads (models.jcsip.*), with these shorthands that
 * this class expands when it loads: a magazine takes the "defaults" it does not set itself; a page
 * takes its number, sizes, image types and timestamp from its magazine; an active-data item may
 * give "box": [x, y, width, height] (page units) for its mask and matrix; "plugin_data" is an
 * object, sent as the JSON string the app parses. "featured", "categories" and "password" stay on
 * the server. Hotspot links: http(s) URL (web), "[N]" (jump to page N, 1-based), "mailto:",
 * "tel:", "html:{..}" (HTML popup), "image:" and "video:" (popup of the url_struct's file),
 * "vimeo:ID", "youtube:ID", "subscription:".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Catalog {

    /** Image URL suffixes after img_base_url; Media serves exactly these file names. */
    static final String BLOCK = "%PNUM%_1_%Y%.%TYPE%";
    static final String BLOCK_MEDIUM = "%PNUM%_3_%Y%.%TYPE%";
    static final String FULL = "%PNUM%.%TYPE%";
    static final String TILE = "%PNUM%_t_%Y%_%X%.%TYPE%";

    private static final List<String> HIDDEN = Arrays.asList("featured", "categories", "password");
    private static final List<String> METADATA = Arrays.asList("id", "set_id", "title", "volume",
            "description", "width", "height", "iap_price", "uid", "layout_type", "lang_id", "modify_date",
            "subscription_status", "iap_product_id");

    final JsonArray sets;
    final JsonArray categories;
    /** Newest first. */
    final List<JsonObject> magazines = new ArrayList<>();
    /** Plugin elements by their "id": each item with its kind under "kind". */
    final Map<String, JsonObject> plugins = new HashMap<>();
    /** Files under server_url: uid to file type. */
    final Map<String, String> files = new HashMap<>();
    /** YouTube video ids the pages show. */
    final List<String> youtube = new ArrayList<>();

    Catalog(JsonObject data) {
        sets = data.getAsJsonArray("sets");
        categories = data.getAsJsonArray("categories");
        JsonObject defaults = data.getAsJsonObject("defaults");
        for (JsonElement e : data.getAsJsonArray("magazines")) {
            JsonObject m = defaults.deepCopy();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                m.add(entry.getKey(), entry.getValue());
            }
            expandPages(m);
            magazines.add(m);
        }
        magazines.sort((a, b) -> Long.compare(b.get("modify_timestamp").getAsLong(), a.get("modify_timestamp").getAsLong()));
    }

    private void expandPages(JsonObject m) {
        JsonArray pages = m.getAsJsonArray("pages");
        for (int i = 0; i < pages.size(); i++) {
            JsonObject page = pages.get(i).getAsJsonObject();
            page.addProperty("number", String.valueOf(i));
            copyIfAbsent(m, "width", page, "width");
            copyIfAbsent(m, "height", page, "height");
            copyIfAbsent(m, "modify_timestamp", page, "modify_timestamp");
            copyIfAbsent(m, "imgWz2", page, "l2_width");
            if (!page.has("l1_type")) {
                page.addProperty("l1_type", "png");
            }
            if (!page.has("l2_type")) {
                page.addProperty("l2_type", "png");
            }
            if (page.has("active_data")) {
                for (Map.Entry<String, JsonElement> kind : page.getAsJsonObject("active_data").entrySet()) {
                    for (JsonElement item : kind.getValue().getAsJsonArray()) {
                        expandItem(kind.getKey(), item.getAsJsonObject());
                    }
                }
            }
        }
    }

    private void expandItem(String kind, JsonObject item) {
        if (item.has("box")) {
            JsonArray box = item.remove("box").getAsJsonArray();
            float x = box.get(0).getAsFloat(), y = box.get(1).getAsFloat();
            float w = box.get(2).getAsFloat(), h = box.get(3).getAsFloat();
            // mask: left-bottom, left-top and right-top corners; matrix: no scale or skew, centre
            item.addProperty("mask", fmt(x) + "," + fmt(y + h) + "," + fmt(x) + "," + fmt(y) + "," + fmt(x + w) + "," + fmt(y));
            item.addProperty("matrix", "1,1,0,0," + fmt(x + w / 2) + "," + fmt(y + h / 2));
        }
        if (item.has("plugin_data") && item.get("plugin_data").isJsonObject()) {
            item.addProperty("plugin_data", item.get("plugin_data").toString());
        }
        if (item.has("id")) {
            JsonObject indexed = item.deepCopy();
            indexed.addProperty("kind", kind);
            plugins.put(item.get("id").getAsString(), indexed);
        }
        addFile(item.getAsJsonObject("url_struct"));
        if (item.has("images")) {
            for (JsonElement image : item.getAsJsonArray("images")) {
                addFile(image.getAsJsonObject().getAsJsonObject("url_struct"));
            }
        }
        String link = item.has("link") ? item.get("link").getAsString() : "";
        if (kind.equals("youtube")) {
            youtube.add(link);
        } else if (link.startsWith("youtube:")) {
            youtube.add(link.substring(8).split("\\|")[0]);
        }
    }

    private void addFile(JsonObject urlStruct) {
        if (urlStruct != null) {
            files.put(urlStruct.get("uid").getAsString(), urlStruct.get("file_type").getAsString().toUpperCase(Locale.ROOT));
        }
    }

    private static void copyIfAbsent(JsonObject from, String key, JsonObject to, String as) {
        if (!to.has(as)) {
            to.add(as, from.get(key));
        }
    }

    private static String fmt(float v) {
        return v == (int) v ? String.valueOf((int) v) : String.valueOf(v);
    }

    JsonObject magazine(String id) {
        for (JsonObject m : magazines) {
            if (m.get("id").getAsString().equals(id)) {
                return m;
            }
        }
        return null;
    }

    JsonObject need(String id) {
        JsonObject m = magazine(id);
        if (m == null) {
            throw new StubServer.Fail(404, "No magazine " + id);
        }
        return m;
    }

    JsonObject set(String id) {
        for (JsonElement s : sets) {
            if (s.getAsJsonObject().get("id").getAsString().equals(id)) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    /** The set whose subscription package has this id or Play product id, or null. */
    JsonObject setOfPackage(String packageOrProduct) {
        for (JsonElement s : sets) {
            if (packageOf(s.getAsJsonObject(), packageOrProduct) != null) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject packageOf(JsonObject set, String packageOrProduct) {
        for (JsonElement p : set.getAsJsonArray("packages")) {
            JsonObject pack = p.getAsJsonObject();
            if (pack.get("id").getAsString().equals(packageOrProduct)
                    || pack.get("iap_product_id").getAsString().equals(packageOrProduct)) {
                return pack;
            }
        }
        return null;
    }

    /** The issue with this id, or sold under this Play product id, or null. */
    JsonObject magazineOfItem(String idOrProduct) {
        for (JsonObject m : magazines) {
            if (m.get("id").getAsString().equals(idOrProduct)
                    || (m.has("iap_product_id") && m.get("iap_product_id").getAsString().equals(idOrProduct))) {
                return m;
            }
        }
        return null;
    }

    static boolean isFree(JsonObject m) {
        return m.get("iap_price").getAsDouble() == 0;
    }

    static int pageCount(JsonObject m) {
        return m.getAsJsonArray("pages").size();
    }

    static JsonObject page(JsonObject m, int index) {
        JsonArray pages = m.getAsJsonArray("pages");
        return index >= 0 && index < pages.size() ? pages.get(index).getAsJsonObject() : null;
    }

    static int num(JsonObject o, String key) {
        return (int) Float.parseFloat(o.get(key).getAsString());
    }

    /** The whole issue as models.jcsip.Magazine reads it. */
    JsonObject full(JsonObject m) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : m.entrySet()) {
            if (!HIDDEN.contains(e.getKey())) {
                out.add(e.getKey(), e.getValue());
            }
        }
        common(m, out);
        out.addProperty("current_timestamp", System.currentTimeMillis() / 1000);
        out.addProperty("short_url", StubServer.ORIGIN + "/m/" + m.get("id").getAsString());
        JsonObject patterns = new JsonObject();
        patterns.addProperty("page_suffix", FULL);
        patterns.addProperty("tile_suffix", TILE);
        patterns.addProperty("tile_suffix_fixed", TILE);
        patterns.addProperty("block_suffix", BLOCK);
        patterns.addProperty("block_suffix_medium", BLOCK_MEDIUM);
        out.add("img_url_patterns", patterns);
        return out;
    }

    /** The light record (models.jcsip.MagazineMetadata, SetMagazine). */
    JsonObject metadata(JsonObject m) {
        JsonObject out = new JsonObject();
        for (String key : METADATA) {
            if (m.has(key)) {
                out.add(key, m.get(key));
            }
        }
        out.add("name", m.get("title"));
        common(m, out);
        return out;
    }

    private void common(JsonObject m, JsonObject out) {
        String id = m.get("id").getAsString();
        out.addProperty("page_count", pageCount(m));
        String cover = StubServer.ORIGIN + "/covers/" + id;
        out.addProperty("cover_url", cover + "_hr.png");
        out.addProperty("cover_url_sr", cover + "_sr.png");
        out.addProperty("cover_url_mr", cover + "_mr.png");
        out.addProperty("cover_url_hr", cover + "_hr.png");
        // Magazine reads "privacy" 1 as password protected
        out.addProperty("privacy", m.has("password") ? 1 : 0);
        JsonArray packages = new JsonArray();
        JsonObject set = set(m.get("set_id").getAsString());
        if (!isFree(m) && set != null) {
            for (JsonElement p : set.getAsJsonArray("packages")) {
                JsonObject pack = p.getAsJsonObject().deepCopy();
                pack.remove("months");
                JsonObject wrapper = new JsonObject();
                wrapper.add("package", pack);
                packages.add(wrapper);
            }
        }
        out.add("iap_subscription_packages", packages);
    }

    JsonArray metadata(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject m : list) {
            out.add(metadata(m));
        }
        return out;
    }

    List<JsonObject> featured() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : magazines) {
            if (m.has("featured") && m.get("featured").getAsBoolean()) {
                out.add(m);
            }
        }
        return out;
    }

    List<JsonObject> ofSet(String setId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : magazines) {
            if (m.get("set_id").getAsString().equals(setId)) {
                out.add(m);
            }
        }
        return out;
    }

    List<JsonObject> ofCategory(String categoryId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : magazines) {
            if (m.getAsJsonArray("categories").contains(new JsonPrimitive(categoryId))) {
                out.add(m);
            }
        }
        return out;
    }

    /** Issues whose title, volume, description or labels hold every word. */
    List<JsonObject> search(String keywords) {
        List<JsonObject> out = new ArrayList<>();
        String[] words = keywords.toLowerCase(Locale.ROOT).trim().split("[\\s,]+");
        for (JsonObject m : magazines) {
            String text = (m.get("title").getAsString() + " " + m.get("volume").getAsString() + " "
                    + m.get("description").getAsString() + " " + m.get("labels").getAsString()).toLowerCase(Locale.ROOT);
            boolean all = !keywords.trim().isEmpty();
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                out.add(m);
            }
        }
        return out;
    }

    JsonArray setList() {
        JsonArray out = new JsonArray();
        for (JsonElement s : sets) {
            JsonObject set = s.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("id", set.get("id"));
            item.add("name", set.get("name"));
            item.addProperty("issue_count", ofSet(set.get("id").getAsString()).size());
            out.add(item);
        }
        return out;
    }

    static <T> List<T> page(List<T> list, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), list.size());
        return list.subList(from, Math.min(list.size(), from + Math.max(limit, 0)));
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }
}
