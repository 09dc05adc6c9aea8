// Stand-in for the Google web APIs the app calls (geocoding, place autocomplete, place details, distance matrix), computed from data/places.json.
package com.telvazo.customer.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.telvazo.customer.stubserver.Store.d;
import static com.telvazo.customer.stubserver.Store.s;

/**
 * Answers the four Google web API paths from the local place list rather than a live service, and
 * returns null for any other path. Forward geocoding matches names and addresses as text. Reverse
 * geocoding gives only the nearest listed place within 30 km. Autocomplete does plain substring
 * matching, returns at most five places and takes at most one country filter.
 */
class Places {
    /** Reverse geocoding finds nothing farther than this from any known place. */
    static final double REVERSE_KM = 30;
    final Store store;

    Places(Store store) {
        this.store = store;
    }

    JsonObject handle(String path, Map<String, String> q) {
        JsonObject out = new JsonObject();
        JsonArray list = new JsonArray();
        if (path.endsWith("/geocode/json")) {
            JsonObject p = q.containsKey("latlng") ? nearest(q.get("latlng")) : byAddress(q.getOrDefault("address", ""));
            if (p != null) list.add(result(p));
            out.add("results", list);
        } else if (path.endsWith("/place/autocomplete/json")) {
            String input = q.getOrDefault("input", "").trim().toLowerCase(Locale.ROOT);
            String country = q.getOrDefault("components", "").replace("country:", "");
            for (JsonObject p : store.places) {
                if (input.isEmpty() || list.size() == 5 || !(country.isEmpty() || s(p, "country_code").equalsIgnoreCase(country))) continue;
                if (!(s(p, "name") + " " + s(p, "address")).toLowerCase(Locale.ROOT).contains(input)) continue;
                JsonObject pr = new JsonObject(), sf = new JsonObject();
                pr.addProperty("description", s(p, "name") + ", " + s(p, "address"));
                pr.add("place_id", p.get("place_id"));
                sf.add("main_text", p.get("name"));
                sf.add("secondary_text", p.get("address"));
                pr.add("structured_formatting", sf);
                list.add(pr);
            }
            out.add("predictions", list);
        } else if (path.endsWith("/place/details/json")) {
            JsonObject p = Store.find(store.places, "place_id", q.getOrDefault("placeid", ""));
            if (p != null) list.add(result(p));
            if (p != null) out.add("result", list.get(0));
        } else if (path.endsWith("/distancematrix/json")) {
            double[] o = latLng(q.getOrDefault("origins", "")), t = latLng(q.getOrDefault("destinations", ""));
            if (o != null && t != null) {
                // Distance is the straight great-circle line, and duration is that distance at the
                // settings' average speed, whereas Google's distance matrix follows roads. The
                // reply also lacks the origin_addresses and destination_addresses arrays that
                // Google includes.
                double km = Store.km(o[0], o[1], t[0], t[1]);
                int secs = (int) Math.round(km / d(store.settings, "average_speed_kmh") * 3600);
                JsonObject el = new JsonObject(), dist = new JsonObject(), dur = new JsonObject(), row = new JsonObject();
                boolean imperial = "imperial".equals(q.get("units"));
                dist.addProperty("text", imperial ? Store.money(km / 1.609344) + " mi" : Store.money(km) + " km");
                dist.addProperty("value", Math.round(km * 1000));
                int mins = Math.max(1, (int) Math.round(secs / 60.0));
                dur.addProperty("text", mins + (mins == 1 ? " min" : " mins"));
                dur.addProperty("value", secs);
                el.add("distance", dist);
                el.add("duration", dur);
                el.addProperty("status", "OK");
                JsonArray els = new JsonArray();
                els.add(el);
                row.add("elements", els);
                JsonArray rows = new JsonArray();
                rows.add(row);
                out.add("rows", rows);
                list.add(el);
            }
        } else {
            return null;
        }
        out.addProperty("status", list.size() > 0 ? "OK" : "ZERO_RESULTS");
        return out;
    }

    static double[] latLng(String text) {
        String[] p = text.split(",");
        try {
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    JsonObject nearest(String latlng) {
        double[] at = latLng(latlng);
        JsonObject best = null;
        double bestKm = REVERSE_KM;
        for (JsonObject p : at == null ? List.<JsonObject>of() : store.places) {
            double k = Store.km(at[0], at[1], d(p, "lat"), d(p, "lng"));
            if (k < bestKm) {
                best = p;
                bestKm = k;
            }
        }
        return best;
    }

    /** Matches the address text against "name, address", the address or the name; else the first place containing it. */
    JsonObject byAddress(String text) {
        String t = text.trim().toLowerCase(Locale.ROOT);
        for (JsonObject p : store.places) {
            String name = s(p, "name").toLowerCase(Locale.ROOT), addr = s(p, "address").toLowerCase(Locale.ROOT);
            if (t.equals(name + ", " + addr) || t.equals(addr) || t.equals(name)) return p;
        }
        for (JsonObject p : store.places)
            if (!t.isEmpty() && (s(p, "name") + ", " + s(p, "address")).toLowerCase(Locale.ROOT).contains(t)) return p;
        return null;
    }

    static JsonObject result(JsonObject p) {
        JsonObject r = new JsonObject(), geo = new JsonObject(), loc = new JsonObject();
        r.add("place_id", p.get("place_id"));
        r.add("name", p.get("name"));
        r.add("formatted_address", p.get("address"));
        loc.add("lat", p.get("lat"));
        loc.add("lng", p.get("lng"));
        geo.add("location", loc);
        r.add("geometry", geo);
        JsonArray comps = new JsonArray();
        comps.add(component(s(p, "address").split(",")[0], s(p, "address").split(",")[0], "route"));
        comps.add(component(s(p, "city"), s(p, "city"), "locality"));
        comps.add(component(s(p, "country"), s(p, "country_code"), "country"));
        comps.add(component(s(p, "postal_code"), s(p, "postal_code"), "postal_code"));
        r.add("address_components", comps);
        return r;
    }

    static JsonObject component(String longName, String shortName, String type) {
        JsonObject c = new JsonObject();
        c.addProperty("long_name", longName);
        c.addProperty("short_name", shortName);
        JsonArray types = new JsonArray();
        types.add(type);
        c.add("types", types);
        return c;
    }
}
