/*
 * Keeps every user, token, code and upload in static maps that reset() rebuilds. All reads and
 * writes of these maps go through the UserApi class lock.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import static stubserver.StubServer.map;
import static stubserver.StubServer.signed;

/**
 * The app's user API (api.videoservice.example …/api/auth, captcha, user, avatar; signed with tk, Bearer
 * tokens), the upload host the Qiniu stand-in posts to (/qiniu/upload, uploaded avatars under /avatar/)
 * and the live module's open-id login (live.portal.example:83/liuapp/api/). Users from data/user/users.json
 * with salted SHA-256 hashes of the client's MD5 password; tokens, SMS codes, uploads and changes are
 * kept in memory.
 */
public class UserApi implements HttpHandler {
    static final String[] PATHS = {"/api/auth/", "/api/captcha/", "/api/user/", "/api/avatar/", "/qiniu/", "/avatar/", "/liuapp/api/"};
    private static final String HOST = "http://api.videoservice.example";
    private static final SecureRandom RANDOM = new SecureRandom();

    static class User { String uid, phone, nickname, salt, hash, avatar, social; long coin; }
    static class Users { List<User> users; }

    private static final Map<String, User> BY_PHONE = new HashMap<>(), BY_UID = new HashMap<>(), BY_SOCIAL = new HashMap<>();
    private static final Map<String, User> TOKENS = new HashMap<>(), UPLOAD_TOKENS = new HashMap<>();
    private static final Map<String, String> CODES = new HashMap<>(), LIVE = new HashMap<>();
    private static final Map<String, byte[]> AVATARS = new HashMap<>();
    private static int nextUid;

    static {
        reset();
    }

    /** Test hook: back to the users of the data file, with no tokens, codes or uploads. */
    public static synchronized void reset() {
        for (Map<?, ?> m : new Map<?, ?>[]{BY_PHONE, BY_UID, BY_SOCIAL, TOKENS, UPLOAD_TOKENS, CODES, LIVE, AVATARS}) m.clear();
        nextUid = 20001;
        for (User u : StubServer.read("user/users.json", Users.class).users) {
            BY_PHONE.put(u.phone, u);
            BY_UID.put(u.uid, u);
        }
    }

    /** Test hook: the SMS code last sent to this phone (as the user would read it), or null. */
    public static synchronized String lastCode(String phone) {
        String c = CODES.get("register:" + phone);
        return c != null ? c : CODES.get("reset_pwd:" + phone);
    }

    /** Test hook: the nickname of an open id's live account, or null. */
    public static synchronized String liveNickname(String openId) {
        return LIVE.get("nick:" + openId);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/avatar/")) {
            byte[] img;
            synchronized (UserApi.class) {
                img = AVATARS.get(path.substring(8));
            }
            if (img == null) StubServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else StubServer.send(ex, 200, "image/jpeg", img);
            return;
        }
        if (path.startsWith("/qiniu/")) {
            upload(ex);
            return;
        }
        TreeMap<String, String> f = StubServer.form(ex);
        Object out;
        synchronized (UserApi.class) {
            if (path.startsWith("/liuapp/api/")) {
                out = live(path.substring(12), f);
            } else {
                out = answer(path, f, bearer(ex.getRequestHeaders().getFirst("Authorization")));
            }
        }
        if (out == null) StubServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else StubServer.json(ex, out);
    }

    /** The signed-in user behind an "Authorization: Bearer <token>" header, or null. */
    static synchronized User bearer(String auth) {
        return auth != null && auth.startsWith("Bearer ") ? TOKENS.get(auth.substring(7)) : null;
    }

    private static Object answer(String path, TreeMap<String, String> f, User me) {
        if (!signed(f)) return fail("签名错误");
        String phone = f.containsKey("phone") ? f.get("phone") : f.get("username");
        User u = phone == null ? null : BY_PHONE.get(phone);
        switch (path) {
            case "/api/auth/login":
                if (u == null || !u.hash.equals(hash(u.salt, f.get("password")))) return fail("手机号或密码错误");
                return login(u);
            case "/api/auth/social_auth": {
                String openid = f.get("openid"), plat = f.get("plat_type");
                if (empty(openid) || empty(plat)) return fail("参数错误");
                User s = BY_SOCIAL.get(plat + ":" + openid);
                if (s == null) {
                    s = newUser(null, empty(f.get("nickname")) ? "用户" + openid : f.get("nickname"));
                    s.social = plat + ":" + openid;
                    BY_SOCIAL.put(s.social, s);
                }
                return login(s);
            }
            case "/api/captcha/register":
            case "/api/captcha/reset_pwd": {
                boolean register = path.endsWith("register");
                if (phone == null || !phone.matches("1\\d{10}")) return fail("手机号非法");
                if (register == (u != null)) return fail(register ? "该手机号已注册" : "该手机号未注册");
                CODES.put((register ? "register:" : "reset_pwd:") + phone, String.format("%06d", RANDOM.nextInt(1000000)));
                return ok(map());
            }
            case "/api/auth/register": {
                if (u != null) return fail("该手机号已注册");
                if (!checkCode("register:" + phone, f.get("captcha"))) return fail("验证码错误");
                User n = newUser(phone, "用户" + phone.substring(phone.length() - 4));
                setPassword(n, f.get("password"));
                return ok(map("uid", n.uid));
            }
            case "/api/auth/reset_pwd":
                if (u == null) return fail("该手机号未注册");
                if (!checkCode("reset_pwd:" + phone, f.get("captcha"))) return fail("验证码错误");
                setPassword(u, f.get("new_pwd"));
                return ok(map());
        }
        if (me == null) return path.startsWith("/api/") ? fail("登录已失效，请重新登录") : null;
        switch (path) {
            case "/api/auth/logout":
                TOKENS.values().removeIf(x -> x == me);
                return ok(map());
            case "/api/user/update_pwd":
                if (me.hash == null || !me.hash.equals(hash(me.salt, f.get("password")))) return fail("当前密码错误");
                setPassword(me, f.get("new_pwd"));
                return ok(map());
            case "/api/user/update_profile":
                if (empty(f.get("nickname"))) return fail("昵称不能为空");
                me.nickname = f.get("nickname");
                return ok(map("uid", me.uid, "nickname", me.nickname, "avatar", me.avatar));
            case "/api/avatar/token": {
                String t = token();
                UPLOAD_TOKENS.put(t, me);
                return ok(map("token", t));
            }
        }
        return null;
    }

    /** Form upload as the Qiniu stand-in sends it: the token from /api/avatar/token (used once) and the file. */
    private static void upload(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        Map<String, byte[]> parts = b < 0 ? new HashMap<>() : multipart(StubServer.readAll(ex.getRequestBody()), type.substring(b + 9));
        Object out;
        synchronized (UserApi.class) {
            // The upload token is removed on its first use here, whereas a Qiniu upload token can
            // be used for any number of uploads until its deadline.
            User u = parts.containsKey("token") ? UPLOAD_TOKENS.remove(new String(parts.get("token"), StandardCharsets.UTF_8)) : null;
            if (u == null || parts.get("file") == null) {
                out = null;
            } else {
                String name = u.uid + "_" + token().substring(0, 8) + ".jpg";
                AVATARS.put(name, parts.get("file"));
                u.avatar = HOST + "/avatar/" + name;
                out = ok(map("avatar", u.avatar));
            }
        }
        if (out == null) StubServer.send(ex, 401, "application/json", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
        else StubServer.json(ex, out);
    }

    /** The live module's open-id login; answers {code, msg, data}. */
    private static Object live(String op, TreeMap<String, String> f) {
        switch (op) {
            case "login_openid": {
                String openid = f.get("openid");
                if (empty(openid)) return map("code", 1, "msg", "缺少openid");
                String t = token();
                LIVE.put("token:" + t, openid);
                User u = BY_UID.get(openid);
                LIVE.putIfAbsent("nick:" + openid, u == null ? openid : u.nickname);
                return map("code", 0, "msg", "", "data", map("openid", openid, "token", t, "nickname", LIVE.get("nick:" + openid)));
            }
            case "modify_user":
            case "logout": {
                String openid = LIVE.get("token:" + f.get("token"));
                if (openid == null) return map("code", 401, "msg", "未登录");
                if (op.equals("logout")) LIVE.remove("token:" + f.get("token"));
                else if (empty(f.get("nickname"))) return map("code", 1, "msg", "昵称不能为空");
                else LIVE.put("nick:" + openid, f.get("nickname"));
                return map("code", 0, "msg", "", "data", map("openid", openid));
            }
        }
        return null;
    }

    private static Map<String, Object> login(User u) {
        String t = token();
        TOKENS.put(t, u);
        return ok(map("uid", u.uid, "nickname", u.nickname, "access_token", t, "refresh_token", token(),
                "coin", u.coin, "avatar", u.avatar == null ? "" : u.avatar));
    }

    private static User newUser(String phone, String nickname) {
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.phone = phone;
        u.nickname = nickname;
        u.avatar = "";
        BY_UID.put(u.uid, u);
        if (phone != null) BY_PHONE.put(phone, u);
        return u;
    }

    private static void setPassword(User u, String clientMd5) {
        u.salt = token().substring(0, 6);
        u.hash = hash(u.salt, clientMd5);
    }

    private static boolean checkCode(String key, String code) {
        if (code == null || !code.equals(CODES.get(key))) return false;
        CODES.remove(key);
        return true;
    }

    private static String hash(String salt, String clientMd5) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + clientMd5).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The named parts of a multipart/form-data body. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String p : all.split("--" + boundary.replace("\"", ""))) {
            int head = p.indexOf("\r\n\r\n"), n = p.indexOf("name=\"");
            if (head < 0 || n < 0 || n > head) continue;
            String name = p.substring(n + 6, p.indexOf('"', n + 6));
            parts.put(name, p.substring(head + 4, p.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, Object> ok(Object data) {
        return map("ret", 0, "data", data);
    }

    private static Map<String, Object> fail(String info) {
        return map("ret", 1, "res_info", info);
    }
}
