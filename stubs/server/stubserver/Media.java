/*
 * Stub server: stands in for the magazine service's images and files: page images, zoom tiles,
 * covers and thumbnails (plain PNGs of one colour per page, made at the size asked), the files
 * under server_url (gallery and popup images made the same way; the short video and sound in
 * stubs/server/data/media), and hands the Vimeo, SoundCloud and Twitter paths to Outside.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Media {

    /** Page images under img_base_url, in Catalog's patterns: full page, block of layer 1 or 3, tile. */
    private static final Pattern ISSUE_FILE = Pattern.compile("/issues/(\\w+)/(\\d+)(?:(-0)|_([13])_(\\d+)|_t_(\\d+)_(\\d+))\\.\\w+");
    private static final Pattern COVER = Pattern.compile("/covers/(\\w+)_(sr|mr|hr|\\d+)\\.png");
    private static final Pattern CONTENT = Pattern.compile("/content/(\\w+)/(\\w{3})/(\\w{3})/(\\w+?)(_\\d+)?\\.(\\w+)");

    private final Catalog mCatalog;
    private final Outside mOutside;
    private final Path mFiles;

    Media(Catalog catalog, JsonObject services, Path files) {
        mCatalog = catalog;
        mFiles = files;
        mOutside = new Outside(this, services);
    }

    boolean handle(StubServer.Call c, String path) throws IOException {
        Matcher m;
        if ((m = ISSUE_FILE.matcher(path)).matches()) {
            issueImage(c, m);
        } else if ((m = COVER.matcher(path)).matches()) {
            JsonObject magazine = mCatalog.need(m.group(1));
            String size = m.group(2);
            int width = size.equals("sr") ? 160 : size.equals("mr") ? 320 : size.equals("hr") ? 640 : Integer.parseInt(size);
            png(c, width, width * Catalog.num(magazine, "height") / Catalog.num(magazine, "width"), pageColour(magazine, 0));
        } else if ((m = CONTENT.matcher(path)).matches()) {
            content(c, m);
        } else if (path.equals("/Frontend/WebService/pageThumbnailList.php")) {
            thumbnails(c);
        } else if (path.equals("/Frontend/WebService/videoThumbnail.php")) {
            String uid = c.need("uID");
            if (!"MP4".equals(mCatalog.files.get(uid)) && !"FLV".equals(mCatalog.files.get(uid))) {
                throw new StubServer.Fail(404, "No video " + uid);
            }
            png(c, 320, 180, colour(uid));
        } else if (path.equals("/Frontend/WebService/getYoutubeThumbnail.php")) {
            String video = c.need("f");
            if (!mCatalog.youtube.contains(video)) {
                throw new StubServer.Fail(404, "No YouTube video " + video);
            }
            png(c, 480, 360, colour(video));
        } else {
            return mOutside.handle(c, path);
        }
        return true;
    }

    private void issueImage(StubServer.Call c, Matcher m) throws IOException {
        JsonObject magazine = mCatalog.need(m.group(1));
        int index = Integer.parseInt(m.group(2));
        JsonObject page = Catalog.page(magazine, index);
        if (page == null) {
            throw new StubServer.Fail(404, "No page " + index);
        }
        int magazineWidth = Catalog.num(magazine, "width");
        int magazineHeight = Catalog.num(magazine, "height");
        int pageHeight = Catalog.num(page, "height");
        int l2Width = Catalog.num(page, "l2_width");
        int l2Height = l2Width * pageHeight / magazineWidth;
        Color colour = pageColour(magazine, index);
        if (m.group(3) != null) {
            png(c, l2Width, l2Height, colour);
        } else if (m.group(4) != null) {
            // one block per magazine height of the page; layer 1 for phones, 3 (medium) for tablets
            int block = Integer.parseInt(m.group(5));
            if (block >= (pageHeight + magazineHeight - 1) / magazineHeight) {
                throw new StubServer.Fail(404, "No block " + block + " on page " + index);
            }
            int width = Catalog.num(magazine, m.group(4).equals("1") ? "imgWz1" : "imgWz2");
            png(c, width, width * magazineHeight / magazineWidth, colour);
        } else {
            int tileWidth = Catalog.num(magazine, "z2TileWidth");
            int tileHeight = Catalog.num(magazine, "z2TileHeight");
            int row = Integer.parseInt(m.group(6));
            int column = Integer.parseInt(m.group(7));
            if (row * tileHeight >= l2Height || column * tileWidth >= l2Width) {
                throw new StubServer.Fail(404, "No tile " + row + "_" + column + " on page " + index);
            }
            png(c, tileWidth, tileHeight, colour);
        }
    }

    /** pageThumbnailList.php: pages start .. start + num - 1 side by side, height pixels high. */
    private void thumbnails(StubServer.Call c) throws IOException {
        JsonObject magazine = mCatalog.need(c.need("mID"));
        int height = Integer.parseInt(c.need("height"));
        int start = Integer.parseInt(c.need("start"));
        int count = Catalog.pageCount(magazine);
        if (start < 0 || start >= count) {
            throw new StubServer.Fail(404, "No page " + start);
        }
        int end = Math.min(count, start + Math.max(1, Integer.parseInt(c.need("num"))));
        int[] widths = new int[end - start];
        int total = 0;
        for (int i = start; i < end; i++) {
            JsonObject page = Catalog.page(magazine, i);
            widths[i - start] = height * Catalog.num(page, "width") / Catalog.num(page, "height");
            total += widths[i - start];
        }
        BufferedImage image = new BufferedImage(total, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        for (int i = start, x = 0; i < end; x += widths[i - start], i++) {
            g.setColor(pageColour(magazine, i));
            g.fillRect(x, 0, widths[i - start], height);
        }
        g.dispose();
        c.send(200, "image/png", encode(image));
    }

    /** server_url + folder/uid[0..3]/uid[3..6]/uid[suffix].TYPE for a file the pages name. */
    private void content(StubServer.Call c, Matcher m) throws IOException {
        String uid = m.group(4);
        String type = mCatalog.files.get(uid);
        String extension = m.group(6).toUpperCase(java.util.Locale.ROOT);
        boolean same = type != null && (type.equals(extension) || (type.equals("FLV") && extension.equals("MP4")));
        if (!same || !uid.startsWith(m.group(2) + m.group(3)) || !m.group(1).equals(folder(type))) {
            throw new StubServer.Fail(404, "No file " + c.path);
        }
        if (type.equals("MP3")) {
            file(c, "sound.mp3", "audio/mpeg");
        } else if (folder(type).equals("video")) {
            file(c, "clip.mp4", "video/mp4");
        } else {
            // a suffix (the gallery's "_3") asks for the gallery size
            png(c, m.group(5) == null ? 1024 : 800, m.group(5) == null ? 768 : 600, colour(uid));
        }
    }

    private static String folder(String type) {
        switch (type) {
            case "PNG":
            case "GIF":
            case "JPG":
                return "image";
            case "MP3":
                return "sound";
            case "SWF":
                return "flash";
            default:
                return "video";
        }
    }

    void file(StubServer.Call c, String name, String type) throws IOException {
        c.send(200, type, Files.readAllBytes(mFiles.resolve(name)));
    }

    void png(StubServer.Call c, int width, int height, Color colour) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        g.dispose();
        c.send(200, "image/png", encode(image));
    }

    private static byte[] encode(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** One light colour per page of an issue. */
    static Color pageColour(JsonObject magazine, int page) {
        return colour(magazine.get("id").getAsString() + "/" + page);
    }

    static Color colour(String key) {
        return Color.getHSBColor((key.hashCode() & 0xffff) / 65536f, 0.4f, 0.9f);
    }
}
