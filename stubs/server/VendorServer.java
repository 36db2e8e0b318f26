/*
 * Stand-in for the vendor's update server (updates.vendor.example) and label-format server
 * (app.vendor.example), for tries on this machine only. It serves the files of a folder over HTTPS
 * with the self-signed certificate in vendor-server.p12 beside that folder (its trust store:
 * vendor-trust.p12; password of both: changeit). The licence hosts are never
 * served here.
 *
 *   java stubs/server/VendorServer.java [port] [folder]     (defaults: 443 stubs/server/files)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VendorServer {

    static final char[] PASSWORD = "changeit".toCharArray();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/server/files").toAbsolutePath().normalize();
        start(port, folder);
        System.out.println("Serving " + folder + " on https://127.0.0.1:" + port);
    }

    /** Serves the folder on the port until the caller stops the returned server. */
    public static HttpsServer start(int port, Path files) throws Exception {
        Path folder = files.toAbsolutePath().normalize();
        Path keyStoreFile = folder.resolveSibling("vendor-server.p12");

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile.toFile())) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", exchange -> serve(exchange, folder));
        server.start();
        return server;
    }

    static void serve(HttpExchange exchange, Path folder) throws IOException {
        Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        int status = 200;
        byte[] body;
        if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
            status = 404;
            body = "Not found".getBytes();
        } else {
            body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", contentType(file.toString()));
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
                + exchange.getRequestURI() + " -> " + status);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "text/plain; charset=utf-8";
    }
}
