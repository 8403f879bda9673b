/*
 * Part of the backend stand-in: reads its own data file seed.json (class path /backend/seed.json,
 * or stubs/backend/seed.json under the working directory in development) and its static files, and
 * offers small accessors on the parsed JSON.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarEntry;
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

    /** A file of the stand-in by its path under backend/ (class path first, then the source folder). */
    static byte[] resource(String rel) {
        if (rel.contains("..")) return null;
        try (InputStream in = Seed.class.getResourceAsStream("/backend/" + rel)) {
            if (in != null) return Http.readAll(in);
        } catch (IOException ignored) {
            // fall through to the source folder
        }
        Path p = Paths.get("stubs", "backend", rel);
        try {
            return Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Paths (relative to backend/) of every file under the folder dir, e.g. "static/pages/". */
    static List<String> files(String dir) {
        TreeSet<String> out = new TreeSet<>();
        try {
            Enumeration<URL> urls = Seed.class.getClassLoader().getResources("backend/" + dir);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    walk(Paths.get(url.toURI()), dir, out);
                } else if ("jar".equals(url.getProtocol())) {
                    Enumeration<JarEntry> en = ((JarURLConnection) url.openConnection()).getJarFile().entries();
                    while (en.hasMoreElements()) {
                        String name = en.nextElement().getName();
                        if (name.startsWith("backend/" + dir) && !name.endsWith("/")) out.add(name.substring(8));
                    }
                }
            }
        } catch (Exception ignored) {
            // no class path copy: only the source folder counts
        }
        walk(Paths.get("stubs", "backend", dir), dir, out);
        return new ArrayList<>(out);
    }

    private static void walk(Path base, String dir, TreeSet<String> out) {
        if (!Files.isDirectory(base)) return;
        try (Stream<Path> s = Files.walk(base)) {
            s.filter(Files::isRegularFile).forEach(p ->
                    out.add(dir + base.relativize(p).toString().replace(File.separatorChar, '/')));
        } catch (IOException ignored) {
            // unreadable folder: skipped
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

    /** An image of the seed (a bare name) as a server path that StaticFiles draws. */
    static String img(String name) {
        if (name == null || name.isEmpty()) return "";
        return name.startsWith("/") || name.contains("://") ? name : "/static/img/" + name;
    }
}
