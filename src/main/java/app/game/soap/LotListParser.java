/*
 * Builds a CountData array from an XML list, one record per entry, with lot id, costs, build time
 * and score read from that entry's child tags. A buffer of 10 that doubles when full gathers the
 * records and is trimmed to the exact count at the end. A null parser returns an empty array.
 */
package app.game.soap;

import app.xml.XmlParser;

public final class LotListParser {
   public static CountData[] parseLots(XmlParser parser) {
      CountData[] lots;
      if(parser == null) {
         lots = new CountData[0];
      } else {
         int length = 10;
         lots = new CountData[length];
         int count = 0;

         while(parser.parseNext()) {
            if(count == lots.length) {
               CountData[] temp = new CountData[lots.length * 2];

               for(int i = 0; i < lots.length; ++i) {
                  temp[i] = lots[i];
               }

               lots = temp;
            }

            int count1 = count + 1;
            XmlParser element = parser.getChild();
            CountData lot;
            // An entry with no child parser is stored as null rather than skipped.
            if(element == null) {
               lot = null;
            } else {
               lot = new CountData();

               while(element.parseNext()) {
                  String name = element.getName();
                  // Only the six listed tag names are recognised, compared case-sensitively, so
                  // "lotId" would be ignored. Any recognised tag with non-integer text throws
                  // NumberFormatException.
                  if(name.equals("LotId")) {
                     lot.lotId = Integer.parseInt(element.getContent());
                  } else if(name.equals("CrownCost")) {
                     lot.crownCost = Integer.parseInt(element.getContent());
                  } else if(name.equals("RubyCost")) {
                     lot.rubyCost = Integer.parseInt(element.getContent());
                  } else if(name.equals("SapphireCost")) {
                     lot.sapphireCost = Integer.parseInt(element.getContent());
                  } else if(name.equals("BuildTime")) {
                     lot.buildTime = Integer.parseInt(element.getContent());
                  } else if(name.equals("Score")) {
                     lot.score = Integer.parseInt(element.getContent());
                  }
               }
            }

            lots[count] = lot;
            count = count1;
         }

         // Zero entries produce a length-0 array, since a count of 0 is below the capacity of 10.
         if(count < lots.length) {
            CountData[] temp = new CountData[count];

            for(int i = 0; i < count; ++i) {
               temp[i] = lots[i];
            }

            lots = temp;
         }
      }

      return lots;
   }
}
