/*
 * Checks whether a string is a dotted name whose segments each start with an ASCII letter or
 * underscore and continue with ASCII letters, digits or underscores.
 */
package com.jniwrapper.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PackageNameParser {

    private PackageNameParser() {
    }

    /**
     * Null or empty input is rejected. For example "org.util_1" passes, while "com..x", "a." and
     * "1a.b" fail because a segment is empty or starts with a digit.
     */
    public static boolean isPackageName(String name) {
        if (name == null || name.length() == 0) {
            return false;
        }
        List segments = splitSegments(name);
        Iterator it = segments.iterator();
        while (it.hasNext()) {
            String segment = (String)it.next();
            if (!isValidSegment(segment)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Always returns at least one segment; a leading, trailing or doubled dot yields an empty
     * string, so "a..b" gives a, "" and b.
     */
    private static List splitSegments(String name) {
        List result = new ArrayList();
        int prev = 0;
        int curr = name.indexOf('.');
        while(curr != -1) {
            result.add(name.substring(prev, curr));
            prev = curr + 1;
            curr = name.indexOf('.', prev);
        }
        result.add(name.substring(prev));
        return result;
    }

    private static boolean isValidSegment(String segment) {
        if (segment.length() == 0) {
            return false;
        }
        char firstLetter = segment.charAt(0);
        if (isIdentifierStart(firstLetter)) {
            for (int i = 1; i < segment.length(); i++) {
                char c = segment.charAt(i);
                if (!isIdentifierStart(c) && !isDigit(c)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    private static boolean isIdentifierStart(char c) {
        // Only ASCII letters count here, so any non-ASCII letter or $ makes a segment invalid.
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c == '_');
    }

    private static boolean isDigit(char c) {
        return (c >= '0' && c <= '9');
    }

}
