package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.StubServer.map;
import static stubserver.StubServer.signed;

/**
 * The app's own core API: the update check (http://api.video.example/api/checkver, releases from
 * data/core/version.json), the tab configuration (https://api.videobox.example/api/play/buttons/config,
 * data/core/config.json) and the start info with the start ad's address (http://svr.media-hub.example/home/vr/start_info,
 * data/core/start_info.json). Requests must carry the OkHttpHelper signature tk.
 */
public class CoreApi implements HttpHandler {
    static final String[] PATHS = {"/api/checkver", "/api/play/buttons/config", "/home/vr/start_info"};

    static class Release { int code, isforce; String name, title, content, url; }
    static class Versions { List<Release> releases; }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        TreeMap<String, String> f = StubServer.form(ex);
        if (!signed(f)) {
            StubServer.json(ex, map("ret", 1, "errorcode", 403, "errormsg", "签名错误"));
        } else if (ex.getRequestURI().getPath().equals(PATHS[0])) {
            StubServer.json(ex, map("ret", 0, "result", latest(f.get("version"))));
        } else {
            String file = ex.getRequestURI().getPath().equals(PATHS[2]) ? "core/start_info.json" : "core/config.json";
            StubServer.json(ex, map("ret", 0, "data", StubServer.read(file, Map.class)));
        }
    }

    /** The newest release; forced when a forced release lies between the caller's version and it. */
    private static Map<String, Object> latest(String clientVersion) {
        List<Release> all = StubServer.read("core/version.json", Versions.class).releases;
        Release last = all.get(all.size() - 1);
        int force = 0;
        for (int i = all.size() - 1; i >= 0 && !all.get(i).name.equals(clientVersion); i--) force |= all.get(i).isforce;
        return map("currentver", last.code, "title", last.title, "content", last.content, "isforce", force, "url", last.url);
    }
}
