/*
 * Static holder for the launch URL, written by BaseActivity.onCreate and read through getUrl.
 */
package app.common.ui.base;

public final class UrlHolder {
    // the URL that opened the app: the data of the Intent that started the activity
    public static String url;

    public static String getUrl() {
        return url;
    }
}
