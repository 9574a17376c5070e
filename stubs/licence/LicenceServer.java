/*
 * Stand-in for the licence server that admin login asks (amateur.apiUrl). The real server cannot
 * be had; this one ALWAYS REFUSES: every key sent to /api/auth/loginSecret.json gets a refusal.
 * It makes no key and lets no login pass.
 *
 * Run: java stubs/licence/LicenceServer.java [port]   (default 18090, bound to 127.0.0.1)
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenceServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/auth/loginSecret.json", exchange -> {
            byte[] body = "{\"code\":-1,\"msg\":\"licence refused\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("licence stand-in (always refuses) on 127.0.0.1:" + port);
    }
}
