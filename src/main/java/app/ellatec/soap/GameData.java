/*
 * Holds the static game configuration read from one XML reply. parseGameData walks the child
 * elements of that reply and sends each known array tag to its own parser, and the Settings tag to
 * GameSettings. Each result is stored in the matching field. Fields whose tags are absent stay
 * null.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class GameData
{
	public GameSettings settings;
	
	public AnimalInfo[] animals;
	public EllaTecStats[] attractions;
	public ItemInfo[] items;
	public CountsInfo[] lots;
	public NestInfo[] nests;
	public LotInfo[] shops;
	public ShopData[] shopItems;
	public SlotInfo[] slots;
	/**
	 * Filled from LevelArray as plain integers through IntArrayParser.
	 */
	public int[] levels;
	
	public static GameData parseGameData(XmlParser parser)
	{
		GameData ref;
		
		// A null parser gives a null GameData, unlike CookParser, which returns an empty array.
		if (parser == null)
		{
			ref = null;
		}
		else
		{
			GameData e = new GameData();
			while (parser.next())
			{
				String tag = parser.getTagName();
				// Fields are paired with parsers by tag, not by name. For example, SlotArray goes
				// through AttractionPosConfigParser into slots, and ShopArray through
				// ItemConfigParser into shops. A repeated tag overwrites the earlier value, and
				// unknown tags are skipped.
				if (tag.equals("AnimalArray"))
					e.animals = AttractionConfigParser.parseAttractionConfigs(parser.getChild());
				else if (tag.equals("AttractionArray"))
					e.attractions = BuildingConfigParser.parseBuildingConfigs(parser.getChild());
				else if (tag.equals("ItemsArray"))
					e.items = FeatureConfigParser.parseFeatureConfigs(parser.getChild());
				else if (tag.equals("LotsArray"))
					e.lots = LotConfigParser.parseLotConfigs(parser.getChild());
				else if (tag.equals("NestArray"))
					e.nests = SlotConfigParser.parseSlotConfigs(parser.getChild());
				else if (tag.equals("Settings"))
					e.settings = GameSettings.parseSettings(parser.getChild());
				else if (tag.equals("SlotArray"))
					e.slots = AttractionPosConfigParser.parseAttractionPosConfigs(parser.getChild());
				else if (tag.equals("ShopArray"))
					e.shops = ItemConfigParser.parseItemConfigs(parser.getChild());
				else if (tag.equals("ShopItemArray"))
					e.shopItems = ShopItemConfigParser.parseShopItemConfigs(parser.getChild());
				else if (tag.equals("LevelArray"))
					e.levels = IntArrayParser.parseIntArray(parser.getChild());
			}
			
			ref = e;
		}
		
		return ref;
	}
}
