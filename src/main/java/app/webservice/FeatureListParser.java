/*
 * Turns a markup list of feature entries into a MemberFlags array. Each top-level element's
 * children are matched by tag name into one record, and unknown tags are skipped. The working
 * array grows by doubling and is trimmed to the exact count at the end.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class FeatureListParser {
  public static MemberFlags[] parseFeatureList(MarkupParser _parser) {
    // Check if there are any elements at all.
    if(_parser == null)
      return new MemberFlags[0];

    // Starts with room for 10 entries; the 11th entry doubles it to 20, the 21st to 40.
    MemberFlags[] flags = new MemberFlags[0x0000A];
    int count = 0;
    while(_parser.parseNext()) {
      // Grow the array as necessary.
      if(count == flags.length) {
        MemberFlags[] newFlags = new MemberFlags[flags.length * 2];
        for(int i = 0; i < flags.length; i++)
          newFlags[i] = flags[i];
        flags = newFlags;
      }

      // Read the fields of the entry.
      MarkupParser child = _parser.getChild();
      // An element without children still takes a slot as a null entry, so the result length
      // always equals the number of elements parsed.
      MemberFlags feature = null;
      if(child != null) {
        feature = new MemberFlags();
        while(child.parseNext()) {
          String tag = child.getName();
          // Integer.parseInt throws NumberFormatException on non-numeric text, which ends the
          // whole parse. The two boolean tags are true only when the text lowercases to exactly
          // true.
          if(tag.equals("UID"))
            feature.uid = Integer.parseInt(child.getText());
          else if(tag.equals("Type"))
            feature.type = Integer.parseInt(child.getText());
          else if(tag.equals("FeatureId"))
            feature.featureId = Integer.parseInt(child.getText());
          else if(tag.equals("CrownCost"))
            feature.crownCost = Integer.parseInt(child.getText());
          else if(tag.equals("RubyCost"))
            feature.rubyCost = Integer.parseInt(child.getText());
          else if(tag.equals("SapphireCost"))
            feature.sapphireCost = Integer.parseInt(child.getText());
          else if(tag.equals("IsInstrument"))
            feature.isInstrument = "true".equals(child.getText().toLowerCase());
          else if(tag.equals("UnlockLevel"))
            feature.unlockLevel = Integer.parseInt(child.getText());
          else if(tag.equals("isNew"))
            feature.isNew = "true".equals(child.getText().toLowerCase());
        }
      }

      flags[count++] = feature;
    }

    // Resize the results array to something appropriate.
    if(count < flags.length) {
      // Trims to the count, e.g. 13 entries are copied out of the 20-slot array; when the count
      // already equals the length, the working array is returned as it is.
      MemberFlags[] newFlags = new MemberFlags[count];
      for(int i = 0; i < count; i++)
        newFlags[i] = flags[i];
      flags = newFlags;
    }

    return flags;
  }
}
