/*
 * Compound title bar that inflates widget_title_bar into itself and looks up its back button, back
 * icon, back text, title and right-hand text once in the constructor; callers set text, images and
 * clicks on those views through the getters. display only toggles the right-hand text: mode 6
 * hides it with GONE and every other value, 4 included, shows it.
 */
package com.qualelio.vrplayerbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;

/**
 * 标题栏：左边返回按钮（图标 + 文字），中间标题，右边文字按钮。布局见 widget_title_bar.xml。
 */
public class TitleBar extends RelativeLayout {

    private final View leftButton;
    private final ImageView leftIcon;
    private final TextView leftText;
    private final TextView titleText;
    private final TextView rightText;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with the bar as root puts the layout's views inside it, which is what lets the
        // lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.widget_title_bar, this);
        leftButton = findViewById(R.id.title_bar_left);
        leftIcon = (ImageView) findViewById(R.id.title_bar_left_icon);
        leftText = (TextView) findViewById(R.id.title_bar_left_text);
        titleText = (TextView) findViewById(R.id.title_bar_title);
        rightText = (TextView) findViewById(R.id.title_bar_right);
    }

    /** 4：返回 + 标题 + 右侧文字；6：返回 + 标题 */
    public void display(int mode) {
        rightText.setVisibility(mode == 6 ? GONE : VISIBLE);
    }

    public View getLeftButton() {
        return leftButton;
    }

    public ImageView getLeftIcon() {
        return leftIcon;
    }

    public TextView getLeftText() {
        return leftText;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public TextView getRightText() {
        return rightText;
    }
}
