// Part of the panel stand-in (see Panel.java): the user's orders.
package panel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

final class OrderApi {
    private OrderApi() {}

    static void register(Panel p) {
        Store s = p.store;
        // Newest first, each with its plan, as the panel lists them; no message on success.
        p.on("GET", "/api/us/client/v1/user/order/fetch", r -> {
            JsonArray out = new JsonArray();
            List<JsonObject> mine = s.rows(s.orders, r.user);
            for (int i = mine.size() - 1; i >= 0; i--) out.add(mine.get(i));
            return Panel.result("success", "", out, null);
        });
        // A new pending order of a plan for a period: its price less the coupon, then less what the
        // user's balance covers (taken now, given back on cancel). Answers the trade number.
        p.on("POST", "/api/us/client/v1/user/order/save", r -> {
            Store.User u = r.user;
            JsonObject plan = UserApi.plan(s, parseId(r.param("plan_id")));
            if (plan == null) return Panel.fail(400, "该订阅不存在", "plan_id");
            String period = r.param("period");
            JsonElement price = plan.get(period);
            if (!java.util.Arrays.asList(PlanApi.PERIODS).contains(period) || price == null || price.isJsonNull())
                return Panel.fail(400, "该订阅周期无法进行购买", "period");
            if (!plan.get("show").getAsBoolean()) return Panel.fail(400, "该订阅已售罄", "plan_id");
            synchronized (s) {
                for (JsonObject o : s.rows(s.orders, u)) {
                    int st = o.get("status").getAsInt();
                    if (st == 0 || st == 1) return Panel.fail(400, "您有未付款或开通中的订单，请稍后再试或将其取消", null);
                }
                long total = price.getAsLong(), discount = 0;
                JsonObject order = new JsonObject();
                String code = r.param("coupon_code");
                if (!code.isEmpty()) {
                    Object c = PlanApi.coupon(s, code, plan.get("id").getAsString(), period);
                    if (c instanceof Panel.Reply) return c;
                    discount = PlanApi.discount((JsonObject) c, total);
                    order.add("coupon_id", ((JsonObject) c).get("id"));
                }
                total -= discount;
                long balance = Math.min(total, Math.max(0, (long) u.balance));
                u.balance -= balance;
                total -= balance;
                long now = System.currentTimeMillis() / 1000;
                order.addProperty("id", s.orders.values().stream().mapToInt(List::size).sum() + 1);
                order.addProperty("user_id", u.id);
                order.addProperty("plan_id", plan.get("id").getAsInt());
                order.add("payment_id", null);
                order.addProperty("type", u.planId == null ? 1 : u.planId == plan.get("id").getAsInt() ? 2 : 3);
                order.addProperty("period", period);
                order.addProperty("trade_no", Store.hex(16));
                order.addProperty("status", 0);
                order.addProperty("discount_amount", discount);
                order.addProperty("surplus_amount", 0);
                order.addProperty("handling_amount", 0);
                order.addProperty("balance_amount", balance);
                order.addProperty("refund_amount", 0);
                order.addProperty("total_amount", total);
                order.addProperty("created_at", now);
                order.addProperty("updated_at", now);
                order.add("plan", plan);
                s.rows(s.orders, u).add(order);
                return Panel.result("success", "", order.get("trade_no").getAsString(), null);
            }
        });
        p.on("GET", "/api/us/client/v1/user/order/detail", r -> {
            JsonObject o = find(s, r.user, r.param("trade_no"));
            return o == null ? Panel.fail(400, "订单不存在", "trade_no") : Panel.result("success", "", o, null);
        });
        p.on("GET", "/api/us/client/v1/user/order/check", r -> {
            JsonObject o = find(s, r.user, r.param("trade_no"));
            return o == null ? Panel.fail(400, "订单不存在", "trade_no") : Panel.result("success", "", o.get("status"), null);
        });
        // Pays a pending order: one with nothing left to pay is done at once (type -1, data true);
        // else the method's handling fee is added and its gateway answers the payment page (type 1)
        // or the QR content (type 0) for that order and amount.
        p.on("POST", "/api/us/client/v1/user/order/checkout", r -> {
            synchronized (s) {
                JsonObject o = find(s, r.user, r.param("trade_no"));
                if (o == null || o.get("status").getAsInt() != 0) return Panel.fail(400, "订单不存在或已支付", "trade_no");
                long total = o.get("total_amount").getAsLong();
                if (total <= 0) {
                    paid(r.user, o);
                    return PlanApi.map("type", -1, "data", true);
                }
                JsonObject m = PlanApi.payment(s, r.param("method"));
                if (m == null) return Panel.fail(400, "支付方式不可用", "method");
                double percent = m.get("handling_fee_percent").isJsonNull() ? 0 : m.get("handling_fee_percent").getAsDouble();
                long fixed = m.get("handling_fee_fixed").isJsonNull() ? 0 : m.get("handling_fee_fixed").getAsLong();
                long handling = Math.round(total * percent / 100) + fixed;
                o.add("payment_id", m.get("id"));
                o.addProperty("handling_amount", handling);
                String link = m.get("gateway").getAsString() + "?trade_no=" + o.get("trade_no").getAsString() + "&amount=" + (total + handling);
                return PlanApi.map("type", m.get("type").getAsInt(), "data", link);
            }
        });
        // Only a pending order can be cancelled; the balance it took is given back.
        p.on("POST", "/api/us/client/v1/user/order/cancel", r -> {
            synchronized (s) {
                JsonObject o = find(s, r.user, r.param("trade_no"));
                if (o == null) return Panel.fail(400, "订单不存在", "trade_no");
                if (o.get("status").getAsInt() != 0) return Panel.fail(400, "只可以取消待支付订单", "trade_no");
                o.addProperty("status", 2);
                o.addProperty("updated_at", System.currentTimeMillis() / 1000);
                r.user.balance += o.get("balance_amount").getAsLong();
                return Panel.result("success", "", true, null);
            }
        });
    }

    /** Days a period adds to the subscription (onetime: no end; reset: traffic only). */
    private static final java.util.Map<String, Integer> DAYS = java.util.Map.of("month_price", 30, "quarter_price", 90,
            "half_year_price", 180, "year_price", 365, "two_year_price", 730, "three_year_price", 1095);

    /** Completes an order: the user gets its plan, traffic and time (renewals add to the time left). */
    static void paid(Store.User u, JsonObject o) {
        JsonObject plan = o.getAsJsonObject("plan");
        String period = o.get("period").getAsString();
        o.addProperty("status", 3);
        o.addProperty("updated_at", System.currentTimeMillis() / 1000);
        u.u = 0; u.d = 0;
        if (period.equals("reset_price")) return;
        long now = System.currentTimeMillis() / 1000;
        long from = o.get("type").getAsInt() == 2 && u.expiredAt != null && u.expiredAt > now ? u.expiredAt : now;
        u.planId = plan.get("id").getAsInt();
        u.transferEnable = plan.get("transfer_enable").getAsLong() << 30;
        u.expiredAt = DAYS.containsKey(period) ? from + DAYS.get(period) * 86400L : null;
    }

    /** The user's order of that trade number, or null. */
    static JsonObject find(Store s, Store.User u, String tradeNo) {
        synchronized (s) {
            for (JsonObject o : s.rows(s.orders, u)) if (o.get("trade_no").getAsString().equals(tradeNo)) return o;
            return null;
        }
    }

    private static Integer parseId(String id) {
        try { return Integer.valueOf(id); } catch (NumberFormatException e) { return null; }
    }
}
