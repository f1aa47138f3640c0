/*
 * Stub server (the stand-in for the magazine service): this part stands in for the outside
 * services the app reaches through the same server setting, from stubs/server/data/services.json:
 * Vimeo's api/v2/video/{id}.json, SoundCloud's resolve.json and track stream, and Twitter's
 * OAuth 1.0a request_token, authenticate (approves at once for the data's user) and access_token
 * as twitter4j calls them.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Outside {

    private static final Pattern VIMEO = Pattern.compile("/api/v2/video/(\\w+)\\.json");
    private static final Pattern VIMEO_THUMBNAIL = Pattern.compile("/vimeo/thumbnails/(\\w+)_(\\d+)x(\\d+)\\.png");
    private static final Pattern STREAM = Pattern.compile("/soundcloud/tracks/(\\w+)/stream");

    private final Media mMedia;
    private final JsonObject mServices;
    /** Twitter request tokens: token to {secret, callback, verifier}. */
    private final Map<String, String[]> mRequestTokens = new HashMap<>();

    Outside(Media media, JsonObject services) {
        mMedia = media;
        mServices = services;
    }

    boolean handle(StubServer.Call c, String path) throws IOException {
        Matcher m;
        if ((m = VIMEO.matcher(path)).matches()) {
            JsonObject video = find("vimeo", "id", m.group(1));
            String thumbnail = StubServer.ORIGIN + "/vimeo/thumbnails/" + m.group(1);
            List<Object> answer = new ArrayList<>();
            // Only these fields are answered, a subset of what Vimeo's v2 video JSON carries, and
            // the thumbnail URLs lead to PNGs drawn by this server rather than to Vimeo's image
            // host.
            answer.add(Catalog.map("id", video.get("id").getAsLong(), "title", video.get("title").getAsString(),
                    "user_name", video.get("user_name").getAsString(), "duration", video.get("duration").getAsInt(),
                    "thumbnail_small", thumbnail + "_100x75.png", "thumbnail_medium", thumbnail + "_200x150.png",
                    "thumbnail_large", thumbnail + "_640x360.png"));
            c.json(200, answer);
        } else if ((m = VIMEO_THUMBNAIL.matcher(path)).matches()) {
            find("vimeo", "id", m.group(1));
            mMedia.png(c, Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Media.colour("vimeo " + m.group(1)));
        } else if (path.equals("/resolve.json")) {
            clientId(c);
            JsonObject track = find("soundcloud", "permalink_url", trackPage(c.need("url")));
            String id = track.get("id").getAsString();
            // The track is answered directly with 200, whereas SoundCloud's resolve answers with a
            // redirect to the track's API resource.
            c.json(200, Catalog.map("kind", "track", "id", Long.parseLong(id), "title", track.get("title").getAsString(),
                    "permalink_url", track.get("permalink_url").getAsString(),
                    "stream_url", StubServer.ORIGIN + "/soundcloud/tracks/" + id + "/stream",
                    "user", Catalog.map("username", track.get("username").getAsString())));
        } else if ((m = STREAM.matcher(path)).matches()) {
            clientId(c);
            find("soundcloud", "id", m.group(1));
            // Every track id found in the data gets the same sound.mp3, unlike SoundCloud, which
            // streams each track's own audio.
            mMedia.file(c, "sound.mp3", "audio/mpeg");
        } else if (path.equals("/oauth/request_token")) {
            requestToken(c);
        } else if (path.equals("/oauth/authenticate") || path.equals("/oauth/authorize")) {
            authenticate(c);
        } else if (path.equals("/oauth/access_token")) {
            accessToken(c);
        } else {
            return false;
        }
        return true;
    }

    private JsonObject find(String service, String key, String value) {
        for (JsonElement e : mServices.getAsJsonArray(service)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.Fail(404, "No " + service + " item " + value);
    }

    private static void clientId(StubServer.Call c) {
        // Any non-empty client_id is accepted here, whereas SoundCloud rejects ids that are not
        // registered to an app.
        String clientId = c.param("client_id");
        if (clientId == null || clientId.isEmpty()) {
            throw new StubServer.Fail(401, "A client_id is needed");
        }
    }

    /** The track page without query, fragment or trailing "/", on https. */
    private static String trackPage(String url) {
        String page = url.replaceFirst("[?#].*$", "").replaceFirst("/+$", "");
        return page.replaceFirst("^http://", "https://");
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- Twitter OAuth 1.0a: parameters come in the Authorization header and in the form

    private static Map<String, String> oauth(StubServer.Call c) {
        Map<String, String> params = new HashMap<>();
        String header = c.header("Authorization");
        if (header != null && header.startsWith("OAuth ")) {
            Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
            while (m.find()) {
                params.put(m.group(1), StubServer.decode(m.group(2)));
            }
        }
        for (Map.Entry<String, List<String>> e : c.fields.entrySet()) {
            params.put(e.getKey(), e.getValue().get(0));
        }
        params.putAll(c.query);
        // Only the presence of oauth_consumer_key is checked: the signature, timestamp and nonce
        // go unchecked, unlike Twitter, which rejects a request whose OAuth signature does not
        // verify.
        if (params.get("oauth_consumer_key") == null) {
            throw new StubServer.Fail(401, "Not an OAuth request");
        }
        return params;
    }

    private void requestToken(StubServer.Call c) throws IOException {
        Map<String, String> params = oauth(c);
        String token = random();
        String secret = random();
        String callback = params.containsKey("oauth_callback") ? params.get("oauth_callback") : "oob";
        synchronized (mRequestTokens) {
            mRequestTokens.put(token, new String[]{secret, callback, null});
        }
        c.text(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
    }

    private void authenticate(StubServer.Call c) throws IOException {
        String token = c.need("oauth_token");
        String[] state;
        synchronized (mRequestTokens) {
            state = mRequestTokens.get(token);
            if (state == null) {
                throw new StubServer.Fail(404, "Unknown request token");
            }
            state[2] = random();
        }
        JsonObject user = mServices.getAsJsonObject("twitter");
        if ("oob".equals(state[1])) {
            c.text(200, "text/html; charset=utf-8", "<html><head><title>Authorized</title></head><body><p>@"
                    + user.get("screen_name").getAsString() + " authorized the app. PIN: " + state[2] + "</p></body></html>");
            return;
        }
        String location = state[1] + (state[1].contains("?") ? "&" : "?") + "oauth_token="
                + URLEncoder.encode(token, "UTF-8") + "&oauth_verifier=" + URLEncoder.encode(state[2], "UTF-8");
        c.ex.getResponseHeaders().set("Location", location);
        c.send(302, "text/plain", new byte[0]);
    }

    private void accessToken(StubServer.Call c) throws IOException {
        Map<String, String> params = oauth(c);
        String[] state;
        synchronized (mRequestTokens) {
            state = mRequestTokens.get(params.get("oauth_token"));
            if (state == null || state[2] == null || !state[2].equals(params.get("oauth_verifier"))) {
                throw new StubServer.Fail(401, "Invalid request token or verifier");
            }
            mRequestTokens.remove(params.get("oauth_token"));
        }
        JsonObject user = mServices.getAsJsonObject("twitter");
        String userId = user.get("user_id").getAsString();
        c.text(200, "text/plain", "oauth_token=" + userId + "-" + random() + "&oauth_token_secret=" + random()
                + "&user_id=" + userId
                + "&screen_name=" + user.get("screen_name").getAsString());
    }
}
