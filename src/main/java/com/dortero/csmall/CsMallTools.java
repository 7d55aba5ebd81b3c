/*
 * Static helpers that share no state. They validate mobile-number text, hit-test a touch against
 * an EditText, colour keywords in a SpannableString, read the app's version code and parse ints
 * leniently. The keyword overload of setPartTextColor hands each found range to the single-range
 * overload, which attaches one foreground span.
 */
package com.dortero.csmall;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class CsMallTools {

    public static String getString(){
        return "";
    }

    /**
     * 验证是否是手机号
     * @param phone
     * @return
     * @throws PatternSyntaxException
     */
    public static boolean isChinaPhoneLegal(String phone) throws PatternSyntaxException {
        // Accepts exactly 11 digits: a prefix of 130–139, 150–159 except 154, 170–179, 180–189 or
        // 147, then eight digits; e.g. 13812345678 matches, 15412345678 and 1381234567 do not.
        String regExp = "^((13[0-9])|(15[0-35-9])|(18[0-9])|(17[0-9])|(147))\\d{8}$";
        // The pattern is compiled anew on every call; nothing is cached.
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    /**
     * 判断当前点击事件是否在输入框上
     * @param v     当前输入框的view
     * @param event 触摸事件
     * @return 返回true表示点击在该输入框之外,否则为false
     */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        // Anything that is not an EditText, including null, yields false, so only an EditText can
        // produce true.
        boolean result = false;
        if (v != null && v instanceof EditText) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            // Bounds are strict: with the field at left 100 and width 200, x = 100 or x = 300
            // counts as outside and gives true; only 100 < x < 300, with y checked likewise, gives
            // false.
            result = !(event.getX() > leftTop[0] && event.getX() < leftTop[0] + v.getWidth()
                    && event.getY() > leftTop[1] && event.getY() < leftTop[1] + v.getHeight());
        }
        return result;
    }

    /**
     * 设置整段文字中特定几段文字的颜色
     * @param mContext
     * @param content   原始文字
     * @param keyWords  指定文字
     * @param color     指定颜色
     */
    public static SpannableString setPartTextColor(Context mContext, SpannableString content, List<String> keyWords, int color) {
        String oText = content.toString();
        // A colour of 0 is replaced by red, so fully transparent black cannot be requested.
        if (color == 0) {
            color = Color.RED;
        }
        if (keyWords != null && keyWords.size() > 0) {
            for (int i = 0; i < keyWords.size(); i++) {
                // Offsets come from the text captured before any span is added; spans leave the
                // characters unchanged, so the offsets stay valid.
                int index = oText.indexOf(keyWords.get(i));
                // The isEmpty check stops an empty keyword, which indexOf would find at the same
                // index forever. The search resumes after each match, so matches never overlap: aa
                // in aaaa colours 0–2 and 2–4, not 1–3.
                while (index >= 0 && !keyWords.get(i).isEmpty()) {
                    setPartTextColor(mContext, content, index, index + keyWords.get(i).length(), color);
                    index = oText.indexOf(keyWords.get(i), index + keyWords.get(i).length());
                }
            }
        }
        // The same object that was passed in is returned, now carrying the added spans.
        return content;
    }

    /**
     * 设置字体颜色
     * @param mContext
     * @param content
     * @param begin
     * @param end
     */
    public static void setPartTextColor(Context mContext, SpannableString content, int begin, int end, int color) {
        // Exclusive-exclusive flags keep text inserted later at either end of the range from
        // taking on the colour.
        content.setSpan(new ForegroundColorSpan(color), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 获取应用版本号，取不到时返回0
     */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int convertStringToInt(String str) {
        int i = 0;
        // Null or empty input returns 0 without parsing. Any parse failure, such as 12a or a value
        // beyond int range, also leaves 0, so a result of 0 does not tell these apart from a
        // literal 0.
        if (str != null && str.length() != 0) {
            try {
                i = Integer.parseInt(str);
            } catch (Exception e) {

            }
        }
        return i;
    }
}
