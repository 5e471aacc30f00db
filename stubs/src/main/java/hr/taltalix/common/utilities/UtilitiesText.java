// Stand-in for the POS host: resource bundles and text checks.
package hr.taltalix.common.utilities;

import java.util.Locale;
import java.util.ResourceBundle;

public final class UtilitiesText {
    private static final String REGEX_ZNAKOVI = "\\^$.|?*+()[]{}";

    private UtilitiesText() {
    }

    public static ResourceBundle getResourceBundleForName(String name) {
        return ResourceBundle.getBundle(name);
    }

    public static ResourceBundle getResourceBundleForName(String name, Locale jezik) {
        return ResourceBundle.getBundle(name, jezik);
    }

    public static String getResourceBundleForNameBase(ResourceBundle bundle, String key) {
        return bundle.getString(key);
    }

    /**
     * Escapes the regular-expression characters of a configured marker, so "^" matches itself.
     */
    public static String regExFix(String text) {
        if (null == text) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (REGEX_ZNAKOVI.indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public static boolean isNullOrEmpty(Object value) {
        return null == value || value.toString().trim().isEmpty();
    }
}
