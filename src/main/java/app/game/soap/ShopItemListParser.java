/*
 * Converts an XML list into an EllaTecShopItem array, one item per entry. Each item's type, shop
 * type, feature id, costs, unlock level, payout time and amounts, and new flag are read from its
 * child tags. Items collect in a buffer that starts at 10 and doubles when full, and the result is
 * trimmed to the real count. A null parser returns an empty array instead of null.
 */
package app.game.soap;

import app.xml.XmlParser;

public final class ShopItemListParser {
   public static EllaTecShopItem[] parseShopItems(XmlParser parser) {
      EllaTecShopItem[] items;
      if(parser == null) {
         items = new EllaTecShopItem[0];
      } else {
         int length = 10;
         items = new EllaTecShopItem[length];
         int count = 0;

         while(parser.parseNext()) {
            // Growing at the 11th item copies 10 references into a 20-slot array; at the 21st
            // item, 20 references are copied into a 40-slot array.
            if(count == items.length) {
               EllaTecShopItem[] temp = new EllaTecShopItem[items.length * 2];

               for(int i = 0; i < items.length; ++i) {
                  temp[i] = items[i];
               }

               items = temp;
            }

            int count1 = count + 1;
            XmlParser element = parser.getChild();
            EllaTecShopItem item;
            // An entry whose child parser is null is kept as a null item.
            if(element == null) {
               item = null;
            } else {
               item = new EllaTecShopItem();

               while(element.parseNext()) {
                  String name = element.getName();
                  // Comparison is exact and case-sensitive. Unknown tags are ignored, and a later
                  // duplicate tag overwrites the earlier value. Text that is not an integer throws
                  // NumberFormatException and aborts the whole list.
                  if(name.equals("Type")) {
                     item.type = Integer.parseInt(element.getContent());
                  } else if(name.equals("ShopType")) {
                     item.shopType = Integer.parseInt(element.getContent());
                  } else if(name.equals("FeatureId")) {
                     item.featureId = Integer.parseInt(element.getContent());
                  } else if(name.equals("CrownCost")) {
                     item.crownCost = Integer.parseInt(element.getContent());
                  } else if(name.equals("RubyCost")) {
                     item.rubyCost = Integer.parseInt(element.getContent());
                  } else if(name.equals("SapphireCost")) {
                     item.sapphireCost = Integer.parseInt(element.getContent());
                  } else if(name.equals("UnlockLevel")) {
                     item.unlockLevel = Integer.parseInt(element.getContent());
                  } else if(name.equals("PayoutTime")) {
                     item.payoutTime = Integer.parseInt(element.getContent());
                  } else if(name.equals("CrownPayout")) {
                     item.crownPayout = Integer.parseInt(element.getContent());
                  } else if(name.equals("RubyPayout")) {
                     item.rubyPayout = Integer.parseInt(element.getContent());
                  } else if(name.equals("SapphirePayout")) {
                     item.sapphirePayout = Integer.parseInt(element.getContent());
                  } else if(name.equals("isNew")) {
                     // isNew becomes true only for text equal to "true" once lower-cased.
                     item.isNew = "true".equals(element.getContent().toLowerCase());
                  }
               }
            }

            items[count] = item;
            count = count1;
         }

         if(count < items.length) {
            EllaTecShopItem[] temp = new EllaTecShopItem[count];

            for(int i = 0; i < count; ++i) {
               temp[i] = items[i];
            }

            items = temp;
         }
      }

      return items;
   }
}
