/*
 * Holds service settings and parses them from the children of one XML element, matching each tag
 * name exactly and ignoring unknown tags.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class ZooSettings {
	public int itemsBuildTime;
	public int attractionBuildTime;
	public int expansionBuildTime;
	public int animalBuildTime;
	public int crownsPerScore;
	public int rubysPerScore;
	public int sapphiresPerScore;
	public long cacheHash;
	public int balloonVariable;
	/**
	 * Returns null for a null parser. Absent tags leave their fields at 0.
	 */
	public static ZooSettings parseSettings(XmlParser parent) {
		ZooSettings ret;
		if (parent == null) {
			ret = null;
		} else {
			ret = new ZooSettings();
			while (parent.next()) {
				String name = parent.getTagName();
				// Tag spellings differ: BuildTimeCostAnimal is singular, while the other three
				// build-time tags begin with BuildTimeCosts.
				if (name.equals("BuildTimeCostAnimal")) {
					ret.animalBuildTime = Integer.parseInt(parent.getContent());
				} else if (name.equals("BuildTimeCostsAttraction")) {
					ret.attractionBuildTime = Integer.parseInt(parent.getContent());
				} else if (name.equals("BuildTimeCostsItems")) {
					ret.itemsBuildTime = Integer.parseInt(parent.getContent());
				} else if (name.equals("BuildTimeCostsExpansion")) {
					ret.expansionBuildTime = Integer.parseInt(parent.getContent());
				} else if (name.equals("CrownsPerScore")) {
					ret.crownsPerScore = Integer.parseInt(parent.getContent());
				} else if (name.equals("RubysPerScore")) {
					ret.rubysPerScore = Integer.parseInt(parent.getContent());
				} else if (name.equals("SapphiresPerScore")) {
					ret.sapphiresPerScore = Integer.parseInt(parent.getContent());
				} else if (name.equals("CacheHash")) {
					// CacheHash is read with Long.parseLong, so values beyond the int range are
					// accepted. Every other field uses Integer.parseInt, which throws on such
					// values.
					ret.cacheHash = Long.parseLong(parent.getContent());
				} else if (name.equals("BalloonVariable")) {
					ret.balloonVariable = Integer.parseInt(parent.getContent());
				}
			}
		}
		return ret;
	}
}
