// Stand-in for the app's backend HTTP server, which can't be had.
// Serves only what the app calls: version checks, QR-code token pairing, static files.
// Run: java stubs/server/AppServer.java PORT DATA_DIR
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer {
    static Path data;
    static final Map<String, String> tokens = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        data = Paths.get(args[1]);
        HttpServer s = HttpServer.create(new InetSocketAddress(port), 0);
        s.createContext("/", AppServer::handle);
        s.start();
        System.out.println("AppServer listening on port " + port + ", data " + data);
    }

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/MobileApp/AppVersion/GetNewVersion")) {
                // typeID=1: app version; UpdateTypeID=5: hot update
                String f = "1".equals(q.get("typeID")) ? "app.json" : "5".equals(q.get("UpdateTypeID")) ? "hot.json" : null;
                Path p = f == null ? null : data.resolve(f);
                byte[] b = p != null && Files.isRegularFile(p) ? Files.readAllBytes(p) : "{}".getBytes();
                send(ex, 200, "application/json; charset=utf-8", b);
            } else if (path.equals("/Member/Index/SendToken")) {
                String qr = q.getOrDefault("QRCodeValue", ""), tok = q.getOrDefault("Token", "");
                String auth = Objects.toString(ex.getRequestHeaders().getFirst("Authorization"), "");
                if (qr.isEmpty()) {
                    send(ex, 400, "text/plain; charset=utf-8", "二维码为空".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                tokens.put(qr, tok);
                Files.writeString(data.resolve("tokens.txt"), qr + "\t" + tok + "\t" + auth + "\n",
                        StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                System.out.println("SendToken QRCodeValue=" + qr + " Token=" + tok + " Authorization=" + auth);
                send(ex, 200, "application/json; charset=utf-8", "{\"Success\":true}".getBytes());
            } else {
                // static file from DATA_DIR
                Path p = data.resolve("." + path).normalize();
                if (path.contains("..") || !p.startsWith(data.normalize()) || !Files.isRegularFile(p)) {
                    send(ex, 404, "text/plain", "not found".getBytes());
                    return;
                }
                send(ex, 200, path.endsWith(".zip") ? "application/zip" : "application/octet-stream", Files.readAllBytes(p));
            }
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
