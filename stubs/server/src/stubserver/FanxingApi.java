// Stand-in for the live-show module's server (its JSON-RPC API and captcha images); not part of the app.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

/**
 * fanxing.streaming.example, the host the module's settings file names. POST /mfx/json takes the
 * form fields method, params (a JSON object), userTag, userId, token, deviceId and answers
 * {"status":1,"data":{...}} or {"status":0,"error":"..."}. GET /mfx/captcha?t=&lt;kind&gt;&amp;imei=&lt;device&gt;
 * answers a PNG of a new 4-digit code, which that device must send with its next request of that
 * kind (each code is used once). Accounts come from stubs/server/fanxing.json
 * (-Dstubserver.fanxing names another file); registrations, logins (tokens) and balances are kept
 * in memory until {@link #load()}.
 */
public final class FanxingApi {
    static final String HOST = "fanxing.streaming.example";

    static final class User {
        String userId, kugouId, userName, password, nickName, coin, coinSpend, coinTotal, roomId, isLiving;
    }

    static final Map<String, User> users = new LinkedHashMap<>(); // by user name
    static final Map<String, String> tokens = new LinkedHashMap<>(); // token -> user id
    /** "device/kind" -> code. Kept JVM-wide, so that a copy of this class in another class loader (a second
     *  Robolectric sandbox, whose copy does not listen) reads the codes the listening copy issued. */
    @SuppressWarnings("unchecked")
    static final Map<String, String> captchas = (Map<String, String>) System.getProperties()
            .computeIfAbsent("stubserver.fanxing.captchas", k -> new ConcurrentHashMap<String, String>());
    private static final Random random = new Random();
    private static int nextId;

    private FanxingApi() {
    }

    static void install() {
        StubServer.route(HOST, FanxingApi::handle);
        FanxingRoomApi.install();
    }

    /** (Re)builds all state from the data file. */
    public static synchronized void load() {
        users.clear();
        tokens.clear();
        captchas.clear();
        FanxingPayApi.load();
        nextId = 100001;
        JsonObject d = StubServer.readData("stubserver.fanxing", "stubs/server/fanxing.json");
        for (JsonElement e : d.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = addUser(s(o, "userName"), s(o, "password"), s(o, "nickName"));
            u.coin = s(o, "coin");
            u.coinSpend = s(o, "coinSpend");
            u.coinTotal = s(o, "coinTotal");
            u.roomId = s(o, "roomId");
            u.isLiving = s(o, "isLiving");
        }
        FanxingProfileApi.load();
        FanxingRoomApi.load();
    }

    /** The code the captcha image last shown to this device for this kind ("register", ...) says; null when none is pending. */
    public static synchronized String captcha(String deviceId, String kind) {
        return captchas.get(deviceId + "/" + kind);
    }

    private static boolean handle(StubServer.Req r) throws IOException {
        if (FanxingPayApi.handle(r)) return true;
        if (FanxingRoomApi.serve(r)) return true;
        if (r.path.equals("/mfx/captcha")) {
            String code = String.format("%04d", random.nextInt(10000));
            synchronized (FanxingApi.class) {
                captchas.put(r.p("imei") + "/" + r.p("t"), code);
            }
            r.send(200, "image/png", captchaPng(code, Math.max(r.pInt("w", 90), 40), Math.max(r.pInt("h", 45), 20)));
            return true;
        }
        if (!r.path.equals("/mfx/json") || !r.method.equals("POST")) return false;
        Map<String, Object> reply;
        synchronized (FanxingApi.class) {
            JsonObject params;
            try {
                params = JsonParser.parseString(r.p("params").isEmpty() ? "{}" : r.p("params")).getAsJsonObject();
            } catch (RuntimeException e) {
                params = new JsonObject();
            }
            reply = call(r.p("method"), params, r);
        }
        r.json(reply);
        return true;
    }

    private static Map<String, Object> call(String method, JsonObject p, StubServer.Req r) {
        switch (method) {
            case "MobileService.UserService.register": {
                String name = s(p, "userName").trim(), pw = s(p, "password");
                String code = captchas.remove(r.p("deviceId") + "/register");
                if (code == null || !code.equals(s(p, "code").trim())) return err("验证码错误，请重新输入");
                if (name.isEmpty() || pw.length() < 6) return err("用户名或密码不符合要求");
                if (users.containsKey(name)) return err("该用户名已被注册，请换一个");
                User u = addUser(name, pw, s(p, "nickName").trim().isEmpty() ? name : s(p, "nickName").trim());
                return ok(session(u, r));
            }
            case "MobileService.UserService.login": {
                User u = users.get(s(p, "userName").trim());
                if (u == null) return err("用户名不存在");
                if (!u.password.equals(s(p, "password"))) return err("密码错误，请重新输入");
                return ok(session(u, r));
            }
            case "MobileService.UserService.getUserTotalInfo": {
                User u = byId(s(p, "userId"));
                if (u == null) return err("用户不存在");
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("userId", u.userId);
                m.put("nickName", u.nickName);
                m.put("userLogo", logo(u));
                // The balance is private: only the user's own session sees it.
                m.put("coin", u.userId.equals(tokens.get(r.p("token"))) ? u.coin : "");
                m.put("coinSpend", u.coinSpend);
                m.put("coinTotal", u.coinTotal);
                m.put("roomId", u.roomId);
                m.put("isLiving", u.isLiving);
                m.put("fansCount", "0");
                m.put("followCount", "0");
                m.put("messageCount", "0");
                m.put("subscribeNum", "0");
                m.put("isFollow", "0");
                m.put("isStarCard", "0");
                m.put("hadGetStarCardGift", false);
                m.put("weekGiftChartStringCur", FanxingRoomApi.weekChart(u.userId));
                FanxingProfileApi.totals(m, u.userId, tokens.get(r.p("token")));
                return ok(m);
            }
            default:
                Map<String, Object> profile = FanxingProfileApi.call(method, p, r);
                if (profile != null) return profile;
                Map<String, Object> room = FanxingRoomApi.call(method, p, r);
                return room != null ? room : err("unknown method: " + method);
        }
    }

    /** The user record with a new token, as login and register answer it. */
    private static Map<String, Object> session(User u, StubServer.Req r) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.userId);
        m.put("kugouId", u.kugouId);
        m.put("userName", u.userName);
        m.put("nickName", u.nickName);
        m.put("userLogo", logo(u));
        m.put("richLevel", String.valueOf(richLevel(Long.parseLong(u.coinSpend))));
        m.put("coin", u.coin);
        m.put("accessToken", token);
        m.put("pid", "1");
        m.put("deviceId", r.p("deviceId"));
        return m;
    }

    static User addUser(String name, String password, String nickName) {
        User u = new User();
        u.userId = String.valueOf(nextId);
        u.kugouId = String.valueOf(nextId + 700000);
        nextId++;
        u.userName = name;
        u.password = password;
        u.nickName = nickName;
        u.coin = "0";
        u.coinSpend = "0";
        u.coinTotal = "0";
        u.roomId = "";
        u.isLiving = "0";
        users.put(name, u);
        return u;
    }

    static User byId(String id) {
        return users.values().stream().filter(u -> u.userId.equals(id)).findFirst().orElse(null);
    }

    static User userByName(String name) {
        return users.get(name);
    }

    static User userByToken(String token) {
        return byId(tokens.get(token));
    }

    /** The user of the request's session token; null when none. */
    static User sessionUser(StubServer.Req r) {
        return userByToken(r.p("token"));
    }

    static String newToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.userId);
        return token;
    }

    static String logo(User u) {
        return "https://" + HOST + "/mfx/avatar/" + u.userId + ".png";
    }

    /** The same coin table as the app's level icons: 0, 1000, 5000, 15000, ... */
    static int richLevel(long coins) {
        long[] levels = {0, 1000, 5000, 15000, 30000, 50000, 100000, 200000, 400000, 700000, 1000000};
        int level = 0;
        while (level < levels.length - 1 && coins >= levels[level + 1]) level++;
        return level;
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 1);
        m.put("data", data);
        return m;
    }

    static Map<String, Object> err(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 0);
        m.put("error", message);
        return m;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The code in seven-segment digits, dark on light (no fonts needed). */
    private static byte[] captchaPng(String code, int w, int h) throws IOException {
        int[] segments = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f}; // bits a..g
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xf2, 0xf2, 0xe6));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0x20, 0x30, 0x80));
        int cell = w / code.length(), dw = cell * 3 / 5, t = Math.max(2, h / 12), top = h / 8, dh = h - 2 * top;
        for (int i = 0; i < code.length(); i++) {
            int bits = segments[code.charAt(i) - '0'], x = i * cell + (cell - dw) / 2, mid = top + dh / 2;
            if ((bits & 1) != 0) g.fillRect(x, top, dw, t);
            if ((bits & 2) != 0) g.fillRect(x + dw - t, top, t, dh / 2);
            if ((bits & 4) != 0) g.fillRect(x + dw - t, mid, t, dh / 2);
            if ((bits & 8) != 0) g.fillRect(x, top + dh - t, dw, t);
            if ((bits & 16) != 0) g.fillRect(x, mid, t, dh / 2);
            if ((bits & 32) != 0) g.fillRect(x, top, t, dh / 2);
            if ((bits & 64) != 0) g.fillRect(x, mid - t / 2, dw, t);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
