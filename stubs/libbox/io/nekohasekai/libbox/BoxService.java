// Stands in for the native core's service (io.nekohasekai.libbox.BoxService): it reads the config,
// keeps its outbounds, the selected outbound of each selector group and the clash mode, and serves
// them to the command clients while started. It opens no tunnel and moves no traffic.
package io.nekohasekai.libbox;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BoxService {
    private static final List<String> SECTIONS = Arrays.asList("log", "dns", "ntp", "certificate",
            "endpoints", "inbounds", "outbounds", "route", "services", "experimental");

    /** The started service, the one the command clients talk to. */
    static volatile BoxService running;

    final boolean trafficAvailable;
    final List<String> clashModes = new ArrayList<>();
    volatile String clashMode;
    final List<CommandClient> clients = new CopyOnWriteArrayList<>();
    private final Map<String, String> types = new LinkedHashMap<>();
    private final Map<String, List<String>> groups = new LinkedHashMap<>();
    private final Map<String, String> selected = new HashMap<>();

    /**
     * Only the top-level keys and the outbounds list are checked here. The sing-box core decodes
     * every section strictly, so an unknown field or bad value deeper in the config, which the
     * core rejects, passes this stub.
     */
    BoxService(String content) throws Exception {
        JSONObject config;
        try {
            config = new JSONObject(content);
        } catch (Exception e) {
            throw new Exception("decode config: " + e.getMessage());
        }
        for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!SECTIONS.contains(key)) {
                throw new Exception("decode config: json: unknown field \"" + key + "\"");
            }
        }
        JSONArray outbounds = array(config, "outbounds");
        for (int i = 0; i < outbounds.length(); i++) {
            JSONObject outbound = outbounds.optJSONObject(i);
            if (outbound == null || outbound.optString("type").isEmpty()) {
                throw new Exception("outbounds[" + i + "]: missing outbound type");
            }
            String tag = outbound.optString("tag");
            if (types.put(tag, outbound.optString("type")) != null) {
                throw new Exception("duplicate outbound/endpoint tag: " + tag);
            }
        }
        for (int i = 0; i < outbounds.length(); i++) {
            JSONObject outbound = outbounds.getJSONObject(i);
            String type = outbound.getString("type");
            if (!type.equals("selector") && !type.equals("urltest")) continue;
            String tag = outbound.optString("tag");
            JSONArray members = array(outbound, "outbounds");
            List<String> items = new ArrayList<>();
            for (int j = 0; j < members.length(); j++) {
                String member = members.optString(j);
                if (!types.containsKey(member)) {
                    throw new Exception("outbound " + tag + ": outbound not found: " + member);
                }
                items.add(member);
            }
            if (items.isEmpty()) {
                throw new Exception("outbound " + tag + ": missing tags");
            }
            // A urltest group is given the default or its first member and keeps it. The sing-box
            // core instead picks a urltest member by the delay it measures.
            String selection = outbound.optString("default", items.get(0));
            if (!items.contains(selection)) {
                throw new Exception("outbound " + tag + ": default outbound not found: " + selection);
            }
            groups.put(tag, items);
            selected.put(tag, selection);
        }
        JSONObject experimental = config.optJSONObject("experimental");
        JSONObject clashApi = experimental != null ? experimental.optJSONObject("clash_api") : null;
        trafficAvailable = clashApi != null;
        clashMode = clashApi != null ? clashApi.optString("default_mode", "Rule") : "Rule";
        clashModes.add(clashMode);
        for (String section : new String[]{"dns", "route"}) {
            JSONObject object = config.optJSONObject(section);
            JSONArray rules = object != null ? object.optJSONArray("rules") : null;
            for (int i = 0; rules != null && i < rules.length(); i++) {
                JSONObject rule = rules.optJSONObject(i);
                String mode = rule != null ? rule.optString("clash_mode") : "";
                if (!mode.isEmpty() && find(clashModes, mode) == null) clashModes.add(mode);
            }
        }
    }

    private static JSONArray array(JSONObject object, String key) throws Exception {
        Object value = object.opt(key);
        if (value != null && !(value instanceof JSONArray)) {
            throw new Exception("decode config: " + key + ": not an array");
        }
        return value != null ? (JSONArray) value : new JSONArray();
    }

    private static String find(List<String> list, String value) {
        for (String item : list) {
            if (item.equalsIgnoreCase(value)) return item;
        }
        return null;
    }

    public void start() throws Exception {
        synchronized (BoxService.class) {
            if (running != null) throw new Exception("another service is running");
            running = this;
        }
    }

    public void close() throws Exception {
        synchronized (BoxService.class) {
            if (running == this) running = null;
        }
        for (CommandClient client : clients) {
            client.closed();
        }
    }

    static BoxService running() throws Exception {
        BoxService service = running;
        if (service == null) throw new Exception("service is not running");
        return service;
    }

    void selectOutbound(String groupTag, String outboundTag) throws Exception {
        List<String> items = groups.get(groupTag);
        if (items == null) throw new Exception("outbound group not found: " + groupTag);
        if (!"selector".equals(types.get(groupTag))) throw new Exception("outbound is not a selector: " + groupTag);
        if (!items.contains(outboundTag)) throw new Exception("outbound not found in selector: " + outboundTag);
        synchronized (selected) {
            selected.put(groupTag, outboundTag);
        }
        for (CommandClient client : clients) {
            client.groupsChanged();
        }
    }

    /** A mode the config does not name is ignored, as the core does. */
    void setClashMode(String mode) {
        String known = find(clashModes, mode);
        if (known == null) return;
        clashMode = known;
        for (CommandClient client : clients) {
            client.clashModeChanged(known);
        }
    }

    OutboundGroupIterator groups() {
        List<OutboundGroup> list = new ArrayList<>();
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            List<OutboundGroupItem> items = new ArrayList<>();
            for (String item : group.getValue()) {
                items.add(new OutboundGroupItem(item, types.get(item)));
            }
            String tag = group.getKey();
            String selection;
            synchronized (selected) {
                selection = selected.get(tag);
            }
            list.add(new OutboundGroup(tag, types.get(tag), "selector".equals(types.get(tag)), selection, items));
        }
        return new OutboundGroupIterator(list.iterator());
    }
}
