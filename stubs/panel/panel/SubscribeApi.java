// Part of the panel stand-in (see Panel.java): the subscription a client imports. For the user its
// token names, it builds a sing-box config from the operator's node catalogue (data/nodes.json):
// the nodes of the user's plan group while the plan is in force, a "节点选择" selector and a
// "自动选择" url test over them, DNS and route rules with the clash modes, and (subscribe_info) the
// two info entries with the remaining traffic and the expiry date. A node without its own host is
// served by the stand-in itself: it gets a real listening socket on 127.0.0.1, opened at the first
// subscription and closed with the panel, so a client's TCP probe of it connects.
package panel;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class SubscribeApi {
    private SubscribeApi() {}

    static final String SELECTOR = "节点选择", AUTO = "自动选择";

    static void register(Panel p) {
        Store s = p.store;
        Map<Integer, ServerSocket> listeners = new HashMap<>();
        p.closing.add(() -> { synchronized (listeners) { for (ServerSocket l : listeners.values()) l.close(); } });
        p.on("GET", "/api/us/client/v1/client/subscribe", r -> {
            Store.User u = s.byToken(r.param("token"));
            if (u == null) return Panel.fail(403, "token is error", null);
            if (!r.param("flag").startsWith("sing-box")) return Panel.fail(422, "unsupported client: " + r.param("flag"), null);
            return config(nodes(s, u, listeners), u, s.catalogue.has("subscribe_info") && s.catalogue.get("subscribe_info").getAsBoolean());
        });
    }

    /** The catalogue's nodes the user may use, as sing-box outbounds, in the catalogue's order. */
    static List<JsonObject> nodes(Store s, Store.User u, Map<Integer, ServerSocket> listeners) throws IOException {
        List<JsonObject> out = new ArrayList<>();
        JsonObject plan = UserApi.plan(s, u.planId);
        boolean inForce = plan != null && (u.expiredAt == null || u.expiredAt * 1000 > System.currentTimeMillis())
                && u.u + u.d < u.transferEnable;
        if (!inForce) return out;
        for (var e : PlanApi.list(s, "nodes")) {
            JsonObject n = e.getAsJsonObject();
            if (!n.getAsJsonArray("group_ids").contains(plan.get("group_id"))) continue;
            JsonObject o = new JsonObject();
            String type = n.get("type").getAsString();
            o.addProperty("type", type);
            o.addProperty("tag", n.get("name").getAsString());
            if (n.has("host")) {
                o.addProperty("server", n.get("host").getAsString());
                o.addProperty("server_port", n.get("port").getAsInt());
            } else {
                o.addProperty("server", "127.0.0.1");
                o.addProperty("server_port", listen(listeners, n.get("id").getAsInt()));
            }
            if (type.equals("shadowsocks")) o.addProperty("method", n.get("cipher").getAsString());
            o.addProperty("password", u.token);
            if (type.equals("trojan")) {
                JsonObject tls = new JsonObject();
                tls.addProperty("enabled", true);
                tls.addProperty("server_name", n.has("server_name") ? n.get("server_name").getAsString() : "localhost");
                tls.addProperty("insecure", true);
                o.add("tls", tls);
            }
            out.add(o);
        }
        return out;
    }

    /** The port of the node's listener, opened on first use; it accepts and closes each connection. */
    static int listen(Map<Integer, ServerSocket> listeners, int id) throws IOException {
        synchronized (listeners) {
            ServerSocket l = listeners.get(id);
            if (l == null) {
                ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
                Thread t = new Thread(() -> {
                    while (!socket.isClosed()) {
                        // Each connection is accepted and closed at once, so a client's TCP probe
                        // of the node succeeds but no traffic is carried through it, unlike a real
                        // proxy server at that address.
                        try (Socket c = socket.accept()) { c.getInetAddress(); } catch (IOException ignored) {}
                    }
                }, "node-" + id);
                t.setDaemon(true);
                t.start();
                listeners.put(id, l = socket);
            }
            return l.getLocalPort();
        }
    }

    static JsonObject config(List<JsonObject> nodes, Store.User u, boolean info) {
        JsonArray outbounds = new JsonArray();
        JsonArray tags = new JsonArray();
        if (info && !nodes.isEmpty()) {
            long left = Math.max(0, u.transferEnable - u.u - u.d);
            String expiry = u.expiredAt == null ? "长期有效"
                    : new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(u.expiredAt * 1000));
            // listed first, at the first node's address, as panels do
            List<JsonObject> infos = new ArrayList<>();
            for (String tag : new String[]{String.format(Locale.ROOT, "剩余流量：%.2f GB", left / 1073741824.0), "套餐到期：" + expiry}) {
                JsonObject o = nodes.get(0).deepCopy();
                o.addProperty("tag", tag);
                infos.add(o);
            }
            nodes.addAll(0, infos);
        }
        for (JsonObject n : nodes) tags.add(n.get("tag").getAsString());
        JsonArray choices = new JsonArray();
        if (!nodes.isEmpty()) {
            choices.add(AUTO);
            choices.addAll(tags);
        }
        choices.add("direct");
        outbounds.add(group("selector", SELECTOR, choices));
        if (!nodes.isEmpty()) {
            JsonObject auto = group("urltest", AUTO, tags);
            auto.addProperty("url", "https://www.gstatic.com/generate_204");
            auto.addProperty("interval", "10m");
            outbounds.add(auto);
        }
        nodes.forEach(outbounds::add);
        outbounds.add(object("type", "direct", "tag", "direct"));

        JsonObject c = new JsonObject();
        c.add("log", object("level", "info", "timestamp", true));
        JsonObject dns = new JsonObject();
        JsonArray servers = new JsonArray();
        servers.add(object("tag", "remote", "address", "tls://8.8.8.8", "detour", SELECTOR));
        servers.add(object("tag", "local", "address", "https://223.5.5.5/dns-query", "detour", "direct"));
        dns.add("servers", servers);
        JsonArray dnsRules = new JsonArray();
        dnsRules.add(object("clash_mode", "direct", "server", "local"));
        dnsRules.add(object("clash_mode", "global", "server", "remote"));
        dnsRules.add(object("rule_set", list("geosite-cn"), "server", "local"));
        dns.add("rules", dnsRules);
        dns.addProperty("final", "remote");
        c.add("dns", dns);
        JsonObject tun = object("type", "tun", "tag", "tun-in", "address", list("172.19.0.1/30"));
        tun.addProperty("auto_route", true);
        tun.addProperty("strict_route", true);
        tun.addProperty("stack", "mixed");
        JsonArray inbounds = new JsonArray();
        inbounds.add(tun);
        c.add("inbounds", inbounds);
        c.add("outbounds", outbounds);
        JsonObject route = new JsonObject();
        JsonArray rules = new JsonArray();
        rules.add(object("action", "sniff"));
        rules.add(object("protocol", "dns", "action", "hijack-dns"));
        rules.add(object("clash_mode", "direct", "outbound", "direct"));
        rules.add(object("clash_mode", "global", "outbound", SELECTOR));
        rules.add(object("rule_set", list("geoip-private", "geosite-private"), "outbound", "direct"));
        rules.add(object("rule_set", list("geosite-cn", "geoip-cn"), "outbound", "direct"));
        route.add("rules", rules);
        JsonArray sets = new JsonArray();
        for (String set : new String[]{"geosite-cn", "geoip-cn", "geosite-private", "geoip-private"}) {
            String kind = set.substring(0, set.indexOf('-'));
            JsonObject rs = object("tag", set, "type", "remote", "format", "binary",
                    "url", "https://raw.githubusercontent.com/SagerNet/sing-" + kind + "/rule-set/" + set + ".srs");
            rs.addProperty("download_detour", SELECTOR);
            sets.add(rs);
        }
        route.add("rule_set", sets);
        route.addProperty("final", SELECTOR);
        route.addProperty("auto_detect_interface", true);
        c.add("route", route);
        JsonObject experimental = new JsonObject();
        experimental.add("clash_api", object("external_controller", "127.0.0.1:9090", "default_mode", "Rule"));
        experimental.add("cache_file", object("enabled", true));
        c.add("experimental", experimental);
        return c;
    }

    private static JsonObject group(String type, String tag, JsonArray members) {
        JsonObject o = object("type", type, "tag", tag);
        o.add("outbounds", members);
        return o;
    }

    private static JsonObject object(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonArray) o.add((String) kv[i], (JsonArray) v);
            else if (v instanceof JsonObject) o.add((String) kv[i], (JsonObject) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], String.valueOf(v));
        }
        return o;
    }

    private static JsonArray list(String... items) {
        JsonArray a = new JsonArray();
        for (String i : items) a.add(i);
        return a;
    }
}
