/*
 * Compound top bar that inflates widget_toobar into itself and keeps its left image, title and
 * right-hand text, offering setters and click hooks instead of the views. Each click setter wraps
 * the given callback in an OnClickListener that forwards the clicked view, so calling it again
 * replaces the earlier wrapper. The right-hand TextView can also show an image after its text.
 */
package com.qualelio.vrplayerbox.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;

/**
 * 简单的顶部栏：左边图片按钮，中间标题，右边按钮。布局见 widget_toobar.xml。
 */
public class Toobar extends RelativeLayout {

    /**
     * Callback for the left image; onLeftBarBtnClickListener adds nothing to it, so either type is
     * accepted by setOnLeftBarBtnClickListener.
     */
    public interface LeftBarClickListener {
        void LeftBarBtnClickListener(View view);
    }

    /** 旧名字，同 LeftBarClickListener */
    public interface onLeftBarBtnClickListener extends LeftBarClickListener {
    }

    public interface onRightBarBtnClickListener {
        void rightBarBtnClickListener(View view);
    }

    private final ImageView leftImage;
    private final TextView titleText;
    private final TextView rightText;

    public Toobar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_toobar, this);
        leftImage = (ImageView) findViewById(R.id.toobar_left);
        titleText = (TextView) findViewById(R.id.toobar_title);
        rightText = (TextView) findViewById(R.id.toobar_right);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    public void setLeftImage(int resId) {
        leftImage.setImageResource(resId);
    }

    /** 右边按钮显示图片 */
    public void setRighTextVImage(Context context, int resId) {
        // The drawable goes in the right slot at its intrinsic size, clearing the other three
        // slots, and the view is then shown whatever its earlier visibility.
        rightText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, resId), null);
        rightText.setVisibility(VISIBLE);
    }

    public void setOnLeftBarBtnClickListener(final LeftBarClickListener listener) {
        leftImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is captured unchecked, so a null listener only fails when the image
                // is clicked.
                listener.LeftBarBtnClickListener(v);
            }
        });
    }

    public void setOnRightBarBtnClickListener(final onRightBarBtnClickListener listener) {
        rightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.rightBarBtnClickListener(v);
            }
        });
    }
}
