/*
 * Stand-in for the app's backend, and for the YouTube Data API and the media host the app also
 * calls. JDK only (com.sun.net.httpserver) plus org.json; everything is kept in memory, seeded
 * from seed.json beside this class. Start it on a free port and point the app at baseUrl().
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    /** Blocks per feed page. */
    private static final int PAGE = 6;
    /** Posts that act for the signed-in user. */
    private static final List<String> LOGIN_NEEDED = Arrays.asList("editprofile", "createarticle",
            "createyoutubevideo", "createquestion", "createanswer", "upvoteownvote", "addthisitem");

    private final HttpServer server;
    private final ExecutorService pool;
    private final String base;

    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    /** Every stored block (videos, questions, answers, shorts and the feed extras), newest first. */
    private final List<JSONObject> items = new ArrayList<>();
    private final List<String> videoFeedExtras = new ArrayList<>();
    private final Map<String, Set<String>> votes = new HashMap<>();
    private final Map<String, List<String>> saved = new HashMap<>();
    private final Map<String, JSONObject> registrations = new HashMap<>();
    private final Map<String, String> youtubeTitles = new HashMap<>();
    private final Map<String, byte[]> media = new ConcurrentHashMap<>();
    private JSONObject envelopes = new JSONObject();
    /**
     * The banner the service runs on the home feed's first page (none until set): a promo for another
     * app, or an update prompt, sent only to app versions (the "app_version" header) below its "update_app".
     */
    private JSONObject banner;
    /** Source of new ids; starts above the seeded ones. */
    private int nextId = 1000;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        loadSeed();
        server.setExecutor(pool);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public static BackendServer start(int port) {
        try {
            BackendServer backend = new BackendServer(port);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the backend stand-in on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return base;
    }

    public synchronized void setBanner(JSONObject banner) {
        this.banner = banner;
    }

    /** What the app sent with this push registration id, or null. */
    public synchronized JSONObject registration(String regId) {
        return registrations.get(regId);
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + backend.baseUrl());
        Thread.currentThread().join();
    }

    // ---- seed ----

    private void loadSeed() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IOException("seed.json not on the classpath");
        }
        try {
            JSONObject seed = new JSONObject(new String(readAll(in), UTF8).replace("{base}", base));
            JSONArray seedUsers = seed.getJSONArray("users");
            for (int i = 0; i < seedUsers.length(); i++) {
                JSONObject user = seedUsers.getJSONObject(i);
                passwords.put(user.getString("id"), (String) user.remove("password"));
                users.put(user.getString("id"), user);
            }
            JSONObject titles = seed.getJSONObject("youtube");
            for (Iterator<String> it = titles.keys(); it.hasNext(); ) {
                String id = it.next();
                addYoutubeVideo(id, titles.getString(id));
            }
            JSONArray blocks = seed.getJSONArray("blocks");
            for (int i = blocks.length() - 1; i >= 0; i--) {
                JSONObject block = blocks.getJSONObject(i);
                items.add(block.optString("ty").equals("vv") ? block.put("eid", block.getString("id")) : block);
            }
            JSONArray extras = seed.getJSONArray("videofeed");
            for (int i = 0; i < extras.length(); i++) {
                videoFeedExtras.add(extras.getString(i));
            }
            envelopes = seed.getJSONObject("envelopes");
            JSONArray files = seed.getJSONArray("media");
            for (int i = 0; i < files.length(); i++) {
                media.put(files.getString(i), MediaFiles.generate(files.getString(i)));
            }
        } catch (JSONException e) {
            throw new IOException("Bad seed.json", e);
        } finally {
            in.close();
        }
    }

    private void addYoutubeVideo(String videoId, String title) {
        youtubeTitles.put(videoId, title);
        media.put("yt/" + videoId + ".png", MediaFiles.generate("yt/" + videoId + ".png"));
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("media/")) {
                byte[] file = media.get(path.substring("media/".length()));
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file, MediaFiles.contentType(path));
                return;
            }
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            JSONObject json = body.length > 0 && body[0] == '{' ? new JSONObject(new String(body, UTF8)) : new JSONObject();
            JSONObject out;
            synchronized (this) {
                // Only the id parameter is read for youtube/v3/videos here. The part and key
                // parameters are never checked, and a missing id gives an empty items list. The
                // YouTube Data API instead answers with an error when part, credentials or a
                // filter such as id are missing.
                out = path.equals("youtube/v3/videos") ? youtubeVideos(query.get("id")) : route(ex, path, query, json, body);
            }
            send(ex, out == null ? 404 : 200, (out == null ? fail("Unknown path " + path) : out).toString().getBytes(UTF8),
                    "application/json; charset=utf-8");
        } catch (Exception e) {
            send(ex, 500, fail(String.valueOf(e)).toString().getBytes(UTF8), "application/json; charset=utf-8");
        }
    }

    private static void send(HttpExchange ex, int code, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject route(HttpExchange ex, String fullPath, Map<String, String> query, JSONObject json, byte[] body)
            throws JSONException {
        String path = fullPath.startsWith("api/v1/") ? fullPath.substring("api/v1/".length()) : fullPath;
        String[] seg = path.split("/");
        String arg = seg.length > 1 ? seg[1] : "";
        String viewer = viewer(ex, json);
        if (viewer == null && LOGIN_NEEDED.contains(seg[0])) {
            return fail("Please login first");
        }
        switch (seg[0]) {
            case "getvideofeed":
                JSONObject feed = page(fullPath, query, videoFeed(), viewer, envelopes.optJSONObject("getvideofeed"));
                String version = ex.getRequestHeaders().getFirst("app_version");
                boolean wanted = banner != null && !query.containsKey("page") && (!banner.has("update_app")
                        || version != null && Integer.parseInt(version) < banner.getInt("update_app"));
                return wanted ? feed.put("banner", banner) : feed;
            case "getfeed":
                return page(fullPath, query, select("qa", null, null), viewer, envelopes.optJSONObject("getfeed"));
            case "getpostfeed":
                return page(fullPath, query, select("avh", null, null), viewer, null);
            case "ssearch":
                return page(fullPath, query, search("avh", query.get("query")), viewer, null);
            case "qsearch":
                return page(fullPath, query, search("qa", query.get("query")), viewer, null);
            case "vsearch":
                return page(fullPath, query, search("vv", query.get("query")), viewer, null);
            case "usearch":
                return page(fullPath, query, searchUsers(query.get("query")), viewer, null);
            case "usershorts":
                return page(fullPath, query, select("avh", "db", arg), viewer, null);
            case "uservideos":
                return page(fullPath, query, select("vv", "db", arg), viewer, null);
            case "myquestions":
                return page(fullPath, query, select("qa", "db", arg), viewer, null);
            case "taggedrhymes":
                return page(fullPath, query, select(null, "tag", query.get("tag")), viewer, null);
            case "saveditems":
                return page(fullPath, query, savedItems(viewer), viewer, null);
            case "getquestion":
                return question(arg, viewer);
            case "getarticle":
                return shortPage(arg, viewer);
            case "profile":
                return users.containsKey(arg) ? ok(new JSONObject().put("user", users.get(arg))) : fail("User not found");
            case "signupuser":
                return signUp(ex, json);
            case "logout":
                tokens.remove(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
                return ok(null);
            case "editprofile":
                return editProfile(viewer, json);
            case "saveuserimage":
            case "saveimage":
                return upload(body);
            case "createarticle":
                return createArticle(viewer, json);
            case "createyoutubevideo":
                return createVideo(viewer, json);
            case "createquestion":
                return createQuestion(viewer, json);
            case "createanswer":
                return createAnswer(viewer, json);
            case "upvoteownvote":
                return vote(viewer, json);
            case "addthisitem":
                return saveItem(viewer, json);
            case "updateactivity":
                return updateActivity(viewer, json);
            case "loginappbaby":
            case "registerappbaby":
            case "logout-app":
            case "register-app":
                if (json.optString("reg_id").isEmpty()) {
                    return fail("Missing reg_id");
                }
                registrations.put(json.getString("reg_id"), json);
                return ok(null);
            default:
                return null;
        }
    }

    /** The signed-in user: the Authorization token first, else the "db" id in the body. */
    private String viewer(HttpExchange ex, JSONObject json) {
        String byToken = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
        if (byToken != null) {
            return byToken;
        }
        return users.containsKey(json.optString("db")) ? json.optString("db") : null;
    }

    private static JSONObject ok(Object data) throws JSONException {
        JSONObject out = new JSONObject().put("msc", "700");
        return data == null ? out : out.put("data", data);
    }

    private static JSONObject fail(String message) {
        try {
            return new JSONObject().put("msc", "600").put("msg", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- feeds ----

    private JSONObject page(String path, Map<String, String> query, List<JSONObject> all, String viewer, JSONObject extra)
            throws JSONException {
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(query.containsKey("page") ? query.get("page") : "1"));
        } catch (NumberFormatException ignored) {
        }
        int from = (page - 1) * PAGE;
        JSONArray blocks = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + PAGE); i++) {
            blocks.put(render(all.get(i), viewer));
        }
        JSONObject out = ok(null).put("blocks", blocks);
        if (page == 1 && extra != null) {
            for (Iterator<String> it = extra.keys(); it.hasNext(); ) {
                String key = it.next();
                out.put(key, extra.get(key));
            }
        }
        if (from + PAGE < all.size()) {
            Map<String, String> next = new LinkedHashMap<>(query);
            next.put("page", String.valueOf(page + 1));
            StringBuilder url = new StringBuilder(base).append(path).append('?');
            for (Map.Entry<String, String> e : next.entrySet()) {
                url.append(encode(e.getKey())).append('=').append(encode(e.getValue())).append('&');
            }
            out.put("next", url.substring(0, url.length() - 1));
        }
        return out;
    }

    /** Videos newest first, with one feed extra after every second video and the rest at the end. */
    private List<JSONObject> videoFeed() {
        List<JSONObject> extras = new ArrayList<>();
        for (String id : videoFeedExtras) {
            JSONObject extra = find(id);
            if (extra != null) {
                extras.add(extra);
            }
        }
        List<JSONObject> out = new ArrayList<>();
        int count = 0;
        for (JSONObject video : select("vv", null, null)) {
            out.add(video);
            if (++count % 2 == 0 && !extras.isEmpty()) {
                out.add(extras.remove(0));
            }
        }
        out.addAll(extras);
        return out;
    }

    /** Stored items of one type (null = any) whose key equals value (null key = all). */
    private List<JSONObject> select(String type, String key, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject item : items) {
            if ((type == null || type.equals(item.optString("ty"))) && (key == null || item.optString(key).equals(value))) {
                out.add(item);
            }
        }
        return out;
    }

    private List<JSONObject> search(String type, String text) throws JSONException {
        String needle = String.valueOf(text).toLowerCase(Locale.ROOT);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject item : select(type, null, null)) {
            StringBuilder hay = new StringBuilder();
            for (String key : new String[]{"t", "q", "cust", "comment", "tag"}) {
                hay.append(item.optString(key)).append(' ');
            }
            JSONArray sub = item.optJSONArray("subData");
            for (int i = 0; sub != null && i < sub.length(); i++) {
                hay.append(sub.getJSONObject(i).optString("des")).append(' ');
            }
            hay.append(youtubeTitles.containsKey(item.optString("videoid")) ? youtubeTitles.get(item.optString("videoid")) : "");
            if (hay.toString().toLowerCase(Locale.ROOT).contains(needle)) {
                out.add(new JSONObject(item.toString()).put("fs", true));
            }
        }
        return out;
    }

    private List<JSONObject> searchUsers(String text) throws JSONException {
        String needle = String.valueOf(text).toLowerCase(Locale.ROOT);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject user : users.values()) {
            if (user.optString("name").toLowerCase(Locale.ROOT).contains(needle)) {
                out.add(new JSONObject().put("ty", "usr").put("id", "usr_" + user.getString("id"))
                        .put("db", user.getString("id")).put("fs", true));
            }
        }
        return out;
    }

    private List<JSONObject> savedItems(String viewer) {
        List<JSONObject> out = new ArrayList<>();
        if (viewer != null && saved.containsKey(viewer)) {
            for (String id : saved.get(viewer)) {
                JSONObject item = find(id);
                if (item != null) {
                    out.add(item);
                }
            }
        }
        return out;
    }

    /** A copy of the item as the app reads it: author, counts and the viewer's own flags filled in. */
    private JSONObject render(JSONObject item, String viewer) throws JSONException {
        JSONObject out = new JSONObject(item.toString());
        if (users.containsKey(item.optString("db"))) {
            out.put("user", users.get(item.optString("db")));
        }
        String id = item.optString("id");
        String type = item.optString("ty");
        if (type.equals("avh")) {
            out.put("saved", viewer != null && saved.containsKey(viewer) && saved.get(viewer).contains(id));
            out.put("lf", votes.containsKey(id) && votes.get(id).contains(viewer));
        } else if (type.equals("ans")) {
            Set<String> voters = votes.containsKey(id) ? votes.get(id) : new HashSet<String>();
            out.put("uc", voters.size()).put("uf", voters.contains(viewer));
        } else if (type.equals("qa")) {
            List<JSONObject> answers = select("ans", "qid", id);
            out.put("cc", answers.size());
            if (!answers.isEmpty()) {
                out.put("comt", answers.get(0).optString("comment")).put("user", users.get(answers.get(0).optString("db")));
            }
        }
        return out;
    }

    private JSONObject question(String id, String viewer) throws JSONException {
        JSONObject question = find(id);
        if (question == null || !question.optString("ty").equals("qa")) {
            return fail("Question not found");
        }
        question.put("vc", question.optLong("vc") + 1);
        JSONArray blocks = new JSONArray().put(render(question, viewer));
        List<JSONObject> answers = select("ans", "qid", id);
        for (int i = answers.size() - 1; i >= 0; i--) {
            blocks.put(render(answers.get(i), viewer));
        }
        return ok(render(question, viewer)).put("blocks", blocks);
    }

    private JSONObject shortPage(String id, String viewer) throws JSONException {
        JSONObject item = find(id);
        if (item == null || !item.optString("ty").equals("avh")) {
            return fail("Short not found");
        }
        JSONObject header = render(item, viewer).put("ty", "afv");
        return ok(render(item, viewer)).put("blocks", new JSONArray().put(header));
    }

    private JSONObject find(String id) {
        for (JSONObject item : items) {
            if (item.optString("id").equals(id)) {
                return item;
            }
        }
        return null;
    }

    /** The viewer's earlier post with this temp_id: a retried post updates it instead of adding another. */
    private JSONObject findByTempId(String viewer, String tempId) {
        for (JSONObject item : items) {
            if (!tempId.isEmpty() && item.optString("temp_id").equals(tempId) && item.optString("db").equals(viewer)) {
                return item;
            }
        }
        return null;
    }

    // ---- users ----

    private JSONObject signUp(HttpExchange ex, JSONObject json) throws JSONException {
        JSONObject data = json.optJSONObject("userData");
        if (data == null) {
            return fail("Missing user details");
        }
        String email = data.optString("email").trim().toLowerCase(Locale.ROOT);
        String name = data.optString("name").trim();
        JSONObject user;
        if (json.optBoolean("fromFb")) {
            String fbId = data.optString("id");
            if (fbId.isEmpty()) {
                return fail("Facebook login failed, try again");
            }
            user = findUser("fb_id", fbId);
            user = user == null && !email.isEmpty() ? findUser("email", email) : user;
            user = user == null ? newUser(name.isEmpty() ? data.optString("first_name") : name, email) : user;
            user.put("fb_id", fbId);
            if (data.has("gender")) {
                user.put("gender", data.optString("gender"));
            }
            JSONObject picture = data.optJSONObject("picture");
            if (user.optString("image").isEmpty() && picture != null && picture.optJSONObject("data") != null) {
                user.put("image", picture.getJSONObject("data").optString("url"));
            }
        } else {
            String password = data.optString("password");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return fail("Please enter a valid email");
            }
            if (password.length() < 6) {
                return fail("Password must have at least 6 characters");
            }
            user = findUser("email", email);
            if (user == null) {
                if (name.isEmpty()) {
                    return fail("Please enter your name");
                }
                user = newUser(name, email);
                passwords.put(user.getString("id"), password);
            } else if (!password.equals(passwords.get(user.getString("id")))) {
                return fail("Wrong password for " + email);
            }
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.getString("id"));
        ex.getResponseHeaders().set("Authorization", token);
        return ok(new JSONObject().put("user", user));
    }

    private JSONObject findUser(String key, String value) {
        for (JSONObject user : users.values()) {
            if (user.optString(key).equalsIgnoreCase(value)) {
                return user;
            }
        }
        return null;
    }

    private JSONObject newUser(String name, String email) throws JSONException {
        JSONObject user = new JSONObject().put("id", "u" + nextId++).put("name", name).put("email", email)
                .put("image", "").put("about", "").put("blog", "").put("tag", "").put("credits", 0)
                .put("pv", 0).put("ut", String.valueOf(System.currentTimeMillis()));
        users.put(user.getString("id"), user);
        return user;
    }

    private JSONObject editProfile(String viewer, JSONObject json) throws JSONException {
        JSONObject user = users.get(viewer);
        for (String key : new String[]{"name", "about", "blog", "email", "gender"}) {
            if (json.has(key)) {
                user.put(key, json.optString(key));
            }
        }
        if (json.has("profile_img")) {
            user.put("image", json.optString("profile_img"));
        }
        JSONArray children = json.optJSONArray("chrn");
        if (children != null && children.optJSONObject(0) != null) {
            JSONObject child = children.getJSONObject(0);
            if (child.optString("id").isEmpty()) {
                child.put("id", "c" + nextId++);
            }
            user.put("chrn", new JSONArray().put(child));
        }
        user.put("ut", String.valueOf(System.currentTimeMillis()));
        return ok(user);
    }

    /** Stores the multipart field "picture"; the part delimiter is read from the body's first line. */
    private JSONObject upload(byte[] body) throws JSONException {
        int firstLineEnd = indexOf(body, "\r\n".getBytes(LATIN1), 0);
        if (firstLineEnd <= 0) {
            return fail("No picture in the upload");
        }
        byte[] delimiter = ("\r\n" + new String(body, 0, firstLineEnd, LATIN1)).getBytes(LATIN1);
        int pos = firstLineEnd + 2;
        while (pos < body.length) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(LATIN1), pos);
            int dataEnd = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
            if (dataEnd < 0) {
                break;
            }
            String headers = new String(body, pos, headersEnd - pos, LATIN1);
            if (headers.contains("name=\"picture\"")) {
                Matcher ext = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"").matcher(headers);
                String name = "uploads/" + UUID.randomUUID() + (ext.find() && ext.group(1) != null ? ext.group(1) : ".jpg");
                media.put(name, Arrays.copyOfRange(body, headersEnd + 4, dataEnd));
                return ok(new JSONObject().put("image_pre", base + "media/").put("image_name", name));
            }
            pos = dataEnd + delimiter.length + 2;
        }
        return fail("No picture in the upload");
    }

    // ---- posts ----

    private JSONObject newItem(String type, String prefix, String author, JSONObject json) throws JSONException {
        String id = prefix + nextId++;
        JSONObject item = new JSONObject().put("ty", type).put("id", id).put("db", author)
                .put("ct", System.currentTimeMillis()).put("temp_id", json.optString("temp_id"));
        items.add(0, item);
        return item;
    }

    private JSONObject createArticle(String viewer, JSONObject json) throws JSONException {
        JSONArray subData = json.optJSONArray("subData");
        JSONObject sub = subData == null ? null : subData.optJSONObject(0);
        String title = json.optString("title").trim();
        if (title.isEmpty() || sub == null || sub.optString("des").trim().isEmpty()) {
            return fail("A short needs a title and a description");
        }
        JSONObject item = json.has("id") ? find(json.optString("id")) : findByTempId(viewer, json.optString("temp_id"));
        if (json.has("id") && (item == null || !item.optString("ty").equals("avh"))) {
            return fail("Short not found");
        }
        if (item != null && !mayModerate(viewer, item)) {
            return fail("You can only edit your own shorts");
        }
        if (item == null) {
            item = newItem("avh", "s", viewer, json).put("vc", 0).put("lc", 0).put("cc", 0).put("status", 0)
                    .put("isApproved", false);
            item.put("url", base + "short/" + item.getString("id"))
                    .put("subData", new JSONArray().put(new JSONObject().put("id", "sd" + nextId++).put("img", "")));
        }
        JSONObject stored = item.getJSONArray("subData").getJSONObject(0);
        stored.put("des", sub.optString("des"));
        if (sub.has("img")) {
            stored.put("img", sub.optString("img"));
        }
        item.put("t", title);
        return ok(render(item, viewer));
    }

    private JSONObject createVideo(String viewer, JSONObject json) throws JSONException {
        String videoId = json.optString("video_id").trim();
        if (videoId.isEmpty()) {
            return fail("Please enter a valid YouTube link");
        }
        JSONObject item = findByTempId(viewer, json.optString("temp_id"));
        if (item == null) {
            item = newItem("vv", "v", viewer, json).put("vc", 0).put("cc", 0).put("fc", 0).put("allow_download", false);
        }
        item.put("eid", item.getString("id")).put("videoid", videoId).put("video", json.optString("video"));
        for (String key : new String[]{"tag", "thumb"}) {
            if (json.has(key)) {
                item.put(key, json.get(key));
            }
        }
        String title = json.optString("title").trim();
        if (!title.isEmpty()) {
            item.put("cust", title);
            if (!youtubeTitles.containsKey(videoId)) {
                addYoutubeVideo(videoId, title);
            }
        }
        return ok(render(item, viewer));
    }

    private JSONObject createQuestion(String viewer, JSONObject json) throws JSONException {
        String text = json.optString("q", json.optString("title")).trim();
        if (text.isEmpty()) {
            return fail("Please write your question");
        }
        JSONObject item = findByTempId(viewer, json.optString("temp_id"));
        item = item == null ? newItem("qa", "q", viewer, json).put("vc", 0) : item;
        return ok(render(item.put("q", text), viewer));
    }

    /** A new answer when "id" is a question; an edit of the text when "id" is an answer. */
    private JSONObject createAnswer(String viewer, JSONObject json) throws JSONException {
        String text = json.optString("comment").trim();
        JSONObject target = find(json.optString("id"));
        if (text.isEmpty()) {
            return fail("Please write your answer");
        }
        if (target != null && target.optString("ty").equals("ans")) {
            if (!mayModerate(viewer, target)) {
                return fail("You can only edit your own answers");
            }
            target.put("comment", text);
            return ok(new JSONObject().put("id", target.getString("id")));
        }
        if (target == null || !target.optString("ty").equals("qa")) {
            return fail("Question not found");
        }
        JSONObject answer = newItem("ans", "a", viewer, json).put("qid", target.getString("id"))
                .put("comment", text).put("isApproved", false);
        return ok(new JSONObject().put("id", answer.getString("id")));
    }

    private boolean mayModerate(String viewer, JSONObject item) {
        JSONObject user = users.get(viewer);
        return viewer.equals(item.optString("db")) || (user != null && (user.optBoolean("is_curator") || user.optBoolean("is_expert")));
    }

    private JSONObject vote(String viewer, JSONObject json) throws JSONException {
        String id = json.optString("id");
        if (find(id) == null) {
            return fail("Answer not found");
        }
        if (!votes.containsKey(id)) {
            votes.put(id, new HashSet<String>());
        }
        if (json.optBoolean("toupvote")) {
            votes.get(id).add(viewer);
        } else {
            votes.get(id).remove(viewer);
        }
        return ok(new JSONObject().put("uc", votes.get(id).size()));
    }

    private JSONObject saveItem(String viewer, JSONObject json) throws JSONException {
        String id = json.optString("id");
        if (find(id) == null) {
            return fail("Item not found");
        }
        if (!saved.containsKey(viewer)) {
            saved.put(viewer, new ArrayList<String>());
        }
        saved.get(viewer).remove(id);
        if (!json.optBoolean("del")) {
            saved.get(viewer).add(0, id);
        }
        return ok(null);
    }

    private JSONObject updateActivity(String viewer, JSONObject json) throws JSONException {
        JSONObject item = find(json.optString("id"));
        if (item == null) {
            return fail("Item not found");
        }
        if (json.optBoolean("delete")) {
            if (viewer == null || !mayModerate(viewer, item)) {
                return fail("You can only delete your own posts");
            }
            items.remove(item);
            items.removeAll(select("ans", "qid", item.getString("id")));
            return ok(null);
        }
        if (json.optBoolean("spam")) {
            item.put("spam_reports", item.optInt("spam_reports") + 1);
        }
        if (json.optBoolean("send_to_all")) {
            item.put("sent_to_all", true);
        }
        if (json.optBoolean("aprByExp")) {
            if (viewer == null || !users.get(viewer).optBoolean("is_expert")) {
                return fail("Only experts can approve");
            }
            item.put("isApproved", true);
        }
        if (json.optBoolean("upstatus")) {
            item.put("status", 1);
        }
        if (json.optBoolean("incvc")) {
            item.put("vc", item.optLong("vc") + 1);
        }
        if (json.optBoolean("incfc")) {
            item.put("fc", item.optLong("fc") + 1);
        }
        if (json.has("like")) {
            if (viewer == null) {
                return fail("Please login first");
            }
            Set<String> likers = votes.containsKey(item.getString("id")) ? votes.get(item.getString("id")) : new HashSet<String>();
            votes.put(item.getString("id"), likers);
            if (json.optBoolean("like") ? likers.add(viewer) : likers.remove(viewer)) {
                item.put("lc", item.optLong("lc") + (json.optBoolean("like") ? 1 : -1));
            }
        }
        return ok(null);
    }

    // ---- YouTube Data API ----

    private JSONObject youtubeVideos(String ids) throws JSONException {
        JSONArray found = new JSONArray();
        for (String id : String.valueOf(ids).split(",")) {
            if (youtubeTitles.containsKey(id)) {
                String thumb = base + "media/yt/" + id + ".png";
                JSONObject thumbnails = new JSONObject()
                        .put("default", new JSONObject().put("url", thumb).put("width", 120).put("height", 90))
                        .put("medium", new JSONObject().put("url", thumb).put("width", 320).put("height", 180));
                // Every video gets the same fixed channelId here, and its snippet holds only
                // title, channelId and thumbnails. The YouTube Data API gives the uploading
                // channel's id, and its snippet also carries fields such as publishedAt,
                // description and channelTitle.
                found.put(new JSONObject().put("id", id).put("snippet", new JSONObject().put("title", youtubeTitles.get(id))
                        .put("channelId", "UCstandin").put("thumbnails", thumbnails)));
            }
        }
        // The answer holds only items here, while the YouTube Data API's list responses also carry
        // kind, etag and pageInfo.
        return new JSONObject().put("items", found);
    }

    // ---- helpers ----

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return out;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
