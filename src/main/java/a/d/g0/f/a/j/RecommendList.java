/*
 * A serializable wrapper around a RecommendBean list; the list starts null.
 */
package a.d.g0.f.a.j;

import java.io.Serializable;
import java.util.ArrayList;

public class RecommendList implements Serializable {
    public ArrayList<RecommendBean> list;
}
