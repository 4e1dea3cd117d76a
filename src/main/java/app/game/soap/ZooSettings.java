/*
 * Holds the zoo settings read from a Settings element: build-time costs, per-score rates for three
 * currencies, a cache hash and a balloon value. parseZooSettings walks the node's children once,
 * stores the numeric content of each known tag and ignores the others, so any missing tag leaves
 * its field at zero.
 */
package app.game.soap;

import app.xml.XmlParser;

/** Settings struct of the zoo state. */
public final class ZooSettings {
	public int buildTimeCostAttraction;
	public int buildTimeCostItems;
	public int buildTimeCostAnimal;
	public int buildTimeCostExpansion;
	public int crownsPerScore;
	public int rubysPerScore;
	public int sapphiresPerScore;
	public long cacheHash;
	public int balloonVariable;

	public static ZooSettings parseZooSettings(XmlParser root) {
		ZooSettings s = null;

		// A null node yields null rather than an empty settings object.
		if (root != null) {
			s = new ZooSettings();

			while (root.parseNext()) {
				String tag = root.getName();
				if (tag.equals("BuildTimeCostAnimal")) {
					s.buildTimeCostAnimal = Integer.parseInt(root.getContent());
					continue;
				}
				// Tag matching is exact and case-sensitive, so only these literal spellings are
				// read.
				if (tag.equals("BuildTimeCostsAttraction")) {
					s.buildTimeCostAttraction = Integer.parseInt(root.getContent());
					continue;
				}
				if (tag.equals("BuildTimeCostsItems")) {
					s.buildTimeCostItems = Integer.parseInt(root.getContent());
					continue;
				}
				if (tag.equals("BuildTimeCostsExpansion")) {
					s.buildTimeCostExpansion = Integer.parseInt(root.getContent());
					continue;
				}
				if (tag.equals("CrownsPerScore")) {
					s.crownsPerScore = Integer.parseInt(root.getContent());
					continue;
				}
				if (tag.equals("RubysPerScore")) {
					s.rubysPerScore = Integer.parseInt(root.getContent());
					continue;
				}
				if (tag.equals("SapphiresPerScore")) {
					s.sapphiresPerScore = Integer.parseInt(root.getContent());
					continue;
				}
				// CacheHash is parsed as a long, so values beyond the int range are kept;
				// non-numeric content throws NumberFormatException.
				if (tag.equals("CacheHash")) {
					s.cacheHash = Long.parseLong(root.getContent());
					continue;
				}
				if (tag.equals("BalloonVariable")) {
					s.balloonVariable = Integer.parseInt(root.getContent());
					continue;
				}
			}
		}

		return s;
	}
}
