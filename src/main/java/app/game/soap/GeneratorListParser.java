/*
 * Builds a BuildingStats array from an XML list, one record per entry the parser advances to,
 * taking costs, timings and unlock level from its child tags. Results gather in a buffer that
 * starts at 10, doubles when full and is cut to the exact count before return. A null parser
 * returns an empty array.
 */
package app.game.soap;

import app.xml.XmlParser;

public final class GeneratorListParser {
   public static BuildingStats[] parseGenerators(XmlParser parser) {
      BuildingStats[] stats;
      if(parser == null) {
         stats = new BuildingStats[0];
      } else {
         int length = 10;
         stats = new BuildingStats[length];
         int count = 0;

         while(parser.parseNext()) {
            if(count == stats.length) {
               BuildingStats[] temp = new BuildingStats[stats.length * 2];

               for(int i = 0; i < stats.length; ++i) {
                  temp[i] = stats[i];
               }

               stats = temp;
            }

            int count1 = count + 1;
            XmlParser element = parser.getChild();
            BuildingStats stat;
            // A missing child parser still advances count, leaving a null element at that index.
            if(element == null) {
               stat = null;
            } else {
               stat = new BuildingStats();

               while(element.parseNext()) {
                  String name = element.getName();
                  // Some tags map onto fields with other names: BuildTime fills duration,
                  // UnlockLevel fills level and Type fills typeId. Unmatched tags are ignored.
                  if(name.equals("Type")) {
                     stat.typeId = Integer.parseInt(element.getContent());
                  } else if(name.equals("CrownCost")) {
                     stat.crownCost = Integer.parseInt(element.getContent());
                  } else if(name.equals("RubyCost")) {
                     stat.rubyCost = Integer.parseInt(element.getContent());
                  } else if(name.equals("SapphireCost")) {
                     stat.sapphireCost = Integer.parseInt(element.getContent());
                  } else if(name.equals("BuildTime")) {
                     stat.duration = Integer.parseInt(element.getContent());
                  } else if(name.equals("PayoutTime")) {
                     stat.payoutTime = Integer.parseInt(element.getContent());
                  } else if(name.equals("UnlockLevel")) {
                     stat.level = Integer.parseInt(element.getContent());
                  }
               }
            }

            stats[count] = stat;
            count = count1;
         }

         // Trimming copies only the first count slots. If the buffer is exactly full, for example
         // with 20 entries, it is returned without a copy.
         if(count < stats.length) {
            BuildingStats[] temp = new BuildingStats[count];

            for(int i = 0; i < count; ++i) {
               temp[i] = stats[i];
            }

            stats = temp;
         }
      }

      return stats;
   }
}
