/*
 * Forwards both strings and the flag unchanged to j.a and returns its result.
 */
package kotlin.g;

public final class a_2 extends m {
    public static boolean a(String first, String second, boolean flag) {
        return j.a(first, second, flag);
    }
}
