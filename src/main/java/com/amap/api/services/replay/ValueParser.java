/*
 * Turns stored list text into arrays. Every typed parser first calls parseStringArray, then
 * converts the pieces, and the float parser narrows the double result. For example, " [1, 2 ,3] "
 * becomes the pieces "1", "2", "3", and parseIntArray gives {1, 2, 3}.
 */
package com.amap.api.services.replay;

/**
 * Parses the list columns of a replay database: comma-separated values, optionally in [ ] and
 * with spaces. Null, blank or empty lists and any element that doesn't parse give null.
 */
public final class ValueParser {
    public static String[] parseStringArray(String text) {
        if (text == null) {
            return null;
        }
        String body = text.trim();
        if (body.startsWith("[") && body.endsWith("]")) {
            // Brackets are stripped only when both are present, so "[1,2" keeps its "[" and
            // parseIntArray fails on "[1".
            body = body.substring(1, body.length() - 1).trim();
        }
        if (body.isEmpty()) {
            return null;
        }
        // String.split drops trailing empty pieces, so "1,2," gives two pieces. An empty middle
        // piece, as in "1,,2", is kept as "", which the number parsers reject.
        String[] parts = body.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    public static int[] parseIntArray(String text) {
        String[] parts = parseStringArray(text);
        if (parts == null) {
            return null;
        }
        int[] values = new int[parts.length];
        // One bad element voids the whole list: "1,x" gives null, not {1}.
        try {
            for (int i = 0; i < parts.length; i++) {
                // "+5" and "-5" parse, but "1.0" fails and so makes the whole result null.
                values[i] = Integer.parseInt(parts[i]);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return values;
    }

    public static long[] parseLongArray(String text) {
        String[] parts = parseStringArray(text);
        if (parts == null) {
            return null;
        }
        long[] values = new long[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                values[i] = Long.parseLong(parts[i]);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return values;
    }

    public static double[] parseDoubleArray(String text) {
        String[] parts = parseStringArray(text);
        if (parts == null) {
            return null;
        }
        double[] values = new double[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                values[i] = Double.parseDouble(parts[i]);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return values;
    }

    public static float[] parseFloatArray(String text) {
        // Floats accept the same syntax as doubles, and a value beyond float range such as 1e40
        // becomes Infinity.
        double[] parsed = parseDoubleArray(text);
        if (parsed == null) {
            return null;
        }
        float[] values = new float[parsed.length];
        for (int i = 0; i < parsed.length; i++) {
            values[i] = (float) parsed[i];
        }
        return values;
    }

    /** "1" and "true" (any case) are true; anything else is false. */
    public static boolean[] parseBooleanArray(String text) {
        String[] parts = parseStringArray(text);
        if (parts == null) {
            return null;
        }
        boolean[] values = new boolean[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Any other text, such as "0", "yes" or "", gives false; unlike the number parsers, no
            // element makes the whole result null.
            values[i] = "1".equals(parts[i]) || "true".equalsIgnoreCase(parts[i]);
        }
        return values;
    }
}
