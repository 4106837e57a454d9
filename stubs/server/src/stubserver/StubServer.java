// Stand-in for the real servers the app talks to (see stubs/server/README.md); not part of the app.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * One loopback program standing in for every server the app names. HTTP listens on 127.0.0.1
 * ports 80 and 8000, HTTPS on 443 ({@link #TLS_HOSTS} take plain HTTP on port 8000 only), and each
 * hands a request to the handler registered for its Host header
 * ({@link #route}); a request no handler takes falls back to generated images and files
 * ({@link #serveFile}). Modules: {@link ContentServer} (player content server), {@link SiteServer}
 * (outside sites and feeds), {@link StatsServer} (statistics), {@link FanxingApi} (the live-show module's API). A later module registers its hosts
 * in {@link #start()} the same way, and may open a plain TCP listener with {@link #tcp}.
 *
 * Data: the file named by -Dstubserver.data (default stubs/server/data.json, relative to the
 * working directory). All state is in memory; {@link #reset()} reloads it.
 */
public final class StubServer {
    public static final String LOOPBACK = "127.0.0.1";
    public static final int[] HTTP_PORTS = {80, 8000};
    public static final int HTTPS_PORT = 443;
    /** The hosts the app reaches over https (www.server.example's port 8000 stays plain HTTP); the certificate names them. */
    static final List<String> TLS_HOSTS = List.of("www.server.example", "www.player-updates.example", "fanxing.streaming.example",
            "www.videoapp.example", LOOPBACK);
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Answers one request; returns false to let the generic file handler try it. */
    public interface Handler {
        boolean handle(Req r) throws IOException;
    }

    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    private static final Map<String, Integer> DOWNLOADS = new ConcurrentHashMap<>();
    private static final List<Object> LISTENERS = new ArrayList<>();
    private static volatile JsonObject data;
    private static boolean started;

    private StubServer() {
    }

    /** Starts the stand-in once per JVM on daemon threads; later calls return at once. */
    public static synchronized void start() {
        if (started) return;
        reset();
        ContentServer.install();
        SiteServer.install();
        StatsServer.install();
        FanxingApi.install();
        SubtitleApi.install();
        // A JVM-wide mark: a second copy of these classes (another class loader, e.g. a second
        // Robolectric sandbox) must not bind the ports again; its state accessors then see only its own copy.
        if (System.getProperties().putIfAbsent("stubserver.listening", "true") == null) {
            for (int port : HTTP_PORTS) listen(port);
            listenTls(HTTPS_PORT);
        }
        started = true;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-in server on " + LOOPBACK + " ports 80, 8000, 443 (https)");
        Thread.currentThread().join();
    }

    /** Reads a module's JSON data file: the path given by the system property, else the default. */
    static JsonObject readData(String property, String defaultPath) {
        String file = System.getProperty(property, defaultPath);
        try {
            return JsonParser.parseString(Files.readString(Paths.get(file), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data file not readable: " + Paths.get(file).toAbsolutePath(), e);
        }
    }

    /** Reloads the data file and resets every module's in-memory state. */
    public static synchronized void reset() {
        data = readData("stubserver.data", "stubs/server/data.json");
        DOWNLOADS.clear();
        ContentServer.load();
        StatsServer.clear();
        FanxingApi.load();
        SubtitleApi.load();
    }

    public static JsonObject data() {
        return data;
    }

    public static void route(String host, Handler h) {
        ROUTES.put(host.toLowerCase(), h);
    }

    /** Opens an HTTP listener on 127.0.0.1:port serving every routed host. */
    public static void listen(int port) {
        onDaemonThread(() -> serve(HttpServer.create(new InetSocketAddress(InetAddress.getByName(LOOPBACK), port), 64)));
    }

    /** Hands every request of a created listener to {@link #dispatch} and starts it. */
    private static HttpServer serve(HttpServer s) {
        s.createContext("/", StubServer::dispatch);
        s.setExecutor(daemonPool());
        s.start();
        LISTENERS.add(s);
        return s;
    }

    /**
     * Opens an HTTPS listener on 127.0.0.1:port serving every routed host, with a self-signed
     * certificate made for this JVM (the JDK's keytool) that names {@link #TLS_HOSTS}. The device
     * trusts it as a user-installed certificate: it becomes the JVM's default for https connections.
     */
    public static void listenTls(int port) {
        onDaemonThread(() -> {
            char[] pass = "stand-in".toCharArray();
            Path store = Files.createTempDirectory("stubserver-tls").resolve("stand-in.p12");
            store.toFile().deleteOnExit();
            String san = "SAN=dns:" + String.join(",dns:", TLS_HOSTS).replace("dns:" + LOOPBACK, "ip:" + LOOPBACK);
            Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keyalg", "RSA", "-alias", "stand-in", "-dname", "CN=stand-in server", "-validity", "30",
                    "-ext", san, "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", new String(pass))
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) throw new IOException("keytool: " + out);
            java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
            try (java.io.InputStream in = Files.newInputStream(store)) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext server = SSLContext.getInstance("TLS");
            server.init(kmf.getKeyManagers(), null, null);
            java.security.KeyStore trusted = java.security.KeyStore.getInstance(java.security.KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("stand-in", ks.getCertificate("stand-in"));
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            SSLContext client = SSLContext.getInstance("TLS");
            client.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
            // The JDK's TLS sets up its static tables on first use; once Robolectric has put Conscrypt
            // first among the providers that set-up fails, so a JDK context is used here at once.
            server.createSSLEngine();
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(LOOPBACK), port), 64);
            s.setHttpsConfigurator(new HttpsConfigurator(server));
            return serve(s);
        });
    }

    /** Opens a plain TCP listener on 127.0.0.1:port; each connection goes to the consumer on its own thread. */
    public static void tcp(int port, Consumer<Socket> onConnection) {
        ServerSocket ss = onDaemonThread(() -> new ServerSocket(port, 50, InetAddress.getByName(LOOPBACK)));
        LISTENERS.add(ss);
        ExecutorService pool = daemonPool();
        pool.execute(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket c = ss.accept();
                    pool.execute(() -> onConnection.accept(c));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** Times a GET of a generated file was answered, keyed "host/path" (e.g. "download.videoapp.example/version_1.1.apk"). */
    public static int downloadCount(String hostAndPath) {
        return DOWNLOADS.getOrDefault(hostAndPath, 0);
    }

    /** Byte i of the generated file served at "host/path", for checking a downloaded copy. */
    public static byte fileByte(String hostAndPath, long i) {
        int seed = hostAndPath.hashCode();
        return (byte) ((i * 31 + seed) ^ (i >>> 9));
    }

    /** Size of the generated file served at "host/path". */
    public static long fileSize(String hostAndPath) {
        JsonObject files = data.getAsJsonObject("files");
        JsonElement e = files == null ? null : files.get(hostAndPath);
        return e != null ? e.getAsLong() : data.get("defaultFileSize").getAsLong();
    }

    public static List<StatsServer.Hit> statsPosts() {
        return StatsServer.hits();
    }

    public static List<Map<String, String>> feedbacks() {
        return ContentServer.feedbacks();
    }

    // ---------------------------------------------------------------------------------------

    private static <T> T onDaemonThread(java.util.concurrent.Callable<T> c) {
        // Threads inherit the daemon flag of their creator, so the listener's own threads made here are daemons.
        FutureTask<T> task = new FutureTask<>(c);
        Thread t = new Thread(task, "stubserver-start");
        t.setDaemon(true);
        t.start();
        try {
            return task.get();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server could not start: " + e.getCause(), e);
        }
    }

    private static ExecutorService daemonPool() {
        return Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
    }

    private static void dispatch(HttpExchange ex) {
        try {
            Req r = new Req(ex);
            if (!(ex instanceof com.sun.net.httpserver.HttpsExchange) && r.port != 8000 && TLS_HOSTS.contains(r.host)) {
                r.send(403, "text/plain", "https only".getBytes());
                return;
            }
            Handler h = ROUTES.get(r.host);
            if ((h == null || !h.handle(r)) && !serveFile(r)) r.send(404, "text/plain", "not found".getBytes());
        } catch (Exception e) {
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** Generic answers on any host: *.png/*.jpg as a small solid-colour PNG, media and packages as generated bytes. */
    static boolean serveFile(Req r) throws IOException {
        String p = r.path.toLowerCase();
        String key = r.host + r.path;
        if (p.matches(".*\\.(png|jpg|jpeg|gif)$")) {
            boolean tall = p.contains("welcome");
            r.send(200, "image/png", png(0x404040 | (key.hashCode() & 0xbfbfbf), tall ? 180 : 160, tall ? 320 : 120));
            return true;
        }
        if (!p.matches(".*\\.(apk|bin|mp4|flv|3gp|mkv|zip)$")) return false;
        String type = p.endsWith(".apk") ? "application/vnd.android.package-archive"
                : p.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        if (r.method.equals("GET")) DOWNLOADS.merge(key, 1, Integer::sum);
        serveBytes(r, key, type, fileSize(key));
        return true;
    }

    /** Sends generated bytes, honouring "Range: bytes=N-" / "bytes=N-M" / "bytes=-N" with 206 or 416. */
    static void serveBytes(Req r, String key, String type, long size) throws IOException {
        long from = 0, to = size - 1;
        int code = 200;
        String range = r.header("Range");
        if (range != null && range.trim().toLowerCase().startsWith("bytes=")) {
            String spec = range.trim().substring(6).split(",")[0].trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) from = Math.max(0, size - Long.parseLong(spec.substring(1)));
                else if (dash > 0) {
                    from = Long.parseLong(spec.substring(0, dash));
                    if (dash + 1 < spec.length()) to = Math.min(size - 1, Long.parseLong(spec.substring(dash + 1)));
                }
                code = 206;
            } catch (NumberFormatException ignored) {
                from = 0;
            }
            if (code == 206 && (from >= size || from > to)) {
                r.ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                r.ex.sendResponseHeaders(416, -1);
                return;
            }
            if (code == 206) r.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        long len = to - from + 1;
        r.ex.getResponseHeaders().set("Content-Type", type);
        r.ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (r.method.equals("HEAD")) {
            r.ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
            r.ex.sendResponseHeaders(code, -1);
            return;
        }
        r.ex.sendResponseHeaders(code, len);
        OutputStream out = r.ex.getResponseBody();
        byte[] buf = new byte[8192];
        for (long i = from; i <= to; ) {
            int n = (int) Math.min(buf.length, to - i + 1);
            for (int k = 0; k < n; k++) buf[k] = fileByte(key, i + k);
            out.write(buf, 0, n);
            i += n;
        }
    }

    /** A w x h PNG of one RGB colour. */
    static byte[] png(int rgb, int w, int h) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + w * 3];
                for (int x = 0; x < w; x++) {
                    row[1 + x * 3] = (byte) (rgb >> 16);
                    row[2 + x * 3] = (byte) (rgb >> 8);
                    row[3 + x * 3] = (byte) rgb;
                }
                for (int y = 0; y < h; y++) z.write(row);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(body);
        out.write(ByteBuffer.allocate(4).putInt(body.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** One HTTP request: host without port, decoded path, and query + form (or flat JSON) parameters merged. */
    public static final class Req {
        public final HttpExchange ex;
        public final String method, host, path;
        public final int port;
        public final byte[] body;
        public final Map<String, String> params = new LinkedHashMap<>();

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.trim().toLowerCase().replaceFirst(":\\d+$", "");
            port = ex.getLocalAddress().getPort();
            path = ex.getRequestURI().getPath();
            body = ex.getRequestBody().readAllBytes();
            form(ex.getRequestURI().getRawQuery());
            String ct = header("Content-Type");
            String text = bodyText().trim();
            if (ct != null && ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) form(text);
            else if (text.startsWith("{")) {
                try {
                    JsonParser.parseString(text).getAsJsonObject().entrySet().forEach(e -> {
                        if (e.getValue().isJsonPrimitive()) params.put(e.getKey(), e.getValue().getAsString());
                    });
                } catch (RuntimeException ignored) {
                    // not JSON after all: the raw body stays available
                }
            }
        }

        private void form(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        public String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** Parameter value, "" when absent. */
        public String p(String k) {
            String v = params.get(k);
            return v == null ? "" : v;
        }

        public int pInt(String k, int def) {
            try {
                return Integer.parseInt(p(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public void send(int code, String type, byte[] b) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            if (method.equals("HEAD")) {
                ex.sendResponseHeaders(code, -1);
                return;
            }
            ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
        }

        public void json(Object o) throws IOException {
            send(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }

        public void html(String s) throws IOException {
            send(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }
}
