/*
 * Holds the game tables read from one XML block and builds them in parse. parse walks the sibling
 * elements once and hands each known element's children to its matching reader, so the order of
 * the elements in the reply does not matter.
 */
package app.game.soap;

import app.xml.XmlParser;

public final class GameData {
	public ConcertItem[] items;
	public BuildingInfo[] songs;
	public PopstarsMember[] members;
	public LevelStats[] slots;
	public FeatureUnlock[] accessories;
	public GameSettings2 settings;
	public int[] levelArray;
	
	public static GameData parse(XmlParser xml) {
		if (xml == null)
			return null;
		
		GameData out = new GameData();
		// Unknown element names are skipped; a missing element leaves its field null, and a
		// repeated one overwrites the earlier result.
		while (xml.parseNext()) {
			String name = xml.getName();
			if (name.equals("ItemsArray")) {
				out.items = ItemArrayReader.read(xml.getChild());
			} else if (name.equals("SlotArray")) {
				out.slots = SlotArrayReader.read(xml.getChild());
			} else if (name.equals("AccArray")) {
				out.accessories = FeatureUnlockParser.parseFeatures(xml.getChild());
			} else if (name.equals("MemberArray")) {
				out.members = RoomObjectArrayReader.read(xml.getChild());
			} else if (name.equals("SongArray")) {
				out.songs = UnlockArrayReader.read(xml.getChild());
			} else if (name.equals("Settings")) {
				out.settings = GameSettings2.parseSettings(xml.getChild());
			} else if (name.equals("LevelArray")) {
				out.levelArray = IntListParser.parseIntArray(xml.getChild());
			}
		}
		
		return out;
	}
}
