/*
 * Version ordering plus text helpers for page titles and character trimming. VERSION_COMPARATOR
 * strips any non-digit prefix, splits each side into four numeric parts with parseVersionParts and
 * compares them in order, placing higher versions first. compareVersions wraps it with a null
 * guard, cleanTitle blanks unusable titles, and getPageTitle applies it to a WebView's title.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.util.Comparator;
import java.util.Locale;

public class VersionUtils {
    public static final String TAG = "t";

    // Compare version numbers that may have some other character before them (for example, ios-1.8);
    // higher versions order first
    public static final Comparator<String> VERSION_COMPARATOR = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            // Only the leading run of non-digits goes, so "ios-1.8" compares as "1.8".
            lhs = lhs.replaceFirst("^[^0-9]+", "");
            rhs = rhs.replaceFirst("^[^0-9]+", "");
            int rs = 0;
            int[] lhs_parts = parseVersionParts(lhs);
            int[] rhs_parts = parseVersionParts(rhs);

            // Both arrays always have four parts, so every part is checked. "1.8" against "1.10"
            // gives [1,8,0,0] vs [1,10,0,0], 8 < 10, result 1, so "1.10" sorts first.
            int len = Math.min(lhs_parts.length, rhs_parts.length);
            for (int i = 0; i < len; i++) {
                if (lhs_parts[i] > rhs_parts[i]) {
                    rs = -1;
                    break;
                } else if (lhs_parts[i] < rhs_parts[i]) {
                    rs = 1;
                    break;
                }
            }
            return rs;
        }
    };

    /**
     * Digits build up the current part and '.' moves to the next one. Any other character ends
     * parsing, e.g. "2.1-beta3" gives [2,1,0,0]. A fifth part is ignored, so "1.2.3.4.5" gives
     * [1,2,3,4]. Very long digit runs wrap around int.
     */
    public static int[] parseVersionParts(String version) {
        int[] version_parts = {0, 0, 0, 0};
        int idx = 0;
        for (int i = 0; i < version.length(); i++) {
            char ch = version.charAt(i);
            if (ch >= '0' && ch <= '9') {
                version_parts[idx] = version_parts[idx] * 10 + Character.getNumericValue(ch);
            } else if (ch == '.') {
                idx++;
                if (idx >= 4) {
                    break;
                }
            } else {
                break;
            }
        }

        return version_parts;
    }

    public static int compareVersions(String lhs, String rhs) {
        int rs = 0;
        // A null side logs and counts as equal (0).
        if (lhs != null && rhs != null) {
            rs = VersionUtils.VERSION_COMPARATOR.compare(lhs, rhs);
        } else {
            Log.e(TAG, "problem with version compare? LHS: " + (lhs == null) + " rhs " + (rhs == null));
        }
        return rs;
    }

    public static String cleanTitle(String title) {
        // Returns "" for null or empty titles, for any title containing "error" in any case, and
        // for titles starting with http, about:blank or data:text.
        if (TextUtils.isEmpty(title) || title.toLowerCase(Locale.ENGLISH).contains("error") || title.startsWith("http") || title.startsWith("about:blank") || title.startsWith("data:text")) {
            return "";
        }
        return title;
    }

    public static String trimChars(String str,String trim_chars) {
        //in order to trim only these characters, they may need to be added to []
        String the_regex = "^["+trim_chars+"]+";
        String the_regex_trail = "["+trim_chars+"]+$";
        // trim_chars sits inside a regex character class, e.g. trimChars("--a-b--", "-") gives
        // "a-b".
        str = str.replaceFirst(the_regex, "");
        str = str.replaceFirst(the_regex_trail, "");
        return str;
    }

    public static String stripTrailingChars(String str,String trim_chars) {
        //in order to trim only these characters, they may need to be added to []
        String the_regex_trail = "["+trim_chars+"]+$";
        str = str.replaceFirst(the_regex_trail, "");
        return str;
    }


    public static String getPageTitle(WebView webview) {
        // A null WebView title also yields "" through cleanTitle.
        return VersionUtils.cleanTitle(webview.getTitle());
    }

}
