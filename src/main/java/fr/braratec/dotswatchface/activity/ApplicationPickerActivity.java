/*
 * Lets the user pick an application from a wearable list and returns its name to the caller. A
 * loading animation runs while PackagesUtils loads the applications; when they arrive the list is
 * filled on the UI thread and scrolled to the application named in the launching intent. Clicking
 * a row finishes with RESULT_OK and the name in extra.picked_application, while scrolling slides
 * the header up with the list. Each row grows or shrinks its circle and label as it enters or
 * leaves the centre.
 */
package fr.braratec.dotswatchface.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.github.jlmd.animatedcircleloadingview.AnimatedCircleLoadingView;

import fr.braratec.dotswatchface.R;
import fr.braratec.watchfacelibrary.util.Logger;
import fr.braratec.watchfacelibrary.util.PackagesUtils;
import fr.braratec.watchfacelibrary.util.PackagesUtils.Application;

import java.util.List;

public class ApplicationPickerActivity extends Activity implements WearableListView.OnScrollListener,
                                                                   WearableListView.ClickListener {
  // PRIVATE members
  private TextView headerView;

  // LIFECYCLE methods
  @Override
  protected void onCreate(final Bundle state) {
    super.onCreate(state);

    //final to be used inside inner classes
    final ApplicationPickerActivity activity = this;

    activity.setContentView(R.layout.settings_layout);

    activity.headerView = findViewById(R.id.header);

    final WearableListView listView = findViewById(R.id.listView);
    final RelativeLayout progressLayout = findViewById(R.id.relativeLayout_progress);
    final AnimatedCircleLoadingView loadingView = findViewById(R.id.circle_loading_view);
    final BoxInsetLayout content = findViewById(R.id.content);

    // getExtras() must not be null: the caller has to supply extra.setting_name, which becomes the
    // header title.
    activity.headerView.setText(getIntent().getExtras().getString("extra.setting_name"));

    content.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
      @Override public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        // Square screens take their start padding from content_padding_start and keep the other
        // three paddings; round screens keep the layout's padding.
        if (!windowInsets.isRound()) {
          view.setPaddingRelative(getResources().getDimensionPixelSize(R.dimen.content_padding_start),
                                  view.getPaddingTop(),
                                  view.getPaddingEnd(),
                                  view.getPaddingBottom());
        }
        return view.onApplyWindowInsets(windowInsets);
      }
    });

    listView.setHasFixedSize(true);
    listView.setClickListener(this);
    listView.addOnScrollListener(this);

    // List hidden and loading animation running until the applications arrive; the callback below
    // reverses both.
    listView.setVisibility(View.GONE);
    loadingView.startIndeterminate();

    PackagesUtils.loadApplications(activity, new PackagesUtils.ApplicationsCallback() {
      @Override public void onApplicationsLoaded(final List<Application> applications) {

        // The caller's current application is matched by name against the loaded list; null
        // entries are skipped and the first match wins, and with no extra or no match the index
        // stays -1.
        final String currentApplication = getIntent().getStringExtra("extra.application_current");

        int indexOfListToset = -1;

        if (currentApplication != null) {
          //search for current application in list
          for (int i = 0; i < applications.size(); i++) {
            if (applications.get(i) != null && applications.get(i).getName().equals(currentApplication)) {
              indexOfListToset = i;
              break;
            }
          }
        }

        Logger.logVvVerbose("ApplicationPickerActivity", "current focus index : " + indexOfListToset);

        final int focusIndex = indexOfListToset;

        // The load callback may arrive off the main thread, so every view change is posted to the
        // UI thread.
        ApplicationPickerActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            listView.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            loadingView.stopOk();
            listView.setAdapter(new ApplicationAdapter(applications));
            // Only positive indexes scroll: -1 means no match and 0 is already the first item.
            if (focusIndex > 0) {
              listView.scrollToCenter(focusIndex);
            }
            // Makes leaving without a click report cancellation, which the settings activity then
            // ignores.
            setResult(RESULT_CANCELED);
          }
        });
      }
      @Override public void onApplication(final Application application) {
      }
    });
  }

  // OVERRIDE methods
  @Override
  public void onClick(final WearableListView.ViewHolder wearableListViewViewHolder) {
    // The clicked row's Application is read back from the tag stored by bind, not from the adapter
    // position.
    selectApplication(
        ((ApplicationViewHolder) wearableListViewViewHolder).item.getApplication());
  }

  @Override
  public void onTopEmptyRegionClick() {
  }

  @Override
  public void onScrollStateChanged(final int value) {
  }

  @Override
  public void onAbsoluteScrollChange(final int offset) {
    // The header follows the list upward but never drops below its rest position: offset 30 gives
    // -30, moving it up 30 px, while offset -10 gives 0.
    float translation = Math.min(-offset, 0);
    headerView.setTranslationY(translation);
  }

  @Override
  public void onCentralPositionChanged(final int value) {
  }

  @Override
  public void onScroll(final int dy) {
  }

  // PRIVATE methods

  /**
   * Send the bundle containing the application selected back to caller.
   */
  private void selectApplication(final Application application) {
    Logger.logVerbose("ApplicationPickerActivity", "selectApplication.application = " + application);
    // Send the bundle containing the application selected back to caller.
    Intent intent = new Intent();
    // Only the name is returned; the settings activity reads it under request code 1004 and
    // rebuilds an Application from it.
    intent.putExtra("extra.picked_application", application.getName());
    setResult(RESULT_OK, intent);
    finish();
    // Called right after finish so the exit uses these fade animations instead of the default
    // transition.
    overridePendingTransition(R.anim.animation_in_alpha_rtl, R.anim.animation_out_alpha_ltr);
  }

  // NESTED classes
  private class ApplicationAdapter extends WearableListView.Adapter {
    private final List<Application> applications;

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
      return createApplicationViewHolder(parent, viewType);
    }

    ApplicationAdapter(List<Application> applications) {
      super();
      this.applications = applications;
    }

    public ApplicationViewHolder createApplicationViewHolder(ViewGroup viewGroup, int viewType) {
      return new ApplicationViewHolder(new ApplicationItemView(viewGroup.getContext()));
    }

    @Override
    public void onBindViewHolder(final WearableListView.ViewHolder viewHolder, final int itemIndex) {

      ((ApplicationViewHolder) viewHolder).item.bind(this.applications.get(itemIndex));

      // A fresh LayoutParams on each bind means a recycled view never keeps the margins of the
      // item it showed before.
      RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);

      // Add margins to the top and bottom for the first and last items
      // respectively.
      int defaultMargin = (int) getResources().getDimension(
          R.dimen.digital_config_color_picker_item_margin);

      // First item gets a top margin, last a bottom margin, the rest none; a one-item list takes
      // the first branch and so gets only the top margin.
      if (itemIndex == 0) {
        layoutParams.setMargins(0, defaultMargin, 0, 0);
      } else if (itemIndex == this.applications.size() - 1) {
        layoutParams.setMargins(0, 0, 0, defaultMargin);
      } else {
        layoutParams.setMargins(0, 0, 0, 0);
      }

      viewHolder.itemView.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemCount() {
      return this.applications.size();
    }
  }

  private static class ApplicationViewHolder extends WearableListView.ViewHolder {
    private final ApplicationItemView item;

    ApplicationViewHolder(ApplicationItemView itemView) {
      super(itemView);
      // Kept typed so onClick and onBindViewHolder reach bind and getApplication without casting
      // itemView.
      item = itemView;
    }
  }

  /**
   * Row view whose circle and label animate between a full state at the list centre and a smaller,
   * half-transparent state elsewhere.
   */
  private static class ApplicationItemView extends LinearLayout implements WearableListView.OnCenterProximityListener {

    private final TextView label;
    private final CircledImageView circle;

    private final float normalRadius;
    private final float shrunkRadius;
    private final ObjectAnimator shrinkRadiusAnimator;
    private final ObjectAnimator shrinkAlphaAnimator;
    private final ObjectAnimator shrinkLabelAlphaAnimator;
    private final AnimatorSet shrinkSet;
    private final ObjectAnimator growRadiusAnimator;
    private final ObjectAnimator growAlphaAnimator;
    private final ObjectAnimator growLabelAlphaAnimator;
    private final AnimatorSet growSet;

    public ApplicationItemView(Context context) {
      super(context);
      View.inflate(context, R.layout.picker_item, this);

      label = findViewById(R.id.label);
      circle = findViewById(R.id.circle);

      // Set the normal and shrunk sizes of the circle.
      normalRadius = circle.getCircleRadius();
      // For example, a 40 px circle shrinks to 30 px away from the centre.
      shrunkRadius = normalRadius * 0.75f;

      // Set up animators for the animation.
      shrinkRadiusAnimator = ObjectAnimator.ofFloat(
          circle, "circleRadius", normalRadius, shrunkRadius);
      shrinkAlphaAnimator = ObjectAnimator.ofFloat(
          circle, "alpha", 1f, 0.5f);
      shrinkLabelAlphaAnimator = ObjectAnimator.ofFloat(
          label, "alpha", 1f, 0.5f);
      // Each set plays its three animators together over 150 ms; the start values given here are
      // replaced before each run.
      shrinkSet = new AnimatorSet().setDuration(150);
      shrinkSet.playTogether(shrinkRadiusAnimator,
                             shrinkLabelAlphaAnimator,
                             shrinkAlphaAnimator);

      growRadiusAnimator = ObjectAnimator.ofFloat(circle, "circleRadius", shrunkRadius, normalRadius);
      growAlphaAnimator = ObjectAnimator.ofFloat(circle, "alpha", 0.5f, 1f);
      growLabelAlphaAnimator = ObjectAnimator.ofFloat(label, "alpha", 0.5f, 1f);
      growSet = new AnimatorSet().setDuration(150);
      growSet.playTogether(growRadiusAnimator, growLabelAlphaAnimator, growAlphaAnimator);
    }

    @Override
    public void onCenterPosition(final boolean animate) {
      // The opposite set is cancelled first so the two never drive the same properties at once; a
      // grow already under way is left to finish rather than restarted.
      if (animate) {
        shrinkSet.cancel();
        if (!growSet.isRunning()) {
          // Starts from the current radius and alpha, so an interrupted shrink reverses smoothly:
          // a circle caught at 35 px with a 40 px normal radius grows from 35 to 40 over 150 ms.
          growRadiusAnimator.setFloatValues(circle.getCircleRadius(), normalRadius);
          growAlphaAnimator.setFloatValues(circle.getAlpha(), 1f);
          growLabelAlphaAnimator.setFloatValues(label.getAlpha(), 1f);
          growSet.start();
        }
      } else {
        // When animate is false, the normal state is set at once without animating.
        growSet.cancel();
          circle.setCircleRadius(normalRadius);
          circle.setAlpha(1f);
          label.setAlpha(1f);
      }
    }

    @Override
    public void onNonCenterPosition(final boolean animate) {
      if (animate) {
        growSet.cancel();
        if (!shrinkSet.isRunning()) {
          // As in onCenterPosition(...), the shrink starts from wherever the views currently stand.
          shrinkRadiusAnimator.setFloatValues(circle.getCircleRadius(), shrunkRadius);
          shrinkAlphaAnimator.setFloatValues(circle.getAlpha(), 0.5f);
          shrinkLabelAlphaAnimator.setFloatValues(label.getAlpha(), 0.5f);
          shrinkSet.start();
        }
      } else {
        // Without animation the shrunk state is applied at once, after stopping any shrink in
        // progress.
        shrinkSet.cancel();
        circle.setCircleRadius(shrunkRadius);
        circle.setAlpha(0.5f);
        label.setAlpha(0.5f);
      }
    }

    private void bind(Application application) {
      label.setText(application.getName());
      circle.setImageDrawable(application.getIcon());
      // The Application is kept as the circle's tag so getApplication can return it when the row
      // is clicked.
      circle.setTag(application);
      circle.setCircleBorderColor(Color.TRANSPARENT);
    }

    private Application getApplication() {
      return (Application) circle.getTag();
    }
  }
}
