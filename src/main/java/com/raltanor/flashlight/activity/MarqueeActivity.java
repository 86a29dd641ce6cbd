/*
 * Lets the user type a text, pick a background colour from a five-column grid, and show the text
 * scrolling in a marquee view over the editor. Confirm switches to the marquee; the back button,
 * the back key and returnToEditor switch back to the editor through showEditor. The text and
 * colour are saved in the instance state and restored before the views are built. The marquee
 * stops in onPause and restarts with the saved text in onResume.
 */
package com.raltanor.flashlight.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.tracking.EventTracker;
import app.device.ScreenUtils;
import app.menu.SpaceItemDecoration;
import app.ui.res.colors.AppPrefs;

import a.k.a.a.ItemAdapter;
import a.k.a.a.e.ItemViewHolder;

import com.flashlight.superled.freeflashlight.R;
import com.raltanor.flashlight.view.VerticalMarqueeView;

import java.util.ArrayList;

public class MarqueeActivity extends AppCompatActivity {

    public EditText marqueeEdit;
    public VerticalMarqueeView marqueeView;
    public ImageView backButton;
    /**
     * Set only when confirm has non-empty text, or from saved state; onResume uses it to restart
     * scrolling.
     */
    public String marqueeText;

    public ArrayList<Integer> colorList = new ArrayList<>();
    /**
     * Holds a colour value, with 0 meaning none chosen. The grid pads every cell whose colour
     * equals this value.
     */
    public int selectedColor = 0;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MarqueeActivity.class));
        activity.overridePendingTransition(R.anim.slide_bottom_in, 0);
    }

    /**
     * A static entry that just calls showEditor on the given activity.
     */
    public static void returnToEditor(MarqueeActivity activity) {
        activity.showEditor();
    }

    @Override
    public void finish() {
        super.finish();
        // The slide-out on finish pairs with the slide-in that start plays.
        overridePendingTransition(0, R.anim.slide_bottom_out);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScreenUtils.setTransparentStatusBar(this);

        EventTracker.trackScreen("marquee");

        // restore field's value
        if (savedInstanceState != null) {
            marqueeText = savedInstanceState.getString("text");
            selectedColor = savedInstanceState.getInt("color");
        }

        setContentView(R.layout.marquee_layout);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.marquee);
        toolbar.setTitleTextColor(0xFFFFFFFF);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);

        // Colours are added in grid order, five per row. The last entry is added directly with
        // ContextCompat rather than through AppPrefs.addColor.
        AppPrefs.addColor(this, R.color.color_fdff0d, colorList);
        AppPrefs.addColor(this, R.color.color_00ff00, colorList);
        AppPrefs.addColor(this, R.color.color_00ffff, colorList);
        AppPrefs.addColor(this, R.color.color_fc07ff, colorList);
        AppPrefs.addColor(this, R.color.color_4100ff, colorList);

        AppPrefs.addColor(this, R.color.color_fc0700, colorList);
        AppPrefs.addColor(this, R.color.color_1a0081, colorList);
        AppPrefs.addColor(this, R.color.color_008483, colorList);
        AppPrefs.addColor(this, R.color.color_008a00, colorList);
        AppPrefs.addColor(this, R.color.color_bb0480, colorList);

        AppPrefs.addColor(this, R.color.color_8a0100, colorList);
        AppPrefs.addColor(this, R.color.color_7bb407, colorList);
        AppPrefs.addColor(this, R.color.color_7e8081, colorList);
        AppPrefs.addColor(this, R.color.color_bfc0c1, colorList);

        colorList.add(ContextCompat.getColor(this, R.color.color_000000));

        marqueeEdit = findViewById(R.id.marquee_edit);
        // hint shown in a smaller font than the input
        String hint = getString(R.string.marquee_input_hit);
        // If building the smaller hint fails, the failure is swallowed and the hint stays as the
        // layout set it.
        try {
            SpannableString spannableHint = new SpannableString(hint);
            spannableHint.setSpan(new AbsoluteSizeSpan(14, true), 0, spannableHint.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            marqueeEdit.setHint(new SpannedString(spannableHint));
        } catch (Throwable e) {
            e.getMessage();
        }

        int color_length = 5;
        // Cell side = (screen width − six 1 dp gaps − 16 dp margin on each side) / 5. For example,
        // at 1080 px and 3 px per dp: (1080 − 18 − 96) / 5 = 193 after integer division.
        final int itemSize = (ScreenUtils.getRealWidth() - ScreenUtils.dp2px(1) * (color_length + 1) - ScreenUtils.dp2px(16) * 2) / color_length;

        final RecyclerView recyclerView = findViewById(R.id.color_recyclerview);
        // Sized for three rows and four 1 dp gaps, e.g. 4 × 3 + 193 × 3 = 591 px with the numbers
        // above.
        recyclerView.getLayoutParams().height = ScreenUtils.dp2px(1) * 4 + itemSize * 3;
        recyclerView.setLayoutManager(new GridLayoutManager(this, color_length));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(color_length, ScreenUtils.dp2px(1), false));
        recyclerView.setAdapter(new ItemAdapter<Integer>(this, R.layout.color_bg, colorList) {
            @Override
            public void bind(final ItemViewHolder holder, final Integer bean, final int position) {
                holder.getView(R.id.color_frame).getLayoutParams().width = itemSize;
                holder.getView(R.id.color_frame).getLayoutParams().height = itemSize;
                holder.getView(R.id.color_tv).setBackgroundColor(bean);
                // The selected colour shows as a cell with 3 dp padding; all others are bound with
                // none.
                if (selectedColor == bean) {
                    int padding = ScreenUtils.dp2px(3);
                    holder.getView(R.id.color_frame).setPadding(padding, padding, padding, padding);
                } else {
                    holder.getView(R.id.color_frame).setPadding(0, 0, 0, 0);
                }
                holder.getView(R.id.color_frame).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the tapped colour and pads this cell at once. The full rebind
                        // then removes the padding from the cell chosen before.
                        selectedColor = colorList.get(position);
                        int padding = ScreenUtils.dp2px(3);
                        holder.getView(R.id.color_frame).setPadding(padding, padding, padding, padding);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        });

        View confirm = findViewById(R.id.confirm_tv);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = marqueeEdit.getText().toString();
                // Empty text shows a toast and stays in the editor; marqueeText keeps its earlier
                // value.
                if (TextUtils.isEmpty(text)) {
                    ScreenUtils.showShortToast(getString(R.string.marquee_text_empty));
                    return;
                }
                marqueeText = text;

                backButton.setVisibility(View.VISIBLE);
                marqueeView.setVisibility(View.VISIBLE);
                marqueeView.start(marqueeText);

                // With no colour chosen (0), the marquee keeps its current background.
                if (selectedColor != 0) {
                    marqueeView.setBackgroundColor(selectedColor);
                }
                // update edittext field focus state.
                marqueeEdit.clearFocus();
                marqueeEdit.setFocusable(false);
                marqueeEdit.setFocusableInTouchMode(false);
            }
        });

        // Assigned after the confirm listener is set. That is enough because the listener only
        // reads these views on a click, after onCreate has returned.
        backButton = findViewById(R.id.back_iv);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnToEditor(MarqueeActivity.this);
            }
        });
        marqueeView = findViewById(R.id.marquee_view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // While the marquee is showing, back returns to the editor instead of closing the
        // activity.
        if (marqueeView.getVisibility() == View.VISIBLE) {
            showEditor();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hides and stops the marquee, then makes the field editable again after confirm disabled its
     * focus.
     */
    public final void showEditor() {
        backButton.setVisibility(View.GONE);
        marqueeView.setVisibility(View.GONE);
        marqueeView.stop();
        // update edittext field state.
        marqueeEdit.setFocusable(true);
        marqueeEdit.setFocusableInTouchMode(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // pause scroll
        if (marqueeView.getVisibility() == View.VISIBLE) {
            marqueeView.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scrolling restarts with marqueeText only if the marquee was showing when paused.
        if (marqueeView.getVisibility() == View.VISIBLE) {
            marqueeView.start(marqueeText);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save status
        outState.putString("text", marqueeText);
        outState.putInt("color", selectedColor);
    }
}
