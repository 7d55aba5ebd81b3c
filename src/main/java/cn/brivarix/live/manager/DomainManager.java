/*
 * Keeps two host tables for the networking code: a map from primary domains to backup domains,
 * which replaceUrl uses to rewrite request URLs, and a list of image domains, which
 * needAppendParams uses to decide whether a URL gets extra parameters. Both tables are first
 * built, when the singleton is created, from JSON cached in SPConfigUtil. initBackDominInfo later
 * fetches a signed remote config, caches each section under the same keys and parses it again.
 * Parsing and both lookups are synchronized on the instance, so the asynchronous HTTP callback can
 * update the tables while other threads read them.
 */
package cn.brivarix.live.manager;

import cn.brivarix.live.constants.HttpConfig;
import cn.brivarix.live.main.MainApplication;
import cn.brivarix.live.util.AppUtils;
import cn.brivarix.live.util.Logger;
import cn.brivarix.live.util.SPConfigUtil;
import cn.brivarix.live.util.StringUtils;
import cn.brivarix.live.util.Utils;
import cn.brivarix.live.util.network.HttpUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 域名管理类.
 */
public class DomainManager {

    /**
     * Created on the first getInstance call, and the constructor reads both cached tables from
     * storage.
     */
    private static DomainManager instance;
    /**
     * Pairs of primary domain and backup domain, rebuilt in full on each successful parse, never
     * holding an empty value or a value equal to its key.
     */
    private HashMap<String, String> backupDomainMap = new HashMap<String, String>();
    /**
     * Image hosts matched by substring, seeded with one built-in host and only ever grown,
     * skipping duplicates and empty strings.
     */
    private List<String> imageDomains = new ArrayList<String>();

    /**
     * 获取单例对象.
     * @return 单例对象.
     */
    public static DomainManager getInstance() {
        if (instance == null) {
            instance = new DomainManager();
        }
        return instance;
    }

    private DomainManager() {
        // Added before loading, so the built-in host stays first and is kept even when no cached
        // list exists.
        imageDomains.add("static.images.example");
        loadBackupDomains();
        loadImageDomains();
    }

    /**
     * 初始化备份域名信息.
     */
    public void initBackDominInfo() {
        String url = buildConfigUrl();
        Request request = new Request.Builder().url(url).get().build();
        // Runs asynchronously, so until the callback fires, lookups use whatever the constructor
        // loaded from the cache.
        HttpUtils.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // On network failure the cached JSON is parsed again, so the tables keep the last
                // saved config.
                loadBackupDomains();
                loadImageDomains();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Non-200 or bodyless responses fall back to the cache, and any body is closed
                // first so the connection is released.
                if (response == null || response.code() != 200 || response.body() == null) {
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }
                    loadBackupDomains();
                    loadImageDomains();
                    return;
                }
                // string() reads the whole body and closes it, so the body can only be read once.
                String jsonStr = response.body().string();
                Logger.i("TAG", "onresponse:" + jsonStr);
                JSONObject jsonObject = null;
                try {
                    jsonObject = JSON.parseObject(jsonStr);
                } catch (Exception e) {
                    if (HttpConfig.DEV_MODEL) {
                        e.printStackTrace();
                    }
                }
                // Unparseable JSON leaves the tables as they are and does not reload the cache.
                if (jsonObject == null) {
                    return;
                }
                if (jsonObject.containsKey("backupdomin")) {
                    String backupJsonStr = jsonObject.getString("backupdomin");
                    // The raw section is cached before parsing, so the next start-up loads this
                    // text even if it fails to parse now.
                    SPConfigUtil.save("SP_BACKUP_DOMIN_CONFIG", backupJsonStr);
                    parseBackupDomains(backupJsonStr);
                }
                if (jsonObject.containsKey("imagedomin")) {
                    String imageJsonStr = jsonObject.getString("imagedomin");
                    // This key, trailing space included, must match the one in loadImageDomains or
                    // the cached list is not found.
                    SPConfigUtil.save("SP_IMAGE_DOMIN_CONFIG ", imageJsonStr);
                    parseImageDomains(imageJsonStr);
                }
            }
        });
    }

    /**
     * 加载备份域名信息.
     */
    private void loadBackupDomains() {
        String backupDomainStr = SPConfigUtil.load("SP_BACKUP_DOMIN_CONFIG");
        if (StringUtils.isNotEmpty(backupDomainStr)) {
            parseBackupDomains(backupDomainStr);
        }
    }

    /**
     * 解析备份域名信息.
     * @param backupDomainStr json格式的备份域名信息.
     */
    private synchronized void parseBackupDomains(String backupDomainStr) {
        // Empty input returns early and leaves the current map untouched instead of clearing it.
        if (StringUtils.isEmpty(backupDomainStr)) {
            return;
        }
        JSONObject backupDomains = null;
        try {
            backupDomains = JSON.parseObject(backupDomainStr);
        } catch (Exception e) {
            if (HttpConfig.DEV_MODEL) {
                e.printStackTrace();
            }
        }
        if (backupDomains == null) {
            return;
        }
        if (backupDomainMap == null) {
            backupDomainMap = new HashMap<>();
        }
        // Cleared only after the JSON has parsed, so a bad string never empties a working map. For
        // example, {"a.example":"b.example","c.example":"c.example"} keeps only a.example ->
        // b.example, because the self-mapping is dropped below.
        backupDomainMap.clear();
        for (String key : backupDomains.keySet()) {
            if (StringUtils.isEmpty(key)) {
                continue;
            }
            if (!backupDomains.containsKey(key)) {
                continue;
            }
            String value = backupDomains.getString(key);
            if (StringUtils.isNotEmpty(value) && !key.equals(value)) {
                backupDomainMap.put(key, value);
            }
        }
    }

    /**
     * 加载图片域名信息.
     */
    private void loadImageDomains() {
        // No emptiness check is needed here because parseImageDomains does it.
        String imageDomainStr = SPConfigUtil.load("SP_IMAGE_DOMIN_CONFIG ");
        parseImageDomains(imageDomainStr);
    }

    /**
     * 解析图片域名信息并添加到列表中.
     * @param imageDomainStr json格式的图片域名字符串数组.
     */
    private synchronized void parseImageDomains(String imageDomainStr) {
        if (StringUtils.isEmpty(imageDomainStr)) {
            return;
        }
        JSONArray imageDomains = null;
        try {
            imageDomains = JSON.parseArray(imageDomainStr);
        } catch (Exception e) {
            if (HttpConfig.DEV_MODEL) {
                e.printStackTrace();
            }
        }
        if (imageDomains == null) {
            return;
        }
        if (this.imageDomains == null) {
            this.imageDomains = new ArrayList<>();
            this.imageDomains.add("static.images.example");
        }
        // Entries are appended and never removed, so a host dropped from a newer config stays
        // matched for the life of the instance.
        for (Object imageObj : imageDomains) {
            // Array items that are not strings, such as numbers or objects, are ignored.
            if (!(imageObj instanceof String)) {
                continue;
            }
            String image = (String) imageObj;
            if (StringUtils.isNotEmpty(image) && !this.imageDomains.contains(image)) {
                this.imageDomains.add(image);
            }
        }
    }

    /**
     * 拼接备份域名配置的请求地址.
     * @return 请求地址.
     */
    private String buildConfigUrl() {
        // Seconds since the epoch, and the same value goes into both the nwtime parameter and the
        // signed string.
        long nwTime = System.currentTimeMillis() / 1000;
        String version = AppUtils.getVersionName(MainApplication.get());
        // 盐值 + 时间戳的md5
        String sign = Utils.MD5("YOUR_SIGN_SALT" + String.valueOf(nwTime));

        // Placeholders are filled by plain text replacement, and an empty sign or version leaves
        // its bracketed placeholder in the URL.
        String configUrl = "http://conf.appconfig.example/app_conf?nwtime=[nwtime]&sign=[sign]&app=YOUR_APP_ID&version=[version]";
        configUrl = configUrl.replace("[nwtime]", String.valueOf(nwTime));
        if (StringUtils.isNotEmpty(sign)) {
            configUrl = configUrl.replace("[sign]", sign);
        }
        if (StringUtils.isNotEmpty(version)) {
            configUrl = configUrl.replace("[version]", version);
        }
        return configUrl;
    }

    /**
     * 请求地址替换.
     * @param originUrl 原始请求地址.
     * @return 替换后的地址.
     */
    public synchronized String replaceUrl(String originUrl) {
        if (StringUtils.isEmpty(originUrl) || backupDomainMap == null || backupDomainMap.size() == 0) {
            return originUrl;
        }
        // HashMap order is unspecified, so when several keys occur in one URL, which one is
        // applied is not fixed, and only that first match is used.
        for (String key : backupDomainMap.keySet()) {
            if (StringUtils.isEmpty(key)) {
                continue;
            }
            if (originUrl.contains(key)) {
                String replaceDomain = backupDomainMap.get(key);
                if (StringUtils.isNotEmpty(replaceDomain)) {
                    originUrl = originUrl.replace(key, replaceDomain);
                }
                break;
            }
        }
        return originUrl;
    }

    /**
     * 判断当前url是否需要附加参数.
     * @param originUrl 当前的请求地址.
     * @return true表示需要.
     */
    public synchronized boolean needAppendParams(String originUrl) {
        if (StringUtils.isEmpty(originUrl)) {
            return false;
        }
        // With an empty list, only the built-in host counts.
        if (imageDomains == null || imageDomains.size() == 0) {
            return originUrl.contains("static.images.example");
        }
        for (String domain : imageDomains) {
            if (StringUtils.isEmpty(domain)) {
                continue;
            }
            // A substring match, so the domain may appear anywhere in the URL, including the path
            // or query.
            if (originUrl.contains(domain)) {
                return true;
            }
        }
        return false;
    }
}
