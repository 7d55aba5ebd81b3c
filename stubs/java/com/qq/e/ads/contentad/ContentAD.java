/*
 * Stand-in for the GDT ad SDK (com.qq.e, not served): the content feed. loadAD(page, channel, ...)
 * reads that page of the channel's articles from the stand-in server
 * (GET http://api.video.example/api/news/content), mixes one placeholder ad into it and answers
 * onContentADLoaded on the main thread; a failed request answers onNoContentAD. A click on an
 * article opens its page.
 */
package com.qq.e.ads.contentad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.qq.e.ads.ContentAdType;
import com.qq.e.ads.nativ.MediaListener;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeMediaADData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ContentAD {
    static final String FEED_URL = "http://api.video.example/api/news/content?channel=%d&page=%d";
    static final String AD_IMG = "http://api.video.example/news/img/ad.png";
    private static final int NETWORK_ERROR = 3003;
    private final Context context;
    private final ContentADListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * The appId and posId are ignored, so nothing is registered with an ad service, unlike the
     * SDK, which needs them to request ads.
     */
    public ContentAD(Context context, String appId, String posId, ContentADListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadAD(final int page, final int channel, boolean reload) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ContentAdData> items = new ArrayList<>();
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(String.format(FEED_URL, channel, page)).openConnection();
                    c.setConnectTimeout(10000);
                    c.setReadTimeout(10000);
                    InputStream in = c.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] b = new byte[8192];
                    for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
                    in.close();
                    JSONArray data = new JSONObject(out.toString("UTF-8")).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) items.add(new Article(data.getJSONObject(i)));
                    if (!items.isEmpty()) items.add(Math.min(2, items.size()), new PlaceholderAd());
                } catch (Exception e) {
                    items = null;
                }
                final List<ContentAdData> result = items;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Every failure of any kind gives this same code, unlike the SDK, whose
                        // code names the cause.
                        if (result == null) listener.onNoContentAD(NETWORK_ERROR);
                        else listener.onContentADLoaded(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Only onContentADLoaded and onNoContentAD are ever called here; the status, error and video
     * callbacks that the SDK sends for ads never fire.
     */
    public interface ContentADListener {
        void onContentADLoaded(List<ContentAdData> list);

        void onNoContentAD(int errorCode);

        void onContentADStatusChanged(ContentAdData data);

        void onContentADError(ContentAdData data, int errorCode);

        void onADVideoLoaded(ContentAdData data);
    }

    private class Article implements ContentData {
        final JSONObject json;
        final List<String> images = new ArrayList<>();

        Article(JSONObject json) throws Exception {
            this.json = json;
            JSONArray a = json.getJSONArray("images");
            for (int i = 0; i < a.length(); i++) images.add(a.getString(i));
        }

        public ContentAdType getType() {
            return ContentAdType.INFORMATION;
        }

        public boolean isBigPic() {
            return json.optBoolean("big_pic");
        }

        public List<String> getImages() {
            return images;
        }

        public String getTitle() {
            return json.optString("title");
        }

        public ContentType getContentType() {
            return "video".equals(json.optString("type")) ? ContentType.VIDEO : ContentType.ARTICLE;
        }

        public String getFrom() {
            return json.optString("from");
        }

        public String getLabel() {
            return json.optString("label");
        }

        /**
         * Empty here, whereas in the SDK this reports that the item was shown.
         */
        public void onExpouse(View view) {
        }

        public void onClick(View view) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(json.optString("url")));
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** The placeholder ad: a plain (not video, not app) ad with a title, text and a picture. */
    private static class PlaceholderAd implements NativeMediaADData {
        public ContentAdType getType() {
            return ContentAdType.AD;
        }

        public String getIconUrl() {
            return AD_IMG;
        }

        public String getImgUrl() {
            return AD_IMG;
        }

        public String getTitle() {
            return "广告";
        }

        public String getDesc() {
            return "推广内容";
        }

        public boolean isVideoAD() {
            return false;
        }

        public boolean isVideoLoaded() {
            return false;
        }

        public boolean isPlaying() {
            return false;
        }

        public void bindView(MediaView view, boolean useDefaultController) {
        }

        public void play() {
        }

        public void setMediaListener(MediaListener listener) {
        }

        public void setVolumeOn(boolean on) {
        }

        /**
         * Exposure and click reports do nothing in this stub, unlike the SDK, which records them
         * and on a click opens the ad's target.
         */
        public void onExposured(View view) {
        }

        public void onClicked(View view) {
        }

        public void preLoadVideo() {
        }

        public boolean isAPP() {
            return false;
        }

        public int getAPPStatus() {
            return 0;
        }

        public int getProgress() {
            return 0;
        }

        public void resume() {
        }

        public void onScroll(int position, View listView) {
        }

        public void stop() {
        }

        public void destroy() {
        }
    }
}
