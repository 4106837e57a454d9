// Stand-in for the statistics server of com.talrolio.android.nil.net.MoboNetUtil; not part of the app.
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * www.server.example, port 80 (/app/index.php) and port 8000 (post_subtitle, post_feedback,
 * get_subtitle/&lt;md5&gt;, ...): every request is accepted, recorded in order, and answered with a
 * small JSON ok. The app does not parse these replies.
 */
public final class StatsServer {
    static final String HOST = "www.server.example";

    /** One recorded request: local port, method, path (with query), raw body. */
    public static final class Hit {
        public final int port;
        public final String method, path, body;

        Hit(int port, String method, String path, String body) {
            this.port = port;
            this.method = method;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " :" + port + path + " " + body;
        }
    }

    private static final List<Hit> HITS = new ArrayList<>();

    private StatsServer() {
    }

    static void install() {
        StubServer.route(HOST, StatsServer::handle);
    }

    static synchronized void clear() {
        HITS.clear();
    }

    /** A copy of every request recorded so far, oldest first. */
    public static synchronized List<Hit> hits() {
        return new ArrayList<>(HITS);
    }

    private static boolean handle(StubServer.Req r) throws IOException {
        synchronized (StatsServer.class) {
            HITS.add(new Hit(r.port, r.method, r.ex.getRequestURI().toString(), r.bodyText()));
        }
        r.json(Map.of("result_code", 0, "error_msg", "", "status", "ok"));
        return true;
    }
}
