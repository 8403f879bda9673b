/*
 * Part of the backend stand-in: the files of the one origin — /static/version.txt and
 * /static/html.zip (the H5 bundle: version.txt + pages/**, built in memory from
 * backend/static/pages), /static/**, /privacy/** and /booking/** from backend/static, the slide
 * check page /static/vcode/main.html (its gap placed at Store.slideTarget of ?mobile=), drawn
 * images under /static/img/ (one colour per name, a trailing !NNN ignored) and uploads under
 * /upload/.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class StaticFiles {
    static final String GAP = "__SLIDE_TARGET__";
    private static byte[] zip;
    private static String version;

    private StaticFiles() {
    }

    static boolean owns(String path) {
        return path.startsWith("/static/") || path.startsWith("/privacy/") || path.startsWith("/booking/") || path.startsWith("/upload/");
    }

    /** Builds version.txt and html.zip from the pages found now. */
    static synchronized void build() {
        Map<String, byte[]> pages = new TreeMap<>();
        for (String p : Seed.files("static/pages/")) pages.put(p.substring("static/".length()), Seed.resource(p));
        CRC32 crc = new CRC32();
        for (Map.Entry<String, byte[]> p : pages.entrySet()) {
            crc.update(p.getKey().getBytes(StandardCharsets.UTF_8));
            crc.update(p.getValue());
        }
        version = Seed.s("bundle_version") + "." + (crc.getValue() % 100000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("version.txt"));
            z.write(version.getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
            TreeSet<String> dirs = new TreeSet<>();
            dirs.add("pages/");
            for (String rel : pages.keySet()) {
                for (int i = rel.indexOf('/'); i >= 0; i = rel.indexOf('/', i + 1)) dirs.add(rel.substring(0, i + 1));
            }
            for (String d : dirs) {
                z.putNextEntry(new ZipEntry(d));
                z.closeEntry();
            }
            for (Map.Entry<String, byte[]> p : pages.entrySet()) {
                z.putNextEntry(new ZipEntry(p.getKey()));
                z.write(p.getValue());
                z.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        zip = out.toByteArray();
    }

    static Http.Reply serve(Http.Req r) {
        String path = decode(r.path);
        if (path.contains("..")) return notFound();
        if ("/static/version.txt".equals(path)) return Http.Reply.text(200, "text/plain; charset=utf-8", version);
        if ("/static/html.zip".equals(path)) return new Http.Reply(200, "application/zip", zip);
        if (path.startsWith("/static/img/")) return new Http.Reply(200, "image/png", png(path.substring(12)));
        if (path.startsWith("/upload/")) return upload(path.substring(8));
        String rel = path.startsWith("/privacy/") || path.startsWith("/booking/") ? "static" + path : path.substring(1);
        byte[] data = Seed.resource(rel.endsWith("/") ? rel + "index.html" : rel);
        if (data == null) return notFound();
        if ("static/vcode/main.html".equals(rel)) {
            String page = new String(data, StandardCharsets.UTF_8);
            data = page.replace(GAP, String.valueOf(Store.slideTarget(r.get("mobile")))).getBytes(StandardCharsets.UTF_8);
        }
        return new Http.Reply(200, mime(rel), data);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static Http.Reply notFound() {
        return Http.Reply.text(404, "text/plain; charset=utf-8", "not found");
    }

    private static Http.Reply upload(String name) {
        int dot = name.indexOf('.');
        Store.Upload u;
        synchronized (Store.class) {
            try {
                u = Store.uploads.get(Integer.parseInt(dot < 0 ? stripSize(name) : name.substring(0, dot)));
            } catch (NumberFormatException e) {
                u = null;
            }
        }
        return u == null ? notFound() : new Http.Reply(200, u.type, u.data);
    }

    static String stripSize(String name) {
        int bang = name.lastIndexOf('!');
        return bang > 0 && name.substring(bang + 1).matches("\\d+") ? name.substring(0, bang) : name;
    }

    static String mime(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html; charset=utf-8";
        if (n.endsWith(".js")) return "application/javascript; charset=utf-8";
        if (n.endsWith(".css")) return "text/css; charset=utf-8";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (n.endsWith(".svg")) return "image/svg+xml";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    /** The image type of uploaded bytes (they may be JPEG though sent as image/png). */
    static String sniff(byte[] d, String declared) {
        if (d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) return "image/jpeg";
        if (d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
        if (d.length > 4 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "image/gif";
        if (d.length > 12 && d[8] == 'W' && d[9] == 'E' && d[10] == 'B' && d[11] == 'P') return "image/webp";
        return declared == null || declared.isEmpty() ? "application/octet-stream" : declared;
    }

    /** A 64×64 PNG in one colour taken from the hash of the name (size suffix !NNN ignored). */
    static byte[] png(String name) {
        int h = stripSize(name).hashCode();
        byte r = (byte) (64 + ((h >> 16) & 0x7f)), g = (byte) (64 + ((h >> 8) & 0x7f)), b = (byte) (64 + (h & 0x7f));
        int size = 64;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, p = 0; y < size; y++) {
            raw[p++] = 0;
            for (int x = 0; x < size; x++) {
                raw[p++] = r;
                raw[p++] = g;
                raw[p++] = b;
            }
        }
        Deflater def = new Deflater();
        def.setInput(raw);
        def.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!def.finished()) z.write(buf, 0, def.deflate(buf));
        def.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0)
                .put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
