/*
 * Sets up process-wide state when the application starts. It publishes the application context to
 * static fields read by other classes, opens the "recommend" shared preferences, and queues two
 * background tasks on a shared executor: cache setup and a remote recommendation fetch. It then
 * starts crash reporting and installs a static rating callback that logs the user's choice as an
 * analytics event.
 */
package com.raltanor.flashlight;

import android.content.Context;
import android.os.Bundle;

import app.common.analytics.Analytics;
import app.common.promo.apps.concurrent.ThreadPools;
import a.d.g0.f.a.j.RecommendList;
import app.recommend.CacheInitTask;
import app.recommend.RecommendLoader;
import app.recommend.RecommendManager;
import app.device.ScreenUtils;
import android.app.Application;
import shared.recommend.data.prefs.AppUtils;

import com.github.dalrarix.RateAppActivity;
import com.tencent.bugly.crashreport.CrashReport;

public class App extends Application {

    /**
     * Assigned once in onCreate and null before that; static so that activities and callbacks can
     * reach the application context without holding one of their own.
     */
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;

        ScreenUtils.appContext = this;
        RecommendManager.appContext = this;
        AppUtils.prefs = getSharedPreferences("recommend", MODE_PRIVATE);

        // Queued only after the static contexts and preferences above are assigned, so the task
        // sees them when it runs.
        ThreadPools.executor.execute(new CacheInitTask());
        // Fetches the list once per start (a cached list is used without a request).
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                RecommendList recommendList = RecommendLoader.fetchRemoteList();
                // A null list leaves the provider's current items unchanged; only a fetched list
                // replaces them.
                if (recommendList != null) {
                    RecommendManager.getInstance().provider.replaceItems(recommendList.list);
                }
            }
        });

        CrashReport.initCrashReport(this);

        // Both branches log the same event name and differ only in the "result" value. They use
        // the static application context rather than an activity because the callback is held
        // statically.
        RateAppActivity.sCallback = new RateAppActivity.RatingCallback() {
            @Override
            public void onFiveStar() {
                Analytics mFirebaseAnalytics = Analytics.getInstance(appContext);
                Bundle bundle = new Bundle();
                bundle.putString("result", "five_start");
                mFirebaseAnalytics.logEvent("sendRatting", bundle);
            }

            @Override
            public void onReject() {
                Analytics mFirebaseAnalytics = Analytics.getInstance(appContext);
                Bundle bundle = new Bundle();
                bundle.putString("result", "reject");
                mFirebaseAnalytics.logEvent("sendRatting", bundle);
            }
        };
    }
}
