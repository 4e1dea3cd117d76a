package app.webservice;

import c.a.a.a.markup.MarkupParser;

/**
 * Holds settings for a given zoo.
 */
public final class ZooSettings {
	/**
	 * The build time cost for animals.
	 */
	public int buildTimeCostAnimal;
	/**
	 * The build time cost for attractions.
	 */
	public int buildTimeCostAttraction;
	/**
	 * The build time cost for items.
	 */
	public int buildTimeCostItems;
	/**
	 * The build time cost for expansions.
	 */
	public int buildTimeCostExpansion;
	/**
	 * The number of crowns per score.
	 */
	public int crownsPerScore;
	/**
	 * The number of rubies per score.
	 */
	public int rubysPerScore;
	/**
	 * The number of sapphires per score.
	 */
	public int sapphiresPerScore;
	/**
	 * The cache hash.
	 */
	public long cacheHash;
	/**
	 * Filled from the BalloonVariable element; 0 if the element is absent.
	 */
	public int balloonVariable;

	/**
	 * Helper method for parsing <Settings>.
	 * @param parser Parser pointing at <Settings>.
	 * @return ZooSettings parsed from <Settings>.
	 */
	public static ZooSettings parseSettings(final MarkupParser parser) {
		// If element is null return null.
		if(parser == null) {
			// A missing Settings element yields null, not a default object.
			return null;
		}

		// Create object.
		ZooSettings settings = new ZooSettings();

		// Parse properties.
		while(parser.parseNext()) {
			// Unknown names are ignored, a repeated name overwrites the earlier value, and
			// non-numeric content throws NumberFormatException.
			final String name = parser.getName();

			if(name.equals("BuildTimeCostAnimal")) {
				settings.buildTimeCostAnimal =
					Integer.parseInt(parser.getContent());
			} else if(name.equals("BuildTimeCostsAttraction")) {
				// Names are matched exactly: these use 'BuildTimeCosts' while the animal entry
				// uses 'BuildTimeCost'.
				settings.buildTimeCostAttraction =
					Integer.parseInt(parser.getContent());
			} else if(name.equals("BuildTimeCostsItems")) {
				settings.buildTimeCostItems =
					Integer.parseInt(parser.getContent());
			} else if(name.equals("BuildTimeCostsExpansion")) {
				settings.buildTimeCostExpansion =
					Integer.parseInt(parser.getContent());
			} else if(name.equals("CrownsPerScore")) {
				settings.crownsPerScore =
					Integer.parseInt(parser.getContent());
			} else if(name.equals("RubysPerScore")) {
				settings.rubysPerScore =
					Integer.parseInt(parser.getContent());
			} else if(name.equals("SapphiresPerScore")) {
				settings.sapphiresPerScore =
					Integer.parseInt(parser.getContent());
			} else if(name.equals("CacheHash")) {
				// Parsed as a long, so values beyond the int range are kept.
				settings.cacheHash =
					Long.parseLong(parser.getContent());
			} else if(name.equals("BalloonVariable")) {
				settings.balloonVariable =
					Integer.parseInt(parser.getContent());
			}
		}

		return settings;
	}
}
