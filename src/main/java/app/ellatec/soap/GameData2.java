/*
 * Holds game configuration arrays read from one XML element, and parses them in parseGameData. The
 * parser walks the element's children once. For each recognised array tag, it hands the child
 * parser to a dedicated parser and stores the result in a field. Unrecognised tags are skipped,
 * and missing ones leave their field null.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class GameData2 {
	public ZooCounters[] items;
	public ZooDecorParams[] attractions;
	public LevelStats[] slots;
	public ShopItem[] shopItems;
	public AttractionStats[] lots;
	public AnimalStats[] shops;
	public ResourceCosts[] nests;
	public int[] levels;
	public ZooSettings settings;
	public AnimalData[] animals;
	/**
	 * Returns null for a null parser. A repeated tag overwrites the earlier value, because the
	 * assignment happens on every match.
	 */
	public static GameData2 parseGameData(XmlParser parent) {
		GameData2 ret;
		if (parent == null) {
			ret = null;
		} else {
			ret = new GameData2();
			while (parent.next()) {
				String name = parent.getTagName();
				// Tags map to fields as coded here, not by similar names. AnimalArray fills
				// animals through AttractionParser, and AttractionArray fills attractions through
				// PayoutParser.
				if (name.equals("AnimalArray")) {
					XmlParser parserl1 = parent.getChild();
					ret.animals = AttractionParser.parseAttractions(parserl1);
				} else if (name.equals("AttractionArray")) {
					XmlParser parserl1 = parent.getChild();
					ret.attractions = PayoutParser.parsePayouts(parserl1);
				} else if (name.equals("ItemsArray")) {
					XmlParser parserl1 = parent.getChild();
					ret.items = UpgradeItemParser.parseUpgradeItems(parserl1);
				} else if (name.equals("LotsArray")) {
					XmlParser parserl1 = parent.getChild();
					ret.lots = LotParser.parseLots(parserl1);
				} else if (name.equals("NestArray")) {
					XmlParser parserl1 = parent.getChild();
					ret.nests = SlotCostParser.parseSlotCosts(parserl1);
				} else if (name.equals("Settings")) {
					XmlParser parserl1 = parent.getChild();
					ret.settings = ZooSettings.parseSettings(parserl1);
				} else if (name.equals("SlotArray")) {
					XmlParser parserl1 = parent.getChild();
					ret.slots = AttractionSlotParser.parse(parserl1);
				} else if (name.equals("ShopArray")) {
					XmlParser parserl1 = parent.getChild();
					ret.shops = BuildingTypeParser.parse(parserl1);
				} else if (name.equals("ShopItemArray")) {
					XmlParser parserl1 = parent.getChild();
					ret.shopItems = ShopItemParser2.parse(parserl1);
				} else if (name.equals("LevelArray")) {
					XmlParser parserl1 = parent.getChild();
					ret.levels = IntArrayParser.parseIntArray(parserl1);
				}
			}
		}
		return ret;
	}
}
