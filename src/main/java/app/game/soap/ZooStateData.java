/*
 * Builds a zoo state snapshot from one reply node. parseZooState walks the node's children once
 * and hands the children of each recognised array element to its reader. The Settings element goes
 * to ZooSettings.parseZooSettings. Unknown tags are skipped, and any field whose element is absent
 * stays null.
 */
package app.game.soap;

import app.xml.XmlParser;

/** Snapshot of the zoo state. */
public final class ZooStateData {
	public ZooSettings settings;
	public AnimalType[] animals;
	public IntBlock7[] attractions;
	public AttractionData[] lots;
	public ZooTally[] items;
	public ShopCosts[] shops;
	public LotCosts[] slots;
	public ItemCosts[] nests;
	public ShopDef[] shopItems;
	public int[] levels;

	public static ZooStateData parseZooState(XmlParser root) {
		ZooStateData state = null;

		// A null node gives a null state.
		if (root != null) {
			state = new ZooStateData();

			// If a tag appears twice, the later element replaces the earlier result instead of
			// being merged with it.
			while (root.parseNext()) {
				String tag = root.getName();
				if (tag.equals("AnimalArray")) {
					state.animals = AttractionArrayReader.read(root.getChild());
					continue;
				}
				if (tag.equals("AttractionArray")) {
					state.attractions = PayoutArrayReader.read(root.getChild());
					continue;
				}
				if (tag.equals("ItemsArray")) {
					state.items = FeatureArrayReader.read(root.getChild());
					continue;
				}
				if (tag.equals("LotsArray")) {
					state.lots = LotArrayReader.read(root.getChild());
					continue;
				}
				if (tag.equals("NestArray")) {
					state.nests = SlotCostArrayReader.read(root.getChild());
					continue;
				}
				if (tag.equals("Settings")) {
					state.settings = ZooSettings.parseZooSettings(root.getChild());
					continue;
				}
				// Each tag writes exactly one field; SlotArray goes to slots and ShopArray goes to
				// shops.
				if (tag.equals("SlotArray")) {
					state.slots = AttractionParser.parseAttractions(root.getChild());
					continue;
				}
				if (tag.equals("ShopArray")) {
					state.shops = BuildingParser.parseBuildings(root.getChild());
					continue;
				}
				if (tag.equals("ShopItemArray")) {
					state.shopItems = ShopItemParser.parseShopItems(root.getChild());
					continue;
				}
				if (tag.equals("LevelArray")) {
					state.levels = IntListParser.parseIntArray(root.getChild());
					continue;
				}
			}
		}

		return state;
	}
}
