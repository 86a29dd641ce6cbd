package a.k.a.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import a.k.a.a.e.ItemViewHolder;

import java.util.List;

/**
 * Stand-in for the common RecyclerView adapter library the app was built with, which no registry
 * serves: one layout for every item, bound through bind(holder, item, position).
 */
public abstract class ItemAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {
    public final Context context;
    public final int layoutId;
    public final List<T> items;

    public ItemAdapter(Context context, int layoutId, List<T> items) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
    }

    public abstract void bind(ItemViewHolder holder, T item, int position);

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        bind(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
