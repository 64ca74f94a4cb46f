/*
 * Copies the system display's xdpi into the app's display metrics and into every DisplayMetrics
 * object held in fields of the system Resources object. The first run finds those fields by
 * reflection, walking up the class chain, and caches them in the static metricsFields list. Later
 * runs reuse that list and only write xdpi again.
 */
package app.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.zenletra.app.App;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DisplayMetricsFixer implements Runnable {
    /**
     * Null until the first run. Afterwards it holds only the fields that had a non-null
     * DisplayMetrics value at that first scan.
     */
    public static List<Field> metricsFields;

    @Override
    public void run() {
        Resources systemResources = Resources.getSystem();
        DisplayMetrics displayMetrics = systemResources.getDisplayMetrics();
        float xDpi = displayMetrics.xdpi;
        displayMetrics.xdpi = xDpi;

        DisplayMetrics metrics2 = App.getContext().getResources().getDisplayMetrics();
        metrics2.xdpi = xDpi;

        List<Field> allFields = metricsFields;
        if (allFields == null) {
            allFields = new ArrayList();
            metricsFields = allFields;
            Class clazz = systemResources.getClass();
            // Walks superclasses until one declares no fields or the chain ends.
            while (true) {
                Field[] declaredFields = clazz.getDeclaredFields();
                if (declaredFields != null && declaredFields.length > 0) {
                    for (Field f : declaredFields) {
                        // This type test also accepts fields typed as a supertype such as Object.
                        // For those, the cast below throws, the value stays null, and the field is
                        // skipped.
                        if (f.getType().isAssignableFrom(DisplayMetrics.class)) {
                            f.setAccessible(true);
                            DisplayMetrics value = null;
                            try {
                                value = (DisplayMetrics) f.get(systemResources);
                            } catch (Exception e) {
                            }
                            if (value != null) {
                                allFields.add(f);
                                value.xdpi = xDpi;
                            }
                        }
                    }
                } else {
                    break;
                }
                clazz = clazz.getSuperclass();
                if (clazz == null) {
                    break;
                }
            }
        } else {
            for (Field f : allFields) {
                try {
                    DisplayMetrics value = (DisplayMetrics) f.get(systemResources);
                    if (value != null) {
                        value.xdpi = xDpi;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
