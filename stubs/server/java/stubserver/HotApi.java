package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static stubserver.StubServer.map;
import static stubserver.StubServer.signed;

/**
 * The short-video (clip) API on data/hot/hot.json and the film detail: clip/list (cursor offset_id per category),
 * clip/info, clip/comments, clip/op (add_like, add_favorite, del_favorite, add_comment), play/uploaderinfo
 * (20 per page) and play/vinfo (a film of VideoApi's catalogue, with its number of parts and recommendations;
 * is_favorite from VideoApi's favourites). Clip likes, comments and favourites are kept per user (Bearer token
 * of UserApi); a request that needs a user and has none answers ret -2. Signed with tk like every OkHttpHelper call.
 */
public class HotApi implements HttpHandler {
    static final String[] PATHS = {"/api/clip/", "/api/play/uploaderinfo", "/api/play/vinfo"};

    static class Clip { String id, category, title, poster, link; long duration; int ad_show, uploader_id, play_num, likes; List<Map<String, String>> comments; }
    static class Uploader { int id; String name, poster; }
    static class Data { int page_size; List<Uploader> uploaders; List<Clip> clips; }

    private static Data data;
    private static final Map<String, Set<String>> LIKES = new HashMap<>();
    private static final Map<String, Set<String>> FAVS = new HashMap<>();

    static {
        reset();
    }

    /** Test hook: back to the data file, with no likes, comments or favourites added. */
    public static synchronized void reset() {
        data = StubServer.read("hot/hot.json", Data.class);
        LIKES.clear();
        FAVS.clear();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        TreeMap<String, String> f = StubServer.form(ex);
        UserApi.User me = UserApi.bearer(ex.getRequestHeaders().getFirst("Authorization"));
        synchronized (HotApi.class) {
            StubServer.json(ex, answer(ex.getRequestURI().getPath(), f, me));
        }
    }

    private static Object answer(String path, TreeMap<String, String> f, UserApi.User me) {
        if (!signed(f)) return map("ret", 403, "msg", "签名错误");
        String uid = me == null ? null : me.uid;
        switch (path) {
            case "/api/clip/list": {
                List<Object> rows = new ArrayList<>();
                int from = num(f.get("offset_id")), at = 0, next = from;
                for (Clip c : data.clips) {
                    if (!c.category.equals(f.get("category"))) continue;
                    if (at++ >= from && rows.size() < data.page_size) {
                        rows.add(row(c, uid));
                        next = at;
                    }
                }
                return ok(map("offset_id", next, "data", rows));
            }
            case "/api/play/uploaderinfo": {
                List<Object> rows = new ArrayList<>();
                int page = Math.max(1, num(f.get("offset_id"))), at = 0;
                for (Clip c : data.clips) {
                    if (String.valueOf(c.uploader_id).equals(f.get("uploader_id")) && at++ >= (page - 1) * 20 && rows.size() < 20) rows.add(row(c, uid));
                }
                return ok(rows);
            }
            case "/api/play/vinfo": {
                VideoApi.Video film = VideoApi.video(f.get("id"));
                if (film == null) return map("ret", 1, "msg", "视频不存在");
                List<Object> rec = new ArrayList<>();
                for (String id : film.rec) {
                    VideoApi.Video r = VideoApi.video(id);
                    rec.add(map("id", r.id, "title", r.title, "poster", r.poster, "star", r.star, "quality", r.quality));
                }
                return ok(map("id", film.id, "title", film.title, "poster", film.poster, "format", film.format, "star", film.star,
                        "actor", film.actor, "year", film.year, "area", film.area, "duration", film.duration, "category_name", film.category_name,
                        "size", film.size, "for_download", film.for_download, "is_tv", film.is_tv, "parts_num", film.parts.size(),
                        "link", "", "desc", film.desc, "is_favorite", uid != null && VideoApi.favorites(uid).contains(film.id) ? 1 : 0, "rec_list", rec));
            }
        }
        Clip clip = clip(f.get("clip_id"));
        if (path.equals("/api/clip/info") || path.equals("/api/clip/comments")) {
            if (clip == null) return map("ret", 1, "msg", "视频不存在");
            if (path.endsWith("info")) return ok(row(clip, uid));
            List<Map<String, String>> page = new ArrayList<>();
            for (int i = clip.comments.size() - 1 - (Math.max(1, num(f.get("page"))) - 1) * 20; i >= 0 && page.size() < 20; i--) page.add(clip.comments.get(i));
            return ok(page);
        }
        if (uid == null) return map("ret", -2, "msg", "请先登录");
        if (clip == null) return map("ret", 1, "msg", "视频不存在");
        switch (String.valueOf(f.get("op"))) {
            case "add_like":
                if (set(LIKES, uid).add(clip.id)) clip.likes++;
                return ok(map("is_like", 1, "like_num", String.valueOf(clip.likes)));
            case "add_favorite":
            case "del_favorite":
                boolean add = f.get("op").startsWith("add");
                if (add) set(FAVS, uid).add(clip.id);
                else set(FAVS, uid).remove(clip.id);
                return ok(map("is_favorite", add ? 1 : 0));
            case "add_comment": {
                String text = f.get("content");
                if (text == null || text.trim().isEmpty()) return map("ret", 1, "msg", "评论内容不能为空");
                Map<String, String> c = new HashMap<>();
                c.put("user_nick", me.nickname);
                c.put("avatar", me.avatar == null ? "" : me.avatar);
                c.put("comment", text.trim());
                c.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                clip.comments.add(c);
                return ok(map("comment_num", String.valueOf(clip.comments.size())));
            }
            default:
                return map("ret", 1, "msg", "参数错误");
        }
    }

    private static Map<String, Object> row(Clip c, String uid) {
        Uploader u = null;
        for (Uploader x : data.uploaders) if (x.id == c.uploader_id) u = x;
        return map("show_type", 1, "id", c.id, "title", c.title, "poster", c.poster, "duration", c.duration, "like_num", String.valueOf(c.likes),
                "comment_num", String.valueOf(c.comments.size()), "link", c.link, "ad_show", c.ad_show, "play_num", c.play_num,
                "is_like", set(LIKES, uid).contains(c.id) ? 1 : 0, "is_favorite", set(FAVS, uid).contains(c.id) ? 1 : 0,
                "uploader_id", c.uploader_id, "uploader_name", u == null ? "" : u.name, "uploader_poster", u == null ? "" : u.poster);
    }

    private static Set<String> set(Map<String, Set<String>> m, String uid) {
        return uid == null ? new HashSet<>() : m.computeIfAbsent(uid, k -> new HashSet<>());
    }

    private static Clip clip(String id) {
        for (Clip c : data.clips) if (c.id.equals(id)) return c;
        return null;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> ok(Object d) {
        return map("ret", 0, "msg", "ok", "data", d);
    }
}
