package com.teldetor.sdk.utils;

public class StringUtils {
    /**
     * A parental control level ("13", "PG13", "18+") as its age number; 0 for a level without one.
     */
    public static int limitChange(String level) {
        String digits = level == null ? "" : level.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
