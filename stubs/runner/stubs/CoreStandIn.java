/*
 * Relays every CONNECT straight to its destination whatever the config's outbounds and routes say,
 * and speaks only SOCKS5 on mixed inbounds. The real core sends traffic through the selected
 * outbound and also accepts HTTP and SOCKS4 on mixed inbounds.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/** Stand-in for the proxy core, libsingbox.so (and libxray.so for the CDN shim), run as a
 *  process: `run -c CONFIG [-D DIR] [--disable-color]`. Reads the JSON config, serves SOCKS5
 *  (no auth, CONNECT, relayed directly) on each socks/mixed inbound and the Clash API controller
 *  (GET/PUT /proxies/NAME, GET /proxies/NAME/delay) named by experimental.clash_api. */
public final class CoreStandIn {
    static final Map<String, JSONObject> outbounds = new ConcurrentHashMap<>();
    static final Map<String, String> selected = new ConcurrentHashMap<>();
    static String secret = "";

    public static void main(String[] args) {
        String config = null;
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("-c")) config = args[i + 1];
            // -D only creates the directory here. The real core also makes it the working
            // directory.
            if (args[i].equals("-D")) new java.io.File(args[i + 1]).mkdirs();
        }
        if (args.length == 0 || !args[0].equals("run") || config == null)
            fail("usage: run -c CONFIG [-D DIR] [--disable-color]");
        try {
            JSONObject c = new JSONObject(new String(Files.readAllBytes(Paths.get(config)), UTF_8));
            JSONArray outs = c.optJSONArray("outbounds");
            for (int i = 0; outs != null && i < outs.length(); i++) {
                JSONObject o = outs.getJSONObject(i);
                outbounds.put(o.optString("tag"), o);
                JSONArray members = o.optJSONArray("outbounds");
                if ("selector".equals(o.optString("type")) && members != null && members.length() > 0)
                    selected.put(o.optString("tag"), o.optString("default", members.getString(0)));
            }
            JSONArray ins = c.optJSONArray("inbounds");
            int served = 0;
            for (int i = 0; ins != null && i < ins.length(); i++) {
                JSONObject in = ins.getJSONObject(i);
                String type = in.optString("type", in.optString("protocol"));
                int port = in.optInt("listen_port", in.optInt("port"));
                if (!type.equals("socks") && !type.equals("mixed") || port <= 0) continue;
                ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(in.optString("listen", "127.0.0.1")));
                // Every accepted client is served without authentication, whatever users the
                // inbound lists, while the real core's socks inbound enforces configured users.
                spawn(() -> { while (true) { try { Socket s = server.accept(); spawn(() -> socks(s, null, null)); } catch (IOException e) { return; } } });
                System.out.println("INFO inbound/" + type + ": tcp server started at " + server.getLocalSocketAddress());
                served++;
            }
            if (served == 0) fail("no socks or mixed inbound with a listen port in " + config);
            JSONObject api = c.optJSONObject("experimental") == null ? null : c.getJSONObject("experimental").optJSONObject("clash_api");
            if (api != null && !api.optString("external_controller").isEmpty()) {
                String addr = api.getString("external_controller");
                int colon = addr.lastIndexOf(':');
                secret = api.optString("secret");
                HttpServer http = HttpServer.create(new InetSocketAddress(colon > 0 ? addr.substring(0, colon) : "127.0.0.1", Integer.parseInt(addr.substring(colon + 1))), 0);
                http.createContext("/proxies/", CoreStandIn::api);
                http.start();
                System.out.println("INFO clash-api: restful api listening at " + addr);
            }
        } catch (Exception e) {
            fail("start: " + e);
        }
    }

    static void fail(String message) {
        System.out.println("FATAL " + message);
        System.exit(1);
    }

    static void spawn(Runnable r) {
        Thread t = new Thread(r);
        t.start();
    }

    /** Answers one SOCKS5 client: no auth when user is null, else RFC 1929 username/password;
     *  a CONNECT is relayed directly to its destination. */
    public static void socks(Socket s, String user, String pass) {
        try (Socket client = s) {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            if (in.read() != 5) return;
            byte[] methods = new byte[in.read()];
            in.readFully(methods);
            int want = user == null ? 0 : 2, chosen = 0xFF;
            for (byte m : methods) if (m == want) chosen = want;
            out.write(new byte[]{5, (byte) chosen});
            if (chosen == 0xFF) return;
            if (user != null) {
                if (in.read() != 1) return;
                byte[] u = new byte[in.read()];
                in.readFully(u);
                byte[] p = new byte[in.read()];
                in.readFully(p);
                boolean ok = user.equals(new String(u, UTF_8)) && pass.equals(new String(p, UTF_8));
                out.write(new byte[]{1, (byte) (ok ? 0 : 1)});
                if (!ok) return;
            }
            byte[] head = new byte[4];
            in.readFully(head);
            byte[] addr = new byte[head[3] == 1 ? 4 : head[3] == 4 ? 16 : head[3] == 3 ? in.read() : 0];
            in.readFully(addr);
            int port = in.readUnsignedShort();
            String host = head[3] == 3 ? new String(addr, UTF_8) : InetAddress.getByAddress(addr).getHostAddress();
            // UDP ASSOCIATE and BIND both get status 7 here, whereas the real core's socks inbound
            // supports UDP ASSOCIATE.
            if (head[1] != 1 || addr.length == 0) { reply(out, 7); return; }
            try (Socket target = new Socket()) {
                try {
                    target.connect(new InetSocketAddress(host, port), 10000);
                } catch (IOException e) {
                    reply(out, 5);
                    return;
                }
                reply(out, 0);
                Thread up = new Thread(() -> copy(in, target));
                up.start();
                copy(target.getInputStream(), client);
                up.join();
            }
        } catch (Exception ignored) {
        }
    }

    static void reply(OutputStream out, int status) throws IOException {
        out.write(new byte[]{5, (byte) status, 0, 1, 0, 0, 0, 0, 0, 0});
    }

    static void copy(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    static void api(HttpExchange x) throws IOException {
        int code = 200;
        JSONObject body;
        try {
            String[] path = x.getRequestURI().getPath().split("/");
            String method = x.getRequestMethod(), name = path.length > 2 ? path[2] : "";
            JSONObject o = outbounds.get(name);
            if (!secret.isEmpty() && !("Bearer " + secret).equals(x.getRequestHeaders().getFirst("Authorization"))) {
                code = 401; body = message("Unauthorized");
            } else if (o == null || path.length > 4 || path.length == 4 && !path[3].equals("delay")) {
                code = 404; body = message("Resource not found");
            } else if (path.length == 4) {
                String q = x.getRequestURI().getQuery();
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("(^|&)timeout=(\\d+)").matcher(q == null ? "" : q);
                // The url query parameter is ignored and the delay is only a TCP connect to the
                // outbound's server. The real delay test fetches a URL through the outbound.
                long delay = delay(name, m.find() ? Integer.parseInt(m.group(2)) : 5000);
                if (delay >= 0) body = new JSONObject().put("delay", delay);
                else { code = delay == -2 ? 504 : 503; body = message(delay == -2 ? "Timeout" : "An error occurred in the delay test"); }
            } else if (method.equals("PUT")) {
                String choice = new JSONObject(new String(x.getRequestBody().readAllBytes(), UTF_8)).optString("name");
                if (!selected.containsKey(name)) { code = 400; body = message("Must be a Selector"); }
                else if (!o.getJSONArray("outbounds").toString().contains(JSONObject.quote(choice))) { code = 400; body = message("Selector update error: not found"); }
                else { selected.put(name, choice); code = 204; body = null; }
            } else {
                body = new JSONObject().put("name", name).put("type", o.optString("type"));
                if (selected.containsKey(name)) body.put("all", o.getJSONArray("outbounds")).put("now", selected.get(name));
            }
        } catch (Exception e) {
            code = 400; body = message(e.toString());
        }
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json");
        x.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        x.getResponseBody().write(bytes);
        x.close();
    }

    static JSONObject message(String text) {
        try {
            return new JSONObject().put("message", text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** ms to open a TCP connection to the outbound's server (a selector's through its choice);
     *  -2 on timeout, -1 on any other failure or an outbound without a server. */
    static long delay(String name, int timeout) {
        for (int hops = 0; selected.containsKey(name) && hops < 8; hops++) name = selected.get(name);
        JSONObject o = outbounds.get(name);
        if (o == null || o.optString("server").isEmpty()) return -1;
        long start = System.nanoTime();
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(o.getString("server"), o.optInt("server_port")), timeout);
            return Math.max(1, (System.nanoTime() - start) / 1_000_000);
        } catch (SocketTimeoutException e) {
            return -2;
        } catch (Exception e) {
            return -1;
        }
    }
}
