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

    public static Object getLoggedItem(Enum channel, int index, List items, int counter) {
        LogUtils.d(channel.name(), index, items);
        return items.get(counter);
    }

    public static String appendInt(String key, int value) {
        return key + value;
    }

    public static String appendFragment(String key, Fragment fragment, String withinOuterClass) {
        return key + fragment + withinOuterClass;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat3(String key, String onUri, String lifetime) {
        return key + onUri + lifetime;
    }

    public static String appendTwo(StringBuilder builder, String key, String localCrn) {
        builder.append(key);
        builder.append(localCrn);
        return builder.toString();
    }

    public static String appendParserPosition(XmlPullParser parser, StringBuilder builder, String parserPosition) {
        builder.append(parser.getPositionDescription());
        builder.append(parserPosition);
        return builder.toString();
    }

    public static StringBuilder newBuilder(String key) {
        return new StringBuilder().append(key);
    }

    public static Map unmodifiableCopy(HashMap message) {
        HashMap newHashMap = new HashMap(message);
        return Collections.unmodifiableMap(newHashMap);
    }
}
