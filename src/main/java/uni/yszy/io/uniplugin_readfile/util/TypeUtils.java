/*
 * Both converters share one shape: empty text returns the default at once, and only the parse
 * exception is caught. So "reddish" gives the default colour and "16px" the default number, while
 * "#FF0000" and "16" parse normally.
 */
package uni.yszy.io.uniplugin_readfile.util;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * 把前端传入的文本转为颜色、数字，无法解析时用默认值
 */
public class TypeUtils {

    public static int getColor(String color, int defaultColor) {
        if (TextUtils.isEmpty(color)) return defaultColor;
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    public static float getNumber(String number, float defaultNumber) {
        if (TextUtils.isEmpty(number)) return defaultNumber;
        try {
            return Float.parseFloat(number);
        } catch (NumberFormatException e) {
            return defaultNumber;
        }
    }
}
