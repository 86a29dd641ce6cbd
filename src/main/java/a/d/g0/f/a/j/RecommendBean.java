/*
 * A serializable record of one recommended app, handed whole through an Intent extra; toString
 * shows its package and weight.
 */
package a.d.g0.f.a.j;

import java.io.Serializable;

/**
 * One recommended app of the list.
 */
public class RecommendBean implements Serializable {
    public String description;
    public String icon_url;
    public String package_name;
    public String title;
    public int weight;

    @Override
    public String toString() {
        return package_name + " (" + weight + ")";
    }
}
