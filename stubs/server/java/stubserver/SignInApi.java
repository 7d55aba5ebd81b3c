package stubserver;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.qualelio.vrplayerbox.Define;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static stubserver.StubServer.*;

/**
 * Stand-in for the sign-in providers' own hosts the app asks after an SDK login: QQ's graph.qq.com/oauth2.0/me
 * and Weibo's api.weibo.com/2/users/show.json (access tokens are the ones the SDK stand-ins handed out), and
 * WeChat's api.weixin.qq.com/sns/oauth2/access_token (a sign-in code from the WeChat stand-in to a token) and /sns/userinfo.
 */
public class SignInApi implements HttpHandler {
    static final String[] PATHS = {"/oauth2.0/me", "/2/users/show.json", "/sns/oauth2/access_token", "/sns/userinfo"};
    private static final Map<String, JSONObject> WX_TOKENS = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        TreeMap<String, String> f = form(ex);
        String path = ex.getRequestURI().getPath();
        if (path.equals("/sns/oauth2/access_token")) {
            JSONObject a = WXAPIFactory.redeem(f.get("code"));
            if (!Define.WX_APP_ID.equals(f.get("appid")) || !Define.WX_APP_SECRET.equals(f.get("secret"))) {
                json(ex, map("errcode", 40125, "errmsg", "invalid appid or appsecret"));
            } else if (a == null || !a.optString("appid").equals(f.get("appid")) || !"authorization_code".equals(f.get("grant_type"))) {
                json(ex, map("errcode", 40029, "errmsg", "invalid code"));
            } else {
                String t = UUID.randomUUID().toString().replace("-", "");
                WX_TOKENS.put(t, a);
                // The token here never expires, unlike WeChat, where an access token lapses after
                // its expires_in of 7200 seconds.
                json(ex, map("access_token", t, "expires_in", 7200, "refresh_token", md5(t), "openid", a.optString("openid"),
                        "scope", "snsapi_userinfo", "unionid", wxUnionId(a)));
            }
            return;
        }
        if (path.equals("/sns/userinfo")) {
            JSONObject a = f.get("access_token") == null ? null : WX_TOKENS.get(f.get("access_token"));
            if (a == null || !a.optString("openid").equals(f.get("openid"))) {
                json(ex, map("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest"));
            } else {
                // WeChat's userinfo also gives province, city and country, and the user's real
                // sex; this stub leaves those out and always sends sex 0.
                json(ex, map("openid", a.optString("openid"), "nickname", a.optString("nickname"), "sex", 0,
                        "headimgurl", a.optString("headimgurl"), "privilege", new String[0], "unionid", wxUnionId(a)));
            }
            return;
        }
        if (path.startsWith("/oauth2.0/")) {
            JSONObject s = Tencent.session(f.get("access_token"));
            String body = s == null ? "{\"error\":100016,\"error_description\":\"access token check failed\"}"
                    : GSON.toJson(map("client_id", s.optString("client_id"), "openid", s.optString("openid"),
                    "unionid", "1".equals(f.get("unionid")) ? "UID_" + md5("qq:" + s.optString("openid")).toUpperCase() : null));
            send(ex, 200, "text/plain; charset=utf-8", ("callback( " + body + " );\n").getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] u = SsoHandler.session(f.get("access_token"));
        if (u == null || !u[0].equals(f.get("uid"))) {
            send(ex, 400, "application/json", GSON.toJson(map("error", "invalid_access_token", "error_code", 21332,
                    "request", "/2/users/show.json")).getBytes(StandardCharsets.UTF_8));
            return;
        }
        json(ex, map("id", Long.parseLong(u[0]), "idstr", u[0], "screen_name", u[1], "name", u[1], "profile_image_url", u[2]));
    }

    private static String wxUnionId(JSONObject account) {
        return "o" + md5("wx:" + account.optString("openid")).substring(0, 27);
    }
}
