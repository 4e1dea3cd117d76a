/*
 * Chooses a language index and applies it to the string table.
 */
package app.evtanex;

import java.util.Locale;

public final class LanguageDetector
{
	private static int languageIndex = -1;
	
	/**
	 * Returns 0 when the default locale's language starts with "de", and falls back to 0 for every
	 * other locale as well.
	 */
	public static int getLanguageIndex()
	{
		int index = -1;
		
		Locale locale = Locale.getDefault();
		
		String localeCountry_1 = locale.getCountry();
		String localeCountry_2 = locale.getLanguage() + "_" + localeCountry_1;
		String localeCountry_3 = localeCountry_2.toLowerCase();
		
		index = -1;
		
		if (locale.getLanguage().equals("de"))
			index = 0;
		else if (locale.getLanguage().startsWith("de".substring(0, 2)))
			index = 0;
		
		if (index >= 0)
			return index;
		
		return 0;
	}
	
	public static void setLanguage(int language)
	{
		// Repeating the current language does nothing, so the string cache is kept; values other
		// than 0 are ignored.
		if (language == languageIndex)
			return;
		
		switch (language)
		{
			case 0:
				StringTable.setKey((short)-9097);
				languageIndex = language;
				break;
		}
	}
}
