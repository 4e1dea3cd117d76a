/*
 * Converts an XML list into a CostData array, each entry supplying type, costs, build time and
 * unlock level through its child tags. Entries accumulate in a buffer that starts at 10 and
 * doubles when full, and it is then trimmed to the real count. A null parser yields an empty
 * array.
 */
package app.game.soap;

import app.xml.XmlParser;

public final class UpgradeListParser {
   public static CostData[] parseUpgrades(XmlParser parser) {
      CostData[] datas;
      if(parser == null) {
         datas = new CostData[0];
      } else {
         int length = 10;
         datas = new CostData[length];
         int count = 0;

         while(parser.parseNext()) {
            // Doubling means 25 entries cause two resizes, from 10 to 20 to 40, before the trim
            // leaves 25.
            if(count == datas.length) {
               CostData[] temp = new CostData[datas.length * 2];

               for(int i = 0; i < datas.length; ++i) {
                  temp[i] = datas[i];
               }

               datas = temp;
            }

            int count1 = count + 1;
            XmlParser element = parser.getChild();
            CostData data;
            // A null child parser stores null at this position.
            if(element == null) {
               data = null;
            } else {
               data = new CostData();

               while(element.parseNext()) {
                  String name = element.getName();
                  // Unknown tags are skipped and a repeated tag keeps its last value. Non-integer
                  // text throws NumberFormatException.
                  if(name.equals("Type")) {
                     data.type = Integer.parseInt(element.getContent());
                  } else if(name.equals("CrownCost")) {
                     data.crownCost = Integer.parseInt(element.getContent());
                  } else if(name.equals("RubyCost")) {
                     data.rubyCost = Integer.parseInt(element.getContent());
                  } else if(name.equals("SapphireCost")) {
                     data.sapphireCost = Integer.parseInt(element.getContent());
                  } else if(name.equals("BuildTime")) {
                     data.buildTime = Integer.parseInt(element.getContent());
                  } else if(name.equals("UnlockLevel")) {
                     data.unlockLevel = Integer.parseInt(element.getContent());
                  }
               }
            }

            datas[count] = data;
            count = count1;
         }

         // With no entries the result is a length-0 array, not null.
         if(count < datas.length) {
            CostData[] temp = new CostData[count];

            for(int i = 0; i < count; ++i) {
               temp[i] = datas[i];
            }

            datas = temp;
         }
      }

      return datas;
   }
}
