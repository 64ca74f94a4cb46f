/*
 * Callback pair for an activity being paused or resumed.
 */
package app.utils;

import android.app.Activity;

public interface ActivityListener {
    void onActivityPaused(Activity activity);

    void onActivityResumed(Activity activity);

}
