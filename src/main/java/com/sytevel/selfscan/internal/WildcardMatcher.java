/*
 * Matches a string against a pattern where '*' stands for any run of characters and '?' for
 * exactly one; BarcodeFormat uses it for field masks. A null input or pattern throws
 * NullPointerException.
 */
package com.sytevel.selfscan.internal;

public class WildcardMatcher {
    public static boolean isMatch(String s, String pattern) {
        return isMatch(s, pattern, false);
    }

    public static boolean isMatch(String s, String pattern, boolean caseIndependent) {
        if (s == null) throw new NullPointerException("input must not be null");
        if (pattern == null) throw new NullPointerException("pattern must not be null");

        int i = pattern.indexOf('*');

        // The part before the first '*' must match exactly. Then every suffix of s at least as
        // long as the remaining non-star characters is tried recursively, shortest first. E.g.
        // 'abcd' against 'a*d': prefix 'a' matches, then suffix 'd' matches 'd'.
        if (i >= 0) {
            if (i > 0) {
                if (s.length() < i || !matchesSingle(s.substring(0, i), pattern.substring(0, i), caseIndependent))
                    return false;
                s = s.substring(i);
                pattern = pattern.substring(i);
            }

            pattern = pattern.substring(1);

            int len = 0;
            for (i = 0; i < pattern.length(); i++) {
                if (pattern.charAt(i) != '*') len++;
            }

            for (i = s.length() - len; i >= 0; i--) {
                if (isMatch(s.substring(i), pattern, caseIndependent))
                    return true;
            }

            return false;
        } else {
            return matchesSingle(s, pattern, caseIndependent);
        }
    }

    /**
     * Lengths must be equal. Characters under each '?' are overwritten with '?' so a plain
     * comparison ignores them.
     */
    private static boolean matchesSingle(String s, String pattern, boolean caseIndependent) {
        if (s.length() != pattern.length())
            return false;

        char [] c = s.toCharArray();

        int i = pattern.indexOf('?');
        while (i >= 0) {
            c[i++] = '?';
            i = pattern.indexOf('?', i);
        }

        if (caseIndependent)
            return new String(c).equalsIgnoreCase(pattern);
        else
            return new String(c).equals(pattern);
    }
}
