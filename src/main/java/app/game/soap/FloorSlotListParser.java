/*
 * Turns an XML list into a MiscData array, one record per entry, reading slot, item, finish-time
 * and building fields from each entry's child tags. Entries collect in a buffer that starts at 10,
 * doubles when full and is trimmed to the real count. A null parser yields an empty array.
 */
package app.game.soap;

import app.xml.XmlParser;

public final class FloorSlotListParser {
   public static MiscData[] parseFloorSlots(XmlParser parser) {
      MiscData[] datas;
      if(parser == null) {
         datas = new MiscData[0];
      } else {
         int length = 10;
         datas = new MiscData[length];
         int count = 0;

         while(parser.parseNext()) {
            if(count == datas.length) {
               MiscData[] temp = new MiscData[datas.length * 2];

               for(int i = 0; i < datas.length; ++i) {
                  temp[i] = datas[i];
               }

               datas = temp;
            }

            int count1 = count + 1;
            XmlParser element = parser.getChild();
            MiscData data;
            // An entry without a child parser is kept as a null slot, so each index still matches
            // the entry's position in the list.
            if(element == null) {
               data = null;
            } else {
               data = new MiscData();

               while(element.parseNext()) {
                  String name = element.getName();
                  if(name.equals("FloorNr")) {
                     data.floorNr = Integer.parseInt(element.getContent());
                  } else if(name.equals("SlotId")) {
                     data.slotId = Integer.parseInt(element.getContent());
                  } else if(name.equals("ItemType")) {
                     data.itemType = Integer.parseInt(element.getContent());
                  } else if(name.equals("ItemId")) {
                     data.itemId = Integer.parseInt(element.getContent());
                  } else if(name.equals("FinishTime")) {
                     // FinishTime is read as a long, so values beyond the int range are accepted
                     // here.
                     data.time = Long.parseLong(element.getContent());
                  } else if(name.equals("BuildingId")) {
                     // BuildingId goes through Short.parseShort, which throws
                     // NumberFormatException for values outside -32768 to 32767, such as 40000.
                     data.buildingId = Short.parseShort(element.getContent());
                  }
               }
            }

            datas[count] = data;
            count = count1;
         }

         if(count < datas.length) {
            MiscData[] temp = new MiscData[count];

            for(int i = 0; i < count; ++i) {
               temp[i] = datas[i];
            }

            datas = temp;
         }
      }

      return datas;
   }
}
