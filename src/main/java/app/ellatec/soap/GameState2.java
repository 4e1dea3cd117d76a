/*
 * Collects the arrays and settings of one cache reply. parse hands each known top-level tag to its
 * own parser and stores the result, and any tag that never appears leaves its field null.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class GameState2
{
	public ConcertData[] items;
	public FloorInfo[] songs;
	public MinigameResult[] accounts;
	public AvatarTemplate[] members;
	public CostInfo[] slots;
	public GameSettings2 settings;
	public int[] levels;

	public static GameState2 parse(XmlParser xml)
	{
		if (xml == null)
		{
			return null;
		}

		GameState2 gameState = new GameState2();

		while (xml.next())
		{
			String tag = xml.getTagName();

			// Each branch passes only the child parser, so the sub-parser reads that element's
			// contents. If a tag is repeated, the later one replaces the earlier field.
			if (tag.equals("ItemsArray"))
			{
				gameState.items = ShopItemParser.parseShopItems(xml.getChild());
			}
			else if (tag.equals("SlotArray"))
			{
				gameState.slots = SlotPlacementParser.parseSlotPlacements(xml.getChild());
			}
			else if (tag.equals("AccArray"))
			{
				gameState.accounts = FeatureItemParser.parse(xml.getChild());
			}
			else if (tag.equals("MemberArray"))
			{
				gameState.members = AvatarTemplateParser.parseAvatarTemplates(xml.getChild());
			}
			else if (tag.equals("SongArray"))
			{
				gameState.songs = UnlockOfferParser.parseUnlockOffers(xml.getChild());
			}
			else if (tag.equals("Settings"))
			{
				gameState.settings = GameSettings2.parse(xml.getChild());
			}
			else if (tag.equals("LevelArray"))
			{
				gameState.levels = IntArrayParser.parseIntArray(xml.getChild());
			}
		}

		return gameState;
	}
}
