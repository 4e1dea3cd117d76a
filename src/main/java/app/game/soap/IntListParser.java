/*
 * Collects the text of each entry the parser steps to into an int array. A buffer starts at 10,
 * doubles when full and is trimmed to the entry count; a null parser yields an empty array.
 */
package app.game.soap;

import app.xml.XmlParser;

public final class IntListParser {
   public static int[] parseIntArray(XmlParser parser) {
      int[] ints;
      if(parser == null) {
         ints = new int[0];
      } else {
         int length = 10;
         ints = new int[length];
         int count = 0;

         while(parser.parseNext()) {
            if(count == ints.length) {
               int[] temp = new int[ints.length * 2];

               for(int i = 0; i < ints.length; ++i) {
                  temp[i] = ints[i];
               }

               ints = temp;
            }

            int count1 = count + 1;
            // The entry's own content is parsed, not a child's, and text such as "12a" throws
            // NumberFormatException.
            ints[count] = Integer.parseInt(parser.getContent());
            count = count1;
         }

         if(count < ints.length) {
            int[] temp = new int[count];

            for(int i = 0; i < count; ++i) {
               temp[i] = ints[i];
            }

            ints = temp;
         }
      }

      return ints;
   }
}
