/* Stand-in for the app's own server (not available here): a small working replacement written from the app's
 * calls. It listens on this machine and answers exactly the requests that com.evlador.user.http.ApiService
 * declares: each request is routed by that interface's annotations (verb, path, parameter names) to the method
 * of the same name in Api, which gets the arguments in the interface's parameter order. State is kept in memory,
 * seeded from server-data.json. Each request and each SMS code (the SMS gateway's stand-in) is written to stdout.
 * Uploads are served back under files/, other *.png names there as small generated images. */
package server;

import com.evlador.user.http.ApiService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public class Server {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    /** Uploaded files by name, served back under files/. */
    static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final List<Route> ROUTES = new ArrayList<>();
    private static HttpServer http;
    static Api api;

    /**
     * A failed request, {"status": false, "code", "message"}: HTTP 400 (read by ErrorHandlerInterceptor) for a missing
     * sign-in or parameter, HTTP 200 (read by GsonResponseBodyConverter) for a refused action.
     */
    static class Fail extends RuntimeException {
        final int code, http;

        Fail(int http, int code, String message) {
            super(message);
            this.http = http;
            this.code = code;
        }
    }

    /** A whole reply body; handlers that return anything else get it wrapped as data. */
    static class Reply {
        final JsonObject body;

        Reply(JsonObject body) {
            this.body = body;
        }
    }

    /** A multipart file part. */
    static class Upload {
        final String filename;
        final byte[] data;

        Upload(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    private static class Route {
        String verb;
        String[] parts;
        Method declared, handler;
    }

    static {
        for (Method m : ApiService.class.getMethods()) {
            Route r = new Route();
            r.declared = m;
            for (Annotation a : m.getAnnotations()) {
                if (a instanceof GET) {
                    r.verb = "GET";
                    r.parts = ((GET) a).value().split("/");
                } else if (a instanceof POST) {
                    r.verb = "POST";
                    r.parts = ((POST) a).value().split("/");
                }
            }
            for (Method h : Api.class.getDeclaredMethods()) {
                if (h.getName().equals(m.getName())) r.handler = h;
            }
            if (r.handler == null) throw new IllegalStateException("no handler for " + m.getName());
            ROUTES.add(r);
        }
    }

    public static synchronized void start(int port) throws IOException {
        stop();
        System.setProperty("java.awt.headless", "true");
        String base = "http://localhost:" + port + "/";
        api = new Api(base);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", Server::handle);
        http.start();
        System.out.println("[server] listening on " + base);
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** The last SMS code sent to this phone (what the user would read on it). */
    public static String lastSmsCode(String phone) {
        return api.sms.get(phone);
    }

    /** A token for this phone's account, as a sign-in would give it (tests that start signed in). */
    public static String tokenFor(String phone) {
        return api.tokenFor(phone);
    }

    /** The rows of one table of the stand-in's state, live (tests read what it holds, or seed more). */
    public static List<JsonObject> table(String name) {
        return api.t(name);
    }

    /** One single object of the stand-in's state, live: "app" (the current app version) or "catalog". */
    public static JsonObject object(String name) {
        return api.objects.get(name);
    }

    /** The port of the app's base URL setting (src/main/res/values/config.xml). */
    public static int configPort() throws IOException {
        String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/config.xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"api_base_url\"[^>]*>([^<]+)<").matcher(xml);
        if (!m.find()) throw new IOException("api_base_url not set");
        return URI.create(m.group(1).trim()).getPort();
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : configPort());
    }

    private static final java.util.concurrent.atomic.AtomicInteger BUSY = new java.util.concurrent.atomic.AtomicInteger();
    private static volatile long lastAnswer;

    /** True when no request is being answered and none was answered for this long (tests let replies land). */
    public static boolean quiet(long millis) {
        return BUSY.get() == 0 && System.currentTimeMillis() - lastAnswer >= millis;
    }

    private static void handle(HttpExchange ex) throws IOException {
        BUSY.incrementAndGet();
        try {
            serve(ex);
        } finally {
            lastAnswer = System.currentTimeMillis();
            BUSY.decrementAndGet();
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, List<String>> params = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            byte[] body = read(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            List<Upload> uploads = new ArrayList<>();
            if (type.startsWith("multipart/")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9), params, uploads);
            } else if (body.length > 0) {
                parse(new String(body, StandardCharsets.UTF_8), params);
            }
            System.out.println("[server] " + ex.getRequestMethod() + " /" + path + " " + params.keySet());
            if (path.startsWith("files/")) {
                file(ex, path.substring(6));
                return;
            }
            for (Route r : ROUTES) {
                Map<String, String> vars = match(r, ex.getRequestMethod(), path);
                if (vars != null) {
                    send(ex, 200, call(r, ex, params, vars, uploads));
                    return;
                }
            }
            send(ex, 404, fail(404, "not found"));
        } catch (Fail f) {
            send(ex, f.http, fail(f.code, f.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, fail(500, String.valueOf(e)));
        }
    }

    private static JsonObject call(Route r, HttpExchange ex, Map<String, List<String>> params, Map<String, String> vars,
                                   List<Upload> uploads) {
        Annotation[][] pa = r.declared.getParameterAnnotations();
        Class<?>[] types = r.declared.getParameterTypes();
        List<Object> args = new ArrayList<>();
        if (r.handler.getParameterCount() > pa.length) {
            // the handler's first parameter is the signed-in user
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            JsonObject user = auth == null ? null : api.tokens.get(auth.replaceFirst("^Bearer ", ""));
            if (user == null) throw new Fail(400, 401, "登录已失效，请重新登录");
            args.add(user);
        }
        for (int i = 0; i < pa.length; i++) {
            Annotation a = pa[i][0];
            String name = a instanceof Field ? ((Field) a).value() : a instanceof Query ? ((Query) a).value()
                    : a instanceof Path ? ((Path) a).value() : null;
            List<String> values = a instanceof Path ? Collections.singletonList(vars.get(name))
                    : params.getOrDefault(name, Collections.<String>emptyList());
            String first = values.isEmpty() ? null : values.get(0);
            if (a instanceof FieldMap || a instanceof QueryMap) {
                Map<String, String> map = new LinkedHashMap<>();
                for (Map.Entry<String, List<String>> e : params.entrySet()) map.put(e.getKey(), e.getValue().get(0));
                args.add(map);
            } else if (a instanceof Part) {
                args.add(uploads.isEmpty() ? null : uploads.get(0));
            } else if (types[i] == List.class) {
                args.add(values);
            } else if (types[i] == int.class) {
                try {
                    args.add(Integer.parseInt(first));
                } catch (NumberFormatException e) {
                    throw new Fail(400, 422, name + " 格式不正确");
                }
            } else {
                args.add(first);
            }
        }
        try {
            Object result;
            synchronized (api) {
                result = r.handler.invoke(api, args.toArray());
            }
            return result instanceof Reply ? ((Reply) result).body : ok("成功", result).body;
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static Reply ok(String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("code", 200);
        o.addProperty("message", message);
        o.add("data", GSON.toJsonTree(data));
        return new Reply(o);
    }

    private static JsonObject fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static Map<String, String> match(Route r, String verb, String path) {
        String[] p = path.split("/");
        if (!r.verb.equals(verb) || p.length != r.parts.length) return null;
        Map<String, String> vars = new LinkedHashMap<>();
        for (int i = 0; i < p.length; i++) {
            if (r.parts[i].startsWith("{")) vars.put(r.parts[i].substring(1, r.parts[i].length() - 1), decode(p[i]));
            else if (!r.parts[i].equals(p[i])) return null;
        }
        return vars;
    }

    private static void file(HttpExchange ex, String name) throws IOException {
        byte[] data = FILES.get(name);
        if (data == null && name.endsWith(".png")) {
            // a plain placeholder picture, one colour per name
            BufferedImage img = new BufferedImage(240, 120, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
            g.fillRect(0, 0, 240, 120);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            data = out.toByteArray();
        }
        if (data == null) {
            send(ex, 404, fail(404, "not found"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "image/jpeg");
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static void send(HttpExchange ex, int status, JsonElement json) throws IOException {
        byte[] out = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void parse(String query, Map<String, List<String>> params) {
        if (query == null || query.isEmpty()) return;
        for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            String k = decode(i < 0 ? kv : kv.substring(0, i));
            params.computeIfAbsent(k, x -> new ArrayList<>()).add(i < 0 ? "" : decode(kv.substring(i + 1)));
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, List<String>> params, List<Upload> uploads) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String data = part.substring(split + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (filename.find()) {
                uploads.add(new Upload(filename.group(1), data.getBytes(StandardCharsets.ISO_8859_1)));
            } else if (name.find()) {
                params.computeIfAbsent(name.group(1), x -> new ArrayList<>())
                        .add(new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
