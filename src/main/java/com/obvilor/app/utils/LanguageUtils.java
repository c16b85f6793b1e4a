/*
 * Switches the app's display language among a fixed list, saves the chosen language code in
 * SharedPreferences and restores it later. LANGUAGE_LIST and LOCALES are parallel arrays, so index
 * i selects both a label and a Locale. switchLanguage and setupLanguage both go through
 * applyLocale, which updates the given context's resources and the application's resources.
 */
package com.obvilor.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.obvilor.app.UIApplication;

import java.util.Locale;

public class LanguageUtils {

    /**
     * Must keep the same order and length as LOCALES, because a UI index into this list is passed
     * to switchLanguage.
     */
    public static final String[] LANGUAGE_LIST = new String[]{"简体中文","English","日本語","العربية","Español", "Deutsch","Français",
            "Português","Русский","Tiếng Việt", "한국어"};
    /**
     * Only the language part is saved, so Locale.CHINA comes back as plain "zh" without a region.
     */
    private static final Locale[] LOCALES = {Locale.CHINA,Locale.ENGLISH,Locale.JAPAN,
            Locale.forLanguageTag("ar"),Locale.forLanguageTag("es"),Locale.forLanguageTag("de"),
            Locale.forLanguageTag("fr"),Locale.forLanguageTag("pt"),Locale.forLanguageTag("ru"),
            Locale.forLanguageTag("vi"),Locale.forLanguageTag("ko")};
    public static void switchLanguage(Context context, int index) {
        if (index < 0 || index >= LOCALES.length) {
            // An out-of-range index falls back to index 0, the first locale.
            index = 0;
        }
        applyLocale(context, LOCALES[index]);
    }

    private static void applyLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        // Saved before the resources are updated; only the language code is stored, not the
        // country.
        saveLanguage(context, locale.getLanguage());
        resources.updateConfiguration(config, dm);
        //更新应用程序的配置
        Resources appResources = UIApplication.getApplication().getResources();
        DisplayMetrics appDm = appResources.getDisplayMetrics();
        Configuration appConfig = appResources.getConfiguration();
        appConfig.setLocale(locale);
        appResources.updateConfiguration(appConfig, appDm);
    }
    private static void saveLanguage(Context context, String language) {
        SharedPreferences sp = context.getSharedPreferences("data_language", Context.MODE_PRIVATE);
        // commit() writes synchronously; its boolean result is ignored.
        sp.edit().putString("language_value",language).commit();
    }

    public static Locale getLanguage(Context context) {
        SharedPreferences sp = context.getSharedPreferences("data_language", Context.MODE_PRIVATE);
        // Defaults to the device language, so before any choice is saved the app follows the
        // system setting.
        String language = sp.getString("language_value", Locale.getDefault().getLanguage());
        // An empty stored value falls back to the device's default locale.
        if (!TextUtils.isEmpty(language)){
            return Locale.forLanguageTag(language);
        }
        return Locale.getDefault();
    }

    public static void setupLanguage(Context context) {
        // Reapplies the saved language, for example at startup, because resource configuration
        // changes are not kept by the system.
        applyLocale(context, getLanguage(context));
    }
}
