/*
 * Stands in for the app's content server, the host behind NetConstants.getAdKey(): the RestApi and
 * RestApi1 POST endpoints that AccessoriDataService calls, and
 * the file downloads under the same base URL (thumbnails, zips, fonts, songs, lyrics, theme
 * detail files). A small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver, free port),
 * started in-process by ContentServer.start(), which also sets the system property
 * content_server_url that MyApplication.onCreate reads.
 *
 * Its data live beside this file, in stubs/server/ under the project directory (the working
 * directory, or the system property content_server_root):
 * - content.json: per data set, the categories (category_id, category_name, description,
 *   isdelete) with their items, or one group without category fields for lists that have no
 *   categories. An item with "status" "1" is new; status is only used for filtering.
 *   Empty size fields (content_size, music_size, *_file_size, package_size, lyric_thumb_size)
 *   are filled in here from the served files, and a theme's theme_content lists the files its
 *   detail file names ("<folder key/name:size>", fetched by the app from uploads/<name>).
 * - files/: the served files, GET <base><path>. The files named by a theme's content_data are
 *   plain ThemeSetting JSON here; they are served encrypted (see ThemeCipher).
 *   www.instagram.com/ and www.facebook.com/ hold social post pages (a link ending in "/" gets the
 *   folder's index.html, as text/html) carrying og:video and og:title, and their small videos.
 * The client id, secret and theme key values are the app's string resources in
 * src/main/res/values (the same values MyApplication puts into NetConstants).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

public final class ContentServer {

    /** The setting MyApplication reads (system property over string resource). */
    public static final String URL_PROPERTY = "content_server_url";

    /** String resources holding the app's local client id, secret and theme key values. */
    static final String RES_CLIENT_ID = "content_client_id";
    static final String RES_SECRET = "content_client_secret";
    static final String RES_THEME_KEY = "content_theme_key";
    static final String RES_THEME_IV = "content_theme_iv";
    static final String RES_THEME_SALT = "content_theme_salt";
    static final String RES_THEME_ALGORITHM = "content_theme_algorithm";

    /** POST path, list name in the answer, data set in content.json, categories or items. */
    private static final String[][] ENDPOINTS = {
            {"RestApi/getThemeCategory/", "theme_category_list", "theme", "categories"},
            {"RestApi/getThemeItem/", "theme_item_list", "theme", "items"},
            {"RestApi/getMusicCategory/", "music_category_list", "music", "categories"},
            {"RestApi/getMusicItem/", "music_item_list", "music", "items"},
            {"RestApi/getBackgroundCategory/", "bg_category_list", "bg", "categories"},
            {"RestApi/getThemeBackground/", "bg_item_list", "bg", "items"},
            {"RestApi/getParticleCategory/", "particle_category_list", "particle", "categories"},
            {"RestApi/getParticlePackage/", "particle_package_list", "particle", "items"},
            {"RestApi/getAllParticleItem/", "particle_item_list", "particle_item", "items"},
            {"RestApi/getVisulizerCategory/", "visulizer_category_list", "visualizer", "categories"},
            {"RestApi/getVisulizer/", "viz_item_list", "visualizer", "items"},
            {"RestApi/getOverlayPanelCategory/", "overlaypanel_category_list", "overlay", "categories"},
            {"RestApi/getOverlayPanel/", "overlay_item_list", "overlay", "items"},
            {"RestApi/getFontFace/", "font_item_list", "font", "items"},
            {"RestApi/getStaticStickerCategory/", "staticsticker_category_list", "static_sticker", "categories"},
            {"RestApi/getStaticSticker/", "sims_item_list", "static_sticker", "items"},
            {"RestApi/getLiveStickerCategory/", "livesticker_category_list", "live_sticker", "categories"},
            {"RestApi/getLiveSticker/", "lives_item_list", "live_sticker", "items"},
            {"RestApi/getParticleFlow/", "flow_item_list", "flow", "items"},
            {"RestApi1/getLyricCategory/", "music_category_list", "lyric", "categories"},
            {"RestApi1/getLyricItem/", "lyric_item_list", "lyric", "items"},
            {"RestApi/getTransition/", "transition_item_list", "transition", "items"},
    };

    /** Size field, and the field naming the file whose byte length it holds. */
    private static final String[][] SIZES = {
            {"content_size", "content_data"}, {"music_size", "music_file"}, {"music_file_size", "music_file"},
            {"bg_file_size", "bg_file_main"}, {"package_size", "package_file"}, {"viz_file_size", "viz_file_main"},
            {"over_file_size", "over_file_main"}, {"font_file_size", "font_file_main"},
            {"sims_file_size", "sims_file_main"}, {"lives_file_size", "lives_file_main"},
            {"flow_file_size", "flow_file_main"}, {"lyric_file_size", "lyricfile"},
            {"lyric_thumb_size", "lyricthumb"}, {"transaction_file_size", "transaction_file_main"},
    };

    /** File field of a theme detail file, and the theme_content key (ThemeFolders.FolderKey) of its folder. */
    private static final String[][] MEMBERS = {
            {"over_file_main", "over_main"}, {"lives_file_main", "live_main"}, {"sims_file_main", "simple_main"},
            {"flow_file_main", "flow_main"}, {"package_file", "particle_main"}, {"font_file_main", "font_main"},
            {"viz_file_main", "viz_main"}, {"music_file", "music_main"}, {"bg_file_main", "wall_main"},
            {"transaction_file_main", "trans_main"}, {"lyricfile", "lyrics_main"},
    };

    private static String baseUrl;

    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> settings;
    private final JsonObject data;

    /**
     * Starts the server once per JVM (the app's RetrofitClient keeps the first base URL) and sets
     * the system property content_server_url to its base URL. Returns "http://127.0.0.1:PORT/".
     */
    public static synchronized String start() throws IOException {
        // Once per JVM: a test sandbox with its own class loader finds the running server's URL.
        if (baseUrl == null) {
            baseUrl = System.getProperty(URL_PROPERTY);
        }
        if (baseUrl == null) {
            File root = new File(System.getProperty("content_server_root", "."));
            ContentServer content = new ContentServer(new File(root, "stubs/server"), new File(root, "src/main/res/values"));
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.createContext("/", content::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "content-server");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            System.setProperty(URL_PROPERTY, baseUrl);
        }
        return baseUrl;
    }

    /** Runs the server alone until killed: prints the base URL. */
    public static void main(String[] args) throws Exception {
        System.out.println(start());
        Thread.currentThread().join();
    }

    ContentServer(File dataDir, File valuesDir) throws IOException {
        settings = readStrings(valuesDir);
        File filesDir = new File(dataDir, "files");
        loadFiles(filesDir, "");
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "content.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        ThemeCipher cipher = new ThemeCipher(setting(RES_THEME_KEY), setting(RES_THEME_IV), setting(RES_THEME_SALT), setting(RES_THEME_ALGORITHM));
        for (JsonElement group : data.getAsJsonArray("theme")) {
            for (JsonElement item : group.getAsJsonObject().getAsJsonArray("items")) {
                // Each theme's detail file: sizes filled, its members listed, then encrypted.
                JsonObject theme = item.getAsJsonObject();
                String path = theme.get("content_data").getAsString();
                JsonObject detail = JsonParser.parseString(new String(file(path), StandardCharsets.UTF_8)).getAsJsonObject();
                fillSizes(detail);
                Set<String> members = new LinkedHashSet<>();
                listMembers(detail, members);
                theme.addProperty("theme_content", String.join("", members));
                files.put(path, cipher.encrypt(detail.toString()));
            }
        }
        fillSizes(data);
    }

    private String setting(String name) {
        String value = settings.get(name);
        if (value == null) {
            throw new IllegalStateException("string resource " + name + " is missing in src/main/res/values");
        }
        return value;
    }

    private static Map<String, String> readStrings(File valuesDir) throws IOException {
        Map<String, String> strings = new HashMap<>();
        File[] xmlFiles = valuesDir.listFiles((dir, name) -> name.endsWith(".xml"));
        if (xmlFiles == null) {
            throw new IOException("no resource folder " + valuesDir);
        }
        try {
            for (File xml : xmlFiles) {
                NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getElementsByTagName("string");
                for (int i = 0; i < nodes.getLength(); i++) {
                    Element e = (Element) nodes.item(i);
                    strings.put(e.getAttribute("name"), e.getTextContent());
                }
            }
        } catch (Exception e) {
            throw new IOException("cannot read " + valuesDir, e);
        }
        return strings;
    }

    private void loadFiles(File dir, String prefix) throws IOException {
        File[] list = dir.listFiles();
        if (list == null) {
            throw new IOException("no folder " + dir);
        }
        for (File f : list) {
            if (f.isDirectory()) {
                loadFiles(f, prefix + f.getName() + "/");
            } else {
                files.put(prefix + f.getName(), Files.readAllBytes(f.toPath()));
            }
        }
    }

    private byte[] file(String path) {
        byte[] bytes = files.get(path);
        if (bytes == null) {
            throw new IllegalStateException("the data name a file missing from stubs/server/files: " + path);
        }
        return bytes;
    }

    /** Sets every empty size field to the byte length of its served file (a written size is kept). */
    private void fillSizes(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement child : e.getAsJsonArray()) {
                fillSizes(child);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String[] size : SIZES) {
                if (o.has(size[0]) && o.has(size[1]) && o.get(size[0]).getAsString().isEmpty()) {
                    o.addProperty(size[0], String.valueOf(file(o.get(size[1]).getAsString()).length));
                }
            }
            for (Map.Entry<String, JsonElement> child : o.entrySet()) {
                fillSizes(child.getValue());
            }
        }
    }

    /** Collects "<key/name:size>" for every file a theme names (downloaded from uploads/<name>). */
    private void listMembers(JsonElement e, Set<String> members) {
        if (e.isJsonArray()) {
            for (JsonElement child : e.getAsJsonArray()) {
                listMembers(child, members);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String[] member : MEMBERS) {
                if (o.has(member[0])) {
                    String path = o.get(member[0]).getAsString();
                    String name = path.substring(path.indexOf("/") + 1);
                    members.add("<" + member[1] + "/" + name + ":" + file("uploads/" + name).length + ">");
                }
            }
            for (Map.Entry<String, JsonElement> child : o.entrySet()) {
                listMembers(child.getValue(), members);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            if ("POST".equals(exchange.getRequestMethod())) {
                for (String[] endpoint : ENDPOINTS) {
                    if (endpoint[0].equals(path)) {
                        JsonObject body = JsonParser.parseString(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
                        send(exchange, 200, "application/json; charset=utf-8", answer(endpoint, body).toString().getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                }
            } else if ("GET".equals(exchange.getRequestMethod())) {
                // A page link ending in "/" is served from its folder's index.html, as text/html.
                String file = path.isEmpty() || path.endsWith("/") ? path + "index.html" : path;
                if (files.containsKey(file)) {
                    send(exchange, 200, file.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream", files.get(file));
                    return;
                }
            }
            send(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /**
     * {"success":true,"last_update":..,"<list>":[..]}: the categories of a data set, or its items
     * filtered by category_id, status and start_from/limit. Unknown appid/appkey get success false.
     */
    JsonObject answer(String[] endpoint, JsonObject body) {
        JsonObject answer = new JsonObject();
        boolean known = setting(RES_CLIENT_ID).equals(text(body, "appid")) && setting(RES_SECRET).equals(text(body, "appkey"));
        answer.addProperty("success", known);
        answer.addProperty("last_update", data.get("last_update").getAsLong());
        JsonArray list = new JsonArray();
        if (known) {
            String category = text(body, "category_id");
            String status = text(body, "status");
            int start = body.has("start_from") ? Integer.parseInt(text(body, "start_from")) : 0;
            int limit = body.has("limit") ? body.get("limit").getAsInt() : Integer.MAX_VALUE;
            int index = 0;
            for (JsonElement g : data.getAsJsonArray(endpoint[2])) {
                JsonObject group = g.getAsJsonObject();
                if (endpoint[3].equals("categories")) {
                    JsonObject entry = group.deepCopy();
                    entry.remove("items");
                    list.add(entry);
                    continue;
                }
                if (category != null && !category.equals(text(group, "category_id"))) {
                    continue;
                }
                for (JsonElement i : group.getAsJsonArray("items")) {
                    JsonObject item = i.getAsJsonObject().deepCopy();
                    if (status != null && !status.equals(text(item, "status"))) {
                        continue;
                    }
                    if (index++ >= start && list.size() < limit) {
                        item.remove("status");
                        list.add(item);
                    }
                }
            }
        }
        answer.add(endpoint[1], list);
        return answer;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The theme data encryption that the app's LodTransfar reverses (evrivex.particle.videostatus
     * .onlineTheme.LodTransfar, same four values in the same order as its constructor):
     * - key: PBKDF2WithHmacSHA1 over the chars of secretKey, salt = UTF-8 bytes of salt, 1000
     *   iterations, 128 bits, used as an AES key;
     * - IV: the first 16 bytes of SHA-256 over the UTF-8 bytes of initVector;
     * - cipher: AES/CBC/PKCS5Padding over the UTF-8 ThemeSetting JSON (algorithm only names the
     *   key set in LodTransfar's error text);
     * - file text: Base64 (standard alphabet, padded, no line breaks) of the cipher bytes.
     */
    static final class ThemeCipher {
        private final String secretKey;
        private final String initVector;
        private final String salt;

        ThemeCipher(String secretKey, String initVector, String salt, String algorithm) {
            this.secretKey = secretKey;
            this.initVector = initVector;
            this.salt = salt;
        }

        byte[] encrypt(String json) {
            try {
                SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                PBEKeySpec spec = new PBEKeySpec(secretKey.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 1000, 128);
                SecretKeySpec key = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
                byte[] iv = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(initVector.getBytes(StandardCharsets.UTF_8)), 16);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
                byte[] bytes = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
                return Base64.getEncoder().encode(bytes);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
