/*
 * Shows either a loading spinner or a message panel (image, message, sub text and an optional
 * retry button), and hides the whole overlay by its own visibility. Child views are looked up by
 * id once inflation finishes, so the layout must come from XML holding those ids before any state
 * method is called. Every onShow overload passes through to the five-argument version, filling
 * defaults: no sub message, image 0 (the default drawable), unchanged button text, not
 * refreshable. A button press switches back to the spinner and then calls the registered listener.
 */
package com.qualelio.vrplayerbox.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;

public class LoadingLayout extends RelativeLayout implements View.OnClickListener {

    private boolean interceptTouch = false;
    private static final int defaultImageRes = R.drawable.ic_launcher;
    private ImageView imageView;
    private ProgressBar progressBar;
    private TextView messageText;
    public Button button;
    private TextView subText;
    private boolean refreshable = false;

    public interface LoadingClickListener {
        void onLoadingClick();
    }

    private LoadingClickListener loadingClickListener;

    public LoadingLayout(Context context) {
        super(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When enabled, returning true consumes touches that reach the overlay, so taps do not
        // fall through to views beneath it. The default false lets them pass.
        return interceptTouch;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (ImageView) findViewById(R.id.image);
        messageText = (TextView) findViewById(R.id.text);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        button = (Button) findViewById(R.id.button);
        subText = (TextView) findViewById(R.id.sub_text);
        // onClick only runs for this button because the layout registers itself as its listener
        // here.
        button.setOnClickListener(this);
    }

    public void onLoading() {
        progressBar.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        button.setVisibility(View.GONE);
        subText.setVisibility(View.GONE);
        // The layout itself must also be made visible, because onHide hides the whole overlay
        // rather than its children.
        setVisibility(VISIBLE);
    }

    public void onShow(CharSequence message, CharSequence subMessage) {
        onShow(message, subMessage, 0);
    }

    public void onShow(CharSequence message, int imageResId) {
        onShow(message, null, imageResId);
    }

    public void onShow(CharSequence message, int imageResId, boolean refreshable) {
        onShow(message, null, imageResId, refreshable);
    }

    public void onShow(CharSequence message, CharSequence subMessage, int imageResId) {
        onShow(message, subMessage, imageResId, null, false);
    }

    public void onShow(CharSequence message, CharSequence subMessage, int imageResId, boolean refreshable) {
        onShow(message, subMessage, imageResId, null, refreshable);
    }

    /**
     * @param imageResId <0 无图片，0 则用默认图片
     * @param buttonText 为空时使用默认
     */
    public void onShow(CharSequence message, CharSequence subMessage, int imageResId, CharSequence buttonText, boolean refreshable) {
        progressBar.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.VISIBLE);
        // The sub text view is shown even when subMessage is null, and setText(null) then leaves
        // it blank.
        subText.setVisibility(View.VISIBLE);
        if (imageResId < 0) imageView.setVisibility(View.GONE);
        else
            imageView.setImageResource(imageResId == 0 ? defaultImageRes : imageResId);
        messageText.setText(message);
        subText.setText(subMessage);
        // Null or empty text keeps whatever the button showed before, so text set by an earlier
        // call persists.
        if (!TextUtils.isEmpty(buttonText)) button.setText(buttonText);
        // Button visibility follows this flag only at this call. setRefreshable later changes the
        // field but not the button.
        this.refreshable = refreshable;
        if (this.refreshable)
            button.setVisibility(View.VISIBLE);
        else
            button.setVisibility(View.GONE);
        setVisibility(VISIBLE);
    }

    public void onHide() {
        setVisibility(GONE);
    }

    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }

    public void setInterceptTouchEvent(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }

    public void setOnLoadingClickListener(LoadingClickListener listener) {
        this.loadingClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                if (loadingClickListener != null) {
                    // Without a registered listener the click does nothing. Switching to the
                    // spinner before calling back lets the listener call onShow when its work ends
                    // and replace the spinner.
                    onLoading();
                    loadingClickListener.onLoadingClick();
                }
        }
    }
}
