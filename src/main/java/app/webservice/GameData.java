/*
 * Builds a GameData from the children of a load-cache reply by dispatching each named element to
 * the parser for its section, passing that element's child markup.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class GameData
{
  public GameSettings settings;
  public MemberFlags[] accArray;
  public MemberInfo[] songArray;
  public AvatarDef[] memberArray;
  public ItemSlotData[] itemsArray;
  public int[] levelArray;
  public ScoreConfig[] slotArray;
  
  public static GameData parse(MarkupParser mp)
  {
    // A null parser returns null instead of an empty GameData.
    if (mp == null)
      return null;
    
    GameData gd = new GameData();
    
    while (mp.parseNext())
    {
      // Sections that are absent stay null, unknown names are skipped, and a repeated name
      // overwrites the earlier section with the later one.
      String name = mp.getName();
      if (name.equals("AccArray"))
        gd.accArray = FeatureListParser.parseFeatureList(mp.getChild());
      else if (name.equals("SongArray"))
        gd.songArray = ShopOfferDefParser.parseShopOfferDefs(mp.getChild());
      else if (name.equals("MemberArray"))
        gd.memberArray = AvatarDefParser.parseAvatarDefs(mp.getChild());
      else if (name.equals("Settings"))
        gd.settings = GameSettings.parse(mp.getChild());
      else if (name.equals("ItemsArray"))
        gd.itemsArray = ItemSlotDataParser.parseItemSlotData(mp.getChild());
      else if (name.equals("SlotArray"))
        gd.slotArray = ScoreConfigParser.parseScoreConfigs(mp.getChild());
      else if (name.equals("LevelArray"))
        gd.levelArray = IntArrayParser.parseInts(mp.getChild());
    }
    
    return gd;
  }
}
