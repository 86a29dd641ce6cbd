/*
 * Holds recommendation items and picks one with probability proportional to its weight. Every
 * method is synchronized on the instance, so picks, removals and replacements never interleave.
 */
package app.recommend;

import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

import a.d.g0.f.a.j.RecommendBean;

public class RecommendProvider {

    public ArrayList<RecommendBean> items = new ArrayList<>();

    /**
     * A single Random is shared by all providers.
     */
    public static Random random = new Random();

    public synchronized RecommendBean pickRandomItem() {

        int weightSum = 0;
        for (RecommendBean item : items) {
            weightSum += item.weight;
        }

        // An empty list, or weights that sum to zero or less, yields null.
        if (weightSum <= 0) {
            Log.e("DataProvider", "Error weightSum " + weightSum);
            return null;
        }
        // 按权重在 [0, weightSum) 内取一个随机值
        Integer n = random.nextInt(weightSum);
        Integer m = 0;
        for (RecommendBean item : items) {
            // Example: weights 2 and 5 give a sum of 7; with n=4 the range [0,2) misses, m becomes
            // 2, and [2,7) selects the second item. An item with zero weight is never chosen.
            if (m <= n && n < m + item.weight) {
                return item;
            } else {
                m += item.weight;
            }
        }
        return null;
    }

    public synchronized void removeItem(RecommendBean bean) {
        try {
            items.remove(bean);
        } catch (Throwable t) {
            t.getMessage();
        }
    }

    public synchronized void replaceItems(ArrayList<RecommendBean> list) {
        items.clear();
        // A null list makes addAll throw NullPointerException after the old items are already
        // cleared.
        items.addAll(list);
    }

}
