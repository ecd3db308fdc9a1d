// Part of the panel stand-in (see Panel.java): the logged-in user's info and subscription.
package panel;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class UserApi {
    private UserApi() {}

    static void register(Panel p) {
        Store s = p.store;
        p.on("GET", "/api/us/client/v1/user/info", r -> {
            Store.User u = r.user;
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("email", u.email);
            d.put("transfer_enable", u.transferEnable);
            d.put("expired_at", u.expiredAt);
            d.put("balance", u.balance);
            d.put("commission_balance", u.commissionBalance);
            d.put("plan_id", u.planId);
            d.put("uuid", u.token);
            d.put("avatar_url", "");
            return Panel.ok(d);
        });
        p.on("GET", "/api/us/client/v1/user/getSubscribe", r -> {
            Store.User u = r.user;
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("plan_id", u.planId);
            d.put("token", u.token);
            d.put("expired_at", u.expiredAt);
            d.put("u", u.u);
            d.put("d", u.d);
            d.put("transfer_enable", u.transferEnable);
            d.put("email", u.email);
            d.put("plan", plan(s, u.planId));
            return Panel.ok(d);
        });
    }

    /** The catalogue's plan of that id, or null. */
    static JsonObject plan(Store s, Integer id) {
        if (id == null) return null;
        for (var e : PlanApi.list(s, "plans"))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }
}
