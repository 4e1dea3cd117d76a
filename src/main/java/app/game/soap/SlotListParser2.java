/*
 * Builds a StatData array from an XML list, reading a slot id and three costs from each entry's
 * child tags. A buffer of 10 doubles as needed, then is trimmed to the number of entries. A null
 * parser gives an empty array.
 */
package app.game.soap;

import app.xml.XmlParser;

public final class SlotListParser2 {
   public static StatData[] parseSlots(XmlParser parser) {
      StatData[] stats;
      if(parser == null) {
         stats = new StatData[0];
      } else {
         int length = 10;
         stats = new StatData[length];
         int count = 0;

         while(parser.parseNext()) {
            if(count == stats.length) {
               StatData[] temp = new StatData[stats.length * 2];

               for(int i = 0; i < stats.length; ++i) {
                  temp[i] = stats[i];
               }

               stats = temp;
            }

            int count1 = count + 1;
            XmlParser element = parser.getChild();
            StatData stat;
            // A null child parser yields a null element at this index.
            if(element == null) {
               stat = null;
            } else {
               stat = new StatData();

               while(element.parseNext()) {
                  String name = element.getName();
                  // Only SlotId and the three cost tags are read, and any other tag is skipped.
                  // Fields without a tag keep the value a new StatData holds.
                  if(name.equals("SlotId")) {
                     stat.slotId = Integer.parseInt(element.getContent());
                  } else if(name.equals("CrownCost")) {
                     stat.crownCost = Integer.parseInt(element.getContent());
                  } else if(name.equals("RubyCost")) {
                     stat.rubyCost = Integer.parseInt(element.getContent());
                  } else if(name.equals("SapphireCost")) {
                     stat.sapphireCost = Integer.parseInt(element.getContent());
                  }
               }
            }

            stats[count] = stat;
            count = count1;
         }

         // For example, 3 entries leave count at 3, so a 3-slot array is returned.
         if(count < stats.length) {
            StatData[] temp = new StatData[count];

            for(int i = 0; i < count; ++i) {
               temp[i] = stats[i];
            }

            stats = temp;
         }
      }

      return stats;
   }
}
