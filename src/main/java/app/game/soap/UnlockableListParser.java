/*
 * Reads an XML list into an ItemInfo array, one item per entry, taking type, feature id, costs,
 * build time, unlock level and a new flag from the entry's child tags. A buffer that starts at 10
 * and doubles when full collects them and is trimmed to the exact count at the end. A null parser
 * returns an empty array.
 */
package app.game.soap;

import app.xml.XmlParser;

public final class UnlockableListParser {
   public static ItemInfo[] parseUnlockables(XmlParser parser) {
      ItemInfo[] items;
      if(parser == null) {
         items = new ItemInfo[0];
      } else {
         int length = 10;
         items = new ItemInfo[length];
         int count = 0;

         while(parser.parseNext()) {
            if(count == items.length) {
               ItemInfo[] temp = new ItemInfo[items.length * 2];

               for(int i = 0; i < items.length; ++i) {
                  temp[i] = items[i];
               }

               items = temp;
            }

            int count1 = count + 1;
            XmlParser element = parser.getChild();
            ItemInfo item;
            // An entry with no child parser still occupies a slot, as null.
            if(element == null) {
               item = null;
            } else {
               item = new ItemInfo();

               while(element.parseNext()) {
                  String name = element.getName();
                  // Tags are matched case-sensitively and unmatched names are ignored. Non-integer
                  // text throws NumberFormatException out of the whole call.
                  if(name.equals("Type")) {
                     item.type = Integer.parseInt(element.getContent());
                  } else if(name.equals("FeatureId")) {
                     item.featureId = Integer.parseInt(element.getContent());
                  } else if(name.equals("CrownCost")) {
                     item.crownCost = Integer.parseInt(element.getContent());
                  } else if(name.equals("RubyCost")) {
                     item.rubyCost = Integer.parseInt(element.getContent());
                  } else if(name.equals("SapphireCost")) {
                     item.sapphireCost = Integer.parseInt(element.getContent());
                  } else if(name.equals("BuildTime")) {
                     item.buildTime = Integer.parseInt(element.getContent());
                  } else if(name.equals("UnlockLevel")) {
                     item.unlockLevel = Integer.parseInt(element.getContent());
                  } else if(name.equals("isNew")) {
                     // "true" in any letter case sets isNew; all other text sets it false.
                     item.isNew = "true".equals(element.getContent().toLowerCase());
                  }
               }
            }

            items[count] = item;
            count = count1;
         }

         // A buffer filled exactly, for example by 10 entries, is returned as is.
         if(count < items.length) {
            ItemInfo[] temp = new ItemInfo[count];

            for(int i = 0; i < count; ++i) {
               temp[i] = items[i];
            }

            items = temp;
         }
      }

      return items;
   }
}
