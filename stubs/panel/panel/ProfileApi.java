// Part of the panel stand-in (see Panel.java): the profile (name, avatar) the panel keeps for a user,
// asked by name (the e-mail). The panel keeps it sealed as the operator's data gives it (the
// "profile" of the user's entry in data/users.json) and hands it out as kept: "entry" tells the app
// that data is such a sealed value. A user with no kept profile gets entry false and no data.
package panel;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class ProfileApi {
    private ProfileApi() {}

    static void register(Panel p) {
        p.on("GET", "/api/usconf/client/conf/user/info/get", r -> {
            String name = r.param("name");
            if (!p.store.users.containsKey(name)) return Panel.res(false, null);
            String kept = null;
            for (JsonElement e : p.store.catalogue.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                if (u.get("email").getAsString().equals(name) && u.has("profile")) kept = u.get("profile").getAsString();
            }
            Map<String, Object> out = Panel.res(true, kept);
            out.put("entry", kept != null);
            return out;
        });
    }
}
