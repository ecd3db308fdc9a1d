// Part of the panel stand-in (see Panel.java): the coupons a user holds ("my coupons"), the ones the
// operator hands out (data: user_coupons, by email) and the ones claimed from a notice.
package panel;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class CouponApi {
    private CouponApi() {}

    static void register(Panel p) {
        Store s = p.store;
        // One page of the user's coupons, newest first: {total, page, size, data}.
        p.on("POST", "/api/usconf/client/conf/user/coupon/page", r -> {
            Store.User u = s.users.get(r.param("email"));
            if (u == null) return Panel.res(false, null);
            int page = Integer.parseInt(r.param("page")), size = Integer.parseInt(r.param("size"));
            List<JsonObject> mine = new ArrayList<>(coupons(s, u));
            mine.sort((a, b) -> Long.compare(b.get("ctime").getAsLong(), a.get("ctime").getAsLong()));
            return Panel.res(true, Panel.page(mine, page, size));
        });
        // Claims a coupon for the user (named by "email" or by the Authorization): it needs a code and
        // a name, and each code is held once.
        p.on("POST", "/api/usconf/client/conf/user/coupon/save", r -> {
            Store.User u = r.param("email").isEmpty() ? r.user : s.users.get(r.param("email"));
            if (u == null || r.json == null || r.param("code").isBlank() || r.param("name").isBlank()) return Panel.res(false, null);
            synchronized (s) {
                List<JsonObject> mine = coupons(s, u);
                for (JsonObject c : mine) if (c.get("code").getAsString().equals(r.param("code"))) return Panel.res(false, null);
                JsonObject c = r.json.deepCopy();
                c.addProperty("email", u.email);
                c.addProperty("ctime", System.currentTimeMillis());
                mine.add(c);
                return Panel.res(true, c);
            }
        });
    }

    /** The user's coupons (a live list), first filled from the operator's list for that email. */
    static List<JsonObject> coupons(Store s, Store.User u) {
        synchronized (s) {
            return s.userCoupons.computeIfAbsent(u.id, k -> {
                List<JsonObject> l = new ArrayList<>();
                for (var e : PlanApi.list(s, "user_coupons"))
                    if (e.getAsJsonObject().get("email").getAsString().equals(u.email)) l.add(e.getAsJsonObject().deepCopy());
                return l;
            });
        }
    }
}
