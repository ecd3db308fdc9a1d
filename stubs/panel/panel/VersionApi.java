// Part of the panel stand-in (see Panel.java): the files the operator uploaded (the app's releases
// for each platform), listed a page at a time in the order the request asks for.
package panel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class VersionApi {
    private VersionApi() {}

    static void register(Panel p) {
        // Body {page, size, sorts:[{code, value:"asc|desc"}]}: the files sorted by each code in
        // turn, then page `page` (from 1) of `size` rows, with the total count.
        p.on("POST", "/api/usconf/client/conf/upload/file/page", r -> {
            List<JsonObject> files = new ArrayList<>();
            for (JsonElement e : p.store.catalogue.getAsJsonArray("files")) files.add(e.getAsJsonObject());
            JsonArray sorts = r.json != null && r.json.has("sorts") ? r.json.getAsJsonArray("sorts") : new JsonArray();
            Comparator<JsonObject> order = (a, b) -> 0;
            for (JsonElement s : sorts) {
                String code = s.getAsJsonObject().get("code").getAsString();
                Comparator<JsonObject> by = Comparator.comparing(f -> f.has(code) ? f.get(code).getAsString() : "",
                        Comparator.comparing((String v) -> v.length()).thenComparing(v -> v));
                if ("desc".equals(s.getAsJsonObject().get("value").getAsString())) by = by.reversed();
                order = order.thenComparing(by);
            }
            files.sort(order);
            int page = r.param("page").isEmpty() ? 1 : Integer.parseInt(r.param("page"));
            int size = r.param("size").isEmpty() ? 20 : Integer.parseInt(r.param("size"));
            return Panel.res(true, Panel.page(files, page, size));
        });
    }
}
