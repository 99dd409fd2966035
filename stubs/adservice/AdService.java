/*
 * Stand-in for the app's ad service, a server outside this project. It answers the app's three
 * calls from the data file ads.json beside it: getalladswithadid.php (the ad screen switch, the ad
 * ids and the promoted apps), updatedownloadcount.php (counts first installs) and
 * MoreApp/get_ads_json.php (the sponsor-ads list). It listens on 127.0.0.1, port 80 for HTTP and
 * 443 for HTTPS; the JVM's hosts file (stubs/adservice/hosts) points the app's ad hosts there and
 * its trust store holds the certificate of the key named by -Dadservice.keystore.
 */
package adservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class AdService implements HttpHandler {

    private static final char[] PASSWORD = "standin".toCharArray();
    private static HttpServer http;
    private static HttpsServer https;
    private static JSONObject data;
    /** Raw bodies that tests put in place of the data file's answer to a call. */
    private static final Map<String, String> overrides = new HashMap<String, String>();
    /** First installs counted by updatedownloadcount.php, by package name. */
    public static final Map<String, Integer> downloads = new HashMap<String, Integer>();

    /** Starts both listeners with the data file's answers, unless they already run. */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        try (InputStream in = AdService.class.getResourceAsStream("ads.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", new AdService());
        http.start();

        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("adservice.keystore"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", new AdService());
        https.start();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            http = null;
            https = null;
        }
    }

    /** The ad screen switch that getalladswithadid.php answers: "YES" or "NO". */
    public static synchronized void setAdScreenActive(String active) throws Exception {
        data.getJSONObject("getalladswithadid").put("is_ad_screen_active", active);
    }

    /** Answers the call (getalladswithadid, get_ads_json) with this body instead; null restores the data file. */
    public static synchronized void override(String call, String body) {
        overrides.put(call, body);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String body;
        synchronized (AdService.class) {
            String call = path.replaceFirst("^.*/([^/]*)\\.php$", "$1");
            if (overrides.get(call) != null) {
                body = overrides.get(call);
            } else if (path.endsWith("/getalladswithadid.php")) {
                body = data.optJSONObject("getalladswithadid").toString();
            } else if (path.endsWith("/MoreApp/get_ads_json.php")) {
                body = data.optJSONObject("get_ads_json").toString();
            } else if (path.endsWith("/updatedownloadcount.php")) {
                String packageName = form.replaceFirst("^.*packagename=([^&]*).*$", "$1");
                downloads.merge(packageName, 1, Integer::sum);
                body = "{\"success\":1}";
            } else {
                body = null;
            }
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
