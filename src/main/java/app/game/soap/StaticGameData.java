/*
 * Gathers the game's static tables from one XML element whose child elements each name a table.
 * parseStaticData reads each child's name and passes that child's own children to the matching
 * list parser or to GameSettings.parseSettings. It stores what comes back in the matching field.
 * Only LevelArray becomes plain ints, and settings becomes a single object rather than an array.
 */
package app.game.soap;

import app.xml.XmlParser;

public final class StaticGameData
{
	public GameSettings settings;
	public Animal[] animalArray;
	public BuildingStats[] attractionArray;
	public ItemInfo[] itemsArray;
	public CostData[] shopArray;
	public CountData[] lotsArray;
	public ExtraData[] slotArray;
	public StatData[] nestArray;
	public int[] levelArray;
	public EllaTecShopItem[] shopItemArray;
	
	public static StaticGameData parseStaticData(XmlParser xml)
	{
		StaticGameData staticData = null;
		// Null input returns null, not an object with empty tables.
		if (xml == null)
			return staticData;

		staticData = new StaticGameData();
		while (xml.parseNext())
		{
			// Tags that match nothing are skipped and leave their field null, and a repeated tag
			// replaces the earlier result.
			String tag = xml.getName();
			if (tag.equals("AnimalArray"))
			{
				// AnimalArray is read by AttractionListParser and AttractionArray by
				// GeneratorListParser, so tag names and parser names do not pair up by word.
				staticData.animalArray = AttractionListParser.parseAttractions(xml.getChild());
			}
			else if (tag.equals("AttractionArray"))
			{
				staticData.attractionArray = GeneratorListParser.parseGenerators(xml.getChild());
			}
			else if (tag.equals("ItemsArray"))
			{
				staticData.itemsArray = UnlockableListParser.parseUnlockables(xml.getChild());
			}
			else if (tag.equals("LotsArray"))
			{
				staticData.lotsArray = LotListParser.parseLots(xml.getChild());
			}
			else if (tag.equals("NestArray"))
			{
				staticData.nestArray = SlotListParser2.parseSlots(xml.getChild());
			}
			else if (tag.equals("Settings"))
			{
				staticData.settings = GameSettings.parseSettings(xml.getChild());
			}
			else if (tag.equals("SlotArray"))
			{
				staticData.slotArray = PlacementListParser.parsePlacements(xml.getChild());
			}
			else if (tag.equals("ShopArray"))
			{
				staticData.shopArray = UpgradeListParser.parseUpgrades(xml.getChild());
			}
			else if (tag.equals("ShopItemArray"))
			{
				staticData.shopItemArray = ShopItemListParser.parseShopItems(xml.getChild());
			}
			else if (tag.equals("LevelArray"))
			{
				// LevelArray is the one table parsed into a plain int array.
				staticData.levelArray = IntListParser.parseIntArray(xml.getChild());
			}
		}

		return staticData;
	}
}
