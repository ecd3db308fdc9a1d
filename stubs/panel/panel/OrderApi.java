// Part of the panel stand-in (see Panel.java): the user's orders.
package panel;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class OrderApi {
    private OrderApi() {}

    static void register(Panel p) {
        Store s = p.store;
        // Newest first, each with its plan, as the panel lists them; no message on success.
        p.on("GET", "/api/us/client/v1/user/order/fetch", r -> {
            if (r.user == null) return UserApi.UNAUTHORIZED;
            JsonArray out = new JsonArray();
            List<JsonObject> mine = orders(s, r.user);
            for (int i = mine.size() - 1; i >= 0; i--) out.add(mine.get(i));
            return Panel.result("success", "", out, null);
        });
    }

    /** The user's orders (a live list). */
    static List<JsonObject> orders(Store s, Store.User u) {
        synchronized (s) { return s.orders.computeIfAbsent(u.id, k -> new ArrayList<>()); }
    }
}
