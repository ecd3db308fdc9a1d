// Part of the panel stand-in (see Panel.java): the plans on sale, their groups and card confs, the
// payment methods and the coupon check. All of it is the operator's (data/plans.json,
// plan_groups.json, payments.json, coupons.json).
package panel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class PlanApi {
    private PlanApi() {}

    /** The price fields of a plan, one per period the panel sells. */
    static final String[] PERIODS = {"month_price", "quarter_price", "half_year_price", "year_price",
            "two_year_price", "three_year_price", "onetime_price", "reset_price"};

    static void register(Panel p) {
        Store s = p.store;
        p.on("GET", "/api/usconf/client/conf/plan/group/query", r -> Panel.res(true, list(s, "plan_groups")));
        p.on("GET", "/api/usconf/client/conf/plan/conf/query", r -> Panel.res(true, list(s, "plan_confs")));
        // The plans on sale (show), by sort.
        p.on("GET", "/api/us/client/v1/user/plan/fetch", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : list(s, "plans"))
                if (e.getAsJsonObject().get("show").getAsBoolean()) out.add(e);
            return Panel.result("success", "", out, null);
        });
        // The methods the operator enabled, with the fields the app shows (not the gateway).
        p.on("GET", "/api/us/client/v1/user/order/getPaymentMethod", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : list(s, "payments")) {
                JsonObject m = e.getAsJsonObject(), o = new JsonObject();
                for (String k : new String[]{"id", "name", "payment", "icon", "handling_fee_fixed", "handling_fee_percent"})
                    o.add(k, m.get(k));
                out.add(o);
            }
            return Panel.result("success", "", out, null);
        });
        p.on("POST", "/api/us/client/v1/user/coupon/check", r -> {
            if (r.param("code").isEmpty()) return Panel.fail(422, "优惠码不能为空", "code");
            Object c = coupon(s, r.param("code"), r.param("plan_id"), "");
            return c instanceof Panel.Reply ? c : Panel.result("success", "", c, null);
        });
    }

    /** A top-level list of the catalogue (empty when the operator has none). */
    static JsonArray list(Store s, String key) {
        return s.catalogue.has(key) ? s.catalogue.getAsJsonArray(key) : new JsonArray();
    }

    /** The coupon of that code if it is valid now for the plan (and period, when given), else the refusal. */
    static Object coupon(Store s, String code, String planId, String period) {
        for (JsonElement e : list(s, "coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (!c.get("code").getAsString().equals(code)) continue;
            long now = System.currentTimeMillis() / 1000;
            if (now < c.get("started_at").getAsLong()) return Panel.fail(400, "优惠券还未到可用时间", "code");
            if (now > c.get("ended_at").getAsLong()) return Panel.fail(400, "优惠券已过期", "code");
            if (c.get("limit_plan_ids").isJsonArray() && !c.getAsJsonArray("limit_plan_ids").toString()
                    .matches(".*[\\[,]" + planId + "[,\\]].*")) return Panel.fail(400, "该订阅无法使用此优惠码", "code");
            if (!period.isEmpty() && c.get("limit_period").isJsonArray()
                    && !c.getAsJsonArray("limit_period").toString().contains("\"" + period + "\""))
                return Panel.fail(400, "该订阅周期无法使用此优惠码", "code");
            return c;
        }
        return Panel.fail(400, "优惠券无效", "code");
    }

    /** The discount of a coupon on a price, in cents: type 1 an amount, type 2 a percentage. */
    static long discount(JsonObject coupon, long price) {
        long v = coupon.get("value").getAsLong();
        return Math.min(price, coupon.get("type").getAsInt() == 2 ? price * v / 100 : v);
    }

    /** The payment method of that id, with its gateway, or null. */
    static JsonObject payment(Store s, String id) {
        for (JsonElement e : list(s, "payments"))
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
