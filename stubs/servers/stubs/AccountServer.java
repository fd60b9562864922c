// Stand-in for the account server sl.ucenter.example (paths of CCHttpURLs, OnLine), on the shared
// port-80 listener: accounts kept in memory; success answers the user's JSON, failure {"res":"<code>"}.
// E-mail captchas are made per request and printed on stdout.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountServer {
    private static final SecureRandom random = new SecureRandom();
    private static final List<Map<String, String>> users = new ArrayList<>();
    private static final Map<String, String> captchas = new HashMap<>();
    private static final Map<String, String> lastCaptcha = new HashMap<>();
    private static int nextUid = 1000;
    private static final List<String> paths = new ArrayList<>();
    private static boolean up = false;

    /** Adds the account paths to the port-80 listener (idempotent). */
    public static synchronized void start() throws IOException {
        if (up) return;
        HttpServer server = Port80.get();
        context(server, "/1/usr/prolog", AccountServer::login);
        context(server, "/1/chk/olsid", AccountServer::loginSid);
        context(server, "/1/chk/ckid", AccountServer::touristCkid);
        context(server, "/1/usr/reg", AccountServer::touristReg);
        context(server, "/1/usr/login", AccountServer::touristLogin);
        context(server, "/1/usr/prosmal", AccountServer::captcha);
        context(server, "/1/usr/proreg", AccountServer::register);
        context(server, "/1/usr/bindemail", AccountServer::bindEmail);
        context(server, "/1/usr/rpwd", AccountServer::resetPassword);
        context(server, "/1/usr/cert", AccountServer::cert);
        up = true;
    }

    /** Takes the paths off the listener: requests then get 404, as with a server that can't be reached. */
    public static synchronized void stop() throws IOException {
        if (!up) return;
        for (String path : paths) Port80.get().removeContext(path);
        paths.clear();
        up = false;
    }

    /** The last captcha made for this e-mail (as printed). */
    public static synchronized String captchaFor(String mail) {
        return lastCaptcha.get(mail);
    }

    private interface Action {
        JSONObject answer(Map<String, String> form) throws JSONException;
    }

    private static void context(HttpServer server, String path, final Action action) {
        paths.add(path);
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body;
                try {
                    Map<String, String> form = form(readAll(exchange.getRequestBody()));
                    synchronized (AccountServer.class) {
                        body = action.answer(form).toString().getBytes(StandardCharsets.UTF_8);
                    }
                } catch (JSONException e) {
                    body = new byte[0];
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
    }

    // ---- answers ----

    private static JSONObject login(Map<String, String> f) throws JSONException {
        String ltp = f.getOrDefault("ltp", "");
        if (ltp.equals("6")) {
            return thirdLogin(f);
        }
        String key = ltp.equals("1") ? "un" : "ph";
        Map<String, String> user = find(key, f.get(key));
        if (user == null) return res(142);
        if (!user.get("pwd").equals(f.get("pwd"))) return res(108);
        return session(user, ltp);
    }

    /** Facebook login (no coco/userid: finds or makes the account of tuid) or bind (coco + userid). */
    private static JSONObject thirdLogin(Map<String, String> f) throws JSONException {
        String tuid = f.getOrDefault("tuid", "");
        if (tuid.isEmpty()) return res(115);
        Map<String, String> owner = find("tuid", tuid);
        if (f.containsKey("userid")) {
            Map<String, String> user = find("uid", f.get("userid"));
            if (user == null || !user.get("coco").equals(f.get("coco"))) return res(126);
            if (owner != null && owner != user) return res(223);
            user.put("tuid", tuid);
            user.put("thd", f.getOrDefault("thd", ""));
            return session(user, "6");
        }
        if (owner == null) {
            owner = newUser();
            owner.put("tuid", tuid);
            owner.put("thd", f.getOrDefault("thd", ""));
        }
        return session(owner, "6");
    }

    private static JSONObject loginSid(Map<String, String> f) throws JSONException {
        Map<String, String> user = find("uid", f.get("uid"));
        if (user == null || user.get("sid").isEmpty() || !user.get("sid").equals(f.get("sid"))
                || !user.get("coco").equals(f.get("coco"))) {
            return res(126);
        }
        return json(user, user.get("ltp"));
    }

    private static JSONObject touristCkid(Map<String, String> f) throws JSONException {
        String ckid = f.getOrDefault("ckid", "");
        if (ckid.isEmpty()) return res(115);
        return new JSONObject().put("st", guest(ckid) == null ? "0" : "1");
    }

    private static JSONObject touristReg(Map<String, String> f) throws JSONException {
        String ckid = f.getOrDefault("ckid", "");
        if (ckid.isEmpty()) return res(115);
        if (guest(ckid) != null) return res(101);
        Map<String, String> user = newUser();
        user.put("ckid", ckid);
        user.put("gt", "1");
        return session(user, "5");
    }

    private static JSONObject touristLogin(Map<String, String> f) throws JSONException {
        Map<String, String> user = guest(f.getOrDefault("ckid", ""));
        if (user == null) return res(142);
        return session(user, "5");
    }

    /** tp 1: register or bind (the e-mail must be free); tp 2: password reset (it must be used). */
    private static JSONObject captcha(Map<String, String> f) throws JSONException {
        String mail = f.getOrDefault("mal", "");
        String tp = f.getOrDefault("tp", "");
        if (mail.isEmpty() || !mail.contains("@")) return res(124);
        Map<String, String> user = findMail(mail);
        if (tp.equals("1") && user != null) return res(123);
        if (tp.equals("2") && user == null) return res(203);
        String code = String.format("%06d", random.nextInt(1000000));
        captchas.put(tp + ":" + mail, code);
        lastCaptcha.put(mail, code);
        System.out.println("[account server] captcha for " + mail + " (tp " + tp + "): " + code);
        return new JSONObject().put("mal", mail);
    }

    private static boolean takeCaptcha(String tp, String mail, String code) {
        String expected = captchas.get(tp + ":" + mail);
        if (expected == null || !expected.equals(code)) return false;
        captchas.remove(tp + ":" + mail);
        return true;
    }

    private static JSONObject register(Map<String, String> f) throws JSONException {
        String mail = f.getOrDefault("un", "");
        if (mail.isEmpty() || f.getOrDefault("pwd", "").isEmpty()) return res(115);
        if (find("un", mail) != null || findMail(mail) != null) return res(101);
        if (!takeCaptcha("1", mail, f.get("vc"))) return res(120);
        Map<String, String> user = newUser();
        user.put("un", mail);
        user.put("mal", mail);
        user.put("pwd", f.get("pwd"));
        return session(user, "1");
    }

    private static JSONObject bindEmail(Map<String, String> f) throws JSONException {
        Map<String, String> user = find("uid", f.get("uid"));
        String mail = f.getOrDefault("mal", "");
        if (user == null) return res(203);
        Map<String, String> other = findMail(mail);
        if (other != null && other != user) return res(123);
        if (!takeCaptcha("1", mail, f.get("vc"))) return res(120);
        user.put("un", mail);
        user.put("mal", mail);
        user.put("pwd", f.getOrDefault("pwd", ""));
        return json(user, user.get("ltp"));
    }

    private static JSONObject resetPassword(Map<String, String> f) throws JSONException {
        String mail = f.getOrDefault("mal", "");
        Map<String, String> user = findMail(mail);
        if (user == null) return res(203);
        if (!takeCaptcha("2", mail, f.get("vc"))) return res(120);
        user.put("pwd", f.getOrDefault("npwd", ""));
        return session(user, "1");
    }

    /** Real-name check: an 18-character id; adult when the birth date (characters 7-14) is 18+ years ago. */
    private static JSONObject cert(Map<String, String> f) throws JSONException {
        Map<String, String> user = find("uid", f.get("uid"));
        String idc = f.getOrDefault("idc", "");
        if (user == null) return res(203);
        if (idc.length() != 18 || f.getOrDefault("rn", "").isEmpty()) return res(216);
        int birth;
        try {
            birth = Integer.parseInt(idc.substring(6, 14));
        } catch (NumberFormatException e) {
            return res(216);
        }
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
        user.put("iscert", "1");
        user.put("isadult", today - birth >= 180000 ? "1" : "0");
        return json(user, user.get("ltp"));
    }

    // ---- accounts ----

    private static Map<String, String> newUser() {
        Map<String, String> user = new HashMap<>();
        int n = nextUid++;
        for (String k : new String[] {"un", "ph", "pwd", "sid", "tkn", "mal", "thd", "gt", "ltp", "ckid", "tuid"}) {
            user.put(k, "");
        }
        user.put("uid", String.valueOf(n));
        user.put("coco", String.valueOf(80000000 + n));
        user.put("iscert", "0");
        user.put("isadult", "0");
        users.add(user);
        return user;
    }

    private static Map<String, String> find(String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (Map<String, String> user : users) {
            if (value.equals(user.get(key))) return user;
        }
        return null;
    }

    private static Map<String, String> findMail(String mail) {
        return find("mal", mail);
    }

    private static Map<String, String> guest(String ckid) {
        for (Map<String, String> user : users) {
            if (user.get("gt").equals("1") && !ckid.isEmpty() && ckid.equals(user.get("ckid"))) return user;
        }
        return null;
    }

    /** A login: a new session id and token. */
    private static JSONObject session(Map<String, String> user, String ltp) throws JSONException {
        user.put("sid", hex(16));
        user.put("tkn", hex(16));
        user.put("ltp", ltp);
        return json(user, ltp);
    }

    private static JSONObject json(Map<String, String> user, String ltp) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : new String[] {"uid", "un", "ph", "coco", "sid", "tkn", "iscert", "isadult", "mal", "thd", "gt"}) {
            o.put(k, user.get(k));
        }
        o.put("ltp", ltp);
        return o;
    }

    private static JSONObject res(int code) throws JSONException {
        return new JSONObject().put("res", String.valueOf(code));
    }

    private static String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> form(byte[] body) throws IOException {
        Map<String, String> form = new HashMap<>();
        String text = new String(body, StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }
}
