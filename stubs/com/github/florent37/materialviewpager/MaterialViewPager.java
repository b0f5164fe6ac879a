// Stand-in for MaterialViewPager: a layout that builds its own header (a colour with a picture),
// a support Toolbar, a page title strip and a support ViewPager. The header shows what the
// listener gives for the selected page; unlike the library, it stays fixed while lists scroll.
package com.github.florent37.materialviewpager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.florent37.materialviewpager.header.HeaderDesign;

public class MaterialViewPager extends FrameLayout {

    /** Gives the header of each page. */
    public interface Listener {
        HeaderDesign getHeaderDesign(int page);
    }

    private final FrameLayout header;
    private final ImageView headerPicture;
    private final Toolbar toolbar;
    private final TitleStrip titleStrip;
    private final ViewPager viewPager;
    private Listener listener;

    public MaterialViewPager(Context context) {
        this(context, null);
    }

    public MaterialViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;

        header = new FrameLayout(context);
        header.setBackgroundColor(Color.DKGRAY);
        headerPicture = new ImageView(context);
        headerPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerPicture.setAlpha(0.6f);
        header.addView(headerPicture, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        toolbar = new Toolbar(context);
        header.addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (56 * density), Gravity.TOP));
        titleStrip = new TitleStrip(context);
        header.addView(titleStrip, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (48 * density), Gravity.BOTTOM));

        viewPager = new ViewPager(context);
        viewPager.setId(generateViewId());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                applyHeader(position);
            }
        });

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // The AttributeSet is only passed on to FrameLayout, and the header is always 160dp. The
        // library reads its header height, logo and colours from those attributes.
        column.addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (160 * density)));
        column.addView(viewPager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public TitleStrip getPagerTitleStrip() {
        return titleStrip;
    }

    /** Sets the header source and shows the current page's header. */
    public void setMaterialViewPagerListener(Listener listener) {
        this.listener = listener;
        notifyHeaderChanged();
    }

    /** Shows the current page's header again. */
    public void notifyHeaderChanged() {
        applyHeader(viewPager.getCurrentItem());
    }

    private void applyHeader(int page) {
        HeaderDesign pageHeader = listener == null ? null : listener.getHeaderDesign(page);
        if (pageHeader != null) {
            // Colour and picture change at once; the library fades from the old header to the new
            // one.
            header.setBackgroundColor(pageHeader.getColor());
            headerPicture.setImageDrawable(pageHeader.getDrawable());
        }
    }

    /** A row of tabs, one per page title of a ViewPager; a tap on a tab selects its page. */
    public static class TitleStrip extends LinearLayout {
        private ViewPager pager;
        private final ViewPager.OnPageChangeListener markSelected = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mark(position);
            }
        };

        public TitleStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
        }

        public void setViewPager(ViewPager viewPager) {
            if (pager != null) {
                pager.removeOnPageChangeListener(markSelected);
            }
            pager = viewPager;
            removeAllViews();
            PagerAdapter adapter = viewPager.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                final int page = i;
                TextView tab = new TextView(getContext());
                tab.setText(adapter.getPageTitle(i));
                tab.setTextColor(Color.WHITE);
                tab.setGravity(Gravity.CENTER);
                tab.setOnClickListener(v -> pager.setCurrentItem(page));
                addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            }
            viewPager.addOnPageChangeListener(markSelected);
            mark(viewPager.getCurrentItem());
        }

        private void mark(int selected) {
            for (int i = 0; i < getChildCount(); i++) {
                TextView tab = (TextView) getChildAt(i);
                tab.setTypeface(null, i == selected ? Typeface.BOLD : Typeface.NORMAL);
                tab.setAlpha(i == selected ? 1f : 0.7f);
            }
        }
    }
}
