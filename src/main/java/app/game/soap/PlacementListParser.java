/*
 * Turns an XML list into an ExtraData array, each entry giving attraction type, position, slot,
 * item type and default ids through its child tags. A buffer of 10 that doubles on overflow
 * collects the entries and is trimmed to the exact count. A null parser produces an empty array.
 */
package app.game.soap;

import app.xml.XmlParser;

public final class PlacementListParser {
   public static ExtraData[] parsePlacements(XmlParser parser) {
      ExtraData[] datas;
      if(parser == null) {
         datas = new ExtraData[0];
      } else {
         int length = 10;
         datas = new ExtraData[length];
         int count = 0;

         while(parser.parseNext()) {
            if(count == datas.length) {
               ExtraData[] temp = new ExtraData[datas.length * 2];

               for(int i = 0; i < datas.length; ++i) {
                  temp[i] = datas[i];
               }

               datas = temp;
            }

            int count1 = count + 1;
            XmlParser element = parser.getChild();
            ExtraData data;
            // A missing child parser still uses up a slot, stored as null.
            if(element == null) {
               data = null;
            } else {
               data = new ExtraData();

               // Child tags are handled in whatever order they appear. A repeated tag keeps its
               // last value, and unknown tags are ignored.
               while(element.parseNext()) {
                  String name = element.getName();
                  if(name.equals("AttractionType")) {
                     data.attractionType = Integer.parseInt(element.getContent());
                  } else if(name.equals("PosX")) {
                     data.posX = Integer.parseInt(element.getContent());
                  } else if(name.equals("PosY")) {
                     data.posY = Integer.parseInt(element.getContent());
                  } else if(name.equals("SlotId")) {
                     data.slotId = Integer.parseInt(element.getContent());
                  } else if(name.equals("ItemType")) {
                     data.itemType = Integer.parseInt(element.getContent());
                  } else if(name.equals("DefaultTypeId")) {
                     data.defaultTypeId = Integer.parseInt(element.getContent());
                  } else if(name.equals("DefaultFeatureId")) {
                     data.defaultFeatureId = Integer.parseInt(element.getContent());
                  }
               }
            }

            datas[count] = data;
            count = count1;
         }

         // A buffer that is exactly full at 10, 20, 40 and so on is returned without the trimming
         // copy.
         if(count < datas.length) {
            ExtraData[] temp = new ExtraData[count];

            for(int i = 0; i < count; ++i) {
               temp[i] = datas[i];
            }

            datas = temp;
         }
      }

      return datas;
   }
}
