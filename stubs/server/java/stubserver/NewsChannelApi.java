package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.StubServer.map;

/**
 * The older news API (http://api.example/home/...) on data/news/channels.json, answering {code, data}:
 * vr/tag (uid) gives the user's channels in their saved order ("show") and the rest ("normal");
 * tag/sub_cate_tags (uid, tag_ids "[1,2]") saves that order; vr/zx_list (tag_id, p) a page of a channel's
 * news; vr/lb (tag_id) its banner news; GET vr/zx_detail?id shows an article. No request signature (the
 * app sends _tk=xxx).
 */
public class NewsChannelApi implements HttpHandler {
    static final String[] PATHS = {"/home/vr/tag", "/home/tag/sub_cate_tags", "/home/vr/zx_list", "/home/vr/lb", "/home/vr/zx_detail"};

    static class Data { int page_size; List<Tag> tags; List<News> news; }
    static class Tag { String id, tagname; boolean show; }
    static class News { String id, tag_id, title, src, desc, pub_time, show_type, h5_link; List<String> images; boolean banner; }

    private static final Data DATA;
    /** uid → the tag ids of the user's channels, in order. */
    private static final Map<String, List<String>> SAVED = new HashMap<>();

    static {
        DATA = StubServer.read("news/channels.json", Data.class);
        for (News n : DATA.news) n.h5_link = "http://api.example/home/vr/zx_detail?id=" + n.id;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        TreeMap<String, String> f = StubServer.form(ex);
        String path = ex.getRequestURI().getPath(), uid = f.getOrDefault("uid", "0");
        if (path.equals(PATHS[0])) {
            List<String> ids = saved(uid);
            List<Object> show = new ArrayList<>(), normal = new ArrayList<>();
            for (String id : ids) show.add(tagJson(tag(id)));
            for (Tag t : DATA.tags) if (!ids.contains(t.id)) normal.add(tagJson(t));
            StubServer.json(ex, map("code", 0, "data", map("show", show, "normal", normal)));
        } else if (path.equals(PATHS[1])) {
            List<String> ids = new ArrayList<>();
            for (String id : f.getOrDefault("tag_ids", "").replaceAll("[\\[\\]\\s]", "").split(",")) {
                if (tag(id) == null || ids.contains(id)) {
                    StubServer.json(ex, map("code", 1, "msg", "频道错误"));
                    return;
                }
                ids.add(id);
            }
            synchronized (SAVED) {
                SAVED.put(uid, ids);
            }
            StubServer.json(ex, map("code", 0, "msg", "ok"));
        } else if (path.equals(PATHS[4])) {
            for (News n : DATA.news) {
                if (n.id.equals(f.get("id"))) {
                    String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + n.title + "</title></head><body><h1>"
                            + n.title + "</h1><p>" + n.src + " " + n.pub_time + "</p><p>" + n.desc + "</p></body></html>";
                    StubServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            StubServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            boolean banner = path.equals(PATHS[3]);
            List<News> all = new ArrayList<>();
            for (News n : DATA.news) if (n.tag_id.equals(f.get("tag_id")) && n.banner == banner) all.add(n);
            if (!banner) {
                int p = Integer.parseInt(f.getOrDefault("p", "1")), size = DATA.page_size;
                int from = Math.min(all.size(), Math.max(0, (p - 1) * size));
                all = all.subList(from, Math.min(all.size(), from + size));
            }
            StubServer.json(ex, map("code", 0, "data", all));
        }
    }

    private static List<String> saved(String uid) {
        synchronized (SAVED) {
            if (SAVED.containsKey(uid)) return new ArrayList<>(SAVED.get(uid));
        }
        List<String> ids = new ArrayList<>();
        for (Tag t : DATA.tags) if (t.show) ids.add(t.id);
        return ids;
    }

    private static Tag tag(String id) {
        for (Tag t : DATA.tags) if (t.id.equals(id)) return t;
        return null;
    }

    private static Map<String, Object> tagJson(Tag t) {
        return map("id", t.id, "tagname", t.tagname);
    }
}
