/*
 * Stand-in for the merchant server, which cannot be had here: HTTPS on 127.0.0.1 with the
 * self-signed certificate in merchant-server.p12. It serves the banner list, one URL on the same
 * host for each image in a folder (read anew on every request), and those images. The hosts file
 * beside it points the app's host names here.
 */
package merchantserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MerchantServer {
    private static final char[] PASSWORD = "changeit".toCharArray();

    public static HttpsServer start(int port, final File folder) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/merchant-server.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/pay/xm-provider/banner/get", exchange -> {
            List<String> urls = new ArrayList<>();
            String[] names = folder.list((dir, name) -> name.endsWith(".png"));
            Arrays.sort(names);
            for (String name : names) {
                urls.add("https://" + exchange.getRequestHeaders().getFirst("Host") + "/pay/xm-provider/banner/img/" + name);
            }
            Map<String, Object> envelope = new HashMap<>();
            envelope.put("code", 0);
            envelope.put("msg", "");
            envelope.put("data", urls);
            send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(envelope).getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/pay/xm-provider/banner/img/", exchange -> {
            File image = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            if (image.isFile()) {
                send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
