package app.mathutil;

import java.util.Locale;

/** Detects the device locale and applies the matching string table. */
public final class LocaleChecker {
    /** Last applied locale setting code, used to avoid redundant reloads. */
    private static int lastSetting = -1;

    /** Returns the locale index; 0 (German) is both the match and the fallback. */
    public static int detectLocaleIndex() {
        int result = 0;
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        String language = locale.getLanguage();
        String localeKey = (language + "_" + country).toLowerCase();

        // Any language starting with de maps to 0, and every other locale also yields 0.
        if (language.equals("de")) {
            result = 0;
        } else if (language.startsWith("de".substring(0, 2))) {
            result = 0;
        }

        if (result >= 0) {
            return result;
        }
        return result;
    }

    /** Applies locale-specific assets if the locale index has changed. */
    public static void setLocale(int localeIndex) {
        // Only index 0 is handled. Other indexes load nothing and leave lastSetting unchanged.
        if (localeIndex != lastSetting) {
            switch (localeIndex) {
                case 0:
                    short idx = (short) -9097;
                    // StringTable.reset ignores its argument and always selects the same entry.
                    StringTable.reset(idx);
                    lastSetting = localeIndex;
                    break;
            }
        }
    }
}
