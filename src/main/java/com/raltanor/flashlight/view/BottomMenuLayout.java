/*
 * Builds the menu sheet once it is inflated. It finds the toolbar and list, gives the list a
 * MenuAdapter and publishes that adapter in the static itemCallback, so other code can ask for one
 * row to be redrawn. The adapter makes one MenuItem for each entry of TYPES and takes its titles
 * by position from menu_titles. Each bind shows a switch only for types 1, 3, 4 and 5, checked
 * from Preferences, shows the power percentage for type 6 and attaches a new MenuClickListener.
 * SheetCallback shows or hides the toolbar's back arrow as the sheet opens or closes.
 */
package com.raltanor.flashlight.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device.Preferences;
import app.menu.MenuClickListener;

import com.flashlight.superled.freeflashlight.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

/**
 * The bottom sheet of MainActivity: a toolbar on top and one row per menu item, each row handled
 * by a MenuClickListener.
 */
public class BottomMenuLayout extends LinearLayout {
    /**
     * Refreshes the row of a changed item; set by the sheet's adapter.
     */
    public static ItemCallback itemCallback;

    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public MenuAdapter adapter;

    public BottomMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        toolbar = findViewById(R.id.menu_toolbar);
        recyclerView = findViewById(R.id.menu_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MenuAdapter(this);
        recyclerView.setAdapter(adapter);
        // Every inflation overwrites this static field, so it points at the adapter of the sheet
        // built last.
        itemCallback = adapter;
    }

    public interface ItemCallback {
        void onItemChanged(MenuItem item);
    }

    public static class MenuItem {
        public final int type;

        public MenuItem(int type) {
            this.type = type;
        }
    }

    public static class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.RowHolder> implements ItemCallback {
        /**
         * The item types MenuClickListener handles, in the order of the menu_titles array.
         */
        public static final int[] TYPES = {1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 12, 13};

        public final BottomMenuLayout layout;
        public final ArrayList<MenuItem> items = new ArrayList<>();
        public final String[] titles;

        public MenuAdapter(BottomMenuLayout layout) {
            this.layout = layout;
            this.titles = layout.getResources().getStringArray(R.array.menu_titles);
            for (int type : TYPES) {
                items.add(new MenuItem(type));
            }
        }

        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder holder, int position) {
            MenuItem item = items.get(position);
            // Titles are chosen by position, so menu_titles needs at least as many entries as
            // TYPES, or binding throws ArrayIndexOutOfBoundsException.
            holder.title.setText(titles[position]);
            Boolean saved = savedSwitch(item.type);
            // Holders are reused across rows, so both the visibility and the checked state are set
            // on every bind, never left over from an earlier row.
            holder.switchView.setVisibility(saved == null ? View.GONE : View.VISIBLE);
            holder.switchView.setChecked(saved != null && saved);
            // Other rows clear the text for the same reuse reason; with power 80, row 6 shows
            // "80%".
            holder.value.setText(item.type == 6 ? Preferences.INSTANCE.getPower() + "%" : "");
            // A new listener on each bind keeps the click tied to this row's current item and
            // switch.
            holder.itemView.setOnClickListener(new MenuClickListener(this, item, holder.switchView));
        }

        /**
         * The saved setting of a switch row, or null for a row without a switch.
         */
        public Boolean savedSwitch(int type) {
            // Types 2, 6, 7 and 9 to 13 fall to the default and get no switch.
            switch (type) {
                case 1:
                    return Preferences.INSTANCE.isAutoOn();
                case 3:
                    return Preferences.INSTANCE.isNotification();
                case 4:
                    return Preferences.INSTANCE.isStayOn();
                case 5:
                    return Preferences.INSTANCE.isShake();
                default:
                    return null;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onItemChanged(MenuItem item) {
            // Checks every row and refreshes each one whose type matches; the entries of TYPES are
            // distinct, so at most one row is refreshed.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).type == item.type) {
                    notifyItemChanged(i);
                }
            }
        }

        public static class RowHolder extends RecyclerView.ViewHolder {
            public final TextView title;
            public final TextView value;
            public final SwitchCompat switchView;

            public RowHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.menu_title);
                value = itemView.findViewById(R.id.menu_value);
                switchView = itemView.findViewById(R.id.menu_switch);
            }
        }
    }

    /**
     * Shows the toolbar's collapse button only while the sheet is open.
     */
    public static class SheetCallback extends BottomSheetBehavior.BottomSheetCallback {
        public final BottomMenuLayout layout;

        public SheetCallback(BottomMenuLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Other states, such as dragging or settling, leave the icon as it was.
            if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                layout.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                layout.toolbar.setNavigationIcon(null);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    }
}
