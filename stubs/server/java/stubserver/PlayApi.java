package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.StubServer.map;
import static stubserver.StubServer.signed;

/**
 * The player's API (/api/play/realurl and the play reports): a part's address (url, and dl_link for downloads)
 * from the parts of VideoApi's catalogue, with size the MB (rounded up) of the file data/static serves there;
 * report counts kept in memory. Form bodies are signed by OkHttpHelper (tk = MD5 of the trimmed values in key
 * order). Answers {ret 0|1|403, msg, data}.
 */
public class PlayApi implements HttpHandler {
    static final String[] PATHS = {"/api/play/realurl", "/api/play/urlreport", "/api/play/report", "/api/play/playcount/report", "/api/play/playtime/report"};

    private static final Map<String, Integer> COUNTS = new HashMap<>();

    /** Reports received for a path and key (urlreport: id, report: video_id, playcount: uid); playtime: seconds summed per id. */
    public static synchronized int count(String path, String key) {
        Integer n = COUNTS.get(path + ":" + key);
        return n == null ? 0 : n;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        TreeMap<String, String> f = StubServer.form(ex);
        synchronized (PlayApi.class) {
            StubServer.json(ex, answer(ex.getRequestURI().getPath(), f));
        }
    }

    private static Map<String, Object> answer(String path, TreeMap<String, String> f) {
        if (!signed(f)) return map("ret", 403, "msg", "签名错误");
        switch (path) {
            case "/api/play/realurl": {
                VideoApi.Video v = VideoApi.video(f.get("video_id"));
                int part;
                try {
                    part = Integer.parseInt(String.valueOf(f.get("part")));
                } catch (NumberFormatException e) {
                    part = 0;
                }
                if (v == null || part < 1 || part > v.parts.size()) return map("ret", 1, "msg", "视频不存在");
                String url = v.parts.get(part - 1);
                URI u = URI.create(url);
                long bytes = StubServer.served(u.getHost(), u.getPath()).length();
                return map("ret", 0, "msg", "ok", "data", map("format", v.format, "url", url, "dl_link", url,
                        "size", (bytes + (1 << 20) - 1) >> 20, "title", v.title, "total", v.parts.size()));
            }
            case "/api/play/urlreport":
                return add(path, f.get("id"), 1);
            case "/api/play/report":
                return f.get("video_id") == null ? map("ret", 1, "msg", "缺少video_id") : add(path, f.get("video_id"), 1);
            case "/api/play/playcount/report":
                return f.get("uid") == null ? map("ret", 1, "msg", "缺少uid") : add(path, f.get("uid"), 1);
            case "/api/play/playtime/report":
                try {
                    return add(path, f.get("id"), Integer.parseInt(String.valueOf(f.get("play_time"))));
                } catch (NumberFormatException e) {
                    return map("ret", 1, "msg", "参数错误");
                }
            default:
                return map("ret", 1, "msg", "not found");
        }
    }

    private static Map<String, Object> add(String path, String key, int n) {
        COUNTS.merge(path + ":" + key, n, Integer::sum);
        return map("ret", 0, "msg", "ok");
    }
}
