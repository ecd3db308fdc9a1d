// Part of the panel stand-in (see Panel.java): invite codes, commission, its transfer to the balance
// and its withdrawal (the withdraw orders the conf server keeps, which the user may cancel while waiting).
package panel;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class InviteApi {
    private InviteApi() {}

    static void register(Panel p) {
        Store s = p.store;
        // A section of the operator's settings (data: custom_config), under its own key.
        p.on("GET", "/api/us/client/v1/custom/config", r -> {
            String key = r.param("key");
            JsonObject all = s.catalogue.getAsJsonObject("custom_config");
            if (all == null || !all.has(key)) return Panel.fail(400, "配置不存在", "key");
            JsonObject data = new JsonObject();
            data.add(key, all.get(key));
            return Panel.result("success", "", data, null);
        });
        // The user's unused codes and the stats: [invited users, commission got, commission pending,
        // rate %, commission balance] (money in cents).
        p.on("GET", "/api/us/client/v1/user/invite/fetch", r -> {
            Store.User u = r.user;
            JsonArray codes = new JsonArray();
            for (JsonObject c : s.rows(s.inviteCodes, u)) if (c.get("status").getAsInt() == 0) codes.add(c);
            long invited, got = 0, pending = 0;
            synchronized (s) { invited = s.users.values().stream().filter(x -> Integer.valueOf(u.id).equals(x.inviteUserId)).count(); }
            for (JsonObject c : s.rows(s.commissions, u)) {
                if (c.get("pending").getAsBoolean()) pending += c.get("get_amount").getAsLong();
                else got += c.get("get_amount").getAsLong();
            }
            List<Object> stat = List.of(invited, got, pending, config(s).get("invite_commission").getAsInt(), (long) u.commissionBalance);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("codes", codes);
            data.put("stat", stat);
            return Panel.result("success", "", data, null);
        });
        // The commission got (pending records are left out), newest first, one page of them.
        p.on("GET", "/api/us/client/v1/user/invite/details", r -> {
            int current = Integer.parseInt(r.param("current")), size = Integer.parseInt(r.param("page_size"));
            List<JsonObject> done = new ArrayList<>();
            for (JsonObject c : s.rows(s.commissions, r.user)) if (!c.get("pending").getAsBoolean()) done.add(0, c);
            return Panel.result("success", "", Panel.page(done, current, size).get("data"), null);
        });
        // A new code of eight letters and digits, up to the operator's limit of unused codes.
        p.on("GET", "/api/us/client/v1/user/invite/save", r -> {
            List<JsonObject> codes = s.rows(s.inviteCodes, r.user);
            synchronized (s) {
                if (codes.stream().filter(c -> c.get("status").getAsInt() == 0).count() >= config(s).get("invite_gen_limit").getAsInt())
                    return Panel.fail(500, "已达到创建数量上限", null);
                long now = System.currentTimeMillis() / 1000;
                JsonObject c = new JsonObject();
                c.addProperty("code", Store.hex(4).toUpperCase());
                c.addProperty("pv", 0);
                c.addProperty("status", 0);
                c.addProperty("user_id", r.user.id);
                c.addProperty("created_at", now);
                c.addProperty("updated_at", now);
                codes.add(c);
            }
            return Panel.result("success", "", true, null);
        });
        // Commission to balance, in cents; no more than the commission balance.
        p.on("POST", "/api/us/client/v1/user/transfer", r -> {
            double amount;
            try { amount = Double.parseDouble(r.param("transfer_amount")); } catch (NumberFormatException e) { amount = 0; }
            synchronized (s) {
                if (amount <= 0) return Panel.fail(422, "划转金额不正确", "transfer_amount");
                if (amount > r.user.commissionBalance) return Panel.fail(400, "推广佣金余额不足", null);
                r.user.commissionBalance -= amount;
                r.user.balance += amount;
            }
            return Panel.result("success", "", true, null);
        });
        // A request to pay out the whole commission balance (a ticket to the operator): it must reach
        // the operator's limit (in yuan) and name a method the operator offers and an account.
        p.on("POST", "/api/us/client/v1/user/ticket/withdraw", r -> {
            JsonObject conf = config(s);
            boolean offered = false;
            for (var m : conf.getAsJsonArray("commission_withdraw_method")) offered |= m.getAsString().equals(r.param("withdraw_method"));
            if (!offered) return Panel.fail(422, "不支持的提现方式", "withdraw_method");
            if (r.param("withdraw_account").isBlank()) return Panel.fail(422, "提现账号不能为空", "withdraw_account");
            if (r.user.commissionBalance < conf.get("commission_withdraw_limit").getAsDouble() * 100)
                return Panel.fail(500, "当前余额不足", null);
            return Panel.result("success", "", true, null);
        });
        // The conf server keeps a withdraw request as an order waiting for the operator.
        p.on("POST", "/api/usconf/client/conf/user/order/info/save", r -> {
            Store.User u = s.users.get(r.param("email"));
            if (u == null || r.param("method").isBlank() || r.param("account").isBlank() || r.param("payLimit").isBlank())
                return Panel.res(false, null);
            synchronized (s) {
                List<JsonObject> orders = s.rows(s.withdrawOrders, u);
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(orders.size() + 1));
                o.addProperty("email", u.email);
                o.addProperty("orderNo", "WD" + System.currentTimeMillis() + orders.size());
                o.addProperty("method", r.param("method"));
                o.addProperty("account", r.param("account"));
                o.addProperty("payNum", "0");
                o.addProperty("payLimit", r.param("payLimit"));
                o.addProperty("status", "PAY_WAIT");
                o.addProperty("ctime", System.currentTimeMillis());
                o.add("etime", null);
                orders.add(o);
                return Panel.res(true, o);
            }
        });
        // The user's withdraw orders, newest first.
        p.on("GET", "/api/usconf/client/conf/user/order/info/query", r -> {
            Store.User u = s.users.get(r.param("email"));
            if (u == null) return Panel.res(false, null);
            JsonArray out = new JsonArray();
            List<JsonObject> orders = s.rows(s.withdrawOrders, u);
            synchronized (s) { for (int i = orders.size() - 1; i >= 0; i--) out.add(orders.get(i)); }
            return Panel.res(true, out);
        });
        // Closes a waiting withdraw order of that user (the app sends PAY_CANCEL, paid 0, with a note).
        p.on("POST", "/api/usconf/client/conf/user/order/info/finish", r -> {
            Store.User u = s.users.get(r.param("email"));
            if (u == null) return Panel.res(false, null);
            synchronized (s) {
                for (JsonObject o : s.rows(s.withdrawOrders, u))
                    if (o.get("id").getAsString().equals(r.param("id"))) {
                        if (!o.get("status").getAsString().equals("PAY_WAIT")) return Panel.res(false, null);
                        o.addProperty("status", r.param("status"));
                        o.addProperty("payNum", r.param("payNum"));
                        o.addProperty("logMsg", r.param("logMsg"));
                        o.addProperty("etime", System.currentTimeMillis());
                        return Panel.res(true, o);
                    }
            }
            return Panel.res(false, null);
        });
    }

    static JsonObject config(Store s) { return s.catalogue.getAsJsonObject("custom_config").getAsJsonObject("invite"); }
}
