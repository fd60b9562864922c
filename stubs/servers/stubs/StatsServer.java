// Stand-in for the analytics servers: stats.example/as (zlib JSON event uploads) on the shared
// port-80 listener, and settings.example/as/s (per-app "analyse" settings) over HTTPS on port 443,
// with the key the build makes (stubs.tls.keystore; its certificate is the tests' trust store).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatsServer {
    private static final List<JSONObject> payloads = new ArrayList<>();
    private static final Map<String, Map<String, String>> settings = new HashMap<>();
    private static boolean contexts = false;
    private static volatile boolean down = false;
    private static int refused = 0;

    /** Adds /as to the port-80 listener and starts /as/s on HTTPS (once), and serves them. */
    public static synchronized void start() throws IOException {
        if (!contexts) {
            HttpServer server = Port80.get();
            server.createContext("/as", StatsServer::stats);
            HttpsServer tls = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("settings.example"), 443), 0);
            char[] password = "stubs-tls".toCharArray();
            try (InputStream in = new FileInputStream(System.getProperty("stubs.tls.keystore"))) {
                KeyStore keys = KeyStore.getInstance("PKCS12");
                keys.load(in, password);
                KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                factory.init(keys, password);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(factory.getKeyManagers(), null, null);
                tls.setHttpsConfigurator(new HttpsConfigurator(context));
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
            tls.createContext("/as/s", StatsServer::settings);
            tls.start();
            contexts = true;
        }
        down = false;
    }

    /** Down: both paths answer 503 and keep nothing, until start() again. */
    public static void stop() {
        down = true;
    }

    /** How many requests were refused while down. */
    public static synchronized int refused() {
        return refused;
    }

    /** The settings the server gives one app id from now on ("analyse" section, string values). */
    public static synchronized void setSetting(String appId, String key, String value) {
        settings.computeIfAbsent(appId, k -> new HashMap<>()).put(key, value);
    }

    /** Every event received so far for an app id, in arrival order (the events alone, without the payload's "app"). */
    public static synchronized List<JSONObject> events(String appId) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject payload : payloads) {
            JSONObject app = payload.optJSONObject("app");
            if (app == null || !appId.equals(app.optString("7"))) continue;
            JSONArray events = payload.optJSONArray("events");
            for (int i = 0; events != null && i < events.length(); i++) {
                result.add(events.optJSONObject(i));
            }
        }
        return result;
    }

    private static boolean refuse(HttpExchange ex) throws IOException {
        if (!down) return false;
        synchronized (StatsServer.class) {
            refused++;
        }
        reply(ex, 503, "{\"status\":\"error\",\"msg\":\"down\"}");
        return true;
    }

    private static void stats(HttpExchange ex) throws IOException {
        if (refuse(ex)) return;
        if (!"POST".equals(ex.getRequestMethod())) {
            reply(ex, 405, "{\"status\":\"error\",\"msg\":\"POST only\"}");
            return;
        }
        JSONObject payload;
        int count;
        try {
            payload = new JSONObject(inflate(readAll(ex.getRequestBody())));
            count = payload.getJSONArray("events").length();
        } catch (Exception e) {
            reply(ex, 400, "{\"status\":\"error\",\"msg\":\"bad body\"}");
            return;
        }
        synchronized (StatsServer.class) {
            payloads.add(payload);
        }
        System.out.println("[stats] " + count + " events from app " + payload.optJSONObject("app"));
        reply(ex, 200, "{\"status\":\"ok\",\"count\":" + count + "}");
    }

    private static void settings(HttpExchange ex) throws IOException {
        if (refuse(ex)) return;
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        // The client signs its parameters: md5 of ckid&sdkver&appid&appver&channel&deviceid&
        String signed = "";
        for (String key : new String[] {"4", "5", "7", "8", "9", "47"}) {
            signed += q.getOrDefault(key, "") + "&";
        }
        if (!md5(signed).equals(q.get("99"))) {
            reply(ex, 200, "{\"status\":\"error\",\"msg\":\"bad sign\"}");
            return;
        }
        JSONObject analyse;
        synchronized (StatsServer.class) {
            analyse = new JSONObject(settings.getOrDefault(q.get("7"), new HashMap<>()));
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("status", "ok").put("data", new JSONObject().put("analyse", analyse));
        } catch (Exception e) {
            throw new IOException(e);
        }
        reply(ex, 200, answer.toString());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String inflate(byte[] data) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!inflater.finished()) {
            int n = inflater.inflate(buf);
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) throw new IOException("truncated");
            out.write(buf, 0, n);
        }
        inflater.end();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.ISO_8859_1))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
