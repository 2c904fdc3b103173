/*
 * Converts between comma-separated text and arrays, iterators and lists. split does the parsing
 * for the reading side and iteratorToString does the joining for the writing side, so joined items
 * split again come back as strings unless an item itself contains a comma.
 */
package com.lenovo.lps.hds.shared.util.collection;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Lists written as text, items separated by commas.
 */
public class ListUtils {

    public static Iterator<String> stringToIterator(String s) {
        return Arrays.asList(split(",", s)).iterator();
    }

    public static Object[] stringToArray(String s) {
        return split(",", s);
    }

    public static String arrayToString(Object[] array) {
        return iteratorToString(Arrays.asList(array).iterator());
    }

    public static String iteratorToString(Iterator<?> it) {
        StringBuilder builder = new StringBuilder();
        while (it.hasNext()) {
            builder.append(it.next());
            // A comma goes only between items, so a, b gives "a,b" and an empty iterator gives an
            // empty builder.
            if (it.hasNext())
                builder.append(',');
        }
        return builder.toString();
    }

    public static boolean isStringInList(String str, List<?> list) {
        // A null list counts as not containing the string, so no exception is thrown.
        return list != null && list.contains(str);
    }

    /**
     * Splits s at each occurrence of delim, taken literally; empty items are kept, so "1..2"
     * gives three items.
     */
    public static String[] split(String delim, String s) {
        // Quoting makes a delimiter such as "." match itself instead of any character, and limit
        // -1 keeps trailing empty items, so "a," gives two items.
        return s.split(java.util.regex.Pattern.quote(delim), -1);
    }
}
