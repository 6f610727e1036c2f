/*
 * Thin helpers over the JDK's String and Character calls.
 */
package unnamed;

public abstract class StringChecks {
    public static boolean isBlank(CharSequence text) {
        // Empty text counts as blank, since the loop never runs; the first non-whitespace char
        // returns false.
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) return false;
        }
        return true;
    }

    public static boolean startsWith(String text, String prefix) {
        return text.startsWith(prefix);
    }

    public static boolean contains(CharSequence text, CharSequence part) {
        return text.toString().contains(part);
    }

    public static CharSequence trimText(String text) {
        // trim cuts leading and trailing chars up to U+0020, a set that differs from
        // isWhitespace's.
        return text.trim();
    }
}
