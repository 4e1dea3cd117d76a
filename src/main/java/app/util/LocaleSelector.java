package app.util;

import java.util.Locale;

/**
 * Locale/language detection and setting
 */
public final class LocaleSelector
{
    /** Language constants */
    static final int LANG_GERMAN = 0;   // German language

    /** Currently set language */
    private static int language = -1;

    // =====================================================================
    // Language detection
    // =====================================================================
    
    /**
     * Detects system language and returns the language code
     * Returns 0 (German), which is also the fallback for other locales
     */
    public static int detectLanguage()
    {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        String lang = locale.getLanguage();
        
        // Built but not used
        String fullCode = lang + "_" + country;
        fullCode = fullCode.toLowerCase();
        
        int langId = -1;  // default: unknown/other
        if (lang.equals("de"))
        {
            langId = LANG_GERMAN;
        }
        else if (lang.startsWith("de".substring(0, 2)))
        {
            langId = LANG_GERMAN;
        }
        
        // Return the detected language if recognized
        if (langId >= 0)
        {
            return langId;
        }
        
        // Every path returns 0, so all locales select LANG_GERMAN.
        return LANG_GERMAN;  // default to German
    }

    public static void setLanguage(int languageId)
    {
        // language starts at -1, so the first call always loads; repeating the current id does
        // nothing.
        if (languageId == language) return;
        // Ids other than LANG_GERMAN leave the language and string table unchanged.
        switch (languageId)
        {
            case LANG_GERMAN:
                // resetWithKey ignores its argument and always selects entry -9097.
                StringTable.resetWithKey((short) -9097);
                language = languageId;
                break;
        }
    }
}
