// Part of the panel stand-in (see Panel.java): notices and each user's read marks.
package panel;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class NoticeApi {
    private NoticeApi() {}

    static void register(Panel p) {
        Store s = p.store;
        // The notices of a type ("system" list, "dialog" pop-ups) for the user, with their read flag
        // and the unread count, in the app's MsgVo shape.
        p.on("GET", "/api/usconf/client/user/notice/query", r -> {
            Store.User u = s.users.get(r.param("email"));
            if (u == null) return Panel.res(false, null);
            String type = r.param("type");
            JsonArray list = new JsonArray();
            int unread = 0;
            Set<String> readIds = read(s, u);
            for (var e : s.catalogue.getAsJsonArray("notices")) {
                JsonObject n = e.getAsJsonObject();
                if (!n.get("type").getAsString().equals(type)) continue;
                boolean read = readIds.contains(n.get("id").getAsString());
                if (!read) unread++;
                JsonObject item = new JsonObject();
                item.addProperty("id", u.id + "-" + n.get("id").getAsString());
                item.addProperty("type", type);
                item.addProperty("email", u.email);
                item.addProperty("read", read ? "Y" : "N");
                item.add("ctime", n.get("ctime"));
                item.add("etime", n.get("etime"));
                item.add("notice", n);
                list.add(item);
            }
            Map<String, Object> msg = new LinkedHashMap<>();
            msg.put("chatData", new JsonArray());
            msg.put("chatNum", 0);
            msg.put("systemData", type.equals("system") ? list : new JsonArray());
            msg.put("dialogData", type.equals("dialog") ? list : new JsonArray());
            msg.put("systemNum", unread);
            return Panel.res(true, msg);
        });
        // Marks one user's notice read; the id is the one the query gave ("<user>-<notice>").
        p.on("PUT", "/api/usconf/client/user/notice/update", r -> {
            String[] id = r.param("id").split("-", 2);
            if (id.length != 2) return Panel.res(false, null);
            for (Store.User u : s.users.values())
                if (String.valueOf(u.id).equals(id[0])) { read(s, u).add(id[1]); return Panel.res(true, true); }
            return Panel.res(false, null);
        });
    }

    static Set<String> read(Store s, Store.User u) {
        synchronized (s) { return s.noticesRead.computeIfAbsent(u.id, k -> new LinkedHashSet<>()); }
    }
}
