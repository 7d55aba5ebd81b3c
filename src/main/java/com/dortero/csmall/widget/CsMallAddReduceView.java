/*
 * Quantity stepper with minus and plus buttons around an editable number held between 1 and
 * maxNum. A tap sets amountChangedByUser and writes new text. The TextWatcher then clamps the text
 * and, for those tap changes, sends the old and new amounts to the cart adapter at
 * adapterItemPosition. While the cart keyboard is visible, it also parks the position and amount
 * in the adapter's static selectedPosition and pendingAmount.
 */
package com.dortero.csmall.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortero.csmall.R;
import com.dortero.csmall.ui.CsMallShoppingCartActivity;
import com.dortero.csmall.widget.adapter.CsMallShoppingCartAdapter;

public class CsMallAddReduceView extends LinearLayout {

    TextView reduceButton;
    EditText numberEdit;
    TextView addButton;

    /**
     * Upper bound for the amount; setMaxNum can only raise it.
     */
    int maxNum = 1000;

    private Context context;

    /**
     * 数量是否由用户手动改变
     */
    private boolean amountChangedByUser = false;

    /**
     * Stays -1 until setAdapterItemPosition is called.
     */
    int adapterItemPosition = -1;

    CsMallShoppingCartAdapter shoppingCartAdapter;

    public CsMallAddReduceView(Context context) {
        super(context);
        init(context);
    }

    public CsMallAddReduceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_csmall_add_subtraction, this);
        reduceButton = findViewById(R.id.vas_reduce_btn);
        numberEdit = findViewById(R.id.vas_num_btn);
        addButton = findViewById(R.id.vas_add_btn);

        reduceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getNowAmount gives 0 for empty or non-numeric text, so a minus tap then writes
                // 1.
                int currentAmount = getNowAmount();
                amountChangedByUser = true;
                if (currentAmount > 1) {
                    currentAmount--;
                    numberEdit.setText("" + currentAmount);
                } else {
                    numberEdit.setText("1");
                }
            }
        });

        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentAmount = getNowAmount();
                amountChangedByUser = true;
                // An amount of 0 or less, such as one read from empty text, becomes 1 instead of
                // being incremented.
                if (currentAmount > 0) {
                    currentAmount++;
                    numberEdit.setText("" + currentAmount);
                } else {
                    numberEdit.setText("1");
                }
            }
        });
        numberEdit.addTextChangedListener(new TextWatcher() {
            // Amount before the edit. If the old text does not parse or is above maxNum, the value
            // from the last edit stays.
            int previousAmount;


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                try {
                    int parsedAmount = Integer.parseInt(s.toString());
                    if (parsedAmount <= maxNum) {
                        previousAmount = parsedAmount;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String numS = s.toString();
                try {
                    int num = Integer.parseInt(numS);
                    // Clamping calls setText, which re-enters this watcher. E.g. typing 1500 with
                    // maxNum 1000 writes 1000; the nested pass handles 1000, then this pass
                    // rereads 1000 and carries on.
                    if (num > maxNum) {
                        numberEdit.setText("" + maxNum);
                    } else if (num < 1) {
                        numberEdit.setText("1");
                    }
                    // Puts the cursor after the last digit, including after a clamp.
                    numberEdit.setSelection(numberEdit.getText().toString().length());
                    int newAmount;
                    try {
                        newAmount = Integer.parseInt(numberEdit.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // The flag is cleared before reporting, so a nested pass or a later text
                    // change does not report the same tap again. Typing on the keyboard leaves the
                    // flag false, so it reports nothing here.
                    if (shoppingCartAdapter != null && amountChangedByUser) {
                        amountChangedByUser = false;
                        shoppingCartAdapter.updateGoodsByChangeAmount(adapterItemPosition, previousAmount, newAmount);
                    }
                    // Records the latest position and amount in the adapter's statics whenever the
                    // keyboard is shown, whether or not the change came from a tap.
                    if (CsMallShoppingCartActivity.keyboardVisible) {
                        CsMallShoppingCartAdapter.selectedPosition = adapterItemPosition;
                        CsMallShoppingCartAdapter.pendingAmount = newAmount;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Text that does not parse, such as an empty field while the user deletes
                    // digits, parks 0 as the pending amount.
                    if (CsMallShoppingCartActivity.keyboardVisible) {
                        CsMallShoppingCartAdapter.selectedPosition = adapterItemPosition;
                        CsMallShoppingCartAdapter.pendingAmount = 0;
                    }

                }
            }
        });
    }

    public int getMaxNum() {
        return maxNum;
    }

    /**
     * A value at or below the current bound is ignored, so the bound never drops below 1000.
     */
    public void setMaxNum(int num) {
        if (num > maxNum)
            this.maxNum = num;
    }

    /**
     * This text change does not set amountChangedByUser, so the adapter is not told, though the
     * keyboard-visible branch still runs.
     */
    public void setOriginalAmount(int amount) {
        numberEdit.setText("" + amount);
        numberEdit.setSelection(numberEdit.getText().toString().length());
    }

    public int getNowAmount() {
        int n = 0;
        String num = numberEdit.getText().toString();
        try {
            n = Integer.parseInt(num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return n;
    }

    public void setShoppingCartAdapter(CsMallShoppingCartAdapter shoppingCartAdapter) {
        this.shoppingCartAdapter = shoppingCartAdapter;
    }

    public void setAdapterItemPosition(int adapterItemPosition) {
        this.adapterItemPosition = adapterItemPosition;
    }
}
