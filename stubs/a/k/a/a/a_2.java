package a.k.a.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import a.k.a.a.e.c_2;

import java.util.List;

/**
 * Stand-in for the common RecyclerView adapter library the app was built with, which no registry
 * serves under these names: one layout for every item, bound through a(holder, item, position).
 */
public abstract class a_2<T> extends RecyclerView.Adapter<c_2> {
    public final Context context;
    public final int layoutId;
    public final List<T> items;

    public a_2(Context context, int layoutId, List<T> items) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
    }

    public abstract void a(c_2 holder, T item, int position);

    @NonNull
    @Override
    public c_2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new c_2(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull c_2 holder, int position) {
        a(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
