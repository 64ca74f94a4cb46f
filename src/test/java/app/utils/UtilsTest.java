/*
 * Robolectric unit tests for the app.utils helpers and StringUtils. They pin observable contracts:
 * how DeviceIdUtils derives, caches and stores a udid through PrefsUtils, how ThrowableUtils
 * orders a cause chain, what the string helpers log and return, and that DisplayMetricsFixer
 * copies the system xdpi onto the app's resources.
 */
package app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.provider.Settings;

import app.strings.StringUtils;

import com.zenletra.app.App;

import java.util.Arrays;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * PrefsUtils.instances and DeviceIdUtils.udid are static caches, so they are reset here;
     * otherwise a udid or prefs instance left by an earlier test could answer instead of the code
     * under test.
     */
    @Before
    public void freshApp() {
        PrefsUtils.instances.clear();
        DeviceIdUtils.udid = null;
    }

    /**
     * Writes the Android ID into Robolectric's secure settings, where the device id helpers read
     * it.
     */
    public static void setAndroidId(String id) {
        Settings.Secure.putString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    @Test
    public void udidFromAndroidIdIsKept() {
        setAndroidId("a1b2c3d4e5f60708");
        String udid = DeviceIdUtils.getUdid("game", true);
        // Worked case: the prefix game, then 2, then the name-based UUID of the ID's bytes with
        // its dashes removed, 32 hex digits in all.
        assertEquals("game2" + UUID.nameUUIDFromBytes("a1b2c3d4e5f60708".getBytes()).toString().replace("-", ""), udid);
        // The udid is also stored under KEY_UDID in the prefs instance got with a blank name, and
        // the default instance must be the cached spUtils one.
        assertEquals(udid, PrefsUtils.getInstance(" ", 0).getString("KEY_UDID"));
        assertSame(PrefsUtils.getDefault(), PrefsUtils.getInstance("spUtils", 0));
    }

    @Test
    public void knownBadAndroidIdGivesRandomUdidReadBackFromPrefs() {
        setAndroidId("9774d56d682e549c");
        // getAndroidId rejects this particular ID and returns an empty string, so getUdid falls
        // back to a random value marked by 9 instead of 2.
        assertEquals("", DeviceIdUtils.getAndroidId());
        String udid = DeviceIdUtils.getUdid("game", true);
        assertTrue(udid.matches("game9[0-9a-f]{32}"));
        // Clearing the in-memory udid makes the next call read the stored value back from
        // preferences.
        DeviceIdUtils.udid = null;
        assertEquals(udid, DeviceIdUtils.getUdid("game", true));
        // With false as the second argument a different udid comes back.
        assertNotEquals(udid, DeviceIdUtils.getUdid("game", false));
    }

    @Test
    public void prefsKeepStrings() {
        PrefsUtils prefs = PrefsUtils.getInstance("scores", 0);
        // A missing key reads as an empty string, not null.
        assertEquals("", prefs.getString("best"));
        prefs.putString("best", "42");
        // Read through the platform preferences to show putString writes to the file named in
        // getInstance.
        assertEquals("42", App.getContext().getSharedPreferences("scores", 0).getString("best", null));
    }

    @Test
    public void stackTraceShowsCauseOnceAndDropsSharedFrames() {
        String trace = ThrowableUtils.getStackTraceString(new IllegalStateException("outer", new RuntimeException("root")));
        // The root cause comes first, and the outer exception follows as a single Caused by line.
        assertTrue(trace.startsWith("java.lang.RuntimeException: root" + ThrowableUtils.LINE_SEPARATOR));
        assertEquals(1, trace.split(" Caused by: java.lang.IllegalStateException: outer", -1).length - 1);
        // This test method's frame is common to both throwables, so it must appear only once; the
        // whole trace serves as the failure message.
        assertEquals(trace, 1, trace.split("UtilsTest.stackTraceShowsCauseOnceAndDropsSharedFrames", -1).length - 1);
    }

    @Test
    public void stringHelpers() {
        // getLoggedItem logs its first three arguments and returns the list element at the given
        // index, here b at 1.
        assertEquals("b", StringUtils.getLoggedItem(Thread.State.NEW, 2, Arrays.asList("a", "b"), 1));
        // get(0) relies on this being the first line logged under LogUtils.TAG in this test.
        assertEquals("NEW 2 [a, b]", ShadowLog.getLogsForTag(LogUtils.TAG).get(0).msg);
        assertEquals("x7", StringUtils.appendInt("x", 7));
        assertEquals("abc", StringUtils.concat3("a", "b", "c"));
        assertEquals("pq", StringUtils.appendTwo(new StringBuilder(), "p", "q"));
        assertTrue(StringUtils.boldTextInfo(true).isBold());
    }

    @Test
    public void systemXdpiAndDefaultChannel() {
        // The system and app values differ so the copy is visible; running the fixer a second time
        // after drift to 2 restores 321 again.
        Resources.getSystem().getDisplayMetrics().xdpi = 321f;
        App.getContext().getResources().getDisplayMetrics().xdpi = 1f;
        new DisplayMetricsFixer().run();
        assertEquals(321f, App.getContext().getResources().getDisplayMetrics().xdpi, 0);
        App.getContext().getResources().getDisplayMetrics().xdpi = 2f;
        new DisplayMetricsFixer().run();
        assertEquals(321f, App.getContext().getResources().getDisplayMetrics().xdpi, 0);

        assertEquals("com.win379.app", DefaultChannel.DEFAULT_CHANNEL.channel.getId());
        assertEquals(3, DefaultChannel.DEFAULT_CHANNEL.channel.getImportance());
        // Worked case: the string and the int 1 are joined into careful 1.
        LogUtils.w("careful", 1);
        assertEquals("careful 1", ShadowLog.getLogsForTag(LogUtils.TAG).get(0).msg);
    }
}
