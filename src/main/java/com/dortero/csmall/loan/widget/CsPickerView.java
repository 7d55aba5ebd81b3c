/*
 * Wraps OptionsPickerView from the pickerview library in two static entry points. Each builds a
 * dialog with the same button, colour and text-size settings, fills its columns, preselects a
 * first-column index and shows it. Selections come back through one of two callback interfaces. A
 * one-column pick passes only its index, while a province-and-city pick also passes text joined
 * from both lists.
 */
package com.dortero.csmall.loan.widget;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.OptionsPickerView;
import com.dortero.csmall.R;

import java.util.List;

public class CsPickerView {

    public static void show(Context context, String title, int defaultSelectPosition, List<String> values, final OnPickListener listener){
        OptionsPickerView pickerView = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {

                // A null listener is allowed; the selection is then dropped.
                if (listener != null){
                    // Only the first column is filled, because the other two option lists are
                    // null, so option2 and options3 are ignored.
                    listener.onPicked(options1);
                }
            }


        })
                .setSubmitText("确认")
                .setSubmitColor(context.getResources().getColor(R.color.blue))
                .setSubCalSize(16)
                .setCancelText("取消")
                .setCancelColor(context.getResources().getColor(R.color.blue))
                .setSubCalSize(16)
                .setTitleText(title)
                .setTitleColor(0xFF000000)
                .setContentTextSize(22)
                .build();
        pickerView.setPicker(values,null,null);
        // A negative default is clamped to 0; an index past the end of the list is passed on
        // unchanged.
        pickerView.setSelectOptions(defaultSelectPosition < 0 ? 0 : defaultSelectPosition);
        pickerView.show();
    }

    public static void showCitys(Context context, String title, int defaultSelectPosition, final List<String> provinces, final List<List<String>> citys, final OnCityPickListener listener){
        OptionsPickerView pickerView = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {

                if (listener != null){
                    // Names are looked up in the lists given to showCitys, so those lists must not
                    // shrink while the dialog is open; e.g. province 1 Guangdong with city 0
                    // Guangzhou gives "Guangdong Guangzhou".
                    String result = provinces.get(options1) + " " + citys.get(options1).get(options2);
                    listener.onPicked(options1, options2, result);
                }

            }
        })
                .setSubmitText("确认")
                .setSubmitColor(context.getResources().getColor(R.color.blue))
                .setSubCalSize(16)
                .setCancelText("取消")
                .setCancelColor(context.getResources().getColor(R.color.blue))
                .setSubCalSize(16)
                .setTitleText(title)
                .setTitleColor(0xFF000000)
                .setContentTextSize(22)
                .build();
        // citys must hold one sub-list per province in the same order, because the callback reads
        // citys.get(provinceIndex).get(cityIndex).
        pickerView.setPicker(provinces, citys, null);
        // Only the province column is preselected; no city index is passed.
        pickerView.setSelectOptions(defaultSelectPosition < 0 ? 0 : defaultSelectPosition);
        pickerView.show();
    }

    public interface OnPickListener{
        void onPicked(int index);
    }
    /**
     * provinceIndex and cityIndex point into the lists passed to showCitys; result holds both
     * names separated by one space.
     */
    public interface OnCityPickListener{
        void onPicked(int provinceIndex, int cityIndex, String result);
    }
}
