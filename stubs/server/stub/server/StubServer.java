// Stand-in for the app's own backend server (accounts, promotions, tickets, friends, reward codes, history,
// uploads, short URLs, the launch page's upload, the HasOffers offers API and the images and impression report of the
// lanrania full-screen ad). Plain JDK (com.sun.net.httpserver). This file is the transport: routing, request parsing
// (query, form, multipart), a tiny JSON writer and a PNG writer. The data and the operations are in Backend.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Serves every path through one handler bound to the loopback address, running requests on a
 * cached pool of daemon threads. Each exchange is parsed into a Req, then counted under its path
 * and passed to Backend.route while holding the backend's monitor. The impressions, requests and
 * seed methods take the same lock, so a test reads counts or adds records only between whole
 * requests. Any exception thrown while parsing or routing is answered with status 200 and a JSON
 * body whose Status is Failure. When start is given port 0, port() reports the port that was
 * actually bound, and stop ends the listener at once and shuts the pool down with shutdownNow.
 */
public final class StubServer {

    private final HttpServer http;
    private final ExecutorService pool;
    final Backend backend;
    private final Map<String, Integer> requests = new java.util.HashMap<>();

    private StubServer(HttpServer http, ExecutorService pool, Backend backend) {
        this.http = http;
        this.pool = pool;
        this.backend = backend;
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the seed beside this class. */
    public static StubServer start(int port) throws IOException {
        Backend backend = new Backend(readSeed());
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        StubServer server = new StubServer(http, pool, backend);
        http.createContext("/", server::handle);
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** How often the lanrania ad impression with this id was reported. */
    public int impressions(String impressionId) {
        synchronized (backend) {
            return backend.impressions.getOrDefault(impressionId, 0);
        }
    }

    /** How many requests came for this path (no leading '/', e.g. "v4_test/upload"). */
    public int requests(String path) {
        synchronized (backend) {
            return requests.getOrDefault(path, 0);
        }
    }

    /** Adds records written as seed lines, e.g. a winning ticket for a user a test made. */
    public void seed(String... lines) {
        synchronized (backend) {
            backend.load(List.of(lines));
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** java stub.server.StubServer [port] */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server listening on " + server.url());
    }

    /** The seed: stub/server/seed.txt on the class path, else stubs/server/stub/server/seed.txt under the working directory. */
    static List<String> readSeed() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.txt")) {
            if (in != null) {
                return List.of(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\r?\n"));
            }
        }
        return Files.readAllLines(Paths.get("stubs/server/stub/server/seed.txt"), StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ requests and answers

    /** One request: its path (no leading '/'), the base URL the client used, its parameters and files. */
    static final class Req {
        String path;
        String base;
        String body = "";
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final List<Part> files = new ArrayList<>();

        String p(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? "" : v.get(0).trim();
        }

        List<String> all(String name) {
            List<String> v = params.get(name);
            return v == null ? List.of() : v;
        }

        int num(String name, int def) {
            try {
                return Integer.parseInt(p(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        void add(String name, String value) {
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    static final class Part {
        String field;
        String filename;
        String type;
        byte[] data;
    }

    static final class Res {
        int code = 200;
        String type;
        byte[] body;
        String location;

        static Res json(String s) {
            return bytes("application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Res html(String s) {
            return bytes("text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Res bytes(String type, byte[] body) {
            Res r = new Res();
            r.type = type;
            r.body = body;
            return r;
        }

        static Res redirect(String url) {
            Res r = bytes("text/plain", new byte[0]);
            r.code = 302;
            r.location = url;
            return r;
        }

        static Res notFound() {
            Res r = bytes("text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            r.code = 404;
            return r;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = parse(ex);
            synchronized (backend) {
                requests.merge(req.path, 1, Integer::sum);
                res = backend.route(req);
            }
        } catch (Exception e) {
            res = Res.json(json("Status", "Failure", "Message", "Server error: " + e));
        }
        if (res.location != null) {
            ex.getResponseHeaders().set("Location", res.location);
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body);
        }
        ex.close();
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
        String host = ex.getRequestHeaders().getFirst("Host");
        req.base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
        parseQuery(req, ex.getRequestURI().getRawQuery());
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) {
                parseMultipart(req, body, m.group(1));
            }
        } else if (type != null && type.toLowerCase().startsWith("application/json")) {
            req.body = new String(body, StandardCharsets.UTF_8);
        } else if (body.length > 0) {
            parseQuery(req, new String(body, StandardCharsets.UTF_8));
        }
        return req;
    }

    static void parseQuery(Req req, String query) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            req.add(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static final Pattern NAME = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Parts are split at CRLF--boundary; parts with a filename become files, the others parameters. */
    static void parseMultipart(Req req, byte[] body, String boundary) {
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(data, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
                break;
            }
            int lineEnd = indexOf(data, new byte[] {'\r', '\n'}, start);
            if (lineEnd < 0) {
                break;
            }
            int next = indexOf(data, delim, lineEnd);
            int end = next < 0 ? data.length : next;
            int headEnd = indexOf(data, new byte[] {'\r', '\n', '\r', '\n'}, lineEnd);
            if (headEnd >= 0 && headEnd <= end) {
                String head = new String(data, lineEnd + 2, headEnd - lineEnd - 2, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(data, headEnd + 4, end);
                Matcher n = NAME.matcher(head);
                Matcher f = FILENAME.matcher(head);
                String name = n.find() ? n.group(1) : "";
                if (f.find()) {
                    Part part = new Part();
                    part.field = name;
                    part.filename = f.group(1);
                    Matcher t = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
                    part.type = t.find() ? t.group(1).trim() : "application/octet-stream";
                    part.data = content;
                    req.files.add(part);
                } else {
                    req.add(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ JSON

    /** An ordered JSON object from key, value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }

    static String json(Object... kv) {
        return toJson(obj(kv));
    }

    /** Compact JSON; every character outside printable ASCII is written as a \\u escape. */
    static String toJson(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object o : (Collection<?>) v) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else {
            String s = v.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c == '\n') {
                    sb.append("\\n");
                } else if (c < 0x20 || c > 0x7e) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    // ------------------------------------------------------------------ PNG

    /** A w x h RGBA PNG of the given ARGB pixels. */
    static byte[] png(int w, int h, int[] argb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        int c = argb[y * w + x];
                        z.write(c >> 16 & 255);
                        z.write(c >> 8 & 255);
                        z.write(c & 255);
                        z.write(c >>> 24);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream i = new DataOutputStream(ihdr);
            i.writeInt(w);
            i.writeInt(h);
            i.write(new byte[] {8, 6, 0, 0, 0});
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** A picture drawn from the name: a diagonal gradient of two colours taken from its hash, with stripes. */
    static byte[] picture(String name, int w, int h) {
        int hash = name.hashCode();
        int c1 = 0xff000000 | (hash & 0xffffff);
        int c2 = 0xff000000 | (Integer.rotateLeft(hash, 11) & 0xffffff);
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double t = (x + y) / (double) (w + h);
                int c = mix(c1, c2, t);
                if (((x + 2 * y) / 12) % 5 == 0) {
                    c = mix(c, 0xffffffff, 0.25);
                }
                px[y * w + x] = c;
            }
        }
        return png(w, h, px);
    }

    /** A round close button: a dark disc with a white cross, transparent around it. */
    static byte[] closeButton(int size) {
        int[] px = new int[size * size];
        double r = size / 2.0, arm = size * 0.28, thick = size * 0.07;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                double dx = x + 0.5 - r, dy = y + 0.5 - r;
                int c = 0;
                if (dx * dx + dy * dy <= (r - 1) * (r - 1)) {
                    c = 0xe0202020;
                    if (Math.abs(dx) <= arm && Math.abs(dy) <= arm
                            && (Math.abs(dx - dy) <= thick * 1.41 || Math.abs(dx + dy) <= thick * 1.41)) {
                        c = 0xffffffff;
                    }
                }
                px[y * size + x] = c;
            }
        }
        return png(size, size, px);
    }

    private static int mix(int a, int b, double t) {
        int r = (int) ((a >> 16 & 255) * (1 - t) + (b >> 16 & 255) * t);
        int g = (int) ((a >> 8 & 255) * (1 - t) + (b >> 8 & 255) * t);
        int bl = (int) ((a & 255) * (1 - t) + (b & 255) * t);
        return 0xff000000 | r << 16 | g << 8 | bl;
    }
}
