/*
 * Stand-in for ConvenientBanner (com.bigkoo:convenientbanner, not served): a ViewPager of pages made by the
 * holders (2.0.x and 2.1.x forms, see Holder), a row of indicator dots at the bottom, page clicks, page
 * change listeners of both versions, and auto turning (wrapping to the first page) between startTurning and
 * stopTurning.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bigkoo.convenientbanner.listener.OnPageChangeListener;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends RelativeLayout {
    public enum PageIndicatorAlign { ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL }

    private final ViewPager pager;
    private final LinearLayout indicator;
    private final List<T> data = new ArrayList<>();
    private CBViewHolderCreator creator;
    private int[] dots;
    private OnItemClickListener itemClickListener;
    private ViewPager.OnPageChangeListener pageListener;
    private OnPageChangeListener pageSelectedListener;
    private long turningTime;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // From the last page this scrolls back across every page to page 0, where the
            // library's looping banner keeps moving forward.
            if (data.size() > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % data.size());
            postDelayed(this, turningTime);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        indicator.setPadding(pad, pad, pad, pad);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setPageIndicatorAlign(PageIndicatorAlign.CENTER_HORIZONTAL);
        // The count equals the item count, so swiping stops at the first and last page; the
        // library's banner loops endlessly by default.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View page = createPage(position);
                page.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) itemClickListener.onItemClick(position);
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (pageListener != null) pageListener.onPageScrolled(position, offset, offsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                showDots();
                if (pageListener != null) pageListener.onPageSelected(position);
                if (pageSelectedListener != null) pageSelectedListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageListener != null) pageListener.onPageScrollStateChanged(state);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private View createPage(int position) {
        T item = data.get(position);
        if (creator.getLayoutId() != 0) {
            View page = LayoutInflater.from(getContext()).inflate(creator.getLayoutId(), pager, false);
            creator.createHolder(page).updateUI(item);
            return page;
        }
        Holder<T> holder = (Holder<T>) creator.createHolder();
        View page = holder.createView(getContext());
        holder.UpdateUI(getContext(), position, item);
        return page;
    }

    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        creator = holderCreator;
        data.clear();
        data.addAll(datas);
        pager.getAdapter().notifyDataSetChanged();
        if (pager.getCurrentItem() >= data.size()) pager.setCurrentItem(0, false);
        if (dots != null) setPageIndicator(dots);
        return this;
    }

    /** Dot drawables: unselected, selected. */
    public ConvenientBanner setPageIndicator(int[] pageIndicatorIds) {
        dots = pageIndicatorIds;
        indicator.removeAllViews();
        for (int i = 0; i < data.size(); i++) indicator.addView(new ImageView(getContext()));
        showDots();
        return this;
    }

    private void showDots() {
        if (dots == null) return;
        for (int i = 0; i < indicator.getChildCount(); i++) {
            ((ImageView) indicator.getChildAt(i)).setImageResource(dots[i == pager.getCurrentItem() ? 1 : 0]);
        }
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? ALIGN_PARENT_LEFT
                : align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? ALIGN_PARENT_RIGHT : CENTER_HORIZONTAL);
        indicator.setLayoutParams(lp);
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    public ConvenientBanner setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
        return this;
    }

    public ConvenientBanner setOnPageChangeListener(OnPageChangeListener listener) {
        pageSelectedListener = listener;
        return this;
    }

    /**
     * Touches don't pause turning here; the library's banner stops it while a finger is down and
     * restarts it on release.
     */
    public ConvenientBanner startTurning(long autoTurningTime) {
        stopTurning();
        turningTime = autoTurningTime;
        postDelayed(turn, autoTurningTime);
        return this;
    }

    public void stopTurning() {
        removeCallbacks(turn);
    }
}
