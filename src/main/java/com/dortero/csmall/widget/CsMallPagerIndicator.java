/*
 * Draws a row of page-indicator dots for the banner pager. init reads the styled attributes once:
 * whether the ads style is used, the selected and unselected drawables, and the dot size and
 * margin. setupCount rebuilds one tagged ImageView per page. updatePosition looks each dot up by
 * its tag and marks the one at the given position: in plain mode by swapping the drawable, and in
 * ads mode by also resizing it into a wider bar.
 */
package com.dortero.csmall.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortero.csmall.R;
import com.dortero.csmall.xaa_ui.Utils.UnitUtils;

/**
 * Des:轮播图下的指示器
 */

public class CsMallPagerIndicator extends LinearLayout {
    Drawable selectedDrawable;
    Drawable unselectedDrawable;
    /**
     * 表示是否是优惠页面   两者表现形式略有区别
     * 1.普通页面 只切换选中与未选中的图片
     * 2.优惠页面 选中项显示为加宽的矩形
     */
    boolean isAds;
    /**
     * Holds the last count given to setupCount; updatePosition uses the child count instead.
     */
    int count;

    /**
     * These defaults are replaced in init, which every constructor calls and which sets both
     * margin and size in dp.
     */
    int indicatorMargin = 4;
    int indicatorSize = 8;

    // 获取默认小圆点的大小,填充值，选中值
    public CsMallPagerIndicator(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CsMallPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CsMallPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    void init(Context context, AttributeSet attrs, int defStyleAttr) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CsMallPagerIndicator, defStyleAttr,
                0);
        // The size and margin attributes come in pixels and are kept in dp, as the dots are sized.
        float density = context.getResources().getDisplayMetrics().density;
        isAds = a.getBoolean(R.styleable.CsMallPagerIndicator_aiai_if_ads, false);
        if (isAds) {
            // Ads mode and plain mode differ only in their default drawables and default margin (6
            // dp versus 4 dp); attributes override either.
            selectedDrawable = context.getResources().getDrawable(a.getResourceId(R.styleable.CsMallPagerIndicator_aiai_selectedResource, R.drawable
                    .shape_csads_rectangle_white));
            unselectedDrawable = context.getResources().getDrawable(a.getResourceId(R.styleable.CsMallPagerIndicator_aiai_unselectedResource, R
                    .drawable.shape_csads_white_circle));
            // With no attribute on a density-3 screen, 6*3 = 18 px divided by 3 rounds back to 6
            // dp.
            indicatorMargin = Math.round(a.getDimension(R.styleable.CsMallPagerIndicator_aiai_indicator_margin, 6 * density) / density);

        } else {
            selectedDrawable = context.getResources().getDrawable(a.getResourceId(R.styleable.CsMallPagerIndicator_aiai_selectedResource, R.drawable
                    .shape_cscircle_purple));
            unselectedDrawable = context.getResources().getDrawable(a.getResourceId(R.styleable.CsMallPagerIndicator_aiai_unselectedResource, R
                    .drawable.shape_csads_rectangle_white));
            indicatorMargin = Math.round(a.getDimension(R.styleable.CsMallPagerIndicator_aiai_indicator_margin, 4 * density) / density);

        }
        // The size default is 6 dp in both modes.
        indicatorSize = Math.round(a.getDimension(R.styleable.CsMallPagerIndicator_aiai_indicator_size, 6 * density) / density);
        a.recycle();

    }


    // 根据数量添加指示符
    public void setupCount(int count) {
        // A single page hides the row with INVISIBLE, which keeps its space, and returns without
        // removing old dots or storing the count. Zero pages clears the row and adds no dots.
        if (count == 1) {
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
            removeAllViews();
            this.count = count;
            // 创建指示器,然后添加到布局里面去
            ImageView cursorView;
            for (int i = 0; i < count; i++) {
                // 小圆点
                cursorView = new ImageView(getContext());
                // 设置tag是为了等一下进行查找的
                cursorView.setTag(i);
                // 设置布局参数，是一个线性布局
                LayoutParams layoutParams = new LinearLayout.LayoutParams(UnitUtils.dip2px(getContext(),
                        indicatorSize), UnitUtils
                        .dip2px(getContext(), indicatorSize));
                // Only dots after the first get a left margin, so spacing falls between dots and
                // not before the row.
                if (i == 0) {
                    layoutParams.setMargins(0, 0, 0, 0);
                } else {
                    layoutParams.setMargins(UnitUtils.dip2px(getContext(), indicatorMargin), 0, 0, 0);
                }
                addView(cursorView, layoutParams);
            }

            // A freshly built row starts with the first dot selected.
            updatePosition(0);
        }
    }

    /**
     * 更新小白点的位置，分为非广告和广告形式
     *
     * @param position
     */
    public void updatePosition(int position) {
        ViewGroup.LayoutParams params;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // A position at or past the child count throws, but only inside the loop: with no
            // children nothing is checked, and a negative position selects no dot.
            if (position >= count) {
                throw new IllegalArgumentException("超过上限");
            }
            // Dots are found by the integer tag set in setupCount.
            ImageView cursor = (ImageView) findViewWithTag(i);
            params = cursor.getLayoutParams();
            if (!isAds) {
                // 设置背景色
                cursor.setImageDrawable(unselectedDrawable);
                if (i == position) {
                    cursor.setImageDrawable(selectedDrawable);
                }

            } else {
                if (i == position) {
                    // In ads mode the selected dot becomes a wide bar; for example, size 6 gives
                    // width dip2px(7)*2 and height dip2px(5). The other dots are reset to size by
                    // size, so a previously selected dot shrinks back.
                    params.width = UnitUtils.dip2px(getContext(), indicatorSize + 1) * 2;
                    params.height = UnitUtils.dip2px(getContext(), indicatorSize - 1);
                    cursor.setLayoutParams(params);
                    cursor.setImageDrawable(selectedDrawable);
                } else {
                    params.width = UnitUtils.dip2px(getContext(), indicatorSize);
                    params.height = UnitUtils.dip2px(getContext(), indicatorSize);
                    cursor.setLayoutParams(params);
                    // 默认设置这个颜色
                    cursor.setImageDrawable(unselectedDrawable);
                }
            }
        }
    }
}
