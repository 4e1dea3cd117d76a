/*
 * Reads an XML list of guests into a TimedValue array, taking id, guest type and finish time from
 * each entry's child tags. A buffer that starts at 10 and doubles on demand gathers the entries,
 * then is trimmed to the real count. A null parser gives an empty array.
 */
package app.game.soap;

import app.xml.XmlParser;

public final class GuestListParser {
   public static TimedValue[] parseGuests(XmlParser parser) {
      TimedValue[] guests;
      if(parser == null) {
         guests = new TimedValue[0];
      } else {
         int length = 10;
         guests = new TimedValue[length];
         int count = 0;

         while(parser.parseNext()) {
            if(count == guests.length) {
               // Doubling keeps the total copying small: reaching 40 entries copies only 10 + 20 =
               // 30 elements.
               TimedValue[] temp = new TimedValue[guests.length * 2];

               for(int i = 0; i < guests.length; ++i) {
                  temp[i] = guests[i];
               }

               guests = temp;
            }

            int count1 = count + 1;
            XmlParser element = parser.getChild();
            TimedValue guest;
            // An entry with no child parser becomes a null element at its position.
            if(element == null) {
               guest = null;
            } else {
               guest = new TimedValue();

               while(element.parseNext()) {
                  String name = element.getName();
                  if(name.equals("GuestId")) {
                     guest.id = Integer.parseInt(element.getContent());
                  } else if(name.equals("GuestType")) {
                     guest.guestType = Integer.parseInt(element.getContent());
                  } else if(name.equals("FinishTime")) {
                     // FinishTime is stored in leaveAt as a long. Any other unmatched tag is
                     // dropped without error.
                     guest.leaveAt = Long.parseLong(element.getContent());
                  }
               }
            }

            guests[count] = guest;
            count = count1;
         }

         if(count < guests.length) {
            TimedValue[] temp = new TimedValue[count];

            for(int i = 0; i < count; ++i) {
               temp[i] = guests[i];
            }

            guests = temp;
         }
      }

      return guests;
   }
}
