/*
 * An AlertDialog that shows the dialog_progress layout in a fixed 180×100 dp window.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.utils.DensityUtil;

public class ProgressDialog extends AlertDialog {
    public ProgressDialog(Context context) {
        super(context);
    }

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public ProgressDialog(Context context,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
		}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window size is set after super.onCreate, with dp converted to pixels by DensityUtil.
        // The transparent background leaves only the inflated layout visible.
        getWindow().setLayout(DensityUtil.dip2px(getContext(),180), DensityUtil.dip2px(getContext(),100));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_progress, null));
    }
}
