/*
 * Collects the results of several section parsers into one StaticData. Each named top-level
 * element passes its child parser to the parser for that section, and the returned array or object
 * is stored in one field. Unknown names are ignored.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class StaticData {
	public CountersRecord[] attractions;
	public EllaTecShopItem[] shopItems;
	public AttractionLot[] lots;
	public int[] levels;
	public StaticItem[] items;
	public AttractionRecord[] animals;
	public EllaTecNest[] nests;
	public Settings2 settings;
	public SlotInfo[] slots;
	public ShopEntry[] shops;

	public static StaticData parseStaticData(MarkupParser parser) {
		if (parser == null) {
			// A null parser gives null, not an empty StaticData.
			return null;
		}

		StaticData data = new StaticData();

		while (parser.parseNext()) {
			String name = parser.getName();
			// The pairing of element, parser and field does not follow their names.
			// AttractionArray fills attractions through ShopItemParser2, ShopArray fills shops
			// through ItemParser, and ShopItemArray fills shopItems through ShopEntryParser, so
			// check the branch before moving one.
			if (name.equals("AnimalArray")) {
				data.animals = AttractionParser2.parseAttractions(parser.getChild());
			} else if (name.equals("AttractionArray")) {
				data.attractions = ShopItemParser2.parseShopItems(parser.getChild());
			} else if (name.equals("ItemsArray")) {
				data.items = FeatureParser.parseFeatures(parser.getChild());
			} else if (name.equals("LotsArray")) {
				data.lots = LotParser.parseLots(parser.getChild());
			} else if (name.equals("NestArray")) {
				data.nests = SlotParser2.parseSlots(parser.getChild());
			} else if (name.equals("Settings")) {
				// Settings2.parseSettings returns null for a null child, so settings stays null
				// when the Settings element has no children.
				data.settings = Settings2.parseSettings(parser.getChild());
			} else if (name.equals("SlotArray")) {
				data.slots = ItemSlotParser.parseItemSlots(parser.getChild());
			} else if (name.equals("ShopArray")) {
				data.shops = ItemParser.parseItems(parser.getChild());
			} else if (name.equals("ShopItemArray")) {
				data.shopItems = ShopEntryParser.parseShopEntries(parser.getChild());
			} else if (name.equals("LevelArray")) {
				data.levels = IntArrayParser.parseInts(parser.getChild());
			}
		}

		// Sections absent from the input leave their field null, and a section seen twice keeps
		// the later parse.
		return data;
	}
}
