/*
 * Builds a RewardInfo from XML: parse steps through elements with parseNext and copies the integer
 * content of each Reward-named element into its matching field, ignoring other names.
 */
package app.game.soap;

import app.xml.XmlParser;

public final class RewardInfo {

	public int crowns;
	public int rubies;
	public int sapphire;
	public int itemSegment;
	public int itemTypeId;
	public int itemId;
	
	public static RewardInfo parse(XmlParser xml) {
		// Stays null when xml is null, so callers get null rather than an empty record.
		RewardInfo info = null;
		
		if (xml != null) {
			info = new RewardInfo();
			
			while (xml.parseNext()) {
				String name = xml.getName();
				
				// A repeated element overwrites the earlier value; an absent one leaves its field
				// at zero.
				if (name.equals("RewardCrowns")) {
					info.crowns = Integer.parseInt(xml.getContent());
				} else if (name.equals("RewardRubies")) {
					info.rubies = Integer.parseInt(xml.getContent());
				} else if (name.equals("RewardSapphire")) {
					info.sapphire = Integer.parseInt(xml.getContent());
				} else if (name.equals("RewardItemSegment")) {
					info.itemSegment = Integer.parseInt(xml.getContent());
				} else if (name.equals("RewardItemTypeId")) {
					info.itemTypeId = Integer.parseInt(xml.getContent());
				} else if (name.equals("RewardItemId")) {
					info.itemId = Integer.parseInt(xml.getContent());
				}
			}
		}
		
		return info;
	}
}
