package com.obvobex.core.utils;

import java.util.regex.Pattern;

public class PatternUtil {

    /**
     * "*" becomes ".*", and every other segment is wrapped in a group as raw regex. For example,
     * "ab*cd" becomes "(ab).*(cd)", matched case-insensitively. Returns null if compiling fails.
     */
    public static Pattern getPattern(String str) {
        try {
            // The "$" keeps a trailing "*" from being dropped by split, so "ab*" gives "(ab).*".
            // Every "$" in the input is removed.
            String exp = str + "$";
            String[] ss = exp.split("\\*");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ss.length; i++) {
                String temp = ss[i];
                if (null == temp || "".equals(temp) || "$".equals(temp)) {
                    // 空字符不进行匹配
                } else {
                    sb.append("(").append(temp.replaceAll("\\$", "")).append(")");
                }
                if (i < ss.length - 1) {
                    sb.append(".*");
                }
            }
            return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE);
        } catch (Exception e) {
            // nothing
        }
        return null;
    }

}
