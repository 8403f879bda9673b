/*
 * Static checks used across the framework. The emptiness tests treat null, JSON null, the text
 * "null", empty bracket strings and blank text as empty, and the null-safe size and emptiness
 * tests cover arrays, collections, maps and JSON. Response-code tests accept a code given as a
 * String or an Integer. Also included are a guard that the UltimateApplication instance exists, a
 * first-letter index helper and a reset of view animation properties. isEmpty and getString build
 * on isNull, and the image loader uses isEmpty to reject blank addresses.
 */
package com.bellebex.ultimatefram.util;

import android.text.TextUtils;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.bellebex.ultimatefram.app.UltimateApplication;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 常用的判空、响应码判断等工具方法
 */
public class UltimateUtils {

    /**
     * @param obj
     * @return
     * @Description: 支持较多的空情况的抽象 用来判断集合等的对象 以及json类型的null判断
     */
    public static boolean isNull(Object obj) {

        // obj.equals(null) catches objects such as org.json's JSONObject.NULL, whose equals
        // reports true for null.
        if (obj == null || obj.equals("null") || obj.equals(null)) {
            return true;
        } else {
            obj = obj + "";
        }
        // Anything else is judged by its string form. An empty List prints "[]", an empty Map or
        // JSONObject prints "{}", and a full-width bracket pair also counts, so all of these are
        // null; a List holding only an empty string also prints "[]".
        return obj.equals("[]") || obj.equals("{}") || obj.equals("［］") ? true : false;
    }

    /**
     * @Description: 用来判断字符非空和集合非空
     */
    public static boolean isEmpty(Object... obj) {

        // A null varargs array counts as empty, while a call with no arguments loops over nothing
        // and returns false.
        if (obj == null) {
            return true;
        }
        for (Object object : obj) {
            boolean bean = isNull(object);
            if (!bean) {
                // A non-null value is also empty when its string form is blank after trimming,
                // such as "  " or an empty StringBuilder; the first empty argument makes the whole
                // call true.
                bean = TextUtils.isEmpty((object + "").trim());
            }
            if (bean) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param obj
     * @return
     *
     */
    public static boolean isAllEmpty(Object... obj) {
        for (Object object : obj) {
            // Returns false at the first argument with content, so the result is true only when
            // every argument is null-like or blank, and also when there are no arguments.
            if (!(isNull(object) || TextUtils.isEmpty((object.toString()).trim()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param array
     * @return
     * @Title: isArrayEmpty
     * @Description: 判断数组是否为空
     */
    public static boolean isArrayEmpty(Object[] array) {

        return array == null || array.length == 0;
    }

    /**
     * @param collection
     * @return
     * @Description: 判断集合是否为空
     */
    public static boolean isCollectionEmpty(Collection collection) {

        return collection == null || collection.isEmpty();
    }

    /**
     * @param collection
     * @return
     * @Title: getCollectionSize
     * @Description: 获取集合大小（避免空指针异常）
     */
    public static int getCollectionSize(Collection collection) {
        return isCollectionEmpty(collection) ? 0 : collection.size();
    }

    /**
     * @param map
     * @return
     * @Title: isMapEmpty
     * @Description: 判断集合是否为空
     */
    public static boolean isMapEmpty(Map map) {

        return map == null || map.isEmpty();
    }

    /**
     * @param object
     * @return
     */
    public static boolean isJsonEmpty(JSONObject object) {

        return object == null || object.length() == 0;
    }

    public static boolean isJsonArrayEmpty(JSONArray jsonArray) {
        return jsonArray == null || jsonArray.length() == 0;
    }

    public static boolean isMessage200(Object message) {
        // Matches the code given as a String or a boxed Integer; a Long 200 matches neither, and
        // the message must be non-null.
        return message.equals("200") || message.equals(200);
    }

    public static boolean isMessage401(Object message) {
        return message.equals("401") || message.equals(401);
    }

    public static boolean isMessage501(Object message) {
        return message.equals("501") || message.equals(501);
    }

    public static boolean isMessage402(Object message) {
        return message.equals("402") || message.equals(402);
    }

    public static boolean isMessage300(Object message) {
        return message.equals("300") || message.equals(300);
    }

    public static boolean isMessage500(Object message) {
        return message.equals("500") || message.equals(500);
    }

    public static boolean isMessage600(Object message) {
        return message.equals("600") || message.equals(600);
    }

    /**
     * @param inApp
     * @return
     * @Title: isInitInApp
     * @Description: 校验UltimateApplication已经初始化，且传入的对象不是Application本身
     */
    public static boolean isInitInApp(Object inApp) {
        // The result is always true when the method returns; callers rely on the RuntimeException
        // when no application instance exists and on the NullPointerException when the argument is
        // the application itself.
        if (UltimateApplication.getAppInstance() == null) {
            throw new RuntimeException("Please extends UltimateApplication to init first.");
        } else if (inApp == UltimateApplication.getAppInstance()) {
            throw new NullPointerException("Must be inside the Application initialization.");
        }
        return true;
    }

    public static String getString(Object obj) {
        // Anything isEmpty rejects, including "null", "[]" and blank text, becomes "".
        return UltimateUtils.isEmpty(obj) ? "" : obj.toString();
    }

    /**
     * @param input
     * @return
     * @Title: toDBC
     * @Description: 把输入的全角字符转换成半角字符
     */
    private static String toDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // The full-width space 12288 becomes an ASCII space.
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            // The full-width forms 65281 to 65374 shift down by 65248 onto ASCII, so full-width A
            // (65313) becomes 65.
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    /**
     * @param str
     * @return
     * @Title: matchA_Z
     * @Description: 正则匹配A-Z的排列
     */
    public static String matchA_Z(Object str) {
        //汉字转换成拼音
        CharacterParser characterParser = CharacterParser.getInstance();
        // Empty input is converted as "#"; the first character of the result, upper-cased, becomes
        // the index letter, and anything outside A-Z maps to "#".
        String pinyin = characterParser.getSelling(isEmpty(str) ? "#" : str.toString());
        String capital = pinyin.substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        String match = "[A-Z]";
        if (capital.matches(match)) {
            capital = capital.toUpperCase();
        } else {
            capital = "#";
        }
        return capital;
    }

    /**
     * @param v
     * @Title: reset
     * @Description: 把View的动画属性还原为默认值
     */
    public static void reset(View v) {
        // Restores full opacity, unit scale and zero translation and rotation on every axis.
        ViewCompat.setAlpha(v, 1);
        ViewCompat.setScaleY(v, 1);
        ViewCompat.setScaleX(v, 1);
        ViewCompat.setTranslationY(v, 0);
        ViewCompat.setTranslationX(v, 0);
        ViewCompat.setRotation(v, 0);
        ViewCompat.setRotationY(v, 0);
        ViewCompat.setRotationX(v, 0);
        //同时需要把pivot还原
        v.setPivotY(v.getMeasuredHeight() / 2);
        ViewCompat.setPivotX(v, v.getMeasuredWidth() / 2);
        //同时需要把interplator还原，否则会影响其它属性的动画
        ViewCompat.animate(v).setInterpolator(null);
    }
}
