package app.recommend;

import a.d.g0.f.a.j.RecommendList;

/**
 * Get the cache list,and prepare data to show.
 */

public final class CacheInitTask implements Runnable {

    /**
     * Loads the cached list into the shared provider so items can be picked without a network
     * request. With no cache, the provider keeps whatever it held.
     */
    @Override
    public void run() {
        RecommendList recommendList = RecommendLoader.getCachedList();
        if (recommendList != null) {
            RecommendManager.getInstance().provider.replaceItems(recommendList.list);
        }
    }
}
