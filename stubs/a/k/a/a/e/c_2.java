package a.k.a.a.e;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the adapter library's view holder (see a.k.a.a.a_2): c(id) finds a view of the
 * item once and keeps it.
 */
public class c_2 extends RecyclerView.ViewHolder {
    public final SparseArray<View> views = new SparseArray<>();

    public c_2(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T c(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }
}
