package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.StubServer.map;

/**
 * The news API (http://api.video.example/api/news/...) on data/news/news.json: POST category (signed
 * like every OkHttpHelper request) answers {ret, data[category_id, category_name]}; GET
 * content?channel&amp;page answers that page of the channel's articles (the feed the GDT content stand-in
 * reads); GET article?id shows an article's page.
 */
public class NewsApi implements HttpHandler {
    static class Data { int page_size; List<Map<String, String>> categories; List<Article> articles; }
    static class Article { String id, category_id, type, title, from, label, body, url; boolean big_pic; List<String> images; }

    private static final Data DATA;

    static {
        DATA = StubServer.read("news/news.json", Data.class);
        for (Article a : DATA.articles) a.url = "http://api.video.example/api/news/article?id=" + a.id;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        TreeMap<String, String> f = StubServer.form(ex);
        switch (ex.getRequestURI().getPath()) {
            case "/api/news/category": {
                if (!StubServer.signed(f)) StubServer.json(ex, map("ret", 1, "errormsg", "签名错误"));
                else StubServer.json(ex, map("ret", 0, "data", DATA.categories));
                return;
            }
            case "/api/news/content": {
                int page = Integer.parseInt(f.get("page")), size = DATA.page_size;
                List<Article> all = new ArrayList<>();
                for (Article a : DATA.articles) if (a.category_id.equals(f.get("channel"))) all.add(a);
                int from = Math.min(all.size(), Math.max(0, (page - 1) * size));
                StubServer.json(ex, map("ret", 0, "data", all.subList(from, Math.min(all.size(), from + size))));
                return;
            }
            case "/api/news/article":
                for (Article a : DATA.articles) {
                    if (a.id.equals(f.get("id"))) {
                        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + a.title + "</title></head><body><h1>"
                                + a.title + "</h1><p>" + a.from + "</p><p>" + a.body + "</p></body></html>";
                        StubServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                }
            default: // no such article, or no such path
                StubServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }
}
