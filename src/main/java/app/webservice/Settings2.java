/*
 * Reads a flat list of named settings into a Settings2. Each child element is matched by its exact
 * name, and unknown names are skipped. Numbers are parsed as int, except CacheHash, which is
 * parsed as a long.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class Settings2 {
	public int buildTimeCostAnimal;
	public int buildTimeCostAttraction;
	public int buildTimeCostItems;
	public int buildTimeCostExpansion;
	public int crownsPerScore;
	public int rubysPerScore;
	public int sapphiresPerScore;
	public long cacheHash;
	public int balloonVariable;

	public static Settings2 parseSettings(MarkupParser parser) {
		if (parser == null) {
			// A null parser gives null rather than an object with zeroed fields.
			return null;
		}

		Settings2 settings = new Settings2();

		while (parser.parseNext()) {
			String name = parser.getName();
			if (name.equals("BuildTimeCostAnimal")) {
				settings.buildTimeCostAnimal = Integer.parseInt(parser.getContent());
			} else if (name.equals("BuildTimeCostsAttraction")) {
				settings.buildTimeCostAttraction = Integer.parseInt(parser.getContent());
			} else if (name.equals("BuildTimeCostsItems")) {
				settings.buildTimeCostItems = Integer.parseInt(parser.getContent());
			} else if (name.equals("BuildTimeCostsExpansion")) {
				settings.buildTimeCostExpansion = Integer.parseInt(parser.getContent());
			} else if (name.equals("CrownsPerScore")) {
				settings.crownsPerScore = Integer.parseInt(parser.getContent());
			} else if (name.equals("RubysPerScore")) {
				settings.rubysPerScore = Integer.parseInt(parser.getContent());
			} else if (name.equals("SapphiresPerScore")) {
				settings.sapphiresPerScore = Integer.parseInt(parser.getContent());
			} else if (name.equals("CacheHash")) {
				// Long.parseLong accepts values beyond the int range. Non-numeric text here, or in
				// any int field, throws NumberFormatException.
				settings.cacheHash = Long.parseLong(parser.getContent());
			} else if (name.equals("BalloonVariable")) {
				settings.balloonVariable = Integer.parseInt(parser.getContent());
			}
		}

		// Elements that never appeared leave their field at zero, and a repeated element keeps its
		// last value.
		return settings;
	}
}
