// Stand-in for the player's content server (www.videoapp.example and friends); not part of the app.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The player's content server: ip.json, update2.json, the JSON/HTML files under the app's base
 * URL, and the form API at index.php (POST, "method" + "func"). Serves both the app's default base
 * (https://www.videoapp.example/app2) and the base the ip.json redirect produces
 * ("https://" + ip, i.e. https://127.0.0.1), so every path is accepted with or without "/app2".
 *
 * Replies use the app's envelope: result_code 0 = success, otherwise error_msg says why;
 * result_code 1 = refused (bad input, taken name, wrong password, already voted...),
 * result_code 2 = missing or unknown token on a call that needs a user. Failed list calls still
 * carry "result": [] because the screens read it unguarded.
 */
final class ContentServer {
    static final String JSON_DIR = "/UWw3ad7GeNQWRQF4/data/json", HTML_DIR = "/UWw3ad7GeNQWRQF4/data/html";
    static final String CONFIG_DIR = "/app2_config_info", BASE = "https://www.videoapp.example/app2";
    static final int FAIL = 1, NO_LOGIN = 2;
    private static final Set<String> NEEDS_USER = Set.of("user/profile", "favourite/add", "favourite/remove",
            "favourite/clear", "favourite/show", "comment/add", "shows/vote", "topic/add", "topic/vote",
            "topic/search_me", "topic/me");
    private static final String[] DETAIL_TEXTS = {"name", "director", "actor", "nation", "date", "composer",
            "lyricswriter", "singer", "voice", "teacher", "host", "tv_station", "screenwriter", "producer", "description"};

    static final class User {
        String id, username, password, nickname;
    }

    static final class Show {
        JsonObject j;
        String id, name, channel;
        Set<String> tags = new HashSet<>();
        int ups, downs;
        Map<String, Integer> votes = new LinkedHashMap<>();
        List<String[]> comments = new ArrayList<>(); // {userId, content, time}, oldest first
    }

    static final class Topic {
        String id, name, img, info, category, creator;
        Map<String, Set<String>> shows = new LinkedHashMap<>(); // show id -> ids of users who voted

        int total() {
            return shows.values().stream().mapToInt(Set::size).sum();
        }
    }

    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, String> tokens = new LinkedHashMap<>();
    private static final Map<String, Show> shows = new LinkedHashMap<>();
    private static final Map<String, Topic> topics = new LinkedHashMap<>();
    private static final Map<String, LinkedHashMap<String, String>> favourites = new LinkedHashMap<>();
    private static final List<Map<String, String>> feedbacks = new ArrayList<>();
    private static int nextId;

    private ContentServer() {
    }

    static void install() {
        for (String h : new String[]{"www.videoapp.example", "videoapp.example", StubServer.LOOPBACK})
            StubServer.route(h, ContentServer::handle);
        StubServer.route("download.videoapp.example", ContentServer::download);
    }

    /** Download host (and the video site's media): generated files, those named in "throttledFiles" sent at that many bytes a second. */
    static boolean download(StubServer.Req r) throws IOException {
        JsonElement rate = StubServer.data().getAsJsonObject("throttledFiles").get(r.host + r.path);
        if (rate != null) {
            long bytesPerSecond = rate.getAsLong();
            r.ex.setStreams(null, new FilterOutputStream(r.ex.getResponseBody()) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                    try {
                        Thread.sleep(len * 1000L / bytesPerSecond);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
            });
        }
        return StubServer.serveFile(r);
    }

    /** (Re)builds all state from the data file. */
    static synchronized void load() {
        JsonObject d = StubServer.data();
        users.clear();
        tokens.clear();
        shows.clear();
        topics.clear();
        favourites.clear();
        feedbacks.clear();
        nextId = 1;
        for (JsonElement e : d.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = addUser(s(o, "username"), s(o, "password"), s(o, "nickname"));
            if (o.has("token")) tokens.put(s(o, "token"), u.id);
        }
        for (JsonElement e : d.getAsJsonArray("shows")) {
            Show sh = new Show();
            sh.j = e.getAsJsonObject();
            sh.id = s(sh.j, "show_id");
            sh.name = s(sh.j, "name");
            sh.channel = s(sh.j, "channel");
            sh.j.getAsJsonArray("tags").forEach(t -> sh.tags.add(t.getAsString()));
            sh.ups = sh.j.get("ups").getAsInt();
            sh.downs = sh.j.get("downs").getAsInt();
            shows.put(sh.id, sh);
        }
        for (JsonElement e : d.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            shows.get(s(o, "show_id")).comments.add(new String[]{users.get(s(o, "username")).id, s(o, "content"), s(o, "add_time")});
        }
        for (JsonElement e : d.getAsJsonArray("topics")) {
            JsonObject o = e.getAsJsonObject();
            Topic t = new Topic();
            t.id = s(o, "topic_id");
            t.name = s(o, "name");
            t.img = s(o, "img");
            t.info = s(o, "info");
            t.category = s(o, "category");
            t.creator = users.get(s(o, "creator")).id;
            o.getAsJsonObject("shows").entrySet().forEach(en -> {
                Set<String> voters = new LinkedHashSet<>();
                en.getValue().getAsJsonArray().forEach(v -> voters.add(users.get(v.getAsString()).id));
                t.shows.put(en.getKey(), voters);
            });
            topics.put(t.id, t);
            nextId = Math.max(nextId, Integer.parseInt(t.id) + 1);
        }
    }

    static synchronized List<Map<String, String>> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    static boolean handle(StubServer.Req r) throws IOException {
        String p = r.path.startsWith("/app2/") ? r.path.substring(5) : r.path;
        JsonObject d = StubServer.data();
        switch (p) {
            case "/ip.json":
                r.json(Map.of("ip", s(d, "ip")));
                return true;
            case "/update2.json":
                r.json(d.get("upgrade"));
                return true;
            case "/index.php":
                r.json(api(r));
                return true;
            case JSON_DIR + "/channel.json":
                r.json(ok(d.get("channels")));
                return true;
            case HTML_DIR + "/reg_protocol.html":
                r.html(s(d, "agreement"));
                return true;
            default:
        }
        if (p.matches(CONFIG_DIR + "/json/welcome_info(_en)?\\.json(\\.test)?")) {
            r.json(d.getAsJsonObject("welcome").get(p.contains("_en") ? "en" : "zh"));
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ index.php

    static synchronized Map<String, Object> api(StubServer.Req r) {
        String call = r.p("method") + "/" + r.p("func");
        String uid = tokens.get(r.p("token"));
        User u = uid == null ? null : users.values().stream().filter(x -> x.id.equals(uid)).findFirst().orElse(null);
        if (u == null && (NEEDS_USER.contains(call) || call.equals("feedback/add") && !r.p("token").isEmpty()))
            return err(NO_LOGIN, r.p("token").isEmpty() ? "请先登录" : "登录已失效，请重新登录");
        Show show = shows.get(r.p("show_id"));
        Topic topic = topics.get(r.p("topic_id"));
        switch (call) {
            case "user/register": return register(r);
            case "user/login": return login(r);
            case "user/profile": {
                Map<String, Object> m = ok();
                m.put("id", u.id);
                m.put("username", u.username);
                m.put("nickname", u.nickname);
                m.put("topic_amount", topics.values().stream().filter(t -> t.creator.equals(u.id)).count());
                m.put("favourite_amount", favs(u).size());
                return m;
            }
            case "favourite/add":
                if (show == null) return err(FAIL, "节目不存在");
                if (favs(u).containsKey(show.id)) return err(FAIL, "已经收藏过了");
                favs(u).put(show.id, now());
                return ok();
            case "favourite/remove":
                return favs(u).remove(r.p("show_id")) == null ? err(FAIL, "收藏中没有该节目") : ok();
            case "favourite/clear":
                favs(u).clear();
                return ok();
            case "favourite/show": {
                List<Object> out = new ArrayList<>();
                favs(u).forEach((id, time) -> out.add(0, map("id", id, "name", shows.get(id).name, "add_time", time, "img", pic(id))));
                return ok(out);
            }
            case "feedback/add": {
                if (r.p("feedbackContent").trim().isEmpty()) return err(FAIL, "反馈内容不能为空");
                Map<String, String> f = new LinkedHashMap<>(r.params);
                f.put("user", u == null ? "" : u.username);
                f.put("time", now());
                feedbacks.add(f);
                return ok();
            }
            case "shows/search": {
                String k = r.p("keyword").trim().toLowerCase();
                return ok(briefs(sh -> k.isEmpty() || searchText(sh).contains(k), r.pInt("page", 1), r.pInt("amount", 20)));
            }
            case "shows/channel": return channelVideos(r);
            case "shows/detail": return show == null ? err(FAIL, "节目不存在") : detail(show, u);
            case "shows/vote": {
                if (show == null) return err(FAIL, "节目不存在");
                if (show.votes.containsKey(u.id)) return err(FAIL, "你已经顶过或踩过此节目了");
                String v = r.p("upOrDown");
                if (!v.equals("1") && !v.equals("0")) return err(FAIL, "upOrDown 应为 1 或 0");
                show.votes.put(u.id, Integer.parseInt(v));
                if (v.equals("1")) show.ups++;
                else show.downs++;
                Map<String, Object> m = ok();
                m.put("up", show.ups);
                m.put("down", show.downs);
                return m;
            }
            case "comment/show": {
                if (show == null) return err(FAIL, "节目不存在");
                List<Object> out = new ArrayList<>();
                for (String[] c : show.comments) out.add(0, map("nickname", user(c[0]).nickname, "add_time", c[2], "content", c[1]));
                return ok(page(out, r.pInt("page", 1), r.pInt("amount", 20)));
            }
            case "comment/add": {
                if (show == null) return err(FAIL, "节目不存在");
                String c = r.p("content").trim();
                if (c.isEmpty() || c.length() > 300) return err(FAIL, "评论内容应为1到300个字");
                show.comments.add(new String[]{u.id, c, now()});
                return ok();
            }
            case "topic/show_topic_by_show_id": {
                if (show == null) return err(FAIL, "节目不存在");
                List<Topic> ts = topics.values().stream().filter(t -> t.shows.containsKey(show.id))
                        .sorted(Comparator.comparingInt((Topic t) -> -t.shows.get(show.id).size())).collect(Collectors.toList());
                List<Object> out = new ArrayList<>();
                for (Topic t : page(ts, r.pInt("page", 1), r.pInt("count", 20)))
                    out.add(map("topic_id", t.id, "topic", t.name, "total", t.shows.get(show.id).size(),
                            "is_vote", u == null || !t.shows.get(show.id).contains(u.id)));
                return ok(out);
            }
            case "topic/show_show_by_topic_id": {
                if (topic == null) return err(FAIL, "标签不存在");
                List<String> ids = new ArrayList<>(topic.shows.keySet());
                ids.sort(Comparator.comparingInt(id -> -topic.shows.get(id).size()));
                List<Object> out = new ArrayList<>();
                for (String id : page(ids, r.pInt("page", 1), r.pInt("count", 20))) {
                    Show sh = shows.get(id);
                    out.add(map("show_id", id, "name", sh.name, "remark", s(sh.j, "description"), "img", pic(id),
                            "total", topic.shows.get(id).size(), "is_vote", u == null || !topic.shows.get(id).contains(u.id)));
                }
                return ok(out);
            }
            case "topic/creato": {
                if (topic == null) return err(FAIL, "标签不存在");
                Map<String, Object> m = ok();
                m.put("nickname", user(topic.creator).nickname);
                return m;
            }
            case "topic/vote":
                if (topic == null || show == null) return err(FAIL, topic == null ? "标签不存在" : "节目不存在");
                return topic.shows.computeIfAbsent(show.id, k -> new LinkedHashSet<>()).add(u.id) ? ok() : err(FAIL, "你已经顶过了");
            case "topic/add": {
                if (show == null) return err(FAIL, "节目不存在");
                String name = r.p("topic").trim();
                if (name.isEmpty() || name.length() > 20) return err(FAIL, "标签应为1到20个字");
                Topic t = topics.values().stream().filter(x -> x.name.equalsIgnoreCase(name)).findFirst().orElse(null);
                if (t == null) {
                    t = new Topic();
                    t.id = String.valueOf(nextId++);
                    t.name = name;
                    t.img = pic(show.id);
                    t.info = "";
                    t.category = "";
                    t.creator = u.id;
                    topics.put(t.id, t);
                }
                return t.shows.computeIfAbsent(show.id, k -> new LinkedHashSet<>()).add(u.id) ? ok() : err(FAIL, "该标签已存在，你已经顶过了");
            }
            case "topic/search": {
                String k = r.p("keyword").trim().toLowerCase();
                Map<String, Object> m = ok(topics.values().stream().filter(t -> t.name.toLowerCase().contains(k)).limit(20)
                        .map(t -> map("id", t.id, "topic", t.name)).collect(Collectors.toList()));
                m.put("is_match", !k.isEmpty() && topics.values().stream().anyMatch(t -> t.name.equalsIgnoreCase(k)));
                return m;
            }
            case "topic/search_me": {
                Map<String, Object> m = ok(topics.values().stream()
                        .filter(t -> t.creator.equals(u.id) || t.shows.values().stream().anyMatch(v -> v.contains(u.id)))
                        .map(t -> map("id", t.id, "topic", t.name)).collect(Collectors.toList()));
                m.put("is_match", true);
                return m;
            }
            case "topic/me":
                return ok(topicList(t -> t.creator.equals(u.id), r.pInt("page", 1), r.pInt("count", 20)));
            case "ad/ad_list": return ok(rankings());
            case "ad/topic_list":
                return ok(topicList(t -> t.category.equals(r.p("category")), r.pInt("page", 1), r.pInt("count", 1000)));
            case "app/hot_app":
            case "app/hot_game": {
                String type = call.endsWith("game") ? "game" : "app";
                return ok(apps(type).stream().filter(a -> a.get("hot").getAsBoolean())
                        .map(a -> map("imgUrl", appImg(a, "-banner"), "appName", s(a, "appName"), "appId", s(a, "appId")))
                        .collect(Collectors.toList()));
            }
            case "app/app_list":
            case "app/game_list": {
                List<Object> out = new ArrayList<>();
                for (JsonObject a : page(apps(call.startsWith("app/game") ? "game" : "app"), r.pInt("page", 1), r.pInt("amount", 20)))
                    out.add(map("appId", s(a, "appId"), "appName", s(a, "appName"), "imgUrl", appImg(a, ""),
                            "appSize", s(a, "size"), "downloadTimes", downloadTimes(a), "downloadUrl", appUrl(a)));
                return ok(out);
            }
            case "app/detail": {
                JsonObject a = apps(null).stream().filter(x -> s(x, "appId").equals(r.p("app_id"))).findFirst().orElse(null);
                if (a == null) return err(FAIL, "应用不存在");
                Map<String, Object> m = ok();
                for (String k : new String[]{"appId", "appName", "size", "version", "author", "description", "date"}) m.put(k, s(a, k));
                m.put("imgUrl", List.of(appImg(a, "-shot1"), appImg(a, "-shot2")));
                m.put("logoUrl", appImg(a, ""));
                m.put("downloadUrl", appUrl(a));
                m.put("downloadTimes", downloadTimes(a));
                return m;
            }
            default:
                return err(FAIL, "unknown method/func: " + call);
        }
    }

    private static Map<String, Object> register(StubServer.Req r) {
        String name = r.p("username").trim(), pw = r.p("password");
        if (name.isEmpty() || pw.isEmpty()) return err(FAIL, "用户名和密码不能为空");
        if (users.containsKey(name)) return err(FAIL, "用户名已存在");
        addUser(name, pw, r.p("nickname").trim().isEmpty() ? name : r.p("nickname").trim());
        return ok();
    }

    private static Map<String, Object> login(StubServer.Req r) {
        User u = users.get(r.p("username").trim());
        if (u == null) return err(FAIL, "用户不存在");
        if (u.password == null || !u.password.equals(r.p("password"))) return err(FAIL, "密码错误");
        return loggedIn(u);
    }

    private static Map<String, Object> loggedIn(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        Map<String, Object> m = ok();
        m.put("token", token);
        return m;
    }

    /** method=shows func=channel: channel_id, tags (tag ids joined by "-", "0" = any), page (from 1), amount. */
    private static Map<String, Object> channelVideos(StubServer.Req r) {
        String ch = r.p("channel_id");
        boolean known = StubServer.data().getAsJsonArray("channels").asList().stream()
                .anyMatch(c -> s(c.getAsJsonObject(), "id").equals(ch));
        if (!known) return err(FAIL, "频道不存在");
        Set<String> want = new HashSet<>();
        for (String t : r.p("tags").split("-")) if (!t.trim().isEmpty() && !t.trim().equals("0")) want.add(t.trim());
        return ok(briefs(sh -> sh.channel.equals(ch) && sh.tags.containsAll(want), r.pInt("page", 1), r.pInt("amount", 20)));
    }

    private static Map<String, Object> detail(Show sh, User u) {
        Map<String, Object> m = ok();
        m.put("canUpOrDown", u == null || !sh.votes.containsKey(u.id));
        m.put("show_id", sh.id);
        m.put("pic", pic(sh.id));
        for (String k : DETAIL_TEXTS) if (sh.j.has(k)) m.put(k, s(sh.j, k));
        m.put("ups", sh.ups);
        m.put("downs", sh.downs);
        m.put("videoKind", sh.j.get("videoKind").getAsInt());
        JsonObject src = sh.j.getAsJsonObject("source");
        m.put("source", map("basic", src.has("basic") ? src.get("basic") : List.of(), "other", src.has("other") ? src.get("other") : List.of()));
        return m;
    }

    private static List<Object> rankings() {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : StubServer.data().getAsJsonArray("rankings")) {
            JsonObject o = e.getAsJsonObject();
            Set<String> chs = new HashSet<>();
            o.getAsJsonArray("channels").forEach(c -> chs.add(c.getAsString()));
            List<Object> posters = shows.values().stream().filter(sh -> chs.contains(sh.channel))
                    .sorted(Comparator.comparingInt((Show sh) -> -sh.ups)).limit(5)
                    .map(sh -> map("name", sh.name, "img", BASE + "/img/poster/" + sh.id + ".png", "url", sh.id))
                    .collect(Collectors.toList());
            if (o.has("extra")) o.getAsJsonArray("extra").forEach(posters::add);
            out.add(map("id", s(o, "id"), "title", s(o, "title"), "list", posters));
        }
        return out;
    }

    private static List<Object> topicList(Predicate<Topic> which, int page, int count) {
        List<Topic> ts = topics.values().stream().filter(which)
                .sorted(Comparator.comparingInt((Topic t) -> -t.total())).collect(Collectors.toList());
        List<Object> out = new ArrayList<>();
        for (Topic t : page(ts, page, count))
            out.add(map("name", t.name, "topic_id", t.id, "img", t.img, "info", t.info, "total", t.total()));
        return out;
    }

    private static List<Object> briefs(Predicate<Show> which, int page, int amount) {
        List<Object> all = shows.values().stream().filter(which)
                .map(sh -> map("show_id", sh.id, "name", sh.name, "img", pic(sh.id))).collect(Collectors.toList());
        return page(all, page, amount);
    }

    private static String searchText(Show sh) {
        StringBuilder b = new StringBuilder();
        for (String k : new String[]{"name", "actor", "director", "host", "singer", "voice"}) if (sh.j.has(k)) b.append(s(sh.j, k)).append('\n');
        return b.toString().toLowerCase();
    }

    private static List<JsonObject> apps(String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : StubServer.data().getAsJsonArray("market"))
            if (type == null || s(e.getAsJsonObject(), "type").equals(type)) out.add(e.getAsJsonObject());
        return out;
    }

    private static String appImg(JsonObject a, String suffix) {
        return BASE + "/img/app/" + s(a, "appId") + suffix + ".png";
    }

    private static String appUrl(JsonObject a) {
        return "http://download.videoapp.example/apps/" + s(a, "appId") + ".apk";
    }

    private static String downloadTimes(JsonObject a) {
        return String.valueOf(a.get("downloads").getAsInt() + StubServer.downloadCount("download.videoapp.example/apps/" + s(a, "appId") + ".apk"));
    }

    // ------------------------------------------------------------------ helpers

    private static User addUser(String name, String pw, String nick) {
        User u = new User();
        u.id = String.valueOf(users.size() + 1);
        u.username = name;
        u.password = pw;
        u.nickname = nick;
        users.put(name, u);
        return u;
    }

    private static User user(String id) {
        return users.values().stream().filter(x -> x.id.equals(id)).findFirst().orElseThrow();
    }

    private static LinkedHashMap<String, String> favs(User u) {
        return favourites.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
    }

    static String pic(String showId) {
        return BASE + "/img/show/" + showId + ".png";
    }

    static <T> List<T> page(List<T> all, int page, int amount) {
        if (page < 1) page = 1;
        if (amount < 1) amount = 20;
        int from = (int) Math.min((long) (page - 1) * amount, all.size());
        return new ArrayList<>(all.subList(from, Math.min(from + amount, all.size())));
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok() {
        return map("result_code", 0, "error_msg", "");
    }

    static Map<String, Object> ok(Object result) {
        Map<String, Object> m = ok();
        m.put("result", result);
        return m;
    }

    static Map<String, Object> err(int code, String msg) {
        return map("result_code", code, "error_msg", msg, "result", Collections.emptyList());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
