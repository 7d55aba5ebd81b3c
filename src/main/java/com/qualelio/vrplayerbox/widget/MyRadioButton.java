package com.qualelio.vrplayerbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 底部标签/开关按钮：文字加图标（drawableTop 等），选中状态用 selected 表示，
 * 布局里的 drawable 和 textColor 用 state_selected 选择器即可切换样式。
 */
public class MyRadioButton extends TextView {

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void selectButton() {
        setSelected(true);
    }

    public void unSelectButton() {
        setSelected(false);
    }
}
