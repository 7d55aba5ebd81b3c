package stubserver;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

import static stubserver.StubServer.*;

/**
 * Stand-in for the sign-in providers' own hosts the app asks after an SDK login: QQ's graph.qq.com/oauth2.0/me
 * and Weibo's api.weibo.com/2/users/show.json. Access tokens are the ones the SDK stand-ins handed out.
 */
public class SignInApi implements HttpHandler {
    static final String[] PATHS = {"/oauth2.0/me", "/2/users/show.json"};

    @Override
    public void handle(HttpExchange ex) throws IOException {
        TreeMap<String, String> f = form(ex);
        if (ex.getRequestURI().getPath().startsWith("/oauth2.0/")) {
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
}
