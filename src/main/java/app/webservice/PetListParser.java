/*
 * Reads a markup list of pet entries into LevelInfo records, one per top-level element. Child tags
 * fill the matching fields, and unrecognised tags are ignored. Storage begins at 10 slots, doubles
 * whenever it is full, and is cut down to the number of entries read before it is returned. A null
 * parser gives an empty array.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class PetListParser {
  public static LevelInfo[] parsePetList(MarkupParser _parser) {
    // Check if there are any elements at all.
    if(_parser == null)
      return new LevelInfo[0];

    // Growth example: 25 entries pass through 10, 20 and 40 slots before being trimmed to 25.
    LevelInfo[] info = new LevelInfo[0x0000A];
    int count = 0;
    while(_parser.parseNext()) {
      // Grow the array as necessary.
      if(count == info.length) {
        LevelInfo[] newInfo = new LevelInfo[info.length * 2];
        for(int i = 0; i < info.length; i++)
          newInfo[i] = info[i];
        info = newInfo;
      }

      // Read the fields of the entry.
      MarkupParser child = _parser.getChild();
      // When getChild returns null, the entry stays null but is still stored, keeping positions
      // aligned with the source elements.
      LevelInfo entry = null;
      if(child != null) {
        entry = new LevelInfo();
        // PetTime is parsed as a long, and the other numeric tags as int; bad numeric text throws
        // NumberFormatException. isNew accepts TRUE or True, but any text other than true in some
        // case gives false.
        while(child.parseNext()) {
          String tag = child.getName();
          if(tag.equals("PetId"))
            entry.petId = Integer.parseInt(child.getText());
          else if(tag.equals("PetType"))
            entry.petType = Integer.parseInt(child.getText());
          else if(tag.equals("PetRace"))
            entry.petRace = Integer.parseInt(child.getText());
          else if(tag.equals("CostCrown"))
            entry.costCrown = Integer.parseInt(child.getText());
          else if(tag.equals("CostRuby"))
            entry.costRuby = Integer.parseInt(child.getText());
          else if(tag.equals("CostSapphire"))
            entry.costSapphire = Integer.parseInt(child.getText());
          else if(tag.equals("PetTime"))
            entry.petTime = Long.parseLong(child.getText());
          else if(tag.equals("CrownRewardId"))
            entry.crownRewardId = Integer.parseInt(child.getText());
          else if(tag.equals("isNew"))
            entry.isNew = "true".equals(child.getText().toLowerCase());
          else if(tag.equals("RenameCrownPrice"))
            entry.renameCrownPrice = Integer.parseInt(child.getText());
          else if(tag.equals("RenameRubyPrice"))
            entry.renameRubyPrice = Integer.parseInt(child.getText());
          else if(tag.equals("RenameSapphirePrice"))
            entry.renameSapphirePrice = Integer.parseInt(child.getText());
        }
      }

      info[count++] = entry;
    }

    // Resize the results array to something appropriate.
    if(count < info.length) {
      // Copies only the filled slots; if the count exactly fills the array, this step is skipped.
      LevelInfo[] newInfo = new LevelInfo[count];
      for(int i = 0; i < count; i++)
        newInfo[i] = info[i];
      info = newInfo;
    }

    return info;
  }
}
