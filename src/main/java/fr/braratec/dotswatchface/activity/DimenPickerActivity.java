/*
 * Shows a list of labeled icons, each standing for an integer dimension value, and returns the
 * value of the tapped row to the caller. onCreate takes the labels, the values, an icon array
 * resource and the current value from the launching intent, then centers the first row whose value
 * matches. DimenAdapter binds the label, value and icon resource id into a DimenItemView, which
 * keeps the value as its circle's tag. onClick reads that tag and returnDimen sends it back, and
 * the icon TypedArray stays open until onDestroy recycles it.
 */
package fr.braratec.dotswatchface.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.view.BoxInsetLayout;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.braratec.dotswatchface.R;
import fr.braratec.watchfacelibrary.util.Logger;

/**
 * Watch-side picker activity which lets the user choose a dimension value from a list.
 */
public class DimenPickerActivity extends Activity
        implements WearableListView.ClickListener, WearableListView.OnScrollListener {

    private static final String TAG = "DimenPickerActivity";

    /**
     * Kept as a field because the adapter resolves icon ids from it on every bind, so it must
     * outlive onCreate until onDestroy.
     */
    private TypedArray dimenIcons;

    /**
     * Shared by onCreate, which sets the title, and onAbsoluteScrollChange, which slides the
     * header with the list.
     */
    private TextView headerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_layout);

        // Set up non-scrollable header
        headerText = findViewById(R.id.header);

        // Set up scrollable list
        WearableListView listView = findViewById(R.id.listView);

        // Set the visibility and animation states.
        final RelativeLayout progressContainer = findViewById(R.id.relativeLayout_progress);
        BoxInsetLayout content = findViewById(R.id.content);

        listView.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);

        // The setting name extra becomes the header title. getExtras() is read without a check, so
        // the activity expects to be launched with extras.
        headerText.setText(getIntent().getExtras().getString("extra.setting_name"));

        content.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // Only square screens get content_padding_start as their start padding; round
                // screens keep the layout padding. The view's default inset handling still runs
                // after the change.
                if (!insets.isRound()) {
                    v.setPaddingRelative(
                            getResources()
                                    .getDimensionPixelSize(R.dimen.content_padding_start),
                            v.getPaddingTop(),
                            v.getPaddingEnd(),
                            v.getPaddingBottom());
                }
                return v.onApplyWindowInsets(insets);
            }
        });

        // To improve performance, set to true on the recycler view if changes in content don't change
        // the layout size of the RecyclerView. In this case these elements are fixed size.
        listView.setHasFixedSize(true);

        // Assigns an instance of this class to handle click events on items within the recycler's
        // viewholders.
        listView.setClickListener(this);

        // Assigns an instance of this class to handle non-click events on the wearable list view.
        listView.addOnScrollListener(this);

        // There is no built-in fallback: labels, values and icons all come from the intent. The
        // labels set the row count while values and icons are read at the same index, so the three
        // are expected to have equal lengths.
        String[] dimenLabels = getIntent().getStringArrayExtra("extra.dimen_labels");
        int[] dimenValues = getIntent().getIntArrayExtra("extra.dimen_values");
        // extra.dimen_icons is an array resource id, resolved here into a TypedArray of drawable
        // references.
        dimenIcons = getResources().obtainTypedArray(getIntent().getIntExtra("extra.dimen_icons", 0));

        // A missing extra reads as 0.
        int currentDimen = getIntent().getIntExtra("extra.dimen_current", 0);

        // Compares values, not indices, and the first match wins. Example: with values {2, 4, 6},
        // a current value of 4 gives pos 1; a current value of 5 matches nothing and leaves pos 0,
        // so the first row is centered.
        int pos = 0;
        for (int i = 0; i < dimenValues.length; i++) {
            if (dimenValues[i] == currentDimen) {
                pos = i;
                break;
            }
        }

        // Extra verbose tag
        Logger.logVvVerbose(TAG, "current focus index : " + pos + " for value : " + currentDimen);

        DimenAdapter dimenAdapter = new DimenAdapter(dimenLabels, dimenValues, dimenIcons);
        listView.setAdapter(dimenAdapter);
        listView.scrollToCenter(pos);
        // Set before any tap, so leaving with back reports RESULT_CANCELED; returnDimen overwrites
        // it with RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where the field was never assigned.
        if (dimenIcons != null) {
            dimenIcons.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(WearableListView.ViewHolder listViewHolder) {
        // getDimenValue returns the tag set by bindDimen, which is the dimension value. The result
        // is therefore an entry of extra.dimen_values, not a list index.
        returnDimen(((DimenItemHolder) listViewHolder).dimenItemView.getDimenValue());
    }

    @Override
    public void onTopEmptyRegionClick() {
    }

    @Override
    public void onScrollStateChanged(int scrollState) {
    }

    @Override
    public void onAbsoluteScrollChange(int translation) {
        // Moves the header up along with the list, never below its base position.
        float newTranslation = Math.min(-translation, 0);
        // Example: a scroll of 40 px gives -40 and lifts the header by 40 px. An overscroll of -10
        // px gives min(10, 0) = 0, so the header does not drop below its base.
        headerText.setTranslationY(newTranslation);
    }

    @Override
    public void onScroll(int dy) {
    }

    @Override
    public void onCentralPositionChanged(int centralViewHolderIndex) {
    }

    /**
     * An inner, non-static class so it can reach getResources() for the margin dimension.
     */
    private class DimenAdapter extends WearableListView.Adapter {

        private final String[] labels;
        private final int[] values;
        /**
         * This is the same TypedArray the activity recycles in onDestroy; the adapter only reads
         * from it.
         */
        private TypedArray icons;

        DimenAdapter(String[] labels, int[] values, TypedArray icons) {
            this.labels = labels;
            this.values = values;
            this.icons = icons;
        }

        @Override
        public DimenItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row gets a fresh DimenItemView; viewType is ignored because all rows share one
            // layout.
            return new DimenItemHolder(new DimenItemView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, final int position) {
            DimenItemHolder itemHolder = (DimenItemHolder) holder;

            // getResourceId falls back to 0 when the entry holds no resource reference. The value,
            // not the position, is what ends up in the row's tag.
            itemHolder.dimenItemView.bindDimen(labels[position], values[position], icons.getResourceId(position, 0));
            // A new LayoutParams on every bind means no edge margin carries over when a view is
            // recycled into a middle row.
            RecyclerView.LayoutParams params =
                    new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

            int margin = (int) getResources()
                    .getDimension(R.dimen.digital_config_color_picker_item_margin);
            // Only the first row gets a top margin and only the last row a bottom one. Example:
            // with 3 labels, row 0 gets the top margin, row 2 the bottom margin and row 1 none. A
            // one-row list matches position 0 first and gets only the top margin.
            if (position == 0) {
                params.setMargins(0, margin, 0, 0);
            } else if (position == labels.length - 1) {
                params.setMargins(0, 0, 0, margin);
            } else {
                params.setMargins(0, 0, 0, 0);
            }
            itemHolder.itemView.setLayoutParams(params);
        }

        @Override
        public int getItemCount() {
            // The row count comes from the labels alone.
            return labels.length;
        }
    }

    private static class DimenItemHolder extends WearableListView.ViewHolder {

        /**
         * Gives typed access to the DimenItemView that is also passed to super as itemView.
         */
        private final DimenItemView dimenItemView;

        DimenItemHolder(DimenItemView dimenItemView) {
            super(dimenItemView);
            this.dimenItemView = dimenItemView;
        }
    }

    /**
     * A row with a label and an icon circle. It moves between a normal look (full radius, opaque)
     * and a shrunk look (75% radius, half alpha) over 150 ms.
     */
    private static class DimenItemView extends LinearLayout
            implements WearableListView.OnCenterProximityListener {

        private final TextView label;
        private final CircledImageView circle;

        /**
         * Read once from the inflated layout. All later animations and snaps target this value or
         * 75% of it.
         */
        private final float normalRadius;
        private final float shrunkRadius;

        /**
         * The constructor values are always replaced by setFloatValues before each start, so they
         * serve only as initial settings.
         */
        private final ObjectAnimator shrinkRadiusAnimator;
        private final ObjectAnimator shrinkAlphaAnimator;
        private final ObjectAnimator shrinkLabelAlphaAnimator;
        private final AnimatorSet shrinkSet;

        private final ObjectAnimator growRadiusAnimator;
        private final ObjectAnimator growAlphaAnimator;
        private final ObjectAnimator growLabelAlphaAnimator;
        private final AnimatorSet growSet;

        public DimenItemView(Context context) {
            super(context);

            View.inflate(context, R.layout.picker_item, this);
            label = findViewById(R.id.label);
            circle = findViewById(R.id.circle);

            normalRadius = circle.getCircleRadius();
            // Example: a normal radius of 40 px gives a shrunk radius of 30 px.
            shrunkRadius = 0.75f * normalRadius;

            shrinkRadiusAnimator = ObjectAnimator.ofFloat(circle, "circleRadius", new float[] { normalRadius, shrunkRadius });
            shrinkAlphaAnimator = ObjectAnimator.ofFloat(circle, "alpha", new float[] { 1.0f, 0.5f });
            shrinkLabelAlphaAnimator = ObjectAnimator.ofFloat(label, "alpha", new float[] { 1.0f, 0.5f });
            // Each set animates the circle radius, the circle alpha and the label alpha together
            // over 150 ms.
            shrinkSet = new AnimatorSet().setDuration(150);
            shrinkSet.playTogether(shrinkRadiusAnimator, shrinkLabelAlphaAnimator, shrinkAlphaAnimator);

            growRadiusAnimator = ObjectAnimator.ofFloat(circle, "circleRadius", new float[] { shrunkRadius, normalRadius });
            growAlphaAnimator = ObjectAnimator.ofFloat(circle, "alpha", new float[] { 0.5f, 1.0f });
            growLabelAlphaAnimator = ObjectAnimator.ofFloat(label, "alpha", new float[] { 0.5f, 1.0f });
            growSet = new AnimatorSet().setDuration(150);
            growSet.playTogether(growRadiusAnimator, growLabelAlphaAnimator, growAlphaAnimator);
        }

        @Override
        public void onCenterPosition(boolean animate) {
            // When animating, a running shrink is cancelled and the grow starts from the current
            // radius and alpha, so a half-finished shrink reverses without a jump. Example:
            // stopped at 35 on its way from 40 to 30, the circle grows from 35 to 40. A grow
            // already running is left to finish. Without animation, the values snap straight to
            // normal.
            if (animate) {
                shrinkSet.cancel();
                if (!growSet.isRunning()) {
                    growRadiusAnimator.setFloatValues(circle.getCircleRadius(), normalRadius);
                    growAlphaAnimator.setFloatValues(circle.getAlpha(), 1.0f);
                    growLabelAlphaAnimator.setFloatValues(label.getAlpha(), 1.0f);
                    growSet.start();
                }
            } else {
                growSet.cancel();
                circle.setCircleRadius(normalRadius);
                circle.setAlpha(1.0f);
                label.setAlpha(1.0f);
            }
        }

        @Override
        public void onNonCenterPosition(boolean animate) {
            // On true, animates from the current values toward the shrunk radius and half alpha,
            // using the same cancel and restart rules as onCenterPosition(boolean).
            if (animate) {
                growSet.cancel();
                if (!shrinkSet.isRunning()) {
                    shrinkRadiusAnimator.setFloatValues(circle.getCircleRadius(), shrunkRadius);
                    shrinkAlphaAnimator.setFloatValues(circle.getAlpha(), 0.5f);
                    shrinkLabelAlphaAnimator.setFloatValues(label.getAlpha(), 0.5f);
                    shrinkSet.start();
                }
            } else {
                shrinkSet.cancel();
                circle.setCircleRadius(shrunkRadius);
                circle.setAlpha(0.5f);
                label.setAlpha(0.5f);
            }
        }

        /**
         * Shows the label and icon, and keeps the value in the circle tag, where getDimenValue
         * finds it on click. Rebinding a recycled view overwrites the tag with the new row's
         * value.
         */
        private void bindDimen(String dimenLabel, int dimenValue, int drawable) {
            label.setText(dimenLabel);
            circle.setImageResource(drawable);
            circle.setTag(dimenValue);
        }

        private int getDimenValue() {
            // Unboxes the tag set in bindDimen, so it is only meaningful after this view has been
            // bound.
            return (Integer) circle.getTag();
        }
    }

    private void returnDimen(int dimen) {
        Logger.logVerbose(TAG, "selectDimen.dimen = " + dimen);

        Intent intent = new Intent();
        // The value travels under extra.picked_dimen with RESULT_OK, replacing the cancelled
        // result set in onCreate.
        intent.putExtra("extra.picked_dimen", dimen);
        setResult(RESULT_OK, intent);
        finish();

        // Called right after finish() so this fade pair replaces the default exit transition.
        overridePendingTransition(R.anim.animation_in_alpha_rtl, R.anim.animation_out_alpha_ltr);
    }
}
