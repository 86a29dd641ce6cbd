/*
 * Loads the list of recommended apps, preferring a cached copy and otherwise downloading a JSON
 * document. Downloaded entries are dropped if they are this app's own package or an installed
 * package, and their icons are preloaded. A non-empty result is written to the cache. Every thrown
 * error increments a static failure counter, and after three failures only the cache is consulted.
 * Both methods need RecommendManager.appContext to be set first.
 */
package app.recommend;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import a.d.g0.f.a.j.RecommendBean;
import a.d.g0.f.a.j.RecommendList;
import a.d.g0.f.b.DataCache;
import shared.recommend.data.prefs.AppUtils;

import com.bumptech.glide.Glide;

public class RecommendLoader {

    /**
     * Counts fetch attempts that threw; it is not reset in this class, so after three failures
     * network fetching stops for the rest of the process.
     */
    public static int failCount;

    public static RecommendList fetchRemoteList() {
        try {
            // A cache hit returns without any network request and leaves failCount unchanged.
            RecommendList recommendList = getCachedList();
            if (recommendList != null) {
                return recommendList;
            }

            // Example: after three thrown errors failCount is 3, so every later call that finds no
            // cache returns null at once.
            if (failCount >= 3) return null;

            Log.v("xx", "reqeustRecommendList start");
            // The system property "recommend.url" overrides the built-in address when set.
            String RECOMMEND_URL = System.getProperty("recommend.url", "https://raw.githubusercontent.com/example-dev/apprecommend/master/android_app/commend_app.json");
            URL url = new URL(RECOMMEND_URL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.connect();

            StringBuffer buffer = new StringBuffer();
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String line;
            while ((line = br.readLine()) != null) {
                buffer.append(new String(line.getBytes("UTF-8")));
            }
            br.close();
            conn.disconnect();
            Log.v("xx", "reqeustRecommendList end ");

            JSONObject json = new JSONObject(buffer.toString());
            JSONArray values = json.getJSONArray("list");

            recommendList = new RecommendList();
            recommendList.list = new ArrayList<>();
            JSONObject value;
            for (int i = 0; i < values.length(); i++) {
                value = values.getJSONObject(i);

                RecommendBean bean = new RecommendBean();
                String package_name = value.getString("package_name");
                // Entries for this app or an already installed package are skipped, so they are
                // never shown or cached.
                if (RecommendManager.appContext.getPackageName().equals(package_name) || AppUtils.isInstalled(package_name)) {
                    continue;
                }

                bean.description = value.getString("description");
                bean.icon_url = value.getString("icon_url");
                bean.package_name = package_name;
                bean.title = value.getString("title");
                // A missing or non-numeric field throws JSONException, which aborts the whole list
                // and counts as one failure.
                bean.weight = value.getInt("weight");

                recommendList.list.add(bean);

                // 预加载图标
                Glide.with(RecommendManager.appContext).load(bean.icon_url).preload();
            }

            // An empty result, for example when every entry was filtered out, is returned but not
            // cached, so the next call downloads again.
            if (recommendList.list != null && recommendList.list.size() > 0) {
                // 保存 72 小时
                DataCache.from(RecommendManager.appContext).put("recommond_cache", recommendList, 60 * 60 * 72);
            }

            return recommendList;
        } catch (Throwable e) {
            Log.e("xx", "reqeustRecommendList error " + e.getMessage());
            e.getMessage();
            // Network, parsing and preload errors all end here, so the method returns null.
            failCount++;
        }
        return null;
    }

    public static RecommendList getCachedList() {
        try {
            // A stored object of another type makes the cast throw; that is caught and the method
            // returns null.
            Object obj = DataCache.from(RecommendManager.appContext).get("recommond_cache");
            if (obj != null) {
                return (RecommendList) obj;
            }
        } catch (Throwable e) {
            e.getMessage();
        }
        return null;
    }
}
