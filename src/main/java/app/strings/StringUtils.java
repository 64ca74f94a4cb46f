/*
 * Static string and small-object helpers: plain concatenation, StringBuilder appends that return
 * the builder's whole text, a bold DialogX TextInfo, a logged list lookup and a read-only map
 * copy. The methods hold no state and do not call each other; newBuilder serves as the builder
 * seed in ThrowableUtils and DeviceIdUtils.
 */
package app.strings;

import androidx.fragment.app.Fragment;

import com.kongzue.dialogx.util.TextInfo;

import app.utils.LogUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class StringUtils {
    public static TextInfo boldTextInfo(boolean isBold) {
        return new TextInfo().setBold(isBold);
    }

    /**
     * Logs the channel's name, the index and the whole list, then returns the element at counter.
     * The index only reaches the log, and an out-of-range counter throws.
     */
    public static Object getLoggedItem(Enum channel, int index, List items, int counter) {
        LogUtils.d(channel.name(), index, items);
        return items.get(counter);
    }

    public static String appendInt(String key, int value) {
        return key + value;
    }

    public static String appendFragment(String key, Fragment fragment, String suffix) {
        return key + fragment + suffix;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat3(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * Appends to the caller's builder, so the returned text includes whatever the builder held
     * before, and the builder stays changed.
     */
    public static String appendTwo(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    public static String appendParserPosition(XmlPullParser parser, StringBuilder builder, String suffix) {
        builder.append(parser.getPositionDescription());
        builder.append(suffix);
        return builder.toString();
    }

    public static StringBuilder newBuilder(String key) {
        return new StringBuilder().append(key);
    }

    /**
     * Copies first, so later changes to the given map do not show through the result. Writes to
     * the result throw UnsupportedOperationException.
     */
    public static Map unmodifiableCopy(HashMap map) {
        HashMap copy = new HashMap(map);
        return Collections.unmodifiableMap(copy);
    }
}
