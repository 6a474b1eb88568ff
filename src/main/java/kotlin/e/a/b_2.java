/*
 * Null-check and equality helpers whose NullPointerExceptions have stack traces that start at the
 * caller. Each throwing path builds the exception, passes it through a(T) to strip this class's
 * frames, then throws it.
 */
package kotlin.e.a;

import java.util.Arrays;

public class b_2 {
    private b_2() {}

    public static void a(Object value) {
        if (value == null) {
            // a() always throws, so throw null never runs; it only ends the branch for the
            // compiler.
            a();
            throw null;
        }
    }

    public static void b(Object value, String parameterName) {
        if (value == null) {
            b(parameterName);
            throw null;
        }
    }

    public static void a() {
        NullPointerException nullPointerException = new NullPointerException();
        throw (NullPointerException) a(nullPointerException);
    }

    private static void b(String parameterName) {
        NullPointerException nullPointerException = new NullPointerException(a(parameterName));
        throw (NullPointerException) a(nullPointerException);
    }

    public static void a(Object value, String message) {
        if (value == null) {
            NullPointerException nullPointerException = new NullPointerException(message + " must not be null");
            throw (NullPointerException) a(nullPointerException);
        }
    }

    private static String a(String parameterName) {
        // Index 4 skips getStackTrace, this method, b(String) and b(Object, String), and lands on
        // the method that passed the null argument.
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
        return "Parameter specified as non-null is null: method " + stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName() + ", parameter " + parameterName;
    }

    /**
     * Null-safe equality: two nulls are equal, a null and a non-null are not, and otherwise
     * first.equals(second) decides.
     */
    public static boolean a(Object first, Object second) {
        boolean bool;
        if (first == null) {
            bool = (second == null) ? true : false;
        } else {
            bool = first.equals(second);
        }
        return bool;
    }

    private static <T extends Throwable> T a(T throwable) {
        return a(throwable, b_2.class.getName());
    }

    // Drops every stack frame up to and including the last one of the given class.
    static <T extends Throwable> T a(T throwable, String className) {
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        int length = stackTrace.length;
        int lastIndex = -1;
        for (int index = 0; index < length; index++) {
            if (className.equals(stackTrace[index].getClassName())) {
                lastIndex = index;
            }
        }
        // Stepping past the last match starts the trace at the caller: frames [b_2, b_2, Caller]
        // give 1, then 2. With no match, -1 becomes 0 and the whole trace is kept.
        lastIndex++;
        throwable.setStackTrace(Arrays.copyOfRange(stackTrace, lastIndex, length));
        return throwable;
    }
}
