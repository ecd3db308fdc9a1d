// Part of the panel stand-in (see Panel.java): the operator's custom entries (levels, terms pages).
package panel;

import com.google.gson.JsonArray;

final class ConfigApi {
    private ConfigApi() {}

    static void register(Panel p) {
        p.on("GET", "/api/openapi/usconf/client/client/custom/get", r -> {
            JsonArray out = new JsonArray();
            for (var e : p.store.catalogue.getAsJsonArray("custom"))
                if (e.getAsJsonObject().get("type").getAsString().equals(r.param("type"))) out.add(e);
            return Panel.res(true, out);
        });
    }
}
