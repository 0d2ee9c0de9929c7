/*
 * Stand-in for the remote-access service (a sign-in service, not rebuilt here). Over HTTPS it
 * signs one account in at POST /iPhoneLogin.php and passes GET /proxy2.php on to the home
 * controller (the controller stand-in) for a signed-in client.
 *
 * Run on its own: java stubs/RemoteAccessStub.java port keystore password user:password:hc1_hc2 controller-url
 * e.g. java stubs/RemoteAccessStub.java 8443 target/ra-keystore.p12 changeit jan:tajne:1001_1002 http://127.0.0.1:3480
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RemoteAccessStub {

    private final String user;
    private final String password;
    private final String hcIds;
    private final String controller;
    private final Set<String> tempCodes = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpsServer server;

    public static void main(String[] args) throws Exception {
        RemoteAccessStub stub = start(Integer.parseInt(args[0]), args[1], args[2], args[3], args[4]);
        System.out.println("Remote-access stand-in at https://localhost:" + stub.getPort());
    }

    /** account is "user:password:hc ids joined by _"; the controller is a base URL like http://127.0.0.1:3480. */
    public static RemoteAccessStub start(int port, String keystore, String storePassword, String account,
            String controller) throws Exception {
        return new RemoteAccessStub(port, keystore, storePassword, account, controller);
    }

    private RemoteAccessStub(int port, String keystore, String storePassword, String account, String controller)
            throws Exception {
        // Exactly one account, taken from the start arguments, can sign in, unlike a real
        // remote-access service, which serves many accounts.
        String[] parts = account.split(":", 3);
        user = parts[0];
        password = parts[1];
        hcIds = parts[2];
        this.controller = controller;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, storePassword.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, storePassword.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/iPhoneLogin.php", this::login);
        server.createContext("/proxy2.php", this::proxy);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = HomeControllerStub.query(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8));
        String login = form.getOrDefault("login", "");
        String pwd = form.getOrDefault("pwd", "");
        String answer;
        if (login.isEmpty() || pwd.isEmpty()) {
            answer = "data_error";
        } else if (!login.equals(user) || !pwd.equals(password)) {
            answer = "login_error";
        } else {
            String temp = Long.toHexString(random.nextLong());
            synchronized (tempCodes) {
                tempCodes.add(temp);
            }
            answer = temp + "|||" + hcIds;
        }
        send(exchange, 200, answer);
    }

    private void proxy(HttpExchange exchange) throws IOException {
        Map<String, String> q = HomeControllerStub.query(exchange.getRequestURI().getRawQuery());
        boolean signedIn;
        synchronized (tempCodes) {
            signedIn = tempCodes.contains(q.get("temp"));
        }
        String location = q.remove("_location");
        if (!signedIn || !Arrays.asList(hcIds.split("_")).contains(q.remove("hc")) || location == null) {
            send(exchange, 401, "Unauthorized");
            return;
        }
        q.remove("temp");
        StringBuilder url = new StringBuilder(controller + "/" + location + "?");
        for (Map.Entry<String, String> e : new LinkedHashMap<>(q).entrySet()) {
            url.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).append('&');
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try (InputStream in = connection.getInputStream()) {
            send(exchange, connection.getResponseCode(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
