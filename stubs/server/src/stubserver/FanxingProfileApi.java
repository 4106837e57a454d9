// Stand-in for the live-show module's server: its profile methods (follows, fans, subscriptions, message boards, photos, star card, feedback); not part of the app.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * The profile part of {@link FanxingApi}: methods of MobileService.FollowService, SubscribeService,
 * MessageService, PhotoService, StarCardService and QuestionService, and the counts of
 * getUserTotalInfo. The caller is the user whose token the request carries; changes need one
 * ("请先登录"). Lists answer newest first, paged by page (from 1) and pageSize. Seed data:
 * stubs/server/fanxing_profile.json (-Dstubserver.fanxingProfile names another file); all state is
 * in memory until {@link FanxingApi#load()}. Called under FanxingApi's lock.
 */
public final class FanxingProfileApi {

    /** A message on a board or a comment on a photo: owner is the board's user or the photo. */
    static final class Note {
        String id, owner, userId, content, time;
    }

    static final class Photo {
        String id, ownerId;
        final Set<String> praisers = new LinkedHashSet<>();
    }

    private static final List<String[]> follows = new ArrayList<>(); // {fan, star}, oldest first
    private static final List<String[]> subscriptions = new ArrayList<>(); // {user, star}
    private static final List<Note> messages = new ArrayList<>();
    private static final List<Note> comments = new ArrayList<>();
    private static final List<Photo> photos = new ArrayList<>();
    private static final Set<String> starCards = new LinkedHashSet<>(), claimed = new LinkedHashSet<>();
    private static final List<Map<String, String>> feedbacks = new ArrayList<>();
    private static int nextId;

    private FanxingProfileApi() {
    }

    /** Feedback received, oldest first: content, qq, tel, userId. */
    public static List<Map<String, String>> feedbacks() {
        synchronized (FanxingApi.class) {
            return new ArrayList<>(feedbacks);
        }
    }

    /** Rebuilds the profile state from its data file, after FanxingApi has loaded the accounts. */
    static void load() {
        follows.clear();
        subscriptions.clear();
        messages.clear();
        comments.clear();
        photos.clear();
        starCards.clear();
        claimed.clear();
        feedbacks.clear();
        nextId = 1;
        JsonObject d = StubServer.readData("stubserver.fanxingProfile", "stubs/server/fanxing_profile.json");
        for (JsonElement e : d.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            FanxingApi.User u = FanxingApi.addUser(FanxingApi.s(o, "userName"), FanxingApi.s(o, "password"), FanxingApi.s(o, "nickName"));
            u.coinTotal = FanxingApi.s(o, "coinTotal");
            u.roomId = FanxingApi.s(o, "roomId");
            u.isLiving = FanxingApi.s(o, "isLiving");
        }
        for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("fansOf").entrySet()) {
            for (int i = 1; i <= e.getValue().getAsInt(); i++) {
                FanxingApi.User fan = FanxingApi.addUser("fan" + i, "fan123", "粉丝" + i);
                follows.add(new String[]{fan.userId, id(e.getKey())});
            }
        }
        for (JsonElement e : d.getAsJsonArray("follows")) follows.add(pair(e));
        for (JsonElement e : d.getAsJsonArray("subscriptions")) subscriptions.add(pair(e));
        for (JsonElement e : d.getAsJsonArray("messages")) {
            JsonArray a = e.getAsJsonArray();
            messages.add(note(id(a.get(0).getAsString()), id(a.get(1).getAsString()), a.get(2).getAsString()));
        }
        for (JsonElement e : d.getAsJsonArray("photos")) {
            JsonObject o = e.getAsJsonObject();
            Photo p = new Photo();
            p.id = String.valueOf(nextId++);
            p.ownerId = id(FanxingApi.s(o, "owner"));
            photos.add(p);
            if (o.has("comments")) for (JsonElement c : o.getAsJsonArray("comments")) {
                JsonArray a = c.getAsJsonArray();
                comments.add(note(p.id, id(a.get(0).getAsString()), a.get(1).getAsString()));
            }
        }
        for (JsonElement e : d.getAsJsonArray("starCards")) starCards.add(id(e.getAsString()));
    }

    /** Puts u's real counts, the viewer's follow and u's star card and photos into getUserTotalInfo's answer. */
    static void totals(Map<String, Object> m, String userId, String viewer) {
        m.put("fansCount", String.valueOf(follows.stream().filter(f -> f[1].equals(userId)).count()));
        m.put("followCount", String.valueOf(follows.stream().filter(f -> f[0].equals(userId)).count()));
        m.put("messageCount", String.valueOf(messages.stream().filter(n -> n.owner.equals(userId)).count()));
        m.put("subscribeNum", String.valueOf(subscriptions.stream().filter(s -> s[0].equals(userId)).count()));
        m.put("isFollow", find(follows, viewer, userId) != null ? "1" : "0");
        m.put("isStarCard", starCards.contains(userId) ? "1" : "0");
        m.put("hadGetStarCardGift", claimed.contains(userId));
        m.put("photoList", photoList(userId, viewer));
    }

    /** The answer to a profile method, or null when the method is none of these. */
    static Map<String, Object> call(String method, JsonObject p, StubServer.Req r) {
        String me = FanxingApi.tokens.get(r.p("token"));
        String userId = FanxingApi.s(p, "userId");
        int page = Math.max(1, num(p, "page", 1)), size = Math.max(1, num(p, "pageSize", 20));
        switch (method) {
            case "MobileService.FollowService.getFansList":
            case "MobileService.FollowService.getFollowList": {
                if (FanxingApi.byId(userId) == null) return FanxingApi.err("用户不存在");
                boolean fans = method.endsWith("getFansList");
                List<Map<String, Object>> rows = newestFirst(follows).stream()
                        .filter(f -> f[fans ? 1 : 0].equals(userId)).map(f -> userRow(f[fans ? 0 : 1]))
                        .filter(u -> num(p, "onlyLiving", 0) != 1 || "1".equals(u.get("isLiving")))
                        .collect(Collectors.toList());
                return FanxingApi.ok(page(rows, page, size));
            }
            case "MobileService.FollowService.follow":
            case "MobileService.FollowService.unFollow": {
                if (me == null) return FanxingApi.err("请先登录");
                String star = FanxingApi.s(p, "followUserId");
                if (FanxingApi.byId(star) == null) return FanxingApi.err("用户不存在");
                String[] f = find(follows, me, star);
                if (method.endsWith(".follow")) {
                    if (star.equals(me)) return FanxingApi.err("不能关注自己");
                    if (f != null) return FanxingApi.err("已经关注过了");
                    follows.add(new String[]{me, star});
                } else {
                    if (f == null) return FanxingApi.err("还没有关注TA");
                    follows.remove(f);
                }
                return FanxingApi.ok("");
            }
            case "MobileService.SubscribeService.getList": {
                if (FanxingApi.byId(userId) == null) return FanxingApi.err("用户不存在");
                return FanxingApi.ok(newestFirst(subscriptions).stream().filter(s -> s[0].equals(userId))
                        .map(s -> userRow(s[1])).collect(Collectors.toList()));
            }
            case "MobileService.SubscribeService.cancel": {
                if (me == null) return FanxingApi.err("请先登录");
                String[] s = find(subscriptions, me, FanxingApi.s(p, "starUserId"));
                if (s == null) return FanxingApi.err("没有订阅该主播");
                subscriptions.remove(s);
                return FanxingApi.ok("");
            }
            case "MobileService.MessageService.getMessageList":
                if (FanxingApi.byId(userId) == null) return FanxingApi.err("用户不存在");
                return FanxingApi.ok(page(notes(messages, userId, "messageId"), page, size));
            case "MobileService.MessageService.send":
                return add(messages, me, FanxingApi.byId(userId) == null ? null : userId, "message", p, r);
            case "MobileService.MessageService.delete":
                return remove(messages, me, FanxingApi.s(p, "messageId"), n -> n.owner);
            case "MobileService.PhotoService.getPhotoList":
                if (FanxingApi.byId(userId) == null) return FanxingApi.err("用户不存在");
                return FanxingApi.ok(photoList(userId, me));
            case "MobileService.PhotoService.praise":
            case "MobileService.PhotoService.cancelPraise":
            case "MobileService.PhotoService.delete": {
                if (me == null) return FanxingApi.err("请先登录");
                Photo ph = photo(FanxingApi.s(p, "photoId"));
                if (ph == null) return FanxingApi.err("图片不存在");
                if (method.endsWith(".delete")) {
                    if (!ph.ownerId.equals(me)) return FanxingApi.err("只能删除自己的图片");
                    photos.remove(ph);
                    comments.removeIf(n -> n.owner.equals(ph.id));
                } else if (method.endsWith(".praise") ? !ph.praisers.add(me) : !ph.praisers.remove(me)) {
                    return FanxingApi.err(method.endsWith(".praise") ? "已经赞过了" : "还没有赞过");
                }
                return FanxingApi.ok("");
            }
            case "MobileService.PhotoService.getCommentList": {
                Photo ph = photo(FanxingApi.s(p, "photoId"));
                if (ph == null) return FanxingApi.err("图片不存在");
                List<Map<String, Object>> rows = notes(comments, ph.id, "commentId");
                rows.forEach(c -> c.put("photoId", ph.id));
                return FanxingApi.ok(page(rows, page, size));
            }
            case "MobileService.PhotoService.addComment": {
                Photo ph = photo(FanxingApi.s(p, "photoId"));
                return add(comments, me, ph == null ? null : ph.id, "photodiscuss", p, r);
            }
            case "MobileService.PhotoService.deleteComment":
                return remove(comments, me, FanxingApi.s(p, "commentId"), n -> photo(n.owner).ownerId);
            case "MobileService.StarCardService.getGift": {
                if (me == null) return FanxingApi.err("请先登录");
                if (!starCards.contains(me)) return FanxingApi.err("您还没有星卡");
                if (!claimed.add(me)) return FanxingApi.err("星卡礼物已经领取过了");
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("luckGiftTip", "恭喜您获得幸运礼物：棒棒糖 x10");
                m.put("giftTips", "星卡礼物：鲜花 x99 已放入背包");
                return FanxingApi.ok(m);
            }
            case "MobileService.QuestionService.add": {
                if (FanxingApi.s(p, "content").trim().isEmpty()) return FanxingApi.err("内容不能为空");
                Map<String, String> f = new LinkedHashMap<>();
                for (String k : new String[]{"content", "qq", "tel"}) f.put(k, FanxingApi.s(p, k));
                f.put("userId", me == null ? "" : me);
                feedbacks.add(f);
                return FanxingApi.ok("");
            }
            default:
                return null;
        }
    }

    /** A new message or comment by me on owner (a board's user or a photo), with the captcha of that kind. */
    private static Map<String, Object> add(List<Note> list, String me, String owner, String kind, JsonObject p, StubServer.Req r) {
        if (me == null) return FanxingApi.err("请先登录");
        if (owner == null) return FanxingApi.err(kind.equals("message") ? "用户不存在" : "图片不存在");
        String code = FanxingApi.captchas.remove(r.p("deviceId") + "/" + kind);
        if (code == null || !code.equals(FanxingApi.s(p, "code").trim())) return FanxingApi.err("验证码错误，请重新输入");
        if (FanxingApi.s(p, "content").trim().isEmpty()) return FanxingApi.err("内容不能为空");
        list.add(note(owner, me, FanxingApi.s(p, "content")));
        return FanxingApi.ok("");
    }

    /** Deletes a note: its writer may, and so may the user ownerOf names (the board's or the photo's owner). */
    private static Map<String, Object> remove(List<Note> list, String me, String id, Function<Note, String> ownerOf) {
        if (me == null) return FanxingApi.err("请先登录");
        Note n = list.stream().filter(x -> x.id.equals(id)).findFirst().orElse(null);
        if (n == null) return FanxingApi.err("内容不存在");
        if (!me.equals(n.userId) && !me.equals(ownerOf.apply(n))) return FanxingApi.err("无权删除");
        list.remove(n);
        return FanxingApi.ok("");
    }

    private static Map<String, Object> photoList(String userId, String viewer) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Photo ph : newestFirst(photos)) {
            if (!ph.ownerId.equals(userId)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("photoId", ph.id);
            m.put("url", "https://" + FanxingApi.HOST + "/mfx/photo/" + ph.id + ".jpg");
            m.put("urlThumb", "https://" + FanxingApi.HOST + "/mfx/photo/" + ph.id + "_s.jpg");
            m.put("hasParise", ph.praisers.contains(viewer) ? "1" : "0");
            m.put("praiseCount", ph.praisers.size());
            m.put("discussCount", comments.stream().filter(n -> n.owner.equals(ph.id)).count());
            list.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("list", list);
        return m;
    }

    private static List<Map<String, Object>> notes(List<Note> list, String owner, String idKey) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Note n : newestFirst(list)) {
            if (!n.owner.equals(owner)) continue;
            Map<String, Object> m = userRow(n.userId);
            m.remove("isLiving");
            m.remove("richLevel");
            m.put(idKey, n.id);
            m.put("content", n.content);
            m.put("addTime", n.time);
            rows.add(m);
        }
        return rows;
    }

    private static Map<String, Object> userRow(String userId) {
        FanxingApi.User u = FanxingApi.byId(userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.userId);
        m.put("nickName", u.nickName);
        m.put("userLogo", FanxingApi.logo(u));
        m.put("richLevel", String.valueOf(FanxingApi.richLevel(Long.parseLong(u.coinSpend))));
        m.put("isLiving", u.isLiving);
        return m;
    }

    private static Note note(String owner, String userId, String content) {
        Note n = new Note();
        n.id = String.valueOf(nextId++);
        n.owner = owner;
        n.userId = userId;
        n.content = content;
        n.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        return n;
    }

    private static Photo photo(String id) {
        return photos.stream().filter(ph -> ph.id.equals(id)).findFirst().orElse(null);
    }

    private static String[] find(List<String[]> pairs, String a, String b) {
        return pairs.stream().filter(x -> x[0].equals(a) && x[1].equals(b)).findFirst().orElse(null);
    }

    private static String[] pair(JsonElement e) {
        JsonArray a = e.getAsJsonArray();
        return new String[]{id(a.get(0).getAsString()), id(a.get(1).getAsString())};
    }

    /** The user id of a seeded user name. */
    private static String id(String userName) {
        return FanxingApi.users.get(userName).userId;
    }

    private static <T> List<T> newestFirst(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    private static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.min((page - 1) * size, list.size());
        return new ArrayList<>(list.subList(from, Math.min(from + size, list.size())));
    }

    private static int num(JsonObject p, String k, int def) {
        try {
            return Integer.parseInt(FanxingApi.s(p, k).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
