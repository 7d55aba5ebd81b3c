/*
 * Shows a two-button confirmation dialog whose button texts and click listeners are held in fields
 * until onCreate inflates the layout, puts the texts on the two buttons and wires their clicks.
 * Values can be set one at a time, through the combined setPositiveButton and setNegativeButton,
 * or collected in the nested Builder and copied into a new dialog by build. A button click only
 * calls its listener, so closing the dialog is left to that listener.
 */
package com.dortero.csmall.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dortero.csmall.R;
import com.dortero.csmall.xaa_ui.widget.XaaBaseDialog;

public class CsMallOkCancelDialog extends XaaBaseDialog {

    /**
     * Null until onCreate has run; setPositiveButton and setNegativeButton check this to know
     * whether the new text can be pushed to the view right away.
     */
    private TextView okButton;
    private TextView cancelButton;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;


    public CsMallOkCancelDialog(Context context, int themeResId) {
        super(context, themeResId);

    }


    public CsMallOkCancelDialog(Context context) {
        super(context);

    }


    /**
     * Runs on first show, so texts and listeners set before then are applied here; a null listener
     * makes its button do nothing when clicked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_csmall_ok_cancel);


        okButton = (TextView) findViewById(R.id.ok);
        cancelButton = (TextView) findViewById(R.id.cancel);

        okButton.setText(positiveText);
        cancelButton.setText(negativeText);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK button reports which value 0 and the cancel button reports 1, each
                // passing this dialog as the DialogInterface.
                if (CsMallOkCancelDialog.this.positiveListener != null)
                    CsMallOkCancelDialog.this.positiveListener.onClick(CsMallOkCancelDialog.this, 0);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CsMallOkCancelDialog.this.negativeListener != null)
                    CsMallOkCancelDialog.this.negativeListener.onClick(CsMallOkCancelDialog.this, 1);
            }
        });

    }


    /**
     * Only stores the text, which reaches the button when onCreate runs, so call it before the
     * dialog is first shown.
     */
    public void setPositiveString(CharSequence positiveString) {
        this.positiveText = positiveString;
    }


    public void setNegativeString(CharSequence negativeString) {
        this.negativeText = negativeString;
    }

    public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }


    public void setNegativeListener(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }



    /**
     * Stores text and listener together and, if the views already exist, updates the OK button
     * text at once, so it works before or after showing.
     */
    public void setPositiveButton(CharSequence positiveText, DialogInterface.OnClickListener positiveListener) {
        this.positiveText = positiveText;
        this.positiveListener = positiveListener;
        if (okButton != null) okButton.setText(this.positiveText);
    }


    public void setNegativeButton(CharSequence negativeText, DialogInterface.OnClickListener negativeListener) {
        this.negativeText = negativeText;
        this.negativeListener = negativeListener;
        if (cancelButton != null) cancelButton.setText(this.negativeText);
    }




    /**
     * Collects texts and listeners for a dialog; any value left unset stays null, giving an empty
     * button text and a click that does nothing.
     */
    public static class Builder {

        private CharSequence positiveText;

        private CharSequence negativeText;

        private DialogInterface.OnClickListener positiveListener;

        private DialogInterface.OnClickListener negativeListener;


        public Builder positive(String positive) {
            this.positiveText = positive;
            return this;
        }


        public Builder negative(String negative) {
            this.negativeText = negative;
            return this;
        }


        public Builder positiveListener(DialogInterface.OnClickListener positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }


        public Builder negativeListener(DialogInterface.OnClickListener negativeListener) {
            this.negativeListener = negativeListener;
            return this;
        }


        /**
         * Creates the dialog with the default-theme constructor and copies values through the
         * plain setters, so they take effect when the returned dialog is first shown.
         */
        public CsMallOkCancelDialog build(Context context) {
            CsMallOkCancelDialog dialog = new CsMallOkCancelDialog(context);
            dialog.setNegativeString(this.negativeText);
            dialog.setPositiveString(this.positiveText);
            dialog.setNegativeListener(this.negativeListener);
            dialog.setPositiveListener(this.positiveListener);
            return dialog;
        }


    }

}
