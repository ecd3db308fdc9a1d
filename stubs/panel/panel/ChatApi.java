// Part of the panel stand-in (see Panel.java): the support chat. Every message of every user's
// conversation with the service ("kefu") is one row of the catalogue's "chatLogs" (data/chat.json
// starts it empty), in the app's ChatLog shape: id, msg (text, html or a "data:<type>;base64,..." file),
// status (S sent, R read), cid/cname the sender, tid/tname the receiver, fileMsg (the file's
// name, type, size and downFlag as JSON), edit ("Y" once edited), ctime (sent, ms) and ttime (read, ms).
// Each row also keeps utime, its last change, which the poll ("query") goes by. The service's
// messages are rows with cid "kefu" and tid the user's email, put there by the operator (a test).
package panel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

public final class ChatApi {
    private ChatApi() {}

    /** The service's side of every conversation. */
    public static final String SERVICE = "kefu";
    /** How long a sender may recall a message, as the app offers it. */
    static final long UNDO_MS = 60_000;

    static void register(Panel p) {
        Store s = p.store;
        if (!s.catalogue.has("chatLogs")) s.catalogue.add("chatLogs", new JsonArray());
        long[] lastId = {System.currentTimeMillis()};

        // A page of the conversation, newest first ({page, size, vo:{cid,...}, sorts}); the
        // app's PageVo. The operator caps the page size (data/chat.json "chatPageSize").
        p.on("POST", "/api/usconf/client/chat/log/page", r -> {
            Store.User u = r.user;
            if (u == null || r.json == null || !r.json.has("vo")
                    || !u.email.equals(r.json.getAsJsonObject("vo").get("cid").getAsString())) return Panel.res(false, null);
            int page = Math.max(1, r.json.get("page").getAsInt()), size = Math.max(1, r.json.get("size").getAsInt());
            if (s.catalogue.has("chatPageSize")) size = Math.min(size, s.catalogue.get("chatPageSize").getAsInt());
            synchronized (s) {
                List<JsonObject> rows = conversation(s, u.email);
                rows.sort(Comparator.comparingLong((JsonObject o) -> o.get("ctime").getAsLong()).reversed());
                return Panel.res(true, Panel.page(rows, page, size));
            }
        });
        // A message from the user to the service: text, or a data-URL file with its fileMsg.
        p.on("POST", "/api/usconf/client/chat/log/save", r -> {
            Store.User u = r.user;
            if (u == null || r.json == null || !u.email.equals(r.param("cid")) || r.param("msg").isBlank())
                return Panel.res(false, null);
            String fileMsg = r.param("fileMsg");
            if (!fileMsg.isEmpty() && bytes(r.param("msg")) == null) return Panel.res(false, null);
            synchronized (s) {
                JsonObject row = add(s, String.valueOf(++lastId[0]), r.param("msg"), u.email, r.param("cname"), SERVICE, r.param("tname"));
                if (!fileMsg.isEmpty()) row.addProperty("fileMsg", fileMsg);
                return Panel.res(true, row);
            }
        });
        // The rows of the conversation sent or changed since ctime (the app's one-second poll).
        p.on("POST", "/api/usconf/client/chat/log/query", r -> {
            Store.User u = r.user;
            if (u == null || !u.email.equals(r.param("cid"))) return Panel.res(false, null);
            long since = r.json != null && r.json.has("ctime") ? r.json.get("ctime").getAsLong() : 0;
            synchronized (s) {
                JsonArray out = new JsonArray();
                for (JsonObject o : conversation(s, u.email))
                    if (o.get("ctime").getAsLong() >= since || o.has("utime") && o.get("utime").getAsLong() >= since) out.add(o);
                return Panel.res(true, out);
            }
        });
        // Edits the text of one of the user's own messages ({id, msg}); files cannot be edited.
        p.on("PUT", "/api/usconf/client/chat/log/update", r -> {
            Store.User u = r.user;
            String msg = r.param("msg");
            synchronized (s) {
                JsonObject o = u == null ? null : find(s, r.param("id"));
                if (o == null || !u.email.equals(o.get("cid").getAsString()) || o.has("fileMsg") || msg.isBlank())
                    return Panel.res(false, null);
                o.addProperty("msg", msg);
                o.addProperty("edit", "Y");
                o.addProperty("utime", System.currentTimeMillis());
                return Panel.res(true, o);
            }
        });
        // The user has read a message the service sent them.
        p.on("PUT", "/api/usconf/client/chat/log/read", r -> {
            Store.User u = r.user;
            synchronized (s) {
                JsonObject o = u == null ? null : find(s, r.param("id"));
                if (o == null || !u.email.equals(o.get("tid").getAsString())) return Panel.res(false, null);
                markRead(o);
                return Panel.res(true, o);
            }
        });
        // Hands the service's rows that are addressed to no user yet (tid "kefu") over to the
        // user ({tid: the user, cid: "kefu"}).
        p.on("PUT", "/api/usconf/client/chat/log/updateByCid", r -> {
            Store.User u = r.user;
            if (u == null || !u.email.equals(r.param("tid")) || !SERVICE.equals(r.param("cid"))) return Panel.res(false, null);
            int moved = 0;
            synchronized (s) {
                for (JsonElement e : logs(s)) {
                    JsonObject o = e.getAsJsonObject();
                    if (o.get("cid").getAsString().equals(SERVICE) && o.get("tid").getAsString().equals(SERVICE)) {
                        o.addProperty("tid", u.email);
                        o.addProperty("utime", System.currentTimeMillis());
                        moved++;
                    }
                }
            }
            return Panel.res(true, moved);
        });
        // Deletes the whole conversation, both sides ({cid, cname, tid, tname}).
        p.on("DELETE", "/api/usconf/client/chat/log/deleteAll", r -> {
            Store.User u = r.user;
            if (u == null || !u.email.equals(r.param("cid"))) return Panel.res(false, null);
            synchronized (s) {
                List<JsonObject> rows = conversation(s, u.email);
                JsonArray all = logs(s);
                for (JsonObject o : rows) all.remove(o);
                return Panel.res(true, rows.size());
            }
        });
        // Recalls one of the user's own messages within a minute of sending: its text and file go,
        // the row stays (empty) so both sides see it was recalled.
        p.on("DELETE", "/api/usconf/client/chat/log/delete", r -> {
            Store.User u = r.user;
            synchronized (s) {
                JsonObject o = u == null ? null : find(s, r.param("id"));
                if (o == null || !u.email.equals(o.get("cid").getAsString())
                        || o.get("ctime").getAsLong() + UNDO_MS < System.currentTimeMillis()) return Panel.res(false, null);
                o.addProperty("msg", "");
                o.remove("fileMsg");
                o.addProperty("utime", System.currentTimeMillis());
                return Panel.res(true, null);
            }
        });
        // Whether the message holds a file the user may fetch: plain "true" or "false".
        p.on("GET", "/api/usconf/client/chat/log/downchk", r ->
                Panel.Reply.text(200, String.valueOf(file(s, r) != null)));
        p.on("GET", "/api/usconf/client/chat/log/download", r -> serve(s, r, "attachment"));
        p.on("GET", "/api/usconf/client/chat/log/media/online", r -> serve(s, r, "inline"));
    }

    /** The file of the message named by id, when the request's user is a party to it; else null. */
    private static JsonObject file(Store s, Panel.Req r) {
        synchronized (s) {
            JsonObject o = r.user == null ? null : find(s, r.param("id"));
            if (o == null || !o.has("fileMsg") || !party(o, r.user.email) || bytes(o.get("msg").getAsString()) == null) return null;
            return o;
        }
    }

    private static Object serve(Store s, Panel.Req r, String disposition) {
        JsonObject o = file(s, r);
        if (o == null) return Panel.Reply.text(404, "no such file");
        JsonObject info = com.google.gson.JsonParser.parseString(o.get("fileMsg").getAsString()).getAsJsonObject();
        String type = info.has("type") ? info.get("type").getAsString() : "application/octet-stream";
        return new Panel.Reply(200, type, bytes(o.get("msg").getAsString()));
    }

    /** The bytes of a "data:<type>;base64,<data>" message, or null when it is none. */
    static byte[] bytes(String msg) {
        int comma = msg.indexOf(',');
        if (!msg.startsWith("data:") || comma < 0 || !msg.substring(0, comma).endsWith(";base64")) return null;
        try {
            return Base64.getMimeDecoder().decode(msg.substring(comma + 1).getBytes(StandardCharsets.US_ASCII));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static void markRead(JsonObject o) {
        long now = System.currentTimeMillis();
        o.addProperty("status", "R");
        o.addProperty("ttime", now);
        o.addProperty("utime", now);
    }

    /** The service writes to the user: a new row in the user's conversation. */
    public static JsonObject fromService(Panel p, String email, String msg) {
        synchronized (p.store) {
            return add(p.store, "k" + System.currentTimeMillis() + "-" + logs(p.store).size(), msg, SERVICE, "XBoardNext", email, email);
        }
    }

    /** A new row, sent and not yet read, at the end of the log. */
    private static JsonObject add(Store s, String id, String msg, String cid, String cname, String tid, String tname) {
        long now = System.currentTimeMillis();
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("msg", msg);
        row.addProperty("status", "S");
        row.addProperty("cid", cid);
        row.addProperty("cname", cname);
        row.addProperty("tid", tid);
        row.addProperty("tname", tname);
        row.addProperty("ctime", now);
        row.addProperty("utime", now);
        logs(s).add(row);
        return row;
    }

    /** The service reads what the user has sent it: the user's rows turn "R". */
    public static void serviceReads(Panel p, String email) {
        synchronized (p.store) {
            for (JsonObject o : conversation(p.store, email))
                if (o.get("cid").getAsString().equals(email) && !"R".equals(o.get("status").getAsString())) markRead(o);
        }
    }

    /** The user's conversation, rows in the order they were stored. */
    public static List<JsonObject> conversation(Store s, String email) {
        synchronized (s) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement e : logs(s)) if (party(e.getAsJsonObject(), email)) out.add(e.getAsJsonObject());
            return out;
        }
    }

    private static boolean party(JsonObject o, String email) {
        String cid = o.get("cid").getAsString(), tid = o.get("tid").getAsString();
        return cid.equals(email) && tid.equals(SERVICE) || cid.equals(SERVICE) && tid.equals(email);
    }

    private static JsonObject find(Store s, String id) {
        for (JsonElement e : logs(s)) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    private static JsonArray logs(Store s) {
        return s.catalogue.getAsJsonArray("chatLogs");
    }
}
