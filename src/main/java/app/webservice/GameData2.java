package app.webservice;

import c.a.a.a.markup.MarkupParser;

/**
 * Holds the game data arrays and settings.
 */
public final class GameData2 {
	/**
	 * Any array whose element is absent from the response stays null.
	 */
	public ShopItem[] shopItems;
	public int[] levels;
	public Resources[] attractions;
	public AttractionDef[] animals;
	public ZooSettings settings;
	public LotInfo[] shops;
	public ZooCounters[] items;
	public AttractionInfo[] lots;
	public PriceInfo[] nests;
	public ResourceCounts[] slots;

	/**
	 * Helper method for parsing the game data element.
	 * @param parser Parser pointing at the game data element.
	 * @return GameData2 parsed from the element.
	 */
	public static GameData2 parseGameData(final MarkupParser parser) {
		// If element is null return null.
		if(parser == null) {
			// A missing game data element yields null.
			return null;
		}

		// Create object.
		GameData2 data = new GameData2();

		// Parse elements.
		while(parser.parseNext()) {
			// Unrecognized names are skipped; a repeated element replaces the earlier field value.
			final String name = parser.getName();

			if(name.equals("AnimalArray")) {
				// Each branch hands the element's child to its parser; the field types and parser
				// names do not mirror the element names, so match by this mapping.
				data.animals = AttractionDefParser.parseAttractionDefs(parser.
					getChild());
			} else if(name.equals("AttractionArray")) {
				data.attractions = ProductionDefParser.parseProductionDefs(parser.
					getChild());
			} else if(name.equals("ItemsArray")) {
				data.items = DecorDefParser.parseDecorDefs(parser.
					getChild());
			} else if(name.equals("LotsArray")) {
				data.lots = LotDefParser.parseLotDefs(parser.
					getChild());
			} else if(name.equals("NestArray")) {
				data.nests = SlotCostDefParser.parseSlotCostDefs(parser.
					getChild());
			} else if(name.equals("Settings")) {
				data.settings = ZooSettings.parseSettings(parser.
					getChild());
			} else if(name.equals("SlotArray")) {
				data.slots = AttractionParser.parseAttractions(parser.
					getChild());
			} else if(name.equals("ShopArray")) {
				data.shops = BuildingTypeParser.parseBuildingTypes(parser.
					getChild());
			} else if(name.equals("ShopItemArray")) {
				data.shopItems = ShopItemParser.parseShopItems(parser.
					getChild());
			} else if(name.equals("LevelArray")) {
				data.levels = IntArrayParser.parseInts(parser.
					getChild());
			}
		}

		return data;
	}
}
