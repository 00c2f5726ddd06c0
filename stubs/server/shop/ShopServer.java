// Stand-in for the shop's API, which can't be had here: it answers the app's two calls on this machine.
// Run it from the project's folder: java stubs/server/shop/ShopServer.java [port [mobile name email]]
// (with a customer, it sends that customer a login code and prints it, as the shop's SMS would), then
// point the app at it with -Dshop.server=http://localhost:<port>/
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShopServer {

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    // mobile -> {name, email}
    private final Map<String, String[]> customers = new ConcurrentHashMap<>();
    // code that was sent -> mobile
    private final Map<String, String> sentCodes = new ConcurrentHashMap<>();

    public ShopServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/common/getapplicationgif/", exchange -> send(exchange, 200, "application/json",
                "{\"Data\":{\"GifUrl\":\"http://" + exchange.getRequestHeaders().getFirst("Host") + "/logo.gif\"}}"));
        server.createContext("/logo.gif", exchange -> send(exchange, 200, "image/gif",
                Files.readAllBytes(Paths.get("stubs/server/shop/logo.gif"))));
        server.createContext("/api/Customer/ApiLoginFull/", this::login);
        server.start();
    }

    public void addCustomer(String mobile, String name, String email) {
        customers.put(mobile, new String[]{name, email});
    }

    // Stands for the shop sending a login code by SMS; returns the code
    public String sendCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        sentCodes.put(code, mobile);
        return code;
    }

    public void stop() {
        server.stop(0);
    }

    private void login(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "POST only");
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String otp = form.getOrDefault("otp", "");
        String mobile = form.getOrDefault("mobile", "");
        String sentTo = sentCodes.get(otp);
        String error = null;
        if (otp.isEmpty()) {
            error = "The code is missing";
        } else if (sentTo == null || !(mobile.isEmpty() || mobile.equals(sentTo)) || !customers.containsKey(sentTo)) {
            error = "The code " + otp + " is not valid";
        }
        if (error != null) {
            send(exchange, 200, "application/json", "{\"Success\":false,\"ErrorList\":[" + quote(error) + "]}");
            return;
        }
        sentCodes.remove(otp);
        String[] customer = customers.get(sentTo);
        send(exchange, 200, "application/json", "{\"Success\":true,\"ErrorList\":[],\"profile\":{\"name\":"
                + quote(customer[0]) + ",\"email\":" + quote(customer[1]) + ",\"mobile\":" + quote(sentTo) + "}}");
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ShopServer shop = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        if (args.length > 3) {
            shop.addCustomer(args[1], args[2], args[3]);
            System.out.println("Login code sent to " + args[1] + ": " + shop.sendCode(args[1]));
        }
    }
}
