/*
 * Reads one reward item's fields from an XML element into a new instance of this class, which
 * serves as both parser and result holder.
 */
package app.game.soap;

import app.xml.XmlParser;

/**
 * Helper class to parse a RewardItem object from a XML stream.
 */
public final class RewardItemParser
{
	public PlayerStatus responseData;
	public String supplierName;
	public int itemSegment;
	public int itemType;
	public int itemId;
	public int rewardCrowns;
	public int rewardRubies;
	public int rewardSapphires;

	/**
	 * Null input gives null. Unknown element names are skipped, absent ones keep 0 or null, and a
	 * repeated name overwrites the earlier value.
	 */
	public static RewardItemParser parseRewardItem (XmlParser xml)
	{
		if (xml == null)
			return null;

		RewardItemParser result = new RewardItemParser();
		while (xml.parseNext())
		{
			String name = xml.getName();
			// ResponseData holds a nested element, so its child parser goes to PlayerStatus.parse
			// rather than being read as text.
			if (name.equals("ResponseData"))
				result.responseData = PlayerStatus.parse(xml.getChild());
			else if (name.equals("SupplierName"))
				result.supplierName = xml.getContent();
			else if (name.equals("ItemSegment"))
				result.itemSegment = Integer.parseInt(xml.getContent());
			else if (name.equals("ItemType"))
				result.itemType = Integer.parseInt(xml.getContent());
			else if (name.equals("ItemId"))
				result.itemId = Integer.parseInt(xml.getContent());
			else if (name.equals("RewardCrowns"))
				result.rewardCrowns = Integer.parseInt(xml.getContent());
			else if (name.equals("RewardRubies"))
				result.rewardRubies = Integer.parseInt(xml.getContent());
			else if (name.equals("RewardSapphires"))
				result.rewardSapphires = Integer.parseInt(xml.getContent());
		}
		
		return result;
	}
}
