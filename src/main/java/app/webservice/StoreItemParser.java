/*
 * Parses a markup list of store items into PlayerRecord objects, one for each top-level element.
 * Tag names select the field, so child order does not matter and unknown tags are ignored. The
 * working array doubles from 10 slots as needed and is trimmed to the item count at the end.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class StoreItemParser {
  public static PlayerRecord[] parseStoreItems(MarkupParser _parser) {
    // Check if there are any elements at all.
    if(_parser == null)
      return new PlayerRecord[0];

    // 10 initial slots; the 11th item grows the array to 20, the 21st to 40.
    PlayerRecord[] records = new PlayerRecord[0x0000A];
    int count = 0;
    while(_parser.parseNext()) {
      // Grow the array as necessary.
      if(count == records.length) {
        PlayerRecord[] newRecords = new PlayerRecord[records.length * 2];
        for(int i = 0; i < records.length; i++)
          newRecords[i] = records[i];
        records = newRecords;
      }

      // Read the fields of the entry.
      MarkupParser child = _parser.getChild();
      // Items without child elements are kept as null entries, so callers must expect nulls in the
      // result.
      PlayerRecord record = null;
      if(child != null) {
        record = new PlayerRecord();
        while(child.parseNext()) {
          String tag = child.getName();
          // Title, Desc, Url and Icon are copied as text, and the five numeric tags throw
          // NumberFormatException on bad text. Active is true only when its text lowercases to
          // true.
          if(tag.equals("GameId"))
            record.gameId = Integer.parseInt(child.getText());
          else if(tag.equals("Region"))
            record.region = Integer.parseInt(child.getText());
          else if(tag.equals("Platform"))
            record.platform = Integer.parseInt(child.getText());
          else if(tag.equals("PriceTier"))
            record.priceTier = Integer.parseInt(child.getText());
          else if(tag.equals("Title"))
            record.title = child.getText();
          else if(tag.equals("Desc"))
            record.description = child.getText();
          else if(tag.equals("Url"))
            record.url = child.getText();
          else if(tag.equals("Icon"))
            record.icon = child.getText();
          else if(tag.equals("Active"))
            record.active = "true".equals(child.getText().toLowerCase());
          else if(tag.equals("Placement"))
            record.placement = Integer.parseInt(child.getText());
        }
      }

      records[count++] = record;
    }

    // Resize the results array to something appropriate.
    if(count < records.length) {
      // Shrinks to the exact count, e.g. 3 items leave a length-3 array rather than 10.
      PlayerRecord[] newRecords = new PlayerRecord[count];
      for(int i = 0; i < count; i++)
        newRecords[i] = records[i];
      records = newRecords;
    }

    return records;
  }
}
