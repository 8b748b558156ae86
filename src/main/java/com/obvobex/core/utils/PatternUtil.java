/*
 * Turns a simple wildcard string, where "*" matches any run of characters, into a case-insensitive
 * regex. For example "a*b" becomes "(a).*(b)".
 */
package com.obvobex.core.utils;

import java.util.regex.Pattern;

public class PatternUtil {

    public static Pattern getPattern(String str) {
        try {
            // The "$" keeps split() from dropping an empty piece after a trailing "*": "abc*"
            // splits into ["abc", "$"], which gives "(abc).*". Every "$" is stripped from the
            // pieces afterwards, so the pattern is not anchored at the end.
            String exp = str + "$";
            String[] parts = exp.split("\\*");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < parts.length; i++) {
                String part = parts[i];
                if (null == part || "".equals(part) || "$".equals(part)) {
                    // 空字符不进行匹配
                } else {
                    // Pieces are not quoted, so regex characters in the input keep their regex
                    // meaning, and input that is not a valid regex makes compile throw, which
                    // returns null.
                    sb.append("(").append(part.replaceAll("\\$", "")).append(")");
                }
                if (i < parts.length - 1) {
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
