/*
 * Formats a throwable and its cause chain as text with the root cause first, followed by each
 * wrapping throwable in turn as a " Caused by: " entry, each with its own frame lines. Frame lines
 * come from getStackTraceLines, which parses printStackTrace output. Frames that a cause shares at
 * the tail with its wrapper are dropped.
 */
package app.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import app.strings.StringUtils;

public class ThrowableUtils {
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public static String getStackTraceString(Throwable throwable) {
        List throwableList = new ArrayList(5);
        Throwable cause = throwable;
        // The contains check stops on a cause cycle. A null throwable leaves the list empty, and
        // the lookup below then fails.
        while (cause != null && !throwableList.contains(cause)) {
            throwableList.add(cause);
            cause = cause.getCause();
        }
        int throwableSize = throwableList.size();
        List stackTraces = new ArrayList(16);
        int level  = throwableSize - 1 ;
        List trace  = getStackTraceLines((Throwable) throwableList.get(throwableSize - 1));
        while (--throwableSize >= 0) {
            List stackTrace;
            if (throwableSize != 0) {
                stackTrace = getStackTraceLines((Throwable) throwableList.get(throwableSize - 1));
                int indexLast = trace.size() - 1;
                int indexPrev = stackTrace.size() - 1;
                // Compares the two frame lists from their last lines backwards and removes each
                // paired match from trace. Example: root frames [r, m, main] under wrapper frames
                // [w, m, main] leave only [r].
                while (indexLast >= 0 && indexPrev >= 0) {
                    if (((String) trace.get(indexLast)).equals(stackTrace.get(indexPrev))) {
                        trace.remove(indexLast);
                    }
                    indexLast--;
                    indexPrev--;
                }
            } else {
                stackTrace = trace;
            }
            // Only the root cause, at index level, is printed without the " Caused by: " prefix.
            if (throwableSize == level) {
                stackTraces.add(throwableList.get(throwableSize).toString());
            } else {
                stackTraces.add(StringUtils.newBuilder(" Caused by: ").append(((Throwable) throwableList.get(throwableSize)).toString()).toString());
            }
            stackTraces.addAll(trace);
            trace = stackTrace;
        }
        StringBuilder stringBuilder = new StringBuilder();
        Iterator stackEntry = stackTraces.iterator();
        while (stackEntry.hasNext()) {
            stringBuilder.append((String) stackEntry.next()).append(LINE_SEPARATOR);
        }
        return stringBuilder.toString();
    }

    public static List<String> getStackTraceLines(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter, true);
        throwable.printStackTrace(printWriter);
        String stackTrace = stringWriter.toString();
        // StringTokenizer treats each separator character as a delimiter and skips empty tokens.
        StringTokenizer tokenStack = new StringTokenizer(stackTrace, LINE_SEPARATOR);
        List lines = new ArrayList();
        boolean started = false;
        while (tokenStack.hasMoreTokens()) {
            String nextToken = tokenStack.nextToken();
            // Keeps the first run of lines whose text before the first "at" is blank, as frame
            // lines are. The header line is skipped, and the first non-frame line after the run,
            // such as a "... more" line, ends the run.
            int atIndex = nextToken.indexOf("at");
            if (atIndex == -1) {
                if (started) {
                    return lines;
                }
            } else if (nextToken.substring(0, atIndex).trim().isEmpty()) {
                lines.add(nextToken);
                started = true;
            } else if (started) {
                return lines;
            }
        }
        return lines;
    }
}
