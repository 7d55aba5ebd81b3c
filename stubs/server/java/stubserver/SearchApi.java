package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import stubserver.VideoApi.Video;

import static stubserver.StubServer.map;

/**
 * Search over the films of VideoApi's catalogue (score is their star, vr_format their format, referfrom their
 * src); tip, hot words and ranks on data/search/search.json. Newer calls (api/play/searchtips, api/play/search
 * op=rec|do; signed by OkHttpHelper's tk) answer {ret, data}; older calls (home/search/hot, home/player/s,
 * rank_cates, rank, the old detail page's resource_detail, report, favorite, follow_user; they send _tk=xxx)
 * answer {code, msg, data}. Titles match a keyword as a case-free substring; plays, favourites and follows are
 * kept in memory.
 */
public class SearchApi implements HttpHandler {
    static final String[] PATHS = {"/api/play/searchtips", "/api/play/search", "/home/search/hot", "/home/player/s",
            "/home/player/rank_cates", "/home/player/rank", "/home/vr/resource_detail", "/home/vr/report",
            "/home/Uc/favorite", "/home/uc/follow_user"};
    static final String IMG = "http://api.videobox.example/search/img/";

    static class Data {
        int page_size; String tip, rank_icon_base; List<String> hot;
        List<Map<String, Object>> rank_cates; Map<String, List<Map<String, Object>>> ranks;
    }

    private static final Data DATA;
    private static final Map<String, Integer> PLAYS = new HashMap<>();
    private static final Set<String> MARKS = new HashSet<>();

    static {
        DATA = StubServer.read("search/search.json", Data.class);
    }

    /** Play reports received for an id. */
    public static synchronized int plays(String id) {
        Integer n = PLAYS.get(id);
        return n == null ? 0 : n;
    }

    /** Whether user uid has favourited ("favorite") or followed ("follow") the id. */
    public static synchronized boolean marked(String kind, String uid, String id) {
        return MARKS.contains(kind + ":" + uid + ":" + id);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        TreeMap<String, String> f = StubServer.form(ex);
        String path = ex.getRequestURI().getPath();
        synchronized (SearchApi.class) {
            StubServer.json(ex, path.startsWith("/api/") ? newer(path, f) : older(path, f));
        }
    }

    private static Map<String, Object> newer(String path, TreeMap<String, String> f) {
        if (!StubServer.signed(f)) return map("ret", 403, "msg", "签名错误");
        if (path.equals("/api/play/searchtips")) return map("ret", 0, "data", map("keyword", DATA.tip));
        if ("rec".equals(f.get("op"))) {
            List<Object> words = new ArrayList<>();
            for (String w : DATA.hot) words.add(map("type", "1", "kw", w));
            return map("ret", 0, "data", words);
        }
        if (!"do".equals(f.get("op"))) return map("ret", 1, "msg", "参数错误");
        List<Object> rows = new ArrayList<>();
        for (Video v : page(f.get("kw"), f.get("page"))) {
            rows.add(map("id", v.id, "title", v.title, "poster", v.poster, "star", v.star, "quality", v.quality));
        }
        return map("ret", 0, "data", map("page", f.get("page"), "data", rows));
    }

    private static Map<String, Object> older(String path, TreeMap<String, String> f) {
        if (!"xxx".equals(f.get("_tk"))) return map("code", 403, "msg", "签名错误");
        String uid = f.get("uid");
        switch (path) {
            case "/home/search/hot":
                return map("code", 0, "data", DATA.hot);
            case "/home/player/s": {
                List<Object> rows = new ArrayList<>();
                for (Video v : page(f.get("k"), f.get("p"))) {
                    rows.add(map("type", "video", "referfrom", v.src, "info", map("id", v.id, "title", v.title,
                            "main_img", v.poster, "v_link", v.parts.get(0), "vr_format", v.format)));
                }
                return map("code", 0, "data", rows);
            }
            case "/home/player/rank_cates":
                return map("code", 0, "data", map("icon_base", DATA.rank_icon_base, "cates", DATA.rank_cates));
            case "/home/player/rank": {
                List<Map<String, Object>> list = DATA.ranks.get(f.get("rank_cate"));
                return list == null ? map("code", 1, "msg", "没有这个排行", "data", new ArrayList<>()) : map("code", 0, "data", list);
            }
            case "/home/vr/resource_detail": {
                Video v = VideoApi.video(f.get("id"));
                if (v == null) return map("code", 1, "msg", "资源不存在");
                return map("code", 0, "data", map("title", v.title, "score", v.star, "v_link", v.parts.get(0), "src", v.src,
                        "src_id", v.src_id, "v_desc", v.desc, "vr_format", v.format, "play_times", v.play_times + plays(v.id),
                        "main_img", v.poster, "src_logo", IMG + "src.png",
                        "is_follow", marked("follow", uid, "" + v.src_id) ? 1 : 0, "is_favorite", marked("favorite", uid, v.id) ? 1 : 0));
            }
            case "/home/vr/report":
                if (VideoApi.video(f.get("rpt_id")) == null) return map("code", 1, "msg", "资源不存在");
                PLAYS.merge(f.get("rpt_id"), 1, Integer::sum);
                return map("code", 0, "msg", "ok");
            case "/home/Uc/favorite":
                if (VideoApi.video(f.get("resource_id")) == null) return map("code", 1, "msg", "资源不存在");
                return mark("favorite", uid, f.get("resource_id"), "favorite".equals(f.get("action")), "收藏成功", "已取消收藏");
            default: // /home/uc/follow_user
                return mark("follow", uid, f.get("follow_id"), "follow".equals(f.get("action")), "关注成功", "已取消关注");
        }
    }

    private static Map<String, Object> mark(String kind, String uid, String id, boolean on, String onMsg, String offMsg) {
        if (uid == null || uid.isEmpty() || uid.equals("0")) return map("code", -1, "msg", "请先登录");
        if (on) MARKS.add(kind + ":" + uid + ":" + id);
        else MARKS.remove(kind + ":" + uid + ":" + id);
        return map("code", 0, "msg", on ? onMsg : offMsg);
    }

    /** One page (from 1) of the films whose title holds the keyword. */
    private static List<Video> page(String keyword, String page) {
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<Video> hits = new ArrayList<>();
        for (Video v : VideoApi.videos()) if (v.title.toLowerCase(Locale.ROOT).contains(k)) hits.add(v);
        int p;
        try {
            p = Math.max(1, Integer.parseInt(String.valueOf(page)));
        } catch (NumberFormatException e) {
            p = 1;
        }
        int from = Math.min(hits.size(), (p - 1) * DATA.page_size);
        return hits.subList(from, Math.min(hits.size(), from + DATA.page_size));
    }
}
