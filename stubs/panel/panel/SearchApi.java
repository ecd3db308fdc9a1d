// Part of the panel stand-in (see Panel.java): each user's search page entries (history "his",
// favourites "fav", recommended "def") and the ads the operator configures. The recommended entries
// are the operator's (data/search.json "searchRecommended"), copied to a user when the page is first
// set up (init); from then on they are the user's own and can be edited or deleted.
package panel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class SearchApi {
    private SearchApi() {}

    private static final Set<String> TYPES = Set.of("his", "fav", "def");

    static void register(Panel p) {
        Store s = p.store;
        // The entries of each user, in the order they were added, as the app's SearchVo JSON.
        Map<Integer, List<JsonObject>> entries = new LinkedHashMap<>();
        Set<Integer> initialised = new HashSet<>();
        int[] lastId = {0};

        // Sets up the user's page once: the recommended entries become the user's "def" entries.
        p.on("POST", "/api/usconf/client/conf/user/search/init", r -> {
            Store.User u = owner(r);
            if (u == null) return Panel.res(false, null);
            synchronized (entries) {
                List<JsonObject> list = entries.computeIfAbsent(u.id, k -> new ArrayList<>());
                if (initialised.add(u.id)) {
                    for (JsonElement e : s.catalogue.getAsJsonArray("searchRecommended")) {
                        JsonObject vo = e.getAsJsonObject().deepCopy();
                        vo.addProperty("id", String.valueOf(++lastId[0]));
                        vo.addProperty("type", "def");
                        vo.addProperty("email", u.email);
                        list.add(vo);
                    }
                }
                return Panel.res(true, list.size());
            }
        });
        p.on("GET", "/api/usconf/client/conf/user/search/query", r -> {
            Store.User u = owner(r);
            if (u == null) return Panel.res(false, null);
            synchronized (entries) {
                JsonArray out = new JsonArray();
                for (JsonObject vo : entries.getOrDefault(u.id, List.of())) out.add(vo);
                return Panel.res(true, out);
            }
        });
        // Adds an entry (no id) or changes the user's entry with that id. A history or favourite
        // entry with no id whose address is already in that section replaces the one there.
        p.on("POST", "/api/usconf/client/conf/user/search/save", r -> {
            Store.User u = r.user;
            if (u == null || r.json == null) return Panel.res(false, null);
            String type = r.param("type"), code = r.param("code"), id = r.param("id");
            if (!TYPES.contains(type) || code.isBlank()) return Panel.res(false, null);
            JsonObject vo = new JsonObject();
            for (String f : new String[]{"type", "code", "name", "value", "host", "ico"}) vo.addProperty(f, r.param(f));
            vo.addProperty("email", u.email);
            synchronized (entries) {
                List<JsonObject> list = entries.computeIfAbsent(u.id, k -> new ArrayList<>());
                int at = -1;
                for (int i = 0; i < list.size(); i++) {
                    JsonObject o = list.get(i);
                    boolean same = id.isBlank()
                            ? !type.equals("def") && o.get("type").getAsString().equals(type) && o.get("code").getAsString().equals(code)
                            : o.get("id").getAsString().equals(id);
                    if (same) at = i;
                }
                if (!id.isBlank() && at < 0) return Panel.res(false, null);
                vo.addProperty("id", at < 0 ? String.valueOf(++lastId[0]) : list.get(at).get("id").getAsString());
                if (at < 0) list.add(vo);
                else list.set(at, vo);
                return Panel.res(true, vo);
            }
        });
        p.on("DELETE", "/api/usconf/client/conf/user/search/delete", r -> {
            Store.User u = r.user;
            if (u == null) return Panel.res(false, null);
            synchronized (entries) {
                boolean removed = entries.getOrDefault(u.id, new ArrayList<>())
                        .removeIf(o -> o.get("id").getAsString().equals(r.param("id")));
                return Panel.res(removed, null);
            }
        });
        p.on("DELETE", "/api/usconf/client/conf/user/search/deleteAll", r -> {
            Store.User u = owner(r);
            if (u == null || !TYPES.contains(r.param("type"))) return Panel.res(false, null);
            synchronized (entries) {
                List<JsonObject> list = entries.getOrDefault(u.id, new ArrayList<>());
                int before = list.size();
                list.removeIf(o -> o.get("type").getAsString().equals(r.param("type")));
                return Panel.res(true, before - list.size());
            }
        });
        // The ads the operator has switched on (status "1"), in the app's ADVo shape.
        p.on("GET", "/api/usconf/client/conf/ad/query", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.catalogue.getAsJsonArray("ads"))
                if (e.getAsJsonObject().get("status").getAsString().equals("1")) out.add(e);
            return Panel.res(true, out);
        });
    }

    /** The signed-in user, when the request's email names that same user; else null. */
    private static Store.User owner(Panel.Req r) {
        return r.user != null && r.user.email.equals(r.param("email")) ? r.user : null;
    }
}
