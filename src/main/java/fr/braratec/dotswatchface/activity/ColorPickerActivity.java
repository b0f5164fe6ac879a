/*
 * Shows a scrolling list of named color circles and returns the tapped color to the caller as an
 * activity result. onCreate reads the color array resource, the labels and the current color from
 * the launching intent, falling back to built-in arrays, and then centers the row whose color
 * matches. ColorAdapter binds each label and color into a ColorItemView through ColorItemHolder.
 * Each view shrinks or grows its circle as it leaves or reaches the list center. A tap goes
 * through onClick to returnColor, which replaces the default cancelled result with the picked
 * color and closes the activity.
 */
package fr.braratec.dotswatchface.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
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
 * Watch-side picker activity which lets the user choose a color from a list.
 */
public class ColorPickerActivity extends Activity
    implements WearableListView.ClickListener, WearableListView.OnScrollListener {

  private static final String TAG = "ColorPickerActivity";

  /**
   * Kept as a field because the adapter reads colors from this array on every bind, so it must
   * stay alive until onDestroy recycles it.
   */
  private TypedArray colorValues;
  /**
   * Shared by onCreate, which sets the title, and onAbsoluteScrollChange, which slides the header
   * with the list.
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

    // The setting name extra becomes the header title. getExtras() is read without a check, so the
    // activity expects to be launched with extras.
    headerText.setText(getIntent().getExtras().getString("extra.setting_name"));

    content.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
      @Override
      public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        // Only square screens get content_padding_start as their start padding; round screens keep
        // the layout's own padding. Returning the view's own onApplyWindowInsets result keeps the
        // default inset handling after the padding change.
        if (!insets.isRound()) {
          v.setPaddingRelative(
              getResources().getDimensionPixelSize(R.dimen.content_padding_start),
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

    // If there was a color values passed as extra then use that color
    if (getIntent().getIntExtra("extra.color_values", 0) != 0) {
      // A nonzero extra.color_values is taken as an array resource id. Zero, which is also what a
      // missing extra reads as, selects the built-in material color array.
      colorValues = getResources()
          .obtainTypedArray(getIntent().getIntExtra("extra.color_values", 0));
    } else {
      colorValues = getResources().obtainTypedArray(R.array.material_colors_values_array);
    }

    // Labels follow the same rule as the values: the extra wins when present, otherwise the
    // built-in label array is used. The adapter takes its row count from the labels and reads
    // colors at the same index, so the two arrays are expected to line up one to one.
    String[] colorLabels;

    // If there was a color labels passed as extra then use that color label
    if (getIntent().getStringArrayExtra("extra.color_labels") != null) {
      colorLabels = getIntent().getStringArrayExtra("extra.color_labels");
    } else {
      colorLabels = getResources().getStringArray(R.array.material_colors_labels_array);
    }

    // A missing extra reads as 0.
    int currentColor = getIntent().getIntExtra("extra.color_current", 0);

    // A linear search for the first entry equal to currentColor. With no match, pos stays 0 and
    // the first row is centered. Example: if entries 2 and 5 both hold currentColor, the break
    // stops at 2.
    int pos = 0;
    for (int i = 0; i < colorValues.length(); i++) {
      if (colorValues.getColor(i, 0) == currentColor) {
        pos = i;
        break;
      }
    }

    // Extra verbose tag
    Logger.logVvVerbose(TAG, "current focus index : " + pos + " for value : " + currentColor);

    ColorAdapter colorAdapter = new ColorAdapter(colorLabels, colorValues);
    listView.setAdapter(colorAdapter);
    listView.scrollToCenter(pos);
    // Set before any tap, so leaving with back reports RESULT_CANCELED; returnColor overwrites it
    // with RESULT_OK.
    setResult(RESULT_CANCELED);
  }

  @Override
  protected void onDestroy() {
    // The null check covers the case where the field was never assigned.
    if (colorValues != null) {
      colorValues.recycle();
    }
    super.onDestroy();
  }

  @Override
  public void onClick(WearableListView.ViewHolder viewHolder) {
    // The color comes from the tapped row's circle, which is the value bindColor passed to
    // setCircleColor, and not from the index tag.
    returnColor(((ColorItemHolder) viewHolder).colorItemView.getDefaultColor());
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
    // Example: a scroll of 40 px gives -40 and lifts the header by 40 px. An overscroll of -10 px
    // gives min(10, 0) = 0, so the header stays put.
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
  private class ColorAdapter extends WearableListView.Adapter {

    private final String[] labels;
    private final TypedArray colors;

    ColorAdapter(String[] labels, TypedArray colors) {
      this.labels = labels;
      this.colors = colors;
    }

    @Override
    public ColorItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Every row gets a fresh ColorItemView; viewType is ignored because all rows share one
      // layout.
      return new ColorItemHolder(new ColorItemView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, final int position) {
      ColorItemHolder colorItemHolder = (ColorItemHolder) holder;

      // Runs on every bind, so a recycled view never keeps the index tag of an earlier row.
      colorItemHolder.colorItemView.setPosition(position);
      colorItemHolder.colorItemView.bindColor(labels[position], colors.getColor(position, 0));
      // A new LayoutParams on every bind means no edge margin carries over when a view is recycled
      // into a middle row.
      RecyclerView.LayoutParams params =
          new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);

      // The int cast drops any fractional pixels of the dimension.
      int margin = (int) getResources()
          .getDimension(R.dimen.digital_config_color_picker_item_margin);
      // Only the first row gets a top margin and only the last row a bottom one. Example: with 5
      // labels, row 0 gets the top margin, row 4 the bottom margin and rows 1 to 3 none. A one-row
      // list matches position 0 first and gets only the top margin.
      if (position == 0) {
        params.setMargins(0, margin, 0, 0);
      } else if (position == labels.length - 1) {
        params.setMargins(0, 0, 0, margin);
      } else {
        params.setMargins(0, 0, 0, 0);
      }
      colorItemHolder.itemView.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
      return labels.length;
    }
  }

  /**
   * Gives typed access to the ColorItemView that is also passed to super as itemView.
   */
  private static class ColorItemHolder extends WearableListView.ViewHolder {

    private final ColorItemView colorItemView;

    ColorItemHolder(ColorItemView colorItemView) {
      super(colorItemView);
      this.colorItemView = colorItemView;
    }
  }

  /**
   * A row with a label and a colored circle. It moves between a normal look (full radius, opaque)
   * and a shrunk look (75% radius, half alpha) over 150 ms.
   */
  private static class ColorItemView extends LinearLayout
      implements WearableListView.OnCenterProximityListener {

    private final TextView label;
    private final CircledImageView circle;

    /**
     * Read once from the inflated layout. Every later animation and snap targets this value or 75%
     * of it.
     */
    private final float normalRadius;
    private final float shrunkRadius;

    /**
     * The start and end values given in the constructor are always replaced by setFloatValues
     * before each start, so they serve only as initial settings.
     */
    private final ObjectAnimator shrinkRadiusAnimator;
    private final ObjectAnimator shrinkAlphaAnimator;
    private final ObjectAnimator shrinkLabelAlphaAnimator;
    private final AnimatorSet shrinkSet;

    private final ObjectAnimator growRadiusAnimator;
    private final ObjectAnimator growAlphaAnimator;
    private final ObjectAnimator growLabelAlphaAnimator;
    private final AnimatorSet growSet;

    public ColorItemView(Context context) {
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
      // Each set animates the circle radius, the circle alpha and the label alpha together over
      // the same 150 ms.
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
      // When animating, a running shrink is cancelled and the grow starts from whatever radius and
      // alpha the views hold now, so an interrupted shrink reverses without a jump. Example: a
      // shrink stopped at 35 on its way from 40 to 30 grows back from 35 to 40. A grow already
      // running is left to finish. Without animation, the values snap straight to normal.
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
      // On true, animates from the current values toward the shrunk radius and half alpha, using
      // the same cancel and restart rules as onCenterPosition(boolean).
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

    private void bindColor(String colorLabel, int colorValue) {
      label.setText(colorLabel);
      circle.setCircleColor(colorValue);
      // A transparent border leaves only the fill color visible.
      circle.setCircleBorderColor(Color.TRANSPARENT);
    }

    private void setPosition(int position) {
      // The tag is stored for the row but is not read by getDefaultColor.
      circle.setTag(position);
    }

    private int getDefaultColor() {
      // Returns the circle's default color, which onClick passes to returnColor.
      return circle.getDefaultCircleColor();
    }
  }

  private void returnColor(int color) {
    Logger.logVerbose(TAG, "selectColor.color = " + color);

    Intent intent = new Intent();
    // The picked color travels under extra.picked_color with RESULT_OK, replacing the cancelled
    // result set in onCreate.
    intent.putExtra("extra.picked_color", color);
    setResult(RESULT_OK, intent);
    finish();

    // Called right after finish() so this fade pair replaces the default exit transition.
    overridePendingTransition(R.anim.animation_in_alpha_rtl, R.anim.animation_out_alpha_ltr);
  }
}
