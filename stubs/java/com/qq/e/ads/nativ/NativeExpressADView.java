/*
 * Stand-in for the GDT ad SDK (com.qq.e, not served):  a native express ad view holding the placeholder
 * ad: render answers onRenderSuccess on the main thread, the first time it is on screen onADExposure,
 * a click onADClicked. Its size follows the ADSize (dp; full width, 120dp for auto height).
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdPlaceholder;

public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;
    private boolean exposed, destroyed;

    NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        float dp = context.getResources().getDisplayMetrics().density;
        int w = size.width > 0 ? (int) (size.width * dp) : LayoutParams.MATCH_PARENT;
        int h = (int) ((size.height > 0 ? size.height : 120) * dp);
        setLayoutParams(new LayoutParams(w, h));
        View ad = AdPlaceholder.create(context);
        ad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed) NativeExpressADView.this.listener.onADClicked(NativeExpressADView.this);
            }
        });
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void render() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) listener.onRenderSuccess(NativeExpressADView.this);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (exposed) return;
        exposed = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) listener.onADExposure(NativeExpressADView.this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
