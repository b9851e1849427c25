package com.test.Utils;

/**
 * Tidies user-entered text for display.
 */
public class TextFormatUtils {

    public static class DisplayNameFormatter {

        /**
         * Trims, collapses runs of spaces and capitalises each word: "  anna   maria " gives
         * "Anna Maria". Null or blank gives "".
         */
        public static String format(String name) {
            if (name == null || name.trim().isEmpty()) return "";
            StringBuilder result = new StringBuilder();
            // Splitting on \s+ also turns tabs and line breaks into single spaces.
            for (String word : name.trim().split("\\s+")) {
                if (result.length() > 0) result.append(' ');
                result.append(capitalize(word));
            }
            return result.toString();
        }

        /**
         * Trims and capitalises the first letter only. Null gives "".
         */
        public static String formatTitle(String title) {
            // "  hello world " gives "Hello world"; only the first letter changes.
            return title == null ? "" : capitalize(title.trim());
        }

        private static String capitalize(String text) {
            // Only the first char is raised; the rest stays as typed, so "mcDONALD" gives
            // "McDONALD".
            return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
        }
    }
}
