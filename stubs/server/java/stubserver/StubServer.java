/*
 * Stand-in for the app's server, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers every host the app names. The app reaches it through the JVM's http.proxyHost and
 * http.proxyPort, which start() points at it, so no app code names this machine. Data comes from
 * the JSON files in stubs/server/data/ and what the app writes is kept in memory and answered from.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class StubServer {

    /** One Action (or Action and cmd) of the API. */
    public interface Action {
        /** Returns the fields of "Response" as a JSONObject, or a String or byte[] sent as it is. */
        Object handle(Request request) throws Exception;
    }

    /** What the app sent: its host and path, its query or form parameters and an uploaded file. */
    public static final class Request {
        public String method, host, path;
        public final Map<String, String> params = new HashMap<String, String>();
        public byte[] file;

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String def) {
            String v = params.get(name);
            return v == null || v.length() == 0 ? def : v;
        }
    }

    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final File DATA_DIR = new File("stubs/server/data");

    private static StubServer running;

    /** The data of every file in data/, by file name without ".json"; Actions change it in place. */
    public final Map<String, JSONObject> data = new HashMap<String, JSONObject>();
    private final Map<String, Action> actions = new HashMap<String, Action>();
    private final Map<String, Action> pages = new HashMap<String, Action>();
    private HttpServer http;

    /** Starts the server once for this JVM and points the app's hosts at it. */
    public static synchronized StubServer start() throws Exception {
        if (running == null) {
            StubServer s = new StubServer();
            s.load();
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.http.createContext("/", s::serve);
            s.http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
            s.http.start();
            running = s;
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(running.http.getAddress().getPort()));
        return running;
    }

    private void load() throws Exception {
        File[] files = DATA_DIR.listFiles((d, n) -> n.endsWith(".json"));
        for (File f : files) {
            String name = f.getName().substring(0, f.getName().length() - 5);
            data.put(name, new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
        }
        // Each area of the API registers its Actions here.
        ColumnActions.register(this);
        SettingActions.register(this);
        ActivityActions.register(this);
        AccountActions.register(this);
        UserActions.register(this);
        EpgActions.register(this);
    }

    public void register(String action, Action a) {
        actions.put(action, a);
    }

    public void register(String action, String cmd, Action a) {
        actions.put(action + "/" + cmd, a);
    }

    /** A page or upload that has no Action, by the end of its path. */
    public void registerPage(String pathEnd, Action a) {
        pages.put(pathEnd, a);
    }

    // ---- helpers for the Actions ----

    /** The server's clock as the app reads it. */
    public static String now() {
        return new SimpleDateFormat(TIME_FORMAT).format(new Date());
    }

    /** An answer that tells the app the request failed, with the given result code. */
    public static JSONObject failure(String code, String message) throws Exception {
        return new JSONObject().put("result-code", code).put("message", message);
    }

    /** The first element of array whose field key equals value, or null. */
    public static JSONObject find(JSONArray array, String key, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null && o.optString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** The user's own record in users.json, made when first seen. */
    public synchronized JSONObject user(String userId) throws Exception {
        JSONObject users = data.get("users").getJSONObject("users");
        String id = userId == null || userId.length() == 0 ? "0" : userId;
        if (!users.has(id)) {
            users.put(id, new JSONObject().put("id", id));
        }
        return users.getJSONObject(id);
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            Request r = parse(ex);
            File image = new File(DATA_DIR, "images/" + new File(r.path).getName());
            if (r.params.get("Action") == null && image.isFile()) {
                out = Files.readAllBytes(image.toPath());
                type = "image/png";
            } else {
                Action a = actions.get(r.param("Action") + "/" + r.param("cmd"));
                if (a == null) {
                    a = actions.get(r.param("Action"));
                }
                for (Map.Entry<String, Action> page : pages.entrySet()) {
                    if (a == null && r.param("Action") == null && r.path.endsWith(page.getKey())) {
                        a = page.getValue();
                    }
                }
                Object answer;
                synchronized (this) {
                    answer = a == null ? failure("404", "no such Action") : a.handle(r);
                }
                if (answer instanceof JSONObject) {
                    JSONObject response = (JSONObject) answer;
                    if (!response.has("result-code")) {
                        response.put("result-code", "0");
                    }
                    out = new JSONObject().put("Response", response).toString().getBytes(StandardCharsets.UTF_8);
                } else if (answer instanceof byte[]) {
                    out = (byte[]) answer;
                } else {
                    out = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                }
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Request parse(HttpExchange ex) throws IOException {
        Request r = new Request();
        URI uri = ex.getRequestURI();
        r.method = ex.getRequestMethod();
        r.host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
        r.path = uri.getPath();
        addQuery(r.params, uri.getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(r, body, contentType.substring(contentType.indexOf("boundary=") + 9));
        } else if (body.length > 0) {
            addQuery(r.params, new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    private static void addQuery(Map<String, String> params, String query) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Form fields become parameters; a part with a file name is the uploaded file. */
    private static void parseMultipart(Request r, byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            int n = headers.indexOf("name=\"");
            String name = n < 0 ? "" : headers.substring(n + 6, headers.indexOf('"', n + 6));
            if (headers.contains("filename=")) {
                r.file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                r.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
