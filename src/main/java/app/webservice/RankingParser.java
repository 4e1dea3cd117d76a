/*
 * Builds an EntryInfo ranking list from markup, one record per top-level element, filling fields
 * from child tags by name. The array starts at 10 slots, doubles when full, and is trimmed to the
 * number of elements read.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class RankingParser {
  public static EntryInfo[] parseRankings(MarkupParser _parser) {
    // Check if there are any elements at all.
    if(_parser == null)
      return new EntryInfo[0];

    // With 10 initial slots, the 11th ranking triggers the first doubling to 20.
    EntryInfo[] rankings = new EntryInfo[0x0000A];
    int count = 0;
    while(_parser.parseNext()) {
      // Grow the array as necessary.
      if(count == rankings.length) {
        EntryInfo[] newRankings = new EntryInfo[rankings.length * 2];
        for(int i = 0; i < rankings.length; i++)
          newRankings[i] = rankings[i];
        rankings = newRankings;
      }

      // Read the fields of the entry.
      MarkupParser child = _parser.getChild();
      // A ranking element without children yields a null slot rather than being skipped.
      EntryInfo ranking = null;
      if(child != null) {
        ranking = new EntryInfo();
        while(child.parseNext()) {
          String tag = child.getName();
          // UserName and PetName keep the raw text, while UserId, PetId and PetScore go through
          // Integer.parseInt and throw on non-numeric text.
          if(tag.equals("UserId"))
            ranking.userId = Integer.parseInt(child.getText());
          else if(tag.equals("UserName"))
            ranking.userName = child.getText();
          else if(tag.equals("PetId"))
            ranking.petId = Integer.parseInt(child.getText());
          else if(tag.equals("PetName"))
            ranking.petName = child.getText();
          else if(tag.equals("PetScore"))
            ranking.petScore = Integer.parseInt(child.getText());
        }
      }

      rankings[count++] = ranking;
    }

    // Resize the results array to something appropriate.
    if(count < rankings.length) {
      // Trimming makes the returned length equal the number of rankings parsed.
      EntryInfo[] newRankings = new EntryInfo[count];
      for(int i = 0; i < count; i++)
        newRankings[i] = rankings[i];
      rankings = newRankings;
    }

    return rankings;
  }
}
