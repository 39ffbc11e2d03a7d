// Stand-in for the passport (sign-in) service at passport.example, which is not rebuilt here: a
// small HTTPS server on this machine (127.0.0.1:443, certificate for passport.example from the
// test resource passport-standin.p12) that keeps accounts, SMS codes, sessions, QR tokens,
// one-time interflow tokens, switch tokens (log in again without a code), accounts of other
// sign-ins (QQ, WeChat codes ...) and the devices each account was used on, in memory, and answers
// the endpoints the passport core and pages call, from what each request carries. An account may
// be set to need a second verification on a new device (P00950) or be locked (P00951). Requests
// are kept (paths, in order) for whoever started it.
package example.passport;

import com.iqiyi.psdk.base.internal.EntryptByAES;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PassportServer {
    private static final char[] PASSWORD = "standin".toCharArray();
    private static PassportServer sInstance;
    private final SecureRandom random = new SecureRandom();
    /** Paths of the requests received, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, Qr> qrTokens = new HashMap<>();
    private final Map<String, String> optKeys = new HashMap<>();
    /** Switch tokens (log in again without a code) by token: uid. */
    private final Map<String, String> switchTokens = new HashMap<>();
    /** Accounts of other sign-ins (type:id) by key: uid. */
    private final Map<String, String> thirdParty = new HashMap<>();
    /** Phones whose login from a new device needs a second verification, and its pending tokens: uid. */
    private final java.util.Set<String> protectedPhones = new java.util.HashSet<>();
    private final Map<String, String> verifyTokens = new HashMap<>();
    /** Phones whose login is refused (locked accounts). */
    private final java.util.Set<String> lockedPhones = new java.util.HashSet<>();
    private int nextUid = 1000;

    private static final class Account {
        String uid;
        String area;
        String phone;
        String uname;
        String password;
        String reachable = "1";
        final java.util.Set<String> devices = new java.util.HashSet<>();
    }

    private static final class Session {
        String uid;
        String deviceId;
        String deviceName;
        long loginTime;
    }

    private static final class Qr {
        String deviceId;
        String deviceName;
        String scannedBy;
        boolean confirmed;
    }

    /** Starts the server once per process (waits up to 20 s for the port) and returns it. */
    public static synchronized PassportServer start() throws Exception {
        if (sInstance == null) {
            PassportServer server = new PassportServer();
            HttpsServer https = null;
            for (int i = 0; https == null; i++) {
                try {
                    https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                } catch (BindException e) {
                    if (i >= 200) {
                        throw e;
                    }
                    Thread.sleep(100);
                }
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = PassportServer.class.getResourceAsStream("/passport-standin.p12")) {
                keys.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "PassportServer");
                t.setDaemon(true);
                return t;
            }));
            https.createContext("/", server::serve);
            https.start();
            sInstance = server;
        }
        return sInstance;
    }

    /** A login of this phone's account from a device it was never used on needs a second verification (P00950). */
    public synchronized void protectNewDevices(String areaCode, String phone) {
        protectedPhones.add(areaCode + "-" + phone);
    }

    /** This phone's account may not log in (P00951). */
    public synchronized void lock(String areaCode, String phone) {
        lockedPhones.add(areaCode + "-" + phone);
    }

    /** An account of this phone registered on another device. */
    public synchronized void addAccount(String areaCode, String phone) {
        if (byPhone(areaCode, phone) == null) {
            newAccount(areaCode, phone, "user" + phone.substring(phone.length() - 4));
        }
    }

    /** The server ends every session of the account (as when they expire). */
    public synchronized void endSessions(String uid) {
        sessions.values().removeIf(s -> s.uid.equals(uid));
    }

    /** The SMS code last sent to this phone and not yet used (what the user reads on the phone). */
    public synchronized String smsCodeFor(String areaCode, String phone) {
        return smsCodes.get(areaCode + "-" + phone);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        Map<String, String> p = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        parse(body.toString("UTF-8"), p);
        byte[] out;
        try {
            synchronized (this) {
                out = answer(path.replaceFirst("^/apis/", ""), p).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            out = ("{\"code\":\"E00000\",\"msg\":\"" + e.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return EntryptByAES.bytesToHexString(b);
    }

    private static JSONObject result(String code, String msg, JSONObject data) throws JSONException {
        JSONObject json = new JSONObject().put("code", code).put("msg", msg);
        return data == null ? json : json.put("data", data);
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return result("A00000", "", data);
    }

    private static JSONObject notLogin() throws JSONException {
        return result("P00001", "login has expired", null);
    }

    private Account byPhone(String area, String phone) {
        for (Account a : accounts.values()) {
            if (a.phone != null && a.phone.equals(phone) && a.area.equals(area)) {
                return a;
            }
        }
        return null;
    }

    private Account newAccount(String area, String phone, String uname) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.area = area;
        a.phone = phone;
        a.uname = uname;
        accounts.put(a.uid, a);
        return a;
    }

    private String newSession(String uid, Map<String, String> p) {
        accounts.get(uid).devices.add(String.valueOf(p.get("qyid")));
        Session s = new Session();
        s.uid = uid;
        s.deviceId = p.get("qyid");
        s.deviceName = p.get("device_name");
        s.loginTime = System.currentTimeMillis() / 1000;
        String cookie = token(16);
        // Sessions here never lapse on their own, unlike the real service, where they expire; one
        // ends only through logout, renewal, kicking its device or endSessions.
        sessions.put(cookie, s);
        return cookie;
    }

    private JSONObject answer(String api, Map<String, String> p) throws JSONException {
        Session session = p.get("authcookie") == null ? null : sessions.get(p.get("authcookie"));
        Account account = session == null ? null : accounts.get(session.uid);
        switch (api) {
            case "phone/secure_send_cellphone_authcode.action":
            case "phone/send_by_auth.action": {
                String area = api.startsWith("phone/send_by") && account != null ? account.area : p.get("area_code");
                String phone = account != null && api.startsWith("phone/send_by") ? account.phone : EntryptByAES.decrypt(p.get("cellphoneNumber"));
                if (phone.isEmpty() || !phone.matches("[0-9]{4,20}")) {
                    return result("P00101", "wrong phone number", null);
                }
                // The code is only kept in memory for smsCodeFor, unlike the real service, which
                // texts it to the phone; nothing is sent here, so a test must read the code with
                // smsCodeFor.
                smsCodes.put(area + "-" + phone, String.format("%06d", random.nextInt(1000000)));
                return ok(null);
            }
            case "reglogin/cellphone_authcode_login.action": {
                String phone = EntryptByAES.decrypt(p.get("cellphoneNumber"));
                String key = p.get("area_code") + "-" + phone;
                String code = smsCodes.get(key);
                if (code == null || !code.equals(p.get("authCode"))) {
                    return result("P00405", "wrong verification code", null);
                }
                smsCodes.remove(key);
                if (lockedPhones.contains(key)) {
                    return result("P00951", "this account may not log in on this device", null);
                }
                Account found = byPhone(p.get("area_code"), phone);
                boolean isNew = found == null;
                if (isNew) {
                    found = newAccount(p.get("area_code"), phone, "user" + phone.substring(phone.length() - 4));
                }
                return ok(new JSONObject().put("authcookie", newSession(found.uid, p)).put("isNewUser", isNew));
            }
            case "profile/info.action":
                if (account == null) {
                    return notLogin();
                }
                return ok(new JSONObject().put("userinfo", new JSONObject().put("uid", account.uid)
                        .put("uname", account.uname).put("phone", account.phone).put("area_code", account.area)
                        .put("activated", "1").put("user_reachable", account.reachable)));
            case "user/logout.action":
                sessions.remove(p.get("authcookie"));
                return ok(null);
            case "user/uid.action":
                return account == null ? notLogin() : ok(new JSONObject().put("uid", account.uid));
            case "reglogin/renew_authcookie.action": {
                if (session == null) {
                    return notLogin();
                }
                sessions.remove(p.get("authcookie"));
                String cookie = token(16);
                sessions.put(cookie, session);
                return ok(new JSONObject().put("authcookie", cookie));
            }
            case "qrcode/gen_login_token.action": {
                Qr qr = new Qr();
                qr.deviceId = p.get("qyid");
                qr.deviceName = p.get("device_name");
                String t = token(12);
                qrTokens.put(t, qr);
                return ok(new JSONObject().put("token", t));
            }
            case "qrcode/is_token_login.action": {
                Qr qr = qrTokens.get(p.get("token"));
                if (qr == null) {
                    return result("P00501", "QR code expired", null);
                }
                if (!qr.confirmed) {
                    return qr.scannedBy == null ? result("P01005", "not scanned yet", null) : result("P01006", "scanned", null);
                }
                qrTokens.remove(p.get("token"));
                return ok(new JSONObject().put("authcookie", newSession(qr.scannedBy, p)));
            }
            case "qrcode/token_login.action": {
                Qr qr = qrTokens.get(p.get("token"));
                if (account == null) {
                    return notLogin();
                }
                if (qr == null || qr.scannedBy != null) {
                    return result("P00501", "QR code expired", null);
                }
                qr.scannedBy = account.uid;
                return ok(new JSONObject().put("deviceId", qr.deviceId).put("deviceName", qr.deviceName));
            }
            case "qrcode/token_login_confirm.action": {
                Qr qr = qrTokens.get(p.get("token"));
                if (account == null) {
                    return notLogin();
                }
                if (qr == null || !account.uid.equals(qr.scannedBy) || !qr.deviceId.equals(p.get("device_id"))) {
                    return result("P00501", "QR code expired", null);
                }
                qr.confirmed = true;
                return ok(null);
            }
            case "qrcode/cancel_token.action":
                qrTokens.remove(p.get("token"));
                return ok(null);
            case "security/check_env.action":
            case "security/check_env_retry.action":
                return account == null ? notLogin()
                        : ok(new JSONObject().put("level", 1).put("token", token(8)).put("auth_type", 0));
            case "device/online_device.action": {
                if (account == null) {
                    return notLogin();
                }
                JSONArray list = new JSONArray();
                Map<String, Session> byDevice = new LinkedHashMap<>();
                for (Session s : sessions.values()) {
                    if (s.uid.equals(account.uid)) {
                        byDevice.put(s.deviceId, s);
                    }
                }
                for (Session s : byDevice.values()) {
                    list.put(new JSONObject().put("device_id", s.deviceId).put("device_name", s.deviceName)
                            .put("login_time", String.valueOf(s.loginTime)).put("is_current", s.deviceId.equals(session.deviceId)));
                }
                return ok(new JSONObject().put("devices", list));
            }
            case "device/kick_device.action": {
                if (account == null) {
                    return notLogin();
                }
                boolean removed = sessions.values().removeIf(s -> s.uid.equals(account.uid)
                        && s.deviceId.equals(p.get("device_id")) && !s.deviceId.equals(session.deviceId));
                return removed ? ok(null) : result("P00902", "no such device", null);
            }
            case "sso/gen_opt_key.action": {
                if (account == null) {
                    return notLogin();
                }
                String key = token(12);
                optKeys.put(key, account.uid);
                return ok(new JSONObject().put("opt_key", key));
            }
            case "sso/opt_login.action": {
                String uid = optKeys.remove(p.get("opt_key"));
                return uid == null ? result("P00501", "token expired", null)
                        : ok(new JSONObject().put("authcookie", newSession(uid, p)));
            }
            case "sso/verify_game_sign.action":
                return result("P00800", "game not registered", null);
            case "user/check_account.action":
                return byPhone(p.get("area_code"), p.get("account")) != null ? ok(null) : result("P00159", "not registered", null);
            case "phone/account_status.action": {
                String phone = EntryptByAES.decrypt(p.get("cellphoneNumber"));
                Account a = byPhone(p.get("area_code"), phone);
                if (a == null || !protectedPhones.contains(a.area + "-" + phone) || a.devices.contains(p.get("qyid"))) {
                    return ok(null);
                }
                String t = token(8);
                verifyTokens.put(t, a.uid);
                return result("P00950", "please verify this device", new JSONObject().put("uid_enc", a.uid)
                        .put("phone", phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4)).put("token", t));
            }
            case "reglogin/gen_switch_token.action": {
                if (account == null) {
                    return notLogin();
                }
                String t = token(12);
                switchTokens.put(t, account.uid);
                return ok(new JSONObject().put("switch_token", t).put("expire", 30 * 24 * 3600));
            }
            case "reglogin/switch_token_login.action": {
                String uid = switchTokens.get(p.get("switch_token"));
                return uid == null ? result("P00501", "token expired", null)
                        : ok(new JSONObject().put("authcookie", newSession(uid, p)));
            }
            case "reglogin/delete_switch_token.action":
                switchTokens.remove(p.get("switch_token"));
                return ok(null);
            case "user/modify_pwd.action": {
                if (account == null) {
                    return notLogin();
                }
                String key = account.area + "-" + account.phone;
                if (smsCodes.get(key) == null || !smsCodes.get(key).equals(p.get("authCode"))) {
                    return result("P00405", "wrong verification code", null);
                }
                smsCodes.remove(key);
                account.password = EntryptByAES.decrypt(p.get("newpass"));
                return ok(null);
            }
            case "reglogin/pwd_login.action": {
                Account a = byPhone(p.get("area_code") == null || p.get("area_code").isEmpty() ? "86" : p.get("area_code"), p.get("email"));
                if (a == null || a.password == null || !a.password.equals(EntryptByAES.decrypt(p.get("passwd")))) {
                    return result("P00117", "wrong account or password", null);
                }
                return ok(new JSONObject().put("authcookie", newSession(a.uid, p)));
            }
            case "user/update_info.action":
                if (account == null) {
                    return notLogin();
                }
                account.reachable = p.get("user_reachable");
                return ok(null);
            case "thirdparty/login.action": {
                String id = p.get("type") + ":" + (p.get("uid") == null || p.get("uid").isEmpty() ? p.get("access_token") : p.get("uid"));
                String uid = thirdParty.get(id);
                if (uid == null) {
                    uid = newAccount("", null, "user" + p.get("type") + "_" + nextUid).uid;
                    thirdParty.put(id, uid);
                }
                String verified = verifyTokens.remove(p.get("verify_token"));
                if (verified != null) {
                    accounts.get(verified).devices.add(p.get("qyid"));
                }
                return ok(new JSONObject().put("authcookie", newSession(uid, p)));
            }
            case "phone/get_support_areacode.action":
                return ok(new JSONObject().put("hot", new JSONArray()
                        .put(new JSONObject().put("name", "中国大陆").put("code", "86"))
                        .put(new JSONObject().put("name", "中国香港").put("code", "852"))
                        .put(new JSONObject().put("name", "中国澳门").put("code", "853"))
                        .put(new JSONObject().put("name", "中国台湾").put("code", "886"))));
            case "toggle/list/PassSDK":
                return ok(new JSONObject());
            default:
                return result("P00404", "no such request", null);
        }
    }
}
