/*
 * Favourites live in memory per uid under the VideoApi class lock. The films read at class load
 * are shared with HotApi, PlayApi and SearchApi and are never changed.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.StubServer.map;
import static stubserver.StubServer.signed;

/**
 * The cinema catalogue on data/video/catalogue.json: categories, banners, collections (compile), recommended
 * modules (rec), tag pages (vlist), the cinema's top H5 banner (third on api.video.example; other hosts go to
 * the handler registered before), favourites kept per user (Bearer token of UserApi) and the old topic and
 * subscribed-category calls (/home/..., _tk=xxx, answers {code, msg, data}). Newer calls are signed by
 * OkHttpHelper's tk and answer {ret, msg, data}. api.videoapp.example answers vlist and rec as a flat list.
 * Its "videos" are the one list of films: HotApi (detail), PlayApi (parts) and SearchApi read them through
 * video and videos.
 */
public class VideoApi implements HttpHandler {
    static final String[] PATHS = {"/api/play/category", "/api/play/third", "/api/play/banner", "/api/play/compile",
            "/api/play/rec", "/api/play/vlist", "/api/play/favorite/list", "/api/play/favorite",
            "/home/topic/detail", "/home/topic", "/home/tag/subscribed_cates"};

    /** A film: what the lists show, and the detail page's, play addresses' (parts) and search's fields. */
    static class Video {
        String id, title, poster, star, quality, desc, actor, year, area, duration, category_name, src;
        List<String> tags, parts, rec; int play_times, format, size, for_download, is_tv, src_id;
    }
    static class Banner { String category, title, type, poster; Map<String, String> type_info; }
    static class Compile { String title, type, poster, tag_id; }
    static class Module { String id, module_type, module_name, aspect_ratio, head, head_img_desc; }
    static class Topic { int id; String name, desc, main_img; List<String> videos; }
    static class Cate { int id; String tagname, cate_img; Map<String, List<Map<String, String>>> tags; }
    static class Data {
        int page_size; Map<String, String> third; List<Map<String, String>> categories; List<Banner> banners;
        List<Compile> compiles; List<Module> modules; List<Topic> topics; List<Cate> cates;
        Map<String, List<String>> favorites; List<Video> videos;
    }

    private static final Data DATA;
    private static final Map<String, Video> VIDEOS = new LinkedHashMap<>();
    /** uid → favourite records (record id → video id), oldest first. */
    private static final Map<String, LinkedHashMap<String, String>> FAVORITES = new HashMap<>();
    private static int nextRecord;

    static {
        DATA = StubServer.read("video/catalogue.json", Data.class);
        for (Video v : DATA.videos) VIDEOS.put(v.id, v);
        reset();
    }

    /** Test hook: favourites back to the data file. */
    public static synchronized void reset() {
        FAVORITES.clear();
        nextRecord = 501;
        for (Map.Entry<String, List<String>> e : DATA.favorites.entrySet()) {
            for (String id : e.getValue()) add(e.getKey(), id);
        }
    }

    /** The film with this id, or null; the films are read once and not changed. */
    static Video video(String id) {
        return VIDEOS.get(id);
    }

    /** All films, in file order. */
    static Collection<Video> videos() {
        return VIDEOS.values();
    }

    /** Test hook: the video ids a user has favourited, oldest first. */
    public static synchronized List<String> favorites(String uid) {
        return new ArrayList<>(fav(uid).values());
    }

    private final HttpHandler before;

    VideoApi(HttpHandler before) {
        this.before = before;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        if (path.equals("/api/play/third") && !host.equals("api.video.example")) {
            if (before != null) before.handle(ex);
            else StubServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        TreeMap<String, String> f = StubServer.form(ex);
        Object out;
        if (path.startsWith("/home/")) {
            synchronized (VideoApi.class) {
                out = svr(path, f);
            }
        } else {
            boolean signed = signed(f);
            UserApi.User me = UserApi.bearer(ex.getRequestHeaders().getFirst("Authorization"));
            String uid = me == null ? null : me.uid;
            synchronized (VideoApi.class) {
                out = signed ? api(path, host, f, uid) : map("ret", 403, "msg", "签名错误");
            }
        }
        StubServer.json(ex, out);
    }

    private static Map<String, Object> api(String path, String host, TreeMap<String, String> f, String uid) {
        boolean flat = host.equals("api.videoapp.example");
        switch (path) {
            case "/api/play/category":
                return "list".equals(f.get("op")) ? ok(DATA.categories) : map("ret", 1, "msg", "参数错误");
            case "/api/play/third":
                return ok(DATA.third);
            case "/api/play/banner": {
                String category = f.containsKey("category_id") ? f.get("category_id") : "";
                List<Object> out = new ArrayList<>();
                for (Banner b : DATA.banners) {
                    if (b.category.equals(category)) out.add(map("title", b.title, "type", b.type, "poster", b.poster, "type_info", b.type_info));
                }
                return ok(out);
            }
            case "/api/play/compile": {
                List<Object> out = new ArrayList<>();
                for (Compile c : DATA.compiles) {
                    out.add(map("title", c.title, "type", c.type, "video_num", String.valueOf(tagged(c.tag_id).size()),
                            "poster", c.poster, "type_info", map("tag_id", c.tag_id)));
                }
                return ok(out);
            }
            case "/api/play/rec": {
                if (flat) {
                    Module m = module(f.get("rec_id"));
                    if (m == null) return map("ret", 1, "msg", "模块不存在");
                    List<Video> all = new ArrayList<>();
                    all.add(VIDEOS.get(m.head));
                    all.addAll(moduleList(m));
                    return ok(rows(page(all, f.get("page"))));
                }
                List<Object> out = new ArrayList<>();
                for (Module m : DATA.modules) {
                    Video h = VIDEOS.get(m.head);
                    List<Video> list = moduleList(m);
                    out.add(map("module_type", m.module_type, "module_name", m.module_name, "aspect_ratio", m.aspect_ratio,
                            "module_size", list.size(), "tag_id", m.id,
                            "module_head", Arrays.asList(map("id", h.id, "title", h.title, "poster", h.poster, "quality", h.quality,
                                    "star", Double.parseDouble(h.star), "head_img_desc", m.head_img_desc, "desc", h.desc)),
                            "module_list", rows(list)));
                }
                return ok(out);
            }
            case "/api/play/vlist": {
                List<Video> all = tagged(f.get("tag_id"));
                List<Video> page = page(all, f.get("page"));
                if (flat) return ok(rows(page));
                boolean more = number(f.get("page")) * DATA.page_size < all.size();
                return ok(map("data_flag", more ? "1" : "0", "vlist", rows(page)));
            }
            case "/api/play/favorite/list": {
                if (uid == null) return map("ret", -2, "msg", "请先登录");
                List<Object> rows = new ArrayList<>();
                List<Map.Entry<String, String>> records = new ArrayList<>(fav(uid).entrySet());
                for (int i = records.size() - 1; i >= 0; i--) {
                    Video v = VIDEOS.get(records.get(i).getValue());
                    rows.add(map("id", records.get(i).getKey(), "title", v.title, "poster", v.poster, "star", v.star,
                            "video_id", v.id, "v_type", 2, "play_times", v.play_times));
                }
                return ok(page(rows, f.get("page")));
            }
            case "/api/play/favorite": {
                if (uid == null) return map("ret", -2, "msg", "请先登录");
                LinkedHashMap<String, String> mine = fav(uid);
                String videoId = f.get("video_id");
                if ("add".equals(f.get("op"))) {
                    if (!VIDEOS.containsKey(videoId)) return map("ret", 1, "res_info", "视频不存在");
                    if (!mine.containsValue(videoId)) add(uid, videoId);
                    return ok(map("is_favorite", 1));
                }
                if (!"del".equals(f.get("op"))) return map("ret", 1, "res_info", "参数错误");
                String ids = f.get("id");
                boolean removed = ids != null && !ids.isEmpty()
                        ? mine.keySet().removeAll(Arrays.asList(ids.split(",")))
                        : mine.values().remove(videoId);
                return removed ? ok(map("is_favorite", 0)) : map("ret", 1, "res_info", "收藏不存在");
            }
            default:
                return map("ret", 1, "msg", "not found");
        }
    }

    private static Map<String, Object> svr(String path, TreeMap<String, String> f) {
        if (path.equals("/home/tag/subscribed_cates")) return map("code", 0, "msg", "", "data", DATA.cates);
        if (path.equals("/home/topic")) {
            List<Object> out = new ArrayList<>();
            for (Topic t : DATA.topics) out.add(map("id", t.id, "desc", t.desc, "main_img", t.main_img, "name", t.name));
            return map("code", 0, "msg", "", "data", out);
        }
        for (Topic t : DATA.topics) {
            if (!String.valueOf(t.id).equals(f.get("topic_id"))) continue;
            List<Object> list = new ArrayList<>();
            for (String id : t.videos) {
                Video v = VIDEOS.get(id);
                list.add(map("id", v.id, "title", v.title, "main_img", v.poster, "v_link", v.parts.get(0),
                        "v_desc", v.desc, "play_times", String.valueOf(v.play_times), "available", "1", "pub_time", "2018-06-01",
                        "vr_format", 0, "tip_msg", ""));
            }
            return map("code", 0, "msg", "", "data", map("main_img", t.main_img, "desc", t.desc, "list", list));
        }
        return map("code", 1, "msg", "专题不存在");
    }

    private static List<Video> tagged(String tag) {
        List<Video> out = new ArrayList<>();
        for (Video v : DATA.videos) if (v.tags.contains(tag)) out.add(v);
        return out;
    }

    private static Module module(String id) {
        for (Module m : DATA.modules) if (m.id.equals(id)) return m;
        return null;
    }

    private static List<Video> moduleList(Module m) {
        List<Video> list = tagged(m.id);
        list.remove(VIDEOS.get(m.head));
        return list;
    }

    private static List<Object> rows(List<Video> videos) {
        List<Object> out = new ArrayList<>();
        for (Video v : videos) out.add(map("id", v.id, "title", v.title, "poster", v.poster, "star", v.star, "quality", v.quality));
        return out;
    }

    private static int number(String page) {
        try {
            return Math.max(1, Integer.parseInt(String.valueOf(page)));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static <T> List<T> page(List<T> all, String page) {
        int from = Math.min(all.size(), (number(page) - 1) * DATA.page_size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + DATA.page_size)));
    }

    private static LinkedHashMap<String, String> fav(String uid) {
        return FAVORITES.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    private static void add(String uid, String videoId) {
        fav(uid).put(String.valueOf(nextRecord++), videoId);
    }

    private static Map<String, Object> ok(Object data) {
        return map("ret", 0, "msg", "ok", "data", data);
    }
}
