// Stand-in for the app's HTTP server and for the IP-lookup service (neither can be had here): a JDK
// HttpServer on 127.0.0.1 that answers the paths of com.bridavo.xjz.http.Api, "cityjson", the H5
// pages and the pictures from data.json beside it, and keeps what requests change in memory.
package appserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import com.bridavo.xjz.utils.RsaUtils;

public class AppServer {

    private static final int PAGE_SIZE = 10;
    private static final int UPLOADS_PER_DAY = 3;
    private static final long DAY_MS = 24L * 3600 * 1000;
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4usMGAASPAer8XPHOAAAAAElFTkSuQmCC");

    private final HttpServer server;
    private final JsonObject data;
    private final Set<String> reads = new HashSet<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    private final Map<String, Object[]> failures = new ConcurrentHashMap<>();

    /** Requests to this path (e.g. "userfriends") get their connection closed unanswered, a failed request; null for none. */
    public volatile String dropPath;

    private AppServer(int port) throws IOException {
        try (Reader reader = new InputStreamReader(AppServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static AppServer start(int port) throws IOException {
        return new AppServer(port);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The next request to path (e.g. "cityjson", "read") gets this status and plain-text body instead. */
    public void failNext(String path, int status, String body) {
        failures.put(path, new Object[]{status, body});
    }

    /** The live state: data.json as loaded, changed by the requests since. */
    public JsonObject data() {
        return data;
    }

    public static void main(String[] args) throws IOException {
        AppServer appServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("appserver: serving " + appServer.getBaseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.equals(dropPath)) {
                ex.close();
                return;
            }
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("x-www-form-urlencoded")) {
                parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            }
            Object[] failure = failures.remove(path);
            if (failure != null) {
                send(ex, (Integer) failure[0], "text/plain; charset=utf-8", ((String) failure[1]).getBytes(StandardCharsets.UTF_8));
                return;
            }
            boolean get = "GET".equals(ex.getRequestMethod());
            if (get && strings(arr("pages")).contains(path)) {
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path
                        + "</title></head><body><h1>" + path + "</h1></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (get && path.startsWith("img/")) {
                send(ex, 200, "image/png", PNG);
                return;
            }
            if (path.equals("cityjson")) {
                String ip = ex.getRemoteAddress().getAddress().getHostAddress();
                // The city fields are fixed here whatever the caller's address is, whereas an
                // IP-lookup service derives them from that address; only "cip" follows the
                // request, taken from the connection's remote address.
                String js = "var returnCitySN = {\"cip\": \"" + ip + "\", \"cid\": \"00\", \"cname\": \"本机\"};";
                send(ex, 200, "application/javascript; charset=utf-8", js.getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject reply = answer(path, p);
            if (reply == null) {
                send(ex, 404, "application/json; charset=utf-8", json(fail(404, "no such path: " + path)));
            } else {
                send(ex, 200, "application/json; charset=utf-8", json(reply));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", json(fail(500, String.valueOf(e))));
        }
    }

    private JsonObject answer(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "login": return login(p);
            case "w_navigation": return content(arr("categories"));
            case "v_navigation": return content(arr("video_categories"));
            case "w_artc": return feed(p, true);
            case "artc": return feed(p, false);
            case "w_ny": return articleDetail(p);
            case "ny": return videoDetail(p);
            case "read": return read(p);
            case "search": return search(p);
            case "top": return top(p);
            case "upload_article": return uploadArticle(p);
            case "his_upload": return historyUploads(p);
            case "sendMessage": return sendMessage(p);
            case "bind_mobile": return bindMobile(p);
            case "yaoqing": return invite(p);
            case "noticeinfo": return noticeinfo();
            case "get_version": return version();
            case "Urlback": return urlback();
            case "Userindex": return userIndex(p);
            case "userson": return userson(p);
            case "userfriends": return userfriends(p);
            case "friendinfo": return friendinfo(p);
            case "behavior": return behavior(p);
            case "behavior_list": return content(arr("behavior"));
            case "sms_list": return content(arr("sms"));
            default: return null;
        }
    }

    // ---- sign-in ----

    /** code (WeChat auth code) -> the user holding it; an unseen code makes a new user. */
    private JsonObject login(Map<String, String> p) {
        String code = p.get("code");
        if (code == null || code.isEmpty()) {
            return fail(101, "登录失败，请重试");
        }
        JsonObject user = null;
        for (JsonObject u : objects(arr("users"))) {
            if (strings(u.getAsJsonArray("codes")).contains(code)) {
                user = u;
            }
        }
        boolean isNew = user == null;
        if (isNew) {
            int uid = 0;
            for (JsonObject u : objects(arr("users"))) {
                uid = Math.max(uid, Integer.parseInt(s(u, "uid")));
            }
            uid++;
            user = new JsonObject();
            user.addProperty("uid", String.valueOf(uid));
            user.addProperty("token", Long.toHexString(random.nextLong()));
            JsonArray codes = new JsonArray();
            codes.add(code);
            user.add("codes", codes);
            user.addProperty("nickname", "微信用户" + uid);
            user.addProperty("avatar", "img/u" + uid + ".png");
            user.addProperty("code", "XJ" + uid);
            user.addProperty("master", "");
            user.addProperty("mobile", "");
            user.addProperty("seal", 0);
            user.addProperty("agent", 0);
            for (String money : new String[]{"amount", "balance", "day_money", "last_money", "all_money"}) {
                user.addProperty(money, "0.00");
            }
            user.addProperty("last_time", now());
            JsonArray tasks = new JsonArray();
            for (int i = 0; i < 4; i++) {
                tasks.add(0);
            }
            user.add("tasks", tasks);
            arr("users").add(user);
        } else {
            user.addProperty("last_time", now());
        }
        JsonObject c = new JsonObject();
        c.addProperty("uid", s(user, "uid"));
        c.addProperty("token", s(user, "token"));
        c.addProperty("nickname", s(user, "nickname"));
        c.addProperty("avatar", abs(s(user, "avatar")));
        c.addProperty("is_new", isNew ? 1 : 0);
        c.addProperty("is_seal", user.get("seal").getAsInt());
        JsonObject r = ok(user.get("seal").getAsInt() == 1 ? "账号已被封禁" : "登录成功");
        r.add("content", c);
        return r;
    }

    // ---- feeds, details, search, ranking ----

    /**
     * w_artc (articles, and videos in 推荐) or artc (videos) of category "navigation", paged by
     * "page". "top" holds the pinned items; a refresh (non-empty "top_type") also gets
     * "top_content": refresh number "top_page" n brings page n + 1 of the unpinned list.
     */
    private JsonObject feed(Map<String, String> p, boolean home) {
        int cate = num(p, "navigation", 1);
        String uid = uid(p);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject o : objects(arr(home ? "articles" : "videos"))) {
            // category 1 is 推荐: every item of the feed
            if (cate == 1 || o.get("cate").getAsInt() == cate) {
                items.add(o);
            }
        }
        if (home && cate == 1) {
            items.addAll(objects(arr("videos")));
        }
        items.sort(Comparator.comparing((JsonObject o) -> s(o, "add_time")).reversed());
        List<JsonObject> pinned = new ArrayList<>();
        List<JsonObject> rest = new ArrayList<>();
        for (JsonObject o : items) {
            (num(o, "top") > 0 ? pinned : rest).add(o);
        }
        String topType = p.get("top_type");
        List<JsonObject> topContent = topType == null || topType.isEmpty()
                ? new ArrayList<JsonObject>() : page(rest, num(p, "top_page", 1) + 1);
        JsonObject r = ok("ok");
        r.add("content", home ? wItems(page(rest, num(p, "page", 1)), uid) : vItems(page(rest, num(p, "page", 1))));
        r.add("top", home ? wItems(pinned, uid) : vItems(pinned));
        r.add("top_content", home ? wItems(topContent, uid) : vItems(topContent));
        return r;
    }

    /** w_ny: the article "id"; the read is remembered for the user's lists ("is_read"). */
    private JsonObject articleDetail(Map<String, String> p) {
        JsonObject a = byId(arr("articles"), p.get("id"));
        if (a == null) {
            return fail(101, "文章不存在");
        }
        reads.add(uid(p) + ":" + s(a, "id"));
        JsonObject c = new JsonObject();
        c.addProperty("id", a.get("id").getAsInt());
        c.addProperty("title", s(a, "title"));
        c.addProperty("add_time", s(a, "add_time"));
        c.addProperty("content", s(a, "content"));
        c.addProperty("money", s(a, "money"));
        c.addProperty("price", s(a, "price"));
        JsonArray images = a.getAsJsonArray("image");
        c.addProperty("image", images.size() > 0 ? abs(images.get(0).getAsString()) : "");
        JsonObject r = ok("ok");
        r.add("content", c);
        return r;
    }

    /** ny: the video "id", and as "recommend" up to 4 other videos, its own category first. */
    private JsonObject videoDetail(Map<String, String> p) {
        JsonObject v = byId(arr("videos"), p.get("id"));
        if (v == null) {
            return fail(101, "视频不存在");
        }
        reads.add(uid(p) + ":" + s(v, "id"));
        JsonObject c = new JsonObject();
        c.addProperty("id", v.get("id").getAsInt());
        c.addProperty("is_tx", num(v, "is_tx"));
        c.addProperty("title", s(v, "title"));
        c.addProperty("add_time", s(v, "add_time"));
        c.addProperty("money", s(v, "money"));
        c.addProperty("price", s(v, "price"));
        c.addProperty("image", abs(s(v, "image")));
        // is_tx 2: a video id for the readvideo page, else the file's address
        c.addProperty("video", num(v, "is_tx") == 2 ? s(v, "video") : abs(s(v, "video")));
        c.addProperty("video_time", s(v, "video_time"));
        List<JsonObject> recommend = new ArrayList<>();
        for (boolean sameCate : new boolean[]{true, false}) {
            for (JsonObject o : objects(arr("videos"))) {
                if (o != v && recommend.size() < 4 && (o.get("cate").getAsInt() == v.get("cate").getAsInt()) == sameCate) {
                    recommend.add(o);
                }
            }
        }
        JsonObject r = ok("ok");
        r.add("content", c);
        JsonArray list = new JsonArray();
        for (JsonObject o : recommend) {
            JsonObject i = new JsonObject();
            i.addProperty("id", o.get("id").getAsInt());
            i.addProperty("title", s(o, "title"));
            i.addProperty("image", abs(s(o, "image")));
            i.addProperty("video_time", s(o, "video_time"));
            i.addProperty("money", s(o, "money"));
            list.add(i);
        }
        r.add("recommend", list);
        return r;
    }

    /**
     * read: records a share of article ("start" 1) or video ("start" 2) "id" to scene "type" and
     * answers the share link parts.
     */
    private JsonObject read(Map<String, String> p) {
        JsonObject item = byId(arr("2".equals(p.get("start")) ? "videos" : "articles"), p.get("id"));
        if (item == null) {
            return fail(101, "内容不存在");
        }
        JsonObject share = new JsonObject();
        share.addProperty("addid", arr("shares_log").size() + 1);
        share.addProperty("userid", uid(p));
        share.addProperty("id", item.get("id").getAsInt());
        share.addProperty("type", p.get("type"));
        share.addProperty("ip", p.get("ip"));
        share.addProperty("at", System.currentTimeMillis());
        arr("shares_log").add(share);
        JsonObject link = data.getAsJsonObject("link");
        JsonObject r = ok("ok");
        r.addProperty("url", abs(s(link, "url")));
        r.addProperty("addid", share.get("addid").getAsInt());
        r.addProperty("check", num(link, "check"));
        r.addProperty("ad_online", s(link, "ad_online"));
        r.addProperty("state", s(link, "state"));
        return r;
    }

    /** search: articles and videos whose title holds every word of "title", paged. */
    private JsonObject search(Map<String, String> p) {
        String title = p.get("title") == null ? "" : p.get("title").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : all()) {
            boolean match = !title.isEmpty();
            for (String word : title.split("\\s+")) {
                match &= s(o, "title").contains(word);
            }
            if (match) {
                found.add(o);
            }
        }
        found.sort(Comparator.comparing((JsonObject o) -> s(o, "add_time")).reversed());
        JsonObject r = found.isEmpty() ? fail(101, "没有找到相关内容") : ok("ok");
        r.add("content", wItems(page(found, num(p, "page", 1)), uid(p)));
        return r;
    }

    /** top: "type" 1 day, 2 week, 3 month; items by shares in that span (data counts + this run's). */
    private JsonObject top(Map<String, String> p) {
        int type = Math.min(Math.max(num(p, "type", 1), 1), 3);
        long since = System.currentTimeMillis() - (type == 1 ? 1 : type == 2 ? 7 : 30) * DAY_MS;
        final Map<JsonObject, Integer> count = new HashMap<>();
        List<JsonObject> ranked = new ArrayList<>();
        for (JsonObject o : all()) {
            int n = o.getAsJsonArray("shares").get(type - 1).getAsInt();
            for (JsonObject share : objects(arr("shares_log"))) {
                if (share.get("id").getAsInt() == o.get("id").getAsInt() && share.get("at").getAsLong() >= since) {
                    n++;
                }
            }
            if (n > 0) {
                count.put(o, n);
                ranked.add(o);
            }
        }
        ranked.sort(Comparator.comparing((JsonObject o) -> -count.get(o)).thenComparing(o -> o.get("id").getAsInt()));
        JsonObject r = ok("ok");
        r.add("content", wItems(page(ranked, num(p, "page", 1)), uid(p)));
        return r;
    }

    // ---- uploads ----

    /** upload_article: a WeChat article link, at most 3 a day per user, kept under review (type 0). */
    private JsonObject uploadArticle(Map<String, String> p) throws Exception {
        JsonObject user = user(p);
        if (user == null) {
            return fail(101, "用户不存在");
        }
        String url = p.get("url") == null ? "" : p.get("url").trim();
        if (!url.contains("://")) {
            url = URLDecoder.decode(url, "UTF-8"); // the app encodes the link once more itself
        }
        if (!url.matches("https?://mp\\.weixin\\.qq\\.com/.+")) {
            return fail(101, "请上传微信公众号文章链接");
        }
        String today = now().substring(0, 10);
        int todays = 0;
        for (JsonObject u : objects(arr("uploads"))) {
            if (s(u, "uid").equals(s(user, "uid")) && s(u, "time").startsWith(today)) {
                todays++;
            }
        }
        if (todays >= UPLOADS_PER_DAY) {
            return fail(101, "每天最多上传" + UPLOADS_PER_DAY + "篇文章");
        }
        int id = 900;
        for (JsonObject u : objects(arr("uploads"))) {
            id = Math.max(id, u.get("id").getAsInt());
        }
        JsonObject upload = new JsonObject();
        upload.addProperty("id", id + 1);
        upload.addProperty("uid", s(user, "uid"));
        upload.addProperty("url", url);
        upload.addProperty("title", url);
        upload.add("image", new JsonArray());
        upload.addProperty("type", 2);
        upload.addProperty("time", now());
        arr("uploads").add(upload);
        return ok("上传成功，请等待审核");
    }

    /** his_upload: the user's uploads, newest first, paged; "type" 1 passed, 2 under review. */
    private JsonObject historyUploads(Map<String, String> p) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject u : objects(arr("uploads"))) {
            if (s(u, "uid").equals(uid(p))) {
                mine.add(0, u);
            }
        }
        JsonObject r = ok("ok");
        r.add("content", wItems(page(mine, num(p, "page", 1)), uid(p)));
        return r;
    }

    // ---- phone, invitation ----

    /** sendMessage: a 6-digit code for "mobile"; the SMS gateway is a device, so it is logged. */
    private JsonObject sendMessage(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (user(p) == null) {
            return fail(101, "用户不存在");
        }
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return fail(101, "请输入正确的手机号码");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        JsonObject sms = new JsonObject();
        sms.addProperty("mobile", mobile);
        sms.addProperty("code", code);
        sms.addProperty("time", now());
        arr("sms").add(sms);
        System.out.println("appserver: SMS to " + mobile + ": 验证码 " + code);
        return ok("验证码已发送");
    }

    /** bind_mobile: binds "mobile" to the user when "code" is the last one sent to it. */
    private JsonObject bindMobile(Map<String, String> p) {
        JsonObject user = user(p);
        if (user == null) {
            return fail(101, "用户不存在");
        }
        String mobile = p.get("mobile");
        String code = smsCodes.get(mobile);
        if (code == null || !code.equals(p.get("code"))) {
            return fail(101, "验证码错误");
        }
        smsCodes.remove(mobile);
        user.addProperty("mobile", mobile);
        return ok("绑定成功");
    }

    /** yaoqing: makes the owner of invitation "code" the user's master. */
    private JsonObject invite(Map<String, String> p) {
        JsonObject user = user(p);
        if (user == null) {
            return fail(101, "用户不存在");
        }
        JsonObject owner = null;
        for (JsonObject u : objects(arr("users"))) {
            if (s(u, "code").equals(p.get("code"))) {
                owner = u;
            }
        }
        if (owner == null) {
            return fail(101, "邀请码不存在");
        }
        if (owner == user) {
            return fail(101, "不能填写自己的邀请码");
        }
        if (!s(user, "master").isEmpty()) {
            return fail(101, "已经填写过邀请码");
        }
        user.addProperty("master", s(owner, "uid"));
        return ok("填写成功");
    }

    // ---- notice, version, links ----

    private JsonObject noticeinfo() {
        JsonObject info = data.getAsJsonObject("notice").deepCopy();
        info.addProperty("image", abs(s(info, "image")));
        info.addProperty("url", abs(s(info, "url")));
        JsonObject message = new JsonObject();
        message.add("info", info);
        return okMessage(message);
    }

    private JsonObject version() {
        JsonObject v = data.getAsJsonObject("version");
        JsonObject r = ok("ok");
        r.addProperty("versionName", s(v, "versionName"));
        r.addProperty("address", abs(s(v, "address")));
        r.addProperty("hints", s(v, "hints"));
        return r;
    }

    private JsonObject urlback() {
        JsonObject link = data.getAsJsonObject("link");
        JsonObject r = ok("ok");
        r.addProperty("url", abs(s(link, "url")));
        r.addProperty("domain", s(link, "domain"));
        r.addProperty("check", num(link, "check"));
        return r;
    }

    // ---- the user's figures, friends ----

    /**
     * Userindex: "sign" is the time, token and uid joined, RSA-encrypted with RsaUtils' public key;
     * it must decrypt with the private key to digits + this user's token + uid.
     */
    private JsonObject userIndex(Map<String, String> p) {
        JsonObject user = user(p);
        if (user == null) {
            return failMessage("用户不存在");
        }
        String tail = s(user, "token") + s(user, "uid");
        String plain = decrypt(p.get("sign"));
        if (plain == null || !plain.endsWith(tail) || !plain.substring(0, plain.length() - tail.length()).matches("\\d+")) {
            return failMessage("签名错误");
        }
        boolean hasUploads = false;
        for (JsonObject u : objects(arr("uploads"))) {
            hasUploads |= s(u, "uid").equals(s(user, "uid"));
        }
        JsonObject info = new JsonObject();
        info.addProperty("code", s(user, "code"));
        info.addProperty("amount", s(user, "amount"));
        info.addProperty("balance", s(user, "balance"));
        info.addProperty("day_money", s(user, "day_money"));
        info.addProperty("mobile", s(user, "mobile"));
        info.addProperty("is_art", hasUploads ? 1 : 0);
        JsonObject message = new JsonObject();
        message.addProperty("check", num(user, "agent"));
        message.add("info", info);
        return okMessage(message);
    }

    /** userson: today's, yesterday's and all income from the user's apprentices (徒弟). */
    private JsonObject userson(Map<String, String> p) {
        JsonObject user = user(p);
        if (user == null) {
            return failMessage("用户不存在");
        }
        JsonObject message = new JsonObject();
        for (String key : new String[]{"day_money", "last_money", "all_money"}) {
            double sum = 0;
            for (JsonObject f : apprentices(s(user, "uid"))) {
                sum += Double.parseDouble(s(f, key));
            }
            message.addProperty(key, money(sum));
        }
        return okMessage(message);
    }

    /** userfriends: apprentices (type_code 1) and theirs (type_code 2), most income first, paged. */
    private JsonObject userfriends(Map<String, String> p) {
        JsonObject user = user(p);
        if (user == null) {
            return failMessage("用户不存在");
        }
        List<JsonObject> friends = friends(s(user, "uid"));
        double team = 0;
        for (JsonObject f : friends) {
            team += Double.parseDouble(s(f, "all_money"));
        }
        friends.sort(Comparator.comparing((JsonObject f) -> -Double.parseDouble(s(f, "all_money"))));
        JsonArray info = new JsonArray();
        for (JsonObject f : page(friends, num(p, "page", 1))) {
            boolean direct = s(f, "master").equals(s(user, "uid"));
            JsonObject i = new JsonObject();
            i.addProperty("id", s(f, "uid"));
            i.addProperty("header", abs(s(f, "avatar")));
            i.addProperty("name", s(f, "nickname"));
            i.addProperty("type", direct ? "徒弟" : "徒孙");
            i.addProperty("type_code", direct ? 1 : 2);
            i.addProperty("amount", s(f, "all_money"));
            info.add(i);
        }
        JsonObject message = new JsonObject();
        message.addProperty("count", friends.size());
        message.addProperty("team_money", money(team));
        message.add("info", info);
        return okMessage(message);
    }

    /** friendinfo: "friend_id", one of the user's friends: figures and the 4 tasks done or not. */
    private JsonObject friendinfo(Map<String, String> p) {
        JsonObject user = user(p);
        JsonObject friend = null;
        for (JsonObject f : user == null ? new ArrayList<JsonObject>() : friends(s(user, "uid"))) {
            if (s(f, "uid").equals(p.get("friend_id"))) {
                friend = f;
            }
        }
        if (friend == null) {
            return failMessage("好友不存在");
        }
        JsonObject message = new JsonObject();
        message.addProperty("header", abs(s(friend, "avatar")));
        message.addProperty("name", s(friend, "nickname"));
        message.addProperty("last_time", s(friend, "last_time"));
        message.addProperty("nowmoney", s(friend, "day_money"));
        message.addProperty("lastmoney", s(friend, "last_money"));
        message.addProperty("allmoney", s(friend, "all_money"));
        JsonArray tasks = new JsonArray();
        for (JsonElement t : friend.getAsJsonArray("tasks")) {
            JsonObject task = new JsonObject();
            task.add("task", t);
            tasks.add(task);
        }
        message.add("money", tasks);
        return okMessage(message);
    }

    /** behavior: one behaviour record (every field sent, and the time), listed by behavior_list. */
    private JsonObject behavior(Map<String, String> p) {
        JsonObject record = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            record.addProperty(e.getKey(), e.getValue());
        }
        record.addProperty("time", now());
        arr("behavior").add(record);
        return ok("ok");
    }

    // ---- helpers ----

    private List<JsonObject> apprentices(String uid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : objects(arr("users"))) {
            if (s(u, "master").equals(uid)) {
                list.add(u);
            }
        }
        return list;
    }

    private List<JsonObject> friends(String uid) {
        List<JsonObject> list = apprentices(uid);
        for (JsonObject a : apprentices(uid)) {
            list.addAll(apprentices(s(a, "uid")));
        }
        return list;
    }

    private static String decrypt(String sign) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(RsaUtils.PRIVATE_KEY))));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(sign)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** W_artc_Bean items: a video carries its id in "video" and a_t 1, an article "" and 0. */
    private JsonArray wItems(List<JsonObject> list, String uid) {
        JsonArray out = new JsonArray();
        for (JsonObject o : list) {
            boolean video = o.has("video_time");
            JsonObject i = new JsonObject();
            i.addProperty("id", o.get("id").getAsInt());
            i.addProperty("title", s(o, "title"));
            JsonArray images = new JsonArray();
            if (video) {
                images.add(abs(s(o, "image")));
            } else {
                for (String image : strings(o.getAsJsonArray("image"))) {
                    images.add(abs(image));
                }
            }
            i.add("image", images);
            i.addProperty("video", video ? s(o, "id") : "");
            i.addProperty("a_t", video ? 1 : 0);
            i.addProperty("money", s(o, "money"));
            i.addProperty("price", s(o, "price"));
            i.addProperty("top", num(o, "top"));
            i.addProperty("type", o.has("type") ? num(o, "type") : 1);
            i.addProperty("show", 0);
            i.addProperty("is_read", reads.contains(uid + ":" + s(o, "id")) ? "is_read" : "");
            out.add(i);
        }
        return out;
    }

    /** ArtcBean items (the video feed). */
    private JsonArray vItems(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject o : list) {
            JsonObject i = new JsonObject();
            i.addProperty("id", o.get("id").getAsInt());
            i.addProperty("title", s(o, "title"));
            i.addProperty("image", abs(s(o, "image")));
            i.addProperty("video_time", s(o, "video_time"));
            i.addProperty("money", s(o, "money"));
            i.addProperty("price", s(o, "price"));
            i.addProperty("top", num(o, "top"));
            i.addProperty("show", 0);
            out.add(i);
        }
        return out;
    }

    private List<JsonObject> all() {
        List<JsonObject> list = objects(arr("articles"));
        list.addAll(objects(arr("videos")));
        return list;
    }

    private static <T> List<T> page(List<T> list, int page) {
        int from = Math.max(page - 1, 0) * PAGE_SIZE;
        return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(from + PAGE_SIZE, list.size()));
    }

    private JsonObject byId(JsonArray array, String id) {
        for (JsonObject o : objects(array)) {
            if (s(o, "id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    private String uid(Map<String, String> p) {
        return p.containsKey("userid") ? p.get("userid") : p.containsKey("user_id") ? p.get("user_id") : "";
    }

    private JsonObject user(Map<String, String> p) {
        for (JsonObject u : objects(arr("users"))) {
            if (s(u, "uid").equals(uid(p))) {
                return u;
            }
        }
        return null;
    }

    /** A path without a scheme is taken relative to this server. */
    private String abs(String path) {
        return path.isEmpty() || path.contains("://") ? path : getBaseUrl() + path;
    }

    private JsonArray arr(String key) {
        return data.getAsJsonArray(key);
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsString());
        }
        return list;
    }

    private static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    private static int num(Map<String, String> p, String key, int otherwise) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String money(double amount) {
        return String.format("%.2f", amount);
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static JsonObject ok(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("status", 200);
        r.addProperty("message", message);
        return r;
    }

    private static JsonObject fail(int status, String message) {
        JsonObject r = ok(message);
        r.addProperty("status", status);
        return r;
    }

    /** Replies whose bean reads "message" as an object. */
    private static JsonObject okMessage(JsonObject message) {
        JsonObject r = new JsonObject();
        r.addProperty("status", 200);
        r.add("message", message);
        return r;
    }

    /** Refusal for those: no "message" object, the reason in "error". */
    private static JsonObject failMessage(String error) {
        JsonObject r = new JsonObject();
        r.addProperty("status", 101);
        r.addProperty("error", error);
        return r;
    }

    private static JsonObject content(JsonArray list) {
        JsonObject r = ok("ok");
        r.add("content", list);
        return r;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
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

    private static byte[] json(JsonObject o) {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
