// Part of the stand-in for the app's HTTP backend, which can't be had here (see README).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's HTTP backend, which can't be had here (see shared/gaps/SERVER.md).
 * It keeps users, SMS codes, tokens, uploads, likes, comments, feedback, sign-ups, scans, watch
 * time, scores and task progress in memory; fixed content comes from stubs/server/data.json (or
 * the file named by the system property stubserver.data). Seed strings starting with "/" are
 * paths on this server and go out as absolute URLs built from the request's Host header.
 * <p>
 * API calls: any path containing /api/v1/, routed on its last two segments (a trailing .json is
 * dropped); parameters from the query string, a urlencoded body or a multipart body. Other paths
 * are files: uploads, the seed's pages, /article/&lt;id&gt;.html, *.png / *.jpg (a solid-colour
 * PNG made here), *.mp4 (filler bytes), the release APK (target/resources.ap_ or the system
 * property stubserver.apk). There is no SMS gateway: a sent code is printed and kept for
 * {@link #lastCode}.
 */
public final class StubServer implements HttpHandler {

    private static final Map<String, String> LAST_CODES = new ConcurrentHashMap<>();
    private static final long CODE_LIFE = 10 * 60 * 1000L;
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final Map<String, Object> seed;
    private final Map<String, Map<String, Object>> stores = new HashMap<>();
    private final Map<String, Map<String, Object>> videos = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> articles = new LinkedHashMap<>();
    private final Map<String, Long> views = new HashMap<>();
    private final Map<String, Long> likes = new HashMap<>();
    private final Set<String> liked = new HashSet<>();
    private final Map<String, List<Map<String, Object>>> replies = new HashMap<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Set<String> replacedTokens = new HashSet<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long lastId = 10000;
    /** Scheme and host of the request being served. */
    private String base;

    private static final class User {
        final String id;
        final String phone;
        String password, token, imToken, nickName = "", cardId = "", sex = "0", headImage = "", realName = "";
        Map<String, Object> signUp;
        boolean scanned, watched;
        long watchedMs, score;
        final Map<String, Integer> done = new HashMap<>();

        User(String id, String phone) {
            this.id = id;
            this.phone = phone;
        }
    }

    private StubServer(Map<String, Object> seed) {
        this.seed = seed;
        for (Object c : list(seed.get("cities")))
            for (Object s : list(map(c).get("store_list")))
                stores.put(String.valueOf(map(s).get("store_id")), map(s));
        for (Object v : list(seed.get("videos"))) {
            String id = String.valueOf(map(v).get("id"));
            videos.put(id, map(v));
            views.put("v" + id, num(map(v).get("view_size")));
            likes.put(id, num(map(v).get("like_size")));
        }
        for (Object a : list(seed.get("articles"))) {
            String id = String.valueOf(map(a).get("id"));
            articles.put(id, map(a));
            views.put("a" + id, num(map(a).get("view_number")));
        }
        for (Object q : list(seed.get("public_questions"))) {
            Map<String, Object> f = obj("id", String.valueOf(++lastId), "type", "1", "status", "1");
            f.putAll(map(q));
            feedback.add(f);
        }
    }

    /** Starts a server with fresh state on 127.0.0.1 and a free port. */
    public static HttpServer start() throws IOException {
        Path file = Paths.get(System.getProperty("stubserver.data", "stubs/server/data.json"));
        StubServer stub = new StubServer(map(Json.parse(new String(Files.readAllBytes(file), UTF_8))));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", stub);
        server.start();
        return server;
    }

    /** The last SMS code sent to this phone by any server in this JVM, or null. */
    public static String lastCode(String phone) {
        return LAST_CODES.get(phone);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("StubServer listening on http://127.0.0.1:" + start().getAddress().getPort());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            synchronized (this) {
                base = "http://" + ex.getRequestHeaders().getFirst("Host");
                String path = ex.getRequestURI().getPath();
                if (path.contains("/api/v1/")) {
                    String[] seg = path.replaceFirst("\\.json$", "").split("/");
                    Map<String, Object> reply = route(seg[seg.length - 2] + "/" + seg[seg.length - 1], params(ex));
                    send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(UTF_8));
                } else {
                    serveFile(ex, path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> route(String route, Map<String, String> p) {
        User u = tokens.get(p.getOrDefault("token", ""));
        boolean needsUser = !route.matches("verification_code/send|user/(register|find_password|login|check_session)"
                + "|activity/(activity_store|activity_store_info|ranking)|video/(list_video|query_video|like_video)"
                + "|system/.*|questionnaire/list_question|article/query_article|forum/list_forum")
                && !(route.equals("feedback/list_feedback") && "1".equals(p.get("type")));
        if (needsUser && u == null)
            return fail("6", "请先登录");
        switch (route) {
            case "verification_code/send": return sendCode(p.get("phone"), p.get("type"));
            case "user/register": return register(p);
            case "user/find_password": return findPassword(p);
            case "user/login": return login(p.get("phone"), p.get("password"));
            case "user/check_session": return checkSession(p.get("token"));
            case "user/set_user_info": return setUserInfo(u, p);
            case "user/change_password": return changePassword(u, p);
            case "file/upload": return upload(p);
            case "activity/activity_customer_status": return customerStatus(u);
            case "activity/activity_store": return storeList();
            case "activity/activity_store_info": return storeInfo(p.get("store_id"));
            case "activity/activity_apply": return apply(u, p);
            case "activity/activity_scan_code": return scanCode(u, p.get("code"));
            case "activity/watch_video": return watchVideo(u, p.get("time"));
            case "activity/ranking": return ranking(p);
            case "video/list_video": return listVideo(p);
            case "video/query_video": return queryVideo(u, p);
            case "video/like_video": return likeVideo(u, p.get("video_id"), p.get("state"));
            case "video/comment_video": return commentVideo(u, p.get("video_id"), p.get("content"));
            case "system/query_global_config": return globalConfig(p.get("key"), p.get("last_update"));
            case "system/get_release_version": return releaseVersion(p.get("version"));
            case "questionnaire/list_question": return listQuestion(p.get("group_id"));
            case "questionnaire/submit_answer": return submitAnswer(u, p.get("group_id"), p.get("answer"));
            case "article/query_article": return queryArticle(p.get("article_id"));
            case "forum/list_forum": return ok(obj("rows", page(new ArrayList<>(articles.values()), p, this::forumRow)));
            case "feedback/create_feedback": return createFeedback(u, p.get("type"), p.get("content"));
            case "feedback/list_feedback": return listFeedback(u, p);
            case "task/list_user_task": return ok(page(list(seed.get("tasks")), p, t -> taskRow(u, map(t))));
            default: return fail("404", "未知接口 " + route);
        }
    }

    // ---- account and session

    private Map<String, Object> sendCode(String phone, String type) {
        if (phone == null || phone.isEmpty())
            return fail("1", "请输入手机号");
        if ("1".equals(type) && users.containsKey(phone))
            return fail("2", "该手机号已注册");
        if ("2".equals(type) && !users.containsKey(phone))
            return fail("4", "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "/" + type, new String[] { code, String.valueOf(System.currentTimeMillis() + CODE_LIFE) });
        LAST_CODES.put(phone, code);
        System.out.println("[StubServer] SMS code for " + phone + " (type " + type + "): " + code);
        return ok(obj());
    }

    /** Checks a sent code and uses it up. */
    private boolean useCode(String phone, String type, String code) {
        String[] sent = codes.get(phone + "/" + type);
        if (sent == null || !sent[0].equals(code) || System.currentTimeMillis() > Long.parseLong(sent[1]))
            return false;
        codes.remove(phone + "/" + type);
        return true;
    }

    private Map<String, Object> register(Map<String, String> p) {
        String phone = p.get("phone");
        if (users.containsKey(phone))
            return fail("2", "该手机号已注册");
        if (!useCode(phone, "1", p.get("code")))
            return fail("3", "验证码错误或已过期");
        User u = new User(String.valueOf(++lastId), phone);
        u.password = p.get("password");
        users.put(phone, u);
        return ok(session(u, true));
    }

    private Map<String, Object> findPassword(Map<String, String> p) {
        User u = users.get(p.get("phone"));
        if (u == null)
            return fail("4", "该手机号未注册");
        if (!useCode(u.phone, "2", p.get("code")))
            return fail("3", "验证码错误或已过期");
        u.password = p.get("new_password");
        return ok(obj());
    }

    private Map<String, Object> login(String phone, String password) {
        User u = users.get(phone);
        if (u == null)
            return fail("4", "该手机号未注册");
        if (!u.password.equals(password))
            return fail("5", "密码错误");
        return ok(session(u, true));
    }

    private Map<String, Object> checkSession(String token) {
        User u = tokens.get(token);
        if (u != null)
            return ok(session(u, false));
        return replacedTokens.contains(token) ? fail("7", "您的账号已在其他设备登录") : fail("6", "登录已失效，请重新登录");
    }

    /** The session data of login, register and check_session; a new login replaces the old token. */
    private Map<String, Object> session(User u, boolean newToken) {
        if (newToken) {
            if (u.token != null) {
                tokens.remove(u.token);
                replacedTokens.add(u.token);
            }
            u.token = UUID.randomUUID().toString().replace("-", "");
            u.imToken = UUID.randomUUID().toString().replace("-", "");
            tokens.put(u.token, u);
        }
        return obj("token", u.token, "im_token", u.imToken, "user", obj("id", u.id, "nick_name", u.nickName,
                "card_id", u.cardId, "sex", u.sex, "head_image", u.headImage, "phone", u.phone, "real_name", u.realName));
    }

    private Map<String, Object> setUserInfo(User u, Map<String, String> p) {
        u.nickName = p.getOrDefault("nick_name", u.nickName);
        u.cardId = p.getOrDefault("card_id", u.cardId);
        u.sex = p.getOrDefault("sex", u.sex);
        u.headImage = p.getOrDefault("head_image", u.headImage);
        return ok(obj());
    }

    private Map<String, Object> changePassword(User u, Map<String, String> p) {
        if (!u.password.equals(p.get("old_password")))
            return fail("5", "原密码错误");
        u.password = p.get("new_password");
        return ok(obj());
    }

    private Map<String, Object> upload(Map<String, String> p) {
        String file = p.get("file");
        if (file == null)
            return fail("1", "没有收到文件");
        String name = p.getOrDefault("file.filename", "");
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
        String path = "/upload/" + (++lastId) + ext;
        uploads.put(path, file.getBytes(ISO_8859_1));
        return ok(obj("url", base + path));
    }

    // ---- sign-up activity

    private Map<String, Object> customerStatus(User u) {
        Map<String, Object> a = map(seed.get("activity"));
        Map<String, Object> d = obj("activity_id", a.get("activity_id"), "banner", out(a.get("banner")),
                "apply_status", applyStatus(), "announces_status", a.get("announce"),
                "join_activity", u.signUp == null ? "0" : "1");
        if (u.signUp != null) {
            Map<String, Object> s = stores.get(String.valueOf(u.signUp.get("store_id")));
            long now = System.currentTimeMillis();
            d.put("course_status", now < num(s.get("curriculum_time")) ? "0" : now > num(s.get("curriculum_end")) ? "2" : "1");
            d.put("is_scan", u.scanned ? "1" : "0");
            d.put("watch_video", u.watched ? "1" : "0");
            d.put("store", storeOut(s));
            d.put("customer", obj("name", u.signUp.get("name"), "head_img", u.signUp.get("head_img")));
        }
        return ok(d);
    }

    /** "0" before the sign-up window, "2" after it, "1" while open. */
    private String applyStatus() {
        Map<String, Object> a = map(seed.get("activity"));
        long now = System.currentTimeMillis();
        return now < num(a.get("apply_start")) ? "0" : now > num(a.get("apply_end")) ? "2" : "1";
    }

    /** A store as the app sees it: without its sign-in code and course end. */
    private Map<String, Object> storeOut(Map<String, Object> s) {
        Map<String, Object> o = map(out(s));
        o.remove("scan_code");
        o.remove("curriculum_end");
        return o;
    }

    private Map<String, Object> storeList() {
        List<Object> cities = new ArrayList<>();
        for (Object c : list(seed.get("cities"))) {
            List<Object> rows = new ArrayList<>();
            for (Object s : list(map(c).get("store_list")))
                rows.add(obj("store_id", map(s).get("store_id"), "name", map(s).get("name")));
            cities.add(obj("id", map(c).get("id"), "name", map(c).get("name"), "store_list", rows));
        }
        return ok(cities);
    }

    private Map<String, Object> storeInfo(String storeId) {
        Map<String, Object> s = stores.get(storeId);
        return s == null ? fail("1", "门店不存在") : ok(storeOut(s));
    }

    private Map<String, Object> apply(User u, Map<String, String> p) {
        String status = applyStatus();
        if (!status.equals("1"))
            return fail("2", status.equals("0") ? "报名未开始" : "报名已截止");
        if (!stores.containsKey(p.get("store_id")))
            return fail("1", "门店不存在");
        u.signUp = obj("name", p.get("name"), "store_id", p.get("store_id"), "head_img", p.getOrDefault("head_img", ""));
        u.realName = p.getOrDefault("name", u.realName);
        return ok(obj());
    }

    private Map<String, Object> scanCode(User u, String code) {
        if (u.signUp == null)
            return fail("2", "请先报名");
        Map<String, Object> s = stores.get(String.valueOf(u.signUp.get("store_id")));
        if (!String.valueOf(s.get("scan_code")).equals(code))
            return fail("3", "签到码与报名门店不符");
        if (u.scanned)
            return fail("4", "您已经签到了");
        u.scanned = true;
        u.score += num(s.get("integral"));
        u.done.merge("scan", 1, Integer::sum);
        return ok(obj());
    }

    private Map<String, Object> watchVideo(User u, String time) {
        Map<String, Object> a = map(seed.get("activity"));
        u.watchedMs += time != null && time.matches("\\d+") ? Long.parseLong(time) : 0;
        Map<String, Object> reply = ok(obj());
        if (!u.watched && u.watchedMs >= num(a.get("watch_threshold"))) {
            u.watched = true;
            u.score += num(a.get("watch_points"));
            u.done.merge("watch", 1, Integer::sum);
            reply.put("ext_data", obj("points", a.get("watch_points")));
        }
        return reply;
    }

    private Map<String, Object> ranking(Map<String, String> p) {
        List<User> joined = new ArrayList<>();
        for (User u : users.values())
            if (u.signUp != null)
                joined.add(u);
        joined.sort(Comparator.comparingLong((User u) -> -u.score).thenComparing(u -> u.id));
        return ok(obj("rows", page(joined, p, u -> obj("name", u.signUp.get("name"),
                "score", String.valueOf(u.score), "head_image", u.signUp.get("head_img")))));
    }

    // ---- videos

    private Map<String, Object> videoRow(Map<String, Object> v) {
        Map<String, Object> o = map(out(v));
        o.remove("deleted");
        o.put("view_size", views.get("v" + v.get("id")));
        o.put("like_size", likes.get(String.valueOf(v.get("id"))));
        return o;
    }

    /** A video that can be shown, or null for an unknown or deleted one. */
    private Map<String, Object> video(String id) {
        Map<String, Object> v = videos.get(id);
        return v == null || Boolean.TRUE.equals(v.get("deleted")) ? null : v;
    }

    private Map<String, Object> listVideo(Map<String, String> p) {
        List<Map<String, Object>> shown = new ArrayList<>();
        for (Map<String, Object> v : videos.values())
            if (video(String.valueOf(v.get("id"))) != null)
                shown.add(v);
        return ok(obj("rows", page(shown, p, this::videoRow)));
    }

    private Map<String, Object> queryVideo(User u, Map<String, String> p) {
        String id = p.get("video_id");
        Map<String, Object> v = video(id);
        if (v == null)
            return fail("9", "视频已删除");
        if ("1".equals(p.getOrDefault("page", "1")))
            views.merge("v" + id, 1L, Long::sum);
        Map<String, Object> row = videoRow(v);
        row.put("is_like", u != null && liked.contains(u.id + "/" + id) ? 1 : 0);
        List<Map<String, Object>> rows = new ArrayList<>(replies.getOrDefault(id, new ArrayList<>()));
        Collections.reverse(rows);
        return ok(obj("video", row, "reply", obj("rows", page(rows, p, r -> {
            User w = (User) r.get("user");
            Map<String, Object> o = new LinkedHashMap<>(r);
            o.put("user", obj("id", w.id, "nickname", w.nickName, "head_image", w.headImage));
            return o;
        }))));
    }

    private Map<String, Object> likeVideo(User u, String id, String state) {
        if (video(id) == null)
            return fail("9", "视频已删除");
        boolean like = "1".equals(state);
        if (u == null) {
            if (like)
                likes.merge(id, 1L, Long::sum);
        } else if (like ? liked.add(u.id + "/" + id) : liked.remove(u.id + "/" + id)) {
            likes.merge(id, like ? 1L : -1L, Long::sum);
            if (like)
                u.done.merge("like", 1, Integer::sum);
        }
        return ok(obj("is_like", like ? 1 : 0, "like_size", likes.get(id)));
    }

    private Map<String, Object> commentVideo(User u, String id, String content) {
        if (video(id) == null)
            return fail("9", "视频已删除");
        if (content == null || content.isEmpty())
            return fail("1", "评论内容不能为空");
        List<Map<String, Object>> list = replies.computeIfAbsent(id, k -> new ArrayList<>());
        list.add(obj("id", String.valueOf(++lastId), "user", u, "video_id", id, "floor", list.size() + 1,
                "created_at", System.currentTimeMillis(), "content", content));
        u.done.merge("comment", 1, Integer::sum);
        return ok(obj());
    }

    // ---- config, content, tasks, feedback, release

    private Map<String, Object> globalConfig(String key, String lastUpdate) {
        Object entry = map(seed.get("config")).get(key);
        if (entry == null)
            return fail("1", "没有该配置");
        Map<String, Object> d = map(out(entry));
        if (String.valueOf(d.get("updated_at")).equals(lastUpdate))
            return ok(null);
        if (!(d.get("value") instanceof String))
            d.put("value", Json.write(d.get("value")));
        return ok(d);
    }

    private Map<String, Object> releaseVersion(String version) {
        Map<String, Object> r = map(out(seed.get("release")));
        String[] a = String.valueOf(r.get("version")).split("\\."), b = (version == null ? "0" : version).split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y)
                return ok(x > y ? r : null);
        }
        return ok(null);
    }

    private Map<String, Object> listQuestion(String groupId) {
        Object group = map(seed.get("questionnaires")).get(groupId);
        if (group == null)
            return fail("1", "问卷不存在");
        Map<String, Object> d = map(out(group));
        d.remove("result");
        return ok(d);
    }

    private Map<String, Object> submitAnswer(User u, String groupId, String answer) {
        Object group = map(seed.get("questionnaires")).get(groupId);
        if (group == null)
            return fail("1", "问卷不存在");
        Object parsed;
        try {
            parsed = Json.parse(answer);
        } catch (RuntimeException e) {
            parsed = null;
        }
        if (!(parsed instanceof List) || list(parsed).isEmpty())
            return fail("2", "答案格式不正确");
        u.done.merge("questionnaire", 1, Integer::sum);
        return reply("0", String.valueOf(map(group).get("result")), obj("count", list(parsed).size()));
    }

    private Map<String, Object> queryArticle(String id) {
        Map<String, Object> a = articles.get(id);
        if (a == null)
            return fail("1", "文章不存在");
        views.merge("a" + id, 1L, Long::sum);
        return ok(forumRow(a));
    }

    private Map<String, Object> forumRow(Map<String, Object> a) {
        Object id = a.get("id");
        return obj("forum_id", id, "type", a.get("type"), "title", a.get("title"), "content", a.get("content"),
                "web_url", base + "/article/" + id + ".html", "url", out(a.get("cover")), "view_number", views.get("a" + id),
                "like_number", a.get("like_number"), "category_id", a.get("category_id"), "created_at", a.get("created_at"));
    }

    private Map<String, Object> createFeedback(User u, String type, String content) {
        String text = content == null ? "" : content;
        try {
            Object parsed = Json.parse(text);
            if (parsed instanceof Map)
                text = String.valueOf(map(parsed).get("text"));
        } catch (RuntimeException e) {
            // plain text content
        }
        if (text.trim().isEmpty())
            return fail("1", "内容不能为空");
        feedback.add(obj("id", String.valueOf(++lastId), "type", "1".equals(type) ? "1" : "0", "text", text, "answer", "",
                "status", "0", "created_at", System.currentTimeMillis(), "reply_at", 0, "user", u));
        u.done.merge("feedback", 1, Integer::sum);
        return ok(obj());
    }

    private Map<String, Object> listFeedback(User u, Map<String, String> p) {
        boolean pub = "1".equals(p.get("type"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> f : feedback)
            if (pub ? "1".equals(f.get("type")) : "0".equals(f.get("type")) && f.get("user") == u)
                rows.add(f);
        rows.sort(Comparator.comparingLong(f -> -num(f.get("created_at"))));
        return ok(obj("rows", page(rows, p, f -> {
            Map<String, Object> o = new LinkedHashMap<>(f);
            o.remove("user");
            return o;
        })));
    }

    private Map<String, Object> taskRow(User u, Map<String, Object> t) {
        long max = num(t.get("max_times"));
        long times = Math.min(max, u.done.getOrDefault(String.valueOf(t.get("action")), 0));
        return obj("task_id", t.get("task_id"), "name", t.get("name"), "points", t.get("points"),
                "max_times", max, "times", times, "status", times >= max ? 2 : 0);
    }

    // ---- files

    private void serveFile(HttpExchange ex, String path) throws IOException {
        Map<String, Object> pages = map(seed.get("pages"));
        Matcher article = Pattern.compile("/article/(\\w+)\\.html").matcher(path);
        byte[] body = null;
        if (uploads.containsKey(path)) {
            body = uploads.get(path);
        } else if (pages.containsKey(path)) {
            body = String.valueOf(pages.get(path)).getBytes(UTF_8);
        } else if (article.matches() && articles.containsKey(article.group(1))) {
            Map<String, Object> a = articles.get(article.group(1));
            body = ("<html><head><meta charset=\"utf-8\"><title>" + a.get("title") + "</title></head><body><div>"
                    + a.get("body") + "</div></body></html>").getBytes(UTF_8);
        } else if (path.equals(map(seed.get("release")).get("url"))) {
            Path apk = Paths.get(System.getProperty("stubserver.apk", "target/resources.ap_"));
            body = Files.exists(apk) ? Files.readAllBytes(apk) : null;
        } else if (path.endsWith(".png") || path.endsWith(".jpg")) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x404040 | (path.hashCode() & 0xBFBFBF)));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            body = png.toByteArray();
            path = ".png";
        } else if (path.endsWith(".mp4")) {
            body = new byte[4096];
        }
        if (body == null)
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        else
            send(ex, 200, contentType(path), body);
    }

    private static String contentType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "mp4": return "video/mp4";
            case "html": return "text/html; charset=utf-8";
            case "apk": return "application/vnd.android.package-archive";
            default: return "application/octet-stream";
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    // ---- requests and replies

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = NAME.matcher(head < 0 ? "" : part.substring(0, head));
                if (!name.find())
                    continue;
                String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
                Matcher file = FILENAME.matcher(part.substring(0, head));
                if (file.find()) {
                    p.put(name.group(1) + ".filename", file.group(1));
                    p.put(name.group(1), value); // raw bytes, one char each
                } else {
                    p.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
                }
            }
        } else {
            form(new String(body, UTF_8), p);
        }
        return p;
    }

    private static void form(String text, Map<String, String> p) throws IOException {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static Map<String, Object> reply(String code, String message, Object data) {
        Map<String, Object> r = obj("result", obj("code", code, "status", "0".equals(code) ? "OK" : "FAIL", "message", message));
        if (data != null)
            r.put("data", data);
        return r;
    }

    private static Map<String, Object> ok(Object data) {
        return reply("0", "", data);
    }

    private static Map<String, Object> fail(String code, String message) {
        return reply(code, message, null);
    }

    /** One page (params page from 1, size) of a list, each item turned into a reply row. */
    private static <T> List<Object> page(List<T> all, Map<String, String> p, Function<T, Object> row) {
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        int size = Integer.parseInt(p.getOrDefault("size", "20"));
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++)
            rows.add(row.apply(all.get(i)));
        return rows;
    }

    /** A deep copy of seed data with site paths ("/…") turned into absolute URLs. */
    private Object out(Object v) {
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            map(v).forEach((k, x) -> m.put(k, out(x)));
            return m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object x : list(v))
                l.add(out(x));
            return l;
        }
        return v instanceof String && ((String) v).startsWith("/") ? base + v : v;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return (List<Object>) o;
    }

    private static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o));
    }
}
