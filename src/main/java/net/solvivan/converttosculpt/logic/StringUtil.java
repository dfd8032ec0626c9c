package net.solvivan.converttosculpt.logic;

import java.util.ArrayList;

/**
 * Helpers for the bracketed element syntax of VRML, such as "Coordinate3 { point [ ... ] }".
 */
public class StringUtil {
    /**
     * For every occurrence of name in src, nested ones included, returns the text between the
     * first open after it and its matching close, without the brackets. For example name "bbb" in
     * "bbb { ccc {x} }" gives " ccc {x} ".
     */
    public static ArrayList<String> getElementString(String src, String name, char open, char close) {
        return getElements(src, name, open, close, false);
    }

    /**
     * Same as getElementString, but each entry runs from the start of name through the matching
     * close, both included.
     */
    public static ArrayList<String> getElementFullString(String src, String name, char open, char close) {
        return getElements(src, name, open, close, true);
    }

    /**
     * An occurrence with no open after it, or whose brackets are not closed, adds nothing.
     */
    private static ArrayList<String> getElements(String src, String name, char open, char close,
            boolean full) {
        ArrayList<String> result = new ArrayList<String>();
        int p = src.indexOf(name);
        while (p != -1) {
            int start = src.indexOf(open, p + name.length());
            int depth = 0;
            for (int i = start; start != -1 && i < src.length(); i++) {
                char c = src.charAt(i);
                if (c == open) {
                    depth++;
                } else if (c == close) {
                    depth--;
                    if (depth == 0) {
                        result.add(full ? src.substring(p, i + 1) : src.substring(start + 1, i));
                        break;
                    }
                }
            }
            p = src.indexOf(name, p + name.length());
        }
        return result;
    }

    /**
     * Takes off the start of src every character found in leading, and off its end every
     * character found in trailing. stripChars(" ,3,2,", "", ",") gives " ,3,2".
     */
    public static String stripChars(String src, String leading, String trailing) {
        int begin = 0;
        int end = src.length();
        while (begin < end && leading.indexOf(src.charAt(begin)) != -1) {
            begin++;
        }
        while (begin < end && trailing.indexOf(src.charAt(end - 1)) != -1) {
            end--;
        }
        return src.substring(begin, end);
    }
}
