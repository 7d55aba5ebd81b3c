package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.StubServer.map;
import static stubserver.StubServer.signed;

/**
 * The "me" tab's APIs. Old svr stack (svr.sample-app.example, form fields with _tk, answers {code, msg, data}):
 * feedback (kept per user), sign_info/sign_conf (data/me/sign.json, days signed per uid), my_equips/save_equip
 * (data/me/equips.json, chosen device per uid). New api stack: /api/play/third (data/me/apps.json, OkHttpHelper
 * signature tk, answers {ret, msg, data}). GET /index/invite_rule serves data/me/invite_rule.html.
 */
public class MeApi implements HttpHandler {
    static final String[] PATHS = {"/home/vr/feedback", "/home/task/sign_info", "/home/task/sign_conf",
            "/home/vr/my_equips", "/home/vr/save_equip", "/api/play/third", "/index/invite_rule"};

    static class Conf { String index, day, coin; }
    static class Sign { List<Conf> conf; Map<String, Integer> keep; }
    static class Model { int model_id; String model_name; }
    static class Equip { int id; String name; List<Model> models; }
    static class Choice { int equip_id, model_id; }
    static class Equips { List<Equip> equips; Map<String, Choice> chosen; }
    static class App { int show_type; String title, poster, url; }
    static class Apps { List<App> apps; }

    private static final Sign SIGN = StubServer.read("me/sign.json", Sign.class);
    private static final Equips EQUIPS = StubServer.read("me/equips.json", Equips.class);
    private static final Map<String, List<String>> FEEDBACK = new HashMap<>();

    /** Feedback texts received from a user ("content / contact"). */
    public static synchronized List<String> feedbacks(String uid) {
        List<String> l = FEEDBACK.get(uid);
        return l == null ? new ArrayList<String>() : new ArrayList<>(l);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/index/invite_rule")) {
            StubServer.send(ex, 200, "text/html; charset=utf-8", StubServer.readAll(new FileInputStream(new File(StubServer.DATA, "me/invite_rule.html"))));
            return;
        }
        TreeMap<String, String> f = StubServer.form(ex);
        synchronized (MeApi.class) {
            StubServer.json(ex, path.equals("/api/play/third") ? third(f) : svr(path, f));
        }
    }

    private static Map<String, Object> third(TreeMap<String, String> f) {
        if (!signed(f)) return map("ret", 403, "msg", "签名错误");
        if (f.get("show_type") == null) return map("ret", 1, "msg", "缺少show_type");
        List<App> out = new ArrayList<>();
        for (App a : StubServer.read("me/apps.json", Apps.class).apps) if (String.valueOf(a.show_type).equals(f.get("show_type"))) out.add(a);
        return map("ret", 0, "msg", "ok", "data", out);
    }

    private static Map<String, Object> svr(String path, TreeMap<String, String> f) {
        if (f.get("_tk") == null || f.get("_tk").isEmpty()) return map("code", 403, "msg", "缺少_tk");
        String uid = String.valueOf(f.get("uid"));
        switch (path) {
            case "/home/vr/feedback": {
                String content = f.get("content"), contact = f.get("contact"), user = f.get("obj_id");
                if (content == null || content.isEmpty() || contact == null || contact.isEmpty() || user == null || user.isEmpty()) {
                    return map("code", 1, "msg", "反馈内容和联系方式不能为空");
                }
                FEEDBACK.computeIfAbsent(user, k -> new ArrayList<>()).add(content + " / " + contact);
                return map("code", 0, "msg", "感谢您的反馈");
            }
            case "/home/task/sign_info": {
                Integer keep = SIGN.keep.get(uid);
                int k = keep == null ? 0 : keep;
                List<Object> days = new ArrayList<>();
                for (Conf c : SIGN.conf) days.add(map("keep_day", String.valueOf(k), "status", Integer.parseInt(c.index) <= k ? 1 : 0));
                return map("code", 0, "msg", "ok", "data", days);
            }
            case "/home/task/sign_conf":
                return map("code", 0, "msg", "ok", "data", SIGN.conf);
            case "/home/vr/my_equips": {
                Choice c = EQUIPS.chosen.get(uid);
                String name = "";
                for (Equip e : EQUIPS.equips) {
                    if (c == null || e.id != c.equip_id) continue;
                    name = e.name;
                    for (Model m : e.models) if (m.model_id == c.model_id) name = m.model_name;
                }
                return map("code", 0, "msg", "ok", "data", map("my_info", map("equip_name", name), "equips", EQUIPS.equips));
            }
            case "/home/vr/save_equip": {
                Choice c = new Choice();
                try {
                    c.equip_id = Integer.parseInt(String.valueOf(f.get("equip_id")));
                    c.model_id = Integer.parseInt(String.valueOf(f.get("model_id")));
                } catch (NumberFormatException e) {
                    return map("code", 1, "msg", "参数错误");
                }
                for (Equip e : EQUIPS.equips) {
                    if (e.id != c.equip_id) continue;
                    boolean ok = c.model_id == 0 && e.models.isEmpty();
                    for (Model m : e.models) ok |= m.model_id == c.model_id;
                    if (!ok) break;
                    EQUIPS.chosen.put(uid, c);
                    return map("code", 0, "msg", "保存成功");
                }
                return map("code", 1, "msg", "设备不存在");
            }
            default:
                return map("code", 1, "msg", "not found");
        }
    }
}
