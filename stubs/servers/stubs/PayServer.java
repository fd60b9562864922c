// Stand-in for the game's pay server (the game passes its notify URL; this one listens on
// 127.0.0.1, port 0). Each report is "k=v&...&sign=S"; the server rebuilds the sign as the md5 of
// the other pairs sorted by key, joined with '&', followed by the PHP log key it was given, and
// keeps what it received. It answers {"code":1000} when the sign holds and {"code":1001} when not;
// ".../paymembug" answers zlib-deflated.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.DeflaterOutputStream;

public class PayServer {
    /** One report as received: its path, its pairs (values as sent) and whether its sign held. */
    public static class Record {
        public final String path;
        public final Map<String, String> params;
        public final boolean signOk;

        Record(String path, Map<String, String> params, boolean signOk) {
            this.path = path;
            this.params = params;
            this.signOk = signOk;
        }
    }

    private final String mKey;
    private final HttpServer mServer;
    public final List<Record> records = new CopyOnWriteArrayList<Record>();

    public PayServer(String phpLogKey) throws IOException {
        mKey = phpLogKey;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> params = new TreeMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String sign = params.remove("sign");
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (signed.length() > 0) {
                signed.append('&');
            }
            signed.append(e.getKey()).append('=').append(e.getValue());
        }
        boolean signOk = md5(signed + mKey).equals(sign);
        String path = exchange.getRequestURI().getPath();
        records.add(new Record(path, params, signOk));

        byte[] answer = ("{\"code\":" + (signOk ? 1000 : 1001) + "}").getBytes(StandardCharsets.UTF_8);
        if (path.endsWith("/paymembug")) {
            ByteArrayOutputStream deflated = new ByteArrayOutputStream();
            DeflaterOutputStream out = new DeflaterOutputStream(deflated);
            out.write(answer);
            out.close();
            answer = deflated.toByteArray();
        }
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    static String md5(String s) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
