/*
 * Holds one item reward reply and fills it from XML. parse walks the child elements, copies
 * recognised tags into fields, and hands the ResponseData subtree to PlayerStatus.parse.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class ItemRewardData
{
	public PlayerStatus responseData;
	public String supplierName;
	public int itemSegment;
	public int itemType;
	public int itemId;
	public int rewardCrowns;
	public int rewardRubies;
	public int rewardSapphires;

	public ItemRewardData() {}

	public static ItemRewardData parse(XmlParser reader)
	{
		// A null reader gives null rather than an empty object.
		if (reader == null) return null;

		ItemRewardData result = new ItemRewardData();

		while (reader.next())
		{
			// Tag names match case-sensitively. Unknown tags are skipped, missing ones leave
			// fields at 0 or null, and a repeated tag overwrites the earlier value.
			String nodeName = reader.getTagName();

			if (nodeName.equals("ResponseData"))
			{
				result.responseData = PlayerStatus.parse(reader.getChild());
			}
			else if (nodeName.equals("SupplierName"))
			{
				result.supplierName = reader.getContent();
			}
			else if (nodeName.equals("ItemSegment"))
			{
				// Integer.parseInt throws NumberFormatException for non-numeric content, which
				// ends the parse.
				result.itemSegment = Integer.parseInt(reader.getContent());
			}
			else if (nodeName.equals("ItemType"))
			{
				result.itemType = Integer.parseInt(reader.getContent());
			}
			else if (nodeName.equals("ItemId"))
			{
				result.itemId = Integer.parseInt(reader.getContent());
			}
			else if (nodeName.equals("RewardCrowns"))
			{
				result.rewardCrowns = Integer.parseInt(reader.getContent());
			}
			else if (nodeName.equals("RewardRubies"))
			{
				result.rewardRubies = Integer.parseInt(reader.getContent());
			}
			else if (nodeName.equals("RewardSapphires"))
			{
				result.rewardSapphires = Integer.parseInt(reader.getContent());
			}
		}

		return result;
	}
}
