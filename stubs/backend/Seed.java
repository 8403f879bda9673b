/*
 * Part of the backend stand-in: reads its own data file seed.json and its static files (class path
 * /backend/…), and offers small accessors on the parsed JSON.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class Seed {
    private static JsonObject root;

    private Seed() {
    }

    static synchronized JsonObject root() {
        if (root == null) {
            byte[] data = resource("seed.json");
            if (data == null) throw new IllegalStateException("backend/seed.json not found");
            root = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        return root;
    }

    /** A file of the stand-in by its path under backend/ on the class path, or null. */
    static byte[] resource(String rel) {
        try (InputStream in = Seed.class.getResourceAsStream("/backend/" + rel)) {
            return in == null ? null : Http.readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Paths (relative to backend/) of every file under the folder dir, e.g. "static/pages/", in order. */
    static List<String> files(String dir) {
        try {
            Path base = Paths.get(Seed.class.getResource("/backend/" + dir).toURI());
            try (Stream<Path> s = Files.walk(base)) {
                return s.filter(Files::isRegularFile).map(p -> dir + base.relativize(p).toString().replace(File.separatorChar, '/'))
                        .sorted().collect(Collectors.toList());
            }
        } catch (Exception e) {
            throw new IllegalStateException("backend/" + dir + " not readable", e);
        }
    }

    static List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement e = root().get(key);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsJsonObject());
        return out;
    }

    static JsonObject obj(String key) {
        JsonElement e = root().get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The entry of list key whose "id" is id, or null. */
    static JsonObject find(String key, int id) {
        for (JsonObject o : list(key)) if (i(o, "id", -1) == id) return o;
        return null;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String s(String k) {
        return s(root(), k);
    }

    static int i(JsonObject o, String k, int def) {
        try {
            String v = s(o, k);
            return v.isEmpty() ? def : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean b(JsonObject o, String k) {
        return "true".equals(s(o, k)) || "1".equals(s(o, k));
    }

    static List<String> strings(JsonObject o, String k) {
        List<String> out = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(k);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        return out;
    }

    static List<Integer> ints(JsonObject o, String k) {
        List<Integer> out = new ArrayList<>();
        for (String s : strings(o, k)) out.add((int) Double.parseDouble(s));
        return out;
    }

    static List<JsonObject> objs(JsonObject o, String k) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(k);
        if (e instanceof JsonArray) for (JsonElement x : (JsonArray) e) out.add(x.getAsJsonObject());
        return out;
    }

    /** The images of list k of o, as img gives them. */
    static List<String> imgs(JsonObject o, String k) {
        List<String> out = new ArrayList<>();
        for (String name : strings(o, k)) out.add(img(name));
        return out;
    }

    /** An image of the seed (a bare name) as a server path that StaticFiles draws. */
    static String img(String name) {
        if (name == null || name.isEmpty()) return "";
        return name.startsWith("/") || name.contains("://") ? name : "/static/img/" + name;
    }
}
