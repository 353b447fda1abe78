/*
 * Null-safe emptiness checks; a string made only of spaces counts as not empty.
 */
package p0;

/**
 * String checks used by SystemConfig.
 */
public class StringUtil {

    /**
     * True for null or a zero-length string.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
