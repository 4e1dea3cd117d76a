/*
 * Reads settings values from sibling XML elements into one object, matching each by exact element
 * name. Elements that are absent leave their field at 0, and unknown names are ignored. A null
 * parser returns null instead of an empty object.
 */
package app.game.soap;

import app.xml.XmlParser;

public final class GameSettings2 {
	public int buildTimeCostsItems;
	public int crownsPerScore;
	public int rubysPerScore;
	public int sapphiresPerScore;
	public long cacheHash;
	public int concertCooldownTime;
	public int concertRetries;
	
	public static GameSettings2 parseSettings(XmlParser xml) {
		if (xml == null)
			return null;
		
		GameSettings2 arr = new GameSettings2();
		while (xml.parseNext()) {
			String name = xml.getName();
			if (name.equals("BuildTimeCostsItems")) {
				arr.buildTimeCostsItems = Integer.parseInt(xml.getContent());
			} else if (name.equals("CrownsPerScore")) {
				arr.crownsPerScore = Integer.parseInt(xml.getContent());
			} else if (name.equals("RubysPerScore")) {
				arr.rubysPerScore = Integer.parseInt(xml.getContent());
			} else if (name.equals("SapphiresPerScore")) {
				arr.sapphiresPerScore = Integer.parseInt(xml.getContent());
			} else if (name.equals("CacheHash")) {
				// CacheHash alone is parsed as a long; the other values go through
				// Integer.parseInt, which throws on anything beyond int range, such as 3000000000.
				arr.cacheHash = Long.parseLong(xml.getContent());
			} else if (name.equals("ConcertCooldownTime")) {
				arr.concertCooldownTime = Integer.parseInt(xml.getContent());
			} else if (name.equals("ConcertRetries")) {
				arr.concertRetries = Integer.parseInt(xml.getContent());
			}
		}
		
		return arr;
	}
}
