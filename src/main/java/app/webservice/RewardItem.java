package app.webservice;

import c.a.a.a.markup.MarkupParser;

/** A reward together with the response data it was returned with.*/
public final class RewardItem {
	/** A response data struct.  */
	public PlayerState responseData;
	/** The supplier name.  */
	public String supplierName;
	/** The item segment.  */
	public int itemSegment;
	/** The item type.  */
	public int itemType;
	/** The item id.  */
	public int itemId;
	/** Number of crowns.  */
	public int rewardCrowns;
	/** Number of rubies.  */
	public int rewardRubies;
	/** Number of sapphires.  */
	public int rewardSapphires;

	/**
	 * Sets all public fields of this object from the given xml.
	 *
	 * @param parser An xml parser which points to the first child object of the C#-object.
	 * @return The record instance with all data fields set. Returns null if the given parser is null.
	 */
	public static RewardItem parseRewardItem(MarkupParser parser) {
		// A null parser returns null rather than an empty record.
		if (parser == null) return null;
		RewardItem record = new RewardItem();
		// Fields may come in any order. Unknown names are skipped, and a repeated name keeps its
		// last value.
		while (parser.parseNext()) {
			String field = parser.getName();
			if (field.equals("ResponseData")) {
				// ResponseData is parsed from its child elements, while every other field is read
				// from its text content.
				record.responseData = PlayerState.fromXml(parser.getChild());
			} else if (field.equals("SupplierName")) {
				record.supplierName = parser.getContent();
			} else if (field.equals("ItemSegment")) {
				// Content that is not a decimal int throws NumberFormatException, and no partial
				// record is returned.
				record.itemSegment = Integer.parseInt(parser.getContent());
			} else if (field.equals("ItemType")) {
				record.itemType = Integer.parseInt(parser.getContent());
			} else if (field.equals("ItemId")) {
				record.itemId = Integer.parseInt(parser.getContent());
			} else if (field.equals("RewardCrowns")) {
				record.rewardCrowns = Integer.parseInt(parser.getContent());
			} else if (field.equals("RewardRubies")) {
				record.rewardRubies = Integer.parseInt(parser.getContent());
			} else if (field.equals("RewardSapphires")) {
				record.rewardSapphires = Integer.parseInt(parser.getContent());
			}
		}
		// Fields missing from the xml keep their defaults: 0 for the ints and null for
		// responseData and supplierName.
		return record;
	}
}
