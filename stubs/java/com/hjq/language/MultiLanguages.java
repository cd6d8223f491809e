/*
 * Stand-in for MultiLanguages (com.hjq.language), which no registry serves: only the members this
 * app calls. The chosen language is saved in its own preferences file and applied to the
 * application and to every activity as it is created.
 */
package com.hjq.language;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Locale;

public final class MultiLanguages {

    private static final String PREFERENCES = "language_setting";
    private static final String KEY = "language";

    private static Application application;

    private MultiLanguages() {
    }

    public static void init(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Android calls onActivityPreCreated only on API 29 and later, so on older devices
            // this stub leaves new activities in the system language, while the library switches
            // them on those versions too.
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                Locale locale = savedLocale(activity);
                if (locale != null) {
                    apply(activity.getResources(), locale);
                }
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    /** A context whose resources use the saved language; the context itself when none is saved. */
    public static Context attach(Context context) {
        Locale locale = savedLocale(context);
        if (locale == null) {
            return context;
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /** Saves and applies locale; true when it differs from the language in use. */
    public static boolean setAppLanguage(Context context, Locale locale) {
        Locale current = savedLocale(context);
        if (current == null) {
            current = context.getResources().getConfiguration().getLocales().get(0);
        }
        if (locale.equals(current)) {
            return false;
        }
        preferences(context).edit().putString(KEY, locale.toLanguageTag()).apply();
        apply(context.getResources(), locale);
        if (application != null) {
            apply(application.getResources(), locale);
        }
        return true;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static Locale savedLocale(Context context) {
        String tag = preferences(context).getString(KEY, null);
        return tag == null ? null : Locale.forLanguageTag(tag);
    }

    @SuppressWarnings("deprecation")
    private static void apply(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
