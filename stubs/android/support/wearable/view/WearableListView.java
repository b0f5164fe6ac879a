// Stand-in for the Wearable support library's WearableListView: a vertical RecyclerView whose
// item taps go to a ClickListener, whose scrolling goes to OnScrollListeners, and whose item views
// implementing OnCenterProximityListener are told whether they are the central item.
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class WearableListView extends RecyclerView {

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        void onTopEmptyRegionClick();
    }

    public interface OnScrollListener {
        /** The scroll state changed (RecyclerView.SCROLL_STATE_*). */
        void onScrollStateChanged(int scrollState);

        /** The list scrolled: the absolute scroll offset from the top, in pixels. */
        void onAbsoluteScrollChange(int scrollOffset);

        /** The central item changed: its adapter position. */
        void onCentralPositionChanged(int centralPosition);

        /** The list scrolled by this many pixels. */
        void onScroll(int dy);
    }

    public interface OnCenterProximityListener {
        /** The view became the central item. */
        void onCenterPosition(boolean animate);

        /** The view is not the central item. */
        void onNonCenterPosition(boolean animate);
    }

    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    /** Last central state told to each item view. */
    private final WeakHashMap<View, Boolean> centralStates = new WeakHashMap<>();
    private ClickListener clickListener;
    private int central = NO_POSITION;
    private int pendingCentre = NO_POSITION;
    private boolean centering;

    public WearableListView(Context context) {
        this(context, null);
    }

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Taps reach onClick only. onTopEmptyRegionClick is never called here, while the
                // library calls it for a tap on the empty top region.
                view.setOnClickListener(v -> {
                    RecyclerView.ViewHolder holder = getChildViewHolder(v);
                    if (clickListener != null && holder instanceof ViewHolder) {
                        clickListener.onClick((ViewHolder) holder);
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                for (OnScrollListener l : new ArrayList<>(scrollListeners)) {
                    l.onScrollStateChanged(newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int offset = computeVerticalScrollOffset();
                for (OnScrollListener l : new ArrayList<>(scrollListeners)) {
                    l.onScroll(dy);
                    l.onAbsoluteScrollChange(offset);
                }
                // Scrolling is never snapped afterwards; the library settles the central item in
                // the middle once scrolling stops.
                if (dy != 0 && !centering) {
                    setCentral(findCentralPosition(), true);
                }
                tellCentral(false);
            }
        });
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    /** Adds a scroll listener. */
    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    /** Scrolls to the position, centres it once laid out and makes it the central item. */
    public void scrollToCenter(int position) {
        scrollToPosition(position);
        pendingCentre = position;
        setCentral(position, false);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (central == NO_POSITION && getAdapter() != null && getAdapter().getItemCount() > 0) {
            setCentral(0, false);
        }
        RecyclerView.ViewHolder holder =
                pendingCentre == NO_POSITION ? null : findViewHolderForAdapterPosition(pendingCentre);
        if (holder != null) {
            pendingCentre = NO_POSITION;
            int dy = (holder.itemView.getTop() + holder.itemView.getBottom()) / 2 - getHeight() / 2;
            if (dy != 0) {
                post(() -> {
                    centering = true;
                    scrollBy(0, dy);
                    centering = false;
                });
            }
        }
        tellCentral(false);
    }

    private void setCentral(int position, boolean animate) {
        if (position == NO_POSITION || position == central) {
            return;
        }
        central = position;
        for (OnScrollListener l : new ArrayList<>(scrollListeners)) {
            l.onCentralPositionChanged(position);
        }
        tellCentral(animate);
    }

    /** Adapter position of the child nearest the list's vertical centre. */
    private int findCentralPosition() {
        int middle = getHeight() / 2;
        int best = NO_POSITION;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - middle);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = getChildAdapterPosition(child);
            }
        }
        return best;
    }

    /** Tells each item view whose central state changed: onCenterPosition(..) when central, onNonCenterPosition(..) otherwise. */
    private void tellCentral(boolean animate) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getChildAdapterPosition(child);
            if (!(child instanceof OnCenterProximityListener) || position == NO_POSITION) {
                continue;
            }
            boolean isCentral = position == central;
            if (!Boolean.valueOf(isCentral).equals(centralStates.get(child))) {
                centralStates.put(child, isCentral);
                if (isCentral) {
                    ((OnCenterProximityListener) child).onCenterPosition(animate);
                } else {
                    ((OnCenterProximityListener) child).onNonCenterPosition(animate);
                }
            }
        }
    }
}
