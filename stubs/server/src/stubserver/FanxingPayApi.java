// Stand-in for the live-show module's recharge endpoint (orders and their results); not part of the app.
package stubserver;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * GET /mfx/recharge on the module's API host (ApiConfig.RECHARGE_URL). action=getMobilePayUrl
 * makes an order of `amount` yuan (1..50000) for the user named by userId and kugouId:
 * payType 30 (wallet) answers {"status":1,"actionUrl":"&lt;signed order string&gt;"}, 35 (bank
 * card, cardType 01/02) {"status":1,"tn":"&lt;order&gt;"}, 28 (phone card: cardType, cardNo,
 * cardPwd) {"status":1,"orderNum":"&lt;order&gt;"}; a bad request {"status":0,"error":"..."}.
 * action=getRechargeResult&amp;orderNum= answers {"status":1} only for an order a test marked
 * paid ({@link #markPaidForTest}); any other order is unpaid ({"status":0,"error":...}). Nothing
 * here pays: a user's balance grows (100 star coins a yuan) only for an order a test marked paid.
 */
public final class FanxingPayApi {
    static final String PATH = "/mfx/recharge";

    private static final class Order {
        String userId;
        int amount;
        boolean credited;
    }

    private static final Map<String, Order> orders = new LinkedHashMap<>();
    private static int nextOrder;
    /** Test-side state, kept JVM-wide like the captchas (a test may run in another class loader's copy). */
    @SuppressWarnings("unchecked")
    private static final Map<String, Object> shared = (Map<String, Object>) System.getProperties()
            .computeIfAbsent("stubserver.fanxing.pay", k -> new ConcurrentHashMap<String, Object>());
    @SuppressWarnings("unchecked")
    private static final Set<String> paid = (Set<String>) shared.computeIfAbsent("paid", k -> ConcurrentHashMap.newKeySet());
    private static final AtomicInteger queries = (AtomicInteger) shared.computeIfAbsent("queries", k -> new AtomicInteger());
    private static final AtomicBoolean hold = (AtomicBoolean) shared.computeIfAbsent("hold", k -> new AtomicBoolean());

    private FanxingPayApi() {
    }

    /** For tests only: the order is paid; its coins are credited with the next request to the API host. */
    public static void markPaidForTest(String orderNum) {
        paid.add(orderNum);
    }

    /** For tests only: while on, result queries wait (up to 10 s) before they answer. */
    public static void holdResultsForTest(boolean on) {
        hold.set(on);
    }

    /** Result queries received since the last reset. */
    public static int resultQueries() {
        return queries.get();
    }

    /** Called by FanxingApi.load, under its lock. */
    static void load() {
        orders.clear();
        paid.clear();
        queries.set(0);
        hold.set(false);
    }

    /** Credits the orders marked paid, then answers a request to PATH; false for any other path. */
    static boolean handle(StubServer.Req r) throws IOException {
        if (r.path.equals(PATH) && r.p("action").equals("getRechargeResult")) {
            queries.incrementAndGet();
            for (int waited = 0; hold.get() && waited < 10_000; waited += 20) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        Map<String, Object> reply;
        synchronized (FanxingApi.class) {
            for (Map.Entry<String, Order> e : orders.entrySet()) {
                Order o = e.getValue();
                FanxingApi.User u = FanxingApi.byId(o.userId);
                if (!o.credited && paid.contains(e.getKey()) && u != null) {
                    o.credited = true;
                    u.coin = String.valueOf(Long.parseLong(u.coin) + o.amount * 100L);
                }
            }
            if (!r.path.equals(PATH)) return false;
            reply = answer(r);
        }
        r.json(reply);
        return true;
    }

    private static Map<String, Object> answer(StubServer.Req r) {
        if (r.p("action").equals("getRechargeResult")) {
            Order o = orders.get(r.p("orderNum"));
            if (o == null) return err("订单不存在");
            if (!o.credited) return err("运营商尚未确认本次充值，请稍后查看余额");
            return reply("status", 1);
        }
        if (!r.p("action").equals("getMobilePayUrl")) return err("unknown action");
        FanxingApi.User u = FanxingApi.byId(r.p("userId"));
        if (u == null || !u.kugouId.equals(r.p("kugouId"))) return err("用户不存在，请重新登录");
        int amount = r.pInt("amount", 0);
        if (amount < 1 || amount > 50000) return err("单笔充值金额须在1到50000元之间");
        String type = r.p("payType"), card = r.p("cardType");
        if (type.equals("35") && !card.equals("01") && !card.equals("02")) return err("不支持的银行卡类型");
        if (type.equals("28") && (!card.matches("SZX|UNICOM|TELECOM")
                || !r.p("cardNo").matches("\\d{15,20}") || !r.p("cardPwd").matches("\\d{18,19}"))) {
            return err("充值卡卡号或密码有误");
        }
        if (!type.matches("30|35|28")) return err("不支持的支付方式");
        Order o = new Order();
        o.userId = u.userId;
        o.amount = amount;
        String orderNum = "FX" + System.currentTimeMillis() + (nextOrder++ % 1000);
        orders.put(orderNum, o);
        switch (type) {
            case "30":
                return reply("actionUrl", "partner=\"stand-in\"&out_trade_no=\"" + orderNum + "\"&subject=\"星币充值\"&total_fee=\""
                        + amount + "\"&sign=\"" + Integer.toHexString((orderNum + amount).hashCode()) + "\"&sign_type=\"RSA\"");
            case "35":
                return reply("tn", orderNum);
            default:
                return reply("orderNum", orderNum);
        }
    }

    private static Map<String, Object> reply(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 1);
        m.put(key, value);
        return m;
    }

    private static Map<String, Object> err(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 0);
        m.put("error", message);
        return m;
    }
}
