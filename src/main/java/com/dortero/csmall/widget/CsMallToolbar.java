/*
 * A Toolbar that holds its own inflated layout: a centered title, a left area, and a right area
 * that can show text or an image. The constructors chain into the three-argument one, which
 * inflates the layout and then wires the left and right container clicks to a single
 * ToolbarClickListener. initViews must run first because setListeners uses the views it finds.
 * show picks what the right area displays, and the setters only fill in content.
 */
package com.dortero.csmall.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortero.csmall.R;

public class CsMallToolbar extends Toolbar {
    private View rootView;
    private LayoutInflater inflater;

    private TextView middleTitle;
    private LinearLayout leftContainer;
    private ImageView leftImage;
    private TextView leftText;
    private LinearLayout rightContainer;
    private ImageView rightImage;
    private TextView rightText;

    /**
     * Modes for show(): right area hidden, text only, or image only.
     */
    public static final int MODE_HIDDEN = 0;
    public static final int MODE_TEXT = 1;
    public static final int MODE_IMAGE = 2;

    ToolbarClickListener clickListener;

    public CsMallToolbar(Context context) {
        this(context, null);
    }

    public CsMallToolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CsMallToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        setListeners();
    }

    void initViews() {
        // Guarded by rootView, so the layout is inflated and added only once.
        if (rootView == null) {
            inflater = LayoutInflater.from(getContext());
            // Inflated with no parent; its sizing comes from the Toolbar LayoutParams passed to
            // addView below.
            rootView = inflater.inflate(R.layout.layout_cs_mall_toolbar, null);
            middleTitle = (TextView) rootView.findViewById(R.id.toolbar_middle);
            leftContainer = (LinearLayout) rootView.findViewById(R.id.toolbar_left);
            leftImage = (ImageView) rootView.findViewById(R.id.toolbar_left_img);
            leftText = (TextView) rootView.findViewById(R.id.toolbar_left_text);
            rightContainer = (LinearLayout) rootView.findViewById(R.id.toolbar_right);
            rightImage = (ImageView) rootView.findViewById(R.id.toolbar_right_img);
            rightText = (TextView) rootView.findViewById(R.id.toolbar_right_text);

            // The right area starts hidden until a caller picks a mode.
            this.show(MODE_HIDDEN);
            LayoutParams layoutParams;
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
            addView(rootView, layoutParams);
        }
    }

    void setListeners() {
        leftContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before a listener is set are ignored.
                if (clickListener != null) {
                    clickListener.onToolbarLeftClick();
                }
            }
        });

        rightContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onToolbarRightClick();
                }
            }
        });


    }

    /**
     * Only the right area changes. MODE_HIDDEN hides the container without resetting its children,
     * and any other value is ignored.
     */
    public void show(int mode) {
        switch (mode) {
            case MODE_HIDDEN:
                rightContainer.setVisibility(View.GONE);
                break;
            case MODE_TEXT:
                rightContainer.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.GONE);
                rightText.setVisibility(View.VISIBLE);
                break;
            case MODE_IMAGE:
                rightContainer.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Takes a String, so calls with a String argument land here and set the middle text view
     * rather than Toolbar's own title; CharSequence arguments still reach Toolbar.setTitle.
     */
    public void setTitle(String title) {
        middleTitle.setText(title);
    }

    public void setRightText(String text, OnClickListener listener) {
        this.rightText.setText(text);
        // This listener sits on the text view itself, apart from the container listener, so a tap
        // on the text is handled here rather than by onToolbarRightClick.
        this.rightText.setOnClickListener(listener);
    }

    public void setRightImage(int resId) {
        // Does not change visibility; call show(MODE_IMAGE) to display the image.
        this.rightImage.setImageResource(resId);
    }

    public void setToolbarClickListener(ToolbarClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ToolbarClickListener {
        void onToolbarLeftClick();

        void onToolbarRightClick();
    }
}
