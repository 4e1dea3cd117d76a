/*
 * Converts a markup list of tower entries into ItemRecord objects, reading each element's child
 * tags into fields by name and ignoring unknown tags. The array grows by doubling from 10 slots
 * and is trimmed to the entry count.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class TowerEntryParser {
  public static ItemRecord[] parseTowerEntries(MarkupParser _parser) {
    // Check if there are any elements at all.
    if(_parser == null)
      return new ItemRecord[0];

    // The first resize happens on the 11th entry, to 20 slots.
    ItemRecord[] entries = new ItemRecord[0x0000A];
    int count = 0;
    while(_parser.parseNext()) {
      // Grow the array as necessary.
      if(count == entries.length) {
        ItemRecord[] newEntries = new ItemRecord[entries.length * 2];
        for(int i = 0; i < entries.length; i++)
          newEntries[i] = entries[i];
        entries = newEntries;
      }

      // Read the fields of the entry.
      MarkupParser child = _parser.getChild();
      // A childless element is stored as a null entry in its position.
      ItemRecord entry = null;
      if(child != null) {
        entry = new ItemRecord();
        while(child.parseNext()) {
          String tag = child.getName();
          // FinishTime is parsed as a long, and BuildingId with Short.parseShort, which throws for
          // values outside -32768 to 32767. Name is copied as raw text.
          if(tag.equals("PetId"))
            entry.petId = Integer.parseInt(child.getText());
          else if(tag.equals("FloorNr"))
            entry.floorNr = Integer.parseInt(child.getText());
          else if(tag.equals("FinishTime"))
            entry.finishTime = Long.parseLong(child.getText());
          else if(tag.equals("Score"))
            entry.score = Integer.parseInt(child.getText());
          else if(tag.equals("Name"))
            entry.name = child.getText();
          else if(tag.equals("BuildingId"))
            entry.buildingId = Short.parseShort(child.getText());
        }
      }

      entries[count++] = entry;
    }

    // Resize the results array to something appropriate.
    if(count < entries.length) {
      // Returns an array sized exactly to the entries parsed; a full array is returned without
      // copying.
      ItemRecord[] newEntries = new ItemRecord[count];
      for(int i = 0; i < count; i++)
        newEntries[i] = entries[i];
      entries = newEntries;
    }

    return entries;
  }
}
