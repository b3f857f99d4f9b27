// Stand-in for the shop's HTTP server (own code); it runs only in tests and stubs/start.
package shopstub;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The shop's server on 127.0.0.1: HTTP on 80 and, when stub.keystore names a PKCS12 key store (password
 * stub.password), HTTPS on 443. It answers /app.php?c=..&amp;a=.. from the state
 * seeded from stub.seed (default stubs/server/seed.json) and serves a solid-colour PNG for any *.png or *.jpg path.
 * A request that carries a token over plain HTTP is refused.
 */
public final class ShopServer {
    private static ShopServer instance;
    private static volatile boolean offline;
    private final Path seed = Path.of(System.getProperty("stub.seed", "stubs/server/seed.json"));
    private Shop shop;

    private ShopServer() throws IOException {
        shop = new Shop(seed);
    }

    /** Starts the server once per JVM and returns it; later calls return the same one. */
    public static synchronized ShopServer start() {
        if (instance == null) {
            try {
                ShopServer s = new ShopServer();
                s.listen();
                instance = s;
            } catch (IOException | java.security.GeneralSecurityException e) {
                throw new IllegalStateException("the shop stand-in server could not start: " + e, e);
            }
        }
        return instance;
    }

    /** Reloads the seed, so the shop is back in its first state (starting the server if needed). */
    public static void reset() {
        ShopServer s = start();
        synchronized (s) {
            try {
                s.shop = new Shop(s.seed);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** While offline, every request loses its connection unanswered, as on a dropped network. */
    public static void offline(boolean on) {
        offline = on;
    }

    private void listen() throws IOException, java.security.GeneralSecurityException {
        ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "shop-stub");
            t.setDaemon(true);
            return t;
        });
        InetAddress local = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 64);
        HttpServer https = null;
        String keystore = System.getProperty("stub.keystore", "");
        if (!keystore.isEmpty()) {
            char[] password = System.getProperty("stub.password", "").toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Path.of(keystore))) {
                store.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, password);
            // No named provider: in the app's test JVM Conscrypt comes first.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            HttpsServer secure = HttpsServer.create(new InetSocketAddress(local, 443), 64);
            secure.setHttpsConfigurator(new HttpsConfigurator(context));
            https = secure;
        }
        for (HttpServer server : new HttpServer[] {http, https}) {
            if (server != null) {
                server.createContext("/", this::handle);
                server.setExecutor(pool);
                // Started from a daemon thread, so the servers' own threads are daemons and never keep a JVM alive.
                Thread starter = new Thread(server::start);
                starter.setDaemon(true);
                starter.start();
                try {
                    starter.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            if (offline) {
                return;
            }
            String path = ex.getRequestURI().getPath();
            if (path.toLowerCase().matches(".*\\.(png|jpe?g)")) {
                send(ex, 200, "image/png", png(path));
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (type == null || type.toLowerCase().contains("x-www-form-urlencoded")) {
                parse(body, params);
            }
            boolean api = path.endsWith("/app.php");
            String answer;
            try {
                synchronized (this) {
                    // A signed-in user's token is taken over TLS only.
                    answer = !(ex instanceof HttpsExchange) && !params.getOrDefault("token", "").isEmpty()
                            ? "{\"code\":1,\"msg\":\"请使用HTTPS\",\"data\":{}}"
                            : Shop.GSON.toJson(shop.answer(api ? params.getOrDefault("c", "") : "", params.getOrDefault("a", ""), params));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                api = false;
                answer = "{\"code\":1,\"msg\":\"服务器错误\",\"data\":{}}";
            }
            send(ex, api ? 200 : 404, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parse(String text, Map<String, String> into) {
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                into.put(key, value);
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    /** A 64x64 RGB PNG of one colour taken from the path's hash. */
    static byte[] png(String path) throws IOException {
        int hash = path.hashCode();
        byte[] raw = new byte[64 * (1 + 64 * 3)];
        for (int i = 0; i < raw.length; i++) {
            int x = i % (1 + 64 * 3);
            raw[i] = x == 0 ? 0 : (byte) (64 + (hash >>> (8 * (3 - (x - 1) % 3) - 8) & 0x7f));
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            z.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[] {0, 0, 0, 64, 0, 0, 0, 64, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        d.writeInt(data.length);
        d.write(name);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
