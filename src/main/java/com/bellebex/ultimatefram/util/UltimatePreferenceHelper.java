package com.bellebex.ultimatefram.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellebex.ultimatefram.app.UltimateApplication;

import java.util.LinkedHashMap;
import java.util.Map;

public class UltimatePreferenceHelper {

  public static final String APP_INFO = "app_info";

  private static UltimatePreferenceHelper mInstance;

  private UltimatePreferenceHelper() {
  }

  /**
   * @Description: 获取这个Preference
   */
  private static SharedPreferences getPreference(String name) {
    // Throws if no UltimateApplication instance exists yet.
    UltimateUtils.isInitInApp(mInstance);

    return UltimateApplication.getAppInstance().getSharedPreferences(name,
        Context.MODE_PRIVATE);
  }

  /**
   * @Description: 获取单例
   */

  public static UltimatePreferenceHelper getInstance() {
    if (mInstance == null) {
      mInstance = new UltimatePreferenceHelper();
    }
    return mInstance;
  }

  /**
   * @param name
   * @param keys
   * @return
   * @Title: get
   * @Description: 提供一个接口 方便获取动态keys s代表String型的数据 i代表int型的数据 l代表long型的数据 b Boolean代表boolean型的数据
   */
  public static Map<String, Object> get(String name, String[] keys) {
    SharedPreferences mReferences = getPreference(name);
    Map<String, Object> maps = new LinkedHashMap<String, Object>();
    for (String key : keys) {
      // The key's first letter picks the type: s, l, i or b. Keys with other first letters are
      // skipped, and an empty key throws.
      switch (key.charAt(0)) {
        // Type -> string
        case 's':

          maps.put(key, mReferences.getString(key, ""));
          break;

        // Type -> long
        case 'l':

          maps.put(key, mReferences.getLong(key, 0));
          break;

        // Type -> int
        case 'i':

          maps.put(key, mReferences.getInt(key, 0));
          break;

        // Type -> boolean
        case 'b':

          // A missing boolean reads as true, while missing strings read as "" and numbers as 0.
          maps.put(key, mReferences.getBoolean(key, true));
          break;
      }
    }

    return maps;
  }

  /**
   * @param name
   * @param keys
   * @param values
   * @Description: 自己抽象的一个方法用来最简单的方式配置value values的类型需要与keys类型吻合 s代表String型的数据 i代表int型的数据 l代表long型的数据
   * b Boolean代表boolean型的数据
   */
  public static void editPreference(String name, String[] keys, Object[] values) {
    SharedPreferences.Editor editor = getEditor(name);
    // values must be at least as long as keys, with each value's toString parseable as the type
    // its key's prefix names.
    for (int i = 0; i < keys.length; i++) {
      switch (keys[i].charAt(0)) {
        case 's':
          // data type -> String
          editor.putString(keys[i], values[i].toString());
          break;

        case 'l':
          // data type -> Long
          editor.putLong(keys[i], Long.valueOf(values[i].toString()));
          break;

        case 'i':
          // data type -> Int
          editor.putInt(keys[i], Integer.valueOf(values[i].toString()));
          break;

        case 'b':
          // data type -> Boolean
          editor.putBoolean(keys[i], Boolean.valueOf(values[i].toString()));
          break;
      }
    }
    // The write is applied asynchronously and the method returns before it reaches disk.
    editor.apply();
  }

  /**
   * @param name
   * @return
   * @Description: 获取这个Editor
   */
  public static SharedPreferences.Editor getEditor(String name) {

    return getPreference(name).edit();
  }
}
